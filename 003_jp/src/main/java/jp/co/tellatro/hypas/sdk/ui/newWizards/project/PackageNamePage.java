/*
 * A wizard page that collects a package name, an Activator class name and a folder, and marks the
 * page complete only while the two names are valid. createControl builds three label and text rows
 * in a three-column grid and pads the rows that have no button with an empty label. It hooks
 * validation to the two name fields only, so the folder text is never checked. getPackageName
 * joins the package and class name, and getFirstLocation returns the trimmed folder text.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * パッケージ名・Activatorクラス名・J2MEライブラリの場所を入力するページ。<br>
 * getPackageName returns the Activator's full class name (package + "." + class name).
 */
public class PackageNamePage extends WizardPage implements ModifyListener {

	public static final String pageTitle = Messages.PropertiesEditorPage_0;
	public static final String pageDescription = Messages.PropertiesEditorPage_1;

	/**
	 * This is the default class name. setActivatorClassName must run before createControl for its
	 * value to become the field's initial text.
	 */
	private String activatorClassName = "HyPASActivator"; //$NON-NLS-1$
	private Text packageText = null;
	private Text activatorText = null;
	private Text locationText = null;

	public PackageNamePage(String pageName) {
		super(pageName);
	}

	/**
	 * Activatorのクラス名を設定する（nullまたは空の場合は変更しない）
	 */
	public void setActivatorClassName(String name) {
		if (name != null && name.length() > 0) {
			activatorClassName = name;
		}
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		packageText = createText(container, Messages.PropertiesEditorPage_2, ""); //$NON-NLS-1$
		// The empty label fills the third grid column so the next row starts at the left edge.
		new Label(container, SWT.NONE);
		activatorText = createText(container, Messages.PropertiesEditorPage_3, activatorClassName);
		new Label(container, SWT.NONE);
		locationText = createText(container, Messages.PropertiesEditorPage_4, ""); //$NON-NLS-1$
		Button browse = new Button(container, SWT.PUSH);
		browse.setText(Messages.PropertiesEditorPage_5);
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setFilterPath(locationText.getText());
				String path = dialog.open();
				if (path != null) {
					locationText.setText(path);
				}
			}
		});
		packageText.addModifyListener(this);
		activatorText.addModifyListener(this);
		setControl(container);
		// Validating once here marks the page incomplete from the start, since the package field
		// begins empty.
		validatePage();
	}

	private Text createText(Composite parent, String label, String value) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setText(value);
		return text;
	}

	public void modifyText(ModifyEvent e) {
		validatePage();
	}

	private void validatePage() {
		String error = null;
		ProjectNameChecker checker = new ProjectNameChecker();
		checker.setPackageName(packageText.getText().trim());
		// The checks run in order and the first failure wins: an empty package, then
		// ProjectNameChecker's package rules, then the class name as an ASCII Java identifier. For
		// example, "1Main" and "My-Activator" fail, while "_Main$" passes.
		if (packageText.getText().trim().length() == 0) {
			error = Messages.PropertiesEditorPage_6;
		} else if (checker.checkPackageName() > 0) {
			error = checker.getErrorMessage();
		} else if (!activatorText.getText().trim().matches("[A-Za-z_$][A-Za-z0-9_$]*")) { //$NON-NLS-1$
			error = Messages.PropertiesEditorPage_7;
		}
		// A null error clears the message and completes the page.
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * Activatorのクラス名（パッケージ付き）を返す
	 */
	public String getPackageName() {
		// For example, package "com.example" and class "HyPASActivator" give
		// "com.example.HyPASActivator", and an empty package gives the bare class name. Before
		// createControl, the stored default class is used.
		String packageName = packageText == null ? "" : packageText.getText().trim(); //$NON-NLS-1$
		String className = activatorText == null ? activatorClassName : activatorText.getText().trim();
		return packageName.length() > 0 ? packageName + "." + className : className; //$NON-NLS-1$
	}

	/**
	 * J2MEライブラリの場所を返す
	 */
	public String getFirstLocation() {
		// Returns an empty string before createControl.
		return locationText == null ? "" : locationText.getText().trim(); //$NON-NLS-1$
	}
}
