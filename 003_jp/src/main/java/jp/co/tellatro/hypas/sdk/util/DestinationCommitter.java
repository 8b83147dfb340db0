/*
 * Opens the MFP import dialog and, on OK, adds each chosen MFP whose serial number is not yet in
 * the shared destinations list to the destination store and to that list, then refreshes the
 * viewer; commit just calls open and drops its result.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.ui.editor.MfpImportDialog;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * 宛先のインポート: インポートダイアログで選んだMFPのうち、未登録のシリアル番号のものを
 * 一覧と宛先データベースに追加する（データベースのコミットは呼び出し側）
 */
public class DestinationCommitter {

	private Shell shell;
	private ArrayList destinations;
	private DestinationStore store;
	private StructuredViewer viewer;

	public DestinationCommitter(Shell shell, ArrayList destinations, DestinationStore store, StructuredViewer viewer) {
		this.shell = shell;
		this.destinations = destinations;
		this.store = store;
		this.viewer = viewer;
	}

	/**
	 * インポートダイアログを開き、選ばれた宛先を追加する
	 * @return ダイアログの戻り値
	 */
	public int open() {
		MfpImportDialog dialog = new MfpImportDialog(shell);
		int result = dialog.open();
		if (result == Window.OK) {
			ArrayList entries = dialog.getMfpEntries();
			for (int i = 0; i < entries.size(); i++) {
				MfpList mfp = (MfpList) entries.get(i);
				// An entry added earlier in this same loop is already in the list, so a serial
				// repeated within one import is skipped too.
				if (findSerial(mfp.getSerialNo())) {
					continue;
				}
				try {
					// Storing first means an entry whose insert throws never reaches the list.
					store.addDestination(mfp);
					destinations.add(mfp);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			viewer.refresh();
		}
		return result;
	}

	/**
	 * インポートを行う
	 */
	public void commit() {
		open();
	}

	private boolean findSerial(String serialNo) {
		for (int i = 0; i < destinations.size(); i++) {
			if (((MfpList) destinations.get(i)).getSerialNo().equals(serialNo)) {
				return true;
			}
		}
		return false;
	}
}
