package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.lang.reflect.InvocationTargetException;

import jp.co.tellatro.hypas.core.exports.install.RemoteInstallation;
import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.TrialChecker;
import jp.co.tellatro.hypas.sdk.util.TrialStatus;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This class generates the sequence of controlling screens to assist remote
 * installation.
 * <p>
 * This class is instantiated by the workbench.
 * 
 */
public class RemoteInstallationWizard extends Wizard implements IExportWizard {

	/**
	 * A wizard title.
	 */
	private String windowTitle = Messages.RemoteInstallationWizard_0;
	
	/**
	 * Message for START.
	 */
	String startedLabel = Messages.RemoteInstallationWizard_1;
	
	/**
	 * Message for FAIL.
	 */
	String failedLabel = Messages.RemoteInstallationWizard_2;
	
	/**
	 * Message for SUCCESS.
	 */
	String successLabel = Messages.RemoteInstallationWizard_3;
	
	/**
	 * Message for ERROR.
	 */
	String errorLabel = Messages.RemoteInstallationWizard_4;
	
	/**
	 * Message for details.
	 */
	String detailSuffix = Messages.RemoteInstallationWizard_5;
	
	/**
	 * Message for separator.
	 */
	String separator = " : ";

	/**
	 * An image icon path for drawing on the wizard dialog.
	 */
	private String iconPath = "icons/hypas_remoteinstallation_large.png";

	/**
	 * The appearance of the wizard, which consists of a graphical image and a
	 * series of input controls.
	 */
	private RemoteInstallationWizardPage page;

	/**
	 * A local host path string for target application file.
	 */
	String path = "";
	
	/**
	 * A serial number string for uninstallable application.
	 */
	String version = "";

	/**
	 * An IP address string of connection destination device.
	 */
	String appId = "";
	
	/**
	 * An application name string of connection destination device.
	 */
	private String appName = "";

	/**
	 * A protocol entity(SNMPv3 user name) string.
	 */
	String host = "";
	
	/**
	 * A protocol's password(SNMPv3 password) string.
	 */
	String port = "";
	
	/**
	 * A activation key string .
	 */
	String activationKey = "";
	
	/**
	 * A user name string of Login name, password is set.
	 */
	String userName = "";
	
	/**
	 * A password string of Login name, password is set.
	 */
	String password = "";
	
	/**
	 * The PJG identifier of the group of applications included in the application package.
	 */
	String pjgi = ""; 

	/**
	 * The version of the application package.
	 */
	String pkgv = "";

	/**
	 * A summary message string of the destination device.
	 */
	String summaryText;
	
	/**
	 * A string of activation key is set.
	 */
	String keyText;
	
	/**
	 * A string of configuration file path is set.
	 */
	String pathText;

	/**
	 * The version of the application is set.
	 */
	String pkgvText;

	/**
	 * Result Prefix is set.
	 */
	String resultPrefix = Messages.RemoteInstallationWizard_6 + separator;

	/**
	 * A error message string that will be set if any error occurs during connection.
	 * This value will be null unless any error occurs.
	 */
	String errorMessage = null;

	/**
	 * A version of MFP.
	 */
	String installedVersionInfo = null;

	/**
	 * A detail of status in MFP.
	 */
	String installedStatusInfo = null;

	/**
	 * Constructor
	 * <p>
	 * Use the wizard title for the overall dialog title.
	 */
	public RemoteInstallationWizard() {
		super();
		setWindowTitle(windowTitle);
		setDefaultPageImageDescriptor(Activator.loadImageDescriptor(iconPath));
	}

	/**
	 * Constructor
	 * <p>
	 * Use the wizard title for the overall dialog title.
	 * 
	 * @param path
	 *            a configuration file path.
	 */
	public RemoteInstallationWizard(final String path) {
		super();
		setWindowTitle(windowTitle);
		setDefaultPageImageDescriptor(Activator.loadImageDescriptor(iconPath));
		this.path = path;
	}

	/**
	 * This method should be implemented to initialize the run-time state before
	 * executing a wizard for the first time.
	 * <p>
	 * Creates wizard pages.
	 * 
	 * @param workbench - the current workbench
	 * @param currentSelection - the current object selection
	 */
	public void init(IWorkbench workbench, IStructuredSelection currentSelection) {
		// Proceed only if the trial status is confirmed
		if (!new TrialStatus().confirm()) {
			TrialChecker checker = new TrialChecker();
			checker.startCheck();
			return;
		}
		page = new RemoteInstallationWizardPage(windowTitle, this.path);

		// Initialize completion status
		page.setPageComplete(false);

		// add the page to the wizard
		addPage(page);

		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Page values are copied first because the runnable reads the wizard fields, not the page.
		this.path = page.getPath();
		this.version = page.getSelectedSerialNo();
		this.appId = page.getSelectedIpAddress();
		this.appName = page.getSelectedMfpName();
		// host and port receive the page's SNMPv3 user name and password, and the runnable passes
		// them on under those names.
		this.host = page.getSelectedSnmpv3UserName();
		this.port = page.getSelectedSnmpv3Password();
		this.activationKey = page.getCheckedActivationKey();
		this.userName = page.getSelectedMfpUserName();
		this.password = page.getSelectedMfpPassword();

		// Get values from an application package
		RemoteInstallation packageInfo = new RemoteInstallation();
		packageInfo.setPath(path);
		pjgi = packageInfo.getPJGI();
		pkgv = packageInfo.getPKGV();
		
		summaryText = Messages.RemoteInstallationWizard_7
				+ separator + appName + "  "
				+ Messages.RemoteInstallationWizard_8 + separator + appId + "  "
				+  Messages.RemoteInstallationWizard_9 
				+ separator + version;
		
		CharactorConverter converter = new CharactorConverter();
		// The activation key is shown with "-" inserted by the converter.
		keyText = Messages.RemoteInstallationWizard_10	+	separator	+	converter.insertDel(activationKey, "-");
		pathText =	Messages.RemoteInstallationWizard_11	+	separator	+	path;
		pkgvText =	Messages.RemoteInstallationWizard_12 + separator + pkgv;

		// Exceptions from the dialog run are printed and not rethrown, so only errorMessage
		// decides the return value.
		try {
			// Process remote installation in the form of thread
			this.runInstallation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning false keeps the wizard open when installation reported an error.
		if(this.errorMessage == null){
			return true;
		}else{
			return false;
		}	
	}

	/**
	 * Process remote installation in the form of thread
	 * <p>
	 * 
	 */
	private void runInstallation() throws InvocationTargetException, InterruptedException {
		RemoteInstallationRunnable runnable = new RemoteInstallationRunnable(
				this);
		// Runs in a forked thread and cannot be cancelled, so performFinish blocks until the run
		// ends.
		new ProgressMonitorDialog(this.getShell()).run(true, false, runnable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performCancel()
	 */
	@Override
	public boolean performCancel() {
		// disconnect
		this.cancelInstallation();
		return true;
	}
	/**
	 * Disconnect a connection for remote installation.
	 * <p>
	 */
	final void cancelInstallation() {
		// Errors during disconnect are printed and swallowed, so cancel always completes.
		try {
			((RemoteInstallationWizardPage) this.getStartingPage()).disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
