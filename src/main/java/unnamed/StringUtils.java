package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class StringUtils {
	
	/**
	 * URL-encodes a string: letters, digits and "-_.*" are kept, a space
	 * becomes '+', everything else is written as %XX (or %uXXXX above 0xFF)
	 */
	public static String urlEncode(String v) {
		if (v == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z')
					|| ('0' <= c && c <= '9') || ('-' == c || '_' == c)
					|| ('.' == c) || ('*' == c)) {
				sb.append(c);
			} else if (' ' == c) {
				sb.append('+');
			} else {
				// %-encode all other chars
				sb.append('%');
				if (c <= 0x0f) sb.append('0');
				else if (c > 0xff) {
					sb.append('u');
					if (c <= 0xfff) sb.append('0');
				}
				String hex = Integer.toHexString(c).toUpperCase();
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	/**
	 * Decode the application/x-www-form-urlencoded string. '+' becomes a
	 * space, and each run of consecutive "%<i>xy</i>" sequences is decoded
	 * as bytes in the specified charset. A '%' that cannot be decoded is
	 * kept as it is.
	 * 
	 * @param s
	 *            the String to decode
	 * @param enc
	 *            the name of a supported character encoding
	 * @return the newly decoded String
	 * @exception UnsupportedEncodingException
	 *                If character encoding needs to decode data is not
	 *                supported by the system.
	 */
	public static String urlDecode(String s, String enc)
			throws UnsupportedEncodingException {
		String text = s.replace('+', ' ');
		int i = 0;
		byte[] buf = null;
		int numChars = text.length();
		StringBuffer sb = new StringBuffer(numChars);
		int end;
		while ((end = text.indexOf('%', i)) >= 0) {
			sb.append(text.substring(i, end));
			i = end;
			// Find the end of this run of consecutive %xy sequences
			for (; end + 2 < numChars && text.charAt(end) == '%'; end += 3) {}
			if (buf == null || buf.length < (end - i) / 3) {
				buf = new byte[(end - i) / 3];
			}
			int pos = 0;
			try {
				for (; i < end; i += 3) {
					buf[pos] = (byte) Integer.parseInt(text.substring(i + 1,
							i + 3), 16);
					pos++;
				}
			} catch (NumberFormatException e) {
				// Decoding stops at the first malformed sequence
			}
			sb.append(new String(buf, 0, pos, enc));
			// Keep a '%' that could not be decoded
			if (i < numChars && s.charAt(i) == '%') {
				sb.append('%');
				i++;
			}
		}
		if (i < text.length()) {
			sb.append(text.substring(i));
		}
		return sb.toString();
	}

	public static String[] split(String original, String separators) {
		Vector nodes = new Vector();
		// Parse nodes into vector
		int index = 0;
		for (int i = 0; i < original.length(); i++) {
			if (separators.indexOf(original.charAt(i)) != -1) {
				if (i > index) {
					nodes.addElement(original.substring(index, i));
				}
				index = i + 1;
			}
		}
		if (index < original.length()) {
			nodes.addElement(original.substring(index));
		}
		// Copy into string array
		String[] result = new String[nodes.size()];
		nodes.copyInto(result);
		return result;
	}

	/**
	 * @return an array of two elements, where the first element is the key, and
	 *         the second is the value. Both are null if there's no "=" after
	 *         the first character; the value is null if nothing follows the "="
	 */
	public static String[] parseKeyValue(String keyEqualsValue) {
		String[] result = new String[2];
		int equals;
		if ((equals = keyEqualsValue.indexOf('=')) > 0) {
			// Key word before the equal sign
			result[0] = keyEqualsValue.substring(0, equals);
			if (equals < keyEqualsValue.length() - 1) {
				// Value word after the equal sign
				result[1] = keyEqualsValue.substring(equals + 1);
			}
		}
		return result;
	}

	public static String replaceAll(String str, String from, String to) {
		StringBuffer sb = new StringBuffer();
		int fromIndex = 0;
		int index = 0;
		while (index != -1) {
			index = str.indexOf(from, fromIndex);
			if (index >= fromIndex) {
				sb.append(str.substring(fromIndex, index));
				sb.append(to);
				fromIndex = index + from.length();
			}
		}
		if (fromIndex < str.length()) {
			sb.append(str.substring(fromIndex));
		}
		return sb.toString();
	}

	/** True for control chars, DEL and the space */
	public static boolean isControlChar(char c) {
		return c <= ' ' || c == 0x7F;
	}

	/**
	 * @param text
	 *            must be in the form yyyy-MM-ddTHH:mm, optionally followed
	 *            by :ss
	 * @return the date, or null if the text cannot be parsed
	 */
	public static Date parseDate(String text) {
		Calendar c = Calendar.getInstance();
		try {
			c.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, 10)));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(11, 13)));
			c.set(Calendar.MINUTE, Integer.parseInt(text.substring(14, 16)));
			c.set(Calendar.SECOND, text.length() > 16 ? Integer.parseInt(text.substring(17, 19)) : 0);
			c.set(Calendar.MILLISECOND, 0);
		} catch (Exception e) {
			c = null;
		}
		if (c == null) return null;
		return c.getTime();
	}
}
