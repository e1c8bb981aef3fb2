/*
 * Builds an audit-event XML from the message's audit id and the audit event key and value
 * properties that SetAuditEventParameters sets. A missing property is passed as null.
 */
package com.talsalia.kcx.component.audit;

import com.talsalia.kcx.util.AuditUtils;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

public class AuditEventComponent implements Callable
{

	public AuditEventComponent()
	{
	}

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		MuleMessage message = eventContext.getMessage();
		return AuditUtils.createAuditEventXML(
				AuditUtils.getAuditId(message), 
				message.getStringProperty(AuditUtils.AUDIT_EVENT_KEY, null), 
				message.getStringProperty(AuditUtils.AUDIT_EVENT_VALUE, null));
	}

}
