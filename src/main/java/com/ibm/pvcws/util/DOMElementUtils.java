package com.ibm.pvcws.util;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Both conversions serialize to XML text and parse it again, so the result is a copy and not the
 * same node.
 */
public class DOMElementUtils {

	/**
	 * Convert org.w3c.dom.Element to com.ibm.pvcws.jaxrpc.msg.Elem
	 * 
	 * @param e
	 *            org.w3c.dom.Element to be converted
	 * @return com.ibm.pvcws.jaxrpc.msg.Elem, or null if conversion fails
	 * 
	 */
	public static Elem getElemFromElement(Element e) {
		Elem conv = null;

		try {

			// Any failure is printed, and the method returns null.
			conv = MessageContentHandler.parseElem(
					DOM2Writer.nodeToString(e, true).getBytes("UTF-8"), "UTF-8");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return conv;
	}

	/**
	 * Convert com.ibm.pvcws.jaxrpc.msg.Elem to org.w3c.dom.Element
	 * 
	 * @param e
	 *            com.ibm.pvcws.jaxrpc.msg.Elem to be converted
	 * @return org.w3c.dom.Element, or null if conversion fails
	 * 
	 */
	public static Element getElementFromElem(Elem e) {
		Element conv = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			String xml = e.toXMLString();

			Document doc = builder.parse(new ByteArrayInputStream(xml
					.getBytes("UTF-8")));
			// This element belongs to a new Document. It must be imported or adopted before it is
			// inserted into another document.
			conv = doc.getDocumentElement();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return conv;
	}

}
