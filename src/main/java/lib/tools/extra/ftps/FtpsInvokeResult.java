/*
 * Callback that FtpsTemplate runs on a logged-in client; it returns the remote file paths it
 * finds.
 */
package lib.tools.extra.ftps;

import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPSClient;

public interface FtpsInvokeResult {
	public abstract ArrayList<String> doHandle(FTPSClient ftps, String pathName, String ext) throws Exception;
}
