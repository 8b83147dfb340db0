/*
 * Gives statistics classes helpers for building SQL text and doing date arithmetic. Dates are
 * formatted as day-start or day-end timestamps and substituted into %s placeholders; fields are
 * wrapped in the data store's upper-case, lower-case and hour function templates; and filter
 * expressions are rewritten to qualified columns. The constructor copies the data store's boolean
 * literals into static fields, so every instance sees the values from the most recently
 * constructed one.
 */
package components.agent.statistics;

import components.agent.handler.StoreHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base Statistics Method Class, provides utility function for all summary
 * calculation functions
 */
public class BaseStatistics {
    protected StoreHandler store;
    /**
     * Uses the device group's contactId when the device's own contactId is '-1'.
     */
    protected static final String contactIdWhere = "case when devices.contactId = '-1' then devicegroups.contactId else devices.contactId end";
    protected static String trueString = "";
    protected static String falseString = "";
    protected static String trueValue = "";
    protected static String falseValue = "";

    protected BaseStatistics(StoreHandler store) {
        this.store = store;
        trueString = store.getStore().getDataStore().trueString;
        falseString = store.getStore().getDataStore().falseString;
        trueValue = store.getStore().getDataStore().trueValue;
        falseValue = store.getStore().getDataStore().falseValue;
    }

    protected String getDateSqlBetween(String sql, Date startDate, Date endDate) {
        // The time parts are literal text in the patterns, so the start is always midnight and the
        // end is 23:59:59 of the given day, whatever the Date's time.
        SimpleDateFormat formatStart = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        SimpleDateFormat formatEnd = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String d1 = formatStart.format(startDate);
        String d2 = formatEnd.format(endDate);

        // sql needs two %s placeholders: the first gets the start of startDate's day, the second
        // the end of endDate's day.
        return String.format(sql, d1, d2);
    }

    protected String getDateSql(String sql, Date aDate) {
        SimpleDateFormat formatStart = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String d1 = formatStart.format(aDate);

        return String.format(sql, d1);
    }

    protected String getDateSqlStart(String sql, Date aDate) {
        SimpleDateFormat formatStart = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        String d1 = formatStart.format(aDate);

        return String.format(sql, d1);
    }

    protected String getDateSqlEnd(String sql, Date aDate) {
        SimpleDateFormat formatStart = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        String d1 = formatStart.format(aDate);

        return String.format(sql, d1);
    }

    protected String buildUpperCase(String field) {
        // upperCaseFunc is a format template with one placeholder for the field expression.
        return String.format(store.getStore().getDataStore().upperCaseFunc, field);
    }

    protected String buildLowerCase(String field) {
        return String.format(store.getStore().getDataStore().lowerCaseFunc, field);
    }

    protected String buildHour(String field) {
        return String.format(store.getStore().getDataStore().hourFunc, field);
    }

    protected String parseFilter(String filter) {
        // replaceAll matches every substring, including matches inside longer identifiers, and
        // contactId is rewritten first, so "deviceId = 3" becomes "devices.deviceId = 3".
        String parsed = filter;
        parsed = parsed.replaceAll("contactId", contactIdWhere);
        parsed = parsed.replaceAll("deviceId", "devices.deviceId");
        parsed = parsed.replaceAll("groupId", "devices.groupId");
        parsed = parsed.replaceAll("manufacturer", this.buildUpperCase("manufacturer"));
        parsed = parsed.replaceAll("model", this.buildUpperCase("model"));

        return parsed;
    }

    protected double hoursDifference(Date date1, Date date2) {
        final double MILLI_TO_HOUR = 1000 * 60 * 60;
        // Fractional and signed: date1 ninety minutes after date2 gives 1.5, and the reverse gives
        // -1.5.
        return ((double) date1.getTime() - date2.getTime()) / MILLI_TO_HOUR;
    }

    protected double minuteDifference(Date date1, Date date2) {
        final double MILLI_TO_MINUTE = 1000 * 60;
        return ((double) date1.getTime() - date2.getTime()) / MILLI_TO_MINUTE;
    }

    protected int daysDifference(Date date1, Date date2) {
        final long MILLI_TO_DAY = 1000 * 60 * 60 * 24;
        // Integer division truncates toward zero, so 47 hours gives 1 and -47 hours gives -1; day
        // length is always taken as exactly 24 hours.
        return (int) ((date1.getTime() - date2.getTime()) / MILLI_TO_DAY);
    }

    protected int monthDifference(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        int m1 = calendar1.get(Calendar.YEAR) * 12 + calendar1.get(Calendar.MONTH);
        int m2 = calendar2.get(Calendar.YEAR) * 12 + calendar2.get(Calendar.MONTH);

        // Counts months inclusively and ignores the day: the same month gives 1, and the next
        // month gives 2.
        return m1 - m2 + 1;
    }

    /**
     * Gregorian date to Julian Day Number with months 1 to 12; January and February count as
     * months 10 and 11 of the previous year (a=1), so leap days fall at the end. In a leap year,
     * (y,3,1) minus (y,2,28) gives 2; otherwise it gives 1.
     */
    protected int julianDay(int year, int month, int day) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;

        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    protected int julianDayDiff(int y1, int m1, int d1, int y2, int m2, int d2) {
        return julianDay(y1, m1, d1) - julianDay(y2, m2, d2);
    }

    /**
     * Counts calendar days between the two dates regardless of time of day, so 23:00 one day and
     * 01:00 the next differ by 1, while daysDifference would give 0.
     */
    protected int julianDayDiff(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);

        // julianDay expects 1-based months, Calendar.MONTH is 0-based
        return julianDay(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1, calendar1
                .get(Calendar.DATE))
                - julianDay(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1, calendar2
                        .get(Calendar.DATE));
    }
}
