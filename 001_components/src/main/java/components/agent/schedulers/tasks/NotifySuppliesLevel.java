/*
 * Builds supplies level notifications for one agent on the supplies notification interval from its
 * notification config, with stale execution and task tracking enabled.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.scheduler.Task;

/**
 * Task that builds the supplies level notifications
 *
 */
public class NotifySuppliesLevel extends Task {

    public NotifySuppliesLevel(String agentId) {
        super(agentId);
        this.setExecuteOnStale(true);
        this.setTrackTask(true);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getSuppliesNotificationIntervalConfig());
    }

    /**
     * Builds the supplies level notifications
     */
    @Override
    public boolean runTask() {

        // If another run holds the task lock, this one returns false; a build exception is
        // handled, and the run still returns true once the lock is released.
        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            AgentManager.getInstance().getNotificationHandler(id).buildSuppliesLevelNotifications(false);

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
