/*
 * Stand-in for the SNMP library's JDBC database access (com.adventnet.snmp.snmp2.DatabaseOperationsImpl).
 */
package com.adventnet.snmp.snmp2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.adventnet.utils.DatabaseOperations;

public class DatabaseOperationsImpl implements DatabaseOperations {

	private Connection connection;

	public DatabaseOperationsImpl(SASClient sasClient) {
	}

	public void connectDB(String driver, String url, String user, String password) throws SQLException, ClassNotFoundException {
		Class.forName(driver);
		connection = DriverManager.getConnection(url, user, password);
	}

	public Connection getDBConnection() {
		return connection;
	}

	private Connection connection() throws SQLException {
		if (connection == null)
			throw new SQLException("Not connected");
		return connection;
	}

	public ResultSet queryDB(String query) throws SQLException {
		return connection().createStatement().executeQuery(query);
	}

	public int updateDB(String update) throws SQLException {
		try (java.sql.Statement st = connection().createStatement()) {
			return st.executeUpdate(update);
		}
	}

	public void closeDB() throws SQLException {
		if (connection != null)
			connection.close();
		connection = null;
	}
}
