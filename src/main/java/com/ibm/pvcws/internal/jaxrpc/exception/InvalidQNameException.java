package com.ibm.pvcws.internal.jaxrpc.exception;

/**
 * Exception signalling an invalid QName.
 *
 */
public class InvalidQNameException extends Exception {

	private static final long serialVersionUID = 8120993781802337225L;

	/**
	 * Creates the exception with the given message.
	 */
	public InvalidQNameException(String message) {
		// The message is the only state; there is no cause or fault code.
		super(message);
	}

}
