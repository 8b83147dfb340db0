package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * ClassName:ApplicationListLabelProvider is a Provider Class which feeds Label content 
 * to a table viewer.
 *
 */

class ApplicationListLabelProvider implements ITableLabelProvider {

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
	
	ApplicationListLabelProvider(AbstractRemoteInstallationWizardPage page) {
		super();
		this.page = page;
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		CharactorConverter converter = new CharactorConverter();
		// Each element must be an ApplicationList, or a ClassCastException is thrown.
		ApplicationList applicationList = (ApplicationList) element;
		String activationKey = applicationList.getActivationKey();
		switch (columnIndex) {
		case 0:
			return converter.insertDel(activationKey, "-");
		case 1:
			return applicationList.getComment();
		default:
			return null;
		}
	}
	
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}
	
	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 *(non-Javadoc)
	 *@see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}
}
