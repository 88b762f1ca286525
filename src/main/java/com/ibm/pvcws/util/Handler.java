/*
 * Callbacks for a MessageContext's request, response and fault, each returning a boolean.
 */
package com.ibm.pvcws.util;

import com.ibm.pvcws.jaxrpc.msg.MessageContext;

public interface Handler {
	boolean handleRequest(MessageContext context);

	boolean handleResponse(MessageContext context);

	boolean handleFault(MessageContext context);
}
