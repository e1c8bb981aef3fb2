/*
 * Transforms the message, then returns a SOAP departure that ReceiptUtils builds from the
 * message's audit id, which becomes the new payload.
 */
package com.talsalia.kcx.component.receipt;

import com.talsalia.kcx.util.AuditUtils;
import com.talsalia.kcx.util.ReceiptUtils;

import org.mule.api.MuleEventContext;
import org.mule.api.lifecycle.Callable;

public class AddDepartureComponent implements Callable 
{

	@Override
	public Object onCall(MuleEventContext eventContext) throws Exception 
	{
		eventContext.transformMessage();
		return ReceiptUtils.createSOAPDeparture(AuditUtils.getAuditId(eventContext.getMessage()));
	}
}
