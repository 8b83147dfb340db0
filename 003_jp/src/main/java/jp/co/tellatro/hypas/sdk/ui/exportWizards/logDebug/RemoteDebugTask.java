/*
 * Wraps one call on the shared remote debugger so it can be handed to a thread or display as a
 * Runnable. Each constructor sets the command name and fills only the arguments that command uses.
 * After run() the caller reads isSucceeded(), getError() and, for getLogReference, getLogStream().
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

import java.io.InputStream;

import jp.co.tellatro.hypas.core.util.logdebug.IRemoteDebugger;
import jp.co.tellatro.hypas.core.util.logdebug.RemoteDebug;

/**
 * Runs a single remote debugger command and records its outcome.
 */
public class RemoteDebugTask implements Runnable {

    String command = null;

    String username = null;

    String password = null;

    String domain = null;

    /**
     * Argument of getLogReference and setStartMode; stays 0 unless the (String, int) constructor
     * set it.
     */
    int mode = 0;

    String fileName = null;

    InputStream logStream = null;

    /**
     * Set only after the dispatched call returns normally; when the call throws, error holds the
     * exception instead and this stays false.
     */
    boolean succeeded = false;

    Exception error = null;

    public Exception getError() {
        return error;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public InputStream getLogStream() {
        return logStream;
    }

    public RemoteDebugTask(String command, String username, String password,
            String domain) {
        super();

        this.command = command;
        this.username = username;
        this.password = password;
        this.domain = domain;

    }

    public RemoteDebugTask(String command, int mode) {
        super();
        this.command = command;
        this.mode = mode;
    }

    public RemoteDebugTask(String command, String fileName) {
        super();
        this.command = command;
        this.fileName = fileName;
    }

    public RemoteDebugTask(String command) {
        super();
        this.command = command;
    }

    /**
     * Executes the command; on failure the exception is kept instead of thrown.
     */
    public void run() {
        IRemoteDebugger remoteDebugger = RemoteDebug.getInstance();

        try {

            if (command.equals("login")) {

                remoteDebugger.login(username, password, domain);

            } else if (command.equals("logout")) {

                remoteDebugger.logout();

            } else if (command.equals("getLogReference")) {

                logStream = remoteDebugger.getLogReference(mode);

            } else if (command.equals("downloadLogFile")) {

                remoteDebugger.downloadLogFile(fileName);

            } else if (command.equals("setStartMode")) {

                remoteDebugger.setStartMode(mode);

            }

            // Also reached when the command matches no branch, so an unknown command counts as
            // success with nothing done. A null command instead fails at equals with
            // NullPointerException, which is stored in error.
            succeeded = true;
        } catch (Exception e) {
            error = e;
        }
    }
}
