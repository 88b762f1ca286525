/*
 * Checks that this package's URL class ends the host and port at a query that directly follows
 * them and gives the address back unchanged.
 */
package com.ibm.pvcws.jaxrpc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class URLTest {

	@Test
	void aQueryRightAfterTheHostIsNoPartOfIt() throws Exception {
		URL url = new URL("http://h.test:8081?wsdl=/a");
		assertEquals("h.test", url.getHost());
		assertEquals(8081, url.getPort());
		assertEquals("http://h.test:8081?wsdl=/a", url.toString());
	}
}
