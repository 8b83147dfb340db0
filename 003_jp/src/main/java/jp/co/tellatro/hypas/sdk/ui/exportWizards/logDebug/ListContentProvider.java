/*
 * Supplies a viewer's elements by turning its input, which must be a java.util.List, into an
 * array; the lifecycle callbacks do nothing.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class ListContentProvider implements IStructuredContentProvider {
	final ConditionListDialog page;
	
	ListContentProvider( ConditionListDialog page) {
		this.page = page;
	}
	
	/**
	 * ListをElementとして渡します．
	 */
	public Object[] getElements(Object listView) {
		// Viewをリストにキャスト
		return ((List) listView).toArray();
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object arg1, Object arg2) {
	}

}
