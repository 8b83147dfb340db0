/*
 * Serves a JSON REST interface over an agent's devices, supplies, groups and locations, with one
 * string switch on the request path inside each HTTP method. Every method follows the same flow:
 * build AgentRequestParams from the request, run the matching case against the agent data reached
 * through params.getAgentData(), then stream either the case's JSONResult or an error result built
 * from the ErrorCollector. GET reads lists, filter values and counters, runs supply commands,
 * exports files and performs admin bulk updates. PUT saves posted devices, supply parts and
 * groups, DELETE removes devices and groups, and POST imports uploaded files or adds a device by
 * IP. Several admin cases write a plain text body and return early instead of streaming JSON.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.device.DeviceGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.PrintCounter;
import components.agent.device.SupplyPart;
import components.agent.device.TCounterRow;
import components.agent.device.list.DeviceList;
import components.agent.device.list.SupplyPartList;
import components.agent.handler.CommandHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.netscan.ScanResult;
import components.base.exceptions.LoggedException;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.StreamUtils;
import components.common.backend.login.IBackendLogin;
import components.common.backend.login.UserLogin;
import components.common.contacts.Contact;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.log.LogManager;
import components.common.mapper.JSONMapper;
import components.common.mapper.JSONStreamException;
import components.common.objects.StringValue;
import components.common.tplRenderer.RenderType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Holds no per-request state: each handler keeps its collector, params and result in locals, and
 * the only field is the login resolver given at construction.
 */
public class DevicesJSON extends HttpServlet {

	/**
	 * Resolves the UserLogin of the current request; the cases use it to limit lists to that user
	 * and to check manageDevices or manageConfig before admin actions.
	 */
	public IBackendLogin agentLogin;
	
	/*
	 * Constructor
	 */
	public DevicesJSON(IBackendLogin backendLogin) {
		// Kept as given; a null login resolver would fail only in the cases that call getLogin.
		this.agentLogin = backendLogin;
	}
	
	/**
	 * Picks a case by path info, fills a JSONResult in that case, and always ends in the shared
	 * response block: an error result when the collector holds any error, otherwise the case's
	 * result marked successful.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {

		// The path info selects the case below; matching is exact and case-sensitive, so
		// "/getDevice" and "/getdevice" differ.
		String path = req.getPathInfo();
		
		// Read for every GET, but only the two export cases use it, as the directory the export
		// file is written into.
		String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();
		
		// Every exception caught below is passed here; once it holds an error, the final block
		// streams the error result and ignores whatever result the case built.
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		// Stays null until a case assigns it; the success branch dereferences it, so each case
		// that can finish without an error must create it.
		JSONResult result = null;
		AgentRequestParams params = null;
		// Runs before any case, so the localized texts read later through ThreadLocalizer are
		// fetched after the locale is set up.
		AgentLocalization.setupLocale(req);

		if (RuntimeUtils.getInstance().logRestRequests) {
			LogManager.logger.getLog().info(req.toString());
		}
		
		// If parameter parsing throws, params stays null, the switch is skipped, and the response
		// becomes the error result.
		try {
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(params.toString());
			}
		} catch (Exception e) {
			errorCollector.handleException(e);
			// Logs the request on a parse failure even when request logging is switched off.
			LogManager.logger.getLog().info(req.toString());
		}

		if (params != null) {

			// Each case wraps its work in its own try block, so a failure is recorded in the
			// collector and control still reaches the shared response code after the switch.
			switch (path) {
			case "/getDevice":
				try {
					result = new JSONResult(req, resp);
					// Total is set to 1 whenever deviceId is present, and the looked-up device is
					// added as the only data entry.
					if (params.hasParameter("deviceId")) {
						result.total = 1;
						result.data.add(params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId")));
					} else {
						throw new Exception("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/foundOtherDevices":
				try {
					result = new JSONResult(req, resp);
					// Returns the whole list unpaged; total is left at whatever JSONResult starts
					// with.
					DeviceList res = params.getAgentData().deviceHandler.getFoundOtherDevices();
					result.data = res;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/foundPrintDevices":
				try {
					result = new JSONResult(req, resp);
					DeviceList res = params.getAgentData().deviceHandler.getFoundPrintDevices();
					result.data = res;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Filters first so total counts only matching devices, then clamps the page end to
			// that total. Example: start=20, limit=25 and 30 matches give end=45, clamped to 30,
			// so subList(20, 30) returns 10 devices with total=30.
			case "/foundOtherDevicesPaging":
				try {
					result = new JSONResult(req, resp);
					DeviceList resList = null;
					int end = 0;
					if (params.filters.size() > 0) {
						resList = params.getAgentData().deviceHandler.getFoundOtherDevices().getFiltered(params.filters);
					} else {
						resList = params.getAgentData().deviceHandler.getFoundOtherDevices();
					}
					end = params.start + params.limit;
					result.total = resList.size();
					if (end > result.total) {
						end = result.total;
					}
					// Sorting comes after counting but before subList, so the page is cut from the
					// sorted order rather than the stored order.
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList.subList(params.start, end);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Same paging steps as the other-devices case, applied to the found print devices.
			case "/foundPrintDevicesPaging":
				try {
					result = new JSONResult(req, resp);
					DeviceList resList = null;
					int end = 0;
					if (params.filters.size() > 0) {
						resList = params.getAgentData().deviceHandler.getFoundPrintDevices().getFiltered(params.filters);
					} else {
						resList = params.getAgentData().deviceHandler.getFoundPrintDevices();
					}
					end = params.start + params.limit;
					result.total = resList.size();
					if (end > result.total) {
						end = result.total;
					}
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList.subList(params.start, end);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Looks the device up by id and hands it to swapDevice; on success the localized swap
			// message replaces the default "success".
			case "/swapDevice":
				try {
					result = new JSONResult(req, resp);
					if (params.hasParameter("deviceId")) {
						String deviceId = params.getParameter("deviceId");
						NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(deviceId);
						params.getAgentData().deviceHandler.swapDevice(device);
						result.message = ThreadLocalizer.getRestLocalizer().successDeviceSwap;
						result.success = true;
					} else {
						throw new Exception("Missing Parameter deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/missingPrintDevices":
				try {
					result = new JSONResult(req, resp);
					// Returns the full missing-device list unpaged.
					DeviceList res = params.getAgentData().deviceHandler.getMissingPrintDevices();
					result.data = res;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// The result is created before the try block, so it exists even when the lookup
			// throws; an unknown deviceId leaves data unchanged and still answers with success.
			case "/inputTrays":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId"));
						if (device != null) {
							result.data = device.printDevice.inputTrays;
						}
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/outputTrays":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId"));
						if (device != null) {
							result.data = device.printDevice.outputTrays;
						}
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Uses only the device's highest counter (getMaxCounter) and that counter's tCounter
			// row; when either is null the data stays empty and the call still succeeds.
			case "/tCounters":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId"));
						if (device != null) {
							PrintCounter counter = device.printDevice.counters.getMaxCounter();
							TCounterRow row = null;
							if (counter != null) {
								row = counter.tCounter;
							}
							if (row != null) {
								// The device handler's shared tCounterNames turns the one counter
								// row into the value list sent back.
								result.data = params.getAgentData().deviceHandler.tCounterNames.getVerticalValues(counter, row);
							}
						}
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Same filter, count, clamp, sort and slice order as the other paging cases, over the
			// missing print devices.
			case "/missingPrintDevicesPaging":
				try {
					result = new JSONResult(req, resp);
					DeviceList resList = null;
					int end = 0;
					if (params.filters.size() > 0) {
						resList = params.getAgentData().deviceHandler.getMissingPrintDevices().getFiltered(params.filters);
					} else {
						resList = params.getAgentData().deviceHandler.getMissingPrintDevices();
					}
					end = params.start + params.limit;
					result.total = resList.size();
					if (end > result.total) {
						end = result.total;
					}
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList.subList(params.start, end);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// The optional "managed" parameter picks the source: absent gives all print devices,
			// true the managed ones, false the unmanaged ones. Each source is first limited to the
			// login's devices, then filtered; total is the filtered size and the whole list is
			// returned.
			case "/printDevices":
				try {
					result = new JSONResult(req, resp);
					DeviceList resList = null;
					UserLogin login = agentLogin.getLogin(req);
					if (!params.hasParameter("managed")) {
						resList = params.getAgentData().deviceHandler.getPrintDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						result.total = resList.size();
					} else if (params.getParameterAsBoolean("managed")) {
						resList = params.getAgentData().deviceHandler.getManagedDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						result.total = resList.size();
					} else {
						resList = params.getAgentData().deviceHandler.getUnmanagedDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						result.total = resList.size();
					}
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Supply parts are not limited by user; the same paging steps apply as for the device
			// lists.
			case "/supplyPartsPaging":
				try {
					result = new JSONResult(req, resp);
					SupplyPartList resList = null;
					int end = 0;
					if (params.filters.size() > 0) {
						resList = params.getAgentData().deviceHandler.getSupplyParts().getFiltered(params.filters);
					} else {
						resList = params.getAgentData().deviceHandler.getSupplyParts();
					}
					end = params.start + params.limit;
					result.total = resList.size();
					if (end > result.total) {
						end = result.total;
					}
					// Without requested sort keys, model ascending is added to params.sorts, so
					// the check below always succeeds for this path and pages are always sorted.
					if (params.sorts.size() == 0) {
						params.sorts.put("model", "asc");
					}
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList.subList(params.start, end);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Combines the user-limited, managed-based source selection of printDevices with the
			// clamp-and-slice paging. Example: managed=false, start=0, limit=10 and 4 matching
			// unmanaged devices give end=4, total=4 and all four returned.
			case "/printDevicesPaging":
				try {
					result = new JSONResult(req, resp);
					DeviceList resList = null;
					int end = 0;
					UserLogin login = agentLogin.getLogin(req);
					if (!params.hasParameter("managed")) {
						resList = params.getAgentData().deviceHandler.getPrintDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total) {
							end = result.total;
						}
					} else if (params.getParameterAsBoolean("managed")) {
						resList = params.getAgentData().deviceHandler.getManagedDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total) {
							end = result.total;
						}
					} else {
						resList = params.getAgentData().deviceHandler.getUnmanagedDevices().getByUser(login);
						if (params.filters.size() > 0) {
							resList = resList.getFiltered(params.filters);
						}
						end = params.start + params.limit;
						result.total = resList.size();
						if (end > result.total) {
							end = result.total;
						}
					}
					if (params.sorts.size() > 0) {
						resList.sortBy(params.sorts);
					}
					result.data = resList.subList(params.start, end);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Both deviceId and tonerId are required, checked in that order, so a request missing
			// both reports only deviceId. The command's return text becomes the result message.
			case "/acceptLevel":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.AcceptIncLevels, 
									params.getParameter("deviceId"), params.getParameter("tonerId"), "");
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Unlike the command cases, this changes the toner directly on the device object; an
			// unknown deviceId skips the update and still answers with success.
			case "/setTonerLevel":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							if (params.hasParameter("newLevel")) {
								NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(
										params.getParameter("deviceId"));
								if (device != null) {
									// newLevel is read as an int; the other three arguments are
									// passed as fixed values for every call.
									device.printDevice.toners.getById(params.getParameter("tonerId")).setActualLevel(
											params.getParameterAsInt("newLevel"), true, null, false);
								}
							} else {
								throw new LoggedException("Required Parameters: newLevel");
							}													
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Runs the ChangeSupply command for one toner; the checks and message handling match
			// acceptLevel.
			case "/forceTonerChange":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.ChangeSupply, 
									params.getParameter("deviceId"), params.getParameter("tonerId"), "");
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Runs ResetSupplyChange for one toner, with the same deviceId and tonerId checks.
			case "/clearTonerChange":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.ResetSupplyChange, 
									params.getParameter("deviceId"), params.getParameter("tonerId"), "");
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Runs OrderSupply for one toner, with the same deviceId and tonerId checks.
			case "/forceTonerOrder":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.OrderSupply, 
									params.getParameter("deviceId"), params.getParameter("tonerId"), "");
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Runs ResetSupplyOrder for one toner, with the same deviceId and tonerId checks.
			case "/clearTonerOrder":
				result = new JSONResult(req, resp);
				try {
					if (params.hasParameter("deviceId")) {
						if (params.hasParameter("tonerId")) {
							result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.ResetSupplyOrder, 
									params.getParameter("deviceId"), params.getParameter("tonerId"), "");
						} else {
							throw new LoggedException("Required Parameters: tonerId");
						}						
					} else {
						throw new LoggedException("Required Parameters: deviceId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/getManufacturersSupplyFilter":
				try {
					result = new JSONResult(req, resp);
					// The filter map is rebuilt before the manufacturers are read, so the list
					// reflects the supply parts held at the time of this call.
					params.getAgentData().deviceHandler.buildSupplyFilterMap();
					result.data = params.getAgentData().deviceHandler.getSupplyManufacturers();
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/getModelsSupplyFilter":
				try {
					result = new JSONResult(req, resp);
					// When no manufacturer is given, an empty string is passed to getSupplyModels.
					if (params.hasParameter("manufacturer")) {
						result.data = params.getAgentData().deviceHandler.getSupplyModels(params.getParameter("manufacturer"));
					} else {
						result.data = params.getAgentData().deviceHandler.getSupplyModels("");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/getManufacturersFilter":
				try {
					result = new JSONResult(req, resp);
					// Unlike the supply filter, the device manufacturers are limited to the
					// calling user's login.
					UserLogin login = agentLogin.getLogin(req);
					result.data = params.getAgentData().deviceHandler.getManufacturers(login);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/getModelsFilter":
				try {
					result = new JSONResult(req, resp);
					UserLogin login = agentLogin.getLogin(req);
					if (params.hasParameter("manufacturer")) {
						result.data = params.getAgentData().deviceHandler.getModels(params.getParameter("manufacturer"), login);
					} else {
						result.data = params.getAgentData().deviceHandler.getModels("", login);
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// The list begins with two fixed entries, value "" labelled all and value "none"
			// labelled none, followed by the user's locations.
			case "/getLocationsFilter":
				try {
					result = new JSONResult(req, resp);
					UserLogin login = agentLogin.getLogin(req);
					result.addData(new StringValue("", ThreadLocalizer.getRestLocalizer().all));
					result.addData(new StringValue("none", ThreadLocalizer.getRestLocalizer().none));
					result.data.addAll(params.getAgentData().deviceHandler.getLocations(login));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Same fixed "all" and "none" entries, followed by the user's cost centers.
			case "/getCostCentersFilter":
				try {
					result = new JSONResult(req, resp);
					UserLogin login = agentLogin.getLogin(req);
					result.addData(new StringValue("", ThreadLocalizer.getRestLocalizer().all));
					result.addData(new StringValue("none", ThreadLocalizer.getRestLocalizer().none));
					result.data.addAll(params.getAgentData().deviceHandler.getCostCenters(login));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Same fixed "all" and "none" entries, followed by the user's contract numbers.
			case "/getContractNoFilter":
				try {
					result = new JSONResult(req, resp);
					UserLogin login = agentLogin.getLogin(req);
					result.addData(new StringValue("", ThreadLocalizer.getRestLocalizer().all));
					result.addData(new StringValue("none", ThreadLocalizer.getRestLocalizer().none));
					result.data.addAll(params.getAgentData().deviceHandler.getContractNos(login));
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// After the "all" entry comes the customer itself under id "-1", marked with "* ",
			// then each location as "contactNo - company". Example: contact number 100 of company
			// Acme is shown as "100 - Acme".
			case "/getContactLocationsFilter":
				try {
					result = new JSONResult(req, resp);
					result.addData(new StringValue("", ThreadLocalizer.getRestLocalizer().all));
					Contact cust = params.getAgentData().contactHandler.getCustomer();
					// "-1" is the same contact id that resetLocationId writes, so reset devices
					// line up with this customer entry.
					result.addData(new StringValue("-1", "* " + cust.contactNo + " - " + cust.company));
					for (Contact c: params.getAgentData().contactHandler.getLocations()) {
						result.addData(new StringValue(c.contactId, c.contactNo + " - " + c.company));
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Lists every device group unlimited by user, preceded by group id "0" labelled as no
			// group.
			case "/getGroupsUser":
				try {
					result = new JSONResult(req, resp);
					result.addData(new StringValue("0", ThreadLocalizer.getRestLocalizer().noGroup));
					for (DeviceGroup g: params.getAgentData().deviceHandler.getDeviceGroups()) {
						result.addData(new StringValue(g.groupId, g.groupName));
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// The "0" no-group entry is offered only to logins with no group list or with group
			// "0"; the groups that follow are limited to the login.
			case "/getGroupsFilter":
				try {
					UserLogin login = agentLogin.getLogin(req);
					result = new JSONResult(req, resp);
					result.addData(new StringValue("", ThreadLocalizer.getRestLocalizer().all));
					if (!login.hasGroups() || login.hasGroup("0")) {
						result.addData(new StringValue("0", ThreadLocalizer.getRestLocalizer().noGroup));
					}
					for (DeviceGroup g: params.getAgentData().deviceHandler.getDeviceGroups().getByUser(login)) {
						result.addData(new StringValue(g.groupId, g.groupName));
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Format "excel" selects the excel renderer and ".xlsx"; any other value keeps csv.
			// Example: format=excel gives sessionTemp + "/DeviceList_" + short date-time +
			// ".xlsx".
			case "/exportDeviceList":
				try {
					result = new JSONResult(req, resp);
					String suffix = ".csv";
					RenderType renderType = RenderType.csv;
					
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result.fileName = sessionTemp + "/DeviceList_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
					// The stream is created on the session temp file, and the file name without
					// its extension is passed to the export together with the request filters.
					OutputStream out = new FileOutputStream(result.fileName);

					params.getAgentData().deviceHandler.exportDeviceList(out, params.filters, 
							FileUtils.getFileNameWithoutExtension(result.fileName), renderType);
					// The stream is closed only after the export returns; the file name stays in
					// the result for the client.
					out.close();
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Same format choice and file naming as the device export, with prefix "SuppliesList_"
			// and no filters passed.
			case "/exportSuppliesList":
				try {
					result = new JSONResult(req, resp);
					String suffix = ".csv";
					RenderType renderType = RenderType.csv;
					
					if (params.getParameter("format").equals("excel")) {
						renderType = RenderType.excel;
						suffix = ".xlsx";
					}
					result.fileName = sessionTemp + "/SuppliesList_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
					OutputStream out = new FileOutputStream(result.fileName);

					params.getAgentData().deviceHandler.exportSuppliesList(out, FileUtils.getFileNameWithoutExtension(result.fileName), renderType);
					out.close();
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Unlike the admin reset below, this case checks no access right.
			case "/cleanSuppliesList":
				try {
					result = new JSONResult(req, resp);
					params.getAgentData().deviceHandler.cleanSuppliesList();
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/admin/resetSuppliesList":
				try {
					UserLogin login = agentLogin.getLogin(req);
					// The manageDevices check comes before the result is built, so a denied call
					// produces only the error result.
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					result = new JSONResult(req, resp);
					params.getAgentData().deviceHandler.resetSuppliesList();
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/createGroupsFromLocations":
				try {
					// Builds groups from all contact locations of the agent; the localized message
					// is set only after that call returns.
					params.getAgentData().deviceHandler.createGroupsFromLocations(params.getAgentData().contactHandler.getLocations());
					result = new JSONResult(req, resp);
					result.message = ThreadLocalizer.getRestLocalizer().successCreateDeviceGroups;
					result.success = true;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/deviceGroups":
				try {
					UserLogin login = agentLogin.getLogin(req);
					result = new JSONResult(req, resp);
					// Uses the groups with counters, limited to the login, as the data.
					result.data = params.getAgentData().deviceHandler.getDeviceGroupsWithCounter().getByUser(login);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Needs manageDevices and groupId. Every print device matching the request filters
			// gets the group id, a fresh timestamp and a store write; then a plain text count is
			// written and the method returns without the JSON block.
			case "/admin/setDeviceGroupId":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					if (params.hasParameter("groupId")) {
						String groupId = params.getParameter("groupId");
						int count = 0;
						DeviceList devices = params.getAgentData().deviceHandler.getPrintDevices().getFiltered(params.filters);
						for (NetworkDevice device: devices) {
							device.groupId = groupId;
							device.updateTimestamp();
							params.getAgentData().getStoreHandler().persistDevice(device);
							count++;
						}
						resp.setStatus(HttpServletResponse.SC_OK);
						// Example: three matching devices produce the body "Updated DeviceGroupId
						// for 3 device records".
						resp.getOutputStream().write(new String("Updated DeviceGroupId for " + count + " device records").getBytes());
						return;
					} else {
						throw new Exception("Required Parameters: groupId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Sets group id "0" on every filtered print device, the same id the group lists show
			// as no group.
			case "/admin/resetDeviceGroupId":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					int count = 0;
					DeviceList devices = params.getAgentData().deviceHandler.getPrintDevices().getFiltered(params.filters);
					for (NetworkDevice device: devices) {
						device.groupId = "0";
						device.updateTimestamp();
						params.getAgentData().getStoreHandler().persistDevice(device);
						count++;
					}
					resp.setStatus(HttpServletResponse.SC_OK);
					resp.getOutputStream().write(new String("Reset DeviceGroupId for " + count + " device records").getBytes());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// The count is the number of devices processed, not the number of supplies removed.
			case "/admin/cleanDuplicateSupplies":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					int count = 0;
					DeviceList devices = params.getAgentData().deviceHandler.getPrintDevices().getFiltered(params.filters);
					for (NetworkDevice device: devices) {
						params.getAgentData().deviceHandler.removeDuplicateSupplies(device);
						count++;
					}
					resp.setStatus(HttpServletResponse.SC_OK);
					resp.getOutputStream().write(new String("Cleaned Supplies for " + count + " device records").getBytes());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Needs manageDevices and locationId; the location id is stored in each filtered
			// device's contactId and persisted.
			case "/admin/setLocationId":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					if (params.hasParameter("locationId")) {
						String locationId = params.getParameter("locationId");
						int count = 0;
						DeviceList devices = params.getAgentData().deviceHandler.getPrintDevices().getFiltered(params.filters);
						for (NetworkDevice device: devices) {
							device.contactId = locationId;
							device.updateTimestamp();
							params.getAgentData().getStoreHandler().persistDevice(device);
							count++;
						}
						resp.setStatus(HttpServletResponse.SC_OK);
						resp.getOutputStream().write(new String("Updated LocationId for " + count + " device records").getBytes());
						return;
					} else {
						throw new Exception("Required Parameters: locationId");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			// Writes "-1" into contactId, the id the contact location list gives to the customer
			// entry.
			case "/admin/resetLocationId":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageDevices) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					int count = 0;
					DeviceList devices = params.getAgentData().deviceHandler.getPrintDevices().getFiltered(params.filters);
					for (NetworkDevice device: devices) {
						device.contactId = "-1";
						device.updateTimestamp();
						params.getAgentData().getStoreHandler().persistDevice(device);
						count++;
					}
					resp.setStatus(HttpServletResponse.SC_OK);
					resp.getOutputStream().write(new String("Reset LocationId for " + count + " device records").getBytes());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			// Requires manageConfig rather than manageDevices; the count reported is the number
			// returned by removeDuplicateLocations.
			case "/admin/cleanDuplicateLocations":
				try {
					UserLogin login = agentLogin.getLogin(req);
					if (!login.manageConfig) {
						throw new Exception("You do not have the required access rights to call this function!");
					}
					int count = params.getAgentData().contactHandler.removeDuplicateLocations();
					resp.setStatus(HttpServletResponse.SC_OK);
					resp.getOutputStream().write(new String("Cleaned " + count + " duplicate locations").getBytes());
					return;
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			default:
				try {
					// The exception is thrown and caught at once only to record it; the message is
					// the localized invalid-call text formatted with the path.
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}

		// The error result carries the last message, the last error's nested message and every
		// collected error as data.
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				// If even the error result cannot be streamed, the response falls back to HTTP 500
				// with the last collected message.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		} else {
			// A case's own message is kept; only an empty or null message is replaced by
			// "success".
			try {
				result.success = true;
				if (StringUtils.isNullOrEmpty(result.message)) {
					result.message = "success";
				}
				result.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		}
	}
	
	/**
	 * Reads the request body into a string before building the parameters; the cases parse that
	 * string rather than the request body again.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		
		String path = req.getPathInfo();
		
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;

		if (RuntimeUtils.getInstance().logRestRequests) {
			LogManager.logger.getLog().info(req.toString());
		}
		
		String inString = "";
		try {
			inString = StreamUtils.getStringFromRequest(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(inString);
			}
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(params.toString());
			}
		} catch (Exception e) {
			// A failure while reading the body or parsing the parameters leaves params null, so no
			// case runs and the error result is returned.
			errorCollector.handleException(e);
		}
		
		if (params != null) {

			switch (path) {
			
			// All six device list paths share one save handler: the body is a JSONResult of
			// NetworkDevice, and each device is saved and echoed back as stored.
			case "/missingPrintDevices":
			case "/foundPrintDevices":
			case "/missingPrintDevicesPaging":
			case "/printDevicesPaging":
			case "/printDevices":
			case "/foundPrintDevicesPaging":
				result = new JSONResult(req, resp);
				try {
					UserLogin login = agentLogin.getLogin(req);
					
					JSONResult<NetworkDevice> inList = (JSONResult<NetworkDevice>) JSONMapper.fromJSON(inString, JSONResult.class, NetworkDevice.class);
					for (NetworkDevice device: inList.data) {
						// The agent id always comes from the request parameters, overwriting
						// whatever the posted device holds.
						device.agentId = params.agentId;
						// update the device location based on the info from BFR
						device.updateLocationFromBFR();
						// save data to device / agent
						result.nestedMessage = params.getAgentData().deviceHandler.updateSnmpData(device);
						// nestedMessage is overwritten for each device, so only the last device's
						// SNMP text remains; the failure message, once set, is never cleared for
						// later devices.
						if (!StringUtils.isNullOrEmpty(result.nestedMessage)) {
							result.message = ThreadLocalizer.getRestLocalizer().snmpSetFailed;
						}
						// The object returned by updateDeviceBean, not the posted one, is stamped,
						// persisted and added to the response data.
						NetworkDevice updatedDevice = params.getAgentData().deviceHandler.updateDeviceBean(
								device, login.userLogin);
						updatedDevice.updateTimestamp();
						params.getAgentData().getStoreHandler().persistDevice(updatedDevice);
						result.addData(updatedDevice);
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/supplyPartsPaging":
			case "/supplyParts":
				try {
					// The deserialized body itself becomes the result, so the response echoes the
					// posted parts after req and resp are attached for streaming.
					result = (JSONResult<?>) JSONMapper.fromJSON(inString, JSONResult.class, SupplyPart.class);
					result.setReq(req);
					result.setResp(resp);
					for (SupplyPart part: (List<SupplyPart>) result.data) {
						// The stored part is found by partId first and by matching the part data
						// second.
						SupplyPart target = params.getAgentData().deviceHandler.getSupplyParts().getById(part.partId);
						// fall back to matching by part data when the id is unknown
						if (target == null) {
							target = params.getAgentData().deviceHandler.getSupplyParts().getByPart(part);
						}
						// Only these eight fields are copied from the posted part; any other field
						// sent by the client is ignored.
						target.supplyPartNo = part.supplyPartNo;
						target.supplyPartDescription = part.supplyPartDescription;
						target.supplyPagesReach = part.supplyPagesReach;
						target.supplyPagesCoverage = part.supplyPagesCoverage;
						target.orderSupply = part.orderSupply;
						target.querySupply = part.querySupply;
						target.allowInterpolate = part.allowInterpolate;
						target.forceInterpolate = part.forceInterpolate;
						target.updateTimestamp();
						params.getAgentData().getStoreHandler().persistSupplyPart(target);
						// check if we need to enable supply inserts (interpolate)
						params.getAgentData().deviceHandler.updateOpenOrders(part);
						params.getAgentData().deviceHandler.updateSupplyInserts(part);
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
				
			case "/deviceGroups":
				try {
					// The posted groups are echoed back as the result in the same way as the
					// supply parts.
					result = (JSONResult<?>) JSONMapper.fromJSON(inString, JSONResult.class, DeviceGroup.class);
					result.setReq(req);
					result.setResp(resp);
					for (DeviceGroup group: (List<DeviceGroup>) result.data) {
						group.agentId = params.agentId;
						// Every posted group gets its agent id from the request and
						// fetchExtendedCounters set to 2 before it is stored.
						group.fetchExtendedCounters = 2;
						DeviceGroup g = params.getAgentData().deviceHandler.getGroupById(group.groupId);
						// An unknown group id means a new group: defaults, timestamp, add to the
						// in-memory list, then persist. For a login with a group list, the new id
						// is also added to that login and the login is persisted.
						if (g == null) {
							UserLogin login = agentLogin.getLogin(req);
							group.setDefaults();
							group.updateTimestamp();
							params.getAgentData().deviceHandler.getDeviceGroups().add(group);
							params.getAgentData().getStoreHandler().persistDeviceGroup(group);
							if (login.hasGroups()) {
								login.addGroup(group.groupId);
								login.updateTimestamp();
								params.getAgentData().getStoreHandler().persistLogin(login);
							}
						} else {
							// A known id replaces the held group with the posted object and
							// persists it.
							group.updateTimestamp();
							params.getAgentData().deviceHandler.getDeviceGroups().replace(group);
							params.getAgentData().getStoreHandler().persistDeviceGroup(group);
						}
						// The group list is re-sorted by name after each posted group, so it is
						// ordered when the loop ends.
						params.getAgentData().deviceHandler.getDeviceGroups().sortByName();
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;			
				
			default:
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
			
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (JSONStreamException eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				if (StringUtils.isNullOrEmpty(result.message)) {
					result.message = "success";
				}
				result.stream2Json();
			} catch (JSONStreamException eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		}
	}

	/**
	 * Deletes the devices or groups listed in the body, which is parsed as a JSONResult, and
	 * echoes that body back as the result.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
	        throws ServletException, IOException {

		String path = req.getPathInfo();
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;

		if (RuntimeUtils.getInstance().logRestRequests) {
			LogManager.logger.getLog().info(req.toString());
		}
		
		String inString = "";
		try {
			inString = StreamUtils.getStringFromRequest(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(inString);
			}
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(params.toString());
			}
		} catch (Exception e) {
			errorCollector.handleException(e);
		}
		
		if (params != null) {
			
			switch (path) {
			case "/printDevicesPaging":
			case "/printDevices":
				try {
					result = (JSONResult<?>) JSONMapper.fromJSON(inString, JSONResult.class, NetworkDevice.class);
					result.setReq(req);
					result.setResp(resp);
					UserLogin login = agentLogin.getLogin(req);
					// Each device gets the request's agent id before deleteDevice, and every
					// deletion is logged with the device IP and the user's login name.
					for (NetworkDevice device: (List<NetworkDevice>) result.data) {
						device.agentId = params.agentId;
						params.getAgentData().deviceHandler.deleteDevice(device);
						LogManager.logger.getLog().info("Device with ip: " + device.ipAddress + " deleted by user: " + login.userLogin);
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			
			case "/deviceGroups":
				try {
					result = (JSONResult<?>) JSONMapper.fromJSON(inString, JSONResult.class, DeviceGroup.class);
					result.setReq(req);
					result.setResp(resp);
					// Groups are stamped with the request's agent id before deletion, the same way
					// as devices.
					for (DeviceGroup group: (List<DeviceGroup>) result.data) {
						group.agentId = params.agentId;
						params.getAgentData().deviceHandler.deleteGroup(group);
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			
			default:
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
			
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				// The message is always set to "success" here, whatever the case stored.
				result.message = "success";
				result.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		}
	}

	/**
	 * Handles file uploads and single device adds; on success the reply always carries the fixed
	 * message and an empty nested message.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
	        throws ServletException, IOException {

		String path = req.getPathInfo();
		String message = "success";
		String nestedMessage = "";

		// For multipart/form-data requests the Jetty multipart attribute is set before the
		// parameters are built, so getPart can parse the upload into the system temp directory.
		MultipartConfigElement MULTI_PART_CONFIG = new MultipartConfigElement(System.getProperty("java.io.tmpdir"));
		if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
			req.setAttribute("org.eclipse.jetty.multipartConfig", MULTI_PART_CONFIG);
		}

		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;

		if (RuntimeUtils.getInstance().logRestRequests) {
			LogManager.logger.getLog().info(req.toString());
		}
		
		try {
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) {
				LogManager.logger.getLog().info(params.toString());
			}
		} catch (Exception e) {
			errorCollector.handleException(e);
		}

		if (params != null) {
			
			switch (path) {
			
			case "/importSuppliesList":
				result = new JSONResult(req, resp);
				try {
					result.contentType = "text/html";
					// The upload must arrive in the "fileUpload" part; the response content type
					// is switched to text/html.
					Part part = req.getPart("fileUpload");
					// Only the last component of the submitted name is kept. Example:
					// "dir/list.csv" gives "list.csv", which is passed to the loader and returned
					// as fileName.
					java.nio.file.Path uploadPath = Paths.get(part.getSubmittedFileName());
					result.fileName = uploadPath.getFileName().toString();
					SupplyPartList inList = params.getAgentData().deviceHandler.loadSuppliesList(part.getInputStream(), result.fileName);
					params.getAgentData().deviceHandler.importSuppliesList(inList);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			
			// The file is parsed before the stored list is reset, so a file that fails to load
			// leaves the existing supplies unchanged.
			case "/cleanImportSuppliesList":
				result = new JSONResult(req, resp);
				try {
					result.contentType = "text/html";
					Part part = req.getPart("fileUpload");
					java.nio.file.Path uploadPath = Paths.get(part.getSubmittedFileName());
					result.fileName = uploadPath.getFileName().toString();
					SupplyPartList inList = params.getAgentData().deviceHandler.loadSuppliesList(part.getInputStream(), result.fileName);
					params.getAgentData().deviceHandler.resetSuppliesList();
					params.getAgentData().deviceHandler.importSuppliesList(inList);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;

			case "/importDeviceList":
				result = new JSONResult(req, resp);
				try {
					result.contentType = "text/html";
					Part part = req.getPart("fileUpload");
					java.nio.file.Path uploadPath = Paths.get(part.getSubmittedFileName());
					result.fileName = uploadPath.getFileName().toString();
					ScanResult res = null;
					// The scan result of the import is returned as the only data entry.
					res = params.getAgentData().deviceHandler.importDeviceList(part.getInputStream(), result.fileName);
					result.data.add(res);
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			
			case "/addDevice":
				result = new JSONResult(req, resp);
				try {
					result.contentType = "text/html";
					// deviceIp is required; forcePrinter is optional and stays false when absent.
					if (params.hasParameter("deviceIp")) {
						ScanResult res = null;
						boolean force = false;
						if (params.hasParameter("forcePrinter")) {
							force = params.getParameterAsBoolean("forcePrinter");
						}
						res = params.getAgentData().deviceHandler.addDevice(
								params.getParameter("deviceIp"), force);
						result.data.add(res);
						
						// add log message
						UserLogin login = agentLogin.getLogin(req);
						LogManager.logger.getLog().info("Device with ip: " + params.getParameter("deviceIp") + " added by user: " + login.userLogin);
					} else {
						throw new Exception("Missing Parameter deviceIp");
					}
				} catch (Exception e) {
					errorCollector.handleException(e);
				}
				break;
			
			default:				
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
			
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			// The error reply keeps the uploaded file name when a case had already built its
			// result.
			if (result != null) {
				errResult.fileName = result.fileName;
			}
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				result.message = message;
				result.nestedMessage = nestedMessage;
				// Success replies use the fixed message and nested message set at the top,
				// ignoring any message a case left on the result.
				result.stream2Json();
			} catch (Exception eJson) {
				errorCollector.handleException(eJson);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
			}
		}
	}
}
