/*
 * Builds device, alert, ticket and event reports by putting SQL together as strings and running it
 * through the inherited store. Each query method adds optional " and ..." conditions for the date
 * range, managed state, a parsed filter and the login's group list, then maps rows into IntValue
 * counts or history objects. The history methods also resolve devices, groups and the customer
 * through AgentManager handlers for the store's agent id. exportAlertHistory reuses
 * getAlertHistory and writes one rendered line per alert through a template renderer.
 */
package components.agent.statistics;

import components.agent.contacts.Customer;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.handler.DeviceHandler;
import components.agent.handler.StoreHandler;
import components.agent.history.AlertHistory;
import components.agent.history.EventHistory;
import components.agent.history.HistoryList;
import components.agent.history.TicketHistory;
import components.agent.manager.AgentManager;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.mapper.StoreMapper;
import components.common.objects.IntValue;
import components.common.templates.FieldRenderer;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every query joins devicegroups through a union with one pseudo-row, groupId '0' with contactId
 * '-1', so devices or events whose groupId is '0' still pass the inner join. UNION removes
 * duplicate rows, so that pseudo-row appears only once however many rows version holds.
 */
public class DeviceStatistics extends BaseStatistics{

	public DeviceStatistics(StoreHandler store){
		super(store);
	}

	/**
	 * Counts devices per manufacturer; each IntValue holds the count and the manufacturer text
	 * from column 2, which is the buildUpperCase expression so the grouping and the label use the
	 * same expression.
	 */
	public List<IntValue> getManufacturerRatio(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		ArrayList<IntValue> resList = new ArrayList<IntValue>();
		String sql = new StringBuilder("select count(deviceId) as deviceCount, ")
					.append(buildUpperCase("manufacturer"))
					.append(" from devices")
					.append(" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId ")
					.append(" where 1=1 %s")
					.append(" group by ")
					.append(buildUpperCase("manufacturer")).toString();

		String sqlWhere = "";
		// Both dates win over year and month. With year and month set the window is cumulative:
		// devices added in any earlier year, or in that year up to the given month, so year Y with
		// month 3 keeps everything up to March of Y. With only month 3 set, devices added January
		// to March of any year count.
		if(startDate != null && endDate != null) {
			sqlWhere += getDateSqlBetween(" and deviceAdded between '%s' and '%s'", startDate, endDate);
		}else if(year > 0 && month > 0) {
			sqlWhere += String.format(" and (year(deviceAdded) < %d or (year(deviceAdded) = %d and month(deviceAdded) <= %d))", year, year, month);
		}else if(year > 0) {
			sqlWhere += String.format(" and year(deviceAdded) <= %d", year);
		}else if(month > 0) {
			sqlWhere += String.format(" and month(deviceAdded) <= %d", month);
		}

		// Unmanaged devices are excluded unless the caller asks for them; the comparison value
		// comes from the base class.
		if(!incUnmanaged)
			sqlWhere += " and managed = " +trueString;

		// The filter is passed through parseFilter and then appended as a raw SQL condition.
		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sqlWhere+=" and "+filter;
		}
		// A login with groups limits rows to its group ids; a null login or one without groups
		// sees every group.
		if(login !=null && login.hasGroups())
			sqlWhere+=" and devices.groupId in " +login.getGroupInClause();

		sql = String.format(sql, sqlWhere);

		ResultSet devices = store.getResultSet(sql, false);
		// Column 1 is the count and column 2 the manufacturer label; rows come back in whatever
		// order the database groups them.
		while(devices.next())
			resList.add(new IntValue(devices.getInt(1), devices.getString(2)));
		return resList;
	}

	/**
	 * Same where clause as getManufacturerRatio, but it groups by manufacturer and model together;
	 * the label joins both with a space, so manufacturer "A" and model "B1" give "A B1".
	 */
	public List<IntValue> getModelRatio(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		ArrayList<IntValue> resList = new ArrayList<IntValue>();
		String sql = new StringBuilder("select count(deviceId) as deviceCount, ")
					.append(buildUpperCase("manufacturer"))
					.append(", ")
					.append(buildUpperCase("model"))
					.append("  from devices")
					.append(" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId ")
					.append(" where 1=1 %s")
					.append(" group by ")
					.append(buildUpperCase("manufacturer"))
					.append(", ").append(buildUpperCase("model")).toString();

		String sqlWhere = "";
		if(startDate != null && endDate != null) {
			sqlWhere += getDateSqlBetween(" and deviceAdded between '%s' and '%s'", startDate, endDate);
		}else if(year > 0 && month > 0) {
			sqlWhere += String.format(" and (year(deviceAdded) < %d or (year(deviceAdded) = %d and month(deviceAdded) <= %d))", year, year, month);
		}else if(year > 0) {
			sqlWhere += String.format(" and year(deviceAdded) <= %d", year);
		}else if(month > 0) {
			sqlWhere += String.format(" and month(deviceAdded) <= %d", month);
		}

		if(!incUnmanaged)
			sqlWhere += " and managed = " +trueString;

		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sqlWhere+=" and "+filter;
		}
		if(login !=null && login.hasGroups())
			sqlWhere+=" and devices.groupId in " +login.getGroupInClause();

		sql = String.format(sql, sqlWhere);

		ResultSet devices = store.getResultSet(sql, false);
		while(devices.next())
			resList.add(new IntValue(devices.getInt(1), devices.getString(2)+" "+devices.getString(3)));
		return resList;
	}

	/**
	 * Returns a list with at most one element, the total device count under the same conditions as
	 * the ratio methods.
	 */
	public List<IntValue> getTotalDevices(final UserLogin login, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		ArrayList<IntValue> resList = new ArrayList<IntValue>();
		String sql = "select count(deviceId) as deviceCount from devices" +
					" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId " +
					" where 1=1 %s";
		String sqlWhere = "";
		if(startDate != null && endDate != null) {
			sqlWhere += getDateSqlBetween(" and deviceAdded between '%s' and '%s'", startDate, endDate);
		}else if(year > 0 && month > 0) {
			sqlWhere += String.format(" and (year(deviceAdded) < %d or (year(deviceAdded) = %d and month(deviceAdded) <= %d))", year, year, month);
		}else if(year > 0) {
			sqlWhere += String.format(" and year(deviceAdded) <= %d", year);
		}else if(month > 0) {
			sqlWhere += String.format(" and month(deviceAdded) <= %d", month);
		}

		if(!incUnmanaged)
			sqlWhere += " and managed = " +trueString;

		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sqlWhere+=" and "+filter;
		}
		if(login !=null && login.hasGroups())
			sqlWhere+=" and devices.groupId in " +login.getGroupInClause();

		sql = String.format(sql, sqlWhere);

		ResultSet devices = store.getResultSet(sql, false);
		// An aggregate without group by returns one row, so the list normally holds exactly one
		// value.
		if(devices.next())
			resList.add(new IntValue(devices.getInt(1)));

		return resList;
	}

	/**
	 * Runs one query for the matching devices ordered by IP address, then one alerts query per
	 * device, so the result is grouped by device in IP order and by alert time within each device.
	 */
	public HistoryList<AlertHistory> getAlertHistory(final UserLogin login, String deviceId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<AlertHistory> resList = new HistoryList<AlertHistory>();

		String sqlDevices = "select devices.deviceId, devices.name, devices.hostName, devices.ipAddress, devices.manufacturer, devices.model, devices.location, devicegroups.groupId, devices.serialNo, devices.serviceId, devices.inventoryNo, devices.costCentre from devices " +
							" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId " +
							" where 1=1";
		// The %s stays open here and is filled with each device's id inside the loop.
		String sqlAlerts = "select * from alerts where deviceId = '%s'";
		// Unlike the count methods, year and month here match exactly and apply independently, so
		// month 3 alone selects March alerts of every year.
		if(startDate != null && endDate != null)
			sqlAlerts += getDateSqlBetween(" and alertRealTime between '%s' and '%s'", startDate, endDate);
		else{
			if(year > 0)
				sqlAlerts += String.format(" and year(alertRealTime) = %d", year);
			if(month > 0)
				sqlAlerts += String.format(" and month(alertRealTime) = %d", month);
		}

		String sqlOrder = " order by devices.ipAddress";

		// Single quotes are doubled so the id stays a valid SQL string literal.
		if(!StringUtils.isNullOrEmpty0(deviceId))
			sqlDevices+=String.format(" and devices.deviceId = '%s'", deviceId.replace("'", "''"));
		if(!incUnmanaged)
			sqlDevices += " and managed = " +trueString;

		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sqlDevices+=" and "+filter;
		}
		if(login !=null && login.hasGroups())
			sqlDevices+=" and devices.groupId in " +login.getGroupInClause();

		ResultSet devices = store.getResultSet(sqlDevices+sqlOrder, false);
		DeviceHandler deviceHandler = AgentManager.getInstance().getDeviceHandler(store.getAgentId());
		while(devices.next()){
			// Rows whose id the device handler does not know are skipped, along with their alerts.
			NetworkDevice device = deviceHandler.getDeviceById(devices.getString("deviceId"));
			if(device == null)
				continue;
			ResultSet alerts = store.getResultSet(String.format(sqlAlerts+" order by alertRealTime", device.deviceId), false);
			while(alerts.next()){
				AlertHistory alert = new AlertHistory(device);
				// The alert row and the current device row both feed the same history object; the
				// group name comes from the device object, not from the row.
				StoreMapper.mapFromResultSet(alerts, alert);
				StoreMapper.mapFromResultSet(devices, alert);
				alert.group = device.getGroupName();
				resList.add(alert);
			}
		}
		return resList;
	}

	/**
	 * Fetches the same alerts as getAlertHistory and writes them through the "AlertHistory"
	 * template loaded for the given render type. The renderer is cast to IORenderer, so a template
	 * that yields another FieldRenderer type throws ClassCastException.
	 */
	public void exportAlertHistory(final UserLogin login, String deviceId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter, OutputStream stream, String name, RenderType renderType) throws Exception {
		String csvTemplate = "AlertHistory";
		List<AlertHistory> history = getAlertHistory(login, deviceId, year, month, startDate, endDate, incUnmanaged, filter);
		FieldRenderer export = AgentManager.getInstance().getNotificationHandler(store.getAgentId()).loadRendererTemplate(csvTemplate, "", renderType);
		export.setReportName(name);
		((IORenderer)export).openOut(stream);
		for(AlertHistory alertHistory : history){
			// Field values are cleared for each alert so nothing is carried over from the previous
			// line.
			export.clearFieldValues();
			export.fillFieldValues(alertHistory, null);
			export.setFieldValueBySourceName("subUnitDesc", alertHistory.getSubUnitDesc());
			// Critical alerts are drawn red, warnings orange and every other level black.
			String color = "BLACK";
			if(alertHistory.alertLevel == AlertServerityLevels.critical.getValue())
				color = "RED";
			else if(alertHistory.alertLevel == AlertServerityLevels.warning.getValue())
				color = "ORANGE";
			((IORenderer)export).renderLine(color);
		}
		((IORenderer)export).closeOut();
	}

	/**
	 * A single joined query; the inner join on tickets means devices without tickets do not
	 * appear. Dates match exactly as in getAlertHistory.
	 */
	public HistoryList<TicketHistory> getTickets(UserLogin login, String deviceId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<TicketHistory> resList = new HistoryList<TicketHistory>();
		String sql = "select devices.deviceId, devices.name, devices.hostName, devices.ipAddress, devices.manufacturer, devices.model, devices.location, devicegroups.groupId, devices.serialNo, devices.serviceId, devices.inventoryNo, devices.costCentre, tickets.* from devices " +
					" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on devices.groupId = devicegroups.groupId " +
					" inner join tickets on devices.deviceId = tickets.deviceId" +
					" where 1=1";
		if(startDate != null && endDate != null)
			sql += getDateSqlBetween(" and ticketDate between '%s' and '%s'", startDate, endDate);
		else{
			if(year > 0)
				sql += String.format(" and year(ticketDate) = %d", year);
			if(month > 0)
				sql += String.format(" and month(ticketDate) = %d", month);
		}

		String sqlOrder = " order by devices.ipAddress";

		if(!StringUtils.isNullOrEmpty0(deviceId))
			sql+=String.format(" and devices.deviceId = '%s'", deviceId.replace("'", "''"));
		if(!incUnmanaged)
			sql += " and managed = " +trueString;

		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sql+=" and "+filter;
		}
		if(login !=null && login.hasGroups())
			sql+=" and devices.groupId in " +login.getGroupInClause();

		ResultSet result = store.getResultSet(sql+sqlOrder, false);
		// The customer is fetched once and copied onto each ticket only when the agent runs as a
		// server site.
		Customer customer = AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer();
		while(result.next()){
			TicketHistory ticket = new TicketHistory();
			StoreMapper.mapFromResultSet(result, ticket);
			ticket.agentId = store.getAgentId();
			if(AgentManager.getInstance().isServerSite()){
				ticket.customerNo = customer.contactNo;
				ticket.customerName = customer.company;
			}
			// The group is resolved per row from the groupId column; an unknown id leaves the
			// ticket's group unset.
			DeviceGroup group = AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getGroupById(result.getString("groupId"));
			if(group != null)
				ticket.group = group.groupName;
			resList.add(ticket);
		}
		return resList;
	}

	/**
	 * Reads events directly and joins devicegroups through events.groupId; incUnmanaged is not
	 * used in this query.
	 */
	public HistoryList<EventHistory> getEvents(UserLogin login, String deviceId, int year, int month, Date startDate, Date endDate, boolean incUnmanaged, String filter) throws Exception {
		HistoryList<EventHistory> resList = new HistoryList<EventHistory>();
		String sql = "select events.* from events ";
		// The devices table is joined only when the filter text contains "devices.contractType >
		// 0", because that condition refers to a devices column.
		if(filter != null && filter.contains("devices.contractType > 0"))
			sql+=" inner join devices on events.deviceId = devices.deviceId";
				// This line has no braces around it, so it runs for every query, not only when the
				// devices join is added, and it also opens the where clause.
				sql+=" inner join (select groupId, contactId from devicegroups union select '0' as groupId, '-1' as contactId from version) as devicegroups on events.groupId = devicegroups.groupId " +
					" where 1=1";
		if(startDate != null && endDate != null)
			sql += getDateSqlBetween(" and eventDate between '%s' and '%s'", startDate, endDate);
		else{
			if(year > 0)
				sql += String.format(" and year(eventDate) = %d", year);
			if(month > 0)
				sql += String.format(" and month(eventDate) = %d", month);
		}

		String sqlOrder = " order by ipAddress";

		// deviceId and the ordering column ipAddress are left unqualified here.
		if(!StringUtils.isNullOrEmpty0(deviceId))
			sql+=String.format(" and deviceId = '%s'", deviceId.replace("'", "''"));

		if(!StringUtils.isNullOrEmpty(filter)){
			filter = parseFilter(filter);
			sql+=" and "+filter;
		}
		if(login !=null && login.hasGroups())
			sql+=" and events.groupId in " +login.getGroupInClause();

		ResultSet result = store.getResultSet(sql+sqlOrder, false);
		Customer customer = AgentManager.getInstance().getContactHandler(store.getAgentId()).getCustomer();
		while(result.next()){
			EventHistory event = new EventHistory(store.getAgentId());
			StoreMapper.mapFromResultSet(result, event);
			// Each event builds its description from the mapped row before the customer and group
			// fields are set.
			event.buildEventDescription(null);
			if(AgentManager.getInstance().isServerSite()){
				event.customerNo = customer.contactNo;
				event.customerName = customer.company;
			}
			DeviceGroup group = AgentManager.getInstance().getDeviceHandler(store.getAgentId()).getGroupById(result.getString("groupId"));
			if(group != null)
				event.group = group.groupName;
			resList.add(event);
		}
		return resList;
	}
}
