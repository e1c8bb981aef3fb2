/*
 * Reads the KCX envelope carried in a Mule message and accepts a payload of bytes, String or dom4j
 * Document. getKCXMessageWithoutSOAPBody parses the payload into a tree, drops the SOAP Body
 * nested under KCX/Content/Envelope and returns the rest as XML text. setRoutingFromKCXHeader
 * instead streams the payload with StAX and copies the Primary, Secondary and Tertiary header
 * texts into message properties. Both parsers have external entity resolution turned off.
 */
package com.talsalia.kcx.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.events.XMLEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.stax2.XMLInputFactory2;
import org.codehaus.stax2.XMLStreamReader2;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.mule.api.MuleMessage;

public class KCXUtils
{
	public static Log logger = LogFactory.getLog( KCXUtils.class );
	
	public static String getKCXMessageWithoutSOAPBody(MuleMessage message) throws Exception
	{
		Document tempDoc = null;
		Object payload = message.getPayload();
		if ( payload instanceof byte[]) 
		{
			// Bytes are decoded with the message's encoding.
			tempDoc = parseText( new String( (byte[]) payload, message.getEncoding() ) );
		} 
		else if ( payload instanceof String ) 
		{
			tempDoc = parseText( (String) payload );
		} 
		else if ( payload instanceof Document ) 
		{
			// A Document payload is used as it is, so removing the Body below also changes the
			// message's own payload object.
			tempDoc = (Document) payload;
		}
		
	    // The XPath matches on local names only, so namespace prefixes on KCX, Content, Envelope
	    // or Body do not matter; only the first match is used.
	    Element messageBody =(Element) tempDoc.selectSingleNode("//*[local-name() = 'KCX']/*[local-name() = 'Content']/*[local-name() = 'Envelope']/*[local-name() = 'Body']");
	    if ( messageBody != null )
	    {
	    	// Only the Body is detached; the Envelope and any other children of it stay in the
	    	// output.
	    	messageBody.getParent().remove(messageBody);
	    }
	    return tempDoc.asXML();
	}

	// Parses the text without resolving external entities.
	private static Document parseText(String text) throws Exception
	{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(text));
	}
	
	public static void setRoutingFromKCXHeader(MuleMessage message) throws Exception 
	{
		Object payload = message.getPayload();
		ByteArrayInputStream bais = null;
		if ( payload instanceof byte[]) 
		{
			bais = new ByteArrayInputStream((byte[]) payload);
		} 
		else if ( payload instanceof String ) 
		{
			// String and Document payloads are turned into bytes with the platform default charset
			// before streaming.
			bais = new ByteArrayInputStream(((String) payload).getBytes());
		} 
		else if ( payload instanceof Document ) 
		{
			bais = new ByteArrayInputStream(((Document) payload).asXML().getBytes());
		}
		
		XMLInputFactory2 xmlInputFactory = (XMLInputFactory2) XMLInputFactory2.newInstance();
		xmlInputFactory.configureForSpeed();
		xmlInputFactory.setProperty(XMLInputFactory2.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// each element's text in one CHARACTERS event
		xmlInputFactory.setProperty(XMLInputFactory2.IS_COALESCING, Boolean.TRUE);
		XMLStreamReader2 streamReader = (XMLStreamReader2) xmlInputFactory.createXMLStreamReader(bais);
		
		String currentName = null;
		boolean done = false; // set once Primary, Secondary and Tertiary have all been read
		Set<String> elementNames = new HashSet<String>();
		elementNames.add ( KCXProperties.PRIMARY );
		elementNames.add ( KCXProperties.SECONDARY );
		elementNames.add ( KCXProperties.TERTIARY );

		while ( streamReader.hasNext() && !done ) 
		{
			
		  int event = streamReader.next();
		   switch (event)
		   {
		   		case XMLEvent.START_ELEMENT:
		   			// Depth 2 is a direct child of the root, e.g. Primary in <KCX><Primary>;
		   			// elements of the same name deeper in the tree are ignored.
		   			if ( streamReader.getDepth() == 2 )
		   			{
			   			String elem = streamReader.getName().getLocalPart();
			   			if ( elementNames.contains(  elem ) )
			   			{
			   				currentName = elem;
			   			}
		   			}
		   			break;
		   		case XMLEvent.CHARACTERS:
		   			// The text is stored only while an opening tag of one of the wanted names is
		   			// the most recent tag; an element with empty text produces no property.
		   			if ( currentName != null )
		   			{
		   				message.setProperty( currentName, streamReader.getText() );
		   			}
		   			break;
		   		// Each end tag removes the current name from the set and clears it. With Primary,
		   		// Secondary and Tertiary all read, e.g. the loop stops after </Tertiary> without
		   		// reading the rest. If one is missing, reading runs to END_DOCUMENT and that
		   		// property is never set.
		   		case XMLEvent.END_ELEMENT:
		   			elementNames.remove( currentName );
		   			currentName = null;
		   			if ( elementNames.size() == 0 )
		   			{
		   				done = true;
		   			}
		   			break;
		   		case XMLEvent.END_DOCUMENT:
		   			streamReader.close();
		   			break;
		   						   		
		   }
		}	
	}
}
