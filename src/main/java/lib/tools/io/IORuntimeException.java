/*
 * Unchecked exception carrying a message or a cause, so callers such as the MailAccount
 * constructor need not declare IOException.
 */
package lib.tools.io;

/**
 * IO运行时异常，用于包装读取失败
 */
public class IORuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IORuntimeException(String message) {
		super(message);
	}

	public IORuntimeException(Throwable cause) {
		super(cause);
	}
}
