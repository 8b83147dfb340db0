package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * ClassName:StringLabelProvider is a Provider Class which feeds label 
 * to a list.
 *
 */
class StringLabelProvider implements ITableLabelProvider {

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
	StringLabelProvider(RemoteInstallationConditionDialog dialog) {
		super();
		this.dialog = dialog;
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
		String displayLine = (String)element;
		switch (columnIndex) {
		case 0:
			return displayLine;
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
