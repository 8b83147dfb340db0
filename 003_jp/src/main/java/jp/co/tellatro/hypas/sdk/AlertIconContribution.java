/*
 * Status-line item that adds a separator and an image label, loaded from the path in
 * Activator.alertIcon, to the parent composite.
 */
package jp.co.tellatro.hypas.sdk;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

class AlertIconContribution extends ControlContribution
{
    final StatusBarUpdater updater;
    
    AlertIconContribution(final StatusBarUpdater updater, String id)
    {
        super(id);
        this.updater = updater;
    }
    
    @Override
    protected Control createControl(final Composite parent) 
    {
        new Label(parent, SWT.SEPARATOR);
        final Label label = new Label(parent, SWT.NONE);
        // Creates a new Image from the descriptor each time createControl runs.
        final Image image = Activator.loadImageDescriptor(Activator.alertIcon).createImage();
        label.setImage(image);
        // Returns the parent rather than either label.
        return parent;
    }
}
