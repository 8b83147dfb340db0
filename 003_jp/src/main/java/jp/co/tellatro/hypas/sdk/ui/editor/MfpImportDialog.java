/*
 * Dialog in which the user picks a directory, sees its .csv files in a check-box table, and on OK
 * has each checked, ungrayed file parsed into MfpList entries that the caller then reads from
 * getMfpEntries. validatePath sets hasDirectory, and both refreshFileList and okPressed branch on
 * it. refreshFileList fills the table, grays rows whose validation column is not MSG_IDENTICAL and
 * counts the others as checked; TableCheckListener and updateCount keep checkedCount and the OK
 * button in step. readEntries reads two layouts, chosen by whether the lower-cased file name
 * starts with EXPORT_PREFIX.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class MfpImportDialog extends TitleAreaDialog {

	/**
	 * Used both as a zero array length and as the starting line count of the validators.
	 */
	private static final int EMPTY_STATE = 0;
	private static final int TYPE_DUPLICATE = 2;
	private static final int TYPE_NAME = 1;
	private static final int TYPE_FIELD = 3;
	
	/**
	 * Used as a column index: column 1 of the file table holds the validation text that
	 * refreshFileList compares.
	 */
	private static final int TYPE_SIZE = 1;
	
	private static final int COLUMN_DETAIL = 2;
	
	/**
	 * Limits used by validateFile and validateMfpFile; a field exactly at the limit passes, and
	 * one character more fails.
	 */
	private static final int MAX_NAME_LENGTH = 255;
	private static final int MAX_CODE_LENGTH = 50;
	private static final int MAX_LABEL_LENGTH = 50;
	private static final int MAX_NUMBER_LENGTH = 20;

	private static final String EMPTY = "";
	
	/**
	 * Lines are split on a bare comma with no quoting, so a field containing a comma shifts later
	 * columns; String.split also drops trailing empty fields, so "a,b," gives only two fields.
	 */
	private static final String SEPARATOR = ",";
	private static final String CSV_EXTENSION = ".csv";
	/**
	 * System property read in okPressed to join the directory path and the file name.
	 */
	private static final String FILE_SEPARATOR_KEY = "file.separator";

	static final String MSG_HINT = Messages.MfpImportDialog_1;
	
	/**
	 * Both validators return this for an acceptable file, and refreshFileList leaves only rows
	 * showing it ungrayed.
	 */
	private static final String MSG_IDENTICAL = Messages.MfpImportDialog_2;
	private static final String MSG_NOT_FOUND = Messages.MfpImportDialog_3;
	private static final String MSG_NOT_DIRECTORY = Messages.MfpImportDialog_4;
	private static final String MSG_NO_CSV = Messages.MfpImportDialog_5;
	private static final String MSG_READ_ERROR = Messages.MfpImportDialog_6;
	private static final String MSG_COLUMN_COUNT = Messages.MfpImportDialog_7;
	private static final String MSG_NAME_TOO_LONG = Messages.MfpImportDialog_8;
	private static final String MSG_BAD_NUMBER = Messages.MfpImportDialog_9;
	private static final String MSG_BAD_CODE = Messages.MfpImportDialog_10;
	private static final String MSG_BAD_LABEL = Messages.MfpImportDialog_11;
	private static final String MSG_BAD_DETAIL = Messages.MfpImportDialog_12;
	private static final String MSG_TITLE_INVALID = Messages.MfpImportDialog_13;
	private static final String MSG_MIXED_CODE = Messages.MfpImportDialog_14;
	
	/**
	 * readEntries compares this with the lower-cased file name to choose the serial,ip,name
	 * layout.
	 */
	static final String EXPORT_PREFIX = Messages.MfpExportDialog_5; 
	static final String DIALOG_TITLE = Messages.MfpImportDialog_15;
	private static final String LABEL_PATH = Messages.MfpImportDialog_16;
	private static final String LABEL_LIST = Messages.MfpImportDialog_17;
	private static final String BUTTON_ADD = Messages.MfpImportDialog_18;
	private static final String BUTTON_REMOVE = Messages.MfpImportDialog_19;
	private static final String BUTTON_CLEAR = Messages.MfpImportDialog_20;
	
	private static final String BUTTON_BROWSE = Messages.MfpImportDialog_21;
	private static final String COLUMN_NAME = Messages.MfpImportDialog_22;
	private static final String COLUMN_CODE = Messages.MfpImportDialog_23;
	private Composite panel;
	private Button browseButton = null;
	private Button addButton = null;
	private Button removeButton = null;
	private Button clearButton = null;
	Text pathText = null;
	private Label pathLabel = null;
	private Label listLabel = null;
	Table fileTable = null;
	private TableColumn nameColumn = null;
	private TableColumn detailColumn = null;
	private TableViewer tableViewer = null;
	/**
	 * Serves as the viewer's input object; refreshFileList refills it in place and refreshes, so
	 * the viewer keeps the same input.
	 */
	private ArrayList files = null;
	/**
	 * Collects MfpList objects from every file read in okPressed; no method here clears it.
	 */
	private ArrayList mfpEntries = null;
	/**
	 * True only after validatePath accepted the path as an existing directory that holds at least
	 * one .csv file.
	 */
	private boolean hasDirectory = false;
	/**
	 * Number of checked, ungrayed rows; OK is turned off whenever it is set to or falls to zero.
	 */
	private int checkedCount = 0;

	/**
	 * The shell can be maximised, resized and closed; both lists are created here and never
	 * reassigned, so the viewer input and getMfpEntries are not null.
	 */
	public MfpImportDialog(Shell parentShell) {
		super(parentShell);
		this.setShellStyle(SWT.MAX | SWT.RESIZE | SWT.CLOSE);
		files = new ArrayList();
		mfpEntries = new ArrayList();
	}

	/**
	 * Returns the live list rather than a copy; only okPressed fills it.
	 */
	public ArrayList getMfpEntries() {
		return this.mfpEntries;
	}

	/**
	 * Sets the title area, then places a scrolling panel inside the standard area that scrolls
	 * once the dialog is smaller than 300 by 350 pixels. createControls must run before
	 * addListeners, which attaches to the widgets it creates.
	 */
	protected Control createDialogArea(Composite parent) {
		
		this.setTitle(DIALOG_TITLE);
		this.setMessage(MSG_HINT, IMessageProvider.NONE);
		this.setHelpAvailable(false);
		
		final Composite contents = (Composite) super.createDialogArea(parent);
		final ScrolledComposite scrollPanel = new ScrolledComposite(contents,
				SWT.NONE);
		
		final GridData scrollData = new GridData(GridData.FILL_BOTH);
		
		scrollPanel.setLayoutData(scrollData);
		
		this.panel = new Composite(scrollPanel, SWT.NONE);
		scrollPanel.setContent(this.panel);
		scrollPanel.setMinHeight(350);
		scrollPanel.setMinWidth(300);
		scrollPanel.setExpandHorizontal(true);
		scrollPanel.setExpandVertical(true);
		
		this.createControls();
		this.addListeners();
		
		return contents;
	}
	
	/**
	 * The OK button exists only after super.createContents has built the button bar, so it is
	 * disabled here; it stays off until refreshFileList finds at least one ungrayed row.
	 */
	protected Control createContents(Composite parent) {
		
		final Control control = super.createContents(parent);
		
		this.setOkEnabled(false);
		
		return control;
	}

	protected void configureShell(Shell shell) {
		
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
	}
	
	/**
	 * With a valid directory, OK reads the file of every checked, ungrayed row into mfpEntries and
	 * closes the dialog; otherwise it reloads the table, which empties it, and the dialog stays
	 * open.
	 */
	protected void okPressed() {
		
		if (this.hasDirectory) {
			
			final TableItem[] items = this.fileTable.getItems();
			
			for (TableItem item : items) {
				
				if (!item.getGrayed() && item.getChecked()) {
					
					// Joins directory text, separator and the row's first-column text; e.g. "/in"
					// and "a.csv" give "/in/a.csv".
					final StringBuilder filePath = new StringBuilder(this.pathText.getText());
					
					filePath.append(System.getProperty(FILE_SEPARATOR_KEY));
					filePath.append(item.getText());
					this.readEntries(new File(filePath.toString()));
				}
			}
			
			super.okPressed();
		
		} else {
			this.refreshFileList();
		}
	}

	/**
	 * Lays out a five-column grid in which each row begins with an empty spacer Label. The path
	 * text spans two columns, and the table spans three columns and three rows so that the add,
	 * remove and clear buttons stack to its right; the three trailing Labels fill the last row's
	 * cells.
	 */
	private void createControls() {
		
		final GridData fileData = new GridData();
		
		fileData.verticalAlignment = GridData.BEGINNING;
		fileData.horizontalAlignment = GridData.FILL;
		fileData.grabExcessHorizontalSpace = true;
		fileData.horizontalSpan = 2;
		
		final GridData buttonData1 = new GridData();
		buttonData1.verticalAlignment = GridData.BEGINNING;
		buttonData1.horizontalAlignment = GridData.FILL;
		
		new Label(this.panel, SWT.NONE);
		
		this.pathLabel = new Label(this.panel, SWT.NONE);
		this.pathLabel.setText(LABEL_PATH);
		this.pathText = new Text(this.panel, SWT.BORDER);
		this.pathText.setLayoutData(fileData);
		this.browseButton = new Button(this.panel, SWT.NONE);
		this.browseButton.setText(BUTTON_BROWSE);
		this.browseButton.setLayoutData(buttonData1);
		
		final GridData labelData = new GridData();
		labelData.horizontalSpan = 4;
		
		new Label(this.panel, SWT.NONE);
		this.listLabel = new Label(this.panel, SWT.NONE);
		this.listLabel.setText(LABEL_LIST);
		this.listLabel.setLayoutData(labelData);
		
		final GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.horizontalSpan = 3;
		tableData.verticalSpan = 3;
		
		final GridData buttonData2 = new GridData();
		buttonData2.verticalAlignment = GridData.BEGINNING;
		buttonData2.horizontalAlignment = GridData.FILL;
		
		final GridData buttonData3 = new GridData();
		buttonData3.verticalAlignment = GridData.BEGINNING;
		buttonData3.horizontalAlignment = GridData.FILL;
		
		final GridData buttonData4 = new GridData();
		buttonData4.verticalAlignment = GridData.BEGINNING;
		buttonData4.horizontalAlignment = GridData.FILL;
		
		new Label(this.panel, SWT.NONE);
		
		this.fileTable = new Table(this.panel, SWT.CHECK | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		this.fileTable.setHeaderVisible(true);
		this.fileTable.setLayoutData(tableData);
		this.fileTable.setLinesVisible(true);
		this.nameColumn = new TableColumn(this.fileTable, SWT.LEFT);
		this.nameColumn.setText(COLUMN_NAME);
		this.detailColumn = new TableColumn(this.fileTable, SWT.LEFT);
		this.detailColumn.setText(COLUMN_CODE);
		// The input is the files list itself, which refreshFileList refills before calling
		// refresh.
		this.tableViewer = new TableViewer(this.fileTable);
		this.tableViewer.setContentProvider(new DialogContentProvider(this));
		this.tableViewer.setLabelProvider(new FileTableLabelProvider(this));
		this.tableViewer.setInput(this.files);
		
		this.addButton = new Button(this.panel, SWT.NONE);
		this.addButton.setText(BUTTON_ADD);
		this.addButton.setLayoutData(buttonData2);
		
		new Label(this.panel, SWT.NONE);
		
		this.removeButton = new Button(this.panel, SWT.NONE);
		this.removeButton.setText(BUTTON_REMOVE);
		this.removeButton.setLayoutData(buttonData3);
		
		new Label(this.panel, SWT.NONE);
		this.clearButton = new Button(this.panel, SWT.NONE);
		this.clearButton.setText(BUTTON_CLEAR);
		this.clearButton.setLayoutData(buttonData4);
		
		new Label(this.panel, SWT.NONE);
		new Label(this.panel, SWT.NONE);
		new Label(this.panel, SWT.NONE);
		
		final GridLayout layout = new GridLayout();
		layout.numColumns = 5;
		
		this.panel.setLayout(layout);
	}

	/**
	 * Check-box clicks on rows go to TableCheckListener, and the clear button reloads the table
	 * through RefreshSelectionAdapter; TableResizeListener receives the table and both columns so
	 * it can size them.
	 */
	private void addListeners() {
		
		this.pathText.addModifyListener(new PathChangeListener(this));
		this.pathText.addKeyListener(new EnterKeyListener(this));
		this.browseButton.addSelectionListener(new BrowseDirectoryListener(
				this));
		this.addButton.addSelectionListener(new SelectAllListener2(this));
		this.removeButton.addSelectionListener(new ClearAllListener(this));
		this.clearButton.addSelectionListener(new RefreshSelectionAdapter(this));
		this.fileTable.addListener(SWT.Selection, new TableCheckListener(this));
		this.fileTable.addControlListener(new TableResizeListener(this,
				this.fileTable, this.nameColumn, this.detailColumn));
	}

	/**
	 * Rebuilds the table from the directory in pathText and checks every row, graying rows whose
	 * column TYPE_SIZE text is not MSG_IDENTICAL. checkedCount ends as the number of ungrayed
	 * rows; e.g. four files with one invalid leave 3 and OK on, and all invalid leave 0 and OK
	 * off. Without a valid directory the table is emptied and OK turned off.
	 */
	final void refreshFileList() {
		
		if (this.hasDirectory) {
			
			final File[] results = this.listCsvFiles(new File(
					this.pathText.getText()));
			this.files.clear();
			
			for (File file : results) {
				this.files.add(file);
			}
			
			this.tableViewer.refresh();
			// Starts from the total row count and subtracts one for each grayed row below; it must
			// come after refresh so getItemCount sees the new rows.
			this.checkedCount = this.fileTable.getItemCount();
			
			final TableItem[] items = this.fileTable.getItems();
			
			for (TableItem item : items) {
				
				if (!item.getText(TYPE_SIZE).equals(MSG_IDENTICAL)) {
					
					item.setGrayed(true);
					this.checkedCount--;
				}
				
				// Grayed rows are checked as well; TableCheckListener keeps them checked, and
				// okPressed skips them because they are grayed.
				item.setChecked(true);
			}
			
			this.setOkEnabled(true);
			
			if (this.checkedCount == 0) {
				this.setOkEnabled(false);
			}
			
		} else {
			
			this.files.clear();
			this.tableViewer.refresh();
			this.checkedCount = 0;
			this.setOkEnabled(false);
		}
	}

	/**
	 * Returns an empty array for a null or missing dir; otherwise File.listFiles applies
	 * CsvFilenameFilter.
	 */
	private File[] listCsvFiles(File dir) {
		
		File[] csvFiles = new File[EMPTY_STATE];
		
		if ((dir != null) && dir.exists()) {
			csvFiles = dir.listFiles(new CsvFilenameFilter(this));
		}
		
		return csvFiles;
	}

	/**
	 * Clears hasDirectory, then tests existence, then that the path is a directory, then that it
	 * holds a .csv file, setting the matching error on the first failure; only a path that passes
	 * all three sets the flag and clears the error. A null or empty path leaves the flag false and
	 * sets no message.
	 */
	void validatePath(String path) {
		
		this.hasDirectory = false;
		
		if ((path != null) && !path.equals(EMPTY)) {
			
			final File file = new File(path);
			
			if (!file.exists()) {
				this.setErrorMessage(MSG_NOT_FOUND);
			} else if (!file.isDirectory()) {
				this.setErrorMessage(MSG_NOT_DIRECTORY);
			} else if (this.listCsvFiles(file).length == 0) {
				this.setErrorMessage(MSG_NO_CSV);
			} else {
				this.setErrorMessage(null);
				this.setMessage(MSG_HINT);
				this.hasDirectory = true;
			}
		}
	}

	/**
	 * Receives the new checked state of an ungrayed row; e.g. count 1 then an uncheck gives 0 and
	 * OK off, and a check gives 1 and OK on again.
	 */
	void updateCount(boolean checked) {
		
		this.setOkEnabled(true);
		
		if (checked) {
			this.checkedCount++;
		} else {
			this.checkedCount--;
			
			if (this.checkedCount == 0) {
				this.setOkEnabled(false);
			}
		}
	}

	/**
	 * getButton finds the OK button only once the button bar exists, so this must not run before
	 * createContents.
	 */
	private void setOkEnabled(boolean enable) {
		this.getButton(IDialogConstants.OK_ID).setEnabled(enable);
	}

	/**
	 * Checks a name,code,number file and returns MSG_IDENTICAL or the message for the first
	 * problem found. Each line needs at least three fields; every line must carry the first line's
	 * code, names may have at most 255 characters, codes 1 to 50, and numbers 1 to 20 digits. The
	 * scan stops at the first blank line.
	 */
	String validateFile(File file) {
		
		FileInputStream input = null;
		BufferedReader buffer = null;
		String line = EMPTY;
		String result = MSG_IDENTICAL;
		String prevCode = EMPTY;
		int lineCount = EMPTY_STATE;
		
		if (file != null) {
			
			try {
				input = new FileInputStream(file);
				buffer = new BufferedReader(new InputStreamReader(input));
				
				while ((line = buffer.readLine()) != null) {
					
					lineCount++;
					
					final String[] entryText = line.split(SEPARATOR);
					
					if (entryText.length < 3) {
						// A blank line splits into one empty field; it is not counted and ends the
						// scan, so no later line is checked. Any other short line, e.g. "a,b",
						// gives MSG_COLUMN_COUNT.
						if ((entryText.length == 1) && (entryText[0].equals(EMPTY) || entryText[0] == null)) {
							lineCount--;
							break;
						} else {
							result = MSG_COLUMN_COUNT;
							break;
						}
					}
					
					final String name = entryText[0];
					final String code = entryText[1];
					final String number = entryText[2];
					
					// prevCode is empty only before the first line, so the first line fixes the
					// code; codes X, X, Y stop at the third line with MSG_MIXED_CODE, while an
					// empty first code reaches the length test and gives MSG_BAD_CODE.
					if (!prevCode.equals(EMPTY) && !prevCode.equals(code)) {
						result = MSG_MIXED_CODE;
						break;
					}
					
					prevCode = code;
					
					if (name.length() > MAX_NAME_LENGTH) {
						result = MSG_NAME_TOO_LONG;
						break;
					}
					
					if ((code.length() > MAX_CODE_LENGTH) || (code.length() == 0)) {
						result = MSG_BAD_CODE;
						break;
					}
					
					// Digits only, so "0123" passes and "12a" or "-1" fail.
					final boolean matches = number.matches("^[0-9]+$");
					
					if ((number.length() > MAX_NUMBER_LENGTH) || (number.length() == 0) || !matches) {
						result = MSG_BAD_NUMBER;
						break;
					}
				}
				
			} catch (FileNotFoundException e) {
				result = MSG_READ_ERROR;
			} catch (IOException e) {
				result = MSG_READ_ERROR;
			} finally {
				
				// The streams are closed only when both were created, and an IOException on close
				// is ignored; closing the BufferedReader also closes the stream under it.
				if ((input != null) && (buffer != null)) {
					
					try {
						input.close();
						buffer.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		// Runs last, so it replaces any earlier result whenever no line was counted: a null file,
		// a file that could not be opened, or one whose first line is blank.
		if (lineCount == EMPTY_STATE) {
			result = MSG_TITLE_INVALID;
		}
		
		return result;
	}

	/**
	 * Runs the same scan as validateFile for a code,label,name layout: code 1 to 50 characters,
	 * label at most 50, name at most 255, and codes need not match across lines. The checks go
	 * code, name, label, so a line too long in both name and label gives MSG_BAD_DETAIL.
	 */
	final String validateMfpFile(File file) {
		
		FileInputStream input = null;
		BufferedReader reader = null;
		String line = EMPTY;
		String result = MSG_IDENTICAL;
		int lineCount = EMPTY_STATE;
		
		if (file != null) {
			
			try {
				input = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(input));
				
				while ((line = reader.readLine()) != null) {
					
					lineCount++;
					
					final String[] entryText = line.split(SEPARATOR);
					
					if (entryText.length < 3) {
						if ((entryText.length == 1) && (entryText[0].equals(EMPTY) || entryText[0] == null)) {
							lineCount--;
							break;
						} else {
							result = MSG_COLUMN_COUNT;
							break;
						}
					}
					
					final String mfpCode = entryText[0];
					final String mfpLabel = entryText[1];
					final String mfpName = entryText[2];
					
					if ((mfpCode.length() > MAX_CODE_LENGTH) || (mfpCode.length() == 0)) {
						result = MSG_BAD_CODE;
						break;
					}
					
					if (mfpName.length() > MAX_NAME_LENGTH) {
						result = MSG_BAD_DETAIL;
						break;
					}
					
					if (mfpLabel.length() > MAX_LABEL_LENGTH) {
						result = MSG_BAD_LABEL;
						break;
					}
				}
				
			} catch (FileNotFoundException e) {
				result = MSG_READ_ERROR;
			} catch (IOException e) {
				result = MSG_READ_ERROR;
			} finally {
				
				if ((input != null) && (reader != null)) {
					
					try {
						input.close();
						reader.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		
		if (lineCount == EMPTY_STATE) {
			result = MSG_TITLE_INVALID;
		}
		
		return result;
	}
	
	/**
	 * Read MFP list entries from given file
	 * @param file entry file
	 */
	private void readEntries(File file) {
		
		FileInputStream input = null;
		BufferedReader reader = null;
		String line = EMPTY;
		String serial = null;
		String mfpName = null;
		String ip = null;
		// One list serves the whole file: in the application layout every line adds to it, and in
		// the device layout the same list object goes into each MfpList created.
		ArrayList applications = new ArrayList();
		
		if ((file != null) && file.exists()) {
			
			try {
				input = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(input));
				
				// A match selects the serial,ip,name layout, one device per line; any other name
				// uses the name,serial,licence layout. In both layouts reading stops at the first
				// empty line, and a file that is null or missing is skipped.
				if (file.getName().toLowerCase().startsWith(EXPORT_PREFIX)) {
					
					ArrayList seenSerials = new ArrayList();
					
					while ((line = reader.readLine()) != null) {
						
						if (line.equals(EMPTY)) {
							break;
						}
						
						final String[] entryText = line.split(SEPARATOR);
						serial = entryText[0];
						ip = entryText[1];
						mfpName = entryText[2];
						
						// The first line for a serial wins within this file; e.g. serials S1, S2,
						// S1 give two entries. seenSerials is local, so a serial repeated in
						// another file is added again.
						if ((serial != null) && !seenSerials.contains(serial)) {
							this.mfpEntries.add(new MfpList(serial, mfpName, ip, null, null, null, null, applications));
							
							seenSerials.add(serial);
						}
					}
					
				} else {
					
					while ((line = reader.readLine()) != null) {
						
						if (line.equals(EMPTY)) {
							break;
						}
						
						final String[] entryText = line.split(SEPARATOR);
						final String name = entryText[0];
						// serial keeps the value from the last line read, so the entry below
						// carries that serial.
						serial = entryText[1];
						final String licence = entryText[2];
						
						applications.add(new ApplicationList(licence, name));
					}
					
					// Adds one MfpList holding every application of the file, and only if at least
					// one line was read.
					if (serial != null) {
						this.mfpEntries.add(new MfpList(serial, null, null, null, null, null, null, applications));
					}
				}
			} catch (IOException e) {
				// The trace is printed, and entries added before the failure stay in mfpEntries.
				e.printStackTrace();
			} finally {
				
				if ((input != null) && (reader != null)) {
					
					try {
						input.close();
						reader.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
	}
}
