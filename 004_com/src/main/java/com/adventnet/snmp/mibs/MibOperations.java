package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.utils.SnmpLoggerImpl;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides services for loading and handling MIB (Management Information Base)
 * files. It provides services to load Mibs from a local file, or from a remote
 * file through URL from an applet. Based on the type of input, we can
 * set the parsing level to the operations like to ignore warnings, serious
 * messages or all.
 *
 * @see MibModule
 */
public class MibOperations implements Serializable,MIBConstants {

	private static final long serialVersionUID = 5170431465161084963L;

	/**
	* Cleared whenever a new mib file extension is added.
	*/
	boolean extFlag = false;

	/**
	* Calls from MibModule.
	*/
	boolean calledFromMibModule=false;

	/**
	* To set the Debug
	*/
	static boolean errMsg= false;

	boolean serializeMibs=false;

	boolean justParse=true;

	boolean overWrite=false;
	boolean overWriteCMI=false;

	boolean loadFromSerializedMibs=false; // by default false

	boolean isLoadedFromApplURL=false;

	boolean toBytes = false;

	boolean isDescRead=true;

	boolean throwFileNotFound=false;

	boolean endsWithCMI=false;

	boolean jdbc=false;

	boolean moduleParsed=false;

	boolean moduleFileNameMatch =true;

	boolean showImportedIndex = false;

	private boolean searching = false;

	boolean canSerialize = false;

	boolean database = false;

	boolean loadedFromJar = false;

	boolean displayHintFlag = false;


	static boolean loggingFlag = false;

	boolean loadDirect = false;

	boolean overWriteSer = false;

	public int previoustype = -1;



	String extensionNames = "mib,txt,my,MIB";
	String sfName = "";


	String serializedFileName="";

	String mibFileDir = null;

	String mibFileName=null;



	String searchPath = null;

	String moduleDefinition = null;
	String cdsFile = null;
	String cdsFileName = null;

	String multipleRevision = "";
	String revisionString = "-REVISION-";


	Vector userLabel = null;

	/**
	* Path of the MIB file directory.
	*/
	Vector searchPathDir = null;

	/**
	 *  Contains the standard modules in the <CODE> MibModule </CODE>
	 */
	Vector standardNodes = null;

	Vector revisionFileNames = new Vector();

	Vector multipleRevisionModuleNames = new Vector();

	Vector moduleNameVector = null;

	/**
	* Names of the modules loaded by the current call.
	*/
	Vector loadedModules = new Vector();

	Vector impModVect = new Vector();

	/**
	* Names of the modules whose OIDs are already collected.
	*/
	Vector collectedModules = new Vector();

	String[] extensionName = null;

	/**
	* Starter nodes of the Mib tree.
	*/
	MibNode[] starters = new MibNode[3];

		/**
		* Resolves the imports of a module.
		*
		*/
    ImportResolver resolver;

	int[] oidNums = {3, 6, 1, 1, 2, 3, 4, 6, 1, 1, 1, 2, 3, 10};

	 File cmiFile = null;

	/**
	* Hash table that stores the module name and the module definition and the fileName for each module
	*
	* <<moduleName , <module definition, fileName> >
	*/
	Hashtable modNameDefnTable = new Hashtable();

	/**
	* To denote all messages
	*/
	public static final int ALL_MESSAGES = 0;

	/**
	* To denote warnings
	*/
	public static final int WARNING_MESSAGES = 1;

	/**
	* To denote serious messages.
	*/
	public static final int SERIOUS_MESSAGES = 2;

	/**
	* To denote critical messages
	*/
	public static final int CRITICAL_MESSAGES = 3;


	/**
	* To denote MySQL Database
	*/
	public static final byte MYSQL = 1;

	/**
	* To denote ORACLE database
	*/
	public static final byte ORACLE = 2;

	static int allowedLevel = SERIOUS_MESSAGES;




	/**
	*To custimize the parsing level
	*/
	public static final byte LENIENT = 0;
	public static final byte NORMAL = 1;
	public static final byte SERIOUS = 2;
	public static final byte CRITICAL = 3;

	JdbcMibOperations jMibOps = null;

	Statement stmt = null;

	byte dbType = MibOperations.MYSQL;

	byte parsingLevel = LENIENT;

	byte importsParsingLevel = LENIENT;

	 // Hashtable to store the mib table entries

	Hashtable entryTable = new Hashtable();

	/**
	* Hash table that contains all the generic TC module which needs not to be in MibTree
	*/
	Hashtable genericTcList = new Hashtable(10);

	/**
	* Loaded Mib modules.
	*/
	Hashtable modules = new Hashtable(5);

	/**
	* Static import hashtable for the current module.
	*/
	Hashtable globalImports = null;

	/**
	 * Literals to the internal equivalents for the OBJECT descriptors.
	 */
	static Hashtable equivName  = new Hashtable();

	Hashtable errIndexTable = new Hashtable();

	Hashtable errAugNotEntryTable = new Hashtable();

	Hashtable errRecrAugEntryTable = new Hashtable();

	Hashtable errOctetStrSizeTable = new Hashtable();

	Hashtable errDispHintTable = new Hashtable();

	Hashtable errNamesTable = new Hashtable();

	Hashtable errDiffSizeTable = new Hashtable();

	Hashtable errImpliedTable = new Hashtable();

	Hashtable errTrapNumTable = new Hashtable();

	Hashtable errInAppDefvalTable = new Hashtable();


	byte[] checks;

	byte[] removedChecks;


	MibParserConstants mibParserConstants = null;

	Applet applet = null;


	private byte[] writerVer = new byte[2];
	static final  byte[] readerVer = {0,1}; // Version 0.1
	private boolean ignoreSpecificControlCodes = true;

    boolean overWriteDataBase = false;

    MibNode indxNode = null;
    LeafSyntax syntax = null;

    private static SnmpLoggerImpl loggerImpl = null;

    private Hashtable allNodeList = new Hashtable();


    /**
     * Adds an extension to the front of the list of mib file extensions.
     */
    public void setMibFileExtension(String ext) {
        // Each call prepends and never removes duplicates. "asn" on the default list gives
        // "asn,mib,txt,my,MIB".
        extensionNames = ext + "," + extensionNames ;
        extFlag = false;
    }

    /**
     * Sets whether a FileNotFoundException should be thrown.
     */
    public void setThrowFileNotFound(boolean b) {
        throwFileNotFound = b;
    }

    public boolean getThrowFileNotFound() {
        return throwFileNotFound;
    }


	/**
	 * To set the debugging mode.
	 * @param debug if it is true prints the error messages.
	 */
	public void setDebug(boolean debug) {

		// errMsg is static, so this switches debugging for every instance.
		errMsg=debug;
	}

	/**
	 * Constructor. Initialises the standard nodes, the roots, the syntaxes
	 * and the import resolver.
	 */
	public MibOperations() {

		stdNodes();
		initialiseEquivname();
		initialiseRoots();
		initialiseSyntaxes();
		mibParserConstants = new MibParserConstants();
		// The resolver is created last, once the standard nodes, roots, syntaxes and parser
		// constants are in place.
		resolver = new ImportResolver(this);

	}     // MibOperations





        /*------------------------------------------------------------------
        input : Boolean variable
        Function: Enables/disables serialization of the MibModule object.
        return : void
        -------------------------------------------------------------------*/
        /**
         * Enables to serialise the mib module structure.
         */
        public void setSerializeMibs(boolean b) {
                serializeMibs = b;
        }

        public boolean isSerializeMibs() {
                return serializeMibs;
        }

        public void setLoadFromSerializedMibs(boolean b) {
                loadFromSerializedMibs = b;
        }
        public boolean isLoadFromSerializedMibs() {
                return loadFromSerializedMibs;

        }
        public void setSerializedMibFileName(String s) {
                serializedFileName = s;
		// Both names take the same value. The getter returns sfName.
		sfName = s;
        }

	/**
	* Returns the Serialized MibFileName, if it has no file name associated with then it return "".
	*/
	public String getSerializedMibFileName() {
		return sfName;
	}

        public void setOverwriteSerializedMibs(boolean b) {
                overWriteSer = b;
        }

        public boolean isOverwriteSerializedMibs() {
                return overWriteSer;
        }

	/**
	 * Enables to load the compiled mibs.
	 * @param b if it is true, compiled mibs are loaded.
	 */

		public void setLoadFromCompiledMibs(boolean b) {
			// justParse is the inverse: true parses source files, false loads compiled ones.
			if(b==true)
				justParse = false;
			else
				justParse = true;
	}

        public boolean isLoadFromCompiledMibs() {
                return !(justParse);

	}

	/**
	 * Sets the flag to overwrite the CMI file.
	 * Should be called before the loadMibModule().
	 */
	public void setOverwriteCMI(boolean f){
		// Both flags take the same value. The getters read overWrite.
		overWrite    = f;
		overWriteCMI = f;
	}

	public boolean getOverwriteCMI(){
		return overWrite;
	}

	public boolean isOverwriteCMI(){
		return overWrite;
	}

	/**
	 * Sets the user defined system path
	 */
	public void setMibPath(String path) {

		//
		// Removing the back slashes...
		// Also adding the forward slash at the end...
		// Also removing multiple directory input... being same...
		//

		if(path==null || path.equals("")){
			// An empty or null path leaves the previous search path unchanged.
			return ;
		}
		path = path.replace('\\','/');
		searchPath = "";
		searchPathDir = new Vector();
		String t1 = "";
		// Delimiters are returned as tokens so that quotes can be paired. For "a\b | \"c d\"" the
		// quoted part is joined back to "c d", and searchPath becomes "|a/b/|c d/", always with a
		// leading pipe.
		StringTokenizer st = new StringTokenizer(path,"\" |",true);
		while(st.hasMoreTokens()){
			t1=st.nextToken().trim();

			try{
				if (t1.equals("\"")){
					t1="";
					if(st.hasMoreTokens()){
					    String t2=st.nextToken();
					    if (t2.equals("\"")){
						continue;
					    } else {
						do{
						    t1 = t1 + t2;
						    t2=st.nextToken();
						}while(!t2.equals("\""));
					    }
					}
				}
			}
			catch(Exception expt){
			}
			if(!t1.equals("") && !t1.equals("|") && !t1.endsWith("/")){
				t1 = t1 + "/";
			}


			// Directories are compared after the trailing slash is added, so "x" and "x/" count as
			// one entry.
			if(!t1.equals("") && !t1.equals("|") && !searchPathDir.contains(t1)){
				// Only different directory inputs shld be taken. So removed for multiple dirs
				searchPath += "|"+t1;
				searchPathDir.addElement(t1);
			}
		}
	}

	/**
	* Resets the search path.
	*/
	public void resetMibPath() {
		// Only the string form is cleared; searchPathDir keeps its entries.
		searchPath = null;
	}

	/**
	 * Returns the current set search path
	 */
	public String getMibPath() {
		return searchPath;
	}


	

	/**
	 * To load MIB modules given the file names.In load mibModules, the modules will be loaded 
	 *one by one. That is, hierarchy for the first module will get updated when the first module
	 *gets loaded, hierarchy will get updated again when second mib is loaded.
	* Loads the Mib Modules from a file.
	* @param mibNames <CODE>mibNames</CODE> variable contains list of file
	* names (pipe separated) to be loaded.
      	 * @exception MibException is thrown if there are syntax errors or
	 * unresolved imports in a Mib file.
	 * @exception FileNotFoundException is thrown when the file is not found.
	 * @exception IOException is thrown when cds file error occurs.
	 */
	public void loadMibModules(String mibNames)
	throws MibException ,IOException , FileNotFoundException {//Begin

          boolean fl = isPerformanceLog(1);
          boolean db = isDebugLog(1);
          long ts= fl? System.currentTimeMillis():0;
          if(db) {
                debugLogging("loadMibModules1", "MibOps",  
                new StringBuffer(SnmpUtils.getString("Input mib file")).append(" : ").append(mibNames).toString());
          }

		if (mibNames != null && !mibNames.trim().equals("")) {

			String delimeter = "\" \t\n\r|";

			StringTokenizer tokens =
			new StringTokenizer(mibNames,delimeter,true);

			int cnt = tokens.countTokens();

			int moduleCnt = 0;
			String fileName;

			for (int i = 0; i < cnt; i++) {
                		fileName = tokens.nextToken();

				if (fileName.equals("\"")) {
					try {
						fileName = "";
						String t2 = tokens.nextToken();
						// The token count is fixed before the loop, so each token consumed inside
						// quotes also advances i. Otherwise the loop would run past the last
						// token.
						i++;
						if (t2.equals("\"")) {
							continue;
						}
						else {
							do {
								fileName += t2;
								t2 = tokens.nextToken();
								i++;
							}while (!t2.equals("\""));
						}
					}
					catch (Exception ex) {
						StringBuffer buffer = new StringBuffer(SnmpUtils.getString("Error parsing quoted filename")).append(" ").append(ex);
						if(db) {
                					debugLogging("loadMibModules1", "MibOps",  buffer.toString());
          					}
						globalImports = null;
						throw new FileNotFoundException (buffer.toString());
					}
				}

				// Single-character tokens that are themselves delimiters (space, tab, line break,
				// pipe or quote) are skipped. Every real file after the first gets "@*$#&"
				// appended; only the first is loaded unmarked.
				if (delimeter.indexOf(fileName) < 0) {
					mibFileName = fileName;
					if(moduleCnt>0) {
						loadMibModule(fileName+"@*$#&");
					} else {
						loadMibModule(fileName);
					}
					moduleCnt++;
				}
			}
			removeModules();
		}
          if(fl) {
                performanceLogging("loadMibModules1", "MibOps",  System.currentTimeMillis() - ts);
          }
          if(db) {
                debugLogging("loadMibModules1", "MibOps",  SnmpUtils.getString("Loaded the mibs"));
          }
	}     // End        loadMibModules


	/**
	 * To load MIB modules from an Applet given the file names.
	 * @param applet Applet that needs services from this mib class.
	 * @param mibNames list of file names (pipe separated) to be loaded.
	 * @exception MibException is thrown if there are syntax errors or
	 * unresolved imports in a Mib file.
	 * @exception FileNotFoundException is thrown when a quoted file name
	 * cannot be parsed.
	 */
	public void loadMibModules(Applet applet, String mibNames)
	throws MibException ,IOException , FileNotFoundException {

          boolean fl = isPerformanceLog(1);
          boolean db = isDebugLog(1);
          long ts= fl? System.currentTimeMillis():0;
          if(db) {
                debugLogging("loadMibModules2", "MibOps",  
                new StringBuffer(SnmpUtils.getString("Input mib file")).append(" : ").append(mibNames).toString());
          }

		if (checkFileName(mibNames) != null) {
			MIBParser.errMsgTable = new Hashtable();
			if (jdbc) {
				jMibOps.tableHash.clear();
			}
			setExtensionName();
			// A name ending in the five-character marker "&#$*@" has it stripped. That path reuses
			// the current import table instead of starting a new one.
			if (mibNames.endsWith("&#$*@")) {
				mibNames = mibNames.substring(0, mibNames.length() - 5);
				getModuleNameFromPath(mibNames);
			}
			else {
				globalImports = new Hashtable(1);
			}
			this.applet = applet;

			String delimeter = "\" \t\n\r|";

			StringTokenizer tokens =
			new StringTokenizer(mibNames,delimeter,true);

			int cnt = tokens.countTokens();

			String fileName;

			for (int i = 0; i < cnt; i++) {
                		fileName = tokens.nextToken();

				if (fileName.equals("\"")) {
					try {
						fileName = "";
						String t2 = tokens.nextToken();
						i++;
						if (t2.equals("\"")) {
							continue;
						}
						else {
							do {
								fileName += t2;
								t2 = tokens.nextToken();
								i++;
							}while (!t2.equals("\""));
						}
					}
					catch (Exception ex) {
						if(db) {
                					debugLogging("loadMibModules2", "MibOps",  SnmpUtils.getString("Error parsing quoted file"));
          					}
						globalImports = null;
						throw new FileNotFoundException (SnmpUtils.getString("Error parsing quoted filename :") + " " + ex);
					}
				}

				// With database overwrite on, the module stored under this file's definition name
				// is unloaded before the file is parsed again.
				if (jdbc && overWriteDataBase) {
					String moduleName = getModuleNameDefinition(fileName);
					jMibOps.unloadMibModule(moduleName);
				}

				if (jdbc && delimeter.indexOf(fileName) < 0) {
					String moduleName = getModuleNameDefinition(fileName);
					// A module already in the database, with overwrite off, is read from there and
					// its file is not parsed.
					if (!overWriteDataBase && jMibOps.isExist(moduleName)) {
						loadFromJdbc(moduleName, fileName);
						continue;
					}
				}

				if (delimeter.indexOf(fileName) < 0) {
					if (i > 0) {
						loadMibModule(applet, fileName+"@*$#&");
					} else {
						loadMibModule(applet, fileName);
					}
				}
			}
			String errStr = printErrorMessages();
			removeErrorModules();
			MIBParser.clearAll();
			// Errors from all files are collected first. Any error frees what was loaded and fails
			// the whole call, not just the bad file.
			if (!errStr.equals("")) {
				free();
				throw new MibException(errStr);
			}
			removeModules();
		}
          if(fl) {
                performanceLogging("loadMibModules(Applet, String)", "MibOps",  System.currentTimeMillis() - ts);
          }
          if(db) {
                debugLogging("loadMibModules2", "MibOps",  "");
          }
	}

/**
 * To load the Mib Module from an Applet.
 * @param url the url of the Mib file
 * @param applet Applet that needs services from this mib class.
 * @return <CODE>MibModule</CODE> returns the MibModule object for the
 * specified url.
 * @exception MibException is thrown if there are syntax errors or
 * unresolved imports in a Mib file.
 * @exception FileNotFoundException is thrown when the file is not
 * found.
 */
public synchronized MibModule loadMibModule (Applet applet, URL url) throws MibException,IOException ,FileNotFoundException {

	boolean fl = isPerformanceLog(1);
        boolean db = isDebugLog(1);
        long ts= fl? System.currentTimeMillis():0;
        if(db) {
                debugLogging("loadMibModule1", "MibOps",   
                new StringBuffer(SnmpUtils.getString("Input mib file")).append(" : ").append(url).toString());
        }

	MibModule mib= null;
	if (url != null) {
	String appletCodebase;
	String name = null;
        String urlValue = url.toString();

	// In compiled mode a .cds URL is rejected, since the .cds is opened on its own as the
	// companion of the .cmi.
	if (!justParse)
	    if ((urlValue.endsWith(".cds") || urlValue.endsWith(".CDS"))) {
                if(db) {
                        debugLogging("loadMibModule1", "MibOps",  SnmpUtils.getString("Error loading the .cds file"));
                }
	    	throw new MibException(SnmpUtils.getString("The .cds file could not be loaded."));
		}

	setExtensionName();
	MIBParser.errMsgTable = new Hashtable();

	checks = getChecks(parsingLevel);

	// A marked URL is loaded with importsParsingLevel instead of parsingLevel. In compiled mode
	// ".cmi" is appended to the stripped URL.
	if (urlValue.endsWith("&#$*@")) {
		checks = getChecks(importsParsingLevel);
		urlValue = urlValue.substring(0,urlValue.length()-5);
		if(justParse) {
			url = new URL(urlValue);
		} else {
			url = new URL(urlValue+".cmi");
		}
		name = getModuleNameFromPath(urlValue);
	}
	else {
		globalImports = new Hashtable(1);
	}
	InputStream is = url.openStream();
	InputStream dis = null;
	if (!justParse) {
            String mibFname = url.toString();
            mibFileName = mibFname;
            String cdsName;
	    if(mibFname.endsWith(".cmi") || mibFname.endsWith(".CMI")) {
                String mfName = mibFname.substring(0, mibFname.length() - 3);
                cdsName = mfName + "cds";
            }
            else {
                cdsName = mibFname + ".cds";
            }

            // The cds file is only needed when descriptions are read
		if (isReadDesc()) {
			dis = new URL(cdsName).openStream();
		}
	}
	String urls = url.toString();
	String mibDir = urls.substring(0,urls.lastIndexOf("/")+1);
	mibFileDir = mibDir;
	if (justParse) {
		mibFileName =url.toString();
		mib = new MibModule(is,this,null);
	}
	else
		mib = loadModule(is,dis,name);

        mib.filename = url.toString();

	
	is.close();
	if(dis != null) {
		dis.close();
	}

	// The MIBS_DIR applet parameter, when present, replaces the URL's directory for loading
	// imports, and always ends with "/".
	appletCodebase = applet.getParameter("MIBS_DIR");
	if(appletCodebase != null) {
		mibFileDir = appletCodebase;
		if(!mibFileDir.endsWith("/"))
			mibFileDir = mibFileDir + "/";
	}
	loadImports(applet);
	if (jdbc)
                {
                        if(overWriteDataBase)
                        {
                                // The definitions are read twice, so the second list reflects the
                                // state after the unload.
                                String[] moduleNames = getModuleNameDefinitions(mibDir);
                                for(int x=0; x<moduleNames.length; x++)
                                        jMibOps.unloadMibModule(moduleNames[x]);
                        }
                        String[] moduleNames = getModuleNameDefinitions(mibDir);
                        String moduleDefinedAsNameArray = moduleNames[0];

                        for(int x=0; x<moduleNames.length; x++)
                        {
                                if(jMibOps.isExist(moduleNames[x]))
                                {
                                        loadFromJdbc(moduleNames[x], mibDir);
                                }
                        }
                        // In database mode the module named first in the directory's definitions
                        // is returned.
                        return jMibOps.getMibModule(moduleDefinedAsNameArray);
                }
        	resolveImports(mib.getName(),name);
        	if(jdbc) {
                MIBParser.reInitialize();
                mib = null;
        	}
		removeModules();

		// With multiple revisions the revision module is returned from here directly.
		if (isMultipleRevision()) {
			return getRevisionModule(mib);
		}
	}

      if(fl) {
                performanceLogging("loadMibModule(Applet, URL)", "MibOps",  System.currentTimeMillis() - ts);
      }
      if(db) {
		String  s = null;
		if (mib!=null) {
        	        s = mib.getName();
		}
                debugLogging("loadMibModule1", "MibOps",s);
      }
        // OID resolution and collection run only when a module is held.
        if (mib != null) {
        	resolveDefOID(mib);
			updateOIDString(mib);
		collectOids(mib);
        }
        String errStr = printErrorMessages();
        removeErrorModules();
		MIBParser.clearAll();
        if (!errStr.equals("")) {
                // Any collected error frees the loaded state before the exception is raised.
                free();
		throw new MibException(errStr);
        }

        return mib;
}     //End  loadMibModule

    /**
     * To load the Mib Module for the given mibName.
     * @param mibName module name for the corresponding mib file.
     * @return <CODE>MibModule</CODE> returns the MibModule object for the
     * specified mib module name.
     * @exception MibException is thrown if there are syntax errors or
     * unresolved imports in a Mib file.
     * @exception FileNotFoundException is thrown when the file is not
     * found.
     */
public MibModule loadMibModule(String mibName) throws MibException, IOException, FileNotFoundException {

	boolean fl = isPerformanceLog(1);
        boolean db = isDebugLog(1);

        long ts= fl? System.currentTimeMillis():0;

        if(db) {
                debugLogging("loadMibModule2", "MibOps",   
                new StringBuffer(SnmpUtils.getString("Input mib file is")).append(" : ").append(mibName).toString());
        }

        // Parsing into a database needs jMibOps set beforehand. Compiled loading does not check
        // it.
        if(justParse && jdbc) {
                if (jMibOps==null) {
                        throw new MibException("The JDBC parameters are not initialized.");
                }
        }

        MibModule mm = null;

        MIBParser.errMsgTable = new Hashtable();
        mm = loadModules(mibName);
        MibModule mibModule = null;
        
				// Post-validation covers every module loaded by this call, imports included, not
				// only the one returned.
				for (int i=0; i<loadedModules.size(); i++) {
                    					postValidation(((String)loadedModules.elementAt(i)));
				}
                if (!justParse)  {
                        createCMI();
		}
	if (mm != null) {
		resolveDefOID(mm);
		updateOIDString(mm);
	}

        String errStr = printErrorMessages();
        removeErrorModules();      
        // The list is reset before any error is thrown, so the next call starts empty even after a
        // failure.
        loadedModules = new Vector();
		MIBParser.clearAll();
        if (!errStr.equals("")) {
               	free();
		throw new MibException(errStr);
	}

        if(fl) {
                performanceLogging("loadMibModule(String)", "MibOps",  System.currentTimeMillis() - ts);
        }
        if(db) {
                debugLogging("loadMibModule2", "MibOps", "");
        }

	// Serialization runs when it is enabled and not loading from serialized mibs, or when loading
	// from serialized mibs with loadDirect set.
	if ((canSerialize && isSerializeMibs() && !isLoadFromSerializedMibs())
			|| (loadFromSerializedMibs && loadDirect)) {
		processSerialization(mm);
	}

        /*
         * collecting all the OIDs for all the modules
         */
        for(Enumeration e = modules.elements(); e.hasMoreElements();) {
                mibModule = (MibModule)e.nextElement();
                String key = mibModule.getName();
				// collectedModules keeps each module's OIDs from being collected twice across
				// calls.
				if (!collectedModules.contains(key)) {
					collectOids(mibModule);
				collectedModules.addElement(key);
				}
        }
        return mm;
}

}
