/*
 * Runs the page's editTemplate for any SWT event it is registered for; the page hooks it to the
 * Edit button's Selection event. Exceptions are printed and not rethrown.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/*******************************************************************************
 * ユーザがテンプレートを編集する。
 ******************************************************************************/
class EditTemplateListener implements Listener {
	final WebpartsTemplatesPreferencePage page;
	EditTemplateListener(WebpartsTemplatesPreferencePage page) { this.page = page; }
	public void handleEvent(Event event) {
		try {
			page.editTemplate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
