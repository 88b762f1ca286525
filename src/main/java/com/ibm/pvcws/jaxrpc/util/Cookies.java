package com.ibm.pvcws.jaxrpc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * The cookies that services have set, kept per host, port and path for the whole runtime. The
 * transport records each Set-Cookie reply header; a call that maintains its session sends back
 * those whose host and port are the endpoint's and whose path the endpoint's path lies under.
 */
public class Cookies {

	private static class Cookie {
		String host;
		int port;
		String path;
		String name;
		String value;
		/** -1 for a cookie that lasts as long as the runtime */
		long expires = -1;
	}

	private static Vector cookies = new Vector();

	/**
	 * Records one Set-Cookie header value, such as "id=42; Path=/ws; Max-Age=60", for the URL
	 * that answered with it. A cookie of the same name, host, port and path is replaced. Max-Age
	 * wins over Expires; without a Path the URL's directory is the path.
	 */
	public static synchronized void set(URL url, String setCookie) {
		String[] parts = setCookie.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0)
			return;
		Cookie cookie = new Cookie();
		cookie.host = url.getHost().toLowerCase();
		cookie.port = url.getPort();
		cookie.name = parts[0].substring(0, eq).trim();
		cookie.value = parts[0].substring(eq + 1).trim();
		long expires = -1, maxAge = -1;
		boolean hasMaxAge = false;
		for (int i = 1; i < parts.length; i++) {
			int e = parts[i].indexOf('=');
			String key = (e < 0 ? parts[i] : parts[i].substring(0, e)).trim();
			String val = e < 0 ? "" : parts[i].substring(e + 1).trim();
			try {
				if (key.equalsIgnoreCase("Path") && val.startsWith("/")) {
					cookie.path = val;
				} else if (key.equalsIgnoreCase("Max-Age")) {
					maxAge = Long.parseLong(val);
					hasMaxAge = true;
				} else if (key.equalsIgnoreCase("Expires")) {
					expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(val).getTime();
				}
			} catch (NumberFormatException ex) {
				// an attribute whose value cannot be read is ignored
			} catch (ParseException ex) {
				// likewise
			}
		}
		if (hasMaxAge)
			cookie.expires = System.currentTimeMillis() + Math.max(maxAge, 0) * 1000;
		else
			cookie.expires = expires;
		if (cookie.path == null) {
			String path = url.getPath();
			int slash = path.lastIndexOf('/');
			cookie.path = slash > 0 ? path.substring(0, slash) : "/";
		}
		for (int i = 0; i < cookies.size(); i++) {
			Cookie old = (Cookie) cookies.elementAt(i);
			if (old.name.equals(cookie.name) && old.host.equals(cookie.host)
					&& old.port == cookie.port && old.path.equals(cookie.path)) {
				cookies.removeElementAt(i);
				break;
			}
		}
		cookies.addElement(cookie);
	}

	/**
	 * Drops every cookie whose Max-Age or Expires time has passed.
	 */
	public static synchronized void purge() {
		long now = System.currentTimeMillis();
		for (int i = cookies.size() - 1; i >= 0; i--) {
			Cookie cookie = (Cookie) cookies.elementAt(i);
			if (cookie.expires != -1 && cookie.expires <= now)
				cookies.removeElementAt(i);
		}
	}

	/**
	 * The Cookie header value for a request to url, such as "id=42; lang=en", or null when no
	 * cookie applies.
	 */
	public static synchronized String get(URL url) {
		String host = url.getHost().toLowerCase();
		String path = url.getPath().length() == 0 ? "/" : url.getPath();
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = cookies.elements(); e.hasMoreElements();) {
			Cookie cookie = (Cookie) e.nextElement();
			if (!cookie.host.equals(host) || cookie.port != url.getPort())
				continue;
			if (!path.equals(cookie.path) && !(path.startsWith(cookie.path)
					&& (cookie.path.endsWith("/") || path.charAt(cookie.path.length()) == '/')))
				continue;
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(cookie.name).append('=').append(cookie.value);
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
