package com.ibm.pvcws.jaxp.namespace;

import javax.xml.namespace.QName;

/**
 * Namespace declaration
 */
public class NSDecl {
	
	///////////////////////////////////////////////////////
	//
	//	data
	//
	///////////////////////////////////////////////////////
	
	private String 	pfx 			= null;
		/*	prefix 
			unqualified prefix is expressed as 'empty' string
		*/
	private String	url				= null;
		/*	url 
			expressed as 'empty' string for unqualified name's empty url
		*/
		
	private QName	declElem		= null;
		/*	declaring element qname
		*/
	
	///////////////////////////////////////////////////////
	//
	//	static data
	//
	///////////////////////////////////////////////////////
	
	public static NSDecl xmlNS			=	// 'xml' default namespace
		new NSDecl(	"xml", "http://www.w3.org/XML/1998/namespace");
		
	/**
	 * Binds the empty prefix to the empty URI, that is, unqualified names with no namespace.
	 */
	public static NSDecl noNS			=	// unqualified names default namespace
		new NSDecl(	"", "");
	
	///////////////////////////////////////////////////////
	//
	//		methods
	//
	///////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	public NSDecl(String pfx, String url){
		// Null arguments become empty strings, so getPrefix and getURL never return null and
		// NamespaceResolver can compare them without null checks.
		if(url == null)
			url = "";
		
		if(pfx == null)
			pfx = "";
		
		this.pfx = pfx;
		this.url = url;
	}
		
	/**
	 * Serialize through toString()
	 */
	public String toString(){
		// Example: prefix "s" and URL "u" give xmlns:s="u"; the empty prefix gives xmlns="u".
		StringBuffer sb = new StringBuffer();
		sb.append("xmlns");
		if(pfx.length() != 0){
			sb.append(':');
			sb.append(pfx);
		}
		sb.append("=\"");
		sb.append(url);
		sb.append('"');
		
		return sb.toString();
	}
	
	/**
	 * Accessor
	 */
	public String getPrefix(){
		return pfx;
	}
	
	/**
	 * Accessor
	 */
	public String getURL(){
		return url;
	}
	
	/**
	 * Returns element's QName which declares this namespace
	 * The value of the namespace is valid till the end element of element
	 * returned by getQName.
	 */
	public QName getQName(){
		return declElem;
	}
	
	/**
	 * Set the element's QName which declares this namespace
	 */
	public void setQName(QName qName){
		// Not set by the constructor; getQName returns null until this is called.
		declElem = qName;
	}
}
