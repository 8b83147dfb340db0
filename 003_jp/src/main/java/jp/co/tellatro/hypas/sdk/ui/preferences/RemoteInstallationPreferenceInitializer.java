/*
 * Registers defaults for the remote installation settings: SNMP timeout 5, retries 1 and SSL port
 * 443. RemoteInstallationPreferencePage reads these keys and resets its spinners to them on
 * Restore Defaults.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class RemoteInstallationPreferenceInitializer
		extends
			AbstractPreferenceInitializer {
	public RemoteInstallationPreferenceInitializer() {
	}

	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getInstance().getPreferenceStore();
		store.setDefault("RemoteInstallationPreferencePage.snmp.timeout", 5);
		store.setDefault("RemoteInstallationPreferencePage.snmp.retries", 1);
		store.setDefault("RemoteInstallationPreferencePage.ssl.port", 443);
	}
}
