/*
 * Returns the value of the first selected entry in the project's debug browser settings, or null
 * when the settings use the default or nothing is selected.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

/**
 * デバッグブラウザ設定で選択されたURLの取得
 */
public class SelectedValueReader {

	/**
	 * 選択されたURLを返す
	 * @param project プロジェクト
	 * @return URL（既定の設定を使う場合、または選択がない場合はnull）
	 */
	public String getSelectedValue(IProject project) {
		DebugBrowserSettings settings = new DebugBrowserSettings(project);
		if (settings.isUseDefault()) {
			return null;
		}
		ArrayList entries = settings.getEntries();
		for (int i = 0; i < entries.size(); i++) {
			ChoiceItem item = (ChoiceItem) entries.get(i);
			if (item.isSelected()) {
				return item.getValue();
			}
		}
		return null;
	}
}
