package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ClassName:DialogListContentProvider is a Provider Class which feeds content 
 * to a list.
 *
 */
class DialogListContentProvider implements IStructuredContentProvider {

	/**
	 * The RemoteInstallationConditionDialog.
	 */
	final RemoteInstallationConditionDialog dialog;
	
	/**
	 * Constructor
	 * <p>
	 * RemoteInstallationConditionDialog is set. Only to be called within
	 *  the immediate enclosing class.
	 * 
	 */
	DialogListContentProvider(RemoteInstallationConditionDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object input) {
		List<?> elements = (List<?>)input;
		return elements.toArray();
	}
	
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IProvider#dispose()
	 */
	public void dispose() {
	}
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, 
	 * java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
}
