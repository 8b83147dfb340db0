/*
 * Shows each template in the list by the name of its TemplateItem.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * テンプレート一覧の表示名（TemplateItemの名前）を提供する。<br>
 */
class TemplateLabelProvider extends LabelProvider {
	final TemplateSelectionPage page;

	TemplateLabelProvider(TemplateSelectionPage page) {
		this.page = page;
	}

	public String getText(Object element) {
		// Every element must be a TemplateItem; any other type throws ClassCastException.
		return ((TemplateItem) element).getName();
	}
}
