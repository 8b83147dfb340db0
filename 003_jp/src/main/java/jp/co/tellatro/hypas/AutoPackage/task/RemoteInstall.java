/*
 * An Ant task that checks its parameters, installs an application package on a networked device
 * and then activates it when the package is a template. checkRequiredParams runs first and fills
 * the shared fields that execute relies on: it resolves the package file, reads the package id and
 * version from it, and decides whether the package is official. It also looks the device up by
 * serial number in a local database, or builds the device record from the given address and
 * credentials. All parameter problems are gathered into one timestamped message and thrown
 * together. execute then authenticates, checks the installed list, installs, verifies the install
 * and, for template packages only, activates and verifies.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import jp.co.tellatro.hypas.AutoPackage.PackageActivator;
import jp.co.tellatro.hypas.AutoPackage.common.CommonMethods;
import jp.co.tellatro.hypas.AutoPackage.exceptions.InvalidParameterException;
import jp.co.tellatro.hypas.AutoPackage.remote.DBConn;
import jp.co.tellatro.hypas.AutoPackage.remote.DBTableMfp;
import jp.co.tellatro.hypas.AutoPackage.remote.MfpStatus;
import jp.co.tellatro.hypas.core.exports.install.RemoteInstallation;
import jp.co.tellatro.hypas.sdk.ui.exportWizards.install.InstalledApplicationList;
import jp.co.tellatro.hypas.sdk.util.ApplicationList;
import jp.co.tellatro.hypas.sdk.util.MfpList;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 *Task for remote installation
 */
public class RemoteInstall extends Task {
	private boolean displayStacktrace = false;
	/**
	 * Level used for every failure line this task logs.
	 */
	private final int ERROR_LOG_MSG = Project.MSG_ERR;
	/**
	 * Real flag read by execute; it is only set from str_overwriteInstalledPackage when
	 * checkRequiredParams parses that string.
	 */
	private boolean overwriteInstalledPackage = true;
	
	private String packagePath = "";
	private String serialNo = "";
	private String activationKey = "";
	private String ipAddress = "";
	private String snmpv3Username = "";
	private String snmpv3Password = "";
	private String mfpUsername = "";
	private String mfpPassword = "";
	/**
	 * Text forms of the two flags, set from the boolean defaults and parsed back into the booleans
	 * by checkRequiredParams.
	 */
	private String str_overwriteInstalledPackage = overwriteInstalledPackage ? "true" : "false";
	private String str_displayStacktrace = displayStacktrace ? "true" : "false";
	
	private DBConn db = null;	// connection to database
	private MfpList mfp = null;	// MFP registered in database
	/**
	 * Filled from the package file by checkRequiredParams and compared against the device's
	 * installed list and install and activation checks in execute.
	 */
	private String packageId = "";
	private String packageVersion = "";
	/**
	 * True for any package id that identifyTemplate does not recognise as a template.
	 */
	private boolean isOfficial = false;
	
	/**
	 * Each setter turns null into "", so later equals, length and isEmpty calls never meet a null
	 * field.
	 */
	public void setPackagePath(String packagePath) {
		if (packagePath == null) { packagePath = ""; }
		this.packagePath = packagePath;
	}
	public void setSerialNo(String serialNo) {
		if (serialNo == null) { serialNo = ""; }
		this.serialNo = serialNo;
	}
	public void setActivationKey(String activationKey) {
		if (activationKey == null) { activationKey = ""; }
		this.activationKey = activationKey;
	}
	public void setIpAddress(String ipAddress) {
		if (ipAddress == null) { ipAddress = ""; }
		this.ipAddress = ipAddress;
	}
	public void setSnmpv3Username(String snmpv3Username) {
		if (snmpv3Username == null) { snmpv3Username = ""; }
		this.snmpv3Username = snmpv3Username;
	}
	public void setSnmpv3Password(String snmpv3Password) {
		if (snmpv3Password == null) { snmpv3Password = ""; }
		this.snmpv3Password = snmpv3Password;
	}
	public void setMfpUsername(String mfpUsername) {
		if (mfpUsername == null) { mfpUsername = ""; }
		this.mfpUsername = mfpUsername;
	}
	public void setMfpPassword(String mfpPassword) {
		if (mfpPassword == null) { mfpPassword = ""; }
		this.mfpPassword = mfpPassword;
	}
	public void setOverwriteInstalledPackage(String overwriteInstalledPackage) {
		if (overwriteInstalledPackage == null) { overwriteInstalledPackage = ""; }
		this.str_overwriteInstalledPackage = overwriteInstalledPackage;
	}
	
	/**
	 * This method is to identify default package path.
	 * @return "applications" folder beside the parent of the project's base directory
	 */
	private String getDefaultPackagePath() {
		// Goes two levels up from the project base directory and appends "applications", e.g. base
		// dir /a/b/c gives /a/applications.
		return new File(getProject().getBaseDir().getParent()).getParent()
			+ File.separator + "applications";
	}
	
	/**
	 * This method is to identify a template installation file
	 * @param packageId installation file's id
	 * @return template name if installation file is a template file, otherwise null.
	 */
	
	private String identifyTemplate(String packageId) {
		// Only an id of exactly six characters whose first five are "XXXXX" can be a template;
		// e.g. "XXXXX3" yields "Template 3".
		if ( packageId.length() == 6
				&& packageId.substring(0,5).equals("XXXXX")) {
				try {
					// A non-numeric sixth character such as "XXXXXa" fails to parse and is caught
					// below, returning null.
					int templateNumber = Integer.parseInt(packageId.substring(5));
					// Only template numbers 1 to 5 are accepted, so "XXXXX0" or "XXXXX7" are
					// treated as non-templates.
					if ( templateNumber < 1 || templateNumber > 5 ) {
						return null;
					}
					
					return "Template " + templateNumber;
				}
				catch (Exception e) {
					return null;
				}
			}
		return null;
	}
	
	/**
	 * This method is to identify an official installation file
	 * @param packageId installation file's id
	 * @return true if installation file is an official package.
	 */
	private boolean isOfficialPackage(String packageId) {
		// Any id that is not a recognised template counts as official, including ids of other
		// lengths.
		if ( identifyTemplate(packageId) == null ) {
			return true;
		}
		return false;
	}
	
	/**
	 * This method is to check the activation key.
	 * @return null if the activation key is correct, otherwise an error message.
	 */
	private String checkActivationKey() {
		// Dashes are ignored, so the remaining key must be exactly 20 characters that parse as a
		// number.
		String key = activationKey.replace("-", "");
		
		if ( key.length() != 20 ) { return "invalid activation key "; }
		try {
			Double.parseDouble(key);
		} catch ( Exception ex ) {
			return "invalid activation key ";
		}
		
		if ( mfp != null ) {
			ArrayList<ApplicationList> application = mfp.getApplication();
			if ( application == null ) { application = new ArrayList<ApplicationList>(); }
			// When the device's application list is empty, an entry carrying the key as given,
			// dashes included, is added.
			if ( application.isEmpty() ) {
				application.add(new ApplicationList(activationKey, ""));
			}
		}
		
		return null;
	}
	
	/**
	 * This method is to verify all parameters for installation process.
	 * If some parameters are not valid, it will throw an exception 
	 * with detailed information of the invalid parameters.
	 * @return true
	 * @throws InvalidParameterException
	 */
	private boolean checkRequiredParams() throws InvalidParameterException, IOException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException, Exception {
		// Accumulates every problem as "\r\n" plus a timestamp plus a message, so the caller sees
		// all invalid parameters at once instead of just the first.
		boolean result = false;
		StringBuilder errMsg = new StringBuilder("");
		
		try {
			// A bad overwrite flag is recorded as an error, but checking continues so the other
			// parameters are still reported.
			overwriteInstalledPackage = CommonMethods.parseBoolean(str_overwriteInstalledPackage);
			displayStacktrace = CommonMethods.parseBoolean(str_displayStacktrace);
		} catch (InvalidParameterException e) {
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + e.getMessage());
		}
		
		if ( packagePath == null || packagePath.equals("") ) {
			packagePath = getDefaultPackagePath();
		}
		File path = new File(packagePath);
		// For a directory, CommonMethods picks the latest package file; if that fails, packagePath
		// stays the directory and the suffix check below reports it.
		if ( path.isDirectory() ) {
			try {
				packagePath = CommonMethods.getLatestPackageFile(path);
			} catch (InvalidParameterException e) {
				result = false;
			}
		}
		else {
			packagePath = path.getAbsolutePath();
		}
		path = new File(packagePath);
		// Only a path ending in ".pkg" is accepted; an existing file with another suffix is
		// reported as an invalid file, and anything else as an invalid path that was not found.
		if ( !path.getAbsolutePath().endsWith(".pkg") ) {
			if ( path.isFile() && path.exists() ) {
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "package file ");
			} else {
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "package path ");
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "package file " + "not found ");	
			}
		} else if (!path.exists()) {
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "package file " + "not found ");
		}
		
		// The package is only opened when the path checks produced no errors, since reading an
		// unusable path would just add a second, vaguer error.
		if ( errMsg.toString().equals("") ) {
			try {
				RemoteInstallation ri = new RemoteInstallation();
				ri.setPath(packagePath);
				// Id and version come from the package file itself; execute later uses them to
				// detect an existing install and to verify install and activation.
				packageId = ri.getPJGI();
				packageVersion = ri.getPKGV();
				
				isOfficial = isOfficialPackage(packageId);
			}
			catch (Exception e) {
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "package file ");
			}
		}
		
		// An empty serial number is an error by itself (see the else branch), and no database
		// lookup or address and credential checks are done without one.
		if ( serialNo != null && !serialNo.equals("") ) {
			// Any character other than a letter, digit or space makes the serial number invalid.
			if ( Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE).matcher(serialNo).find() ) {
				errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "serial number ");
			} else {
				// The database is consulted only if nothing has failed so far, so a bad package
				// never triggers a connection.
				if ( errMsg.toString().equals("") ) {
					try {
						// check if a connection to database is possible or not
						log("Getting device information...");
						// The database location is the parent directory of wherever
						// PackageActivator's code was loaded from.
						URL location = PackageActivator.class.getProtectionDomain().getCodeSource().getLocation();
						String codePath = location.getPath();
						try {
							// A file URI is converted through toURI so escaped characters such as
							// %20 in the URL path become real path characters.
							codePath = new File(location.toURI()).getPath();
						} catch (URISyntaxException | IllegalArgumentException e) {
							// A location that is no valid file URI keeps its URL path.
						}
						db = new DBConn(new File(codePath).getParentFile().getPath());
						// The connection object is started on its own thread before the lookup;
						// only SQLException is caught here, so other failures leave this method.
						new Thread(db).start();
						// if it's possible, check if the mfp is in database or not
						mfp = new DBTableMfp(db.getConnection(), db.getStatement()).getMfp(serialNo);
					}
					
					// if it's not possible,
					// mfp object to be created will based on parameters given
					catch (SQLException ex ) { 
						mfp = null;
						log("Cannot connect to database.", ERROR_LOG_MSG);
					}
					finally {
						// The connection is shut and cleared whatever the lookup outcome, so it is
						// never held open into execute.
						if ( db != null ) { db.shut(); db = null; }
					}

					if ( mfp == null
							&& (ipAddress.contains(":") || !ipAddress.contains(".") 
								|| !ipAddress.matches("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
										"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
										"([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
										"([01]?\\d\\d?|2[0-4]\\d|25[0-5])$")) ) {
						errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "IPv4 address ");
					} else if ( mfp != null
							&& !ipAddress.trim().equalsIgnoreCase(mfp.getIpAddress().trim())
							&& !ipAddress.isEmpty() ) {
						// With a database record, a given address must match the stored one,
						// ignoring case and surrounding spaces; an empty address simply accepts
						// the stored value.
						errMsg.append("\r\n" + CommonMethods.getTimeStamp() 
								+ String.format("%s attribute value mismatched from %s acquired from database.", "IPv4 address ".trim(), "IPv4 address ".trim()));
					}

					/* Unregistered mfp: attributes must be given. Registered mfp: given attributes must match the database. */
					for ( int i = 0; i < 4; i++ ) {
						String userAttributeValue = null;
						String dbAttributeValue = null;
						String attributeString = null;
						switch (i) {
							case 0:
								userAttributeValue = mfpUsername;
								dbAttributeValue = mfp == null ? null: mfp.getMfpUserName();
								attributeString = "MFP username ";
								break;
							case 1:
								userAttributeValue = mfpPassword;
								dbAttributeValue = mfp == null ? null: mfp.getMfpPw();
								attributeString = "MFP password ";
								break;
							case 2:
								userAttributeValue = snmpv3Username;
								dbAttributeValue = mfp == null ? null: mfp.getSnmpv3UserName();
								attributeString = "SNMPv3 username ";
								break;
							case 3:
								userAttributeValue = snmpv3Password;
								dbAttributeValue = mfp == null ? null: mfp.getSnmpv3Pw();
								attributeString = "SNMPv3 password ";
								break;
							default:
								break;
						}

						// An unregistered device cannot be reached without all four credentials,
						// so each missing one is reported.
						if ( mfp == null && CommonMethods.isAttributeEmpty(userAttributeValue) ) {
							errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + attributeString);
						} else if (mfp != null 
								&& !userAttributeValue.trim().equalsIgnoreCase(dbAttributeValue.trim())
								&& !userAttributeValue.isEmpty() ) {
							errMsg.append("\r\n" + CommonMethods.getTimeStamp() 
									+ String.format("%s attribute value mismatched from %s acquired from database.", attributeString.trim(), attributeString.trim()));
						}
					}
				}
			}
		} else {
			errMsg.append("\r\n" + CommonMethods.getTimeStamp() + "invalid " + "serial number ");
		}

		/* If mfp is not registered to database, create a new instance of mfp. */
		if ( mfp == null && errMsg.toString().equals("") ) {
			// "MFP name " is a placeholder name, which execute checks to decide whether to log the
			// real name or the serial number and address.
			mfp = new MfpList(serialNo, "MFP name ", ipAddress, snmpv3Username, snmpv3Password, mfpUsername, mfpPassword, null);
		}

		if (!errMsg.toString().equals("")) {
			result = false;
			// The exception carries every accumulated line; execute wraps it in a BuildException.
			throw new InvalidParameterException(errMsg.toString());
		}
		else {
			result = true;
		}

		return result;
	}
	
	@Override
	public void execute() throws BuildException {
		MfpStatus ms = null;
		try {
			
			// Must run first: it sets mfp, packageId, packageVersion, isOfficial and the overwrite
			// flag used below.
			checkRequiredParams();
			
			if ( mfp == null ) {
				throw new NullPointerException("MFP not found ");
			}
			
			if (!mfp.getMfpName().equals("MFP name ")) {
				log("MFP name : " + mfp.getMfpName());
			} else {
				log("Serial Number : " + mfp.getSerialNo());
				log("IPv4 address : " + mfp.getIpAddress());
			}
			
			log("Package Path : " + packagePath);
			
			ms = new MfpStatus(mfp);
			
			log("Authentication : performing ");
			
			boolean result = false;
			
			try {
				// authenticate
				result = ms.authenticate();
			} catch (Exception e) {
				log("Authentication : failed ", ERROR_LOG_MSG);
				log("Authentication : " + e.getMessage(), ERROR_LOG_MSG);
				// Rethrown so the generic handler below turns it into a BuildException after
				// logging any device error message.
				throw e;
			}
			
			// if authentication to MFP is successful
			if ( result ) {
				log("Authentication : successful ");
				
				/* Installation process */
				ArrayList<InstalledApplicationList> insAppListArray = ms.getInstalledApplicationList();
				
				boolean alreadyInstalled = false;
				
				// Installed ids and the package id are compared after trimming to decide whether
				// this is a reinstall.
				for ( int i = 0; i < insAppListArray.size(); i ++ ) {
					if ( insAppListArray.get(i).getAppId().trim().equals(packageId.trim())) {
						alreadyInstalled = true;
						break;
					}
				}
				
				// With five or more packages installed, a new package is refused, while
				// overwriting one already installed is still allowed.
				if ( insAppListArray.size() >= 5 && !alreadyInstalled ) {
					throw new BuildException("Maximum number of the installation packages may be exceeded or the installation package may be incorrect.");
				}
				
				if ( alreadyInstalled && !isOfficial ) {
					log(identifyTemplate(packageId) + " " + "already installed ");
				}  else if (alreadyInstalled && isOfficial) {
					log("official package " + packageId + " " + "already installed ");
				}
				
				// A reinstall with overwrite turned off ends the task without installing and
				// without failing the build.
				if ( alreadyInstalled && !overwriteInstalledPackage ) {
					log("Overwrite : not performed ");
					return;
				}
				else if ( alreadyInstalled && overwriteInstalledPackage ) {
					if ( alreadyInstalled && !isOfficial ) {
						log("Overwrite : " + identifyTemplate(packageId));
					} else if ( alreadyInstalled && isOfficial ) {
						log("Overwrite : official package " + packageId);
					}
				}
				
				log("Installation : performing ");
				if ( ms.install(packagePath)) {
					log("Installation : checking ");
					// A null result from the install check means the package id and version were
					// found on the device.
					String chkMsg = ms.checkInstallation(packageId, packageVersion);
					if ( chkMsg == null ) {
						
						/* Show install success message */
						
						log("Installation : successful ");
						
						/* Activate the installation file */
						
						if ( !isOfficial ) {
							log("Activation : performing ");
						}
						
						// The key is checked before the official test, so it is also checked for
						// official packages, but the result is only used for templates.
						chkMsg = checkActivationKey();
						
						/* If the installation file is an official package, skip the activation process */
						
						if ( isOfficial ) {
							log("Activation : not performed ");
							return;
						}
						
						// Activation is requested only when the key passed checkActivationKey; a
						// bad key falls to the else branch and logs its message.
						if ( chkMsg == null && ms.activate(packageId, activationKey) ) {
							log("Activation : checking ");
							chkMsg = ms.checkActivation(packageId, packageVersion);
							if ( chkMsg == null ) {
								log("Activation : successful ");
							}
							else {
								log("Activation : failed ", ERROR_LOG_MSG);
								log("Activation : " + chkMsg, ERROR_LOG_MSG);
								// Activation, install-check and install-request failures are
								// logged and return normally, so they do not fail the build.
								return;
							}
						}
						else {
							
							/* If activation not performed, show activation failed message */
							log("Activation : not performed ", ERROR_LOG_MSG);
							log("Activation : " + chkMsg, ERROR_LOG_MSG);
							return;
						}
					}
					else {
						log("Installation : failed ", ERROR_LOG_MSG);
						log("Installation : " + chkMsg, ERROR_LOG_MSG);
						return;
					}
				}
				else {
					/* Install request has not been accepted */
					log(ms.getErrorMsg(), ERROR_LOG_MSG);
					return;
				}
			}
			else {
				/* Authentication failed */
				log("Authentication : failed ", ERROR_LOG_MSG);
			}
		} catch (InvalidParameterException e) {
			// The message already begins each line with a line break and timestamp, so the wrapped
			// text keeps one timestamp per line.
			throw new BuildException(e.getClass().getName() + "\r\n" + CommonMethods.getTimeStamp() + "Invalid Parameter(s):" + e.getMessage());
		} catch (BuildException e) {
			// Adds a timestamp after every line break in the message; a single-line message such
			// as the maximum-packages one passes through unchanged.
			throw new BuildException(e.getMessage().replace("\r\n", "\r\n" + CommonMethods.getTimeStamp()));
		} catch ( OperationCanceledException ex ) {
			// A cancelled operation ends the task quietly after closing any open database
			// connection.
			if ( db != null ) { db.shut(); }
		} catch (Exception e) {
			// The device's own error text is logged first, since the exception message alone may
			// not explain a device-side failure.
			if ( ms != null && ms.getErrorMsg() != null ) {
				log(ms.getErrorMsg(), ERROR_LOG_MSG);
			}
			if ( displayStacktrace ) {
				e.printStackTrace();
			}
			throw new BuildException(e.getMessage());
		} finally {
			if ( db != null ) { db.shut(); }
		}
	}
	
	@Override
	public void log(String msg, int msgLevel) {
		// Ant's single-argument log passes its message here at info level, so every message this
		// task logs starts with a timestamp.
		super.log(CommonMethods.getTimeStamp() + msg, msgLevel);
	}
}
