/*
 * Selection listener for the template viewer that hands the chosen row's node to the page and
 * shows its description in the read-only text box.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * テンプレートを選択したときのリスナ。<br>
 * <p>
 * テンプレートテーブルが選択された場合：選択した要素に応じた説明文を表示する。
 * </p>
 *
 */
class TemplateSelectionListener implements ISelectionChangedListener {
	final TemplateSelectionPage page;

	/**
	 * コンストラクタ<br>
	 * @param page
	 */
	TemplateSelectionListener(TemplateSelectionPage page) {
		super();
		this.page = page;
	}

	/* (non-Javadoc)
	 * selectionChanged
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection)event.getSelection();
		TemplateItem item = (TemplateItem)sel.getFirstElement();
		// An empty selection gives null here, and the previous node and text are kept.
		if (item == null) {
			return;
		}
		// The node is stored in the page too, so TemplateToggleListener can restore it when the
		// checkbox is checked again.
		page.selectedNode = item.getNode();
		page.setSelectedNode(page.selectedNode);

		//説明文を設定する
		String description = item.getDescription();
		page.templateDescription.setText(description);
	}

}
