package jp.co.tellatro.hypas.sdk.launch.ui.launchers.osgi;

/**
 * Waits for the launched framework to start its bundles, then lets the listener resolve the
 * bundle projects and open the browser.
 */
class DelayedLaunchTask implements Runnable {

	/** 起動を待つ時間（ミリ秒） */
	private static final long DELAY = 3000;

	final BundleLaunchListener listener;

	DelayedLaunchTask(BundleLaunchListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			// An interrupt ends the task without resolving the projects.
			Thread.sleep(DELAY);
		} catch (InterruptedException e) {
			return;
		}
		listener.initBundleProjects();
	}
}
