package com.talsalia.kcx.core.addressing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Records which queue, on which network, serves an address (primary, secondary, tertiary), and
 * the logical name (broker URL) of each virtual network.
 */
public class AddressingService
{
	//setable: virtual network name to logical network name
	private Map<String, String> networks = new HashMap<String, String>();

	// each binding is {primary, secondary, tertiary, network, queue}, kept in the order bound
	private final List<String[]> bindings = new ArrayList<String[]>();

	/**
	 * Duplicates are kept, so binding the same five values twice makes resolve return that
	 * endpoint twice.
	 */
	public synchronized void bind(String primary, String secondary, String tertiary, String networkVirtualName, String name)
	{
		bindings.add(new String[] {primary, secondary, tertiary, networkVirtualName, name});
	}

	public synchronized void unbind(String primary, String secondary, String tertiary, String networkVirtualName, String name)
	{
		String[] unbound = new String[] {primary, secondary, tertiary, networkVirtualName, name};
		for (Iterator<String[]> i = bindings.iterator(); i.hasNext();)
		{
			// All five values are compared, nulls included. Every equal entry is removed, so one
			// unbind undoes all duplicate binds.
			if (Arrays.equals(i.next(), unbound))
			{
				i.remove();
			}
		}
	}

	/**
	 * A null tier matches any bound value; the routing strategy chooses among the results.
	 */
	public synchronized List<Endpoint> resolve(String primary, String secondary, String tertiary)
	{
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		for (String[] binding : bindings)
		{
			// A null tier matches any bound value, a null one too, so resolve(null, null, null)
			// returns every binding.
			if (matches(primary, binding[0]) && matches(secondary, binding[1]) && matches(tertiary, binding[2]))
			{
				// Endpoint takes the queue first and the network second, the reverse of their
				// order in the binding array.
				endpoints.add(new Endpoint(binding[4], binding[3]));
			}
		}
		return endpoints;
	}

	/**
	 * The endpoints bound under the queue name, on any network.
	 */
	public synchronized List<Endpoint> resolve(String name)
	{
		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		for (String[] binding : bindings)
		{
			// ObjectUtils.equals treats two nulls as equal, so a null name matches bindings that
			// have no queue name.
			if (ObjectUtils.equals(name, binding[4]))
			{
				endpoints.add(new Endpoint(binding[4], binding[3]));
			}
		}
		return endpoints;
	}

	public String resolveNetworkLogicalName(String networkVirtualName)
	{
		// Returns null for a virtual name with no entry in the map.
		return networks.get(networkVirtualName);
	}

	private static boolean matches(String wanted, String bound)
	{
		return wanted == null || wanted.equals(bound);
	}

	public void setNetworks(Map<String, String> networks) {
		// The caller's map itself is kept, not a copy, so later changes the caller makes to it
		// show here.
		this.networks = networks;
	}
}
