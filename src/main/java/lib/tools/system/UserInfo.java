/*
 * Captures the user.name system property at construction; it is null when the property is unset.
 */
package lib.tools.system;

/**
 * 当前用户信息
 */
public class UserInfo {
	private final String name = System.getProperty("user.name");

	/**
	 * @return 属性 user.name
	 */
	public final String getName() {
		return name;
	}
}
