/*
 * Stand-in for the library's database access type (com.adventnet.utils.DatabaseOperations).
 */
package com.adventnet.utils;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface DatabaseOperations {

	void connectDB(String driver, String url, String user, String password) throws SQLException, ClassNotFoundException;

	ResultSet queryDB(String query) throws SQLException;

	int updateDB(String update) throws SQLException;

	void closeDB() throws SQLException;
}
