/*
 * Builds and sends audit traffic through Mule. The two dispatch methods put either the KCX header
 * or an empty payload carrying key and value string properties into a new message. Each copies the
 * triggering message's correlation id onto it, blocks until the Mule context reports started, then
 * hands the message to a named client endpoint. The two create methods instead fill fixed SOAP
 * envelope templates with a reference and values and return the serialised XML. The templates are
 * parsed again on each call, so the shared static strings themselves are never changed.
 */
package com.talsalia.kcx.util;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.mule.DefaultMuleMessage;
import org.mule.MuleServer;
import org.mule.api.MuleEventContext;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.transport.NullPayload;

public class AuditUtils 
{ 
	/**
	 * In both templates the envelope's first child is the Body and the Body's first child is the
	 * request element; the create methods rely on that layout when they index with get(0).
	 */
	private static String auditEventSoapString = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><auditEvent xmlns=\"http://business.audit.core.kcx.talsalia.com/types\"><auditReference/><auditKey/><auditValue/></auditEvent></soap:Body></soap:Envelope>";
	private static String auditCreateSoapString = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><createAudit xmlns=\"http://business.audit.core.kcx.talsalia.com/types\"><auditReference/><auditContextXML/></createAudit></soap:Body></soap:Envelope>";

 	/**
 	 * Property names under which dispatchAuditEventPayload stores the key and the value on the
 	 * outgoing message.
 	 */
 	public static String AUDIT_EVENT_KEY = "AuditEventKey";
 	public static String AUDIT_EVENT_VALUE= "AuditEventValue";
 	
 	public static Log logger = LogFactory.getLog( AuditUtils.class );

 	
	/**
	 * The audit id is the correlation id, so each audit record sent while handling one message
	 * carries that message's id.
	 */
	public static String getAuditId(MuleMessage message) throws Exception
 	{
 		return message.getCorrelationId();
 	}
 	
 	//Dispatch the KCX header asynchronously to the create audit service, once Mule has started.
 	public static void dispatchCreateAuditPayload( MuleEventContext ctx, String KCXHeader ) throws Exception
 	{
 		// A null header becomes NullPayload, since the new message still needs a payload object.
 		MuleMessage m = new DefaultMuleMessage(( KCXHeader == null ? NullPayload.getInstance() : KCXHeader ), (Map) null );
 		m.setCorrelationId( getAuditId( ctx.getMessage() ) );
 		
 		// Polls every 500 ms with no timeout, so the calling thread stays blocked until Mule has
 		// started.
 		while (!MuleServer.getMuleContext().isStarted())
            Thread.sleep(500);
 		MuleClient c = new MuleClient();
		c.dispatchDirect( "createAuditServiceClient", m);
 	}
 	
 	//Dispatch an audit event (key and value as message properties) asynchronously to the audit event service, once Mule has started.
 	public static void dispatchAuditEventPayload( MuleEventContext ctx, String auditKey, String auditValue ) throws Exception
 	{
 		// The payload stays empty; the event's content travels only in the two string properties
 		// set below.
 		MuleMessage m = new DefaultMuleMessage(NullPayload.getInstance(), (Map) null );
 		m.setCorrelationId( getAuditId( ctx.getMessage() ) );
 		m.setStringProperty(AUDIT_EVENT_KEY, auditKey);
 		m.setStringProperty(AUDIT_EVENT_VALUE, auditValue);
 		
 		while (!MuleServer.getMuleContext().isStarted())
            Thread.sleep(500);
 		MuleClient c = new MuleClient();
		c.dispatchDirect( "auditEventServiceClient", m);
 	}

	public static String createAuditEventXML(String auditReference, String auditKey, String auditValue) throws DocumentException 
	{
        Document document = DocumentHelper.parseText( auditEventSoapString );
        
        // The root is the SOAP Envelope, its first child is the Body, and the Body's first child
        // is the auditEvent request element.
        Element bodyElement = ( Element ) document.getRootElement().elements().get(0);
        Element requestElement = ( Element ) bodyElement.elements().get(0);
        
        // Each argument goes to its matching child of the request element through
        // XMLUtils.setOrRemoveElementSafely.
        XMLUtils.setOrRemoveElementSafely( requestElement,"auditReference", auditReference );
		XMLUtils.setOrRemoveElementSafely( requestElement, "auditKey", auditKey );
		XMLUtils.setOrRemoveElementSafely( requestElement, "auditValue", auditValue );
		
		return document.asXML();	         
	}
	
	public static String createAuditCreateXML(String auditReference, String payload) throws DocumentException 
	{
        Document document = DocumentHelper.parseText( auditCreateSoapString );
        
        // Same layout as in createAuditEventXML, here reaching the createAudit element.
        Element bodyElement = ( Element ) document.getRootElement().elements().get(0);
        Element requestElement = ( Element ) bodyElement.elements().get(0);
        
        XMLUtils.setOrRemoveElementSafely( requestElement,"auditReference", auditReference );
		XMLUtils.setOrRemoveElementSafely( requestElement, "auditContextXML", payload );
		
		return document.asXML();	         
	}
}
