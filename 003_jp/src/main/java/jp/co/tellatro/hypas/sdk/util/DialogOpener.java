/*
 * Asks for a save path with an SWT file dialog and writes the destinations list there as CSV, one
 * line per MFP holding serial number, IP address and MFP name joined by commas. A cancelled dialog
 * writes nothing, and an IOException while writing is shown as an error dialog.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 宛先のエクスポート: 一覧を「シリアル番号,IPアドレス,MFP名」の行でCSVに書き出す
 * (the file name starts with the export prefix the import dialog recognises)
 */
public class DialogOpener {

	private static final String SEPARATOR = ","; //$NON-NLS-1$
	private static final String CSV = ".csv"; //$NON-NLS-1$

	private Shell shell;
	private ArrayList destinations;

	public DialogOpener(Shell shell, ArrayList destinations) {
		this.shell = shell;
		this.destinations = destinations;
	}

	/**
	 * 保存先を選んで書き出す
	 */
	public void open() {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setText(Messages.MfpExportDialog_1);
		dialog.setFilterExtensions(new String[] { "*" + CSV }); //$NON-NLS-1$
		dialog.setFileName(Messages.MfpExportDialog_5 + CSV);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		try {
			write(new File(path), destinations);
		} catch (IOException e) {
			MessageDialog.openError(shell, Messages.MfpExportDialog_1, Messages.MfpExportDialog_2);
		}
	}

	static void write(File file, ArrayList destinations) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file));
		try {
			for (int i = 0; i < destinations.size(); i++) {
				MfpList mfp = (MfpList) destinations.get(i);
				out.write(mfp.getSerialNo() + SEPARATOR + mfp.getIpAddress() + SEPARATOR + mfp.getMfpName()
						+ System.getProperty("line.separator")); //$NON-NLS-1$
			}
		} finally {
			// Closing in finally releases the file even when a write fails partway.
			out.close();
		}
	}
}
