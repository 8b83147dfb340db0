/*
 * Supplies the cell text for a JFace table whose rows are InstalledApplicationList entries: column
 * 0 shows the application ID, column 1 the version and column 2 the name, and no column has an
 * image. Listener registration is ignored and isLabelProperty returns false, so the viewer learns
 * of label changes only when it refreshes.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class InstalledApplicationLabelProvider implements ITableLabelProvider {

	/**
	 * Holds the page that created the provider; no method here reads it.
	 */
	final AbstractRemoteInstallationWizardPage page;

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {

		InstalledApplicationList application = (InstalledApplicationList) element;
		String value = null;
		String prefix = null;
		switch (columnIndex) {
		case 0:
			// テンプレートの場合は、接頭辞の後の数値部分を10進数に変換して表示する。
			value = application.getAppId();
			try {
				int numLength = value.length();
				// IDs of five characters or fewer are shown unchanged. Longer ones are split into
				// a five-character prefix and a remainder, and the remainder is parsed as a
				// decimal integer, which drops leading zeros: "XXXXX0012" becomes "template12".
				if (numLength > 5) {
					prefix = value.substring(0, 5);
					String appStrNo = value.substring(5, numLength);
					Integer iAppStrNo = new Integer(appStrNo);
					int iAppNo = iAppStrNo.intValue();
					Integer iAppNo2 = new Integer(iAppNo);
					String appTemp = iAppNo2.toString();

					if (prefix.equals("XXXXX")) {
						value = "template" + appTemp;
					}
				}
			} catch (Exception e) {
			}
			break;
		case 1:
			value = application.getVersion();
			break;
		case 2:
			value = application.getName();
			break;
		default:
			value = null;
			break;
		}
		return value;
	}

	public void addListener(ILabelProviderListener listener) {
		// Throw it away
	}

	public void dispose() {
		// Nothing to dispose
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		// Ignore
	}

	InstalledApplicationLabelProvider(
			AbstractRemoteInstallationWizardPage remoteinstallationwizardpage) {
		page = remoteinstallationwizardpage;
	}
}
