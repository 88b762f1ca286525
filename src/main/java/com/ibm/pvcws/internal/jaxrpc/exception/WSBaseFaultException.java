/*
 * Fault-detail exception that passes its QName and detail object straight to FaultDetailException,
 * adding no state of its own.
 */
package com.ibm.pvcws.internal.jaxrpc.exception;

import javax.microedition.xml.rpc.FaultDetailException;
import javax.xml.namespace.QName;

/**
 * Base Exception for all application-specific Exceptions.
 *
 */
public class WSBaseFaultException extends FaultDetailException {

	private static final long serialVersionUID = 7595988444454823290L;

	public WSBaseFaultException(QName name, Object detail) {
		super(name, detail);
	}
}
