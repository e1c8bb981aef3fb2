/*
 * Produces receipt documents for Mule messages. addHeader appends Id, OriginatingEndpoint,
 * DateTimeGenerated and an optional AdditionalInformation block to a root element.
 * createFunctionalAcknowledgementXML and createProtocolReceiptXML use it to build dom4j documents
 * from a message's correlation id and properties. The createSOAP methods instead parse fixed SOAP
 * envelope templates, fill children of the request element and return XML text. Each call reparses
 * its template, so the static strings are never changed.
 */
package com.talsalia.kcx.util;

import java.util.Calendar;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.mule.api.MuleMessage;
import org.mule.util.StringMessageUtils;

public final class ReceiptUtils 
{
         	
	/**
	 * This request element has no children; createSOAPDeparture writes the audit reference
	 * directly as its text.
	 */
	private static String departureSoapString = 
		"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
		"<soap:Body>" +		             
		"<addDepartureRequest xmlns=\"http://business.receipts.core.kcx.talsalia.com/types\">" +
		"</addDepartureRequest>" +
		"</soap:Body>" +
		"</soap:Envelope>";
	
	private static String protocolReceiptSoapString = 
		"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
		"<soap:Body>" +		             
		"<addProtocolReceiptRequest xmlns=\"http://business.receipts.core.kcx.talsalia.com/types\">" +
		"<clientAuditRef></clientAuditRef>" +
		"<additionalData></additionalData>" +
		"</addProtocolReceiptRequest>" +
		"</soap:Body>" +
		"</soap:Envelope>";
      
    private static String functionalAcknowledgementSoapString = 
        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
        "<soap:Body>" +                     
        "<addFunctionalAcknowledgementRequest xmlns=\"http://business.receipts.core.kcx.talsalia.com/types\">" +
        "<clientAuditRef></clientAuditRef>" +
        "<synthetic></synthetic>" +
        "<syntacticallyCorrect></syntacticallyCorrect>" +
        "<receiptDataXML></receiptDataXML>" +
        "<additionalInfo></additionalInfo>" + 
        "</addFunctionalAcknowledgementRequest>" +
        "</soap:Body>" +
        "</soap:Envelope>";
 
	
	/**
	 * Id is the correlation id and DateTimeGenerated is the current time in milliseconds since the
	 * epoch, written as a decimal string.
	 */
	public static void addHeader(MuleMessage message, String[] properties, Element body)
	{
		XMLUtils.addElementSafely( body,"Id", message.getCorrelationId()  );
		// A missing OriginatingEndpoint property gives an empty string rather than no element.
		XMLUtils.addElementSafely( body,"OriginatingEndpoint", message.getStringProperty( KCXProperties.ORIGINATING_ENDPOINT, "" ) );
		XMLUtils.addElementSafely( body,"DateTimeGenerated",  String.valueOf( Calendar.getInstance().getTimeInMillis()) );
		
		if(properties != null && properties.length > 0 )
		{
			// From here body is the element returned for AdditionalInformation, so the listed
			// properties are added under it rather than under the root.
			body = XMLUtils.addElementSafely( body,"AdditionalInformation", "" );
			
			for( String property : properties )
			{
				// Only values whose rendered text is not "null" get an element, so a property
				// holding the string "null" is left out too.
				String value = StringMessageUtils.toString(message.getProperty(property));
				if( false == value.equals("null")) XMLUtils.addElementSafely( body, property, value );
			}
		}
	}
	
	public static Document createFunctionalAcknowledgementXML( MuleMessage message, String[] properties )
	{
	    Document document = DocumentHelper.createDocument();
	    
	    Element body = DocumentHelper.createElement("FunctionalAcknowledgement");
	   
	    document.setRootElement(body);
	    
	    addHeader( message, properties, body );
	    
		// A missing SyntacticallyCorrect property counts as false; the value is written as "true"
		// or "false".
		XMLUtils.addElementSafely( body,"SyntacticallyCorrect", Boolean.toString( message.getBooleanProperty( KCXProperties.SYNTACTICALLY_CORRECT, false ) )  );
	
	    return document;
	}
	
	public static Document createProtocolReceiptXML( MuleMessage message, String[] properties )
	{
	    Document document = DocumentHelper.createDocument();
	    
	    Element body = DocumentHelper.createElement("ProtocolReceipt");
	
	    document.setRootElement(body);	   
	    
	    addHeader( message, properties, body );

	    return document;
	}
	
	
	public static String createSOAPDeparture( String auditReference ) throws DocumentException
	{
	    Document document = DocumentHelper.parseText( departureSoapString );
	    
	    Element bodyElement = ( Element ) document.getRootElement().elements().get(0);
	    Element requestElement = ( Element ) bodyElement.elements().get(0);
	    
	    // setText makes the reference the only content of addDepartureRequest.
	    requestElement.setText( auditReference );
	    
		return document.asXML();		
	}
	
	public static String createSOAPProtocolReceipt( String auditReference, String additionalData ) throws DocumentException
	{
	    Document document = DocumentHelper.parseText( protocolReceiptSoapString );
	    
	    Element bodyElement = ( Element ) document.getRootElement().elements().get(0);
	    Element requestElement = ( Element ) bodyElement.elements().get(0);
	    
		XMLUtils.setOrRemoveElementSafely( requestElement,"clientAuditRef", auditReference );
		XMLUtils.setOrRemoveElementSafely( requestElement,"additionalData", additionalData );
		
		return document.asXML();	        
	}
	
    public static String createSOAPFunctionalAcknowledgement( String auditReference, String receiptDataXML, boolean synthetic, boolean syntacticallyCorrect, String additionalInfo) throws DocumentException
    {
        Document document = DocumentHelper.parseText( functionalAcknowledgementSoapString );
        
        Element bodyElement = ( Element ) document.getRootElement().elements().get(0);
        Element requestElement = ( Element ) bodyElement.elements().get(0);
        
        XMLUtils.setOrRemoveElementSafely( requestElement,"clientAuditRef", auditReference );
        XMLUtils.setOrRemoveElementSafely( requestElement,"receiptDataXML", receiptDataXML );
        // The two booleans are always passed as "true" or "false" text, never null.
        XMLUtils.setOrRemoveElementSafely( requestElement,"synthetic", Boolean.toString(synthetic) );
        XMLUtils.setOrRemoveElementSafely( requestElement,"syntacticallyCorrect", Boolean.toString(syntacticallyCorrect) );
        XMLUtils.setOrRemoveElementSafely( requestElement,"additionalInfo", additionalInfo );
        
        return document.asXML();            
    }	
}
