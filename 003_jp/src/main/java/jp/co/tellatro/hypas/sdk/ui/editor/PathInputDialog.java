/*
 * Dialog for entering a single path, kept in the public path field. The field is seeded by a
 * constructor or openWithPath and copied into the text box when the dialog area is built. OK
 * overwrites it with the typed text and Cancel resets it to empty, so callers read path after open
 * returns.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PathInputDialog extends Dialog {

	public String path = ""; //$NON-NLS-1$
	
	private Text pathText;

	/**
	 * Constructor.
	 * @param shell Shell.
	 */
	public PathInputDialog(Shell shell, String path) {
		super(shell);
		this.path = path;
	}

	/**
	 * Constructor.
	 * @param shell Shell.
	 */
	public PathInputDialog(Shell shell) {
		super(shell);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PathInputDialog_0);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		
		Group pathGroup = new Group(composite, SWT.NONE);
		pathGroup.setText(Messages.PathInputDialog_1);
		pathGroup.setLayout(new GridLayout(1, false));
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.widthHint = 400;
		pathGroup.setLayoutData(gridData);
		
		pathText = new Text(pathGroup, SWT.SINGLE | SWT.BORDER);
		GridData gridData2 = new GridData(GridData.FILL_BOTH);
		pathText.setLayoutData(gridData2);		
		
		// The text box is filled only here, so path must be set before open builds the dialog
		// area, as openWithPath does.
		pathText.setText(this.path);
		
		return parent;
	}
	
	/**
	 * User hits OK: stores the entered path.
	 */
	protected void okPressed() {		
		// The text is read before super.okPressed closes the dialog and its widgets are disposed.
		this.path = pathText.getText();
		super.okPressed();
	}
	
	/**
	 * User hits Cancel. 
	 */
	protected void cancelPressed() {
		// Cleared so a caller reading path after Cancel gets an empty string, not the value it
		// passed in.
		this.path = "";
		super.cancelPressed();
	}	
	
	/**
	 * Returns the code from Window.open, so callers can tell OK from Cancel before reading path.
	 */
	public int openWithPath(String path) {
		this.path = path;
		return super.open();
	}
}
