/*
 * Plug-in lifecycle class that keeps the shared instance and, on start, shows a trial-status alert
 * in the workbench status line. start calls initAlert, which asks TrialStatus for a state, picks
 * an icon and a message, and stores them in the package-level alertText and alertIcon fields. It
 * then starts a StatusBarThread, and the contributions built later read those fields. stop first
 * ends any log session through LogStreamReader, then clears the instance.
 */
package jp.co.tellatro.hypas.sdk;

import jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug.LogStreamReader;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements IStartup
{
    // The plug-in ID
    public static final String PLUGIN_ID = "jp.co.tellatro.hypas.sdk"; //$NON-NLS-1$

    public static String statusText = "";

    public static String statusLabel = "";
    
    public static final String PATH_SEPARATOR = "/";

    // The shared instance
    private static Activator instance;

    /**
     * Equal to the ids that StatusBarUpdater passes as string literals.
     */
    private static final String ALERT_ICON_ID = PLUGIN_ID + ".alert.icon";
    private static final String ALERT_TEXT_ID = PLUGIN_ID + ".alert.text";
    
    /**
     * Set by showAlert before the thread starts, and read by AlertTextContribution and
     * AlertIconContribution when their controls are built.
     */
    static String alertText;
    static String alertIcon;
    
    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
     * )
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        instance = this;        
        this.initAlert();
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
     * )
     */
    public void stop(BundleContext context) throws Exception
    {
        LogStreamReader.stopLogSession();
        instance = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     * 
     * @return the shared instance
     */
    public static Activator getInstance()
    {
        // null before start and after stop.
        return instance;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor loadImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

	@Override
	public void earlyStartup()
	{
	}
	
    /**
     * State 0 shows nothing; states 2 and 5 use the alert icon and states 3 and 4 the error icon,
     * while any other state leaves the icon null. The alert appears only if TrialStatus gives a
     * message for the state.
     */
    private void initAlert()
    {
        TrialStatus status = new TrialStatus();
        int result = status.getTrialState();
        String icon = null;
        switch (result)
        {
        case 0:
            // nothing to show in the status line
            return;
        case 2:
            icon = "icons/hypas_alert.png";
            break;
        case 3:
            icon = "icons/hypas_error.png";
            break;
        case 4:
            icon = "icons/hypas_error.png";
            break;
        case 5:
            icon = "icons/hypas_alert.png";
            break;
        }
        String text = status.getStatusMessage(result);
        if (text != null)
        {
            this.showAlert(text, icon);                
        }
    }
    
    private void showAlert(String text, String icon)
    {
        Display display = Display.getDefault();
        alertText = text;
        alertIcon = icon;
        // The update runs through Display.syncExec on this helper thread, so start does not wait
        // for the status line.
        final Thread thread = new StatusBarThread(this, display);
        thread.start();
    }
}
