package com.ibm.pvcws.jaxp.util;

import com.ibm.pvcws.jaxp.namespace.NamespaceResolver;
import com.ibm.pvcws.jaxrpc.msg.Elem;

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Implements the org.xml.sax.Attributes interface
 */
public class AttributesImpl implements Attributes {
	
	///////////////////////////////////////////////////////
	//
	//	data
	//
	///////////////////////////////////////////////////////
	
	Vector	_attributes	=	null;	// the array to store attributes
									// constructed as qualified name-value pairs
									// elements stored are of Attribute type
									
	Elem _elem = null;

	///////////////////////////////////////////////////////
	//
	//		methods
	//
	///////////////////////////////////////////////////////
	
	/**
	 * Constructor from another object of Attributes type
	 */
	public AttributesImpl(Attributes attrs, Elem elem){
		if(attrs != null){
			if(attrs instanceof AttributesImpl){
				// Shares the other object's Vector rather than copying it, so attributes added
				// through either object appear in both.
				_attributes =	((AttributesImpl)attrs)._attributes;
			}
			else{
				_attributes = new Vector();
				// Any RuntimeException ends the conversion and is thrown on after it is printed.
				try{
					for(int i = 0; i<attrs.getLength();i++){
						String uri = attrs.getURI(i);
						String localPart = attrs.getLocalName(i);

						// an attribute without a localPart is an error case
						if(localPart == null || localPart.length() == 0)
							throw new RuntimeException(
								WSMessages.getString("AttributesImpl.attribute_name_without_localPart"));	
							
						QName name = null;
						if (uri != null)
							name = new QName(uri, localPart);
						else
							name = new QName(localPart);
							
						String value = attrs.getValue(i);

						Attribute attr = new Attribute(name, value);
						_attributes.addElement(attr);
					}
				} catch(RuntimeException e){
					System.err.println(e.getMessage());
					e.printStackTrace();
					throw e;
				}
			}			
		}
		// _elem is the namespace scope for prefixed-name lookups; with a null _elem no prefix
		// resolves.
		_elem = elem;
	}

	/**
	 * Adds an attribute for the element
	 * Order of addition is preserved
	 */
	public void addAttribute(Attribute attr){
		// The Vector is created lazily; until then the getters report zero length or null.
		if(_attributes == null)
			_attributes = new Vector();
		
		_attributes.addElement(attr);
	}

	/**
	 * Returns enumeration of Attribute(s) for this element
	 */
	public Enumeration getEnumeration(){
		// Returns null, not an empty enumeration, when no attribute has been added.
		if(_attributes == null)
			return null;
		
		return _attributes.elements();
	}
	
	/**
	 * Returns array of attributes
	 */
	public Vector getAttributes(){
		return _attributes;
	}

	/**
	 * Looks up the index of an attribute by qualified name
	 */
	public int getIndex(String qName){
		// Resolved as an attribute name, so an unprefixed name has no namespace; an undeclared
		// prefix yields -1.
		QName name = NamespaceResolver.createQName(qName, true, _elem);
		if(name == null)
			return -1;

		if(_attributes == null)
			return -1;

		// Indices are positions in insertion order, the same ones getURI(int), getValue(int) and
		// the other index getters use.
		int indx = 0;
		Enumeration attrs=_attributes.elements();
		while(attrs.hasMoreElements()){
			Attribute attr=(Attribute) attrs.nextElement();
			if(name.equals(attr.name))
				return indx;
			indx++;
		}
		
		return -1;
	}

	/**
	 * Looks up the index of an attribute by Namespace name
	 */
	public int getIndex(String uri, String localName){
		if(_attributes == null)
			return -1;
		
		QName name = new QName(uri, localName);
		
		int indx = 0;
		Enumeration attrs=_attributes.elements();
		while(attrs.hasMoreElements()){
			Attribute attr=(Attribute) attrs.nextElement();
			if(name.equals(attr.name))
				return indx;
			indx++;
		}
		
		return -1;
	}
	/**
	 * Return the number of attributes in the list
	 */
	public int getLength(){
		if(_attributes == null)
			return 0;
		
		return _attributes.size();
	}
	
	/**
	 * Returns the local name of a specified attribute
	 */
	public String getLocalName(int index){
		if(_attributes == null)
			return null;
		
		try{
			// elementAt throws ArrayIndexOutOfBoundsException for negative or too-large indices;
			// that becomes null.
			return ((Attribute)_attributes.elementAt(index)).name.getLocalPart();
		} catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * Returns the qName of the specified attribute (with prefix, if any)
	 */
	public String getQName(int index){
		if(_attributes == null)
			return null;
		
		try{
			// Also null when the attribute's namespace has no prefix in scope.
			return NamespaceResolver.toXMLString(
				((Attribute)_attributes.elementAt(index)).name,
				_elem);
		} catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Returns the type of the specified attribute. (Unused)
	 */
	public String getType(int index){
		// Every attribute reports CDATA, whatever the index or name.
		return "CDATA";
	}

	/**
	 * Returns the type of the specified attribute. (Unused)
	 */
	public String getType(String qName){
		return "CDATA";
	}

	/**
	 * Returns the type of the specified attribute. (Unused)
	 */
	public String getType(String uri, String localName){
		return "CDATA";
	}

	/**
	 * Returns the Namespace URI of the specified attribute.
	 */
	public String getURI(int index){
		if(_attributes == null)
			return null;
		
		try{
			return ((Attribute)_attributes.elementAt(index)).name.getNamespaceURI();
		} catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * Returns the value of the specified attribute.
	 */
	public String getValue(int index){
		if(_attributes == null)
			return null;
		
		try{
			return ((Attribute)_attributes.elementAt(index)).value;
		} catch(ArrayIndexOutOfBoundsException e){
			return null;
		}
	}

	/**
	 * Returns the value of the specified attribute.
	 */
	public String getValue(String qName){
		if(_attributes == null)
			return null;
		
		QName name = NamespaceResolver.createQName(qName, true, _elem);
		if(name == null)
			return null;
		
		Enumeration attrs=_attributes.elements();
		while(attrs.hasMoreElements()){
			Attribute attr=(Attribute) attrs.nextElement();
			if(name.equals(attr.name))
				return attr.value;
		}
		
		return null;
	}

	/**
	 * Returns the value of the specified attribute.
	 */
	public String getValue(String uri, String localName){
		if(_attributes == null)
			return null;
		
		QName name = new QName(uri, localName);
		
		Enumeration attrs=_attributes.elements();
		while(attrs.hasMoreElements()){
			Attribute attr=(Attribute) attrs.nextElement();
			if(name.equals(attr.name))
				return attr.value;
		}
		
		return null;
	}
}
