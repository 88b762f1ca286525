/*
 * Converts Java primitives and strings to XML elements and back. Each serialize method turns its
 * value into text and hands it to serializeStr, which appends an opening tag, the escaped value
 * and a closing tag ending in CRLF to the caller's StringBuffer. Each deserialize method reads the
 * single Text child of a parsed Elem through getTextValue, then trims and parses it. A wrongly
 * shaped element raises IOException, while bad numeric text raises the parser's
 * NumberFormatException. The QName constants name the schema types and instance attributes this
 * mapping covers.
 */
package com.ibm.pvcws.internal.jaxrpc.encoding;

import com.ibm.pvcws.internal.jaxrpc.soap.Elem;
import com.ibm.pvcws.internal.jaxrpc.soap.Text;
import com.ibm.pvcws.internal.trace.Messages;

import java.io.IOException;

import javax.xml.namespace.QName;

/**
 * Serializes and deserializes primitive types and simple Strings representing base 64 binary
 * and integer data to and from XML format. The results from serialization functions are appended
 * to the end of a StringBuffer in which the XML output is being built, whereas deserialization
 * functions accept as input an Elem-derived object (representing a location in a parsed XML
 * document) from which the primitive type must be extracted.
 *
 */
public class PrimitiveSerializer {
	// QNames for required built-in schema types
	public static QName xsdBoolean = new QName("http://www.w3.org/2001/XMLSchema", "boolean");
	public static QName xsdByte = new QName("http://www.w3.org/2001/XMLSchema", "byte");
	public static QName xsdShort = new QName("http://www.w3.org/2001/XMLSchema", "short");
	public static QName xsdInt = new QName("http://www.w3.org/2001/XMLSchema", "int");
	public static QName xsdLong = new QName("http://www.w3.org/2001/XMLSchema", "long");
	public static QName xsdFloat = new QName("http://www.w3.org/2001/XMLSchema", "float");
	public static QName xsdDouble = new QName("http://www.w3.org/2001/XMLSchema", "double");
	public static QName xsdString = new QName("http://www.w3.org/2001/XMLSchema", "string");
	public static QName xsdInteger = new QName("http://www.w3.org/2001/XMLSchema", "integer");
	public static QName xsdBase64Binary = new QName("http://www.w3.org/2001/XMLSchema", "base64Binary");
	public static QName xsdVoid = new QName("http://www.w3.org/2001/XMLSchema", "void");
	public static QName xsdObject = new QName("http://www.w3.org/2001/XMLSchema", "object");
	public static QName xsdQName = new QName("http://www.w3.org/2001/XMLSchema", "QName");
	public static QName xsdHexBinary = new QName("http://www.w3.org/2001/XMLSchema", "hexBinary");

	// QNames for required built-in schema-instance attributes
	public static QName xsiNil = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");
	public static QName xsiType = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");

	// Serialize methods
	//-----------------------------------------------------

	public static void serializeBoolean(boolean v,String tag,StringBuffer buffer) {
		serializeStr(v ? "true" : "false", tag, buffer);
	}

	/**
	 * Integer.toString on a byte gives its signed value, so (byte)0xFF is written as "-1".
	 */
	public static void serializeByte(byte v,String tag,StringBuffer buffer) {
		serializeStr(Integer.toString(v),tag,buffer);
	}

	public static void serializeShort(short v,String tag,StringBuffer buffer) {
		serializeStr(Integer.toString(v),tag,buffer);
	}

	public static void serializeInt(int v,String tag,StringBuffer buffer) {
		serializeStr(Integer.toString(v),tag,buffer);
	}

	public static void serializeLong(long v,String tag,StringBuffer buffer) {
		serializeStr(Long.toString(v),tag,buffer);
	}

	/**
	 * The value arrives already as a String and is written exactly as given; no INF or NaN mapping
	 * happens here, unlike in deserializeFloat.
	 */
	public static void serializeFloat(String v,String tag,StringBuffer buffer) {
		serializeStr(v,tag,buffer);
	}

	public static void serializeDouble(String v,String tag,StringBuffer buffer) {
		serializeStr(v,tag,buffer);
	}

	public static void serializeString(String v,String tag,StringBuffer buffer) {
		serializeStr(v,tag,buffer);
	}

	public static void serializeInteger(String v,String tag,StringBuffer buffer) {
		serializeStr(v,tag,buffer);
	}

	public static void serializeBase64Binary(String v,String tag,StringBuffer buffer) {
		serializeStr(v,tag,buffer);
	}

	// Deserialize methods
	//-----------------------------------------------------

	public static boolean deserializeBoolean(Elem e) throws IOException {
		// "1" and "0" are checked before lowercasing, then "true" or "false" in any case, so "
		// TRUE " yields true after trimming; anything else, such as "yes", raises IOException
		// naming the text.
		String ss = getTextValue(e, false).trim();
		if (ss.compareTo("1") == 0)
			return true;
		else if (ss.compareTo("0") == 0)
			return false;
		ss = ss.toLowerCase();
		if (ss.compareTo("true") == 0)
			return true;
		else if (ss.compareTo("false") == 0)
			return false;
		else
			throw new IOException(Messages.getString("2006", new String[] {ss}));
	}

	public static byte deserializeByte(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();
		// A leading plus sign is stripped before parsing, so "+12" becomes 12; out-of-range text
		// such as "200" makes Byte.parseByte throw NumberFormatException.
		if(ss!=null && ss.length() > 0 && ss.charAt(0)=='+')
			ss = ss.substring(1);
		return Byte.parseByte(ss);
	}
	
	public static short deserializeShort(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();
		if(ss!=null && ss.length() > 0 && ss.charAt(0)=='+')
			ss = ss.substring(1);
		return Short.parseShort(ss);
	}

	public static int deserializeInt(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();
		if(ss!=null && ss.length() > 0 && ss.charAt(0)=='+')
			ss = ss.substring(1);
		return Integer.parseInt(ss);
	}

	public static long deserializeLong(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();
		if(ss!=null && ss.length() > 0 && ss.charAt(0)=='+')
			ss = ss.substring(1);
		return Long.parseLong(ss);
	}

	public static float deserializeFloat(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();

		// XSD Schema requires INF, -INF, and NaN for float and double
		// so we map these values to appropriate java entities also
		// instead relying on the class library parser which would fail.
		if (ss.equals("INF"))
			return Float.POSITIVE_INFINITY;
		else if (ss.equals("-INF"))
			return Float.NEGATIVE_INFINITY;
		else if (ss.equals("NaN"))
			return Float.NaN;
		else
			return Float.parseFloat(ss);
	}

	public static double deserializeDouble(Elem e) throws IOException {
		String ss = getTextValue(e, false).trim();

		// XSD Schema requires INF, -INF, and NaN for float and double
		// so we map these values to appropriate java entities also
		// instead relying on the class library parser which would fail.
		if (ss.equals("INF"))
			return Double.POSITIVE_INFINITY;
		else if (ss.equals("-INF"))
			return Double.NEGATIVE_INFINITY;
		else if (ss.equals("NaN"))
			return Double.NaN;
		else
			return Double.parseDouble(ss);
	}

	public static String deserializeString(Elem e) throws IOException {
		// Empty content is allowed and comes back as "", and the text is not trimmed, so
		// surrounding whitespace is kept.
		return getTextValue(e, true);
	}

	public static String deserializeInteger(Elem e) throws IOException {
		// The text is returned unparsed and untrimmed, so no fixed-size range limit applies; empty
		// content raises IOException.
		return getTextValue(e, false);
	}

	public static byte[] deserializeBase64Binary(Elem e) throws IOException {
		String ss = getTextValue(e, true);
		// Empty content yields null rather than an empty array. Otherwise the text goes to
		// Base64.decode as default-charset bytes; that decoder needs a length divisible by four
		// and rejects characters outside the base64 alphabet, so embedded whitespace or line
		// breaks raise IOException.
		if (ss == null || ss.length() == 0)
			return null;
		else
			return Base64.decode(ss.getBytes());
	}

	// Helper methods
	//-----------------------------------------------------
	private static void startTag(String name,StringBuffer b,boolean linefeed) {
		b.append("<" + name + ">");
		if(linefeed)
			b.append('\n');
	}

	private static void endTag(String name,StringBuffer b) {
		// Every element ends with CRLF, so serializeInt(-5, "count", buf) appends
		// "<count>-5</count>" followed by "\r\n".
		b.append("</" + name + ">\r\n");
	}

	private static void serializeStr(String v,String tag,StringBuffer b) {
		startTag(tag,b,false);
		// A null or empty value gives an empty element, "<tag></tag>" plus CRLF, so null and ""
		// look the same on output.
		if(v!=null && v.length() > 0)
			appendEscaped(v,b);
		endTag(tag,b);
	}

	private static void appendEscaped(String v,StringBuffer b) {
		// Only &, < and > become entities; quotes and all other characters are copied as they are.
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '&' :
					b.append("&amp;");
					break;
				case '<' :
					b.append("&lt;");
					break;
				case '>' :
					b.append("&gt;");
					break;
				default :
					b.append(c);
			}
		}
	}

	/**
	 * The element must hold exactly one child, and it must be Text. No children gives "" or
	 * IOException depending on canBeEmptyStr; a non-Text child or several children always raise
	 * IOException, each case with its own message key.
	 */
	private static String getTextValue(Elem e,boolean canBeEmptyStr) throws IOException {
		String ss = null;
		int nbrChildren = e.getNbrChildren();
		switch (nbrChildren) {
			case 0 :
                if (canBeEmptyStr)
                    return "";
                else
                    throw new IOException(Messages.getString("2002"));
			case 1 :
				Elem child = e.getChild(0);
				if (child instanceof Text) {
					ss = ((Text) child).getValue();
					// A Text child whose value is null or empty is treated the same as having no
					// child at all.
					if(ss!=null && ss.length() > 0)
						return ss;
	                else if (canBeEmptyStr)
	                    return "";
					else
						throw new IOException(Messages.getString("2003"));
				} else
					throw new IOException(Messages.getString("2004"));
			default :
				throw new IOException(Messages.getString("2005"));
		}
	}
}
