/*
 * Builds counter notifications for one agent on the counter notification interval from its
 * notification config, with stale execution and task tracking enabled.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.scheduler.Task;

/**
 * Task that builds the counter notifications
 *
 */
public class NotifyCounter extends Task {

    public NotifyCounter(String agentId) {
        super(agentId);
        this.setExecuteOnStale(true);
        this.setTrackTask(true);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getCounterNotificationIntervalConfig());
    }

    /**
     * Builds the counter notifications
     */
    public boolean runTask() {

        // Returns false when another run already holds the task lock; exceptions from the build
        // are handled rather than rethrown, so a failed build still returns true.
        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            AgentManager.getInstance().getNotificationHandler(id).buildCounterNotifications();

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
