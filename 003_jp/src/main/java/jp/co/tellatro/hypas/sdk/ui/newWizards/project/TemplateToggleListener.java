/*
 * Checkbox listener that enables the template table while the box is checked and sets the page's
 * selected node to match.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * テンプレートを選択/非選択を切り替えたときのリスナ。<br>
 * <p>
 * テンプレートテーブルは選択時のみ有効
 * </p>
 *
 */
class TemplateToggleListener extends SelectionAdapter {
	final TemplateSelectionPage page;

	TemplateToggleListener(TemplateSelectionPage page) {
		super();
		this.page = page;
	}

	/* (non-Javadoc)
	 * widgetSelected
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		boolean state = page.useTemplateButton.getSelection();
		page.templateTable.setEnabled(state);
		// Checking restores the last picked node, which may be null; clearing sets null, so the
		// wizard's template type becomes 0.
		if(state){
			page.setSelectedNode(page.selectedNode);
		}else{
			page.setSelectedNode(null);
		}
	}
}
