/*
 * Called when the packaging Switch fires. If the user checked remote launch and the event reports
 * terminate status, it schedules a remote install of the produced package path on the wizard's
 * project.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.hypas.core.util.event.SwitchListener;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle.BundleExporter;

class PackageTerminateListener implements SwitchListener {
	final ExportPublPkgWizard wizard;

	PackageTerminateListener(ExportPublPkgWizard exportPublPkgWizard) {
		wizard = exportPublPkgWizard;
	}

	public void terminateThread(SwitchEvent event) {
		System.out.println("Terminated!");
		if(wizard.launchRemote && event.isTerminateStatus()){
			String pkgPath = event.getPkgPath();
			BundleExporter exporter = new BundleExporter();
			exporter.scheduleRemoteInstall(wizard.project, pkgPath, wizard.workbench, wizard.selection);
		}
	}
}
