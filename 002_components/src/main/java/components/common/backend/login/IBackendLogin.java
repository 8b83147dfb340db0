package components.common.backend.login;

import javax.servlet.http.HttpServletRequest;

/**
 * Login of the backend's web users.
 */
public interface IBackendLogin {

	/**
	 * The user logged in with the request's session, null if none.
	 */
	UserLogin getLogin(HttpServletRequest req) throws InterruptedException;

	/**
	 * The key the browser's login uses for the HMAC of the password.
	 */
	String getHMACDigest();
}
