package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering one activation key and its comment. A key is rejected if it is empty, longer
 * than 20 characters, or already used by this MFP or another one.
 */
public class ApplicationInputDialog extends Dialog {
	private Label keyLabel = null;
	private Label commentLabel = null;
	Text keyText = null;
	Text commentText = null;
	private Label errorLabel = null;
	// Map of list, indexed by MFP names.
	private Map applicationsByMfp = null;

	private String activationKey = emptyString;
	private static final String mfpImportMessage = Messages.MfpImportDialog_8;
	private static final char separator = ',';
	private static final String emptyString = "";
	private static final int OK_CODE = 0;
	private static final int CANCEL_CODE = 1;
	
	

	/** 
	 * @return The activation key.
	 */
	public String getActivationKey() {
		return activationKey;
	}
	private String comment = emptyString;
	

	/**
	 * @return The comment.
	 */
	public String getComment() {
		return comment;
	}

	CharactorConverter converter = new CharactorConverter();
	
	// Constructor

	/**
	 * Constructor.
	 * @param shell Shell.
	 */
	public ApplicationInputDialog(Shell shell, Map m) {
		super(shell);
		applicationsByMfp = m;
	}

	public ApplicationInputDialog(Shell shell, Map m, String activation, String c) {
		super(shell);
		this.activationKey = activation;
		this.comment = c;
		applicationsByMfp = m;
	}
	
	/**
	 *  @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ApplicationInputDialog_0);
	}

	/**
	 *  @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		createControls(composite);
		addListeners();
		try {
			setOkButtonEnabled(validateInput());
		} catch (Exception e) {}
		
		// Returns parent rather than composite.
		return parent;
	}
    @Override
protected Control createContents(Composite parent) {
    	  Control contents = super.createContents(parent);

          // Checked again here because the OK button does not exist during createDialogArea, so
          // the earlier call cannot disable it.
          setOkButtonEnabled(validateInput());

          return contents;
    }
	public void createControls(Composite composite) {
        // GridData for error line.
        GridData errorLabelGridData = new GridData();
        errorLabelGridData.grabExcessHorizontalSpace = true;
        errorLabelGridData.horizontalAlignment = SWT.FILL;
        
		/* grid data for comment text field */
		GridData commentTextGridData = new GridData();
		commentTextGridData.grabExcessHorizontalSpace = true;
		commentTextGridData.widthHint = 450;
		commentTextGridData.horizontalAlignment = SWT.BEGINNING;
		
		/* grid data for key text field */
		GridData keyTextGridData = new GridData();
		keyTextGridData.horizontalAlignment = SWT.BEGINNING;
		keyTextGridData.widthHint = 200;
		keyTextGridData.grabExcessHorizontalSpace = false;

		/* Layout for this page */
		GridLayout l = new GridLayout();
		l.numColumns = 2;
		/* keyLabel */
		keyLabel = new Label(composite, SWT.NONE);
		keyLabel.setText(Messages.ApplicationInputDialog_1);
		/* key text field with the specified layout */
		keyText = new Text(composite,SWT.BORDER);
		keyText.setTextLimit(50);
		keyText.setLayoutData(keyTextGridData);
		/* comment label */
		commentLabel = new Label(composite, SWT.NONE);
		commentLabel.setText(Messages.ApplicationInputDialog_2);
		/* comment text field */
		commentText = new Text(composite, SWT.BORDER);
		commentText.setTextLimit(255);
		commentText.setLayoutData(commentTextGridData);
		Label blankLabel = new Label(composite, SWT.NONE);
		
		errorLabel = new Label(composite,SWT.NONE);
		errorLabel.setText(emptyString);
		errorLabel.setForeground(new Color(composite.getDisplay(),255,0,0));
		errorLabel.setLayoutData(errorLabelGridData);
		
		// Add initial data into page.
        String str = converter.insertDel(activationKey, "-");
        keyText.setText(str);
		commentText.setText(comment);
		composite.setLayout(l);
	}
	public void addListeners() {
		/* Make sure nobody enters a comma in the comment field */
		commentText.addModifyListener(new CommentModifyListener(this));
		keyText.addKeyListener(new KeyFilterListener2(this));
		keyText.addFocusListener(new FocusFormatListener(this));
		
	}
	/**
	 * Stores the entered activation key (without "-") and comment.
	 */
	@Override
protected void okPressed() {

		try {
	   		String str = keyText.getText();
	   		// The "-" separators are removed again, so the key is stored in the same form
	   		// validateInput compares against.
	   		String str2 = converter.deleteDel(str, "-");
		
			activationKey = str2;  // new value
		
			comment = commentText.getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.okPressed();
	}
/**
 * User hits Cancel.
 */
@Override
protected void cancelPressed() {
	super.cancelPressed();
}
/** Removes commas from a string before returning it.
	 *  @param s A string potentially containing commas
	 *  @return The string without commas
	 */
	String stripCommas(String s) {
		String messageString = "";
		for (int i=0; i < s.length(); i++) {
			if (s.charAt(i) != separator)
				messageString = messageString + s.charAt(i);
		}
		return messageString;
	}
	/** Checks the entered activation key: it must not be empty,
	 *  not be longer than 20 characters and not be used already.
	 *  Shows the reason in the error label.
	 *  @return true if the key is valid, otherwise false
	 */
	final boolean validateInput() {
		// get the text in the key field.
		String op = keyText.getText();
		
		/* is there anything in this? */
   		String str3 = converter.deleteDel(op, "-");
   		
		// The length is counted without dashes, so a key shown as "ABCD-EFGH" counts as 8
		// characters.
		if (str3.length() == 0) {
			errorLabel.setText(Messages.ApplicationInputDialog_3);
			return false;
		}
		/* is value too long? */
		if (str3.length() > 20) {
			errorLabel.setText(Messages.ApplicationInputDialog_6);
			return false;
		}
	// look for duplicate keys
	try {
		Iterator it = applicationsByMfp.keySet().iterator();
		/* loop through the MFPs looking for a duplicate */
		while (it.hasNext()) {
			String dup = (String) it.next();
			ArrayList arrLst = (ArrayList)applicationsByMfp.get(dup);
		   for (int k=0; k<arrLst.size(); k++) {
			String oldkey = (String) arrLst.get(k);
			/*
		 	* The activation key must not match any key in the map,
		 	*   except the key that is being edited.
		 	* An empty MFP name stands for the MFP of this dialog.
		 	*/			
		   	if (str3.equals(oldkey)  && !str3.equals(activationKey)) {
		   		if (dup.length() == 0) {
		   			 errorLabel.setText(Messages.ApplicationInputDialog_4);
		   			 return false;
		   		} 
		   		String duplicateKeyMessage = 
		   			String.format(Messages.ApplicationInputDialog_5,
		   			new Object[] {dup});
		   		errorLabel.setText(duplicateKeyMessage);
		   		return false;
		   		}/* end if */
		   	} /* end for */
		  }       /* end while */
	} catch (Exception e) {
		e.printStackTrace();
	}
		/* reset warning text */
		errorLabel.setText(emptyString);
		return true;
	}
	
	
	/**
	 * Shows the result of validateInput: OK is enabled only for a valid key.
	 * @param validated result of validateInput
	 */
	final void showValidation(boolean validated) {
		setOkButtonEnabled(validated);
	}

	/**
	 * Enables or disables the OK button
	 * @param enabled if true, ok button is enabled, otherwise disabled
	 */
		private void setOkButtonEnabled(boolean enabled) {
			Button okButton = getButton(IDialogConstants.OK_ID);
			if ((okButton != null) && (okButton.getEnabled() != enabled) )
				okButton.setEnabled(enabled);
		}
	
}
