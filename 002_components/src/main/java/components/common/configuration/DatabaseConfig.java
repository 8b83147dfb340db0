/*
 * Holds the database setup: the selected engine type, two compaction flags, and a list of
 * DataStoreConfig entries carrying paths, catalog and login per engine type. Constructors seed
 * that list from system paths, explicit paths, or an existing config or store entry, and
 * buildStoreConfigs later reconciles it with the enabled engine types. Every accessor synchronizes
 * on the instance. Passwords stay decoded in memory and are encoded only while save writes the
 * file.
 */
package components.common.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.store.DataStoreConfig;
import components.common.store.DbEngineTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseConfig extends ConfigBase {

	@Override
	protected int currentVersion() {
		return 0;
	}

	/**
	 * Engine type code of the active entry; getStoreConfig returns the entry whose dbEngineType
	 * equals it.
	 */
	private int dbEngine = DbEngineTypes.HSQLEmbedded.getValue();
	private boolean compactOnStart = false;
	private boolean compactOnStop = false;
	private List<DataStoreConfig> storeConfigs = new ArrayList<DataStoreConfig>();

	private DatabaseConfig() {
		// Dummy - only for automatic parsing!
	}

	public DatabaseConfig(ISystemConfig systemConfig, String catalog) {

		// The list initializer has just created an empty list, so one entry is built per engine
		// type. Only embedded engines get a file path, and every entry gets the system DDL and log
		// paths and the given catalog.
		if (storeConfigs.size() == 0) {
			for (DbEngineTypes engineType : DbEngineTypes.values()) {
				DataStoreConfig c = new DataStoreConfig();

				c.dbEngineType = engineType.getValue();
				if (engineType.isEmbedded()) {
					c.path = systemConfig.getEmbeddedDbPath();
				}
				c.ddlPath = systemConfig.getDdlPath();
				c.logPath = systemConfig.getLogFilesPath();
				c.catalog = catalog;
				storeConfigs.add(c);
			}
		}
	}

	/**
	 * Same seeding as the constructor above, with the paths passed in directly.
	 */
	public DatabaseConfig(String catalog, String embeddedPath, String ddlPath, String logPath) {
		if (storeConfigs.size() == 0) {
			for (DbEngineTypes engineType : DbEngineTypes.values()) {
				DataStoreConfig c = new DataStoreConfig();

				c.dbEngineType = engineType.getValue();
				if (engineType.isEmbedded()) {
					c.path = embeddedPath;
				}
				c.ddlPath = ddlPath;
				c.logPath = logPath;
				c.catalog = catalog;
				storeConfigs.add(c);
			}
		}
	}

	/**
	 * Rebuilds entries with new paths and catalog but keeps the login data from config. Engine
	 * types that config has no entry for are left out, so the list can end up shorter. The
	 * selected engine is copied too.
	 */
	public DatabaseConfig(String catalog, String embeddedPath, String ddlPath, String logPath, DatabaseConfig config) {
		if (storeConfigs.size() == 0) {
			for (DbEngineTypes engineType : DbEngineTypes.values()) {
				DataStoreConfig c = new DataStoreConfig();
				DataStoreConfig o = config.getConfigById(engineType.getValue());
				if (o != null) {
					c.dbEngineType = engineType.getValue();
					if (engineType.isEmbedded()) {
						c.path = embeddedPath;
					}
					c.ddlPath = ddlPath;
					c.logPath = logPath;
					c.catalog = catalog;

					// Just copy login to remote database
					c.hostName = o.hostName;
					c.password = o.password;
					c.serviceName = o.serviceName;
					c.userName = o.userName;
					c.port = o.port;
					storeConfigs.add(c);
				}
			}
		}
		this.dbEngine = config.dbEngine;
	}

	/**
	 * Builds an entry for every engine type. Host, port, service, user and password go only into
	 * the entry whose type equals config.dbEngineType, and that type also becomes the selected
	 * engine.
	 */
	public DatabaseConfig(String catalog, String embeddedPath, String ddlPath, String logPath, DataStoreConfig config) {
		if (storeConfigs.size() == 0) {
			for (DbEngineTypes engineType : DbEngineTypes.values()) {
				DataStoreConfig c = new DataStoreConfig();
				c.dbEngineType = engineType.getValue();
				if (engineType.isEmbedded()) {
					c.path = embeddedPath;
				}
				c.ddlPath = ddlPath;
				c.logPath = logPath;
				c.catalog = catalog;
				if (engineType.getValue() == config.dbEngineType) {
					// Copy login only to the matching datasource type
					c.hostName = config.hostName;
					c.password = config.password;
					c.serviceName = config.serviceName;
					c.userName = config.userName;
					c.port = config.port;
				}
				storeConfigs.add(c);
			}
		}
		this.dbEngine = config.dbEngineType;
	}

	public synchronized int getDbEngine() {
		return dbEngine;
	}

	public synchronized void setDbEngine(int dbEngineType) {
		this.dbEngine = dbEngineType;
	}

	/**
	 * Derived from dbEngine and storeConfigs, so it is kept out of XML binding. Returns null when
	 * no entry has the selected type, for example after buildStoreConfigs removed it.
	 */
	@XmlTransient
	public synchronized DataStoreConfig getStoreConfig() {
		DataStoreConfig res = null;
		for (DataStoreConfig c : storeConfigs) {
			if (c.dbEngineType == dbEngine) {
				res = c;
				break;
			}
		}
		return res;
	}

	public synchronized DataStoreConfig getConfigById(int dbEngine) {
		DataStoreConfig res = null;
		for (DataStoreConfig c : storeConfigs) {
			if (c.dbEngineType == dbEngine) {
				res = c;
				break;
			}
		}
		return res;
	}

	/**
	 * Removes only the first matching entry; does nothing when none matches.
	 */
	public synchronized void removeConfigById(int dbEngine) {
		DataStoreConfig res = null;
		for (DataStoreConfig c : storeConfigs) {
			if (c.dbEngineType == dbEngine) {
				res = c;
				break;
			}
		}
		if (res != null) {
			storeConfigs.remove(res);
		}
	}

	/**
	 * Puts dsc at the index of the matching entry, so list order is kept. Nothing is added when no
	 * entry matches, and dsc's own dbEngineType is not compared with dbEngine.
	 */
	public synchronized void setConfigById(int dbEngine, DataStoreConfig dsc) {
		DataStoreConfig res = null;
		for (DataStoreConfig c : storeConfigs) {
			if (c.dbEngineType == dbEngine) {
				res = c;
				break;
			}
		}
		if (res != null) {
			int idx = storeConfigs.indexOf(res);
			storeConfigs.remove(idx);
			storeConfigs.add(idx, dsc);
		}
	}

	/**
	 * Hidden from Jackson. The returned list is the field itself, so changes made through it alter
	 * this config directly.
	 */
	@JsonIgnore
	public synchronized List<DataStoreConfig> getStoreConfigs() {
		return storeConfigs;
	}

	@JsonIgnore
	public synchronized void setStoreConfigs(List<DataStoreConfig> storeConfigs) {
		this.storeConfigs = storeConfigs;
	}

	public synchronized boolean isCompactOnStart() {
		return compactOnStart;
	}

	public synchronized void setCompactOnStart(boolean compactOnStart) {
		this.compactOnStart = compactOnStart;
	}

	public synchronized boolean isCompactOnStop() {
		return compactOnStop;
	}

	public synchronized void setCompactOnStop(boolean compactOnStop) {
		this.compactOnStop = compactOnStop;
	}

	@Override
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		// After a successful load, each password goes through decodePassword, so entries hold
		// decoded values as save expects.
		boolean result = super.load(path);
		if (result) {
			for (DataStoreConfig c : storeConfigs) {
				c.password = decodePassword(c.password);
			}
		} else
			return result;
		return result;
	}

	/**
	 * Each enabled type without an entry gets one built from the system paths, and each disabled
	 * type loses its entry. Returns true only when something was added, so a run that only removes
	 * entries returns false.
	 */
	public synchronized boolean buildStoreConfigs(ISystemConfig systemConfig, String catalog) {
		boolean added = false;
		for (DbEngineTypes engineType : DbEngineTypes.values()) {
			if (!engineType.isDisabled()) {
				if (getConfigById(engineType.getValue()) == null) {
					DataStoreConfig c = new DataStoreConfig();
					c.dbEngineType = engineType.getValue();
					if (engineType.isEmbedded()) {
						c.path = systemConfig.getEmbeddedDbPath();
					}
					c.ddlPath = systemConfig.getDdlPath();
					c.logPath = systemConfig.getLogFilesPath();
					c.catalog = catalog;
					storeConfigs.add(c);
					added = true;
				}
			} else {
				if (getConfigById(engineType.getValue()) != null) {
					removeConfigById(engineType.getValue());
				}
			}
		}

		return added;
	}

	@Override
	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws XMLStreamException,
			IOException {
		// Passwords are encoded in place just for the write. The finally block decodes them again
		// even if the base save throws.
		for (DataStoreConfig c : storeConfigs) {
			c.password = encodePassword(c.password);
		}
		try {
			super.save(path, updateTimestamp, writeBak);
		} finally {
			for (DataStoreConfig c : storeConfigs) {
				c.password = decodePassword(c.password);
			}
		}
	}

}
