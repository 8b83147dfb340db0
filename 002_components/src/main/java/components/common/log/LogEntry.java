/*
 * JAXB-mappable snapshot of one log record, holding its time, numeric and named level, source
 * class and method, and message in public fields.
 */
package components.common.log;

import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class LogEntry {

	public LogEntry(Timestamp millis, int levelCode, String level,
			String className, String method, String message) {
		super();
		this.millis = millis;
		this.levelCode = levelCode;
		this.level = level;
		this.className = className;
		this.method = method;
		this.message = message;
	}

	/**
	 * The empty constructor lets JAXB create an instance before filling the fields.
	 */
	public LogEntry() {
	}

	/**
	 * The timestamp is marshalled through TimestampAdapter instead of JAXB's default handling.
	 */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp millis;
	public int levelCode;
	public String level;
	public String className;
	public String method;
	public String message;
}
