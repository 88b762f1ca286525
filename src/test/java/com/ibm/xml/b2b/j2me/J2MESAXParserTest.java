/*
 * Drives this package's parser through the standard JAXP SAXParserFactory, which in this setup
 * hands out a J2MESAXParser, and records the SAX events it reports. The tests check namespace,
 * attribute and text events, entities resolved from a character stream, and a document named only
 * by its system id. They also check that parse errors carry the parser's message text and that the
 * same parser stays usable afterwards.
 */
package com.ibm.xml.b2b.j2me;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class J2MESAXParserTest {

    private static SAXParser newParser() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser report URIs, local names and startPrefixMapping
        // events, which the expected strings below rely on.
        factory.setNamespaceAware(true);
        return factory.newSAXParser();
    }

    private static ByteArrayInputStream bytes(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void reportsElementsNamespacesAttributesAndText() throws Exception {
        SAXParser parser = newParser();
        assertInstanceOf(J2MESAXParser.class, parser);
        StringBuilder events = new StringBuilder();
        parser.parse(bytes("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<p:a xmlns:p=\"urn:p\" id=\"1\"><b p:x=\"y\">t &amp; u</b></p:a>"), new DefaultHandler() {
            public void startPrefixMapping(String prefix, String uri) {
                events.append("ns ").append(prefix).append('=').append(uri).append('\n');
            }
            public void startElement(String uri, String local, String qName, Attributes atts) {
                events.append("start {").append(uri).append('}').append(local);
                for (int i = 0; i < atts.getLength(); i++)
                    events.append(" {").append(atts.getURI(i)).append('}').append(atts.getLocalName(i))
                          .append('=').append(atts.getValue(i));
                // getValue with an empty URI finds the unprefixed id on p:a and gives null on b,
                // which has no id attribute.
                events.append(" id:").append(atts.getValue("", "id")).append('\n');
            }
            public void characters(char[] ch, int start, int length) {
                events.append(ch, start, length);
            }
            public void endElement(String uri, String local, String qName) {
                events.append("|end ").append(qName).append('\n');
            }
        });
        // p's mapping is reported before p:a starts. id and b carry no prefix and no default
        // namespace is declared, so their URI is empty, while p:x is in urn:p. &amp; arrives as &,
        // and any pieces the characters arrive in are joined by the builder.
        assertEquals("ns p=urn:p\nstart {urn:p}a {}id=1 id:1\nstart {}b {urn:p}x=y id:null\n"
                + "t & u|end b\n|end p:a\n", events.toString());
    }

    @Test
    void anExternalEntityFromACharacterStreamIsReadWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        // The SYSTEM entity is resolved to a Reader rather than bytes, and all of its text
        // replaces &e; ahead of the rest of a's content.
        newParser().parse(bytes("<!DOCTYPE a [<!ENTITY e SYSTEM \"e.txt\">]><a>&e; and more</a>"), new DefaultHandler() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader("the entity"));
            }
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        });
        assertEquals("the entity and more", text.toString());
    }

    @Test
    void aSourceWithoutAByteStreamIsReadFromItsSystemId(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("doc.xml"), "<doc>from the file</doc>");
        StringBuilder text = new StringBuilder();
        // Only a URI string is given, so the parser has to open the file itself.
        newParser().parse(file.toUri().toString(), new DefaultHandler() {
            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }
        });
        assertEquals("from the file", text.toString());
    }

    @Test
    void malformedInputFailsWithTheMessageText() throws Exception {
        SAXParser parser = newParser();
        SAXParseException e = assertThrows(SAXParseException.class,
                () -> parser.parse(bytes("<a><b></a>"), new DefaultHandler()));
        // The mismatched end tag fails, and the exception's message ends with the text that
        // J2MESAXMessages keeps at index 9.
        assertTrue(e.getMessage().endsWith(J2MESAXMessages.getMessageText(9)), e.getMessage());
        // the same parser is reset for the next document
        e = assertThrows(SAXParseException.class, () -> parser.parse(bytes("<a>"), new DefaultHandler()));
        // An element left open at the end of the input fails with the text kept at index 3.
        assertTrue(e.getMessage().endsWith(J2MESAXMessages.getMessageText(3)), e.getMessage());
        // Namespace-aware XML allows at most one colon in a name, so a:b:c is refused.
        assertThrows(SAXParseException.class, () -> parser.parse(bytes("<a:b:c/>"), new DefaultHandler()));
        StringBuilder names = new StringBuilder();
        // After three failed documents, the same parser still parses a well-formed one.
        parser.parse(bytes("<d/>"), new DefaultHandler() {
            public void startElement(String uri, String local, String qName, Attributes atts) {
                names.append(qName);
            }
        });
        assertEquals("d", names.toString());
    }
}
