/*
 * Reuses the template dialog nested in JspTemplatesPreferencePage but replaces its pattern editor.
 * The editor is a viewer built by JspSourceViewerFactory for the JSP content type, so patterns are
 * edited in that factory's structured viewer.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.ui.editor.JspSourceViewerFactory;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/*******************************************************************************
 * SourceViewer を使用するテンプレート編集ダイアログ。
 ******************************************************************************/
class SourceViewerTemplateDialog extends JspTemplatesPreferencePage.TemplateDialog {
	final JspTemplatesPreferencePage page;

	/**
	 * The enclosing page is passed explicitly and kept in page; all other arguments go unchanged
	 * to the superclass constructor.
	 */
	public SourceViewerTemplateDialog(JspTemplatesPreferencePage page, Shell shell, Template template, boolean edit,
			boolean isNameModifiable, ContextTypeRegistry registry) {
		super(shell, template, edit, isNameModifiable, registry);
		this.page = page;
	}

	// Override
	protected SourceViewer createViewer(Composite parent) {
		JspSourceViewerFactory sourceViewerFactory = new JspSourceViewerFactory(parent);
		// A new factory is created on the given parent for each call, so the returned viewer sits
		// inside the composite the dialog supplies.
		return sourceViewerFactory.createStructuredViewer(JspSourceViewerFactory.contentType);
	}
}
