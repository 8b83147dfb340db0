/*
 * Shows a message dialog with a resizable two-column table under the message, one row per map
 * entry, with the key first and then the value. The constructor stores the map and adds SWT.RESIZE
 * to the shell style. MessageDialog then calls createCustomArea while building its contents, and
 * that method fills the table.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Message dialog that lists the check results (resource and message) in a two-column table. An
 * empty title is replaced by the dialog's own.
 */
public class ResultDialog extends MessageDialog {

	private final TreeMap entries;

	public ResultDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
			String dialogMessage, int dialogImageType, String[] dialogButtonLabels,
			int defaultIndex, TreeMap entries) {
		// An empty title is replaced by a fixed message; dialogTitle must be non-null because its
		// length is read first.
		super(parentShell, dialogTitle.length() == 0 ? Messages.ExportContinuationDialog_0 : dialogTitle,
				dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
		// A null map becomes an empty TreeMap, which gives an empty table.
		this.entries = entries == null ? new TreeMap() : entries;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected Control createCustomArea(Composite parent) {
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		// These hints set the table's starting size; the resize style lets the user enlarge it.
		data.heightHint = 200;
		data.widthHint = 500;
		table.setLayoutData(data);
		table.setLinesVisible(true);
		TableColumn keyColumn = new TableColumn(table, SWT.NONE);
		TableColumn messageColumn = new TableColumn(table, SWT.NONE);
		// TreeMap yields entries in ascending key order, so the rows come out sorted by key.
		// String.valueOf prints a null value as "null".
		for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { String.valueOf(entry.getKey()), String.valueOf(entry.getValue()) });
		}
		// Packing after the rows exist sizes each column to its widest text.
		keyColumn.pack();
		messageColumn.pack();
		return table;
	}
}
