/*
 * Passes every write, flush and close call, and the non-blocking isReady and setWriteListener
 * calls, unchanged to the wrapped ServletOutputStream.
 */
package lib.tools.extra.servlet.filter;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * 回應輸出串流包裝，直接寫入原串流
 *
 */
public class WrapperOutputStream extends ServletOutputStream {
	private final ServletOutputStream out;

	public WrapperOutputStream(ServletOutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	/**
	 * Overridden so bulk writes reach the wrapped stream in one call rather than through
	 * OutputStream's byte-by-byte default.
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		// Closing this wrapper also closes the wrapped stream.
		out.close();
	}

	@Override
	public boolean isReady() {
		return out.isReady();
	}

	@Override
	public void setWriteListener(WriteListener listener) {
		out.setWriteListener(listener);
	}
}
