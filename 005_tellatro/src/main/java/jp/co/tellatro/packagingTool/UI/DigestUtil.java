/*
 * Checks whether the self-test hash stored in an application code file matches the SHA-1 digest of
 * the first jar found in a development package. getSelfTestHash parses the stored hex text into
 * bytes, and getJarHash digests the jar stream that PkgInfoExtractor extracts. isHashEqual
 * compares the two and treats an unreadable file on either side as a mismatch.
 */
package jp.co.tellatro.packagingTool.UI;

import java.io.IOException;
import java.security.MessageDigest;

import jp.co.tellatro.packagingTool.AppCode;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.util.DataUtil;

public class DigestUtil {

	/**
	 * 自己検査値の抽出
	 * 
	 * @param fileName アプリケーションコードのパス
	 * @return 自己検査値（読めなかった場合はnull）
	 */
	public static byte[] getSelfTestHash(String fileName) {

		byte[] result = null;

		try {
			DataConverter cvt = new DataConverter();
			AppCode app = cvt.fileToAppCode(fileName);
			String sth = app.selfTestHash;
			// A missing or empty hash gives an empty array, while null is kept for an application
			// code file that could not be read.
			if (sth == null || sth.length() == 0) {
				result = new byte[0];
			} else {
				// Each pair of hex digits becomes one byte, so "0aff" gives 2 bytes, 0x0a and
				// (byte)0xff.
				int size = sth.length() / 2;
				byte[] retk = new byte[size];
				int j = 0;
				for (int i = 0; i < sth.length(); i += 2) {
					retk[j++] = (byte) Integer.parseInt(sth.substring(i, i + 2), 16);
				}
				result = retk;
			}

		} catch (IOException e) {
			// データを読めなかった場合には自己検査値は
			// 不一致とする
		}

		return result;
	}

	/**
	 * Jarのハッシュ取得
	 * 
	 * @param pkgFile パッケージファイルのパス
	 * @return JarのSHA-1ハッシュ（取得できない場合はnull）
	 */
	public static byte[] getJarHash(String pkgFile) {

		PkgInfoExtractor extractor = new PkgInfoExtractor();
		PkgInfoExtractor.JarInfo info = extractor.extractJar(pkgFile);

		if (info != null) {
			return DataUtil.digestStream(info.getJarStream(), "", "SHA-1");
		} else {
			return null;
		}
	}

	/**
	 * 自己検査値の照合結果取得
	 * 
	 * @param fileName アプリケーションコードのパス
	 * @param pkgFile パッケージファイルのパス
	 * @return 一致した場合true
	 */
	public static boolean isHashEqual(String fileName, String pkgFile) {

		byte[] sth = getSelfTestHash(fileName);
		byte[] hjar = getJarHash(pkgFile);

		if (sth == null || hjar == null) {
			return false;
		} else {
			// isEqual compares both length and contents, so hashes of different lengths never
			// match.
			return MessageDigest.isEqual(sth, hjar);
		}
	}
}
