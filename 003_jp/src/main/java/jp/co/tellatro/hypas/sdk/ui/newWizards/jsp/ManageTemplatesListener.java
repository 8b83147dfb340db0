/*
 * Opens the JSP templates preference page from the link on the template page. When the dialog
 * closes, it reloads the page's template list and clears the preview and the chosen pattern.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.ui.dialogs.PreferencesUtil;

class ManageTemplatesListener extends SelectionAdapter {
	final JSPTemplateWizardPage page;

	ManageTemplatesListener(JSPTemplateWizardPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		try {
			// Open the preference page for managing templates
			PreferenceDialog prefernceDialog;
			prefernceDialog = PreferencesUtil.createPreferenceDialogOn(
					null,
					"jp.co.tellatro.hypas.sdk.ui.preference.jsp.templates",
					null, null);

			// The preference dialog is modal, so the reload below runs only after the user has
			// closed it.
			prefernceDialog.open();
			// The rebuilt table has no selection, so the preview and pattern are cleared.
			// Otherwise the pattern could come from a template that was just edited or removed.
			page.reloadTemplates();

			page.previewText.setText("");
			page.pattern = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
