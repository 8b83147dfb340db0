/*
 * Root preference page that only groups child pages. It shows DESCRIPTION and creates no controls,
 * and init removes the Restore Defaults and Apply buttons because the page has nothing to reset or
 * apply.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MainPreferencePage extends PreferencePage
		implements
			IWorkbenchPreferencePage {
	public static final String DESCRIPTION = "Expand the tree to edit preferences.";




	public MainPreferencePage() {
		super();
	}

	public MainPreferencePage(String title) {
		super(title);
	}

	public MainPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	
	protected Control createContents(Composite parent) {
		// Do nothing, so that no controls are created.
		return null;
	}

	public void init(IWorkbench workbench) {
		// This must run before the page's controls are built, which init guarantees.
		noDefaultAndApplyButton();
		setDescription(DESCRIPTION);
	}

}
