/*
 * Selection listener for the export page's project table: it refreshes the count label, records
 * the selected project in the page's project field, and then refreshes the page status.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class ProjectSelectionListener implements ISelectionChangedListener {
	final AbstractProjectExportPage owner;

	ProjectSelectionListener(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public void selectionChanged(SelectionChangedEvent event) {
		owner.updateCountLabel();
		Object[] selectedArray = ((IStructuredSelection) event.getSelection()).toArray();
		
		// With several rows selected, the field ends up holding the last one; an empty selection
		// leaves the previous project in place.
		for (int i = 0; i < selectedArray.length; i++) {
            IProject proj = (IProject) selectedArray[i];
            owner.project = proj;
        }
		owner.updateStatus();
	}

	
}
