/*
 * Static entry to Log.get; the logger returned is named after the class that called this method.
 */
package lib.tools.log;

/**
 * 静态日志入口
 */
public final class StaticLog {
	private StaticLog() {
	}

	/**
	 * @return 调用者类的Log
	 */
	public static Log get() {
		return Log.get();
	}
}
