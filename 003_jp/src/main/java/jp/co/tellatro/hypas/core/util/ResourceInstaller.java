package jp.co.tellatro.hypas.core.util;

import java.io.File;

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
			parent.mkdirs();
		}
	}

	/**
	 * データベースのパスを返す
	 * @return パス
	 */
	public String getTargetPath() {
		String location = ResourceInstaller.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		return new File(new File(location).getParentFile(), DB_NAME).getPath();
	}
}
