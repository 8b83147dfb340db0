/*
 * Preference page for editing JSP templates. It uses a registry that holds one context type and a
 * template store kept in the plugin's preference store. The constructor wires the registry,
 * template store and preference store, and TemplatePreferencePage then lists and edits templates
 * through them. Template patterns are edited in a viewer from JspSourceViewerFactory, and changes
 * are written to the plugin preferences on OK.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.JspSourceViewerFactory;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class JspTemplatesPreferencePage extends TemplatePreferencePage {

	public static final String CONTEXT_TYPE_ID = "hypas_new_jsp";
	public static final String TEMPLATE_STORE_KEY = "jp.co.tellatro.hypas.sdk.ui.editors.templates.jsp";
	public static final String PREFERENCE_KEY = "jp.co.tellatro.hypas.sdk.ui.preference.jsp.templates";

	public JspTemplatesPreferencePage() {
		try {
			// Only CONTEXT_TYPE_ID is registered, so that is the one context the page offers for
			// new and edited templates.
			ContributionContextTypeRegistry registry = new ContributionContextTypeRegistry();
			registry.addContextType(CONTEXT_TYPE_ID);

			TemplateStore store = new ContributionTemplateStore(registry, Activator.getInstance().getPreferenceStore(), TEMPLATE_STORE_KEY);
			// load reads the contributed templates plus any changes saved under TEMPLATE_STORE_KEY
			// in the plugin preference store.
			store.load();

			setPreferenceStore(Activator.getInstance().getPreferenceStore());
			setTemplateStore(store);
			setContextTypeRegistry(registry);
		} catch (Exception e) {
			// Any failure here, including one from load, is only printed, and the setters after
			// the failing call are skipped, so the page is left without its stores.
			e.printStackTrace();
		}
	}

	/* bei Formatierung keine Formatierer-Einstellungen anzeigen */
	protected boolean isShowFormatterSetting() {
		return false;
	}

	public boolean performOk() {
		// The base implementation writes the template store back into the preference store;
		// savePluginPreferences then persists the plugin preferences, so this call must come after
		// it.
		boolean ok = super.performOk();

		//store plugin settings
		Activator.getInstance().savePluginPreferences();
		return ok;
	}

	protected SourceViewer createViewer(Composite parent) {
		// Patterns are previewed and edited in a structured viewer built for
		// JspSourceViewerFactory.contentType instead of a plain SourceViewer.
		return new JspSourceViewerFactory(parent).createStructuredViewer(JspSourceViewerFactory.contentType);
	}

	protected Template editTemplate(Template template, boolean edit, boolean isNameModifiable) {
		EditTemplateDialog dialog = new SourceViewerTemplateDialog(this, getShell(), template, edit, isNameModifiable, getContextTypeRegistry());
		if (dialog.open() == Window.OK) {
			// On Cancel the method returns null, which the base page treats as no change.
			return dialog.getTemplate();
		}
		return null;
	}

	public Template[] getTemplates2() {
		// Exposes the templates of the page's store to callers outside the base class.
		return getTemplateStore().getTemplates();
	}

	/**
	 * The template edit dialog, reachable from outside this page for SourceViewerTemplateDialog.
	 */
	public static class TemplateDialog extends EditTemplateDialog {
		public TemplateDialog(Shell parent, Template template, boolean edit, boolean isNameModifiable,
				ContextTypeRegistry registry) {
			// Passes every argument unchanged to EditTemplateDialog.
			super(parent, template, edit, isNameModifiable, registry);
		}
	}
}
