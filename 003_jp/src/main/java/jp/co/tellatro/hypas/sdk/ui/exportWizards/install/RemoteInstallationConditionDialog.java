/*
 * Shows a message dialog whose body is a one-column table listing the items given to the
 * constructor. The table rows come from DialogListContentProvider and StringLabelProvider, both
 * given this dialog. The table is built inside the composite that the base dialog area creates.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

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

public class RemoteInstallationConditionDialog extends MessageDialog {

	private Table table = null;
	private TableViewer tableViewer = null;

	private ArrayList items = null;

	private static final String title 			= Messages.RemoteInstallationConditionDialog_0;

	public RemoteInstallationConditionDialog(Shell shell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, ArrayList items) {
		// The title and message passed to the base dialog are the Messages constants, not the
		// dialogTitle and dialogMessage arguments. The button labels, image type and default index
		// pass through unchanged.
		super(shell, title, dialogTitleImage, Messages.RemoteInstallationConditionDialog_1, dialogImageType,
				dialogButtonLabels, defaultIndex);
		this.items = items;
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the shell's title bar to the same constant title used for the dialog.
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// The base dialog area is reused as the table's parent. createTable gives it a one-column
		// grid and returns it, so that composite is the dialog area.
		return createTable(composite);
	}

	private Composite createTable(Composite parent) {
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		// The table fills the width but does not take extra height, so it stays at the top of the
		// area.
		gridData.verticalAlignment = GridData.BEGINNING;

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;

		table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(false);
		table.setLayoutData(gridData);
		table.setLinesVisible(false);

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new DialogListContentProvider(this));
		tableViewer.setLabelProvider(new StringLabelProvider(this));
		// items becomes the viewer input as given, and refresh redraws the rows from it.
		tableViewer.setInput(this.items);
		tableViewer.refresh();

		parent.setLayout(gridLayout);
		parent.setSize(new Point(412, 200));
		return parent;
	}

}
