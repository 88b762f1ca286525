/*
 * Shared string constants naming a message and a resource property document.
 */
package com.ibm.pvcws.util;

public interface Constants {

	public static final String soapMessage = "MESSAGE";
	public static final String RESOURCE_PROPERTY_DOCUMENT = "RESOURCE_PROPERTY_DOCUMENT";

}
