package components.snmp;

import components.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base for one SNMP get/set: holds the target, the ordered list of PDUs to send, and per-request
 * retry and timeout settings. Subclasses supply the session lifecycle.
 */
public abstract class SnmpRequest {
	private String target;
	/**
	 * Only real OIDs go in here; names starting with "@" are instructions and never enter this
	 * list.
	 */
	private List<SnmpPDU> pduList = new ArrayList<SnmpPDU>();
	protected boolean broadcast = false;
	protected MibTranslator mibTranslator;
	protected SnmpConfiguration config;
	protected byte[] engineId;

	/**
	 * Overwritten from the configuration by subclasses such as SnmpRequestWebNMS.
	 */
	protected int maxRetries = 2;
	protected int timeout = 0;

	protected boolean enableDebug = false;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SnmpRequest [");
		if (target != null) {
			builder.append("target=");
			builder.append(target);
			builder.append(", ");
		}
		builder.append("broadcast=");
		builder.append(broadcast);
		builder.append(", ");
		if (pduList != null) {
			builder.append("pduList=");
			builder.append(pduList);
			builder.append(", ");
		}
		if (config != null) {
			builder.append("config=");
			builder.append(config);
			builder.append(", ");
		}
		if (engineId != null) {
			builder.append("engineId=");
			builder.append(Arrays.toString(engineId));
		}
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Resolves on each call; returns null when the target cannot be resolved.
	 */
	public synchronized String getTargetIP() {
		return SnmpUtils.getIPAddress(target);
	}

	public synchronized String getTargetHostname() {
		return SnmpUtils.getHostname(target);
	}

	public synchronized SnmpConfiguration getConfig() {
		return config;
	}

	public synchronized String getTarget() {
		return target;
	}

	public synchronized void setTarget(String target) throws SnmpException {
		this.target = target;
	}

	/**
	 * Returns the live list, so callers that modify it change this request.
	 */
	public synchronized List<SnmpPDU> getPduList() {
		return pduList;
	}

	public synchronized byte[] getEngineId() {
		return engineId;
	}

	public synchronized void setEngineId(byte[] engineId) throws SnmpException {
		this.engineId = engineId;
	}

	public synchronized boolean isBroadcast() {
		return broadcast;
	}

	public synchronized void setBroadcast(boolean broadcast) {
		this.broadcast = broadcast;
	}

	public synchronized MibTranslator getMibTranslator() {
		return mibTranslator;
	}

	// adds the name or number value to the list of oids without a type and
	// value
	public synchronized String addOID(String oid) {
		return addOIDValue(oid, null, null);
	}

	// does and returns the same as addOID but searches for the oid number
	// first before adding
	public synchronized String addOID2(String oid) {
		return addOIDValue2(oid, null, null);
	}

	// adds the name or number value to the list of oids without a type and
	// value
	public synchronized String addOID(String oid, String walkRoot) {
		// A null or blank walk root falls back to the OID itself, so the PDU's root always equals
		// something non-null.
		if (StringUtils.isNullOrEmpty(walkRoot)) {
			return addOIDValue(oid, null, null, oid);
		}

		return addOIDValue(oid, null, null, walkRoot);
	}

	public synchronized int getTimeout() {
		return timeout;
	}

	public synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public synchronized int getMaxRetries() {
		return maxRetries;
	}

	public synchronized boolean isEnableDebug() {
		return enableDebug;
	}

	public synchronized void setEnableDebug(boolean enableDebug) {
		this.enableDebug = enableDebug;
	}

	public synchronized void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	// adds the name or number value to the list of oids with a type and value
	public synchronized String addOIDValue(String oid, String value,
			String valueType) {
		return addOIDValue(oid, value, valueType, oid);
	}

	// does and returns the same as addOIDValue but searches for the oid number
	// first before adding
	public synchronized String addOIDValue2(String oid, String value,
			String valueType) {
		return addOIDValue2(oid, value, valueType, oid);
	}

	// adds the name or number value to the list of oids with a type and value
	public synchronized String addOIDValue(String oid, String value,
			String valueType, String walkRoot) {
		// Null or blank OIDs are ignored and yield "" rather than a PDU.
		if (SnmpUtils.isNullOrEmpty(oid)) {
			return "";
		}

		SnmpPDU pdu = new SnmpPDU();
		pdu.setOid(oid);
		// Starts as the raw text so "@" instructions, and requests without a translator, still
		// report something as their number.
		pdu.setOidNumber(oid);
		// this oid is an instruction oid not an actual oid and is not to be
		// sent to the card
		if (!oid.startsWith("@")) {
			if (mibTranslator != null) {
				pdu.setOidNumber(mibTranslator.translateToNumbers(oid));
			}
			if (mibTranslator != null) {
				pdu.setOidName(mibTranslator.translateToNames(oid));
			}
			pduList.add(pdu);
		}
		// The walk root is translated separately, so a PDU can sit under a root given by name
		// while its own OID is numeric.
		if (walkRoot != null) {
			pdu.setRootOid(walkRoot);
			pdu.setRootOidNumber(walkRoot);
			if (!walkRoot.startsWith("@")) {
				if (mibTranslator != null) {
					pdu.setRootOidNumber(mibTranslator.translateToNumbers(walkRoot));
				}
				if (mibTranslator != null) {
					pdu.setRootOidName(mibTranslator.translateToNames(walkRoot));
				}
			}
		}
		if (value != null) {
			pdu.setValue(value);
		}
		if (valueType != null) {
			pdu.setValueType(valueType);
		}

		// For an "@" OID, or with no translator, this is the OID text as passed in.
		return pdu.getOidNumber();
	}

	// does and returns the same as addOIDValue but searches for the oid number
	// first before adding
	public synchronized String addOIDValue2(String oid, String value,
			String valueType, String walkRoot) {
		if (SnmpUtils.isNullOrEmpty(oid)) {
			return "";
		}
		String oidNumber = oid;
		String oidName = "";
		SnmpPDU pdu = null;

		// this oid is an instruction oid not an actual oid and is not to be
		// sent to the card
		if (!oid.startsWith("@")) {

			if (mibTranslator != null) {
				oidNumber = mibTranslator.translateToNumbers(oid);
			}
			if (mibTranslator != null) {
				oidName = mibTranslator.translateToNames(oid);
			}

			// check the list for the oid
			for (SnmpPDU fpdu : pduList) {
				// Without a translator oidNumber stays the OID text, so the match compares against
				// the OID as passed in.
				if (fpdu.getOidNumber().equals(oidNumber)) {
					pdu = fpdu;
					break;
				}
			}

			if (pdu == null) {
				pdu = new SnmpPDU();
				pdu.setOid(oid);
				pdu.setOidNumber(oidNumber);
				pdu.setOidName(oidName);
				pduList.add(pdu);
			}
		}
		// instruction oids are kept out of the list but still get a pdu
		if (pdu == null) {
			pdu = new SnmpPDU();
			pdu.setOid(oid);
			pdu.setOidNumber(oid);
		}
		if (walkRoot != null) {
			pdu.setRootOid(walkRoot);
			pdu.setRootOidNumber(walkRoot);
			if (!walkRoot.startsWith("@")) {
				if (mibTranslator != null) {
					pdu.setRootOidNumber(mibTranslator.translateToNumbers(walkRoot));
				}
				if (mibTranslator != null) {
					pdu.setRootOidName(mibTranslator.translateToNames(walkRoot));
				}
			}
		}
		if (value != null) {
			pdu.setValue(value);
		}
		if (valueType != null) {
			pdu.setValueType(valueType);
		}

		return pdu.getOidNumber();
	}

	// adds the name or number value to the list of oids with a type and byte
	// value
	public synchronized String addOIDValueByte(String oid, byte[] value,
			String valueType) {
		return addOIDValueByte(oid, value, valueType, oid);
	}

	// adds the name or number value to the list of oids with a type and byte
	// value
	public synchronized String addOIDValueByte(String oid, byte[] value,
			String valueType, String walkRoot) {
		if (SnmpUtils.isNullOrEmpty(oid)) {
			return "";
		}

		SnmpPDU pdu = new SnmpPDU();
		pdu.setOid(oid);
		pdu.setOidNumber(oid);
		// this oid is an instruction oid not an actual oid and is not to be
		// sent to the card
		if (!oid.startsWith("@")) {
			if (mibTranslator != null) {
				pdu.setOidNumber(mibTranslator.translateToNumbers(oid));
			}
			if (mibTranslator != null) {
				pdu.setOidName(mibTranslator.translateToNames(oid));
			}
			pduList.add(pdu);
		}
		if (walkRoot != null) {
			pdu.setRootOid(walkRoot);
			pdu.setRootOidNumber(walkRoot);
			if (!walkRoot.startsWith("@")) {
				if (mibTranslator != null) {
					pdu.setRootOidNumber(mibTranslator.translateToNumbers(walkRoot));
				}
				if (mibTranslator != null) {
					pdu.setRootOidName(mibTranslator.translateToNames(walkRoot));
				}
			}
		}
		if (value != null) {
			pdu.setByteValue(value);
		}
		if (valueType != null) {
			pdu.setValueType(valueType);
		}

		return pdu.getOidNumber();
	}

	// clear out all the oids and values that have been added to this request
	public synchronized void resetOIDs() {
		// Clears the shared list in place, so anyone holding getPduList() sees it empty too.
		getPduList().clear();
	}

	public abstract void openSession(boolean write) throws SnmpException;

	public abstract void closeSession();

	public abstract void interruptSession();
}
