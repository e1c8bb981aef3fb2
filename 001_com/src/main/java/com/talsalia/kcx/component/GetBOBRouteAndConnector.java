/*
 * Transforms the message and has KCXUtils set routing properties on it from its KCX header. It
 * then leaves endpoint resolution to GetRouteAndConnector.
 */
package com.talsalia.kcx.component;

import com.talsalia.kcx.util.KCXUtils;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;

public class GetBOBRouteAndConnector extends GetRouteAndConnector {

	/**
	 * default constructor
	 */
	public GetBOBRouteAndConnector()
	{
		super();
	}


    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception 
    {
        eventContext.transformMessage();
        MuleMessage message = eventContext.getMessage();        
        KCXUtils.setRoutingFromKCXHeader(message);        
        return super.onCall(eventContext);
    }
	
}
