/*
 * Connects the data store to a MySQL server without binding a database in the URL, and picks the
 * catalog later through SetDefaultSchema. The connection handling matches the other engines: one
 * cached shared connection from getConnection, and separate caller-owned ones from
 * getNewConnection. Shutdown, setup, backup and checkpoint do nothing for this engine.
 */
package components.common.store;

import components.base.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class DataStoreMySql extends DataStore {
	private Object idManager;
	
	DataStoreMySql(){
		this.embeddedPath = "";
		
		// Assigns trueString and falseString, which are different base-class fields from the
		// trueValue and falseValue set by the other engines.
		this.trueString = "true";
		this.falseString = "false";
	}

	@Override
	public void SetDefaultSchema() throws SQLException{
		try {
			// This is how the shared connection gets bound to the configured database, since the
			// URL names none.
			this.connection.setCatalog(this.storeConfig.catalog);
		} catch (SQLException e) {
			throw new SQLException(e);
		}	
	}
	
	@Override
	public void createDatabase() throws SQLException {
		// The URL names no database: the create script (createdb.mysql.sql) creates and uses it.
		this.connection = DriverManager.getConnection(getProtocolString(),
                storeConfig.userName, storeConfig.password);
	    
        // Resetting the flag makes the next checkSchema run its query again.
        this.schemaChecked = false;
	}

	@Override
	public String getProtocolString() {
		StringBuilder sb = new StringBuilder("jdbc:mysql://");
		sb.append(storeConfig.hostName);
		if(!StringUtils.isNullOrEmpty(storeConfig.port)){
			sb.append(":" + storeConfig.port);    				
		}
		
		return sb.toString();			
		
	}
	
	@Override
	public Connection getConnection() throws SQLException {
		if(connection == null){
			try {
				this.connection = DriverManager.getConnection(getProtocolString(),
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
			// The caller owns this connection. It is not cached, and it has no database selected.
			connection = DriverManager.getConnection(getProtocolString(),
                    storeConfig.userName, storeConfig.password);
		} catch (SQLException e) {
			throw new SQLException(e);
		}	
		return connection;
	}	
	
	@Override
	public void shutdownDb() throws SQLException {
	}

	@Override
	public boolean checkSchema() throws SQLException {
		try{
			if(!schemaChecked){
	    		String sql = "SELECT * FROM information_schema.SCHEMATA where UPPER(CAST(SCHEMA_NAME as char(255)))"
	    				+ " like UPPER('" + storeConfig.catalog + "')";
	    		Statement stmt = connection.createStatement();
	    		if(stmt.executeQuery(sql).next()){
	    			schemaChecked = true;
	    		}
    		}
		}catch (SQLException e) {
			// Error code 40000 is swallowed and leaves schemaChecked unchanged. Any other code is
			// rethrown wrapped.
			if(e.getErrorCode() != 40000){
				throw new SQLException(e);
			}
		}		
		return schemaChecked;
	}



	@Override
	public void setupDb() throws SQLException {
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
	}
	
	@Override
	public void checkpointDb(boolean defrag) throws SQLException {
	}
}
