/*
 * Runs single FTPS operations over implicit TLS, each on its own short-lived connection. Every
 * public method wraps its work in an anonymous callback and hands it to handle, which returns a
 * boolean, or to handleResult, which returns a file list. Each of these opens a fresh FTPSClient,
 * connects and logs in, applies binary passive transfer with a protected data channel, runs the
 * callback, logs and swallows any exception, and disconnects. Nearly all the private operation
 * methods store the server reply in ReplyMsg on failure and clear it on success; the inner upload
 * clears it when the store succeeds.
 */
package lib.tools.extra.ftps;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.util.ArrayList;

import lib.tools.log.Log;
import lib.tools.log.StaticLog;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpsTemplate {
	private final static Log logger = StaticLog.get();
	private String server;
	private int port;
	private String username;
	private String password;
	/**
	 * Null after the last successful operation and the server's reply text after a refused one; an
	 * operation that ends in an exception leaves it unchanged.
	 */
	private String ReplyMsg;
	/**
	 * Read each time a connection is built, so a change takes effect from the next operation.
	 */
	private boolean interactiveMsg = false;

	// constructor
	public FtpsTemplate(String server, int port, String username, String password) {
		this.server = server;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	// setter
	public void setInteractiveMsg(boolean interactiveMsg) {
		this.interactiveMsg = interactiveMsg;
	}

	/**
	 * A greeting that is not a 2xx reply, or a refused login, becomes a ConnectException, which
	 * handle and handleResult log and turn into false or an empty list.
	 */
	private void connect(FTPSClient ftps) throws Exception {
		ftps.connect(server, port); // 指定連接伺服器位址和連接埠
		int reply = ftps.getReplyCode(); // 判斷是否連接成功
		if (!FTPReply.isPositiveCompletion(reply)) // FTP_SERVER_REFUSED
		{
			throw new ConnectException(server + " FTP server 拒絕連線.");
		}
		if (!ftps.login(username, password)) // 驗證使用者帳號和密碼
		{
			throw new ConnectException("登入帳號或密碼錯誤!");
		}
	}

	/**
	 * Must run after login, because each call sends a command on the session. PBSZ 0 has to come
	 * before PROT P, which encrypts the data connections as well; passive mode makes the client
	 * open those connections.
	 */
	private void setProperty(FTPSClient ftps) throws Exception {
		ftps.setFileType(FTP.BINARY_FILE_TYPE); // Set transfer file type as binary
		ftps.setUseEPSVwithIPv4(true); // Use EPSV with IPv4
		ftps.execPBSZ(0); // Set protection buffer size
		ftps.execPROT("P");

		ftps.enterLocalPassiveMode(); // Set passive mode transfer
		ftps.setFileTransferMode(FTP.STREAM_TRANSFER_MODE); // Set file transfer mode
	}

	private void logout(FTPSClient ftps) throws Exception {
		ftps.noop();
		ftps.logout();
	}

	/**
	 * The local file is opened before connecting, so a missing file throws FileNotFoundException
	 * to the caller instead of returning false; try-with-resources closes it even if the store is
	 * never reached.
	 */
	public boolean upload(String remoteFileName, String locaFileName) throws IOException {
		try (InputStream is = new FileInputStream(locaFileName)) {
			return handle(new FtpsInvoke() {
				@Override
				public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
					return upload(ftps, remoteFileName, is);
				}
			}, remoteFileName, is);
		}
	}

	/**
	 * The caller's stream is closed once the store is attempted, success or not, but it stays open
	 * if connecting or login fails first.
	 */
	public boolean upload(String remoteFileName, InputStream is) {
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return upload(ftps, remoteFileName, is);
			}
		}, remoteFileName, is);
	}

	/**
	 * The local file is created or truncated before connecting, so a bad local path throws here;
	 * the inner download closes the stream after retrieval.
	 */
	public boolean download(String remoteFileName, String locaFileName) throws FileNotFoundException {
		OutputStream os = new FileOutputStream(locaFileName);
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return download(ftps, remoteFileName, os);
			}
		}, remoteFileName, os);

	}

	public boolean download(String remoteFileName, OutputStream os) throws FileNotFoundException {
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return download(ftps, remoteFileName, os);
			}
		}, remoteFileName, os);
	}

	/**
	 * The directory path travels in handle's file-name slot; there is no local stream, hence null.
	 */
	public boolean mkdir(String remotePathName) {
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return mkdir(ftps, remoteFileName);
			}
		}, remotePathName, null);

	}

	public boolean deleteFile(String remoteFileName) {
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return deleteFile(ftps, remoteFileName);
			}
		}, remoteFileName, null);
	}

	/**
	 * Both names are captured by the callback, so handle gets null for its own file-name argument.
	 */
	public boolean rename(String fromName, String toName) {
		return handle(new FtpsInvoke() {
			@Override
			public <T> boolean doHandle(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
				return rename(ftps, fromName, toName);
			}
		}, null, null);
	}

	/**
	 * An empty result can mean an empty tree, a path not wrapped in slashes, or a failure that was
	 * only logged.
	 */
	public ArrayList<String> ListFiles(String pathName) {
		return handleResult(new FtpsInvokeResult() {
			@Override
			public ArrayList<String> doHandle(FTPSClient ftps, String pathName, String ext) throws Exception {
				return ListFiles(ftps, pathName);
			}
		}, pathName, null);
	}

	public ArrayList<String> ListFiles(String pathName, String ext) {
		return handleResult(new FtpsInvokeResult() {
			@Override
			public ArrayList<String> doHandle(FTPSClient ftps, String pathName, String ext) throws Exception {
				return ListFiles(ftps, pathName, ext);
			}
		}, pathName, ext);
	}

	public String getReplyMsg() {
		return ReplyMsg;
	}

	/*
	 * ----------------------Private Methods-------------
	 */
	private <T> boolean handle(FtpsInvoke ftpsInvoke, String remoteFileName, T localStream) {
		boolean success = false;
		FTPSClient ftps = null;

		String protocol = "TLS"; // TLS//SSL

		try {
			// Implicit mode starts TLS as soon as the socket opens, before any FTP command is
			// sent.
			ftps = new FTPSClient(true); // True for implicit mode
			ftps.setAuthValue(protocol);
			// UTF-8 on the control channel keeps non-ASCII remote file names intact.
			ftps.setControlEncoding("UTF-8");
			// Echoes commands and replies to standard output; the listener's true flag keeps the
			// login password out of that echo.
			if (interactiveMsg)
				ftps.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

			// FTPS實作開始
			this.connect(ftps);
			this.setProperty(ftps);
			// Only the inner download sends QUIT itself; the other operations end with the
			// disconnect below.
			success = ftpsInvoke.doHandle(ftps, remoteFileName, localStream);
			// FTPS實作結束

		} catch (Exception e) {
			// Every exception ends here, ConnectException included, so callers only see false; the
			// cause goes to the log and to stderr.
			logger.error(e.toString());
			e.printStackTrace();
		} finally {
			// Runs on every path and closes the socket; an IOException from it is logged, not
			// rethrown.
			if (ftps.isConnected()) {
				try {
					ftps.disconnect();
				} catch (IOException ex) {
					logger.error(ex.toString());
				}
			}
		}
		return success;
	}

	/**
	 * Same lifecycle as handle, but it logs out after the callback; on any exception it returns
	 * the empty list created up front, never null.
	 */
	private ArrayList<String> handleResult(FtpsInvokeResult ftpsInvoke, String pathName, String ext) {
		ArrayList<String> arFiles = new ArrayList<>();
		FTPSClient ftps = null;
		String protocol = "TLS"; // TLS//SSL
		try {
			ftps = new FTPSClient(true); // True for implicit mode
			ftps.setAuthValue(protocol);
			ftps.setControlEncoding("UTF-8");
			if (interactiveMsg)
				ftps.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));

			// FTPS實作開始
			this.connect(ftps);
			this.setProperty(ftps);
			arFiles = ftpsInvoke.doHandle(ftps, pathName, ext);
			this.logout(ftps);
			// FTPS實作結束
		} catch (Exception e) {
			logger.error(e.toString());
			e.printStackTrace();
		} finally {
			if (ftps.isConnected()) {
				try {
					ftps.disconnect();
				} catch (IOException ex) {
					logger.error(ex.toString());
				}
			}
		}
		return arFiles;
	}

	/**
	 * The stream is closed in finally, even when storeFile throws.
	 */
	private boolean upload(FTPSClient ftps, String remoteFileName, InputStream is) throws Exception {
		boolean success;
		try {
			success = ftps.storeFile(remoteFileName, is);
		} finally {
			is.close();
		}
		if (!success) {
			this.ReplyMsg = ftps.getReplyString();
		} else {
			this.ReplyMsg = null;
		}
		return success;
	}

	/**
	 * The public overloads always pass an OutputStream, which is what the cast relies on; the
	 * stream is closed whether or not retrieval succeeded.
	 */
	private <T> boolean download(FTPSClient ftps, String remoteFileName, T localStream) throws Exception {
		boolean success = ftps.retrieveFile(remoteFileName, (OutputStream) localStream);
		if (!success) {
			this.ReplyMsg = ftps.getReplyString();
		} else {
			this.ReplyMsg = null;
		}
		((OutputStream) localStream).close();
		// The session is ended here because handle does not log out.
		this.logout(ftps);
		return success;
	}

	private boolean mkdir(FTPSClient ftps, String remotePathName) throws Exception {
		boolean success = ftps.makeDirectory(remotePathName);
		if (!success) {
			this.ReplyMsg = ftps.getReplyString();
		} else {
			this.ReplyMsg = null;
		}
		return success;
	}

	private boolean deleteFile(FTPSClient ftps, String remoteFileName) throws IOException {
		boolean success = ftps.deleteFile(remoteFileName);

		if (!success) {
			this.ReplyMsg = ftps.getReplyString();
		} else {
			this.ReplyMsg = null;
		}
		return success;
	}

	private boolean rename(FTPSClient ftps, String fromName, String toName) throws IOException {
		boolean success = ftps.rename(fromName, toName);
		if (!success) {
			this.ReplyMsg = ftps.getReplyString();
		} else {
			this.ReplyMsg = null;
		}
		return success;
	}

	/**
	 * Depth-first walk. Each directory entry becomes a recursive call with its name and a trailing
	 * slash appended, so every returned path is absolute. Example: if /data/ holds a.txt and a
	 * folder sub containing b.csv, the result is /data/a.txt, then /data/sub/b.csv.
	 */
	private ArrayList<String> ListFiles(FTPSClient ftps, String pathName) throws IOException {
		// 遞迴取得所有檔案清單
		ArrayList<String> arFiles = new ArrayList<>();
		boolean success;

		// Names are appended directly, so the trailing slash is required; a malformed path returns
		// empty without a server call and leaves ReplyMsg as it was.
		if (pathName.startsWith("/") && pathName.endsWith("/")) // 只處理格式正確的目錄
		{
			String directory = pathName;
			// Recursion moves the working directory deeper, which is why the listing is taken
			// right after this call.
			success = ftps.changeWorkingDirectory(directory); // 變更工作目錄
			if (success) {
				FTPFile[] ftpFiles = ftps.listFiles();
				for (FTPFile file : ftpFiles) {
					// Entries that are neither plain files nor directories, such as symbolic
					// links, are skipped.
					if (file.isFile()) {
						arFiles.add(directory + file.getName());
					} else if (file.isDirectory()) {
						ArrayList<String> subFiles = ListFiles(ftps, directory + file.getName() + "/"); // 遞迴處理
						for (String subFile : subFiles) {
							arFiles.add(subFile);
						}
					}
				}
				// A finished walk clears ReplyMsg even if some subdirectory could not be opened
				// deeper down.
				this.ReplyMsg = null;
				return arFiles;
			} else {
				// A directory that cannot be entered records the reply and yields an empty list,
				// which the parent merges as nothing.
				this.ReplyMsg = ftps.getReplyString();
			}
		}
		return arFiles;
	}

	/**
	 * Same walk, but it keeps only names ending with ext; with ext .csv, the /data/ example yields
	 * only /data/sub/b.csv.
	 */
	private ArrayList<String> ListFiles(FTPSClient ftps, String pathName, String ext) throws IOException {
		// 遞迴取得符合副檔名的檔案清單
		ArrayList<String> arFiles = new ArrayList<>();
		boolean success;

		if (pathName.startsWith("/") && pathName.endsWith("/")) // 只處理格式正確的目錄
		{
			String directory = pathName;
			success = ftps.changeWorkingDirectory(directory); // 變更工作目錄

			if (success) {
				FTPFile[] ftpFiles = ftps.listFiles();
				for (FTPFile file : ftpFiles) {
					if (file.isFile()) {
						// Plain suffix match and case-sensitive, so a file ending in .CSV is not
						// matched by .csv.
						if (file.getName().endsWith(ext)) {
							arFiles.add(directory + file.getName());
						}
					} else if (file.isDirectory()) {
						ArrayList<String> subFiles = ListFiles(ftps, directory + file.getName() + "/", ext); // 遞迴處理
						for (String subFile : subFiles) {
							// The recursive results are already filtered, so every entry here
							// passes this check again.
							if (subFile.endsWith(ext)) {
								arFiles.add(subFile);
							}
						}
					}
				}
				this.ReplyMsg = null;
				return arFiles;
			} else {
				this.ReplyMsg = ftps.getReplyString();
			}
		}

		return arFiles;
	}
}
