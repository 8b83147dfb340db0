/*
 * JAXB adapter that maps a Timestamp to the text of its toString and back with Timestamp.valueOf.
 */
package components.base.mapper;

import java.sql.Timestamp;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Timestamp in JDBC escape form, yyyy-MM-dd HH:mm:ss[.f...].
 */
public class TimestampAdapter extends XmlAdapter<String, Timestamp> {

	@Override
	public String marshal(Timestamp v) throws Exception {
		return v == null ? null : v.toString();
	}

	@Override
	public Timestamp unmarshal(String v) throws Exception {
		// Empty text becomes null; malformed text makes Timestamp.valueOf throw
		// IllegalArgumentException.
		return v == null || v.isEmpty() ? null : Timestamp.valueOf(v);
	}
}
