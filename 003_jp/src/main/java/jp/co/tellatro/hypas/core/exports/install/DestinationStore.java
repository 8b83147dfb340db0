package jp.co.tellatro.hypas.core.exports.install;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.util.DerbyDatabase;
import jp.co.tellatro.hypas.core.util.LFUtil;
import jp.co.tellatro.hypas.core.util.ResourceInstaller;

public class DestinationStore {

	private DerbyDatabase db_;

	public DestinationStore() {
	}

	/**
	 * DB接続
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws SQLException
	 */
	public void createConnection() throws ClassNotFoundException,
			IllegalAccessException, InstantiationException, SQLException {
		// データベースパス指定
		String dbpath = (new ResourceInstaller()).getTargetPath();
		
		// MDからADMINのデータを取得
        LFUtil lf = new LFUtil();
    	String md = lf.getMDData("HYPAS", "ADMIN");

		// DB接続
		db_ = new DerbyDatabase();
		db_.setDatabasePath(dbpath);
		// The boot password comes from the "HYPAS"/"ADMIN" entry, so the database opens only if
		// that value matches the one it was created with.
		db_.setBootPassword(md);
		db_.connect();
	}

	/**
	 * DB登録一覧取得
	 * @return ArrayList
	 * @throws SQLException
	 */
	public ArrayList getDestinationList()

	throws SQLException {
		ArrayList list = new ArrayList();
		ResultSet rs = null;

		try {
			rs = db_.queryDestinationDetails();

			// Each row becomes a nine-element list in column order: serial, proxy id, status, IP
			// address, proxy, port, model, install time, application id.
			while (rs.next()) {
				String mfpSerialNo = rs.getString(1);
				String proxyId = rs.getString(2);

				String mfpStatus = rs.getString(3);
				String mfpIpadress = rs.getString(4);
				String mfpProxy = rs.getString(5);
				String mfpPort = rs.getString(6);
				String mfpModel = rs.getString(7);
				String mfpInstallTime = rs.getString(8);
				String applicationId = rs.getString(9);
				ArrayList item = new ArrayList();
				item.add(mfpSerialNo);
				item.add(proxyId);
				item.add(mfpStatus);
				item.add(mfpIpadress);
				item.add(mfpProxy);
				item.add(mfpPort);
				item.add(mfpModel);
				item.add(mfpInstallTime);
				item.add(applicationId);
				list.add(item);
			}
			// Statements are closed only after a full read; on failure the finally block closes
			// only the result set.
			db_.closeStatements();

		} catch (Exception ex) {
			// Any failure, including a missing connection, is reported as a SQLException without a
			// message or cause.
			throw new SQLException();
		} finally {
			try {
				/*
				 * 結果セットクローズ
				 */
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}

		}
		return list;
	}

	/**
	 * MFP情報登録
	 * @param mfpSerialNo
	 * @param mfpStatus
	 * @param mfpIpadress
	 * @param mfpProxy
	 * @param mfpPort
	 * @param mfpModel
	 * @param mfpInstallTime
	 * @throws SQLException
	 */
	public void insertMfpList(String mfpSerialNo, String mfpStatus,
			String mfpIpadress, String mfpProxy, String mfpPort,
			String mfpModel, String mfpInstallTime) throws SQLException {

		// Does not commit; use the Commit variant or call commit so several changes land together.
		db_.insertMfp(mfpSerialNo, mfpStatus, mfpIpadress, mfpProxy, mfpPort,
				mfpModel, mfpInstallTime);

	}

	/**
	 * MFP情報登録＋コミット
	 * @param mfpSerialNo
	 * @param mfpStatus
	 * @param mfpIpadress
	 * @param mfpProxy
	 * @param mfpPort
	 * @param mfpModel
	 * @param mfpInstallTime
	 * @throws SQLException
	 */
	public void insertCommitMfpList(String mfpSerialNo, String mfpStatus,
			String mfpIpadress, String mfpProxy, String mfpPort,
			String mfpModel, String mfpInstallTime) throws SQLException {

		insertMfpList(mfpSerialNo, mfpStatus, mfpIpadress, mfpProxy, mfpPort,
				mfpModel, mfpInstallTime);
		db_.commit();
	}

	/**
	 * 蓄積アプリケーション情報登録
	 * @param applicationId
	 * @param applicationVersion
	 * @param filePath
	 * @throws SQLException
	 */
	public void insertApplicationList(String applicationId,
			String applicationVersion, String filePath) throws SQLException {
		db_.insertApplication(applicationId, applicationVersion, filePath);
	}

	/**
	 * 蓄積アプリケーション情報登録＋コミット
	 * @param applicationId
	 * @param applicationVersion
	 * @param filePath
	 * @throws SQLException
	 */
	public void insertCommitApplicationList(String applicationId,
			String applicationVersion, String filePath) throws SQLException {
		insertApplicationList(applicationId, applicationVersion, filePath);
		db_.commit();
	}

	/**
	 * MFP情報更新
	 * @param mfpSerialNo
	 * @param mfpStatus
	 * @param mfpIpadress
	 * @param mfpProxy
	 * @param mfpPort
	 * @param mfpModel
	 * @param mfpInstallTime
	 * @param mfpBeforeSerialNo
	 * @throws SQLException
	 */
	public void updateMfpList(String mfpSerialNo, String mfpStatus,
			String mfpIpadress, String mfpProxy, String mfpPort,
			String mfpModel, String mfpInstallTime, String mfpBeforeSerialNo)
			throws SQLException {

		db_.updateMfp(mfpSerialNo, mfpStatus, mfpIpadress, mfpProxy, mfpPort,
				mfpModel, mfpInstallTime, mfpBeforeSerialNo);

	}

	/**
	 * MFP情報更新＋コミット
	 * @param mfpSerialNo
	 * @param mfpStatus
	 * @param mfpIpadress
	 * @param mfpProxy
	 * @param mfpPort
	 * @param mfpModel
	 * @param mfpInstallTime
	 * @param mfpBeforeSerialNo
	 * @throws SQLException
	 */
	public void updateCommitMfpList(String mfpSerialNo, String mfpStatus,
			String mfpIpadress, String mfpProxy, String mfpPort,
			String mfpModel, String mfpInstallTime, String mfpBeforeSerialNo)
			throws SQLException {

		updateMfpList(mfpSerialNo, mfpStatus, mfpIpadress, mfpProxy, mfpPort,
				mfpModel, mfpInstallTime, mfpBeforeSerialNo);
		db_.commit();
	}

	/**
	 * 蓄積アプリケーション更新
	 * @param applicationId
	 * @param applicationVersion
	 * @param filePath
	 * @param beforeSerialNo
	 * @throws SQLException
	 */
	public void updateApplicationList(String applicationId,
			String applicationVersion, String filePath, String beforeSerialNo)
			throws SQLException {

		// Updates stored application rows keyed by the earlier serial number, through the
		// MFP-by-serial update.
		db_.updateMfpBySerial(applicationId, applicationVersion, filePath,
				beforeSerialNo);
	}

	/**
	 * 蓄積アプリケーション更新＋コミット
	 * @param applicationId
	 * @param applicationVersion
	 * @param filePath
	 * @param beforeSerialNo
	 * @throws SQLException
	 */
	public void updateCommitApplicationList(String applicationId,
			String applicationVersion, String filePath, String beforeSerialNo)
			throws SQLException {

		updateApplicationList(applicationId, applicationVersion, filePath,
				beforeSerialNo);
		db_.commit();
	}

	/**
	 * 指定したシリアル番号の登録を削除
	 * @param mfpSerialNo
	 * @throws SQLException
	 */
	public void deleteDestinationList(String mfpSerialNo) throws SQLException {

		// Application rows for the serial are removed before the MFP row, so the MFP row goes
		// last.
		db_.deleteApplicationBySerial(mfpSerialNo);
		db_.deleteMfp(mfpSerialNo);
	}

	/**
	 * 指定したシリアル番号の登録を削除＋コミット
	 * @param mfpSerialNo
	 * @throws SQLException
	 */
	public void deleteCommitDestinationList(String mfpSerialNo)
			throws SQLException {

		deleteDestinationList(mfpSerialNo);
		db_.commit();
	}

	/**
	 * MFP情報を削除
	 * @param mfpSerialNo
	 * @throws SQLException
	 */
	public void deleteMfpList(String mfpSerialNo) throws SQLException {

		db_.deleteMfp(mfpSerialNo);
	}

	/**
	 * MFP情報を削除＋コミット
	 * @param mfpSerialNo
	 * @throws SQLException
	 */
	public void deleteCommitMfpList(String mfpSerialNo) throws SQLException {

		deleteMfpList(mfpSerialNo);
		db_.commit();
	}

	/**
	 * 蓄積アプリケーション情報を削除
	 * @param applicationSerialNo
	 * @throws SQLException
	 */
	public void deleteApplicationListBySerialNo(String applicationSerialNo)
			throws SQLException {
		db_.deleteApplicationBySerial(applicationSerialNo);
	}

	/**
	 * 蓄積アプリケーション情報を削除＋コミット
	 * @param applicationSerialNo
	 * @throws SQLException
	 */
	public void deleteCommitApplicationListBySerialNo(String applicationSerialNo)
			throws SQLException {
		deleteApplicationListBySerialNo(applicationSerialNo);
		db_.commit();
	}

	/**
	 * 登録内容を全て削除
	 * @throws SQLException
	 */
	public void restoreDefaults() throws SQLException {
		// Applications are deleted before MFPs; nothing is committed here, so the caller must call
		// commit or rollback.
		db_.deleteAllApplications();
		db_.deleteAllMfps();
	}

	/**
	 * コミット
	 * @throws SQLException
	 */
	public void commit() throws SQLException {
		db_.commit();
	}

	/**
	 * ロールバック
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		db_.rollback();
	}

	/**
	 * DBシャットダウン
	 */
	public void shutdown() {
		db_.shutdown();
	}

}
