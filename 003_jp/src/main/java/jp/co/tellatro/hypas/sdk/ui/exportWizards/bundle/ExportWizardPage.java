/*
 * Lets the user edit a project's export settings in a PropertiesEditorDialog and writes them back
 * on OK. The dialog is prefilled from the WebXmlManager context root, the loaded CommonProperties
 * and the DeleteLstEditor text, and the top page and menu URLs it shows are the context root
 * joined to the stored paths. After OK the properties are stored first, then the delete list and
 * context root are written, and the project is refreshed.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.bundle;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;
import jp.co.tellatro.hypas.sdk.ui.editor.AbstractProjectExportPage;
import jp.co.tellatro.hypas.sdk.ui.editor.PropertiesEditorDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Export wizard page that edits the settings of the selected project.
 */
public class ExportWizardPage extends AbstractProjectExportPage {
    

  /**
   * Creates a new instance of the wizard page.
   * 
   * @param pageName
   *          Page name
   */
  protected ExportWizardPage(String pageName) {
    super(pageName);
    // Sets the iconPath field inherited from AbstractProjectExportPage.
    this.iconPath = "icons/hypas_application_embedded.png";
  }

  /**
   * Edits the properties of the selected project.
   */
  @Override
  public void selectProject(IProject project) {
      Shell shell = this.getShell();
      PropertiesEditorDialog panelDialog = new PropertiesEditorDialog(
				shell);

      // Refer to the WebXmlManager for specific parameters.
      WebXmlManager xmlManager = new WebXmlManager(project);
      String contextRoot = xmlManager.getContextRoot();
      panelDialog.setContextRoot(contextRoot);

      CommonProperties commonProperties = new CommonProperties(project);
      // Loaded before the reads below, so that they return the stored values.
      commonProperties.load();

      // Various configuration parameters based on the Common Properties.
      String topPagePath = commonProperties.getProperty(
          "toppagepath");
      panelDialog.setTopPagePath(topPagePath);
      // Plain string concatenation with no separator added, so a context root "/app" and a path
      // "/top.jsp" give "/app/top.jsp".
      panelDialog.setTopPageUrl(contextRoot + topPagePath);

      String menuPath = commonProperties.getProperty("menupath");
      panelDialog.setMenuPath(menuPath);
      panelDialog.setMenuUrl(contextRoot + menuPath);

      String loginUrl = commonProperties.getProperty("loginurl");
      panelDialog.setLoginUrl(loginUrl);
      panelDialog.setPackageFileName(commonProperties.getProperty("packageFileName"));
      panelDialog.setApplicationVersion(commonProperties.getProperty("applicationVersion"));
      panelDialog.setLaunchType(commonProperties.getProperty("launchType"));
      panelDialog.setAppCodeFile(commonProperties.getProperty("appcodefile"));
      panelDialog.setDevPackageFile(commonProperties.getProperty("devpkgfile"));
      panelDialog.setAvailableDays(commonProperties.getProperty("availableDays"));
      panelDialog.setTrialCount(commonProperties.getProperty("trialCount"));
      panelDialog.setActivationRequired(commonProperties.getProperty("activationRequired"));
     
      // Refer to the DeleteLstEditor for the delete.lst specific parameters.
      DeleteLstEditor editor = new DeleteLstEditor(project);
      panelDialog.setDeleteLst(editor.getDeleteLst());
      
      // Storing the properties set by the user.
      int dialogResult = panelDialog.open();
      // Stores files if the OK button is clicked.
      if (dialogResult == IDialogConstants.OK_ID) {
          // Nothing is written unless OK was pressed; the writes run in order, so a failure part
          // way through leaves the earlier writes in place.
          try {
              commonProperties.setProperty(
            		  "toppagepath", panelDialog.getTopPagePath());
              commonProperties.setProperty(
            		  "menupath", panelDialog.getMenuPath());
              commonProperties.setProperty(
            		  "loginurl", panelDialog.getLoginUrl());
              commonProperties.setProperty(
            		  "packageFileName", panelDialog.getPackageFileName());
              commonProperties.setProperty("applicationVersion", panelDialog.getApplicationVersion());
              commonProperties.setProperty("launchType", panelDialog.getLaunchType());
              commonProperties.setProperty("appcodefile", panelDialog.getAppCodeFile());
              commonProperties.setProperty("devpkgfile", panelDialog.getDevPackageFile());
              commonProperties.setProperty("availableDays", panelDialog.getAvailableDays());
              commonProperties.setProperty("trialCount", panelDialog.getTrialCount());
              commonProperties.setProperty("activationRequired", panelDialog.getActivationRequired());
              // One store call persists all the setProperty values above.
              commonProperties.store();

              editor.setDeleteLst(panelDialog.getDeleteLst());
              xmlManager.setContextRoot(panelDialog.getContextRoot());
              // Refreshes the whole project tree so that the workspace reflects the files just
              // written.
              project.refreshLocal(IProject.DEPTH_INFINITE, null);
          } catch (Exception e) {
        	  // Errors are only printed; the dialog has already closed and the page reports
        	  // nothing to the user.
        	  e.printStackTrace();
          }
      }
  }
}
