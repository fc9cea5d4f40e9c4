/*
 * Integration test of FtpsClientUtil against an embedded Apache FtpServer speaking implicit TLS on
 * the loopback address. One server, one client and one user home serve all tests, so files left by
 * one test are visible to the next. The transfer test checks both the client's results and the
 * server's disk; the failure test checks that errors return false and keep the server's reply.
 */
package lib.tools.extra.ftps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpsClientUtilTest {
	/**
	 * Static, so the user home and local files outlive single tests.
	 */
	@TempDir
	static Path home;
	@TempDir
	static Path local;
	private static FtpServer server;
	private static FtpsClientUtil client;

	@BeforeAll
	static void startServer() throws Exception {
		SslConfigurationFactory ssl = new SslConfigurationFactory();
		// The PKCS12 keystore from the test classpath supplies the server certificate.
		ssl.setKeystoreFile(new File(FtpsClientUtilTest.class.getResource("/ftps.p12").toURI()));
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("password");
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections stay on loopback within a fixed port range.
		data.setPassiveAddress("127.0.0.1");
		data.setPassivePorts("41000-41100");
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port.
		listenerFactory.setPort(0);
		// Implicit TLS encrypts the control connection from its first byte.
		listenerFactory.setImplicitSsl(true);
		listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
		listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		Listener listener = listenerFactory.createListener();

		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		// WritePermission lets the client create, upload, rename and delete.
		user.setAuthorities(List.of(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.addListener("default", listener);
		serverFactory.setUserManager(users);
		server = serverFactory.createServer();
		server.start();
		// getPort is read after start, when the bound port is known.
		client = new FtpsClientUtil("127.0.0.1", listener.getPort(), "tester", "secret");
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@Test
	void transfersListsRenamesAndDeletes() throws Exception {
		byte[] csv = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
		Path file = Files.write(local.resolve("a.csv"), csv);
		// /in is made before /in/sub.
		assertTrue(client.mkdir("/in"));
		assertTrue(client.mkdir("/in/sub"));
		// Uploads from a local path and from streams must arrive byte for byte in the server home.
		assertTrue(client.upload("/in/a.csv", file.toString()));
		assertTrue(client.upload("/in/sub/b.txt", new ByteArrayInputStream("text".getBytes())));
		assertTrue(client.upload("/in/sub/c.csv", new ByteArrayInputStream(csv)));
		assertArrayEquals(csv, Files.readAllBytes(home.resolve("in/a.csv")));

		// Listing "/in/" descends into subdirectories and returns full paths; the result is sorted
		// because its order is not fixed.
		assertEquals(List.of("/in/a.csv", "/in/sub/b.txt", "/in/sub/c.csv"), client.ListFiles("/in/").stream()
				.sorted().toList());
		// The suffix filter keeps only names ending in .csv, including those in subdirectories.
		assertEquals(List.of("/in/a.csv", "/in/sub/c.csv"), client.ListFiles("/in/", ".csv").stream().sorted()
				.toList());

		Path copy = local.resolve("copy.csv");
		assertTrue(client.download("/in/a.csv", copy.toString()));
		assertArrayEquals(csv, Files.readAllBytes(copy));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(client.download("/in/sub/c.csv", out));
		assertArrayEquals(csv, out.toByteArray());

		assertTrue(client.rename("/in/a.csv", "/in/d.csv"));
		assertFalse(Files.exists(home.resolve("in/a.csv")));
		assertTrue(Files.exists(home.resolve("in/d.csv")));
		assertTrue(client.deleteFile("/in/d.csv"));
		assertFalse(Files.exists(home.resolve("in/d.csv")));
		// The client must leave these JVM-wide properties unset.
		assertNull(System.getProperty("jdk.tls.useExtendedMasterSecret"));
		assertNull(System.getProperty("https.protocols"));
	}

	@Test
	void failuresReturnFalseWithTheServersReply() throws Exception {
		// System.out is swapped to capture the command trace printed while interactive messages
		// are on.
		PrintStream stdout = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		client.setInteractiveMsg(true);
		try {
			assertFalse(client.download("/missing.csv", new ByteArrayOutputStream()));
			// 550 is the server's reply to RETR of a nonexistent file.
			assertTrue(client.getReplyMsg().startsWith("550"), client.getReplyMsg());
		} finally {
			// Restored in finally, so a failed assertion cannot leave tracing on or output
			// redirected for other tests.
			client.setInteractiveMsg(false);
			System.setOut(stdout);
		}
		assertTrue(trace.toString().contains("RETR /missing.csv"), trace.toString());

		assertFalse(client.deleteFile("/missing.csv"));
		// This server answers 450 when asked to delete a nonexistent file.
		assertTrue(client.getReplyMsg().startsWith("450"), client.getReplyMsg());
		// A listing that finds nothing must yield an empty list rather than an exception.
		assertEquals(List.of(), client.ListFiles("/in"));
	}
}
