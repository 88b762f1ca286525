/*
 * Converts a namespaced DOM element to the runtime's Elem and back, checking that its name, a
 * prefixed attribute and text holding '<' survive both ways.
 */
package com.ibm.pvcws.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Text;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DOMElementUtilsTest {

	@Test
	void convertsANamespacedElementToElemAndBack() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		// item sits inside outer, so the conversion starts from an element that is not the
		// document root.
		Element outer = doc.createElementNS("urn:outer", "o:outer");
		Element item = doc.createElementNS("urn:a", "a:item");
		item.setAttributeNS("urn:a", "a:kind", "k");
		// appendChild returns the new child, so the text lands in a:name.
		item.appendChild(doc.createElementNS("urn:a", "a:name")).setTextContent("x < y");
		outer.appendChild(item);
		doc.appendChild(outer);

		Elem elem = DOMElementUtils.getElemFromElement(item);
		assertEquals(new QName("urn:a", "item"), elem.getQName());
		assertEquals("k", elem.getAttribute(new QName("urn:a", "kind")).value);
		Elem name = elem.getChild(new QName("urn:a", "name"));
		assertEquals("x < y", ((Text) name.getChild(0)).getValue());

		Element back = DOMElementUtils.getElementFromElem(elem);
		// The conversion back keeps the a prefix as well as the namespace.
		assertEquals("a:item", back.getTagName());
		assertEquals("urn:a", back.getNamespaceURI());
		assertEquals("k", back.getAttribute("a:kind"));
		assertEquals("x < y", back.getTextContent().trim());
	}
}
