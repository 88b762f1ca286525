package com.ibm.pvcws.jaxp.util;

import javax.xml.namespace.QName;

/**
 * Internal representation of an attribute
 */
public class Attribute {
	
	///////////////////////////////////////////////////////
	//
	//	data
	//
	///////////////////////////////////////////////////////
	
	public String value 	= null;	// attribute value
	public QName name    	= null; // attribute name

	///////////////////////////////////////////////////////
	//
	//		methods
	//
	///////////////////////////////////////////////////////
	
	/**
	 * Constructor with qualified name and value
	 */
	public Attribute(QName name, String value){
		this.value = value;
		this.name = name;
	}

	/**
	 * Equality operation
	 */
	public boolean equals(Attribute attr){
		if(this == attr)
			return true;

		// Both values must be non-null. Equal when the values compare equal and the QNames are
		// equal.
		if((value.compareTo(attr.value) == 0) &&
			name.equals(attr.name))
			return true;

		return false;
	
	}
	
	/**
	 * Post-constructor function to set the attribute's qName
	 */
	void setName(QName name){
		// Package-private, so only this package can rename an attribute after construction.
		this.name = name;
	}
}
