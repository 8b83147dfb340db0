package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.ArrayList;
import java.util.TreeMap;

import jp.co.tellatro.hypas.sdk.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IExportWizard;

/**
 * HyPAS embedded application project export wizard.
 * 
 * 
 */
public abstract class AbstractProjectExportWizard extends Wizard implements IExportWizard {

    /**
     * The window title.
     */
    protected String title = "HyPAS embedded application Package Export"; //$NON-NLS-1$

    /**
     * The error message to display when the output directory cannot be
     * created.
     */
    protected String outputErrorMessage = "The specified directory cannot be created."; //$NON-NLS-1$

    /**
     * The image to display at the upper left-hand corner of the wizard.
     */
    protected String imagePath = "icons/hypas_export_from_project_large.png"; //$NON-NLS-1$

    /**
     * The project.
     */
    public IProject project;

    /**
     * The selected directory.
     */
    public String selectedDirectory;

    /**
     * The flag stored under the remote install setting key.
     */
    public boolean launchRemote = false;

    /**
     * Dialog settings section name.
     */
    protected String sectionName = "ExportFromProjectSection"; //$NON-NLS-1$

    /**
     * the export directory setting key.
     */
    protected String directoryKey = "KEY_EXPORT_PROJECT_OUTPUTDIRECORY"; //$NON-NLS-1$

    /**
     * the remote install setting key.
     */
    protected String launchKey = "KEY_EXPORT_PROJECT_LAUNCH_REMOTEINSTALL"; //$NON-NLS-1$

    /**
     * The default output folder, relative to the workspace.
     */
    protected String defaultOutputFolder = "applications"; //$NON-NLS-1$

    /**
     * The page for running the project export operation.
     */
    protected AbstractProjectExportPage projectPage;

    /**
     * The project entries.
     */
    public TreeMap projectEntries = new TreeMap();

    /**
     * Set the sectionName for dialog settings.
     * 
     * @param name
     *            the name of the section
     */
    public void setSectionName(String name) {
        this.sectionName = name;
    }

    /**
     * Set the directoryKey for dialog settings file.
     * 
     * @param key
     *            the directory key for the settings
     */
    public void setDirectoryKey(String key) {
        this.directoryKey = key;
    }

    /**
     * Set the launchKey for dialog settings file.
     * 
     * @param key
     *            the launch key for the settings
     */
    public void setLaunchKey(String key) {
        this.launchKey = key;
    }

    /**
     * Validates the wizard input.
     * 
     * @return true if the input is valid
     */
    protected abstract boolean validate();

    /**
     * Displays the results to the end user.
     * 
     * @return <code>false</code> if the dialog returned 0,
     *         <code>true</code> otherwise
     */
    public boolean showResults(TreeMap resultEntries) {
        // The dialog is given a single "OK" button at index 0, so pressing it returns 0 and the
        // result is false. Closing it another way gives a different code and true.
        boolean bSuccess = true;
        Shell shell = getShell();
        ResultDialog resultsDialog = new ResultDialog(shell, "", null, "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                1, new String[] { "OK" }, 0, resultEntries); //$NON-NLS-1$
        int result = resultsDialog.open();
        if (result == 0) {
            bSuccess = false;
        }
        return bSuccess;
    }

    /*
     * Clean up if any required.
     * 
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    public boolean performCancel() {
        return true;
    }

    /**
     * Refreshes the workspace.
     */
    public void refreshWorkspace() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject[] projects = workspace.getRoot().getProjects();
        for (int i = 0; i < projects.length; i++) {
            try {
                // Each project is refreshed fully; a failure on one is printed and the rest are
                // still refreshed.
                projects[i].refreshLocal(IResource.DEPTH_INFINITE, null);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the output directory.
     * 
     * @return The drive location of project in workspace location
     */
    protected String getOutputDirectory() {
        String output;

        String[] savedDirs = getSavedDirectories();
        if (savedDirs != null) {
            // The most recently saved directory is kept first by saveSettings, so index 0 is the
            // last one used.
            output = savedDirs[0];
        } else {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

            // With no saved history, this defaults to the "applications" folder under the
            // workspace root, built with the platform separator.
            output = root.getLocation().toOSString()
                    + System.getProperty("file.separator") + defaultOutputFolder; //$NON-NLS-1$
        }
        return output;
    }

    /**
     * Gets the previously saved directories.
     * 
     * @return A string array of previously saved directories, may be
     *         <code>null</code>
     */
    protected String[] getSavedDirectories() {
        ensureSettingsSection();
        // The section is created first so getSection never returns null here; getArray returns
        // null when the key is absent.
        return Activator.getInstance().getDialogSettings().getSection(sectionName).getArray(directoryKey);
    }

    /**
     * Gets whether or not to launch the Remote Install application.
     * 
     * @return <code>true</code> if Remote Install should be launched;
     *         <code>false</code> otherwise.
     */
    protected boolean isLaunchRemote() {
        ensureSettingsSection();
        String launch = Activator.getInstance().getDialogSettings().getSection(sectionName).get(launchKey);
        // An absent key yields null, which Boolean parses as false.
        return new Boolean(launch).booleanValue();
    }

    /**
     * Ensures that the plugin's dialog setting store has a settings section.
     */
    protected void ensureSettingsSection() {
        IDialogSettings settings = Activator.getInstance().getDialogSettings();
        if (settings.getSection(sectionName) == null) {
            settings.addNewSection(sectionName);
        }

        setDialogSettings(settings);
    }

    /**
     * Saves the dialog settings information.
     */
    protected void saveSettings() {
        IDialogSettings settings = Activator.getInstance().getDialogSettings();
        // This assumes ensureSettingsSection has already run; otherwise the section may be null.
        IDialogSettings exportSection = settings.getSection(sectionName);

        // Save the list of preferences
        String[] nodes;

        String[] destinations = exportSection.getArray(directoryKey);
        ArrayList newList = new ArrayList();
        // The new directory goes first, then earlier entries without duplicates of it, capped at
        // 10 in total. For example, with history [A,B] and selecting B, the result is [B,A].
        newList.add(selectedDirectory);

        if (destinations != null) {
            for (int i = 0; i < destinations.length; i++) {
                if (!destinations[i].equals(selectedDirectory) && (newList.size() < 10)) {
                    newList.add(destinations[i]);
                }
            }
        }
        nodes = (String[]) newList.toArray(new String[newList.size()]);
        exportSection.put(directoryKey, nodes);

        String launch = new Boolean(this.launchRemote).toString();
        exportSection.put(launchKey, launch);
    }
}
