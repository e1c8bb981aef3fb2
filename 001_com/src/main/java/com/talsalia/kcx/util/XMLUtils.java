package com.talsalia.kcx.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class XMLUtils {

	public static Log logger = LogFactory.getLog(XMLUtils.class);

	/**
	 * Return the *text* of a node but do it safely. So if the node passed in is null just return null. This
	 * is useful to avoid tedious (and long) null checks: myNode = getChild("myChildNode");
	 * myNodeText = getNodeStringSafely(myNode);
	 *
	 * @param myNode
	 * @return String
	 */
	public static String getNodeStringSafely(final Node myNode) {
		if (myNode == null) {
			return null;
		}
		// The string value gathers the text of all descendants, not just this node's own text.
		return myNode.getStringValue();
	}

	/**
	 * Add a new child node with the specified name and text only if the text value passed in is not null.
	 * If the text is null, return null.
	 *
	 * @param parent
	 * @param elementName
	 * @param text
	 * @return Element
	 */
	public static Element addElementSafely(final Element parent, final String elementName, final String text) {
		// A null text adds nothing and returns null, so callers must check the result before using
		// it.
		if (text == null) {
			return null;
		}
		final Element newNode = DocumentHelper.createElement(elementName);
		newNode.setText(text);
		parent.add(newNode);
		return newNode;
	}

	/**
	 * Set the text of an element, creating it if it does not exist
	 * <element>$text</element>
	 * If the text is null or empty, the element is removed instead.
	 *
	 * @param parent
	 * @param elementName
	 * @param text
	 */
	public static void setOrRemoveElementSafely(final Element parent, final String elementName, final String text) {
		boolean toRemove = false;

		Element newNode = parent.element(elementName);
		// When the lookup finds nothing a fresh element is added even if it is removed again
		// straight after, so removal never leaves the parent changed.
		if (newNode == null) {
			newNode = DocumentHelper.createElement(elementName);
			parent.add(newNode);
		}
		// Empty text counts the same as null, so an element is never kept with no text.
		if (text == null || "".equals(text)) {
			toRemove = true;
		}

		if (toRemove) {
			// Only the first child with this name is removed; any later duplicates stay in place.
			parent.remove(newNode);
		} else {
			newNode.setText(text);
		}
	}
}
