/*
 * Serves a JSON REST interface over HTTP for device model definitions, SNMP walks and device
 * updates. GET requests read definitions, stream saved walk files, start walks, trigger device
 * updates, clear counters and copy definitions; POST requests accept uploaded model files. Both
 * handlers first parse AgentRequestParams and then dispatch on the request path info. No case
 * writes its own error response: any exception goes into a per-request ErrorCollector. After the
 * switch, a single block writes either an error JSONResult built from the collector or the case's
 * result, so only a streamed walk file bypasses that block.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.ModelDefinition;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.handler.CommandHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.schedulers.DeviceTracking;
import components.agent.snmp.DeviceWalker;
import components.agent.snmp.LoggedUnknownHostException;
import components.base.exceptions.LoggedException;
import components.base.utils.FileUtils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.login.IBackendLogin;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.log.LogManager;
import components.common.objects.StringValue;
import components.snmp.SnmpPDU;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

/**
 * JSON interface for device definitions, device updates and SNMP walks.
 */
public class DefinitionsJSON extends HttpServlet {

    /**
     * Login backend handed in through the constructor and kept as a public field.
     */
    public IBackendLogin agentLogin;

    public DefinitionsJSON(IBackendLogin backendLogin) {
	agentLogin = backendLogin;
    }

    /**
     * Handles all GET paths, setting the request locale before any localized message is created by
     * ThreadLocalizer.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	// Stays null until a case creates it. Every case that reaches the output block without an
	// error has assigned it by then, and getWalk returns before that block.
	JSONResult result = null;
	AgentRequestParams params = null;
	String path = req.getPathInfo();
	String message = "success";
	ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
	
	AgentLocalization.setupLocale(req);
	
	if (RuntimeUtils.getInstance().logRestRequests)
	    LogManager.logger.getLog().info(req.toString());
	
	// If parameter parsing throws, params stays null and the switch is skipped, so the collector's
	// error decides the response.
	try {
	    params = new AgentRequestParams(req);
	    if (RuntimeUtils.getInstance().logRestParams)
		LogManager.logger.getLog().info(params.toString());
	} catch (Exception e) {
	    errorCollector.handleException(e);
	    LogManager.logger.getLog().info(req.toString());
	}

	if (params != null) {
	    switch (path) {
	    case "/getWalk":
		try {
		    String walkFile = "";
		    if (params.hasParameter("walkFile")) {
			walkFile = params.getParameter("walkFile");
		    }

		    // A missing or empty walkFile also returns early, leaving the response with no body
		    // and no JSON.
		    if (!StringUtils.isNullOrEmpty(walkFile)) {
			// Runs before any header is set, so if the check throws, the catch below produces a
			// normal JSON error instead of a partial file download.
			SystemJSON.checkInside(params.getAgentData().configHandler.getSystemConfig().getMibWalkPath(),
				Paths.get(walkFile).toAbsolutePath().toString());
			resp.setHeader("Pragma", "public");
			resp.setHeader("Content-type", "text/scsf");
			resp.setHeader("Content-Disposition", "attachment;filename=\"" + FileUtils.getFileName(walkFile) + "\"");
			// Copies the file straight into the servlet output stream.
			FileUtils.rewrite(walkFile, resp.getOutputStream());
		    }
		    // the file is streamed directly, no JSON response follows
		    return;
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/getModels":
		try {
		    result = new JSONResult(req,resp);
		    if (params.hasParameter("manufacturer")) {
			result.data = params.getAgentData().definitionHandler.getModels(params.getParameter("manufacturer"));
		    } else {
			throw new Exception("Required Parameters: manufacturer");
		    }
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/getModelsEnum":
		try {
		    result = new JSONResult(req,resp);
		    if (params.hasParameter("manufacturer")) {
			result.data = params.getAgentData().definitionHandler.getModels(params.getParameter("manufacturer"));
			// Inserts "auto" at index 0, so a model list [A, B] is returned as [auto, A, B].
			result.data.add(0, new StringValue("auto", "auto"));
		    } else {
			throw new Exception("Required Parameters: manufacturer");
		    }
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/getDefinition":
		try {
		    result = new JSONResult(req,resp);
		    if (params.hasParameter("manufacturer") && params.hasParameter("model")) {
			ModelDefinition def = params.getAgentData().definitionHandler.getDefinition(params.getParameter("manufacturer"), params.getParameter("model"));
			// An unknown manufacturer/model pair becomes an error rather than an empty data list.
			if (def != null) {
			    result.data.add(def);
			} else {
			    throw new Exception("Unknown device definition");
			}
		    } else {
			throw new Exception("Required Parameters: manufacturer, model");
		    }
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/getManufacturers":
		try {
		    result = new JSONResult(req,resp);
		    result.data = params.getAgentData().definitionHandler.getManufacturers();
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/doWalk":
		try {
		    result = new JSONResult(req,resp);
		    // On a server site the walk is not run here. The three parameters are checked in order
		    // so the first missing one is named, and the request goes to the command handler as
		    // DoDeviceWalk, with its return value becoming the message.
		    if (AgentManager.getInstance().isServerSite()) {
			if (!params.hasParameter("agentId")) { 
			    throw new LoggedException("Required Parameters: agentId");
			} else if (!params.hasParameter("deviceId")) {
			    throw new LoggedException("Required Parameters: deviceId");
			} else if (!params.hasParameter("eMail")) {
			    throw new LoggedException("Required Parameters: eMail");
			} else {
			    result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.DoDeviceWalk, params.getParameter("deviceId"), "", params.getParameter("eMail"));
			}
		    } else {
			
			
			String deviceId = null;
			if (params.hasParameter("deviceId")) {
			    deviceId = params.getParameter("deviceId");
			}
			
			// deviceId takes precedence when both parameters are sent. hostIp is used only when
			// deviceId is absent or empty by isNullOrEmpty0.
			if (!StringUtils.isNullOrEmpty0(deviceId)) {
			    NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId"));			    
			    // Stays null for every manufacturer except the one matched below, so only that
			    // case passes an extra PDU list to mibWalk.
			    List<SnmpPDU> pduList = null;
			    
			    // walk an additional vendor subtree for Xerox devices
			    switch (device.manufacturer.toUpperCase()) {
			    case "XEROX":
				SnmpPDU pdu = new SnmpPDU("private.enterprises.253.8.53.13.2.1.6.2");
				// The root OID is the start OID with its last component removed.
				pdu.setRootOid("private.enterprises.253.8.53.13.2.1.6");
				pduList = new ArrayList<SnmpPDU>();
				pduList.add(pdu);
				break;
			    default:
				break;			    
			    }				
			    
			    // The name returned by saveWalk goes back in fileName. A null walker leaves
			    // fileName unset and still reports success.
			    DeviceWalker walker = params.getAgentData().definitionHandler.mibWalk(device, null, null, pduList, true);
			    if (walker != null) {
				result.fileName = walker.saveWalk();
			    }
			} else {
			    if (params.hasParameter("hostIp")) {
				String hostIp = params.getParameter("hostIp");
				
				DeviceWalker walker = params.getAgentData().definitionHandler.mibWalk(hostIp, null, null, null, true);
				if (walker != null) {
				    result.fileName = walker.saveWalk();
				}
			    } else {
				throw new Exception("Required Parameters: deviceId or hostIp");
			    }
			}
		    }
		} catch (LoggedUnknownHostException e) {
		    errorCollector.handleException(e, false);		    
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/updateDeviceFull":
		try {
		    result = new JSONResult(req,resp);
		    // Only params.agentId is validated; deviceId is forwarded as given, and the command
		    // handler's return value becomes the message.
		    if ( StringUtils.isNullOrEmpty(params.agentId)){
			throw new Exception("Required Parameters missing: agentId");
		    } else {
			result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.UpdateDeviceFull, params.getParameter("deviceId"), "", "");			
		    }
		} catch (LoggedException e) {
		    errorCollector.handleException(e, false);
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/updateDevice":
		try {
		    result = new JSONResult(req,resp);
		    if ( StringUtils.isNullOrEmpty(params.agentId)){
			throw new Exception("Required Parameters missing: agentId");
		    } else {
			// Same flow as updateDeviceFull, but with the UpdateDevice command.
			result.message = params.getAgentData().commandHandler.runCmd(CommandHandler.CommandEnum.UpdateDevice, params.getParameter("deviceId"), "", "");			
		    }
		} catch (LoggedException e) {
		    errorCollector.handleException(e, false);
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}
		break;
	    case "/clearCounters":
		try {
		    result = new JSONResult(req,resp);
		    
		    String deviceId = null;
		    if (params.hasParameter("deviceId")) {
			deviceId = params.getParameter("deviceId");
		    }
		    
		    if (!StringUtils.isNullOrEmpty0(deviceId)) {
			NetworkDevice device = params.getAgentData().deviceHandler.getDeviceById(params.getParameter("deviceId"));	    			
			// Counters are cleared before the license checks, so they are already reset even when
			// the request then fails with a license message.
			device.clearCounters();			
			
			if (device.isPrinter()) {
			    // Traced: hasLicense=false with useLicense=true gives noLicense. Any case with
			    // useLicense=false gives licenseDeactivated. Only useLicense=true with
			    // hasLicense=true fetches fresh data and persists it.
			    if ( !device.hasLicense && device.useLicense ) {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().noLicense);
			    } else if ( !device.useLicense ) {
				throw new LoggedException(ThreadLocalizer.getRestLocalizer().licenseDeactivated);
			    } else {					    	
				DeviceTracking.setUpdateOptions(device);   
				params.getAgentData().deviceHandler.fetchDeviceData(device, "manual Device data update");
				
				params.getAgentData().deviceHandler.persistFetchedDeviceData(device);
			    }				    
			} else {
			    // Non-printers are fetched again only when the NotScanned bit is set in
			    // trackingWarningFlags. Those are saved with persistDeviceFull; otherwise only the
			    // counters are cleared.
			    if ((device.trackingWarningFlags & TrackingWarningFlags.NotScanned.getValue()) > 0) {
			    	DeviceTracking.setDeviceAddOptions(device);
		    		params.getAgentData().deviceHandler.fetchDeviceData(device, "manual Device data update");
				
				params.getAgentData().getStoreHandler().persistDeviceFull(device);
			    }
			}  
			// Checked after the fetch and persist steps, so data for an unreachable device is
			// still stored before the error is reported.
			if (!device.isReachable) {
			    throw new LoggedException(ThreadLocalizer.getRestLocalizer().deviceNotReachable);
			}
		    } else {
			throw new Exception("Required Parameters: deviceId");
		    }
		} catch (LoggedException e) {
		    errorCollector.handleException(e, false);
		} catch (Exception e) {
		    errorCollector.handleException(e);		    
		}
		break;
	    case "/copyDefinition":
		// Created outside the try, so result exists even when the support check or a parameter
		// check throws.
		result = new JSONResult(req,resp);
		try {	
		    // The support check comes before any parameter is read.
		    if (!params.getAgentData().licenseHandler.hasSupport()) { 
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().noSupport2));
		    }
		    String manufacturer = "";
		    String sourceModel = "";
		    String targetModel = "";
		    
		    // Each of the three missing-parameter cases reports the same full list of required
		    // names.
		    if (params.hasParameter("manufacturer")) {
			manufacturer = params.getParameter("manufacturer");
		    } else {
			throw new Exception("Required Parameters: manufacturer, sourceModel, targetModel");
		    }		    
		    
		    if (params.hasParameter("sourceModel")) {
			sourceModel = params.getParameter("sourceModel");
		    } else {
			throw new Exception("Required Parameters: manufacturer, sourceModel, targetModel");
		    }
		    
		    if (params.hasParameter("targetModel")) {
			targetModel = params.getParameter("targetModel");
		    } else {
			throw new Exception("Required Parameters: manufacturer, sourceModel, targetModel");
		    }
		    
		    ModelDefinition def = params.getAgentData().definitionHandler.getDefinition(manufacturer, sourceModel);
		    // Copies the source definition under targetModel, passing the handler's crypt flag and
		    // the agent id. No data is returned, only the default success message.
		    def.copyDefinition(manufacturer, targetModel, params.getAgentData().definitionHandler.isEnableCrypt(),params.agentId);
		} catch (Exception e) {
		    errorCollector.handleException(e);
		}			
	    
		break;	    
	    default:
		try {
		    // An unknown path is reported through the collector with the path inserted into the
		    // localized message.
		    throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
		} catch (Exception e) {
		    errorCollector.handleException(e, false);
		}
		break;
	    }
	}

	// Any collected error wins over a filled result. The last message and nested message come from
	// the most recent error, while data carries every collected error.
	if (errorCollector.hasError()) {
	    JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
	    errResult.success = false;
	    errResult.message = errorCollector.lastMessage;
            errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
            errResult.setData(errorCollector.getErrors());
            
	    try {
		errResult.stream2Json();
	    } catch (Exception e1) {
		errorCollector.handleException(e1);
		// If even the error JSON cannot be streamed, the request falls back to an HTTP 500
		// carrying the last message.
		resp.sendError(500, errorCollector.lastMessage);
	    }
	} else {
	    try {
		result.success = true;
		// A message set by the case, such as a runCmd return value, is kept; "success" is used
		// only when it is empty.
		if (StringUtils.isNullOrEmpty(result.message)) {
		    result.message = message;
		}
		
		
		result.stream2Json();		
	    } catch (Exception e) {
		errorCollector.handleException(e);
		resp.sendError(500, errorCollector.lastMessage);
	    }
	}
    }

    /**
     * Handles POST paths, which currently accept only model file uploads.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
	JSONResult result = null;
	AgentRequestParams params = null;
	String path = req.getPathInfo();
	
	// Session-scoped directory used to stage uploaded files before import.
	String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();
	
	String message = "success";
	String nestedMessage = "";
	
	// Points multipart parsing at the JVM temp directory. It is registered under the attribute
	// Jetty reads for this purpose, only for multipart/form-data requests, so that req.getPart can
	// parse the upload.
	final MultipartConfigElement MULTI_PART_CONFIG = new MultipartConfigElement(System.getProperty("java.io.tmpdir"));
	if (req.getContentType() != null && req.getContentType().startsWith("multipart/form-data")) {
	    req.setAttribute( "org.eclipse.jetty.multipartConfig", MULTI_PART_CONFIG );
	}
	
	ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
	
	if (RuntimeUtils.getInstance().logRestRequests)
	    LogManager.logger.getLog().info(req.toString());
	
	try {
	    params = new AgentRequestParams(req);
	    if (RuntimeUtils.getInstance().logRestParams)
		LogManager.logger.getLog().info(params.toString());
	} catch (Exception e) {
	    errorCollector.handleException(e);
	}

	if (params != null) {
	    switch (path) {
	    case "/uploadModelFile":
		result = new JSONResult(req,resp); 
		try {	
		    if (!params.getAgentData().licenseHandler.hasSupport()) { 
			throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().noSupport));
		    }
		
		    result.contentType = "text/html";	
		    Part part = req.getPart("fileUpload");
		    
		    // getFileName keeps only the last path component, so a submitted name
		    // "dir/sub/model.zip" is stored as "model.zip".
		    Path uploadPath = Paths.get(part.getSubmittedFileName());
		    
		    result.fileName = uploadPath.getFileName().toString();

		    // The file is written to the staging directory first, because importModelFile is given
		    // that directory and the bare file name. Definitions are then reloaded and the staged
		    // copy removed.
		    FileUtils.rewrite(part.getInputStream(), sessionTemp + "/" +  result.fileName);		    
		    params.getAgentData().definitionHandler.importModelFile(result.fileName,sessionTemp,false);		    
		    params.getAgentData().definitionHandler.loadDefinitions();
		    
		    FileUtils.delete(sessionTemp + "/" +  result.fileName);		    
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
            // Copies the uploaded file name into the error response when a result exists; result
            // is still null if parameter parsing failed.
            if (result != null) errResult.fileName = result.fileName;
            errResult.setData(errorCollector.getErrors());
            
	    try {
		errResult.stream2Json();
	    } catch (Exception e1) {
		errorCollector.handleException(e1);
		resp.sendError(500, errorCollector.lastMessage);
	    }
	} else {
	    try {
		result.success = true;
		// Unlike doGet, the message is always replaced with "success" and the nested message with
		// an empty string.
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
