package com.ibm.pvcws.jaxp.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The <code>WSMessages</code> class implements a simple mechanism for getting simple message strings
 * from within the WS module.
 * 
 * The messages are kept in the <code>wsj2me</code> properties files (optionally localized as
 * <code>wsj2me_&lt;language&gt;_&lt;region&gt;.properties</code> or
 * <code>wsj2me_&lt;language&gt;.properties</code>) in the same folder as the class.
 * The format of the properties file is
 * 
 * # Comment String begin with # and end with line delimiter
 * LABEL1 = text for label1
 * LABEL2 = text for label2
 * 
 * You can read a message via
 * 
 *  WSMessages.getString(<SOME LABEL>);
 * 
 */
public class WSMessages {
	
	/**
	 * Stays null if no properties file is found or loading throws IOException; getString then
	 * returns the label itself.
	 */
	private static Hashtable messages=null;
	
	static {
		try {
			InputStream is = getLocalizedPropertiesFile("wsj2me");
			if (is!=null) messages=loadMessages(is);
		} catch (IOException e) {
		}
	}
	
	private WSMessages()  {
	}
	
	public static String getString(String lable) {
		if (messages==null) return lable;
		String result=(String)messages.get(lable);
		if (result==null) return lable;
		return result;
	}
	
	public static String getString(String label, Object input1) {
		return getString(label, new Object[]{input1});
	}
	
	public static String getString(String label, int input1) {
		return getString(label, new Object[]{Integer.toString(input1)});
	}
	
	public static String getString(String label, char input1) {
		return getString(label, new Object[]{String.valueOf(input1)});
	}
	
	public static String getString(String label, Object input1, Object input2) {
		return getString(label, new Object[]{input1,input2});
	}
	
	public static String getString(String label, Object inputs[]) {
		String result=label;
		if (messages!=null) {
			result=(String)messages.get(label);
			if (result==null) result=label;
		}
		return format(result,inputs);
	}
	
	/**
	 * Replaces {0} to {9}. Null arguments print "<null>", and indices past the array print
	 * "<missing argument>". E.g. "Got {0} of {1}" with 3 and 5 gives "Got 3 of 5".
	 */
	private static String format(String message, Object[] objs) {
		StringBuffer sb = new StringBuffer();
		String[] v = new String[objs.length];
		for (int i = 0 ; i != objs.length ; i++) {
			if (objs[i] == null)
				v[i] = "<null>";
			else
				v[i] = objs[i].toString();
		}
		int i = 0;
		for(int j = message.indexOf('{', 0); j >= 0; j = message.indexOf('{', i)) {
			// A backslash before a brace emits a literal brace and drops the backslash: "a\{0}"
			// gives "a{0}".
			if (j != 0 && message.charAt(j - 1) == '\\') {
				if (j != 1)
					sb.append(message.substring(i, j - 1));
				sb.append('{');
				i = j + 1;
				continue;
			}
			if (j > message.length() - 3) {
				sb.append(message.substring(i, message.length()));
				i = message.length();
				continue;
			}
			// Only one digit is read, so {10} is not a placeholder; a non-digit gives -1.
			byte argIndex = (byte)Character.digit(message.charAt(j + 1), 10);
			if (argIndex >= 0 && message.charAt(j + 2) == '}') {
				sb.append(message.substring(i, j));
				if (argIndex >= v.length)
					sb.append("<missing argument>");
				else
					sb.append(v[argIndex]);
				i = j + 3;
				continue;
			}
			sb.append(message.substring(i, j + 1));
			i = j + 1;
		}

		if (i < message.length())
			sb.append(message.substring(i, message.length()));
		return sb.toString();
	}
	
	/**
	 * Each byte read becomes one char with the same value, 0 to 255; other characters need unicode
	 * escapes.
	 */
	private static Hashtable loadMessages(InputStream is) throws IOException {
	    Hashtable result = new Hashtable();
	    // state = 0(regular text) | 1(after backslash) | 2(unicode escape)
	    //       | 3(after backslash + CR) | 4(whitespace after key)
	    //       | 5(leading whitespace of a continuation line)
	    int state = 0;
	    int unicodeValue = 0;
	    int digitCount = 0;
	    char chars[] = new char[40];
	    int length = 0;
	    int separator = -1;
	    boolean lineStart = true;
	    int c;
	    while((c = is.read()) != -1) {
	        // At most one char is stored per byte read, so a single capacity check suffices; the
	        // buffer doubles.
	        if(length == chars.length) {
	            char chars1[] = new char[chars.length * 2];
	            System.arraycopy(chars, 0, chars1, 0, length);
	            chars = chars1;
	        }
	        if(state == 2) {
	            /*
	             * Process unicode escape
	             */
	            int n = Character.digit((char)c, 16);
	            if(n >= 0) {
	                // A non-hex character ends the escape early with the digits read so far. That
	                // character is itself dropped unless it is a newline, which then ends the
	                // line.
	                unicodeValue = (unicodeValue << 4) + n;
	                if(++digitCount < 4)
	                    continue;
	            }
	            state = 0;
	            chars[length++] = (char)unicodeValue;
	            if(c != '\n')
	                continue;
	        }
	        if(state != 1) {
			/*
			 * Check for several special characters:
			 * end of line (\r, \n), separator character(:, =),
			 *  the escape character (\), comment characters (!, #)
			 *  and for whitespace (to ignore it if so)
			 */
	            boolean endOfLine = false;
	            switch(c) {
	            case '\n': 
	                // Backslash, CR, LF forms a single line continuation.
	                if(state == 3) {
	                    state = 5;
	                    continue;
	                }
	                endOfLine = true;
	                break;

	            case '\r': 
	                endOfLine = true;
	                break;

	            case '!':
	            case '#':
			// comment character found, ignore characters until end of line
	                if(lineStart) {
	                    int skipped;
	                    while((skipped = is.read()) != -1 && skipped != '\r' && skipped != '\n') {
	                    }
	                    continue;
	                }
	                break;

	            case '=':
	            case ':':
	                // Only the first = or : separates; later ones belong to the value. The
	                // separator itself is not stored.
	                if(separator == -1) {
	                    separator = length;
	                    continue;
	                }
	                break;

	            case '\\':
	                state = 1;
	                continue;
	            }
	            if(endOfLine) {
	                // store the collected key/value pair
	                state = 0;
	                lineStart = true;
	                if(separator >= 0) {
	                    String s = new String(chars, 0, length);
	                    // The value starts right after the separator, e.g. "key = text" gives
	                    // "key" and "text". Lines with no separator are dropped.
	                    result.put(s.substring(0, separator), s.substring(separator));
	                }
	                separator = -1;
	                length = 0;
	                continue;
	            }
	            if(isWhitespace((char)c)) {
	                if(state == 3)
	                    state = 5;
	                // Skips leading blanks, blanks after the separator and continuation
	                // indentation.
	                if(length == 0 || length == separator
				|| state == 5)
	                    continue;
	                if(separator == -1) {
	                    state = 4;
	                    continue;
	                }
	            }
	            if(state == 5 || state == 3)
	                state = 0;
	        } else {
	            // Unlisted escaped characters are stored literally, so an escaped = or : is part
	            // of the key rather than a separator.
	            state = 0;
	            switch(c) {
	            case '\n':
	                state = 5;
	                continue;

	            case '\r':
	                state = 3;
	                continue;

	            case 'b':
	                c = 8;
	                break;

	            case 'f':
	                c = 12;
	                break;

	            case 'n':
	                c = 10;
	                break;

	            case 'r':
	                c = 13;
	                break;

	            case 't':
	                c = 9;
	                break;

	            case 'u':
	                state = 2;
	                digitCount = 0;
	                unicodeValue = 0;
	                continue;
	            }
	        }
	        lineStart = false;
	        if(state == 4) {
	            separator = length;
	            state = 0;
	        }
	        chars[length++] = (char)c;
	    }
	    // Stores the last pair when the input has no final line end.
	    if(separator >= 0) {
	        String s = new String(chars, 0, length);
	        result.put(s.substring(0, separator), s.substring(separator));
	    }
	    is.close();
	    return result;
	}
	
	/**
	 * Checks whether a char is a ISO-LATIN-1 or Unicode whitespace.
	 *
	 * @param ch character to test for whitespace
	 * @return true if ch is a space, false otherwise 
	 */
	private static boolean isWhitespace(char ch)
	{
	        // Wider than CharUtils.isSpace: includes form feed, vertical tab, 0x1C to 0x1F and
	        // several Unicode spaces.
	        return((ch >= 0x001C && ch <= 0x0020) ||
	                (ch >= 0x0009 && ch <= 0x000D) ||
	                (ch >= 0x2000 && ch <= 0x200B) ||
	                ch == 0x2028 ||
	                ch == 0x2029 || ch == 0x3000);
	}
		
	private static InputStream getLocalizedPropertiesFile(String basename) {
		// Tries wsj2me_<language>_<region>, then wsj2me_<language>, then wsj2me (each .properties)
		// beside this class, defaulting to en and US. Returns null if none exists.
		String language=System.getProperty("user.language");
		String country=System.getProperty("user.region");
		if (language==null) language="en";
		if (country==null) country="US";
		WSMessages inst=new WSMessages();
		Class cls=inst.getClass();
		
		InputStream is;
		
		is=cls.getResourceAsStream(basename+"_"+language+"_"+country+".properties");
		if (is!=null) return is;
		
		is=cls.getResourceAsStream(basename+"_"+language+".properties");
		if (is!=null) return is;
		
		is=cls.getResourceAsStream(basename+".properties");
		if (is!=null) return is;
		
		return null;
	}

}
