package com.ibm.pvcws.util;

import java.io.Serializable;

/**
 * An immutable namespace/prefix pair. It can only be created through createMapping within this
 * package.
 */
public final class Mapping implements Serializable {
	static Mapping createMapping(String namespaceURI, String prefix)
	{
		return new Mapping(namespaceURI, prefix);
	}
	
	private Mapping(String namespaceURI, String prefix) {		
		if (namespaceURI == null) {
			throw new IllegalArgumentException();
		}

		if (prefix == null) {
			throw new IllegalArgumentException();
		}
		// Allow empty prefix and namespace
		if ((namespaceURI.length() != 0) || (prefix.length() != 0)) {
			if (namespaceURI.length() == 0) {
				throw new IllegalArgumentException();
			}
			else if ("xmlns".equals(prefix)) {
				throw new IllegalArgumentException();
			}
		}

		// Both values are interned, so callers can compare them with ==.
		this.prefix = prefix.intern();
		this.namespaceURI = namespaceURI.intern();
	}
	
	/*
	 * Returns the namespace URI these qualifiers are mapped to
	 *
	 * The namespace URI associated with this mapping. It will
	 * be an interned string.
	 *
	 */
	public java.lang.String getNamespaceURI() {
		return namespaceURI;
	}

	/*
	 * Returns the prefix string
	 *
	 * The prefix string. It will be non-null and interned.
	 *
	 */
	public java.lang.String getPrefix() {
		return prefix;
	}

	private String namespaceURI;
	private String prefix;

}
