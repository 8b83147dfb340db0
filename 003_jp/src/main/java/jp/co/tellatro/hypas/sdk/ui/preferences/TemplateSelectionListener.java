/*
 * On a table selection event, enables the page's Edit button and shows the selected template's
 * pattern in the read-only preview. It takes the template from the page's getSelectedData.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/*******************************************************************************
 * ユーザが選択したテンプレートの情報を表示する。
 ******************************************************************************/
class TemplateSelectionListener implements Listener {
	final WebpartsTemplatesPreferencePage page;
	TemplateSelectionListener(WebpartsTemplatesPreferencePage page) { this.page = page; }
	public void handleEvent(Event event) {
		page.setEditEnabled(true);
		TemplatePersistenceData data = page.getSelectedData();
		page.setPreviewText(data.getTemplate().getPattern());
	}
}
