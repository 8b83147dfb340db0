/*
 * Table label provider for workspace plug-in projects. Column 0 shows each project's plug-in id
 * and version, read from its PDE model. Every column shows the owning page's image.
 */
package jp.co.tellatro.hypas.sdk.ui.editor;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.pde.core.plugin.PluginRegistry;
import org.eclipse.swt.graphics.Image;

class ProjectLabelProvider implements ITableLabelProvider {
	final AbstractProjectExportPage owner;

	ProjectLabelProvider(AbstractProjectExportPage owner) {
		this.owner = owner;
	}

	public Image getColumnImage(Object obj, int index) {
		// The same image is used for every row and column.
		return owner.image;
	}

	public String getColumnText(Object obj, int index) {
		IProject proj = (IProject) obj;
		String id = PluginRegistry.findModel(proj).getPluginBase().getId();
		String version = PluginRegistry.findModel(proj).getPluginBase().getVersion();

		switch (index) {
		case 0:
			// A project with id com.example.app and version 1.0.0 shows as "com.example.app
			// (1.0.0)".
			return id + " (" + version + ")";
		default:
			// Other columns have no text.
			return null;
		}
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object obj, String prop) {
		// No property change ever asks the viewer to relabel a row.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
}
