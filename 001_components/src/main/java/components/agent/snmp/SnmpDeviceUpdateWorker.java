/*
 * Runs one SNMP update of a single network device on its own thread and signals a shared
 * CountDownLatch when done. run opens a request and checks that the device is reachable, falling
 * back from the V2c_V1 setting to plain V1. It then validates the MAC, loads type and index, and
 * calls a fixed sequence of SnmpCore steps chosen by device.updateOptions, possibly ending with a
 * write session. Each step has its own try: a timeout is rethrown to the outer handler, which
 * marks the device unreachable and skips the rest. Other SNMP errors are logged, often set a
 * trackingWarningFlags bit, and let later steps run; the finally block counts down the latch and
 * closes whichever request is current.
 */
package components.agent.snmp;

import components.agent.configuration.SnmpSetting;
import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.DeviceTypes;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.locale.RestLocalizer;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.StringUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.snmp.SnmpException;
import components.snmp.SnmpRequest;
import components.snmp.SnmpVersionEnum;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import javax.xml.stream.XMLStreamException;

class SnmpDeviceUpdateWorker extends Thread {
	public NetworkDevice device;
	/**
	 * Replaced during run on the V1 fallback and when the write session opens; the finally block
	 * closes only the request held here at the end.
	 */
	public SnmpRequest request = null;
	/**
	 * Used only to log that the whole job finished.
	 */
	public int jobId;
	/**
	 * Shared by all workers of one job; each run counts it down once, in finally.
	 */
	public CountDownLatch countDown;
	private SnmpCore snmpCore;

	private RestLocalizer localizer = null;

	/**
	 * Only stores its arguments; the request is created later, inside run.
	 */
	SnmpDeviceUpdateWorker(SnmpCore snmpCore, NetworkDevice device, CountDownLatch countDown, int jobId, RestLocalizer localizer) {
		this.device = device;
		this.snmpCore = snmpCore;
		this.countDown = countDown;
		this.jobId = jobId;
		this.localizer = localizer;
	}

	public void run() {
		// initialize the thread
		// it contains currently just the localizer
		ThreadLocalizer.setRestLocalizer(localizer);

		Thread.currentThread().setName("SNMP: " + device.ipAddress);
		String lastFunction = "";
		try {
			// Unlicensed printers are skipped before any request exists, so finally has nothing to
			// close and isReachable keeps its previous value.
			if (device.useLicense && device.hasLicense != true && device.isPrinter()) {
				if (device.manufacturer != null) {
					LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format(
							"Skipped SNMP Update Device: %s/%s Model: %s-%s. No License!!!", device.name,
							device.ipAddress, device.manufacturer, device.model));
				} else {
					LogHandler.getHandler(LogManager.logger).logSnmp
							.info(String.format("Skipped SNMP Update Device: %s/%s. No License!!!", device.name,
									device.ipAddress));
				}
				return;
			}

			if (device.manufacturer != null) {
				LogHandler.getHandler(LogManager.logger).logSnmp.info(String.format("SNMP Update Device: %s/%s Model: %s-%s",
						device.name, device.ipAddress, device.manufacturer, device.model));
			} else {
				LogHandler.getHandler(LogManager.logger).logSnmp
						.info(String.format("SNMP Update Device: %s/%s", device.name, device.ipAddress));
			}

			// Uses the device's configured settings; their version decides whether a V1 fallback
			// is tried below.
			request = snmpCore.getNewRequest(device);

			// Stays null unless the V1 fallback below is taken and succeeds; the write session at
			// the end then reuses it.
			SnmpSetting v1config = null;
			// check if device is reachable
			if (!snmpCore.checkDeviceIsReachable(device, request,
					request.getConfig().getVersion() != SnmpVersionEnum.V2c_V1.getValue())) {
				// Reached only when the first check fails; the third argument above was false only
				// for the V2c_V1 setting, which gets a second attempt with a copy of its settings
				// forced to V1.
				if (request.getConfig().getVersion() == SnmpVersionEnum.V2c_V1.getValue()) {
					// the auto detection selected the V2c, so also
					// check the V1
					v1config = new SnmpSetting((SnmpSetting) request.getConfig());
					v1config.setVersion(SnmpVersionEnum.V1.getValue());
					if (request != null) {
						// The V2c session is closed before the field is replaced, since finally
						// closes only the last request.
						request.closeSession();
					}
					request = snmpCore.getNewRequest(device, v1config);
					if (!snmpCore.checkDeviceIsReachable(device, request, true)) {
						// Returning from inside try still runs finally, but isReachable is not
						// updated on this or any other early exit.
						return;
					}
				} else {
					// no secondary auto detection so just return
					return;
				}
			}

			// The phase-2 timeout applies only to requests made after the reachability check.
			if (((SnmpSetting) request.getConfig()).isUsePhase2Timeout()) {
				request.setTimeout(((SnmpSetting) request.getConfig()).getSnmpPhase2Timeout());
			}

			// step one Validate the device Mac Address
			if (device.updateOptions.validateMac && !snmpCore.validateDevice(device, request)) {
				return;
			}

			// validate only if a Mac Address exists for the device
			if (device.updateOptions.validateMacExists && !StringUtils.isNullOrEmpty(device.macAddress)) {
				// Unlike validateMac, this option checks only devices whose MAC is already known;
				// a device without one passes unchecked.
				if (!snmpCore.validateDevice(device, request)) {
					return;
				}
			}

			// Must run before the deviceType test below, which depends on the type it loads.
			if (device.updateOptions.type) {
				// load device Informations
				snmpCore.getDeviceTypeAndIndex(device, request);
			}

			// Local-agent devices get only counters and status and then return, skipping the
			// generic steps and the isReachable update at the end.
			if (device.deviceType == DeviceTypes.KyoLocalAgent.getValue()) {
				try {
					// read the counter data from the local agent
					if (device.updateOptions.counters && device.isPrinter()) {
						// Update Counters
						snmpCore.getKyoLocalAgentCounterData(device, request);
					}
				} catch (SnmpException e) {
					// A timeout is rethrown so the outer handler marks the device offline and no
					// further step runs; any other SNMP error is logged and the next step
					// proceeds.
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					if (device.updateOptions.status && device.isPrinter()) {
						// Update Device Status
						snmpCore.getKyoLocalAgentStatus(device, request);

					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}

				}
				return;
			} else {
				try {
					// Encoding is read for every printer, with no updateOptions switch.
					if (device.isPrinter()) {
						// Update PDL settings
						snmpCore.getPrintDeviceEncoding(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					// The description is skipped while the device type is still Unknown.
					if (device.updateOptions.description && device.deviceType != DeviceTypes.Unknown.getValue()) {
						// Update device Description
						snmpCore.getDeviceInformations(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					if (device.updateOptions.printerDescription && device.isPrinter()) {
						// With no deviceId, manufacturer, model and snmpConfigId are restored from
						// the stored device with the same MAC before the rule-based lookup runs.
						if (StringUtils.isNullOrEmpty(device.deviceId)) {
							try {
								//if cmanufacturer or cmodel is not set try to restore it from the stored device or skip if unmanaged (depend on config)
								NetworkDevice dev = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getDeviceByMac(device.macAddress);
								if (dev != null) {
									// With skipping enabled, an unmanaged stored device ends the
									// whole update here, not just this step.
									if (ConfigManager.currentConfig.getSnmpConfig().isSkipUnmanagedDuringScan() && dev.managed == false) {
										//unmanaged devices will be skipped
										return;
									} else {
										if (!StringUtils.isNullOrEmpty(dev.cmanufacturer)) {
											// The chained assignment sets both cmanufacturer and
											// manufacturer to the stored value; the model is
											// handled the same way below.
											device.cmanufacturer = device.manufacturer = dev.cmanufacturer;
										}
										if (!StringUtils.isNullOrEmpty(dev.cmodel)) {
											device.cmodel = device.model = dev.cmodel;
										}
										device.snmpConfigId = dev.snmpConfigId;
									}
								}
							} catch (Exception e) {
								// Lookup failures are logged, and the rule-based update still runs
								// with the device as it is.
								AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
							}	
						}
							
							// Update Device Information from Rules
							snmpCore.getPrintDeviceInformations(device, request);
						
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					if (device.updateOptions.counters && device.isPrinter()) {
						// Update Counters
						snmpCore.getDevicePrintCounters(device, request, false);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						// Flags are ORed in, so every failing step adds its own bit and earlier
						// bits are kept.
						device.trackingWarningFlags |= TrackingWarningFlags.Counters.getValue();
					}

				}

				try {
					if (device.updateOptions.toners && device.isPrinter()) {
						// Update Toners
						snmpCore.getDeviceToners(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.Toners.getValue();
					}

				}

				try {
					if (device.updateOptions.console && device.isPrinter()) {
						// Update Console
						snmpCore.getDeviceConsole(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.Console.getValue();
					}

				}

				try {
					if (device.updateOptions.alerts && device.isPrinter()) {
						// Update Alerts
						snmpCore.getDeviceAlerts(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.Alerts.getValue();
					}

				}
				try {
					if (device.updateOptions.tonerLevels && device.isPrinter()) {
						// Toners are fetched again when none are known, or when fewer colored
						// toners are known than process plus spot colors, and only if the tracking
						// config allows it. For example, 4 process and 0 spot colors with 3
						// colored toners gives 3 < 4, so the list is reloaded before levels are
						// read.
						if ((device.printDevice.toners.size() == 0 || device.printDevice.toners.getByTypeSet(Toner.coloredTonerSet).size() < device.printDevice.numberOfProcessColors + device.printDevice.numberOfSpotColors) && ConfigManager.currentConfig.getTrackingConfig().isRefetchMissingSupplies()) {
							//retrigger a toner 
							snmpCore.getDeviceToners(device, request);
						}
						// Update Toner Levels
						snmpCore.getDeviceTonersLevels(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.TonerLevels.getValue();
					}

				}

				try {
					if (device.updateOptions.covers && device.isPrinter()) {
						// Update device Covers
						snmpCore.getDeviceCovers(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.Covers.getValue();
					}
				}

				try {
					if (device.updateOptions.coverStatus && device.isPrinter()) {
						// Covers follow the same refetch pattern, but only when the list is empty.
						if (device.printDevice.covers.size() == 0 && ConfigManager.currentConfig.getTrackingConfig().isRefetchMissingCovers())
						{
							//retrigger a cover Tree 
							snmpCore.getDeviceCovers(device, request);
						}
						// Update Cover Status
						snmpCore.getDeviceCoversStatus(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.CoverStates.getValue();
					}

				}

				try {
					if (device.updateOptions.inputTrays && device.isPrinter()) {
						// Update device input trays
						snmpCore.getDeviceInputTrays(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.InputTrays.getValue();
					}

				}

				try {
					if (device.updateOptions.inputtrayLevels && device.isPrinter()) {
						if (device.printDevice.inputTrays.size() == 0 && ConfigManager.currentConfig.getTrackingConfig().isRefetchMissingTrays())
						{
							//retrigger a trays Tree 
							snmpCore.getDeviceInputTrays(device, request);
						}
						// Update device input trays status
						snmpCore.getDeviceInputTraysLevels(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.InputTrayLevels.getValue();
					}

				}

				try {
					if (device.updateOptions.outputTrays && device.isPrinter()) {
						// Update device output trays
						snmpCore.getDeviceOutputTrays(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.OutputTrays.getValue();
					}

				}

				try {
					if (device.updateOptions.outputtrayLevels && device.isPrinter()) {
						
						// Output trays use the same refetch switch as input trays.
						if (device.printDevice.outputTrays.size() == 0 && ConfigManager.currentConfig.getTrackingConfig().isRefetchMissingTrays())
						{
							//retrigger a trays Tree 
							snmpCore.getDeviceOutputTrays(device, request);
						}
						
						// Update device output trays status
						snmpCore.getDeviceOutputTraysLevels(device, request);

					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.OutputTrayLevels.getValue();
					}

				}

				try {
					if (device.updateOptions.status && device.isPrinter()) {
						// Update Device Status
						snmpCore.getDeviceStatus(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
						device.trackingWarningFlags |= TrackingWarningFlags.Status.getValue();
					}
				}

				try {
					// if toner levels are not initially retrieved ,we have to get the toner 
					// levels just for the inconsistent toners
					if (device.updateOptions.status && !device.updateOptions.tonerLevels && device.isPrinter()) {
						snmpCore.getDeviceTonersLevels(device, request, device.printDevice.toners.getInconsistent());

					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						// As with encoding, descriptions, the client version and the management
						// write, a failure here sets no warning flag.
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					if (device.updateOptions.client && device.isPrinter()) {
						// Get SequiMe Version
						snmpCore.getSequiMeVersion(device, request);
					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}

				try {
					if (device.updateOptions.setManagement && device.isPrinter()) {
						// Write management data using a write session
						
						if (request != null) {
							// The read session is closed before the write request replaces it; the
							// write uses v1config when the V1 fallback was taken.
							request.closeSession();
						}
						if (v1config != null) {
							request = snmpCore.getNewWriteRequest(device, v1config);
						} else {
							request = snmpCore.getNewWriteRequest(device);
						}

						snmpCore.setManagementData(device, request);

					}
				} catch (SnmpException e) {
					if (e.getCause() instanceof TimeoutException) {
						throw e;
					} else {
						AgentErrorHandler.handleException(
								LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
					}
				}
			}
			// Reached only when the generic sequence runs to its end, including steps that failed
			// without a timeout.
			device.isReachable = true;
		} catch (LoggedUnknownHostException e) {
			// Marks the device unreachable without logging, unlike the UnknownHostException branch
			// below.
			device.isReachable = false;
		} catch (UnknownHostException e) {
			LogHandler.getHandler(LogManager.logger).logSnmp.severe(String
					.format("Hostname %s of device: %s/%s is unknown", device.hostName, device.name, device.ipAddress));
			device.isReachable = false;
		} catch (SnmpException e) {
			// Timeouts rethrown from any step land here; a printer is also marked offline in both
			// of its status fields.
			if (e.getCause() instanceof TimeoutException) {
				LogHandler.getHandler(LogManager.logger).logSnmp
						.warning(String.format("Device: %s/%s Timeout during Snmp Requests.", device.name, device.ipAddress));
				device.isReachable = false;
				if (device.isPrinter()) {
					device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
					device.printDevice.printerStatus = PrinterStatus.offline.getValue();
				}
			} else if (e.getCause() instanceof MacValidateException) {
				// Logged as severe only when validation actually failed, otherwise as a warning;
				// isReachable keeps its previous value.
				MacValidateException me = (MacValidateException) e.getCause();
				if (me.isValidationFailed()) {
					LogHandler.getHandler(LogManager.logger).logSnmp.severe(e.getMessage());
				} else {
					LogHandler.getHandler(LogManager.logger).logSnmp.warning(e.getMessage());
				}
			} else {
				LogHandler.getHandler(LogManager.logger).logSnmp.severe(String.format(
						"Snmp Error during function: %s for Device: %s/%s", lastFunction, device.name, device.ipAddress));
				AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, true);
			}
		} catch (XMLStreamException | IOException e) {
			LogHandler.getHandler(LogManager.logger).logSnmp.severe(String.format(
					"Unable to load DeviceDefinition for Device: %s/%s - %s/%s", device.name, device.ipAddress,
					device.manufacturer, device.model));
			AgentErrorHandler.handleException(e);
		} catch (InterruptedException e) {
			LogHandler.getHandler(LogManager.logger).logSnmp.severe(String.format(
					"Staled Snmp Thread interrupted for Device: %s/%s - %s/%s", device.name, device.ipAddress,
					device.manufacturer, device.model));
			AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
		} catch (Exception e) {
			AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e, device, true);
		} finally {
			// Counted down on every exit path, including early returns and exceptions, so a job
			// waiting on the latch is released however this worker ended.
			countDown.countDown();
			if (request != null) {
				try {
					request.closeSession();
				} catch (Exception e) {
					// Close errors are logged here so they do not escape the thread.
					ErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logSnmp, e);
				}
			}

			LogHandler.getHandler(LogManager.logger).logSnmp
					.fine(String.format("End SNMP Update Device: %s/%s", device.name, device.ipAddress));

			// the job is finished once the CountDownLatch reaches 0
			if (countDown.getCount() == 0) {
				LogHandler.getHandler(LogManager.logger).logSnmp
						.fine(String.format("SNMP Update Job with JobId: %d finished", jobId));
			}
		}

	};

}
