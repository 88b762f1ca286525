/*
 * Holds the character data of an XML text node as an Elem with no name, filled either whole
 * through replace or in pieces through append. A flag tracks whether every character seen so far
 * is whitespace, which Elem.isEmptyTextElem uses to treat blank text as empty. The output form
 * escapes <, > and &.
 */
package com.ibm.pvcws.jaxrpc.msg;

import com.ibm.pvcws.jaxp.util.CharUtils;

public class Text extends Elem {
  private StringBuffer data = null;
  /**
   * Starts true so that a node with no data counts as all spaces; append can only clear it, while
   * replace recomputes it.
   */
  private boolean allSpaces = true;
  
  public Text(String data, Elem parent) {
    super(null, parent);
    replace(data);
  }
  
  public Text(char ch[], int start, int length, Elem parent) {
    super(null, parent);
    append(ch, start, length);
  }

  private static boolean isAllSpaces(char ch[], int start, int length) {
    if (ch == null)
    	return true;
    int end = start+length;
    for(int pos=start; pos < end; pos++)
     if (!CharUtils.isSpace(ch[pos])) {
      return false;
     }
    return true;
  }
  private static boolean isAllSpaces(CharSequence s) {
    if (s == null)
    	return true;
    for (int i=s.length()-1; i>=0; i--) {
      if (!CharUtils.isSpace(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  
  public static void appendEscaped(StringBuffer sb, CharSequence s) {
    for (int i=0; i < s.length(); i++) {
      char ch = s.charAt(i);
      switch(ch) {
      case '<':
        sb.append("&lt;");
        break;
      case '>':
        sb.append("&gt;");
        break;
      case '&':
        sb.append("&amp;");
        break;
      default:
        sb.append(ch);
      }
    }
  }

  public void append(char ch[], int start, int length) {
    if (length<=0)
    	return;
    if (data == null) {
      // Sized to the first chunk; later chunks grow the buffer as needed.
      data = new StringBuffer(length);
    }
    data.append(ch, start, length);
    // ANDed with the old value, so one non-space chunk keeps the flag false: " " then "a" then " "
    // ends false.
    allSpaces = allSpaces && isAllSpaces(ch,start,length);
    return; 
  }
  
  
  public boolean isEmpty() {
    if ((data == null)||(data.length() == 0))
      return true;
    else
      return false;
  }
  public boolean isAllSpaces() {
	  return allSpaces;
  }
  
  public String getValue() {
    if (isEmpty())
      return "";
    return data.toString();
  }

  
  public void replace(String value) {
    // A null or empty value leaves the old data and flag as they were, so this cannot clear the
    // text.
    if ((value==null)||(value.length()==0)) {
      return;
    }
    // Stores a new buffer and recomputes the flag from it in one step.
    allSpaces = isAllSpaces(this.data = new StringBuffer(value));
  }
  
  StringBuffer toXMLString(String indent) {
    StringBuffer sb = new StringBuffer();
    
    if(indent != null) sb.append(indent);
    
    if (data != null) appendEscaped(sb, data);
    
    if(indent != null) sb.append("\n");
    
    return sb;   
  }
}
