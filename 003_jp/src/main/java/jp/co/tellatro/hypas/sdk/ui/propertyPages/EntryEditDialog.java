/*
 * A modal dialog with a name field and a URL field, plus a red label that shows the first failed
 * check. Each edit runs validateInput, which sets the error text and turns the OK button on or
 * off. Pressing OK copies both fields into nameValue and urlValue. Pressing Cancel clears them, so
 * getName and getUrl return empty strings after a cancel.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * URL入力ダイアログ
 */
public class EntryEditDialog extends Dialog implements ModifyListener {

	private final String titleText = Messages.URLInputDialog_0;
	private final String nameLabelText = Messages.URLInputDialog_1;
	private final String urlLabelText = Messages.URLInputDialog_2;

	private Label urlLabel = null;
	private Text urlText = null;
	private Label nameLabel = null;
	private Text nameText = null;
	private Label errorLabel = null;

	/**
	 * These values seed the text fields when the fields are built and hold the result once the
	 * dialog closes.
	 */
	private String nameValue = ""; //$NON-NLS-1$
	private String urlValue = ""; //$NON-NLS-1$

	/**
	 * コンストラクタ
	 * @param parentShell 親シェル
	 */
	protected EntryEditDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * コンストラクタ
	 * @param parentShell 親シェル
	 * @param nameValue 名前フィールドの初期値
	 * @param urlValue URLフィールドの初期値
	 */
	protected EntryEditDialog(Shell parentShell, String nameValue, String urlValue) {
		super(parentShell);
		this.nameValue = nameValue;
		this.urlValue = urlValue;
	}

	/**
	 * @see Dialog#configureShell(Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(titleText);
	}

	/**
	 * @see Dialog#createDialogArea(Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		createFields(composite);
		try {
			// The OK button does not exist yet at this point, so setOkButtonEnabled finds a null
			// button and only the error label text is set here.
			setOkButtonEnabled(validateInput());
		}
		catch (Exception e) {
			// ignore exception.
		}
		return parent;
	}

	/**
	 * @see Dialog#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control retValue = super.createContents(parent);
		// This runs again after super.createContents has built the button bar, so OK starts out
		// disabled when the initial values fail validation.
		setOkButtonEnabled(validateInput());
		return retValue;
	}

	/**
	 * フィールドを作成
	 * @param composite 親コンポジット
	 */
	private void createFields(Composite composite) {
		GridData labelData = new GridData();
		labelData.widthHint = 400;

		GridData nameData = new GridData();
		nameData.widthHint = 50;
		nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(nameLabelText);
		nameLabel.setLayoutData(nameData);

		GridData urlLabelData = new GridData();
		urlLabelData.widthHint = 400;

		// With two columns, each label and the control after it share one row.
		GridLayout langLayout = new GridLayout();
		langLayout.numColumns = 2;

		GridData urlData = new GridData();
		urlData.widthHint = 50;
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(labelData);

		urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setText(urlLabelText);
		urlLabel.setLayoutData(urlData);
		urlText = new Text(composite, SWT.BORDER);
		urlText.setLayoutData(urlLabelData);

		GridData errorValidationData = new GridData();
		errorValidationData.widthHint = 400;
		GridData temp = new GridData();
		temp.widthHint = 50;
		// This empty label fills the first column, so the error label sits in the second column
		// under the text fields.
		Label dumymessage = new Label(composite, SWT.NONE);
		dumymessage.setText(""); //$NON-NLS-1$
		dumymessage.setLayoutData(temp);

		errorLabel = new Label(composite, SWT.NONE);
		errorLabel.setText(""); //$NON-NLS-1$
		errorLabel.setForeground(new Color(composite.getDisplay(), 255, 0, 0));
		errorLabel.setLayoutData(errorValidationData);

		composite.setLayout(langLayout);
		// The initial text is set before the listeners are added, so filling the fields does not
		// run modifyText.
		nameText.setText(nameValue);
		urlText.setText(urlValue);

		addModifyListeners();
	}

	//入力フィールドにリスナを追加
	private void addModifyListeners() {
		try {
			nameText.addModifyListener(this);
			urlText.addModifyListener(this);
		} catch (Exception e) {
			// ignore exception.
		}
	}

	/**
	 * 名前フィールドの値を取得
	 * @return 名前フィールドの値
	 */
	public String getName() {
		return nameValue;
	}

	/**
	 * URLフィールドの値を取得
	 * @return URLフィールドの値
	 */
	public String getUrl() {
		return urlValue;
	}

	/**
	 * @see Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		try {
			// The text is read here because the widgets are disposed once super.okPressed closes
			// the dialog, and getName and getUrl are called after that.
			nameValue = nameText.getText();
			urlValue = urlText.getText();
		}
		catch (Exception e){
			nameValue = ""; //$NON-NLS-1$
			urlValue = ""; //$NON-NLS-1$
		}
		super.okPressed();
	}

	/**
	 * @see Dialog#cancelPressed()
	 */
	@Override
	protected void cancelPressed() {
		nameValue = ""; //$NON-NLS-1$
		urlValue = ""; //$NON-NLS-1$
		super.cancelPressed();
	}

	/**
	 * @see ModifyListener#modifyText(ModifyEvent)
	 */
	public void modifyText(ModifyEvent modifyEvent) {
		setOkButtonEnabled(validateInput());
	}

	//必須項目の入力チェック
	private boolean validateInput() {
		// The checks run in order and stop at the first failure, so only one error message shows
		// at a time: missing name, then missing URL, then bad URL format.
		if (nameText == null || nameText.getText().length()<1){
			errorLabel.setText(Messages.URLInputDialog_3);
			return false;
		}
		if (urlText == null || urlText.getText().length()<1){
			errorLabel.setText(Messages.URLInputDialog_4);
			return false;
		}
		if (!isValidUrl(urlText.getText())){
			errorLabel.setText(Messages.URLInputDialog_5);
			return false;
		}
		errorLabel.setText(""); //$NON-NLS-1$
		return true;
	}

	//URLのフォーマットチェック
	private boolean isValidUrl(String url) {
		//スラッシュの後にコロンを含む文字列は不可
		if(url.matches(".*/(.*/*):.*") ) return false; //$NON-NLS-1$

		return true;
	}

	//OKボタンを使用可能にする
	private void setOkButtonEnabled(boolean enable) {
		Button okBtn = getButton(IDialogConstants.OK_ID);
		if (okBtn != null) {
			// A null button means the button bar is not built yet, and the dialog is left as it
			// is.
			if (okBtn.getEnabled() != enable) {
				okBtn.setEnabled(enable);
			}
		}
	}
}
