/*
 * Checks that NamespaceResolver writes a name whose prefix was rebound on an inner element so that
 * it still resolves to the right namespace. It also checks that NSDecl prints a default
 * declaration as xmlns.
 */
package com.ibm.pvcws.jaxp.namespace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.sax.MessageContentHandler;

import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class NamespaceResolverTest {

	@Test
	void aPrefixRedeclaredInsideNoLongerNamesTheOuterNamespace() throws Exception {
		// p is bound to urn:A on a and rebound to urn:B on b, so at c, p names urn:B.
		String xml = "<p:a xmlns:p=\"urn:A\"><p:b xmlns:p=\"urn:B\"><c/></p:b></p:a>";
		Elem a = MessageContentHandler.parseElem(xml.getBytes(StandardCharsets.UTF_8), "UTF-8");
		Elem c = a.getChild(0).getChild(0);
		// x lies in urn:A, which p no longer names at c. The round trip passes only if the written
		// name resolves back to urn:A from x.
		Elem x = new Elem(new QName("urn:A", "x"), c);
		c.addChild(x);

		String name = NamespaceResolver.toXMLString(x.getQName(), x);
		assertEquals(new QName("urn:A", "x"), NamespaceResolver.createQName(name, false, x));
		assertEquals("xmlns=\"urn:D\"", new NSDecl("", "urn:D").toString());
	}
}
