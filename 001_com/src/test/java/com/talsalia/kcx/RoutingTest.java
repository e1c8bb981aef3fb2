package com.talsalia.kcx;

import static com.talsalia.kcx.KCXTestSupport.awaitContaining;
import static com.talsalia.kcx.KCXTestSupport.drop;
import static com.talsalia.kcx.KCXTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.MuleServer;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;

/**
 * Routing over the two JMS networks of register.xml, commit, and the error e-mail of a message
 * that cannot be routed.
 */
public class RoutingTest
{
	static final String DE = KCXApplicationTest.KCX;
	/**
	 * Addressed CH / EDEC / EXPORT instead. Each replaced string occurs once in the sample, so
	 * each replace changes only its tier.
	 */
	static final String CH = DE.replace(">DE<", ">CH<").replace("ZABIS", "EDEC").replace("IMPORT", "EXPORT");

	@BeforeClass
	public static void start() throws Exception
	{
		KCXTestSupport.startMule("kcx-routing");
	}

	@AfterClass
	public static void stop()
	{
		KCXTestSupport.stopMule();
	}

	private static int storedCopies() throws Exception
	{
		// create=false connects to the running in-VM broker netA instead of starting a new, empty
		// one. The finally block closes the connection even if browsing fails.
		Connection connection = new ActiveMQConnectionFactory("vm://netA?create=false").createConnection();
		try
		{
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// A queue browser reads messages without removing them, so the count leaves the queue
			// as it was.
			return java.util.Collections.list(session.createBrowser(session.createQueue("STORAGE.QUEUE")).getEnumeration()).size();
		}
		finally
		{
			connection.close();
		}
	}

	@Test
	public void kcxMessageReachesTheRouteOfItsNetwork() throws Exception
	{
		drop("kcx", "de.xml", DE);
		drop("kcx", "ch.xml", CH);
		assertEquals(DE, awaitContaining("out/routeDE", "<Primary>DE</Primary>"));
		assertEquals(CH, awaitContaining("out/routeCH", "<Primary>CH</Primary>"));
		// Only the DE message reached routeDE, and nothing was left on the storage queue.
		assertEquals(1, new File(KCXTestSupport.home, "out/routeDE").list().length);
		assertEquals(0, storedCopies());
	}

	@Test
	public void messageRoutedByItsProperties() throws Exception
	{
		// The correlation id becomes the output file's name, so a random one lets the file be
		// checked by name.
		String auditId = UUID.randomUUID().toString();
		Map<String, String> address = new HashMap<String, String>();
		address.put("Primary", "CH");
		address.put("Secondary", "EDEC");
		address.put("Tertiary", "EXPORT");
		// The map becomes the message properties Primary, Secondary and Tertiary; the payload
		// carries no address.
		MuleMessage message = new DefaultMuleMessage("routed by properties", address);
		message.setCorrelationId(auditId);
		new MuleClient().dispatch("vm://kcx.properties", message);
		assertEquals("routed by properties", awaitContaining("out/routeCH", "routed by properties"));
		assertTrue(new File(KCXTestSupport.home, "out/routeCH/" + auditId + ".xml").exists());
	}

	@Test
	public void unboundAddressEndsInTheErrorEMail() throws Exception
	{
		drop("kcx", "fr.xml", DE.replace(">DE<", ">FR<"));
		// Expected name: "Error Raised : ", the Mule domain id, " - ", the dropped file's name,
		// then .txt.
		File error = new File(KCXTestSupport.home, "errors/Error Raised : "
				+ MuleServer.getMuleContext().getConfiguration().getDomainId() + " - fr.xml.txt");
		// Waits for any error file that mentions kcxHeaderRouting before reading the exact file.
		awaitContaining("errors", "kcxHeaderRouting");
		assertTrue(read(error).contains("no endpoints to create a strategy for"));
	}

	@Test
	public void failureWithoutSourceIsNamedSo() throws Exception
	{
		// The unbound Primary XX is sent with no Secondary or Tertiary and no source. The error
		// file is then named No Source Identified, and its text lacks "Error Raised".
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("Primary", "XX");
		properties.put("originalFilename", "nosource.xml");
		new MuleClient().dispatch("vm://kcx.properties", "no source", properties);
		awaitContaining("errors", "kcxPropertyRouting");
		assertTrue(new File(KCXTestSupport.home, "errors/No Source Identified - nosource.xml.txt").exists());
		assertFalse(read(new File(KCXTestSupport.home, "errors/No Source Identified - nosource.xml.txt")).contains("Error Raised"));
	}
}
