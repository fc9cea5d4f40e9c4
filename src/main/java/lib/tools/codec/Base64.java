/*
 * Encodes bytes as Base64 with '-' and '_' in place of '+' and '/', and without '=' padding.
 */
package lib.tools.codec;

/**
 * Base64编码
 */
public final class Base64 {
	private Base64() {
	}

	/**
	 * URL安全的Base64编码，不补 =
	 * 
	 * @param source 被编码的bytes
	 * @return 编码后的字符串
	 */
	public static String encodeUrlSafe(byte[] source) {
		// Dropping padding shortens the output: one byte gives 2 characters instead of 4.
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(source);
	}
}
