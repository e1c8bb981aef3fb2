/*
 * Picks a single delivery endpoint, the first in the given list, and returns it wrapped in a new
 * one-element list.
 */
package com.talsalia.kcx.routing.strategy;

import com.talsalia.kcx.core.addressing.Endpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Simply choose the first endpoint in the list
 */
public class SimpleRoutingStrategy implements RoutingStrategy {

	@Override
	public List<Endpoint> getEndpoints(List<Endpoint> endpoints) throws Exception {	
		ArrayList<Endpoint> al = new ArrayList<Endpoint>();
		// An empty list is an error rather than an empty result, so a caller that gets a list back
		// always gets exactly one endpoint.
		if(endpoints.size() == 0){
			throw new Exception("no endpoints to create a strategy for, usually a result of being able to get an endpoint from NRS");
		}
		al.add(endpoints.get(0));
		return al;
	}
}
