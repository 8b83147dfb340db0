package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a viewer whose elements are plain Strings, owned by a BasePropertiesDialog.
 */
class ApplicationLabelProvider implements ILabelProvider {

	// Surrounding class.
	final BasePropertiesDialog owner;
    ApplicationLabelProvider(BasePropertiesDialog thisOwner) {
        super();
		owner = thisOwner;
    }
    /**
     * Adds a listener to this label provider.  Has no effect if the identical listener is already registered.
     */
    public void addListener(ILabelProviderListener listener) {}
    /**
     * Disposes of this label provider.  When a label provider is attached to a viewer,
     * the viewer will automatically call this method when the viewer is being
     * closed. When label providers are used outside of the context of a viewer,
     * it is the client's responsibility to ensure that this method is called when
     * the provider is no longer needed.
     */
    public void dispose() {}
    /**
     * Returns the image for displaying the given element.
     */
    public Image getImage(Object element) {
    	return null;
    }
    /**
     * Returns the text for displaying the given element.
     */
    public String getText(Object element) {
        // Each element must be a String; any other type throws ClassCastException.
        return (String) element;
    }
    /**
     * Returns whether a label update is required for property changes to the given element.
     */
    public boolean isLabelProperty(Object element, String property) {
        // Always false, so a property change never forces the label to be updated.
        return false;
    }
    /**
     * Removes a listener to this label provider.  Has no effect if the identical listener is not registered.
     */
    public void removeListener(ILabelProviderListener listener) {}
}
