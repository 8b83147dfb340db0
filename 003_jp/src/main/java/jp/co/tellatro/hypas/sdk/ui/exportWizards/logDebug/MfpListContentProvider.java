/*
 * Gives a viewer the elements of its list input as an array; input changes and disposal need no
 * handling.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Supplies the elements of a list input to a viewer.
 */
class MfpListContentProvider implements IStructuredContentProvider {

    final AbstractLogDebugWizardPage page;

    MfpListContentProvider(AbstractLogDebugWizardPage localPage) {
        this.page = localPage;
    }

    public Object[] getElements(Object inputElement) {
        // The input must be a List: anything else throws ClassCastException, and a null input
        // throws NullPointerException.
        return ((List) inputElement).toArray();
    }

    public void dispose() {

    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    }

}
