package com.talsalia.kcx.routing.strategy;

import com.talsalia.kcx.core.addressing.Endpoint;

import java.util.List;

/**
 * Chooses which of the candidate endpoints a message is delivered to.
 */
public interface RoutingStrategy {

	/**
	 * 
	 * @param endpoints - a list of endpoints that can be used to deliver to.
	 * @return the endpoints chosen for delivery
	 * @throws Exception - if something generally goes wrong.
	 */
	public List<Endpoint>getEndpoints(List<Endpoint> endpoints) throws Exception;
}
