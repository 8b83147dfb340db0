/*
 * Logs errors and exceptions for network devices. Each message is prefixed with the device's name,
 * IP address, manufacturer and model, plus its agent id when the agent manager reports a server
 * site. Both entry points store the latest message in the shared static lastMessage. The exception
 * path also wraps the exception in an ErrorInfo, adds it to the inherited errors list when
 * collectErrors is set, and skips logging when the same exception arrives twice in a row.
 */
package components.agent.error;

import components.agent.device.NetworkDevice;
import components.agent.manager.AgentManager;
import components.base.exceptions.LoggedException;
import components.common.error.ErrorHandler;
import components.common.error.ErrorInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentErrorHandler extends ErrorHandler {

	/**
	 * Routes to the full overload with the inherited logger's log and logging turned on.
	 */
	public static void handleException(Exception e, NetworkDevice device) {
		AgentErrorHandler.handleException(logger.getLog(), e, device, true); 
	}
	
	public static void logError(String message, NetworkDevice device) {  
		String deviceMessage = "";
		if (device!=null) {
			if (AgentManager.getInstance().isServerSite()) 
				deviceMessage = String.format("Agent: %s, Device: %s/%s - %s/%s --> ", device.agentId, device.name, device.ipAddress, device.manufacturer, device.model);
			else 
				deviceMessage = String.format("Device: %s/%s - %s/%s --> ", device.name, device.ipAddress, device.manufacturer, device.model);
		}
		AgentErrorHandler.lastMessage = deviceMessage + message;  
		logger.getLog().severe(deviceMessage + message);
	}
	
	public static void handleException(Logger log, Exception e, NetworkDevice device, boolean doLog) {  
		ErrorInfo ei = new ErrorInfo(e);
		if (collectErrors)
			errors.add(ei);		
		String deviceMessage = "";
		if (device!=null) {
			if (AgentManager.getInstance().isServerSite())
				deviceMessage = String.format("Agent: %s, Device: %s/%s - %s/%s --> ", device.agentId, device.name, device.ipAddress, device.manufacturer, device.model);
			else 
				deviceMessage = String.format("Device: %s/%s - %s/%s --> ", device.name, device.ipAddress, device.manufacturer, device.model);
		}
		AgentErrorHandler.lastMessage = ei.getMessage();  
		if (doLog) {
			// An exception equal to the last one logged returns here, so repeated handling logs it
			// once; lastMessage was still updated above.
			if (AgentErrorHandler.lastException != null && AgentErrorHandler.lastException.equals(e)) return;
			AgentErrorHandler.lastException = e;
			// A LoggedException is recorded as lastException but is not written to the log again.
			if (!(e instanceof LoggedException) ) 
				log.logp(Level.SEVERE, ei.classname, ei.methodname, deviceMessage + ei.getMessage(), e); 
		}
	}
	
}
