/*
 * Sends one request body over an HTTP connection opened from a package URL and returns the reply
 * bytes, noting whether the status was 200 or 500 and passing each Set-Cookie header to Cookies.
 * setURL must run first because every other method uses the connection it opens, and headers and
 * credentials must be set before makeRequest.
 */
package com.ibm.pvcws.jaxrpc.util;

import com.ibm.pvcws.jaxrpc.encoding.PrimitiveSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLConnection;

public class URLConnectionEndpointTransport implements EndpointTransport {
	URLConnection con;

	URL url;

	String username = null;

	String password = null;

	boolean ok = false;

	boolean serverError = false;

	public void setURL(URL url) throws MalformedURLException, IOException {
		con = new java.net.URL (url.toString()).openConnection();
		this.url = url;
	}

	public byte[] makeRequest(byte[] reqBytes) throws IOException {
		HttpURLConnection hcon = (HttpURLConnection) con;
		hcon.setDoOutput(true);
		hcon.setDoInput(true);
		hcon.setUseCaches(false);
		OutputStream output = hcon.getOutputStream();
		output.write(reqBytes);
		InputStream input = null;
		// For an error status getInputStream throws, but the error stream still holds the reply
		// body, such as a fault sent with a 500; with no error stream the exception is rethrown.
		try {
			input = hcon.getInputStream();
		} catch (IOException ioe) {
			// 500 Internal Server Error
			input = hcon.getErrorStream();
			if (input == null)
				throw ioe;
		}
		serverError = true;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] data = new byte[4096];
		int len = 0;
		while ((len = input.read(data)) > 0) {
			baos.write(data, 0, len);
		}

		ok = hcon.getResponseCode() == HttpURLConnection.HTTP_OK;
		serverError = hcon.getResponseCode() == HttpURLConnection.HTTP_INTERNAL_ERROR;

		String key;
		// Header keys start at index 1 because index 0 is the status line, and the loop stops at
		// the first missing key.
		for (int i = 1; (key = hcon.getHeaderFieldKey(i)) != null; i++)
			if (key.equalsIgnoreCase("Set-Cookie"))
				Cookies.set(url, hcon.getHeaderField(i));

		return baos.toByteArray();
	}

	public boolean isOK() {
		return ok;
	}

	public boolean isServerError() {
		return serverError;
	}

	public void addRequestHeader(String key, String value) {
		con.setRequestProperty(key, value);
	}

	public String getReplyHeader(String key) {
		return con.getHeaderField(key);
	}

	public void setUserPasswd(String username, String password) {
		if (username != null && password != null) {
			try {
				con.setRequestProperty("Authorization", "Basic "
						+ getCredentials(username, password));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Builds the Basic scheme value by base64-encoding the bytes of "username:password" in the
	 * platform default charset.
	 */
	String getCredentials(String username, String password)
			throws IOException {
		StringBuffer credentials = new StringBuffer(username);
		credentials.append(":");
		credentials.append(password);

		byte enc[] = PrimitiveSerializer.encode_base64(credentials.toString().getBytes());

		return new String(enc);
	}
}
