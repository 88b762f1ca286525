package com.ibm.pvcws.jaxrpc.msg;

import com.ibm.pvcws.jaxp.namespace.NSDecl;
import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxp.util.Attribute;
import com.ibm.pvcws.jaxp.util.AttributesImpl;
import com.ibm.pvcws.jaxp.util.WSMessages;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents an XML element. It provides methods to access and modify the internals of the element.
 */
public class Elem {
  public static QName encodingStyleName = new QName("http://schemas.xmlsoap.org/soap/envelope/","encodingStyle");
  public static QName idName = new QName("id");
  public static QName hrefName = new QName("href");
  public static QName typeName = new QName("http://www.w3.org/2001/XMLSchema-instance","type");

  public Elem parent = null;
  public Vector children = null; // vector of Elem
  public Attributes attrs = null; 
  /**
   * When set by the three-argument constructor, this is the caller's own Vector, so later
   * declarations are appended to that same Vector.
   */
  public Vector nsDecls = null; // must be Vector. We need Enumerator.nextElement().
  public QName qName = null;
  public Vector redeclNS = null; // must be Vector. We need Enumerator.nextElement().
  
  /**
   * Creates a new Elem with the input QName and an associated
   * parent Elem
   * @param qName The qName of the Elem.
   * @param parent The parent of the Elem
   */
  public Elem(QName qName, Elem parent) {
    this.qName = qName;
    this.parent = parent;
    // An element name in the empty namespace still goes through the implicit-declaration step,
    // unlike an attribute name.
    if (qName!=null) addImplicitNSDecl(qName, false);
  }
  
  /**
   * Creates a new Elem with a vector of namespace declarations
   * @param qName
   * @param parent
   * @param ns_decls
   */
  public Elem(QName qName, Elem parent, Vector ns_decls) {
    this.qName = qName;
    this.parent = parent;
    // The supplied declarations are stored before the implicit-declaration step, which passes this
    // element to the resolver and appends any new declaration to this Vector.
    this.nsDecls = ns_decls;
    if (qName!=null) addImplicitNSDecl(qName, false);
  }
  
/**
 * set the QName for the this message parts
 * @param qName
 */
  public void setQName(QName qName)
  {
    this.qName = qName;
  }
  
/**
 * return the QName for this part of the message
 * @return the QName
 */
  public QName getQName() { return qName; }
  
  /**
   * returns the parent of this element
   * @return the parent ELement, or <code>null</code> if this is a root element
   */
  public Elem getParent() { return parent; }
  
  /**
   * Set the parent Elem of this element
   * @param parent the new parent element
   */
  public void setParent(Elem parent) { 
    // Only the direct case of an element becoming its own parent is rejected.
    if(parent == this) {
      throw new IllegalArgumentException(WSMessages.getString("Elem.cycle_detected"));
    }
    this.parent = parent; 
  };
  
  /**
   * Gets the child elements for this element.
   * @return The Enumeration of this element's children.
   */
  public Enumeration getChildren() 
  { 
    // Returns null rather than an empty Enumeration when no child was ever added, so callers must
    // check for null.
    if(children == null) return null;
    return children.elements();
  }
  
  /**
   * return the number of child elements that this element has
   * @return the number of children
   */
  public int getNbrChildren() 
  { 
    if(children == null) return 0;      
    return children.size(); 
  }
    
  /**
   * returns the first child elements that matches the QName
   * @param name QName of the required element
   * @return the first child that matches QName <code>name</code>
   */
  public Elem getChild(QName name) { 
    // Returns the first match in child order, comparing namespace and local part; unnamed children
    // such as Text are skipped.
    if (name == null) return null;
    QName childName;
    Enumeration childElements = getChildren();
    if(childElements == null) return null;
    
    while(childElements.hasMoreElements()) {
      Elem child = (Elem)childElements.nextElement();
      childName = child.getQName();
      if ((childName!=null) && (childName.equals(name))) {
        return child;
      }
    }
    
    return null;
  }

  /**
   * returns the first child that has <code>name</code> as its local name
   * @param name the lcoal name for the required child
   * @return the first child element with matches the required local name
   */
  public Elem getChild(String name) {
      if(name == null || name.length() == 0) return null;
      QName qName;
      
      Enumeration childElements = getChildren();
      
      while(childElements != null && childElements.hasMoreElements()) {
          Elem child = (Elem)childElements.nextElement();
          qName = child.getQName();

          // Only the local part is compared, so a child in any namespace can match.
          if (qName != null && qName.getLocalPart().compareTo(name) == 0 ) return child;
      }
      return null;
  }
  /**
   * Get the necessary child element of this element
   * 
   * @param nbr the position of the required child element 1 less than the number of children
   * @return a child element. if <code>nbr</code> is invalid, <code>null</code> is returned
   */
  public Elem getChild(int nbr) {
      // Zero-based; an index out of range returns null instead of throwing.
      if(children == null || nbr < 0 || nbr >= children.size()) return null;
      return (Elem)children.elementAt(nbr);
  }


  /**
   * add a child element to this element
   * @param child the new child to add
   */
  public void addChild(Elem child) { 
    if (children==null) {
      // Starts with room for 2 children and grows by 2 at a time.
      children=new Vector(2,2);
    }
    children.addElement(child);
    child.setParent(this);
  }

  
  /**
   * add a child element to the parent, and optionally sets the parent once more
   * @param child the new child element
   * @param set_parent Should the parent element be set again
   */
  public void addChild(Elem child, boolean set_parent) {
      addChild(child);
      // addChild has already set the parent, so this call has the same effect again.
      if(set_parent == true) child.setParent(this);
  }
  
  /**
   * add a child element at a specific position. If there are children on that position
   * then they are moved up one position.
   * @param child The child to insert
   * @param pos The position to add the child at
   */
  public void insertChildAt(Elem child, int pos) {
    if (children==null) {
      children=new Vector(2,2);
    }
    // Any pos from 0 to size is accepted, and pos == size appends; other values make the Vector
    // throw ArrayIndexOutOfBoundsException.
    children.insertElementAt(child, pos);
    child.setParent(this);
  }

  /**
   * Delete a specific child element
   * @param child The child to delete
   * @return a successful or unsuccessful result as a boolean value
   */
  public boolean delChild(Elem child) { 
    if (children==null || child==null) return false;
    // Removes the first equal element only; the removed child's parent field is left as it was.
    return children.removeElement(child); 
  }
  
  /**
   * Gets all the attributes of this XML element
   * @return the enumeration of the element's attributes
   */
  public Enumeration getAttributes() {
    if(attrs == null) return null;
    // Relies on attrs being an AttributesImpl.
    return ((AttributesImpl)attrs).getAttributes().elements();
  }
  
  /**
   * Gets the attribute that matches a particular qName
   * @param qName the QName of the required attribute
   * @return the first attribute which matches the QName <code>qname</code>.
   */
  public Attribute getAttribute(QName qName) {
    if(qName == null || attrs == null) return null;
    
    Enumeration attributes = getAttributes();    
    Attribute a;
    
    while(attributes != null && attributes.hasMoreElements()) {
      a = (Attribute)attributes.nextElement();
      // Matches on namespace and local part together.
      if(qName.equals(a.name)) {
        return a;
      }
    }
    return null;
  }
  
/**
 * add an attributes to this element
 * @param atts the attributes collection
 */
  public void addAttributes(Attributes atts) {
    if (attrs!=null) {
      // Later calls append to the attributes already held.
      for (int i=0;i<atts.getLength();i++) {
        String ns = atts.getURI(i);
        String name = atts.getLocalName(i);
        ((AttributesImpl)attrs).addAttribute(new Attribute(new QName(ns, name), atts.getValue(i)));
        addImplicitNSDecl(new QName(ns, name), true);
      }
    } else {
      // The first call wraps the given attributes in an AttributesImpl tied to this element.
      attrs = new AttributesImpl(atts, this);
      for (int i=0;i<atts.getLength();i++)
        addImplicitNSDecl(new QName(atts.getURI(i), atts.getLocalName(i)), true);
    }
  }
  
  /**
   * add a single attribute to this element
   * @param att the new attribute to add
   */
  public void addAttribute(Attribute att) {
    if(attrs == null) attrs = new AttributesImpl(null, this);
    ((AttributesImpl)attrs).addAttribute(att);
    // With forceNSDecl set, an unqualified attribute gets no declaration, because a default
    // namespace does not apply to attributes.
    addImplicitNSDecl(att.name, true);
  }
    
  /**
   * Retrieves the namespace declarations for this Elem.
   * @return The enumeration of namespace declarations for this Elem.
   */
  public Enumeration getNSDecls() { 
    if(nsDecls == null) return null;
    return nsDecls.elements(); 
  }
  
  /**
   * add a single declaration of a namespace
   * @param ns the new declaration to add
   */
  public void addNSDecl(NSDecl ns) { 
    if (nsDecls==null) {
      nsDecls = new Vector();
    }
    nsDecls.addElement(ns);
  }
  
  /**
   * add a vector of namespace declarations
   * @param v the vector.
   */
  public void addNSDecls(Vector v) { 
    // Replaces the whole list, including any declarations added implicitly for the element name.
    nsDecls = v; 
  }
  
  /**
   * get the current encoding style of this SOAP element
   * @return the encoding style as a string
   */
  public String getEncodingStyle() {
    // Walks from this element up through its ancestors; the nearest encodingStyle attribute wins,
    // and null means none was found.
    Elem e = this; 
    Attribute a = null;
    for(; e != null; e = e.getParent()) {
      a = e.getAttribute(encodingStyleName);
      if (a!=null) return a.value;
    }
    return null;
  }
  
  /**
   * get a String representing the XML contained within a particular Elem and all its children
   * @return the string representing the xmlString
   * @throws SAXException
   */
  public String toXMLString() throws SAXException {
    // An indent of "" pretty-prints from column zero, and this overload also canonicalizes.
    StringBuffer sb = toXMLString("",true);
    return sb.toString();
  }
  
  /**
   * get a String representing the XML contained within a particular Elem and all its children
   * @param writeCRLF Should the returned xmlString be broken into lines
   * @return the string representing the xmlString
   * @throws SAXException
   */
  public String toXMLString(boolean writeCRLF) throws SAXException {
	  // writeCRLF false becomes a null indent, giving output with no line breaks or indentation.
	  return toXMLString(writeCRLF,false);
  }
  
  /**
   * get a String representing the XML contained within a particular Elem and all its children
   * @param writeCRLF Should the returned xmlString be broken into lines
   * @param canonicalize Should this xml be canonicalized. We only canonicalze the characters entities that
   * have to be canonicalized. Does NOT canonicalize whitespace, attribute order , etc.
   * @return the string representing the xmlString
   * @throws SAXException
   */
  public String toXMLString(boolean writeCRLF, boolean canonicalize) throws SAXException {
	    StringBuffer sb = toXMLString(writeCRLF?"":null,canonicalize);
	    return sb.toString();
	  }

  /**
   * Besides the markup characters, newline, carriage return and tab become character references so
   * that attribute-value normalization does not turn them into spaces.
   */
  private static String canonicalizeAttrValue(String s) {
	  StringBuffer sb = new StringBuffer();
      for (int i=0; i < s.length(); i++) {
      	char ch = s.charAt(i);
        switch(ch) {
		case '<':
			sb.append("&lt;");
			break;
		case '&':
			sb.append("&amp;");
			break;
		case '"': //we write everything in quotes, so we need to escape the quote char.
			sb.append("&quot;");
			break;
		case '\n':
			sb.append("&#xA;");
			break;
		case '\r':
			sb.append("&#xD;");
			break;
		case '\t':
			sb.append("&#x9;");
			break;
		default:
            sb.append(ch);
        }
      }
      return sb.toString();
    }

    /**
     * Only characters that would break a double-quoted value are escaped; whitespace is written as
     * is.
     */
    private static String escapeAttrValue(String s) {
      if (s == null) return null;
      StringBuffer sb = new StringBuffer();
      for (int i=0; i < s.length(); i++) {
        char ch = s.charAt(i);
        switch(ch) {
        case '<':
          sb.append("&lt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        default:
          sb.append(ch);
        }
      }
      return sb.toString();
    }

    /**
     * A null value gives an empty buffer. Carriage return is written as a reference so a parser
     * does not normalize it into a newline.
     */
    private static StringBuffer canonicalizeText(String s) {
      StringBuffer sb = new StringBuffer();
      if (s==null) return sb;
      for (int i=0; i < s.length(); i++) {
      	char ch = s.charAt(i);
        switch(ch) {
		case '<':
			sb.append("&lt;");
			break;
		case '>':
			sb.append("&gt;");
			break;
		case '&':
			sb.append("&amp;");
			break;
		case '\r':
			sb.append("&#xD;");
			break;
		default:
            sb.append(ch);
        }
      }
      return sb;
    }

  /**
   * A null indent means compact output; otherwise each nesting level adds two spaces. Text is
   * escaped the same way whether or not canonicalize is set.
   */
  StringBuffer toXMLString(String indent, boolean canonicalize) throws SAXException {
    // handle text by itself
    if (this instanceof Text) {
    	if (canonicalize) {
    	   StringBuffer sb = canonicalizeText(((Text) this).getValue());
    	   if (indent!=null) sb.append("\n");
    	   return sb;
    	} else {
    	  StringBuffer sb = canonicalizeText(((Text)this).getValue());
    	  if (indent!=null) sb.append("\n");
    	  return sb;
    	}
    }
    
    StringBuffer sb = new StringBuffer();
    
    if(indent != null) sb.append(indent); 
    if (qName==null) {
      // This permanently gives the element an empty name.
      qName = new QName("");
    }
    String qualNameStr = NamespaceResolver.toXMLString(qName, this);
    sb.append("<"+qualNameStr);
    
    // add namespace declarations
    Enumeration ns = getNSDecls();
    String prefix, url;
    if (ns!=null) {
      while(ns.hasMoreElements()) {
        NSDecl nsTmp = (NSDecl)ns.nextElement();
        prefix = nsTmp.getPrefix();
        url = nsTmp.getURL();
        // An empty prefix declares the default namespace. An empty URL with a non-empty prefix is
        // written as the unprefixed xmlns="".
        if (prefix.equals("")) {
          sb.append(" xmlns=\"" + url + "\"");
        } else if (url.length() == 0) {
        	sb.append(" xmlns=\"\"");
        } else {
          sb.append(" xmlns:" + prefix + "=\"" + url + "\"");
        }
      }
    }
    // add attributes
    String qn, val;
    if (attrs!=null) {
      for (int i=0;i<attrs.getLength(); i++) {
        // Attribute names are written as their stored qualified names, with no prefix resolution.
        qn = attrs.getQName(i);
        val = attrs.getValue(i);
        if (canonicalize)
        	val = canonicalizeAttrValue(val);
        else
        	val = escapeAttrValue(val);
        sb.append(" " + qn + "=\"" + val + "\""); 
      }
    }
    
    boolean isEmpty = (getNbrChildren()==0);
    // Canonical output never self-closes, so an empty element gives <a></a> instead of <a/>.
    if (isEmpty && !canonicalize) sb.append("/");
    sb.append(">");
    if(indent != null) sb.append('\n');
    
    if(!isEmpty) {
      Enumeration children = getChildren();
      while(children != null && children.hasMoreElements()) {
        sb.append(((Elem)children.nextElement()).toXMLString((indent == null) ? null : (indent + "  "), canonicalize));
      }
    }
    
    if (!isEmpty || canonicalize) {
    	if(indent != null) sb.append(indent);
    	sb.append("</"+ qualNameStr + ">");
    	if(indent != null) sb.append('\n');
    }
    
    return sb;   
  }
  

  
  /**
   * Attribute names in the empty namespace are skipped. The SOAP envelope and both XML Schema
   * namespaces get fixed prefixes. Any other namespace gets "ns" plus one more than the resolver's
   * count of that prefix: a count of 2 gives "ns3".
   */
  private void addImplicitNSDecl(QName qName, boolean forceNSDecl) {
    String ns = qName.getNamespaceURI();
    if (ns==null || (forceNSDecl && "".equals(ns))) {
      return;
    }
    if (!NamespaceResolver.isDefinedNamespaceURI(ns, this)) {
      String prefix; 
      int nbr = 0;
      if (ns.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
        prefix = "soapenv";
      } else if (ns.equals("http://www.w3.org/2001/XMLSchema")) {
        prefix = "xsd";
      } else if (ns.equals("http://www.w3.org/2001/XMLSchema-instance")) {
        prefix = "xsi";
      } else {
        prefix = "ns";
        nbr = NamespaceResolver.countPrefix(prefix, this);
        prefix += (nbr+1);
      }
      // The declaration is placed on this element even when the name belongs to one of its
      // attributes.
      addNSDecl(new NSDecl(prefix,ns));
    }
  }
  
  /**
   * is this Elem an empty text element
   * @return <code>true</code> if it is, else <code>false</code>
   */
  public boolean isEmptyTextElem() {
	  // Any element that is not a Text returns false; a Text with no data or only whitespace
	  // returns true.
	  if (!(this instanceof Text)) return false;
	  Text text = (Text)this;
	  if(text.isEmpty() ||
	     text.isAllSpaces()) return true;
	  
	  return false;
  }
  
  /**
   * return the number of child elements minus any empty elements
   * @param ignore_empty_text_elems should we ignore empty elements
   * @return the new number of children
   */
  public int getNbrChildren(boolean ignore_empty_text_elems) {
      // Children [whitespace Text, b, whitespace Text] count as 3, or as 1 when empty text
      // elements are ignored.
      int n = getNbrChildren();
      if (!ignore_empty_text_elems) return n;
      int j = 0;
      for (int i=0; i<n; i++) {
          Elem child = getChild(i);
          if (!child.isEmptyTextElem()) j++;
      }
      return j;
  }
}
