/*
 * Update check that runs on its own recheck interval but does work only when no update check has
 * been recorded in the last 20 hours.
 */
package components.agent.schedulers.tasks;

import components.agent.manager.AgentManager;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Auto Re-Checks at given interval for missed Updates
 * 
 */
@SuppressWarnings("deprecation")
public class UpdateReCheck extends UpdateCheck {
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * components.agent.schedulers.tasks.UpdateCheck#needsCheck()
	 */
	@Override
	protected boolean needsCheck() {
		// Run if last execution was older than 20 hours ago
		Timestamp last = AgentManager.getInstance().getConfigHandler(super.id).getTasksRunned().getLastUpdateCheck();
		// No recorded check means one is always due.
		if (last == null) {
			return true;
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(last.getTime());
		Calendar c2 = Calendar.getInstance();
		c2.setTime(new Date());
		// Example: last check 08:00 becomes 04:00 next day; at 04:30 now is after it and the check
		// runs, and at exactly 04:00 after() is false and it is skipped.
		c1.add(Calendar.HOUR, 20);
		if (c2.after(c1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Constructor
	 */
	public UpdateReCheck(String agentId) {
		super(agentId);
		// Replaces the interval set by the UpdateCheck constructor with the recheck interval.
		super.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(super.id).getSystemConfig().getUpdateReCheckIntervalConfig());
		super.setEnabled(AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoUpdateEnabled());
	}
}
