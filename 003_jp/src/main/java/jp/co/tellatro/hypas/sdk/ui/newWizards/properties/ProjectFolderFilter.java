package jp.co.tellatro.hypas.sdk.ui.newWizards.properties;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

class ProjectFolderFilter implements FileFilter {
	int mode = 0;
	final PropertiesWizardPage page;

	public ProjectFolderFilter(PropertiesWizardPage propertiesWizardPage, int mode) {
		this.page = propertiesWizardPage;
		this.mode = mode;
	}

	@Override
	public boolean accept(File pathname) {
		boolean isAccepted = false;
		switch (mode) {
		// Mode 1 accepts an open project only when it holds all three control files,
		// case-insensitive; mode 2 accepts any directory.
		case 1:
			int controlCount = 0;
			// Check if the workspace contains the project
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(pathname.getName());
			// Check if there is list of file removal
			if (project.isOpen()) {
				File[] folderList = pathname.listFiles();
				for (File file : folderList) {
					if (file.getName().toLowerCase().equals("delete.lst") //$NON-NLS-1$
							|| file.getName().toLowerCase().equals("common.properties") //$NON-NLS-1$
							|| file.getName().toLowerCase().equals("build.properties")) //$NON-NLS-1$
						controlCount++;
					// Counts matching names, so the three files must all be present for the
					// project to be accepted.
					if (controlCount == 3) {// When all of the property files exist
						isAccepted = true;
						break;
					}
				}
			}
			break;

		case 2:
			isAccepted = pathname.isDirectory();// Judge if the file is folder
			break;
		default:
			break;
		}
		return isAccepted;
	}
}
