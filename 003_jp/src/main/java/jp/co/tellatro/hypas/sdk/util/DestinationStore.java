package jp.co.tellatro.hypas.sdk.util;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 宛先MFPの保存（MfpList単位）
 * Works on the same database as the core store; each row of the core list (serial, activation
 * key, MFP name, IP address, SNMPv3 user, SNMPv3 password, MFP user, MFP password, comment) is
 * grouped into one MfpList per serial number.
 */
public class DestinationStore extends jp.co.tellatro.hypas.core.exports.install.DestinationStore {

	/**
	 * 宛先一覧を返す
	 * @return MfpListのリスト
	 * @throws SQLException
	 */
	public ArrayList getDestinationList() throws SQLException {
		// Rows are grouped by comparing with the previous row only, so rows of one serial must be
		// adjacent. Example: (S1,K1),(S1,K2),(S2,null) give S1 with two applications and S2 with
		// none.
		ArrayList rows = super.getDestinationList();
		ArrayList list = new ArrayList();
		MfpList mfp = null;
		for (int i = 0; i < rows.size(); i++) {
			ArrayList row = (ArrayList) rows.get(i);
			String serialNo = (String) row.get(0);
			if (mfp == null || !mfp.getSerialNo().equals(serialNo)) {
				mfp = new MfpList(serialNo, (String) row.get(2), (String) row.get(3),
						(String) row.get(4), (String) row.get(5), (String) row.get(6),
						(String) row.get(7), new ArrayList<ApplicationList>());
				list.add(mfp);
			}
			// Column 1 is the activation key and column 8 the comment; a null key means the MFP
			// has no application, leaving its list empty.
			if (row.get(1) != null) {
				mfp.getApplication().add(new ApplicationList((String) row.get(1), (String) row.get(8)));
			}
		}
		return list;
	}

	/**
	 * 宛先を追加する（コミットはしない）
	 * @param mfp 宛先
	 * @throws SQLException
	 */
	public void addDestination(MfpList mfp) throws SQLException {
		insertMfpList(mfp.getSerialNo(), mfp.getMfpName(), mfp.getIpAddress(),
				mfp.getSnmpv3UserName(), mfp.getSnmpv3Pw(), mfp.getMfpUserName(), mfp.getMfpPw());
		insertApplications(mfp);
	}

	/**
	 * 宛先を更新する（コミットはしない）
	 * @param oldMfp 更新前の宛先
	 * @param newMfp 更新後の宛先
	 * @throws SQLException
	 */
	public void updateDestination(MfpList oldMfp, MfpList newMfp) throws SQLException {
		// The serial may change: the row is found by the old serial, and applications are deleted
		// under the old serial and reinserted under the new one.
		updateMfpList(newMfp.getSerialNo(), newMfp.getMfpName(), newMfp.getIpAddress(),
				newMfp.getSnmpv3UserName(), newMfp.getSnmpv3Pw(), newMfp.getMfpUserName(),
				newMfp.getMfpPw(), oldMfp.getSerialNo());
		deleteApplicationListBySerialNo(oldMfp.getSerialNo());
		insertApplications(newMfp);
	}

	private void insertApplications(MfpList mfp) throws SQLException {
		ArrayList applications = mfp.getApplication();
		// A null application list inserts only the MFP row.
		if (applications == null) {
			return;
		}
		for (int i = 0; i < applications.size(); i++) {
			ApplicationList application = (ApplicationList) applications.get(i);
			insertApplicationList(mfp.getSerialNo(), application.getActivationKey(), application.getComment());
		}
	}
}
