/*
 * Preference page that manages a list of MfpList destinations held in a DestinationStore, plus
 * three integer settings kept in the plugin preference store. init opens the store and loads the
 * list, and createContents then builds the table and spinners and attaches the listeners. Adding
 * and editing go through openMfpDialog, which updates both the list shown by the TableViewer and
 * the store. Apply commits the store and writes the spinners to preferences; OK applies and shuts
 * the store down; Cancel rolls back and shuts it down; Restore Defaults empties the list and
 * resets the spinners.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.MfpSettingDialog;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug.MfpListLabelProvider;
import jp.co.tellatro.hypas.sdk.util.DestinationStore;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Creates a preference page that sets features specific to the Remote Install function.
 */
public class RemoteInstallationPreferencePage
		extends
			PreferencePage
		implements
			IWorkbenchPreferencePage {

	/**
	 * Title of the confirmation question shown by performDefaults.
	 */
	String dialogTitle = Messages.RemoteInstallationPreferencePage_0;
	private Label destinationsLabel = null;
	private Button addButton = null;
	/**
	 * editButton, deleteButton and exportButton are package-visible, unlike the other controls, so
	 * other classes in this package can reach them.
	 */
	Button editButton = null;
	Button deleteButton = null;
	private Button importButton = null;
	Button exportButton = null;
	private Label timeoutLabel = null;
	private Spinner timeoutSpinner = null;
	private Label retriesLabel = null;
	private Spinner retriesSpinner = null;
	private Table destinationTable = null;
	private Label portLabel = null;
	private Spinner portSpinner = null;

	private TableColumn firstColumn = null;
	private TableColumn secondColumn = null;

	protected TableViewer tableViewer = null;

	/**
	 * Raw list of MfpList entries that is the TableViewer's input; when performDefaults replaces
	 * it, it rebinds the viewer with setInput.
	 */
	ArrayList destinations;

	/**
	 * Created and connected in init, then shut down by performOk or performCancel.
	 */
	DestinationStore database = null;

	/**
	 * The same store the page sets as its own preference store; it is used to read and write the
	 * three settings keys.
	 */
	private IPreferenceStore preferenceStore = null;

	/**
	 * openMfpDialog compares only against ADD_MODE, so any other mode value is handled as edit.
	 */
	private final int ADD_MODE = 0;
	private final int EDIT_MODE = 1;

	/**
	 * Constructor for this class.
	 */
	public RemoteInstallationPreferencePage() {
		super(Messages.RemoteInstallationPreferencePage_1);
		super.setTitle(Messages.RemoteInstallationPreferencePage_1);
		setPreferenceStore(Activator.getInstance().getPreferenceStore());
		setDescription(Messages.RemoteInstallationPreferencePage_2);
		preferenceStore = Activator.getInstance().getPreferenceStore();
	}

	/**
	 * @see IWorkbenchPreferencePage#init
	 */
	public void init(IWorkbench workbench) {
		// The null check keeps a single connection if init runs again; a failed createConnection
		// is only printed.
		if (database == null) {
			database = new DestinationStore();
			try {
				database.createConnection();
			} catch (Exception e) {e.printStackTrace();}
		}
		try {
			// If reading the list fails, the page falls back to an empty list so createControls
			// can still call size() and bind the viewer.
			destinations = database.getDestinationList();
		} catch (Exception e) {
			e.printStackTrace();
			destinations = new ArrayList();
		}
	}

	/**
	 * Method from super class; builds this preference page and performs
	 * several preliminary actions.
	 * 
	 * @param parent the parent composite
	 * 
	 * @see PreferencePage#createContents(Composite) 
	 */
	protected Control createContents(Composite parent) {
		Composite myOwnComposite = new Composite(parent, SWT.NONE);
		// Controls must exist before addListeners runs, because it attaches listeners to every
		// button and spinner, the table and its viewer.
		createControls(myOwnComposite);
		addListeners();

		return myOwnComposite;
	}

	/**
	 * Build all the controls for this preference page
	 * 
	 * @param remotePrefComposite the composite holding the controls
	 */
	private void createControls(Composite remotePrefComposite) {
		// The layout is a three-column grid whose cells fill in creation order. Row 1 holds the
		// destinations label and two empty labels. The table then spans columns 1 and 2 over five
		// rows while the five buttons fill column 3 of those rows. Each spinner row is a label, a
		// spinner and an empty filler, except the last (port) row.
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.FILL;
		gridData7.grabExcessHorizontalSpace = true;
		GridData gridData2 = new GridData();
		
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalSpan = 2;
		// A vertical span of 5 matches the five buttons stacked beside the table.
		gridData2.verticalSpan = 5;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.grabExcessVerticalSpace = true;
		
		GridData gridData3 = new GridData(); 
		gridData3.grabExcessHorizontalSpace = true; 
		gridData3.horizontalAlignment = GridData.FILL; 
		
		GridData gridData4 = new GridData(); 
		gridData4.grabExcessHorizontalSpace = true; 
		gridData4.horizontalAlignment = GridData.FILL; 
		
		
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		gridData5.verticalAlignment = GridData.BEGINNING;
		
		GridData gridData6 = new GridData();
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.verticalAlignment = GridData.BEGINNING;
		
		GridData btnDelData = new GridData();
		btnDelData.horizontalAlignment = GridData.FILL;
		btnDelData.verticalAlignment = GridData.BEGINNING;
		
		GridData btnEditData = new GridData();
		btnEditData.horizontalAlignment = GridData.FILL;
		btnEditData.verticalAlignment = GridData.BEGINNING;
		
		GridData btnAddData = new GridData();
		btnAddData.horizontalAlignment = GridData.FILL;
		btnAddData.verticalAlignment = GridData.BEGINNING;
		
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 3;
		destinationsLabel = new Label(remotePrefComposite, SWT.NONE);
		destinationsLabel.setText(Messages.RemoteInstallationPreferencePage_3);
		
		// These empty labels take the remaining two cells of the first row so that the table
		// starts on row 2.
		new Label(remotePrefComposite, SWT.NONE);
		new Label(remotePrefComposite, SWT.NONE);
		destinationTable = new Table(remotePrefComposite,
						SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		destinationTable.setHeaderVisible(true);
		destinationTable.setLayoutData(gridData2);
		destinationTable.setLinesVisible(true);
		addButton = new Button(remotePrefComposite, SWT.NONE);
		addButton.setText(Messages.RemoteInstallationPreferencePage_4);
		addButton.setLayoutData(btnAddData);
		editButton = new Button(remotePrefComposite, SWT.NONE);
		editButton.setText(Messages.RemoteInstallationPreferencePage_5);
		editButton.setLayoutData(btnEditData);
		deleteButton = new Button(remotePrefComposite, SWT.NONE);
		deleteButton.setText(Messages.RemoteInstallationPreferencePage_6);
		deleteButton.setLayoutData(btnDelData);
		importButton = new Button(remotePrefComposite, SWT.NONE);
		importButton.setText("Import...");
		importButton.setLayoutData(gridData5);
		exportButton = new Button(remotePrefComposite, SWT.NONE);
		exportButton.setText("Export...");
		exportButton.setLayoutData(gridData6);
		timeoutLabel = new Label(remotePrefComposite, SWT.NONE);
		timeoutLabel.setText(Messages.RemoteInstallationPreferencePage_7);
		timeoutSpinner = new Spinner(remotePrefComposite, SWT.BORDER);
		timeoutSpinner.setMaximum(20);
		timeoutSpinner.setMinimum(3);
		timeoutSpinner.setSelection(5);
		timeoutSpinner.setLayoutData(gridData3);
		new Label(remotePrefComposite, SWT.NONE);
		
		retriesLabel = new Label(remotePrefComposite, SWT.NONE);
		retriesLabel.setText(Messages.RemoteInstallationPreferencePage_8);
		retriesSpinner = new Spinner(remotePrefComposite, SWT.BORDER);
		retriesSpinner.setMaximum(5);
		retriesSpinner.setMinimum(1);
		retriesSpinner.setSelection(1);
		retriesSpinner.setLayoutData(gridData4);
		 new Label(remotePrefComposite, SWT.NONE);
		
		portLabel = new Label(remotePrefComposite, SWT.NONE);
		portLabel.setText(Messages.RemoteInstallationPreferencePage_9);
		portSpinner = new Spinner(remotePrefComposite, SWT.BORDER);
		portSpinner.setMaximum(65535);
		portSpinner.setMinimum(0);
		portSpinner.setSelection(443);
		portSpinner.setLayoutData(gridData7);

		// Stored values override the hard-coded selections above; with no stored value, getInt
		// returns the initializer defaults (5, 1, 443). The Spinner adjusts a value outside its
		// range to the nearest limit.
		int property = preferenceStore.getInt("RemoteInstallationPreferencePage.snmp.timeout");
		timeoutSpinner.setSelection(property);

		property = preferenceStore.getInt("RemoteInstallationPreferencePage.snmp.retries");
		retriesSpinner.setSelection(property);

		property = preferenceStore.getInt("RemoteInstallationPreferencePage.ssl.port");
		portSpinner.setSelection(property);

		// Edit and Delete start disabled because the table has no selection yet.
		editButton.setEnabled(false);
		deleteButton.setEnabled(false);
		// first column
		firstColumn = new TableColumn(destinationTable, SWT.LEFT);
		firstColumn.setText(Messages.RemoteInstallationPreferencePage_11);

		// second column
		secondColumn = new TableColumn(destinationTable, SWT.LEFT);
		secondColumn.setText(Messages.RemoteInstallationPreferencePage_12);

		tableViewer = new TableViewer(destinationTable);
		tableViewer.setContentProvider(new RemoteContentProvider(this));
		// setInput passes the destinations list itself, so entries added to it later appear after
		// refresh().
		tableViewer.setInput(destinations);
		tableViewer.setLabelProvider(new MfpListLabelProvider(this));
		remotePrefComposite.setLayout(gridLayout1);

		// Export starts disabled only when the list is empty at build time; this method never
		// enables it again.
		if (destinations.size() == 0) {
			exportButton.setEnabled(false);
		}
	}

	/**
	 * Opens the Mfp Setting dialog in the correct mode; either adding
	 * or editing the MfpList data
	 */
	void openMfpDialog(int mode) {
		MfpSettingDialog dialog = null;
		int choice = -1;
		MfpList selectedMfp = null;

		// ADD_MODE opens a blank dialog; any other mode edits the first selected row, or opens the
		// blank dialog when nothing is selected.
		if (mode == ADD_MODE) {
			dialog = new MfpSettingDialog(
					getShell(), destinations);
		} else {
			selectedMfp = (MfpList) (
					(IStructuredSelection) tableViewer.getSelection())
					.getFirstElement();

			if (selectedMfp != null) {
				dialog = new MfpSettingDialog(getShell(),
						selectedMfp, destinations);
			} else {
				dialog = new MfpSettingDialog(getShell(),
						destinations);
			}
		}
		choice = dialog.open();
		
		if (choice == Window.OK) {
			// Nothing changes unless the dialog closes with OK; buildMfpList then turns the dialog
			// fields into an MfpList.
			MfpList mfpSettings = dialog.buildMfpList();
			if (mode == ADD_MODE) {
				// The entry is added to the list and shown before the store is updated, so if
				// addDestination throws, the error is only printed and the row stays in the table.
				destinations.add(mfpSettings);
				tableViewer.refresh();
				
				try {
					database.addDestination(mfpSettings);
				} catch (SQLException e) {e.printStackTrace();}
			
			} else {
				
				try {
					// updateDestination runs before the setters below, so it receives selectedMfp
					// still holding its old values alongside the new ones.
					database.updateDestination(selectedMfp, mfpSettings);
				} catch (SQLException e) {e.printStackTrace();}
				
				// Fields are copied into the existing object rather than replacing it, so the list
				// keeps the same instance and refresh redraws it with the new values.
				selectedMfp.setMfpName(mfpSettings.getMfpName());
				selectedMfp.setIpAddress(mfpSettings.getIpAddress());
				selectedMfp.setSerialNo(mfpSettings.getSerialNo());
				selectedMfp.setSnmpv3UserName(mfpSettings
						.getSnmpv3UserName());
				selectedMfp.setSnmpv3Pw(mfpSettings.getSnmpv3Pw());
				selectedMfp.setMfpUserName(mfpSettings.getMfpUserName());
				selectedMfp.setMfpPw(mfpSettings.getMfpPw());
				selectedMfp.setApplication(mfpSettings
						.getApplication());
				tableViewer.refresh();
			}
		}
	}

	/**
	 * Adds selection listeners to the different widgets on this preference page.
	 */
	public void addListeners() {
		// Each listener except the column resize listener is constructed with this page; the
		// resize listener gets the table and both columns instead.
		addButton.addSelectionListener(new SelectionEnableListener(this));

		editButton
						.addSelectionListener(new ItemSelectionListener(this));
		deleteButton.addSelectionListener(new RemoveSelectionListener(this));

		importButton
				.addSelectionListener(new ImportSelectionListener(this));
		exportButton
				.addSelectionListener(new OpenDialogSelectionAdapter(this));

		tableViewer.addSelectionChangedListener(new SelectionStateListener(this));

		tableViewer.addDoubleClickListener(new PageDoubleClickListener(this));

		destinationTable.addControlListener(new ColumnResizeListener(destinationTable, secondColumn, firstColumn));
		
		timeoutSpinner.addModifyListener(new PageModifyListener2(this));
		
		retriesSpinner.addModifyListener(new PageModifyListener(this));
		
		portSpinner.addModifyListener(new PageValidationListener(this));
	}

	/**
	 * Below Preferences should be minimum and maximum values:
	 * Timeout: 3 - 20
	 * Retries: 1 - 5
	 * Port: 0 - 65535
	 */
	public boolean isInputValid() {
		// Timeout, retries and port are checked in that order, and the first failure sets that
		// field's error message, marks the page invalid and stops. Example: timeout text "2" fails
		// the 3 to 20 test, message 16 is shown, and retries and port are not checked.
		String optionText = timeoutSpinner.getText();
		// Empty text is caught before parsing, because new Integer on an empty string throws
		// NumberFormatException.
		if (optionText.length() == 0) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_15);
			setValid(false);
			return false;
		}
		
		int selectedInt = new Integer(optionText).intValue();
		if (selectedInt < 3 || selectedInt > 20) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_16);
			setValid(false);
			return false;
		}

		optionText = retriesSpinner.getText();
		if (optionText.length() == 0) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_17);
			setValid(false);
			return false;
		}
		
		selectedInt = new Integer(optionText).intValue();
		if (selectedInt < 1 || selectedInt > 5) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_18);
			setValid(false);
			return false;
		}
		
		optionText = portSpinner.getText();
		if (optionText.length() == 0) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_19);
			setValid(false);
			return false;
		}

		selectedInt = new Integer(optionText).intValue();
		if (selectedInt < 0 || selectedInt > 65535) {
			setErrorMessage(Messages.RemoteInstallationPreferencePage_20);
			setValid(false);
			return false;
		}

		// All three values passed, so both message lines are cleared and the page is marked valid,
		// which re-enables OK and Apply.
		setErrorMessage(null);
		setMessage(null);
		setValid(true);
		
		return true;
	}

	

	/**
	 * @see PreferencePage#performApply()  
	 */
	protected void performApply() {
		// first save away all our database destination data
		try {
			// Commit runs first; a failed commit is only printed, and the spinner values below are
			// still written.
			database.commit();
		} catch (SQLException e) {e.printStackTrace();}
		
		// now save the value for the remote device timeout for SMNP
		// communication
		int timeout = timeoutSpinner.getSelection();
		// These keys must match the ones read in createControls and set by
		// RemoteInstallationPreferenceInitializer.
		preferenceStore.setValue("RemoteInstallationPreferencePage.snmp.timeout", timeout);

		// now save the value for the remote device number of retries for
		// SMNP communication
		int retries = retriesSpinner.getSelection();
		preferenceStore.setValue("RemoteInstallationPreferencePage.snmp.retries", retries);

		// last save the value for the remote device port for SSL communication
		int sslPort = portSpinner.getSelection();
		preferenceStore.setValue("RemoteInstallationPreferencePage.ssl.port", sslPort);
	}

	/**
	 * @see PreferencePage#performCancel()
	 */
	public boolean performCancel() {
		try {
			// finally shuts the connection down even if rollback throws, and returning true always
			// lets the dialog close.
			database.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.shutdown();
		}
		return true;
	}

	/**
	 * @see PreferencePage#performDefaults()
	 */
	protected void performDefaults() {		
		boolean choice = MessageDialog.openQuestion(getShell(), dialogTitle,
				Messages.RemoteInstallationPreferencePage_21);
		// Nothing is reset unless the user confirms the question.
		if (choice) {
			// A new list object replaces the old one, so setInput must rebind the viewer; refresh
			// alone would keep showing the old list.
			destinations = new ArrayList();
			tableViewer.setInput(destinations);
			tableViewer.refresh();
			
			try {
				database.restoreDefaults();
			} catch (SQLException e) {e.printStackTrace();}
			
			// getDefaultInt reads the initializer defaults (5, 1, 443), not the currently stored
			// values.
			int value = preferenceStore.getDefaultInt("RemoteInstallationPreferencePage.snmp.timeout");
			timeoutSpinner.setSelection(value);

			value = preferenceStore.getDefaultInt("RemoteInstallationPreferencePage.snmp.retries");
			retriesSpinner.setSelection(value);

			value = preferenceStore.getDefaultInt("RemoteInstallationPreferencePage.ssl.port");
			portSpinner.setSelection(value);
			super.performDefaults();
		}
	}

	public boolean performOk() {
		// performApply commits the store and writes the settings before shutdown closes it; errors
		// printed during apply do not stop true from being returned.
		performApply();
		database.shutdown();
		return true;
	}
}
