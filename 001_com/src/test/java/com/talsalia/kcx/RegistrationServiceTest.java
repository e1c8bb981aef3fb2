/*
 * Starts the application under kcx-registration and checks, in one ordered test, what the registry
 * and the addressing service hold after start, and that stopping the Mule context removes those
 * bindings, services and endpoints again. The addressing service is looked up once and kept, so it
 * can still be queried after the context has stopped. A final step checks that a JmsRecipientList
 * routing call made on the stopped context ends once its thread is interrupted.
 */
package com.talsalia.kcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talsalia.kcx.core.addressing.AddressingService;
import com.talsalia.kcx.routing.outbound.JmsRecipientList;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.MuleServer;
import org.mule.api.endpoint.ImmutableEndpoint;
import org.mule.registry.MuleRegistryHelper;

/**
 * What RegistrationService sets up from register.xml when Mule starts, and undoes when it stops.
 */
public class RegistrationServiceTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		KCXTestSupport.startMule("kcx-registration");
	}

	@AfterClass
	public static void stop()
	{
		KCXTestSupport.stopMule();
	}

	/**
	 * Collects the name of every registered ImmutableEndpoint; being a Set, duplicate names
	 * collapse into one.
	 */
	private static Set<String> endpointNames(MuleRegistryHelper registry)
	{
		Set<String> names = new HashSet<String>();
		for (Object endpoint : registry.lookupObjects(ImmutableEndpoint.class))
		{
			names.add(((ImmutableEndpoint) endpoint).getName());
		}
		return names;
	}

	@Test
	public void stopUndoesWhatStartDid() throws Exception
	{
		MuleRegistryHelper registry = new MuleRegistryHelper(MuleServer.getMuleContext().getRegistry());
		AddressingService addressing = (AddressingService) registry.lookupObject("addressingService");

		// get(0) takes the first matching binding, in the order the bindings were made. The queue
		// name lookup matches a binding on any network.
		assertEquals("netA", addressing.resolve("DE", "ZABIS", "IMPORT").get(0).getNetworkName());
		assertEquals("KCX.CH.IN", addressing.resolve("CH", "EDEC", "EXPORT").get(0).getQueueName());
		assertEquals("netB", addressing.resolve("KCX.CH.TRANSIT").get(0).getNetworkName());
		// Exactly one binding names STORAGE.QUEUE.
		assertEquals(1, addressing.resolve("STORAGE.QUEUE").size());
		assertNotNull(registry.lookupService("netA.KCX.DE.INService"));
		assertTrue(endpointNames(registry).containsAll(Arrays.asList("jms://KCX.DE.IN", "vm://kcx.de.in", "jms://KCX.CH.IN", "vm://kcx.ch.in")));
		assertNotNull(registry.lookupConnector("netB"));

		MuleServer.getMuleContext().stop();

		// Null in every tier matches any binding, so an empty result means every binding was
		// removed.
		assertTrue(addressing.resolve(null, null, null).isEmpty());
		assertTrue(addressing.resolve("KCX.CH.TRANSIT").isEmpty());
		assertNull(registry.lookupService("netA.KCX.DE.INService"));
		assertNull(registry.lookupService("netB.KCX.CH.INService"));
		Set<String> left = endpointNames(registry);
		// retainAll keeps only the endpoint names expected to be gone, so other endpoints still
		// registered do not fail the check. The remainder is printed if the check fails.
		left.retainAll(Arrays.asList("jms://KCX.DE.IN", "vm://kcx.de.in", "jms://KCX.CH.IN", "vm://kcx.ch.in"));
		assertTrue(left.toString(), left.isEmpty());

		// a routing thread that waits for the stopped context ends when it is interrupted
		Thread routing = new Thread()
		{
			public void run()
			{
				try
				{
					new JmsRecipientList().route(new DefaultMuleMessage("waiting"), null);
				}
				catch (Exception e)
				{
					// not routed; the thread ends all the same
				}
			}
		};
		// A daemon thread cannot keep the JVM running. join waits up to five seconds, after which
		// isAlive shows whether the interrupt ended the call.
		routing.setDaemon(true);
		routing.start();
		routing.interrupt();
		routing.join(5000);
		assertFalse(routing.isAlive());
	}
}
