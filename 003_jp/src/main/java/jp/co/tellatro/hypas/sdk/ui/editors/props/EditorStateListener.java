/*
 * Reacts to document-provider events for one file of the properties editor. A content replacement
 * reloads the matching part of the properties page and revalidates it, while a deletion or a move
 * closes the whole editor.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.IElementStateListener;

/**
 * Synchronizes the properties page when an edited file changes.
 */
public class EditorStateListener implements IElementStateListener {

	private IFile file = null;
	final AppPropsEditor editor;

	public EditorStateListener(final AppPropsEditor editor, final IFile file) {
		this.editor = editor;
		this.file = file;
	}

	public void elementContentAboutToBeReplaced(final Object element) {
		/* Do nothing. */
	}

	public void elementContentReplaced(final Object element) {
		final String name = file.getName();
		// Nothing is pulled or validated until the properties page exists. Each branch also needs
		// its own sub-editor and is chosen by exact file name, so "delete.lst" pulls only the
		// delete list.
		if(editor.propsPage != null) {
			if (editor.commonEditor != null && name.equals("common.properties")) {
				editor.pullCommonToPage();
			}
			if (editor.deleteListEditor != null && name.equals("delete.lst")) {
				editor.pullDeleteListToPage();
			}
			if (editor.webXmlEditor != null && name.equals("web.xml")) {
				final String xml = editor.getWebXmlText();
				editor.propsPage.appSection.setAppPrefix(xml);
			}
			editor.propsPage.validateAll();
		}
	}

	public void elementDeleted(final Object element) {
		editor.disposeAndClose();
	}

	public void elementDirtyStateChanged(final Object element, final boolean isDirty) {
		/* Do nothing. */
	}

	public void elementMoved(final Object originalElement, final Object movedElement) {
		editor.disposeAndClose();
	}
}
