/*
 * Checks that GlobalMailAccount.INSTANCE holds the values from the mail setting file on the test
 * classpath, and that MailAccount throws for a path not found there.
 */
package lib.tools.extra.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import lib.tools.io.IORuntimeException;

import org.junit.jupiter.api.Test;

class GlobalMailAccountTest {

	@Test
	void readsTheAccountOfTheSettingFile() {
		MailAccount account = GlobalMailAccount.INSTANCE.getAccount();
		assertEquals("smtp.example.com", account.getHost());
		assertEquals(25, account.getPort());
		assertEquals("sender@example.com", account.getFrom());
		assertEquals("sender", account.getUser());
	}

	@Test
	void aMissingSettingFileThrowsSoTheNextOneIsTried() {
		// No resource exists at this path in the test classpath, so the constructor throws instead
		// of building an all-null account.
		assertThrows(IORuntimeException.class, () -> new MailAccount("config/mailAccount.setting"));
	}
}
