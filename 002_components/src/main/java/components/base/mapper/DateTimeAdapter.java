package components.base.mapper;

/**
 * Date with time as yyyy-MM-dd HH:mm:ss.
 */
public class DateTimeAdapter extends DateAdapter {

	public DateTimeAdapter() {
		// 24-hour clock with whole seconds, so milliseconds are lost in marshal.
		super("yyyy-MM-dd HH:mm:ss");
	}
}
