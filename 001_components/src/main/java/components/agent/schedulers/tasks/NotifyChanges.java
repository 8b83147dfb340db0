/*
 * Builds the toner change notification for one agent on the supplies order interval from its
 * notification config, which is the same interval NotifyOrders uses; the task lock keeps runs from
 * overlapping.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.scheduler.Task;

/**
 * Task that builds the toner change notification
 *
 */
public class NotifyChanges extends Task {

    public NotifyChanges(String agentId) {
        super(agentId);
        this.setExecuteOnStale(true);
        this.setTrackTask(true);
        this.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(id).getNotificationConfig().getSuppliesOrderIntervalConfig());
    }

    /**
     * Builds the toner change notification
     */
    @Override
    public boolean runTask() {

        // A busy task lock makes this run return false; an exception from the build is handled and
        // the run still returns true.
        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            AgentManager.getInstance().getNotificationHandler(id).buildTonerChangeNotification();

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
