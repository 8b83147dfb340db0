/*
 * Shows an editable list of path entries inside an SWT group with Add, Edit and Remove buttons,
 * and keeps deleteLstText as the list's items, each followed by CR LF. Call setDeleteLst before
 * createSection so the list is seeded from that text; createSection then builds the widgets, fills
 * the list and attaches the listener objects. Each successful add, edit or remove rewrites
 * deleteLstText and passes the new text to the Observers, while setDeleteLst itself notifies no
 * one. The selected index is cached by updateButtonState and read by the edit and remove actions.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.util.Observable;
import java.util.StringTokenizer;

import jp.co.tellatro.hypas.sdk.ui.editor.PathInputDialog;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 *  Panel of deleteList.
 */
public class DeleteListPanel extends Observable {
  /**
   * Holds the group, is returned by createSection, and supplies the shell that parents the path
   * and error dialogs.
   */
  private Composite parentComposite = null;
  private Group group = null;
  private List deleteList = null;
  private Button addButton = null;
  private Button editButton = null;
  private Button removeButton = null;

  private final String addButtonText = Messages.DeleteLstSection_0;
  private final String editButtonText = Messages.DeleteLstSection_1;
  private final String removeButtonText = Messages.DeleteLstSection_2;
  private final String duplicateTitle = Messages.DeleteLstSection_3;
  private final String duplicateMessage = Messages.DeleteLstSection_4;
  private final String groupTitle = Messages.DeleteLstSection_5;
	/** DeleteLst information in property file. */
  private String deleteLstText = "";


  /**
   * Cached by updateButtonState; -1 means no entry is selected, and then editEntry and removeEntry
   * change nothing.
   */
  private int selectedIndex = -1;

  public DeleteListPanel(Composite parentComposite) {
    this.parentComposite = parentComposite;
  }

  public Composite createSection() {
    createWidgets();
    // The delimiters are single characters, so CR, LF and CR LF all split entries and empty lines
    // are dropped; for example "a\r\n\r\nb" yields two items.
    StringTokenizer tokens = new StringTokenizer(deleteLstText, "\r\n");
    deleteList.removeAll();
    while (tokens.hasMoreTokens()) {
      deleteList.add(tokens.nextToken());
    }
    // Nothing is selected yet, so only Add starts enabled.
    addButton.setEnabled(true);
    editButton.setEnabled(false);
    removeButton.setEnabled(false);
    addListeners();
    return parentComposite;
  }

  private void createWidgets() {

    GridData outerGroupGridData = new GridData();
    outerGroupGridData.grabExcessHorizontalSpace = true;
    outerGroupGridData.verticalAlignment = GridData.FILL;
    outerGroupGridData.horizontalAlignment = GridData.FILL;
    outerGroupGridData.grabExcessVerticalSpace = true;

    GridData removeButtonGridData = new GridData();
    removeButtonGridData.verticalAlignment = GridData.BEGINNING;
    removeButtonGridData.horizontalAlignment = GridData.FILL;

    GridData editButtonGridData = new GridData();
    editButtonGridData.verticalAlignment = GridData.BEGINNING;
    editButtonGridData.horizontalAlignment = GridData.FILL;

    GridData addButtonGridData = new GridData();
    addButtonGridData.verticalAlignment = GridData.BEGINNING;
    addButtonGridData.horizontalAlignment = GridData.FILL;

    GridLayout outerGroupGridLayout = new GridLayout();
    outerGroupGridLayout.numColumns = 2;

    GridData listGridData = new GridData();
    // The list fills the first of the two columns and spans four rows, so the three buttons stack
    // in the second column beside it.
    listGridData.verticalSpan = 4;

    listGridData.grabExcessVerticalSpace = true;
    listGridData.horizontalAlignment = GridData.FILL;
    listGridData.verticalAlignment = GridData.FILL;
    listGridData.grabExcessHorizontalSpace = true;

    group = new Group(parentComposite, SWT.NONE);
    group.setText(groupTitle);
    group.setLayoutData(outerGroupGridData);
    group.setLayout(outerGroupGridLayout);

    deleteList = new List(group, SWT.BORDER | SWT.V_SCROLL);
    deleteList.setLayoutData(listGridData);

    addButton = new Button(group, SWT.NONE);
    addButton.setText(addButtonText);
    addButton.setLayoutData(addButtonGridData);

    editButton = new Button(group, SWT.NONE);
    editButton.setText(editButtonText);
    editButton.setLayoutData(editButtonGridData);

    removeButton = new Button(group, SWT.NONE);
    removeButton.setText(removeButtonText);
    removeButton.setLayoutData(removeButtonGridData);
  }

  /**
   * Add listeners
   */
  public void addListeners() {
    deleteList.addListener(SWT.Selection, new PanelEventListener(
				this));
    addButton.addSelectionListener(new PanelSelectListener(
				this));
    editButton.addSelectionListener(new PanelResetListener(
				this));
    removeButton.addSelectionListener(new PanelRefreshListener(
				this));
  }

  /**
   * Sets enabled of Edit and Remove buttons.
   */
  protected void updateButtonState() {
    // Only enables the buttons; this call is what gives editEntry and removeEntry a valid
    // selectedIndex.
    selectedIndex = deleteList.getSelectionIndex();
    if (selectedIndex != -1) {
      editButton.setEnabled(true);
      removeButton.setEnabled(true);
    }
  }

  /**
   * Action of [Add]button.
   */
  final void addEntry() {
    Shell shell = parentComposite.getShell();
    String path = "";
    String message ="";
    String targetPath = pickEntry(shell, path);

    // A cancelled dialog leaves pickEntry's empty result, so nothing is added.
    if (targetPath != "") {
      // Exact-match duplicates are refused with an error dialog instead of being added.
      if (deleteList.indexOf(targetPath) == -1) {
        deleteList.add(targetPath);
        deleteList.redraw();
        syncDeleteLst();
      } else {
        MessageDialog.openError(shell, duplicateTitle, duplicateMessage);
      }
    }
  }

  /**
   * Action of [edit]button.
   */
  final void editEntry() {
    int index = selectedIndex;
    if (index != -1) {
      Shell shell = parentComposite.getShell();
      String oldPath = deleteList.getItem(index);
      String message ="";
      String newPath = pickEntry(shell, oldPath);
      // Unchanged text is ignored silently; a changed path that matches another entry is refused
      // as a duplicate.
      if (newPath != "" && !newPath.equals(oldPath)) {
        if (deleteList.indexOf(newPath) == -1) {
          deleteList.setItem(index, newPath);
          deleteList.redraw();
          syncDeleteLst();
        } else {
          MessageDialog.openError(shell, duplicateTitle, duplicateMessage);
        }
      }
    }
  }

  /**
   * Action of [Remove]button.
   */
  final void removeEntry() {
    if (selectedIndex != -1) {
      deleteList.remove(selectedIndex);
      deleteList.redraw();
      syncDeleteLst();
    }
    // Reset even when nothing was removed, because after a removal the cached index no longer
    // points at the selected entry.
    selectedIndex = -1;
    editButton.setEnabled(false);
    removeButton.setEnabled(false);
  }

  /**
   * Returns the path held by the dialog when the user confirms with OK, otherwise an empty string.
   */
  public String pickEntry(Shell shell, String initPath) {
    String targetPath = "";
    PathInputDialog mcPathDlg = new PathInputDialog(shell, initPath);
    if (mcPathDlg.open() == IDialogConstants.OK_ID) {
      targetPath = mcPathDlg.path;
    }
    return targetPath;
  }

  /**
   * Return the deleteList.
   * 
   * @return String (deleteList)
   */
  public String getDeleteLst() {
    return deleteLstText;
  }

  /**
   * Synchronization the deleteLst.
   */
  private void syncDeleteLst() {
    String[] lines = deleteList.getItems();
    deleteLstText = "";
    if (lines != null) {
      for (int i = 0; i < lines.length; i++) {
        // Every item gets a trailing CR LF, so the items "a" and "b" become "a\r\nb\r\n", and an
        // empty list gives an empty string.
        deleteLstText += lines[i];
				deleteLstText += "\r\n";
      }
    }
    // Observable sends nothing unless setChanged is called before notifyObservers.
    setChanged();
    notifyObservers(deleteLstText);
  }

  /**
   * Set the deleteLst.
   * 
   * @param deleteLst delete lst
   */
  public void setDeleteLst(String deleteLst) {
    // Only stores the text; the list widget is refilled from it on the next createSection, and
    // observers are not notified.
    this.deleteLstText = deleteLst;
  }
}
