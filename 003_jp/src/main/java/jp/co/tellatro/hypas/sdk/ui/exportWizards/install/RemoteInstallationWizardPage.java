/*
 * Runs a wizard page where the user picks a .pkg file and a destination from a list kept in a
 * DestinationStore, checks an application, and can connect to or uninstall from that destination.
 * Showing the page opens the store, loads the destinations and rebinds the viewers. Hiding it
 * clears the path and shuts the store. Listener classes in this package get the page and work
 * directly on its package-private lists, store and widgets, then call validatePage to decide
 * whether the page is complete. Connection and uninstall tasks run in the wizard container and
 * report through two Switch objects whose listeners post UI updates.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.install;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.util.event.Switch;
import jp.co.tellatro.hypas.sdk.ui.editor.MfpSettingDialog;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.DestinationStore;
import jp.co.tellatro.hypas.sdk.util.MfpList;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RemoteInstallationWizardPage extends AbstractRemoteInstallationWizardPage{
	
		String statusPrefix		= Messages.RemoteInstallationWizardPage_0;
		
		String confirmTitle		= Messages.RemoteInstallationWizardPage_1;
		
		String separator		= " : ";//$NON-NLS-1$
		
		String progressMessage	= Messages.RemoteInstallationWizardPage_12;
	
		private String invalidPathMessage 		= Messages.RemoteInstallationWizardPage_2;
		private String fileMissingMessage 		= Messages.RemoteInstallationWizardPage_3;
		private String noMfpMessage				= Messages.RemoteInstallationWizardPage_4;
		private String activationKeyMessage		= Messages.RemoteInstallationWizardPage_5;
	
		/**
		 * These are the values for addOrEditDestination's mode. Any value other than addMode is
		 * handled as edit mode.
		 */
		private final int addMode			= 0;
		private final int editMode			= 1;
	
		//--------------------------------------------------------------------//
		//  [変数] 
		//--------------------------------------------------------------------//	
	
		String savedLog			= "";//$NON-NLS-1$
	
		/**
		 * connectMfp appends this after the prefix. appendStatus replaces it, so connections after
		 * the first status report show the new message.
		 */
		String statusText		= Messages.RemoteInstallationWizardPage_6;
	
		/**
		 * This becomes the input of mfpViewer in refreshView. openConnection replaces the
		 * reference with the store's list, so code must read the field again rather than keep an
		 * older list.
		 */
		ArrayList destinations;
		ArrayList applications;
		ArrayList installedApplications;
	
		/**
		 * PathModifyListener keeps this equal to pathText, and the code keeps it non-null because
		 * validatePage calls length on it unchecked.
		 */
		String filePath 			= "";//$NON-NLS-1$
	
		/**
		 * The store is null until setVisible(true) runs openConnection, and null again after
		 * disconnect, so listeners using it rely on the page being shown.
		 */
		DestinationStore store 		= null;

		private Switch connectSwitch;
	
		private Switch uninstallSwitch;
	
		MfpConnectionTask connectJob;
	
		UninstallApplicationTask uninstallJob;
	
		/**
		 * Display.getCurrent returns null off the UI thread, so the page must be built on that
		 * thread for the switch listeners' asyncExec calls to work.
		 */
		Display display = null;
		
		public ArrayList getDestinations(){
			return this.destinations;
		}
	
		/**
		 * A null or empty path shows the error at once, but filePath still stores the value given
		 * (null as empty), so validatePage must handle the empty case itself.
		 */
		protected RemoteInstallationWizardPage(String title, String path){
			super(title);
			setTitle(title);
			setDescription(description);
			if(path == null || path.length() == 0)			setErrorMessage(invalidPathMessage);
			filePath 				= (path == null) ? "" : path;//$NON-NLS-1$
			destinations 			= new ArrayList();
			applications			= new ArrayList();
			installedApplications 	= new ArrayList();
			connectSwitch 			= new Switch();
			uninstallSwitch 		= new Switch();
			display 				= Display.getCurrent();
		}
		
		@Override
		public void createControl(Composite parent){
			Composite composite = new Composite(parent, SWT.NONE);
			setPageComplete(false);
			super.layoutControls(composite);
			addListeners();
			setControl(composite);
		}
	
		//--------------------------------------------------------------------//
		//  [メソッド] 初期ブロック
		//--------------------------------------------------------------------//		
	
		private void openConnection(){
			// A new store is opened on every show. A failed connect is only printed, and loading
			// is still tried. If getDestinationList throws, destinations keeps its previous list
			// and the other two lists are not reset.
			store = new DestinationStore();
			try {
				store.createConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				destinations = store.getDestinationList();
				applications 			= new ArrayList();
				installedApplications 	= new ArrayList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		private void refreshView(){
			// Rebinds every viewer to the lists that openConnection may have replaced, and returns
			// the buttons and info text to the no-selection state.
			pathText.setText(filePath);
			mfpViewer.setInput(destinations);
			mfpViewer.refresh();
			installButton.setEnabled(false);
			deleteButton.setEnabled(false);
			infoText.setText("");//$NON-NLS-1$
			if(destinations.size() == 0)
				exportButton.setEnabled(false);
			applicationViewer.setInput(applications);
			applicationViewer.refresh();
			installedViewer.setInput(installedApplications);
			installedViewer.refresh();
			confirmButton.setEnabled(false);
		}
	
		//--------------------------------------------------------------------//
		//  [メソッド] 通知
		//--------------------------------------------------------------------//
	
		void appendStatus(String status, MfpList mfpList, ArrayList applications){
	
			// The report is matched to the first selected entry by IP address. If nothing or a
			// different entry is selected, the info text gets savedLog plus only the prefix and
			// separator, without any status.
			MfpList currentMfp = (MfpList) ((IStructuredSelection)mfpViewer.getSelection()).getFirstElement();
			if(currentMfp != null && mfpList.getIpAddress().equals(currentMfp.getIpAddress())){
	
				// savedLog is the text that connectMfp captured before adding its pending line, so
				// this replaces that line with the status instead of adding a second line.
				String log = savedLog + "\r\n" + status; //$NON-NLS-1$
	
				infoText.setText(log);
				// A null list is replaced by an empty one so the viewer never gets null input.
				if(installedApplications != null){
					installedViewer.setInput(installedApplications);
					installedViewer.refresh();
				}
				else{
					installedApplications = new ArrayList();
					installedViewer.setInput(installedApplications);
					installedViewer.refresh();
				}
			}
	
			else{
				String log = savedLog + "\r\n" + statusPrefix + separator;//$NON-NLS-1$
				infoText.setText(log);
			}
	
			statusText = Messages.RemoteInstallationWizardPage_7;
		}
	
	
	
		//--------------------------------------------------------------------//
		//  [メソッド] リスナー
		//--------------------------------------------------------------------//
		
		/**
		 * 一覧のviewerを再表示する
		 */
		@Override
		public void refresh() {
			mfpViewer.refresh();
			applicationViewer.refresh();
			installedViewer.refresh();
		}

		@Override
		public void addListeners(){
	
			// The switch listeners are registered here. connectMfp and uninstallApplication hand
			// these same switches to their tasks, so the listeners hear from every task run.
			connectSwitch.addSwitchListener(new ConnectSwitchListener(this));
			uninstallSwitch.addSwitchListener(new UninstallSwitchListener(this));
			
			pathText.addModifyListener(new PathModifyListener(this));
			
			browseButton.addSelectionListener( new BrowseSelectionListener(this));
			
			addButton.addSelectionListener(new SelectAllListener(this));
	
			installButton.addSelectionListener( new ClearSelectionListener(this));
	
			deleteButton.addSelectionListener(new RemoveDestinationListener(this));
			
			importButton.addSelectionListener(new ManageDestinationsListener(this));
			
			exportButton.addSelectionListener(new OpenListDialogListener(this));
			
			mfpViewer.addSelectionChangedListener(new MfpSelectionListener(this));
			mfpViewer.addDoubleClickListener(new DoubleClickListener(this));
	
			applicationViewer.addCheckStateListener(new SingleCheckStateListener(this));
			
			enableCheckbox.addSelectionListener(new ImportCheckAdapter(this));
	
			installedViewer.addSelectionChangedListener(new ApplicationSelectionListener(this));
	
	
			confirmButton.addSelectionListener( new InstallButtonListener(this));
			
			mfpTable.addControlListener(new TableColumnResizeListener(
					mfpTable,
					mfpFirstColumn,
					mfpSecondColumn));
			
			applicationTable.addControlListener(new TableColumnResizeListener2(
					applicationTable,
					applicationFirstColumn,
					applicationSecondColumn));
			
			installedTable.addControlListener(new ColumnResizeListener(
					installedTable,
					installedFirstColumn,
					installedSecondColumn,
					installedThirdColumn));
		}
		
		/**
		 * Loads the entry's applications and info, writes a pending status line, then runs
		 * MfpConnectionTask in the wizard container with fork and cancel enabled. Exceptions from
		 * run are only printed.
		 */
		final void connectMfp(MfpList mfpList){
			applications = mfpList.getApplication();
	
			showMfpInfo(mfpList);
	
			// The log is captured before the pending line is added, so appendStatus can later swap
			// that line for the result.
			savedLog = infoText.getText();
			String log = savedLog + "\r\n" + statusPrefix + separator + statusText; //$NON-NLS-1$
			infoText.setText(log);
	
			connectJob = new MfpConnectionTask("Connection with MFP", mfpList);//$NON-NLS-1$
			connectJob.setListener(connectSwitch);
			try {
				getWizard().getContainer().run(true, true, connectJob);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * Follows the same pattern as connectMfp, using UninstallApplicationTask and
		 * uninstallSwitch. id is passed to the task unchanged.
		 */
		final void uninstallApplication(MfpList selectedMfp, String id){
			uninstallJob = new UninstallApplicationTask("Uninstall Application", selectedMfp, id);//$NON-NLS-1$
			uninstallJob.setListener(uninstallSwitch);
			try {
				getWizard().getContainer().run(true, true, uninstallJob);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	
		/**
		 * mode is addMode or editMode; in edit mode with nothing selected the dialog opens as for
		 * adding, and its result is then added as a new destination.
		 */
		void addOrEditDestination(int mode){
	
			MfpSettingDialog dialog = null;
	
			MfpList mfp = null;
	
			if(mode == addMode)
				dialog = new MfpSettingDialog(getShell(), destinations);
	
			else{
				mfp = (MfpList)((IStructuredSelection)mfpViewer.getSelection()).getFirstElement();
				if(mfp != null)
					dialog = new MfpSettingDialog(getShell(), mfp, destinations);
				else
					dialog = new MfpSettingDialog(getShell(), destinations);
			}
	
			if(dialog.open() == Window.OK){
	
				MfpList newMfp = dialog.buildMfpList();
	
				// A new entry goes into the list before the store. If the store throws, the
				// SQLException is only printed and the list keeps the entry.
				if(mode == addMode || mfp == null){
					destinations.add(newMfp);
					mfpViewer.refresh();
					try {
						store.addDestination(newMfp);
						store.commit();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					newMfp = null;
					// The entry just added is last in destinations, so it is the one selected.
					// setSelection notifies MfpSelectionListener as a click would.
					MfpList lastMfp = (MfpList)destinations.get(destinations.size() - 1);
					try{
						mfpViewer.setSelection(new StructuredSelection(lastMfp));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
	
				else{
	
					// The store gets the old and new values before mfp is changed, so at that call
					// mfp still holds its old fields, such as the serial number.
					try {
						store.updateDestination(mfp, newMfp);
						store.commit();
					} catch (SQLException e) {
						e.printStackTrace();
					}
	
					// mfp stays the same object in destinations and is overwritten field by field,
					// so refresh shows the change and the reselect below finds the same object.
					mfp.setMfpName(newMfp.getMfpName());
					mfp.setIpAddress(newMfp.getIpAddress());
					mfp.setSerialNo(newMfp.getSerialNo());
					mfp.setSnmpv3UserName(newMfp.getSnmpv3UserName());
					mfp.setSnmpv3Pw(newMfp.getSnmpv3Pw());
					mfp.setMfpUserName(newMfp.getMfpUserName());
					mfp.setMfpPw(newMfp.getMfpPw());
					mfp.setApplication(newMfp.getApplication());
	
					mfpViewer.refresh();
					this.applications = newMfp.getApplication();
					applicationViewer.setInput(applications);
					applicationViewer.refresh();
					this.showMfpInfo(newMfp);
					installedApplications = new ArrayList();
					installedViewer.setInput(installedApplications);
					installedViewer.refresh();
					confirmButton.setEnabled(false);
					try{
						mfpViewer.setSelection(new StructuredSelection(mfp));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
	
			// This runs whether the dialog returned OK or not.
			this.validatePage();
		}
	
	
	
		//--------------------------------------------------------------------//
		//  [メソッド] ページ制御
		//--------------------------------------------------------------------//
	
		public boolean validatePage(){
	
			int test = 0;
			// Checks run in this order: non-empty path, .pkg suffix, existing file, a listed
			// destination, a selected destination, then an activation key. The first failure sets
			// its message and marks the page incomplete. The suffix test is case-sensitive, so
			// a.PKG gets invalidPathMessage, while a.pkg that is missing on disk gets
			// fileMissingMessage.
			if(filePath.length() == 0){
				setErrorMessage(invalidPathMessage);
				setPageComplete(false);
				return false;
			}
			if(filePath.length() > 0){
				if(!filePath.endsWith(".pkg")){//$NON-NLS-1$
					setErrorMessage(invalidPathMessage);
					setPageComplete(false);
					return false;
				}
				File file = new File(filePath);
				if(!file.exists()){
					setErrorMessage(fileMissingMessage);
					setPageComplete(false);
					return false;
				}
			}
			if(destinations.size() == 0){
				setErrorMessage(noMfpMessage);
				setPageComplete(false);
				return false;
			}
			MfpList selectedMfp = (MfpList)((IStructuredSelection)mfpViewer.getSelection()).getFirstElement();
			if(selectedMfp == null){
				setErrorMessage(noMfpMessage);
				setPageComplete(false);
				return false;
			}
			setErrorMessage(null);
			setMessage(null);
			setPageComplete(true);
			
			String key ="";//$NON-NLS-1$
			// Takes the key of the last checked application in list order. With none checked, key
			// stays empty.
			ArrayList list = (ArrayList)applicationViewer.getInput();
			for(int n=0; n<list.size();n++){
				ApplicationList al = (ApplicationList)list.get(n);
				if(applicationViewer.getChecked(al)){
					key = al.getActivationKey();
				}
			}
			// An empty key fails only when enableCheckbox is selected. With the box clear, a
			// checked application without a key still passes.
			if(key.length() <= 0  && enableCheckbox.getSelection()){
				setErrorMessage(activationKeyMessage);
				setPageComplete(false);
				return false;
			}
	
			setErrorMessage(null);
			setMessage(null);
			setPageComplete(true);
	
			return true;
		}
	
		@Override
		public void setVisible(boolean visible){
			// Every show reopens the store and reloads destinations. Every hide clears filePath
			// and shuts the store, so the next show writes an empty path into pathText.
			super.setVisible(visible);
			if(visible){
				openConnection();
				refreshView();
			}
			else{
				filePath = "";//$NON-NLS-1$
				disconnect();
			}
		}
	
		public void disconnect(){
			// This needs an open store. A call while store is null, such as a second call, throws
			// NullPointerException.
			store.shutdown();
			store = null;
		}
	}
