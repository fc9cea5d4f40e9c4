/*
 * PrintWriter over the given writer without auto-flush; all output passes through to it.
 */
package lib.tools.extra.servlet.filter;

import java.io.PrintWriter;

/**
 * 回應 Writer 包裝，直接寫入原 Writer
 *
 */
public class WrapperWriter extends PrintWriter {

	public WrapperWriter(PrintWriter writer) {
		super(writer);
	}
}
