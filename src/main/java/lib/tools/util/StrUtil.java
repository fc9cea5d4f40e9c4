/*
 * Null-aware string helpers for capitalising the first letter, checking blankness by trimming, and
 * converting underscores to camel case.
 */
package lib.tools.util;

/**
 * 字符串工具
 */
public final class StrUtil {
	private StrUtil() {
	}

	/**
	 * 首字母大写，null 或空字符串原样返回
	 */
	public static String upperFirst(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * @return null、空字符串或只有空白字符时为 true
	 */
	public static boolean isBlank(String str) {
		// trim removes characters up to U+0020, so "\t\n" counts as blank.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 下划线转驼峰：去掉每个 _ 并将其后的字符大写，其余字符不变。
	 * "member_info" 得 "memberInfo"，"Member_info" 得 "MemberInfo"
	 */
	public static String toCamelCase(String name) {
		final StringBuilder sb = new StringBuilder(name.length());
		boolean upper = false;
		// The flag outlives a run of underscores, and a trailing one is dropped: "a__b_" gives
		// "aB".
		for (final char c : name.toCharArray()) {
			if (c == '_') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}
}
