package components.common.store;

import components.common.log.LogManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DataStoreH2Embedded extends DataStore {

	private Object idManager;
	private boolean fixDone = false;

	DataStoreH2Embedded() {
		// The database files live under storeConfig.path followed by "/h2/db".
		this.embeddedPath = "/h2";
	}

	/**
	 * create database
	 * 
	 * @throws SQLException
	 */
	public void createDatabase() throws SQLException {
		try {
			// Without IFEXISTS, H2 creates the database when missing. MODE=HSQLDB selects the
			// compatibility mode also used by getConnection.
			this.connection = DriverManager.getConnection(this.getProtocolString() + ";" + "MODE=HSQLDB", this.storeConfig.userName, this.storeConfig.password);
			this.schemaChecked = false;
		} catch (SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * get protocol string for Database access with JDBC
	 * 
	 * @return database protocol as string
	 */
	public String getProtocolString() {
		if (!this.fixDone) {
			this.fixDone = true;
		}
		// For example, path "/data" gives jdbc:h2:file:/data/h2/db.
		StringBuilder sb = new StringBuilder("jdbc:h2:file:");
		sb.append(this.storeConfig.path + this.embeddedPath);
		sb.append("/db");
		return sb.toString();

	}

	/**
	 * get connection
	 * 
	 * @return cached jdbc connection, opened on first use
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		if (this.connection == null) {
			try {
				// IFEXISTS=TRUE makes opening fail when no database exists yet, so creation must
				// go through createDatabase.
				this.connection = DriverManager.getConnection(this.getProtocolString() + ";IFEXISTS=TRUE;MODE=HSQLDB", this.storeConfig.userName, this.storeConfig.password);
			} catch (SQLException e) {
				throw new SQLException(e);
			}
		}
		return this.connection;
	}

	/**
	 * get a new connection, independent of the cached one
	 * 
	 * @return jdbc connection
	 * @throws SQLException
	 *             on error
	 */
	public Connection getNewConnection() throws SQLException {
		Connection connection = null;
		try {
			// Unlike the cached connection, this URL sets no MODE.
			connection = DriverManager.getConnection(this.getProtocolString() + ";IFEXISTS=TRUE;", this.storeConfig.userName, this.storeConfig.password);
		} catch (SQLException e) {
			throw new SQLException(e);
		}
		return connection;
	}

	/**
	 * shutdown database
	 * 
	 * @throws SQLException
	 */
	public void shutdownDb() throws SQLException {
		// Closes the database and compacts its files, using the cached connection, which must be
		// open.
		String sql = "SHUTDOWN COMPACT;";
		Statement stmt = this.connection.createStatement();
		stmt.execute(sql);
	}

	/**
	 * Unlike the base class this issues no commit of its own. execStatement commits only when
	 * auto-commit is off.
	 */
	public void clearStoreTable(String tableName) throws Exception {
		LogManager.logger.getLog().fine("Clearing Datatable: " + tableName);
		this.execStatement("delete from " + tableName);
		LogManager.logger.getLog().fine("Datatable: " + tableName + " cleared.");
	}

	public boolean checkSchema() throws SQLException {
		try {
			if (!this.schemaChecked) {
				// The result is cached once found. Errors with code 40000 return the current
				// state.
				String sql = "SELECT * FROM INFORMATION_SCHEMA.SCHEMATA where UPPER(CAST(schema_name as varchar(255))) like UPPER('" + this.storeConfig.catalog + "')";
				Statement stmt = this.connection.createStatement();
				if (stmt.executeQuery(sql).next()) {
					this.schemaChecked = true;
				}
			}
		} catch (SQLException e) {
			if (e.getErrorCode() == 40000) {
				// ignored, the current check state is returned
			} else {
				throw new SQLException(e);
			}
		}
		return this.schemaChecked;
	}

	@Override
	public void setupDb() throws SQLException {
		// nothing to do here
	}

	public Object getIdManager() {
		return this.idManager;
	}

	public void setIdManager(Object idManager) {
		this.idManager = idManager;
	}

	@Override
	public void backupDatabase(String backupPath) throws SQLException {
		// quotes in the path are doubled to keep the SQL literal intact
		String sql = String.format("BACKUP DATABASE TO '%s'", backupPath == null ? null : backupPath.replace("'", "''"));
		Statement stmt = this.connection.createStatement();
		stmt.execute(sql);
	}

	@Override
	public void checkpointDb(boolean defrag) throws SQLException {
		// No Checkpoint at H2
	}
}
