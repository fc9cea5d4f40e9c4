/*
 * Holds SimpleDateFormat patterns; DateUtil reads them both for parsing and for formatting.
 */
package lib.tools.date.format;

/**
 * 日期格式
 */
public enum FormatStyle {
	YYYY_MM_DD_HH_MM_SS_EN("yyyy-MM-dd HH:mm:ss");

	private final String pattern;

	FormatStyle(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
