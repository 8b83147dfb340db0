package components.common.backend;

import components.base.mapper.DateAdapter;
import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.JSONMapper;
import components.common.mapper.JSONStreamException;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Essentially an object containing all of the request parameters easy to use
 *
 */
public class RequestParams {

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ExtJSStoreParams [");
		if (filters != null) {
			builder.append("filters=");
			builder.append(filters);
			builder.append(", ");
		}
		if (sorts != null) {
			builder.append("sorts=");
			builder.append(sorts);
			builder.append(", ");
		}
		if (parameters != null) {
			builder.append("parameters=");
			builder.append(parameters);
			builder.append(", ");
		}
		builder.append("page=");
		builder.append(page);
		builder.append(", start=");
		builder.append(start);
		builder.append(", limit=");
		builder.append(limit);
		builder.append("]");
		return builder.toString();
	}
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

	public Map<String, Object> filters = new HashMap<>();
	public Map<String, String> parameters = new HashMap<>();
	public Map<String, String> sorts = new HashMap<>();
	/**
	 * -1 means the request did not carry the value; hasPage, hasStart and hasLimit treat 0 and
	 * above as set.
	 */
	public int page = -1;
	public int start = -1;
	public int limit = -1;
	public String agentId = "";

	/**
	 * Check page is set
	 * @return set or not?
	 */
	public boolean hasPage() {
		if (page > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Check start is set
	 * @return set or not?
	 */
	public boolean hasStart() {
		if (start > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Check limit is set
	 * @return set or not?
	 */
	public boolean hasLimit() {
		if (limit > -1) {
			return true;
		}
		return false;
	}

	public RequestParams(HttpServletRequest req) throws Exception {
		super();
		parse(req);
	}

	/**
	 * PArse request object
	 * all parameters, json filters, sorts
	 * Add them to an easy parameters map
	 *
	 * @param req
	 * @throws Exception
	 */
	public void parse(HttpServletRequest req) throws Exception {
		// Each name is visited once; req.getParameter returns only its first value, so repeated
		// parameters keep one value.
		for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
			String tempString = null;

			switch (entry.getKey()) {
				case "sort":
					tempString = req.getParameter(entry.getKey());
					// sort and filter go into sorts and filters and never into parameters; an
					// empty value leaves both maps untouched.
					if (!StringUtils.isNullOrEmpty(tempString)) {
						parseSort(tempString);
					}
					break;
				case "filter":
					tempString = req.getParameter(entry.getKey());
					if (!StringUtils.isNullOrEmpty(tempString)) {
						parseFilter(tempString);
					}
					break;
				case "start":
					tempString = req.getParameter(entry.getKey());
					if (!StringUtils.isNullOrEmpty(tempString)) {
						// Non-numeric input throws NumberFormatException, which escapes the
						// constructor.
						start = Integer.parseInt(tempString);
					}
					break;
				case "limit":
					tempString = req.getParameter(entry.getKey());
					if (!StringUtils.isNullOrEmpty(tempString)) {
						limit = Integer.parseInt(tempString);
					}
					break;
				case "page":
					tempString = req.getParameter(entry.getKey());
					if (!StringUtils.isNullOrEmpty(tempString)) {
						page = Integer.parseInt(tempString);
					}
					break;
				case "agentId":
					// agentId is kept both in its field and in parameters, so
					// hasParameter("agentId") works too.
					agentId = req.getParameter(entry.getKey());
					parameters.put(entry.getKey(), agentId);
					break;
				default:
					tempString = req.getParameter(entry.getKey());
					parameters.put(entry.getKey(), tempString);
					break;
			}
		}
	}

	/**
	 * Add a param to the map
	 *
	 * @param name
	 * @param value
	 */
	public void addParam(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Del a param from the map
	 *
	 * @param name
	 */
	public void delParam(String name) {
		if (parameters.containsKey(name)) {
			parameters.remove(name);
		}
	}

	/**
	 * Check if a parameter has been provided in the map
	 *
	 * @param paramName
	 * @return filled or not?
	 */
	public boolean hasParameter(String paramName) {
		return parameters.containsKey(paramName);
	}

	/**
	 * Check if a parameter has been provided in the map
	 *
	 * @param paramName
	 * @return filled or not?
	 */
	public boolean hasFilledParameter(String paramName) {
		if (parameters.containsKey(paramName) && !StringUtils.isNullOrEmpty(parameters.get(paramName))) {
			return true;
		}
		return false;
	}

	/**
	 * Check if a parameter has been provided in the map and return it as String
	 *
	 * @param paramName
	 * @return the value without surrounding quotes, or null
	 */
	public String getParameter(String paramName) {
		String value;
		if ((value = parameters.get(paramName)) != null) {
			// Strips one leading and one trailing double quote: "abc" in quotes becomes abc.
			return parameters.get(paramName).replaceAll("^\"|\"$", "");
		} else {
			return null;
		}
	}

	/**
	 * Check if a parameter has been provided in the map and return it as integer
	 *
	 * @param paramName
	 * @return parameter as int
	 */
	public int getParameterAsInt(String paramName) {
		// A missing parameter reaches parseInt as null and throws NumberFormatException.
		return (Integer.parseInt(getParameter(paramName)));
	}

	/**
	 * Check if a parameter has been provided in the map and return it as boolean
	 *
	 * @param paramName
	 * @return parameter as boolean
	 */
	public boolean getParameterAsBoolean(String paramName) {
		// A missing parameter yields false; only "true", in any case, gives true.
		return (Boolean.parseBoolean(getParameter(paramName)));
	}

	/**
	 * Check if a filter has been provided in the map and return it as boolean
	 *
	 * @param filterName
	 * @return parameter as boolean
	 */
	public boolean getFilterAsBoolean(String filterName) {
		// Unlike the parameter getters, a missing filter throws NullPointerException here.
		return (Boolean.parseBoolean(filters.get(filterName).toString()));
	}

	/**
	 * Check if a parameter has been provided in the map and return it as long
	 *
	 * @param paramName
	 * @return parameter as long
	 */
	public long getParameterAsLong(String paramName) {
		return (Long.parseLong(getParameter(paramName)));
	}

	/**
	 * Check if a parameter has been provided in the map and return it as date
	 *
	 * @param paramName
	 * @return parameter as date
	 */
	public Date getParameterAsDate(String paramName) throws Exception {
		DateAdapter da = new DateAdapter();
		return da.unmarshal(getParameter(paramName));
	}

	/**
	 * Check if a parameter has been provided in the map and return it as timestamp
	 *
	 * @param paramName
	 * @return parameter as timestamp
	 */
	public Timestamp getParameterAsTimestamp(String paramName) throws Exception {
		TimestampAdapter da = new TimestampAdapter();
		return da.unmarshal(getParameter(paramName));
	}

	/**
	 * Parse a json string and add results to map
	 *
	 * @param filter
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	private void parseFilter(String filter) throws JSONStreamException, IOException {

		ArrayList<Map<String, Object>> filterArray = new ArrayList<>();
		// Expects a JSON array of objects such as [{"property":"age","value":5}]. Each value keeps
		// the type the mapper gives it, which later decides its SQL form.
		filterArray = JSONMapper.fromJSON(filter, filterArray.getClass());

		for (Map<String, Object> f : filterArray) {
			// key is what field, value is what to check for
			String key = "";
			Object val = null;
			for (Map.Entry<String, Object> entry : f.entrySet()) {

				if (entry.getKey().equals("property")) {
					key = entry.getValue().toString();
				}

				if (entry.getKey().equals("value")) {
					val = entry.getValue();
				}

			}
			// Entries without a property are dropped; a repeated property overwrites the earlier
			// value.
			if (!StringUtils.isNullOrEmpty(key)) {
				filters.put(key, val);
			}
		}
	}

	/**
	 * Parse a json string and add results to map
	 *
	 * @param sort
	 * @throws JSONStreamException
	 * @throws IOException
	 */
	private void parseSort(String sort) throws JSONStreamException, IOException {

		ArrayList<Map<String, Object>> sortArray = new ArrayList<Map<String, Object>>();
		sortArray = JSONMapper.fromJSON(sort, sortArray.getClass());

		for (Map<String, Object> f : sortArray) {
			// key is what field, value is the sort direction
			String key = "";
			String val = null;
			for (Map.Entry<String, Object> entry : f.entrySet()) {

				if (entry.getKey().equals("property")) {
					key = entry.getValue().toString();
				}

				if (entry.getKey().equals("direction")) {
					// A non-string direction throws ClassCastException. Since sorts is a HashMap,
					// the order of several sort fields is not kept.
					val = (String) entry.getValue();
				}

			}
			if (!StringUtils.isNullOrEmpty(key)) {
				sorts.put(key, val);
			}
		}
	}

	/**
	 * Build a sql where as a string from all the filters
	 *
	 * @return the filters joined with "and"
	 */
	public String getFilterString() {
		String sqlFilter = "";
		// filters is a HashMap, so conditions come out in hash order, not request order. Example:
		// {age=5, name="bo'b"} gives age = 5 and name like 'bo''b'.
		for (Map.Entry<String, Object> kp : filters.entrySet()) {
			// Keys that fail isColumnName are skipped because they go into the SQL text unquoted.
			if (!isColumnName(kp.getKey()) || kp.getValue() == null) {
				continue;
			}
			String condition = buildSQLFilter(kp.getKey(), kp.getValue());
			// Values of types buildSQLFilter does not handle, e.g. Boolean or Double, give an
			// empty condition and are left out.
			if (condition.isEmpty()) {
				continue;
			}
			if (sqlFilter != "") {
				sqlFilter += " and ";
			}
			sqlFilter += condition;
		}
		return (sqlFilter);
	}

	/**
	 * Get the agent id filter value
	 *
	 * @return the agent id, or an empty string
	 */
	public String getFilterAgentId() {
		String agentId = "";
		// The camel-case key wins when both spellings are present.
		if (filters.containsKey("agentId")) {
			agentId = filters.get("agentId").toString();
		} else if (filters.containsKey("agentid")) {
			agentId = filters.get("agentid").toString();
		}
		return (agentId);
	}

	/**
	 * Build a sql where as a string from all the filters, skipping empty
	 * values unless asked to include them
	 *
	 * @param includeNulls
	 * @param incAgentId
	 * @return the filters joined with "and"
	 */
	public String getFilterString(boolean includeNulls, boolean incAgentId) {
		String sqlFilter = "";
		for (Map.Entry<String, Object> kp : filters.entrySet()) {
			// With includeNulls an empty string becomes name like ''. The agentid and searchvalue
			// keys, in any case, are both kept or dropped by incAgentId.
			if (!isColumnName(kp.getKey())
					|| kp.getValue() == null
					|| (StringUtils.isNullOrEmpty(kp.getValue().toString()) && !includeNulls)
					|| (kp.getKey().equalsIgnoreCase("agentid") && !incAgentId)
					|| (kp.getKey().equalsIgnoreCase("searchvalue") && !incAgentId)) {
				continue;
			}

			String condition = buildSQLFilter(kp.getKey(), kp.getValue());
			if (condition.isEmpty()) {
				continue;
			}
			if (sqlFilter != "") {
				sqlFilter += " and ";
			}
			sqlFilter += condition;
		}
		return (sqlFilter);
	}

	/**
	 * Check that a filter name is a plain column name
	 *
	 * @param name
	 * @return column name or not?
	 */
	private static boolean isColumnName(String name) {
		// Allows letters, digits, underscores and dots, starting with a letter or underscore:
		// t.col passes, "a b" and "x;--" do not.
		return name != null && COLUMN_NAME.matcher(name).matches();
	}

	/**
	 * Build a single line of sql based on the key, value it has been given
	 *
	 * @param name
	 * @param value
	 * @return the sql condition, or an empty string for unknown types
	 */
	@SuppressWarnings("unchecked")
	private String buildSQLFilter(String name, Object value) {
		String sqlFilter = "";
		// Dispatch goes by simple class name, so java.sql.Date and java.util.Date both land in
		// "date" and java.sql.Timestamp in "timestamp".
		switch (value.getClass().getSimpleName().toLowerCase()) {
			case "long":
			case "integer":
				sqlFilter += name + " = " + value.toString();
				break;
			case "timestamp":
				sqlFilter += name + " = '" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(value) + "'";
				break;
			case "date":
				sqlFilter += name + " = '" + new SimpleDateFormat("yyyy/MM/dd").format(value) + "'";
				break;
			case "string":
				// Single quotes are doubled to stay inside the literal. like gets no wildcards
				// added, so it matches exactly unless the value carries % or _.
				sqlFilter += name + " like '" + value.toString().replace("'", "''") + "'";
				break;
			case "arraylist":
				// A list becomes an OR group: [1, 2] for id gives (id = 1 or id = 2). An empty
				// list gives an empty string, which the callers skip.
				sqlFilter = "(";
				for (Object v : (ArrayList<Object>) value) {
					if (sqlFilter != "(") {
						sqlFilter += " or ";
					}
					sqlFilter += buildSQLFilter(name, v);
				}
				if (sqlFilter != "(") {
					sqlFilter += ")";
				} else {
					sqlFilter = "";
				}

				break;
		}
		return sqlFilter;
	}

}
