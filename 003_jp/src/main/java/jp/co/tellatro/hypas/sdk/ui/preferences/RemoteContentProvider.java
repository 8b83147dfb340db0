/*
 * Supplies table rows from a List given as the viewer input, converting it to an array on each
 * getElements call. Any input that is not a java.util.List makes the cast throw
 * ClassCastException. Input changes and disposal need no work here.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/*******************************************************************************
 * 入力のリストの要素をビューアに渡す。
 ******************************************************************************/
class RemoteContentProvider implements IStructuredContentProvider {
	final RemoteInstallationPreferencePage page;
	RemoteContentProvider(RemoteInstallationPreferencePage page) { this.page = page; }
	public Object[] getElements(Object inputElement) {
		return ( (List<?>)inputElement).toArray();
	}
	public void dispose() {}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
