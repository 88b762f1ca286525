package com.ibm.pvcws.jaxrpc.util;

import com.ibm.pvcws.jaxp.util.WSMessages;

import java.io.IOException;

/**
 * Holds a parsed URL. A port of -1 means none was given, and getPort reports 80 for it.
 */
public class URL {
	private String protocol = null;
	private String host = null;
	private String path = null;
	private int port = -1;
	/**
	 * Holds the value of the URL after the #
	 */
	private String ref = null;

	/** string second half after question mark */
	private String query = null;

	/** URL 'authority' == what between // and /, not including // and / */
	private String authority = null;

	/**
	 * Holds the userInfo portion (i.e., username&password) submitted as part of
	 * the URL.
	 */
	private String userInfo = null;

	private static final int HTTPDEFAULT_PORT = 80;

	/**
	 * Parses the string representation of a URL into a URL
	 * object. If the string is malformed, an exception is thrown.
	 */

	private void parseURL(String url) throws Exception {

		if (url == null || url.length() == 0)
			throw new Exception(WSMessages.getString(
					"URL.illegal_URL_string", url));

		int c, last;

		// ---------------------------------------------------------------------
		// find protocol
		//
		last = 0;
		int len = url.length();
		c = 0;
		StringBuffer sb = new StringBuffer();

		// The protocol scan stops at the first ':' or '/'. Only a ':' makes the text a protocol,
		// so "/a:b" has no protocol.
		while (last < len) {
			c = url.charAt(last);
			if (c == ':' || c == '/')
				break;
			sb.append((char) c);
			last++;
		}

		if (c == ':') {
			protocol = sb.toString();
			last++;
		} else
			protocol = null;

		sb = null;

		// ---------------------------------------------------------------------

		// find authority
		String us; // URL tail string
		if (last < len)
			us = url.substring(last, len);
		else
			us = "";

		// From here on, indexes refer to the tail after "protocol:", and len is the tail's length.
		len -= last; // adjust length
		last = 0;

		// ---------------------------------------------------------------------
		// pickup port (optional)
		// pickup path

		int hash = us.indexOf('#', last);

		if (us.startsWith("//")) {
			int start = 2;
			port = -1;

			// determine authority
			//
			last = us.indexOf('/', start); // first delimiter
			int qs = us.indexOf('?', start); // a query may follow the authority directly
			if (qs != -1 && (last == -1 || qs < last))
				last = qs;
			// With no '/' after the authority, the authority runs to the end and the path starts
			// empty.
			if (last == -1) {
				last = len;
				path = "";
			}

			int endAuthority = last;

			// is there a hash and before the first slash?
			if (hash != -1 && hash < last)
				endAuthority = hash;

			// find username in authority
			int tmp = us.lastIndexOf('@', endAuthority);

			authority = us.substring(start, endAuthority);

			if (tmp > -1) {
				userInfo = us.substring(start, tmp);
				start = tmp + 1;
			}

			// find host for port
			tmp = us.indexOf(':', (tmp == -1 ? start : tmp));
			if (tmp != -1 && tmp <= last) {
				host = us.substring(start, tmp);
				String str = us.substring(tmp + 1, endAuthority);
				if (str.length() == 0) {
					port = -1;
				} else {
					// Non-digit port text throws NumberFormatException out of the constructor.
					port = Integer.parseInt(str);
				}
			} else {
				host = us.substring(start, endAuthority);
			}
		}

		// ---------------------------------------------------------------------
		// get #REF
		//
		int endHash = len;

		if (hash > -1) {
			ref = us.substring(hash + 1, len);
			endHash = hash;
		}

		int endQS = endHash;
		// The query is the text between the last '?' and the '#' (or the end).
		int questionMark = us.lastIndexOf('?', endHash);

		if (questionMark > -1) {
			endQS = questionMark;
			query = us.substring(questionMark + 1, endHash);
			if (questionMark == 0 && path != null)
				path = "/";

		} else if (hash != 0) // to pass through "#ref" case, xml
			// has it, "#str".
			query = null;

		// ---------------------------------------------------------------------
		// pickup path
		//
		if (last > -1) {

			// A path not starting with '/' goes after the last '/' of any path already set. With
			// no earlier path, it is taken as is.
			if (last < len && us.charAt(last) == '/') {
				path = us.substring(last, endQS);
			} else {
				if (endQS > last) {
					if (path == null) {
						path = "";

					} else if (path.equals("")) {
						path = "/";
					}
					int lastSlash = path.lastIndexOf('/');
					lastSlash = lastSlash + 1;
					if (lastSlash == 0) {
						path = us.substring(last, endQS);

					} else {
						path = path.substring(0, lastSlash) + us.substring(last, endQS);
					}

				}
			}
		}

		if (path == null)
			path = "";

		if (host == null)
			host = "";

		// ---------------------------------------------------------------------
		// Normalize - remove embedded "/./" and "/../" path elements
		// The translations are repeated until all embedded elements are removed
		//
		int xx;
		// "/a/./b" becomes "/a/b", repeated until none is left.
		while ((xx = path.indexOf("/./")) >= 0)
			path = path.substring(0, xx + 1) + path.substring(xx + 3);

		if (path.endsWith("/.")) {
			path = path.substring(0, path.length() - 1);
		}

		// "/a/b/../c" becomes "/a/c". A leading "/../x" becomes "/x".
		while ((xx = path.indexOf("/../")) >= 0) {
			if (xx != 0) {
				int lastSlash = path.lastIndexOf('/', xx - 1);
				path = path.substring(0, lastSlash + 1) + path.substring(xx + 4);
			} else {
				path = path.substring(xx + 3);
			}
		}

		// "/a/b/.." becomes "/a/". A bare "/.." is left unchanged.
		if (path.endsWith("/..") && path.length() > 3) {
			int lastSlash = path.lastIndexOf('/', path.length() - 4);
			path = path.substring(0, lastSlash + 1);
		}

	}

	public URL(String url) throws Exception {
		parseURL(url);
	}

	private void setVars(String proto, String host, int port, String file) {
		this.protocol = proto;
		this.host = host;
		this.path = file;
		this.port = port;
	}

	/**
	 * These constructors leave authority, query and ref null, so toString prints no "//host:port"
	 * part.
	 */
	public URL(String protocol, String host, int port, String file) {
		setVars(protocol, host, port, file);
	}

	public URL(String protocol, String host, String file) {
		setVars(protocol, host, -1, file);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	public int getPort() {
		// -1 maps to 80 whatever the protocol.
		return ((port == -1) ? HTTPDEFAULT_PORT : port);
	}

	/**
	 * This rebuilds the URL from the authority text, not from host and port.
	 */
	public String toString() {
		StringBuffer url = new StringBuffer();

		if (null != protocol) {
			url.append(protocol);
			url.append(":");
		}

		if (null != authority) {
			url.append("//");
			url.append(authority);
		}

		url.append(path);

		if (null != query) {
			url.append("?");
			url.append(query);
		}

		if (null != ref) {
			url.append("#");
			url.append(ref);
		}

		return url.toString();
	}

	/**
	 * Each call opens a new connection.
	 */
	public EndpointTransport getEndpointTransport() throws IOException {
		EndpointTransport et = new URLConnectionEndpointTransport();
		et.setURL(this);
		return et;
	}

}
