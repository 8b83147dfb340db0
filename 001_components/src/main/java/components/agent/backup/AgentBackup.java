package components.agent.backup;

import components.agent.configuration.BackupConfig;
import components.agent.handler.AgentHandlersCollection;
import components.common.backup.BackupUtil;
import components.common.log.LogManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implementation of data backup for agent
 */
public class AgentBackup extends BackupUtil {

	/**
	 * Creates a new instance of AgentBackup
	 * 
	 * @param config BackupConfig of the backup target
	 * @param archivePath path where backup file(s) will be stored
	 */
	public AgentBackup(BackupConfig config, String archivePath) {
		super(config, archivePath);
	}

	/**
	 * create data backup for the agent either Configuration or inventory
	 * database or both.
	 * 
	 * @param handler
	 *            AgentHandlersCollection of the agent
	 * @throws Exception if a backup step fails
	 */
	public void runBackup(AgentHandlersCollection handler) throws Exception {
		// The cast relies on the constructor having been given an agent BackupConfig; any other
		// BackupTargetConfig fails here with ClassCastException.
		BackupConfig config = (BackupConfig) this.getTargetConfig();
		boolean backupsDone = false;

		LogManager.logger.getLog().info("Running Agent DataBackup");
		
		// The database is only archived when enabled in the config and the data store reports it
		// can back up; otherwise no DB archive is made and no error is raised.
		if (config.isBackupDatabase()
				&& handler.getStoreHandler().getStore().getDataStore().supportsBackup) {
			LogManager.logger.getLog().info("--> Running Agent Database Backup");

			// Second-resolution timestamp, e.g. agentDB_20240131_235959.tgz; two runs within the
			// same second produce the same file name.
			DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

			String filename = "agentDB_" + format.format(new Date()) + ".tgz";
			handler.getStoreHandler().getStore().getDataStore()
					.backupDatabase(getArchivePath() + "/" + filename);

			// Only the bare file name is registered, so the archive is expected to live directly
			// under getArchivePath().
			this.addArchive(filename);

			LogManager.logger.getLog().info("--> Agent Database Backup generated");
			
			backupsDone = true;
		}

		if (config.isBackupConfig()) {
			LogManager.logger.getLog().info("--> Running Agent Config Backup");

			// perform config backup
			this.buildArchive("agentConfig_", handler.configHandler.getSystemConfig().getConfigPath());
			
			LogManager.logger.getLog().info("--> Agent Config Backup generated");
			
			backupsDone = true;
		}

		// Upload and source cleanup are skipped when neither backup ran, but old archives are
		// still pruned below.
		if (backupsDone) {
			this.uploadArchives();
			
			LogManager.logger.getLog().info("--> Backup Archives uploaded");
			
			this.cleanArchiveSources();
		}
		List<String> prefixes = new ArrayList<String>();
		prefixes.add("agentDB_");
		// This prefix has no trailing underscore, unlike "agentConfig_" used when building, so any
		// name starting with "agentConfig" matches.
		prefixes.add("agentConfig");

		this.cleanArchives(prefixes);
		
		LogManager.logger.getLog().info("Finished Agent DataBackup");
	}

}
