/*
 * Status-line item that shows Activator.alertText in a centred CLabel added directly to the parent
 * composite, which it returns as its control.
 */
package jp.co.tellatro.hypas.sdk;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class AlertTextContribution extends ControlContribution
{
    final StatusBarUpdater updater;
    
    AlertTextContribution(final StatusBarUpdater updater, String id)
    {
        super(id);
        this.updater = updater;
    }

    @Override
    protected Control createControl(final Composite parent)
    {
        final Composite composite = parent;
        final CLabel label = new CLabel(composite, SWT.NONE);
        // The text must be set before the status line builds this control.
        label.setText(Activator.alertText);
        label.setAlignment(SWT.CENTER);
        return composite;
    }
}
