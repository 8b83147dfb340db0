/*
 * Selection listener on MfpImportDialog's clear button that calls refreshFileList, which rebuilds
 * the table and checks each row again.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {

	final MfpImportDialog owner;
	
	RefreshSelectionAdapter(MfpImportDialog owner) {
		
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent event) {
		
		this.owner.refreshFileList();
	}
}
