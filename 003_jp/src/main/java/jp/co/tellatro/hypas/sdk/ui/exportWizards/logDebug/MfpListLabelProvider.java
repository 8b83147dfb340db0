/*
 * Provides text for a two-column table of MfpList elements, with no images and no listener
 * bookkeeping.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import jp.co.tellatro.hypas.sdk.util.MfpList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows the MFP name and serial number columns.
 */
public class MfpListLabelProvider implements ITableLabelProvider {

    final Object page;

    public MfpListLabelProvider(Object localPage) {
        this.page = localPage;
    }

    public Image getColumnImage(Object element, int columnIndex) {

        return null;
    }

    public String getColumnText(Object element, int columnIndex) {

        // Every element reaching this provider must be an MfpList, or the cast throws
        // ClassCastException.
        MfpList item = (MfpList) element;

        switch (columnIndex) {

        case 0:
            return item.getMfpName();

        case 1:
            return item.getSerialNo();

        default:
        }

        // Column indexes other than 0 and 1 fall through the empty default and get null text.
        return null;

    }

    public void addListener(ILabelProviderListener listener) {

    }

    public void dispose() {

    }

    public boolean isLabelProperty(Object element, String property) {
        // Returning false tells the viewer that no property change requires relabelling an
        // element.
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {

    }

}
