package components.base.mapper;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Date with time as yyyy-MM-dd HH:mm:ss.
 */
public class DateTimeAdapter extends XmlAdapter<String, Date> {

	private static final String format = "yyyy-MM-dd HH:mm:ss";

	@Override
	public String marshal(Date v) throws Exception {
		return v == null ? null : new SimpleDateFormat(format).format(v);
	}

	@Override
	public Date unmarshal(String v) throws Exception {
		return v == null || v.isEmpty() ? null : new SimpleDateFormat(format).parse(v);
	}
}
