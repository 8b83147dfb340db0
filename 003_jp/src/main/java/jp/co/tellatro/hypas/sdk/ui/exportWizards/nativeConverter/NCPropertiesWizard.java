package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard that converts a properties file between native text and \\uXXXX escapes.
 */
public class NCPropertiesWizard extends
        org.eclipse.jface.wizard.Wizard implements IExportWizard {

    /**
     * page.
     */
    protected NCPropertiesWizardPage page;

    private IStructuredSelection selection;

    private FileToNativeConverter converter;

    /**
     * Boxed flag read after each synchronous question runnable; its value at the end decides
     * whether performFinish keeps the wizard open.
     */
    Boolean finished;

    /**
     * Null means nothing to write: either the source text was empty or conversion changed nothing.
     */
    private String convertedContent = null;

    private BufferedReader reader = null;

    /**
     * Accumulates the source text line by line; it starts empty and is reset after each run that
     * keeps the wizard open, because readSourceText only appends to it.
     */
    private String content = "";

    private String fileName = null;

    private ByteArrayInputStream byteStream;

    private FileInputStream fileStream;

    private DataInputStream dataStream;

    private String sourcePath;

    private String encoding;

    private int mode;

    private String directoryPath;

    private IPath directory;

    private IFile sourceFile;

    private IProject project;

    private IFile convertedFile;

    private IFile targetFile;

    private IPath targetPath;

    private String location;

    private String line;

    /**
     * Any other mode value selects asciiToNative.
     */
    private static final int MODE_TO_ASCII = 0;

    static final String DEFAULT_TITLE = Messages.NCPropertiesWizard_0;

    private static final String CONVERTED_FILE_SUFFIX = Messages.NCPropertiesWizard_1;

    private static final String PAGE_NAME = Messages.NCPropertiesWizard_2;

    static final String SOURCE_LABEL = Messages.NCPropertiesWizard_3;

    static final String TARGET_LABEL = Messages.NCPropertiesWizard_4;

    static final String SUCCESS_MESSAGE = Messages.NCPropertiesWizard_24;

    static final String FAILURE_MESSAGE = Messages.NCPropertiesWizard_25;

    private static final String ENCODING_NAME = Messages.NCPropertiesWizard_encoding_33;

    static final String SAVE_MESSAGE = Messages.NCPropertiesWizard_27;

    static final String WRITE_ERROR_MESSAGE = Messages.NCPropertiesWizard_26;

    static final String CHARSET_ERROR_MESSAGE = Messages.NCPropertiesWizard_28;

    static final String CONFIRM_MESSAGE = Messages.NCPropertiesWizard_29;

    /**
     * constructor.
     */
    public NCPropertiesWizard() {
        super();
        super.setWindowTitle("Native Converter Page");
    }

    /**
     * init.
     * @param workbench IWorkbench workbench
     * @param selection IStructuredSelection selection
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        try {
            // When the trial status is not confirmed, the trial checker starts and no page is
            // added. An exception from the check is ignored, and setup continues as if the status
            // were confirmed.
            if (!(new TrialStatus().confirm())) {
                TrialChecker trialChecker = new TrialChecker();
                trialChecker.startCheck();
                return;
            }
        } catch (Exception e) {
            // DO NOTHING
        }
        this.page = new NCPropertiesWizardPage(PAGE_NAME);
        this.converter = new FileToNativeConverter();
        this.selection = selection;
        this.page.setSelection(selection);
        super.addPage(this.page);
    }

    /**
     * performFinish.
     * @return false to keep the wizard open for another conversion, true otherwise
     */
    public boolean performFinish() {

        readSettings();
        resolveFiles();

        readSourceText();
        convertSource();
        writeConvertedFile();
        moveToTarget();

        // A true finished flag resets the page and the per-run text so the next conversion starts
        // from empty content, and returning false keeps the dialog open.
        if (isFinished()) {
            // keep this wizard open for next export
            this.page.resetInput();
            this.content = "";
            this.convertedContent = null;
            return false;
        }

        dispose();
        return true;
    }

    /**
     * performCancel.
     * @return result
     */
    @Override
    public boolean performCancel() {
        return super.performCancel();
    }

    private void readSettings() {
        sourcePath = page.getSettings().getSourcePath();
        encoding = page.getSettings().getEncoding();
        mode = page.getSettings().getMode();
        directoryPath = page.getSettings().getDirectoryPath();
        // directory must be set here, before resolveFiles builds the target path from it.
        directory = new Path(directoryPath);
    }

    private void resolveFiles() {
        sourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(sourcePath));
        fileName = sourceFile.getName();
        project = sourceFile.getProject();
        // The converted file lives next to the source.
        convertedFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                sourceFile.getParent().getFullPath().append(
                        fileName + CONVERTED_FILE_SUFFIX));
        // The target is the directory plus the source's file name, so the file keeps its name when
        // it is moved.
        targetFile = ResourcesPlugin.getWorkspace().getRoot().getFile(
                new Path(directory + "/" + fileName));
        targetPath = targetFile.getFullPath();
    }

    private void readSourceText() {
        location = sourceFile.getLocation().toString();
        try {
            fileStream = new FileInputStream(location);
            dataStream = new DataInputStream(fileStream);
            try {
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(dataStream, encoding));
                } catch (UnsupportedEncodingException e) {
                }
                while ((line = reader.readLine()) != null) {
                    // Each line gets a "\n" terminator, so CRLF endings become LF and a final
                    // newline is always present: "a\r\nb" reads as "a\nb\n".
                    content = content + line + "\n";
                }
            } catch (IOException e) {
            } finally {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
                try {
                    dataStream.close();
                } catch (IOException e) {
                }
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
        }
    }

    private void convertSource() {
        // Used only to test whether the text contains anything that would be escaped; with nothing
        // to escape, no backup is offered.
        String converted = converter.nativeToAscii(content);
        if (mode == MODE_TO_ASCII && converted != null) {
            getShell().getDisplay().syncExec(
                    new OverwriteQuestionRunnable(this));
            if (finished) {
                if (!convertedFile.exists()) {
                    try {
                        // Runs only if finished is true after the overwrite question. The backup
                        // copies the original bytes next to the source, under the file name plus
                        // the suffix, tagged with the source encoding. An existing backup is
                        // overwritten instead of created, and each case shows its own notice.
                        convertedFile.create(sourceFile.getContents(), true, null);
                        convertedFile.setCharset(encoding, null);
                        getShell().getDisplay().syncExec(
                                new ShowInfoRunnable(this));
                    } catch (CoreException e) {
                    }
                } else {
                    try {
                        convertedFile.setCharset(encoding, null);
                        convertedFile.setContents(sourceFile.getContents(), true, true, null);
                        getShell().getDisplay().syncExec(new ShowNoticeRunnable(this));
                    } catch (CoreException e) {
                    }
                }
            }
        }
    }

    private void writeConvertedFile() {
        if (content != null) {
            if (mode == MODE_TO_ASCII ) {
                convertedContent = converter.nativeToAscii(content.replace("\uFEFF", ""));
            }else{
                convertedContent = converter.asciiToNative(content);
            }
        }
        try {
            if (convertedContent != null) {
                try {
                    byteStream = new ByteArrayInputStream(
                            convertedContent.getBytes(ENCODING_NAME));
                } catch (UnsupportedEncodingException e) {
                }
                // The converted text is written back into the source file itself, encoded and
                // tagged with the fixed ENCODING_NAME charset, before the file is moved.
                sourceFile.setContents(byteStream, true, false, null);
                try {
                    sourceFile.setCharset(ENCODING_NAME, null);
                } catch (CoreException e) {
                }
                // finished is read back after the question and stored through setFinished; when
                // there was nothing to convert, the confirm question is asked instead and nothing
                // is written.
                getShell().getDisplay().syncExec(
                        new ReplaceQuestionRunnable(this));
                setFinished(finished.booleanValue());
            } else {
                getShell().getDisplay().syncExec(
                        new ConfirmQuestionRunnable(this));
                setFinished(finished.booleanValue());
            }
        } catch (CoreException e) {
        } finally {
            // close the stream
            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (IOException e) {
            }
        }
    }

    private void moveToTarget() {
        // Nothing moves when the target path equals the source path, or when no converted text was
        // written.
        if (!sourceFile.getFullPath().toString().equals(
                targetPath.toString())) {
            if (convertedContent != null) {
                if (!targetFile.exists() || convertedContent == null) {
                    try {
                        sourceFile.move(targetPath, true, false, null);
                    } catch (CoreException e) {
                    }
                } else {
                    try {
                        // IResource.move fails when the destination exists, so an existing target
                        // is deleted first.
                        targetFile.delete(true, null);
                        sourceFile.move(targetPath, true, false, null);
                    } catch (CoreException e) {
                    }
                }
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void dispose() {
        super.dispose();
        // Disposes the page along with the wizard; performFinish calls this itself before
        // returning true.
        this.page.dispose();
    }

}
