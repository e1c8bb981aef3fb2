package com.talsalia.kcx.component;

import com.talsalia.kcx.service.LogService;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

/**
 * Sets the e-mail subject on the message, under the property name that Mule's e-mail transport
 * reads.
 */
public class SetEMailProperties extends LogService implements Callable
{
	//setable
	private String subject = null;

	/**
	 * Mule's e-mail transport reads the subject from the message property named "subject".
	 */
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		// This overwrites any subject already on the message. Until setSubject has been called,
		// the value written is null.
		eventContext.getMessage().setStringProperty("subject", this.subject);
		return eventContext.transformMessage();
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
