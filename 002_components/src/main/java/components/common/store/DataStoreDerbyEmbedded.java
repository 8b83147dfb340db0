package components.common.store;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DataStoreDerbyEmbedded extends DataStore {

	private Object idManager;

	DataStoreDerbyEmbedded() {
		// The database lives in storeConfig.path followed by "/derby".
		this.embeddedPath = "/derby";
		this.trueValue = "true";
		this.falseValue = "false";
	}

	/**
	 * create database
	 * 
	 * @throws SQLException
	 */
	public void createDatabase() throws SQLException {
		// create=true lets Derby create the database if missing. The schema check is reset because
		// a new database may lack the schema.
		this.connection = DriverManager.getConnection(this.getProtocolString() + ";" + "create=true", this.storeConfig.userName, this.storeConfig.password);
		this.schemaChecked = false;
	}

	/**
	 * get protocol string for Database access with JDBC
	 * 
	 * @return database protocol as string
	 */
	public String getProtocolString() {
		// For example, path "/data" and locale "de_DE" give
		// jdbc:derby:/data/derby;territory=de_DE.
		StringBuilder sb = new StringBuilder("jdbc:derby:");
		sb.append(this.storeConfig.path + this.embeddedPath);
		sb.append(";territory=");
		sb.append(this.storeConfig.locale);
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
				// create=false makes opening fail instead of creating a database. The connection
				// is cached until closeConnection.
				this.connection = DriverManager.getConnection(this.getProtocolString() + ";create=false", this.storeConfig.userName, this.storeConfig.password);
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
			// The caller owns this connection and must close it.
			connection = DriverManager.getConnection(this.getProtocolString() + ";create=false", this.storeConfig.userName, this.storeConfig.password);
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
		// Derby reports a completed shutdown by throwing SQLException, which reaches the caller.
		DriverManager.getConnection(this.getProtocolString() + ";shutdown=true", this.storeConfig.userName, this.storeConfig.password);
	}

	/**
	 * Runs on the cached connection, so a connection must already be open. Once the schema is
	 * found the result is cached. The LIKE comparison ignores case. Errors with code 40000 return
	 * the current state instead of failing.
	 */
	public boolean checkSchema() throws SQLException {
		try {
			if (!this.schemaChecked) {
				String sql = "SELECT * FROM SYS.SYSSCHEMAS where UPPER(CAST(schemaname as varchar(255))) like UPPER('" + this.storeConfig.catalog + "')";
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
		// No Backup
	}

	@Override
	public void checkpointDb(boolean defrag) throws SQLException {
		// No Checkpoint
	}
}
