/*
 * Logs through java.util.logging: get() names the logger after the first calling class other than
 * Log and StaticLog, and info, error and debug map to INFO, SEVERE and FINE.
 */
package lib.tools.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志，写入 java.util.logging，名称为调用者的类名
 */
public class Log {
	private final Logger logger;

	private Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	/**
	 * 获得调用者类的Log；经由 StaticLog 调用时同样取其调用者
	 * 
	 * @return Log
	 */
	public static Log get() {
		// RETAIN_CLASS_REFERENCE is required for getDeclaringClass; skipping both classes makes a
		// call through StaticLog.get still name its caller.
		final Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
				.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
						.filter(c -> c != Log.class && c != StaticLog.class).findFirst())
				.get();
		return new Log(caller.getName());
	}

	public void info(String msg) {
		log(Level.INFO, msg);
	}

	public void error(String msg) {
		log(Level.SEVERE, msg);
	}

	/**
	 * 每个 {} 依次以下一个参数填入
	 * 
	 * @param format 消息模板
	 * @param args 参数
	 */
	public void debug(String format, Object... args) {
		// Checked first, so the message is not built while FINE is off.
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		final StringBuilder msg = new StringBuilder();
		int from = 0;
		int at;
		// Fills placeholders left to right while both a placeholder and an argument remain:
		// debug("a={} b={}", 1) gives "a=1 b={}", and surplus arguments are dropped.
		for (int i = 0; i < args.length && (at = format.indexOf("{}", from)) >= 0; i++) {
			msg.append(format, from, at).append(args[i]);
			from = at + 2;
		}
		log(Level.FINE, msg.append(format.substring(from)).toString());
	}

	private void log(Level level, String msg) {
		// The source class is given as the logger name, so JUL does not infer it from the stack,
		// where it would find Log itself.
		logger.logp(level, logger.getName(), null, msg);
	}
}
