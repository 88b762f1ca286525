/*
 * Wraps a single DOM Element in a public mutable field.
 */
package com.ibm.pvcws.util;

import org.w3c.dom.Element;

public class DOMElementType {
	public Element DOMElem;
}
