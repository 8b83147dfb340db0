/*
 * Runs inside the wizard's progress dialog and sends a sequence of RemoteDebugTask requests, each
 * on its own thread: login, then one action chosen from the wizard fields, then logout. Each
 * request is polled once a second until it succeeds, reports an error (copied into
 * wizard.errorMessage), or the monitor is cancelled. A cancel interrupts the request thread and
 * throws InterruptedException carrying the cancel message. After a successful log reference with
 * no mode change, logout is skipped and the stream goes to a LogStreamReader thread. The finally
 * block always starts DisplayRefreshRunnable.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.io.InputStream;

import jp.co.tellatro.hypas.core.util.logdebug.IRemoteDebugger;
import jp.co.tellatro.hypas.core.util.logdebug.RemoteDebug;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class LogRetrievalTask implements IRunnableWithProgress {
	final LogDebugWizard wizard;
	IRemoteDebugger remoteDebugger;
	
	LogRetrievalTask(LogDebugWizard ouner) {
		this.wizard = ouner;
		// Only LogStreamReader uses this debugger, and stopLogSession logs out only while a
		// debugger is registered.
		remoteDebugger = RemoteDebug.getInstance();
	}

	public void run(IProgressMonitor monitor) throws InterruptedException {
		// The result fields are reset so values from an earlier run cannot affect this run's
		// outcome.
		wizard.completionMessage = null;
		wizard.lastErrorDetail = null;
		wizard.errorMessage = null;
		// Only the login step and the chosen action call worked, so the bar reaches two of three
		// units before done.
		monitor.beginTask(wizard.taskName, 3);
		try {
			
			monitor.subTask(Messages.RemoteInstallationWizard_14);
			monitor.worked(1);
			// Sends the wizard's password field, which holds the page's IP address, together with
			// the device user name and password.
			RemoteDebugTask authenticationTask = new RemoteDebugTask("login", wizard.password, wizard.loginName, wizard.loginPassword);
			Thread authenticationTaskThread = new Thread(authenticationTask);
			authenticationTaskThread.start();
			// Success is checked before the sleep, but an error or a cancel is noticed only after
			// a one-second sleep.
			while (true) {
				if (authenticationTask.isSucceeded()) {
					break;
				}
				Thread.sleep(1000);
				if (monitor.isCanceled()) {
					authenticationTaskThread.interrupt();
					throw new InterruptedException(wizard.cancelMessage);
				}
				if (authenticationTask.getError() != null) {
					wizard.errorMessage = authenticationTask.getError().getMessage();
					break;
				}
			}
			
			// If login failed, errorMessage is already set and only the logout below runs.
			if (authenticationTask.isSucceeded()) {
				// A mode change takes priority. DebugOn sends setStartMode with 1, DebugOff sends
				// it with 0, and no log is fetched, whatever the logType.
				if (wizard.debugAction != DebugMode.Continue) {
					monitor.subTask(wizard.modeChangeTaskName);
					monitor.worked(1);
					if (wizard.debugAction == DebugMode.DebugOn) {
						authenticationTask = new RemoteDebugTask("setStartMode", 1);
					} else if (wizard.debugAction == DebugMode.DebugOff) {
						authenticationTask = new RemoteDebugTask("setStartMode", 0);
					}
					
					Thread initializeDebugService2Thread = new Thread(authenticationTask);
					initializeDebugService2Thread.start();
					while (true) {
						if (authenticationTask.isSucceeded()) {
							break;
						}
						Thread.sleep(1000);
						if (monitor.isCanceled()) {
							initializeDebugService2Thread.interrupt();
							throw new InterruptedException(wizard.cancelMessage);
						}
						if (authenticationTask.getError() != null) {
							wizard.errorMessage = authenticationTask.getError().getMessage();
							break;
						}
					}
				} else if (wizard.logType == LogType.LogReference) {
					monitor.subTask(wizard.logReferenceTaskName);
					monitor.worked(1);
					authenticationTask = new RemoteDebugTask("getLogReference", wizard.logLevel);

					Thread initializeDebugServiceThread = new Thread(authenticationTask);
					initializeDebugServiceThread.start();
					
					while (true) {
						if (authenticationTask.isSucceeded()) {
							break;
						}
						Thread.sleep(1000);
						if (monitor.isCanceled()) {
							initializeDebugServiceThread.interrupt();
							throw new InterruptedException(wizard.cancelMessage);
						}
						if (authenticationTask.getError() != null) {
							wizard.errorMessage = authenticationTask.getError().getMessage();
							break;
						}
					}
					// The reader thread is stored in the static readerThread so that init and
					// startLogRetrieval can interrupt it later.
					if (authenticationTask.isSucceeded()) {
						InputStream logStream = authenticationTask.getLogStream();

						LogStreamReader.readerThread = new Thread(new LogStreamReader(logStream, wizard.target, remoteDebugger));
						LogStreamReader.readerThread.start();
					}
				} else if (wizard.logType == LogType.WholeLog) {
					monitor.subTask(wizard.wholeLogTaskName);
					monitor.worked(1);
					// The download is saved to wizard.target, which is the page's log path.
					authenticationTask = new RemoteDebugTask("downloadLogFile", wizard.target);

					Thread downloadLogThread = new Thread(authenticationTask);
					downloadLogThread.start();
					while (true) {
						if (authenticationTask.isSucceeded()) {
							break;
						}
						Thread.sleep(1000);
						if (monitor.isCanceled()) {
							downloadLogThread.interrupt();
							throw new InterruptedException(wizard.cancelMessage);
						}
						if (authenticationTask.getError() != null) {
							wizard.errorMessage = authenticationTask.getError().getMessage();
							break;
						}
					}
				}
				// The completion message is set whenever login succeeded, even if the action step
				// has put an error into errorMessage.
				wizard.completionMessage = wizard.completeMessage;
			}

			// Logout is skipped only after a successful LogReference with Continue, so the session
			// stays open for the reader thread. LogStreamReader.stopLogSession logs it out later.
			if (wizard.logType != LogType.LogReference || wizard.debugAction != DebugMode.Continue
					|| !authenticationTask.isSucceeded()) {
				authenticationTask = new RemoteDebugTask("logout");
				Thread removeServerConnectionTaskThread = new Thread(authenticationTask);
				removeServerConnectionTaskThread.start();
				while (true) {
					if (authenticationTask.isSucceeded()) {
						break;
					}
					Thread.sleep(1000);
					if (monitor.isCanceled()) {
						removeServerConnectionTaskThread.interrupt();
						throw new InterruptedException(wizard.cancelMessage);
					}
					if (authenticationTask.getError() != null) {
						wizard.errorMessage = authenticationTask.getError().getMessage();
						break;
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception lands here, including the InterruptedException thrown on cancel. Its
			// message becomes errorMessage and a logout is tried.
			wizard.errorMessage = e.getMessage();

			RemoteDebugTask logoutTask = new RemoteDebugTask("logout");
			Thread logoutTaskThread = new Thread(logoutTask);
			logoutTaskThread.start();
			while (true) {
				if (logoutTask.isSucceeded()) {
					break;
				}
				Thread.sleep(1000);
				// The monitor stays cancelled, so after a cancel this loop throws after one sleep
				// unless the logout has already succeeded. The exception then leaves run.
				if (monitor.isCanceled()) {
					logoutTaskThread.interrupt();
					throw new InterruptedException(wizard.cancelMessage);
				}
				if (logoutTask.getError() != null) {
					wizard.errorMessage = logoutTask.getError().getMessage();
					break;
				}
			}
		} finally {
			// Runs on every path, including cancel, so the condition dialog is always scheduled.
			monitor.done();
			new Thread(new DisplayRefreshRunnable(wizard)).start();
		}
	}
}
