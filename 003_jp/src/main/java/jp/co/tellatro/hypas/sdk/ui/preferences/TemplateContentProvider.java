/*
 * Feeds the template table from a TemplateStore. inputChanged records the store passed to
 * setInput, and getElements returns its template data without deleted entries. getElements
 * therefore needs setInput to have run first, and dispose drops the store reference.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*******************************************************************************
 * テンプレートの内容をテーブルにセットする。
 ******************************************************************************/
class TemplateContentProvider implements IStructuredContentProvider {
	TemplateStore store;
	final WebpartsTemplatesPreferencePage page;
	TemplateContentProvider(WebpartsTemplatesPreferencePage page) { this.page = page; }
	public Object[] getElements(Object inputElement) {
		return store.getTemplateData(false);
	}
	public void dispose() { this.store = null; }
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.store = (TemplateStore)newInput;
	}
}
