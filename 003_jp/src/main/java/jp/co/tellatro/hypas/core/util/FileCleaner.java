/*
 * Deletes a file, or a folder together with everything under it, depth-first.
 */
package jp.co.tellatro.hypas.core.util;

import java.io.File;

/**
 * ファイル・フォルダの削除
 */
public class FileCleaner {

	/**
	 * 指定したファイル、またはフォルダを中身ごと削除する
	 * @param file 削除対象
	 * @return 削除できた場合true
	 */
	public boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles gives null for a plain file; failures on children are ignored, but a folder
		// left non-empty then makes the final delete return false.
		File[] children = file.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				delete(children[i]);
			}
		}
		return file.delete();
	}
}
