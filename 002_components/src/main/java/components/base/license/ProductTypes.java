/*
 * Licensed product kinds, each with a numeric code and a display name. Codes are the ordinal plus
 * one, so SCAgent is 1 and SCXMLClientInterface is 8. get returns null for any other number, and
 * reordering the constants changes every code.
 */
package components.base.license;

import components.base.branding.Branding;

public enum ProductTypes {
	SCAgent,
	SCAgentFlat,
	SCServer,
	SCServerFlat,
	SCServerInterface,
	SCSuccessInterface,
	SimplePrint,
	SCXMLClientInterface;
	
	private int value = ordinal() + 1;
	
	public int getValue() {
		return value;
	}
	
	public String getName() {
		return name();
	}
	
	/**
	 * Names are built from the Branding short names each time this is called, except SimplePrint,
	 * which is a fixed string.
	 */
	public String getDisplayName() {
		switch(this) {
		case SCAgent:
			return Branding.agentShortName + " Agent";
		case SCAgentFlat:
			return Branding.agentShortName + " Agent Flat";
		case SCServer:
			return Branding.serverShortName + " Server";
		case SCServerFlat:
			return Branding.serverShortName + " Server Flat";
		case SCServerInterface:
			return Branding.agentShortName + " Server Interfaces";
		case SCSuccessInterface:
			return Branding.agentShortName + " Success Interfaces";
		case SimplePrint:
			return "SimplePrint";
		case SCXMLClientInterface:
			return Branding.agentShortName + " XML Client Interfaces";
		}
		return "";
	}
	
	public static ProductTypes get(int value) {
		for (ProductTypes l : ProductTypes.values()) {
			if (l.value == value)
				return l;
		}
		return null;
	}
}
