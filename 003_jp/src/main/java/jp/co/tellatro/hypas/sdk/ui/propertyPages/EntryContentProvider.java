/*
 * Supplies the entry viewer's rows by turning the input object, which must be a java.util.List,
 * into an array.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * リストの内容提供プロバイダ
 */
class EntryContentProvider implements IStructuredContentProvider {
	final DebugBrowserSettingPage page;

	EntryContentProvider(DebugBrowserSettingPage page) {
		this.page = page;
	}

	/** @see IStructuredContentProvider#getElements(Object)  */
	public Object[] getElements(Object inputElement) {
		// A new array is built on every call, so the viewer sees the list's current contents;
		// input of any other type fails with a ClassCastException.
		return ((List)inputElement).toArray();
	}

	/** @see IStructuredContentProvider#inputChanged(Viewer, Object, Object) */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}

	/** @see IStructuredContentProvider#dispose() */
	public void dispose() {
		// do nothing
	}

}
