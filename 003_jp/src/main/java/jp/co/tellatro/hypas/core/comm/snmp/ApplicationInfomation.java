/*
 * Reads the device's application table over SNMPv3 into three tables keyed by application ID.
 * getResponsePDU opens a session through SnmpRequest and walks the ID column plus each column
 * whose flag is set. It joins the columns by row index and closes the session in a finally block.
 * The flags must be set before the call, and the getters are read after it.
 */
package jp.co.tellatro.hypas.core.comm.snmp;

import java.util.Hashtable;
import java.util.List;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.TreeEvent;

/**
 * MFPにインストールされたアプリケーションの一覧（ID、バージョン、名前、アクティベーション状態）
 * Read by walking the application table of the device: column 1 ID, 2 version, 3 name,
 * 4 activation state, indexed by row. The table OID below is a placeholder under the reserved
 * enterprise number 0 and has to be set to the device's own table.
 */
public class ApplicationInfomation extends SnmpRequest {

	static final String APPLICATION_TABLE = "1.3.6.1.4.1.0.1.1"; //$NON-NLS-1$

	private boolean appVer;
	private boolean appName;
	private boolean appActState;
	/**
	 * Every ID read gets a version entry, empty when versions are off or the row has none; names
	 * and activation states hold only rows that had a value.
	 */
	private Hashtable<String, String> appIDVers = new Hashtable<String, String>();
	private Hashtable<String, String> appIDNames = new Hashtable<String, String>();
	private Hashtable<String, String> appIDActs = new Hashtable<String, String>();

	public void setAppVer(boolean appVer) {
		this.appVer = appVer;
	}

	public void setAppName(boolean appName) {
		this.appName = appName;
	}

	public void setAppActState(boolean appActState) {
		this.appActState = appActState;
	}

	/**
	 * 一覧を読む。IDは常に読み、バージョン表のキーになる（バージョンを読まない場合は値が空文字）。
	 * @throws Exception 応答がない、または報告PDUが返った場合
	 */
	public void getResponsePDU(String snmpUser, String snmpPassword, String ipAddress, int timeout, int retries) throws Exception {
		try {
			open(snmpUser, snmpPassword, ipAddress, timeout, retries);
			Hashtable<OID, String> ids = readColumn(1);
			Hashtable<OID, String> versions = appVer ? readColumn(2) : new Hashtable<OID, String>();
			Hashtable<OID, String> names = appName ? readColumn(3) : new Hashtable<OID, String>();
			Hashtable<OID, String> acts = appActState ? readColumn(4) : new Hashtable<OID, String>();
			// Columns are joined by row index, not by walk order; two rows with the same ID leave
			// whichever Hashtable iteration reaches last.
			for (OID row : ids.keySet()) {
				String id = ids.get(row);
				appIDVers.put(id, versions.containsKey(row) ? versions.get(row) : ""); //$NON-NLS-1$
				if (names.containsKey(row)) {
					appIDNames.put(id, names.get(row));
				}
				if (acts.containsKey(row)) {
					appIDActs.put(id, acts.get(row));
				}
			}
		} finally {
			close();
		}
	}

	private Hashtable<OID, String> readColumn(int column) throws Exception {
		OID oid = new OID(APPLICATION_TABLE + "." + column); //$NON-NLS-1$
		Hashtable<OID, String> values = new Hashtable<OID, String>();
		List<TreeEvent> events = walk(oid);
		for (TreeEvent event : events) {
			VariableBinding[] bindings = event.getVariableBindings();
			if (bindings == null) {
				continue;
			}
			for (int i = 0; i < bindings.length; i++) {
				// Strips the column prefix from the returned OID, so for a column OID C the
				// binding C.7 becomes row 7.
				OID row = new OID(bindings[i].getOid().getValue(), oid.size(), bindings[i].getOid().size() - oid.size());
				values.put(row, bindings[i].getVariable().toString());
			}
		}
		return values;
	}

	public Hashtable<String, String> getAppIDVers() {
		return appIDVers;
	}

	public Hashtable<String, String> getAppIDNames() {
		return appIDNames;
	}

	public Hashtable<String, String> getAppIDActs() {
		return appIDActs;
	}
}
