/*
 * Base for the engine-specific JDBC stores: it holds one cached connection, the named SQL
 * statements and DDL for the configured schema, and engine-dependent SQL fragments that subclasses
 * override. getNewInstance picks the subclass by appending the engine enum name to this class's
 * name, attaches the config and loads the statements. Callers then open the connection through the
 * subclass, after which the helpers here run against that cached connection with ${schemaname}
 * mapped to the configured catalog.
 */
package components.common.store;

import components.base.utils.StringUtils;
import components.common.log.LogManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DataStore {

	public Connection connection = null;
	protected StoreStatements statements;
	protected StoreDDL storeDDL;
	public DataStoreConfig storeConfig; // Base configuration

	public DbEngineTypes dbEngineType;
	public String embeddedPath = "";
	/**
	 * Static, so it is shared by every store in the process: once one store has loaded a driver
	 * class, initDriver skips loading for all others, whatever their engine.
	 */
	public static boolean isDriverInitialized = false;
	public boolean dbChecked = false;
	public boolean schemaChecked = false;
	public boolean supportsShutdown = false;
	public boolean schemaUpdated = false;
	public boolean supportsBackup = false;
	public int dbVersion = 1;
	public int dbFixLevel = 0;
	/**
	 * Format templates with a %s for the column expression, e.g. String.format(lowerCaseFunc,
	 * "name") gives lcase(name).
	 */
	public String lowerCaseFunc = "lcase(%s)";
	public String upperCaseFunc = "ucase(%s)";
	public String trueString = "'true'";
	public String falseString = "'false'";
	public String trueValue = "true";
	public String falseValue = "false";
	public String hourFunc = "hour(%s)";
	public String timestampFormat = "yyyy-MM-dd HH:mm:ss.SSSS";
	public String timestampFormat2 = "yyyy-MM-dd HH:mm:ss.9999";

	public abstract String getProtocolString();

	public abstract boolean checkSchema() throws SQLException;

	public abstract void createDatabase() throws SQLException;

	public abstract void backupDatabase(String backupPath) throws SQLException;

	public abstract void shutdownDb() throws SQLException;

	public abstract void checkpointDb(boolean defrag) throws SQLException;

	public abstract void setupDb() throws SQLException;

	public abstract Connection getConnection() throws SQLException;

	public abstract Connection getNewConnection() throws SQLException;

	public abstract Object getIdManager();

	public abstract void setIdManager(Object idManager);

	/**
	 * Resetting the field to null makes the subclasses' getConnection open a fresh connection on
	 * next use.
	 */
	public void closeConnection() throws SQLException {
		if (connection != null) {
			if (!connection.isClosed()) {
				connection.close();
			}
		}
		connection = null;
	}

	public void SetDefaultSchema() throws SQLException {
		try {
			// Any failure, including a missing connection or catalog, is rethrown as SQLException
			// so callers handle one exception type.
			connection.setSchema(this.storeConfig.catalog.toUpperCase());
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * check database connection
	 * 
	 * @return true, if database available
	 */
	public boolean checkDb() {
		// Only success is remembered: a failed connection attempt is swallowed, returns false, and
		// is tried again on the next call.
		boolean result = this.dbChecked;
		if (!this.dbChecked) {
			try {
				this.getConnection();
				this.dbChecked = true;
				result = true;
			} catch (Exception e) {
				// Do Nothing
			}
		}
		return result;
	}

	public void initDriver() throws SQLException {
		try {
			if (!isDriverInitialized) {
				Class.forName(this.dbEngineType.getDriverName());
				isDriverInitialized = true;
			}
		} catch (ClassNotFoundException e) {
			throw new SQLException("Unable to initiate driver for Db Engine", e);
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	public String getSQLStatement(String name) {
		return this.statements.getStatement(name);
	}

	public String[] getDDLStatements() {
		return this.storeDDL.getSchemaDDL();
	}

	public String[] getUpdateDDLStatements() {
		return this.storeDDL.getUpdateDDL(this.dbVersion);
	}

	/**
	 * Fills the named statement "<name>_Select" by replacing {filter}, {order}, {offset} and
	 * {limit}. A filter is put in parentheses after the "<name>_Where" text, and an empty order
	 * falls back to "<name>_Order". With offset 0 the selectTopLimit template is used and {offset}
	 * is blank; with limit 10 and offset 20, selectOffset is formatted with 20 and selectNextLimit
	 * with 10. Limit 0 blanks the limit clause.
	 */
	public String prepareSelectStatment(String name, String filter, String order, int limit, int offset) {
		String usedSelect = this.getSQLStatement(name + "_Select");
		String usedWhere = this.getSQLStatement(name + "_Where");
		String usedFilter = StringUtils.isNullOrEmpty(filter) ? "" : usedWhere + " (" + filter + ")";
		String usedOrder = StringUtils.isNullOrEmpty(order) ? this.getSQLStatement(name + "_Order") : "order by " + order;
		String usedOffset = offset == 0 ? "" : this.getSQLStatement("selectOffset");
		String usedLimit = offset == 0 ? this.getSQLStatement("selectTopLimit") : this.getSQLStatement("selectNextLimit");

		if (limit == 0) {
			usedLimit = "";
		}

		usedLimit = String.format(usedLimit, limit);
		usedOffset = String.format(usedOffset, offset);

		return usedSelect.replace("{filter}", usedFilter).replace("{order}", usedOrder).replace("{offset}", usedOffset).replace("{limit}", usedLimit);
	}

	public void clearStoreTable(String tableName) throws Exception {
		LogManager.logger.getLog().fine("Clearing Datatable: " + tableName);
		this.execStatement("delete from " + tableName);
		this.connection.commit();
		LogManager.logger.getLog().fine("Datatable: " + tableName + " cleared.");
	}

	public void execStatement(String sql) throws Exception {
		Statement stmt = this.connection.createStatement();
		// The ${schemaname} placeholder is replaced by the catalog exactly as configured, not
		// upper-cased as in SetDefaultSchema.
		stmt.execute(sql.replace("${schemaname}", this.storeConfig.catalog));
		// JDBC drivers may refuse commit in auto-commit mode (MySQL does)
		if (!this.connection.getAutoCommit()) {
			this.connection.commit();
		}
	}

	/**
	 * get a new instance of a dialect specific DataStore implementation
	 * 
	 * @param storeConfig
	 * @throws SQLException
	 * @return new DataStore for the configured database engine
	 */
	public static DataStore getNewInstance(DataStoreConfig storeConfig) throws SQLException {
		try {
			// The class name is this class's full name plus the engine enum name, e.g.
			// DerbyEmbedded resolves to DataStoreDerbyEmbedded in this package, whose
			// package-private constructor is reachable because the call is made from the same
			// package.
			DataStore store = (DataStore) Class.forName(DataStore.class.getName() + DbEngineTypes.get(storeConfig.dbEngineType).name()).newInstance();
			store.storeConfig = storeConfig;
			store.dbEngineType = DbEngineTypes.get(storeConfig.dbEngineType);
			store.statements = new StoreStatements(storeConfig);
			store.statements.loadStatements();
			store.storeDDL = new StoreDDL(storeConfig);
			return store;
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			e.printStackTrace();
			throw new SQLException("Unable to initiate DataStore for Database Engine: " + DbEngineTypes.get(storeConfig.dbEngineType).name(), e);
		}
	}

}
