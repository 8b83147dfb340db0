/*
 * Stores an initial date under the SDK plugin's configuration-scope node only once. The date is
 * written only when the "data0" key is empty, using ExportConfirmer's date. Later runs keep the
 * first stored value. Any failure is printed and not thrown.
 */
package jp.co.tellatro.hypas.core;

import jp.co.tellatro.hypas.core.license.ExportConfirmer;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class HyPASPreferenceInitializer extends AbstractPreferenceInitializer {





	public HyPASPreferenceInitializer() {
		super();
	}

	public void initializeDefaultPreferences() {
		try {
			ConfigurationScope scope = new ConfigurationScope();
			IEclipsePreferences prefs = scope.getNode(Activator.SDK_PLUGIN_ID);

			String initDate = prefs.get("jp.co.tellatro.hypas.core.data0","");
			if(initDate.equals(""))
			{
				initDate = new ExportConfirmer().getInitialDate();
				prefs.put("jp.co.tellatro.hypas.core.data0", initDate);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
