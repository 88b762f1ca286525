package com.ibm.pvcws.jaxrpc.rpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleClient;

import javax.microedition.xml.rpc.ComplexType;
import javax.microedition.xml.rpc.Element;
import javax.microedition.xml.rpc.Operation;
import javax.microedition.xml.rpc.Type;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class InvokeTest extends StandInServiceTestBase {

   /**
    * Builds a ComplexType whose fields are the given elements in this order; invoke matches
    * Object[] slots to them by position.
    */
   static ComplexType type(Element... elements) {
      ComplexType type = new ComplexType();
      type.elements = elements;
      return type;
   }

   /**
    * Sharing one field list between echo and echoResponse lets each test compare the decoded reply
    * with what it sent; the endpoint property points the operation at the base class's service.
    */
   static Operation echoOperation(Element... arguments) {
      Operation echo = Operation.newInstance(new QName(NS, "echo"),
            new Element(new QName(NS, "echo"), type(arguments)),
            new Element(new QName(NS, "echoResponse"), type(arguments)));
      echo.setProperty("javax.xml.rpc.service.endpoint.address", endpoint);
      return echo;
   }

   /** Sends one value through echo and gives back what the reply decodes to. */
   static Object echo(Element argument, Object value) {
      // invoke returns the output wrapper's fields as an Object[]; with one field, slot 0 is the
      // whole decoded value.
      return ((Object[]) echoOperation(argument).invoke(new Object[]{value}))[0];
   }

   static Element element(String name, Type type) {
      return new Element(new QName(NS, name), type);
   }

   @Test
   void theExampleAddsThroughTheService() {
      assertEquals(5, ((Object[]) ExampleClient.addOperation(endpoint).invoke(new Object[]{2, 3}))[0]);
      assertEquals(-3, ((Object[]) ExampleClient.addOperation(endpoint).invoke(new Object[]{-7, 4}))[0]);
   }

   @Test
   void everySimpleTypeComesBackEqual() {
      assertEquals(Boolean.TRUE, echo(element("z", Type.BOOLEAN), Boolean.TRUE));
      assertEquals((byte) -8, echo(element("b", Type.BYTE), (byte) -8));
      assertEquals((short) 1234, echo(element("s", Type.SHORT), (short) 1234));
      assertEquals(-42, echo(element("i", Type.INT), -42));
      // 1L << 40 is 1099511627776, beyond the int range, so it comes back equal only if it is
      // never narrowed to an int.
      assertEquals(1L << 40, echo(element("l", Type.LONG), 1L << 40));
      assertEquals(1.5f, echo(element("f", Type.FLOAT), 1.5f));
      assertEquals(-2.25e-3, echo(element("d", Type.DOUBLE), -2.25e-3));
      assertEquals("plain", echo(element("t", Type.STRING), "plain"));
   }

   @Test
   void markupCharactersInAStringArriveUnchanged() {
      // '<', '&' and '>' must be escaped in XML text and turned back into the same characters on
      // the way back.
      assertEquals("a < b && c > d", echo(element("t", Type.STRING), "a < b && c > d"));
   }

   @Test
   void arraysComeBackEqual() {
      // minOccurs 0 with UNBOUNDED makes an array element; when it is not nillable, an int array
      // is decoded to a primitive int[].
      Element ints = new Element(new QName(NS, "i"), Type.INT, 0, Element.UNBOUNDED, false);
      assertArrayEquals(new int[]{3, -1, 7}, (int[]) echo(ints, new int[]{3, -1, 7}));

      // When nillable, the same shape decodes to Long[], and the null sent in the middle comes
      // back in its place.
      Element nillable = new Element(new QName(NS, "n"), Type.LONG, 0, Element.UNBOUNDED, true);
      assertArrayEquals(new Long[]{1L, null, 3L}, (Long[]) echo(nillable, new Object[]{1L, null, 3L}));

      Element bytes = new Element(new QName(NS, "b"), Type.BYTE, 0, Element.UNBOUNDED, false);
      byte[] data = {0, 1, -1, 127, -128};
      assertArrayEquals(data, (byte[]) echo(bytes, data));
      Operation unbounded = echoOperation(bytes);
      // BYTE_ARRAY_ENCODING set to byteUnbounded selects another encoding for the byte array; the
      // decoded bytes must still be equal.
      unbounded.setProperty("BYTE_ARRAY_ENCODING", "byteUnbounded");
      assertArrayEquals(data, (byte[]) ((Object[]) unbounded.invoke(new Object[]{data}))[0]);
   }

   @Test
   void aComplexTypeHoldingAnArrayOfComplexTypesComesBackEqual() {
      ComplexType line = type(element("item", Type.STRING), element("quantity", Type.INT));
      ComplexType order = type(element("customer", Type.STRING),
            new Element(new QName(NS, "line"), line, 1, Element.UNBOUNDED, false));
      // Each complex value is an Object[] of its fields: a customer string, then an array of
      // lines, each line an Object[] of item and quantity.
      Object[] value = {"Ada", new Object[]{new Object[]{"pen", 2}, new Object[]{"ink", 1}}};

      Object[] back = (Object[]) echo(new Element(new QName(NS, "order"), order), value);
      assertEquals("Ada", back[0]);
      // An array of a complex type decodes to Object[][], with one Object[] per line.
      Object[][] lines = (Object[][]) back[1];
      assertEquals(2, lines.length);
      assertArrayEquals(new Object[]{"pen", 2}, lines[0]);
      assertArrayEquals(new Object[]{"ink", 1}, lines[1]);

      // With minOccurs 0 an empty array is allowed and decodes to a zero-length Object[][].
      Element noLines = new Element(new QName(NS, "line"), line, 0, Element.UNBOUNDED, false);
      assertEquals(0, ((Object[][]) echo(noLines, new Object[0])).length);
   }

   @Test
   void documentStyleSendsAndReturnsTheBodyElementAsXml() {
      Operation echo = echoOperation(element("xml", Type.STRING));
      // In the Document style, invoke takes the whole Body element as an XML string and returns
      // the reply's Body element as XML, so &amp; stays escaped in the returned text.
      echo.setProperty("WSDL_STYLE", "Document");
      Object[] reply = (Object[]) echo.invoke(new Object[]{"<e:echo xmlns:e=\"urn:standin\"><e:v>1 &amp; 2</e:v></e:echo>"});
      String xml = (String) reply[0];
      assertTrue(xml.contains("echoResponse") && xml.contains("1 &amp; 2"), xml);

      // Unfinished XML fails while being parsed, and the SAXException is kept as the linked cause
      // of the JAXRPCException.
      JAXRPCException e = assertThrows(JAXRPCException.class, () -> echo.invoke(new Object[]{"<e:echo"}));
      assertInstanceOf(SAXException.class, e.getLinkedCause());
   }

   @Test
   void mapKeyAndValueAreReadUnqualifiedWhenNotFullyQualified() {
      String xmlSoap = "http://xml.apache.org/xml-soap";
      // The request's key has no namespace and the service echoes it that way, while the reply
      // describes key in the xml-soap namespace; with KEY_VAL_FULLY_QUALIFIED false the
      // unqualified key is still read as that field.
      Operation echo = Operation.newInstance(new QName(NS, "echo"),
            new Element(new QName(NS, "echo"), type(new Element(new QName("key"), Type.STRING))),
            new Element(new QName(NS, "echoResponse"), type(new Element(new QName(xmlSoap, "key"), Type.STRING))));
      echo.setProperty("javax.xml.rpc.service.endpoint.address", endpoint);
      echo.setProperty("KEY_VAL_FULLY_QUALIFIED", "false");
      assertEquals("k1", ((Object[]) echo.invoke(new Object[]{"k1"}))[0]);
   }

   @Test
   void mistakesGiveTheExceptionTheCodeNames() {
      // A null for a required, non-nillable string is refused.
      assertThrows(JAXRPCException.class, () -> echo(element("t", Type.STRING), null));
      // With minOccurs 2 and maxOccurs 3, one value is too few and four are too many, and both
      // raise JAXRPCException.
      Element twoToThree = new Element(new QName(NS, "i"), Type.INT, 2, 3, true);
      assertThrows(JAXRPCException.class, () -> echo(twoToThree, new Object[]{1}));
      assertThrows(JAXRPCException.class, () -> echo(twoToThree, new Object[]{1, 2, 3, 4}));
      // An unknown property name fails at setProperty, before any call is made.
      assertThrows(IllegalArgumentException.class, () -> echoOperation().setProperty("no.such.property", "x"));
   }
}
