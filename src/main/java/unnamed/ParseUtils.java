/*
 * Static helpers that turn possibly null or empty strings into values, falling back to null, zero,
 * false or a given default.
 */
package unnamed;

import android.graphics.Color;

public class ParseUtils {

	public static String nullIfEmpty(String value) {
		if (value == null)
			return null;
		if (value.length() == 0)
			return null;
		return value;	
	}
	
	/**
	 * Null and empty input give 0, but other non-numeric text still makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int parseIntSafe(String str) {
		if (str == null)
			return 0;
		if (str.length() == 0)
			return 0;
		return Integer.parseInt(str);
	}
	
	public static float parseFloatSafe(String str) {
		if (str == null)
			return 0f;
		if (str.length() == 0)
			return 0f;
		return Float.parseFloat(str);
	}
	
	/**
	 * Only the exact strings "1", "true" and "TRUE" give true, so "True" gives false.
	 */
	public static boolean parseBoolean(String str) {
		if (str == null)
			return false;
		return str.equals("1") || 
				str.equals("true") || str.equals("TRUE");
	}
	
	public static int parseColorOrZero(String str) {
		if (str == null || str.length() == 0)
			return 0;
		try {
			return Color.parseColor(str);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
	
	/**
	 * Returns def both for null or empty input and for text that Color.parseColor rejects, such as
	 * "#12".
	 */
	public static int parseColorOrDefault(String str, int def) {
		if (str == null || str.length() == 0)
			return def;
		try {
			return Color.parseColor(str);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}
	
}
