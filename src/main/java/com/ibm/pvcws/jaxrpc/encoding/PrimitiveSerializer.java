/*
 * Converts between Java primitive values and the text of XML message elements. The deserialize
 * methods read an element's single text child through getTextValue and parse it. The serialize
 * methods append a start tag, the escaped value and an end tag to a caller's StringBuffer. The
 * class also holds XML Schema, schema-instance and SOAP encoding QName constants built when the
 * class loads, a base64 encoder and decoder, hex digit helpers, and date2Str, which formats a Date
 * as year-month-day, time and zone offset. Every member is static, and the only shared state is
 * the static fields.
 */
package com.ibm.pvcws.jaxrpc.encoding;

import com.ibm.pvcws.jaxp.util.WSMessages;
import com.ibm.pvcws.jaxrpc.msg.Elem;
import com.ibm.pvcws.jaxrpc.msg.Text;

import java.util.Calendar;
import java.util.Date;

import javax.xml.namespace.QName;

public class PrimitiveSerializer {
   /**
    * These stay null until the static initializer below runs at class load, so any code that reads
    * them through this class sees the built names.
    */
   public static javax.xml.namespace.QName xsdString = null;  //(String)
   public static javax.xml.namespace.QName xsdInteger = null; //BigInteger(String)
   public static javax.xml.namespace.QName xsdInt = null;     //int (String)
   public static javax.xml.namespace.QName xsdLong = null;    //long  (String)
   public static javax.xml.namespace.QName xsdShort = null;   //short (String)
   public static javax.xml.namespace.QName xsdFloat = null;   //float (String)
   public static javax.xml.namespace.QName xsdDouble = null;  //double   (String)
   public static javax.xml.namespace.QName xsdBoolean = null; //boolean  {true, false}
   public static javax.xml.namespace.QName xsdByte = null;    //byte     (String);
   public static javax.xml.namespace.QName xsdQName = null;     //qualifier;
   public static javax.xml.namespace.QName xsdBase64Binary = null;     //base64binary
   public static javax.xml.namespace.QName xsdHexBinary = null;        //hexbinary
   public static javax.xml.namespace.QName xsiTypeName = null;
   public static javax.xml.namespace.QName xsiNil = null;
   public static javax.xml.namespace.QName    voidTypeName   = null;
   public static javax.xml.namespace.QName    arrayTypeName        = null;
   public static javax.xml.namespace.QName    arrayName            = null;
   public static javax.xml.namespace.QName    xsdObject = null;


  static {
	  	xsiTypeName = new QName("http://www.w3.org/2001/XMLSchema-instance", "type");
	  	xsiNil = new QName("http://www.w3.org/2001/XMLSchema-instance", "nil");
	  	arrayTypeName = new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
	  	arrayName = new QName("http://schemas.xmlsoap.org/soap/encoding/", "Array");
	  	
	   // The remaining names share the XML Schema namespace and differ only in local name.
	   xsdString = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","string");
	   xsdInteger = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","integer");
	   xsdInt = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","int");
	   xsdLong = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","long");
	   xsdShort = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","short");
	   xsdFloat = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","float");
	   xsdDouble = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","double");
	   xsdBoolean = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","boolean");
	   xsdByte = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","byte");
	   xsdQName = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","QName");
	   xsdBase64Binary = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","base64Binary");
	   xsdHexBinary = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","hexBinary");
	   xsdObject = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema","object");
	   voidTypeName   = new QName("http://www.w3.org/2001/XMLSchema", "void");
  }
  
  /**
   * These start null. The serialize methods pass them as the type name, and startTag writes an
   * xsi:type attribute only for a non-null name, so while they are null the tags carry no type.
   */
  public static String _xsdString = null;  //(String)
  public static String _xsdInteger = null; //BigInteger(String)
  public static String _xsdInt = null;     //int (String)
  public static String _xsdLong = null;    //long  (String)
  public static String _xsdShort = null;   //short (String)
  public static String _xsdBoolean = null; //boolean  (String)
  public static String _xsdQName = null;     //qualifier;
  public static String _xsdByte = null;    //byte     (String)
  public static String _xsdFloat = null;   //float (String)
  public static String _xsdDouble = null;  //double   (String)

 /**
  * Returns the text of an element that has at most one child, and that child must be a Text node;
  * the result is never null. With allow_null, an element with no children or with empty text gives
  * the empty string. Without it, both cases throw IOException, as do a non-Text child and two or
  * more children.
  */
 private static String getTextValue(Elem elem, boolean allow_null) throws java.io.IOException {
  Elem child = null;
  int total = elem.getNbrChildren();
  String value = null;
  
  switch (total){
	  case 1:{
	  	  // it has to have exactly one Text child
		  child = elem.getChild(0);
		  if (child instanceof Text){
			  value = ((Text) child).getValue();
		  } else {
			  throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.expected_Text_as_only_child_element"));
		  }
		  
		  // A Text whose value is null is treated like an empty one, so callers get "" rather than
		  // null.
		  if (value == null || value.length()==0){
			  if (!allow_null)
				  throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.unexpected_empty_Text_element"));
			  value = "";
		  }
		  
		  return value;
	  }
      case 0: {
	  	  if (!allow_null)
	  		  throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.null_not_allowed"));
	  	  return ""; 
	  }
      default:
	  	  throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.expected_only_up_to_1_child_element"));
  }
 }
 
 // deserializers
 public static boolean deserializeBoolean(Elem elem) throws java.io.IOException {
  // With allow_null false, getTextValue has already thrown for missing or empty text, so xmlValue
  // is non-empty here.
  String xmlValue = getTextValue(elem, false);
  
  // accepts 1, 0, true, false (the latter two in any case)
  if (0 == xmlValue.compareTo("1"))
	  return true;
  if (0 == xmlValue.compareTo("0"))
	  return false;

  // Lowercasing is done only after the exact "1" and "0" checks, so "TRUE" gives true while " 1"
  // with a space still fails.
  String strLook = xmlValue.toLowerCase();
  if (0 == strLook.compareTo("true"))
	  return true;
  if (0 == strLook.compareTo("false"))
	  return false;

  // The message carries the lowercased text, not what the element held.
  throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.illegal_xsd_boolean", new String[]{strLook}));
 }

 public static int deserializeInt(Elem elem) throws java.io.IOException {
  String xmlValue = getTextValue(elem, false);
  // One leading '+' is removed, so "+42" parses as 42. Malformed or out-of-range text makes
  // parseInt throw NumberFormatException, which is unchecked and not an IOException.
  if (xmlValue != null && xmlValue.length() != 0){
	  if (xmlValue.charAt(0) == '+')
		  xmlValue = xmlValue.substring(1);
  }
  return Integer.parseInt(xmlValue);
 }

 /**
  * The text is returned as read, with no '+' stripping or range check, so digit strings of any
  * length pass through for the caller to parse.
  */
 public static String deserializeInteger(Elem elem) throws java.io.IOException {
  String xmlValue = getTextValue(elem, false);
  return xmlValue;
 }

 /**
  * An element with no child or with empty text gives "" here instead of throwing.
  */
 public static String deserializeString(Elem elem) throws java.io.IOException {
	 return getTextValue(elem, true);
 }

 public static short deserializeShort(Elem elem) throws java.io.IOException {
	 String xmlValue = getTextValue(elem, false);
	 // The same '+' stripping as deserializeInt applies. Values outside -32768 to 32767 make
	 // parseShort throw NumberFormatException.
	 if (xmlValue != null && xmlValue.length() != 0){
		 if (xmlValue.charAt(0) == '+')
			 xmlValue = xmlValue.substring(1);
	 }
	 return Short.parseShort(xmlValue);
 }

 public static long deserializeLong(Elem elem) throws java.io.IOException {
	 String xmlValue = getTextValue(elem, false);
	// The same '+' stripping as deserializeInt applies before Long.parseLong.
	if (xmlValue != null && xmlValue.length() != 0){
		if (xmlValue.charAt(0) == '+')
			xmlValue = xmlValue.substring(1);
	}
	return Long.parseLong(xmlValue);
 }

 public static float deserializeFloat(Elem elem) throws java.io.IOException {
  String xmlValue = getTextValue(elem, false);
  
  // The schema spellings INF, -INF and NaN are matched case-sensitively before anything reaches
  // Float.parseFloat.
  if (xmlValue.equals("INF"))
	  return Float.POSITIVE_INFINITY;
  if (xmlValue.equals("-INF"))
	  return Float.NEGATIVE_INFINITY;
  if (xmlValue.equals("NaN"))
	  return Float.NaN;

  return Float.parseFloat(xmlValue);
 }

 public static double deserializeDouble(Elem elem) throws java.io.IOException {
  String xmlValue = getTextValue(elem, false);

  if (xmlValue.equals("INF"))
	  return Double.POSITIVE_INFINITY;
  if (xmlValue.equals("-INF"))
	  return Double.NEGATIVE_INFINITY;
  if (xmlValue.equals("NaN"))
	  return Double.NaN;

  // This reads the element text a second time; it yields the same string as xmlValue.
  return Double.parseDouble(getTextValue(elem, false));
 }

 public static byte deserializeByte(Elem elem) throws java.io.IOException {
    String xmlValue = getTextValue(elem, false);
    // The same '+' stripping applies; "200" is outside -128 to 127, so parseByte throws
    // NumberFormatException.
    if (xmlValue != null && xmlValue.length() != 0){
    	if (xmlValue.charAt(0) == '+')
    		xmlValue = xmlValue.substring(1);
    }
    return Byte.parseByte(xmlValue);
 }

 public static byte[] deserializeBase64Binary(Elem elem) throws java.io.IOException {
	//b64->decode->return
	 String xmlValue = getTextValue(elem, true);
	 // Absent or empty text returns null, not an empty array. Other text must be unbroken base64
	 // whose length is a multiple of four, so embedded spaces or line breaks make decode_base64
	 // throw.
	 if (xmlValue == null || xmlValue.length()==0){
		 return null;
	 }
	 return PrimitiveSerializer.decode_base64(xmlValue.getBytes());   
 }
 
  //helper function
 public static int hex2Int(char hex_digit) throws java.io.IOException{
	 // Either letter case is accepted, so 'c' and 'C' both give 12. Any char outside 0-9, a-f and
	 // A-F throws.
	 byte ret = 0;
	 
	 if (hex_digit >= 'a' &&
		 hex_digit <= 'f'){
		 ret = (byte)((hex_digit-'a') + 10);
	 } else if (hex_digit >='A' &&
			 	hex_digit <= 'F'){
		 ret = (byte)((hex_digit-'A') + 10);
	 } else if (hex_digit >= '0' &&
			 	hex_digit <='9'){
		 ret = (byte)(hex_digit - '0');
	 }else
		 throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.illegal_hex_digit"));
	 
	 return ret;
 }
 
 //helper function
 public static char int2Hex(int value) throws java.io.IOException{
	 // This is the inverse of hex2Int for 0 to 15 and always writes upper case, so 11 gives 'B'.
	 char ret = '0';
	 
	 if (value >= 0 && value <=9)
		 ret = (char)(value + '0');
	 else if (value >= 10 &&
			  value <= 15)
		 ret = (char)(value+'A'-10);
	 else
		 throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.hex_value_out_of_range"));
	 
	 return ret;
 }
 
 /**
  * Neither tag_name nor type_name is escaped. The xsi prefix is written as is, so it must be bound
  * in the surrounding XML.
  */
 public static void startTag(String tag_name, String type_name, StringBuffer buf, boolean return_add) {
	    buf.append("<"+tag_name );

	    if (type_name != null) {
	      buf.append(" xsi:type=\""+ type_name + "\"" );
	    }
	    buf.append(">");
	    if (return_add){
	      buf.append('\n');
	    }
 }
 
 public static void endTag(String tag_name, StringBuffer buf) {
	    // Every element ends with CRLF, while startTag adds only an optional bare newline after
	    // the opening tag.
	    buf.append("</"+tag_name +">" + "\r\n");
	  
 }
 
 /**
  * With _xsdInt null, serializeInt(5, "n", buf) reaches here and appends <n>5</n> plus CRLF. Null
  * or empty text gives an empty element, and only the text goes through Text.appendEscaped.
  */
 private static void serializeStr(String xml_str, String tag_name, String type_name, StringBuffer buf) {
    startTag(tag_name, type_name, buf,false);
    if (xml_str != null && xml_str.length() > 0) {
    	Text.appendEscaped(buf, xml_str);
    }
	    endTag(tag_name, buf);
 }
 
 public static void serializeString(String str, String tag_name, StringBuffer buf){
    serializeStr(str,tag_name, _xsdString, buf);
 }
 
 public static void serializeBoolean(boolean val, String tag_name, StringBuffer buf){
    // Writes lowercase words, which deserializeBoolean reads back.
    String str = val ? "true" : "false";
    serializeStr(str,tag_name, _xsdBoolean, buf);
 }
 
 public static void serializeInt(int val, String tag_name, StringBuffer buf){
    String str = Integer.toString(val);
    serializeStr(str, tag_name, _xsdInt, buf);
 }

 public static void serializeByte(byte val, String tag_name, StringBuffer buf){
    String str = Integer.toString(val);
    serializeStr(str, tag_name, _xsdByte, buf);
 }
 
 public static void serializeShort(short val, String tag_name, StringBuffer buf){
    String str = Integer.toString(val);
    serializeStr(str, tag_name,_xsdShort,buf);
 }

 public static void serializeLong(long val, String tag_name, StringBuffer buf){
    String str;
    str = Long.toString(val);
    serializeStr(str, tag_name, _xsdLong, buf);
 }

 /**
  * The value is written exactly as given, so the caller must already have it in the form the
  * reader expects, such as INF for positive infinity.
  */
 public static void serializeFloat(String val, String tag_name, StringBuffer buf){
    serializeStr(val,tag_name, _xsdFloat, buf); 
 }
 
 public static void serializeDouble(String val, String tag_name, StringBuffer buf){
    serializeStr(val,tag_name, _xsdDouble, buf);
 }
  
  //helper functions   
  private static String month2str(int month){
    String str = "00";
    // Calendar months are zero-based, with JANUARY as 0, so each constant maps to the next
    // two-digit number. Any other value gives "00".
    switch (month){
      case Calendar.JANUARY:
        str = "01";
        break;
      case Calendar.FEBRUARY:
        str = "02";
        break;
      case Calendar.MARCH:
        str = "03";
        break;
      case Calendar.APRIL:
        str = "04";
        break;
      case Calendar.MAY:
        str = "05";
        break;
      case Calendar.JUNE:
        str = "06";
        break;
      case Calendar.JULY:
        str = "07";
        break;
      case Calendar.AUGUST:
        str = "08";
        break;
      case Calendar.SEPTEMBER:
        str = "09";
        break;
      case Calendar.OCTOBER:
        str = "10";
        break;
      case Calendar.NOVEMBER:
        str = "11";
        break;
      case Calendar.DECEMBER:
        str = "12";
        break;
    }
    return str;
  }
  
  private static String int2str(int value){
    StringBuffer buf = new StringBuffer();
    
    // Only 0 to 9 are padded, so 7 gives "07", while 123 and negative values are written
    // unchanged.
    if (value >= 0 && value <= 9)
      buf.append('0');

    buf.append(Integer.toString(value));
    return buf.toString();
  }
  
  //return [+/-]xx:xx:xx
  static String tzOffset2Str(int offset){
    // The offset is in milliseconds, as Calendar reports it, and integer division drops any
    // sub-second part. For example, -19800000 gives 19800 s, h=5, m=30, s=0, so "-05:30", and zero
    // gives "+00:00".
    int abs_offset = offset < 0 ? -offset : offset;
    int k = abs_offset/1000;
    
    int h = k/3600;
    k = k-h*3600;
    int m = k/60;
    int s = k-m*60;
   
    StringBuffer buf = new StringBuffer();
    buf.append(offset < 0 ? '-':'+');
    buf.append(int2str(h)+":"+int2str(m));
    
    // Seconds appear only when non-zero and without padding, so 3725000 ms gives "+01:02:5".
    if (s > 0)
      buf.append(":"+Integer.toString(s));
      
    return buf.toString();
  }
  
  /**
   * Fields are read in the default time zone. The suffix is that zone's offset at the date,
   * daylight-saving shift included. The year is not padded and no fractional seconds are written.
   */
  public static String date2Str(Date time){
    Calendar cal = Calendar.getInstance();
    cal.setTime(time);    
    StringBuffer buf = new StringBuffer();
    buf.append(Integer.toString(cal.get(Calendar.YEAR)));
    buf.append('-');
    // MONTH is zero-based, so it goes through month2str rather than int2str.
    buf.append(month2str(cal.get(Calendar.MONTH)));
    buf.append('-');
    buf.append(int2str(cal.get(Calendar.DATE)));
    buf.append('T');       
    buf.append(int2str(cal.get(Calendar.HOUR_OF_DAY)));
    buf.append(':');
    buf.append(int2str(cal.get(Calendar.MINUTE)));
    buf.append(':');
    buf.append(int2str(cal.get(Calendar.SECOND)));      
    // The two Calendar fields sum to the total offset in milliseconds, which is the unit
    // tzOffset2Str expects.
    buf.append(tzOffset2Str(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));      
    
    return buf.toString();
  }
  
  
  //base64
  private static final byte[] trans_table = {
    'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q',  //A->Q
    'R','S','T','U','V','W','X','Y','Z',                                  //R->Z
    'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q',
    'r','s','t','u','v','w','x','y','z',
    '0','1','2','3','4','5','6','7','8','9',
    '+','/','='
  };

  /**
   * Index 64 of trans_table is '=', so a group set to PAD_IDX is written as padding, while data
   * groups stay within 0 to 63.
   */
  private final static byte PAD_IDX = 64;
  private final static byte PAD_CHAR = '=';

  /**
   * Encodes each three input bytes as four characters. The output size is the input length rounded
   * up to a multiple of three, times 4/3, so 5 bytes round to 6 and give 8 characters. An empty
   * array gives an empty result.
   */
  public static byte[] encode_base64(byte[] plain) throws java.io.IOException{
    int len = plain.length;
    byte[] encoded = null;
    
    if (len % 3 != 0)
      len += 3 - len%3;
   
    if (len % 3 != 0)  //still can not be divided by 3?
      throw new java.io.IOException();      
    
    encoded = new byte[len*8/6];      
    int in_idx =0 , out_idx = 0;
    byte b1,b2,b3,b4;
    // Each pass consumes up to three bytes and writes exactly four characters. A final lone byte
    // ends in "==" and a final pair in one '='.
    while (in_idx < plain.length) {
      b2=b3=b4= 0;

      //<1>
      b1 =(byte) ((plain[in_idx] & 0xfc) >> 2); //grab the first 6 bits(from left)
      // For "Man" (77, 97, 110), the groups come out as 19, 22, 5 and 46, which are written as
      // "TWFu".
      b2 = (byte) ((byte) (plain[in_idx] & 0x03) << 4); 

      //<2>
      in_idx++;
      if (in_idx < plain.length) {
        // Masking before the shift drops the sign bits that a negative byte gets when promoted to
        // int, so a byte of -1 yields 15 here and not a negative group.
        b2 |= (byte) ((plain[in_idx] & 0xf0) >> 4);
        b3 = (byte) ((plain[in_idx] & 0x0f) << 2);
        
        //<3>
        in_idx++;
        if (in_idx < plain.length) {
          b3 |= (byte) ((plain[in_idx] & 0xc0) >> 6);
          b4 = (byte) (plain[in_idx] & 0x3f);
          
          in_idx++;
        } else {
          // Only two bytes remain, so the fourth group is padding.
          b4 = PAD_IDX; //no more input, pad
        }
      } else
        b3=b4=PAD_IDX;

      //<4>
      if (b1 > PAD_IDX || b2 > PAD_IDX || b3 > PAD_IDX || b4 > PAD_IDX)
        throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.unable_to_represent_encoded_data_with_base64"));
       
      // b1 to b4 index trans_table directly, and 64 selects '='.
      encoded[out_idx++] = trans_table[b1];
      encoded[out_idx++] = trans_table[b2];
      encoded[out_idx++] = trans_table[b3];
      encoded[out_idx++] = trans_table[b4];    
    }      
    return encoded; 
  }

 /**
  * Reverses trans_table for the 64 data characters: 'A'-'Z' give 0-25, 'a'-'z' give 26-51, '0'-'9'
  * give 52-61, '+' gives 62 and '/' gives 63. '=', whitespace and every other byte throw an
  * IOException with no message, so padding must be handled before calling.
  */
 private static byte decode_char(byte c) throws java.io.IOException {
    if (c >='A' && c <= 'Z'){
      return (byte) (c - 'A');
    } else if (c >= 'a' && c <= 'z'){
      return (byte) (c - 'a' + ('Z'-'A') + 1);
    } else if (c>= '0' && c <= '9'){
      return (byte) (c - '0' + ('z'-'a') + ('Z'-'A') + 2);
    } else if (c == '+'){
      return 62;
    } else if (c == '/'){
      return 63;
    } else {
      throw new java.io.IOException();
    }
  }
    
  public static byte[] decode_base64(byte[] encoded)throws java.io.IOException {
    int len = encoded.length;
    // A length that is not a multiple of four throws. That includes any input with line breaks or
    // spaces that do not happen to keep the count a multiple of four.
    if ((len % 4) != 0) //encoded text must be multiplier of 4
      throw new java.io.IOException();      
    if (len == 0)
      return new byte[0];
    
    byte[] plain = null;
    int in_idx = 0,out_idx = 0;
    byte c1,c2,c3,c4;      
    // Three bytes are produced per four characters, less one per trailing '='. For example, "TWE="
    // gives 3 - 1 = 2 bytes.
    int plain_len = len*6/8;
    //discount the number of padding
    if (encoded[encoded.length-1] == '=')
      plain_len--; 
    // len is at least 4 here, so index length-2 exists.
    if (encoded[encoded.length-2] == '=') 
      plain_len--; 

    plain = new byte[plain_len];
    
    while (in_idx < encoded.length) {
      c1=c2=c3=c4=0;
      
      c1 = encoded[in_idx++];
      c2 = encoded[in_idx++];
      c3 = encoded[in_idx++];
      c4 = encoded[in_idx++];
     
      // '=' is accepted only in the third or fourth position of a group; in either of the first
      // two it throws.
      if (c1 == PAD_CHAR || c2 == PAD_CHAR)
        throw new java.io.IOException(WSMessages.getString("PrimitiveSerializer.padding_character_is_found"));
      
      // four 6-bit values give up to three bytes; padding ends the group early
      byte hi = (byte) (decode_char(c1) << 2);
      byte d2 = decode_char(c2);
      // The byte is c1's six bits followed by the top two bits of c2, so 'T' (19) and 'W' (22)
      // give 76 | 1 = 77.
      plain[out_idx++] = (byte) (hi | (byte) ((d2 & 0x30) >> 4));
      
      byte rest = (byte) ((d2 & 0x0f) << 4);
      // A '=' third character stops the group after one byte, and a '=' fourth character stops it
      // after two, matching the count subtracted above.
      if (c3 != PAD_CHAR) {
        byte d3 = decode_char(c3);
        plain[out_idx++] = (byte) (rest | (byte) ((d3 & 0x3c) >> 2));

        rest = (byte) ((d3 & 0x03) << 6);
        if (c4 != PAD_CHAR) 
          plain[out_idx++] = (byte) (rest | (byte) (decode_char(c4) & 0x3f));
      }
    }
    
    return plain;
  }
}
