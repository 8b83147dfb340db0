/*
 * Looks up an installed bundle by its symbolic ID and returns its version text, such as "1.0.0";
 * an unknown ID gives an empty string.
 */
package jp.co.tellatro.hypas.core.util;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * プラグインのバージョン取得
 */
public class PluginVersionUtil {

	/**
	 * 指定したプラグインのバージョンを返す
	 * @param pluginId プラグインID
	 * @return バージョン（プラグインがない場合は空文字）
	 */
	public String getPluginVersion(String pluginId) {
		Bundle bundle = Platform.getBundle(pluginId);
		if (bundle == null) {
			return ""; //$NON-NLS-1$
		}
		return bundle.getVersion().toString();
	}
}
