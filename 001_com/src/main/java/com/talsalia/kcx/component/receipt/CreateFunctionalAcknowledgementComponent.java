/*
 * Returns, as XML text, a functional acknowledgement document that ReceiptUtils builds from the
 * current message and an optional list of property names.
 */
package com.talsalia.kcx.component.receipt;

import com.talsalia.kcx.util.ReceiptUtils;

import org.dom4j.Document;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;

public class CreateFunctionalAcknowledgementComponent implements Callable 
{
	/**
	 * These are comma-separated property names split on each comma without trimming, so "a, b"
	 * gives "a" and " b". When this is unset, null is passed instead of a list.
	 */
	private String propertyNames = null;
	public CreateFunctionalAcknowledgementComponent()
	{
	}

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		MuleMessage message = eventContext.getMessage();
		Document document = ReceiptUtils.createFunctionalAcknowledgementXML(message, propertyNames == null ? null : propertyNames.split(","));
		return document.asXML();

	}
	public String getPropertyNames()
	{
		return propertyNames;
	}
	public void setPropertyNames(String propertyNames)
	{
		this.propertyNames = propertyNames;
	}

}
