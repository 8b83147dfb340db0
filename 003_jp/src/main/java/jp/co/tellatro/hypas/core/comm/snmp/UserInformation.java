package jp.co.tellatro.hypas.core.comm.snmp;

import org.snmp4j.PDU;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

/**
 * SNMPv3の資格確認
 * One SNMPv3 SET carries the MFP login: the MFP user and password as OctetStrings on
 * 1.3.6.1.4.1.0.2.1.0 and 1.3.6.1.4.1.0.2.2.0 (made up for this project). A refused SNMPv3 user
 * ends in SnmpRequest's exception; the device answers noError when it accepts the MFP login and
 * an error status when it refuses it.
 */
public class UserInformation extends SnmpRequest {

	private static final OID MFP_USER = new OID("1.3.6.1.4.1.0.2.1.0"); //$NON-NLS-1$
	private static final OID MFP_PASSWORD = new OID("1.3.6.1.4.1.0.2.2.0"); //$NON-NLS-1$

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
		// Reset first, so a thrown request leaves it false and no result from an earlier call
		// survives.
		authState = false;
		try {
			open(snmpUser, snmpPassword, ipAddress, timeout, retries);
			// User and password go in one SET, so the device checks them together.
			PDU response = set(new VariableBinding(MFP_USER, new OctetString(useridMfp)),
					new VariableBinding(MFP_PASSWORD, new OctetString(passwordMfp)));
			// Any error status counts as refused.
			authState = response.getErrorStatus() == PDU.noError;
		} finally {
			close();
		}
	}

	/**
	 * SNMPv3ユーザーとMFPのログインが受け付けられたかどうか
	 */
	public boolean isAuthState() {
		return authState;
	}
}
