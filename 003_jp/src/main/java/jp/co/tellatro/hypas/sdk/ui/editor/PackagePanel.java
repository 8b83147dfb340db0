/*
 * Builds the automatic package conversion group of a property page and keeps its widgets in step.
 * The checkbox spans the three grid columns, and a label, path field and browse button share the
 * row below it. createControl must run first. The getters and setSectionEnabled treat missing
 * widgets as empty or off, while setFieldsEnabled needs them built. The path field and browse
 * button follow the checkbox state. The folder dialog opens on the typed path, or on the project's
 * folder when the field is empty.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.Observable;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Section of the build path property page for the automatic package conversion: a checkbox and
 * the conversion target folder. Observers are told when the checkbox changes.
 */
public class PackagePanel extends Observable {

	private final PropertyPage page;
	private final IProject project;
	private final Composite parent;

	Button enableCheckbox = null;
	private Text pathText = null;
	private Button browseButton = null;

	public PackagePanel(PropertyPage page, IProject project, Composite parent) {
		this.page = page;
		this.project = project;
		this.parent = parent;
	}

	/**
	 * Builds the section. Any state other than J2MESettingSection.STATE_OFF locks it off.
	 * @return the parent
	 */
	public Composite createControl(int initState) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.AutoConvertPropertiesSettingSection_1);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		enableCheckbox = new Button(group, SWT.CHECK);
		enableCheckbox.setText(Messages.AutoConvertPropertiesSettingSection_2);
		GridData checkData = new GridData();
		checkData.horizontalSpan = 3;
		enableCheckbox.setLayoutData(checkData);

		new Label(group, SWT.NONE).setText(Messages.AutoConvertPropertiesSettingSection_3);
		pathText = new Text(group, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		browseButton = new Button(group, SWT.NONE);
		browseButton.setText(Messages.AutoConvertPropertiesSettingSection_4);
		// The fields start disabled whatever initState is. They stay off until setSectionEnabled
		// or setFieldsEnabled is called with true.
		setFieldsEnabled(false);

		// When the state is not STATE_OFF, the checkbox is greyed so the user cannot switch
		// conversion on here. Its checked state is left unchanged.
		if (initState != J2MESettingSection.STATE_OFF) {
			enableCheckbox.setEnabled(false);
		}
		enableCheckbox.addSelectionListener(new CheckboxSelectionListener(this));
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());
				dialog.setText(Messages.AutoConvertPropertiesSettingSection_5);
				dialog.setMessage(Messages.AutoConvertPropertiesSettingSection_6);
				// An empty field starts the dialog at the project's location on disk instead of an
				// empty path.
				dialog.setFilterPath(pathText.getText().length() > 0 ? pathText.getText()
						: project.getLocation().toOSString());
				String folder = dialog.open();
				// A null result means the dialog was cancelled, so the field keeps its text.
				if (folder != null) {
					pathText.setText(folder);
				}
			}
		});
		return parent;
	}

	public boolean isEnabled() {
		// Returns false both before createControl and when the box is unchecked.
		return enableCheckbox != null && enableCheckbox.getSelection();
	}

	public void setSectionEnabled(boolean enabled) {
		if (enableCheckbox != null) {
			// Sets the checkbox and the dependent fields together so they match. setSelection does
			// not fire the selection listener, so observers are not told.
			enableCheckbox.setSelection(enabled);
			setFieldsEnabled(enabled);
		}
	}

	void setFieldsEnabled(boolean enabled) {
		pathText.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	public String getPath() {
		// Before createControl the path reads as an empty string.
		return pathText == null ? "" : pathText.getText(); //$NON-NLS-1$
	}

	public void setPath(String path) {
		if (pathText != null) {
			// Ignored before createControl; null is stored as empty text.
			pathText.setText(path == null ? "" : path); //$NON-NLS-1$
		}
	}

	/**
	 * Observable's setChanged is protected in java.util. Overriding it here lets other classes of
	 * this package call it on the panel.
	 */
	protected synchronized void setChanged() {
		super.setChanged();
	}
}
