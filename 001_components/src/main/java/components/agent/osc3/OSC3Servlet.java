/*
 * Answers GET requests for a printer's widget status with JSON. For a path containing /printer/,
 * the rest of the path is the serial number; an unknown serial gets 404. When the remote widget
 * service accepts a login for that serial, fresh data is fetched and copied into the device under
 * its write lock. That data is then sent back, and the device is persisted. When the login fails,
 * the status data stored on the device is sent instead.
 */
package components.agent.osc3;

import components.agent.device.NetworkDevice;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.widget.OSC3;
import components.common.widget.WidgetDataFull;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OSC3Servlet extends HttpServlet{

	private static final long serialVersionUID = -2465313560411149189L;
		
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            			throws ServletException, IOException 
    {
		// Part of the request URL after the servlet mapping; a path without /printer/ gets no
		// status set by this method.
		String path = req.getPathInfo();
		
		/**
		 * If enabled, write the Request to Log
		 */
		if (RuntimeUtils.getInstance().logRestRequests) {
			LogManager.logger.getLog().info(req.toString());
		}
		
		if (path.contains("/printer/")) {
			// Every occurrence of /printer/ is removed, so /printer/ABC123 gives serial ABC123,
			// while /printer/ alone gives an empty serial and status 500.
			String serial = path.replace("/printer/", "");
			
			if (!StringUtils.isNullOrEmpty(serial)) {
				LogManager.logger.getLog().fine("Got OSC3 Widget Request for serial:" + serial);
				
				try {
					NetworkDevice device = 
							AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getDeviceBySerialNo(serial);
					
					if (device == null) {
						resp.setStatus(404);
						return;
					}
					
					OSC3 osc3 = new OSC3();
					if (osc3.connectDevice("service.widget-host.example/phoenix/login", serial)) {
						
						LogManager.logger.getLog().fine("Logged to OSC3 service for serial:" + serial);
						
						WidgetDataFull widgetData = new WidgetDataFull();
						// When getData returns false, control leaves the try block and the request
						// ends with status 500.
						if (osc3.getData("service.widget-host.example/phoenix/printer/" + serial, widgetData)) {
						
							LogManager.logger.getLog().fine("Got OSC3 widget data for serial:" + serial);
							
							try {
								// The response is written while the write lock is held; the
								// finally block releases the lock and then persists the device,
								// also after the return below.
								device.getWriteLock();
								
								device.serviceInfo = widgetData.serviceStatusMessageLong;
								device.serviceInfoShort = widgetData.serviceStatusMessageShort;
								device.serviceInfoStatus = widgetData.serviceStatusValue;
								
								device.supplyInfo = widgetData.tonerStatusMessageLong;
								device.supplyInfoShort = widgetData.tonerStatusMessageShort;
								device.supplyInfoStatus = widgetData.tonerStatusValue;
								
								device.updateTimestamp();
								String content = widgetData.toJSON();
								
								byte[] res = content.getBytes();
								resp.setContentType("application/json");
								resp.setContentLength(res.length);
								resp.getOutputStream().write(res);
								resp.getOutputStream().flush();
							
								LogManager.logger.getLog().fine(widgetData.toJSON());
								LogManager.logger.getLog().fine("Send widget Data");
								resp.setStatus(200);
								return;
								
							} finally {
								device.releaseWriteLock();
								try {
									// A failure to persist is only handled and does not change the
									// status already set.
									AgentManager.getInstance().getStoreHandler(ConfigManager.currentConfig.getAgentId()).persistDevice(device);
								} catch (Exception e) {
									ErrorHandler.handleException(e);
								}
							}
							
						}
						
					} else {
						//no connection to the service, answer with the locally stored widget data
						LogManager.logger.getLog().fine("Taking local OSC3 widget data for serial:" + serial);
						
						// Fallback built only from fields stored on the device, with no call to
						// the remote service.
						WidgetDataFull widgetData = new WidgetDataFull();
						
						widgetData.serviceStatusMessageLong = device.serviceInfo;
						widgetData.serviceStatusMessageShort = device.serviceInfoShort;
						widgetData.serviceStatusValue = device.serviceInfoStatus;
						
						widgetData.tonerStatusMessageLong = device.supplyInfo;
						widgetData.tonerStatusMessageShort = device.supplyInfoShort;
						widgetData.tonerStatusValue = device.supplyInfoStatus;
						
						widgetData.serial = device.printDevice.serialNo;
						widgetData.deviceId = device.deviceId;
						// The local answer marks the license as present and uses the device id as
						// key.
						widgetData.hasLicense = true;
						widgetData.key = device.deviceId;
						
						String content = widgetData.toJSON();
						byte[] res = content.getBytes();
						resp.setContentType("application/json");
						resp.setContentLength(res.length);
						resp.getOutputStream().write(res);
						resp.getOutputStream().flush();
					
						LogManager.logger.getLog().fine(widgetData.toJSON());
						LogManager.logger.getLog().fine("Send widget Data");
						resp.setStatus(200);
						return;
					}
						
				} catch (Exception e) {
					ErrorHandler.handleException(e);
				}
				
			
				// Reached when the lookup or a service call threw, or when the login worked but no
				// data came back.
				resp.setStatus(500);
			} else {
				resp.setStatus(500);
			}
		}
		
	}
}
