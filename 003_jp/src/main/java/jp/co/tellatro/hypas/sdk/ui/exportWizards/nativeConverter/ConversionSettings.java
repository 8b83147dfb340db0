package jp.co.tellatro.hypas.sdk.ui.exportWizards.nativeConverter;

/**
 * Settings of a conversion, filled by the page: the input file or folder, the encoding (format),
 * the mode (0 binary, 1 text) and the output folder.
 */
public class ConversionSettings {

    private String sourcePath = ""; //$NON-NLS-1$
    private String encoding = ""; //$NON-NLS-1$
    /**
     * 0 is binary.
     */
    private int mode = 0;
    private String directoryPath = ""; //$NON-NLS-1$

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * The setter names differ from the getters. This one feeds getSourcePath, setFormat feeds
     * getEncoding, and setOutputFolder feeds getDirectoryPath.
     */
    public void setInputPath(String path) {
        this.sourcePath = path;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setFormat(String format) {
        this.encoding = format;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setOutputFolder(String folder) {
        this.directoryPath = folder;
    }
}
