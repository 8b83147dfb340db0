/*
 * Keeps the page's useTemplate flag and the enabled state of the table in step with the checkbox,
 * and clears the preview whenever the checkbox changes.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UseTemplateListener extends SelectionAdapter {
	final JSPTemplateWizardPage page;

	UseTemplateListener(JSPTemplateWizardPage page) {
		this.page = page;
	}

	public void widgetSelected(SelectionEvent event) {
		 boolean useTemplate = page.useTemplateButton.getSelection();
		 page.useTemplate = useTemplate;
		 page.templateTable.setEnabled(useTemplate);
		 
		 // Turning templates back on reloads the list and clears the pattern, so a row has to be
		 // picked again. Turning them off only clears the preview and keeps the pattern, which the
		 // wizard then ignores.
		 if (useTemplate) {
			 page.reloadTemplates();
		
			 page.pattern = "";
			 page.previewText.setText(page.pattern);
		 } else {
			 page.previewText.setText("");
		 }
	}
}
