package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the MIB compiler which has the methods to compile the MIBs,write the
 * compiled MIBs, load the compiled MIBs, unload the MIBs, unserialize the MIBs,
 * serialize the MIBs, reset the database The other MIB related functionality
 * like the value conversion, value formation, variable display are also present
 * in this class.
 * 
 */
public class MibOperations implements Serializable, MIBConstants {
	boolean justParse = true;

	boolean loadFromSerializedMibs = false;

	boolean endsWithCMI = false;

	boolean jdbc = false;

	boolean moduleFileNameMatch = true;

	boolean loadedFromJar = false;

	String mibFileDir = null;

	String moduleDefinition = null;

	String[] extensionName = null;

	ImportResolver resolver;

	JdbcMibOperations jMibOps = null;

	Hashtable modules = new Hashtable(5);

	Hashtable globalImports = null;

	Hashtable errImpliedTable = new Hashtable();

	boolean overWriteDataBase = false;

	MibNode indxNode = null;

	LeafSyntax syntax = null;

	/**
	 * @param applet
	 *            is the applet used to locate the MIB files
	 * @param mibUrl
	 *            is a String representing the URL of the MIB file
	 * @param moduleName
	 *            module name passed on to the module loading; when null, all
	 *            pending imports are resolved
	 */
	private MibModule loadFromApplet(Applet applet, String mibUrl,
			String moduleName) throws MibException, IOException,
			FileNotFoundException {

		boolean debug = isDebugLog(1);

		InputStream moduleInputStream = null;
		InputStream descInputStream = null;
		URL url = null;
		URL cmiUrl = null;
		URL cdsUrl = null;
		HttpURLConnection connection = null;

		try {
			if (loadFromSerializedMibs) {
				url = new URL(mibUrl);
				moduleInputStream = url.openStream();
				deserialize(moduleInputStream);
				moduleInputStream.close();
			} else if (justParse) {
				for (int i = 0; i < extensionName.length; i++) {
					try {
						url = new URL(mibUrl + extensionName[i]);
						break;
					} catch (Exception exp1) {
						try {
							url = new URL(mibUrl.toLowerCase()
									+ extensionName[i]);
							break;
						} catch (Exception exp2) {
							url = null;
						}
					}
				}
				if (url == null) {
					if (debug) {
						debugLogging("loadMibModules1", "MibOps", SnmpUtils
								.getString("Invalid URL"));
					}
					throw new Exception();
				}
				if (jdbc) {
					String moduleNameDefinition = getModuleNameDefinition(url
							.toString());
					if (!overWriteDataBase
							&& jMibOps.isExist(moduleNameDefinition)) {
						jMibOps.loadJdbcMibModules(moduleNameDefinition);
						return jMibOps.getMibModule(moduleNameDefinition);
					}
				}
				moduleInputStream = url.openStream();
			} else {
				try {
					if (!endsWithCMI) {
						cmiUrl = new URL((mibUrl + ".cmi"));
					} else {
						cmiUrl = new URL(mibUrl);
					}
					moduleInputStream = cmiUrl.openStream();
				} catch (Exception exp) {
					// no cmi file of that name: look it up by the module name
					url = new URL(mibUrl);
					url.openStream();
					moduleDefinition = getModuleNameDefinition(url.toString());
					cmiUrl = new URL(
							(mibUrl.toString().substring(0,
									mibUrl.lastIndexOf("/") + 1)
									+ moduleDefinition + ".cmi"));
					moduleInputStream = cmiUrl.openStream();
					moduleFileNameMatch = false;
				}
				if (isReadDesc()) {
					String temp = cmiUrl.toString();
					temp = temp.substring(0, temp.length() - 3);
					temp += "cds";
					cdsUrl = new URL(temp);
					descInputStream = cdsUrl.openStream();
				}
			}
			// Load from applet failed. Try to load from jar file
		} catch (Exception exp6) {
			loadedFromJar = false;
			try {
				if (loadFromSerializedMibs) {
					url = applet.getClass().getResource(mibUrl);
					moduleInputStream = url.openStream();
					deserialize(moduleInputStream);
					moduleInputStream.close();
				} else if (justParse) {
					for (int i = 0; i < extensionName.length; i++) {
						try {
							url = applet.getClass().getResource(
									(mibUrl + extensionName[i]));
							if (url == null) {
								if (debug) {
									debugLogging("loadMibModules1", "MibOps",
											SnmpUtils.getString("Invalid URL"));
								}
								throw new Exception();
							}
							break;
						} catch (Exception exp2) {
							try {
								url = applet.getClass().getResource(
										(mibUrl.toLowerCase() + extensionName[i]));
								if (url == null) {
									if (debug) {
										debugLogging("loadMibModules1",
												"MibOps", SnmpUtils
														.getString("Invalid URL"));
									}
									throw new Exception();
								}
								break;
							} catch (Exception exp3) {
								url = null;
							}
						}
					}
					if (url == null) {
						if (debug) {
							debugLogging("loadMibModules1", "MibOps", SnmpUtils
									.getString("Invalid URL"));
						}
						throw new Exception();
					}
					if (jdbc) {
						String moduleNameDefinition = getModuleNameDefinition(url
								.toString());
						if (!overWriteDataBase
								&& jMibOps.isExist(moduleNameDefinition)) {
							loadFromJdbc(moduleNameDefinition, url.toString());
							return jMibOps.getMibModule(moduleNameDefinition);
						}
					}
					moduleInputStream = url.openStream();
				} else {
					if (!endsWithCMI) {
						cmiUrl = applet.getClass().getResource(
								(mibUrl + ".cmi"));
					} else {
						cmiUrl = applet.getClass().getResource(mibUrl);
					}
					if (cmiUrl == null) {
						url = applet.getClass().getResource(mibUrl);
						url.openStream();
						moduleDefinition = getModuleNameDefinition(url
								.toString());
						cmiUrl = applet
								.getClass()
								.getResource(
										(mibUrl
												.toString()
												.substring(
														0,
														mibUrl.toString()
																.lastIndexOf(
																		"/") + 1)
												+ moduleDefinition + ".cmi"));
						if (cmiUrl != null) {
							moduleFileNameMatch = false;
						}
					}
					moduleInputStream = cmiUrl.openStream();

					if (isReadDesc()) {
						String temp = cmiUrl.toString();
						temp = temp.substring(0, temp.length() - 3);
						temp += "cds";
						cdsUrl = applet.getClass().getResource(temp);
						descInputStream = cdsUrl.openStream();
					}
				}
				if (mibUrl.indexOf("/") == -1) {
					mibFileDir = "";
					loadedFromJar = true;
				}

			} catch (Exception exp4) {
				loadedFromJar = false;
				// Couldn't be loaded from jar file. Check if we are originating
				// from the HOST
				String relativePath = mibUrl;
				try {
					String protocolname = applet.getDocumentBase()
							.getProtocol();
					if ((protocolname != null)
							&& (protocolname.equalsIgnoreCase("http"))) {
						if ((!mibUrl.startsWith("/"))) {
							relativePath = ("/" + mibUrl);
						}
					}
					if (loadFromSerializedMibs) {
						url = new URL(applet.getDocumentBase().getProtocol(),
								applet.getDocumentBase().getHost(), applet
										.getDocumentBase().getPort(),
								relativePath);
						moduleInputStream = url.openStream();
						deserialize(moduleInputStream);
						moduleInputStream.close();
					} else if (justParse) {
						for (int i = 0; i < extensionName.length; i++) {
							try {
								url = new URL(applet.getDocumentBase()
										.getProtocol(), applet
										.getDocumentBase().getHost(), applet
										.getDocumentBase().getPort(),
										(relativePath + extensionName[i]));
								break;
							} catch (Exception excpn1) {
								try {
									url = new URL(applet.getDocumentBase()
											.getProtocol(), applet
											.getDocumentBase().getHost(), applet
											.getDocumentBase().getPort(),
											(relativePath.toLowerCase() + extensionName[i]));
									break;
								} catch (Exception excpn2) {
									url = null;
								}
							}
						}
						if (url == null) {
							if (debug) {
								debugLogging("loadMibModules1", "MibOps",
										SnmpUtils.getString("Invalid URL"));
							}
							throw new Exception();
						}
						String protocol = url.getProtocol();
						if (protocol.equalsIgnoreCase("http")) {
							connection = (HttpURLConnection) url
									.openConnection();
							if (!validateUrl(connection)) {
								if (debug) {
									debugLogging("loadMibModules1",
											"MibOps", SnmpUtils
													.getString("Could not find the file"));
								}
								throw new FileNotFoundException(url
										.toString());
							}
							moduleInputStream = connection.getInputStream();
						} else {
							moduleInputStream = url.openStream();
						}
					} else {
						if ((((relativePath.endsWith(".cmi")) || (relativePath
								.endsWith(".CMI"))))) {
							cmiUrl = new URL(applet.getDocumentBase()
									.getProtocol(), applet.getDocumentBase()
									.getHost(), applet.getDocumentBase()
									.getPort(), relativePath);
						} else {
							cmiUrl = new URL(applet.getDocumentBase()
									.getProtocol(), applet.getDocumentBase()
									.getHost(), applet.getDocumentBase()
									.getPort(), (relativePath + ".cmi"));
						}

						try {
							moduleInputStream = cmiUrl.openStream();
						} catch (Exception exp) {
							// no cmi file of that name: look it up by the module name
							url = new URL(applet.getDocumentBase()
									.getProtocol(), applet.getDocumentBase()
									.getHost(), applet.getDocumentBase()
									.getPort(), relativePath);
							url.openStream();
							moduleDefinition = getModuleNameDefinition(url
									.toString());

							cmiUrl = new URL(applet.getDocumentBase()
									.getProtocol(), applet.getDocumentBase()
									.getHost(), applet.getDocumentBase()
									.getPort(), (relativePath.substring(0,
									relativePath.lastIndexOf("/") + 1)
									+ moduleDefinition + ".cmi"));
							moduleInputStream = cmiUrl.openStream();
							moduleFileNameMatch = false;
						}

						if (isReadDesc()) {
							String temp = cmiUrl.toString();
							temp = temp.substring(0, temp.length() - 3);
							temp += "cds";
							cdsUrl = new URL(temp);
							descInputStream = cdsUrl.openStream();
						}
					}
				} catch (Exception exp5) {
					if (loadFromSerializedMibs) {
						url = new URL(applet.getDocumentBase(), mibUrl);
						moduleInputStream = url.openStream();
						deserialize(moduleInputStream);
						moduleInputStream.close();
					} else if (justParse) {
						url = null;
						for (int i = 0; i < extensionName.length; i++) {
							try {
								url = new URL(applet.getDocumentBase(),
										(mibUrl + extensionName[i]));
								break;
							} catch (Exception excpn1) {
								try {
									url = new URL(applet
											.getDocumentBase(), (mibUrl
											.toLowerCase() + extensionName[i]));
									break;
								} catch (Exception excpn2) {
									url = null;
								}
							}
						}
						if (url == null) {
							if (debug) {
								debugLogging("loadMibModules1", "MibOps",
										SnmpUtils.getString("Invalid URL"));
							}
							throw new FileNotFoundException(mibUrl);
						}
						String protocol = url.getProtocol();
						if (protocol.equalsIgnoreCase("http")) {
							connection = (HttpURLConnection) url
									.openConnection();
							if (!validateUrl(connection)) {
								if (debug) {
									debugLogging("loadMibModules1",
											"MibOps", SnmpUtils
													.getString("Invalid URL"));
								}
								throw new FileNotFoundException(url
										.toString());
							}
							moduleInputStream = connection.getInputStream();
						} else {
							if (jdbc) {
								String moduleNameDefinition = getModuleNameDefinition(url
										.toString());
								if (!overWriteDataBase
										&& jMibOps
												.isExist(moduleNameDefinition)) {
									loadFromJdbc(
											moduleNameDefinition, url
													.toString());
									return jMibOps
											.getMibModule(moduleNameDefinition);
								}
							}
							moduleInputStream = url.openStream();
						}
					} else {
						try {
							if (!endsWithCMI) {
								cmiUrl = new URL(applet.getDocumentBase(),
										(mibUrl + ".cmi"));
							} else {
								cmiUrl = new URL(applet.getDocumentBase(),
										mibUrl);
							}
							moduleInputStream = cmiUrl.openStream();
						} catch (Exception exp) {
							// no cmi file of that name: look it up by the module name
							url = new URL(applet.getDocumentBase(), mibUrl);
							url.openStream();
							moduleDefinition = getModuleNameDefinition(url
									.toString());

							cmiUrl = new URL(applet.getDocumentBase(),
									(mibUrl
											.toString()
											.substring(
													0,
													mibUrl.toString()
															.lastIndexOf(
																	"/") + 1)
											+ moduleDefinition + ".cmi"));
							moduleInputStream = cmiUrl.openStream();
							moduleFileNameMatch = false;
						}

						if (isReadDesc()) {
							String temp = cmiUrl.toString();
							temp = temp.substring(0, temp.length() - 3);
							temp += "cds";
							cdsUrl = new URL(temp);
							descInputStream = cdsUrl.openStream();
						}
					}
				}
			}
		}
		if (!loadedFromJar) {
			if (justParse) {
				mibFileDir = url.toString();
				mibFileDir = mibFileDir.substring(0, mibFileDir
						.lastIndexOf("/") + 1);
			} else {
				mibFileDir = cmiUrl.toString();
				mibFileDir = mibFileDir.substring(0, mibFileDir
						.lastIndexOf("/") + 1);
			}
		} // End of if
		String mibsDirParam = applet.getParameter("MIBS_DIR");
		String mibDir = mibsDirParam == null ? null : applet.getCodeBase() + mibsDirParam;
		if (mibDir != null) {
			mibFileDir = mibDir;
			if (!mibFileDir.endsWith("/")) {
				mibFileDir += "/";
			}
		}

		MibModule m = null;
		if (justParse) {
			if (moduleInputStream == null) {
				if (debug) {
					debugLogging("loadMibModules1", "MibOps", SnmpUtils
							.getString("Could not get stream"));
				}
				throw new FileNotFoundException(mibUrl);
			}
			m = new MibModule(moduleInputStream, this, null);
			m.filename = mibUrl;
		} else {
			if (moduleInputStream == null) {
				if (debug) {
					debugLogging("loadMibModules1", "MibOps", SnmpUtils
							.getString("Could not get stream"));
				}
				throw new FileNotFoundException(cmiUrl.toString());
			}

			if (isReadDesc()) {
				if (descInputStream == null) {
					if (debug) {
						debugLogging("loadMibModules1", "MibOps", SnmpUtils
								.getString("Could not get stream"));
					}
					throw new FileNotFoundException(cdsUrl.toString());
				}
			}
			m = loadModule(moduleInputStream, descInputStream, moduleName);
			m.filename = mibUrl;
			if (isReadDesc()) {
				descInputStream.close();
				descInputStream = null;
			}
		}
		moduleInputStream.close();
		moduleInputStream = null;
		Enumeration imports = globalImports.keys();
		while (imports.hasMoreElements()) {
			String moduleImp = (String) imports.nextElement();
			try {
				if (modules.get(moduleImp) == null) {
					if (getModuleFromGlobalImports(moduleImp) == null) {
						if (mibFileDir.indexOf(" ") != -1) {
							loadMibModule(applet, "\""+mibFileDir+moduleImp+"\"" + "&#$*@");
						} else {
							loadMibModule(applet, mibFileDir + moduleImp + "&#$*@");
						}
					}
				}
			} catch (FileNotFoundException exp) {
				globalImports = null;
				String sfifn = exp.getMessage();
				if (sfifn.indexOf("IMPORTS failed:") == -1) {
					sfifn = SnmpUtils.getString("IMPORTS failed:") + " "
							+ sfifn;
				}
				if (debug) {
					debugLogging("createCompiledMibs", "MibOps", SnmpUtils
							.getString("Could not find the file"));
				}
				throw new FileNotFoundException(sfifn);
			} catch (MibException mexp) {
				globalImports = null;
				String sme = mexp.getMessage();
				if (sme.indexOf("IMPORTS failed:") == -1) {
					sme = SnmpUtils.getString("IMPORTS failed:") + " " + sme;
				}
				if (debug) {
					debugLogging("createCompiledMibs", "MibOps", SnmpUtils
							.getString("Could not find the file"));
				}
				throw new MibException(sme);
			}
		} // end of while
		if (jdbc) {
			String[] moduleNameDefinition = getModuleNameDefinitions(url
					.toString());
			for (int i = 0; i < moduleNameDefinition.length; i++) {
				if (jMibOps.isExist(moduleNameDefinition[i])) {
					loadFromJdbc(moduleNameDefinition[i], url.toString());
				}
			}
			return jMibOps.getMibModule(moduleNameDefinition[0]);
		}
		Enumeration keys = globalImports.keys();
		while (keys.hasMoreElements()) {
			String globalImport = (String) keys.nextElement();
			MibModule module = (MibModule) modules.get(globalImport);
			if (module != null) {
				resolver.performResolution(module);
			} else {
				MibModule impModule = getModuleFromGlobalImports(globalImport);
				resolver.performResolution(impModule);
			}
		}
		if (moduleName == null) {
			if (!globalImports.isEmpty()) {
				resolver.performResolution();
			}
		}
		try {
			getAugInfo();
		} catch (Exception exp) {
		}
		collectOids(m);
		return m;
	}

	private void checkImpliedIndices(Hashtable impliedAugIndices)
			throws MibException {
		if (impliedAugIndices != null) {
			Enumeration augtables = impliedAugIndices.keys();
			while (augtables.hasMoreElements()) {
				String modulename = (String) augtables.nextElement();
				Vector implindexes = (Vector) impliedAugIndices
						.get(modulename);
				String errImpliedIndexNodes = "";
				String errOids = "";
				int to = 0;
				int tou = 0;
				for (int k = 0; k < implindexes.size(); k++) {
					to = ((Integer) implindexes.elementAt(k++)).intValue();

					tou = ((Integer) implindexes.elementAt(k++)).intValue();

					String indexExt = (String) implindexes.elementAt(k);
					// check the syntax type of the implied index node
					indxNode = getMibNode(indexExt);
					if (indxNode != null) {
						syntax = indxNode.getSyntax();
						byte checkType = syntax.getType();

						if (((checkType != 6) && (checkType != 4))
								|| syntax.isFixedLen()) {
							if (checkType == 4) {
								errImpliedIndexNodes = "#The node '"
										+ indxNode
										+ "' is having the syntax '"
										+ syntax
										+ "' with fixed length"
										+ errImpliedIndexNodes;
							} else {
								errImpliedIndexNodes = "#The node '"
										+ indxNode
										+ "' is having the syntax '"
										+ syntax
										+ "'"
										+ errImpliedIndexNodes;
							}
							errOids = "#" + to + "#" + tou
									+ errImpliedIndexNodes;
							if (errImpliedTable.containsKey(modulename)) {
								String errmess = (String) errImpliedTable
										.get(modulename);
								errImpliedTable.remove(modulename);
								errOids = errOids + errmess;
							}
							errImpliedTable.put(modulename, errOids);
							errImpliedIndexNodes = "";
						} // end of if
					} // end of if
				} // end of loop over all implindexes
				impliedAugIndices.remove(modulename);
				implindexes = null;

			} // end of while in outer loop
			impliedAugIndices = null;
		} // end of if
		else {
			return;
		}
	}

	// formats an integer value according to its DISPLAY-HINT format string
	private String integerDisplay(String value, String formatString)
			throws MibException {
		if ((formatString.startsWith("\"")) && (formatString.endsWith("\""))) {
			formatString = (String) formatString.substring(1, formatString
					.length() - 1);
		}

		int numDecimals = 0;
		int integerValue = 0;
		String retvalue = value;

		integerValue = Integer.parseInt(value);
		int valLen = value.length();

		numDecimals = checkDisplayFormatForInteger(formatString);

		if (formatString.startsWith("d")) {
			int len = valLen + 1;
			byte[] valuearr = value.getBytes();
			if (numDecimals >= valLen) {
				len = numDecimals + 2;
			}
			byte[] valuearr2 = new byte[len];
			for (int n = len - 1, o = valLen - 1; n >= 0; n--, o--) {
				if (n == (len - numDecimals - 1)) {
					valuearr2[n] = (byte) '.';
					n--;
				}
				if (o >= 0) {
					valuearr2[n] = valuearr[o];
				} else if (n >= 0) {
					valuearr2[n] = (byte) '0';
				}
			}
			retvalue = new String(valuearr2);
		}

		if (formatString.equals("o")) {
			retvalue = String.valueOf(Integer.toOctalString(integerValue));
		}
		if (formatString.equals("x")) {
			retvalue = String.valueOf(Integer.toHexString(integerValue));
			if ((retvalue.length() % 2) != 0) {
				retvalue = callHexByte(retvalue);
			}
		}
		if (formatString.equals("b")) {
			retvalue = String.valueOf(Integer.toBinaryString(integerValue));
			if ((retvalue.length() % 8) != 0) {
				retvalue = callBinByte(retvalue);
			}
		}
		return retvalue;
	}
}
