/*
 * Exception holding an optional fault QName and an optional cause, each left null by constructors
 * that do not take it. A non-null cause is appended to the message, so "call failed" with an
 * IOException "timeout" reads "call failed: java.io.IOException: timeout"; the cause is stored in
 * its own field for getCauseException.
 */
package com.ibm.pvcws.jaxrpc.rpc;

import javax.xml.namespace.QName;

public class SOAPException extends Exception {

	private static final long serialVersionUID = -3966574464381073083L;

	private final Exception cause;
	private final QName fault;

	public SOAPException() {
		super();
		this.cause = null;
		this.fault = null;
	}

	public SOAPException(String message) {
		super(message);
		this.cause = null;
		this.fault = null;
	}

	public SOAPException(QName fault, String message) {
		super(message);
		this.cause = null;
		this.fault = fault;
	}

	public SOAPException(String message, Exception e) {
		super(e == null ? message : (message + ": " + e.getClass().getName() + ": " + e.getMessage()));
		this.cause = e;
		this.fault = null;
	}

	public SOAPException(QName fault, String message, Exception e) {
		super(e == null ? message : (message + ": " + e.getClass().getName() + ": " + e.getMessage()));
		this.cause = e;
		this.fault = fault;
	}

	public QName getFaultCode() {
		return fault;
	}

	public Exception getCauseException() {
		return cause;
	}
}
