/*
 * Callback that FtpsTemplate runs on a connected, logged-in client; it reports success.
 */
package lib.tools.extra.ftps;

import org.apache.commons.net.ftp.FTPSClient;

public interface FtpsInvoke {
	public abstract <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception;
}
