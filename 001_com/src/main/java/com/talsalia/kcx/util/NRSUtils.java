/*
 * Resolves addressing names into Mule connectors and endpoint lists through the AddressingService
 * registered under KCXProperties.ADDRESSING_POOL_NAME. getConnector maps a virtual network name to
 * a logical name, which it uses as the broker URL, and reuses or creates the registered connector.
 * The getEndpoints overloads resolve destinations into endpoints and pass them through a routing
 * strategy chosen by class name.
 */
package com.talsalia.kcx.util;

import com.talsalia.kcx.core.addressing.AddressingService;
import com.talsalia.kcx.core.addressing.Endpoint;
import com.talsalia.kcx.routing.strategy.RoutingStrategy;
import com.talsalia.kcx.routing.strategy.SimpleRoutingStrategy;

import java.util.List;

import org.mule.api.MuleException;
import org.mule.api.transport.Connector;
import org.mule.registry.MuleRegistryHelper;
import org.mule.transport.jms.activemq.ActiveMQJmsConnector;

public final class NRSUtils
{
	public static Connector getConnector(final MuleRegistryHelper registry, final Endpoint endPoint) 
			throws MuleException {
		
		// The endpoint's network name serves as the virtual network name.
		return getConnector(registry, endPoint.getNetworkName());
		
	}

	public static Connector getConnector(final MuleRegistryHelper registry, final String virtualNetworkName) throws MuleException
	{
		AddressingService addressingService = (AddressingService) registry.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);
		
		// The logical name is resolved on every call so an already registered connector can be
		// brought up to date below.
		final String logicalNetworkName = addressingService.resolveNetworkLogicalName(virtualNetworkName);
		
		Connector connector = registry.lookupConnector(virtualNetworkName);
		
		if (connector == null)
		{
			connector = MuleUtils.createConnector(
				virtualNetworkName,
				logicalNetworkName);
			registry.registerConnector(connector);
		} 
		else if( connector instanceof ActiveMQJmsConnector )
		{
			// An existing ActiveMQ connector gets its broker URL replaced when the addressing
			// service now maps the virtual name to a different logical name; connectors of other
			// types are returned unchanged.
			if( false == ((ActiveMQJmsConnector)connector).getBrokerURL().equals(logicalNetworkName))
			{
				((ActiveMQJmsConnector)connector).setBrokerURL(logicalNetworkName);
			}
		}
		return connector;
	} 
	
	public static List<Endpoint> getEndpoints(
		final MuleRegistryHelper registry,
		final String routingStrategyClass,
		final String primaryDestination, 
		final String secondaryDestination, 
		final String tertiaryDestination
	) throws Exception
	{		
		AddressingService addressingService = 
			(AddressingService) registry.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);
		    
		final List<Endpoint> resolvedEndpoints = addressingService
				.resolve(primaryDestination, secondaryDestination, tertiaryDestination);
		return resolveRoutingStrategy(resolvedEndpoints, routingStrategyClass);		
	}
	
	public static List<Endpoint> getEndpoints(
		final MuleRegistryHelper registry,
		final String routingStrategyClass,
		final String compositeName 
		) throws Exception
	{		
		AddressingService addressingService = 
			(AddressingService) registry.lookupObject(KCXProperties.ADDRESSING_POOL_NAME);
		    
		final List<Endpoint> resolvedEndpoints = addressingService
				.resolve(compositeName);
		return resolveRoutingStrategy(resolvedEndpoints, routingStrategyClass);		
	}

	private static List<Endpoint> resolveRoutingStrategy(final List<Endpoint> resolvedEndpoints, final String routingStrategyClass) 
			throws Exception
	{
        RoutingStrategy rs = null;
        // A null class name selects SimpleRoutingStrategy. Otherwise the named class is loaded and
        // built with its no-argument constructor, and it must implement RoutingStrategy or the
        // cast fails.
        if( routingStrategyClass == null )
        {
        	rs = new SimpleRoutingStrategy();
        }
        else
        {
        	Class<?> c = Class.forName( routingStrategyClass );
        	rs = (RoutingStrategy) c.newInstance();
        }
		
		return rs.getEndpoints(resolvedEndpoints);
	} 
	
}
