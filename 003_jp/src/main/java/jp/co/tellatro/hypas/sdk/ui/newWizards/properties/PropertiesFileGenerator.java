/*
 * Creates empty properties files in a workspace container and registers new folders in a project
 * settings file. The constructor collects the file names once from a resource bundle.
 * generateFiles creates each missing file; when existing files are found it asks the user through
 * OverwriteConfirmRunnable, which reads currentFileName and the shell and writes overwrite, before
 * replacing their contents. setShell must be called before generateFiles, and isFailed reports
 * whether the last run ended with a refusal to overwrite.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * Generates empty properties files whose names are listed in a resource bundle
 */
public class PropertiesFileGenerator {
	/**
	 * Parent of the overwrite dialog; generateFiles dereferences it as soon as an existing file
	 * triggers the question.
	 */
	Shell shell;
	private boolean failed = false;
	/**
	 * Written by OverwriteConfirmRunnable on the UI thread, and read only after askedOverwrite has
	 * been set.
	 */
	boolean overwrite;
	/**
	 * Stays false until the file named by the language key has been found and the user asked;
	 * until then existing files are skipped without change.
	 */
	private boolean askedOverwrite;
	/**
	 * Ends up false after a refusal and decides the value of failed at the end of generateFiles.
	 */
	private boolean writeFiles = true;
	String currentFileName;
	private IFile currentFile;
	/**
	 * File names taken from bundle values, one per key containing keyPrefix, in the bundle's
	 * enumeration order.
	 */
	private String[] templates;
	private final  int fileCountBase = 2;
	final String overwriteTitle = Messages.PropertyGenerator_Error_10;
	final String overwriteMessage = Messages.PropertyGenerator_Error_11;
	private final String progressPrefix = Messages.PropertyGenerator_Error_12;
	private final String missingFolderMessage = Messages.PropertyGenerator_Error_13;
	private final String keyPrefix = Messages.PropertyGenerator_0;
	private final String charset = Messages.NCPropertiesWizard_encoding_33;
	private final String bundleName = Messages.PROPERTIESNewWizard_3;
	private final String settingsFilePath = Messages.PropertyGenerator_14;
	private final String listKey = Messages.PropertyGenerator_15;
	private final String languageKey = Messages.PropertyGenerator_lang_9;

	private final String equalsSign = "="; //$NON-NLS-1$
	private final String emptyString = ""; //$NON-NLS-1$
	private final String space = " "; //$NON-NLS-1$
	private final String slash = "/"; //$NON-NLS-1$
	private final String comma = ","; //$NON-NLS-1$
	private final String newline = "\n"; //$NON-NLS-1$
	private final String pluginId = "PropertyGenerator"; //$NON-NLS-1$
	private final String escapedComma = ",\\"; //$NON-NLS-1$
	private final int errorCode = 0;
	private final int unusedOne = 1;


	public PropertiesFileGenerator() {
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		Enumeration<String> enumeration = bundle.getKeys();
		ArrayList<String> arrayList = new ArrayList<String>();
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement();
			// contains matches the prefix anywhere in the key, not only at its start.
			if (key.contains(keyPrefix)) {
				arrayList.add(key);
			}
		}
		int size = arrayList.size();
		templates = new String[size];
		// The values, not the keys, become the file names.
		for (int index = 0; index < size; index++) {
			templates[index] = bundle.getString(arrayList.get(index));
		}
	}

	public boolean isFailed() {
		return failed;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Create properties files in target project folder
	 */
	public void generateFiles(String projectPath, String targetFolder, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(progressPrefix + this.space + targetFolder, this.fileCountBase);
		// Reset on each call so an earlier run's answer does not carry over.
		askedOverwrite = false;
		writeFiles = true;
		// The path is resolved against the workspace root, so projectPath must be
		// workspace-relative.
		IResource projectResource = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(projectPath));
		// Test if project folder exists
		if (!projectResource.exists() || !(projectResource instanceof IContainer)) {
			// throwError always throws; the CoreException reaches the wizard through
			// PropertiesGenerationRunnable.
			this.throwError(projectPath + missingFolderMessage);
		}
		IContainer container = (IContainer)projectResource;

		for (int index = 0; index < templates.length; index++) {
			// Get file name
			currentFileName = targetFolder + templates[index];
			currentFile = container.getFile(new Path(currentFileName));
			// A fresh stream is made for each file because create and setContents consume it.
			ByteArrayInputStream emptyStream = createEmptyStream();
			// Create file if it does not exist
			if (currentFile.exists()) {
				// Confirm overwrite at first time when the properties file exists
				if (templates[index].equals(languageKey)) {
					shell.getDisplay().syncExec(new OverwriteConfirmRunnable(this));
					askedOverwrite = true;
				}
				// Once asked, the same answer applies to every later existing file in the loop.
				if (askedOverwrite) {
					if (overwrite) {
						// Overwrite files
						writeFiles = true;
						currentFile.setContents(emptyStream, true, true, monitor);
						currentFile.setCharset(charset, null);
					} else {
						writeFiles = false;
					}
				}
			} else {
				// New files get empty content and the same charset as overwritten ones.
				currentFile.create(emptyStream, true, monitor);
				currentFile.setCharset(charset, null);
			}

		}
		// failed reflects only the last answer; files already created or overwritten stay in
		// place.
		if (writeFiles) failed = false;
		else failed = true;
	}

    /**
     * Register the folder in the settings file of the project
     */
	public void registerFolder(IProject targetProject, String targetFolder) {
		// Nothing is written unless settingsFilePath resolves to a readable file in the project.
		IFile settingsFile = targetProject.getFile(new Path(settingsFilePath));
		try {
			InputStream in = settingsFile.getContents();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder builder = new StringBuilder();
			try {
				String source;
				String output;
				while ((source = reader.readLine()) != null) {
					// A line with listKey is rewritten unless targetFolder plus a slash already
					// follows a comma or a comma-backslash; every other line is copied unchanged.
					if (source.contains(listKey) && !source.contains(this.comma + targetFolder + this.slash) && // Registered as second or later
								!source.contains(this.escapedComma + targetFolder + this.slash)) {             // Registered as first
						// All spaces are removed, so a rewritten line contains no spaces.
						source = source.replace(this.space, this.emptyString);
						String hardtag = listKey + this.equalsSign;
						// replaceFirst treats hardtag as a regular expression and strips only its
						// first match.
						String relativePath = source.replaceFirst(hardtag, this.emptyString);

						int folderCount = targetFolder.split(this.slash).length;
						String[] targetSplit = targetFolder.split(this.slash);

						// Judge if the source folder exists
						boolean previouslyRegistered = false;
						String[] registeredSplit = relativePath.split(this.comma);
						for (int index = 0; index < registeredSplit.length; index++){
							// Only first path segments are compared, ignoring case; for example,
							// with entries "src/,lib/" and target "SRC/gen", src matches and
							// nothing is added.
							if(registeredSplit[index].split(this.slash)[0].equalsIgnoreCase(targetSplit[0])){
								previouslyRegistered = true;
								break;
							}
						}

						if(!previouslyRegistered){
							// A single-segment folder goes to the front, so "gen" with "src/"
							// gives "gen/,src/"; a deeper one is appended, so "a/b" gives
							// "src/,a/b/".
							if(folderCount == 1){// Register as first
								relativePath = targetFolder + this.slash + this.comma + relativePath;
							} else{// Register as second or later
								relativePath += this.comma + targetFolder + this.slash;
							}
						}
						// Every line is ended with "\n" whatever its original line ending.
						output = hardtag + relativePath + this.newline;
					} else {
						output = source + this.newline;
					}
					builder.append(output);
				}
				reader.close();
				in.close();
			} catch (IOException eIr) {
				// On a read failure the method returns before writing, so the settings file keeps
				// its old contents.
				return;
			}
			// getBytes uses the platform default charset, just as the InputStreamReader used for
			// reading.
			ByteArrayInputStream stream = new ByteArrayInputStream(builder.toString().getBytes());
			settingsFile.setContents(stream, true, true, null);
			try {
				stream.close();
			} catch (IOException e) {
			}
		} catch (CoreException e) {
		}
	}

	/**
	 * The content is empty, so the charset only has to be supported; if it is not, the method
	 * returns null.
	 */
	private ByteArrayInputStream createEmptyStream() {
		String source = this.emptyString;
		ByteArrayInputStream stream;
		try {
			stream = new ByteArrayInputStream(source.getBytes(charset));
		} catch (UnsupportedEncodingException eIr) {
			stream = null;
		}
		return stream;
	}

	private void throwError(String errorMessage) throws CoreException {
		Status status = new Status(IStatus.ERROR, this.pluginId, this.errorCode, errorMessage, null);
		throw new CoreException(status);
	}
}
