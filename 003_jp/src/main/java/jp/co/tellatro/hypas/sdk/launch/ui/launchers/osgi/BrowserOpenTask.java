/*
 * Runnable for a BundleLaunchListener that reads the listener's bundleProjects and stores each
 * opened browser and project back into the listener.
 */
package jp.co.tellatro.hypas.sdk.launch.ui.launchers.osgi;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Opens the workbench browser on the top URL of each launched bundle project (UI thread).
 */
class BrowserOpenTask implements Runnable {

	final BundleLaunchListener listener;

	BrowserOpenTask(BundleLaunchListener listener) {
		this.listener = listener;
	}

	public void run() {
		// There is nothing to open until the listener has resolved its bundle projects.
		if (listener.bundleProjects == null) {
			return;
		}
		for (int i = 0; i < listener.bundleProjects.size(); i++) {
			IProject project = (IProject) listener.bundleProjects.get(i);
			String url = listener.getServerUrl(project);
			// Projects without a server URL are skipped.
			if (url.length() == 0) {
				continue;
			}
			try {
				// The field keeps only the last browser created; an exception for one project is
				// printed and the loop goes on with the next project.
				listener.browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser(
						IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR,
						project.getName(), project.getName(), url);
				listener.browser.openURL(new URL(url));
				BundleLaunchListener.launchedProjects.add(project);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
