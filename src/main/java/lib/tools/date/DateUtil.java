/*
 * Parses date text in two fixed patterns and formats dates by a FormatStyle, building a new
 * SimpleDateFormat on every call.
 */
package lib.tools.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import lib.tools.date.format.FormatStyle;

/**
 * 日期工具
 */
public final class DateUtil {
	/**
	 * Tried in order: first date with time, then date only.
	 */
	private static final String[] PARSE_PATTERNS = { FormatStyle.YYYY_MM_DD_HH_MM_SS_EN.getPattern(),
			"yyyy-MM-dd" };

	private DateUtil() {
	}

	/**
	 * 解析 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"，前后空白会被忽略
	 * 
	 * @throws IllegalArgumentException 无法解析时
	 */
	public static Date parse(String dateStr) {
		final String text = dateStr.trim();
		for (final String pattern : PARSE_PATTERNS) {
			final SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient, so an impossible date such as month 13 fails instead of rolling into
			// the next year.
			format.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			final Date date = format.parse(text, position);
			// parse(text, position) stops at the first unusable character without failing, so the
			// index check rejects trailing text: "2020-01-02 03:04" fails the first pattern and
			// leaves index 10 of 16 on the second, so it throws.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + dateStr);
	}

	public static Date getNow() {
		return new Date();
	}

	/**
	 * Formats with the default time zone and locale.
	 */
	public static String DateToString(Date date, FormatStyle style) {
		return new SimpleDateFormat(style.getPattern()).format(date);
	}
}
