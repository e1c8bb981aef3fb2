/*
 * Resolves the endpoints for a message from its primary, secondary and tertiary properties with
 * the configured routing strategy class. It stores the resulting list on the message under
 * RESOLVED_ENDPOINTS for later components. GetBOBRouteAndConnector fills those properties first
 * and then calls this onCall.
 */
package com.talsalia.kcx.component;

import com.talsalia.kcx.core.addressing.Endpoint;
import com.talsalia.kcx.service.LogService;
import com.talsalia.kcx.util.KCXProperties;
import com.talsalia.kcx.util.NRSUtils;

import java.util.List;

import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.api.lifecycle.Callable;
import org.mule.registry.MuleRegistryHelper;

public class GetRouteAndConnector extends LogService implements Callable
{

	//settable
    private String routingStrategyClass = null;


	/**
	 * default constructor
	 */
	public GetRouteAndConnector()
	{
		super();
	}


    @Override
    public Object onCall(MuleEventContext eventContext) throws Exception 
    {
        
        MuleMessage message = eventContext.getMessage();
        MuleRegistryHelper registry = new MuleRegistryHelper(eventContext.getMuleContext().getRegistry());
        // Any of the three properties that is absent is passed as null, so resolution still runs
        // with fewer candidates.
        List<Endpoint> endpoints = NRSUtils.getEndpoints(registry, 
                routingStrategyClass, 
                message.getStringProperty(KCXProperties.PRIMARY, null),
                message.getStringProperty(KCXProperties.SECONDARY, null),
                message.getStringProperty(KCXProperties.TERTIARY, null));
        message.setProperty(KCXProperties.RESOLVED_ENDPOINTS, endpoints);
        // The property is set before the transform, and the transform's result is what this
        // component returns.
        return eventContext.transformMessage();
    }
	
	/**
	 * @return the routingStrategyClass
	 */
	public String getRoutingStrategyClass() {
		return routingStrategyClass;
	}
	/**
	 * @param routingStrategyClass the routingStrategyClass to set
	 */
	public void setRoutingStrategyClass(String routingStrategyClass) {
		this.routingStrategyClass = routingStrategyClass;
	}

}
