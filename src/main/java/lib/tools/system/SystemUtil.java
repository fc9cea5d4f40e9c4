/*
 * Returns a new UserInfo on each call, so each one reads user.name when it is created.
 */
package lib.tools.system;

/**
 * 系统信息
 */
public final class SystemUtil {
	private SystemUtil() {
	}

	public static UserInfo getUserInfo() {
		return new UserInfo();
	}
}
