/*
 * Jetty authenticator that lets a device log in by serial number and then admits later requests
 * from the same session. The body of a request to /phoenix/login is read as lenient JSON. If its
 * "serial" names a device known to the current agent, the session is replaced by a new one
 * carrying the Jetty identity attribute, and the response is 204. Requests to any other path pass
 * only when their existing session already has that attribute; otherwise the response is 401.
 * Every request gets a JSON content type and a Server header with the agent's short name.
 */
package components.agent.backend;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.branding.Branding;
import components.base.utils.FileUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.server.Authentication;

public class DeviceAuthenticator
    implements Authenticator
{
    public String getAuthMethod(){
        return "serial";
    }
    
    public void prepareRequest(ServletRequest request){
    }
    
    public boolean secureResponse(ServletRequest request, ServletResponse response,
            boolean mandatory, Authentication.User validatedUser)
                throws ServerAuthException{
    return false;
    }
    
    public void setConfiguration(Authenticator.AuthConfiguration configuration){
    }
    
    /**
     * Returns null to let a marked session through, SEND_SUCCESS after a device login, and
     * SEND_FAILURE with status 500 or 401 otherwise. A null URI is treated as "/".
     */
    public Authentication validateRequest(ServletRequest req, ServletResponse res,
            boolean mandatory)
                throws ServerAuthException{
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;
        //Get the session etc
        LogManager.logger.getLog().fine(request.toString());
        String uri = request.getRequestURI();
        
        if (uri == null){
            uri = "/";
        }
        ((HttpServletResponse)res).addHeader("Server", Branding.agentShortName);
        
        HttpSession session = request.getSession(false);
        response.setContentType("application/json");
        // The full URI is compared exactly, so a context-path prefix or a trailing slash turns a
        // login request into an ordinary one.
        if (uri.equals("/phoenix/login")){
            if (session == null){
                session = request.getSession(true);
            }
            String agentId = ConfigManager.currentConfig.getAgentId();
            
            StringWriter json = new StringWriter();
            try{
                FileUtils.rewrite(request.getInputStream(), json);
                LogManager.logger.getLog().fine("Received json String: " + json);
                ObjectMapper mapper1 = new ObjectMapper();
                // Unquoted field names are accepted, so {serial: "A1"} parses. The serial is
                // matched through toString, so a numeric 42 is looked up as "42".
                mapper1.configure(com.fasterxml.jackson.core.JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
                Map <String, Object > userData = new HashMap <String, Object >();
                userData = mapper1.readValue(json.toString(), Map.class);
                if (userData.containsKey("serial")){
                    // Any failure in this chain, such as an unknown agent id leaving the holder
                    // null, ends up in the catch below and answers 500.
                    if (AgentManager.getInstance().getAgentHandlerHolder(agentId).deviceHandler.getDeviceBySerialNo(userData.get("serial").toString()) != null){
                        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
                        // The old session is discarded and a new one created, so the session id
                        // used before login is not carried over. The new session stores Boolean
                        // true under the identity attribute, and the later check only tests that
                        // this attribute is non-null.
                        session.invalidate();
                        session = request.getSession(true);
                        session.setAttribute("org.eclipse.jetty.security.UserIdentity", true);
                        LogManager.logger.getLog().fine("Device " + userData.get("serial").toString() + " Authenticated");
                        return Authentication.SEND_SUCCESS;
                    }
                }
            } catch (Exception e) {
                // On a read, parse or lookup error the request fails with 500 and the marker is
                // cleared. A missing or unknown serial does not come here; it falls through to the
                // 401 path below.
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                ErrorHandler.handleException(e);
                session.removeAttribute("org.eclipse.jetty.security.UserIdentity");
                return Authentication.SEND_FAILURE;
            }
            
        } else {
            if (session != null){
                if (session.getAttribute("org.eclipse.jetty.security.UserIdentity") != null){
                    // Null is returned without setting any status, which lets the request go on to
                    // its handler.
                    return null;
                }
            }
        }
        //send error code back.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        LogManager.logger.getLog().warning("Device Not Autheticated");
        if (session != null){
            session.removeAttribute("org.eclipse.jetty.security.UserIdentity");
        }
        return Authentication.SEND_FAILURE;
    }
}
