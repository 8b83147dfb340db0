/*
 * Filename filter used by MfpImportDialog.listCsvFiles to keep only names ending in ".csv"; the
 * match is case-sensitive, so "A.CSV" is rejected.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.File;
import java.io.FilenameFilter;

class CsvFilenameFilter implements FilenameFilter {

	final MfpImportDialog owner;
	
	CsvFilenameFilter(MfpImportDialog owner) {
		
		this.owner = owner;
	}
	
	public boolean accept(File dir, String name) {
		
		boolean result = false;
		
		if (name.endsWith(".csv")) {
			result = true;
		}
		
		return result;
	}
}
