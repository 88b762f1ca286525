package com.ibm.pvcws.internal.jaxrpc.soap;

import com.ibm.pvcws.internal.jaxp.namespace.NSDecl;
import com.ibm.pvcws.internal.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.internal.jaxp.util.Attribute;
import com.ibm.pvcws.internal.jaxp.util.AttributesImpl;
import com.ibm.pvcws.internal.trace.Messages;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A base class representing an XML element tree.
 *
 * <P>Note that this base class handles the common element attributes and their
 * sub-elements.</P>
 */

public class Elem {


    // The well-known QNames identifying attributes

    /** The local name of all of an element's "id" attributes. */
    public static QName idName = new QName("id");

    /** The local name of all of an element's "href" attributes. */
    public static QName hrefName = new QName("href");

    /** The Qualified name identifying an element's type. */
    public static QName typeName = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");

    /** The Qualified name identifying an element's encoding style. */
    public static QName encodingStyleName =
        new QName("http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle");


    // This element's parent
    public Elem parent = null;

    // Vector containing this element's children (0 is possible)
    public Vector children = null;

    // Attributes associated w/ this element, if it's not a text value
    public Attributes attrs = null;

    // Namespace declarations associated w/ this element, if
    // it's not a text value
    public Vector nsDecls = null;

    // This element's QName
    // Note: We don't keep track of the scopes of these namespace
    // declarations
    public QName qName = null;

    // List of namespace redeclarations within this scope
    public Vector redeclNS = null;


    // Constructor(s)

    public Elem(QName qName, Elem parent) {
        // A null qName marks a text node, and no namespace declaration is added for it.
        this.qName = qName; // Note: MAY be null (when the element is a text-node)
        this.parent = parent;
        if (qName != null) {
            addImplicitNSDecl(qName, false);
        }
    }

    public Elem(QName qName, Elem parent, Vector nsDecls) {
        this.qName = qName; // Note: MAY be null (when the element is a text-node)
        this.parent = parent;
	// nsDecls is stored before addImplicitNSDecl runs, so any implicit declaration is appended to
	// the caller's Vector.
	this.nsDecls = nsDecls;
        if (qName != null) {
            addImplicitNSDecl(qName, false);
        }
    }


    /**
     * Sets the QName associated w/ this element.
     * @param qName the element's qualified name
     */
    public void setQName(QName qName) {
        this.qName = qName;
    }

    /**
     * Retrieves the QName associated w/ this element.
     * @return The element's qualification name
     */
    public QName getQName() {
        return (qName);
    }


    /**
     * Returns this element's parent.
     * @return This element's parent, or null if this is the top-level
     * element
     */
    public Elem getParent() {
        return (parent);
    }


    /**
     * Sets this element's parent.
     * @param parent this element's new parent
     */
    public void setParent(Elem parent) {
        // Only direct self-parenting is rejected.
        if (parent != this) {
          this.parent = parent;
        } else {
          throw new IllegalArgumentException(Messages.getString("2009"));
        }
    }


    /**
     * Retrieves a list of this element's children.
     * @return an enumeration of this element's children, or null if none
     */
    public Enumeration getChildren() {
        // Returns null rather than an empty enumeration when no child was ever added; callers must
        // test for null.
        return ((children == null)? null : children.elements());
    }


    /**
     * Get the number of element's children.
     */
    public int getNbrChildren() {
        return ((children == null)? 0 : children.size());
    }


    /**
     * Returns the element's child with the given qualified name.
     * @param childName The child element's qualified name
     * @return The requested child element, or null if not found
     */
    public Elem getChild(QName childName) {
        if (childName == null) return (null);

        Enumeration e = getChildren();
        while (e != null && e.hasMoreElements()) {
            Elem child = (Elem) e.nextElement();
            QName qName = child.getQName();
            // Text children have a null QName and are skipped.
            if (qName != null && qName.equals(childName)) {
                return (child);
            }
        }
        return (null);
    }

    /**
     * Returns the element's child with the given local name.
     * @param childName The child element's local name
     * @return The requested child element, or null if not found
     */
    public Elem getChild(String childName) {
        if (childName == null || childName.length() == 0) return (null);

        Enumeration e = getChildren();
        while (e != null && e.hasMoreElements()) {
            Elem child = (Elem) e.nextElement();
            QName qName = child.getQName();
            if (qName != null) {
                String localName = qName.getLocalPart();
                // Matches on the local part only and ignores the namespace; the first match wins.
                if (localName.compareTo(childName) == 0) {
                    return (child);
                }
            }
        }
        return (null);
    }

    /**
     * Returns the nth child associated w/ this element.
     * @param idx The 0-based index of the child element
     * @return the child element, of the given index is valid, else null
     */
    public Elem getChild(int idx) {
        // A negative or out-of-range index returns null instead of throwing.
        return ((children != null && idx >= 0 && idx < children.size())?
                ((Elem) children.elementAt(idx)) : null);
    }


    /**
     * Adds a child to this element.
     * @param elem The child element
     */
    public void addChild(Elem elem) {
        if (children == null) {
            // The Vector is created lazily with capacity 2 and grows by 2.
            children = new Vector(2, 2);
        }
        // The child is appended and then re-parented to this element; it is not removed from any
        // earlier parent's list.
        children.addElement(elem);

	// Update the new child's parent
	elem.setParent(this);
    }

    /**
     * Adds a child to this element.
     * @param elem The child element
     * @param setParent Whether to set the child's parent link again
     */
    public void addChild(Elem elem, boolean setParent) {
        addChild(elem);

	// Update the new child's parent, if desired
        if (setParent) {
            elem.setParent(this);
        }
    }

    /**
     * Insert a child at the given position.
     * The child parent is set.
     */
    public void insertChildAt(Elem child, int idx) {
        if (children == null) {
            children = new Vector(2, 2);
        }
        // Vector throws ArrayIndexOutOfBoundsException when idx is negative or larger than the
        // child count.
        children.insertElementAt(child, idx);

	// Update the child's parent
	child.setParent(this);
    }


    /**
     * Deletes an existing child element.
     * @param elem the child element
     */
    public boolean delChild(Elem elem) {
        // Removes the first equal child only; the removed child's parent link is left as it was.
        return ((children != null && elem != null)? children.removeElement(elem) : false);
    }


    /**
     * Fetches the array of attributes associated w/ this element.
     */
    public Enumeration getAttributes() {
        return ((this.attrs == null)? null : (((AttributesImpl) this.attrs).getAttributes().elements()));
    }

    /**
     * Finds the value of the named attribute
     */
    public Attribute getAttribute(QName name) {
        if (name != null && this.attrs != null) {
            Enumeration e = getAttributes();
	    while (e != null && e.hasMoreElements()) {
	        Attribute attr = (Attribute) e.nextElement();
		// Compares the full QName, so the namespace must match as well as the local name.
		if (name.equals(attr.name)) {
		    return (attr);
		}
            }
	}
	return (null);
    }


    /**
     * Set/Update the attributes.
     */
    public void addAttributes(Attributes attrs) {
        if (this.attrs != null) {
	    // Later calls append to the attributes already held.

	    // Be sure to add any namespaces in use w/ these attributes
            for (int i = 0; i < attrs.getLength(); i++) {
                String attrURI = attrs.getURI(i);
                String attrLocalName = attrs.getLocalName(i);
                ((AttributesImpl) this.attrs).addAttribute(new Attribute(new QName(attrURI, attrLocalName), attrs.getValue(i)));
		addImplicitNSDecl(new QName(attrURI, attrLocalName), true);
            }
	} else {
            // On the first call the given attributes are wrapped in an AttributesImpl bound to
            // this element.
            this.attrs = new AttributesImpl(attrs, this);
            for (int i = 0; i < attrs.getLength(); i++)
                addImplicitNSDecl(new QName(attrs.getURI(i), attrs.getLocalName(i)), true);
	}
    }

    /**
     * Add an attribute to the target element.
     */
    public void addAttribute(Attribute attr) {
        // Created lazily and empty, so the AttributesImpl cast below holds.
        if (this.attrs == null) {
            this.attrs = new AttributesImpl(null, this);
        }
        ((AttributesImpl) this.attrs).addAttribute(attr);

	// If needed, be sure to add any implicit namespace declaration associated w/
	// this attribute
	addImplicitNSDecl(attr.name, true);
    }


    /**
     * Fetches the array of namespace declarations associated w/ this element.
     */
    public Enumeration getNSDecls() {
        return ((this.nsDecls == null)? null : this.nsDecls.elements());
    }

    /**
     * Add a namespace declaration
     */
    public void addNSDecl(NSDecl nsDecl) {
        // Duplicates are not checked, so adding the same declaration twice writes it twice.
        if (this.nsDecls == null) {
            this.nsDecls = new Vector();
        }
        this.nsDecls.addElement(nsDecl);
    }

    /**
     * Add a list of namespace declarations
     */
    public void addNSDecls(Vector nsDecls) {
	// Replaces the whole list with the caller's Vector, which drops earlier declarations, implicit
	// ones included.
	this.nsDecls = nsDecls;
    }

    /**
     * Get the encoding style at this level or any containing level.
     */
    public String getEncodingStyle() {
        // Walks up the parent chain; the nearest encodingStyle attribute wins, and the result is
        // null if none is found up to the root.
        for (Elem el = this; el != null; el = el.getParent()) {
            Attribute attr = el.getAttribute(encodingStyleName);
            if (attr != null) { // Found!
                return (attr.value);
            }
        }
        return (null);
    }


    /** Serializes this element to an XML-encoded string. 
     * The string is nicely fromatted.
     *
     * @exception SAXException When some exception occurs
     * processing the element. This corresponds to the SAXException in
     * SAX 2.0.
     * @see toXMLString(boolean)
     */
    public String toXMLString()
        throws SAXException {
        // An empty prefix turns on pretty output: each nesting level adds two spaces and every tag
        // ends with a newline.
        return (toXMLString("", true/*..nice and clean formatting*/).toString());
    }


    /** Serializes this element to an XML-encoded string.
     * The string is formatted nicely if pretty (indentation, CRLF, ...)
     * is true.
     *
     * @exception SAXException When some exception occurs
     * processing the element. This corresponds to the SAXException in
     * SAX 2.0.
     * @see toXMLString()
     */
    public String toXMLString(boolean pretty)
        throws SAXException {
        return (toXMLString(pretty, false/*...no canonical form*/).toString());
    }

    /** Serializes this element to a canonicalized XML-encoded string.
     * The string is formatted nicely if pretty (indentation, CRLF, ...)
     * is true.
     *
     * @exception SAXException When some exception occurs
     * processing the element. This corresponds to the SAXException in
     * SAX 2.0.
     * @see toXMLString()
     */
    public String toXMLString(boolean pretty, boolean canonical)
        throws SAXException {
        // A null prefix gives compact output with no indentation or newlines.
        return (toXMLString((pretty? "" : null), canonical).toString());
    }


    /**
     * Canonicalizes a string for use in an attribute value.
     */
    private static String canonicalizeAttrValue(String src) {
        // Null becomes an empty value. Tab, LF and CR are written as character references so that
        // attribute-value normalization does not turn them into spaces. The double quote becomes
        // &quot;.
        if (src == null) return "";

        // This is only an initial capacity; the buffer grows if needed, for example when many
        // characters expand to the six-character "&quot;".
        StringBuffer sb = new StringBuffer(src.length() * 4);
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            switch (ch) {
	        case '&': sb.append("&amp;"); break;
	        case '<': sb.append("&lt;"); break;
	        case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
	        case '\t': sb.append("&#x9;"); break;
	        case '\n': sb.append("&#xA;"); break;
	        case '\r': sb.append("&#xD;"); break;
	        default: sb.append(ch);
	    }
	}
	return (sb.toString());
    }


    /**
     * Escapes the markup characters of a string for use in an attribute value.
     */
    private static String escapeAttrValue(String src) {
        // In this non-canonical form, whitespace and apostrophes pass through unchanged. Values
        // are always written inside double quotes, so '"' must be escaped.
        if (src == null) return "";

        StringBuffer sb = new StringBuffer(src.length() + 16);
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(ch);
            }
        }
        return (sb.toString());
    }


    /**
     * Canonicalizes a string for use in an element children.
     */
    private static StringBuffer canonicalizeText(String src) {
        // Only &, < and > are escaped, along with CR, which is written as a reference so a parser
        // does not normalize it to LF. Quotes, tabs and LF pass through.
        if (src == null) return (new StringBuffer());

        StringBuffer sb = new StringBuffer(src.length() * 4);
        for (int i = 0; i < src.length(); i++) {
            char ch = src.charAt(i);
            switch (ch) {
	        case '&': sb.append("&amp;"); break;
	        case '<': sb.append("&lt;"); break;
	        case '>': sb.append("&gt;"); break;
	        case '\r': sb.append("&#xD;"); break;
	        default: sb.append(ch);
	    }
	}
	return (sb);
    }


    /** Serializes this element to an XML-encoded string.
     * The string is formatted nicely if prefix is not null (indentation, 
     * CRLF, ...) is true.
     *
     * @exception SAXException When some exception occurs
     * processing the element. This corresponds to the SAXException in
     * SAX 2.0.
     * @see toXMLString()
     */
    StringBuffer toXMLString(String prefix, boolean canonical)
        throws SAXException {
	// A text node writes only its escaped value, plus a newline in pretty mode; no indentation
	// goes before it.
	if (this instanceof Text) {
            if (canonical) {
                StringBuffer sb = canonicalizeText(((Text) this).getValue());
	        if (prefix != null) sb.append('\n');
	        return (sb);
	    } else {
                StringBuffer sb = canonicalizeText(((Text) this).getValue());
	        if (prefix != null) sb.append('\n');
	        return (sb);
	    }
	}

        StringBuffer ss = new StringBuffer(64);
        if (prefix != null) {
          ss.append(prefix);
        }

        if (this.qName == null) {
            // A missing QName is replaced with an empty local name, and that replacement stays on
            // the element after serializing.
            this.qName = new QName(""); // Just so I don't get a NullPointerException!
        }

        // This is the element's name with its prefix, resolved against this element's scope.
        String name = NamespaceResolver.toXMLString(this.qName, this);
        ss.append('<').append(name);
        
        for (Enumeration te = getNSDecls(); te != null && te.hasMoreElements();) {
            NSDecl nsDecl = (NSDecl) te.nextElement();
            String nsPrefix = nsDecl.getPrefix();
            String nsURI = nsDecl.getURL();
            // Each declaration must have a non-null prefix and URI. An empty prefix declares the
            // default namespace.
            if (nsPrefix.equals("")) {
                ss.append(" xmlns=\"").append(escapeAttrValue(nsURI)).append("\"");
            } else if (nsURI.length() == 0) {
                ss.append(" xmlns=\"\""); // Special namespace un-declaration!
            } else {
                ss.append(" xmlns:").append(nsPrefix).append("=\"").append(escapeAttrValue(nsURI)).append("\"");
            }
        }
        if (this.attrs != null) {
            for (int i = 0; i < this.attrs.getLength(); i++) {
                // Attribute names are written as stored; the values are escaped according to the
                // output mode.
                String attrName = this.attrs.getQName(i);
                String attrValue = this.attrs.getValue(i);
                if (canonical) {
                    attrValue = canonicalizeAttrValue(attrValue);
                } else {
                    attrValue = escapeAttrValue(attrValue);
                }
                ss.append(' ').append(attrName).append("=\"").append(attrValue).append("\"");
            }
        }
        boolean empty = (getNbrChildren() == 0);
        // Canonical form never uses the self-closing tag, so an empty element becomes "<a></a>".
        if (empty && !canonical) {
            ss.append('/');
        }
        ss.append('>');
        if (prefix != null) {
            ss.append('\n');
        }

        if (!empty) {
            Enumeration ee = getChildren();
            while (ee != null && ee.hasMoreElements()) {
                Elem elem = (Elem) ee.nextElement();
                // Each child level is indented two more spaces; in compact mode null is passed
                // down.
                ss.append(elem.toXMLString((prefix == null)? null : (prefix + "  "), canonical));
            }
        }

        // The closing tag is written when there are children, and always in canonical form.
        if (!empty || canonical) {
            if (prefix != null) ss.append(prefix);
            ss.append("</").append(name).append('>');
            if (prefix != null) ss.append('\n');
        }

        return (ss);
    }


    private void addImplicitNSDecl(QName qName, boolean isAttribute) {
        // If needed, be sure to add any implicit namespace declaration required for this qualification
        String uri = qName.getNamespaceURI();
        // Unprefixed attributes have no namespace, so an attribute with an empty URI needs no
        // declaration; an element's empty URI is still checked.
        if (uri != null && !(isAttribute && "".equals(uri))) {
	    String prefix2;  // The implied prefix when we need to add a good looking namespace declaration
            if (!NamespaceResolver.isDefinedNamespaceURI(uri, this)) {
                if (uri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
                    prefix2 = "soapenv";
                } else if (uri.equals("http://www.w3.org/2001/XMLSchema")) {
                    prefix2 = "xsd";
	        } else if (uri.equals("http://www.w3.org/2001/XMLSchema-instance")) {
                    prefix2 = "xsi";
	        } else {
                    // Example: if countPrefix finds two "ns" prefixes, the new prefix is "ns3".
                    // The envelope, schema and schema-instance URIs get fixed prefixes instead.
                    prefix2 = "ns" + (NamespaceResolver.countPrefix("ns",
                        this) + 1);
                }
                addNSDecl(new NSDecl(prefix2, uri));
            }
        }
    }


    /**
     * Returns true if this object is a Text element containing only empty data or
     * only containing spaces.
     */
    public boolean isEmptyTextElem() {
        // Only Text nodes can count as empty; an element without children does not.
        if (!(this instanceof Text)) {
	    return (false);
	} else {
	    Text textElem = (Text) this;
	    // A Text that never received any data still has allSpaces true, so it counts here.
	    boolean empty = (textElem.isEmpty() || textElem.isAllSpaces());
	    return (empty);
	}
    }

    /**
     * Returns the number of children (direct descendent). When exclWhitespaceTextElems
     * is true, Text children that are empty or only contain spaces are not counted.
     */
    public int getNbrChildren(boolean exclWhitespaceTextElems) {
        int nbrElems = getNbrChildren();
        if (!exclWhitespaceTextElems) {
	    return (nbrElems);
	} else {
	    int nbrs = 0;
	    // Example: children "  " (text), an element and "x" (text) give 2 when whitespace text is
	    // excluded and 3 otherwise.
	    for (int i = 0; i < nbrElems; i++) {
	        Elem elem = getChild(i);
		if (!elem.isEmptyTextElem()) {
		    nbrs++;
		}
	    }
	    return (nbrs);
	}
    }
} // Class Elem
