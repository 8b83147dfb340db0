/*
 * One SNMP OID and value entry, mapped to XML by JAXB. Each constructor fills more of the fields
 * and leaves the rest null, so a written pair holds only what it was built with.
 */
package components.agent.snmp;

import components.common.mapper.StringAdapter;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/*
 * In-memory XML mapping object for list of snmp pairs
 */
@XmlRootElement
public class OidPair {
	
	public String oid;
	public String type;
	/**
	 * Only this field passes through StringAdapter when it is marshalled or unmarshalled.
	 */
	@XmlJavaTypeAdapter(StringAdapter.class)public String value;
	public String tagString;
	public String realValue;
	
	public OidPair(String oid, String value){
		this.oid = oid;
		this.value = value;
	}
	
	public OidPair(String oid, String type, String value){
		this.oid = oid;
		this.value = value;
		this.type = type;
	}
	
	public OidPair(String oid, String type, String value, String tagString){
		this.oid = oid;
		this.value = value;
		this.type = type;
		this.tagString = tagString;
	}
	
	public OidPair(String oid, String type, String value, String tagString, String realValue){
		this.oid = oid;
		this.value = value;
		this.type = type;
		this.tagString = tagString;
		this.realValue = realValue;
	}
	
	/**
	 * JAXB needs this no-argument constructor when it rebuilds pairs from XML.
	 */
	public OidPair(){}
}
