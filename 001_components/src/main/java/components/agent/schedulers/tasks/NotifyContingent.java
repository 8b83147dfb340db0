/*
 * Builds contingent notifications for one agent on the contingent notification interval from its
 * notification config, with stale execution and task tracking switched on.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.scheduler.Task;

/**
 * Task that builds the contingent notifications
 *
 */
public class NotifyContingent extends Task {

    public NotifyContingent(String agentId) {
        super(agentId);
        this.setExecuteOnStale(true);
        this.setTrackTask(true);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getContingentNotificationIntervalConfig());
    }

    /**
     * Builds the contingent notifications
     */
    @Override
    public boolean runTask() {

        // Returns false only when another run holds the task lock; any exception from the build is
        // passed to AgentErrorHandler, and the run still returns true after the lock is released.
        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            AgentManager.getInstance().getNotificationHandler(id).buildContingentNotifications();

        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        } finally {
            if (this.getTaskLock().isHeldByCurrentThread()) {
                this.getTaskLock().unlock();
            }
        }
        return true;
    }

}
