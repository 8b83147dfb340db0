/*
 * Builds toner change requests for one agent every five minutes. It holds the task's own lock so
 * that runs never overlap, and it takes the shared sync data lock from LockManager around the
 * build.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.Task;
import components.common.scheduler.TaskIntervalConfig;

/**
 * Task that runs the tonerChangeRequest record creation every 5 minutes
 *
 */
public class NotifyChangeRequests extends Task {

    public NotifyChangeRequests(String agentId) {
        super(agentId);
        TaskIntervalConfig config = new TaskIntervalConfig(IntervalUnitEnum.Minute, 5, false);
        config.setHours(true);
        config.setDays(true);
        this.setTaskIntervalConfig(config);
    }

    /**
     * Builds the toner change requests while holding the sync data lock
     */
    @Override
    public boolean runTask() {

        // If another run holds the task lock, this run returns false at once and never touches the
        // sync data lock.
        if(!this.getTaskLock().tryLock()) {
            return false;
        }

        try {

            LockManager.getInstance().getSyncDataTaskLock();

            AgentManager.getInstance().getNotificationHandler(id).buildTonerChangeRequest();

        } catch (Exception e) {
            AgentErrorHandler.handleException(e);
        } finally {
            // The sync data lock is released before the task lock, and each only if this thread
            // holds it, so an early failure never unlocks a lock this thread did not take.
            if (LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread()) {
                LockManager.getInstance().syncDataTaskLock.unlock();
            }
            if (this.getTaskLock().isHeldByCurrentThread()) {
                this.getTaskLock().unlock();
            }
        }
        return true;
    }
}
