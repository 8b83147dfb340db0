package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import jp.co.tellatro.hypas.sdk.util.MfpList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for destination tables: column 0 shows the MFP name, column 1 the serial number.
 * Used by the remote installation page and the remote installation preference page.
 */
public class MfpLabelProvider extends LabelProvider implements ITableLabelProvider {

	final Object owner;

	public MfpLabelProvider(Object owner) {
		this.owner = owner;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		MfpList item = (MfpList) element;
		switch (columnIndex) {
		case 0:
			return item.getMfpName();
		case 1:
			return item.getSerialNo();
		default:
			return ""; //$NON-NLS-1$
		}
	}
}
