package components.agent.schedulers.tasks;

import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.schedulers.NotificationQueueHandler;
import components.agent.sync.AgentSyncHandler;
import components.agent.sync.SyncModes;
import components.base.utils.RuntimeUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.mail.store.MailStore;
import components.common.scheduler.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

public class MailInQueue extends Task {

    private MailStore incomingStore;

    /**
     * Creates the task; it is only enabled for bidirectional sync in mail mode.
     *
     * @param id the agent id
     */
    public MailInQueue(String id) {
        super(id);

        this.incomingStore = new MailStore();

        setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(this.id).getSyncConfig().getMailQueueIntervalConfig());
        // Both the bidirectional flag and mail mode must hold; either one alone leaves the task
        // disabled.
        setEnabled(AgentManager.getInstance().getConfigHandler(this.id).getSyncConfig().isSyncBidiEnabled()
                && AgentManager.getInstance().getConfigHandler(this.id).getSyncConfig().getSyncMode() == SyncModes.eMail.getValue());
    }

    /**
     * Processes incoming agent mails.
     *
     * @return false if the task lock is busy or the mail store is not configured, true otherwise
     */
    @Override
    public boolean runTask() {
        // conditions
        if (RuntimeUtils.getInstance().skipSync) {
            // Skipping sync counts as a successful run, so true is returned without touching any
            // lock.
            return true;
        }

        // A busy task lock means another run is active; returning false reports this run as not
        // done.
        if (!getTaskLock().tryLock()) {
            return false;
        }

        try {
            // conditions
            if (!AgentManager.getInstance().getConfigHandler(this.id).getSyncConfig().checkStoreConfig()) {
                // The counter is shared and never reset here, so the warning is logged at most
                // four times (counts 0 to 3), while the run still returns false each time.
                if (NotificationQueueHandler.mailInQueueWarnings <= 3) {
                    LogManager.logger.getLogMail().warning("Mail store not configured. Skipping IncomingMailQueue handling");
                    NotificationQueueHandler.mailInQueueWarnings++;
                }
                return false;
            }
            // The global locks are only taken when no other thread holds the downstream lock;
            // otherwise the run skips processing but still returns true.
            if (!LockManager.getInstance().downstreamTaskLock.isLocked()) {
                LogManager.logger.getLogMail().finer("Entering Incoming MailQueue handling loop");

                // set global lock
                LockManager.getInstance().getDownstreamTaskLock();
                // Both global locks are held while mails are checked so no upstream or downstream
                // task runs at the same time.
                LockManager.getInstance().getUpstreamTaskLock();

                // process mails
                AgentSyncHandler.checkForAgentsMail();
            }

        } catch (Exception ex) {
            // Exceptions are handled and logged rather than rethrown, so the run still reaches the
            // final log and returns true.
            ErrorHandler.handleException(ex);
            ErrorHandler.logException(LogManager.logger.getLogMail(), ex);
        } finally {
            // release task and global locks
            if (this.getTaskLock().isHeldByCurrentThread()) {
                this.getTaskLock().unlock();
            }// if
            // Release order is task lock, then upstream, then downstream, the reverse of
            // acquisition; each unlock is guarded by isHeldByCurrentThread so a lock this run
            // never took is not released.
            if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().upstreamTaskLock.unlock();
            }// if
            if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().downstreamTaskLock.unlock();
            }// if
        } // finally

        LogManager.logger.getLogMail().finer("Leaving Incoming MailQueue handling loop");
        return true;
    }

    /**
     * Replaces the message in the store by a copy whose subject is prefixed with the current date.
     *
     * @param message the handled message
     * @throws Exception
     */
    public void markAsHandled(Message message) throws Exception {
        // subject becomes: [<date>] <original subject>

        MimeMessage newmsg = new MimeMessage((MimeMessage) message);
        // The date uses the local time zone at minute precision, e.g. "[05-03-2024 14:07] Report".
        newmsg.setSubject("[" + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()) + "] " + message.getSubject());

        // add new mail
        this.incomingStore.addMessage(newmsg);

        // delete old mail
        this.incomingStore.deleteMessage(message);
    }

    /**
     * Replaces the message in the store by a copy whose subject is prefixed with the failure date and error.
     *
     * @param message the failed message
     * @param error the failure cause
     * @throws Exception
     */
    public void markAsFailed(Message message, String error) throws Exception {
        // subject becomes: [Failed: <date>] [<error>] <original subject>

        MimeMessage newmsg = new MimeMessage((MimeMessage) message);
        // The error text goes into the subject as given, e.g. "[Failed: 05-03-2024 14:07]
        // [timeout] Report".
        newmsg.setSubject("[Failed: " + new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()) + "] [" + error + "] " + message.getSubject());

        // add new mail
        this.incomingStore.addMessage(newmsg);

        // delete old mail
        this.incomingStore.deleteMessage(message);
    }
}
