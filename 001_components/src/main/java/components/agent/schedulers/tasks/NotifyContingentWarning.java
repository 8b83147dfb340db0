/*
 * Builds contingent warnings for one agent on a fixed five-minute interval set in the constructor
 * rather than read from the agent configuration, guarded by the task's own lock.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.manager.AgentManager;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.Task;
import components.common.scheduler.TaskIntervalConfig;

/**
 * Task that builds the contingent warnings every 5 minutes
 *
 */
public class NotifyContingentWarning extends Task {

    public NotifyContingentWarning(String agentId) {
        super(agentId);
        TaskIntervalConfig config = new TaskIntervalConfig(IntervalUnitEnum.Minute, 5, false);
        config.setHours(true);
        config.setDays(true);
        this.setTaskIntervalConfig(config);
    }

    /**
     * Builds the contingent warnings
     */
    @Override
    public boolean runTask() {

        // A concurrent run holding the task lock makes this call return false; otherwise the
        // finally block releases the lock and true is returned, even after a handled exception.
        if ((!this.getTaskLock().tryLock())) {
            return false;
        }

        try {

            AgentManager.getInstance().getNotificationHandler(id).buildContingentWarnings();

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
