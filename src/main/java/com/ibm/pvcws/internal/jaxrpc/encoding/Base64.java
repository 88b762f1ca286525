package com.ibm.pvcws.internal.jaxrpc.encoding;

import com.ibm.pvcws.internal.trace.Messages;

import java.io.IOException;

/**
 * This class provides a mechanism to convert binary to base64 and base64 back to binary.
 *
 */
public class Base64 {

	/**
	 * Index 64 holds the pad character, so PAD_IDX selects '=' through the same lookup as any data
	 * index.
	 */
	private static final byte[] transTable =
	    new byte[] {
	        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
	        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
	        'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
	        'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
	        'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
	        'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
	        '8', '9', '+', '/', '='};
	private static final byte PAD_IDX = (byte)64;
	private static final byte PAD_CHAR = (byte)'=';

	/**
	 * Encodes the given byte array into a base64 character array.
	 * 
	 * @param data binary data to encode
	 * @return character array representing the encoded binary data
	 */
	public static byte[] encode(byte[] data) throws IOException {
		byte encodedData[];
		int dataLen = data.length;
		// Round up to whole 3-byte groups; each group becomes 4 characters, e.g. 4 bytes round to
		// 6 and give 8 characters.
		if (dataLen % 3 != 0)
			dataLen += 3 - dataLen % 3;
		if (dataLen % 3 > 0)
			throw new IOException();
		encodedData =
			new byte[dataLen * 8 / 6];
		int idx = 0;
		for (int i = 0; i < data.length;) {
			byte one = 0;
			byte two = 0;
			byte three = 0;
			byte four = 0;
			// Masking after sign extension keeps each 6-bit index within 0..63.
			one = (byte)((data[i] & 252) >> 2);
			two = (byte)((data[i] & 3) << 4);
			i++;
			if (i < data.length) {
				two |= (byte)((data[i] & 240) >> 4);
				three = (byte)((data[i] & 15) << 2);
				i++;
				if (i < data.length) {
					three |= (byte)((data[i] & 192) >> 6);
					four = (byte)(data[i] & 63);
					i++;
				} else {
					// Only two bytes were left, so the group ends with one pad character, e.g.
					// "Ma" encodes as "TWE=".
					four = PAD_IDX;
				}
			} else {
				// Only one byte was left, so the group ends with two pad characters.
				three = PAD_IDX;
				four = PAD_IDX;
			}
			if (one > PAD_IDX || two > PAD_IDX || three > PAD_IDX || four > PAD_IDX)
				throw new IOException(Messages.getString("2007"));
			encodedData[idx++] = transTable[one];
			encodedData[idx++] = transTable[two];
			encodedData[idx++] = transTable[three];
			encodedData[idx++] = transTable[four];
		}

		return encodedData;
	}

	/**
	 * Decodes the given base64 character array into a byte array.
	 * 
	 * @param dataStr base64 character array to decode
	 * @return byte array representing the decoded data
	 */
	public static byte[] decode(byte[] dataStr) throws IOException {
		byte decodedData[];
		int dataLen = dataStr.length;
		if (dataLen % 4 > 0)
			throw new IOException();
		if (dataLen == 0)
			return new byte[0];
		// Each 4 characters give 3 bytes, less one for each trailing pad, so "TWE=" gives 2 bytes.
		dataLen = dataLen * 6 / 8;
		if (dataStr[dataStr.length - 1] == PAD_CHAR)
			dataLen--;
		if (dataStr[dataStr.length - 2] == PAD_CHAR)
			dataLen--;
		decodedData = new byte[dataLen];
		int idx = 0;
		for (int i = 0; i < dataStr.length;) {
			byte one = dataStr[i++];
			byte two = dataStr[i++];
			byte three = dataStr[i++];
			byte four = dataStr[i++];
			// A group needs at least two data characters to yield a byte.
			if (one == PAD_CHAR || two == PAD_CHAR)
				throw new IOException(Messages.getString("2008"));
			one = decodeChar(one);
			two = decodeChar(two);
			one = (byte)(one << 2);
			one |= (byte)((two & 48) >> 4);
			decodedData[idx++] = one;
			two = (byte)((two & 15) << 4);
			if (three != PAD_CHAR) {
				three = decodeChar(three);
				two |= (byte)((three & 60) >> 2);
				decodedData[idx++] = two;
				three = (byte)((three & 3) << 6);
				if (four != PAD_CHAR) {
					four = decodeChar(four);
					three |= four & 63;
					decodedData[idx++] = three;
				}
			}
		}

		return decodedData;
	}

	/**
	 * Converts the given base64 character to its corresponding integer value.
	 */
	private static byte decodeChar(byte c) throws IOException {
		// Maps A-Z to 0-25, a-z to 26-51 and 0-9 to 52-61; any other character, including '=' and
		// whitespace, throws.
		if (c >= 'A' && c <= 'Z')
			return (byte)(c - 65);
		else if (c >= 'a' && c <= 'z')
			return (byte)(26 + c - 97);
		else if (c >= '0' && c <= '9')
			return (byte)(52 + c - 48);
		else if (c == '+')
			return 62;
		else if (c == '/')
			return 63;
		else
			throw new IOException();
	}
}
