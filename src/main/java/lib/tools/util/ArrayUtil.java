/*
 * Null-tolerant array check: null and zero length both count as empty.
 */
package lib.tools.util;

/**
 * 数组工具
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	/**
	 * @return 数组为 null 或没有元素时为 true
	 */
	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}
}
