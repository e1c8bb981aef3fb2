/*
 * Copies the configured audit event key and value onto the message as the properties
 * AuditEventComponent reads. The value is stored as written unless ExpressionEvaluatorManager
 * accepts it as a valid expression. In that case it is evaluated against the message and converted
 * to a string. If either setting is null, nothing is set and a warning is logged, but the message
 * still passes on.
 */
package com.talsalia.kcx.component.audit;

import com.talsalia.kcx.service.LogService;
import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.StringUtils;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.util.expression.ExpressionEvaluatorManager;

public class SetAuditEventParameters extends LogService implements Callable
{
	//setable
	private String auditEventKey = null;
	/**
	 * This is either a literal or a Mule expression that is evaluated against each message at call
	 * time.
	 */
	private String auditEventValue = null;
	public SetAuditEventParameters()
	{
	}
	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		if(this.auditEventKey != null && this.auditEventValue != null)
		{
			MuleMessage message = eventContext.getMessage();
			message.setStringProperty(AuditUtils.AUDIT_EVENT_KEY, this.auditEventKey);
			String tempAuditEventValue = this.auditEventValue;
			// Only the local copy is replaced, and the field keeps the expression. The expression
			// is therefore evaluated afresh for every message rather than fixed by the first one.
			if(ExpressionEvaluatorManager.isValidExpression(this.auditEventValue))
			{
				Object valueAsObject = ExpressionEvaluatorManager.evaluate(this.auditEventValue, message); 
				tempAuditEventValue = StringUtils.toString(valueAsObject);
			}
			message.setStringProperty(AuditUtils.AUDIT_EVENT_VALUE, tempAuditEventValue);
		}
		else
		{
			this.logger.warn("you must set the auditEventKey and auditEventValue parameters");
		}
		// This is reached from both branches, so a missing configuration never stops the message.
		return eventContext.transformMessage();
	}
	/**
	 * @return the auditEventKey
	 */
	public String getAuditEventKey() {
		return auditEventKey;
	}
	/**
	 * @param auditEventKey the auditEventKey to set
	 */
	public void setAuditEventKey(String auditEventKey) {
		this.auditEventKey = auditEventKey;
	}
	/**
	 * @return the auditEventValue
	 */
	public String getAuditEventValue() {
		return auditEventValue;
	}
	/**
	 * @param auditEventValue the auditEventValue to set
	 */
	public void setAuditEventValue(String auditEventValue) {
		this.auditEventValue = auditEventValue;
	}
	
	
}
