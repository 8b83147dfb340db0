package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for adding or editing one MFP: name, IP address, serial number, SNMP and MFP user
 * credentials, and its list of activation keys. The values are held in fields and copied into an
 * MfpList by buildMfpList().
 */
public class MfpSettingDialog extends TitleAreaDialog {

	public String title = Messages.MfpSettingDialog_0;
	public String message = Messages.MfpSettingDialog_1;
	private static final String iconPath = "icons/hypas_mfp_information_editor_large.png"; //$NON-NLS-1$
	private String duplicateSerialMessage = 
		Messages.MfpSettingDialog_2;
	// Static constants
	private static final String emptyString = ""; //$NON-NLS-1$
	/**
	 * Character removed by stripCommas, which suggests the values end up in comma-separated form.
	 */
	private static final char separator = ',';

	// Modes for editing activation keys
	private final int MODE_ADD = 0;
	private final int MODE_EDIT = 1;
	
	// MAIN CONTENT COMPOSITE
	private Composite contentComposite;

	// MFP IP ADDRESS SECTION
	private Label ipAddressLabel = null;

	// MFP SERIAL NO. SECTION
	private Label serialNoLabel = null;

	// COMMON MFP PROPERTIES
	Text ipAddressText = null;
	Text serialNoText = null;
	
	// APPLICATION KEY TABLE
	private Label applicationsLabel = null;
	
	// BUTTONS TO MODIFY APPLICATION KEY TABLE
	private Button addButton = null;
	Button editButton = null;
	Button removeButton = null;
	// Button of the action that SelectionRunner runs; this dialog does not create one.
	Button runButton = null;
	
	//  The label for the mfp name.
	private Label mfpNameLabel = null;
	
	// NAME OF MFP
	Text mfpNameText = null;

	// Edit boxes for SNMP properties
	private Group snmpGroup = null;
	private Label snmpUserNameLabel = null;
	private Text snmpUserNameText = null;
	private Label snmpPasswordLabel = null;
	private Text snmpPasswordText = null;
	
	// Edit boxes for MFP user properties
	private Group mfpUserGroup = null;
	private Label mfpUserNameLabel = null;
	private Text mfpUserNameText = null;
	private Label mfpPasswordLabel = null;
	private Text mfpPasswordText = null;

	// The table containing activation keys for this MFP

	TableViewer applicationViewer = null;
	
	// Columns in table containing activation keys
	private TableColumn activationKeyColumn = null;
	private TableColumn commentColumn = null;

	// The table of activation keys
	private Table applicationTable = null;

	// VALUES OF FIELDS IN DIALOG
	private String mfpName = emptyString;
	private String ipAddress = emptyString;
	private String serialNo = emptyString;
	private String snmpv3UserName = emptyString;
	private String snmpv3Pw = emptyString;
	private String mfpUserName = emptyString;
	private String mfpPw = emptyString;
	// Built or updated by buildMfpList()
	private MfpList mfpList = null;
	private ArrayList otherMfpLists = null;
	// local cache of activation keys
	ArrayList applications = null;
	
/**
 * Adds additional information to the MfpList object (either a new one or 
 *     the one constructed from the dialog invocation), from all of the 
 *     edited values from the dialog.
 * @return An MfpList object. Never null.
 */
	public MfpList buildMfpList() {
		
		// If there is no stored MFP list, create a new one
		//    from the values of the dialog.
		if (mfpList == null) {
			// The applications list is passed in as it stands, so later edits to the table change
			// this MfpList as well.
			mfpList = new MfpList(serialNo, mfpName, ipAddress,
				snmpv3UserName, snmpv3Pw, mfpUserName, mfpPw, applications);
		} else {
			// Otherwise update the stored MFP list with the values
			//    of the dialog.
			mfpList.setMfpName(mfpName);
			mfpList.setIpAddress(ipAddress);
			mfpList.setSerialNo(serialNo);
			mfpList.setSnmpv3UserName(snmpv3UserName);
			mfpList.setSnmpv3Pw(snmpv3Pw);
			mfpList.setMfpUserName(mfpUserName);
			mfpList.setMfpPw(mfpPw);
			// The same applications list object is set back, so the table and the stored MfpList
			// share one list.
			mfpList.setApplication(applications);
		}
		return mfpList;
	}

/**
 * Constructor when an empty MFP is created, and will be added to the list
 *   @param s the dialog shell
 *   @param otherMfps the others MFPs, used to check for duplicates
 */
	public MfpSettingDialog(Shell s, ArrayList otherMfps) {
		super(s);
		// Application-modal and resizable, so the user cannot reach other windows while the dialog
		// is open, and the scrolled content area can grow with it.
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE);
		// A null list is replaced with an empty one so that validate() and addOrEditApplication()
		// can always call size() on it.
		if ((otherMfps != null))
			otherMfpLists = otherMfps;
		else
			otherMfpLists = new ArrayList();
		// This is an add, so there is no mfpList; validate() treats a null mfpList as an add when
		// it checks for duplicate serial numbers.
		applications = new ArrayList();
	}
	
/** 
 *  Constructor when editing a MFP that exists already
 *  @param s the dialog's shell
 *  @param m the MFP that is being edited
 *  @param otherMfps the other MFPs (used to check for duplicates)
 */
	public MfpSettingDialog(Shell s, MfpList m, ArrayList otherMfps) {
		super(s);
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE);
		if (otherMfps != null)
			otherMfpLists = otherMfps;
		else
			otherMfpLists = new ArrayList();

		if (m!= null) {
			// Works on a new MfpList built from the values of m, so m's own fields stay as they
			// were unless this copy is written back. The applications list is copied as well, so
			// keys added or removed here do not reach m.
			mfpList = new MfpList(m.getSerialNo(),m.getMfpName(),
				m.getIpAddress(),m.getSnmpv3UserName(),m.getSnmpv3Pw(),
				m.getMfpUserName(), m.getMfpPw(), new ArrayList(m.getApplication()));
			// This is the same list object that the new MfpList holds, so key edits reach both of
			// them.
			applications = mfpList.getApplication();
		} else {
			applications = new ArrayList();
		}
	}
/**
 * Enables or disables the OK button
 * @param enabled if true, ok button is enabled, otherwise disabled
 */
	protected void setOkButtonEnabled(boolean enabled) {
		Button okButton = getButton(IDialogConstants.OK_ID);
		// The OK button is only created in createButtonsForButtonBar, so this does nothing if it
		// is called before that.
		if ((okButton != null) && (okButton.getEnabled() != enabled) )
			okButton.setEnabled(enabled);
	}

/**
 * Returns whether the OK button is enabled
 * @return true if the OK button is enabled, otherwise false
 */
protected boolean isOkButtonEnabled() {
	Button okButton = getButton(IDialogConstants.OK_ID);
	boolean b = false;
	if (okButton != null) {
		b = okButton.getEnabled();
	}
	return b;
}
	
	/**
	 * Sets the title of the dialog shell.
	 * @param newShell The shell of the dialog.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	/**
	 * Creates and sets the various components of the dialog.
	 * @param parent The shell in which objects are created.
	 * @return The composite containing objects in the dialog.
	 */
	protected Control createDialogArea(Composite parent) {
	
		// Set title, message and image.
		setTitle(title);
		setMessage(message, IMessageProvider.NONE);
		
		// Set title image.
		ImageDescriptor id = Activator.loadImageDescriptor(iconPath);
		// A new Image is created each time the dialog area is built.
		setTitleImage(id.createImage());
		
		// Create the composite to be returned as the final result.
		Composite composite = (Composite) super.createDialogArea(parent);
			
		// Create the Scrolled Composite to scroll the Composite object.
		ScrolledComposite sc = new ScrolledComposite(composite, SWT.H_SCROLL|SWT.V_SCROLL);
		sc.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));

		// Main content
		contentComposite = new Composite(sc, SWT.NONE);
		sc.setContent(contentComposite);
		// Below 250 by 500 pixels the scrolled composite shows scroll bars instead of shrinking
		// the controls further.
		sc.setMinHeight(250);
		sc.setMinWidth(500);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		
		/* ADD STUFF TO COMPOSITES */
		/*
		 * -- Common fields:
		 *  MFP Name
		 *  IP Address
		 *  Serial 
		 *  Activation Key list + buttons
		 */
		this.createControls();
		/* Fill in the fields */
		this.populateFields();/* NB - this must be after all fields created */
		// Add Listeners.
		this.addListeners();
		
		return composite;
}
/** 
 * Creates all controls in dialog. 
 */
	private void createControls() {
		// GridData for the mfp name section.
		GridData mfpNameGridData  = new GridData();
		mfpNameGridData.horizontalAlignment = GridData.FILL;
		mfpNameGridData.grabExcessHorizontalSpace = true;
		mfpNameGridData.verticalAlignment = GridData.BEGINNING;

		// Add label for mfp name.
		mfpNameLabel = new Label(contentComposite, SWT.NONE);
		mfpNameLabel.setText(Messages.MfpSettingDialog_3);
		
		// GridData for table
		GridData activationKeyTableGridData  = new GridData();
		// The table spans three rows so that the Add, Edit and Remove buttons stack beside it in
		// the third column.
		activationKeyTableGridData.verticalSpan = 3;
		activationKeyTableGridData.horizontalAlignment = GridData.FILL;
		activationKeyTableGridData.grabExcessVerticalSpace = true;
		activationKeyTableGridData.grabExcessHorizontalSpace = true;
		activationKeyTableGridData.verticalAlignment = GridData.FILL;
	
		// GridData for buttons.
		GridData removeButtonGridData = new GridData();
		removeButtonGridData.horizontalAlignment = GridData.FILL;
		removeButtonGridData.verticalAlignment = GridData.BEGINNING;
	
		GridData editButtonGridData = new GridData();
		editButtonGridData.horizontalAlignment = GridData.FILL;
		editButtonGridData.verticalAlignment = GridData.BEGINNING;
	
		GridData addButtonGridData = new GridData();
		addButtonGridData.horizontalAlignment = GridData.FILL;
		addButtonGridData.verticalAlignment = GridData.BEGINNING;
		
		// GridData for text fields.
		GridData serialNoGridData = new GridData();
		serialNoGridData.horizontalAlignment = GridData.FILL;
		serialNoGridData.grabExcessHorizontalSpace = true;
		
		GridData ipAddressGridData = new GridData();
		ipAddressGridData.horizontalAlignment = GridData.FILL;
		ipAddressGridData.grabExcessHorizontalSpace = true;
		
		GridLayout mfpGridLayout = new GridLayout();
		// Three columns: label, field, and a filler or button column. Each row below adds a blank
		// Label to keep the cells lined up.
		mfpGridLayout.numColumns = 3;
		
		// Mfp Name.
		mfpNameText = new Text(contentComposite, SWT.BORDER);
		mfpNameText.setTextLimit(50);
		mfpNameText.setLayoutData(mfpNameGridData);
		Label label = new Label(contentComposite, SWT.NONE);
		/* IP Address */
		ipAddressLabel = new Label(contentComposite, SWT.NONE);
		ipAddressLabel.setText(Messages.MfpSettingDialog_4);
		ipAddressText = new Text(contentComposite, SWT.BORDER);
		ipAddressText.setTextLimit(50);
		ipAddressText.setLayoutData(ipAddressGridData);
		label = new Label(contentComposite, SWT.NONE);
		/* Serial No. */
		serialNoLabel = new Label(contentComposite, SWT.NONE);
		serialNoLabel.setText(Messages.MfpSettingDialog_5);
		serialNoText = new Text(contentComposite, SWT.BORDER);
		serialNoText.setTextLimit(50);
		serialNoText.setLayoutData(serialNoGridData);
		
		label = new Label(contentComposite, SWT.NONE);
	
		//  Application list.
		applicationsLabel = new Label(contentComposite, SWT.NONE);
		applicationsLabel.setText(Messages.MfpSettingDialog_6);
		
		applicationTable = new Table(contentComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		applicationTable.setHeaderVisible(true);
		applicationTable.setLayoutData(activationKeyTableGridData);
		applicationTable.setLinesVisible(true);
		
		addButton = new Button(contentComposite, SWT.NONE);
		addButton.setText(Messages.MfpSettingDialog_7);
		addButton.setLayoutData(addButtonGridData);
		
		label = new Label(contentComposite, SWT.NONE);
	
		editButton = new Button(contentComposite, SWT.NONE);
		editButton.setText(Messages.MfpSettingDialog_8);
		editButton.setLayoutData(editButtonGridData);
	
		label = new Label(contentComposite, SWT.NONE);
		
		removeButton = new Button(contentComposite, SWT.NONE);
		removeButton.setText(Messages.MfpSettingDialog_9);
		removeButton.setLayoutData(removeButtonGridData);
		
		/* Edit box for snmp user name and password */
		createSnmpGroup();
		
		label = new Label(contentComposite, SWT.NONE);
		
		/* Edit box for mfp user name and password */
		createMfpUserGroup();
		
		/* Table for activation keys */
		activationKeyColumn = new TableColumn(applicationTable, SWT.NONE);
		activationKeyColumn.setText(Messages.MfpSettingDialog_10);
	
		commentColumn = new TableColumn(applicationTable, SWT.NONE);
		commentColumn.setText(Messages.MfpSettingDialog_11);
	
		// Viewer to display table.
		applicationViewer = new TableViewer(applicationTable);
		// The content provider and label provider are given this dialog as their owner.
		applicationViewer.setContentProvider(new ListContentProvider(this));
		applicationViewer.setLabelProvider(new ApplicationLabelProvider2(this));
	
		// Set the layout of the composite that holds the application.
		contentComposite.setLayout(mfpGridLayout);
	
	}
/** Create the group containing SNMP values,
 * ie, SNMP username and password  */
	private void createSnmpGroup() {
		GridData snmpPasswordGridData  = new GridData();
		snmpPasswordGridData.grabExcessHorizontalSpace = true;
		snmpPasswordGridData.horizontalAlignment = SWT.FILL;

		GridData snmpUserNameGridData  = new GridData();
		snmpUserNameGridData.grabExcessHorizontalSpace = true;
		snmpUserNameGridData.horizontalAlignment = SWT.FILL;

		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;		

		GridData snmpGridData  = new GridData();
		snmpGridData.horizontalSpan = 2;
		snmpGridData.horizontalAlignment = SWT.FILL;
		snmpGridData.grabExcessHorizontalSpace = true;
				
		snmpGroup = new Group(contentComposite, SWT.NONE);
		snmpGroup.setText(Messages.MfpSettingDialog_12);
		snmpGroup.setLayout(groupLayout);
		snmpGroup.setLayoutData(snmpGridData);
		
		snmpUserNameLabel = new Label(snmpGroup, SWT.NONE);
		snmpUserNameLabel.setText(Messages.MfpSettingDialog_13);
		snmpUserNameText = new Text(snmpGroup, SWT.BORDER);
		snmpUserNameText.setLayoutData(snmpUserNameGridData);
		// SNMP fields allow at most 32 characters; validate() also requires an SNMP password to be
		// empty or 8 to 32 characters long.
		snmpUserNameText.setTextLimit(32);
		
		snmpPasswordLabel = new Label(snmpGroup, SWT.NONE);
		snmpPasswordLabel.setText(Messages.MfpSettingDialog_14);
		snmpPasswordText = new Text(snmpGroup, SWT.BORDER|SWT.PASSWORD);
		snmpPasswordText.setLayoutData(snmpPasswordGridData);
		snmpPasswordText.setTextLimit(32);

	}
	/** Create the group containing mfp user name and password.
	 */
	private void createMfpUserGroup() {
		GridData mfpPasswordGridData  = new GridData();
		mfpPasswordGridData.grabExcessHorizontalSpace = true;
		mfpPasswordGridData.horizontalAlignment = SWT.FILL;

		GridData mfpUserNameGridData  = new GridData();
		mfpUserNameGridData.grabExcessHorizontalSpace = true;
		mfpUserNameGridData.horizontalAlignment = SWT.FILL;

		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 2;		
		
		GridData mfpUserGridData  = new GridData();
		mfpUserGridData.grabExcessHorizontalSpace = true;
		mfpUserGridData.horizontalSpan = 2;
		mfpUserGridData.horizontalAlignment = SWT.FILL;
		
		mfpUserGroup = new Group(contentComposite, SWT.NONE);
		mfpUserGroup.setText(Messages.MfpSettingDialog_15);
		mfpUserGroup.setLayout(groupLayout);
		mfpUserGroup.setLayoutData(mfpUserGridData);
		mfpUserNameLabel = new Label(mfpUserGroup, SWT.NONE);
		mfpUserNameLabel.setText(Messages.MfpSettingDialog_16);
		mfpUserNameText = new Text(mfpUserGroup, SWT.BORDER);
		mfpUserNameText.setLayoutData(mfpUserNameGridData);
		mfpUserNameText.setTextLimit(64);
		
		mfpPasswordLabel = new Label(mfpUserGroup, SWT.NONE);
		mfpPasswordLabel.setText(Messages.MfpSettingDialog_17);
		mfpPasswordText = new Text(mfpUserGroup, SWT.BORDER|SWT.PASSWORD);
		mfpPasswordText.setLayoutData(mfpPasswordGridData);
		mfpPasswordText.setTextLimit(64);
	}
	
	/** Fill the dialog controls with values from the contained
	 * MFP list. */
	private void populateFields() {
		// Only an edit has an mfpList; an add starts with empty fields.
		if (mfpList != null) {
			mfpName = mfpList.getMfpName();
			ipAddress = mfpList.getIpAddress();
			serialNo = mfpList.getSerialNo();
			snmpv3UserName = mfpList.getSnmpv3UserName();
			snmpv3Pw = mfpList.getSnmpv3Pw();
			mfpUserName = mfpList.getMfpUserName();
			mfpPw = mfpList.getMfpPw();
			applications = mfpList.getApplication();
			// now populate the UI fields:
			mfpNameText.setText(mfpName);
			ipAddressText.setText(ipAddress);
			serialNoText.setText(serialNo);
			snmpUserNameText.setText(snmpv3UserName);
			snmpPasswordText.setText(snmpv3Pw);
			mfpUserNameText.setText(mfpUserName);
			mfpPasswordText.setText(mfpPw);
			applicationViewer.setInput(applications);
			applicationViewer.refresh();
	
		} else {
			// No MFP given: start with an empty application list.
			applications = new ArrayList();
			applicationViewer.setInput(applications);
			applicationViewer.refresh();
		}
		// No row is selected at first, so Edit and Remove start disabled until a selection
		// listener enables them.
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Adds listeners to the dialog.
	 *    -- this is called after the fields are populated...
	 */
	private void addListeners() {
		/* Text fields... */
		mfpNameText.addModifyListener(new CommaStripModifyListener3(this));

		// The name, IP and serial fields each have a modify listener; going by their names they
		// strip commas. The SNMP password field only has a refresh listener.
		ipAddressText.addModifyListener(new CommaStripModifyListener2(this));
		serialNoText.addModifyListener(new CommaStripModifyListener(this));
		snmpPasswordText.addModifyListener(new ModifyRefreshListener(this));
		/* Buttons... */
		addButton.addListener(SWT.Selection, new DeselectAllListener(this));
		editButton.addListener(SWT.Selection, new SelectAllListener(this));
		removeButton.addListener(SWT.Selection, new RemoveItemListener(this));

		applicationViewer.addSelectionChangedListener(new SelectionChangeListener(this));

		applicationViewer.addDoubleClickListener(new DoubleClickListener(this));
		
		/* control listener to fill the table */
		applicationTable.addControlListener(new TableColumnResizeListener(applicationTable, activationKeyColumn, commentColumn));
	}

	/** Invoked when user clicks the Add or Edit button
	 *    in the activation key section.
	 * @param mode set this to MODE_ADD to edit a new key, or MODE_EDIT
	 *    to edit an existing entry
	 */
	public void addOrEditApplication(int mode) {
		String serialNoString = "";
		LinkedHashMap m = new LinkedHashMap();
		ArrayList a = new ArrayList();
		
		for (int j=0; j<applications.size(); j++) {
			a.add(((ApplicationList) applications.get(j)).getActivationKey());
		}
		// The empty key must stay reserved for this MFP: ApplicationInputDialog reports a
		// duplicate under an empty name with a different message.
		m.put(emptyString, a);
		
		/* Get the already-entered application keys for the
		 *   other MFPs, if any (used for duplicate checking
		 */
		if ((otherMfpLists != null) && (otherMfpLists.size() > 0)) {
			 for (int k=0; k< otherMfpLists.size(); k++){
				ArrayList b = null; 
				b = new ArrayList();
				String key = ((MfpList) otherMfpLists.get(k)).getMfpName();
				key = key + " (" + ((MfpList) otherMfpLists.get(k)).getSerialNo() + ")";
				ArrayList c = ((MfpList) otherMfpLists.get(k)).getApplication();
				for (int l=0; l< c.size(); l++) {
					b.add(((ApplicationList) c.get(l)).getActivationKey());	
				}
				// Two other MFPs with the same name and serial number would map to one key, and
				// the later one overwrites the earlier one's keys.
				m.put(key,b);
			}
		}		
		serialNoString = serialNoText.getText();
		ApplicationInputDialog   
			dialog;
		if (mode == MODE_ADD) {
			dialog = new ApplicationInputDialog(getShell(),
                                            m);
		} else {
			// MODE_EDIT requires a selected row; with no selection, appList is null and
			// getActivationKey() throws.
			IStructuredSelection selection = (IStructuredSelection) applicationViewer.getSelection();
			ApplicationList appList = (ApplicationList) selection.getFirstElement();

			dialog = new ApplicationInputDialog(getShell(),
                                            m, appList.getActivationKey(),
			                                appList.getComment());
		}
		if(dialog.open() == Window.OK) {
			String a1 = dialog.getActivationKey();
			String b1 = dialog.getComment();
			if (mode == MODE_ADD) {
				ApplicationList app = new ApplicationList(a1, b1);
				applications.add(app);
				applicationViewer.refresh();
				applicationTable.deselectAll();
				editButton.setEnabled(false);
				removeButton.setEnabled(false);
				/* update the in-memory MfpList object */
				buildMfpList();

			} else {
				// The selection is read again after the nested dialog closes, so the edit applies
				// to the row that is selected at that point.
				IStructuredSelection selection = (IStructuredSelection) applicationViewer.getSelection();
				ApplicationList appList = (ApplicationList) selection.getFirstElement();
				appList.setActivationKey(a1);
				appList.setComment(b1);
				applicationViewer.refresh();
				/* update the in-memory MfpList object */
				buildMfpList();	
			}
		}
	}

	/** Removes commas from a string before returning it.
	 *  @param s A string potentially containing commas
	 *  @return The string without commas
	 */
	String stripCommas(String s) {
		String messageString = emptyString;
		for (int i=0; i < s.length(); i++) {
			if (s.charAt(i) != separator)
				messageString = messageString + s.charAt(i);
		}
		return messageString;
	}
	/** Action run by SelectionRunner: checks the contents of the dialog. */
	void runAction() {
		validate();
	}

	/** validate() checks the contents of the dialog textboxes, to ensure
	 *    that the serial no. is not blank and not a duplicate of another MFP,
	     and the length of the SNMP password.
	  * @return true if data is valid, otherwise false (and disables
         *     the OK button)
	  */
	public boolean validate() {
		
		// returns. The OK button is enabled if all
		//   restrictions are met.
		boolean ret = true;
		
		/* Serial no. must be non-blank, and not be a duplicate */
		String newSerialNo = serialNoText.getText();

		if (newSerialNo.length() == 0){
			setErrorMessage(Messages.MfpSettingDialog_18);
			setOkButtonEnabled(false);
			return false;
		}
		/* if there are other MFPs in the list,
		 *   check if the new serial no. conflicts */
		if (otherMfpLists.size() > 0) {
			for (int i=0; i<otherMfpLists.size(); i++) {
				String str = ((MfpList) otherMfpLists.get(i)).getSerialNo();
				// A null serial number on another MFP would throw here.
				if (str.equals(newSerialNo)) {
					/* matches another serial no. */
					if (mfpList == null) {
						/* if this is an add... then refuse to accept
						 * the value
						 */
						setErrorMessage(duplicateSerialMessage);
						setOkButtonEnabled(false);
						return false;
					} else {
					   // For an edit, a match is accepted only when it equals this MFP's own
					   // stored serial number.
					   if (! str.equals(mfpList.getSerialNo())) {
					   	 /* an edit may only keep the MFP's own serial no. */
						   setErrorMessage(duplicateSerialMessage);
						   setOkButtonEnabled(false);
						   return false;
					   }
					}
				}
			}
		}
		
		int passwordLength = snmpPasswordText.getText().length();
		// An empty SNMP password is allowed; otherwise it must be 8 to 32 characters, so 7 fails
		// and 8 passes.
		if ((passwordLength != 0) && (passwordLength < 8 || passwordLength > 32)) {
			setErrorMessage(Messages.MfpSettingDialog_19);
			setOkButtonEnabled(false);
			return false;
		}
		setErrorMessage(null);
		setOkButtonEnabled(true);
		
		return ret;
	}
	/**
	 * Creates the SWT controls for this dialog.
	 * @param parent Parent composite.
	 */
	 @Override
	protected Control createContents(Composite parent)
	 { 
	     Control contents = super.createContents(parent);
	
	     // Runs after super.createContents so the OK button exists and can be disabled at once,
	     // for example when a new MFP has an empty serial number.
	     validate();
	
	     return contents;
	 }
	
	 /* Called when user hits OK in the dialog. */
	 @Override
	protected void okPressed()
	 {
		 String newMfpName = mfpNameText.getText();
		 String newIp  = ipAddressText.getText();
		 String newSnmpUser = snmpUserNameText.getText();
		 String newSnmpPw = snmpPasswordText.getText();
		 String newMfpUserName = mfpUserNameText.getText();
		 String newMfpPw = mfpPasswordText.getText();
	
		 mfpName = newMfpName;
		 ipAddress = newIp;
		 // The serial number is stored as typed; validate() has already rejected an empty value,
		 // because the OK button stays disabled until it passes.
		 serialNo = serialNoText.getText();
		 snmpv3UserName = newSnmpUser;
		 snmpv3Pw = newSnmpPw;
		 mfpUserName = newMfpUserName;
		 mfpPw = newMfpPw;
		 // The dialog values are stored before super.okPressed() closes the dialog and disposes
		 // the Text widgets, which could not be read afterwards.
		 super.okPressed();
	 }
}
