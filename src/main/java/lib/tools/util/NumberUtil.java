/*
 * Checks and converts decimal number text; surrounding spaces are trimmed first.
 */
package lib.tools.util;

import java.util.regex.Pattern;

/**
 * 数字工具；前后空白会被忽略
 */
public final class NumberUtil {
	/**
	 * Digits with an optional fraction, or a leading dot, then an optional exponent: "5.", ".5"
	 * and "-1e3" match, "e3" and "1e" do not.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");
	private static final Pattern INTEGER = Pattern.compile("[+-]?\\d+");

	private NumberUtil() {
	}

	/**
	 * @return 是否为十进制数字，如 "12"、"-3.5"、"1e3"
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str.trim()).matches();
	}

	/**
	 * 整数在 int 范围内为 Integer，超出为 Long（超出 long 为 Double），小数为 Double
	 * 
	 * @throws NumberFormatException 不是数字时
	 */
	public static Number parseNumber(String str) {
		final String text = str.trim();
		if (INTEGER.matcher(text).matches()) {
			try {
				final long value = Long.parseLong(text);
				// The narrowing cast detects int overflow: 2147483648 casts to -2147483648, which
				// differs, so the value stays a Long.
				if (value == (int) value) {
					return Integer.valueOf((int) value);
				}
				return Long.valueOf(value);
			} catch (NumberFormatException e) {
				// 超出 long 的范围
			}
		}
		// Reached for fractions and for integers beyond long: twenty nines gives about 1.0E20 as a
		// Double.
		return Double.valueOf(text);
	}
}
