/*
 * Builds a SOAP functional acknowledgement for the current message. Message properties are
 * gathered into name=value lines, and the XML body is either a generated acknowledgement document
 * or the message's own payload. ReceiptUtils combines these with the audit id and the
 * syntactic-correctness flag.
 */
package com.talsalia.kcx.component.receipt;

import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.KCXProperties;
import com.talsalia.kcx.util.ReceiptUtils;
import com.talsalia.kcx.util.StringUtils;

import java.util.Iterator;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.util.StringMessageUtils;

public class AddFunctionalAcknowledgementComponent implements Callable {

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		MuleMessage message = eventContext.getMessage();		
		StringBuilder builder = new StringBuilder();
		Iterator iterator = message.getPropertyNames().iterator();
		while (iterator.hasNext()) 
		{
			String propertyName = (String) iterator.next();
			String value = StringMessageUtils.toString(message.getProperty(propertyName));
			// Properties whose value renders as the text null are left out. For example, source
			// with value A becomes the line source=A.
			if (!value.equals("null")) 
			{
				builder.append(propertyName + "=" + value + "\n");
			}
		}
		// This defaults to true, so a message without the SYNTHETIC property gets a generated
		// acknowledgement rather than its own payload.
		boolean isSynthetic = message.getBooleanProperty(KCXProperties.SYNTHETIC, true);
		String xmlString;
		if (isSynthetic) 
		{
			xmlString = ReceiptUtils.createFunctionalAcknowledgementXML(message, null).asXML();
		}
		else
		{		
			xmlString = message.getPayloadAsString();
		}
		// SYNTACTICALLY_CORRECT counts as false when absent, and the property list is truncated to
		// 255 characters.
		return ReceiptUtils.createSOAPFunctionalAcknowledgement(AuditUtils.getAuditId(message),
				                                                xmlString,
				                                                isSynthetic,
				                                                message.getBooleanProperty(KCXProperties.SYNTACTICALLY_CORRECT, false),
				                                                StringUtils.truncate(builder.toString(), 255, true));			
		
	}

}
