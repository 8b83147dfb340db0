/*
 * Serves JSON REST calls for an agent's contact records and for the value lists that selection
 * fields are filled from. Each HTTP method splits the path info into a base path (/enums or
 * /contacts) and a sub path, builds an AgentRequestParams from the request, and dispatches through
 * nested switches to a case that fills a JSONResult. Every exception goes into a per-request
 * ErrorCollector instead of leaving the method, and the method's last block streams either an
 * error result built from that collector or the case's result. GET reads lists and writes a
 * location export file, PUT and DELETE turn a JSON body into a typed list and add, replace or
 * delete its entries, and POST imports an uploaded location list. The only instance state is the
 * login service given to the constructor, so concurrent requests share nothing else here.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.configuration.SnmpSetting;
import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.Location;
import components.agent.contacts.Recipient;
import components.agent.contacts.RecipientGroup;
import components.agent.contacts.RecipientGroups;
import components.agent.device.DeviceGroup;
import components.agent.device.TonerThresholdValue;
import components.agent.device.alerts.AlertHandlingMethods;
import components.agent.device.alerts.AlertHandlingSet;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.enums.EnumContainer;
import components.agent.device.enums.SupplyEventLevels;
import components.agent.device.enums.ThresholdTypes;
import components.agent.locale.ThreadLocalizer;
import components.agent.netscan.ScanModes;
import components.agent.netscan.ScanResult;
import components.agent.sync.SyncModes;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.StreamUtils;
import components.common.backend.login.IBackendLogin;
import components.common.backend.login.UserLogin;
import components.common.backup.BackupIntervalEnum;
import components.common.contacts.ContactTypes;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.events.FleetEventLevel;
import components.common.events.FleetEventTypes;
import components.common.log.LogManager;
import components.common.mail.smtp.SMTPTransports;
import components.common.mail.store.MailStoreTypes;
import components.common.mapper.JSONMapper;
import components.common.objects.IntValue;
import components.common.objects.StringValue;
import components.common.scheduler.IntervalUnitEnum;
import components.common.store.DbEngineTypes;
import components.common.tplRenderer.RenderType;
import components.snmp.AuthenticationProtocolEnum;
import components.snmp.PrivacyProtocolEnum;
import components.snmp.SnmpVersionEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * Class providing REST services exchanging JSON
 * @category REST
 */
public class MasterJSON extends HttpServlet {
	/**
	 * Package prefix for the generic enum lookup in doGet's default branch. A sub path such as
	 * "/thresholdTypes" is stripped of slashes, its first letter is upper-cased and it is appended
	 * here, giving components.agent.device.enums.ThresholdTypes, which is then loaded by name.
	 */
	static final String deviceEnumsBase = "components.agent.device.enums.";
	
	/**
	 * Login service from the constructor; only the /contacts/createRecipientGroupsFromDeviceGroups
	 * case uses it, to find which user is calling so that only that user's device groups are
	 * turned into recipient groups.
	 */
	public IBackendLogin agentLogin;
	
	public MasterJSON(IBackendLogin backendLogin) {
		this.agentLogin = backendLogin;
	}
	
	/**
	 * Answers read-only calls under /enums and /contacts, and also writes the location export
	 * file. Most enum cases return id and label pairs, and most begin with one fixed head entry
	 * before the configured items.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		
		// service base path like /contacts, /enums
		String basePath = "";

		// The session's sessionTemp attribute is read as a directory path; only the
		// exportLocationList case below uses it, as the folder the export file is written into.
		String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();
		// Locale setup runs before dispatch, so every ThreadLocalizer lookup in the cases below
		// happens after it for this request.
		AgentLocalization.setupLocale(req);
		
		// Only these two prefixes set basePath. Any other path leaves basePath empty and reaches
		// the outer default case, which reports invalidRestCall. For example, "/enums/scanModes"
		// gives basePath "/enums" and path "/scanModes".
		if (path.startsWith("/enums")) {
			basePath = "/enums";
			path = path.replace("/enums", "");
		}
		if (path.startsWith("/contacts")) {
			basePath = "/contacts";
			path = path.replace("/contacts", "");
		}
		
		
		// first error handling
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		// Assigned by whichever case runs. The final block streams it only when the collector
		// holds no error, and otherwise streams a separate error result.
		JSONResult result = null;
		AgentRequestParams params = null;
		
		// Request logging and parameter logging are separate runtime switches, so either one can
		// be turned on without the other.
		if (RuntimeUtils.getInstance().logRestRequests) LogManager.logger.getLog().info(req.toString());
		// Parsing the request parameters is the first step that can fail. If it throws, params
		// stays null, the whole dispatch below is skipped, and the caller receives the error
		// result from the collector.
		try {
			params = new AgentRequestParams(req); 
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(params.toString());
		} catch (Exception e) {
			errorCollector.handleException(e);
			// On a parse failure the request is logged whether or not logRestRequests is set, so
			// failed requests always leave a trace.
			LogManager.logger.getLog().info(req.toString());
		}
		
		// handle GET method
		if (params != null) {
			switch(basePath) {
			case "/enums":
				// handle enum service calls
				switch(path) {
				// The list starts with the fixed suppliersManagers entry, which uses its enum
				// value and its translated name. Each configured recipient group follows as a
				// StringValue made of its groupId and its name, passed through translateDefaults.
				case "/recipientGroups":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(RecipientGroups.suppliersManagers.getValue(), ThreadLocalizer.getEnumLocalizer().translate(RecipientGroups.suppliersManagers)));
						for (RecipientGroup s : params.getAgentData().contactHandler.getRecipientGroups()) {
							result.addData(new StringValue(s.groupId, ThreadLocalizer.getRestLocalizer().translateDefaults(s.groupName)));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Same group list as /recipientGroups, but without the fixed head entry, so only
				// groups that are actually defined are returned.
				case "/recipientGroupsDefined":
					try {
						result = new JSONResult<StringValue>(req, resp);
						for (RecipientGroup s : params.getAgentData().contactHandler.getRecipientGroups()) {
							result.addData(new StringValue(s.groupId, ThreadLocalizer.getRestLocalizer().translateDefaults(s.groupName)));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// The "0" entry labelled none comes first, so a device group list can also offer
				// "no group". The configured device groups follow it.
				case "/deviceGroups":
					try {
						result = new JSONResult<StringValue>(req, resp);
						result.addData(new StringValue("0", ThreadLocalizer.getRestLocalizer().none));
						for (DeviceGroup s : params.getAgentData().deviceHandler.getDeviceGroups()) {
							result.addData(new StringValue(s.groupId, ThreadLocalizer.getRestLocalizer().translateDefaults(s.groupName)));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// The Device variant starts with a -1 entry labelled systemGroupDefault, while the
				// Group variant below uses -1 labelled systemDefault. The same pairing appears
				// again for supply levels, locations, toner thresholds and alert sets, so -1
				// always stands for "inherit" and only its label differs.
				case "/recipientGroupsDevice":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for (RecipientGroup s : params.getAgentData().contactHandler.getRecipientGroups()) {
							result.addData(new StringValue(s.groupId, ThreadLocalizer.getRestLocalizer().translateDefaults(s.groupName)));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/recipientGroupsGroup":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemDefault));
						for (RecipientGroup s : params.getAgentData().contactHandler.getRecipientGroups()) {
							result.addData(new StringValue(s.groupId, ThreadLocalizer.getRestLocalizer().translateDefaults(s.groupName)));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Enum values equal to 0 are left out of this plain list. The Device and Group
				// variants below keep every value, 0 included, after their -1 head entry.
				case "/supplyEventLevels":
					try {
						result = new JSONResult<IntValue>(req, resp);
						for (SupplyEventLevels a : SupplyEventLevels.values()) {
							if (a.getValue() != 0) {
								result.addData(new IntValue(a.getValue(), a.getDisplayValue()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/supplyEventLevelsDevice":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for (SupplyEventLevels a : SupplyEventLevels.values()) {
							result.addData(new IntValue(a.getValue(), a.getDisplayValue()));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/supplyEventLevelsGroup":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemDefault));
						for (SupplyEventLevels a : SupplyEventLevels.values()) {
							result.addData(new IntValue(a.getValue(), a.getDisplayValue()));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Each SNMP setting in the config handler is returned as its config id paired with
				// its config name.
				case "/snmpConfigs":
					try {
						result = new JSONResult<StringValue>(req, resp);
						for (SnmpSetting setting : params.getAgentData().configHandler.getSnmpConfig().snmpSettings) {
							result.addData(new StringValue(setting.getSnmpConfigId(),setting.getConfigName()));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Uses ContactTypes.publicValues() instead of the full values() that /contactTypes
				// returns, so this list can be a subset of the contact types.
				case "/recipientTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(ContactTypes.publicValues(), ThreadLocalizer.getLocaleString()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// The comparator casts each data element back to AlertServerityLevels, so it
				// relies on getEnums() returning the enum constants themselves. It orders them by
				// getSortId ascending, so sort ids 3, 1, 2 come out as 1, 2, 3. Collections.sort
				// is stable, so entries with equal sort ids keep the order getEnums gave them.
				case "/alertServerityLevels":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(AlertServerityLevels.values(), ThreadLocalizer.getLocaleString()).getEnums());
						Collections.sort(result.data, new Comparator<Object>() {
							public int compare(final Object a, final Object b) {
								AlertServerityLevels a1 = (AlertServerityLevels) a;
								AlertServerityLevels b1 = (AlertServerityLevels) b;
								return a1.getSortId() > b1.getSortId() ? 1 : a1.getSortId() < b1.getSortId() ? -1 : 0;
							}
						});
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Same ascending getSortId ordering as the severity levels, here applied to
				// AlertTrainingLevels.
				case "/alertTrainingLevels":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(AlertTrainingLevels.values(), ThreadLocalizer.getLocaleString()).getEnums());
						Collections.sort(result.data, new Comparator<Object>() {
							public int compare(final Object a, final Object b) {
								AlertTrainingLevels a1 = (AlertTrainingLevels) a;
								AlertTrainingLevels b1 = (AlertTrainingLevels) b;
								return a1.getSortId() > b1.getSortId() ? 1 : a1.getSortId() < b1.getSortId() ? -1 : 0;
							}
						});
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/contactTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(ContactTypes.values(), ThreadLocalizer.getLocaleString()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/databaseTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(DbEngineTypes.values(), ThreadLocalizer.getLocaleString()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// The cases from here on build EnumContainer without a locale string and set
				// neither success nor message. The final block sets success, and fills in
				// "success" because message is still empty.
				case "/intervalUnits":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(IntervalUnitEnum.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/backupIntervals":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(BackupIntervalEnum.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/scanModes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.success = true;
						result.message = "success";
						result.setData(new EnumContainer(ScanModes.values(), ThreadLocalizer.getLocaleString()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/syncModes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(SyncModes.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/mailStoreTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(MailStoreTypes.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/smtpTransports":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(SMTPTransports.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/alertHandlingMethods":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(AlertHandlingMethods.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/deviceContractTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(DeviceContractTypes.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// FleetEventLevel.visibleValues() supplies the list here, and
				// FleetEventTypes.visibleValues() in the next case, so only the constants those
				// methods return are offered.
				case "/eventLevels":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(FleetEventLevel.visibleValues()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/eventTypes":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(FleetEventTypes.visibleValues()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/authenticationProtocols":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(AuthenticationProtocolEnum.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/privacyProtocols":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(PrivacyProtocolEnum.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/snmpVersions":
					try {
						result = new JSONResult<Object>(req, resp);
						result.setData(new EnumContainer(SnmpVersionEnum.values()).getEnums());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Locations use contactId as the id and buildGroupName() as the label. The Group
				// variant uses the systemDefault head entry and the Device variant uses
				// systemGroupDefault.
				case "/locationsGroup":
					try {
						result = new JSONResult<StringValue>(req, resp);
						result.addData(new StringValue("-1", ThreadLocalizer.getRestLocalizer().systemDefault));
						for (Location l : params.getAgentData().contactHandler.getLocations()) {
							result.addData(new StringValue(l.contactId, l.buildGroupName()));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/locationsDevice":
					try {
						result = new JSONResult<StringValue>(req, resp);
						result.addData(new StringValue("-1",ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for (Location l : params.getAgentData().contactHandler.getLocations()) {
							result.addData(new StringValue(l.contactId,l.buildGroupName()));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Four fixed entries with ids 1 to 4, one for each machine recipient group label;
				// none of them comes from stored data.
				case "/recipientsTicket":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(1, ThreadLocalizer.getRestLocalizer().machineServiceGroup));
						result.addData(new IntValue(2, ThreadLocalizer.getRestLocalizer().machineManagerGroup));
						result.addData(new IntValue(3, ThreadLocalizer.getRestLocalizer().machineSupplyGroup));
						result.addData(new IntValue(4, ThreadLocalizer.getRestLocalizer().machineServiceManagerGroup));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// The -1 head entry carries the machineServiceGroup label. Each stored recipient
				// follows as its contactId paired with its translated fqName().
				case "/recipients":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().machineServiceGroup));
						for (Recipient r : params.getAgentData().contactHandler.getRecipients()) {
							result.addData(new StringValue(r.contactId, ThreadLocalizer.getRestLocalizer().translateDefaults(r.fqName())));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Only thresholds whose thresholdType equals ThresholdTypes.supplyOrder's value
				// are listed. The Order, Group and plain variants differ only in their head entry,
				// PackOrder filters on supplyOrderPack, and the Request variants filter on
				// changeRequest.
				case "/tonerThresholdsOrderDevice":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.supplyOrder.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsOrderGroup":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemDefault));
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.supplyOrder.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsOrder":
					try {
						result = new JSONResult<StringValue>(req, resp);
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.supplyOrder.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsPackOrder":
					try {
						result = new JSONResult<StringValue>(req, resp);
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.supplyOrderPack.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsRequestDevice":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.changeRequest.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsRequest":
					try {
						result = new JSONResult<StringValue>(req, resp);
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.changeRequest.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/tonerThresholdsRequestGroup":
					try {
						result = new JSONResult<IntValue>(req, resp);
						result.addData(new IntValue(-1, ThreadLocalizer.getRestLocalizer().systemDefault));
						for(TonerThresholdValue g : params.getAgentData().configHandler.getNotificationConfig().getTonerThresholdValues()) {
							if(g.thresholdType == ThresholdTypes.changeRequest.getValue()) {
								result.addData(new StringValue(g.thresholdId,g.getThresholdName()));
							}
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// alertHandler is iterated directly, so it supplies AlertHandlingSet items. Each
				// set is listed by setId and setName after the -1 systemDefault entry.
				case "/alertSetsGroup":
					try {
						result = new JSONResult<StringValue>(req, resp);
						result.addData(new StringValue("-1",ThreadLocalizer.getRestLocalizer().systemDefault));
						for (AlertHandlingSet a : params.getAgentData().alertHandler) {
							result.addData(new StringValue(a.setId, a.setName));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/alertSetsDevice":
					try {
						result = new JSONResult<StringValue>(req, resp);
						result.addData(new StringValue("-1", ThreadLocalizer.getRestLocalizer().systemGroupDefault));
						for (AlertHandlingSet a : params.getAgentData().alertHandler) {
							result.addData(new StringValue(a.setId, a.setName));
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// Any sub path not matched above is treated as the simple name of an enum in
				// deviceEnumsBase. For "/thresholdTypes", the slashes are removed and the first
				// letter is upper-cased to give "ThresholdTypes", which is then loaded with
				// Class.forName.
				default:					
					// try a generic enum request
					String className = path.replace("/", "");
					className = className.substring(0, 1).toUpperCase() + className.substring(1);
					try {
						Class<?> myEnum = Class.forName(deviceEnumsBase + className);
						try {
							@SuppressWarnings("rawtypes")
							Class [] cArg = new Class[0];
							result = new JSONResult<Object>(req, resp);
							result.success = true;
							result.message = "success";
							Method method = myEnum.getMethod("values", cArg);
							// The static values() method is called through reflection. The
							// receiver argument is ignored for a static method, and a null
							// argument array means no arguments. The raw constant array becomes
							// the data without translation or sorting.
							Enum<?>[] vals = (Enum<?>[]) method.invoke(myEnum, (Object[])null);
							result.setData(vals);
						} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
							errorCollector.handleException(e);
						}
					} catch (ClassNotFoundException e1) {
						try {
							throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
						} catch (Exception e) {
							errorCollector.handleException(e, false);
						}
					}					
					break;
				}
				break;
			case "/contacts":
				switch(path) {
				// The caller's login picks the device groups it may see via getByUser. The contact
				// handler builds recipient groups from those device groups, and the response
				// carries only a localized success message, with no data.
				case "/createRecipientGroupsFromDeviceGroups":
					try {
						UserLogin login = agentLogin.getLogin(req);
						params.getAgentData().contactHandler.createGroupsFromDeviceGroups(params.getAgentData().deviceHandler.getDeviceGroups().getByUser(login));
						result = new JSONResult<StringValue>(req, resp);
						result.message = ThreadLocalizer.getRestLocalizer().successCreateRecipientGroups;
						result.success = true;
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/recipients":
					try {
						result = new JSONResult<Recipient>(req, resp);
						// The contact lists are returned whole as typed records, unlike the /enums
						// cases, which reduce them to id and label pairs.
						result.setData(params.getAgentData().contactHandler.getRecipients());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/locations":
					try {
						result = new JSONResult<Location>(req, resp);
						result.setData(params.getAgentData().contactHandler.getLocations());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}					
					break;
				case "/recipientGroups":
					try {
						result = new JSONResult<RecipientGroup>(req, resp);
						result.setData(params.getAgentData().contactHandler.getRecipientGroups());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}							
					break;
				case "/supplier":
					try {
						result = new JSONResult<Recipient>(req, resp);
						// The supplier, manager and other cases each filter the stored recipients
						// with getByType and one ContactTypes constant.
						result.setData(params.getAgentData().contactHandler.getRecipients().getByType(ContactTypes.Supplier));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/manager":
					try {
						result = new JSONResult<Recipient>(req, resp);
						result.setData(params.getAgentData().contactHandler.getRecipients().getByType(ContactTypes.Manager));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/other":
					try {
						result = new JSONResult<Recipient>(req, resp);
						result.setData(params.getAgentData().contactHandler.getRecipients().getByType(ContactTypes.Other));
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/customer":
					try {
						result = new JSONResult<Customer>(req, resp);
						// Customer and client are single objects, so each one is added to data as
						// a list of one instead of being passed to setData.
						result.data.add(params.getAgentData().contactHandler.getCustomer());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/client":
					try {
						result = new JSONResult<Client>(req, resp);
						result.data.add(params.getAgentData().contactHandler.getClient());
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				// All three parameters are checked before any lookup. A missing one throws
				// "Missing Parameter: " plus its name, so the first absent parameter is what gets
				// reported. contactId and userId together choose the login, and value becomes its
				// new password.
				case "/changePwd":
					try {
						result = new JSONResult<ErrorInfo>(req, resp);
						result.setReq(req);
						result.setResp(resp);
						if (!params.hasParameter("contactId")) throw new Exception ("Missing Parameter: contactId");
						if (!params.hasParameter("userId")) throw new Exception ("Missing Parameter: userId");
						if (!params.hasParameter("value")) throw new Exception ("Missing Parameter: value");
						
						UserLogin login = params.getAgentData().contactHandler.getLogin(params.getParameter("contactId"), params.getParameter("userId"));
						if (login != null) {
							login.userPassword = params.getParameter("value");
							// The timestamp is updated before the login is persisted, so the
							// stored record carries the time of the change.
							login.updateTimestamp();
							params.getAgentData().getStoreHandler().persistLogin(login);
							result.success = true;
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}							
					break;
				// The default export is CSV. Only format=excel switches it to RenderType.excel
				// with an .xlsx suffix. The file is named sessionTemp plus "/LocationList_" plus
				// the short date-time plus the suffix, and its name without extension is passed to
				// the renderer.
				case "/exportLocationList":
					try {
						result = new JSONResult<Object>(req, resp);
						String suffix = ".csv";
						RenderType renderType = RenderType.csv;
						if(params.getParameter("format").equals("excel"))
						{
							renderType = RenderType.excel;
							suffix = ".xlsx";
						}
						
						result.fileName = sessionTemp + "/LocationList_" + StringUtils.FormatDateTimeShort(new Date()) + suffix;
						OutputStream out = new FileOutputStream(result.fileName);
						params.getAgentData().contactHandler.exportLocationList(out, params.filters, FileUtils.getFileNameWithoutExtension(result.fileName), renderType);
						// The stream is closed right after the export, before success is set, so
						// the file is fully written when the client is told where to find it.
						out.close();
						result.success = true;
						
					}
					catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				}
				break;
			// Reached when the path began with neither /enums nor /contacts, so basePath stayed
			// empty.
			default:
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
		
		// handle error code
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<ErrorInfo>(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				// A message that a case already set, such as successCreateRecipientGroups, is
				// kept. "success" is filled in only when the message is null or empty.
				if (StringUtils.isNullOrEmpty(result.message)) result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		}
	}
	
	/**
	 * Creates or updates contact records from a JSON body. Unlike doGet and doPost, it neither
	 * reads the session nor sets up the locale before dispatching.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		
		// service base path like /contacts, /enums
		String basePath = "";
		
		if (path.startsWith("/enums")) {
			basePath = "/enums";
			path = path.replace("/enums", "");
		}
		if (path.startsWith("/contacts")) {
			basePath = "/contacts";
			path = path.replace("/contacts", "");
		}
		
		// first error handling
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;
		
		if (RuntimeUtils.getInstance().logRestRequests) LogManager.logger.getLog().info(req.toString());
		String inString = "";
		try {
			// The body is read into inString before AgentRequestParams is built, and the cases
			// parse inString instead of the request. A servlet request body can be consumed only
			// once.
			inString = StreamUtils.getStringFromRequest(req);
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(inString);
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(params.toString());
		} catch (Exception e) {
			errorCollector.handleException(e);
		}
		
		// Only /contacts has cases here. A path under /enums lands in the outer default and is
		// reported as invalidRestCall.
		if (params != null) {
			switch(basePath) {
			case "/contacts":
				switch (path) {
				case "/recipients":
					try {
						// JSONMapper reads the body as a JSONResult envelope whose data list holds
						// Recipient objects. The request and response are attached afterwards so
						// that the parsed result can be streamed back as the reply.
						result = (JSONResult<Recipient>) JSONMapper.fromJSON(inString, JSONResult.class, Recipient.class);
						result.setReq(req);
						result.setResp(resp);
						// actually add the new contact to the handler
						for (Recipient recipient : (List<Recipient>) result.data) {
							// A recipient for which StringUtils.isNullOrEmpty0 holds on contactId
							// is new: its type defaults from ContactTypes are applied and it is
							// added. Any other recipient gets a fresh timestamp and replaces the
							// stored one. Both kinds are persisted, and the list is re-sorted by
							// type and name after each recipient.
							if (StringUtils.isNullOrEmpty0(recipient.contactId)) {
								recipient.setTypeDefaults(ContactTypes.get(recipient.contactType));
								params.getAgentData().contactHandler.getRecipients().add(recipient);
							} else {
								recipient.updateTimestamp();
								params.getAgentData().contactHandler.getRecipients().replace(recipient);
							}
							params.getAgentData().contactHandler.persistRecipient(recipient);
							params.getAgentData().contactHandler.getRecipients().sortByTypeName();
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/locations":
					try {
						result = (JSONResult<Location>) JSONMapper.fromJSON(inString, JSONResult.class, Location.class);
						result.setReq(req);
						result.setResp(resp);
						// add or update the locations in the handler
						for (Location location : (List<Location>) result.data) {
							// For locations, addUpdateLocation decides between adding and
							// updating, so this loop needs no id check of its own.
							params.getAgentData().contactHandler.addUpdateLocation(location);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/recipientGroups":
					try {
						result = (JSONResult<RecipientGroup>) JSONMapper.fromJSON(inString, JSONResult.class, RecipientGroup.class);
						result.setReq(req);
						result.setResp(resp);
						// add or update the groups in the handler
						for (RecipientGroup group : (List<RecipientGroup>) result.data) {
							// The agentId from the request is stamped on each group before it is
							// stored. The same empty-id rule as for recipients then picks add or
							// replace, and every group is persisted.
							group.agentId = params.agentId;
							if (StringUtils.isNullOrEmpty0(group.groupId)) {
								params.getAgentData().contactHandler.getRecipientGroups().add(group);
							} else {
								group.updateTimestamp();
								params.getAgentData().contactHandler.getRecipientGroups().replace(group);
							}
							params.getAgentData().contactHandler.persistRecipientGroup(group);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/customer":
					try {
						result = (JSONResult<Customer>) JSONMapper.fromJSON(inString, JSONResult.class, Customer.class);
						result.setReq(req);
						result.setResp(resp);
						// set the customer in the handler
						params.getAgentData().contactHandler.setCustomer((Customer) result.data.get(0));
						params.getAgentData().contactHandler.getCustomer().updateTimestamp();
						params.getAgentData().contactHandler.persistCustomer();
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/client":
					try {
						result = (JSONResult<Client>) JSONMapper.fromJSON(inString, JSONResult.class, Client.class);
						result.setReq(req);
						result.setResp(resp);
						// set the client in the handler
						params.getAgentData().contactHandler.setClient((Client) result.data.get(0));
						params.getAgentData().contactHandler.getClient().updateTimestamp();
						params.getAgentData().contactHandler.persistClient();
					} catch (Exception e) {
						errorCollector.handleException(e);
					}					
					break;
				}
				break;
			default:
				// invalid base path
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
		
		// handle error code
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<ErrorInfo>(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				// Unlike doGet, the message is always overwritten with "success" here. The reply
				// echoes the parsed body with that message.
				result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		}
	}
	
	/**
	 * Deletes contact records listed in a JSON body. Each element of the data list is handed to
	 * the matching delete method of the contact handler, one at a time.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		
		// service base path like /contacts, /enums
		String basePath = "";
		
		if (path.startsWith("/enums")) {
			basePath = "/enums";
			path = path.replace("/enums", "");
		}
		if (path.startsWith("/contacts")) {
			basePath = "/contacts";
			path = path.replace("/contacts", "");
		}
		
		// first error handling
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;
		
		if (RuntimeUtils.getInstance().logRestRequests) LogManager.logger.getLog().info(req.toString());
		String inString = "";
		try {
			// The body is read before the parameters are built, for the same single-read reason as
			// in doPut.
			inString = StreamUtils.getStringFromRequest(req);
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(inString);
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(params.toString());
		} catch (Exception e) {
			errorCollector.handleException(e);
		}
		
		if (params != null) {
			switch(basePath) {
			case "/contacts":
				switch (path) {
				case "/logins":
					try {
						result = (JSONResult<UserLogin>) JSONMapper.fromJSON(inString, JSONResult.class, UserLogin.class);
						result.setReq(req);
						result.setResp(resp);
						for (UserLogin userLogin : (List<UserLogin>) result.data) {
							// Logins, recipients and locations are deleted exactly as they were
							// parsed from the body, with no change to any entry before the delete
							// call.
							params.getAgentData().contactHandler.deleteLogin(userLogin);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/recipients":
					try {
						result = (JSONResult<Recipient>) JSONMapper.fromJSON(inString, JSONResult.class, Recipient.class);
						result.setReq(req);
						result.setResp(resp);
						for (Recipient recipient : (List<Recipient>) result.data) {
							params.getAgentData().contactHandler.deleteRecipient(recipient);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}
					break;
				case "/locations":
					try {
						result = (JSONResult<Location>) JSONMapper.fromJSON(inString, JSONResult.class, Location.class);
						result.setReq(req);
						result.setResp(resp);
						for (Location location : (List<Location>) result.data) {
							params.getAgentData().contactHandler.deleteLocation(location);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}					
					break;
				case "/recipientGroups":
					try {
						result = (JSONResult<RecipientGroup>) JSONMapper.fromJSON(inString, JSONResult.class, RecipientGroup.class);
						result.setReq(req);
						result.setResp(resp);
						for (RecipientGroup recipientGroup : (List<RecipientGroup>) result.data) {
							// Recipient groups get the request's agentId before deletion, matching
							// what doPut stamps on them when it stores them.
							recipientGroup.agentId = params.agentId;
							params.getAgentData().contactHandler.deleteRecipientGroup(recipientGroup);
						}
					} catch (Exception e) {
						errorCollector.handleException(e);
					}							
					break;
				// An unknown sub path under /contacts is reported as invalidRestCall, the same way
				// an unknown base path is below.
				default:
					// invalid rest call
					try {
						throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
					} catch (Exception e) {
						errorCollector.handleException(e, false);
					}
					break;
				}
				break;
			default:
				// invalid base path
				try {
					throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
				} catch (Exception e) {
					errorCollector.handleException(e, false);
				}
				break;
			}
		}
		
		// handle error code
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<ErrorInfo>(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				result.message = "success";
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		}
	}

	/**
	 * Handles uploads and currently serves only /contacts/importLocationList. The reply is sent as
	 * text/html and carries the import's ScanResult.
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getPathInfo();
		
		// service base path like /contacts, /enums
		String basePath = "";
		
		req.getSession().getAttribute("sessionTemp").toString();
		// Locale setup runs before dispatch, as in doGet, so any localized messages for this
		// request come after it.
		AgentLocalization.setupLocale(req);

		if (path.startsWith("/enums")) {
			basePath = "/enums";
			path = path.replace("/enums", "");
		}
		if (path.startsWith("/contacts")) {
			basePath = "/contacts";
			path = path.replace("/contacts", "");
		}
		
		String message = "success";
		String nestedMessage = "";
		
		// The multipart config points at the JVM temp directory. Jetty reads this request
		// attribute when it parses parts, so it is set before AgentRequestParams and getPart touch
		// the request. It is set only for multipart/form-data content.
		MultipartConfigElement MULTI_PART_CONFIG = new MultipartConfigElement(System.getProperty("java.io.tmpdir"));
		if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
			req.setAttribute("org.eclipse.jetty.multipartConfig", MULTI_PART_CONFIG);
		}
		
		// first error handling
		ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
		JSONResult result = null;
		AgentRequestParams params = null;
		
		if (RuntimeUtils.getInstance().logRestRequests) LogManager.logger.getLog().info(req.toString());
		try {
			params = new AgentRequestParams(req);
			if (RuntimeUtils.getInstance().logRestParams) LogManager.logger.getLog().info(params.toString());
		} catch (Exception e) {
			errorCollector.handleException(e);
		}
		
		if (params != null) {
		switch(basePath) {
			case "/contacts":
				switch(path) {
				case "/importLocationList":
					// The result is created before the try block. That way the file name it
					// records is still available to the error block if the import fails after the
					// name was read.
					result = new JSONResult<ErrorInfo>(req, resp);
					
					try {
						
						result.contentType = "text/html";
						Part part = req.getPart("fileUpload");
						
						// Only the last path element of the submitted name is kept. A client that
						// sends "dir/list.csv" is recorded as "list.csv", and that name is what
						// the import receives.
						Path uploadPath = Paths.get(part.getSubmittedFileName());
						result.fileName = uploadPath.getFileName().toString();
						ScanResult res = null;
						
							// The import reads the part's stream directly, and the ScanResult it
							// returns is the only data entry in the reply.
							res = params.getAgentData().contactHandler.importLocationList(part.getInputStream(), result.fileName);
						
						
						result.data.add(res);
					}
					catch (Exception e) {
						errorCollector.handleException(e);
					}
					
					
					break;
				default:				
					// invalid rest call
					try {
						throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
					} catch (Exception e) {
						errorCollector.handleException(e, false);
					}
					break;
				}
				break;
			default:
				break;
			}
		}
		
		// handle error code
		if (errorCollector.hasError()) {
			JSONResult<ErrorInfo> errResult = new JSONResult<ErrorInfo>(req, resp);
			errResult.success = false;
			errResult.message = errorCollector.lastMessage;
			errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
			
			// The uploaded file's name is copied into the error result, so a failed import still
			// tells the client which file it was about.
			if (result != null) {
				errResult.fileName = result.fileName;
			}
			
			errResult.setData(errorCollector.getErrors());
			try {
				errResult.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		} else {
			try {
				result.success = true;
				// message and nestedMessage come from the fixed locals set above. A successful
				// import therefore always replies "success" with an empty nested message.
				result.message = message;
				result.nestedMessage = nestedMessage;
				result.stream2Json();
			} catch (Exception e) {
				errorCollector.handleException(e);
				resp.sendError(500, errorCollector.lastMessage);
			}
		}
	}

	
}
