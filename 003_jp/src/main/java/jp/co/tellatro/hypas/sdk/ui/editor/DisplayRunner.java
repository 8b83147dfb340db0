package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.swt.widgets.Display;

/**
 * Uses the current thread's Display, or the default one if there is none, and queues an
 * CheckTrialTask on it.
 */
class DisplayRunner implements Runnable {
	// Surrounding class.
	final TrialChecker owner;
	DisplayRunner(TrialChecker thisOwner) {
		super();
		owner = thisOwner;
	}
    public void run() {

		owner.display = Display.getCurrent();
		if (owner.display == null)
			owner.display = Display.getDefault();
		try {
			// asyncExec returns at once; the task runs later on the UI thread.
			owner.display.asyncExec(new CheckTrialTask(this));
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
}
