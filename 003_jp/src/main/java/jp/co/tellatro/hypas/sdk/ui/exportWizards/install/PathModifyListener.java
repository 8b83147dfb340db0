/*
 * Keeps the page's filePath equal to the text in pathText and revalidates the page on every edit,
 * so the error message follows typing.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class PathModifyListener implements ModifyListener{

		final RemoteInstallationWizardPage page;
		
		PathModifyListener(RemoteInstallationWizardPage ref){
			super();
			page = ref;
		}
		
		public void modifyText(ModifyEvent e) {
			page.filePath = page.pathText.getText();
			page.validatePage();
		}
}
