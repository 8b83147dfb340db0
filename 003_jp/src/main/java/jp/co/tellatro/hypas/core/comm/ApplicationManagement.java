package jp.co.tellatro.hypas.core.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * MFPのアプリケーション管理（インストール、アクティベーション、アンインストール）
 * A command is a text line ("@APP INSTALL size", "@APP ACTIVATE serial appId key",
 * "@APP UNINSTALL appId"), followed by the package bytes for an install. It is sent to the
 * printer URL as the document of an IPP Print-Job request (RFC 8010) over HTTP(S).
 */
public class ApplicationManagement {

	private static final String COMMAND_PREFIX = "@APP "; //$NON-NLS-1$
	private static final String CRLF = "\r\n"; //$NON-NLS-1$
	private static final String CHARSET = "US-ASCII"; //$NON-NLS-1$

	private String urlStr = null;

	/**
	 * 送信先URLを設定する（例: https://host:443/printers/lp1）
	 */
	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	/**
	 * インストールコマンドとパッケージを合わせたデータを作成する
	 * @param instPkgFile パッケージファイル
	 * @return 送信データ
	 * @throws IOException ファイルが読めない場合
	 */
	public byte[] getInstPackByteArrayWithPrsc(String instPkgFile) throws IOException {
		File file = new File(instPkgFile);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The size is the package length in bytes, and the package follows straight after the
		// CRLF. For a 2048-byte file the data is "@APP INSTALL 2048\r\n" then 2048 bytes.
		out.write(command("INSTALL " + file.length())); //$NON-NLS-1$
		// A missing file ends here with FileNotFoundException, after the command line has already
		// been written to the buffer.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * アクティベーションコマンドを作成する（キーがnullの場合はキーなし）
	 */
	public byte[] createPrsc4Activate(String serialNo, String appId, String activationKey) throws IOException {
		// A null key leaves out both the key and its leading space.
		return command("ACTIVATE " + serialNo + " " + appId + (activationKey == null ? "" : " " + activationKey)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * アンインストールコマンドを作成する
	 */
	public byte[] createPrsc4Uninstall(String appId) throws IOException {
		return command("UNINSTALL " + appId); //$NON-NLS-1$
	}

	private byte[] command(String text) throws IOException {
		// Characters outside US-ASCII become '?' in the command line.
		return (COMMAND_PREFIX + text + CRLF).getBytes(CHARSET);
	}

	/**
	 * データをIPP Print-Jobとして送信する
	 * @param data 送信データ
	 * @throws IOException 送信できない場合、またはMFPが要求を拒否した場合
	 */
	public void postData(byte[] data) throws IOException {
		// setUrlStr must be called first. A null URL fails here.
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST"); //$NON-NLS-1$
		conn.setRequestProperty("Content-Type", "application/ipp"); //$NON-NLS-1$ //$NON-NLS-2$
		OutputStream out = conn.getOutputStream();
		try {
			out.write(createPrintJobRequest(data));
		} finally {
			out.close();
		}
		int code = conn.getResponseCode();
		// Only HTTP 200 counts. The IPP status is checked after that.
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code); //$NON-NLS-1$
		}
		InputStream in = conn.getInputStream();
		try {
			// IPP response: version (2 bytes), then the status code; 0x0000-0x00FF are successes.
			int status = (in.read() < 0 || in.read() < 0) ? -1 : (in.read() << 8) | in.read();
			if (status < 0 || status > 0x00FF) {
				throw new IOException("IPP status " + Integer.toHexString(status)); //$NON-NLS-1$
			}
		} finally {
			in.close();
		}
	}

	/**
	 * One request goes per connection, so the request-id can stay fixed at 1.
	 */
	byte[] createPrintJobRequest(byte[] document) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeShort(0x0101);   // IPP/1.1
		out.writeShort(0x0002);   // Print-Job
		out.writeInt(1);          // request-id
		out.writeByte(0x01);      // operation-attributes-tag
		// IPP needs attributes-charset and attributes-natural-language first in the operation
		// group, so this order must stay.
		writeAttribute(out, 0x47, "attributes-charset", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
		writeAttribute(out, 0x48, "attributes-natural-language", "en"); //$NON-NLS-1$ //$NON-NLS-2$
		writeAttribute(out, 0x45, "printer-uri", urlStr.replaceFirst("^http", "ipp")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		writeAttribute(out, 0x49, "document-format", "application/octet-stream"); //$NON-NLS-1$ //$NON-NLS-2$
		out.writeByte(0x03);      // end-of-attributes-tag
		out.write(document);
		out.flush();
		return buffer.toByteArray();
	}

	/**
	 * Each attribute is written as tag, 2-byte name length, name, 2-byte value length, value.
	 * DataOutputStream writes the lengths big-endian.
	 */
	private void writeAttribute(DataOutputStream out, int tag, String name, String value) throws IOException {
		byte[] nameBytes = name.getBytes(CHARSET);
		byte[] valueBytes = value.getBytes("UTF-8"); //$NON-NLS-1$
		out.writeByte(tag);
		out.writeShort(nameBytes.length);
		out.write(nameBytes);
		out.writeShort(valueBytes.length);
		out.write(valueBytes);
	}
}
