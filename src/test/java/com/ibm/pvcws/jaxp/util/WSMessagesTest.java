/*
 * Checks that WSMessages fills placeholders from one argument or an array of them, returns texts
 * without placeholders unchanged, and returns an unknown key itself.
 */
package com.ibm.pvcws.jaxp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WSMessagesTest {

	@Test
	void fillsThePlaceholdersFromTheProperties() {
		assertEquals("Invalid property name: bogus", WSMessages.getString("OperationImpl.invalid_property_name", "bogus"));
		assertEquals("Expected a value of type A, but got B.",
				WSMessages.getString("OperationImpl.expected", new String[]{"A", "B"}));
		assertEquals("INFO", WSMessages.getString("Logger.INFO"));
		// An unknown key comes back as its own text, not as null or an exception.
		assertEquals("no.such.label", WSMessages.getString("no.such.label"));
	}
}
