package com.ibm.pvcws.jaxp.util;

/**
 * Utility class to perform character specific operations
 */
public class CharUtils {
	public static final int SPACE = 0x20;
	public static final int TAB	= 0x09;
	public static final int LF	= 0x0A;	/* line feed */
	public static final int CR	= 0x0D; /* carriage return */
	
	
	/**
	 * Tests a character for a set of character primitives 
	 * satisfying as "space character"
	 * 
	 * @return true if whitespace
	 */
	public static boolean isSpace(int ch){
		// Only these four characters count; other Unicode spaces return false.
		if(ch == SPACE || ch== CR || ch == LF || ch==TAB)
			return true;
		return false;
	}

	/**
	 * Test for empty, null string
	 */
	public static boolean isEmpty(String s){
		// A whitespace-only string is not empty.
		if(s == null || s.equals(""))
			return true;
		return false;
	}
}
