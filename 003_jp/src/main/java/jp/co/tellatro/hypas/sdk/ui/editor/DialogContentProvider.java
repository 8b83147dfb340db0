/*
 * Content provider for MfpImportDialog's file table: the input must be a List, whose elements
 * become rows in list order, and a non-List input makes getElements throw ClassCastException.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class DialogContentProvider implements IStructuredContentProvider {
	
	final MfpImportDialog owner;
	
	DialogContentProvider(MfpImportDialog owner) {
		
		this.owner = owner;
	}
	
	public Object[] getElements(Object inputElement) {
		
		return ((List<?>) inputElement).toArray();
	}
	
	public void dispose() {
	
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	
	}
}
