package com.talsalia.kcx.util;

import java.sql.Timestamp;

public final class StringUtils {

	/**
	 * Returns the message unchanged if it fits within the given length. Otherwise, if includeCount is
	 * set, the message is cut down and a "... [length of total]" marker is appended so that the result
	 * has the given length; if includeCount is not set, null is returned.
	 */
	public static String truncate(final String message, final int length, final boolean includeCount) {

		String output = null;

		// A null message throws here; a length equal to the message length keeps it whole.
		if (message.length() <= length) {
			output = message; // no action is required

		} else {

			// trim the length of the data and append the string length to the end
			if (includeCount) {

				// Worked example: length 10 and a 25-character message give "... [10 of 25]", 14
				// characters, so the substring bound is negative and substring throws;
				// includeCount needs length at least as large as the marker.
				final String countString = "... [" + length + " of " + message.length() + "]";

				// reduce the size of the message itself to make room for the count string length
				output = message.substring(0, length - countString.length()) + countString;
			}
		}

		return output;
	}

	/**
	 * This method displays the specified object as a String, or returns null for a null object.
	 *
	 * @param object
	 * @return String
	 */
	public static String toString(final Object object) {
		if (object == null) {
			return null;
		}
		if (object instanceof String) {
			return (String) object;
		}
		// Timestamp is checked before the general case so its own toString format is used; the
		// result is the same as the final line.
		if (object instanceof Timestamp) {
			return ((Timestamp) object).toString();
		}

		return object.toString();
	}

}
