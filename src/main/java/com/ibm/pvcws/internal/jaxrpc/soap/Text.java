package com.ibm.pvcws.internal.jaxrpc.soap;

import com.ibm.pvcws.internal.util.CharUtils;

/**
 * A class representing a text element.
 */

public class Text extends Elem {


    // Data

    private StringBuffer data = null;
    /**
     * Starts true, so an empty Text counts as all spaces. Each append ANDs in its own check, so
     * once any chunk has a non-space character the flag stays false.
     */
    private boolean allSpaces = true;


public Text(String data, Elem parent)
{
    // A null QName marks this as a text node, so no namespace declaration is added.
    super(null, parent); // No qName!
    replace(data);
}


public Text(char[] data, int start, int len, Elem parent)
{
    super(null, parent); // No qName!
    append(data, start, len);
}


public void append(char[] data, int start, int len)
{
    // A zero or negative length is ignored, and data stays null if nothing was appended before.
    if (len <= 0) return;

    if (this.data == null) {
        this.data = new StringBuffer(len);
    }
    this.data.append(data, start, len);
    allSpaces &= Text.isAllSpaces(data, start, len);
}


public boolean isEmpty()
{
    return (this.data == null || this.data.length() == 0);
}


public boolean isAllSpaces()
{
    return (this.allSpaces);
}


public String getValue()
{
    return ((isEmpty())? "" : this.data.toString());
}


public void replace(String newData)
{
    // Null or empty input leaves the current data and allSpaces unchanged; it never clears the
    // text.
    if (newData == null || newData.length() == 0) return;
    this.data = new StringBuffer(newData);
    allSpaces = isAllSpaces(newData);
}

/**
 * Returns true if the given char array region contains only whitespace.
 */
private static boolean isAllSpaces(char[] data, int start, int len)
{
    if (data == null) return (true);

    // Scans len characters starting at start; start + len must stay within the array.
    while (len-- > 0) {
        if (!CharUtils.isSpace(data[start++])) {
	    return (false);
	}
    }
    return (true);
}


/**
 * Returns true if the given string contains only whitespace.
 */
private static boolean isAllSpaces(String data)
{
    if (data == null) return (true);

    int len = data.length();
    // Scans from the end; an empty string counts as all spaces.
    while (--len >= 0) {
        if (!CharUtils.isSpace(data.charAt(len))) {
	    return (false);
	}
    }
    return (true);
}



} // Class Text
