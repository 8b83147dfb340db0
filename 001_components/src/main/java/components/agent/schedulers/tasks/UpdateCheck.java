/*
 * Scheduled task that checks for and downloads license key, model and agent updates. After the
 * task lock and the needsCheck hook, it re-reads the auto-update setting and takes five shared
 * locks. It then runs each enabled update kind on its own: check first, and download only when an
 * update is available and usable. If any kind completes, the last-check time is saved, which
 * UpdateReCheck reads. All locks are released in finally.
 */
package components.agent.schedulers.tasks;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.update.UpdateUtil;
import components.base.version.UpdateRequest;
import components.common.log.LogManager;
import components.common.scheduler.Task;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Checks at given interval for Business Model / Key / Agent Updates
 * 
 */
@SuppressWarnings("deprecation")
public class UpdateCheck extends Task {
	/**
	 * Constructor
	 * 
	 */
	public UpdateCheck(String agentId) {
		super(agentId);
		// Enabled state is taken from the config once at construction; runTask checks the setting
		// again on every run.
		super.setTaskIntervalConfig(AgentManager.getInstance().getConfigHandler(super.id).getSystemConfig().getUpdateCheckIntervalConfig());
		super.setEnabled(AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoUpdateEnabled());
	}

	/**
	 * Checks for and fetches available key, model and agent updates
	 * 
	 * @see components.common.scheduler.Task#runTask()
	 */

	@Override
	public boolean runTask() {
		try {
			boolean checked = false;
			// Another run is active, so this one ends as success.
			if (!this.getTaskLock().tryLock()) {
				return true;
			}
			
			// The base class always returns true; subclasses can skip runs here while the task
			// lock is still released in finally.
			if (!needsCheck()) {
				return true;
			}			
			
			if (AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoUpdateEnabled()) {
				
				// Five locks are taken in this order; finally releases each one only if this
				// thread holds it.
				LockManager.getInstance().getDownstreamTaskLock();
				LockManager.getInstance().getUpstreamTaskLock();
				LockManager.getInstance().getLocalAgentLock();
				LockManager.getInstance().getSnmpLock();
				LockManager.getInstance().getScanLock();
				
				AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(super.id);

				// Each update kind has its own try, so a failed key check does not prevent the
				// model or agent check.
				if (AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoKeyUpdate()) {
					try {
						LogHandler.getHandler(LogManager.logger).getLog()
								.info("Checking for available License Key Update");
						UpdateRequest uResponse = UpdateUtil.checkForKeyUpdate(agentData, true);
						if (uResponse.updateAvailable && uResponse.updateUseable) {
							UpdateUtil.getKeyUpdate(agentData, uResponse);
						}
						// checked becomes true only if the check and any download finished without
						// throwing.
						checked |= true;
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					}
				}

				if (AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoModelUpdate()) {
					try {
						LogHandler.getHandler(LogManager.logger).getLog()
								.info("Checking for available Model Update");
						UpdateRequest uResponse = UpdateUtil.checkForModelUpdate(agentData, true);
						if (uResponse.updateAvailable && uResponse.updateUseable) {
							// Model updates are given the configured temp path.
							UpdateUtil.getModelUpdate(agentData, uResponse,
									agentData.configHandler.getSystemConfig().getTempPath());
						}
						checked |= true;
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					}
				}

				if (AgentManager.getInstance().getConfigHandler(super.id).getUpdateConfig().isAutoAgentUpdate()) {
					try {
						LogHandler.getHandler(LogManager.logger).getLog()
								.info("Checking for available Agent Update");
						UpdateRequest uResponse = UpdateUtil.checkForAgentUpdate(agentData, true);
						if (uResponse.updateAvailable && uResponse.updateUseable) {
							UpdateUtil.getAgentUpdate(agentData, uResponse);
						}
						checked |= true;
					} catch (Exception e) {
						AgentErrorHandler.handleException(e);
					}
				}
				
				// The time is saved only when at least one kind completed, so a run where every
				// kind fails leaves the earlier time in place.
				if (checked) {
					AgentManager.getInstance().getConfigHandler(super.id).getTasksRunned()
							.setLastUpdateCheck(new Timestamp(new Date().getTime()));
					AgentManager.getInstance().getConfigHandler(super.id).getTasksRunned().save(AgentManager.getInstance()
							.getConfigHandler(super.id).getSystemConfig().getConfigPath(), true, true);
				}
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			return true;
		} finally {
			// Each unlock is guarded because early returns happen before any shared lock is taken.
			if (this.getTaskLock().isHeldByCurrentThread()) {
				this.getTaskLock().unlock();
			}
			if (LockManager.getInstance().upstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().upstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().downstreamTaskLock.isHeldByCurrentThread()) {
				LockManager.getInstance().downstreamTaskLock.unlock();
			}
			if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
				LockManager.getInstance().localAgentLock.unlock();
			}
			if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
				LockManager.getInstance().snmpLock.unlock();
			}
			if (LockManager.getInstance().scanLock.isHeldByCurrentThread()) {
				LockManager.getInstance().scanLock.unlock();
			}
		}
		return true;
	}
	
	/**
	 * Hook that decides whether a run should do work; here it always does.
	 */
	protected boolean needsCheck(){
		return true;
	}
}
