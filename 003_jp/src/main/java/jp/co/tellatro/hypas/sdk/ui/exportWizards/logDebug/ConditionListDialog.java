/*
 * Shows a message dialog whose body is a header-less, bordered table listing the supplied rows,
 * under a fixed title and message taken from the message bundle. The constructor stores the row
 * list. When JFace builds the dialog area, that list becomes the input of a table viewer, and the
 * viewer's content and label providers both receive this dialog. The caller's title and message
 * arguments are discarded in favour of the constants.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Message dialog that lists the given condition lines in a table.
 */
public class ConditionListDialog extends MessageDialog {

    private org.eclipse.swt.widgets.Table table = null;

    private org.eclipse.jface.viewers.TableViewer tableViewer = null;

    /**
     * Rows to show; handed to the viewer unchanged as its input when the dialog area is built.
     */
    private ArrayList items = null;

    private static final String TITLE = Messages.RemoteInstallationConditionDialog_0;

    private static final String MESSAGE = Messages.LogDebugConditionDialog_0;

    /**
     * The given title and message are ignored; the dialog always uses its own.
     */
    public ConditionListDialog(Shell parentShell, String dialogTitle,
            Image dialogTitleImage, String dialogMessage, int dialogImageType,
            String[] dialogButtonLabels, int defaultIndex, ArrayList items) {

        super(parentShell, TITLE, dialogTitleImage, MESSAGE, dialogImageType,
                dialogButtonLabels, defaultIndex);

        this.items = items;

    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Sets the shell caption again to the fixed title after the superclass has configured the
        // shell.
        shell.setText(TITLE);

    }

    protected Control createDialogArea(Composite parent) {

        Composite composite = (Composite) super.createDialogArea(parent);
        composite = createTable(composite);
        return composite;
    }

    private Composite createTable(Composite parent) {

        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.BEGINNING;

        GridLayout showLayout = new GridLayout();
        showLayout.numColumns = 1;

        // Both scroll bars keep long condition lines and long lists reachable inside the fixed 412
        // by 200 area set below.
        table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setHeaderVisible(false);
        table.setLayoutData(data);
        table.setLinesVisible(false);

        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new ListContentProvider(this));
        tableViewer.setLabelProvider(new StringLabelProvider(this));

        tableViewer.setInput(items);
        tableViewer.refresh();

        // Replaces the composite's layout with a single-column grid and fixes its size to 412 by
        // 200 pixels.
        parent.setLayout(showLayout);
        parent.setSize(new Point(412, 200));

        return parent;
    }
}
