/*
 * Supplies the cell text for a three-column application table (id, version, name) and never
 * supplies images.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.InstalledApplicationList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * アプリケーションリスト（TableViewer）のラベルプロバイダ
 */
class InstalledAppLabelProvider implements ITableLabelProvider {
	final AbstractLogDebugWizardPage page;
	
	InstalledAppLabelProvider(AbstractLogDebugWizardPage page) {
		this.page = page;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object arg0, String arg1) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/*
	 * アプリケーションリスト（TableViewer）の該当行、該当カラムのテキストを返す
	 */
	public String getColumnText(Object element, int columnIndex) {
		InstalledApplicationList installedApp = (InstalledApplicationList)element;
		switch(columnIndex)
		{
		case 0:
			String appId = installedApp.getAppId();
			try{
				int length = appId.length();
				// Ids longer than five characters that start with "XXXXX" are shown as "template"
				// plus the rest read as an integer, so "XXXXX007" becomes "template7".
				if(length > 5){
					String code1 = appId.substring(0,5);
					String appsNo = appId.substring(5, length);
					if(code1.equals("XXXXX")){
						// A non-numeric suffix throws NumberFormatException, which is caught, so
						// the raw id is shown. A null id fails at length() and is caught the same
						// way.
						int no = (new Integer(appsNo)).intValue();
						String noText = new Integer(no).toString();
						appId = "template" + noText;
					}
				}
			}catch (Exception e) {
			}
			return appId;
		case 1:
			return installedApp.getVersion();
		case 2:
			return installedApp.getName();
		// Any column index other than 0, 1 or 2 yields null.
		default:
			return null;
		}
	}
}
