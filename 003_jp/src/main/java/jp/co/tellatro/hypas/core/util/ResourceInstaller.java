package jp.co.tellatro.hypas.core.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 宛先データベースの配置
 * The database "resourcesDB" lies beside the plug-in jars, where the Ant task RemoteInstall
 * also reads it.
 */
public class ResourceInstaller {

	/** データベースフォルダ名 */
	public static final String DB_NAME = "resourcesDB"; //$NON-NLS-1$

	/**
	 * データベースの配置先フォルダを用意する
	 */
	public void install() {
		File parent = new File(getTargetPath()).getParentFile();
		if (parent != null && !parent.exists()) {
			// Only the parent folder is made; the database folder itself is not created here.
			parent.mkdirs();
		}
	}

	/**
	 * データベースのパスを返す
	 * @return パス
	 */
	public String getTargetPath() {
		URL url = ResourceInstaller.class.getProtectionDomain().getCodeSource().getLocation();
		String location = url.getPath();
		try {
			// toURI decodes escapes such as %20. The raw URL path is used when the location is not
			// a file URI.
			location = new File(url.toURI()).getPath();
		} catch (URISyntaxException e) {
			// URIに変換できない場合はURLのパスを使う
		} catch (IllegalArgumentException e) {
			// fileスキーム以外の場合はURLのパスを使う
		}
		// The database folder is a sibling of the plug-in jar or folder.
		return new File(new File(location).getParentFile(), DB_NAME).getPath();
	}
}
