package com.ibm.xml.b2b.j2me;

import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;

/**
 * Creates J2MESAXParserImpl parsers; registered in META-INF/services so that
 * SAXParserFactory.newInstance() returns it. The three SAX2 features that the parser reads are
 * validation and namespaces, which follow setValidating and setNamespaceAware, and
 * namespace-prefixes, which is on for a parser that is not namespace aware unless it was set.
 */
public class J2MESAXParserFactory extends SAXParserFactory {
    private static final String SAX2_FEATURES = "http://xml.org/sax/features/";

    private Boolean namespacePrefixes = null;

    public SAXParser newSAXParser() throws SAXNotRecognizedException {
        Hashtable features = new Hashtable();
        features.put(SAX2_FEATURES + "validation", Boolean.valueOf(getFeature(SAX2_FEATURES + "validation")));
        features.put(SAX2_FEATURES + "namespaces", Boolean.valueOf(getFeature(SAX2_FEATURES + "namespaces")));
        features.put(SAX2_FEATURES + "namespace-prefixes", Boolean.valueOf(getFeature(SAX2_FEATURES + "namespace-prefixes")));
        return new J2MESAXParserImpl(isValidating(), isNamespaceAware(), features);
    }

    public void setFeature(String name, boolean value) throws SAXNotRecognizedException {
        if ((SAX2_FEATURES + "validation").equals(name))
            setValidating(value);
        else if ((SAX2_FEATURES + "namespaces").equals(name))
            setNamespaceAware(value);
        else if ((SAX2_FEATURES + "namespace-prefixes").equals(name))
            namespacePrefixes = Boolean.valueOf(value);
        else
            throw new SAXNotRecognizedException(name);
    }

    public boolean getFeature(String name) throws SAXNotRecognizedException {
        if ((SAX2_FEATURES + "validation").equals(name))
            return isValidating();
        if ((SAX2_FEATURES + "namespaces").equals(name))
            return isNamespaceAware();
        if ((SAX2_FEATURES + "namespace-prefixes").equals(name))
            return namespacePrefixes != null ? namespacePrefixes.booleanValue() : !isNamespaceAware();
        throw new SAXNotRecognizedException(name);
    }
}
