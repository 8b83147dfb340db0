/*
 * Button listener that asks its export page to select the project currently stored in the page's
 * project field.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProjectActionListener extends SelectionAdapter {
	final AbstractProjectExportPage owner;

	ProjectActionListener(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// owner.project is the field ProjectSelectionListener writes when the table selection
		// changes.
		owner.selectProject(owner.project);
	}
}
