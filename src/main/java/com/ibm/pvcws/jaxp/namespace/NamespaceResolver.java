package com.ibm.pvcws.jaxp.namespace;

import com.ibm.pvcws.jaxrpc.msg.Elem;

import java.util.Enumeration;

import javax.xml.namespace.QName;

/**
 * Utility to resolve namespace URI from prefix and vice versa
 */
public class NamespaceResolver {
	
	public static final String NSURI_UNQUALIFIED = "";
	public static final String NSPREFIX_UNQUALIFIED = "";
	
	/**
	 * Utility to create a QName with appropriate namespace URI
	 * 
	 * @param qName - qName in prefix or QName (with binding) format
	 * @param isAttr - whether the qName refers to an attribute or an element
	 */
	public static QName createQName(String qName, boolean isAttr, Elem elem){
		// qName must be non-null. Only the first colon splits it, e.g. "s:body" gives prefix "s"
		// and local part "body".
		int index = qName.indexOf(':');
		if(index == -1){	// unqualfied name
		
			// Unprefixed attributes never take the default namespace; only elements do.
			if (isAttr)
				return new QName(qName);

			// lookup the default namespace
			if(isDefinedPrefix(NSPREFIX_UNQUALIFIED, elem)){
				String nsURI = getNamespaceURI(NSPREFIX_UNQUALIFIED, elem);
				// Null means the prefix is not declared in scope; callers treat null as no match.
				if(nsURI == null)
					return null;
				return new QName(nsURI, qName);
			}
			else // no namespace for unqualified prefix
				return new QName(qName);
		}
		else{
			String pref = qName.substring(0, index); // prefix string
			String nsURI = getNamespaceURI(pref, elem);
			if(nsURI == null){
				return null;
			}
			
			String uqLocalName = qName.substring(index + 1);
			return new QName(nsURI, uqLocalName);
		}
	}
	
	/**
	 * Returns the namespace URI associated with the prefix
	 */
	public static String getNamespaceURI(String pfx, Elem elem){
		if(pfx == null)
			throw new IllegalArgumentException();
		
		
		// Walks from elem up through its parents, so the nearest declaration shadows outer ones.
		// Within one element the first match in enumeration order wins. A null elem yields null.
		while(elem != null){
			Enumeration decls = elem.getNSDecls();
			if(decls == null){
				// no namespace(s) declared
				elem = elem.getParent();
				continue;
			}
			
			while(decls.hasMoreElements()){
				NSDecl decl = (NSDecl) decls.nextElement();
				if(pfx.equals(decl.getPrefix()))
					return decl.getURL();
			}
			
			elem = elem.getParent();
		}
		
		// no declarations found
		return null;		
	}
	
	/**
	 * Returns a prefix associated with the namespace
	 */
	public static String getPrefix(String nsurl, Elem elem){
		if(nsurl == null)
			throw new IllegalArgumentException();
		
		// Same upward walk, keyed by URI, skipping a prefix that a nearer declaration rebinds. The
		// returned prefix is empty when the URI is bound as the default namespace.
		Elem scope = elem;
		while(elem != null){
			Enumeration decls = elem.getNSDecls();
			if(decls == null){
				elem = elem.getParent();
				continue;
			}
			
			while(decls.hasMoreElements()){
				NSDecl decl = (NSDecl) decls.nextElement();
				if(nsurl.equals(decl.getURL()) && nsurl.equals(getNamespaceURI(decl.getPrefix(), scope)))
					return decl.getPrefix();
			}
			
			elem = elem.getParent();
		}
		
		return null;
	}
	
	/**
	 * Count the number of declarations for a given prefix that are in scope
	 */
	public static int countPrefix(String pfx, Elem elem){
		int cnt = 0;
		
		while(elem != null){
			Enumeration decls = elem.getNSDecls();
			if(decls == null){
				elem = elem.getParent();
				continue;
			}
			
			while(decls.hasMoreElements()){
				NSDecl decl = (NSDecl) decls.nextElement();
				// Counts prefixes that start with pfx, not only equal ones, and includes shadowed
				// outer declarations: "ns" matches "ns", "ns1" and "ns2". pfx must be non-null.
				if(decl.getPrefix().startsWith(pfx))
					cnt++;
			}
			
			elem = elem.getParent();
		}
		
		return cnt;
	}
	
	/**
	 * Check if any prefix bound with a specific namespace URI
	 */
	public static boolean isDefinedNamespaceURI(String uri, Elem elem){
		String pfx = getPrefix(uri, elem);
		if(pfx != null)
			return true;
		return false;
	}
	
	/**
	 * Check if prefix is bound to a namespace URI in current scope
	 */
	public static boolean isDefinedPrefix(String pfx, Elem elem){
		String nsuri = getNamespaceURI(pfx, elem);
		if(nsuri != null)
			return true;
			
		return false;
	}
	
	/**
	 * Returns true if the uri is mapped to default, unqualified prefix
	 */
	public static boolean isDefaultNamespace(String uri, Elem elem){
		if (NSPREFIX_UNQUALIFIED.equals(getPrefix(uri,elem)))
			return true;
		return false;
	}
	
	/**
	 * Get the prefix corresponding to this qName and serialize this in xml format
	 * Returns string in XML format (i.e. prefix:localPart)
	 * 
	 * null if qName's namespaceURI is not mapped to any prefix (undefined) 
	 * in current scope. In this case, there is no namespace to serialize this against.
	 */
	public static final String toXMLString(QName qName, Elem elem){
		String nsURI = qName.getNamespaceURI();
		String localPart = qName.getLocalPart();
		if(nsURI == null || NSURI_UNQUALIFIED.equals(nsURI)){
			return localPart;
		}
		else{
			String pfx = getPrefix(nsURI, elem);
			if(pfx == null){
				return null;
			}
			else if(pfx.length() == 0){
				return localPart;
			}
			else{
				return new StringBuffer(pfx).append(":").append(localPart).toString();
			}
		}
	}
}
