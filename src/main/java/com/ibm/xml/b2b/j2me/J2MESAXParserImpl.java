package com.ibm.xml.b2b.j2me;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * The J2MESAXParser that J2MESAXParserFactory creates. It reads a source without a byte stream
 * from its system id. Like the J2ME API it serves, it offers parse only: no SAX1 Parser, no
 * XMLReader and no properties.
 */
public class J2MESAXParserImpl extends J2MESAXParser {

    J2MESAXParserImpl(boolean validation, boolean namespaces, Hashtable features) {
        super(validation, namespaces, features);
    }

    protected void checkInputSource(InputSource source) throws IOException {
        if (source.getByteStream() != null)
            return;
        if (source.getSystemId() == null)
            throw new IOException("the input source has neither a byte stream nor a system id");
        source.setByteStream(new URL(source.getSystemId()).openStream());
    }

    public Parser getParser() throws SAXNotSupportedException {
        throw new SAXNotSupportedException("getParser");
    }

    public XMLReader getXMLReader() throws SAXNotSupportedException {
        throw new SAXNotSupportedException("getXMLReader");
    }

    public void setProperty(String name, Object value) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }

    public Object getProperty(String name) throws SAXNotRecognizedException {
        throw new SAXNotRecognizedException(name);
    }
}
