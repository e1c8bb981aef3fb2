/*
 * Builds the audit-create XML from the message's audit id and its payload as a string. When the
 * message carries a NullPayload, it passes null instead of the payload.
 */
package com.talsalia.kcx.component.audit;

import com.talsalia.kcx.util.AuditUtils;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.transport.NullPayload;

public class AuditCreateComponent implements Callable
{
	public AuditCreateComponent()
	{
	}

	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		// The transform runs first so the payload read below is the transformed one.
		eventContext.transformMessage();
		MuleMessage message = eventContext.getMessage();		
		return AuditUtils.createAuditCreateXML(AuditUtils.getAuditId(message), message.getPayload() instanceof NullPayload ? null : message.getPayloadAsString()); 
	}

}
