/*
 * Serves GET calls that trigger agent notifications or export device data as files. Each call sets
 * the locale, parses the request into AgentRequestParams, dispatches on the path info and records
 * failures in an ErrorCollector, then writes either the result or the errors as JSON. Sending
 * calls hand the work to the agent's notification handler, and the two supplies order calls hold
 * the sync data task lock while they run. Export calls write a CSV or Excel file of the filtered
 * managed devices into the session's temp directory and return its path in the result's fileName.
 */
package components.agent.backend.rest;

import components.agent.backend.AgentLocalization;
import components.agent.backend.AgentRequestParams;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.LockManager;
import components.agent.notifications.CounterClearingNotification;
import components.agent.notifications.CounterNotification;
import components.agent.notifications.SuppliesLevelNotification;
import components.agent.notifications.SuppliesOrder;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.JSONResult;
import components.common.backend.login.IBackendLogin;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.log.LogManager;
import components.common.tplRenderer.RenderType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Servlet implementation class NotificationsJSON */
public class NotificationsJSON extends HttpServlet {

 /**
  * Backend login passed to the constructor; doGet does not read it.
  */
 public IBackendLogin agentLogin = null;

 public NotificationsJSON(IBackendLogin backendLogin) {
   super();
   this.agentLogin = backendLogin;   
 }
  
 /**
  * Handle any get-calls to fetch information.
  * <p>
  * Syntax:
  * <ul>
  * <li>any other path: sends an error</li>
  * <li><b>/sendCounterNotification</b></li>
  * <li><b>/sendSuppliesChangeNotification</b></li>
  * </ul>
  * <p><br/>
  * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
  */
 @Override
 protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
   String path = req.getPathInfo();
   // Temp directory of this session, read from the "sessionTemp" attribute before anything else;
   // export calls write their files below it.
   String sessionTemp = req.getSession().getAttribute("sessionTemp").toString();
   ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);

   @SuppressWarnings("rawtypes")
   JSONResult result = null;
   AgentLocalization.setupLocale(req);
   if (RuntimeUtils.getInstance().logRestRequests)
     LogManager.logger.getLog().info(req.toString());
   AgentRequestParams params = null;
   try {
     params = new AgentRequestParams(req);  
     if (RuntimeUtils.getInstance().logRestParams)
       LogManager.logger.getLog().info(params.toString());
   } catch (Exception paramsEx) {
     // A failed parse leaves params null, which skips the switch so the response holds only the
     // collected error.
     errorCollector.handleException(paramsEx);
     LogManager.logger.getLog().info(req.toString());
   }

   if (params != null) { 
     switch (path) {

     case "/sendCounterNotification":{
       try {
         result = new JSONResult(req, resp);
         // Builds and sends counter notifications at once; the localized success message stays in
         // the response because the final branch fills in only an empty message.
         params.getAgentData().notificationHandler.buildCounterNotifications();
         result.message = ThreadLocalizer.getRestLocalizer().successCounterNotification;
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/sendContingentNotification":{
       try {
         result = new JSONResult(req, resp);
         params.getAgentData().notificationHandler.buildContingentNotifications();
         result.message = ThreadLocalizer.getRestLocalizer().successContingentNotification;
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/exportCounterNotification": {
       try {
         result = new JSONResult(req, resp);
         CounterNotification export = new CounterNotification(params.agentId);
         // Only the value "excel" selects Excel output; any other format value gives CSV.
         if (params.getParameter("format").equals("excel")) 
           export.renderType = RenderType.excel;
         else
           export.renderType = RenderType.csv;
         // get temp dir for that session
         result.fileName = sessionTemp+"/"+export.getExportFileName();
         // The file path is sessionTemp, a slash and the export's own file name, so "/tmp/s1" and
         // "counters.csv" give "/tmp/s1/counters.csv"; the same path is returned as fileName.
         OutputStream out = new FileOutputStream(result.fileName);
         // Only devices that pass the request's filters are exported, and the stream is closed
         // after writing, before the response names the file.
         export.buildCsvExport(params.getAgentData().deviceHandler.getManagedDevices().getFiltered(params.filters), out);
         out.close();
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/exportCounterClearing": {
       try {
         result = new JSONResult(req, resp);
         // Counter clearing export follows the same steps as the counter export, using its own
         // notification type for the file name and content.
         CounterClearingNotification export = new CounterClearingNotification(params.agentId);
         if (params.getParameter("format").equals("excel")) 
           export.renderType = RenderType.excel;
         else
           export.renderType = RenderType.csv;
         result.fileName = sessionTemp+"/"+export.getExportFileName();
         OutputStream out = new FileOutputStream(result.fileName);
         export.buildCsvExport(params.getAgentData().deviceHandler.getManagedDevices().getFiltered(params.filters), out);
         out.close();
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/sendSuppliesNotification":{
       try {
         result = new JSONResult(req, resp);
         params.getAgentData().notificationHandler.buildSuppliesLevelNotifications(true);
         result.message = ThreadLocalizer.getRestLocalizer().successSuppliesNotification;
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/sendSuppliesOrderedNotification": {
       try {
         result = new JSONResult(req, resp);
         // Takes the sync data task lock, so building ordered notifications and clearing finished
         // order runs do not overlap with other work that takes this lock.
         LockManager.getInstance().getSyncDataTaskLock();
         // Finished order runs are cleared only when ordered notifications were built; otherwise
         // the localized no-notification message is returned with success false.
         if (params.getAgentData().notificationHandler.buildTonerOrderedNotification(true)) {
           params.getAgentData().notificationHandler.clearFinishedOrderRuns(true);           
           result.message = ThreadLocalizer.getRestLocalizer().successSuppliesOrderedNotification;
           result.success = true;
         } else {
           result.message = ThreadLocalizer.getRestLocalizer().noSuppliesOrderedNotification;
           result.success = false;
         }
       } catch (Exception e) {
         errorCollector.handleException(e);
       } finally {
         // unlock runs only if this thread holds the lock, so a failure inside getSyncDataTaskLock
         // does not lead to unlocking a lock that was never taken.
         if (LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread())
           LockManager.getInstance().syncDataTaskLock.unlock();
       }
       break;
     }

     case "/sendSuppliesOrder": {
       try {
         result = new JSONResult(req, resp);
         LockManager.getInstance().getSyncDataTaskLock();
         // Runs the toner order run first and then builds the order notifications; clearing
         // finished runs again depends on the build returning true.
         params.getAgentData().notificationHandler.runTonerOrderRun(true);
         if (params.getAgentData().notificationHandler.buildTonerOrderNotifications(true)) {
           params.getAgentData().notificationHandler.clearFinishedOrderRuns(true);           
           result.message = ThreadLocalizer.getRestLocalizer().successSuppliesOrder;
           result.success = true;
         } else {
           result.message = ThreadLocalizer.getRestLocalizer().noSuppliesOrder;
           result.success = false;
         }
       } catch (Exception e) {
         errorCollector.handleException(e);
       } finally {
         if (LockManager.getInstance().syncDataTaskLock.isHeldByCurrentThread())
           LockManager.getInstance().syncDataTaskLock.unlock();
       }
       break;
     }

     case "/sendSuppliesChangeNotification":{
       try {
         result = new JSONResult(req, resp);
         params.getAgentData().notificationHandler.buildTonerChangeNotification();
         result.message = ThreadLocalizer.getRestLocalizer().successSuppliesChangedNotification;
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/exportSuppliesNotification": {
       try {
         result = new JSONResult(req, resp);
         SuppliesLevelNotification export = new SuppliesLevelNotification(params.agentId);
         if (params.getParameter("format").equals("excel")) 
           export.renderType = RenderType.excel;
         else
           export.renderType = RenderType.csv;
         result.fileName = sessionTemp+"/"+export.getExportFileName();
         OutputStream out = new FileOutputStream(result.fileName);
         export.buildCsvExport(params.getAgentData().deviceHandler.getManagedDevices().getFiltered(params.filters), out);
         out.close();
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }

     case "/exportSuppliesOrders": {
       try { 
         result = new JSONResult(req, resp);
         SuppliesOrder export = new SuppliesOrder(params.agentId);
         if (params.getParameter("format").equals("excel")) 
           export.renderType = RenderType.excel;
         else
           export.renderType = RenderType.csv;
         result.fileName = sessionTemp+"/"+export.getExportFileName();
         OutputStream out = new FileOutputStream(result.fileName);
         // get orderRunId if parameter supplied
         String orderRunId = "";
         // orderRunId is optional; without it an empty string is passed to the export.
         if (params.hasParameter("orderRunId")) {
           orderRunId = params.getParameter("orderRunId");
         }
         export.buildCsvExport(params.getAgentData().deviceHandler.getManagedDevices().getFiltered(params.filters), out, orderRunId);
         out.close();
         result.success = true;
       } catch (Exception e) {
         errorCollector.handleException(e);
       }
       break;
     }
     
     default:
       try {
         // An unknown path becomes a recorded error carrying the localized invalid-call message
         // with the path filled in.
         throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
       } catch (Exception ex) {
         errorCollector.handleException(ex, false);
       }
     }
   }

   // Errors take precedence: the response carries the last message, the last error's nested
   // message and all collected errors.
   if (errorCollector.hasError()) {
     JSONResult<ErrorInfo> errResult = new JSONResult(req, resp);
     errResult.success = false;
     errResult.message = errorCollector.lastMessage;
     errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
     errResult.setData(errorCollector.getErrors());
     
     try {
       errResult.stream2Json();
     } catch (Exception ex) {
       errorCollector.handleException(ex);
       // If writing the error JSON fails too, a plain 500 with the newest message is sent.
       resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
     }
   } else {
     try {
       // Success is not forced here as it is in the network servlet, so a case that set success
       // false keeps it, and so does a message a case set; only an empty message becomes
       // "success".
       if (StringUtils.isNullOrEmpty(result.message))
         result.message = "success";
       result.stream2Json();
     } catch (Exception ex) {
       errorCollector.handleException(ex);
       resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
     }
   }
 }
  
}
