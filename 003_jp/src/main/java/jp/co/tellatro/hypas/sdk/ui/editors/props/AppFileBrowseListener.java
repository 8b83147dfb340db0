package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.File;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/** Listener you call when the file browse button of the app code file is clicked. */
class AppFileBrowseListener extends SelectionAdapter {
	final AppAttributesForm section;
	private final Shell shell;

	AppFileBrowseListener(final AppAttributesForm section, final Shell shell) {
		this.section = section;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(final SelectionEvent selectionEvent) {
		final String pathSep = "/";
		String basedPath;
		// Browsing starts from the stored app code file if it exists, then from a pending typed
		// value, then from the workspace root.
		if(new File(section.appCodeFile).exists()) {
			/* If the app code file exists, start browsing from it. */
			basedPath = section.appCodeFile;
		}
		else if(section.pendingValue.length() != 0) {
			/* If modified value is pended, base on it. */
			basedPath = section.pendingValue;
		}
		else {
			// The workspace root location is used as an OS-specific path string for the dialog.
			basedPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		}
		final FileDialog dialog = new FileDialog(shell);
		dialog.setFilterNames(new String[] { Messages.AppAttributesSection_12 });
		dialog.setFilterExtensions(new String[] { Messages.AppAttributesSection_13 });
		dialog.setText(Messages.AppAttributesSection_14);
		dialog.setFilterPath(basedPath);
		final String selectedFile = dialog.open();
		// A cancelled dialog returns null and leaves the text and pending value unchanged.
		if (selectedFile != null) {
			section.appCodeText.setText(selectedFile);
			section.pendingValue = selectedFile;
		}
		// This runs even after a cancel, so the section re-checks its app code value every time.
		section.onAppCodeChanged();
	}
}
