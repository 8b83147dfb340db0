/*
 * Lists the POP3 and IMAP variants. Each constant carries the numeric code stored in
 * MailStoreProperties and a default port. The OBJECT shape makes Jackson write each constant as an
 * object built from its getters, instead of as its bare name. get(int) maps a stored code back to
 * its constant.
 */
package components.common.mail.store;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.common.locale.ThreadLocalizer;

import javax.xml.bind.annotation.XmlRootElement;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown=true)
public enum MailStoreTypes {

	 //Constant Field Values
	POP3 (1, 110), POP3_SSL (6, 995), POP3_TLS (7, 110), POP3_TLS_SSL (8, 995), 
	IMAP (2, 143), IMAP_SSL (3, 993), IMAP_TLS (4, 143), IMAP_TLS_SSL (5, 993);
	
	/**
	 * This code is not ordinal(). For example, IMAP has ordinal 4 but value 2, so the two must not
	 * be swapped when the type is stored or looked up.
	 */
	private int value;
	private int port;
	
	public int getValue() {
		return value;
	}
	
	public String getName(){
		return name();
	}
	
	public String getDisplayValue(){
		return ThreadLocalizer.getEnumLocalizer().translate(this);
	}

	public int getPort() {
		return port;
	}

	/**
	 * Returns the same port as getPort.
	 */
	public int getXvalue() {
		return port;
	}

	
	private MailStoreTypes(int value, int port) {
		this.value = value;
		this.port = port;
	}
	
	/**
	 * Scans the eight constants in order. It returns null for an unknown code, so callers must
	 * handle a null result.
	 */
	public static MailStoreTypes get(int value) {
	    for (MailStoreTypes type : values())
	        if (type.value == value) return type;
	     return null;
	}
	
}
