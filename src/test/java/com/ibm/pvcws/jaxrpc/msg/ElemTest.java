/*
 * Checks that two addAttributes calls on one Elem add up rather than replace each other. Each
 * attribute must be found by its QName and written back by toXMLString.
 */
package com.ibm.pvcws.jaxrpc.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.xml.sax.helpers.AttributesImpl;

class ElemTest {

  @Test
  void attributesAddedTwiceAreAllKeptAndWrittenBack() throws Exception {
    AttributesImpl first = new AttributesImpl();
    // The apostrophe must appear as it is inside double quotes, as the check on the written XML
    // expects.
    first.addAttribute("", "a", "a", "CDATA", "it's");
    first.addAttribute("urn:f", "f", "f", "CDATA", "1");
    AttributesImpl second = new AttributesImpl();
    second.addAttribute("urn:b", "b", "b", "CDATA", "2");
    Elem elem = new Elem(new QName("e"), null);
    elem.addAttributes(first);
    elem.addAttributes(second);

    assertEquals("it's", elem.getAttribute(new QName("a")).value);
    assertEquals("2", elem.getAttribute(new QName("urn:b", "b")).value);
    String xml = elem.toXMLString(false, true);
    // The namespaced attributes are matched only on ':f' and ':b', because the test does not fix
    // which prefix toXMLString picks.
    assertTrue(xml.contains(" a=\"it's\"") && xml.contains(":f=\"1\"") && xml.contains(":b=\"2\""), xml);
  }
}
