/*
 * Keeps MFP destinations and their application entries in an embedded, encrypted Derby database.
 * setDatabasePath and setBootPassword must be called before connect, which opens the database with
 * auto-commit off and creates the two tables when they are missing. Every insert, update and
 * delete runs through update as a prepared statement and stays uncommitted until commit, so a
 * caller groups its changes and then calls commit or rollback. queryDestinationDetails keeps its
 * statement open so the returned rows can be read, closeStatements releases it, and shutdown
 * discards uncommitted work and stops the database.
 */
package jp.co.tellatro.hypas.core.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * 宛先MFPを保存する暗号化Derbyデータベース
 * Tables: APP.MFP_MST (serial, name, IP address, SNMPv3 user/password, MFP user/password) and
 * APP.APPLICATION_MST (serial, activation key, comment). They are created on first connect.
 */
public class DerbyDatabase {

	/**
	 * connect loads this class by name so the embedded driver is registered with DriverManager
	 * before the first jdbc:derby: URL is opened.
	 */
	private static final String DRIVER = "org.apache.derby.jdbc.EmbeddedDriver"; //$NON-NLS-1$
	/**
	 * Column order matches the seven placeholders and the argument order used by insertMfp.
	 */
	private static final String MFP_COLUMNS = "SERIAL_NO,MFP_NAME,IP_ADDRESS,SNMPV3_USER_NAME,SNMPV3_PASSWORD,MFP_USER_NAME,MFP_PASSWORD"; //$NON-NLS-1$

	private String databasePath;
	/**
	 * Passed as the Derby bootPassword property; together with dataEncryption it encrypts a newly
	 * created database, and reopening that database needs the same value.
	 */
	private String bootPassword;
	private Connection conn = null;
	/**
	 * Statement behind the last ResultSet from queryDestinationDetails, kept open until
	 * closeStatements because closing a statement also closes its result set.
	 */
	private Statement query = null;

	public void setDatabasePath(String databasePath) {
		this.databasePath = databasePath;
	}

	public void setBootPassword(String bootPassword) {
		this.bootPassword = bootPassword;
	}

	/**
	 * 接続する（無い場合はデータベースとテーブルを作成する）
	 */
	public void connect() throws ClassNotFoundException, SQLException {
		Class.forName(DRIVER);
		Properties props = new Properties();
		// With create=true Derby creates the database at databasePath when it does not exist yet,
		// instead of failing.
		props.put("create", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("dataEncryption", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("bootPassword", bootPassword); //$NON-NLS-1$
		conn = DriverManager.getConnection("jdbc:derby:" + databasePath, props); //$NON-NLS-1$
		// With auto-commit off, nothing done here or in later updates is durable until commit, and
		// shutdown rolls back whatever is still pending.
		conn.setAutoCommit(false);
		// SERIAL_NO is the primary key, so inserting a second MFP with the same serial throws
		// SQLException.
		createTable("MFP_MST", "CREATE TABLE APP.MFP_MST (SERIAL_NO VARCHAR(64) NOT NULL PRIMARY KEY, MFP_NAME VARCHAR(255), IP_ADDRESS VARCHAR(64), " //$NON-NLS-1$ //$NON-NLS-2$
				+ "SNMPV3_USER_NAME VARCHAR(255), SNMPV3_PASSWORD VARCHAR(255), MFP_USER_NAME VARCHAR(255), MFP_PASSWORD VARCHAR(255))"); //$NON-NLS-1$
		// This table has no key, so several application rows may share a serial, and each one
		// yields its own joined row in queryDestinationDetails.
		createTable("APPLICATION_MST", "CREATE TABLE APP.APPLICATION_MST (SERIAL_NO VARCHAR(64) NOT NULL, ACTIVATION_KEY VARCHAR(64), COMMENT VARCHAR(255))"); //$NON-NLS-1$ //$NON-NLS-2$
		conn.commit();
	}

	private void createTable(String name, String ddl) throws SQLException {
		// Unquoted Derby identifiers are stored in upper case, so the schema and table names
		// passed here must be upper case to match.
		ResultSet rs = conn.getMetaData().getTables(null, "APP", name, null); //$NON-NLS-1$
		boolean exists = rs.next();
		rs.close();
		if (!exists) {
			Statement stmt = conn.createStatement();
			stmt.executeUpdate(ddl);
			stmt.close();
		}
	}

	/**
	 * 宛先一覧（MFPとアプリケーションの結合）を返す。列: シリアル番号、アクティベーションキー、
	 * MFP名、IPアドレス、SNMPv3ユーザー、SNMPv3パスワード、MFPユーザー、MFPパスワード、コメント
	 */
	public ResultSet queryDestinationDetails() throws SQLException {
		query = conn.createStatement();
		// The left outer join lists every MFP, with ACTIVATION_KEY and COMMENT null when it has no
		// application row; application rows without a matching MFP are not returned.
		return query.executeQuery("SELECT m.SERIAL_NO, a.ACTIVATION_KEY, m.MFP_NAME, m.IP_ADDRESS, m.SNMPV3_USER_NAME, m.SNMPV3_PASSWORD, " //$NON-NLS-1$
				+ "m.MFP_USER_NAME, m.MFP_PASSWORD, a.COMMENT FROM APP.MFP_MST m LEFT OUTER JOIN APP.APPLICATION_MST a ON m.SERIAL_NO = a.SERIAL_NO ORDER BY m.SERIAL_NO"); //$NON-NLS-1$
	}

	public void closeStatements() throws SQLException {
		if (query != null) {
			query.close();
			// Cleared so that a repeated call does nothing.
			query = null;
		}
	}

	public void insertMfp(String serialNo, String mfpName, String ipAddress, String snmpv3UserName,
			String snmpv3Pw, String mfpUserName, String mfpPw) throws SQLException {
		update("INSERT INTO APP.MFP_MST (" + MFP_COLUMNS + ") VALUES (?,?,?,?,?,?,?)", //$NON-NLS-1$ //$NON-NLS-2$
				new String[] { serialNo, mfpName, ipAddress, snmpv3UserName, snmpv3Pw, mfpUserName, mfpPw });
	}

	public void insertApplication(String serialNo, String activationKey, String comment) throws SQLException {
		update("INSERT INTO APP.APPLICATION_MST (SERIAL_NO,ACTIVATION_KEY,COMMENT) VALUES (?,?,?)", //$NON-NLS-1$
				new String[] { serialNo, activationKey, comment });
	}

	public void updateMfp(String serialNo, String mfpName, String ipAddress, String snmpv3UserName,
			String snmpv3Pw, String mfpUserName, String mfpPw, String beforeSerialNo) throws SQLException {
		// The row is selected by beforeSerialNo, so the serial itself can be changed; if no row
		// matches, nothing changes and no error is raised.
		update("UPDATE APP.MFP_MST SET SERIAL_NO=?,MFP_NAME=?,IP_ADDRESS=?,SNMPV3_USER_NAME=?,SNMPV3_PASSWORD=?,MFP_USER_NAME=?,MFP_PASSWORD=? WHERE SERIAL_NO=?", //$NON-NLS-1$
				new String[] { serialNo, mfpName, ipAddress, snmpv3UserName, snmpv3Pw, mfpUserName, mfpPw, beforeSerialNo });
	}

	public void updateMfpBySerial(String serialNo, String activationKey, String comment, String beforeSerialNo) throws SQLException {
		// Writes APPLICATION_MST and changes every row whose serial equals beforeSerialNo.
		update("UPDATE APP.APPLICATION_MST SET SERIAL_NO=?,ACTIVATION_KEY=?,COMMENT=? WHERE SERIAL_NO=?", //$NON-NLS-1$
				new String[] { serialNo, activationKey, comment, beforeSerialNo });
	}

	public void deleteMfp(String serialNo) throws SQLException {
		// No foreign key links the tables, so deleting an MFP leaves its application rows in
		// place, and the join no longer returns them.
		update("DELETE FROM APP.MFP_MST WHERE SERIAL_NO=?", new String[] { serialNo }); //$NON-NLS-1$
	}

	public void deleteApplicationBySerial(String serialNo) throws SQLException {
		update("DELETE FROM APP.APPLICATION_MST WHERE SERIAL_NO=?", new String[] { serialNo }); //$NON-NLS-1$
	}

	public void deleteAllMfps() throws SQLException {
		update("DELETE FROM APP.MFP_MST", new String[0]); //$NON-NLS-1$
	}

	public void deleteAllApplications() throws SQLException {
		update("DELETE FROM APP.APPLICATION_MST", new String[0]); //$NON-NLS-1$
	}

	private void update(String sql, String[] values) throws SQLException {
		PreparedStatement pstmt = conn.prepareStatement(sql);
		try {
			// Parameter indexes are 1-based, so values[0] fills the first placeholder; an empty
			// array binds nothing.
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(i + 1, values[i]);
			}
			pstmt.executeUpdate();
		} finally {
			// The statement is closed even when execution fails; the failed change is not rolled
			// back here, so the caller chooses between commit and rollback.
			pstmt.close();
		}
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	/**
	 * データベースを停止する（未コミットの変更は破棄される）
	 */
	public void shutdown() {
		try {
			if (conn != null) {
				// Derby refuses to close a connection that still has an active transaction, so
				// pending work is rolled back first.
				conn.rollback();
				conn.close();
			}
			// Stops this database and releases its files; connect must be called again before
			// further use.
			DriverManager.getConnection("jdbc:derby:" + databasePath + ";shutdown=true"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			// Derby reports a completed shutdown with SQLState 08006.
			if (!"08006".equals(e.getSQLState())) { //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		// Cleared even when shutdown failed, so a later shutdown skips the rollback and the close.
		conn = null;
	}
}
