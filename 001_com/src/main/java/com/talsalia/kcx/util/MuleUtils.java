/*
 * Builds and tears down, at runtime, a Mule pass-through service that consumes from an external
 * JMS queue or topic and forwards each message to an internal VM queue.
 * createInboundJMSMuleService first looks up each piece in the registry: the connector by network
 * virtual name, the endpoints by URI, and the model and service by name. It creates and registers
 * only what is missing, so a second call with the same route reuses the registered objects.
 * destroySimpleJMSPassThroughMuleService unregisters the same names derived from the Route, so it
 * must get the same route, model name and service name.
 */
package com.talsalia.kcx.util;

import com.talsalia.kcx.service.Route;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mule.api.MuleContext;
import org.mule.api.MuleException;
import org.mule.api.endpoint.EndpointBuilder;
import org.mule.api.endpoint.ImmutableEndpoint;
import org.mule.api.endpoint.InboundEndpoint;
import org.mule.api.model.Model;
import org.mule.api.routing.InboundRouterCollection;
import org.mule.api.routing.OutboundRouterCollection;
import org.mule.api.service.Service;
import org.mule.endpoint.EndpointURIEndpointBuilder;
import org.mule.endpoint.URIBuilder;
import org.mule.model.seda.SedaModel;
import org.mule.model.seda.SedaService;
import org.mule.registry.MuleRegistryHelper;
import org.mule.routing.inbound.DefaultInboundRouterCollection;
import org.mule.routing.outbound.DefaultOutboundRouterCollection;
import org.mule.routing.outbound.OutboundPassThroughRouter;
import org.mule.transport.AbstractConnector;
import org.mule.transport.jms.activemq.ActiveMQJmsConnector;

public final class MuleUtils
{
	public static Log logger = LogFactory.getLog( MuleUtils.class );

	public static void createInboundJMSMuleService(
			final MuleContext muleContext,
			final String modelName,
			final String serviceName,			
			final Route route		
		) 
		throws MuleException
	{
		MuleRegistryHelper registry = new MuleRegistryHelper(muleContext.getRegistry());
		
		// Connectors are keyed by the route's network virtual name; a new one uses the network
		// logical name as its broker URL.
		AbstractConnector connector = (AbstractConnector) registry.lookupConnector(route.getNetworkVirtualName());
		if (connector == null)
		{
			connector = createConnector(		
				route.getNetworkVirtualName(), 
				route.getNetworkLogicalName() );
			registry.registerConnector(connector);
		}
		String inboundJmsUri = buildJmsUri(
				route.isExternalTopic(),
				route.getExternalQueueName()
		);
		
		ImmutableEndpoint consumingEndpoint = registry.lookupEndpoint(inboundJmsUri);
		if (consumingEndpoint == null)
		{
			EndpointBuilder endpointBuilder = new EndpointURIEndpointBuilder(new URIBuilder(inboundJmsUri), muleContext);
			endpointBuilder.setConnector(connector);
			endpointBuilder.setName(inboundJmsUri);
			consumingEndpoint = endpointBuilder.buildInboundEndpoint();
			// registered under its URI, so that lookupEndpoint and unregisterEndpoint find it
			registry.registerObject(inboundJmsUri, consumingEndpoint, ImmutableEndpoint.class);
		}
		// Router collections are built on every call but are only used when the service does not
		// exist yet.
		InboundRouterCollection inboundRouters = new DefaultInboundRouterCollection();
		inboundRouters.addEndpoint((InboundEndpoint)consumingEndpoint);
	
		String outboundVmUri = buildVmUri(
				route.getInternalQueueName()
				);
		
		ImmutableEndpoint producingEndpoint = registry.lookupEndpoint(outboundVmUri);
		
		if (producingEndpoint == null)
		{
			EndpointBuilder endpointBuilder = new EndpointURIEndpointBuilder(new URIBuilder(outboundVmUri), muleContext);
			endpointBuilder.setName(outboundVmUri);
			producingEndpoint = endpointBuilder.buildOutboundEndpoint();
			registry.registerObject(outboundVmUri, producingEndpoint, ImmutableEndpoint.class);
		}

		OutboundRouterCollection outboundRouterCollection = new DefaultOutboundRouterCollection();
		// The pass-through router sends each message on to its single endpoint, the VM queue.
		OutboundPassThroughRouter outboundPassThroughRouter = new OutboundPassThroughRouter();
		List<ImmutableEndpoint> endpointArray = new ArrayList<ImmutableEndpoint>();
		endpointArray.add(producingEndpoint);
		outboundPassThroughRouter.setEndpoints(endpointArray);
		outboundRouterCollection.addRouter(outboundPassThroughRouter);
		
		Model passThroughModel = registry.lookupModel(modelName);		
		if (passThroughModel == null)
		{
			passThroughModel = createModel(muleContext, modelName);
			registry.registerModel(passThroughModel);
		}
		Service passthrough = registry.lookupService(serviceName);
		// An existing service of this name is kept as it is, even if its routers differ from the
		// ones built above.
		if ( passthrough == null )
		{
			passthrough = createService(	
				serviceName, 
				inboundRouters,
				outboundRouterCollection,
				passThroughModel);
			registry.registerService(passthrough);
		}
	}

	/**
	 * Unregisters the endpoints that createInboundJMSMuleService registered: the JMS one for the
	 * external queue and the VM one for the internal queue.
	 */
	public static void destroySimpleJMSPassThroughMuleService(
		final MuleContext muleContext,
		final String modelName,
		final String serviceName,
		
		final Route route
		) 
		throws MuleException 
	{
		MuleRegistryHelper muleRegistry = new MuleRegistryHelper(
				muleContext.getRegistry());
		
		// The connector and model are shared by name, so removing them also takes them from any
		// other service created with the same network virtual name or model name.
		muleRegistry.unregisterConnector(route.getNetworkVirtualName());
		muleRegistry.unregisterModel(modelName);
		muleRegistry.unregisterEndpoint(buildVmUri(
				route.getInternalQueueName()
		));
		muleRegistry.unregisterEndpoint(buildJmsUri(
				route.isExternalTopic(),
				route.getExternalQueueName()
		));
		muleRegistry.unregisterService(serviceName);
	}	
	

	/**
	 * Returns an unregistered SEDA model bound to the context; createInboundJMSMuleService
	 * registers it.
	 */
	public static Model createModel(MuleContext muleContext, String modelName) 
	{
		SedaModel model = new SedaModel();
		model.setName(modelName);
		model.setMuleContext(muleContext);
		return model;
	}
	
	/**
	 * Builds an ActiveMQ JMS connector with auto-acknowledge, persistent delivery, connection
	 * recovery and one concurrent transacted receiver; callers here and in NRSUtils register it
	 * themselves.
	 */
	public static AbstractConnector createConnector(
		String networkVirtualName,
		String networkLogicalName
	    ) throws MuleException
	{
		ActiveMQJmsConnector connector = new ActiveMQJmsConnector();
		
		connector.setBrokerURL(networkLogicalName);
		connector.setName(networkVirtualName);
		connector.setAcknowledgementMode(Session.AUTO_ACKNOWLEDGE); 
		connector.setPersistentDelivery(true);
		connector.setRecoverJmsConnections(true);
		connector.setNumberOfConcurrentTransactedReceivers(1);
		
		return connector;
	}
	
	/**
	 * Wires the routers and model into a SEDA service without registering it; the caller does
	 * that.
	 */
	public static Service createService(
			final String serviceName, 
			final  InboundRouterCollection inboundRouters,
			final  OutboundRouterCollection outboundRoutingCollection,
			final  Model model) throws MuleException
	{
		Service service = new SedaService();
				
		service.setName(serviceName);
		service.setInboundRouter(inboundRouters);
		service.setOutboundRouter(outboundRoutingCollection);
		
		service.setModel(model);
		
		return service;		
	}
	
	/**
	 * Used by both create and destroy, so both derive the same URI from a route.
	 */
	private static String buildJmsUri(
			final boolean isTopic,
			final String queueName) 
	{
		return KCXProperties.JMS_TRANSPORT
			+ ( isTopic ? KCXProperties.TOPIC + ":" : "" )
			+ queueName;
	}

	private static String buildVmUri(final String queueName) 
	{
		return KCXProperties.VM_TRANSPORT + queueName;
	}
}
