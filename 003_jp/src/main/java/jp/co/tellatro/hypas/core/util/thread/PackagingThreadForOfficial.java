/*
 * Runs one package-file packaging job on a background thread. It passes the source directory,
 * options and settings to Main.executeByPackageFile, then fires a SwitchEvent to the listener set
 * through setSw. The event is marked successful, with the package path, only when
 * Main.getPkgFilePath returns a non-null value. Unlike PackagingThread, it deletes no file.
 */
package jp.co.tellatro.hypas.core.util.thread;

import java.util.HashMap;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.packagingTool.UI.Main;

public class PackagingThreadForOfficial extends Thread
{

    String packageFile = "";

    String sourceDir = "";

    HashMap options = null;

    String settings = "";

    private Switch switchListener;

    /**
     * Static and separate from PackagingThread's flag; a second instance started during a run
     * returns without doing any work.
     */
    private static boolean running = false;

    public void setSw(Switch sw)
    {
        this.switchListener = sw;
    }

    public PackagingThreadForOfficial(String packageFile,
                                      String sourcedir,
                                      HashMap options,
                                      String settings)
    {
        this.packageFile = packageFile;
        this.sourceDir = sourcedir;
        this.options = options;
        this.settings = settings;
    }

    public void run()
    {
        try
        {
            if (running)
            {
                return;
            }
            else
            {
                running = true;
            }

            Main.executeByPackageFile(packageFile, sourceDir, options, settings);

            SwitchEvent event = new SwitchEvent(this);
            String pkgfilepath = Main.getPkgFilePath();
            if (pkgfilepath == null)
            {
                event.setTerminateStatus(false);
            }
            else
            {
                event.setTerminateStatus(true);
                event.setPkgPath(pkgfilepath);
            }
            // A listener must be set beforehand; otherwise the exception here skips the event and
            // only resets running.
            switchListener.fireTerminateEvent(event);

            running = false;
        }
        catch (Exception e)
        {
            running = false;
        }
    }
}
