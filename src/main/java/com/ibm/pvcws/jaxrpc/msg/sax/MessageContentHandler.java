package com.ibm.pvcws.jaxrpc.msg.sax;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxrpc.msg.Body;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Envelope;
import com.ibm.pvcws.jaxrpc.msg.Fault;
import com.ibm.pvcws.jaxrpc.msg.Header;
import com.ibm.pvcws.jaxrpc.msg.Message;
import com.ibm.pvcws.jaxrpc.msg.Text;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds an Elem tree from SAX events. Each element carries the namespace declarations and the
 * attributes written on it, so prefixed names in its text resolve against it; character data
 * becomes Text children.
 */
public class MessageContentHandler extends DefaultHandler {

  /** Whether Envelope, Header, Body and Fault get their own classes */
  private boolean typed;
  private Elem root = null;
  private Elem current = null;
  /** Declarations seen since the last start tag, for the element that comes next */
  private Vector nsDecls = null;

  private MessageContentHandler(boolean typed, Elem root) {
    this.typed = typed;
    this.root = root;
    this.current = root;
  }

  /**
   * Parses a SOAP message. The Message holds the Envelope, and every element below it is an Elem,
   * but Header, Body and Fault, which have their own classes.
   */
  public static Message parse(byte[] data, String encoding)
      throws ParserConfigurationException, SAXException, IOException {
    MessageContentHandler handler = new MessageContentHandler(true, new Message());
    handler.run(data, encoding);
    return (Message) handler.root;
  }

  /**
   * Parses an XML document into a tree of Elem and Text and returns its root element, which has no
   * parent.
   */
  public static Elem parseElem(byte[] data, String encoding)
      throws ParserConfigurationException, SAXException, IOException {
    MessageContentHandler handler = new MessageContentHandler(false, null);
    handler.run(data, encoding);
    return handler.root;
  }

  private void run(byte[] data, String encoding)
      throws ParserConfigurationException, SAXException, IOException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    InputSource source = new InputSource(new ByteArrayInputStream(data));
    source.setEncoding(encoding);
    factory.newSAXParser().parse(source, this);
  }

  public void startPrefixMapping(String prefix, String uri) {
    if (nsDecls == null)
      nsDecls = new Vector();
    nsDecls.addElement(new NSDecl(prefix, uri));
  }

  public void startElement(String uri, String localName, String qName, Attributes atts) {
    QName name = new QName(uri, localName);
    Elem elem;
    if (typed && name.equals(Message.envelopeName))
      elem = new Envelope(current, nsDecls);
    else if (typed && name.equals(Message.headerName))
      elem = new Header(current, nsDecls);
    else if (typed && name.equals(Message.bodyName))
      elem = new Body(current, nsDecls);
    else if (typed && name.equals(Message.faultName))
      elem = new Fault(current, nsDecls);
    else
      elem = new Elem(name, current, nsDecls);
    nsDecls = null;
    if (atts.getLength() > 0)
      elem.addAttributes(atts);
    if (current == null)
      root = elem;
    else
      current.addChild(elem);
    current = elem;
  }

  public void endElement(String uri, String localName, String qName) {
    current = current.getParent();
  }

  /**
   * Adjacent chunks of character data go into one Text.
   */
  public void characters(char[] ch, int start, int length) {
    if (current == null)
      return;
    Elem last = current.getChild(current.getNbrChildren() - 1);
    if (last instanceof Text)
      ((Text) last).append(ch, start, length);
    else
      current.addChild(new Text(ch, start, length, current));
  }
}
