/*
 * Connects the application to an HSQLDB database kept in files under the configured path, and runs
 * its maintenance commands (shutdown, checkpoint, backup, table truncation) over one cached shared
 * connection. The JDBC URL is built in getProtocolString, which on its first call also renames
 * older database files to the fixed base name "db". Callers get the shared connection from
 * getConnection or createDatabase, or a separate one from getNewConnection. The maintenance
 * methods use the shared field directly, so one of those two must have opened it first.
 */
package components.common.store;

import components.common.log.LogManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DataStoreHSQLEmbedded extends DataStore {
	/**
	 * Opaque holder set and read through setIdManager and getIdManager; this class never uses it.
	 */
	private Object idManager;
	/**
	 * Makes the file renaming in getProtocolString run once per instance instead of on every URL
	 * build.
	 */
	private boolean fixDone = false;
	
	DataStoreHSQLEmbedded(){
		// These are set as JVM-wide system properties before any connection is opened.
		System.setProperty("hsqldb.reconfig_logging", "false");
		System.setProperty("hsqldb.applog", "0");
		System.setProperty("hsqldb.sqllog", "0");
		
		// Values handed to the DataStore base class; supportsShutdown and supportsBackup tell it
		// that shutdownDb and backupDatabase do real work here.
		trueValue = "true";
		falseValue = "false";
		supportsShutdown = true;
		supportsBackup = true;
		embeddedPath = "/hsql";
	}

	@Override
	public void createDatabase() throws SQLException {
		try {
			this.connection = DriverManager.getConnection(getProtocolString() + ";create=true",
                    storeConfig.userName, storeConfig.password);
			// Resetting the flag makes the next checkSchema query the new database again instead
			// of returning a cached result.
			this.schemaChecked = false;
		} catch (SQLException e) {
			throw new SQLException(e);
		}
		
	}

	@Override
	public String getProtocolString() {
		// The renaming must happen before the URL is used, so that older files are found under the
		// "db" name.
		if(!fixDone){
			fixBrandNames("simpleclicks");
			fixBrandNames("fleetadmin");
			fixBrandNames("sequicount");
			fixDone = true;
		}
		// With path "/data" the URL starts "jdbc:hsqldb:file:/data/hsql/db" and is followed by the
		// fixed property list.
		StringBuilder sb = new StringBuilder("jdbc:hsqldb:file:");
		sb.append(storeConfig.path + embeddedPath);
		sb.append("/" + "db");
		sb.append(";hsqldb.log_data=true");
		sb.append(";hsqldb.default_table_type=cached");
		sb.append(";hsqldb.log_size=50");
		sb.append(";hsqldb.write_delay=false");
		sb.append(";default_schema=true");
		sb.append(";shutdown=true");
		sb.append(";hsqldb.full_log_replay=false");		
		return sb.toString();							
	}
	
	/**
	 * Each file "<brandName>.<ext>" in the hsql folder is renamed to "db.<ext>" if it exists, for
	 * seven extensions. The folder is written out here rather than taken from embeddedPath.
	 */
	private void fixBrandNames(String brandName){
		File f = new File(storeConfig.path + "/hsql/" + brandName + ".data");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.data"));
		}
		f = new File(storeConfig.path + "/hsql/" + brandName + ".log");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.log"));
		}		
		f = new File(storeConfig.path + "/hsql/" + brandName + ".properties");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.properties"));
		}					
		f = new File(storeConfig.path + "/hsql/" + brandName + ".backup");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.backup"));
		}		
		f = new File(storeConfig.path + "/hsql/" + brandName + ".script");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.script"));
		}
		f = new File(storeConfig.path + "/hsql/" + brandName + ".tmp");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.tmp"));
		}
		f = new File(storeConfig.path + "/hsql/" + brandName + ".lck");
		if (f.exists()) {
			f.renameTo(new File(storeConfig.path + "/hsql/db.lck"));
		}
	}

	
	@Override
	public Connection getConnection() throws SQLException {
		// Opens the connection on the first call only and keeps it for later callers.
		if(connection == null){
			try {
				this.connection = DriverManager.getConnection(getProtocolString() + ";ifexists=false",
	                    storeConfig.userName, storeConfig.password);
			} catch (SQLException e) {
				throw new SQLException(e);
			}	
		}
		return this.connection;
	}

	@Override
	public Connection getNewConnection() throws SQLException {
		Connection connection = null;
		try {
			// The caller owns this connection: it is not stored in the field and has to be closed
			// by whoever asked for it.
			connection = DriverManager.getConnection(getProtocolString() + ";create=false",
                    storeConfig.userName, storeConfig.password);
		} catch (SQLException e) {
			throw new SQLException(e);
		}	
		return connection;
	}

	@Override
	public void shutdownDb() throws SQLException {
	    String sql = "SHUTDOWN COMPACT;";
	    Statement stmt = connection.createStatement();
	    stmt.execute(sql);		
	}
	
	@Override
	public void checkpointDb(boolean defrag) throws SQLException {
	    String sql = "CHECKPOINT";
	    if(defrag){
	    	sql += " DEFRAG";
	    }
	    Statement stmt = connection.createStatement();
	    stmt.execute(sql);		
	}

	@Override
	public void clearStoreTable(String tableName) throws Exception{
		LogManager.logger.getLog().fine("Clearing Datatable: " + tableName);
		// Builds on HSQLDB's TRUNCATE TABLE with AND COMMIT and NO CHECK.
		execStatement("truncate table " + tableName + " AND COMMIT NO CHECK");
		LogManager.logger.getLog().fine("Datatable: " + tableName + " cleared.");
	}

	@Override
	public boolean checkSchema() throws SQLException {
		try{
			if(!schemaChecked){
	    		// Compares the schema name to storeConfig.catalog without regard to case. Once a
	    		// match is found, later calls skip the query.
	    		String sql = "SELECT * FROM INFORMATION_SCHEMA.SCHEMATA where UPPER(CAST(schema_name as varchar(255)))"
	    				+ " like UPPER('" + storeConfig.catalog + "')";
	    		Statement stmt = connection.createStatement();
	    		if(stmt.executeQuery(sql).next()){
	    			schemaChecked = true;
	    		}
    		}
		}catch (SQLException e) {
			// An SQLException with error code 40000 is swallowed, and schemaChecked keeps its
			// value. Any other code is rethrown wrapped.
			if(e.getErrorCode() != 40000){
				throw new SQLException(e);
			}
		}		
		return schemaChecked;
	}

	@Override
	public void setupDb() throws SQLException {
		// no setup required
	}

	@Override
	public Object getIdManager() {
		return idManager;
	}

	@Override
	public void setIdManager(Object idManager) {
		this.idManager = idManager;
	}

	@Override
	public void backupDatabase(String backupPath) throws SQLException {
		// The path is placed inside single quotes. NOT BLOCKING lets the database keep running
		// while the backup is made.
		String sql = String.format("BACKUP DATABASE TO '%s' NOT BLOCKING", backupPath);
		Statement stmt = connection.createStatement();
		stmt.execute(sql);
	}

}
