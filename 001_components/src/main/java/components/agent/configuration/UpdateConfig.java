/*
 * Stores the three update server URLs, the login for them, the automatic update switches and a
 * test-mode setting, each behind synchronized accessors. buildChangesList and syncPropertyChanges
 * compare and merge edits of the marked fields as one flat group.
 */
package components.agent.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.configuration.ConfigBase;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Update server addresses and the automatic update switches. The key URL is also where the
 * licence state is asked for at start.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public class UpdateConfig extends ConfigBase {
	@Override
	protected int currentVersion() {
		return 0;
	}

	/**
	 * Each default is an https URL on localhost port 8443; the three differ only in the last path
	 * segment.
	 */
	@ObjectPropertyChange
	private String agentUpdateUrl = "https://localhost:8443/update/agent";
	@ObjectPropertyChange
	private String modelUpdateUrl = "https://localhost:8443/update/model";
	@ObjectPropertyChange
	private String keyUpdateUrl = "https://localhost:8443/update/key";
	/**
	 * The login and the password both start empty, not null.
	 */
	@ObjectPropertyChange
	private String updateLogin = "";
	@ObjectPropertyChange
	private String updatePasswd = "";
	/**
	 * All four automatic update switches default to off.
	 */
	@ObjectPropertyChange
	private boolean autoUpdateEnabled = false;
	@ObjectPropertyChange
	private boolean autoAgentUpdate = false;
	@ObjectPropertyChange
	private boolean autoModelUpdate = false;
	@ObjectPropertyChange
	private boolean autoKeyUpdate = false;
	/**
	 * Minutes between update checks in test mode; empty means no test mode.
	 */
	private String testMode = "";

	/**
	 * No-argument constructor for JAXB; every field keeps its declared default.
	 */
	public UpdateConfig() {
	}

	public synchronized String getAgentUpdateUrl() {
		return agentUpdateUrl;
	}

	public synchronized void setAgentUpdateUrl(String agentUpdateUrl) {
		this.agentUpdateUrl = agentUpdateUrl;
	}

	public synchronized String getModelUpdateUrl() {
		return modelUpdateUrl;
	}

	public synchronized void setModelUpdateUrl(String modelUpdateUrl) {
		this.modelUpdateUrl = modelUpdateUrl;
	}

	public synchronized String getKeyUpdateUrl() {
		return keyUpdateUrl;
	}

	public synchronized void setKeyUpdateUrl(String keyUpdateUrl) {
		this.keyUpdateUrl = keyUpdateUrl;
	}

	public synchronized String getUpdateLogin() {
		return updateLogin;
	}

	public synchronized void setUpdateLogin(String updateLogin) {
		this.updateLogin = updateLogin;
	}

	public synchronized String getUpdatePasswd() {
		return updatePasswd;
	}

	public synchronized void setUpdatePasswd(String updatePasswd) {
		this.updatePasswd = updatePasswd;
	}

	public synchronized boolean isAutoUpdateEnabled() {
		return autoUpdateEnabled;
	}

	public synchronized void setAutoUpdateEnabled(boolean autoUpdateEnabled) {
		this.autoUpdateEnabled = autoUpdateEnabled;
	}

	public synchronized boolean isAutoAgentUpdate() {
		return autoAgentUpdate;
	}

	public synchronized void setAutoAgentUpdate(boolean autoAgentUpdate) {
		this.autoAgentUpdate = autoAgentUpdate;
	}

	public synchronized boolean isAutoModelUpdate() {
		return autoModelUpdate;
	}

	public synchronized void setAutoModelUpdate(boolean autoModelUpdate) {
		this.autoModelUpdate = autoModelUpdate;
	}

	public synchronized boolean isAutoKeyUpdate() {
		return autoKeyUpdate;
	}

	public synchronized void setAutoKeyUpdate(boolean autoKeyUpdate) {
		this.autoKeyUpdate = autoKeyUpdate;
	}

	public synchronized String getTestMode() {
		return testMode;
	}

	public synchronized void setTestMode(String testMode) {
		this.testMode = testMode;
	}

	public ObjectChangesList buildChangesList(UpdateConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException, InterruptedException {
		// Unlike TrackingConfig, this config holds no nested configs, so one flat comparison of
		// origConfig against this builds the whole list.
		return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
	}

	public UpdateConfig syncPropertyChanges(UpdateConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		// Uses the single group key "UpdateConfig" on both lists and passes both objects to
		// ObjectChangesList.syncPropertyChanges; returns this.
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "UpdateConfig"), this, changedChangeList.getMaxChanges(null, "UpdateConfig"));
		return this;
	}
}
