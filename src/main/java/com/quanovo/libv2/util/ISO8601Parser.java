package com.quanovo.libv2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 dates: "2024-05-01T10:00:00+09:00", "...Z", "...+0900", with or without
 * fractional seconds or seconds, and the date alone ("2024-05-01", local time).
 */
public class ISO8601Parser
{
	/**
	 * Returns null for null or unparsable input.
	 */
	public static Date parse(String s) {
		if (s == null) {
			return null;
		}
		String v = s.trim();
		try {
			if (v.length() == 10) {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(v);
			}
			// ゾーンを +hhmm に揃え、小数秒を落とす
			v = v.replaceFirst("[zZ]$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2")
					.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
			String pattern = v.matches(".*T\\d\\d:\\d\\d[+-]\\d{4}$") ? "yyyy-MM-dd'T'HH:mmZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
			f.setLenient(false);
			return f.parse(v);
		} catch (ParseException e) {
			return null;
		}
	}
}
