/*
 * Extends the common log handler with four java.util.logging loggers named "snmp", "localAgent",
 * "netscan" and "trapReceiver". Each takes its level from the SNMP log level setting and writes to
 * a file under the configured log files path. The snmp, localAgent and trap files rotate with the
 * configured size and count limits. Each scan init opens a new time-stamped file, and that file is
 * attached to the snmp logger too. Each close method detaches and closes its handler and nulls the
 * logger field, so a repeated close returns early.
 */
package components.agent.handler;

import components.agent.configuration.SystemConfig;
import components.base.utils.StringUtils;
import components.common.configuration.ISystemConfig;
import components.common.error.ErrorHandler;
import components.common.log.ILogHandler;

import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogHandler extends components.common.log.LogHandler {
	
	/**
	 * The constructor casts the config, so an ISystemConfig that is not a SystemConfig throws
	 * ClassCastException.
	 */
	protected SystemConfig config;
	protected Handler snmpHandler, localAgentHandler, scanHandler, trapHandler;
	public Logger logSnmp, logLocalAgent, logScan, logTrap; 
	
	public LogHandler(ISystemConfig config) {
		super(config);
		this.config = (SystemConfig) config;				
	}
	
	public static LogHandler getHandler(ILogHandler handler){
		return (LogHandler)handler;
	}
	
	public void initLogScan(){
		
		logScan = Logger.getLogger("netscan");
		// Level.parse accepts level names or numbers and throws IllegalArgumentException for
		// anything else. All four loggers use this same SNMP setting.
		logScan.setLevel(Level.parse(config.getLogLevelSNMP()));		
		
	    try{    	    	
	    	// The file name ends with the current date and time, and append is true.
	    	scanHandler = new FileHandler(new StringBuilder(
	    			String.valueOf(config.getLogFilesPath())).append("/scanlog_").append(StringUtils.FormatDateTimeLong(new Date())).toString(), true);	    
	        scanHandler.setFormatter(new SimpleFormatter());	        
	        logScan.addHandler(scanHandler);
	        // The scan file handler is also attached to the SNMP logger, so initLogSnmp must have
	        // run first; if opening the file failed, neither logger gets it.
	        logSnmp.addHandler(scanHandler);
	    }catch(IOException | SecurityException ex){ 	
	    	ErrorHandler.handleException(ex);
	    }
	}
	
	public void closeLogScan(){
		
		if(logScan == null)
			return;
		// The scan handler is detached from both loggers, so logSnmp must still be set here.
		logScan.removeHandler(scanHandler);
		logSnmp.removeHandler(scanHandler);
		if(scanHandler != null)
			scanHandler.close();
		logScan = null;
	}
	
	public void initLogSnmp(){
		
		logSnmp = Logger.getLogger("snmp");
		logSnmp.setLevel(Level.parse(config.getLogLevelSNMP()));		
		
	    try{    	    	
	    	// The arguments are pattern, byte limit, file count and append. Logging rotates to a
	    	// new file once the limit is reached and keeps at most that many files.
	    	snmpHandler = new FileHandler(new StringBuilder(
	    			String.valueOf(config.getLogFilesPath())).append("/snmplog").toString(), 
	    			config.getMaxLogfileSize(), config.getMaxLogfiles(), true);	    
	        snmpHandler.setFormatter(new SimpleFormatter());	        
	        // Logger.getLogger returns the same named instance, so this adds the handler to
	        // logSnmp.
	        Logger.getLogger("snmp").addHandler(snmpHandler);
	    }catch(IOException | SecurityException ex){ 	
	    	ErrorHandler.handleException(ex);
	    }	    
	}
	
	public void closeLogSnmp(){
		
		if(logSnmp == null)
			return;
		logSnmp.removeHandler(snmpHandler);
		snmpHandler.close();
		// Only the logger field is cleared; the handler field still points at the closed handler.
		logSnmp = null;
	}		
	
	public void initLogLocalAgent(){
		
		logLocalAgent = Logger.getLogger("localAgent");
		logLocalAgent.setLevel(Level.parse(config.getLogLevelSNMP()));		
		
	    try{    	    	
	    	localAgentHandler = new FileHandler(new StringBuilder(
	    			String.valueOf(config.getLogFilesPath())).append("/localAgentlog").toString(), 
	    			config.getMaxLogfileSize(), config.getMaxLogfiles(), true);	    
	        localAgentHandler.setFormatter(new SimpleFormatter());	        
	        // Same named-logger lookup as in initLogSnmp, so the handler lands on logLocalAgent.
	        Logger.getLogger("localAgent").addHandler(localAgentHandler);
	    }catch(IOException | SecurityException ex){ 	
	    	ErrorHandler.handleException(ex);
	    }	    
	}
	
	public void closeLogLocalAgent(){
		
		if(logLocalAgent == null)
			return;
		logLocalAgent.removeHandler(localAgentHandler);
		localAgentHandler.close();
		logLocalAgent = null;
	}
	
	public void initLogTrap(){
		
		logTrap = Logger.getLogger("trapReceiver");
		logTrap.setLevel(Level.parse(config.getLogLevelSNMP()));		
		
	    try{    	    	
	    	trapHandler = new FileHandler(new StringBuilder(
	    			String.valueOf(config.getLogFilesPath())).append("/trapReceiverlog").toString(), 
	    			config.getMaxLogfileSize(), config.getMaxLogfiles(), true);	    
	        trapHandler.setFormatter(new SimpleFormatter());	        
	        Logger.getLogger("trapReceiver").addHandler(trapHandler);
	    }catch(IOException | SecurityException ex){ 	
	    	ErrorHandler.handleException(ex);
	    }	    
	}
	
	public void closeLogTrap(){
		
		if(logTrap == null)
			return;
		logTrap.removeHandler(trapHandler);
		// Unlike closeLogSnmp and closeLogLocalAgent, this checks the handler for null before
		// closing it.
		if(trapHandler != null)
			trapHandler.close();
		logTrap = null;
	}
}
