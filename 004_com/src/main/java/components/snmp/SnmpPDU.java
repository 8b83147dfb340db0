/*
 * Holds one variable binding of an SNMP response. It stores the OID with its optional translated
 * name and number, and the value as text, raw bytes and library object. It also keeps a tag
 * string, error and request ID. SnmpCommonWebNMS fills these through setters, and the getValueAs
 * and hex helpers convert the stored value when called. Every accessor is synchronized on the
 * instance.
 */
package components.snmp;

public class SnmpPDU {
	
	private String oid;
	private String oidName;
	private String oidNumber;
	private String value;
	private String valueType;
	/**
	 * byteValue and objectValue are two views of one value: the numeric helpers read objectValue,
	 * while the float and hex helpers read byteValue.
	 */
	private byte[] byteValue;
	private Object objectValue;
	private String error;
	private String errorId;
	private String tagString;
	private String rootOid;
	private String rootOidName;
	private String rootOidNumber;
	private int requestId;
	
	// Package-private default constructor; instances are created through
	// addPDU in the SnmpResult class
	SnmpPDU(){}
	
	public SnmpPDU(String oid){
		this.oid=oid;
	}
	
	public synchronized String getError() {
		return error;
	}

	public synchronized byte[] getByteValue() {
		return byteValue;
	}

	public synchronized void setByteValue(byte[] byteValue) {
		this.byteValue = byteValue;
	}

	public synchronized String getTagString() {
		return tagString;
	}

	public synchronized void setTagString(String tagString) {
		this.tagString = tagString;
	}

	public synchronized String getErrorId() {
		return errorId;
	}
	
	public synchronized String getOid() {
		return oid;
	}

	public synchronized String getOidNumber() {
		return oidNumber;
	}

	public synchronized String getValue() {
		return value;
	}

	public synchronized String getValueType() {
		return valueType;
	}
	
	public synchronized boolean isEmpty(){
		if(value==null) return true;
		if(value.trim().equals("")) return true;
		return false;
	}
	
	/**
	 * The text value gates the call, so a null or blank value returns 0 even when objectValue is
	 * set. A String object is parsed, so "42" gives 42. Any other object is cast to Integer, so a
	 * Long object throws ClassCastException.
	 */
	public synchronized int getValueAsInt(){
		if(this.value==null) return 0;
		if(this.value.trim().equals("")) return 0;
		if(objectValue==null) return 0;
		if(objectValue instanceof String)
			return Integer.parseInt(objectValue.toString());
		
		return (Integer)objectValue;
	}
	
	/**
	 * Returns defaultValue in the same empty cases, but a non-numeric String still throws
	 * NumberFormatException instead of falling back.
	 */
	public synchronized int getValueAsInt(int defaultValue){
		if(this.value==null) return defaultValue;
		if(this.value.trim().equals("")) return defaultValue;
		if(objectValue==null) return defaultValue;
		if(objectValue instanceof String)
			return Integer.parseInt(objectValue.toString());
		return (Integer)objectValue;
	}
	
	/**
	 * Once the text value is non-blank, objectValue is cast straight to Integer; String objects
	 * are not parsed here.
	 */
	public synchronized int getHexValueAsInt(){
		if(this.value==null) return 0;
		if(this.value.trim().equals("")) return 0;
		return (int) ((Integer)objectValue);
	}
	
	public synchronized float getHexValueAsFloat(){
		// Any length other than 4 gives 0. The masks undo sign extension: byte 0x80 is -128, and
		// -128 << 16 is 0xFF800000, which the mask cuts to 0x00800000. Bytes 3F 80 00 00 build
		// 0x3F800000, which is 1.0f.
		if(byteValue.length!=4) return 0;
		
		// Interpret the 4 bytes as a big-endian IEEE 754 float
		int b = ((byteValue[0] << 24) & 0xFF000000) | 
				((byteValue[1] << 16) & 0xFF0000) |
				((byteValue[2] << 8) & 0xFF00) |
				((byteValue[3] << 0) & 0xFF);
		return Float.intBitsToFloat (b);
	}
	
	public synchronized boolean is4BytesValue(){
		if(byteValue.length==4)
			return true;
		return false;
	}
	
	
	/**
	 * Each byte becomes two uppercase hex digits, read as unsigned, so {0x0A, (byte)0xFF} gives
	 * "0AFF"; an empty array gives "".
	 */
	public synchronized String getHexString(){
		StringBuilder sb = new StringBuilder();

	    for (byte b : byteValue){
	        sb.append(String.format ("%02X", b));
	    }
	    return sb.toString().trim();	    
	}
	
	/**
	 * Uses longValue() instead of a cast, so both Integer and Long objects convert.
	 */
	public synchronized long getValueAsLong(){
		if(this.value==null) return 0;
		if(this.value.trim().equals("")) return 0;
		if(objectValue==null) return 0;
		if(objectValue instanceof String)
			return Long.parseLong(objectValue.toString());
		else
			return ((Number)objectValue).longValue();
	}

	public synchronized void setError(String error) {
		this.error = error;
	}

	public synchronized void setErrorId(String error) {
		this.errorId = error;
	}
	
	public synchronized void setOid(String oid) {
		this.oid = oid;
	}
	
	public synchronized void setOidNumber(String oidNo) {
		this.oidNumber = oidNo;
	}

	public synchronized void setValue(String value) {
		this.value = value;
	}

	public synchronized void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public synchronized Object getObjectValue() {
		return objectValue;
	}

	public synchronized void setObjectValue(Object objectValue) {
		this.objectValue = objectValue;
	}

	public synchronized String getOidName() {
		return oidName;
	}

	public synchronized void setOidName(String oidName) {
		this.oidName = oidName;
	}

	public synchronized int getRequestId() {
		return requestId;
	}

	public synchronized void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	
	public synchronized String getRootOid() {
		return rootOid;
	}

	public synchronized void setRootOid(String rootOid) {
		this.rootOid = rootOid;
	}

	public synchronized String getRootOidName() {
		return rootOidName;
	}

	public synchronized void setRootOidName(String rootOidName) {
		this.rootOidName = rootOidName;
	}

	public synchronized String getRootOidNumber() {
		return rootOidNumber;
	}

	public synchronized void setRootOidNumber(String rootOidNumber) {
		this.rootOidNumber = rootOidNumber;
	}

	/**
	 * Null fields are left out and requestId is always printed; the byte, object and root fields
	 * never appear.
	 */
	@Override
	public String toString(){ 
		return 
		"SnmpPDU "+ 
		"[" + 
		(oid!=null? "oid=" + oid + ", ":"")+
		(oidName!=null? "oidName=" + oidName + ", ":"")+
		(oidNumber!=null? "oidNumber=" + oidNumber + ", ":"")+
		(value!=null? "value=" + value + ", ":"")+
		(valueType!=null? "valueType=" + valueType + ", " :"")+
		(error!=null? "error=" + error + ", " :"")+
		(errorId!=null? "errorId=" + errorId + ", " :"")+
		(tagString!=null? "tagString=" + tagString + ", " :"")+
		"requestId=" + requestId +"]"; 
	} 

	
	

}
