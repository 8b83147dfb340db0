package components.base.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static Date getDateWithoutTime(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Whole minutes from date1 to date2 (negative if date2 is earlier).
	 */
	public static int getMinuteDifference(Date date1, Date date2) {
		// Integer division truncates toward zero, so -90 seconds gives -1, not -2.
		return (int) ((date2.getTime() - date1.getTime()) / 60000L);
	}

	/**
	 * Whole hours from date until now.
	 */
	public static int getHoursDifference(Date date) {
		return (int) ((new Date().getTime() - date.getTime()) / 3600000L);
	}

	/**
	 * Calendar days from date1 to date2.
	 */
	public static int getDaysDifference(Date date1, Date date2) {
		// Two midnights can be 23 or 25 hours apart across a daylight-saving change, so the result
		// is rounded, not truncated. For example, 82,800,000 / 86,400,000 = 0.958, which rounds to
		// 1 day.
		return (int) Math.round((getDateWithoutTime(date2).getTime() - getDateWithoutTime(date1).getTime()) / 86400000.0);
	}

	/**
	 * Calendar months from date1 to date2.
	 */
	public static int getMonthsDifference(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Ignores the day of month. 31 Jan to 1 Feb gives 1, and 1 Jan to 31 Jan gives 0.
		return (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) * 12 + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
	}
}
