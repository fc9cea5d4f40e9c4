/*
 * Gives callers a thin facade over FtpsTemplate. Each method passes its arguments through
 * unchanged and returns the template's result, so every call opens, uses and closes its own FTPS
 * connection. The template is built once in the constructor and keeps the server, port and
 * credentials for the object's lifetime. It also keeps the last reply message, which getReplyMsg
 * reads after a call that failed.
 */
package lib.tools.extra.ftps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FtpsClientUtil {
	FtpsTemplate ftpsTemplate;

	/**
	 * Builds a client from fixed built-in connection settings; the host assigned second replaces
	 * the first.
	 */
	public FtpsClientUtil() {
		String server = "192.168.6.15"; // 內網 IP
		server = "ftps.example";
		int port = 990;
		String username = "YOUR_USERNAME";
		String password = "YOUR_PASSWORD";

		ftpsTemplate = new FtpsTemplate(server, port, username, password);
	}

	/**
	 * Nothing is checked here; a wrong host or login only shows up when the first operation
	 * connects.
	 */
	public FtpsClientUtil(String server, int port, String username, String password) {

		ftpsTemplate = new FtpsTemplate(server, port, username, password);
	}

	public void setInteractiveMsg(boolean interactiveMsg) {
		ftpsTemplate.setInteractiveMsg(interactiveMsg);
	}

	public boolean upload(String remoteFileName, String locaFileName) throws IOException {
		return ftpsTemplate.upload(remoteFileName, locaFileName);
	}

	public boolean upload(String remoteFileName, InputStream is) {
		return ftpsTemplate.upload(remoteFileName, is);
	}

	public boolean download(String remoteFileName, String locaFileName) throws FileNotFoundException {
		return ftpsTemplate.download(remoteFileName, locaFileName);
	}

	public boolean download(String remoteFileName, OutputStream os) throws FileNotFoundException {
		return ftpsTemplate.download(remoteFileName, os);
	}

	public boolean rename(String fromName, String toName) {
		return ftpsTemplate.rename(fromName, toName);
	}

	public boolean deleteFile(String remoteFileName) {
		return ftpsTemplate.deleteFile(remoteFileName);
	}

	public boolean mkdir(String remotePathName) {
		return ftpsTemplate.mkdir(remotePathName);
	}

	/**
	 * The path must start and end with /, otherwise an empty list comes back without contacting
	 * the server.
	 */
	public ArrayList<String> ListFiles(String remotePathName) {
		return ftpsTemplate.ListFiles(remotePathName);
	}

	public ArrayList<String> ListFiles(String remotePathName, String ext) {
		return ftpsTemplate.ListFiles(remotePathName, ext);
	}

	public String getReplyMsg() {
		return ftpsTemplate.getReplyMsg();
	}
}
