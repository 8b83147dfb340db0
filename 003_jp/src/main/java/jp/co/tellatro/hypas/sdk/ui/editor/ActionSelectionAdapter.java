/*
 * Selection listener whose every widget selection calls browseDevPkgFile on the owning
 * PropertiesEditorDialog and does nothing else.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ActionSelectionAdapter extends SelectionAdapter {

	final PropertiesEditorDialog owner;
	
	public ActionSelectionAdapter(PropertiesEditorDialog owner) {
		
		this.owner = owner;
	}
	
	public void widgetSelected(SelectionEvent event) {
		
		this.owner.browseDevPkgFile();
	}
}
