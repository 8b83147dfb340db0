/*
 * A property page that shows only its description: the constructor removes the Restore Defaults
 * and Apply buttons, and createContents returns null, so the page adds no controls.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class MainPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	public MainPropertyPage() {
		super();
		super.noDefaultAndApplyButton();
		super.setDescription(Messages.MainPropertyPage_0);
	}

	protected Control createContents(Composite parent) {
		return null;
	}
}
