package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.File;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/** Listener you call when file browse buttons of dev package file are clicked. */
class CommonFileBrowseListener extends SelectionAdapter {
	final AppAttributesForm section;
	private final Shell shell;

	CommonFileBrowseListener(final AppAttributesForm section, final Shell shell) {
		this.section = section;
		this.shell = shell;
	}

	@Override
	public void widgetSelected(final SelectionEvent selectionEvent) {
		final String pathSep = "/";
		String basedPath;
		// Browsing starts from the stored dev package file if it exists, then from a pending typed
		// value, then from the workspace root.
		if(new File(section.devPackageFile).exists()) {
			/* If the dev package file exists, start browsing from it. */
			basedPath = section.devPackageFile;
		}
		else if(section.pendingValue.length() != 0) {
			/* If modified value is pended, base on it. */
			basedPath = section.pendingValue;
		}
		else {
			basedPath = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		}
		final FileDialog dialog = new FileDialog(shell);
		dialog.setFilterNames(new String[] { Messages.CommonPropsSection_7 });
		// Only .pkg files are offered in the dialog.
		dialog.setFilterExtensions(new String[] { "*.pkg" });
		dialog.setText(Messages.CommonPropsSection_9);
		dialog.setFilterPath(basedPath);
		final String selectedFile = dialog.open();
		// A cancelled dialog returns null and leaves the text and pending value unchanged.
		if (selectedFile != null) {
			section.devPackageText.setText(selectedFile);
			section.pendingValue = selectedFile;
		}
		// This runs even after a cancel, so the section always re-checks the dev package value.
		section.onDevPackageChanged();
	}
}
