package components.common.mapper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Text that may hold characters XML does not allow (e.g. raw SNMP values): those are left out
 * when written.
 */
public class StringAdapter extends XmlAdapter<String, String> {

	@Override
	public String marshal(String v) throws Exception {
		if (v == null)
			return null;
		StringBuilder sb = new StringBuilder(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			// Keeps tab, LF and CR. The other characters below 0x20 are dropped, since XML 1.0
			// forbids them.
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public String unmarshal(String v) throws Exception {
		// Read back as is; dropped characters do not return.
		return v;
	}
}
