/*
 * Builds supply statistics for one agent's store by running SQL that joins devices, their device
 * group and their toners with one history table (levels, changes or orders). getWhere builds the
 * shared where clause: date range, managed flag, free-text filter and login groups. query binds
 * the device and toner ids as parameters. Result rows are mapped into history objects by column
 * name and given their device group name. export can stream any of these lists row by row through
 * a renderer template.
 */
package components.agent.statistics;

import components.agent.contacts.Customer;
import components.agent.device.DeviceGroup;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.enums.TonerColors;
import components.agent.handler.StoreHandler;
import components.agent.history.HistoryList;
import components.agent.history.TonerChangeHistory;
import components.agent.history.TonerGraphicalHistory;
import components.agent.history.TonerLevelHistory;
import components.agent.history.TonerOrderHistory;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.mapper.StoreMapper;
import components.common.objects.IntValue;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Supply statistics: order and change ratios, level, change and order histories and their exports.
 */
public class TonerStatistics extends BaseStatistics {

	/**
	 * The two %s slots take the extra columns and the history join. The union adds a row with
	 * groupId '0', so devices carrying groupId '0' pass the inner join without a devicegroups row.
	 * The "where 1=1" lets every later condition start with " and ".
	 */
	private static final String sqlDevices = "select devices.deviceId, devices.name, devices.hostName, devices.ipAddress, devices.manufacturer, devices.model, devices.location, devicegroups.groupId, devices.serialNo, devices.serviceId, devices.inventoryNo, devices.costCentre,"
			+ " toners.tonerIndex, toners.tonerType, toners.tonerColor, toners.isColorant, toners.tonerDescription, %s from devices"
			+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
			+ " inner join toners on devices.deviceId = toners.deviceId %s where 1=1";

	public TonerStatistics(StoreHandler store) {
		super(store);
	}

	/**
	 * Counts per colour over tonerorders, dated by tonerOrderDate; getTonerChangeRatio does the
	 * same over tonerchanges and tonerChangeDate.
	 */
	public List<IntValue> getTonerOrderRatio(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		return getColorRatio("tonerorders", "tonerOrderDate", login, year, month, startDate, endDate, incUnmanaged, filter);
	}

	public List<IntValue> getTonerChangeRatio(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		return getColorRatio("tonerchanges", "tonerChangeDate", login, year, month, startDate, endDate, incUnmanaged, filter);
	}

	/**
	 * Number of orders or changes per supply colour.
	 */
	private List<IntValue> getColorRatio(String table, String dateColumn, UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		List<IntValue> resList = new ArrayList<IntValue>();
		// The table name is spliced into the count and the join only. Grouping by
		// toners.tonerColor gives one row per colour with at least one entry, so a colour with no
		// orders or changes is absent rather than zero.
		String sql = "select count(" + table + ".tonerId), toners.tonerColor from devices"
				+ " inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId "
				+ " inner join toners on devices.deviceId = toners.deviceId inner join " + table + " on toners.tonerId = " + table + ".tonerId where 1=1"
				+ getWhere(dateColumn, login, year, month, startDate, endDate, incUnmanaged, filter) + " group by toners.tonerColor";
		ResultSet rs = store.getResultSet(sql, false);
		// Column 1 is the count, column 2 the colour code, which TonerColors turns into its
		// display name.
		while (rs.next())
			resList.add(new IntValue(rs.getInt(1), TonerColors.get(rs.getInt(2)).getDisplayValue()));
		rs.close();
		return resList;
	}

	/**
	 * Limits a level history to the last maxDeep levels of the device (or of its toner), as a
	 * condition to append to a filter; empty without a device.
	 */
	public String getStartTonerLevelFilter(String deviceId, String tonerId, int maxDeep) throws Exception {
		// No device or a non-positive depth gives an empty string, so appending it to a filter
		// changes nothing.
		if (StringUtils.isNullOrEmpty0(deviceId) || maxDeep <= 0)
			return "";
		String sql = "select tonerLevelId from tonerlevels where deviceId = ?";
		if (!StringUtils.isNullOrEmpty0(tonerId))
			sql += " and tonerId = ?";
		// Newest levels come first, and setMaxRows caps the rows at maxDeep, so the loop ends on
		// the oldest of them. Example: ids 11 to 20 with maxDeep 3 return 20, 19 and 18, so
		// startId is 18.
		PreparedStatement st = store.getStore().getDataStore().getConnection().prepareStatement(sql + " order by tonerLevelId desc");
		st.setString(1, deviceId);
		// The toner parameter is bound only when its condition was appended, keeping index 2 in
		// step with the SQL.
		if (!StringUtils.isNullOrEmpty0(tonerId))
			st.setString(2, tonerId);
		st.setMaxRows(maxDeep);
		ResultSet rs = st.executeQuery();
		// Stays 0 when the device has no levels.
		int startId = 0;
		while (rs.next())
			startId = rs.getInt(1);
		rs.close();
		st.close();
		// The result starts with " and ". getWhere trims a filter and keeps a leading "and " as it
		// is, so this text can be passed as the filter without a doubled and.
		return String.format(" and tonerlevels.tonerLevelId >= %d", startId);
	}

	public HistoryList<TonerLevelHistory> getTonerLevelHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<TonerLevelHistory> resList = new HistoryList<TonerLevelHistory>();
		// Part number and description come from scalar subselects on parts, so a toner without a
		// part row gets nulls there and its levels are still returned.
		ResultSet rs = query("(select supplyPartNo from parts where parts.partId = toners.partId) as supplyPartNo,"
				+ " (select supplyPartDescription from parts where parts.partId = toners.partId) as supplyPartDescription, tonerlevels.*",
				"inner join tonerlevels on toners.tonerId = tonerlevels.tonerId",
				"tonerlevels.tonerLevelDate", "tonerlevels.tonerLevelId", login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter);
		while (rs.next()) {
			TonerLevelHistory level = new TonerLevelHistory();
			StoreMapper.mapFromResultSet(rs, level);
			// groupId is resolved through the device handler; the name is null when no such group
			// is known.
			level.group = getGroupName(rs.getString("groupId"));
			resList.add(level);
		}
		rs.close();
		return resList;
	}

	public void exportTonerLevelHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		// Renders the rows of getTonerLevelHistory through the TonerLevelHistory template.
		export("TonerLevelHistory", getTonerLevelHistory(login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter), stream, name, renderType);
	}

	/**
	 * One point per level reading: hours since the first reading and the percent level in the slot
	 * of the supply colour.
	 */
	public HistoryList<TonerGraphicalHistory> getTonerGraphicalHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<TonerGraphicalHistory> resList = new HistoryList<TonerGraphicalHistory>();
		// Two passes over the levels: the first finds the earliest reading date, the second
		// measures each point from it.
		HistoryList<TonerLevelHistory> levels = getTonerLevelHistory(login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter);
		Date first = null;
		for (TonerLevelHistory level : levels)
			if (level.tonerLevelDate != null && (first == null || level.tonerLevelDate.before(first)))
				first = level.tonerLevelDate;
		for (TonerLevelHistory level : levels) {
			TonerGraphicalHistory point = new TonerGraphicalHistory();
			point.dataId = resList.size() + 1;
			// A reading without a date gets hour -1; hoursDifference comes from the base class.
			point.hour = level.tonerLevelDate == null ? -1 : hoursDifference(level.tonerLevelDate, first);
			point.tonerColor = level.tonerColor;
			point.tonerName = level.tonerColorName();
			try {
				// Picks the field tonerPercentLevel plus the colour code by reflection, so colour
				// 2 sets tonerPercentLevel2 and each colour forms its own series.
				TonerGraphicalHistory.class.getField("tonerPercentLevel" + level.tonerColor).setInt(point, level.tonerPercentLevel);
			} catch (NoSuchFieldException e) {
				// A colour with no matching field goes into tonerPercentLevel99.
				point.tonerPercentLevel99 = level.tonerPercentLevel;
			}
			resList.add(point);
		}
		return resList;
	}

	public HistoryList<TonerChangeHistory> getTonerChangeHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<TonerChangeHistory> resList = new HistoryList<TonerChangeHistory>();
		// The aliases copy the insert and change counts into the total fields that StoreMapper
		// fills by name, and pageCoverage into pagesCoverage.
		ResultSet rs = query("tonerchanges.*, tonerchanges.insertMonoCount as totalMonoInsert, tonerchanges.insertColorCount as totalColorInsert,"
				+ " tonerchanges.changeMonoCount as totalMonoChange, tonerchanges.changeColorCount as totalColorChange, tonerchanges.pageCoverage as pagesCoverage",
				"inner join tonerchanges on toners.tonerId = tonerchanges.tonerId",
				"tonerchanges.tonerChangeDate", "tonerchanges.tonerChangeId", login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter);
		while (rs.next()) {
			TonerChangeHistory change = new TonerChangeHistory();
			StoreMapper.mapFromResultSet(rs, change);
			change.group = getGroupName(rs.getString("groupId"));
			// Consumption is the change reading minus the insert reading. Example: insert 12000
			// and change 15500 give 3500 pages.
			change.total = consumed(rs.getLong("insertTotalCount"), rs.getLong("changeTotalCount"));
			change.totalMono = consumed(change.totalMonoInsert, change.totalMonoChange);
			change.totalColor = consumed(change.totalColorInsert, change.totalColorChange);
			resList.add(change);
		}
		rs.close();
		return resList;
	}

	public void exportTonerChangeHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		export("TonerChangeHistory", getTonerChangeHistory(login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter), stream, name, renderType);
	}

	public HistoryList<TonerOrderHistory> getTonerOrderHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		// Orders are filtered and sorted by their own order date.
		return getOrders("tonerorders.tonerOrderDate", login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter);
	}

	public void exportTonerOrderHistory(final UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		export("TonerOrderHistory", getTonerOrderHistory(login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter), stream, name, renderType);
	}

	/**
	 * The orders of the order runs, dated by their order run.
	 */
	public HistoryList<TonerOrderHistory> getOrderRuns(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		// No device or toner limit here; rows are filtered and sorted by orderRunDate.
		return getOrders("tonerorders.orderRunDate", login, null, null, year, month, startDate, endDate, incUnmanaged, filter);
	}

	public void exportOrders(final UserLogin login, int year, int month, Date startDate, Date endDate, String filter, OutputStream stream, String name, RenderType renderType, Map<String, Object> filters) throws Exception {
		// Unmanaged devices are always left out of this export.
		HistoryList<TonerOrderHistory> orders = getOrderRuns(login, year, month, startDate, endDate, false, filter);
		// The optional filters map narrows the loaded list in memory through getFiltered, after
		// the SQL filter has run.
		if (filters != null && filters.size() > 0)
			orders = orders.getFiltered(filters);
		export("TonerOrderHistory", orders, stream, name, renderType);
	}

	private HistoryList<TonerOrderHistory> getOrders(String dateColumn, UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<TonerOrderHistory> resList = new HistoryList<TonerOrderHistory>();
		// dateColumn both limits the rows and serves as their last sort key.
		ResultSet rs = query("devices.servicePartner, devices.contractNo, tonerorders.*", "inner join tonerorders on toners.tonerId = tonerorders.tonerId",
				dateColumn, dateColumn, login, deviceId, tonerId, year, month, startDate, endDate, incUnmanaged, filter);
		// The customer contact is fetched once and reused for all rows.
		Customer customer = AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer();
		while (rs.next()) {
			TonerOrderHistory order = new TonerOrderHistory();
			StoreMapper.mapFromResultSet(rs, order);
			order.agentId = store.getAgentId();
			// Customer number and name are filled only on a server site.
			if (AgentManager.getInstance().isServerSite()) {
				order.customerNo = customer.contactNo;
				order.customerName = customer.company;
			}
			order.group = getGroupName(rs.getString("groupId"));
			// contractTypeName stays unset for a contract type that DeviceContractTypes does not
			// know.
			if (DeviceContractTypes.get(order.contractType) != null)
				order.contractTypeName = DeviceContractTypes.get(order.contractType).getDisplayValue();
			resList.add(order);
		}
		rs.close();
		return resList;
	}

	/**
	 * Rows of the devices' supplies joined with the given history table; device and toner are
	 * passed as parameters.
	 */
	private ResultSet query(String columns, String join, String dateColumn, String orderColumn, UserLogin login, String deviceId, String tonerId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		// Fills the two %s slots of sqlDevices with the columns and the history join.
		String sql = String.format(sqlDevices, columns, join);
		if (!StringUtils.isNullOrEmpty0(deviceId))
			sql += " and devices.deviceId = ?";
		if (!StringUtils.isNullOrEmpty0(tonerId))
			sql += " and toners.tonerId = ?";
		sql += getWhere(dateColumn, login, year, month, startDate, endDate, incUnmanaged, filter);
		// Rows come sorted by device address, then toner index, then the history order column.
		PreparedStatement st = store.getStore().getDataStore().getConnection().prepareStatement(sql + " order by devices.ipAddress, toners.tonerIndex, " + orderColumn);
		// Parameters are bound in the order their conditions were appended, device first and then
		// toner; getWhere adds no placeholders.
		int i = 1;
		if (!StringUtils.isNullOrEmpty0(deviceId))
			st.setString(i++, deviceId);
		if (!StringUtils.isNullOrEmpty0(tonerId))
			st.setString(i++, tonerId);
		// The statement closes itself once the caller closes the returned result set.
		st.closeOnCompletion();
		return st.executeQuery();
	}

	private String getWhere(String dateColumn, UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) {
		String sqlWhere = "";
		// A full date range wins over year and month. Otherwise year and month each limit the rows
		// only when above 0, so 0 means any.
		if (startDate != null && endDate != null)
			sqlWhere += getDateSqlBetween(" and " + dateColumn + " between '%s' and '%s'", startDate, endDate);
		else {
			if (year > 0)
				sqlWhere += String.format(" and year(%s) = %d", dateColumn, year);
			if (month > 0)
				sqlWhere += String.format(" and month(%s) = %d", dateColumn, month);
		}
		// managed is compared with trueString from the base class.
		if (!incUnmanaged)
			sqlWhere += " and managed = " + trueString;
		if (!StringUtils.isNullOrEmpty(filter)) {
			// The free-text filter passes through parseFilter and is trimmed before it is joined
			// on.
			filter = parseFilter(filter).trim();
			// a filter may start with the condition of getStartTonerLevelFilter
			sqlWhere += filter.startsWith("and ") ? " " + filter : " and " + filter;
		}
		// A login with groups sees only devices of those groups.
		if (login != null && login.hasGroups())
			sqlWhere += " and devices.groupId in " + login.getGroupInClause();
		return sqlWhere;
	}

	private String getGroupName(String groupId) {
		DeviceGroup group = AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getGroupById(groupId);
		return group == null ? null : group.groupName;
	}

	/**
	 * Pages between two readings; -99999 when one is not read.
	 */
	private long consumed(long start, long end) {
		// Example: start 100 and end 80 give 0; start -1 gives -99999.
		if (start < 0 || end < 0)
			return -99999;
		return Math.max(0, end - start);
	}

	private void export(String csvTemplate, List<?> history, OutputStream stream, String name, RenderType renderType) throws Exception {
		// Loads the template named csvTemplate through the notification handler. The renderer must
		// be an IORenderer, since output runs through openOut, one renderLine per row and
		// closeOut.
		FieldRenderer export = AgentManager.getInstance().getNotificationHandler(store.getAgentId()).loadRendererTemplate(csvTemplate, "", renderType);
		export.setReportName(name);
		((IORenderer)export).openOut(stream);
		for (Object row : history) {
			// Field values are cleared before each row so that none carry over from the previous
			// one.
			export.clearFieldValues();
			export.fillFieldValues(row, null);
			((IORenderer)export).renderLine();
		}
		((IORenderer)export).closeOut();
	}
}
