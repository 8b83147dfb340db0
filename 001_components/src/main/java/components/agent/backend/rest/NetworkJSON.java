/*
 * Serves JSON REST calls for network and mail tasks of the agent. GET tests a mail store
 * configuration, sends a test mail or drains the scan log, and PUT sets the network interface,
 * sends a manual ticket or runs a network scan. Both handlers follow the same path: set the
 * locale, parse the request into AgentRequestParams, dispatch on the path info, record failures in
 * an ErrorCollector, and finally stream either the result or the collected errors as JSON. A scan
 * started by PUT /runNetworkScan writes into a LogEntryHandler kept in the HTTP session under
 * "ScanLog", and GET /getScanLog empties that handler entry by entry.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.device.tickets.ManualTicket;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.NetworkManager;
import components.agent.manager.QueueManager;
import components.agent.netscan.ScanResult;
import components.agent.netscan.ScanSettings;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.StreamUtils;
import components.common.backend.login.IBackendLogin;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.log.LogEntry;
import components.common.log.LogEntryHandler;
import components.common.log.LogManager;
import components.common.mail.smtp.SMTPProperties;
import components.common.mail.store.MailStore;
import components.common.mapper.JSONMapper;
import components.common.mapper.JSONStreamException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NetworkJSON extends HttpServlet {

  /**
   * Backend login handed in by the constructor; neither handler shown here reads it.
   */
  public IBackendLogin agentLogin = null;
  
	public NetworkJSON(IBackendLogin backendLogin) {
	  super();
	  this.agentLogin = backendLogin;	  
	}

	/**
	 * Handle any get-calls to fetch information.
	 * <p>
	 * Syntax:
	 * <ul>
	 * <li>any other path: sends an error</li>
   * <li><b>/testMailStore</b>: tests the configuration for the mail store</li>
   * <li><b>/sendTestMail</b>: sends a test mail with the given SMTP configuration</li>
   * <li><b>/getScanLog</b>: returns all latest scanning logs</li>
   * </ul>
	 * <p><br/>
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	  // Path info such as "/getScanLog"; the switch matches it exactly, so any other value,
	  // including one with a trailing slash, falls to the default case.
	  String path = req.getPathInfo();
    ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);

    @SuppressWarnings("rawtypes")
    JSONResult result = null;
	  AgentRequestParams params = null;
	  
	  AgentLocalization.setupLocale(req);	  
	  // Requests and parameters of /getScanLog stay out of the log even when request logging is
	  // on, so reading the scan log writes no request lines of its own.
	  if (RuntimeUtils.getInstance().logRestRequests && !path.equals("/getScanLog"))
	    LogManager.logger.getLog().info(req.toString());	  
		try {
		  params = new AgentRequestParams(req);  
		  if (RuntimeUtils.getInstance().logRestParams && !path.equals("/getScanLog"))
	      LogManager.logger.getLog().info(params.toString());
		} catch (Exception paramsEx) {
		  // A failure to build the parameters leaves params null, which skips the switch and makes
		  // the error branch below answer with the collected error.
		  errorCollector.handleException(paramsEx);
      LogManager.logger.getLog().info(req.toString());
		}
		
		if (params != null) {
		  switch (path) {
  		  case "/testMailStore": {
          result = new JSONResult(req, resp);
          try {
            // The mail store settings arrive as a JSON string in the syncConfig parameter; a store
            // that checkStoreConfig rejects is reported as an error and is never contacted.
            SyncConfig syncConfig = JSONMapper.fromJSON(params.getParameter("syncConfig"), SyncConfig.class);
            if (syncConfig.checkStoreConfig()) {
              MailStore incomingStore = new MailStore();
              incomingStore.initProperties(syncConfig.getMailStoreConfig());
              // Connecting and then disconnecting at once is the whole test: success means the
              // store accepted the connection, and any exception it throws becomes the response
              // error.
              incomingStore.connect();
              incomingStore.disconnect();
            } else throw new Exception("Mail store not completly configured.");
          } catch (JSONStreamException jsonEx) {
            errorCollector.handleException(jsonEx);              
          } catch (Exception e) {
            errorCollector.handleException(e);              
          }
      		break;
    		  }

  		  case "/sendTestMail": {
            result = new JSONResult(req, resp);
            try {
              SMTPProperties smtpConfig = JSONMapper.fromJSON(params.getParameter("smtpConfig"), SMTPProperties.class);
              String recipient = params.getParameter("recipient");
              // Debug output and its file follow the agent's system configuration, not the posted
              // settings; the file is smtpDebug.log inside the log files path, so "/var/log/agent"
              // gives "/var/log/agent/smtpDebug.log".
              smtpConfig.setDebug(params.getAgentData().configHandler.getSystemConfig().isSmtpDebug());
              smtpConfig.setDebugFile(params.getAgentData().configHandler.getSystemConfig().getLogFilesPath()+"/smtpDebug.log");
              // The test mail goes to the QueueManager singleton with the recipient parameter and
              // the adjusted SMTP settings.
              QueueManager.getInstance().sendTestMail(recipient, smtpConfig);
            } catch (JSONStreamException jsonEx) {
              errorCollector.handleException(jsonEx);              
            } catch (Exception e) {
              errorCollector.handleException(e);              
            }
            break;
          }
  		  
  		  case "/getScanLog": {
          result = new JSONResult(req, resp);
          // The scan log is the session object that PUT /runNetworkScan creates and fills; it is
          // absent until such a scan has run in this session.
          LogEntryHandler scanLog = (LogEntryHandler) req.getSession().getAttribute("ScanLog");
          if (scanLog != null) {
            result.success = true;
            result.message = "success";
            LogEntry entry;
            // Drains the log with poll until it returns null, adding each entry to the response
            // data; with no entries the data stays empty but the call still succeeds.
            while ((entry = scanLog.poll()) != null) { // null if empty
              result.addData(entry);
            }
          } else {
            // Without a scan log the answer is a 302 redirect to the same request URI, and the
            // method returns at once, so neither a JSON body nor the error branch is written.
            resp.setStatus(302);
            resp.setHeader("Location", req.getRequestURI());
            return;
          }
    		  break;
  		  }
  		  
  		  default:
  		    try {
  	        // The unknown path is thrown and caught here so the collector records it with the
  	        // localized invalid-call message that has the path filled in.
  	        throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
          } catch (Exception ex) {
            errorCollector.handleException(ex, false);
          }
  		}  
		}

    // A recorded error wins over any partly built result: the response carries the last message,
    // the nested message of the last error and the full error list.
    if (errorCollector.hasError()) {
      JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
      errResult.success = false;
      errResult.message = errorCollector.lastMessage;
      errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
      errResult.setData(errorCollector.getErrors());
      
      try {
        errResult.stream2Json();
      } catch (JSONStreamException ex) {
        errorCollector.handleException(ex);
        // If even the error JSON cannot be written, the client gets a plain 500 with the newest
        // message, which is now the streaming failure.
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    } else {
      try {
        // Reaching this branch means the case that ran assigned result, so it is not null here;
        // success and message are set to true and "success" whatever the case set before.
        result.success = true;
        result.message = "success";
        result.stream2Json();
      } catch (JSONStreamException ex) {
        errorCollector.handleException(ex);
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    }    
	}

  /**
   * Handles any PUT (contains data) calls to modify information.
   * <p>
   * Syntax:
   * <ul>
   * <li>any other path: sends an error</li>
   * <li><b>/configInterface</b>: sets interface configuration values</li>
   * <li><b>/sendTicketMail</b>: sends an email ticket directly</li>
   * <li><b>/runNetworkScan</b>: runs a network scan</li>
   * </ul>
   * <p><br/>
   * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	  String path = req.getPathInfo();
    ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);

    @SuppressWarnings("rawtypes")
    JSONResult result = null;
    AgentRequestParams params = null;
    
    AgentLocalization.setupLocale(req);
    if (RuntimeUtils.getInstance().logRestRequests)
      LogManager.logger.getLog().info(req.toString());    
    
    // Stays empty when reading the body fails; every case parses its JSON payload from this raw
    // body rather than from a parameter.
    String inString = "";
    try {
      inString = StreamUtils.getStringFromRequest(req);
      if (RuntimeUtils.getInstance().logRestParams)
        LogManager.logger.getLog().info(inString);
      
      // Parameters are built only after the body was read; a failure in either step leaves params
      // null and skips the switch.
      params = new AgentRequestParams(req);  
      if (RuntimeUtils.getInstance().logRestParams)
        LogManager.logger.getLog().info(params.toString());
    } catch (Exception e) {
      errorCollector.handleException(e);
    } 
    
    if (params != null) {
      switch (path) {
        case "/configInterface":{
          try {
            result = new JSONResult(req, resp);
            NetworkConfig config = JSONMapper.fromJSON(inString, NetworkConfig.class);
            // With a static address, all four of IP address, net mask, gateway and DNS server must
            // be non-empty, while DNS search is not checked; with DHCP on, none of them is
            // checked.
            if (!config.isUseDHCP()) {
              boolean valid = true;
              if (StringUtils.isNullOrEmpty(config.getIpAddress()))
                valid = false;
              if (StringUtils.isNullOrEmpty(config.getNetMask()))
                valid = false;
              if (StringUtils.isNullOrEmpty(config.getGateway()))
                valid = false;
              if (StringUtils.isNullOrEmpty(config.getDnsServer()))
                valid = false;
              if (!valid)
                throw ( new Exception(ThreadLocalizer.getRestLocalizer().invalidInterfaceParameteres));
            }
            // The values are passed on through setPI2, DNS search included, for both DHCP and
            // static setups.
            params.getAgentData().configHandler.getNetworkConfig()
             .setPI2(config.isUseDHCP(), config.getIpAddress(), config.getNetMask(), config.getGateway(), config.getDnsServer(), config.getDnsSearch());
          } catch (JSONStreamException jsonEx) {
            errorCollector.handleException(jsonEx);
          } catch (Exception e) {
            errorCollector.handleException(e);            
          }          
          break;
        }
        
        case "/sendTicketMail": {
          try {
            result = new JSONResult(req, resp);
            // The body holds the ticket; the notification handler sends it, and any failure there
            // becomes the response error.
            ManualTicket ticket = JSONMapper.fromJSON(inString, ManualTicket.class);

            params.getAgentData().notificationHandler.sendManualTicket(ticket);
          } catch (JSONStreamException jsonEx) {
            errorCollector.handleException(jsonEx);
          } catch (Exception e) {
            errorCollector.handleException(e);
          }                    
          break;
        }
        
        case "/runNetworkScan":{
          // Reuses the session's scan log or creates and stores one, so GET /getScanLog in the
          // same session can read this scan's entries.
          LogEntryHandler scanLog = (LogEntryHandler) req.getSession().getAttribute("ScanLog");
          if (scanLog == null) {
            scanLog = new LogEntryHandler();
            req.getSession().setAttribute("ScanLog", scanLog);
          }
             
          // check if agent is allready scanning, then send error to browser
          if (NetworkManager.getInstance().isScanning()) {
            try {
              result = new JSONResult(req, resp);
              result.success = false;
              result.message = ThreadLocalizer.getRestLocalizer().allreadyScanning;
              // A busy scanner is answered with a ScanResult built from 0, 0, -500 and the
              // localized message, and no second scan is started.
              result.addData(new ScanResult(0, 0, -500, result.message));
            } catch (Exception e) {
              errorCollector.handleException(e);
            }            
          } else {
            result = new JSONResult(req, resp);
            // The scan log is registered under "netscan" and emptied before the scan, so it holds
            // only the entries of this run.
            LogManager.logger.addLogHandler("netscan", scanLog);
            scanLog.clear();
            try {
              ScanSettings scanSettings= JSONMapper.fromJSON(inString, ScanSettings.class);
              // firstTime is true only when the agent manages no devices yet.
              scanSettings.firstTime = params.getAgentData().deviceHandler.getManagedDevices().count() == 0;
              // isScanning is checked again after the handler setup, and the same busy answer is
              // given if a scan began in between.
              if (!NetworkManager.getInstance().isScanning()) {
                // scanforDevices returns its ScanResult to this thread, so the request waits for
                // the scan, and the result goes into the response data.
                ScanResult scanResult = NetworkManager.getInstance().scanforDevices(scanSettings);
                result.addData(scanResult);
              } else {
                result.success = false;
                result.message = ThreadLocalizer.getRestLocalizer().allreadyScanning;
                result.addData(new ScanResult(0, 0, -500, result.message));  
              }
            } catch (Exception e) {
              errorCollector.handleException(e);
            }
            // Removal comes after the catch, so an exception from parsing or scanning still
            // detaches the scan log from the logger.
            LogManager.logger.removeLogHandler("netscan", scanLog);
          }          
          break;
        }     

        default:
          try {
            throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
          } catch (Exception ex) {
            errorCollector.handleException(ex, false);
          }
      }
    }
    
    // Same response path as doGet: collected errors first, otherwise the result marked as success.
    if (errorCollector.hasError()) {
      JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
      errResult.success = false;
      errResult.message = errorCollector.lastMessage;
      errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
      errResult.setData(errorCollector.getErrors());
      
      try {
        errResult.stream2Json();
      } catch (JSONStreamException ex) {
        errorCollector.handleException(ex);
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    } else {
      try {
        result.success = true;
        result.message = "success";
        result.stream2Json();
      } catch (JSONStreamException ex) {
        errorCollector.handleException(ex);
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    }
	}	
}
