package com.ibm.pvcws.jaxrpc.util;

import java.io.IOException;

/**
 * One HTTP exchange with a service endpoint: set the URL, the request headers and the
 * credentials, then makeRequest posts the body and returns the reply body.
 */
public interface EndpointTransport {

	public void setURL(URL url) throws IOException;

	public byte[] makeRequest(byte[] reqBytes) throws IOException;

	/**
	 * Whether the reply status was 200.
	 */
	public boolean isOK();

	/**
	 * Whether the reply status was 500, as for a SOAP fault.
	 */
	public boolean isServerError();

	public void addRequestHeader(String key, String value);

	public String getReplyHeader(String key);

	public void setUserPasswd(String username, String password);
}
