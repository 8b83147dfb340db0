package jp.co.tellatro.hypas.sdk.ui.editor;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The class which provides the content of the list viewer.
 * 
 */

class ListContentProvider implements IStructuredContentProvider {

    /**
     * The page instance.
     */
    final MfpSettingDialog page;

    ListContentProvider(MfpSettingDialog page) {
        super();
        this.page = page;
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object arg0) {
        // The viewer input must be a List; any other input type throws ClassCastException.
        List list = (List) arg0;
        return list.toArray();
    }

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {}

    /**
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
}
