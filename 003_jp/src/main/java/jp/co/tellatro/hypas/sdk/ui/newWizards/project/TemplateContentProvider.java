/*
 * Content provider for the template table: it treats the viewer input as a List and returns its
 * elements as an array.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * プロジェクトテンプレート選択ページにおける、テンプレート一覧の提供を行う。<br>
 *
 */
class TemplateContentProvider implements IStructuredContentProvider {
	final TemplateSelectionPage page;

	TemplateContentProvider(TemplateSelectionPage page) {
		super();
		this.page = page;
	}

	/* (non-Javadoc)
	 * getElements
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The input must be a List; TemplateSelectionPage sets its templates ArrayList, so each
		// element is a TemplateItem.
		List list = (List)inputElement;
		return list.toArray();
	}

	/* (non-Javadoc)
	 * dispose
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * inputChanged
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
