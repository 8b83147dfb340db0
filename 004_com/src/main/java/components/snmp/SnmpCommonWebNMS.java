/*
 * Copies a response from the WebNMS SNMP library into the package's SnmpResult. It also converts
 * version, trap-type, privacy and authentication codes between the library's numbers and the
 * package's enums. generateResultFromPDU first fills the result's header, then either adds one
 * SnmpPDU per variable binding or records the response's error status. All members are static and
 * hold no state.
 */
package components.snmp;

import com.adventnet.snmp.mibs.MibOperations;

import java.util.Enumeration;

/**
 * Class with static methods to help translate from Common SNMP Types to WebNMS SNMP Types 
 *
 */
class SnmpCommonWebNMS {
	
	/**
	 * A non-null translator must be a MibTranslatorWebNMS, because its MIB operations are read
	 * through a cast. A null translator skips OID name and number translation and lets each
	 * binding format its own tag string.
	 */
	public static void generateResultFromPDU(com.adventnet.snmp.snmp2.SnmpPDU res_pdu, SnmpResult result, MibTranslator mibTranslator) throws SnmpException{
		MibOperations mibOps=null;
		if(mibTranslator!=null)
			mibOps=((MibTranslatorWebNMS) mibTranslator).mibOps;
		
		result.setRequests(res_pdu.getReqid());
		result.setCommunity(res_pdu.getCommunity());
		result.setVersion(SnmpCommonWebNMS.translateSnmpVersion(res_pdu.getVersion()));
		result.setSessionId(res_pdu.getProtocolOptions().getSessionId());
		String[] sessionSplit=result.getSessionId().split(":");
		result.setAgentIp(sessionSplit[0]);
		
		// 0 = SNMPv1, 1 = SNMPv2c, 3 = SNMPv3
		if (res_pdu.getVersion() == 0) {
			// A zero error status means success: each binding becomes an SnmpPDU keyed by its OID,
			// and the method returns without setting any error.
			if (res_pdu.getErrstat() == 0) {
				Enumeration<?> e = res_pdu.getVariableBindings().elements();
				while (e.hasMoreElements()) {
					com.adventnet.snmp.snmp2.SnmpVarBind vb = (com.adventnet.snmp.snmp2.SnmpVarBind) (e.nextElement());
					SnmpPDU pdu=result.addPDU(vb.getObjectID().toString());
					pdu.setOid(vb.getObjectID().toString());
					if(mibTranslator!=null) pdu.setOidName(mibTranslator.translateToNames(pdu.getOid()));
					if(mibTranslator!=null) pdu.setOidNumber(mibTranslator.translateToNumbers(pdu.getOid()));
					
					pdu.setValueType(vb.getVariable().getTypeString());
					pdu.setValue(vb.getVariable().toString());
					pdu.setByteValue(vb.getVariable().toBytes());
					pdu.setObjectValue(vb.getVariable().getVarObject());
					pdu.setRequestId(res_pdu.getReqid());
					if(mibOps!=null)
						pdu.setTagString(mibOps.toTagString(vb));
					else
						pdu.setTagString(vb.toTagString());
					
				}
				return;
			} else {
				// A non-zero status adds no PDUs. The code is narrowed to a byte for the message
				// lookup, and the method ends normally instead of throwing.
				result.setErrorCode(res_pdu.getErrstat());
				result.setError(com.adventnet.snmp.snmp2.SnmpException.exceptionString((byte)res_pdu.getErrstat()));
			}
		} else if (res_pdu.getVersion() == 1
				|| res_pdu.getVersion() == 3) {
			if (res_pdu.getErrstat() == 0) { 
				Enumeration<?> e = res_pdu.getVariableBindings().elements(); 
				while (e.hasMoreElements()) {
					int error = 0;
					com.adventnet.snmp.snmp2.SnmpVarBind vb = (com.adventnet.snmp.snmp2.SnmpVarBind) (e.nextElement()); 
					// A binding with a non-zero error index gets no SnmpPDU; its message goes on
					// the result and the loop moves on to the next binding.
					if ((error = vb.getErrindex()) != 0) {						
						result.setError(com.adventnet.snmp.snmp2.SnmpException.exceptionString((byte)error));	
						continue;
					}
					
					SnmpPDU pdu=result.addPDU(vb.getObjectID().toString());					
					pdu.setOid(vb.getObjectID().toString());
					if(mibTranslator!=null) pdu.setOidName(mibTranslator.translateToNames(pdu.getOid()));
					if(mibTranslator!=null) pdu.setOidNumber(mibTranslator.translateToNumbers(pdu.getOid()));
					pdu.setValueType(vb.getVariable().getTypeString());
					pdu.setValue(vb.getVariable().toString());
					pdu.setByteValue(vb.getVariable().toBytes());
					pdu.setObjectValue(vb.getVariable().getVarObject());	
					pdu.setRequestId(res_pdu.getReqid());
					if(mibOps!=null)
						pdu.setTagString(mibOps.toTagString(vb));
					else
						pdu.setTagString(vb.toTagString());
					
				}	
				return;
			} else {				
				result.setErrorCode(res_pdu.getErrstat());
				result.setError(com.adventnet.snmp.snmp2.SnmpException.exceptionString((byte)res_pdu.getErrstat()));
			}
		} else {
			// Header fields set above stay on the result even when the version is rejected here.
			throw new SnmpException("Invalid Version Number");
		}
	}
	
	/**
	 * Unknown numbers fall back to V1, so translateSnmpVersion(2) returns V1.
	 */
	static public SnmpVersionEnum translateSnmpVersion(int version){
		switch(version){
		case 0: return SnmpVersionEnum.V1;
		case 1: return SnmpVersionEnum.V2c;
		case 3: return SnmpVersionEnum.V3;
		default: return SnmpVersionEnum.V1;
		} 
	}
	
	/**
	 * V2c, V2c_V1 and any value reaching the default branch all map to 1.
	 */
	static public byte translateSnmpVersion(SnmpVersionEnum version){
		switch(version){
		
		case V1: 	return 0;
		case V2c: 	return 1;
		case V2c_V1: 	return 1;
		case V3: 	return 3;
		default: 	return 1;
		} 
	}
	
	/**
	 * The cases are the PDU tags as signed Java bytes, so 0xA4 (164) becomes 164 - 256 = -92. Any
	 * other tag counts as V1.
	 */
	static public SnmpTrapReceiver.SnmpTrapVersion translateSnmpTrapVersion(int trapVersion){
		switch(trapVersion){
		case -92: return SnmpTrapReceiver.SnmpTrapVersion.V1; 	// Trap-PDU tag (0xA4)
		case -89: return SnmpTrapReceiver.SnmpTrapVersion.V2; 	// SNMPv2-Trap-PDU tag (0xA7)
		default: return SnmpTrapReceiver.SnmpTrapVersion.V1;
		}
	}
	
	/**
	 * NO_PRIV and the default branch return the same code.
	 */
	static public int translatePrivProtocol(PrivacyProtocolEnum proto){
		switch(proto){
		
		case CBC_DES: 		return 0x32;
		case CFB_AES_128: 	return 0x31;
		case CFB_AES_192: 	return 0x30;
		case CFB_AES_256: 	return 0x2F;
		case CBC_3DES: 		return 0x2E;
		case NO_PRIV: 		return 0x33;
		default: 			return 0x33;
		} 
	}
	
	/**
	 * NO_AUTH and the default branch return the same code.
	 */
	static public int translateAuthProtocol(AuthenticationProtocolEnum proto){
		switch(proto){
		
		case MD5_AUTH: 	return 0x15;
		case SHA_AUTH: 	return 0x16;
		case NO_AUTH: 	return 0x14;
		default: 		return 0x14;
		}
	}
	
	
}
