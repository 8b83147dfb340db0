/*
 * Runs on the UI thread to add the alert icon and alert text items to a workbench window's status
 * line, then refreshes it.
 */
package jp.co.tellatro.hypas.sdk;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;

final class StatusBarUpdater implements Runnable
{
    final StatusBarThread thread;
    
    StatusBarUpdater(final StatusBarThread thread)
    {
        this.thread = thread;
    }
    
    @Override
    public void run()
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Uses the active window, or the first open window when none is active; the cast to the
        // internal WorkbenchWindow is what gives access to getActionBars.
        WorkbenchWindow window = (WorkbenchWindow) workbench.getActiveWorkbenchWindow();
        final IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
        if (window == null && windows.length > 0)
        {
            window = (WorkbenchWindow) windows[0];
        }
        final IActionBars actionBars = window.getActionBars();
        final IStatusLineManager statusLine = actionBars.getStatusLineManager();
        
        statusLine.add(new AlertIconContribution(this, "jp.co.tellatro.hypas.sdk.alert.icon"));
        statusLine.add(new AlertTextContribution(this, "jp.co.tellatro.hypas.sdk.alert.text"));
        // Forces the status line to rebuild so that the new items are created and shown.
        statusLine.update(true);
        actionBars.updateActionBars();
    }

}
