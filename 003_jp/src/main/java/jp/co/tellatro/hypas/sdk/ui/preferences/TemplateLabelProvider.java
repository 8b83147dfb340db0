/*
 * Supplies table text for TemplatePersistenceData rows: column 0 shows the template's name and
 * column 1 its description. No column has an image. Listener registration and dispose do nothing,
 * and no property change asks the viewer to relabel.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class TemplateLabelProvider implements ITableLabelProvider {
	final WebpartsTemplatesPreferencePage page;
	TemplateLabelProvider(WebpartsTemplatesPreferencePage page){
		this.page = page;
	}
	public void addListener(ILabelProviderListener listener) {}
	public void dispose() {}
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}
	public void removeListener(ILabelProviderListener listener) {}
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	public String getColumnText(Object element, int columnIndex) {
		TemplatePersistenceData data = (TemplatePersistenceData) element;
		Template template = data.getTemplate();
		switch (columnIndex) {
			case 0 :
				return template.getName();
			case 1 :
				return template.getDescription();
			default :
				// Any column beyond the second gets an empty string rather than null.
				return "";
		}
	}
}
