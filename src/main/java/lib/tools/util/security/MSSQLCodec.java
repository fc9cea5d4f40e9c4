/*
 * ESAPI Codec that swaps '@' and ';' for their fullwidth forms on encoding and turns those forms
 * back on decoding, passing other characters through. encode sends each char through
 * encodeCharacter, and decode pulls chars from a PushbackString through decodeCharacter. Both use
 * the two index-paired strings below.
 */
package lib.tools.util.security;

import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.PushbackSequence;
import org.owasp.esapi.codecs.PushbackString;

public class MSSQLCodec implements Codec {
	// each character of s1 maps to the character at the same index in s2
	private final String s1 = "@;";
	private final String s2 = "\uff20\uff1b";

	@Override
	public String encode(char[] immune, String input) {
		StringBuilder sb = new StringBuilder();
		// Example: "a@b;" becomes "a", fullwidth at, "b", fullwidth semicolon.
		for (char c : input.toCharArray())
			sb.append(encodeCharacter(immune, Character.valueOf(c)));
		return sb.toString();
	}

	@Override
	public String encodeCharacter(char[] immune, Character c) {
		char[] compare = s1.toCharArray();
		char[] compare2 = s2.toCharArray();
		// The immune array is ignored, and any character not in s1 is returned unchanged.
		for (int i = 0; i < compare.length; i++) {
			if (c.equals(compare[i]))
				return String.valueOf(compare2[i]);
		}
		return c + "";
	}

	@Override
	public String encodeCharacter(char[] immune, int codePoint) {
		return null;
	}

	@Override
	public String decode(String input) {
		StringBuilder sb = new StringBuilder();
		PushbackString pushback = new PushbackString(input);
		while (pushback.hasNext())
			sb.append(decodeCharacter(pushback));
		return sb.toString();
	}

	public Character decodeCharacter(PushbackString input) {
		char[] compare = s1.toCharArray();
		char[] compare2 = s2.toCharArray();
		// Returns null only when the input is exhausted. decode checks hasNext before each call,
		// so it never appends null.
		if(input.hasNext()) {
			Character c = input.next();
			for (int i = 0; i < compare.length; i++) {
				if (c.equals(compare2[i]))
					return compare[i];
			}
			return c;
		}
		return null;
	}

	@Override
	public Object decodeCharacter(PushbackSequence input) {
		return null;
	}

	@Override
	public String getHexForNonAlphanumeric(char c) {
		return null;
	}

	@Override
	public String getHexForNonAlphanumeric(int c) {
		return null;
	}

	@Override
	public String toOctal(char c) {
		return null;
	}

	@Override
	public String toHex(char c) {
		return null;
	}

	@Override
	public String toHex(int c) {
		return null;
	}

	@Override
	public boolean containsCharacter(char c, char[] array) {
		return false;
	}


}
