/*
 * Builds the agent's handlers inside the test JVM from copies of the resource folders config, ddl,
 * templates and devicedefs placed in a temporary folder. Static state is set once for all tests:
 * ConfigManager.currentConfig, LogManager.logger and the AgentManager, QueueManager and
 * ScheduleManager instances. One test starts and stops the five schedulers and runs two regular
 * jobs by hand. One checks that a server-side mail with no sync URL stays queued, and one checks
 * the monthly next-run computation.
 */
package components.agent.schedulers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import components.agent.configuration.SyncConfig;
import components.agent.handler.AgentHandlersCollection;
import components.agent.handler.ConfigHandler;
import components.agent.handler.LogHandler;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.manager.QueueManager;
import components.agent.manager.ScheduleManager;
import components.agent.notifications.Notification;
import components.agent.schedulers.tasks.MailOutQueue;
import components.agent.sync.SyncModes;
import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.Task;
import components.common.scheduler.TaskIntervalConfig;
import components.common.scheduler.TaskScheduler;

/**
 * Wires the agent as Main.start does (configuration in a folder holding the shipped resources,
 * store, queue, handlers), lets ScheduleManager set its schedulers going and runs the tasks that
 * need no outside host once.
 */
class ScheduledTasksTest {

	// the agent's working folder is its base folder: tracked tasks keep their files in "taskTrack"
	// and initDirectories makes the public "mibs" folder there, so both are made in this one
	private static final Path[] WORKING = { Paths.get("taskTrack"), Paths.get("mibs") };
	/**
	 * Records whether each folder existed before, so cleanup deletes only the folders the test
	 * created.
	 */
	private static final boolean[] existed = new boolean[WORKING.length];

	@BeforeAll
	static void startAgentWiring(@TempDir Path dir) throws Exception {
		for (int i = 0; i < WORKING.length; i++) {
			existed[i] = Files.exists(WORKING[i]);
			Files.createDirectories(WORKING[i]);
		}
		// The resource root is the parent of the ddl folder that holds createdb.hsql.sql.
		Path resources = Paths.get(ScheduledTasksTest.class.getResource("/ddl/createdb.hsql.sql").toURI()).getParent().getParent();
		for (String name : new String[] { "config", "ddl", "templates", "devicedefs" }) {
			// Copies are used so the agent can write into its configuration without changing the
			// test resources.
			FileUtils.copy(resources.resolve(name).toFile(), dir.resolve(name).toFile(), false);
		}
		// Also stored in ConfigManager.currentConfig, which the other tests read for the agent id.
		ConfigHandler configHandler = ConfigManager.currentConfig = ConfigHandler.getNewInstance(dir.toString(), null);
		LogManager.logger = new LogHandler(configHandler.getSystemConfig());
		// The error handler logs through the same logger.
		ErrorHandler.logger = LogManager.logger;
		AgentManager.initInstance(false);
		AgentHandlersCollection agentData = AgentManager.getInstance().addAgent(configHandler.getAgentId());
		agentData.setConfigHandler(configHandler);
		configHandler.init();
		configHandler.loadConfig();
		assertTrue(configHandler.getSystemConfig().initDirectories());
		agentData.initLicenseHandler();
		agentData.initStoreHandler();
		QueueManager.initInstance();
		// The handlers receive the QueueManager instance, so the queue is created before them and
		// ScheduleManager after everything it schedules.
		agentData.initHandlers(true, true, QueueManager.getInstance());
		ScheduleManager.initInstance();
	}

	@AfterAll
	static void removeWorkingFolders() throws Exception {
		// Turns error collection off again for whatever runs after this class.
		ErrorHandler.collectErrors = false;
		for (int i = 0; i < WORKING.length; i++) {
			if (!existed[i]) {
				PathUtils.delete(WORKING[i].toString(), true);
			}
		}
	}

	@Test
	void everyTaskSetIsScheduledAndLocalJobsRunOnce() throws Exception {
		// errors the code hands to its error handler while scheduling and running are kept
		ErrorHandler.collectErrors = true;
		// Clears leftover errors so the final count covers only this test.
		ErrorHandler.clear();
		ScheduleManager manager = ScheduleManager.getInstance();
		manager.start();
		try {
			// All five schedulers must be started, and each must have at least one enabled task
			// with a positive interval and a next run set.
			for (TaskScheduler scheduler : new TaskScheduler[] { manager.getRegularyJobs(), manager.getRegularyNotification(),
					manager.getInTimeNotification(), manager.getDeviceTracking(), manager.getNotificationQueue() }) {
				assertTrue(scheduler.isStarted());
				int scheduled = 0;
				for (Task task : scheduler.getTasks()) {
					if (task.isEnabled() && task.getTaskIntervalConfig().interval > 0) {
						assertNotNull(task.getNextRun(), task.getClass().getSimpleName());
						scheduled++;
					}
				}
				assertTrue(scheduled > 0, scheduler.getClass().getSimpleName());
			}
		} finally {
			// stop(false) is in finally so the timers end even when an assertion fails.
			manager.stop(false);
		}
		// Garbage collection and counter clearing run without any outside host, so a direct run
		// must succeed.
		for (Task task : new Task[] { RegularyJobs.garbageCollector, RegularyJobs.counterClearing }) {
			// run as the timer runs a due task; a forced run skips the hour and day checks
			task.setForcedExecute(true);
			task.run();
			// lastRun is only kept when runTask succeeded
			assertNotNull(task.getLastRun(), task.getClass().getSimpleName());
		}
		// The supplier is evaluated only on failure, and then shows the first collected error's
		// message.
		assertEquals(0, ErrorHandler.getErrors().size(), () -> ErrorHandler.getErrors().get(0).getMessage());
	}

	@Test
	void serverSideMailWithoutSyncServerUrlStaysQueued() throws Exception {
		String agentId = ConfigManager.currentConfig.getAgentId();
		SyncConfig sync = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
		// The shared sync settings are saved here and restored in finally, since other tests use
		// the same configuration.
		int mode = sync.getSyncMode();
		boolean serverSide = sync.isServerSideMailHandling();
		String url = sync.getSyncServerURL();
		Notification n = new Notification(agentId);
		n.recipientGroupId = "0";
		n.recipients = "someone@example.org";
		n.subject = "queued";
		// Saved to the store and queued so that MailOutQueue finds it.
		QueueManager.getInstance().saveNotification(n);
		QueueManager.getInstance().queueAdd(n);
		try {
			sync.setSyncMode(SyncModes.HTTP.getValue());
			sync.setServerSideMailHandling(true);
			sync.setSyncServerURL("");
			// HTTP sync with server-side mail handling but an empty server URL leaves no place to
			// send the mail.
			new MailOutQueue(agentId).runTask();
			// nothing was sent, so the mail must wait in the queue for the next run
			assertFalse(n.isSend);
			assertTrue(QueueManager.getInstance().getNotificationQueue().contains(n));
		} finally {
			// Removed in finally so the mail does not stay queued for other tests.
			QueueManager.getInstance().queueRemove(n);
			sync.setSyncMode(mode);
			sync.setServerSideMailHandling(serverSide);
			sync.setSyncServerURL(url);
		}
	}

	@Test
	void monthlyTaskOnThe31stRunsOnTheLastDayAfterAShortMonth() {
		// A monthly interval of 1, with the unit defaults filled in before use.
		TaskIntervalConfig config = new TaskIntervalConfig(IntervalUnitEnum.Month, 1, false);
		config.setUnitDefaults();
		config.firstRun = new GregorianCalendar(2099, Calendar.JANUARY, 31, 9, 0).getTime();
		Task task = new Task("monthly") {
			@Override
			public boolean runTask() {
				return true;
			}
		};
		task.setNextRun(new GregorianCalendar(2099, Calendar.FEBRUARY, 28, 9, 0).getTime());
		// The first run is on the 31st at 9:00 and the last next run fell on the last day of a
		// 28-day month. The next execution is expected on the 31st of the following month, so the
		// day is taken from firstRun, not from the shortened run.
		assertEquals(new GregorianCalendar(2099, Calendar.MARCH, 31, 9, 0).getTime(), config.getNextExecutionTime(task));
	}
}
