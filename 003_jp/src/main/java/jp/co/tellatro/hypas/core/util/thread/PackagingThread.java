/*
 * Runs one install-file packaging job on a background thread and reports the outcome to a Switch
 * listener. run calls Main.executeByInstallFile and builds a SwitchEvent that is marked successful
 * only when Main.getPkgFilePath returns a path. It fires the event and then deletes the install
 * file. setSw must be called before start.
 */
package jp.co.tellatro.hypas.core.util.thread;

import java.io.File;
import java.util.HashMap;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.core.util.event.SwitchEvent;
import jp.co.tellatro.packagingTool.UI.Main;

public class PackagingThread extends Thread
{

    /**
     * The first element names the install file, which run deletes when the job finishes.
     */
    String[] args = { "" };

    String installFile = "";

    String installDir = "";

    HashMap options = null;

    String settings = "";

    private Switch switchListener;

    /**
     * Static, so it is shared by all instances: a thread started while another is running returns
     * at once without packaging. PackagingThreadForOfficial keeps its own separate flag.
     */
    private static boolean running = false;

    public void setSw(Switch sw)
    {
        this.switchListener = sw;
    }

    public PackagingThread(String[] args, String installdir, HashMap options,
                           String settings)
    {
        this.args = args;
        if (args.length > 0)
        {
            installFile = args[0];
        }
        this.installDir = installdir;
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

            Main.executeByInstallFile(installFile, installDir, options);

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
            // Without setSw this line throws, and the catch only resets running, so no event is
            // sent.
            switchListener.fireTerminateEvent(event);

            // With empty args this throws after the event has been fired; the catch still clears
            // running.
            deleteFile(args[0]);

            running = false;
        }
        catch (Exception e)
        {
            running = false;
        }
    }

    /**
     * Ignores whether the deletion succeeded and swallows any exception.
     */
    void deleteFile(String filepath)
    {
        try
        {
            new File(filepath).delete();
        }
        catch (Exception e)
        {
        }
    }
}
