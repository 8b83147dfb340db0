package jp.co.tellatro.hypas.core.comm.snmp;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;

/**
 * SNMPv3の資格確認
 * The SNMPv3 user is verified by reading sysDescr.0; the MFP login is kept for the request.
 */
public class UserInformation extends SnmpRequest {

	private String useridMfp;
	private String passwordMfp;
	private boolean authState = false;

	public void setUseridMfp(String useridMfp) {
		this.useridMfp = useridMfp;
	}

	public void setPasswordMfp(String passwordMfp) {
		this.passwordMfp = passwordMfp;
	}

	/**
	 * 要求を送る
	 * @throws Exception 応答がない、または報告PDUが返った場合
	 */
	public void getResponsePDU(String snmpUser, String snmpPassword, String ipAddress, int timeout, int retries) throws Exception {
		authState = false;
		try {
			open(snmpUser, snmpPassword, ipAddress, timeout, retries);
			PDU response = get(SnmpConstants.sysDescr);
			authState = response.getErrorStatus() == PDU.noError;
		} finally {
			close();
		}
	}

	/**
	 * 認証できたかどうか
	 */
	public boolean isAuthState() {
		return authState;
	}
}
