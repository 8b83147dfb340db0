/*
 * Supplies the text for a two-column table whose rows are File objects. Column 0 shows the file
 * name, and column 1 shows a status string that the owning MfpImportDialog computes for that file.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

class FileTableLabelProvider implements ITableLabelProvider {
    
    FileTableLabelProvider(MfpImportDialog dialog) {
        super();
        this.dialog = dialog;
    }
    
    final MfpImportDialog dialog;

    public void addListener(ILabelProviderListener arg0) {}

    public void dispose() {}

    public boolean isLabelProperty(Object arg0, String arg1) {return false;}

    public void removeListener(ILabelProviderListener arg0) {}

    public Image getColumnImage(Object arg0, int arg1) {return null;}

    public String getColumnText(Object file, int column) {
        File f = (File) file;
        String result = null;

        switch (column) {
        case 0:
            result = f.getName();
            break;
        case 1:
            // A name that starts with EXPORT_PREFIX once lowercased goes through validateMfpFile,
            // and every other name goes through validateFile. Any column other than 0 or 1 yields
            // null.
            if (f.getName().toLowerCase().startsWith(MfpImportDialog.EXPORT_PREFIX)) {
                result = dialog.validateMfpFile(f);
            } else {
                result = dialog.validateFile(f);
            }
            break;
        }
        
        return result;
    }
}
