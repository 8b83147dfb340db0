/*
 * Forwards a double-click in the template viewer to the page's editTemplate, so a double-click
 * runs the same editing path as the Edit button. Any exception thrown while editing is printed and
 * swallowed.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

/*******************************************************************************
 * ユーザがダブルクリックでテンプレートを編集する。
 ******************************************************************************/
class EditDoubleClickListener implements IDoubleClickListener {
	final WebpartsTemplatesPreferencePage page;
	EditDoubleClickListener(WebpartsTemplatesPreferencePage page) { this.page = page; }
	public void doubleClick(DoubleClickEvent event) {
		try {
			page.editTemplate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
