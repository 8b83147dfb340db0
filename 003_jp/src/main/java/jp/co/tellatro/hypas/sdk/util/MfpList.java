/*
 * Holds one destination MFP: its serial number, name, IP address, SNMPv3 and MFP credentials and
 * its applications, each with a getter and setter. The serial number acts as the key in the shown
 * code: the import skips entries whose serial is already listed, and the store's update finds the
 * row to change by the old serial.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.util.ArrayList;

/**
 * 宛先MFPの登録情報（シリアル番号、名前、IPアドレス、SNMPv3とMFPの認証情報、アプリケーション）
 */
public class MfpList {

	private String serialNo;
	private String mfpName;
	private String ipAddress;
	private String snmpv3UserName;
	private String snmpv3Pw;
	private String mfpUserName;
	private String mfpPw;
	/**
	 * The list is kept by reference, so changes made through getApplication reach this object; the
	 * store's reader fills it row by row, and its writer skips a null list.
	 */
	private ArrayList<ApplicationList> application;

	public MfpList(String serialNo, String mfpName, String ipAddress,
			String snmpv3UserName, String snmpv3Pw, String mfpUserName,
			String mfpPw, ArrayList<ApplicationList> application) {
		this.serialNo = serialNo;
		this.mfpName = mfpName;
		this.ipAddress = ipAddress;
		this.snmpv3UserName = snmpv3UserName;
		this.snmpv3Pw = snmpv3Pw;
		this.mfpUserName = mfpUserName;
		this.mfpPw = mfpPw;
		this.application = application;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getMfpName() {
		return mfpName;
	}

	public void setMfpName(String mfpName) {
		this.mfpName = mfpName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSnmpv3UserName() {
		return snmpv3UserName;
	}

	public void setSnmpv3UserName(String snmpv3UserName) {
		this.snmpv3UserName = snmpv3UserName;
	}

	public String getSnmpv3Pw() {
		return snmpv3Pw;
	}

	public void setSnmpv3Pw(String snmpv3Pw) {
		this.snmpv3Pw = snmpv3Pw;
	}

	public String getMfpUserName() {
		return mfpUserName;
	}

	public void setMfpUserName(String mfpUserName) {
		this.mfpUserName = mfpUserName;
	}

	public String getMfpPw() {
		return mfpPw;
	}

	public void setMfpPw(String mfpPw) {
		this.mfpPw = mfpPw;
	}

	public ArrayList<ApplicationList> getApplication() {
		return application;
	}

	public void setApplication(ArrayList<ApplicationList> application) {
		this.application = application;
	}
}
