/*
 * Looks up one device record by serial number in APP.MFP_MST and returns it as an MfpList, with
 * the four credential columns passed through EsUtil. It uses a connection supplied by the caller
 * and keeps the statement it prepares in its stmt field.
 */
package jp.co.tellatro.hypas.AutoPackage.remote;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jp.co.tellatro.hypas.sdk.util.EsUtil;
import jp.co.tellatro.hypas.sdk.util.MfpList;

/**
 * Remote ツールで使用するDBなどを設定する
 */
public class DBTableMfp {

	/** DB接続 */
	private Connection conn = null;
	private Statement stmt = null;
	
	public DBTableMfp(Connection conn, Statement stmt) {
		this.conn = conn;
		this.stmt = stmt;
	}

	/**
	 * ＭＦＰの登録データを取得する
	 * @param serialNo
	 * @return
	 * @throws SQLException 
	 */
	public MfpList getMfp(String serialNo) throws SQLException {
		
		String mfpName = null;
		String ipAddress = null;
		String snmpv3UserName = null;
		String snmpv3Pw = null;
		String mfpUserName = null;
		String mfpPw = null;
		
		// データ確認
		String sql = "SELECT MFP_NAME,IP_ADDRESS,SNMPV3_USER_NAME,SNMPV3_PASSWORD,MFP_USER_NAME,MFP_PASSWORD FROM APP.MFP_MST WHERE SERIAL_NO=?";
		PreparedStatement pstmt = this.conn.prepareStatement(sql);
		pstmt.setString(1, serialNo);
		// Storing the prepared statement in stmt is what lets the stmt.close() below close it.
		this.stmt = pstmt;
		ResultSet results = pstmt.executeQuery();
		int count = 0;
		// If several rows share the serial number, each row overwrites the variables, so the last
		// row wins.
		while (results.next()) {
			int col = 0;
			count++;
			col++;
			mfpName = results.getString(col);
			col++;
			ipAddress= results.getString(col);
			
			EsUtil eu = new EsUtil();
			eu.setE1("emhsdk");
			eu.setE2("sec");
			
			// Columns 3 to 6 each go through getDData, with the key sn3 for the SNMPv3 pair and
			// mfp for the device pair.
			col++;
			snmpv3UserName = eu.getDData("sn3", results.getString(col));
			col++;
			snmpv3Pw = eu.getDData("sn3", results.getString(col));
			col++;
			mfpUserName = eu.getDData("mfp", results.getString(col));
			col++;
			mfpPw = eu.getDData("mfp", results.getString(col));
		}
		results.close();
		stmt.close();
	
		// No matching row gives null instead of an MfpList full of nulls.
		if (count == 0) {
			return null;
		}
		
		return new MfpList(serialNo, mfpName, ipAddress, snmpv3UserName, snmpv3Pw, mfpUserName, mfpPw, null);
	}
	
}
