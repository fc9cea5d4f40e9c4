/*
 * Holds one MailAccount for the whole JVM as an enum singleton: the constructor runs once, when
 * INSTANCE is first used, and loads the first of three setting files that can be read. getAccount
 * returns that same object every time, or null when no file loaded.
 */
package lib.tools.extra.mail;

import lib.tools.io.IORuntimeException;

/**
 * 用于提供全局单例的MailAccount
 * 
 *
 */
public enum GlobalMailAccount {
	INSTANCE;
	
	/**
	 * 全局唯一的MailAccount对象
	 */
	private final MailAccount mailAccount;

	private GlobalMailAccount() {
		this.mailAccount = createDefaultAccount();
	}
	
	/**
	 * 获取MailAccount对象
	 * 
	 * @return MailAccount对象
	 */
	public MailAccount getAccount() {
		return mailAccount;
	}
	
	/**
	 * 创建默认的全局单例的MailAccount对象<br>
	 * 依次尝试config/mail.setting、config/mailAccount.setting、mail.setting文件
	 * 
	 * @return MailAccount账户信息，均失败时为null
	 */
	private MailAccount createDefaultAccount() {
		// Each later path is tried only while the account is still null; an IORuntimeException
		// from an earlier path just moves on to the next one.
		MailAccount mailAccount = null;
		try {
			mailAccount = new MailAccount("config/mail.setting");
		} catch (IORuntimeException e) {
			// ignore
		}
		if (mailAccount == null) {
			try {
				mailAccount = new MailAccount("config/mailAccount.setting");
			} catch (IORuntimeException e) {
				// ignore
			}
		}
		if (mailAccount == null) {
			try {
				mailAccount = new MailAccount("mail.setting");
			} catch (IORuntimeException e) {
				// ignore
			}
		}
		return mailAccount;
	}

}
