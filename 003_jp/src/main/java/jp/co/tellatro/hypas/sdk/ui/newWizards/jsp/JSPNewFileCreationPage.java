/*
 * Lets the user name a new JSP file in a workspace folder and supplies the file's starting
 * content. The wizard first calls setTemplateContents, and createNewFile then pulls the text from
 * getInitialContents. getInitialContents removes the template's ${cursor} marker and puts UTF-8 in
 * place of ${encoding}. validatePage runs on top of the base page's checks: it rejects a bad
 * extension, a leading dot, characters outside printable ASCII, and a name that matches an
 * existing .jsp file in the chosen folder.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class JSPNewFileCreationPage extends WizardNewFileCreationPage {

	/**
	 * Holds the raw template text from the wizard. While it is null, getInitialContents produces
	 * an empty stream.
	 */
	private String templateContents = null;
	/**
	 * These are regular expressions for replaceAll, so the dollar sign and braces are escaped and
	 * match the literal text ${encoding}.
	 */
	private static final String ENCODING_PATTERN = "\\$\\{encoding\\}";
	private static final String CURSOR_PATTERN = "\\$\\{cursor\\}";
	
	private static final String DEFAULT_FILE_NAME = Messages.JSPNewWizardPage_0;
	private static final String PAGE_TITLE = Messages.JSPNewWizardPage_1;
	private static final String PAGE_DESCRIPTION = Messages.JSPNewWizardPage_2;
	private static final String ERROR_EXTENSION = Messages.JSPNewWizardPage_3;
	private static final String ERROR_INVALID_NAME = Messages.JSPNewWizardPage_4;
	private static final String ERROR_LEADING_DOT = Messages.JSPNewWizardPage_5;
	private static final String ERROR_DUPLICATE = Messages.JSPNewWizardPage_6;
	
	public static final String JSP_EXTENSION = ".jsp";

	public JSPNewFileCreationPage(final String pageName,
			final IStructuredSelection selection) {
		super(pageName, selection);

		setFileName(DEFAULT_FILE_NAME);

		setTitle(PAGE_TITLE);

		setDescription(PAGE_DESCRIPTION);

	}

	/**
	 * @param contents
	 *            the content of template
	 */
	public void setTemplateContents(final String contents) {
		this.templateContents = contents;
	}

	// see parent
	@Override
	protected InputStream getInitialContents() {
		String encoryptInitialContent = null;

		try {
			final String encoding = "UTF-8";
			final StringBuffer contents = new StringBuffer();

			// create initial jsp file below
			if (this.templateContents != null) {
				// StringTokenizer treats both \r and \n as delimiters and skips runs of them, so
				// CRLF and LF line endings are handled the same way. The same behaviour drops
				// blank lines from the template.
				final StringTokenizer st = new StringTokenizer(
						templateContents, "\r\n");
				while (st.hasMoreTokens()) {
					final String token = st.nextToken();
					String modifiedLine = token.replaceAll(ENCODING_PATTERN,
							encoding);

					modifiedLine = modifiedLine.replaceAll(CURSOR_PATTERN, "");
					// Each kept line is rejoined with \n. For example, "a\r\n\r\nb" becomes
					// "a\nb\n".
					contents.append(modifiedLine + "\n");
				}
			}

			encoryptInitialContent = contents.toString();

		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}

		// The bytes are encoded as UTF-8, matching the encoding written into the template.
		return new ByteArrayInputStream(encoryptInitialContent.getBytes(Charset.forName("UTF-8")));
	}

	@Override
	protected boolean validatePage() {
		boolean isValid = super.validatePage();
		try {
		if (isValid) {
			final String fileName = getFileName();
			// A name that contains a dot must end in .jsp. "index.html" fails here, while "index"
			// passes and gets the extension added later by the wizard's performFinish.
			if (!(fileName.endsWith(JSP_EXTENSION))
					&& fileName.indexOf(".") != -1) {
				setMessage(ERROR_EXTENSION, IMessageProvider.ERROR);
				return false;
			} else if (fileName.startsWith(".")) {
				setMessage(String.format(ERROR_LEADING_DOT, fileName),
						IMessageProvider.ERROR);
				return false;
			} else if (!isAsciiOnly(fileName)) {
				setMessage(String.format(ERROR_INVALID_NAME, fileName),
						IMessageProvider.ERROR);
				return false;
			}

			// Builds a path relative to the project. Segment 0 is the project and only sets "/".
			// Segments [proj, a, b] produce "/", then "a", then "a/b". A container that is the
			// project itself leaves the path at "/".
			String path = "";
			final String separator = "/";
			final String[] pathSegment = getContainerFullPath().segments();

			for (int i = 0; i < pathSegment.length; i++) {
				if (i == 0) {
					path = separator;
				} else if (i == 1) {
					path = pathSegment[i];
				} else {
					path = path + separator + pathSegment[i];
				}
			}

			final String projectName = getContainerFullPath().segment(0);
			final IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);
			IResource[] files = null;

			if (path.equals("/")) {
				files = project.members();
			} else {
				files = project.getFolder(path).members();
			}

			// Compares the typed name with the base name of each existing .jsp file in the folder.
			// Typing "index" when "index.jsp" exists is rejected.
			for (int i = 0; i < files.length; i++) {
				final String exitFileName = files[i].getName();

				if (files[i] instanceof IFile
						&& exitFileName.endsWith(JSP_EXTENSION)) {
					final String exitFileName1 = exitFileName.substring(0,
							exitFileName.lastIndexOf("."));
					if (fileName.equals(exitFileName1)) {
						setMessage(String.format(ERROR_DUPLICATE, fileName),
								IMessageProvider.ERROR);
						return false;
					}
				}
			}
		}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return isValid;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		// Runs validation once the controls exist, so the default name is checked and any error is
		// shown as soon as the page opens.
		validatePage();
	}

	/**
	 * @return if use template status
	 */
	protected boolean isTemplateEnabled() {
		return false;
	}

	/**
	 * Accepts only characters from space (0x20) to tilde (0x7E). A tab or any non-ASCII letter
	 * makes the result false.
	 */
	private boolean isAsciiOnly(final String fileName) {
		final char[] fileNameArr = fileName.toCharArray();
		boolean result = true;
		final int length = fileName.length();

		for (int i = 0; i < length; i++) {
			String targetStr = String.valueOf(fileNameArr[i]);
			if (targetStr.matches(".*[^\\u0020-\\u007E].*")) {
				result = false;
			}
		}

		return result;
	}
}
