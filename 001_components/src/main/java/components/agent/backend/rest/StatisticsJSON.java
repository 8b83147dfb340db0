/*
 * Dispatches each GET request by its path info to a device, toner, counter, ticket, event, alert
 * or order query and writes the outcome as JSON. doGet first sets the locale, parses
 * AgentRequestParams and the reporting period, and looks up the cache held for the HTTP session.
 * The period is either an explicit start/end date pair or a year/month pair. Each route then does
 * one of four things: fills a JSONResult with data, returns one page of a history list kept in the
 * session cache, writes an export file into the session's temp directory and returns its name, or
 * streams a ticket file straight to the response. Exceptions from these steps go to an
 * ErrorCollector instead of propagating. At the end, either an error result or the success result
 * is serialized.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.device.TCounter;
import components.agent.handler.CacheHandler;
import components.agent.history.AlertHistory;
import components.agent.history.CounterHistoryList;
import components.agent.history.EventHistory;
import components.agent.history.HistoryList;
import components.agent.history.TicketHistory;
import components.agent.history.TonerChangeHistory;
import components.agent.history.TonerGraphicalHistory;
import components.agent.history.TonerLevelHistory;
import components.agent.history.TonerOrderHistory;
import components.agent.locale.ThreadLocalizer;
import components.agent.statistics.CounterStatistics;
import components.agent.statistics.DeviceStatistics;
import components.agent.statistics.TonerStatistics;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.login.IBackendLogin;
import components.common.backend.login.UserLogin;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.log.LogManager;
import components.common.objects.StringValue;
import components.common.tplRenderer.RenderType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet whose only field is the login provider given at construction; every other value lives in
 * locals of doGet, so nothing is shared between requests here except through the session cache.
 */
public class StatisticsJSON extends HttpServlet {

	/**
	 * Resolves the UserLogin for each request; that login is passed as the first argument to every
	 * statistics and export call below.
	 */
	public IBackendLogin agentLogin;
	
	/**
	 * Receives the login provider that doGet uses to resolve the caller on each request.
	 */
	public StatisticsJSON(IBackendLogin backendLogin) {
		super();
		this.agentLogin = backendLogin;
	}
	
	/**
	 * Handles every route, because the servlet defines no other HTTP method. Parameter parsing
	 * happens once, one route runs, then exactly one JSON body (success or error) is written,
	 * except for /getHTMLTicket, which writes the file itself and returns early.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {	
		// The session must carry a "sessionTemp" attribute; it is the directory prefix for every
		// export file name. This line runs outside any try block, so a missing attribute ends the
		// request with an exception rather than a JSON error result.
		String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();
		// The period values stay null or 0 unless the request supplies them; they are passed
		// unchanged to every query, which decides what null dates and a zero year or month mean.
		Date periodStart = null;
		Date periodEnd = null;
		int periodYear = 0;
		int periodMonth = 0;		
		String path = req.getPathInfo();
		// Collects every exception from parsing, login and the chosen route; its hasError check at
		// the end decides whether the error result or the normal result is written.
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;

		// setup current locale
		AgentLocalization.setupLocale(req);
		
		// logging
		if (RuntimeUtils.getInstance().logRestRequests)
			LogManager.logger.getLog().info(req.toString());
		
		// Declared outside the try so that a failure while constructing AgentRequestParams leaves
		// params null, which skips the whole routing switch below.
		AgentRequestParams params = null;
		CacheHandler.CacheData cache = null;
		try {
			params = new AgentRequestParams(req);
			
			// logging
			if (RuntimeUtils.getInstance().logRestParams)
				LogManager.logger.getLog().info(params.toString());
			
			// Cache is looked up by the HTTP session id; the history routes keep their last full
			// list in it, so paging and sorting requests with the same filter reuse the stored
			// list instead of querying again.
			cache = params.getAgentData().cacheHandler.getSessionCache(req.getSession().getId());
			
			// An explicit date pair takes precedence over year/month. Both parameters of a pair
			// must be present; a request with periodStart, periodEnd and periodYear leaves
			// periodYear at 0.
			if (params.hasParameter("periodStart") && params.hasParameter("periodEnd")) {
				periodStart = params.getParameterAsDate("periodStart");
				periodEnd = params.getParameterAsDate("periodEnd");
			} else if (params.hasParameter("periodYear") && params.hasParameter("periodMonth")) {
				// A parameter that is present but empty becomes 0. For example, periodYear= with
				// periodMonth=3 gives year 0 and month 3.
				if (params.hasFilledParameter("periodYear"))
					periodYear = params.getParameterAsInt("periodYear");
				else
					periodYear = 0;
				if (params.hasFilledParameter("periodMonth"))
					periodMonth = params.getParameterAsInt("periodMonth");
				else
					periodMonth = 0;
			} else {
				// Neither pair was given, so the period stays unrestricted at year 0 and month 0
				// with null dates.
				periodYear = 0;
				periodMonth = 0;
			}
		} catch (Exception e) {
			// A bad date or number is recorded here. If the failure came after params was
			// assigned, routing still runs with whatever period values were parsed, but the
			// recorded error makes the final response an error result.
			errorCollector.handleException(e);
			LogManager.logger.getLog().info(req.toString());
		}
		
		// Routing needs params for the store handler, filters, paging and sorting, so nothing runs
		// without it and only the error result is written.
		if (params != null) {
			UserLogin login = null;
			try {
				// An interruption while resolving the login is recorded, and the route still runs
				// with a null login. The final response is the error result anyway, because the
				// collector now has an error.
				login = this.agentLogin.getLogin(req);
			} catch (InterruptedException e1) {
				errorCollector.handleException(e1);
			}
			// Switches on the raw path info, for example "/counterDaily"; a path with no matching
			// case reaches the default branch, which records a localized invalid-call error.
			switch (path) {
			
			// statistics
			case "/totalDevices":
				// Each chart route builds a fresh statistics object over the agent's store handler
				// and passes the login, the parsed period, false for the boolean argument, and the
				// request's filter string. The returned data goes into the result as it is, with
				// no paging.
				result = new JSONResult(req, resp);
				try {
					result.setData(new DeviceStatistics(params.getAgentData().getStoreHandler()).getTotalDevices(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/manufacturerRatio":
				result = new JSONResult(req, resp);
				try {
					result.setData(new DeviceStatistics(params.getAgentData().getStoreHandler()).getManufacturerRatio(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/modelRatio":
				result = new JSONResult(req, resp);
				try {
					result.setData(new DeviceStatistics(params.getAgentData().getStoreHandler()).getModelRatio(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/tonerOrderRatio":
				result = new JSONResult(req, resp);
				try {
					result.setData(new TonerStatistics(params.getAgentData().getStoreHandler()).getTonerOrderRatio(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/tonerChangeRatio":
				result = new JSONResult(req, resp);
				try {
					result.setData(new TonerStatistics(params.getAgentData().getStoreHandler()).getTonerChangeRatio(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterMonthly":
				result = new JSONResult(req, resp);
				try {
					result.setData(new CounterStatistics(params.getAgentData().getStoreHandler()).getCounterMonthly(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterDaily":
				result = new JSONResult(req, resp);
				try {
					result.setData(new CounterStatistics(params.getAgentData().getStoreHandler()).getCounterDaily(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterHourly":
				result = new JSONResult(req, resp);
				try {
					result.setData(new CounterStatistics(params.getAgentData().getStoreHandler()).getCounterHourly(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterRatios":
				result = new JSONResult(req, resp);
				try {
					// getCounterRatios returns a map whose keys 1, 2 and 3 hold three separate
					// lists. Each is cast to List and placed in data, data2 and data3
					// respectively. A key that is absent yields a null list.
					Map<Integer, Object> res = new CounterStatistics(params.getAgentData().getStoreHandler()).getCounterRatios(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString());
					result.setData((List<?>)res.get(1));
					result.setData2((List<?>)res.get(2));
					result.setData3((List<?>)res.get(3));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterRatioColor":
				result = new JSONResult(req, resp);
				try {
					result.setData(new CounterStatistics(params.getAgentData().getStoreHandler()).getClickRatioColor(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterRatioFormat":
				result = new JSONResult(req, resp);
				try {
					result.setData(new CounterStatistics(params.getAgentData().getStoreHandler()).getCounterRatioFormat(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString()));
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
				
			// counters
			case "/tCounterNames":
				result = new JSONResult(req, resp);
				try {
			    	// Lists the configured TCounter entries as name/field pairs; each one becomes
			    	// a StringValue built from counterName and counterField. No period or filter
			    	// applies here.
			    	for (TCounter t : params.getAgentData().deviceHandler.tCounterNames) {
			    		StringValue item = new StringValue(t.counterName, t.counterField);
			    		result.addData(item);
			    	}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterHistory":
				// The outer try covers creating the result; the inner try covers cache lookup,
				// querying and paging. Both only record the exception, so either failure ends in
				// the error result.
				try {
					result = new JSONResult(req, resp);
					try {
						final String filter = params.getFilterString();
						// Builds the cache key from the period and filter. The leading + "" forces
						// string concatenation; without it periodYear + periodMonth would be added
						// as numbers. With year 0, month 0, no dates and filter "x", the key is
						// "00nullnullx".
						String historyFilter = 
								periodYear + "" + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("counterHistory");
						boolean refill = false;
						CounterHistoryList resList = null;
						// The cached list is reused only when the entry holds both a filter and
						// data and the stored filter equals the new key exactly; any difference in
						// period or filter triggers a reload.
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (CounterHistoryList)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						// A "clear" parameter forces a reload even when the key matches, which
						// lets the client pick up data that changed since the list was cached.
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							CounterStatistics counterStatistics = new CounterStatistics(params.getAgentData().getStoreHandler());
							resList = counterStatistics.getCounterHistory(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString());
							// Stores the full list rather than the page, so the next page or a
							// re-sort with the same key is served from the cache.
							cache.setCacheEntry("counterHistory", historyFilter, resList);
						}
						// Paging: end is start + limit clamped to the list size. For example,
						// start 20, limit 10 and 25 rows give end 25 and return rows 20 to 24.
						// total always reports the full size so the client can page.
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						// Sorting happens after total is taken and before the page is cut, so the
						// page reflects the requested order across the whole list, not just within
						// the page.
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/counterLevelHistory":
				try {
					result = new JSONResult(req, resp);
					// Unlike the common parsing, which needs both dates, this route honors a lone
					// periodStart. That value then becomes part of the cache key and the query.
					if (params.hasParameter("periodStart"))
						periodStart = params.getParameterAsDate("periodStart");
					try {
						final String filter = params.getFilterString();
						String historyFilter = 
								periodYear + "" + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("counterLevelHistory");
						boolean refill = false;
						CounterHistoryList resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (CounterHistoryList)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							CounterStatistics counterStatistics = new CounterStatistics(params.getAgentData().getStoreHandler());
							resList = counterStatistics.getCounterLevelHistory(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString());
							cache.setCacheEntry("counterLevelHistory", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportCounterHistory":
				try {
					// Export format: "excel" selects the Excel renderer with an .xlsx suffix; any
					// other value gives CSV.
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					// The file name is a fixed prefix plus a short timestamp of the current time.
					// It is placed under the session temp directory and returned in
					// result.fileName so the client can fetch the file later.
					String name = "ClicksHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					// The stream is opened before the export runs and closed after it; success is
					// set only once the export and the close have both completed.
					OutputStream out = new FileOutputStream(result.fileName);
					new CounterStatistics(params.getAgentData().getStoreHandler()).exportCounterHistory(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString(), out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportCounterLevelHistory":
				try {
					if (params.hasParameter("periodStart"))
						periodStart = params.getParameterAsDate("periodStart");
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					String name = "CounterHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					new CounterStatistics(params.getAgentData().getStoreHandler()).exportCounterLevelHistory(login, periodYear, periodMonth, periodStart, periodEnd, false, params.getFilterString(), out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
				
			// tickets
			case "/tickets":
				try {
					result = new JSONResult(req, resp);
					// The two-argument getFilterString variant is used here. The list is fetched
					// without a device id, then params.filters are applied in memory before
					// counting, so total reflects only the filtered rows. Tickets are not cached,
					// so each request queries again.
					final String filter = params.getFilterString(false, false);
					DeviceStatistics st = new DeviceStatistics(params.getAgentData().getStoreHandler());
					HistoryList<TicketHistory> resList = st.getTickets(login, null, periodYear, periodMonth, periodStart, periodEnd, false, filter);
					int end = params.start + params.limit;
					if (params.filters.size() > 0)
						resList = resList.getFiltered(params.filters);
					result.total = resList.size();
					if (end > result.total)
						end = result.total;
					if (params.sorts.size() > 0)
						resList.sortBy(params.sorts);
					result.setData(resList.subList(params.start, end));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			case "/getHTMLTicket":
				try {
					// Headers are set before the file is copied. If a later step fails, these
					// headers are already on the response when the error JSON is written.
					resp.setHeader("Pragma", "public");
					resp.setHeader("Content-type", "text/html");
					resp.setHeader("Content-Disposition", "attachment;filename=\"qrimage.png\"");
					// The configured ticket path plus a slash is the base, and ticketFile is
					// appended to it. Both are made absolute and normalized before comparison.
					String ticketBase = params.getAgentData().configHandler.getSystemConfig().getTicketPath() + "/";
					String ticketFile = params.getParameter("ticketFile");
					Path ticketBasePath = Paths.get(ticketBase).toAbsolutePath().normalize();
					Path ticketFilePath = Paths.get(ticketBase + ticketFile).toAbsolutePath().normalize();
					// The file must resolve inside the base and must not be the base itself. For
					// example, "a/../b.html" normalizes to base/b.html and is accepted, while
					// "../x" or an empty name is rejected with an IOException.
					if (!ticketFilePath.startsWith(ticketBasePath) || ticketFilePath.equals(ticketBasePath))
						throw new IOException("Invalid ticket file: " + ticketFile);
					String ticketPath = ticketFilePath.toString();
					// Copies the file into the response body; the return skips the JSON stage
					// entirely because the body already holds the file.
					FileUtils.rewrite(ticketPath, resp.getOutputStream());
					// the file has been written directly, no JSON response
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// events
			case "/events":
				try {
					result = new JSONResult(req, resp);
					final String filter = params.getFilterString(false, false);
					DeviceStatistics st = new DeviceStatistics(params.getAgentData().getStoreHandler());
					// Events follow the same flow as tickets: no device id, in-memory filtering by
					// params.filters before counting, then sorting and paging, with no caching.
					HistoryList<EventHistory> resList = st.getEvents(login, null, periodYear, periodMonth, periodStart, periodEnd, false, filter);
					int end = params.start + params.limit;
					if (params.filters.size() > 0)
						resList = resList.getFiltered(params.filters);
					result.total = resList.size();
					if (end > result.total)
						end = result.total;
					if (params.sorts.size() > 0)
						resList.sortBy(params.sorts);
					result.setData(resList.subList(params.start, end));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// alerts
			case "/alertHistory":
				try {
					result = new JSONResult(req, resp);
					// Supplying a deviceId also sets incUnmanaged to true, and that flag is passed
					// to the query, so a device-scoped request is handled differently from the
					// unscoped list.
					String deviceId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					try {
						final String filter = params.getFilterString();
						String historyFilter = 
								deviceId + "" + periodYear + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("alertHistory");
						boolean refill = false;
						HistoryList<AlertHistory> resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (HistoryList<AlertHistory>)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							DeviceStatistics deviceStatistics = new DeviceStatistics(params.getAgentData().getStoreHandler());
							resList = deviceStatistics.getAlertHistory(login, deviceId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, filter);
							cache.setCacheEntry("alertHistory", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportAlertHistory":
				try {
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					// The export repeats the list route's deviceId and incUnmanaged handling, but
					// it queries directly without the session cache, so it reflects the current
					// data.
					String deviceId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					String name = "AlertHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					new DeviceStatistics(params.getAgentData().getStoreHandler()).exportAlertHistory(login, deviceId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, params.getFilterString(), out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
				
			// levels
			case "/levelHistory":
				try {
					result = new JSONResult(req, resp);
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					// Either a deviceId or a tonerId switches incUnmanaged on; both ids are passed
					// to the query and both appear in the cache key.
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					try {
						TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
						String filter = params.getFilterString();
						// Appends the start-level filter computed from the device, the toner and
						// the configured maximum history depth. It is appended before the key is
						// built, so a change in that configured depth also changes the key and
						// forces a reload.
						filter = filter + tonerStatistics.getStartTonerLevelFilter(deviceId, tonerId, params.getAgentData().configHandler.getSystemConfig().getMaxLevelHistoryDeep());
						String historyFilter = 
								deviceId + "" + tonerId + periodYear + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("levelHistory");
						boolean refill = false;
						HistoryList<TonerLevelHistory> resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (HistoryList<TonerLevelHistory>)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							resList = tonerStatistics.getTonerLevelHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, filter);
							cache.setCacheEntry("levelHistory", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportLevelHistory":
				try {
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					String name = "LevelHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
					String filter = params.getFilterString();
					// Unlike the list route, which always appends the start-level filter, the
					// export appends it only when a deviceId is present, so an unscoped export
					// uses the plain filter string.
					if (!StringUtils.isNullOrEmpty(deviceId))
						filter = filter + tonerStatistics.getStartTonerLevelFilter(deviceId, tonerId, params.getAgentData().configHandler.getSystemConfig().getMaxLevelHistoryDeep());
					tonerStatistics.exportTonerLevelHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, filter, out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/levelGraphicalHistory":
				try {
					result = new JSONResult(req, resp);
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					try {
						TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
						String filter = params.getFilterString();
						filter = filter + tonerStatistics.getStartTonerLevelFilter(deviceId, tonerId, params.getAgentData().configHandler.getSystemConfig().getMaxLevelHistoryDeep()); 
						String historyFilter = 
								deviceId + "" + tonerId + periodYear + periodMonth + periodStart + periodEnd + filter;
						// Uses its own cache slot "levelHistoryG", so graphical and tabular level
						// history for the same key do not overwrite each other's cached list.
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("levelHistoryG");
						boolean refill = false;
						HistoryList<TonerGraphicalHistory> resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (HistoryList<TonerGraphicalHistory>)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							resList  = tonerStatistics.getTonerGraphicalHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, filter);
							cache.setCacheEntry("levelHistoryG", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						// The whole list is returned without sorting or paging; total still
						// reports its size.
						result.setData(resList);
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			
			// toner changes
			case "/changeHistory":
				try {
					result = new JSONResult(req, resp);
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					try {
						// Toner change history follows the same cached-list flow as alert history,
						// with the toner id added to the key after the device id.
						final String filter = params.getFilterString();
						String historyFilter = 
								deviceId + "" + tonerId + periodYear + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("changeHistory");
						boolean refill = false;
						HistoryList<TonerChangeHistory> resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (HistoryList<TonerChangeHistory>)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
							// On reload the query receives the request filter string again; it is
							// the same string that went into the cache key.
							resList = tonerStatistics.getTonerChangeHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, params.getFilterString());
							cache.setCacheEntry("changeHistory", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportChangeHistory":
				try {
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					String name = "ChangeHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					// The change export queries directly with the same ids, incUnmanaged flag and
					// filter as the list route, bypassing the cache.
					TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
					final String filter = params.getFilterString();
					tonerStatistics.exportTonerChangeHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, filter, out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
				
			// orders
			case "/orderHistory":
				try {
					result = new JSONResult(req, resp);
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					try {
						// Order history keys and caches its list the same way as change history,
						// in its own slot "orderHistory".
						final String filter = params.getFilterString();
						String historyFilter = 
								deviceId + "" + tonerId + periodYear + periodMonth + periodStart + periodEnd + filter;
						final CacheHandler.CacheEntry cEntry = cache.getCacheEntry("orderHistory");
						boolean refill = false;
						HistoryList<TonerOrderHistory> resList = null;
						if (cEntry.filter != null && cEntry.data != null) {
							if (historyFilter.equals(cEntry.filter.toString())) {
								resList = (HistoryList<TonerOrderHistory>)cEntry.data;
							} else
								refill = true;
						} else
							refill = true;
						if (params.hasParameter("clear"))
							refill = true;
						if (refill) {
							TonerStatistics tonerStatistics = new TonerStatistics(params.getAgentData().getStoreHandler());
							resList = tonerStatistics.getTonerOrderHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, params.getFilterString());
							cache.setCacheEntry("orderHistory", historyFilter, resList);
						}
						int end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total)
							end = result.total;
						if (params.sorts.size() > 0)
							resList.sortBy(params.sorts);
						result.setData(resList.subList(params.start, end));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			case "/exportOrderHistory":
				try {
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					String deviceId = null;
					String tonerId = null;
					boolean incUnmanaged = false;
					if (params.hasParameter("deviceId")) {
						deviceId = params.getParameter("deviceId");
						incUnmanaged = true;
					}
					if (params.hasParameter("tonerId")) {
						tonerId = params.getParameter("tonerId");
						incUnmanaged = true;
					}
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result = new JSONResult(req, resp);
					String name = "OrderHistory_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					// The order export passes the ids, period and filter straight to the export,
					// again bypassing the cached list.
					new TonerStatistics(params.getAgentData().getStoreHandler()).exportTonerOrderHistory(login, deviceId, tonerId, periodYear, periodMonth, periodStart, periodEnd, incUnmanaged, params.getFilterString(), out, name, renderType);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
				
			// orderruns
			case "/getOrders":
				try {
					result = new JSONResult(req, resp);
					String filter = params.getFilterString(false, false);
					// Rewrites the client's erpHandled condition: "erpHandled = 1" also matches
					// rows with packageSend = 1, and "erpHandled = 0" requires both flags to be 0.
					// The replacement is plain text substitution, so only these exact spellings
					// are rewritten.
					filter = filter.replace("erpHandled = 1", "(erpHandled = 1 or packageSend = 1)");
					filter = filter.replace("erpHandled = 0", "(erpHandled = 0 and packageSend = 0)");
					// Every query here is limited to orders that belong to an order run; the
					// client filter, if any, is joined to that condition with "and".
					String myFilter = "tonerorders.orderRunId is not null";
					if (!StringUtils.isNullOrEmpty(filter))
						myFilter += " and " + filter;
					TonerStatistics st = new TonerStatistics(params.getAgentData().getStoreHandler());
					HistoryList<TonerOrderHistory> resList = st.getOrderRuns(login, periodYear, periodMonth, periodStart, periodEnd, false, myFilter);
					int end = params.start + params.limit;
					// As with tickets and events, params.filters narrow the list in memory before
					// total is counted, so paging works over the filtered rows.
					if (params.filters.size() > 0)
						resList = resList.getFiltered(params.filters);
					result.total = resList.size();
					if (end > result.total)
						end = result.total;
					if (params.sorts.size() > 0)
						resList.sortBy(params.sorts);
					result.setData(resList.subList(params.start, end));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			case "/exportOrders":
				try {
					RenderType renderType = RenderType.csv;
					String suffix = ".csv";
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					// The export builds the same order-run condition but without the erpHandled
					// rewrite. It passes params.filters into exportOrders instead of filtering
					// here.
					String filter = params.getFilterString(false, false);
					String myFilter = "tonerorders.orderRunId is not null";
					if (!StringUtils.isNullOrEmpty(filter))
						myFilter += " and " + filter;
					result = new JSONResult(req, resp);
					String name = "OrderRuns_" + StringUtils.FormatDateTimeShort(new java.util.Date());
					result.fileName = sessionTemp + "/" +  name + suffix;
					OutputStream out = new FileOutputStream(result.fileName);
					TonerStatistics st = new TonerStatistics(params.getAgentData().getStoreHandler());
					st.exportOrders(login, periodYear, periodMonth, periodStart, periodEnd, myFilter, out, name, renderType, params.filters);
					out.close();
					result.success = true;
				} catch (Exception e1) {
					errorCollector.handleException(e1);
				}
				break;
			default:
				try {
					// Formats the localized invalid-call message with the unmatched path. The
					// exception is thrown and caught at once, only so that it reaches the
					// collector.
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
		
		// check error
		if (errorCollector.hasError()) {
			// Raw JSONResult construction, hence the suppression. The error result replaces any
			// result the route built, and carries success false, the last message, the nested
			// message of the last error and the full list of collected errors.
			@SuppressWarnings("unchecked")
			JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				// If serializing the error result fails, the newest message goes out instead as a
				// plain HTTP 500.
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		} else {
			try {
				// Every route that reaches this point without a recorded error gets success true
				// and the message "success" here, even exports that already set success
				// themselves.
				result.success = true;
				result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				// A failure while streaming the normal result falls back to an HTTP 500 with that
				// failure's message.
				resp.sendError(500, errorCollector.lastMessage);
			}
		}
	}

}
