/*
 * Runs agent commands by name, either queuing them for a remote agent when running on the server
 * site or carrying them out locally against devices, supplies, updates and log settings. runCmd is
 * the single entry point: on the server it only records a RemoteCommand in this instance's list,
 * and elsewhere it switches to a private handler that returns "success", "no update" or "", or
 * throws. runRemoteCommands drains that list through runCmd, requests a push sync after each
 * "success", and removes every command whether it worked or failed. The order, change and
 * accept-levels handlers share one pattern: take the SNMP lock, then the local agent lock, re-read
 * counters and toner levels, persist, and release both locks and close the session in finally.
 */
package components.agent.handler;

import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.LockManager;
import components.agent.schedulers.DeviceTracking;
import components.agent.snmp.DeviceWalker;
import components.agent.snmp.SnmpCore;
import components.agent.sync.RemoteCommand;
import components.agent.sync.RemoteCommandList;
import components.agent.update.UpdateUtil;
import components.base.exceptions.LoggedException;
import components.base.utils.StringUtils;
import components.base.version.UpdateRequest;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.snmp.SnmpPDU;
import components.snmp.SnmpRequest;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The constructor is private, so instances exist only through getNewInstance, which is what fills
 * agentId and the command list.
 */
public class CommandHandler {

	/**
	 * Key passed to every AgentManager lookup, so each handler call works on this agent's device,
	 * config, store and notification handlers.
	 */
	protected String agentId = null;
	/**
	 * Queue filled by addRemoteCommand on the server site and emptied by runRemoteCommands;
	 * getRemoteCommands hands out this same list object.
	 */
	private RemoteCommandList remoteCommands = null;

	private CommandHandler() {
	}

	/**
	 * Each constant stores a prio value: AgentUpdate has 99, ModelUpdate and ReasignParts 9,
	 * KeyUpdate 8, and all others 10.
	 */
	public enum CommandEnum {
		UpdateDevice(10), UpdateDeviceFull(10), AcceptIncLevels(10), ChangeSupply(10), ResetSupplyOrder(10), OrderSupply(10), ModelUpdate(9), KeyUpdate(8), AgentUpdate(99), ResetSupplyChange(10), DoDeviceWalk(10), SendLogFiles(10), ReasignParts(9);

		public int prio = 0;

		CommandEnum(int prio) {
			this.prio = prio;
		}
	}

	/**
	 * Always starts with an empty RemoteCommandList, so nothing queued in another instance carries
	 * over.
	 */
	public static CommandHandler getNewInstance(String agentId) throws Exception {
		CommandHandler instance = new CommandHandler();
		instance.agentId = agentId;
		instance.remoteCommands = new RemoteCommandList();
		return instance;
	}

	public synchronized RemoteCommandList getRemoteCommands() {
		return this.remoteCommands;
	}

	/**
	 * The componentId is stored in the tonerId field and opts in stringValue; runRemoteCommands
	 * reads these same fields back when it calls runCmd, so the mapping must stay symmetric.
	 */
	public void addRemoteCommand(CommandEnum cmd, String deviceId, String componentId, String opts) {
		RemoteCommand rcmd = new RemoteCommand();
		rcmd.recordTimestamp = new Timestamp(new Date().getTime());
		rcmd.deviceId = deviceId;
		rcmd.tonerId = componentId;
		rcmd.stringValue = opts;
		rcmd.remoteCmd = cmd;
		this.remoteCommands.add(rcmd);
	}

	/**
	 * Returns the handler's result string; the literal "success" is what runRemoteCommands checks
	 * for, so changing a handler's return text changes whether a push sync is requested.
	 */
	public String runCmd(CommandEnum cmd, String deviceId, String componentId, String opts) throws Exception {

		// on the server site commands are only queued for the remote agent
		if (AgentManager.getInstance().isServerSite()) {
			addRemoteCommand(cmd, deviceId, componentId, opts);
			// The caller gets the localized "requested" text here, not "success", because nothing
			// has run yet.
			return ThreadLocalizer.getRestLocalizer().remoteCmdRequested;
		}

		switch (cmd) {
			case UpdateDevice:
				return updateDevice(deviceId);

			case UpdateDeviceFull:
				return updateDeviceFull(deviceId);

			case AcceptIncLevels:
				return acceptLevels(deviceId, componentId);

			case ChangeSupply:
				return changeSupply(deviceId, componentId);

			case ResetSupplyOrder:
				return clearLastOrder(deviceId, componentId);

			case OrderSupply:
				return orderSupply(deviceId, componentId);

			case ModelUpdate:
				return modelUpdate();

			case KeyUpdate:
				return keyUpdate();

			case AgentUpdate:
				return agentUpdate();

			case ResetSupplyChange:
				return clearLastChange(deviceId, componentId);

			case DoDeviceWalk:
				return doDeviceWalk(deviceId, opts);

			case SendLogFiles:
				return sendLogFiles();

			case ReasignParts:
				return reasignParts();

			default:
				break;

		}

		// Every current constant has its own case, so this text is returned only for a constant
		// added without a matching case.
		return "invalid command";
	}

	public void runRemoteCommands() {
		// The loop walks an array built from the sorted result, not the list itself, which lets
		// the finally block remove entries from remoteCommands while the loop is still running.
		RemoteCommand[] cmdArray = new RemoteCommand[this.remoteCommands.size()];
		for (RemoteCommand cmd : this.remoteCommands.sortByPrio().toArray(cmdArray)) {
			try {
				// Only an exact "success" flags a push sync; "no update", an empty string from a
				// missing device, or an exception leave the flag untouched.
				if (runCmd(cmd.remoteCmd, cmd.deviceId, cmd.tonerId, cmd.stringValue).equals("success")) {
					AgentManager.getInstance().getConfigHandler(this.agentId).setPushSyncRequested(true);
				}
			}
			catch (Exception e) {
				// The exception is logged and swallowed so one failing command does not stop the
				// remaining queued commands.
				ErrorHandler.handleException(LogManager.logger.getLogSync(), e, true);
			}
			finally {
				// Removal happens in finally, so a command that threw is dropped rather than kept
				// for a later retry.
				this.remoteCommands.remove(cmd);
			}
		}
	}

	/**
	 * For this command the opts value arrives as the email parameter; a device that is not a
	 * printer skips the walk entirely and still returns "success".
	 */
	private String doDeviceWalk(String deviceId, String email) throws Exception {
		if (!StringUtils.isNullOrEmpty0(deviceId)) {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device.isPrinter()) {
				String fileName = "";
				List<SnmpPDU> pduList = null;
				// The manufacturer name is upper-cased first, so "Xerox" and "XEROX" both take the
				// first case, which adds one extra PDU with its root OID; every other manufacturer
				// passes a null pduList to mibWalk.
				switch (device.manufacturer.toUpperCase()) {
					case "XEROX":
						pduList = new ArrayList<>();
						SnmpPDU pdu = new SnmpPDU("private.enterprises.253.8.53.13.2.1.6.2");
						pdu.setRootOid("private.enterprises.253.8.53.13.2.1.6");
						pduList.add(pdu);
						break;
					default:
						break;
				}
				DeviceWalker walker = AgentManager.getInstance().getDefinitionHandler(this.agentId).mibWalk(device, null, null, pduList, false);
				// A null walker means no file is saved and nothing is mailed, yet the method still
				// reports "success".
				if (walker != null) {
					fileName = walker.saveWalk();
					// The walk file is mailed only when either the SMTP config or the manager mail
					// config passes its check and an email address was given; the subject combines
					// manufacturer and model.
					if (AgentManager.getInstance().getConfigHandler(this.agentId).getSmtpConfig().checkConfig() || AgentManager.getInstance().getConfigHandler(this.agentId).getSyncConfig().checkManagerMailConfig()) {
						if (!StringUtils.isNullOrEmpty(email)) {
							AgentManager.getInstance().getNotificationHandler(this.agentId).sendMibWalk(fileName, email, new StringBuilder("SupportFile:").append(device.manufacturer).append(" - ").append(device.model).toString());
						}
					}
				}
			}
			return "success";
		}
		else {
			throw new Exception("Required Parameters: deviceId");
		}
	}

	/**
	 * For printers the license keys are checked first: hasLicense false with useLicense true
	 * throws noLicense, while useLicense false throws licenseDeactivated whatever hasLicense is.
	 * Printers fetch with full-update options and persist fetched data; other devices fetch with
	 * add options and persist the full device.
	 */
	private String updateDevice(String deviceId) throws Exception {
		if (!StringUtils.isNullOrEmpty0(deviceId)) {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device.isPrinter()) {
				AgentManager.getInstance().getLicenseHandler(this.agentId).checkKeys();
				if (!device.hasLicense && device.useLicense) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().noLicense);
				}
				if (!device.useLicense) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().licenseDeactivated);
				}
				DeviceTracking.setFullUpdateOptions(device);
				AgentManager.getInstance().getDeviceHandler(this.agentId).fetchDeviceData(device, "manual Device update");
				AgentManager.getInstance().getDeviceHandler(this.agentId).persistFetchedDeviceData(device);
			}
			else {
				DeviceTracking.setDeviceAddOptions(device);
				AgentManager.getInstance().getDeviceHandler(this.agentId).fetchDeviceData(device, "manual Device update");
				AgentManager.getInstance().getStoreHandler(this.agentId).persistDeviceFull(device);
			}
			// Fetched data is already persisted by this point, so the unreachable and invalid-MAC
			// exceptions below are raised after the store write, not instead of it.
			if (device.isReachable) {

				// A bitmask test: any set DeviceValidate bit in trackingWarningFlags turns an
				// otherwise successful update into a deviceMacInvalid exception.
				if ((device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceMacInvalid);
				}
				return "success";
			}
			else {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		}
		else {
			throw new Exception("Required Parameters: deviceId");
		}
	}

	/**
	 * Follows the same steps as updateDevice, except that printers are fetched with the add
	 * options instead of the full-update options and the fetch is tagged as a full update.
	 */
	private String updateDeviceFull(String deviceId) throws Exception {
		if (!StringUtils.isNullOrEmpty0(deviceId)) {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device.isPrinter()) {
				AgentManager.getInstance().getLicenseHandler(this.agentId).checkKeys();
				if (!device.hasLicense && device.useLicense) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().noLicense);
				}
				if (!device.useLicense) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().licenseDeactivated);
				}
				DeviceTracking.setDeviceAddOptions(device);
				AgentManager.getInstance().getDeviceHandler(this.agentId).fetchDeviceData(device, "manual full Device update");
				AgentManager.getInstance().getDeviceHandler(this.agentId).persistFetchedDeviceData(device);
			}
			else {
				DeviceTracking.setDeviceAddOptions(device);
				AgentManager.getInstance().getDeviceHandler(this.agentId).fetchDeviceData(device, "manual full Device update");
				AgentManager.getInstance().getStoreHandler(this.agentId).persistDeviceFull(device);
			}
			if (device.isReachable) {

				if ((device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceMacInvalid);
				}
				return "success";
			}
			else {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		}
		else {
			throw new Exception("Required Parameters: deviceId");
		}
	}

	/**
	 * A device id with no matching device returns "" before any lock is taken, so
	 * runRemoteCommands does not request a push sync for it.
	 */
	private String orderSupply(String deviceId, String componentId) throws Exception {
		SnmpRequest request = null;
		try {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device == null) {
				return "";
			}
			// The SNMP lock is taken before the local agent lock here and in changeSupply and
			// acceptLevels; keeping that order in all three avoids the handlers waiting on each
			// other in opposite orders.
			LockManager.getInstance().getSnmpLock();
			LockManager.getInstance().getLocalAgentLock();
			request = SnmpCore.getInstance().getNewValidatedRequest(device, device.getSnmpSetting());
			// With no validated request the counters and levels are not refreshed, and the
			// reachability test below runs on whatever state the device already holds.
			if (request != null) {
				SnmpCore.getInstance().getDevicePrintCounters(device, request, false);
				SnmpCore.getInstance().getDeviceTonersLevels(device, request, componentId, false, true);
			}
			if (device.isReachable) {
				if ((device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceMacInvalid);
				}
				AgentManager.getInstance().getDeviceHandler(this.agentId).persistFetchedDeviceData(device, true, true, false, false, false, false, false);

				Toner toner = device.printDevice.toners.getById(componentId);
				// A toner already marked as ordered throws supplyAllreadyOrdered, so no second
				// order is built for it.
				if (toner.isTonerOrdered) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().supplyAllreadyOrdered);
				}

				AgentManager.getInstance().getDeviceHandler(this.agentId).buildTonerOrder(device, device.printDevice.toners.getById(componentId), true, false);

				if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
					LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Manual SupplyOrder executed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
				}

			}
			else {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		}
		finally {
			// Each lock is released only if this thread holds it, which keeps the early return
			// above, or a throw before both locks are taken, from unlocking a lock this thread
			// never acquired.
			if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
				LockManager.getInstance().localAgentLock.unlock();
			}
			if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
				LockManager.getInstance().snmpLock.unlock();
			}
			if (request != null) {
				request.closeSession();
			}
			request = null;
		}
		return "success";
	}

	/**
	 * Changes only in-memory toner state, with no SNMP request and no locks; a missing device or
	 * toner still returns "success" and writes no log line.
	 */
	private String clearLastOrder(String deviceId, String componentId) throws Exception {

		NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
		if (device != null) {
			Toner toner = device.printDevice.toners.getById(componentId);
			if (toner != null) {
				toner.clearLastOrder();
			}
			if (toner != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
				LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Clear Last Order executed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
			}
		}

		return "success";
	}

	/**
	 * Mirrors clearLastOrder but calls clearLastChange on the toner, with the same silent
	 * "success" when the device or toner is missing.
	 */
	private String clearLastChange(String deviceId, String componentId) throws Exception {

		NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
		if (device != null) {
			Toner toner = device.printDevice.toners.getById(componentId);
			if (toner != null) {
				toner.clearLastChange();
			}
			if (toner != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
				LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Clear Last Change executed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
			}
		}

		return "success";
	}

	/**
	 * Same lock, read, validate and persist sequence as orderSupply, but with no already-ordered
	 * check: it builds a toner change for the toner that the refreshed levels were read for.
	 */
	private String changeSupply(String deviceId, String componentId) throws Exception {
		SnmpRequest request = null;
		try {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device == null) {
				return "";
			}
			LockManager.getInstance().getSnmpLock();
			LockManager.getInstance().getLocalAgentLock();
			request = SnmpCore.getInstance().getNewValidatedRequest(device, device.getSnmpSetting());
			if (request != null) {
				SnmpCore.getInstance().getDevicePrintCounters(device, request, false);
				SnmpCore.getInstance().getDeviceTonersLevels(device, request, componentId, false, true);
			}
			if (device.isReachable) {
				if ((device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceMacInvalid);
				}
				AgentManager.getInstance().getDeviceHandler(this.agentId).persistFetchedDeviceData(device, true, true, false, false, false, false, false);

				Toner toner = device.printDevice.toners.getById(componentId);

				AgentManager.getInstance().getDeviceHandler(this.agentId).buildTonerChange(device, toner, true);

				if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
					LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Manual SupplyChange executed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
				}
			}
			else {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		}
		finally {
			if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
				LockManager.getInstance().localAgentLock.unlock();
			}
			if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
				LockManager.getInstance().snmpLock.unlock();
			}
			if (request != null) {
				request.closeSession();
			}
			request = null;
		}
		return "success";
	}

	/**
	 * Reads toner levels with the two boolean flags reversed compared with orderSupply and
	 * changeSupply; the componentId may be empty, and then only a device-level log line is
	 * written.
	 */
	private String acceptLevels(String deviceId, String componentId) throws Exception {
		SnmpRequest request = null;
		try {
			NetworkDevice device = AgentManager.getInstance().getDeviceHandler(this.agentId).getDeviceById(deviceId);
			if (device == null) {
				return "";
			}
			LockManager.getInstance().getSnmpLock();
			LockManager.getInstance().getLocalAgentLock();
			request = SnmpCore.getInstance().getNewValidatedRequest(device, device.getSnmpSetting());
			if (request != null) {
				SnmpCore.getInstance().getDevicePrintCounters(device, request, false);
				SnmpCore.getInstance().getDeviceTonersLevels(device, request, componentId, true, false);
			}
			if (device.isReachable) {
				if ((device.trackingWarningFlags & TrackingWarningFlags.DeviceValidate.getValue()) > 0) {
					throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceMacInvalid);
				}
				AgentManager.getInstance().getDeviceHandler(this.agentId).persistFetchedDeviceData(device, true, true, false, false, false, false, false);
				if (!StringUtils.isNullOrEmpty(componentId)) {
					Toner toner = device.printDevice.toners.getById(componentId);
					if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
						LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Accept inconsistent Levels executed for device: ").append(device.ipAddress).append("/").append(device.model).append(" Supply: ").append(toner.tonerIndex).append(" - ").append(toner.tonerDescription).toString());
					}
				}
				else {
					if (device != null && LogHandler.getHandler(LogManager.logger).logSnmp != null) {
						LogHandler.getHandler(LogManager.logger).logSnmp.info(new StringBuilder("Accept inconsistent Levels executed for device: ").append(device.ipAddress).append("/").append(device.model).toString());
					}
				}

			}
			else {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		}
		finally {
			if (LockManager.getInstance().localAgentLock.isHeldByCurrentThread()) {
				LockManager.getInstance().localAgentLock.unlock();
			}
			if (LockManager.getInstance().snmpLock.isHeldByCurrentThread()) {
				LockManager.getInstance().snmpLock.unlock();
			}
			if (request != null) {
				request.closeSession();
			}
			request = null;
		}
		return "success";
	}

	/**
	 * Downloads the agent update only when the check reports it both available and useable;
	 * otherwise it returns "no update", which runRemoteCommands does not treat as success.
	 */
	public String agentUpdate() throws Exception {
		AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(this.agentId);

		LogHandler.getHandler(LogManager.logger).getLog().info("Checking for available Agent Update");
		UpdateRequest uResponse = UpdateUtil.checkForAgentUpdate(agentData, true);
		if (uResponse.updateAvailable && uResponse.updateUseable) {
			UpdateUtil.getAgentUpdate(agentData, uResponse);
			return "success";
		}
		else {
			return "no update";
		}
	}

	/**
	 * Same check-then-download flow as agentUpdate, with the download written to the temp path
	 * from the system config.
	 */
	public String modelUpdate() throws Exception {
		AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(this.agentId);

		LogHandler.getHandler(LogManager.logger).getLog().info("Checking for available Model Update");
		UpdateRequest uResponse = UpdateUtil.checkForModelUpdate(agentData, true);
		if (uResponse.updateAvailable && uResponse.updateUseable) {
			UpdateUtil.getModelUpdate(agentData, uResponse, agentData.configHandler.getSystemConfig().getTempPath());
			return "success";
		}
		else {
			return "no update";
		}
	}

	/**
	 * Same check-then-download flow for license keys; a missing or unusable key update returns "no
	 * update".
	 */
	public String keyUpdate() throws Exception {
		AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(this.agentId);

		LogHandler.getHandler(LogManager.logger).getLog().info("Checking for available License Key Update");
		UpdateRequest uResponse = UpdateUtil.checkForKeyUpdate(agentData, true);
		if (uResponse.updateAvailable && uResponse.updateUseable) {
			UpdateUtil.getKeyUpdate(agentData, uResponse);
			return "success";
		}
		else {
			return "no update";
		}
	}

	/**
	 * Only sets the log sync flag on this agent's config handler; nothing is sent inside this
	 * method.
	 */
	public String sendLogFiles() throws Exception {
		AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(this.agentId);

		LogHandler.getHandler(LogManager.logger).getLog().info("Initiating Sending Agent Logfiles to Server");
		agentData.configHandler.setLogSyncRequested(true);
		return "success";
	}

	/**
	 * Hands the work to the device handler's reasignParts and reports "success" unless that call
	 * throws.
	 */
	public String reasignParts() throws Exception {
		AgentHandlersCollection agentData = AgentManager.getInstance().getAgentHandlerHolder(this.agentId);

		LogHandler.getHandler(LogManager.logger).getLog().info("Reasigning Parts");
		agentData.deviceHandler.reasignParts();
		return "success";
	}

}
