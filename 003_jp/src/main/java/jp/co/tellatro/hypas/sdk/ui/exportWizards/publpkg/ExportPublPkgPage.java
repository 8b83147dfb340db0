/*
 * Wizard page that lists projects, edits one project's official-package settings and gates
 * completion on the selection. Picking a project opens OfficialPropertiesDialog filled from
 * web.xml, the project's common properties and its delete list. On OK, the edited values go back
 * to those same three places. updateStatus combines the count of checked rows with the inherited
 * directory check.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.publpkg;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;
import jp.co.tellatro.hypas.sdk.ui.editor.AbstractProjectExportPage;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * パッケージエクスポートウィザードのページ<br>
 */
public class ExportPublPkgPage extends AbstractProjectExportPage {
	/* 複数のプロジェクトが選択された場合のエラーメッセージ */
	protected final static String pageDescription = Messages.ExportPublPkgWizardPage_0;

	protected ExportPublPkgPage(String pageName) {
		super(pageName);
		setTitle(pageName);
		iconPath = "icons/hypas_application_embedded_official.png"; //$NON-NLS-1$
	}

	/**
	 * プロジェクトプロパティの編集ダイアログを開く。
	 */
	@Override
	public void selectProject(IProject project) {

		Shell shell = this.getShell();

		OfficialPropertiesDialog dialog = new OfficialPropertiesDialog(shell);

		// The context root comes from web.xml, not from the properties file, and is put in front
		// of the top page and menu paths below.
		WebXmlManager webXmlManager = new WebXmlManager(project);
		String contextPath = webXmlManager.getContextRoot();
		dialog.setContextRoot(contextPath);

		CommonProperties properties = new CommonProperties(project);
		properties.load();

		String topPagePath = properties.getProperty("toppagepath"); //$NON-NLS-1$

		dialog.setTopPagePath(topPagePath);
		// Full paths are plain string concatenation with no separator added, so context root
		// "/app" and top page "/top.html" give "/app/top.html".
		dialog.setTopPageFullPath(contextPath + topPagePath);

		String menuPath = properties.getProperty("menupath"); //$NON-NLS-1$
		dialog.setMenuPath(menuPath);
		dialog.setMenuFullPath(contextPath + menuPath);

		dialog.setLoginUrl(properties.getProperty("loginurl")); //$NON-NLS-1$

		dialog.setPackageFileName(properties.getProperty("packageFileName")); //$NON-NLS-1$
		dialog.setApplicationVersion(properties.getProperty("applicationVersion")); //$NON-NLS-1$
		dialog.setLaunchType(properties.getProperty("launchType")); //$NON-NLS-1$

		dialog.setAppCodeFile(properties.getProperty("appcodefile")); //$NON-NLS-1$
		dialog.setDevPkgFile(properties.getProperty("devpkgfile")); //$NON-NLS-1$

		dialog.setAvailableDays(properties.getProperty("availableDays")); //$NON-NLS-1$
		dialog.setTrialCount(properties.getProperty("trialCount")); //$NON-NLS-1$
		dialog.setActivationRequired(properties.getProperty("activationRequired"));

		DeleteLstEditor helper = new DeleteLstEditor(project);
		dialog.setDeleteLst(helper.getDeleteLst());

		// Nothing is written unless the dialog closes with OK. Properties are stored first, then
		// the delete list, then web.xml, and a refresh follows so the workspace sees those file
		// changes.
		if (dialog.open() == IDialogConstants.OK_ID) {
			try {
				properties.setProperty("toppagepath", dialog.getTopPagePath()); //$NON-NLS-1$
				properties.setProperty("loginurl", dialog.getLoginUrl()); //$NON-NLS-1$
				properties.setProperty("menupath", dialog.getMenuPath()); //$NON-NLS-1$
				properties.setProperty("packageFileName", dialog.getPackageFileName()); //$NON-NLS-1$
				properties.setProperty("applicationVersion", dialog.getApplicationVersion()); //$NON-NLS-1$
				properties.setProperty("launchType", dialog.getLaunchType()); //$NON-NLS-1$
				properties.setProperty("appcodefile", dialog.getAppCodeFile()); //$NON-NLS-1$
				properties.setProperty("devpkgfile", dialog.getDevPkgFile()); //$NON-NLS-1$
				properties.setProperty("availableDays", dialog.getAvailableDays()); //$NON-NLS-1$
				properties.setProperty("trialCount", dialog.getTrialCount()); //$NON-NLS-1$
				properties.setProperty("activationRequired", dialog.getActivationRequired());
				properties.store();

				helper.setDeleteLst(dialog.getDeleteLst());
				webXmlManager.setContextRoot(dialog.getContextRoot());
				project.refreshLocal(IResource.DEPTH_INFINITE, null);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The page is complete only when exactly one project is checked and the inherited directory
	 * check passes, e.g. one checked row plus a valid directory.
	 */
	@Override
	protected void updateStatus() {
		boolean dirValid = isDirectoryValid(directory);

		int numSelected = 0;
		TableItem[] tableItems = projectTable.getItems();
		for (int i = 0; i < tableItems.length; i++) {
			if (tableItems[i].getChecked()) {
				numSelected++;
			}
		}
		if (dirValid && numSelected == 1) {
			setPageComplete(true);
		} else {
			setPageComplete(false);
		}

		if (dirValid && numSelected == 1) {
			setErrorMessage(null);
		} else {
			// Messages are chosen in order: no selection, then more than one project, then a bad
			// directory. With one checked row, an empty directory and an invalid one give the same
			// destination-required text.
			if (numSelected == 0) {
				setErrorMessage(noSelectionText);
			} else if (numSelected > 1) {
				setErrorMessage(pageDescription);
			} else if (numSelected == 1) {
				if (directory.length() > 0 && !dirValid) {
					setErrorMessage(destinationRequiredText);
				} else if (directory.length() == 0){
					setErrorMessage(destinationRequiredText);
				} else {
					setErrorMessage(null);
				}
			} else {
				setErrorMessage(null);
			}
		}
	}
}
