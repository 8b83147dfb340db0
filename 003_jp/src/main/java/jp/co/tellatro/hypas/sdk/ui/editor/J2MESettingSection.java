/*
 * Lets the user switch on a J2ME framework directory and checks that it holds three library jars
 * under its lib folder. createControl builds a group inside the parent with an enable check box, a
 * path text field and a browse button. The field and the button start disabled, and
 * setSectionEnabled switches them together with the check box. validate re-reads the text and
 * fills path, the jar paths and the status message that the getters return. Every change to the
 * path text notifies registered Observers.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.File;
import java.util.Observable;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class J2MESettingSection extends Observable implements ModifyListener {
    private Composite parent = null;

    private final String groupTitleText = Messages.J2MESettingSection_0;

    private final String enableText = Messages.J2MESettingSection_1;

    private final String pathLabelText = Messages.J2MESettingSection_2;

    private final String browseLabelText = Messages.J2MESettingSection_3;

    private final String dialogTitleText = Messages.J2MESettingSection_4;

    private final String dialogMessageText = Messages.J2MESettingSection_5;

    private Group group = null;

    Button enableCheck = null;

    private Label pathLabel = null;

    Text pathText = null;

    Button browseButton = null;

    public final String emptyPathMessage = Messages.J2MESettingSection_6;

    public final String invalidPathMessage = Messages.J2MESettingSection_7;

    public final String missingLibraryMessage = Messages.J2MESettingSection_8;

    private final String libraryFolder = "lib"; //$NON-NLS-1$

    private final String cdcJarName = "cdc_1.1.jar"; //$NON-NLS-1$

    private final String fpJarName = "fp_1.1.jar"; //$NON-NLS-1$

    private final String secopJarName = "secop_1.0.jar"; //$NON-NLS-1$

    private final String pathSeparator = File.separator;

    /**
     * Until validate runs, these hold their initial empty strings. After it runs, they hold what
     * resolveJars found, with null marking an absent jar or, for path, a name that is not an
     * existing directory.
     */
    String path = ""; //$NON-NLS-1$

    String cdcJarPath = ""; //$NON-NLS-1$

    String fpJarPath = ""; //$NON-NLS-1$

    String secopJarPath = ""; //$NON-NLS-1$

    /**
     * This is the dialog's starting folder whenever the text field does not name an existing file.
     * Only browseDirectory updates it, after a folder is chosen.
     */
    private String lastDirectory = ""; //$NON-NLS-1$

    private String statusMessage = ""; //$NON-NLS-1$

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;

    public J2MESettingSection(Composite parent) {
        super();
        this.parent = parent;
    }

    /**
     * An initState other than STATE_OFF also disables the check box, which leaves the whole
     * section inert. The method returns the parent given to the constructor, not the new group.
     */
    public Composite createControl(int initState) {
        GridData compBrowse = new GridData();
        compBrowse.horizontalAlignment = GridData.END;

        GridData compPath = new GridData();
        compPath.horizontalAlignment = GridData.FILL;
        compPath.grabExcessHorizontalSpace = true;

        GridData compEnable = new GridData();
        compEnable.horizontalSpan = 4;
        compEnable.horizontalAlignment = GridData.FILL;
        compEnable.grabExcessHorizontalSpace = true;

        GridLayout compLayout = new GridLayout();
        compLayout.numColumns = 4;

        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.horizontalAlignment = SWT.FILL;
        group = new Group(parent, SWT.NONE);
        group.setLayoutData(layoutData);
        group.setLayout(compLayout);
        group.setText(groupTitleText);

        enableCheck = new Button(group, SWT.CHECK);
        enableCheck.setText(enableText);
        enableCheck.setLayoutData(compEnable);
        enableCheck.setSelection(false);

        // The check box fills the first row of four columns. This placeholder takes the first cell
        // of the second row, so the path label, field and button sit in the other three cells.
        Label labelPlaceHolder = new Label(group, SWT.NONE);
        labelPlaceHolder.setText(""); //$NON-NLS-1$

        pathLabel = new Label(group, SWT.NONE);
        pathLabel.setText(pathLabelText);

        pathText = new Text(group, SWT.BORDER);
        pathText.setLayoutData(compPath);
        // Every change to the text goes through modifyText, including the setText calls made by
        // setPath and browseDirectory.
        pathText.addModifyListener(this);
        pathText.setEnabled(false);

        browseButton = new Button(group, SWT.NONE);
        browseButton.setText(browseLabelText);
        browseButton.setEnabled(false);
        browseButton.setLayoutData(compBrowse);

        if (initState != STATE_OFF) {
            enableCheck.setEnabled(false);
            pathText.setEnabled(false);
            browseButton.setEnabled(false);
        }

        addListeners();

        return parent;
    }

    private void addListeners() {
        enableCheck.addSelectionListener(new EnableSelectionListener(this));

        browseButton.addSelectionListener(new BrowseSelectionListener(this));
    }

    public void browseDirectory() {
        Shell shell = parent.getShell();
        String directoryPath = ""; //$NON-NLS-1$
        String fileSeparator = "/"; //$NON-NLS-1$
        File text = new File(pathText.getText());
        // If the typed path exists on disk, the dialog opens there. Otherwise it opens at
        // lastDirectory, whether or not the text is empty.
        if (text.exists()) {
            directoryPath = pathText.getText();
        } else {
            if (!(pathText.getText().length() == 0)) {
                directoryPath = lastDirectory;
            } else {
                directoryPath = lastDirectory;
            }
        }

        // set the directory dialog
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(dialogTitleText);
        dialog.setMessage(dialogMessageText);
        dialog.setFilterPath(directoryPath);
        String selectedFolder = dialog.open();

        // A cancelled dialog returns null and leaves both the field and lastDirectory unchanged.
        if (selectedFolder != null) {
            pathText.setText(selectedFolder);
            lastDirectory = selectedFolder;
        }
    }

    /**
     * The three jar paths are reset to null first, so a jar found for an earlier path does not
     * carry over. Example: path /opt/fw with only /opt/fw/lib/cdc_1.1.jar present leaves fpJarPath
     * and secopJarPath null.
     */
    private void resolveJars() {
        cdcJarPath = null;
        fpJarPath = null;
        secopJarPath = null;

        path = pathText.getText();
        if (path.length() > 0) {
            File J2MEFrameworkBinaryPath = new File(path);
            if (J2MEFrameworkBinaryPath.exists()
                    && J2MEFrameworkBinaryPath.isDirectory()) {
                // Search cdc_*.jar
                File cdcJar = new File(J2MEFrameworkBinaryPath
                        .getAbsolutePath()
                        + this.pathSeparator
                        + this.libraryFolder
                        + this.pathSeparator + cdcJarName);
                if (cdcJar.exists()) {
                    this.cdcJarPath = cdcJar.getAbsolutePath();
                }
                // Search fp_*.jar
                File fpJar = new File(J2MEFrameworkBinaryPath.getAbsolutePath()
                        + this.pathSeparator + this.libraryFolder
                        + this.pathSeparator + this.fpJarName);
                if (fpJar.exists()) {
                    this.fpJarPath = fpJar.getAbsolutePath();
                }
                // Search secop_*.jar
                File secopJar = new File(J2MEFrameworkBinaryPath
                        .getAbsolutePath()
                        + this.pathSeparator
                        + this.libraryFolder
                        + this.pathSeparator + this.secopJarName);
                if (secopJar.exists()) {
                    this.secopJarPath = secopJar.getAbsolutePath();
                }
            } else {
                // A non-empty name that is not an existing directory becomes null, which validate
                // reports as invalidPathMessage. An empty name stays empty and leads to
                // emptyPathMessage.
                this.path = null;
            }
        } else {
            this.path = ""; //$NON-NLS-1$
        }
    }

    public boolean isEnabled() {
        boolean flag = false;
        if (enableCheck != null) {
            flag = enableCheck.getSelection();
        }
        return flag;
    }

    /**
     * Does nothing until createControl has built all three controls.
     */
    public void setSectionEnabled(boolean arg) {
        if (enableCheck != null && pathText != null && browseButton != null) {
            enableCheck.setSelection(arg);
            this.pathText.setEnabled(arg);
            this.browseButton.setEnabled(arg);
        }
    }

    /**
     * Checks run in order: a path that is not a directory, then an empty path, then any absent
     * jar. The first failure sets statusMessage and returns false, and success clears the message.
     */
    public boolean validate() {
        resolveJars();
        if (path == null) {
            statusMessage = invalidPathMessage;
            return false;
        } else if (path.length() == 0) {
            statusMessage = emptyPathMessage;
            return false;
        } else if (cdcJarPath == null || fpJarPath == null
                || secopJarPath == null) {
            statusMessage = missingLibraryMessage;
            return false;
        }
        statusMessage = ""; //$NON-NLS-1$
        return true;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getPath() {
        return path;
    }

    public String getCdcJarPath() {
        return cdcJarPath;
    }

    public String getFpJarPath() {
        return fpJarPath;
    }

    public String getSecopJarPath() {
        return secopJarPath;
    }

    /**
     * Ignored before createControl, and a null argument is stored as empty. The jar paths are not
     * re-resolved until validate runs.
     */
    public void setPath(String path) {
        if (this.pathText != null) {
            if (path != null) {
                this.path = path;
            } else {
                this.path = ""; //$NON-NLS-1$
            }
            pathText.setText(this.path);
        }
    }

    public void modifyText(ModifyEvent e) {
        setChanged();
        // The path and the cdc and fp jar paths are joined with slashes from the fields as last
        // set, not read from pathText.
        notifyObservers(path + "/" + cdcJarPath + "/" + fpJarPath); //$NON-NLS-1$
    }
}
