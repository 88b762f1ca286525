/*
 * Parses a SOAP fault envelope with MessageContentHandler.parse and checks the typed tree. Header
 * and Fault must come out as their own classes. A prefixed faultcode value must resolve against
 * the declarations in scope at faultcode, and escaped text must be decoded. A namespaced attribute
 * deep in detail must be found by its QName.
 */
package com.ibm.pvcws.jaxrpc.msg.sax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Fault;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.Text;

import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class MessageContentHandlerTest {

  @Test
  void parsesAFaultEnvelopeIntoTheTypedTree() throws Exception {
    // The s prefix is declared only on Envelope, so resolving s:Client at faultcode holds only if
    // the lookup reaches faultcode's ancestors.
    String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header/>"
        + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>a &lt; b</faultstring>"
        + "<detail><d:err xmlns:d=\"urn:d\" d:code=\"7\">x</d:err></detail></s:Fault></s:Body></s:Envelope>";
    Message message = MessageContentHandler.parse(xml.getBytes(StandardCharsets.UTF_8), "UTF-8");

    assertInstanceOf(Header.class, message.getEnvelope().getHeader());
    Body body = message.getEnvelope().getBody();
    Fault fault = (Fault) body.getChild(Message.faultName);
    Elem faultcode = fault.getChild(Fault.faultcodeName);
    // The Text child holds s:Client as written. createQName, with faultcode as context, turns the
    // prefix into the envelope namespace.
    QName code = NamespaceResolver.createQName(((Text) faultcode.getChild(0)).getValue(), false, faultcode);
    assertEquals(new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client"), code);
    // &lt; arrives decoded, and the handler joins adjacent character chunks into one Text, so
    // child 0 holds the whole string.
    assertEquals("a < b", ((Text) fault.getChild(Fault.faultstringName).getChild(0)).getValue());

    Elem err = fault.getChild(Fault.detailName).getChild(new QName("urn:d", "err"));
    assertEquals("7", err.getAttribute(new QName("urn:d", "code")).value);
  }
}
