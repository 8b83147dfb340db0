/*
 * Computes page-count usage statistics from stored device readings: period totals, monthly,
 * day-of-month and hour-of-day breakdowns, ratio lists for charts, and per-device history lists
 * that can be exported through a template renderer. Each total method builds SQL that selects, per
 * device and time bucket, the first and last read-out counter in the period. It then walks the
 * rows in device and time order, pairing each row with the one before it and adding their
 * difference to a result counter. A device's first row is paired with the last reading taken
 * before the period, and a start whose total is negative is swapped for the next reading with a
 * positive total. The ratio, wrapper and export methods call these builders instead of querying
 * themselves, and every query runs through the store handler held by the base class.
 */
package components.agent.statistics;

import components.agent.device.DeviceGroup;
import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.enums.CounterTypes;
import components.agent.device.enums.FetchTypes;
import components.agent.device.list.PrintCounterList;
import components.agent.device.list.TCounterList;
import components.agent.handler.StoreHandler;
import components.agent.history.CounterHistory;
import components.agent.history.CounterHistoryList;
import components.agent.history.TCounterHistory;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.base.utils.DateUtils;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.mapper.StoreMapper;
import components.common.objects.IntValue;
import components.common.templates.FieldRenderer;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 
 * CounterStatistics:
 *	Handling for counter statistics.
 */
public class CounterStatistics extends BaseStatistics {

	/**
	 * Hands the store handler to the base class; every query below and the agent id used for
	 * configuration and device lookups come from it.
	 */
	public CounterStatistics(StoreHandler store) {
		super(store);
	}
	
	/**
	 * Returns one counter with the usage summed over all matching devices for the period. Year and
	 * month apply only when startDate or endDate is null, and a value of 0 leaves that part
	 * unfiltered. If no rows match, the zeroed counter is returned unchanged.
	 */
	public PrintCounter getTotalsCounter(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		PrintCounter totals = new PrintCounter();
		// Starting from zeros lets add accumulate even when no device contributes anything.
		totals.zeroUnsetValues();

		// Two selects joined by UNION ALL: the first yields each device's earliest read-out in the
		// period, the second its latest. Ordering by device and then counterId places them next to
		// each other, so the loop sees the first reading before the last. With a single reading in
		// the period, both rows carry the same counterId. The inner union adds a row with group
		// '0' so devices with groupId '0' still pass the inner join.
		String sqlMain ="select counters.*, devices.ipAddress from counters"
				+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
				+ " inner join devices on t1.deviceId = devices.deviceId"
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s " + " UNION ALL " +
				 " select counters.*, devices.ipAddress from counters"
						+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
						+ " inner join devices on t1.deviceId = devices.deviceId"
						+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version)"
						+ " as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s" + " order by deviceId, ipAddress, counterId";
		
		// Per device, the lowest counterId among read-out rows; the %s receives the date
		// conditions built further down.
		String sqlSubStart = "(select min(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by "
				+ " deviceId) as t1"
				;
		// Same as the start subquery, but takes the highest counterId.
		String sqlSubEnd = "(select max(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s" 
				+ " group by "
				+ " deviceId) as t1";
		
		// Looks up the last read-out before a given counterId for one device. Pairing it with the
		// first reading in the period also counts the usage between them.
		String sqlSelectPrevious = "select counters.*, devices.ipAddress"
				+ " from counters inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MAX(counterId) as counterId from counters"
				+ " where counterId < %d and deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		
		// Looks up the first read-out with a positive total that lies strictly between two
		// counterIds of a device. It is used when the chosen start has a negative total.
		String sqlNextValid = "select counters.*, devices.ipAddress"
				+ " from counters inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MIN(counterId) as counterId from counters"
				+ " where counterId > %d and counterId < %d and deviceId = '%s' and total > 0 and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		
		String sqlSubWhere = "";
		// An explicit range wins, but only when both dates are set; otherwise year and month are
		// applied independently.
		if (startDate != null && endDate != null)
			sqlSubWhere += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
		else {
			if (year > 0) sqlSubWhere += String.format(" and year(counterDate) = %d", year);
			if (month > 0) sqlSubWhere += String.format(" and month(counterDate) = %d", month);
		}
		sqlSubStart = String.format(sqlSubStart, sqlSubWhere);
		sqlSubEnd = String.format(sqlSubEnd, sqlSubWhere);

		// The 'where 1=1' stub lets every optional condition be appended with ' and ', whichever
		// ones apply.
		String sqlWhere = "where 1=1";
		// trueString comes from the base class and gives the value the managed column is compared
		// against.
		if (!incUnmanaged) sqlWhere += " and managed = " + this.trueString;
		// The filter goes through parseFilter before use, even when it is empty; only a non-empty
		// result is appended.
		filter = parseFilter(filter);
		if (!StringUtils.isNullOrEmpty(filter)) sqlWhere += " and " + filter;
		// Users tied to groups are limited to devices in those groups.
		if (login != null && login.hasGroups()) {
			sqlWhere += " and devices.groupId in " + login.getGroupInClause();
		}

		// The same sqlWhere is used for both halves of the union, so a device's first and last
		// rows pass or fail together.
		String sql1 = String.format(sqlMain, sqlSubStart, sqlWhere, sqlSubEnd, sqlWhere);
		ResultSet rs1 = this.store.getResultSet(sql1, false);
		// start and end live across loop iterations: after each row, end becomes the start for the
		// next row.
		PrintCounter start = null; PrintCounter end = null;
		String deviceId = "";
		while (rs1.next()) {
			end = new PrintCounter();
			StoreMapper.mapFromResultSet(rs1, end);
			// On the first row of a new device, the pre-period reading is loaded as start. If none
			// exists, start still holds the previous device's last row, the device check below
			// skips this row, and the device's sum begins with its first-to-last pair.
			if (!end.deviceId.equals(deviceId)) {
				deviceId = end.deviceId;
				String sql = String.format(sqlSelectPrevious, end.counterId, end.deviceId);
				ResultSet rs0 = this.store.getResultSet(sql, false);
				if (rs0.next()) {
					start = new PrintCounter();
					StoreMapper.mapFromResultSet(rs0, start);
				}
				rs0.close();
			}
			if (start != null && end != null && start.deviceId.equals(end.deviceId)) {
				// A negative total marks an unusable start. It is replaced by the next positive
				// reading before end, and kept if no such reading exists.
				if (start.total < 0) {
					String sql = String.format(sqlNextValid, start.counterId, end.counterId, start.deviceId);
					ResultSet rs0 = this.store.getResultSet(sql, false);
					if (rs0.next()) {
						start = new PrintCounter();
						StoreMapper.mapFromResultSet(rs0, start);
					}
					rs0.close();
				}
				// Example: a reading 5 before the period and readings 10 and 20 inside it. Row 10
				// adds the 5→10 difference, and row 20 adds 10→20, so the device contributes 5→20.
				totals.add(PrintCounter.buildCounterSum(start, end));
			}
			// Chaining makes the next row of the same device measure from this one.
			start = end;
		}
		rs1.close();
		
		return totals;
	}
	
	/**
	 * Returns one counter per year and month, each holding the usage whose end reading falls in
	 * that month, summed over the matching devices. With fillMissing, zeroed entries for the
	 * months of the range are added first, so months without data still appear in the list.
	 */
	public PrintCounterList getTotalsCounterMonthly(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, boolean fillMissing) throws Exception {
		PrintCounterList resList = new PrintCounterList(null);
		
		String sqlMain ="select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, devices.ipAddress from counters"
				+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
				+ " inner join devices on t1.deviceId = devices.deviceId"
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s " + " UNION ALL " +
				" select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, devices.ipAddress from counters"
						+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
						+ " inner join devices on t1.deviceId = devices.deviceId"
						+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version)"
						+ " as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s " + "order by deviceId, ipAddress, counterYear, counterMonth, counterId";
		
		// Grouping also by year and month yields each device's first and last reading within every
		// month.
		String sqlSubStart = "(select min(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate),"
				+ " deviceId) as t1"
				;
		String sqlSubEnd = "(select max(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate),"
				+ " deviceId) as t1";
		
		// Also selects counterMonth and counterYear, so a loaded start carries its month like the
		// main rows do.
		String sqlSelectPrevious = "select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, devices.ipAddress" 
				+ " from counters inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MAX(counterId) as counterId from counters"
				+ " where counterId < %d and deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		
		String sqlNextValid = "select counters.*, devices.ipAddress"
				+ " from counters inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MIN(counterId) as counterId from counters"
				+ " where counterId > %d and counterId < %d and deviceId = '%s' and total > 0 and counterType = " + CounterTypes.ReadOut.getValue() + ")";

		String sqlSubWhere = "";
		if (startDate != null && endDate != null) {
			sqlSubWhere += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
			if (fillMissing) {
				// Walks month by month from startDate to endDate. Example: a start in month 11 of
				// year Y and an end in month 2 of Y+1 gives Y/11 and Y/12 from the first loop,
				// then Y+1/1 and Y+1/2 from the second.
				Calendar s = new GregorianCalendar(); s.setTime(startDate);
				Calendar e = new GregorianCalendar(); e.setTime(endDate);
				// fill years
				while (s.get(Calendar.YEAR) < e.get(Calendar.YEAR)) {
					PrintCounter c = new PrintCounter();
					c.zeroUnsetValues();
					// Calendar.MONTH counts from 0, so 1 is added to get the month number 1 to 12.
					c.counterYear = s.get(Calendar.YEAR); c.counterMonth = s.get(Calendar.MONTH) + 1;
					// The id joins the year digits and month digits as text before parsing: year
					// 2020 with month 4 gives 20204, and with month 11 gives 202011.
					c.counterId = Integer.parseInt(String.valueOf(c.counterYear) + String.valueOf(c.counterMonth));
					resList.add(c);
					s.add(Calendar.MONTH, 1);
				}
				// fill current years months
				while (s.get(Calendar.YEAR) == e.get(Calendar.YEAR) && s.get(Calendar.MONTH) <= e.get(Calendar.MONTH)) {
					PrintCounter c = new PrintCounter();
					c.zeroUnsetValues();
					c.counterYear = s.get(Calendar.YEAR); c.counterMonth = s.get(Calendar.MONTH) + 1;
					c.counterId = Integer.parseInt(String.valueOf(c.counterYear) + String.valueOf(c.counterMonth));
					resList.add(c);
					s.add(Calendar.MONTH, 1);
				}
			}
		}
		else {
			if (year > 0) {
				sqlSubWhere += String.format(" and year(counterDate) = %d", year);
				// Without a date range, a whole year gets twelve zeroed slots, but only when
				// fillMissing is set and no month is given.
				if (fillMissing && month == 0) {
					for (int i = 1; i <= 12; i++) {
						PrintCounter c = new PrintCounter();
						c.zeroUnsetValues();
						c.counterYear = year; c.counterMonth = i;
						c.counterId = Integer.parseInt(String.valueOf(c.counterYear) + String.valueOf(c.counterMonth));
						resList.add(c);
					}
				}
			}
			// A given month always gets its own zeroed placeholder, whether or not fillMissing is
			// set, using the year value as passed.
			if (month > 0) {
				sqlSubWhere += String.format(" and month(counterDate) = %d", month);
				PrintCounter c = new PrintCounter();
				c.zeroUnsetValues();
				c.counterYear = year; c.counterMonth = month;
				c.counterId = Integer.parseInt(String.valueOf(c.counterYear) + String.valueOf(c.counterMonth));
				resList.add(c);
			}
		}
		sqlSubStart = String.format(sqlSubStart, sqlSubWhere);
		sqlSubEnd = String.format(sqlSubEnd, sqlSubWhere);

		String sqlWhere = "where 1=1";
		if (!incUnmanaged) sqlWhere += " and managed = " + this.trueString;
		filter = parseFilter(filter);
		if (!StringUtils.isNullOrEmpty(filter)) sqlWhere += " and " + filter;
		if (login != null && login.hasGroups()) {
			sqlWhere += " and devices.groupId in " + login.getGroupInClause();
		}

		String sql1 = String.format(sqlMain, sqlSubStart, sqlWhere, sqlSubEnd, sqlWhere);
		ResultSet rs1 = this.store.getResultSet(sql1, false);
		PrintCounter groupTotal = null;
		PrintCounter start = null; PrintCounter end = null;
		String deviceId = "";
		// Rows arrive per device in month order, with each month's first reading before its last.
		// The chained pairs are therefore pre-period→first, first→last within a month, and last of
		// one month→first of the next. Each difference is booked to the month of its end row.
		while (rs1.next()) {
			end = new PrintCounter();
			StoreMapper.mapFromResultSet(rs1, end);
			if (!end.deviceId.equals(deviceId)) {
				deviceId = end.deviceId;
				String sql = String.format(sqlSelectPrevious, end.counterId, end.deviceId);
				ResultSet rs0 = this.store.getResultSet(sql, false);
				if (rs0.next()) {
					start = new PrintCounter();
					StoreMapper.mapFromResultSet(rs0, start);
				}
				rs0.close();
			}
			if (start != null && end != null && start.deviceId.equals(end.deviceId)) {
				if (start.total < 0) {
					String sql = String.format(sqlNextValid, start.counterId, end.counterId, start.deviceId);
					ResultSet rs0 = this.store.getResultSet(sql, false);
					if (rs0.next()) {
						start = new PrintCounter();
						StoreMapper.mapFromResultSet(rs0, start);
					}
					rs0.close();
				}
				// Reuses the placeholder or earlier bucket for that year and month; a new bucket
				// is created only when none matches.
				groupTotal = resList.getByYearMonth(end.counterYear, end.counterMonth);
				if (groupTotal == null) {
					groupTotal = new PrintCounter();
					groupTotal.zeroUnsetValues();
					groupTotal.counterMonth = end.counterMonth; groupTotal.counterYear = end.counterYear;
					groupTotal.counterId = Integer.parseInt(String.valueOf(groupTotal.counterYear) + String.valueOf(groupTotal.counterMonth));
					resList.add(groupTotal);
				}
				// Example: one device with a reading 5 before the period, readings 10 and 20 in
				// month 3, and readings 30 and 40 in month 4. Month 3 receives 5→10 and 10→20, and
				// month 4 receives 20→30 and 30→40.
				groupTotal.add(PrintCounter.buildCounterSum(start, end));
			}
			start = end;
		}
		rs1.close();
		
		return resList;
	}
	
	/**
	 * Returns one counter per day of the month. Buckets are keyed by the day number alone, so
	 * readings on the same day number in different months of the range share one bucket. At the
	 * end, every bucket is passed the number of months covered through applyAvarageFaktor.
	 */
	public PrintCounterList getTotalsCounterDaily(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, boolean fillMissing) throws Exception {
		PrintCounterList resList = new PrintCounterList(null);
		
		String sqlMain ="select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, day(counters.counterDate) as counterDay, devices.ipAddress from counters"
				+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
				+ " inner join devices on t1.deviceId = devices.deviceId "
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s " + " UNION ALL" +
				" select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, day(counters.counterDate) as counterDay, devices.ipAddress from counters"
						+ " inner join %s on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
						+ " inner join devices on t1.deviceId = devices.deviceId "
						+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s " + "order by deviceId, ipAddress, counterYear, counterMonth, counterDay, counterId"; 
		
		String sqlSubStart = "(select min(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate), day(counterDate),"
				+ " deviceId) as t1"
				;
		String sqlSubEnd = "(select max(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate), day(counterDate),"
				+ " deviceId) as t1";
		
		String sqlSelectPrevious = "select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, day(counters.counterDate) as counterDay, devices.ipAddress"
				+ " from counters inner join devices on counters.deviceId = devices.deviceId" 
				+ " where counterId = (select MAX(counterId) as counterId from counters"
				+ " where counterId < %d and deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		
		String sqlNextValid = "select counters.*, devices.ipAddress"
				+ " from counters inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MIN(counterId) as counterId from counters"
				+ " where counterId > %d and counterId < %d and deviceId = '%s' and total > 0 and counterType = " + CounterTypes.ReadOut.getValue() + ")";

		String sqlSubWhere = "";
		// Fill gives zeroed days 1 to 31, each with counterId equal to its day number.
		if (fillMissing) {
			for (int i = 1; i <= 31; i++) {
				PrintCounter c = new PrintCounter();
				c.zeroUnsetValues();
				c.counterDay = i;
				c.counterId = i;
				resList.add(c);
			}
		}
		if (startDate != null && endDate != null)
			sqlSubWhere += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
		else {
			if (year > 0) sqlSubWhere += String.format(" and year(counterDate) = %d", year);
			if (month > 0) sqlSubWhere += String.format(" and month(counterDate) = %d", month);
		}
		sqlSubStart = String.format(sqlSubStart, sqlSubWhere);
		sqlSubEnd = String.format(sqlSubEnd, sqlSubWhere);

		String sqlWhere = "where 1=1";
		if (!incUnmanaged) sqlWhere += " and managed = " + this.trueString;
		filter = parseFilter(filter);
		if (!StringUtils.isNullOrEmpty(filter)) sqlWhere += " and " + filter;
		if (login != null && login.hasGroups()) {
			sqlWhere += " and devices.groupId in " + login.getGroupInClause();
		}

		String sql1 = String.format(sqlMain, sqlSubStart, sqlWhere, sqlSubEnd, sqlWhere);
		ResultSet rs1 = this.store.getResultSet(sql1, false);
		PrintCounter groupTotal = null;
		PrintCounter start = null; PrintCounter end = null;
		// minDate and maxDate collect the span covered by the pairs, and this span sets the factor
		// after the loop.
		Date minDate = null; Date maxDate = null;
		boolean calcMin = true;
		String deviceId = "";
		while (rs1.next()) {
			end = new PrintCounter();
			StoreMapper.mapFromResultSet(rs1, end);
			if (!end.deviceId.equals(deviceId)) {
				deviceId = end.deviceId;
				String sql = String.format(sqlSelectPrevious, end.counterId, end.deviceId);
				ResultSet rs0 = this.store.getResultSet(sql, false);
				if (rs0.next()) {
					// calcMin set to false marks that start is the pre-period reading, which keeps
					// its date out of the span for this row.
					calcMin = false;
					start = new PrintCounter();
					StoreMapper.mapFromResultSet(rs0, start);
				}
				rs0.close();
			}
			if (start != null && end != null) {
				if (start.deviceId.equals(end.deviceId)) {
					if (start.total < 0) {
						String sql = String.format(sqlNextValid, start.counterId, end.counterId, start.deviceId);
						ResultSet rs0 = this.store.getResultSet(sql, false);
						if (rs0.next()) {
							start = new PrintCounter();
							StoreMapper.mapFromResultSet(rs0, start);
						}
						rs0.close();
					}
					// Buckets are looked up by day number only, so the filled day slots are
					// reused.
					groupTotal = resList.getByDay(end.counterDay);
					if (groupTotal == null) {
						groupTotal = new PrintCounter();
						groupTotal.zeroUnsetValues();
						groupTotal.counterDay = end.counterDay; groupTotal.counterId = end.counterDay;
						resList.add(groupTotal);
					}
					groupTotal.add(PrintCounter.buildCounterSum(start, end));
				}
				// Runs for each paired row except one whose start was just loaded from before the
				// period. The flag is reset to true after every row.
				if (calcMin) {
					if (minDate == null) minDate = start.counterDate;
					else if (start.counterDate.before(minDate)) minDate = start.counterDate;
					if (maxDate == null) maxDate = end.counterDate;
					else if (end.counterDate.after(maxDate)) maxDate = end.counterDate;
				}
			}
			start = end;
			calcMin = true;
		}
		rs1.close();
		// The factor stays 1 when no span was recorded. Otherwise it is the months difference that
		// DateUtils computes between the earliest start and the latest end.
		int faktor = 1;
		if (minDate != null && maxDate != null) faktor = DateUtils.getMonthsDifference(minDate, maxDate);
		for (PrintCounter c : resList) c.applyAvarageFaktor(faktor);
		
		return resList;
	}

	/**
	 * Follows the daily scheme but buckets by hour of day, using the hour expression from
	 * buildHour, and measures the span in days. Unlike the other total methods, a start with a
	 * negative total is used as it is.
	 */
	public PrintCounterList getTotalsCounterHourly(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, boolean fillMissing) throws Exception {
		PrintCounterList resList = new PrintCounterList(null);
		
		String sqlMain ="select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, day(counters.counterDate) as counterDay, "
				+ buildHour("counters.counterDate") + " as counterHour, devices.ipAddress from counters"
				+ " inner join %s"
				+ " on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
				+ " inner join devices on t1.deviceId = devices.deviceId "
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version)"
				+ " as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s "
				+ " UNION ALL "
				+ " select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear,"
				+ " day(counters.counterDate) as counterDay, " + buildHour("counters.counterDate") + " as counterHour,"
				+ " devices.ipAddress from counters"
				+ " inner join %s"
				+ " on counters.deviceId = t1.deviceId and counters.counterId = t1.counterId"
				+ " inner join devices on t1.deviceId = devices.deviceId "
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " %s "
				+ "order by deviceId, ipAddress, counterYear, counterMonth, counterDay, counterHour, counterId"; 
		
		String sqlSubStart = "(select min(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate), day(counterDate), " + buildHour("counterDate") + ","
				+ " deviceId) as t1"
				;
		String sqlSubEnd = "(select max(counterId) as counterId, deviceId from counters"
				+ " where countertype = " + CounterTypes.ReadOut.getValue()
				+ " %s"
				+ " group by year(counterDate), month(counterDate), day(counterDate), " + buildHour("counterDate")  + ","
				+ " deviceId) as t1";

		String sqlSubWhere = "";
		
		String sqlSelectPrevious = "select counters.*, month(counters.counterDate) as counterMonth, year(counters.counterDate) as counterYear, day(counters.counterDate) as counterDay, "
				+ buildHour("counters.counterDate") + " as counterHour, devices.ipAddress"
				+ " from counters"
				+ " inner join devices on counters.deviceId = devices.deviceId"
				+ " where counterId = (select MAX(counterId) as counterId from counters"
				+ " where counterId < %d and deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		
		// Fill gives zeroed hours 0 to 23, each with counterId one above its hour.
		if (fillMissing) {
			for (int i = 0; i <= 23; i++) {
				PrintCounter c = new PrintCounter();
				c.zeroUnsetValues();
				c.counterHour = i;
				c.counterId = i + 1;
				resList.add(c);
			}
		}
		if (startDate != null && endDate != null)
			sqlSubWhere += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
		else {
			if (year > 0) sqlSubWhere += String.format(" and year(counterDate) = %d", year);
			if (month > 0) sqlSubWhere += String.format(" and month(counterDate) = %d", month);
		}
		sqlSubStart = String.format(sqlSubStart, sqlSubWhere);
		sqlSubEnd = String.format(sqlSubEnd, sqlSubWhere);

		String sqlWhere = "where 1=1";
		if (!incUnmanaged) sqlWhere += " and managed = " + this.trueString;
		filter = parseFilter(filter);
		if (!StringUtils.isNullOrEmpty(filter)) sqlWhere += " and " + filter;
		if (login != null && login.hasGroups()) {
			sqlWhere += " and devices.groupId in " + login.getGroupInClause();
		}

		String sql1 = String.format(sqlMain, sqlSubStart, sqlWhere, sqlSubEnd, sqlWhere);
System.out.println(sql1);		
		ResultSet rs1 = this.store.getResultSet(sql1, false);
		PrintCounter groupTotal = null;
		PrintCounter start = null; PrintCounter end = null;
		Date minDate = null; Date maxDate = null;
		boolean calcMin = true;
		String deviceId = "";
		while (rs1.next()) {
			end = new PrintCounter();
			StoreMapper.mapFromResultSet(rs1, end);
			if (!end.deviceId.equals(deviceId)) {
				deviceId = end.deviceId;
				String sql = String.format(sqlSelectPrevious, end.counterId, end.deviceId);
				ResultSet rs0 = this.store.getResultSet(sql, false);
				if (rs0.next()) {
					calcMin = false;
					start = new PrintCounter();
					StoreMapper.mapFromResultSet(rs0, start);
				}
				rs0.close();
			}
			if (start != null && end != null) {
				if (start.deviceId.equals(end.deviceId)) {
					// Buckets are keyed by hour alone, so the same hour on different days collects
					// into one entry.
					groupTotal = resList.getByHour(end.counterHour);
					if (groupTotal == null) {
						groupTotal = new PrintCounter();
						groupTotal.zeroUnsetValues();
						groupTotal.counterHour = end.counterHour; groupTotal.counterId = end.counterHour;
						resList.add(groupTotal);
					}
					groupTotal.add(PrintCounter.buildCounterSum(start, end));
				}
				if (calcMin) {
					if (minDate == null) minDate = start.counterDate;
					else if (start.counterDate.before(minDate)) minDate = start.counterDate;
					if (maxDate == null) maxDate = end.counterDate;
					else if (end.counterDate.after(maxDate)) maxDate = end.counterDate;
				}
			}
			calcMin = true;
			start = end;
		}
		rs1.close();
		int faktor = 1;
		// Days difference between the earliest start and the latest end, or 1 when no span was
		// recorded.
		if (minDate != null && maxDate != null) faktor = DateUtils.getDaysDifference(minDate, maxDate);
		for (PrintCounter c : resList) c.applyAvarageFaktor(faktor);
		
		return resList;
	}
	
	/**
	 * Builds a six-entry list from the period totals: printer mono and color, copier mono and
	 * color, scanner, and fax with mono and color added together. Each value is cast to int and
	 * labeled through the thread's localizer.
	 */
	public List<IntValue> getCounterRatioFormat(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		List<IntValue> resList = new ArrayList<IntValue>();
		PrintCounter totals = getTotalsCounter(login, year, month, startDate, endDate, incUnmanaged, filter);
		resList.add(new IntValue((int)totals.printerMono, ThreadLocalizer.getRestLocalizer().printerMono));
		resList.add(new IntValue((int)totals.printerColor, ThreadLocalizer.getRestLocalizer().printerColor));
		resList.add(new IntValue((int)totals.copierMono, ThreadLocalizer.getRestLocalizer().copierMono));
		resList.add(new IntValue((int)totals.copierColor, ThreadLocalizer.getRestLocalizer().copierColor));
		resList.add(new IntValue((int)totals.scannerTotal, ThreadLocalizer.getRestLocalizer().scannerTotal));
		resList.add(new IntValue((int) (totals.faxMono + totals.faxColor), ThreadLocalizer.getRestLocalizer().fax));
		
		return resList;
	}

	/**
	 * Returns a map in which key 1 holds the six function values, key 2 holds total mono and
	 * color, and key 3 holds the monthly list they were summed from. The totals are taken from the
	 * filled monthly breakdown instead of a separate period query.
	 */
	public Map<Integer, Object> getCounterRatios(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		Map<Integer, Object> resList = new HashMap<Integer, Object>();
		List<IntValue> resList1 = new ArrayList<IntValue>();
		List<IntValue> resList2 = new ArrayList<IntValue>();
		PrintCounterList monthly = getCounterMonthly(login, year, month, startDate, endDate, incUnmanaged, filter);
		PrintCounter totals = getCounterTotals(monthly);
		resList1.add(new IntValue((int)totals.printerMono, ThreadLocalizer.getRestLocalizer().printerMono));
		resList1.add(new IntValue((int)totals.printerColor, ThreadLocalizer.getRestLocalizer().printerColor));
		resList1.add(new IntValue((int)totals.copierMono, ThreadLocalizer.getRestLocalizer().copierMono));
		resList1.add(new IntValue((int)totals.copierColor, ThreadLocalizer.getRestLocalizer().copierColor));
		resList1.add(new IntValue((int)totals.scannerTotal, ThreadLocalizer.getRestLocalizer().scannerTotal));
		resList1.add(new IntValue((int) (totals.faxMono + totals.faxColor), ThreadLocalizer.getRestLocalizer().fax));
		resList2.add(new IntValue((int)totals.totalMono, ThreadLocalizer.getRestLocalizer().totalMono));
		resList2.add(new IntValue((int)totals.totalColor, ThreadLocalizer.getRestLocalizer().totalColor));
		resList.put(1, resList1); resList.put(2, resList2); resList.put(3, monthly);
		
		return resList;
	}

	/**
	 * Two-entry list of total mono and total color usage for the period, labeled through the
	 * thread's localizer.
	 */
	public List<IntValue> getClickRatioColor(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		List<IntValue> resList = new ArrayList<IntValue>();
		PrintCounter totals = getTotalsCounter(login, year, month, startDate, endDate, incUnmanaged, filter);
		resList.add(new IntValue((int)totals.totalMono, ThreadLocalizer.getRestLocalizer().totalMono));
		resList.add(new IntValue((int)totals.totalColor, ThreadLocalizer.getRestLocalizer().totalColor));
		
		return resList;
	}
	
	/**
	 * Adds every entry of the list into a zeroed counter; an empty list yields all zeros.
	 */
	public PrintCounter getCounterTotals(PrintCounterList monthlyCounters) throws Exception {
		PrintCounter res = new PrintCounter();
		res.zeroUnsetValues();
		for (PrintCounter counter: monthlyCounters) {
  		res.add(counter);
		}
		
		return res;
	}
	
	/**
	 * Monthly breakdown with fillMissing on, so every month of the range is present.
	 */
	public PrintCounterList getCounterMonthly(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		return getTotalsCounterMonthly(login, year, month, startDate, endDate, incUnmanaged, filter, true);
	}
	
	/**
	 * Day-of-month breakdown with all 31 day slots filled.
	 */
	public PrintCounterList getCounterDaily(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		return getTotalsCounterDaily(login, year, month, startDate, endDate, incUnmanaged, filter, true);
	}
	
	/**
	 * Hour-of-day breakdown with all 24 hour slots filled.
	 */
	public PrintCounterList getCounterHourly(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		return getTotalsCounterHourly(login, year, month, startDate, endDate, incUnmanaged, filter, true);
	}
	
	/**
	 * Builds one history row per matching device, ordered by IP address. Each row holds the usage
	 * from the device's reading before the period (or its first one in the period) up to its last
	 * reading in the period, plus device and group fields. Devices without readings still get a
	 * row built from device data alone.
	 */
	public CounterHistoryList getCounterHistory(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		CounterHistoryList resList = new CounterHistoryList();
		// Color-level and extended counters start from the tracking config. A device in the loop
		// can only switch them on, and once on they stay on for every later device.
		resList.incColorLevels = AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackColorLevelCounters();
		resList.incTCounters = AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackExtendedCounters();
		// The subquery is left open so the date conditions land inside it; the closing parenthesis
		// is appended after them.
		String sqlStart = "select * from counters where counterId = (select min(counterId) from counters where deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue();
		String sqlEnd = "select * from counters where counterId = (select max(counterId) from counters where deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue();
		String sqlSelectPrevious = "select * from counters"
				+ " where counterId = (select MAX(counterId) as counterId from counters"
				+ " where counterId < %d and deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		String sqlNextValid = "select * from counters"
				+ " where counterId = (select MIN(counterId) as counterId from counters"
				+ " where counterId > %d and counterId < %d and deviceId = '%s' and total > 0 and counterType = " + CounterTypes.ReadOut.getValue() + ")";
		if (startDate != null && endDate != null) {
			sqlStart += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
			sqlEnd += getDateSqlBetween(" and counterDate between '%s' and '%s'", startDate, endDate);
		}
		else {
			if (year > 0) {
				sqlStart += String.format(" and year(counterDate) = %d", year); 
				sqlEnd += String.format(" and year(counterDate) = %d", year);
			}
			if (month > 0) {
				sqlStart += String.format(" and month(counterDate) = %d", month); 
				sqlEnd += String.format(" and month(counterDate) = %d", month);
			}
		}
		// Closes both subqueries once all date conditions are in place.
		sqlStart += ")"; sqlEnd += ")";
		String sqlOrder = " order by devices.ipAddress";
		String sqlDevices = 
			"select deviceId, name, hostName, ipAddress, model, manufacturer, location, fetchColorLevelCounters, devicegroups.groupId, devices.serialNo, "
			+ "devices.serviceId, devices.inventoryNo, devices.costCentre from devices "
			+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version)"
			+ " as devicegroups on devices.groupId = devicegroups.groupId " 
			+ " where 1=1";
		if (!incUnmanaged) sqlDevices = sqlDevices + " and managed = " + this.trueString;
		// Here parseFilter runs only for a non-empty filter.
		if (!StringUtils.isNullOrEmpty(filter)) {
			filter = parseFilter(filter);
			sqlDevices += " and " + filter;
		}
		if (login != null && login.hasGroups()) {
			sqlDevices = sqlDevices + " and devices.groupId in " + login.getGroupInClause();
		}
		
		ResultSet devices = this.store.getResultSet(sqlDevices + sqlOrder, false);
		while (devices.next()) {
			CounterHistory startCounter = null; CounterHistory endCounter = null; CounterHistory total = null;
			// Column 1 is deviceId, the first selected column.
			String deviceId = devices.getString(1);
			String sqlMin = String.format(sqlStart, deviceId);
			String sqlMax = String.format(sqlEnd, deviceId);
			ResultSet start = this.store.getResultSet(sqlMin, false);
			ResultSet end = this.store.getResultSet(sqlMax, false);
			// Looks up the device's group by id; the result may be null, and every use below
			// checks for that.
			DeviceGroup group = AgentManager.getInstance().getDeviceHandler(this.store.getAgentId()).getGroupById(devices.getString("groupId"));
			if (!resList.incColorLevels) resList.incColorLevels = isFetchColorLevelCounters(devices.getInt("fetchColorLevelCounters"), group);
			// Extended counters are decided from a fixed argument of 2 together with the group and
			// the config, without a per-device column.
			if (!resList.incTCounters) resList.incTCounters = isFetchExtendedCounters(2, group);
			if (start.next()) {
				if (resList.incTCounters) startCounter = new TCounterHistory(); else startCounter = new CounterHistory();
				if (group != null) startCounter.group = group.groupName;
				// Device columns are mapped into the row first, then the reading's columns.
				StoreMapper.mapFromResultSet(devices, startCounter);
				StoreMapper.mapFromResultSet(start, startCounter);
				// If a reading exists before the first one in the period, it replaces the start,
				// so the interval leading into the period is counted.
				String sql = String.format(sqlSelectPrevious, startCounter.counterId, deviceId);
				ResultSet previous = this.store.getResultSet(sql, false);
				if (previous.next()) {
					if (resList.incTCounters) startCounter = new TCounterHistory(); else startCounter = new CounterHistory();
					StoreMapper.mapFromResultSet(devices, startCounter);
					StoreMapper.mapFromResultSet(previous, startCounter);
				}
				previous.close();
				// Extra counter data is loaded only for the kinds switched on so far.
				if (resList.incColorLevels) this.store.getStore().fillColorLevelCounter(startCounter);
				if (resList.incTCounters) this.store.getStore().fillTCounter((TCounterHistory)startCounter);
			}
			else startCounter = null;
			
			if (end.next()) {
				if (resList.incTCounters) endCounter = new TCounterHistory(); else endCounter = new CounterHistory();
				if (group != null) endCounter.group = group.groupName;
				StoreMapper.mapFromResultSet(devices, endCounter);
				StoreMapper.mapFromResultSet(end, endCounter);
				if (resList.incColorLevels) this.store.getStore().fillColorLevelCounter(endCounter);
				if (resList.incTCounters) this.store.getStore().fillTCounter((TCounterHistory)endCounter);
			}
			else endCounter = null;
			start.close(); end.close();
			if (startCounter != null && endCounter != null) {
				// A start with a negative total is swapped for the next positive reading before
				// the end, and the extra counter data is reloaded for it.
				if (startCounter.total < 0) {
					String sql = String.format(sqlNextValid, startCounter.counterId, endCounter.counterId, startCounter.deviceId);
					ResultSet rs0 = this.store.getResultSet(sql, false);
					if (rs0.next()) {
						if (resList.incTCounters) startCounter = new TCounterHistory(); else startCounter = new CounterHistory();
						StoreMapper.mapFromResultSet(devices, startCounter);
						StoreMapper.mapFromResultSet(rs0, startCounter);
						if (resList.incColorLevels) this.store.getStore().fillColorLevelCounter(startCounter);
						if (resList.incTCounters) this.store.getStore().fillTCounter((TCounterHistory)startCounter);
					}
					rs0.close();
				}
				// The extended variant of buildCounterSum is used whenever extended counters are
				// on, which matches the TCounterHistory objects created above.
				if (resList.incTCounters) total = TCounterHistory.buildCounterSum((TCounterHistory)startCounter, (TCounterHistory)endCounter);
				else total = CounterHistory.buildCounterSum(startCounter, endCounter);
			}
			else {
				// Without both a start and an end, empty readings carrying only device data are
				// paired, so the device still shows up in the list.
				if (resList.incTCounters) startCounter = new TCounterHistory(); else startCounter = new CounterHistory();
				if (group != null) startCounter.group = group.groupName;
				StoreMapper.mapFromResultSet(devices, startCounter);
				if (resList.incTCounters) endCounter = new TCounterHistory(); else endCounter = new CounterHistory();
				if (group != null) endCounter.group = group.groupName;
				StoreMapper.mapFromResultSet(devices, endCounter);
				if (resList.incTCounters) total = TCounterHistory.buildCounterSum((TCounterHistory)startCounter, (TCounterHistory)endCounter);
				else total = CounterHistory.buildCounterSum(startCounter, endCounter);
			}
			if (total != null) resList.add(total);
			// Besides the difference, keeps the end reading's absolute mono and color totals.
			if (endCounter != null) {
				total.totalCounterMono = endCounter.totalMono;
				total.totalCounterColor = endCounter.totalColor;
			}
		}
		devices.close();
		
		return resList;
	}
	
	/**
	 * Renders the usage history through a template named ClicksHistory, or ClicksHistoryColorLevel
	 * when color levels are included. Extended counter columns are added before output opens. The
	 * renderer is cast to IORenderer, so the loaded template must be one.
	 */
	public void exportCounterHistory(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		CounterHistoryList history = getCounterHistory(login, year, month, startDate, endDate, incUnmanaged, filter);
		String csvTemplate = "ClicksHistory";
		if (history.incColorLevels) csvTemplate += "ColorLevel";
		FieldRenderer export = AgentManager.getInstance().getNotificationHandler(this.store.getAgentId()).loadRendererTemplate(csvTemplate, "", renderType);
		export.setReportName(name);
		if (history.incTCounters) appendTCounters(export, AgentManager.getInstance().getDeviceHandler(this.store.getAgentId()).tCounterNames);
		((IORenderer)export).openOut(stream);
		for (CounterHistory r : history) {
  		// Values are cleared before each fill so the previous row's values do not remain in this
  		// line.
  		export.clearFieldValues();
  		export.fillFieldValues(r, null);
  		((IORenderer)export).renderLine();
		}
		((IORenderer)export).closeOut();
	}
	
	/**
	 * Resolves a setting in order: the device's own value when it is yes or no, then the group's
	 * value when a group exists and says yes or no, and otherwise the agent's tracking config.
	 */
	public boolean isFetchColorLevelCounters(int fetchColorLevelCounters, DeviceGroup group) {
		if (fetchColorLevelCounters == FetchTypes.yes.getValue()) return true;
		else if (fetchColorLevelCounters == FetchTypes.no.getValue()) return false;
		else {
			if (group != null) {
				if (group.fetchColorLevelCounters == FetchTypes.yes.getValue()) return true;
				else if (group.fetchColorLevelCounters == FetchTypes.no.getValue()) return false;
			}
		}

		return AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackColorLevelCounters();
	}
	
	/**
	 * Same resolution order as for color levels, applied to the extended counter setting.
	 */
	public boolean isFetchExtendedCounters(int fetchExtendedCounters, DeviceGroup group) {
		if (fetchExtendedCounters == FetchTypes.yes.getValue()) return true;
		else if (fetchExtendedCounters == FetchTypes.no.getValue()) return false;
		else {
			if (group != null) {
				if (group.fetchExtendedCounters == FetchTypes.yes.getValue()) return true;
				else if (group.fetchExtendedCounters == FetchTypes.no.getValue()) return false;
			}
		}

		return AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackExtendedCounters();
	}
	
	/**
	 * Returns each device's latest read-out at or before the end of startDate's day, or within the
	 * given year and month when startDate is null. Devices without such a reading get a row with
	 * device data only, and the rows are ordered by IP address.
	 */
	public CounterHistoryList getCounterLevelHistory(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		CounterHistoryList resList = new CounterHistoryList();
		resList.incColorLevels = AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackColorLevelCounters();
		resList.incTCounters = AgentManager.getInstance().getConfigHandler(this.store.getAgentId()).getTrackingConfig().isTrackExtendedCounters();
		String sqlStart = "select * from counters where counterId = (select max(counterId) from counters where deviceId = '%s' and counterType = " + CounterTypes.ReadOut.getValue();
		// The time digits in the pattern are not pattern letters, so they stay literal and the
		// cutoff is the last second of startDate's day.
		if (startDate != null)
			sqlStart += String.format(" and counterDate <= '%s'", new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(startDate));
		else {
			if (year > 0) sqlStart += String.format(" and year(counterDate) = %d", year);
			if (month > 0) sqlStart += String.format(" and month(counterDate) = %d", month);
		}
		// Closes the max(counterId) subquery after its conditions.
		sqlStart += ")";
		String sqlOrder = " order by devices.ipAddress";
		String sqlDevices = 
			"select deviceId, name, hostName, ipAddress, model, manufacturer, location, fetchColorLevelCounters, "
			+ " devicegroups.groupId, devices.serialNo, devices.serviceId, devices.inventoryNo, devices.costCentre"
			+ " from devices "
			+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version)"
			+ " as devicegroups on devices.groupId = devicegroups.groupId "
			+ " where 1=1";
		if (!incUnmanaged) sqlDevices = sqlDevices + " and managed = " + this.trueString;
		if (!StringUtils.isNullOrEmpty(filter)) {
			filter = parseFilter(filter);
			sqlDevices += " and " + filter;
		}
		if (login != null && login.hasGroups()) {
			sqlDevices = sqlDevices + " and devices.groupId in " + login.getGroupInClause();
		}
		
		ResultSet devices = this.store.getResultSet(sqlDevices + sqlOrder, false);
		while (devices.next()) {
			CounterHistory actCounter = null;

			String deviceId = devices.getString(1);
			String sqlAct = String.format(sqlStart, deviceId);
			ResultSet act = this.store.getResultSet(sqlAct, false);
			DeviceGroup group = AgentManager.getInstance().getDeviceHandler(this.store.getAgentId()).getGroupById(devices.getString("groupId"));
			// Same one-way switching of the extra counter kinds as in the usage history.
			if (!resList.incColorLevels) resList.incColorLevels = isFetchColorLevelCounters(devices.getInt("fetchColorLevelCounters"), group);
			if (!resList.incTCounters) resList.incTCounters = isFetchExtendedCounters(2, group);
			if (act.next()) {
				if (resList.incTCounters) actCounter = new TCounterHistory(); else actCounter = new CounterHistory();
				if (group != null) actCounter.group = group.groupName;
				StoreMapper.mapFromResultSet(devices, actCounter);
				StoreMapper.mapFromResultSet(act, actCounter);
				if (resList.incColorLevels) this.store.getStore().fillColorLevelCounter(actCounter);
				if (resList.incTCounters) this.store.getStore().fillTCounter((TCounterHistory)actCounter);
				resList.add(actCounter);
			}
			else {
				// A device without a matching reading is still listed, carrying only its device
				// and group fields.
				if (resList.incTCounters) actCounter = new TCounterHistory(); else actCounter = new CounterHistory();
				if (group != null) actCounter.group = group.groupName;
				StoreMapper.mapFromResultSet(devices, actCounter);
				resList.add(actCounter);
			}
			act.close();
		}
		devices.close();
		
		return resList;
	}
	
	
	/**
	 * Exports the latest-reading list through the CounterHistory template, or
	 * CounterHistoryColorLevel when color levels are included. It uses the same open, per-row and
	 * close sequence on the IORenderer as the usage export.
	 */
	public void exportCounterLevelHistory(UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		CounterHistoryList history = getCounterLevelHistory(login, year, month, startDate, endDate, incUnmanaged, filter);
		String csvTemplate = "CounterHistory";
		if (history.incColorLevels) csvTemplate += "ColorLevel";
		FieldRenderer export = AgentManager.getInstance().getNotificationHandler(this.store.getAgentId()).loadRendererTemplate(csvTemplate, "", renderType);
		export.setReportName(name);
		if (history.incTCounters) appendTCounters(export, AgentManager.getInstance().getDeviceHandler(this.store.getAgentId()).tCounterNames);
		((IORenderer)export).openOut(stream);
		for (CounterHistory r : history) {
  		export.clearFieldValues();
  		export.fillFieldValues(r, null);
  		((IORenderer)export).renderLine();
		}
		((IORenderer)export).closeOut();
	}
	
	
  /**
   * Appends field configuration for an extended counter field.
   * 
   * @param renderer Field renderer.
   * @param tCounters List of counters to append.
   */
  private void appendTCounters(FieldRenderer renderer, TCounterList tCounters) {
  	// Finds the placeholder field whose source name is tCounters, along with its position in the
  	// renderer's field list.
  	RenderField tcounters = renderer.getFieldBySourceName("tCounters");
  	int idx = renderer.getFieldIndex(tcounters);
  	// Fields are added only when that index is above 0. Each counter becomes a Long field with
  	// source TCounterHistory, and each one is passed an index one higher than the previous
  	// field's.
  	if (idx > 0) {
  		for (TCounter tCounter : tCounters) {
				renderer.addField(idx, tCounter.counterName, tCounter.counterField, "TCounterHistory", "", FieldTypes.Long, "");
				idx++;
  		}
  	}
  }
}
