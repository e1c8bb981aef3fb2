/*
 * Returns a SOAP protocol receipt built by ReceiptUtils from the message's audit id and a text
 * list of its properties. Each property whose value does not render as the text null becomes one
 * name=value line ending in a newline. The list is truncated to 255 characters.
 */
package com.talsalia.kcx.component.receipt;

import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.ReceiptUtils;
import com.talsalia.kcx.util.StringUtils;

import java.util.Iterator;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.util.StringMessageUtils;

public class AddProtocolReceiptComponent implements Callable
{
	public AddProtocolReceiptComponent()
	{
	}

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		MuleMessage message = eventContext.getMessage();
		// add the contents of properties into the document
		StringBuilder builder = new StringBuilder();
		Iterator iterator = message.getPropertyNames().iterator();
		while (iterator.hasNext()) 
		{
			String propertyName = (String) iterator.next();
			String value = StringMessageUtils.toString(message.getProperty(propertyName));
			if (!value.equals("null")) 
			{
				builder.append(propertyName + "=" + value + "\n");
			}
		}
		// truncate the property list to 255 characters
		return ReceiptUtils.createSOAPProtocolReceipt(AuditUtils.getAuditId(message), StringUtils.truncate(builder.toString(), 255, true));
	}

}
