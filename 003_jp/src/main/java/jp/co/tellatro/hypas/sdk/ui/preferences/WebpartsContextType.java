/*
 * Template context type that adds nothing to TemplateContextType; its constructors pass the id and
 * name to the base class.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.text.templates.TemplateContextType;

public class WebpartsContextType extends TemplateContextType {
	public WebpartsContextType() {
	}

	public WebpartsContextType(String id) {
		super(id);
	}

	public WebpartsContextType(String id, String name) {
		super(id, name);
	}
}
