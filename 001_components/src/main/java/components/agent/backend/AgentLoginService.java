/*
 * Jetty login service that checks users against the current agent's client and customer login
 * lists. login() hands getUser() a name of the form "contactNo@login". getUser() builds a
 * read-only Subject holding a KnownUser principal, its credential, and one role principal per
 * permission flag. login() then checks the supplied credentials against that credential, unless
 * the backend is in no-login mode. Each successful identity is stored in _users under its login
 * name, and validate() only checks whether that name is present. When an HMAC key is set, the
 * stored password is replaced by its HMAC-MD5 digest before it becomes the credential.
 */
package components.agent.backend;

import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.base.branding.Branding;
import components.base.cipher.Utils;
import components.base.utils.StringUtils;
import components.common.backend.login.UserLogin;
import components.common.error.ErrorHandler;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.security.auth.Subject;

import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.eclipse.jetty.util.security.Credential;

public class AgentLoginService 
extends AbstractLifeCycle
implements LoginService{

	/**
	 * Key for the HMAC-MD5 digest of passwords. It is empty by default, and then the stored
	 * password is used unchanged as the credential.
	 */
	private String authDigest = "";

	public AgentLoginService(){
		setName(Branding.agentShortName);
	}

	public AgentLoginService(String name){
		setName(name);
	}

	/**
	 * Creates a login service that compares HMAC-MD5 digests of the stored passwords.
	 * @param name the name of the login service
	 * @param hmac the key for the HMAC digest
	 */
	public AgentLoginService (String name, String hmac)
	{
		setName(name);
		authDigest = hmac;
	}

	public String getAuthDigest(){
		return 	authDigest;
	}

	/* 
	 * @see org.eclipse.jetty.security.LoginService#getName()
	 */
	public String getName ()
	{
		return _name;
	}

	/* 
	 * @see org.eclipse.jetty.security.LoginService#getIdentityService()
	 */
	public IdentityService getIdentityService()
	{
		return _identityService;
	}

	/* 
	 * @see org.eclipse.jetty.security.LoginService#setIdentityService(org.eclipse.jetty.security.IdentityService)
	 */
	public void setIdentityService(IdentityService service)
	{
		// The identity service may only be replaced while the service is stopped; a call while
		// running throws IllegalStateException.
		if (isRunning())
			throw new IllegalStateException("Running");
		_identityService = service;
	}

	/* 
	 * @see org.eclipse.jetty.security.LoginService#setName(java.lang.String)
	 */
	public void setName(String name)
	{
		// Same stopped-only rule; the constructors call this on a new, not yet started object, so
		// they never trip the check.
		if (isRunning())
			throw new IllegalStateException("Running");
		_name = name;
	}

	@Override
	protected void doStart() throws Exception
	{
		super.doStart();
	}

	@Override
	protected void doStop() throws Exception
	{
		super.doStop();
	}

	/* 
	 * @see org.eclipse.jetty.security.LoginService#logout(org.eclipse.jetty.server.UserIdentity)
	 */
	public void logout(UserIdentity user){

	}

	@Override
	public String toString()
	{
		return String.format("%s[%s]",getClass().getSimpleName(),_name);
	}

	protected String _name;
	protected IdentityService _identityService = new DefaultIdentityService();
	/**
	 * Logged-in identities keyed by principal name, which is the bare login without the contact
	 * number. A later login with the same name overwrites the entry. The concurrent map lets
	 * validate read while login writes.
	 */
	protected final ConcurrentMap<String, UserIdentity> _users = new ConcurrentHashMap<>();


	public synchronized UserIdentity getUser(String userName) throws InterruptedException {
		String[] split = userName.split("@");
		String client = split[0];
		String login = split[1];
		UserLogin userLogin = null;
		UserIdentity identity = null;
		// Without a contact number, "admin" is read from the client's logins and every other name
		// from the customer's. If the customer has no such login, the client list is tried as a
		// fallback.
		if (StringUtils.isNullOrEmpty(client)) {
			//contact no not set
			Customer c = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getCustomer();
			if (login.equals("admin")) {
				userLogin = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getClient().logins.getByLogin(login);
			} else {
				userLogin = c.logins.getByLogin(login);
			}
			if (userLogin == null) {
				userLogin = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getClient().logins.getByLogin(login);
			}
		} else {
			Client c = AgentManager.getInstance().getContactHandler(ConfigManager.currentConfig.getAgentId()).getClient();
			// With a contact number, only the client's logins are searched, and only when the
			// number matches the client's contactNo ignoring case. A mismatch, or a client without
			// a contactNo, leaves userLogin null, and null is returned.
			if (!StringUtils.isNullOrEmpty(c.contactNo) && client.equalsIgnoreCase(c.contactNo)) {
				userLogin = c.logins.getByLogin(login);
			}
		}
		if (userLogin != null) {
			String md5HMAC = userLogin.userPassword;
			// With a non-empty key, the credential becomes Utils.hmacDigest(password, key,
			// "HmacMD5"), so the caller's credentials must equal that digest rather than the plain
			// password. Credential.getCredential makes an MD5 or crypt credential for values
			// prefixed "MD5:" or "CRYPT:", and a plain password compared as a string for anything
			// else.
			if (!StringUtils.isNullOrEmpty(authDigest)) {
				md5HMAC = Utils.hmacDigest(userLogin.userPassword, authDigest, "HmacMD5");
			}

			Credential credential = Credential.getCredential(md5HMAC);
			Principal userPrincipal = new KnownUser(userLogin,credential);

			Subject subject = new Subject();
			subject.getPrincipals().add(userPrincipal);
			subject.getPrivateCredentials().add(md5HMAC);

			// Set up roles
			List<String> roles = new ArrayList<>();
			// Every user gets "user", each set permission flag adds its own role, and "readOnly"
			// is added when writeAccess is false. Example: a login with only manageDevices and no
			// write access gets user, manageDevices and readOnly.
			roles.add("user");
			if (userLogin.manageConfig) {
				roles.add("manageConfig");
			}
			if (userLogin.manageDevices) {
				roles.add("manageDevices");
			}
			if (userLogin.manageUsers) {
				roles.add("manageUsers");
			}
			if (userLogin.manageNotifications) {
				roles.add("manageNotifications");
			}
			if (userLogin.viewStatistics) {
				roles.add("viewStatistics");
			}
			if (userLogin.useServiceModule) {
				roles.add("useServiceModule");
			}
			if (!userLogin.writeAccess) {
				roles.add("readOnly");
			}
			// add roles
			for (String role : roles) {
				subject.getPrincipals().add(new RolePrincipal(role));                
			}
			// The Subject is sealed after all principals and the credential are added. The same
			// role names are also passed to the identity service as the role array.
			subject.setReadOnly();
			identity = _identityService.newUserIdentity(subject, userPrincipal, roles.toArray(new String[roles.size()]));
			return identity;
		}
		return identity;
	}

	/**
	 * Returns null for a null name, an unknown user or wrong credentials. An interrupted lookup is
	 * passed to ErrorHandler and then fails like an unknown user. The UserPrincipal cast relies on
	 * getUser building its identity around a KnownUser. In backend no-login mode, any known user
	 * is accepted without a credential check.
	 */
	public UserIdentity login(String username, Object credentials) {

		if (username == null)
			return null;

		UserIdentity user = null;
		try {
			user = getUser(username);
		} catch (InterruptedException e) {
			ErrorHandler.handleException(e);
		}
		
				if (user != null) {
					UserPrincipal principal = (UserPrincipal)user.getUserPrincipal();
					if (AgentBackendService.getInstance().backendLogin.isNoLogin()) {
						_users.put(user.getUserPrincipal().getName(), user);
						return user;	
					}
		
					if (principal.authenticate(credentials)) {
						_users.put(user.getUserPrincipal().getName(), user);
						return user;
					} 
				}

		//Not known, do not log in
		return null;
	}


	/**
	 * A user stays valid while a successful login under that principal name is in _users; no
	 * method in this class removes entries.
	 */
	@Override
	public boolean validate(UserIdentity user) {
		//Return true if user is still valid
		if (_users.containsKey(user.getUserPrincipal().getName())){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * RolePrincipal
	 * 
	 * Jetty role that a user can have.
	 * 
	 */
	public static class RolePrincipal implements Principal, java.io.Serializable
	{

		private static final long serialVersionUID = 2998397924051854402L;

		private final String _roleName;

		/**
		 * @param name the name of the role
		 */
		public RolePrincipal(String name)
		{
			_roleName = name;
		}

		/*
		 * @see java.security.Principal#getName()
		 */
		public String getName()
		{
			return _roleName;
		}
	}

	public interface UserPrincipal extends Principal, java.io.Serializable
	{
		/**
		 * @return True if the user credentials have been authenticated.
		 */
		public abstract boolean isAuthenticated();

		/**
		 * @param credentials The credentials to check.
		 * @return true if the credentials matched the known/configured credentials for this user.
		 */
		public abstract boolean authenticate(Object credentials);
	}

	/**
	 * KnownUser
	 * 
	 * A known user who may be authenticated.
	 * 
	 */
	public static class KnownUser implements UserPrincipal, java.io.Serializable
	{
		private static final long serialVersionUID = -6226920753748399662L;
		private final Credential _credential;
		private final UserLogin _userLogin;

		/**
		 * @param userLogin the login of the user
		 * @param credential the user's credentials
		 */
		public KnownUser(UserLogin userLogin, Credential credential)
		{
			_credential = credential;
			_userLogin = userLogin;
		}

		/**
		 * Fails when no credential was set; otherwise Jetty's Credential.check compares the
		 * supplied value with the stored one.
		 */
		public boolean authenticate(Object credentials)
		{
			if (_credential != null && _credential.check(credentials))
				return true;

			return false;
		}

		@Override
		public String getName()
		{
			return _userLogin.userLogin;
		}

		@Override
		public boolean isAuthenticated()
		{
			return true;
		}

		@Override
		public String toString()
		{
			return _userLogin.userLogin;
		}

		/**
		 * AgentLogin.getLogin reads the UserLogin captured at login through this, but uses only
		 * its contactId and userId to look up a fresh copy.
		 */
		public UserLogin getUser(){
			return _userLogin;
		}
	}

	/**
	 * Anonymous
	 * 
	 * An Anonymous user.
	 * 
	 */
	public static class Anonymous implements UserPrincipal, java.io.Serializable
	{
		/**
		 * Principal that never authenticates and always reports the name "Anonymous".
		 */
		private static final long serialVersionUID = 1097640442553284845L;


		@Override
		public boolean isAuthenticated()
		{
			return false;
		}

		@Override
		public String getName()
		{
			return "Anonymous";
		}

		@Override
		public boolean authenticate(Object credentials)
		{
			return false;
		}

	}
}
