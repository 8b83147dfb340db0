/*
 * Updates one device through its local agent as one task of a numbered job. run skips unlicensed
 * printers; otherwise it opens a request, connects, and can discover more printers behind the
 * agent and update them. It then updates the device itself. Timeouts from any step reach the outer
 * handler, which marks the device unreachable and its printer offline, while other failures are
 * reported step by step. In every case the job's shared latch is counted down and the request
 * session is closed.
 */
package components.agent.localagent;

import components.agent.device.NetworkDevice;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.PrinterStatus;
import components.agent.device.list.DeviceList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.snmp.LoggedUnknownHostException;
import components.agent.snmp.MacValidateException;
import components.common.log.LogManager;

import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

public class LocalAgentDeviceUpdateWorker implements Runnable {
	private DeviceList devices;
	/**
	 * Created fresh on each discovery pass; only the printers in it are updated and appended to
	 * the shared list.
	 */
	private DeviceList devicesAdded;
	private NetworkDevice device;
	private LocalAgentCore localAgentCore;
	/**
	 * Shared by every worker of the same job and counted down exactly once per run, in the finally
	 * block.
	 */
	public CountDownLatch countDown;
	public int jobId;

	LocalAgentDeviceUpdateWorker(LocalAgentCore localAgentCore,
			DeviceList devices, NetworkDevice device,
			CountDownLatch countDown, int jobId) {
		this.devices = devices;
		this.device = device;
		this.localAgentCore = localAgentCore;
		this.countDown = countDown;
		this.jobId = jobId;
	}

	@Override
	public void run() {
		
		LocalAgentRequest request = null;
		
		try {
			try
			{
				// A licensed printer without a license is only logged, yet still releases the
				// latch in the finally block.
				if (device.useLicense && !device.hasLicense && device.isPrinter()) {
					if (device.manufacturer != null) {
						LogHandler.getHandler(LogManager.logger).logLocalAgent.info(String.format(
							"Skipped LocalAgent Update Device: %s/%s Model: %s-%s. No License!!!", device.name, device.ipAddress, device.manufacturer,
							device.model));
					} else {
						LogHandler.getHandler(LogManager.logger).logLocalAgent.info(String.format(
								"Skipped LocalAgent Update Device: %s/%s. No License!!!", device.name, device.ipAddress));
					}
				} else {
					
					if (device.manufacturer != null) {
						LogHandler.getHandler(LogManager.logger).logLocalAgent.info(String.format(
							"LocalAgent Update Device: %s/%s Model: %s-%s", device.name, device.ipAddress, device.manufacturer,
							device.model));
					} else {
						LogHandler.getHandler(LogManager.logger).logLocalAgent.info(String.format(
								"LocalAgent Update Device: %s/%s", device.name, device.ipAddress));
					}
				
					// The request is created before connecting so the finally block can close its
					// session even when the connect fails.
					request = localAgentCore.getNewRequest(device);
					// A failing connect attempt is reported, and the update is skipped
					boolean connected;
					try {
						connected = localAgentCore.connectAgent(device, request, true);
					} catch (Exception ase) {
						AgentErrorHandler.handleException(ase, device);
						connected = false;
					}
					if (connected) {
						
						try {
							// Discovery runs only when the device's update options ask for the
							// device type.
							if (device.updateOptions.type) {
								devicesAdded = new DeviceList();
								localAgentCore.getLocalDevices(device, devices, devicesAdded, request);
								// A failure on one discovered printer is reported against the
								// agent device and the loop moves to the next one.
								for (NetworkDevice added : devicesAdded) {
									try {
										if (added.isPrinter()) {
											localAgentCore.updateLocalDevices(added,  request);
											// The list is the caller's full device list, which
											// every worker of the job receives.
											devices.add(added);
										
										}
										
									} catch (TimeoutException timeout) {
										// Timeouts are rethrown rather than reported, so the outer
										// catch marks the device unreachable and offline.
										throw timeout;
									} catch (Exception ase) {
										AgentErrorHandler.handleException(ase, device);
									}
								}
							}
						} catch (TimeoutException timeout) {
							throw timeout;
						} catch (Exception ase) {
							AgentErrorHandler.handleException(ase, device);
						}
						
						// The agent device itself is updated even when discovery failed with
						// anything but a timeout.
						try {
							if (device.isPrinter()) {
								localAgentCore.updateLocalDevices(device, request);
							}
						} catch (TimeoutException timeout) {
							throw timeout;
						} catch (Exception ase) {
							AgentErrorHandler.handleException(ase, device);
						}
					}
				}
			} catch (LoggedUnknownHostException ulhe) {
				// Only the reachability flag is set here; this exception is not logged in this
				// handler.
				device.isReachable = false;
			} catch (UnknownHostException uhe) {
				LogHandler.getHandler(LogManager.logger).logLocalAgent.severe(String.format("Hostname %s of device: %s/%s is unknown", device.hostName,
						device.name, device.ipAddress));
				device.isReachable = false;
			} catch(TimeoutException timeoutex)
			{
				LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(String.format("Device: %s/%s does not respond to LocalAgent Requests.",
						device.name, device.ipAddress));
				device.isReachable = false;
				if (device.isPrinter()) {
					device.printDevice.deviceStatus = DeviceStatus.offline.getValue();
					device.printDevice.printerStatus = PrinterStatus.offline.getValue();
				}
			} catch (Exception e) {
				// A MacValidateException cause is logged as severe when validation failed and as a
				// warning otherwise; any other exception is logged and reported against the
				// device.
				if(e.getCause()instanceof MacValidateException)
				{
					device.isReachable = false;
					MacValidateException me = (MacValidateException)e.getCause();
					if(me.isValidationFailed())
					{
						LogHandler.getHandler(LogManager.logger).logLocalAgent.severe(e.getMessage());
					}
					else
					{
						LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(e.getMessage());
					}
				}
				else
				{
					AgentErrorHandler.handleException(LogHandler.getHandler(LogManager.logger).logLocalAgent,  e, true);
					AgentErrorHandler.handleException(e, device);
				}
			}
		} finally {
			// Counting down first releases waiters even if the logging or session close below
			// fails; the worker that brings the count to zero logs the job as finished.
			countDown.countDown();
			LogHandler.getHandler(LogManager.logger).logLocalAgent.fine(String.format("End LocalAgent Update Device: %s/%s", device.name,
					device.ipAddress));
			if (countDown.getCount() == 0)
				LogHandler.getHandler(LogManager.logger).logLocalAgent.fine(String.format("LocalAgent Update Job with JobId: %d finished",
						jobId));
			if (request != null) {
				// Errors while closing the session are ignored so they cannot escape run.
				try {
					request.closeSession();
				} catch (Exception e) {
				}
			}
		}


	}
}
