/*
 * Runs the application under the kcx-application folder and checks its file jobs end to end: a
 * test drops a file into an in folder and waits for what appears under out. The audit and receipt
 * tests read the audit id from the output file's name, require it to be a UUID, and then search
 * the other output folders for that id. One running Mule instance serves every test, so a folder
 * may hold files from other tests; that is why outputs are found by content with awaitContaining
 * and not by position. Two tests call code directly: the pooled SAX reader through a
 * BorrowedObject subclass, and KCXUtils on in-memory messages.
 */
package com.talsalia.kcx;

import static com.talsalia.kcx.KCXTestSupport.await;
import static com.talsalia.kcx.KCXTestSupport.awaitContaining;
import static com.talsalia.kcx.KCXTestSupport.drop;
import static com.talsalia.kcx.KCXTestSupport.home;
import static com.talsalia.kcx.KCXTestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsalia.kcx.pooling.BorrowedObject;
import com.talsalia.kcx.util.KCXUtils;

import java.io.File;
import java.io.StringReader;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.dom4j.io.SAXReader;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.DefaultMuleMessage;
import org.mule.MuleServer;

/**
 * The audit, receipt, pass-through, throttling and pooling jobs of the running application.
 */
public class KCXApplicationTest
{
	/**
	 * A KCX message addressed DE / ZABIS / IMPORT whose SOAP body holds 4711. RoutingTest builds
	 * its variants from it by string replacement, so changing these literals changes them as well.
	 */
	static final String KCX = "<KCX><Primary>DE</Primary><Secondary>ZABIS</Secondary><Tertiary>IMPORT</Tertiary>"
		+ "<Content><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header/>"
		+ "<soap:Body><declaration>4711</declaration></soap:Body></soap:Envelope></Content></KCX>";

	/**
	 * Lowercase UUID in its 8-4-4-4-12 hex digit form.
	 */
	static final String UUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	@BeforeClass
	public static void start() throws Exception
	{
		KCXTestSupport.startMule("kcx-application");
	}

	@AfterClass
	public static void stop()
	{
		KCXTestSupport.stopMule();
	}

	private static String auditId(File result)
	{
		// replace removes every ".xml" in the name, not only the suffix; a UUID name contains no
		// other occurrence.
		return result.getName().replace(".xml", "");
	}

	@Test
	public void auditCreateAndEvent() throws Exception
	{
		drop("audit", "audited.xml", KCX);
		// The output holds the input unchanged but is named by the new audit id.
		File audited = await("out/audit", 1)[0];
		String auditId = auditId(audited);
		assertTrue(auditId.matches(UUID));
		assertEquals(KCX, read(audited));

		// createAudit and auditEvent outputs are located by the id, because other requests may
		// write into the same folders.
		String createAudit = awaitContaining("out/createAudit", auditId);
		assertTrue(createAudit.contains("<createAudit xmlns=\"http://business.audit.core.kcx.talsalia.com/types\"><auditReference>" + auditId + "</auditReference></createAudit>"));

		String auditEvent = awaitContaining("out/auditEvent", auditId);
		// The event carries the key FileReceived, with the name the file was dropped under as its
		// value.
		assertTrue(auditEvent, auditEvent.contains("<auditReference>" + auditId + "</auditReference><auditKey>FileReceived</auditKey><auditValue>audited.xml</auditValue>"));
	}

	@Test
	public void auditEventWithoutParametersPassesOn() throws Exception
	{
		drop("auditEventUnset", "unset.xml", KCX);
		// With no audit event parameters, the message still reaches the output unchanged.
		assertEquals(KCX, read(await("out/auditEventUnset", 1)[0]));
	}

	@Test
	public void receiptsCarryTheAuditId() throws Exception
	{
		drop("receipt", "receipt.xml", KCX);
		// The departure file's name is the audit id, and its content wraps that same id.
		String auditId = auditId(await("out/departure", 1)[0]);
		assertTrue(auditId.matches(UUID));

		String departure = read(await("out/departure", 1)[0]);
		assertTrue(departure.contains("<addDepartureRequest xmlns=\"http://business.receipts.core.kcx.talsalia.com/types\">" + auditId + "</addDepartureRequest>"));

		String protocolReceipt = awaitContaining("out/protocolReceipt", auditId);
		assertTrue(protocolReceipt.contains("<clientAuditRef>" + auditId + "</clientAuditRef>"));
		// (?s) lets .* run across line breaks, and the whole text is replaced by group 1, leaving
		// only the additionalData content. That content must be exactly 255 characters long and
		// end in ].
		String additionalData = protocolReceipt.replaceAll("(?s).*<additionalData>(.*)</additionalData>.*", "$1");
		assertEquals(255, additionalData.length());
		assertTrue(additionalData.endsWith("]"));

		// Synthetic absent: the receipt XML is generated
		String acknowledgement = awaitContaining("out/functionalAcknowledgement", auditId);
		// The generated receipt XML is carried escaped inside receiptDataXML, so its angle
		// brackets appear as &lt; and &gt;.
		assertTrue(acknowledgement.contains("<synthetic>true</synthetic><syntacticallyCorrect>false</syntacticallyCorrect><receiptDataXML>&lt;?xml version=\"1.0\" encoding=\"UTF-8\"?&gt;\n&lt;FunctionalAcknowledgement&gt;&lt;Id&gt;" + auditId + "&lt;/Id&gt;"));

		String created = awaitContaining("out/createFunctionalAcknowledgement", auditId);
		assertTrue(created, created.contains("<FunctionalAcknowledgement><Id>" + auditId + "</Id><OriginatingEndpoint>file://"));
		assertTrue(created, created.contains("<AdditionalInformation><originalFilename>receipt.xml</originalFilename><Source>"
				+ MuleServer.getMuleContext().getConfiguration().getDomainId() + "</Source></AdditionalInformation><SyntacticallyCorrect>false</SyntacticallyCorrect></FunctionalAcknowledgement>"));
	}

	@Test
	public void receivedFunctionalAcknowledgementIsTakenFromThePayload() throws Exception
	{
		drop("functionalAcknowledgement", "received.xml", "<FunctionalAcknowledgement><Id>received</Id></FunctionalAcknowledgement>");
		// Found by the synthetic flag, because the dropped payload carries no audit id.
		String acknowledgement = awaitContaining("out/functionalAcknowledgement", "<synthetic>false</synthetic>");
		assertTrue(acknowledgement, acknowledgement.contains("<synthetic>false</synthetic><syntacticallyCorrect>false</syntacticallyCorrect>"
				+ "<receiptDataXML>&lt;FunctionalAcknowledgement&gt;&lt;Id&gt;received&lt;/Id&gt;&lt;/FunctionalAcknowledgement&gt;</receiptDataXML>"));
	}

	@Test
	public void passThrough() throws Exception
	{
		drop("passThrough", "passed.xml", KCX);
		assertEquals(KCX, read(await("out/passThrough", 1)[0]));
		// No errors folder means nothing failed on the way through.
		assertFalse(new File(home, "errors").exists());
	}

	@Test
	public void throttledPolling() throws Exception
	{
		// Five files are dropped at once; the counts below show that only part of them was taken.
		for (int i = 0; i < 5; i++)
		{
			drop("throttled", "file" + i + ".txt", "file " + i);
		}
		// the first poll takes two of them, the next polls come four seconds apart
		await("out/throttled", 2);
		// One second after the first two arrived, there are still two files out and three in.
		Thread.sleep(1000);
		assertEquals(2, new File(home, "out/throttled").list().length);
		assertEquals(3, new File(home, "in/throttled").list().length);
		// The remaining three arrive on later polls, within await's 20 seconds.
		await("out/throttled", 5);
	}

	/**
	 * Reads the root element name of the given XML with the SAXReader that BorrowedObject lends
	 * from the registry object saxReaderPool. The test reads getResult right after construction.
	 */
	static class RootElementName extends BorrowedObject<SAXReader, String>
	{
		RootElementName(String xml)
		{
			super("saxReaderPool", xml);
		}

		public void doWork(String xml) throws Exception
		{
			// A parse error is thrown out of doWork before setResult is reached, so the test
			// expects a null result for input that is not XML.
			setResult(borrowedObject.read(new StringReader(xml)).getRootElement().getName());
		}
	}

	@Test
	public void borrowedObject() throws Exception
	{
		assertEquals("KCX", new RootElementName(KCX).getResult());
		// a doWork that fails hands the reader back all the same
		assertEquals(null, new RootElementName("not xml").getResult());
		// After both calls, including the failing one, the pool must hold no reader on loan and
		// one idle reader.
		GenericObjectPool pool = (GenericObjectPool) MuleServer.getMuleContext().getRegistry().lookupObject("saxReaderPool");
		assertEquals(0, pool.getNumActive());
		assertEquals(1, pool.getNumIdle());
	}

	@Test
	public void kcxMessageWithoutSOAPBody() throws Exception
	{
		// The result keeps the KCX header and an envelope with its header but without the body
		// content 4711.
		String stripped = KCXUtils.getKCXMessageWithoutSOAPBody(new DefaultMuleMessage(KCX.getBytes()));
		assertTrue(stripped, stripped.contains("<Primary>DE</Primary>"));
		assertTrue(stripped, stripped.contains("<soap:Header/></soap:Envelope>"));
		assertFalse(stripped, stripped.contains("4711"));

		// bytes in the message's encoding
		DefaultMuleMessage latin = new DefaultMuleMessage(KCX.replace(">DE<", ">D\u00dc<").getBytes("ISO-8859-1"));
		latin.setEncoding("ISO-8859-1");
		stripped = KCXUtils.getKCXMessageWithoutSOAPBody(latin);
		assertTrue(stripped, stripped.contains("<Primary>D\u00dc</Primary>"));
	}
}
