package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ClassName:PageListContentProvider is a Provider Class which 
 * feeds content to a list.
 *
 */
class PageListContentProvider implements IStructuredContentProvider {

	/**
	 * An Abstract RemoteInstallationWizardPage.
	 */
	final AbstractRemoteInstallationWizardPage page;

	/**
	 * Constructor
	 * <p>
	 * RemoteInstallationWizardPage page is set. 
	 * Only to be called within the immediate enclosing class.
	 * 
	 * @param page
	 */
	PageListContentProvider(AbstractRemoteInstallationWizardPage page) {
		super();
		this.page = page;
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
