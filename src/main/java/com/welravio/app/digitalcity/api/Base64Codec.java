/*
 * Converts between bytes and Base64 text using static tables built once when the class loads.
 * ALPHABET maps each 6-bit value to its character, and DECODE_TABLE is built from it as the
 * inverse, with every other ASCII code set to -1. Encoding pads its output to whole 4-character
 * groups with '='. Decoding requires such groups, strips trailing padding and rejects any
 * character outside the alphabet.
 */
package com.welravio.app.digitalcity.api;

/**
 * Provides Base 64 encoding and decoding with the alphabet of RFC 2045.
 */
public class Base64Codec {

	/** System-dependent end-of-line string. */
	private static final String LINE_SEPARATOR;
	static {
		LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
	}

	/**
	 * The base64 alphabet according to Table 1 in RFC 2045.
	 */
	private static final char[] ALPHABET;
	static {
		ALPHABET = new char[64];
		// The three loops fill indexes 0-25, 26-51 and 52-61 in order, leaving 62 and 63 for the
		// two symbols below.
		for (int i = 0, c = 'A'; c <= 'Z'; i++, c++) {
			ALPHABET[i] = (char) c;
		}
		for (int i = 26, c = 'a'; c <= 'z'; i++, c++) {
			ALPHABET[i] = (char) c;
		}
		for (int i = 52, c = '0'; c <= '9'; i++, c++) {
			ALPHABET[i] = (char) c;
		}
		int n = 62;
		ALPHABET[n++] = '+'; /* Plus sign */
		ALPHABET[n++] = '/'; /* Slash */
	}

	/** Maps each ASCII character to its 6-bit value. */
	private static final byte[] DECODE_TABLE;
	static {
		DECODE_TABLE = new byte[128];
		/* -1 for all invalid chars */
		for (int i = 0; i < DECODE_TABLE.length; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (int i = 0; i < 64; i++) {
			// Built from ALPHABET, so the two tables always match. Indexing by char works because
			// every alphabet character is below 128.
			DECODE_TABLE[ALPHABET[i]] = (byte) i;
		}
	}

	/**
	 * Encodes the bytes of a string in the platform's default charset using BASE 64.
	 * 
	 * @param s
	 *            to encode.
	 * @return the encoded string
	 */
	public static String encodeString(String s) {
		return new String(encode(s.getBytes()));
	}

	/**
	 * Encodes a bytearray using BASE 64.
	 * 
	 * @param v
	 *            array to encode.
	 * @return the encoded characters
	 */
	public static char[] encode(byte[] v) {
		return encodeRange(v, 0, v.length);
	}

	/**
	 * Encode binary data in a byte array using BASE 64
	 * 
	 * @param array
	 *            source data
	 * @param offset
	 *            start offset of data to encode
	 * @param length
	 *            of data to encode.
	 * 
	 * @return array of base64 octet value, with no line separators.
	  */
	public static char[] encodeRange(byte[] array, int offset, int length) {
		// encodedlength counts the significant output characters, while builder is rounded up to
		// whole groups of four. For length 1 these are 2 and 4, so the last two slots become '='.
		// For length 2 they are 3 and 4, giving one '='.
		int encodedlength = (length * 4 + 2) / 3;
		char[] builder = new char[(length + 2) / 3 * 4];
		int rightLimit = offset + length;
		int srcindex = offset;
		int destindex = 0;

		while (srcindex < rightLimit) {
			/* first byte, always present. Lift unsigned byte */
			int b0 = array[srcindex++] & 255; // range 0..255

			/* second byte,if needed */
			int b1; 
			if (srcindex < rightLimit) {
				b1 = array[srcindex++] & 255; // range 0..255
			} else {
				// Missing bytes count as zero so the bit shifts below still work. Whether their
				// characters are written is decided by encodedlength, not by these zeros.
				b1 = 0;
			}

			/* third byte if needed */
			int b2;
			if (srcindex < rightLimit) {
				b2 = array[srcindex++] & 255; // range 0..255
			} else {
				b2 = 0;
			}

			/* upper 6 bits of first byte */
			int b0index = b0 >>> 2;
			/* 2 bits from first, 4 from second */
			int b1index = ((b0 & 3) << 4) | (b1 >>> 4);
			/* 4 bits from second, 2 from third */
			int b2index = ((b1 & 0xf) << 2) | (b2 >>> 6);
			/* index is low 6 bits of third byte */
			int b3index = b2 & 63;

			builder[destindex++] = ALPHABET[b0index];
			builder[destindex++] = ALPHABET[b1index];
			// destindex counts from 0 whatever the offset, so comparing it with encodedlength
			// holds for any starting offset.
			builder[destindex] = (destindex < encodedlength ? ALPHABET[b2index] : '=');
			destindex++;
			builder[destindex] = (destindex < encodedlength ? ALPHABET[b3index] : '=');
			destindex++;
		}
		return builder;
	} // end encode

	/**
	 * Decodes a string from BASE64 into a String in the platform's default charset.
	 * 
	 * @param s
	 *            string to decode
	 * 
	 * @return decoded string
	 *
	 */
	public static String decodeString(String s) {
		return new String(decode(s));
	}

	/**
	 * Decodes a string from BASE64 encoded data to binary.
	 * 
	 * @param s
	 *            string to decode
	 * 
	 * @return decoded primitive byte array
	 * 
	 */
	public static byte[] decode(String s) {
		return decodeChars(s.toCharArray());
	}

	/**
	 * Decodes a char array from BASE64 to a binary array.
	 * 
	 * @param a
	 *            array to decode
	 * 
	 * @return decoded bytes
	 * 
	 */
	public static byte[] decodeChars(char[] a) {
		return decodeRange(a, 0, a.length);
	}

	/**
	 * Decode from a char array from BASE64 to binary format. Any character outside the alphabet, including whitespace
	 * and line separators, aborts the decode with an IllegalArgumentException.
	 * 
	 * @param array
	 *            of data to decode.
	 * @param offset
	 *            index to the first element of the range to decode
	 * @param length
	 *            of sequence (a multiple of 4, including padding)
	 * 
	 * @return an array containing the decoded data bytes.
	 */
	public static byte[] decodeRange(char[] array, int offset, int length) {

		// The check runs on the padded length, so input without padding, such as "QQ", is
		// rejected.
		if ((length % 4) != 0) {
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4."); //$NON-NLS-1$
		}
		/* Drop the trailing padding before computing the decoded length. */
		while (length > 0 && array[offset + length - 1] == '=') {
			length--;
		}
		/* Each 4 characters yield 3 bytes. */
		int destlength = (3 * length) / 4;

		byte[] result = new byte[destlength];
		// Do 4 "base64 digits"-byte chunks
		int rightLimit = offset + length;
		int destindex = 0;
		for (int srcindex = offset; srcindex < rightLimit;) {
			// SRC: PPPPpppp|QQQQqqqq|RRRRrrrr|SSSSssss
			char ch0;
			char ch1;
			char ch2;
			char ch3;

			/* Missing trailing characters are treated as 'A' (value 0). */
			ch0 = array[srcindex++];
			ch1 = array[srcindex++];
			ch2 = (srcindex < rightLimit ? array[srcindex++] : 'A');
			ch3 = (srcindex < rightLimit ? array[srcindex++] : 'A');

			// This range check must come first: DECODE_TABLE has only 128 entries, so a larger
			// char would index past its end.
			if (ch0 > 127 || ch1 > 127 || ch2 > 127 || ch3 > 127) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data."); //$NON-NLS-1$
			}
			/* translate each base 64 char into byte value */
			byte b0 = DECODE_TABLE[ch0];
			byte b1 = DECODE_TABLE[ch1];
			byte b2 = DECODE_TABLE[ch2];
			byte b3 = DECODE_TABLE[ch3];

			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 encoded data."); //$NON-NLS-1$
			}
			// DEST: 000000PP|PPPPQQQQ|QQRRRRRR
			// assembly first 3 from 4 fields (24 bits)
			byte resultOctet1 = (byte) ((b0 << 2) | (b1 >>> 4));
			byte resultOctet2 = (byte) (((b1 & 0xf) << 4) | (b2 >>> 2));
			byte resultOctet3 = (byte) (((b2 & 3) << 6) | b3);
			// The destlength checks drop the bytes built from the zero filler characters, so a
			// final partial group writes only one or two bytes.
			if (destindex < destlength) {
				result[destindex++] = resultOctet1;
			}
			if (destindex < destlength) {
				result[destindex++] = resultOctet2;
			}
			if (destindex < destlength) {
				result[destindex++] = resultOctet3;
			}
		} // end for
		return result;
	} // end decode

}
