/*
 * Background thread that hands a StatusBarUpdater to the display's UI thread with syncExec and
 * waits until it has run.
 */
package jp.co.tellatro.hypas.sdk;

import org.eclipse.swt.widgets.Display;

class StatusBarThread extends Thread
{
    final Activator plugin;
    private final Display display;
    
    StatusBarThread(final Activator plugin, final Display display)
    {
        super();
        this.plugin = plugin;
        this.display = display;
    }

    @Override
    public void run()
    {
        this.display.syncExec(new StatusBarUpdater(this));
    }
}
