/*
 * JAXB adapter between Date and text in a SimpleDateFormat pattern; the pattern is fixed at
 * construction.
 */
package components.base.mapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Date as yyyy-MM-dd.
 */
public class DateAdapter extends XmlAdapter<String, Date> {

	private final String format;

	public DateAdapter() {
		this("yyyy-MM-dd");
	}

	/**
	 * Lets subclasses supply another pattern while reusing marshal and unmarshal.
	 */
	protected DateAdapter(String format) {
		this.format = format;
	}

	@Override
	public String marshal(Date v) throws Exception {
		// A new SimpleDateFormat per call, because instances of that class are not thread-safe and
		// the adapter may be shared.
		return v == null ? null : new SimpleDateFormat(format).format(v);
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		// Null or empty text gives null; text not matching the pattern makes parse throw
		// ParseException.
		return v == null || v.isEmpty() ? null : new SimpleDateFormat(format).parse(v);
	}
}
