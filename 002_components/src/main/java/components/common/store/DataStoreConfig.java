/*
 * Holds the connection settings for a DataStore and is serialized as XML or JSON, with unknown
 * JSON properties ignored. dbEngineType stores the numeric engine code, defaulting to embedded
 * Derby, and the JSON-exposed getters derive its display name and embedded flag from it.
 */
package components.common.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.base.branding.Branding;

import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataStoreConfig {

	public int dbEngineType = DbEngineTypes.DerbyEmbedded.getValue();
	public String path = "";
	public String hostName = "";
	public String userName = "sa";
	public String password = "";
	public String catalog = Branding.agentSchemaName;
	public String port = "";
	public String serviceName = "";
	public String locale = Locale.getDefault().toString();
	public String ddlPath = "";
	public String logPath = "";

	@JsonProperty
	public synchronized String getDbEngineName() {
		return DbEngineTypes.get(this.dbEngineType).getDisplayName();
	}

	@JsonProperty
	public synchronized boolean isEmbedded() {
		return DbEngineTypes.get(this.dbEngineType).isEmbedded();
	}

	/**
	 * Equality covers engine, path, host, user, password, catalog, port and service name; locale,
	 * ddlPath and logPath take no part, so configs differing only in those compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		
		DataStoreConfig cmp = (DataStoreConfig) obj;
		
		result &= this.dbEngineType == cmp.dbEngineType;
		result &= this.path.equals(cmp.path);
		result &= this.hostName.equals(cmp.hostName);
		result &= this.userName.equals(cmp.userName);
		result &= this.password.equals(cmp.password);
		result &= this.catalog.equals(cmp.catalog);
		result &= this.port.equals(cmp.port); 
		result &= this.serviceName.equals(cmp.serviceName);
		
		return result;
	}
	
}
