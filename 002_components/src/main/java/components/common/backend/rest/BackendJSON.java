/*
 * Serves a small set of GET endpoints for the backend and dispatches on the request's path info.
 * Data endpoints add items to a JSONResult's data list. Exceptions are routed into an
 * ErrorCollector instead of escaping, and after the switch either an error result carrying the
 * collected errors or the success result is streamed as JSON. /stopBackend answers in plain text
 * and stops the service on a separate thread, while /hmac.js writes a JavaScript snippet directly;
 * both return before the JSON step.
 */
package components.common.backend.rest;

import components.base.branding.Branding;
import components.base.cipher.Utils;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.backend.IBackendService;
import components.common.backend.JSONResult;
import components.common.backend.RequestParams;
import components.common.backend.login.IBackendLogin;
import components.common.backend.login.UserLogin;
import components.common.error.ErrorCollector;
import components.common.error.ErrorInfo;
import components.common.locale.ThreadLocalizer;
import components.common.log.LogManager;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BackendJSON extends HttpServlet {
  /**
   * Supplies the current user's login and the HMAC digest value; backendService is used only to
   * stop the server.
   */
  public IBackendLogin backendLogin;
  public IBackendService backendService;

  public BackendJSON(IBackendLogin backendLogin, IBackendService backendService) {
    this.backendLogin = backendLogin;
    this.backendService = backendService;
  }

  @Override
  protected void doGet(final HttpServletRequest req, HttpServletResponse resp)
          throws ServletException, IOException {
    String path = req.getPathInfo();
    ErrorCollector errorCollector = new ErrorCollector(LogManager.logger);
    JSONResult<?> result = null;

    if (RuntimeUtils.getInstance().useDevGUI)
      System.out.println(req.toString());

    // Stays null when RequestParams cannot be built from the request; the switch is then skipped,
    // so only the error response is sent.
    RequestParams params = null;
    try {
      params = new RequestParams(req);
      if (RuntimeUtils.getInstance().useDevGUI)
        System.out.println(params.toString());

    } catch (Exception ex) {
      errorCollector.handleException(ex);
    }
    
    if (params != null) {
      switch (path) {
        case "/stopBackend":
          try {
            result = new JSONResult<>(req, resp);
            // stopServer writes and closes the response itself, so returning here skips JSON
            // streaming.
            stopServer(resp);
            return;
          } catch (Exception ex) {
            errorCollector.handleException(ex);
          }
          // if stopping fails, the login is returned instead
        case "/getLogin":
          try {
            result = new JSONResult<>(req, resp);
            // The password is replaced by the result of Utils.hmacDigest, called with the
            // backend's digest value and "HmacMD5".
            UserLogin login = backendLogin.getLogin(req).clone();
            login.userPassword = Utils.hmacDigest(login.userPassword ,backendLogin.getHMACDigest(), "HmacMD5");
            ((List) result.data).add(login);
          } catch (Exception ex) {
            errorCollector.handleException(ex);
          }
          break;
         // No JSONResult is used here. With digest abc the body is var hmac = {auth: {md5:
         // {digest: 'abc'}}};, and without a digest it is digest: null.
         case "/hmac.js":
           resp.setStatus(HttpServletResponse.SC_OK);
           String digest = backendLogin.getHMACDigest();
           if (StringUtils.isNullOrEmpty(digest)) {
             resp.getOutputStream().write("var hmac = {auth: {md5: {digest: null}}};".getBytes());
           } else {
             resp.getOutputStream().write(String.format("var hmac = {auth: {md5: {digest: '%s'}}};", digest).getBytes());
           }
          return;
        // Adds the RuntimeUtils singleton itself, so JSONResult serializes its fields.
        case "/systemInfo":
          try {
            result = new JSONResult<>(req, resp);
            ((List) result.data).add(RuntimeUtils.getInstance());
          } catch (Exception ex) {
            errorCollector.handleException(ex);
          }
          break;
        case "/browserLanguage":
          result = new JSONResult<>(req, resp);
          // Passes the raw header through unparsed; per the servlet API it is null when the client
          // sends none.
          String acceptLanguage = req.getHeader("accept-language");
          ((List) result.data).add(acceptLanguage);
          break;
        default:
          try {
            // Throwing and catching at once routes an unknown path through errorCollector, so the
            // error branch below reports it.
            throw new Exception(String.format(ThreadLocalizer.getRestLocalizer().invalidRestCall, path));
          } catch (Exception ex) {
            errorCollector.handleException(ex, false);
          }
          break;
      }
    }
    if (errorCollector.hasError()) {
      JSONResult<ErrorInfo> errResult = new JSONResult<>(req, resp);
      errResult.success = false;
      // Prefers a message already set on result and falls back to the collector's last message;
      // nestedMessage below follows the same rule.
      if (result == null || StringUtils.isNullOrEmpty(result.message))
        errResult.message = errorCollector.lastMessage;
      else
        errResult.message = result.message;
      if (result == null || StringUtils.isNullOrEmpty(result.nestedMessage))
        errResult.nestedMessage = errorCollector.lastError.getNestedMessage();
      else
        errResult.nestedMessage = result.nestedMessage;
      // The response's data becomes every error collected during this request.
      errResult.setData(errorCollector.getErrors());
      try {
        errResult.stream2Json();
      } catch (Exception ex) {
        errorCollector.handleException(ex);
        // If even the error JSON cannot be written, the client gets a plain HTTP 500 with the last
        // message.
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    } else {
      try {
        result.success = true;
        // Endpoints that set no message report "success".
        if (StringUtils.isNullOrEmpty(result.message)) {
          result.message = "success";
        }
        result.stream2Json();
      } catch (Exception ex) {
        errorCollector.handleException(ex);
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorCollector.lastMessage);
      }
    }
  }

  /**
   * Sends a 202 "Shutting down...." reply, closed and flushed before the stop begins, so the
   * client is answered first. backendService.stopServer then runs on a new thread, letting this
   * request thread finish. The method returns true once that thread starts, or false if starting
   * it throws.
   */
  private boolean stopServer(HttpServletResponse response) throws IOException {
    LogManager.logger.getLog().warning(new StringBuilder("Stopping ").append(Branding.agentShortName).append(" Agent").toString());
    response.setStatus(HttpServletResponse.SC_ACCEPTED);
    response.setContentType("text/plain");
    ServletOutputStream os = response.getOutputStream();
    os.println("Shutting down....");
    os.close();

    response.flushBuffer();

    try {
      new Thread() {
        @Override
        public void run() {
          try {
            LogManager.logger.getLog().info(new StringBuilder("Shutting down ").append(Branding.agentShortName).append("...").toString());
            backendService.stopServer();
            LogManager.logger.getLog().info(new StringBuilder(String.valueOf(Branding.agentShortName)).append(" Agent has stopped.").toString());
          } catch (Exception ex) {
            LogManager.logger.getLog().log(Level.SEVERE, new StringBuilder("Error when stopping ").append(Branding.agentShortName).append(": ").append(ex.getMessage()).toString(), ex);
          }
        }
      }.start();
      return true;
    } catch (Exception ex) {
      LogManager.logger.getLog().severe(new StringBuilder("Unable to stop Jetty: ").append(ex).toString());
    }
    return false;

  }

}
