/*
 * Copies the pattern of the clicked table row into the page's preview and into the pattern the
 * wizard will use.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TemplateSelectionListener implements Listener {
	final JSPTemplateWizardPage page;

	TemplateSelectionListener(JSPTemplateWizardPage page) {
		this.page = page;
	}

	public void handleEvent(Event event) {
		try {
			int selectIndex = 0;
			// getSelectionIndex returns -1 when no row is selected. The array access below then
			// throws, and the catch only prints the exception.
			selectIndex = page.templateTable.getSelectionIndex();

			String pattern = page.templates[selectIndex].getPattern();

			// A template whose pattern is null leaves both the preview and the chosen pattern
			// unchanged.
			if (pattern != null) {
				page.previewText.setText(pattern);
				if (!page.pattern.equals(pattern)) {
					page.pattern = pattern;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
