/*
 * Reads development package files. extractJar skips a fixed header and writes the rest to a
 * temporary zip. It opens that zip with a password decrypted from the embedded bytes and buffers
 * the first .jar entry into a JarInfo. readVersion and readApplicationId skip a 20-byte prefix and
 * parse the application header with DataConverter. I/O failures return null instead of
 * propagating, and JarInfo keeps the jar bytes in memory, so its stream can be opened again any
 * number of times.
 */
package jp.co.tellatro.packagingTool.UI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.util.Base64;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.archive.zip.ZipArchive;
import jp.archive.zip.ZipEntry;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.KsfAppHeader;
import jp.co.tellatro.packagingTool.util.FileUtil;

public class PkgInfoExtractor {

	/**
	 * The name is fixed once per class load, so every extraction in one run reuses the same file
	 * in the working directory.
	 */
	private static final String tempZipName = ".~$$" + System.currentTimeMillis() + ".zip";
	/**
	 * 暗号化されたパスワード
	 */
	private static byte[] keyData = new byte[] { /* placeholder */ };
	/**
	 * DES暗号鍵
	 */
	private static byte[] desKey = { 0, 0, 0, 0, 0, 0, 0, 0 /* placeholder */ };

	/**
	 * 開発版パッケージファイルからJarファイルを取得する
	 * 
	 * @param pkgPath 開発版パッケージファイルデータのパス
	 * @return JARの情報
	 */
	public JarInfo extractJar(String pkgPath) {

		JarInfo retInfo = null;
		FileInputStream fis = null;
		File zipFile = null;

		try {
			fis = new FileInputStream(new File(pkgPath));

			// 先頭のヘッダ部分をスキップ
			fis.skip(0xFFC);

			// 残りのデータをZipファイルとして書き出す
			zipFile = new File(tempZipName);
			// Everything after the skipped 0xFFC header bytes is copied out, and ZipArchive then
			// opens the copy as a file.
			FileOutputStream fos = new FileOutputStream(zipFile);
			FileUtil.transfer(fis, fos, false);
			fos.close();

			// Zipを開きパスワードを設定
			ZipArchive zas = new ZipArchive(zipFile);
			// The password is produced by decrypting keyData with DES under desKey; an empty
			// keyData or any cipher error yields an empty password.
			SecretKeySpec desKeySpec = new SecretKeySpec(desKey, "DES");
			String encPassword = decrypt(keyData, desKeySpec);
			zas.setPassword(encPassword.getBytes());
			Iterator it = zas.entryIterator();
			while (it.hasNext()) {
				ZipEntry zipEntry = (ZipEntry) it.next();
				String fname = zipEntry.getName();
				// Only the name suffix is matched, and JarInfo keeps just the last path component
				// of the entry name.
				if (fname.endsWith(".jar")) {
					// 最初に見つかったJarを使用する
					retInfo = new JarInfo(new File(fname).getName(), zas.getInputStream(zipEntry));
					break;
				}
			}
			// JarInfo has already copied the entry's bytes in its constructor, so the archive can
			// be closed before the method returns.
			zas.close();

		} catch (IOException e) {
			// 何もしない
		} finally {

			// Runs on success and on failure, so the temporary zip is removed whenever it was
			// created.
			if (zipFile != null && zipFile.exists()) {
				zipFile.delete();
			}

			try {
				// fis is null when the package could not be opened; the exception this raises is
				// swallowed.
				fis.close();
			} catch (Exception e) {
				// 何もしない
			}

		}

		// null when the file could not be read or contained no .jar entry.
		return retInfo;
	}

	public static String readVersion(String pkgPath) {

		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new FileInputStream(pkgPath));

			// パッケージファイルヘッダを読み飛ばす
			dis.skip(20);

			DataConverter cvt = new DataConverter();
			// The header is parsed straight from the stream, which now sits just after the 20
			// skipped bytes.
			KsfAppHeader header = cvt.inputStreamToKsfAppHeader(dis);
			KsfAppData appData = header.getAppVo();

			return appData.appVersion;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
	}

	public static String readApplicationId(String pkgPath) {

		DataInputStream dis = null;

		try {
			dis = new DataInputStream(new FileInputStream(pkgPath));

			// パッケージファイルヘッダを読み飛ばす
			dis.skip(20);

			DataConverter cvt = new DataConverter();
			// Same layout and steps as readVersion; only the returned field differs.
			KsfAppHeader header = cvt.inputStreamToKsfAppHeader(dis);
			KsfAppData appData = header.getAppVo();

			return appData.appId;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
		}
	}

	private String decrypt(byte[] crypt, Key key) {
		if (crypt == null || crypt.length == 0) {
			return "";
		}
		// Decryption runs in stages: the bytes are read as text, decodeString maps that text to
		// Base64, and the Base64 is MIME-decoded, decrypted with DES/ECB/PKCS5Padding and read as
		// UTF-8.
		String cryptStr = new String(crypt);
		String decStr = decodeString(cryptStr);
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] decData = Base64.getMimeDecoder().decode(decStr);
			byte[] returnData = cipher.doFinal(decData);
			String returnStr = new String(returnData, "UTF8");
			return returnStr;
		}
		catch (Exception e) {
			// Any failure, such as a wrong key or bad padding, gives an empty string instead of an
			// exception.
			return "";
		}
	}

	private static String decodeString(String str) {
		if (str.startsWith("OBF:")) {
			str = str.substring(4);
		}

		// Only one byte is written per four characters, so the buffer is larger than needed; pos
		// counts the bytes actually written.
		byte[] out = new byte[str.length() / 2];
		int pos = 0;

		// Each four characters form one base-36 number, whose high and low bytes are summed,
		// reduced by 254 and halved. For example, a group worth 51300 splits into 200 and 100,
		// giving (200+100-254)/2 = 23.
		for (int i = 0; i < str.length(); i += 4) {
			String i0 = str.substring(i, i + 4);
			int i1 = Integer.parseInt(i0, 36);
			int i2 = i1 / 256;
			int i3 = i1 % 256;
			out[pos++] = (byte) ((i2 + i3 - 254) / 2);
		}
		String value = new String(out, 0, pos);
		return value;
	}

	/**
	 * Jarファイルの情報
	 * 
	 */
	public static class JarInfo {

		/**
		 * 開発版パッケージに含まれるファイルのパス
		 */
		private String path;

		/**
		 * jarのデータ
		 */
		private ByteArrayOutputStream jarBytes;

		/**
		 * <p>
		 * 引数のデータからJarファイルを生成する
		 * </p>
		 * 
		 * @param path 開発版パッケージに含まれるファイルのパス
		 * @param stream jarのデータ
		 * @throws IOException
		 */
		public JarInfo(String path, InputStream stream) throws IOException {
			// The path passed in is a bare file name, so the canonical path resolves it against
			// the working directory.
			this.path = new File(path).getCanonicalPath();
			// The whole jar is read into memory here, which lets the source archive be closed
			// afterward.
			this.jarBytes = FileUtil.copyStream(stream);
		}

		public String getPath() {
			return path;
		}

		public InputStream getJarStream() {
			// Each call returns a new stream starting at zero over a fresh copy of the bytes, so
			// getJarHash and runPackaging never share a read position.
			return new ByteArrayInputStream(jarBytes.toByteArray());
		}
	}
}
