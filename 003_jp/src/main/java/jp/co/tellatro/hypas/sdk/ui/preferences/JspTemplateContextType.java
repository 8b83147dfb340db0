/*
 * Marks JSP template contexts; it adds nothing to TemplateContextType, and each constructor hands
 * its id and name to the base class.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.text.templates.TemplateContextType;

public class JspTemplateContextType extends TemplateContextType {
	public JspTemplateContextType() {
	}

	public JspTemplateContextType(String id) {
		super(id);
	}

	public JspTemplateContextType(String id, String name) {
		super(id, name);
	}
}
