/*
 * Connects the data store to Microsoft SQL Server and supplies the SQL fragments this dialect
 * needs. The URL from getProtocolString names only server, port and instance. The database name is
 * added by getConnection and getNewConnection, while createDatabase connects to the server without
 * it so that it can create the catalog first. Schema checking, id-manager storage and the empty
 * maintenance hooks follow the same pattern as the other engines.
 */
package components.common.store;

import components.base.utils.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Implementation of a MSSql server data store
 */
public class DataStoreMsSql extends DataStore {
	private Object idManager;

	DataStoreMsSql(){
		this.embeddedPath = "";
		
		// Format patterns with a %s placeholder: lowerCaseFunc applied to a column "name" gives
		// "lower(name)", and hourFunc gives "DATEPART(hour, name)".
		this.lowerCaseFunc = "lower(%s)";
		this.upperCaseFunc = "upper(%s)";
		this.hourFunc = "DATEPART(hour, %s)";
		this.trueValue = "CAST (1 AS bit)";
		this.falseValue = "CAST (0 AS bit)";
		this.timestampFormat = "yyyy-MM-dd HH:mm:ss.SSS";
	}

	@Override
	public void SetDefaultSchema() throws SQLException{
		try {
			this.connection.setCatalog(this.storeConfig.catalog);
		} catch (SQLException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public void createDatabase() throws SQLException {
		// No databaseName is given here, because the catalog may not exist yet.
		this.connection = DriverManager.getConnection(getProtocolString() + ";create=true",
				storeConfig.userName, storeConfig.password);

		Statement createDBStm = this.connection.createStatement();
		createDBStm.execute("CREATE DATABASE " + this.storeConfig.catalog);

		// The field is closed and set to null so that getConnection below opens a new connection
		// bound to the new catalog.
		this.connection.close();
		this.connection = null;
		this.getConnection();
		this.schemaChecked = false;
	}

	@Override
	public String getProtocolString() {
		StringBuilder sb = new StringBuilder("jdbc:sqlserver://");
		sb.append(storeConfig.hostName);
		if(!StringUtils.isNullOrEmpty(storeConfig.port)){
			sb.append(":" + storeConfig.port);    				
		}
		sb.append(";integratedSecurity=false");
		if(!StringUtils.isNullOrEmpty(storeConfig.serviceName)){
			sb.append(";instanceName=" + storeConfig.serviceName);     				
		}
		return sb.toString();			
	}

	@Override
	public Connection getConnection() throws SQLException {
		if(connection == null){
			try {
				this.connection = DriverManager.getConnection(getProtocolString() + ";databaseName="+ storeConfig.catalog,
						storeConfig.userName, storeConfig.password);
				Statement stmt = connection.createStatement();
				// A failure while setting the date format is ignored, so the connection is still
				// returned.
				try {
					stmt.execute("set dateformat YMD;");					//set system date format to our format
				}catch(Exception ex){
				}
				connection.commit();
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
			// databaseName is set here, so new connections are bound to the configured
			// catalog.
			connection = DriverManager.getConnection(getProtocolString() + ";databaseName=" + storeConfig.catalog,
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
				Statement stmt = this.connection.createStatement();
				if(stmt.executeQuery(sql).next()){
					schemaChecked = true;
				}
			}
		}catch (SQLException e) {
			// Error code 40000 is swallowed and leaves schemaChecked unchanged. Other codes are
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
