/*
 * Checks the static cookie store in this package with the package's own URL class. Cookies set for
 * an endpoint come back only for the same host and port and a path under the cookie's Path, and
 * purge drops expired ones. Each test uses its own host, so the shared store keeps the two tests
 * apart.
 */
package com.ibm.pvcws.jaxrpc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CookiesTest {

	@Test
	void sendsBackWhatTheEndpointSetAndOnlyThere() throws Exception {
		URL endpoint = new URL("http://cookies.test:8081/ws/service");
		Cookies.set(endpoint, "session=abc; Path=/ws; HttpOnly");
		Cookies.set(endpoint, "lang=en");
		// The same name replaces the earlier session value instead of adding a second pair.
		Cookies.set(endpoint, "session=def; Path=/ws");

		assertEquals("lang=en; session=def", Cookies.get(endpoint));
		assertEquals("lang=en; session=def", Cookies.get(new URL("http://cookies.test:8081/ws")));
		assertNull(Cookies.get(new URL("http://cookies.test:8081/")));
		assertNull(Cookies.get(new URL("http://cookies.test:8082/ws/service")));
		assertNull(Cookies.get(new URL("http://other.test:8081/ws/service")));
		// /wsx starts with the characters of /ws but is not a path under it.
		assertNull(Cookies.get(new URL("http://cookies.test:8081/wsx")));
	}

	@Test
	void purgeDropsTheExpired() throws Exception {
		URL endpoint = new URL("http://purge.test/app");
		Cookies.set(endpoint, "old=1; Max-Age=0");
		Cookies.set(endpoint, "gone=1; Expires=Thu, 01 Jan 1970 00:00:10 GMT");
		Cookies.set(endpoint, "kept=1; Max-Age=3600");
		Cookies.purge();
		assertEquals("kept=1", Cookies.get(endpoint));
	}
}
