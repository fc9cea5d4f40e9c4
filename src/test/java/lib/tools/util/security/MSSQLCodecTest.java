/*
 * Checks that MSSQLCodec swaps '@' and ';' for their full-width forms and leaves other characters
 * alone. It also checks that decoding maps them back, one character per decodeCharacter call.
 */
package lib.tools.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;
import org.owasp.esapi.codecs.PushbackString;

class MSSQLCodecTest {
	private final MSSQLCodec codec = new MSSQLCodec();

	@Test
	void encodesToFullWidthAndDecodesBack() {
		// The empty array is the set of immune characters, so no character is exempt.
		String encoded = codec.encode(new char[0], "a@b;cI");
		assertEquals("a\uff20b\uff1bcI", encoded);
		assertEquals("a@b;cI", codec.decode(encoded));
	}

	@Test
	void decodeCharacterConsumesOneCharacter() {
		PushbackString input = new PushbackString("\uff1bI");
		assertEquals(';', codec.decodeCharacter(input));
		assertEquals('I', codec.decodeCharacter(input));
		// Once the input is used up, decodeCharacter returns null.
		assertNull(codec.decodeCharacter(input));
	}
}
