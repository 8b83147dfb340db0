/*
 * Writes a boolean into the instance-scope preferences of the Eclipse resources plug-in and
 * flushes them to disk at once.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * ワークスペース（org.eclipse.core.resources）の設定。<br>
 */
class WorkspacePreferences {

	/**
	 * 真偽値の設定を保存する
	 * @param key キー（例: description.autobuilding）
	 * @param value 値
	 */
	void setBooleanPreference(String key, boolean value) {
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES);
		prefs.putBoolean(key, value);
		try {
			// If flushing fails, the trace is printed and the value stays only in the in-memory
			// preference node.
			prefs.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
