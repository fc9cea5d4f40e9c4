/*
 * Loads mail server settings once from a classpath key = value file into final fields that the
 * getters return; any key absent from the file stays null.
 */
package lib.tools.extra.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import lib.tools.io.IORuntimeException;

/**
 * 邮件账户，读取classpath下 key = value 形式的配置文件（host, port, from, user, pass）
 * 
 *
 */
public class MailAccount {
	private final String host;
	private final Integer port;
	private final String from;
	private final String user;
	private final String pass;

	/**
	 * @param settingPath classpath下的配置文件路径
	 * @throws IORuntimeException 配置文件不存在或无法读取
	 */
	public MailAccount(String settingPath) {
		// Looked up through the class loader, so the path is taken from the classpath root.
		final InputStream in = MailAccount.class.getClassLoader().getResourceAsStream(settingPath);
		if (in == null) {
			throw new IORuntimeException("Setting file not found: " + settingPath);
		}
		final Properties setting = new Properties();
		// Read through a UTF-8 reader because Properties.load of a byte stream decodes ISO-8859-1
		// and would garble non-ASCII values; closing the reader also closes the stream.
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			setting.load(reader);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
		this.host = setting.getProperty("host");
		final String portValue = setting.getProperty("port");
		// Spaces around the value are trimmed, so "25 " gives 25; a non-numeric value throws
		// NumberFormatException.
		this.port = portValue == null ? null : Integer.valueOf(portValue.trim());
		this.from = setting.getProperty("from");
		this.user = setting.getProperty("user");
		this.pass = setting.getProperty("pass");
	}

	public String getHost() {
		return host;
	}

	public Integer getPort() {
		return port;
	}

	public String getFrom() {
		return from;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
