/*
 * Finds the logged-in user for a servlet request from the Jetty identity stored in the HTTP
 * session. It then replaces that cached UserLogin with a fresh copy from the current agent's
 * contact data and fills in license, support and UI flags. The session attribute must hold an
 * Authentication.User whose principal is an AgentLoginService.KnownUser, so this depends on that
 * service having done the login. noLogin and allowBranding are plain settable switches, and
 * allowBranding also feeds isFlat here.
 */
package components.agent.backend;

import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.cipher.Utils;
import components.base.utils.RuntimeUtils;
import components.common.backend.login.IBackendLogin;
import components.common.backend.login.UserLogin;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Authentication;

public class AgentLogin implements IBackendLogin{
	protected boolean noLogin = false;
	protected boolean allowBranding = false;
	/**
	 * Sixteen bytes from Utils.randomByteString, taken once when the instance is built;
	 * getHMACDigest returns them as a string, so the value is fixed for each instance.
	 */
	private byte[] hmacDigest = Utils.randomByteString(16);


	/**
	 * Returns null when the session holds no identity. Otherwise the result is looked up again in
	 * the contact handler on every call, so the flags set below come from the current license
	 * state rather than the state at login. The casts throw ClassCastException if the attribute
	 * holds anything other than an Authentication.User backed by KnownUser.
	 */
	public UserLogin getLogin(HttpServletRequest req) throws InterruptedException {
		UserLogin login = null;
		Authentication authentication = (Authentication) req.getSession().getAttribute("org.eclipse.jetty.security.UserIdentity");
		if (authentication != null) {
			login = ((AgentLoginService.KnownUser) ((Authentication.User) authentication).getUserIdentity().getUserPrincipal()).getUser();
		}

		if (login != null) {
			// The contactId picks the source list: the first fixed id looks the user up by id in
			// the client's logins, the second maps to the client's "admin" login, and any other id
			// looks up by id in the customer's logins.
			if (login.contactId.equals("11111111111111111111111111111111")) {
				login = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getClient().logins.getById(login.userId);
			} else if (login.contactId.equals("33333333333333333333333333333333")) {
				login = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getClient().logins.getByLogin("admin");
			} else {
				login = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getCustomer().logins.getById(login.userId);
			}
			// isFlat is true when the license handler reports flat mode or when branding is
			// allowed on this instance.
			login.isFlat = AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).isFlatEnabled() || isAllowBranding();
			login.canChangeNetwork = RuntimeUtils.getInstance().isRaspberry();
			login.isLicenseInvalid = AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getAgentLicenses().isInvalid();
			login.isSupportInvalid = AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getAgentLicenses().isSupportInvalid();
			login.isLicenseOut = !AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).hasLicense();
			login.isSupportOut = !AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).hasSupport();
			// Dates are written as dd.MM.yyyy with a two-digit day and month. When the handler has
			// no date, the field keeps whatever the reloaded login already held.
			if (AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getSupportUntil() != null) {
				login.supportUntil = new SimpleDateFormat("dd.MM.yyyy").format(AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getSupportUntil());
			}
			if (AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getLicenseUntil() != null) {
				login.licenseUntil = new SimpleDateFormat("dd.MM.yyyy").format(AgentManager.getInstance().getLicenseHandler(ConfigManager.currentConfig.getAgentId()).getLicenseUntil());
			}
		}
		return login;
	}

	public boolean isNoLogin() {
		return noLogin;
	}

	public void setNoLogin(boolean noLogin) {
		this.noLogin = noLogin;
	}

	public void setAllowBranding(boolean allowBranding) {
		this.allowBranding = allowBranding;
	}

	public boolean isAllowBranding() {
		return allowBranding;
	}
	
	public String getHMACDigest(){
		try {
			// The checked exception can only come from an unknown charset name, and ASCII is
			// supported on every Java platform; if it did occur, the stack trace is printed and
			// null is returned.
			return new String(hmacDigest, "ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
