package com.talsalia.kcx.component.audit;

import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.KCXProperties;

import java.util.UUID;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

public class DispatchAuditCreate implements Callable
{

	public DispatchAuditCreate()
	{
	}

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{		
		MuleMessage message = eventContext.getMessage();
        //generate a new audit id and use it as the correlation id
        String auditId = UUID.randomUUID().toString();
        // The correlation id is the audit id, so later components and the JMS selector in
        // CommitMessageComponent can find this message by it.
        message.setCorrelationId(auditId);
        
        message.setStringProperty(KCXProperties.ORIGINATING_SERVICE, eventContext.getService().toString());
        message.setStringProperty(KCXProperties.ORIGINATING_ENDPOINT, eventContext.getEndpointURI().toString());
        //from the creation this is always initialized to false
        message.setBooleanProperty(KCXProperties.SYNTACTICALLY_CORRECT, false);
        //the source is the domain id of this mule instance
        String source = eventContext.getMuleContext().getConfiguration().getDomainId();
        message.setStringProperty(KCXProperties.SOURCE, source);
        //dispatch the audit create payload
        AuditUtils.dispatchCreateAuditPayload(eventContext, null);
        return eventContext.transformMessage();
	}
}
