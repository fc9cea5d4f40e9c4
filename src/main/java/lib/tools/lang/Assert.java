/*
 * Argument check that throws IllegalArgumentException when an array is null or has no elements.
 */
package lib.tools.lang;

import lib.tools.util.ArrayUtil;

/**
 * 断言，不满足时抛出 IllegalArgumentException
 */
public final class Assert {
	private Assert() {
	}

	/**
	 * 断言数组非 null 且至少有一个元素
	 * 
	 * @param array 被检查的数组
	 */
	public static <T> void notEmpty(T[] array) {
		// Elements are not checked: an array holding one null passes.
		if (ArrayUtil.isEmpty(array)) {
			throw new IllegalArgumentException("[Assertion failed] - this array must not be empty");
		}
	}
}
