package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.backup.BackupTargetConfig;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import java.net.MalformedURLException;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class BackupConfig extends BackupTargetConfig {
	
	/**
	 * Annotated fields are the ones compared and synchronized by ObjectChangesList.
	 */
	@ObjectPropertyChange
	private boolean backupDatabase = true;
	
	@ObjectPropertyChange
	private boolean backupConfig = true;
	
	/**
	 * Creates a new instance of BackupConfig
	 */
	public BackupConfig() {
		
	}
	
	/**
	 * Creates a new instance of BackupConfig
	 * @param systemConfig to read the default config data from
	 * @throws MalformedURLException in case the default backup path is badly formed
	 */
	public BackupConfig(SystemConfig systemConfig) throws MalformedURLException {
		this.setBackupUncPath("FILE:///" + systemConfig.getBackupPath().replace("\\", "/")) ;
	}
	
	/**
	 * check if database should be backuped
	 * @return true if database should be backuped
	 */
	public synchronized boolean isBackupDatabase() {
		return backupDatabase;
	}
	
	/**
	 * set flag for database backup
	 * @param backupDatabase flag for database backup
	 */
	public synchronized void setBackupDatabase(boolean backupDatabase) {
		this.backupDatabase = backupDatabase;
	}
	
	/**
	 * check if configuration should be backuped
	 * @return true if configuration should be backuped
	 */
	public synchronized boolean isBackupConfig() {
		return backupConfig;
	}
	
	/**
	 * set flag for configuration backup
	 * @param backupConfig flag for configuration backup
	 */
	public synchronized void setBackupConfig(boolean backupConfig) {
		this.backupConfig = backupConfig;
	}
	
    /**
     * Passing null as the first argument and the original as the baseline yields the per-property
     * changes from origConfig to this instance, tagged with userId.
     */
    public ObjectChangesList buildChangesList(BackupConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
        return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
        
    }
    
    /**
     * Merges the changes of both lists into this instance, using the latest change per property
     * under the "BackupConfig" key; this object is mutated and returned.
     */
    public BackupConfig syncPropertyChanges(BackupConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
        ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "BackupConfig"), this, changedChangeList.getMaxChanges(null, "BackupConfig"));
        
        return this;
    }    
}
