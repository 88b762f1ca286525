/*
 * Serializes a DOM node to a string through a JAXP identity Transformer.
 */
package com.ibm.pvcws.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text, with the namespace declarations that its names need.
 */
public class DOM2Writer {

	/**
	 * newTransformer() with no stylesheet copies the source as it is. Each call builds its own
	 * Transformer, so concurrent calls share none, and the text collects in a StringWriter.
	 */
	public static String nodeToString(Node node, boolean omitXMLDeclaration) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXMLDeclaration ? "yes" : "no");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}
