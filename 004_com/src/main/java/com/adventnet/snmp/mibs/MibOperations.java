/*
 * Loads MIB modules from source, compiled .cmi/.cds, serialized .ser, URL, class-path, applet or
 * JDBC sources into the modules table, keyed by module name. It also answers node, trap, syntax
 * and OID lookups and renders SNMP PDUs, varbinds and values as text. A load strips a marker
 * suffix that tells a top-level file from an import, finds the file over searchPathDir and
 * extensionName, and reads it. It then loads every module listed in globalImports the same way,
 * resolves imports, and runs checks whose errors end in MIBParser.errMsgTable and are thrown as
 * MibException. Route flags such as justParse, overWrite and jdbc must be set before loading;
 * collectOids fills allNodeList for numbered-OID lookups.
 */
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
import com.adventnet.snmp.mibs.mibparser.ParseException;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.snmp.snmp2.SnmpAPI;
import java.sql.Connection;
import java.sql.SQLException;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpIpv4Address;
import com.adventnet.snmp.snmp2.SnmpIpv6Address;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.utils.ListFilesFromAppletDir;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import com.adventnet.utils.LogManager;
import com.adventnet.snmp.mibs.mibparser.MIBWriter;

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

	/**
	 * Read at the end of loadMibModule(String), together with canSerialize and
	 * loadFromSerializedMibs, to decide whether processSerialization writes the loaded module to a
	 * .ser file.
	 */
	boolean serializeMibs=false;

	/**
	 * True means MIB source text is parsed on every load. False means compiled .cmi files, plus
	 * .cds files when descriptions are read, are read instead, or are created from the source when
	 * missing. setLoadFromCompiledMibs stores the inverse of its argument, and setLoadFromDatabase
	 * forces this back to true.
	 */
	boolean justParse=true;

	/**
	 * overWrite and overWriteCMI are set only by setOverwriteCMI, always to the same value.
	 * overWrite keeps getmodulenamedefinition off the compiled-file route and lets createCMI and
	 * loadCMIFromFile replace existing compiled files. overWriteCMI makes checkFileName refuse
	 * .cmi input and lets postValidation run its checks.
	 */
	boolean overWrite=false;
	boolean overWriteCMI=false;

	/**
	 * When true, getmodulenamedefinition looks for a .ser file beside the MIB file. If one exists,
	 * loadmibmodule deserializes it instead of parsing the source.
	 */
	boolean loadFromSerializedMibs=false; // by default false

	/**
	 * Set to true by loadCMIMultipleModules, and to false by loadFromFile and by the local-file
	 * fallback of loadFromCMI.
	 */
	boolean isLoadedFromApplURL=false;

	/**
	 * Set by the toByteString methods so the next plain SnmpString prints as hex bytes. getString
	 * clears it again when it uses it, and the DateAndTime and InetAddress branches of the private
	 * toString check it before falling back to text.
	 */
	boolean toBytes = false;

	/**
	 * When true, every compiled-module route also opens the matching .cds description stream, and
	 * the loaders close it together with the .cmi stream. When false the description stream stays
	 * null.
	 */
	boolean isDescRead=true;

	boolean throwFileNotFound=false;

	/**
	 * Recorded from the current file name by isEndsWithCMI. When true, the compiled-file loaders
	 * use the name as given instead of appending .cmi.
	 */
	boolean endsWithCMI=false;

	/**
	 * When true, nearly every lookup and load is delegated to jMibOps instead of the in-memory
	 * modules table; setLoadFromDatabase keeps it equal to database.
	 */
	boolean jdbc=false;

	/**
	 * Set by loadCMIFromFile after it has parsed a source file itself, so the .cds name it derived
	 * from the parsed module name is kept instead of being recomputed from the file name.
	 */
	boolean moduleParsed=false;

	/**
	 * Cleared when the compiled file had to be found under the module name defined inside the
	 * source, rather than under the source file name. loadCMIFromFile then reads the .cds file by
	 * moduleDefinition.
	 */
	boolean moduleFileNameMatch =true;

	boolean showImportedIndex = false;

	private boolean searching = false;

	/**
	 * Set by getFileName whenever a file is loaded without a marker suffix, that is, as a
	 * top-level file. It is one of the conditions for writing a .ser file after a load.
	 */
	boolean canSerialize = false;

	/**
	 * Value reported by isLoadFromDatabase; the jdbc flag mirrors it.
	 */
	boolean database = false;

	/**
	 * Set by loadFromApplet when a module came from the applet's class resources with no directory
	 * in its name. mibFileDir is then left empty instead of being taken from the URL.
	 */
	boolean loadedFromJar = false;

	/**
	 * Enables DISPLAY-HINT formatting in the private toString. It also makes getString print every
	 * plain SnmpString as hex bytes.
	 */
	boolean displayHintFlag = false;


	static boolean loggingFlag = false;

	/**
	 * Set by getmodulenamedefinition: false when a .ser or compiled stream was opened, true when
	 * the source itself was opened. loadmibmodule deserializes only when loadFromSerializedMibs is
	 * set and this is false, and it parses directly when this is true.
	 */
	boolean loadDirect = false;

	/**
	 * When true, an existing .ser file is ignored, the source is parsed, and loadMibModule(String)
	 * writes a new .ser file.
	 */
	boolean overWriteSer = false;

	/**
	 * Holds the value of the last InetAddressType node formatted by the private toString. It goes
	 * back to -1 after an IPv4, IPv6 or generic InetAddress value has been formatted.
	 */
	public int previoustype = -1;



	/**
	 * Comma-separated extensions, without dots, that are tried after the bare name.
	 * setExtensionName splits the list on commas and dots and puts the empty extension first, so
	 * the default gives {"", ".mib", ".txt", ".my", ".MIB"}.
	 */
	String extensionNames = "mib,txt,my,MIB";
	/**
	 * sfName reports the name of the last .ser file written. serializedFileName, when not blank,
	 * overrides the name processSerialization would derive.
	 */
	String sfName = "";


	String serializedFileName="";

	/**
	 * Directory, ending in a slash, from which the imports and compiled files of the current load
	 * are looked up. Most load steps overwrite it, so it only describes the file being handled at
	 * that moment.
	 */
	String mibFileDir = null;

	String mibFileName=null;



	/**
	 * Pipe-joined list built by setMibPath. Null means no user path; findFile then searches only
	 * the file's own directory and "./".
	 */
	String searchPath = null;

	/**
	 * Directory prefix plus the module name read from a source file. It is used to find a compiled
	 * file named after the module rather than after the source file.
	 */
	String moduleDefinition = null;
	String cdsFile = null;
	String cdsFileName = null;

	/**
	 * Space- or pipe-separated list of MIB files whose modules may be loaded again as separate
	 * revisions. An empty string turns revision handling off.
	 */
	String multipleRevision = "";
	/**
	 * Infix of renamed revision modules; getRevisionModuleName builds names such as
	 * IF-MIB-REVISION-2 from it.
	 */
	String revisionString = "-REVISION-";


	/**
	 * Labels passed to MIBParser.parseMibModule; null until addLabel is first called.
	 */
	Vector userLabel = null;

	/**
	* Path of the MIB file directory.
	*/
	Vector searchPathDir = null;

	/**
	 *  Contains the standard modules in the <CODE> MibModule </CODE>
	 */
	Vector standardNodes = null;

	/**
	 * Files already loaded as a separate revision. checkMultipleRevision adds each file once, so a
	 * file is renamed into a new revision at most once until it is unloaded.
	 */
	Vector revisionFileNames = new Vector();

	/**
	 * Cache filled by the first call of getMultipleRevisionModuleNames and returned unchanged
	 * afterwards while it is non-empty.
	 */
	Vector multipleRevisionModuleNames = new Vector();

	/**
	 * Rebuilt by every call of getModuleNameDefinition(String, boolean). getModuleNameDefinitions
	 * reads it right after its own call, so nothing may call getModuleNameDefinition between those
	 * two steps.
	 */
	Vector moduleNameVector = null;

	/**
	* Names of the modules loaded by the current call.
	*/
	Vector loadedModules = new Vector();

	/**
	 * Names of modules loaded through an import. postValidation applies the importsParsingLevel
	 * checks to these and the parsingLevel checks to all others; free() empties the list.
	 */
	Vector impModVect = new Vector();

	/**
	* Names of the modules whose OIDs are already collected.
	*/
	Vector collectedModules = new Vector();

	/**
	 * Built by setExtensionName: the empty extension at index 0, then each entry of extensionNames
	 * with a leading dot.
	 */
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

	 /**
	  * Compiled file last probed by getmodulenamedefinition or loadCMIFromFile. Its name also
	  * appears in the error message of loadCMIFromClassloader.
	  */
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

	/**
	 * debugPrint prints a message only when its level is at least this value and errMsg is set.
	 * setDebugMessageLevel changes it for every instance, since it is static.
	 */
	static int allowedLevel = SERIOUS_MESSAGES;




	/**
	*To custimize the parsing level
	*/
	public static final byte LENIENT = 0;
	/**
	 * Parsing levels for setParsingLevel and setImportsParsingLevel; getChecks turns a level into
	 * the array of check codes the parser runs. removeErrorModules treats a level below 1, that is
	 * LENIENT, as the one that tolerates non-critical errors.
	 */
	public static final byte NORMAL = 1;
	public static final byte SERIOUS = 2;
	public static final byte CRITICAL = 3;

	/**
	 * Created by initJdbcParams or setLoadFromDatabase; every jdbc branch in this class
	 * dereferences it.
	 */
	JdbcMibOperations jMibOps = null;

	/**
	 * Statement taken from jMibOps in initJdbcParams, or created from SnmpAPI's connection in
	 * setLoadFromDatabase.
	 */
	Statement stmt = null;

	/**
	 * setDatabaseName accepts only 1 (MYSQL) or 2 (ORACLE); any other value leaves this unchanged.
	 */
	byte dbType = MibOperations.MYSQL;

	/**
	 * Check level used for files loaded directly; importsParsingLevel, declared next, is used for
	 * files loaded as imports.
	 */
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

	/**
	 * This table and the err tables after it map a module or file name to concatenated records of
	 * the form #line#column#message, with the newest record first. callPutErrorMessages moves each
	 * table under its check code into MIBParser.errMsgTable, and free() replaces them all.
	 */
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


	/**
	 * Check codes used by the current parse. They are reset from parsingLevel or
	 * importsParsingLevel at the start of each load.
	 */
	byte[] checks;

	/**
	 * Codes removed by removeChecks, passed to MIBParser.parseMibModule along with checks.
	 */
	byte[] removedChecks;


	MibParserConstants mibParserConstants = null;

	Applet applet = null;


	/**
	 * isVersionOk reads the first two bytes of a compiled file into writerVer and compares them
	 * with readerVer; a mismatch is only logged.
	 */
	private byte[] writerVer = new byte[2];
	static final  byte[] readerVer = {0,1}; // Version 0.1
	/**
	 * When true, getString treats newline, tab and carriage return as printable, so strings
	 * containing them still print as text.
	 */
	private boolean ignoreSpecificControlCodes = true;

    boolean overWriteDataBase = false;

    /**
     * Scratch fields set by checkImpliedIndices for each index node it checks.
     */
    MibNode indxNode = null;
    LeafSyntax syntax = null;

    /**
     * Refreshed by getLoggerImpl on every logging check, so a logger registered later is picked
     * up.
     */
    private static SnmpLoggerImpl loggerImpl = null;

    /**
     * Maps each numbered OID string to its node across all loaded modules. collectOids fills it,
     * removeFromNodeList prunes it, and getNodeFromNumberedOID reads it; writes synchronize on the
     * table.
     */
    private Hashtable allNodeList = new Hashtable();


    /**
     * Adds an extension to the front of the list of mib file extensions.
     */
    public void setMibFileExtension(String ext) {
        // The new extension goes before the existing list, so it is tried right after the bare
        // name. For example, "smi" turns the default list into "smi,mib,txt,my,MIB". Clearing
        // extFlag makes the next setExtensionName rebuild extensionName.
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

		// errMsg is static, so this switches debug output for every instance, not only this one.
		errMsg=debug;
	}

	/**
	 * Constructor. Initialises the standard nodes, the roots, the syntaxes
	 * and the import resolver.
	 */
	public MibOperations() {

		// Root nodes, the generic syntaxes and the parser constants are created before any load;
		// the resolver receives this instance last, once those tables exist.
		stdNodes();
		initialiseEquivname();
		initialiseRoots();
		initialiseSyntaxes();
		mibParserConstants = new MibParserConstants();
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
		// Both names start out equal; processSerialization later replaces sfName with the name it
		// actually wrote.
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
			// justParse stores the opposite of the flag, since loading compiled mibs means not
			// parsing source.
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
		// Both fields receive the same value; their declarations describe what each one controls.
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
			// A null or empty path leaves the previous search path untouched.
			return ;
		}
		// Backslashes become slashes so that Windows and Unix paths compare the same way in
		// searchPathDir.
		path = path.replace('\\','/');
		// Each call replaces the previous path list rather than adding to it.
		searchPath = "";
		searchPathDir = new Vector();
		String t1 = "";
		// Delimiters are returned as tokens so that quotes can be paired; pipes and spaces
		// separate entries outside quotes.
		StringTokenizer st = new StringTokenizer(path,"\" |",true);
		while(st.hasMoreTokens()){
			t1=st.nextToken().trim();

			try{
				// A quote starts a quoted entry: the tokens up to the closing quote, spaces
				// included, are joined. For the input |"my mibs"| the tokens my, a space and mibs
				// give t1 = "my mibs". Two quotes in a row give an empty entry, which is skipped.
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
			// After an unterminated quote the NoSuchElementException is swallowed, and t1 keeps
			// the text gathered so far. Every real entry gets a trailing slash so that later code
			// can append a file name directly.
			if(!t1.equals("") && !t1.equals("|") && !t1.endsWith("/")){
				t1 = t1 + "/";
			}


			// Duplicate entries are dropped. searchPath gets a leading pipe per entry, so
			// C:\mibs|x gives "|C:/mibs/|x/" and searchPathDir {"C:/mibs/", "x/"}.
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
		// Only searchPath is cleared. searchPathDir keeps its entries, but findFile and
		// loadMibModule(Applet, String) rebuild it whenever searchPath is null.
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

          // The logging flags are read once per call; the timer starts only when performance
          // logging is on.
          boolean fl = isPerformanceLog(1);
          boolean db = isDebugLog(1);
          long ts= fl? System.currentTimeMillis():0;
          if(db) {
                debugLogging("loadMibModules1", "MibOps",  
                new StringBuffer(SnmpUtils.getString("Input mib file")).append(" : ").append(mibNames).toString());
          }

		// Null or blank input loads nothing and also skips removeModules.
		if (mibNames != null && !mibNames.trim().equals("")) {

			// Quotes, whitespace and pipes are delimiters and are returned as tokens so that
			// quoted names can be rebuilt.
			String delimeter = "\" \t\n\r|";

			StringTokenizer tokens =
			new StringTokenizer(mibNames,delimeter,true);

			// cnt counts delimiter tokens too. The quote handling below advances i for each extra
			// token it consumes, so the loop stays in step with the tokenizer.
			int cnt = tokens.countTokens();

			int moduleCnt = 0;
			String fileName;

			for (int i = 0; i < cnt; i++) {
                		fileName = tokens.nextToken();

				// A quoted name is the concatenation of the tokens up to the next quote, embedded
				// spaces included; an empty pair of quotes is skipped. A missing closing quote
				// raises FileNotFoundException and clears globalImports.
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
						StringBuffer buffer = new StringBuffer(SnmpUtils.getString("Error parsing quoted filename")).append(" ").append(ex);
						if(db) {
                					debugLogging("loadMibModules1", "MibOps",  buffer.toString());
          					}
						globalImports = null;
						throw new FileNotFoundException (buffer.toString());
					}
				}

				// Single delimiter tokens are skipped; indexOf finds them because each is one
				// character of delimeter.
				if (delimeter.indexOf(fileName) < 0) {
					mibFileName = fileName;
					// Every name after the first gets the @*$#& suffix. getFileName strips that
					// suffix without creating a fresh globalImports table, so only the first file
					// starts a new import set and sets canSerialize.
					if(moduleCnt>0) {
						loadMibModule(fileName+"@*$#&");
					} else {
						loadMibModule(fileName);
					}
					moduleCnt++;
				}
			}
			// removeModules runs once, after all names are loaded, so modules without root nodes,
			// TCs or traps stay in the table while the remaining files load.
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

		// checkFileName trims the list and throws for a .cmi name in parse mode or a .cds name in
		// compiled mode. A null or blank list skips the whole body.
		if (checkFileName(mibNames) != null) {
			// A fresh error table per call, so the report thrown below covers only this call.
			MIBParser.errMsgTable = new Hashtable();
			if (jdbc) {
				jMibOps.tableHash.clear();
			}
			setExtensionName();
			// A list ending in the import suffix was itself requested as an import, and the suffix
			// is cut off. Otherwise a new globalImports table starts the import set for this list.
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

				// With overwriting on, the module defined by each token is dropped from the
				// database first, so it is parsed again.
				if (jdbc && overWriteDataBase) {
					String moduleName = getModuleNameDefinition(fileName);
					jMibOps.unloadMibModule(moduleName);
				}

				// Without overwriting, a module already stored in the database is loaded from
				// there and the file is not parsed.
				if (jdbc && delimeter.indexOf(fileName) < 0) {
					String moduleName = getModuleNameDefinition(fileName);
					if (!overWriteDataBase && jMibOps.isExist(moduleName)) {
						loadFromJdbc(moduleName, fileName);
						continue;
					}
				}

				if (delimeter.indexOf(fileName) < 0) {
					// i counts tokens, delimiters included, so only a name that is the very first
					// token is loaded without the suffix; every later name keeps the current
					// globalImports.
					if (i > 0) {
						loadMibModule(applet, fileName+"@*$#&");
					} else {
						loadMibModule(applet, fileName);
					}
				}
			}
			// Errors of every file are reported together: modules with errors are unloaded, parser
			// state is cleared, and one MibException carries the whole report.
			String errStr = printErrorMessages();
			removeErrorModules();
			MIBParser.clearAll();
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

	// In compiled mode a .cds URL cannot be loaded on its own; it is read only next to its .cmi
	// file.
	if (!justParse)
	    if ((urlValue.endsWith(".cds") || urlValue.endsWith(".CDS"))) {
                if(db) {
                        debugLogging("loadMibModule1", "MibOps",  SnmpUtils.getString("Error loading the .cds file"));
                }
	    	throw new MibException(SnmpUtils.getString("The .cds file could not be loaded."));
		}

	setExtensionName();
	MIBParser.errMsgTable = new Hashtable();

	// Top-level checks apply by default; an import URL switches to importsParsingLevel below.
	checks = getChecks(parsingLevel);

	// An import URL loses its suffix, and in compiled mode .cmi is appended, so ".../IF-MIB"
	// followed by the suffix opens ".../IF-MIB.cmi". name then holds the module name taken from
	// the path.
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
		// A top-level URL starts a new import set.
		globalImports = new Hashtable(1);
	}
	InputStream is = url.openStream();
	InputStream dis = null;
	if (!justParse) {
            // The .cds name replaces a trailing cmi with cds, or else appends .cds: "h/IF-MIB.cmi"
            // gives "h/IF-MIB.cds", and "h/IF-MIB" also gives "h/IF-MIB.cds".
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
	// Directory of the URL, with its trailing slash. It is used to find imports and, in JDBC mode,
	// to list the modules defined there.
	String mibDir = urls.substring(0,urls.lastIndexOf("/")+1);
	mibFileDir = mibDir;
	// Parse mode builds the module from the source stream. Compiled mode goes through loadModule,
	// which returns a module already in the table when name is set.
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

	// The MIBS_DIR applet parameter, when present, overrides the directory from which imports are
	// fetched.
	appletCodebase = applet.getParameter("MIBS_DIR");
	if(appletCodebase != null) {
		mibFileDir = appletCodebase;
		if(!mibFileDir.endsWith("/"))
			mibFileDir = mibFileDir + "/";
	}
	// Imports are loaded before resolution, so every module named in globalImports is in the table
	// when resolveImports runs.
	loadImports(applet);
	// In JDBC mode every module name read from the directory that exists in the database is loaded
	// from there, and the first one is returned without further processing here.
	if (jdbc)
                {
                        if(overWriteDataBase)
                        {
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
                        return jMibOps.getMibModule(moduleDefinedAsNameArray);
                }
        	// name is null for a top-level URL, which makes resolveImports run one extra full
        	// resolution pass.
        	resolveImports(mib.getName(),name);
        	if(jdbc) {
                MIBParser.reInitialize();
                mib = null;
        	}
		removeModules();

		// A file listed for multiple revisions is renamed into a new revision module before it is
		// returned.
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
        // Default OIDs, macro OID strings and the OID index all look up nodes, so they are filled
        // only after imports have been resolved.
        if (mib != null) {
        	resolveDefOID(mib);
			updateOIDString(mib);
		collectOids(mib);
        }
        // Any collected error unloads the failing modules, resets the error tables through free(),
        // and is thrown as one MibException.
        String errStr = printErrorMessages();
        removeErrorModules();
		MIBParser.clearAll();
        if (!errStr.equals("")) {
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

        // Parse mode with JDBC needs initJdbcParams or setLoadFromDatabase to have created jMibOps
        // first.
        if(justParse && jdbc) {
                if (jMibOps==null) {
                        throw new MibException("The JDBC parameters are not initialized.");
                }
        }

        MibModule mm = null;

        // The error table is replaced per call, so the report covers only this load and the
        // imports it triggers.
        MIBParser.errMsgTable = new Hashtable();
        // loadModules finds, reads and parses the file and, through loadImports, each missing
        // import, adding every module name it touches to loadedModules.
        mm = loadModules(mibName);
        MibModule mibModule = null;
        
				// The checks run only after all modules of this call are present, because several
				// of them look up nodes and modules by name. Each module gets either the import
				// check set or the top-level check set.
				for (int i=0; i<loadedModules.size(); i++) {
                    					postValidation(((String)loadedModules.elementAt(i)));
				}
                // Compiled mode writes .cmi/.cds files for the parsed modules that have no errors.
                if (!justParse)  {
                        createCMI();
		}
	if (mm != null) {
		resolveDefOID(mm);
		updateOIDString(mm);
	}

        String errStr = printErrorMessages();
        // If any module is removed for errors, every module in loadedModules is unloaded too, so a
        // failed load leaves none of its modules behind.
        removeErrorModules();      
        // Reset before the throw below, so the next call starts with an empty list.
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

	// A .ser file is written either after a top-level parse with serializing on, or when
	// serialized loading found no .ser file and parsed the source instead.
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
				// collectedModules keeps modules whose OIDs are already in allNodeList from being
				// walked again; removeFromNodeList takes a module out of it when the module is
				// unloaded.
				if (!collectedModules.contains(key)) {
					collectOids(mibModule);
				collectedModules.addElement(key);
				}
        }
        return mm;
}


    /**
     * This method parses the mib files named in the given string and creates
     * compiled mibs for them. The names may be files or directories, separated
     * by blanks or '|', and may be quoted.
     *
     * @param input
     *            locations of the mibfiles which are to be compiled
     * @throws com.adventnet.snmp.mibs.MibException
     *             if a module is not parsed correctly or a cmi or cds file is
     *             given
     * @throws FileNotFoundException
     *             if a quoted filename cannot be parsed.
     */
    public void createCompiledMibs(String input) throws MibException,
            IOException, FileNotFoundException {

        boolean log = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;

        if (log) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("createCompiledMibs", "MibOps", SnmpUtils
                    .getString("Input mib file")
                    + " : " + input);
        }

        // Only the ends are trimmed; the delimiters below split the rest.
        if (input != null) {
            input = input.trim();
        }

        String delim = "\" \t\n\r|";

        StringTokenizer st = new StringTokenizer(input, delim, true);

        String name;
        int numtokens = st.countTokens();
        for (int i = 0; i < numtokens; i++) {
            name = st.nextToken();
            // Quoted names are rebuilt from the tokens up to the closing quote, keeping spaces. An
            // empty pair is skipped, and an unclosed quote raises FileNotFoundException.
            if (name.equals("\"")) {
                try {
                    name = "";
                    String quotename = st.nextToken();
                    i++;

                    if (!quotename.equals("\"")) {
                        while (true) {
                            name = name + quotename;
                            quotename = st.nextToken();
                            i++;

                            if (quotename.equals("\"")) {
                                break;
                            }
                        }
                    } else {
                        continue;
                    }
                } catch (Exception ex) {
                    if (dbg) {
                        debugLogging("createCompiledMibs", "MibOps", SnmpUtils
                                .getString("Error parsing the quoted filename"));
                    }

                    globalImports = null;
                    throw new FileNotFoundException(SnmpUtils
                            .getString("Error parsing quoted filename :")
                            + " " + ex);
                }
            }

            if (delim.indexOf(name) >= 0) {
                continue;
            } else {

                try {
                    // A trailing slash or backslash is dropped so that the name refers to the
                    // directory itself.
                    if (name.endsWith("\\") || name.endsWith("/")) {
                        name = name.substring(0, name.length() - 1);
                    }

                    File f = new File(name);

                    // For a directory, every entry except existing .cmi and .cds files is handed
                    // to MIBParser.parseMibModule; a single ParseException stops the whole run.
                    if (f.isDirectory()) {
                        String dir = f.getPath();

                        String files[] = f.list();
                        for (int j = 0; j < files.length; j++) {
                            String fname = dir + "/" + files[j];

                            if (fname.endsWith(".cmi")
                                    || fname.endsWith(".CMI")
                                    || fname.endsWith(".cds")
                                    || fname.endsWith(".CDS")) {
                                continue;
                            }

                            MIBParser.parseMibModule(fname, userLabel, true,
                                    checks, removedChecks, this);
                        }
                    }
                    else {
                        // A single compiled or description file cannot be compiled again, so
                        // naming one is an error.
                        if (name.endsWith(".cmi") || name.endsWith(".CMI")) {
                            if (dbg) {
                                debugLogging("createCompiledMibs", "MibOps",
                                        SnmpUtils
                                                .getString("Cannot compile the cmi file"));
                            }

                            throw new MibException(SnmpUtils
                                    .getString("cmi file cannot be compiled"));
                        } else if (name.endsWith(".cds") || name.endsWith(".CDS")) {
                            if (dbg) {
                                debugLogging("createCompiledMibs", "MibOps",
                                    SnmpUtils.getString("Error parsing the quoted filename"));
                            }

                            throw new MibException(SnmpUtils.getString("cds file cannot be compiled"));
                        }

                        MIBParser.parseMibModule(name, userLabel, true, checks,
                                removedChecks, this);
                    }
                } catch (ParseException pe) {
                    if (dbg) {
                        debugLogging("createCompiledMibs", "MibOps",
                                SnmpUtils.getString("Error in creating compiled mibs"));
                    }

                    // A parse error clears globalImports and surfaces as MibException carrying the
                    // parser's message.
                    globalImports = null;
                    throw new MibException (pe.getMessage());
                }
            }
        }

        if (log) {
            performanceLogging("createCompiledMibs(String)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            debugLogging("createCompiledMibs", "MibOps", "");
        }
    }

    /**
     * This method returns the mib module, if the module has already been read
     * and stored in memory (MibOperations' internal structures). If data is
     * stored in database, then the objects are fetched from the database
     *
     * @param name
     *            the name of the mib module, using which to query for the mib
     *            module
     * @return the MibModule object if found, else null
     */
    public MibModule getMibModule(String name) {
        MibModule module = null;

        if (name != null) {
            if (jdbc) {
                module = jMibOps.getMibModule(name);
            } else {
                // In memory mode only a module whose imports are resolved is returned; an
                // unresolved module counts as absent.
                MibModule m = (MibModule) modules.get(name);

                if ((m != null) && (m.isResolved())) {
                    module = m;
                }
            }
        }

        return module;
    }

    /**
     * This method accesses the mibfile and returns its corresponding mib module
     * name.
     *
     * @param arg
     *            absolute path of the mibfile.
     * @return String MibModule name for the mibfile, if found else null
     * @exception com.adventnet.snmp.mibs.MibException
     *                if the module is not parsed correctly
     * @exception FileNotFoundException
     *                if the mibfile is not found.
     */
    public String getModuleNameDefinition(String arg) throws
        com.adventnet.snmp.mibs.MibException,
        IOException,
        FileNotFoundException {

        return getModuleNameDefinition(arg, false);
    }

    /*
     * Returns the first module name defined at the given mib location. When
     * more is true, all module names found are collected in moduleNameVector.
     */
    synchronized String getModuleNameDefinition(String arg, boolean more) throws
        com.adventnet.snmp.mibs.MibException,
        IOException,
        FileNotFoundException {

        boolean dbg = isDebugLog(1);

        String modname = null;
        // moduleNameVector is rebuilt on every call, including calls that return early below, so
        // it always reflects the last call.
        moduleNameVector = new Vector();

        if ((arg == null) || arg.equals("")) {
            return modname;
        }

        arg = arg.replace('\\', '/');

        // In JDBC mode without overwriting, a bare word with no slash, backslash or dot is taken
        // to be a module name and is returned as is.
        if (jdbc && (!overWriteDataBase)) {
                if ((arg.indexOf("/") == -1)
                    && (arg.indexOf("\\") == -1)
                    && (arg.indexOf(".") == -1)) {

                    modname = arg;

                    return modname;
                }
        }

        if (arg.startsWith("\"") && arg.endsWith("\"")) {
            arg = arg.substring(1, arg.length() - 1);
        }

        // Derived names: for "mibs/IF-MIB.my", mibfile is "mibs/IF-MIB.my.cmi", modpath is "mibs"
        // and modstring is "IF-MIB". Without a slash, modpath stays "./".
        String mibfile = new String(arg);
        String modpath = "./";
        String modstring = new String(arg);
        URL url = null;

        if (!mibfile.endsWith(".cmi")) {
            mibfile = mibfile + ".cmi";
        }

        int index = arg.lastIndexOf("/");

        if (index != -1) {
            modstring = arg.substring(index + 1, arg.length());
            modpath = arg.substring(0, index);
        }

        index = modstring.indexOf(".");

        if (index != -1) {
            modstring = modstring.substring(0, index);
        }

        InputStream fis = null;
        Object str = null;
        Object br = null;

        // In compiled mode, when not overwriting, an http location first probes the .cmi URL. If
        // it answers 200, the name comes from the file name, corrected for case by
        // getCorrectModuleName, without reading any content.
        if (arg.indexOf("http://") >= 0) {
            if (!justParse && !overWriteCMI) {
                try {
                    URL u = new URL(mibfile);
                    HttpURLConnection itst = (HttpURLConnection) u
                            .openConnection();

                    if (validateUrl(itst)) {
                        itst.getInputStream();
                        str = getCorrectModuleName(modpath, modstring);
                        return (String) str;
                    }
                } catch (Exception ex) {
                }
            }

            // Otherwise the source itself is opened; an http source must answer 200 or
            // FileNotFoundException is thrown.
            url = new URL(arg);
            if (url.getProtocol().equalsIgnoreCase("http")) {

                HttpURLConnection itst = (HttpURLConnection) url
                        .openConnection();

                if (!validateUrl(itst)) {
                    if (dbg) {
                        debugLogging("getModNameDefn", "MibOps", SnmpUtils
                                .getString("Could not find the file"));
                    }

                    throw new FileNotFoundException(arg);
                }
                fis = itst.getInputStream();
            }
            else {
                fis = url.openStream();
            }
        } else {
            // For other names the class path is tried first. getClassLoader() returns null for
            // classes of the bootstrap loader, and the resulting NullPointerException switches to
            // the system class loader.
            try {
                if (!justParse && !overWriteCMI) {
                    try {
                        if (getClass().getClassLoader().getResource(mibfile) != null) {
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        }
                    } catch (Exception ex) {
                    }
                }

                url = getClass().getClassLoader().getResource(arg);
            } catch (NullPointerException npe) {
                if (!justParse && !overWriteCMI) {
                    try {
                        if (ClassLoader.getSystemResource(mibfile) != null) {
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        }
                    } catch (Exception ex) {
                    }
                }

                url = ClassLoader.getSystemResource(arg);
            }

            // Fallbacks in order: the name as a URL, then a plain file. In compiled mode an
            // existing local .cmi file again returns the name from the file name without reading
            // it.
            if (url == null) {
                try {
                    url = new URL(arg);
                    fis = url.openStream();
                } catch (Exception ex) {
                }
            }

            if (url != null) {
                fis = url.openStream();
            }

            if (fis == null) {
                try {
                    fis = (new URL(arg)).openStream();
                } catch (Exception ex) {
                }
            }

            if (fis == null) {
                try {
                    if (!justParse && !overWriteCMI) {
                        try {
                            new FileInputStream(mibfile);
                            str = getCorrectModuleName(modpath, modstring);
                            return (String) str;
                        } catch (Exception ex) {
                        }
                    }

                    fis = new FileInputStream(arg);
                } catch (FileNotFoundException fnf) {
                    if (dbg) {
                        debugLogging("getModNameDefn", "MibOps", SnmpUtils
                                .getString(" Could not find the file"));
                    }

                    throw new FileNotFoundException(arg);
                }
            }
        }

        // A compiled file stores the module name right after its two version bytes, so it is read
        // directly. A .cds file holds no name and gives null.
        if (arg.endsWith(".cmi") || arg.endsWith(".CMI")) {
            DataInputStream dobj = new DataInputStream(fis);
            if (!isVersionOk(dobj, null)) {
                return null;
            }

            modname = readInitialisers(dobj);

            dobj.close();

            return modname;
        } else if (arg.endsWith(".cds") || arg.endsWith(".CDS")) {
            return null;
        }

        // Source text is scanned line by line with comments removed, collecting the names that
        // precede each DEFINITIONS keyword.
        br = new BufferedReader(new InputStreamReader(fis));

        String tos = null;
        StringBuffer modrel = new StringBuffer();
        int initial = 1;
        int present = -1;
        int modDefnCount = 0;

        while ((tos = ((BufferedReader) br).readLine()) != null) {
            tos = skipComments(tos);
            tos = tos.trim();

            if (tos.length() == 0) {
                continue;
            }

            int modprevious = tos.indexOf("DEFINITIONS");

            // present ends as the index of an END that stands alone, bounded by spaces or the line
            // ends. A match glued to other characters, as in ENDS or SEND, is skipped by searching
            // again four characters on; -1 means there is none.
            present = tos.indexOf("END");

            if (present != -1) {
                do {
                    if (((present != 0) && tos.charAt(present - 1) != ' ')
                            || (((present + 3) != tos.length()) && tos
                                    .charAt(present + 3) != ' ')) {

                        present = tos.indexOf("END", present + 4);
                        if (present == -1) {
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }

            // While no name has been found, each line without DEFINITIONS is counted; after 300
            // such lines the scan stops and the file yields no name.
            if (moduleNameVector.isEmpty() && (modprevious == -1)) {
                if (++modDefnCount == 300) {
                    break;
                }
            }

            // modrel holds the text since the last module start, so a name on the line before
            // DEFINITIONS is joined to it: "IF-MIB" then "DEFINITIONS ::= BEGIN" give
            // "IF-MIBDEFINITIONS ::= BEGIN", whose text before DEFINITIONS is IF-MIB.
            if (modprevious != -1) {
                modrel.append(tos);
                tos = modrel.toString();

                String modname2 = tos.substring(0, tos.indexOf("DEFINITIONS"));

                // Text carried over from the END of a previous module is cut off after "END ".
                index = modname2.indexOf("END ");

                if (index != -1) {
                    modname2 = modname2.substring(index + 4);
                }

                // An OID value written before DEFINITIONS, as in "X { iso 3 } DEFINITIONS", is
                // removed by keeping only the text before the opening brace.
                index = modname2.indexOf("{");
                int index1 = modname2.indexOf("}");

                if ((index != -1) && (index1 != -1)) {
                    modname2 = modname2.substring(0, index);
                }

                moduleNameVector.addElement(modname2.trim());
                modrel = new StringBuffer();

                // After a module name, lines are ignored until a standalone END; the text after
                // that END starts the collection for the next module.
                initial = 0;
            }
            else if (initial != 0) {
                modrel.append(tos);
            }
            else if (present != -1) {
                modrel.append(tos.substring(present + 3));
                initial = 1;
            }

            // With more false the scan stops at the first name; with more true every module in the
            // file is listed.
            if ((more == false)
                && (moduleNameVector.isEmpty() == false)) {

                break;
            }
        }

        if (moduleNameVector.isEmpty() == false) {
            ((BufferedReader) br).close();

            return (String) moduleNameVector.elementAt(0);
        } else {
            ((BufferedReader) br).close();

            return null;
        }
    }

    /**
     * This method is used to remove the comments from the specified string.
     */
    private String skipComments(String input) {
        // An ASN.1 comment runs from -- to the next -- or to the end of the line. Each removed
        // comment leaves a space behind: "a -- c -- b" becomes "a   b".
        int firstindex = input.indexOf("--");

        if (firstindex == -1) {
            return input;
        }

        int secondindex = -2;

        StringBuffer sbuf = new StringBuffer();

        do {
            sbuf.append(input.substring(secondindex + 2, firstindex)).append(
                    " ");

            secondindex = input.indexOf("--", firstindex + 2);

            if (secondindex == -1) {
                break;
            }
            firstindex = input.indexOf("--", secondindex + 2);

            if (firstindex == -1) {
                sbuf.append(input.substring(secondindex + 2));
                break;
            }
        } while (true);

        return sbuf.toString();
    }

    /**
     * This method returns the mib module which is associated with the specified
     * MibNode object. If no mib module is found for the given MibNode object,
     * then null is returned.
     *
     * @param node
     *            the MibNode for which the mib module is queried
     * @return the MibModule object if found, else null
     */
    public MibModule getMibModule(MibNode node) {
        MibModule module = null;

        // The module is found through the node's module name, in the database or in memory.
        if (node != null) {
            if (jdbc) {
                module = jMibOps.getMibModule(node.getModuleName());
            } else {
                module = getMibModule(node.getModuleName());
            }
        }

        return module;
    }

    /**
     * This method returns all the MibModules stored by the MibOperations
     * object. If the MibModules are stored in Database, then then MibModules
     * are retrieved from the database and they are returned.
     *
     * @return all MibModule objects stored in a MibOperations object.
     *
     */
    public Enumeration getMibModules() {
        Enumeration en = null;

        if (jdbc) {
            en = jMibOps.getMibModules();
        } else {
            en = modules.elements();
        }

        return en;
    }

    /*
     * Sets the level of debug messages.
     */
    public static void setDebugMessageLevel(int level) {
        // The level is static and applies to debugPrint on every instance.
        allowedLevel = level;
    }

    /**
     * This method is used to create a SnmpVarBind object from the specified OID
     * string, array of index value strings, and value string.
     *
     * @param varName
     *            string value of the OID for which the variable binding is
     *            desired.
     * @param indexValues
     *            string value of the index values
     * @param value
     *            string value of the value for the OID
     * @return the SnmpVarBind object if successfully created, else null
     * @throws IllegalArgumentException
     *             if the number of indexvalues and indexes are different or
     *             incorrect OID name is passed.
     * @throws SnmpException
     *             if given OID does not exist or indexvalues are not formatted
     *             correctly
     */
    public SnmpVarBind createVariableBinding(String varName,
            String indexValues[], String value) throws
        IllegalArgumentException,
        SnmpException {

        long time = 0;
        // Here dbg holds the performance flag and log holds the debug flag.
        boolean dbg = isPerformanceLog(1);
        boolean log = isDebugLog(1);

        if (dbg) {
            time = System.currentTimeMillis();
        }

        if (log) {
            String idVal = "";

            for (int j = 0; indexValues != null && j < indexValues.length; j++) {
                idVal = idVal + indexValues[j] + ",";
            }

            // drop the trailing separator
            if (idVal.length() > 0) {
                idVal = idVal.substring(0, idVal.length() - 1);
            }

            debugLogging("createVarBind", "MibOps",
                    (SnmpUtils.getString("varName") + " : " + varName + " "
                            + "indexes" + " : " + idVal + " " + "Value is")
                            + " : " + value);
        }

        Vector indexes = null;

        // getNode throws IllegalArgumentException for an unknown name or OID and for a node with
        // no syntax, so only leaf objects get this far.
        MibNode node = getNode(varName);
        indexes = node.getIndexes(this);

        Vector indexvalues = new Vector();

        if (indexes != null) {
            // A table column needs exactly one value per index, and each value is converted by its
            // index node's own syntax. For a column indexed by one integer, indexValues {"3"}
            // yields one index variable from that integer syntax.
            if ((indexValues == null) || (indexValues.length != indexes.size())) {
                if (log) {
                    debugLogging("createVarBind", "MibOps",
                            " Incorrect number of index values ");
                }

                throw new IllegalArgumentException(SnmpUtils
                        .getString("Incorrect number of Index values. OID:")
                        + " " + varName);
            }

            for (int j = 0; j < indexValues.length; j++) {
                indexvalues.addElement(((MibNode) indexes.elementAt(j))
                        .getSyntax().createVariable(indexValues[j]));
            }
        } else if (node.isScalar() == true) {
            // A scalar needs no index: its instance is the numbered OID followed by .0, and the
            // value is converted by the node's syntax.
            SnmpOID oid = new SnmpOID(node.getNumberedOIDString() + ".0");
            SnmpVar snmpVar = node.getSyntax().createVariable(value);

            return new SnmpVarBind(oid, snmpVar);
        }

        // For a column, a null value leaves the variable null; node.createSnmpVarBind joins the
        // index variables with the value.
        SnmpVar snpVar = null;

        if (value != null) {
            snpVar = node.getSyntax().createVariable(value);
        }

        SnmpVarBind vb = node.createSnmpVarBind(indexvalues, snpVar, indexes);

        if (dbg) {
            performanceLogging("createVariableBinding(String, String[], String)", "MibOps"
                    , (System.currentTimeMillis() - time));
        }

        if (log) {
            String vbStr = null;

            if (vb != null) {
                vbStr = vb.toString();
            }

            debugLogging("createVarBind", "MibOps", vbStr);
        }

        return vb;
    }

    /**
     * This method returns the SnmpOID object for the given OID string. The
     * SnmpOID is taken from the database when one is used, else from the
     * loaded mib modules.
     *
     * @param oidValue
     *            string OID value, for which the SnmpOID object is desired
     * @return the SnmpOID object, if found, else null
     */
    public SnmpOID getSnmpOID(String oidValue) {

        long log = 0;
        // dbg holds the performance flag and logDbg the debug flag.
        boolean dbg = isPerformanceLog(1);
        boolean logDbg = isDebugLog(1);

        if (dbg) {
            log = System.currentTimeMillis();
        }

        if (logDbg) {
            debugLogging("getSnmpOID1", "MibOps", SnmpUtils
                    .getString("Input string")
                    + " : " + oidValue);
        }

        SnmpOID soid = null;

        if ((oidValue != null) && (!oidValue.equals(""))) {
            if (jdbc) {
                soid = jMibOps.getSnmpOID(oidValue);
            } else {
                // In memory mode the string may mix a name with numeric arcs; getSnmpOid resolves
                // it against all loaded modules.
                soid = getSnmpOid(oidValue, null);
            }
        }

        if (dbg) {
            performanceLogging("getSnmpOID(String)", "MibOps",
                    (System.currentTimeMillis() - log));
        }

        if (logDbg) {
            String s = null;

            if (soid != null) {
                s = soid.toString();
            }

            debugLogging("getSnmpOID1", "MibOps", s);
        }

        return soid;
    }

    /**
     * This method returns the LeafSyntax of the node at the given oid together
     * with the syntaxes of the textual conventions it is based on.
     *
     * @param numOID
     *            the oid object
     * @return the Vector of LeafSyntax objects, empty if no syntax is found
     */
    public Vector getTCList(SnmpOID numOID) {
        // The result starts with the node's own syntax, followed by the syntax each textual
        // convention is built on, down to a base type. An OID with no node gives an empty vector.
        Vector v = new Vector();

        boolean isBaseTC = false;
        LeafSyntax syntax = getLeafSyntax(numOID);

        MibTC tc = null;

        if (syntax != null) {
            v.addElement(syntax);

            MibNode eNode = getMibNode(numOID);
            MibModule mib = getMibModule(eNode);

            while (!isBaseTC) {
                try {
                    // getSyntaxByName may return a plain LeafSyntax from the generic table; the
                    // cast then fails, and the module's own TC list is asked instead.
                    tc = (MibTC) getSyntaxByName(syntax.getName());

                    if (tc != null) {
                        syntax = tc.getSyntax();

                        v.add(syntax);
                    } else {
                        isBaseTC = true;
                    }
                } catch (ClassCastException e) {
                    tc = mib.getMibTC(syntax.getName());

                    if (tc == null) {
                        isBaseTC = true;

                        // Finding no further TC ends the walk; for a DisplayString the underlying
                        // syntax is still appended.
                        if (syntax.getName() == "DisplayString") {
                            v.add(syntax.getSyntax());
                        }
                    }

                    if (tc != null && tc.getSyntax() != null) {
                        syntax = tc.getSyntax();

                        v.add(syntax);
                    }
                }
            }
        }

        return v;
    }

    /**
     * This method is used to get the LeafSyntax of a MibNode. The MibNode is
     * similar to the SnmpOID object
     *
     * @param numOID
     *            the oid object
     * @return the Leafsyntax if found, else null
     */
    public LeafSyntax getLeafSyntax(SnmpOID numOID) {

        boolean measureTime = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;
        if (measureTime) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("getLeafSyntax", "MibOps", SnmpUtils
                    .getString("Input OID") + " : " + numOID);
        }

        LeafSyntax lfSyntax = null;
        // null when no node covers the OID.
        MibNode mibNode = getMibNode(numOID);

        if (mibNode != null) {
            lfSyntax = mibNode.getSyntax();
        }

        if (measureTime) {
            performanceLogging("getLeafSyntax(SnmpOID)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            debugLogging("getLeafSyntax", "MibOps", SnmpUtils
                    .getString("The LeafSyntax") + " : " + ((lfSyntax != null) ? lfSyntax.toString() : null));
        }

        return lfSyntax;
    }

    /**
     * Checks if an oid exists. This method is similar to the
     * getMibNode(SnmpOID oid). The MibNode is similar to the SnmpOID object.
     *
     * @param arg
     *            oid to be checked vector
     * @return the MibNode if found, else null
     */
    public MibNode getMibNode(Vector arg) {
        boolean measureTime = isPerformanceLog(1);
        boolean dbg = isDebugLog(1);

        long time = 0;

        if (measureTime) {
            time = System.currentTimeMillis();
        }

        if (dbg) {
            debugLogging("getMibNodeVect", "MibOps", SnmpUtils
                    .getString("The input Vector") + " : " + arg);
        }

        MibNode mibNode = null;

        if (arg != null) {
            if (!jdbc) {
                MibModule module = null;
                // Modules are asked in Hashtable order and the first match wins, so when two
                // modules hold the same node the result depends on that order.
                Enumeration e = modules.elements();

                while (e.hasMoreElements()) {
                    module = (MibModule) e.nextElement();

                    mibNode = module.getMibNode(arg);

                    if (mibNode != null) {
                        break;
                    }
                }
            }
            else {
                mibNode = jMibOps.getMibNode(arg);
            }
        }

        if (measureTime) {
            performanceLogging("getMibNode(Vector)", "MibOps",
                    (System.currentTimeMillis() - time));
        }

        if (dbg) {
            String mibStr = null;

            if (mibNode != null) {
                mibStr = mibNode.toString();
            }

            debugLogging("getMibNodeVect", "MibOps", mibStr);
        }

        return mibNode;
    }



	public String varBindsToString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "varBindsToStr", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		String out = null;

		// A null PDU gives null rather than an empty string.
		if ( pdu != null )
		{
			StringBuffer sb = new StringBuffer();

			sb.append( SnmpUtils.getString( "SNMP PDU Variable Bindings:" ) + " \n" );

			// Each binding becomes a two-line block from toTagString: the object ID, then the type
			// and the value.
			for( Enumeration e = pdu.getVariableBindings().elements(); e
					.hasMoreElements(); )
			{
				SnmpVarBind vb = (SnmpVarBind) e.nextElement();

				sb.append( toTagString( vb ) );
			} // end of for ()

			out = sb.toString();
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "varBindsToString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "varBindsToStr", "MibOps", out );
		}

		return out;
	}


	public String getErrorString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getErrStr", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		StringBuffer sb = new StringBuffer();

		// With no overall error, only a PDU whose version value is 1 has its bindings scanned;
		// each binding with a non-zero error index adds one line with that code's text and the
		// binding itself.
		if ( pdu.getErrstat() == 0 )
		{
			// version value 1 carries per-varbind error indications
			if ( pdu.getVersion() == 1 )
			{
				for( Enumeration e = pdu.getVariableBindings().elements();
					 e.hasMoreElements(); )
				{
					int count = 0;
					SnmpVarBind varBind = (SnmpVarBind)e.nextElement();

					if (( count = varBind.getErrindex() ) != 0 )
					{
						sb.append( SnmpUtils.getString( "Error Indication in response:" ) + " " +
						  			SnmpException.exceptionString( ( byte )count ) );

						sb.append( toString( varBind ) );

						sb.append( "\n" );
					} // end of if ()
				} // end of for ()
			} // end of if ()
		}
		else
		{
			sb.append( "Error Status: " +
					   SnmpException.exceptionString( pdu.getErrstat() ) + "\n" );

			sb.append( "Error Index: " + pdu.getErrindex() + "\n" );

			// The error index is 1-based: index 2 names the OID of the second binding, which is
			// fetched at position 1.
			if ( pdu.getErrindex() > 0 )
			{
				sb.append( SnmpUtils.getString( "Errored Object ID:" ) + " " +
						   toString( pdu.getObjectID( pdu.getErrindex() - 1 ) ) +
						   "\n" );
			}
		} // end of else

		// An error-free PDU of any other version yields an empty string.
		String out = sb.toString();

		if ( perfFlag )
		{
			performanceLogging( "getErrorString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getErrStr", "MibOps", out );
		}

		return out;
	}

	public String toByteString( SnmpPDU pdu )
	{
		// getString clears toBytes the first time it formats a plain SnmpString, so within one PDU
		// only that first string is forced to hex unless displayHintFlag is also set.
		toBytes = true;
		return toString( pdu );
	}

	public String toByteString( SnmpVarBind vb )
	{
		toBytes = true;
		return toString( vb );
	}

	public String toByteString( SnmpVar var, SnmpOID oid )
	{
		toBytes = true;
		return toString( var, oid );
	}


	public String toString( SnmpPDU pdu )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString1", "MibOps", SnmpUtils.getString( "Input is SnmpPDU" ) );
		}

		StringBuffer sb = new StringBuffer();

		// Command codes are matched as signed byte values; anything not listed prints as an
		// unknown PDU type.
		if ( pdu.getCommand() == -96 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -95 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Next Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -94 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Response PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -93 )
		{
			sb.append( SnmpUtils.getString( "SNMP Set Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -92 )
		{
			sb.append( SnmpUtils.getString( "SNMP Trap PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -91 )
		{
			sb.append( SnmpUtils.getString( "SNMP Get Bulk Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -90 )
		{
			sb.append( SnmpUtils.getString( "SNMP Inform Request Request PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -89 )
		{
			sb.append( SnmpUtils.getString( "SNMP V2 Trap PDU" ) + "\n" );
		}
		else if ( pdu.getCommand() == -88 )
		{
			sb.append( SnmpUtils.getString( "SNMP Report PDU" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "SNMP PDU (type unknown/unspecified)" ) + "\n" );
		}

		// Version values 0, 1 and 2 print as Version 1, 2C and 2; any other value is printed as a
		// number.
		if ( pdu.getVersion() == 0 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 1" ) + "\n" );
		}
		else if ( pdu.getVersion() == 1 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 2C" ) + "\n" );
		}
		else if ( pdu.getVersion() == 2 )
		{
			sb.append( SnmpUtils.getString( "SNMP Version: Version 2" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "SNMP Version:" ) + " " +  pdu.getVersion() + "\n" );
		}

		// A host name is preferred; the address is shown only when no host is set.
		if ( pdu.getRemoteHost() != null )
		{
			sb.append( SnmpUtils.getString( "Remote Host:" ) + " " +  pdu.getRemoteHost() +
					   "\n" );
		}
		else if( pdu.getAddress() != null)
		  sb.append( SnmpUtils.getString( "Remote Address:" ) + " " +  pdu.getAddress() +
					 "\n" );

		sb.append( SnmpUtils.getString( "Remote Port:" ) + " " + pdu.getRemotePort() + "\n" );

		sb.append( SnmpUtils.getString( "Community:" ) + " " + pdu.getCommunity() +
				   "\n" );

		sb.append( SnmpUtils.getString( "Request ID:" ) + " " + pdu.getReqid() +
				   "\n" );

		sb.append( SnmpUtils.getString( "Timeout:" ) + " " + pdu.getTimeout() +
				   "\n" );

		sb.append( "Retries: " + pdu.getRetries() + "\n" );

		// Enterprise, trap types and uptime are printed only for the -92 trap command, and
		// round-trip delay only for the -94 response.
		if ( pdu.getCommand() == -92 )
		{
			sb.append( SnmpUtils.getString( "Enterprise:" ) + " " +
					   pdu.getEnterprise() + "\n" );

			sb.append( SnmpUtils.getString( "Trap Type:" ) + " " +
					   pdu.getTrapType() + "\n" );

			sb.append( SnmpUtils.getString( "Specific Type:" ) + " " +
					   pdu.getSpecificType() + "\n" );

			sb.append( SnmpUtils.getString( "UpTime:" ) + " " +
					   pdu.getUpTime() + "\n" );
		} // end of if ()

		if ( pdu.getCommand() == -94 )
		{
			sb.append( SnmpUtils.getString( "Round Trip Delay:" ) + " " +
					   pdu.getRoundTripDelay() + " ms\n" );

		} // end of if ()

		if ( pdu.getErrstat() == 0 )
		{
			sb.append( SnmpUtils.getString( "Error Status: no error" ) + "\n" );
		}
		else
		{
			sb.append( SnmpUtils.getString( "Error Status:" ) + " " +
					   SnmpException.exceptionString( pdu.getErrstat() ) + "\n" );

			sb.append( SnmpUtils.getString( "Error Index:" ) + " " + pdu.getErrindex() + "\n" );
		} // end of else

		// The binding blocks from varBindsToString end the text.
		sb.append( varBindsToString( pdu ) );

		String out = sb.toString();

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpPDU)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString1", "MibOps", out );
		}

		return out;
	}

	public String toString( SnmpVarBind vb )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString2", "MibOps", SnmpUtils.getString( "Input is SnmpVarBind" ) );
		}

		String out = null;

		if ( vb != null )
		{
			SnmpVar var = vb.getVariable();

			SnmpOID oid = vb.getObjectID();

			// getMibNode finds the nearest ancestor that has a syntax, so an instance OID prints
			// as that leaf's label followed by the instance arcs, then ":-->" and the value.
			MibNode node = getMibNode( oid );

			out = new StringBuffer( toShortString( oid, node ) ).append( ":-->" ).append( toString( var, oid, node, false ) ).toString();

		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpVarBind)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString2", "MibOps", out );
		}

		return out;
	}

	public String toTagString( SnmpVarBind vb )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toTagStr1", "MibOps", SnmpUtils.getString( "Input is varbind" ) );
		}

		String out = null;

		if ( vb != null )
		{
			SnmpVar var = vb.getVariable();

			SnmpOID oid = vb.getObjectID();

			StringBuffer sb = new StringBuffer();

			// Unlike toString(SnmpVarBind), the nearest node may be a non-leaf, and the OID is
			// shown in full named form rather than as a label.
			MibNode node = getNearestNode( oid );

			sb.append( SnmpUtils.getString( "Object ID:" ) + " " +
			  			toString( oid, node ) + "\n" );

			sb.append( var.getTypeString() + ": " +
			  		toString( var, oid, node, false ) + "\n" );

			out = sb.toString();
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toTagString(SnmpVarBind)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toTagStr1", "MibOps", out );
		}

		return out;
	}


	public String toString( SnmpVar var, SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString3", "MibOps", "" );
		}

		String out = null;

		if ( var != null )
		{
			// No node is passed and getTypeFromSnmpLib is true, so the private toString looks one
			// up only for integers and octet strings, the types whose text depends on the MIB.
			out = toString( var, oid, null, true );
		}

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpVar, SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "toString3", "MibOps", "" );
		}

		return out;
	}


	public String toString( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "toString4", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		String out = null;

		if ( oid != null )
		{
			// The nearest node gives a named prefix and the rest of the OID is appended as
			// numbers, so an unknown instance under a known node still reads partly by name.
			MibNode node = getNearestNode( oid );
			out = toString( oid, node );
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "toString(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String debugString = out;
			debugLogging( "toString4", "MibOps", out );
		}

		return out;
	}


	public String toShortString( SnmpOID oid )
	{
		// Label plus instance, or the numeric OID when no node is found.
		return toShortString( oid, getMibNode( oid ) );
	}


	public String getInstanceString( SnmpOID oid )
	{
		String instance = null;

		if ( oid != null )
		{
			// The exact lookup is tried first; getNearestNode is the fallback when no ancestor
			// with a syntax exists.
			MibNode node = getMibNode( oid );

			if ( node == null )
			{
				node = getNearestNode( oid );
			}

			if ( node != null )
			{
				instance = getInstanceString( oid, node );
			} // end of if ()
		} // end of if ()

		return instance;
	}


	public String getInstanceString( SnmpOID oid, MibNode node )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getInstStr1", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).append( " " ).append( "MibNode" ).append( " : " ).append( node ).toString() );
		}


		String instance = null;

		if ( node != null )
		{
			String rootID = node.getNumberedOIDString();

			String tempOID = oid.toString();

			// the instance is whatever follows the node's own numbered OID
			if ( tempOID.length() >= rootID.length() )
			{
				// Root ".1.3.6.1.2.1.1.3" and OID ".1.3.6.1.2.1.1.3.0" give ".0"; an OID that does
				// not start with the node's OID gives null.
				if ( tempOID.startsWith( rootID ) )
				{
					instance = tempOID.substring( rootID.length() );
				} // end of if ()
			}
		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "getInstStr1", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getInstStr1", "MibOps", new StringBuffer( SnmpUtils.getString( "The instance string" ) ).append( " : " ).append( instance ).toString() );
		}

		return instance;
	}



	public MibNode getMibNode( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getMibNode2", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		MibNode node = null;
		MibNode tempNode = null;

		// A null OID, or one whose value could not be parsed, returns null.
		if ( oid != null && oid.toValue() != null )
		{
			if ( jdbc )
			{
				node = jMibOps.getMibNode( oid );
			}
			else
			{
				// The OID index answers either exactly or from the nearest ancestor that has a
				// syntax.
				node = getNodeFromNumberedOID( oid.toString() );
			} // end of else

		} // end of if ()

		if ( perfFlag )
		{
			performanceLogging( "getMibNode(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String mibNodeStr = null;

			if ( node != null )
			{
				mibNodeStr = node.getLabel();
			} // end of if ()

			debugLogging( "getMibNode2", "MibOps", mibNodeStr );
		}

		return node;
	}

	public synchronized MibNode getNearestNode( SnmpOID oid )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getNearestNode", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is SnmpOID" ) ).append( " : " ).append( oid ).toString() );
		}

		if ( oid == null )
		{
			return null;
		} // end of if ()

		MibNode node = null;

		if ( !jdbc )
		{
			MibNode otherNode = null;

			int maxCount = 0;
			int count = 0;

			int[] tempOID = (int[])oid.toValue();

			// a node covering the whole OID or having a syntax wins at once;
			// otherwise the deepest match across modules is kept
			for( Enumeration e = modules.elements(); e.hasMoreElements(); )
			{
				MibModule tempModule = (MibModule)e.nextElement();

				// For a 12-arc OID where two modules give nodes of depth 7 and 9, neither with a
				// syntax, the depth-9 node is kept. A node with a syntax stops the search at once,
				// even if a later module could go deeper.
				if ( ( otherNode = tempModule.getNearestNode( tempOID ) ) != null &&
						otherNode != null
					)
				{
					count = otherNode.getOID().length;

					if ( count >= tempOID.length )
					{
						node = otherNode;

						break;
					} // end of if ()
					else if ( otherNode.syntax != null )
					{
						node = otherNode;

						break;
					} // end of if ()
					else
					{
						if ( count > maxCount )
						{
							maxCount = count;

							node = otherNode;
						} // end of if ()

					} // end of else

					otherNode = null;
				} // end of if ()
			} // end of for ()
		}
		else
		{
			node = jMibOps.getNearestNode( oid );
		} // end of else

		if ( perfFlag )
		{
			performanceLogging( "getNearestNode(SnmpOID)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			String mibNodeStr = null;

			if ( node != null )
			{
				mibNodeStr = node.getLabel();
			} // end of if ()

			debugLogging( "getNearestNode", "MibOps", mibNodeStr );
		}

		return node;
	}


	public MibTrap getMibTrap( SnmpOID enterprise, int genericType, int specificType )
	{
		boolean perfFlag = isPerformanceLog ( 1 );
		boolean debugFlag = isDebugLog ( 1 );
		long startTime = 0;

		if ( perfFlag )
		{
			startTime  = System.currentTimeMillis();
		}

		if ( debugFlag )
		{
			debugLogging( "getMibTrap", "MibOps", new StringBuffer( SnmpUtils.getString( "Input is enterprise OID" ) ).append( " : " ).append( enterprise ).append( " " ).append( SnmpUtils.getString( "genericType" ) ).append( " : " ).append( genericType ).append( " " ).append( SnmpUtils.getString( "specific Type" ) ).append( " : " ).append( specificType ).toString() );
		}

		MibTrap mibTrap = null;
		MibTrap otherTrap = null;
		MibModule tempModule = null;

		String enterpriseStr = null;
		String oidString = null;

		int trapVal = 0;
		int cnt = 0;

		if ( !jdbc )
		{
			// Every trap of every module is compared; a null enterprise matches nothing, so the
			// result is then null.
			for( Enumeration e = modules.elements(); e.hasMoreElements(); )
			{
				tempModule = (MibModule)e.nextElement();

				for( Enumeration e1 = tempModule.trapList.elements(); e1.hasMoreElements(); )
				{
					otherTrap = (MibTrap)e1.nextElement();

					if ( enterprise != null )
					{
						oidString = enterprise.toString();

						enterpriseStr = otherTrap.getEnterprise().toString();

						trapVal = otherTrap.getValue();

						if ( oidString.equals( enterpriseStr ) )
						{
							// generic traps are matched on the generic type, others on the specific type
							if ( enterpriseStr.equals( ".1.3.6.1.2.1.11" ) )
							{
								if ( trapVal == genericType )
								{
									mibTrap = otherTrap;

									// break leaves only the inner loop, so the outer loop goes on
									// with the next module.
									break;
								} // end of if ()
								else
								{
									continue;
								} // end of else

							} // end of if ()
							else if ( genericType == 6 && specificType == trapVal )
							{
								// A non-generic trap matches only when the generic type is 6 and
								// the specific type equals the trap's value; for example, generic
								// 6 and specific 2 find the trap numbered 2 under the given
								// enterprise.
								mibTrap = otherTrap;

								break;
							} // end of if ()
						} // end of if ()
					} // end of if ()
				} // end of for ()
			} // end of for ()

		}
		else
		{
			mibTrap = jMibOps.getMibTrap( enterprise, genericType, specificType );
		} // end of else

		if ( perfFlag )
		{
			performanceLogging( "getMibTrap(SnmpOID int, int)", "MibOps",
		  		( System.currentTimeMillis() - startTime ) );
		}

		if ( debugFlag )
		{
			debugLogging( "getMibTrap", "MibOps", new StringBuffer( SnmpUtils.getString( "The trap" ) ).append( " : " ).append( mibTrap ).toString() );
		}

		return mibTrap;
	}

    
    public NotificationType getNotificationType(SnmpOID eoid)
    {
	boolean performanceLog 	= isPerformanceLog(1);
   	boolean debugLog  		= isDebugLog(1);
	long startTime    		= 0L;      

	if (performanceLog) startTime = System.currentTimeMillis();
	if (debugLog) debugLogging("getNotificationType", "MibOps", (new StringBuffer(SnmpUtils.getString("Input is enterprise OID")).append(" : ").append(eoid).toString()));

        NotificationType    nt = null;
        // Matching is on the exact numbered OID string. A match returns at once, skipping the
        // performance and debug logging below.
        String oidStr = eoid.toString();
        if(!jdbc)
        {
            Enumeration e   = modules.elements();
            while(e.hasMoreElements())
            {
                MibModule   module      = (MibModule)e.nextElement();
                if(module != null)
                {
                    Enumeration ntEnum      = module.getDefinedNotificationTypes();
                    while(ntEnum.hasMoreElements())
                    {
                        nt  = (NotificationType)ntEnum.nextElement();
                        if(oidStr.equals(nt.getNumberedOIDString()))
                        {
                            return nt;
                        }
                    }
                }
            }
            nt = null;
        }
        else
        {
            nt = jMibOps.getNotificationType(eoid);
        }

	if (performanceLog) performanceLogging("getNotificationType(SnmpOID oid)", "MibOps", (System.currentTimeMillis() - startTime));
	if (debugLog) debugLogging("getNotificationType", "MibOps", (new StringBuffer(SnmpUtils.getString("The notification type")).append(" : ").append(nt).toString()));

        return nt;
    }

    public MibNode getMibNode(String nodeName)
    {
        MibNode node = null;
        if(nodeName != null)
        {
            if(!jdbc)
            {
                Enumeration e = modules.elements();
                while(e.hasMoreElements())
                {
                    node = ((MibModule)e.nextElement()).getMibNode(nodeName);
                    // A node that a module only imports is passed over in favour of a module that
                    // defines it; if no module defines it, the last module's result is returned.
                    if(node != null && !node.isImportedNode())
                    {
                        return node;
                    }
                }
                // no module defines it; the last lookup result is returned
                return node;
            }
            node = jMibOps.getMibNode(nodeName);
        }
        return node;
    }

    public MibNode getMibNode(String nodeName, String moduleName)
    {
        MibNode node = null;
        MibModule module = getMibModule(moduleName);
        if(module != null)
        {
            node = module.getMibNodeByName(nodeName);
        }
        return node;
    }

    public Vector getNodesFromNames(Vector names)
    {
        Vector nodes = new Vector();
        Enumeration e = names.elements();
        while(e.hasMoreElements())
        {
            String name = (String)e.nextElement();
            // "IMPLIED ifName" loses its first seven characters, and the trim leaves "ifName".
            // Unknown names add null, so the positions in the result match the input.
            if(name.startsWith("IMPLIED"))
            {
                name = name.substring(7);
            }
            nodes.addElement(getMibNode(name.trim()));
        }
        return nodes;
    }

    public Vector getNodesFromString(String names)
    {
        Vector nodes = null;
        if(names != null)
        {
            Vector nameList = new Vector();
            // Names may be separated by spaces, commas or line breaks; null input gives null, not
            // an empty vector.
            StringTokenizer st = new StringTokenizer(names, " ,\n\r\t");
            while(st.hasMoreTokens())
            {
                nameList.addElement(st.nextToken());
            }
            return getNodesFromNames(nameList);
        }
        return nodes;
    }

    public LeafSyntax getSyntaxByName(String mycheck) 
    {
        LeafSyntax	ls = null;
        if(jdbc)
        {
            ls = jMibOps.getSyntaxByName(mycheck);
        }
        else
        {
            // The generic base types are checked first, then each module's TC list; the first
            // match wins.
            ls = (LeafSyntax)genericTcList.get(mycheck);
            if(ls == null)
            {
                Enumeration e = modules.elements();
                while(e.hasMoreElements())
                {
                    MibModule	module = (MibModule)e.nextElement(); 
                    ls = (LeafSyntax)module.tcList.get(mycheck);
                    if (ls != null)
                    {
                        break;
                    }
                } 
            } 
        }
       return ls;
    }
    
    public int getModuleSize()
    {
	int modSize = 0;
        if(jdbc)
        {
            modSize = jMibOps.getModuleSize();
        }
        else
        {
            modSize = modules.size();
        }

        return modSize;
    }

    public boolean unloadMibModule(MibModule module)
    {
        if(jdbc)
        {
            return jMibOps.unloadMibModule(module);
        }

        // Returns false when no module of that name was loaded.
        if(unloadMibModule(module.getName()) == null)
        {
            return false;
        }

        return true;
    }

    public MibModule unloadMibModule(String moduleName)
    {
        if(jdbc)
        {
            return jMibOps.unloadMibModule(moduleName);
        }

        // This must run before the table removal, since it finds the module's nodes through the
        // modules table.
        removeFromNodeList(moduleName);
        MibModule nModule = (MibModule)modules.remove(moduleName);
        if((nModule != null) && !jdbc)
        {
            // Forgetting the file lets a later load of it be treated as a new revision again.
            revisionFileNames.removeElement(nModule.filename);
        }

        return nModule;
    }
    
    public void unloadAllMibModules()
    {
        if(jdbc)
        {
            jMibOps.unloadAllMibModules();
        }

        // In JDBC mode the names come from the database after the database copy has already been
        // unloaded; the local tables are then cleared for those names.
        Enumeration modNames = getMibModuleNames();
        while(modNames.hasMoreElements())
        {
            String modName = (String)modNames.nextElement();
            removeFromNodeList(modName);
            modules.remove(modName);
        }
        if(!jdbc)
        {
            revisionFileNames.removeAllElements();
        }
    }

    public void addLabel(String label)
    {
        if(userLabel == null)
        {
            userLabel = new Vector();
        }
        userLabel.addElement(label);
    }

    public boolean getIgnoreSpecificControlCodes()
    {
        return ignoreSpecificControlCodes;     
    }
    public void setIgnoreSpecificControlCodes(boolean value)
    {
        ignoreSpecificControlCodes = value;
    }

    public void setReadDesc( boolean	isDescRead )
    {
        this.isDescRead = isDescRead;
    }

    public boolean isReadDesc()
    {
        return isDescRead;
    }

    public Enumeration getMibModuleNames()
    {
        Enumeration names;
        if(jdbc)
        {
            names = jMibOps.getMibModuleNames();
        }
        else
        {
            names = modules.keys();
        }

        return names;
    }


    public String encodeInstanceString (Vector value, Vector nodes) throws NumberFormatException
    {
        String octstr               = null;
	boolean performanceLog 	= isPerformanceLog(1);
   	boolean debugLog  		= isDebugLog(1);
	long startTime    		= 0L;      

	if (performanceLog) startTime = System.currentTimeMillis();
	if (debugLog) debugLogging("encodeInstStr", "MibOps", (new StringBuffer(SnmpUtils.getString("The index value")).append(" : ").append(value).append(" ").append(SnmpUtils.getString("and the indexMibNodes")).append(" : ").append(nodes).toString()));

        if( value != null && !value.isEmpty() )
        {
            // Room for 127 encoded arcs; a longer instance raises ArrayIndexOutOfBoundsException.
            int codes[]     = new int[127];
            int index       = 0, size = 0;
            boolean implied = false;
            size            = nodes.size();
            int type        = 0;
	    String impliedNode = "";
            for(int n = 0; n < size; n++)
            {
                implied     = false;
                String s    = (String)value.elementAt(n);
                MibNode mn  = (MibNode )nodes.elementAt(n);
                type        = mn.getSyntax().getType();
  
                if (mn.getParent()!= null)
                    impliedNode = mn.getParent().getImpliedNode();
	   
                if (impliedNode == null )
                    impliedNode = "";
            
                // An index is implied when its entry is marked IMPLIED and the entry's implied
                // node is this index.
                if (mn.getParent().isImplied() && impliedNode.equals(mn.getLabel()))
                    implied = true;
            
                switch(type)
                {
                    // Type 4 is an octet string, type 6 an object identifier and type 64 the
                    // address type; every other type becomes one integer arc.
                    case 4:
                    case 6:
                    case 64:
                    {
                        int i           = 0;
                    
                        // Address indexes never get a length arc, and a NetworkAddress gets a
                        // leading arc 1 before its dotted arcs.
                        if(type == 64)
                        {
                            if(mn.getSyntax().getEquivname().equals("NetworkAddress"))
                                codes[index++] = 1;
                            
                            implied = true;
                        }
                    
                        // Object identifiers and addresses are split on dots; without IMPLIED, an
                        // OID is preceded by its arc count.
                        if(type == 64 || type == 6)
                        {
                            StringTokenizer st = new StringTokenizer(s, ".");
                            int tokenSize = st.countTokens();
                            if(implied == false)
                            {
                                codes[index++] = tokenSize;
                            }
                            for(i = 0; i < tokenSize; i++)
                            {
                                String next = st.nextToken();
                                long cde = new Long(next).intValue();
                                codes[index++] =  (int)cde;
                            }
                        }
                    
                        // Octet strings encode their length, unless implied, then each byte as
                        // 0..255. Values {"ab", "1.3"} on a non-implied string index and OID index
                        // give "2.97.98.2.1.3".
                        if(type == 4)
                        {
                            int j = 0;
                            byte[] bytes = s.getBytes();
                            int length = bytes.length ;
                            if(implied == false)
                            {
                                codes[index++] = length;
                            }
                            for(i = 0; i < length; i++, j++)
                            {
                                codes[index++] = (int)bytes[j] & 0xff ;
                            }
                        }
                        break;
                    }
                
                    // Other types parse the string as a long and keep its low 32 bits.
                    default:
                    {
                        int val = new Long(s).intValue();
                        codes[index++] =  val;
                    }
                }
            }
        
            // The arcs are joined with dots; a null or empty value vector gives null.
            String encoded = "";
            for(int j = 0; j < index; )
            {
                encoded += (new Integer(codes[j++])).toString() + ".";
            }
            octstr = encoded.substring(0, encoded.length() - 1) ;
        }
        
	if (performanceLog) performanceLogging("encodeInstanceString(Vector, Vector)", "MibOps", (System.currentTimeMillis() - startTime));
	if (debugLog) debugLogging("encodeInstStr", "MibOps", (new StringBuffer(SnmpUtils.getString("The encoded instance String")).append(" : ").append(octstr).toString()));

        return octstr;
    }

    public void initJdbcParams(String driverName, String url, String userName,String passWord) throws MibException 
    {
	boolean performanceLog 	= isPerformanceLog(1);
	boolean debugLog  	 	= isDebugLog(1);
	long startTime    		= 0L;      

	if (performanceLog) startTime = System.currentTimeMillis();
	if (debugLog) debugLogging("initJdbcParams", "MibOps", (new StringBuffer(SnmpUtils.getString("driverName")).append(" : ").append(driverName).append(" ").append(SnmpUtils.getString("URL")).append(" : ").append(url).append(" ").append(SnmpUtils.getString("userName")).append(" : ").append(userName).append(" ").append(SnmpUtils.getString("passWord ")).append(" : ").append("******").toString() ));

	// The password is masked in the log above. An existing revision list is passed on, because
	// revision lookups delegate to jMibOps in JDBC mode.
	jMibOps      = new JdbcMibOperations(driverName, url, userName, passWord,this);
        stmt = jMibOps.stmt;
        if(isMultipleRevision() == true)
        {
            jMibOps.setMultipleRevision(getMultipleRevision());
        }

	if (performanceLog) performanceLogging("initJdbcParams(String, String, String, String)", "MibOps", (System.currentTimeMillis() - startTime));
	if (debugLog) debugLogging("initJdbcParams", "MibOps", SnmpUtils.getString("Connection has been estabilished."));

    }


    public void setLoadFromDatabase(boolean database) 
    {
        this.database = database;
        jdbc = database;
        if(database == true)        
        {
            // Database mode always parses source; compiled files are not used.
            justParse = true; 
        }
        // With a SAS client, jMibOps is created without setting a connection. Otherwise a direct
        // connection from SnmpAPI is used, and any failure is swallowed, leaving jMibOps null.
        SASClient sasClient = SnmpAPI.getSASClient();
        if(sasClient != null)
        {
            if(jMibOps == null)
            {
                jMibOps = new JdbcMibOperations( this );
            }
        }
        else
        {
            try
            {
                if( (jdbc == true) && (jMibOps == null) )
                {
                    Connection con = SnmpAPI.getConnection();
                    if(con !=null)
                    {
                        stmt    = con.createStatement();
                        jMibOps = new JdbcMibOperations( this );
                        jMibOps.con = con;
                        printLogMessage(SnmpUtils.getString("Connection established:"), 1);
                    }
                }
            }catch(Exception exp){}
        }
    }


    public boolean isLoadFromDatabase() 
    {
        return database;
    }


    public void setOverwriteDatabase(boolean overWriteDataBase) 
    {
        this.overWriteDataBase = overWriteDataBase;
    }


    public boolean isOverwriteDatabase() 
    {
        return overWriteDataBase;
    }


    public void setDatabaseName(byte dbType) 
    {
        if( (dbType > 0) && (dbType < 3))
        {
            this.dbType = dbType;
        }
    }
    
    
    public byte getDatabaseName()
    {
        return dbType;
    }

    public void setMultipleRevision(String revBit)
    {
        // In JDBC mode the list lives in jMibOps, so it has to be set after the JDBC setup.
        if(jdbc)
        {
            jMibOps.setMultipleRevision(revBit);
        }
        else
        {
            multipleRevision = revBit;
        }
    }

    public String getMultipleRevision()
    {
        if(jdbc)
        {
            return jMibOps.getMultipleRevision();
        }

        return multipleRevision;
    }

    public boolean isMultipleRevision()
    {
        // Any non-empty list turns revision handling on.
        if(getMultipleRevision().equals(""))
        {
            return false;
        }
        return true;
    }

    public void setShowImportedIndex(boolean showImportedIndex)
    {
        this.showImportedIndex  = showImportedIndex;
    }

    public boolean isShowImportedIndex()
    {
        return showImportedIndex;
    }

    public String[] getModuleNameDefinitions(String fileName)
        throws FileNotFoundException, MibException, IOException
    {

	boolean performanceLog 	= isPerformanceLog(1);
	boolean debugLog  		= isDebugLog(1);
	long startTime    		= 0L;      

	if (performanceLog) startTime = System.currentTimeMillis();
	if (debugLog) debugLogging("getModNameDefns", "MibOps", (new StringBuffer(SnmpUtils.getString("The file name")).append(" : ").append(fileName).toString()));

        String data[]   = null , temp = null;
        // Results are cached per file name until free() clears the cache; a cache hit returns
        // before the logging below.
        data = (String []) modNameDefnTable.get(fileName);
        if(data != null)
        {
            return data;
        }
        
        // more=true collects every module of the file into moduleNameVector.
        temp = getModuleNameDefinition(fileName, true); 
        int modSize = moduleNameVector.size();

        if(modSize > 0)
        {
            data = new String[modSize];
            for(int n = 0; n < modSize; n++)
            {
                data[n] = (String)moduleNameVector.elementAt(n);
            }
        }
        else if(temp != null && modSize == 0)
        {
            // A compiled file, and the compiled-mode shortcuts that take the name from the file
            // name, return a name without filling moduleNameVector, so that single name is wrapped
            // in a one-element array.
            data = new String[1];
            data[0] = temp;
        }
	if (performanceLog) performanceLogging("getModuleNameDefinitions(String)", "MibOps", (System.currentTimeMillis() - startTime));
	
	if (debugLog)
	{
		String str = null;
		if (data != null)
		{
			String str1 = "";
			for (int i = 0; i < data.length; i++)
			{
				str1 = (new StringBuffer(str1)).append(data[i]).append(" ,").toString();
			}
			str = str1.substring(0, str1.length() - 2);
		}
		debugLogging("getModuleNameDefns", "MibOps", str);
	}
	
        // A file with no module name gives null and is not cached, so it is scanned again on the
        // next call.
        if(data != null)
        {
            modNameDefnTable.put(fileName, data);
        }
        
        return data;
    }

    public void setParsingLevel( byte level )
    {
        this.parsingLevel = level;
    }
    
    public void setImportsParsingLevel( byte level )
    {
        this.importsParsingLevel = level;
    }

    public void registerParsingLevel( byte level, byte [] checks )
    {
        mibParserConstants.registerParsingLevel( checks, level );
    }

    public void addChecks( byte [] checks, byte level )
    {
        mibParserConstants.addChecks( checks, level );
    }
    
    public void removeChecks( byte [] checks , byte level)
    {
        mibParserConstants.removeChecks( checks, level );
        // removedChecks is refreshed from the constants so that the next parse sees the removal.
        removedChecks = mibParserConstants.getRemoveChecks(level);
    }


    public byte getParsingLevel()
    {
        return parsingLevel;
    }

    public byte getImportsParsingLevel()
    {
        return importsParsingLevel;
    }

    public byte [] getChecks( byte level )
    {
        return mibParserConstants.getChecks(level);
    }

    public Vector getErrorModuleNames()
    {
        Vector      modules             = new Vector();
        String      moduleName          = "";

        for(Enumeration e = MIBParser.errMsgTable.keys(); e.hasMoreElements(); )
        {
            moduleName = (String)e.nextElement();
            modules.addElement(moduleName);
        }

        return modules;
    }

    public Vector getErrorMessages(String module)
    {
        Vector      mibErrMsgs          = new Vector();
        String      errMsg              = "";
        byte        errCode             = 0;
        MibErrorMessages currentErrMsg  = null;
        Vector      errTable            = null;

        // entries alternate between an error code and its message
        if((errTable = (Vector)MIBParser.errMsgTable.get(module)) != null)
        {
            int errTableSize = errTable.size();
            for(int k = 0; k < errTableSize; k++)
            {            
                // k advances twice per pair: first a Byte code, then its String message.
                errCode  = ((Byte)errTable.elementAt(k++)).byteValue();
                errMsg   = (String)errTable.elementAt(k);
                currentErrMsg = new MibErrorMessages(errCode, errMsg);
                mibErrMsgs.addElement(currentErrMsg);
            }
        }
        
        return mibErrMsgs;
    }

    public void enableDisplayHint( boolean flag )
    {
        this.displayHintFlag = flag;
    }
    public boolean isDisplayHintEnabled()
    {
        return this.displayHintFlag;

    }    

    public boolean isDBConnected()
    {
        boolean isNotClosed = false;
        SASClient sc = null;
        // Without jMibOps there is no connection to test; errors while testing count as not
        // connected.
        if(jMibOps != null)
        {
            sc = SnmpAPI.getSASClient();
            if(sc != null)
            {
                try
                {
                    isNotClosed = sc.isDBConnected();
                }
                catch(SnmpException se){}
            }
            else
            {
                try
                {
                    Connection con = jMibOps.getConnection();
                    if(con != null)
                    {
                        isNotClosed = (!con.isClosed());
                    }
                }catch(SQLException es){}
            }
        }
        return isNotClosed;
    }

    private byte [] getByteValues (String inValue)
    {
        byte [] byteValues = null;

        // A quoted hex string such as '41:0a' yields {0x41, 0x0a}; any other text is converted
        // with the platform charset.
        if(inValue.startsWith("'") && inValue.startsWith("'"))
        {
            inValue = inValue.substring(1, inValue.length() - 1);
            StringTokenizer st = new StringTokenizer(inValue, ":");
            int count = st.countTokens();

            byteValues = new byte[count];
            for(int i = 0; i < byteValues.length ; i++)
            {
                byteValues[i] = Integer.decode("0x" + st.nextToken()).byteValue();
            }
        }
        else
        {
            byteValues = inValue.getBytes();
        }
        return byteValues;
    }

    private void checkGenericTrapNumber(Hashtable gTrapTable_)
    {
        String singleMessage		= "";
        String generString         	= "";
        String modName           	= null;
        Vector trapvector			= null;
       	int genValue        		= 0, speciFic = 0, trapvalue = 0;

    	if (gTrapTable_ ==  null || gTrapTable_.isEmpty())
        {
            return;
        }
        for (Enumeration e = gTrapTable_.keys(); e.hasMoreElements(); )
        {
            modName = (String)e.nextElement();
            trapvector = (Vector)gTrapTable_.get(modName);
            // each trap takes five entries: name, generic value, specific value, enterprise, trap number
            for (int j = 0; j < trapvector.size() ; j++)
            {
                String s = (String )trapvector.elementAt(j++);
                genValue = ((Integer)trapvector.elementAt(j++)).intValue();
                speciFic = ((Integer)trapvector.elementAt(j++)).intValue();
                String oidstring = trapvector.elementAt(j++).toString();
                trapvalue = ((Integer)trapvector.elementAt(j)).intValue();

                // Only traps whose enterprise resolves to .1.3.6.1.2.1.11 are reported. The
                // generic and specific values sit in the line and column positions of the record,
                // which is where printErrorMessages reads them.
                if( getSnmpOID(oidstring).toString().equals(".1.3.6.1.2.1.11") )
                {
                    singleMessage = "#" + genValue +"#" + speciFic +"#The trap '" + s + "' has invalid trap number : " + trapvalue;
                    if(errTrapNumTable.containsKey(modName))
                    {
                        generString = (String)errTrapNumTable.get(modName);
                        errTrapNumTable.remove(modName);
                        singleMessage += generString;
                    }
                    errTrapNumTable.put(modName, singleMessage);
                    singleMessage = "" ;
                }
            } 
            // Each module's entries are removed after checking so they are not reported twice.
            gTrapTable_.remove(modName);
        }
        return ;
    } 

    private void setExtensionName()
    {
        if ( extFlag == false)
        {
            // Dots count as separators too, so ".mib,.txt" gives the same result as "mib,txt".
            StringTokenizer st = new StringTokenizer(extensionNames,",.",false);
            int index = 1;
            extensionName = new String[st.countTokens() + 1];
            extensionName[0] = "";
            while(st.hasMoreTokens())
            {
                extensionName[index++] = "." + st.nextToken();
            }
            extFlag = true;
         }
    }

    private void setErrMsg(boolean errMsg)
    {
        MibOperations.errMsg = errMsg;
    }

	private void stdNodes()
	{
		standardNodes = new Vector(14);
		standardNodes.addElement("org");
		standardNodes.addElement("dod");
		standardNodes.addElement("internet");
		standardNodes.addElement("directory");
		standardNodes.addElement("mgmt");
		standardNodes.addElement("experimental");
		standardNodes.addElement("private");
		standardNodes.addElement("snmpV2");
		standardNodes.addElement("enterprises");
		standardNodes.addElement("mib-2");
		standardNodes.addElement("snmpDomains");
		standardNodes.addElement("snmpProxys");
		standardNodes.addElement("snmpModules");
		standardNodes.addElement("transmission");
	}

	void getAugInfo() 
	{
		String modName = null;
		Enumeration modulesKeys = modules.keys();
		while(modulesKeys.hasMoreElements()) 
		{
			modName = (String)modulesKeys.nextElement();
			getAugInfo((MibModule)modules.get(modName));
		}
	}

	void getAugInfo(MibModule temp) 
	{
		MibNode node = null;
		// Each augmenting entry takes its augmented node and that node's index names. An unknown
		// augment target raises NullPointerException, which resolveImports and loadFromApplet
		// swallow.
		for(int j=0;j<temp.augList.size();j++) 
		{
			node = (MibNode)temp.augList.elementAt(j);
			node.augmentNode = getMibNode(node.augmentStr);
			node.indexNames =  node.augmentNode.indexNames;
		}
	}

	/**
     *Gets the module name from the file name (eg:// X:\MIBPARSER\MIBPARSER\TESTMIBS\AEMIB.CMI = AEMIB )
	 *@param moduleName Name of the Mib Module file.
	 *@returns String representing the Mib Module name.
     */

	private String getModuleNameFromPath(String moduleName)
	{
		int endInd = -1;
		String mibName=null;
		// Either marker suffix and a trailing quote are removed after the directory is cut off, so
		// "dir/IF-MIB&#$*@" gives IF-MIB.
		moduleName = moduleName.replace('\\','/');
		int lastIndexOf = moduleName.lastIndexOf("/");
		endInd=moduleName.indexOf(".cmi");
		if(endInd == -1)
			endInd=moduleName.indexOf(".CMI");
		if(lastIndexOf!=-1){
			if(endInd!=-1){
				mibName=moduleName.substring(lastIndexOf+1,endInd);
			}
			else
				mibName=moduleName.substring(lastIndexOf+1);
		}
		else{
			if(endInd!=-1)
				mibName = moduleName.substring(0,endInd);
			else
				mibName=moduleName;
		}
		// for applet
		if ( mibName != null ) {
			mibName = mibName.trim();
			if ( mibName.endsWith("&#$*@") || mibName.endsWith("@*$#&") ) {
				mibName = mibName.substring(0,mibName.length()-5);
			}
			if ( mibName.endsWith( "\"" ) ) {
					mibName = mibName.substring(0,mibName.length()-1);
			}
		}
		return mibName;
	}

	private boolean  validateUrl ( HttpURLConnection huc ) throws IOException {
		// Any status other than 200 counts as a missing file.
		if (huc.getResponseCode() != HttpURLConnection.HTTP_OK ) {
			return false;
		}
		return true;
	}

	private void loadImports(Applet loader) throws MibException, IOException, FileNotFoundException
	{
		boolean debugOn = isDebugLog( 1 );
		String moduleName = null;
		// Each module named in globalImports that is neither loaded nor supplied by another import
		// list is fetched from mibFileDir, relative to the document base, with the import suffix.
		Enumeration v = globalImports.keys();
		while(v.hasMoreElements())
		{
			try
			{
				moduleName = (String)v.nextElement();
				if(modules.get(moduleName)==null)
				{
					if(getModuleFromGlobalImports(moduleName) == null)
					{
						// for applet
						URL fileURL = null;
						fileURL = new URL ( loader.getDocumentBase() , mibFileDir + moduleName + "&#$*@" );
						if ( mibFileDir.indexOf(" ") == -1 ) {
							loadMibModule(loader,fileURL);
						} else {
							loadMibModule(loader,fileURL);
						}
					}

				}
			}
			catch(FileNotFoundException ife)
			{
				// load from ADD_DIR_FROM_CODEBASE
				String codeBaseFiles = loader.getParameter("ADD_DIR_FROM_CODEBASE");
				// When the import is not found there, the directories in ADD_DIR_FROM_CODEBASE are
				// listed through ListFilesFromAppletDir, with ADD_DIR_FROM_HOME supplying the
				// directory to list when given, and the first file whose module definition matches
				// is loaded.
				StringTokenizer codeBaseT = null;
				if ( codeBaseFiles != null ) {
					codeBaseT = new StringTokenizer(codeBaseFiles," ");
				}
	
				// load from ADD_DIR_FROM_HOME
				String homeBaseFiles = loader.getParameter("ADD_DIR_FROM_HOME");
				StringTokenizer homeBaseT = null;
				if ( homeBaseFiles != null ) {
					homeBaseT = new StringTokenizer(homeBaseFiles," ");
				}
	
				String codeBase	 = "";
				boolean done = false;
				if ( codeBaseT != null ) {
					while ( codeBaseT.hasMoreTokens() && done == false ) 
		 			{
						try {
							if(moduleName != null ) {
								if(modules.get(moduleName)==null) {
									// module not loaded yet: list the files of each directory
									codeBase = (String)codeBaseT.nextElement();

									ListFilesFromAppletDir listFile = new ListFilesFromAppletDir();
									String cbFileList = null;
									if (homeBaseT != null)
										cbFileList = listFile.getList(loader, (String)homeBaseT.nextElement());
									else
										cbFileList = listFile.getList(loader, codeBase);
		
									if ( cbFileList != null ) {
										StringTokenizer st = new StringTokenizer(cbFileList , "\n" );
										while (st.hasMoreTokens() &&  done == false  ) {
											String elem = st.nextToken();
											if (moduleName.equals(getModuleNameDefinition(loader.getCodeBase()+codeBase+elem)) ) {
												// found the file defining this module
												done = true;
												// load from base
												URL fileURL = new URL (loader.getCodeBase() + codeBase + elem + "&#$*@" );
												if ( codeBase.indexOf(" ") == -1 ) {
													loadMibModule(loader, fileURL );
												}
												else {
													loadMibModule(loader, fileURL);
												}
												// A successful fallback returns from the method, so
												// the imports after this one are not visited by this
												// call.
												return;
											}
										}
									}
								} else {
									done = true;
									return;
								}
							} else {
								codeBase = (String)codeBaseT.nextElement();
							}
						}
						catch ( Exception e) {
							e.printStackTrace();
							done = false;
						}
		 			}
				}
		 		// When no directory supplies the module, globalImports is dropped and the error is
		 		// prefixed with IMPORTS failed:, unless that prefix is already present.
		 		globalImports = null;
		 		String message = ife.getMessage();
		 		if(message.indexOf("IMPORTS failed:") == -1)
		 			message = SnmpUtils.getString("IMPORTS failed:") + " " + message;
	
		 		if(debugOn) debugLogging("findFile" , "MibOps" ," File Not Found ");
		 		throw new FileNotFoundException(message);
	 		}
	 		catch(MibException me)
	 		{
	 			globalImports = null;
	 			String message = me.getMessage();

     			if(message.indexOf("IMPORTS failed:") == -1)
	 				message = SnmpUtils.getString("IMPORTS failed:") + " " + message;

				if(debugOn) debugLogging("findFile" , "MibOps" ," Imports failed ");
	 			throw new MibException(message);
	 		}
    	}
	 }



	static void debugPrint(String msg, int allowedLevel1){

		// Printed only when the message level reaches allowedLevel and debugging is on.
		if (allowedLevel1 >= allowedLevel)
			{
				if(errMsg)
					printLogMessage(msg,1);
			}
	}


	SnmpOID getNumericOID(String numOID)
	{
		SnmpOID OID = null;
		if(numOID == null || numOID.trim().equals(""))
			return null;
		else
		{
			// A string that SnmpOID cannot parse gives a null value, and therefore null here.
			OID = new SnmpOID(numOID);
			if(OID.toValue() == null)
				return null;
			else
				return OID;
		}
	}


	/**
     *Used to get the string representation of a SnmpVar depending on
	 *it's syntax.
	 *@param var SnmpVar object which is a parseable type of SnmpLib.
	 *@param oid OID of the OBJECT contains which the SnmpVar(var) object.
	 *@param node MibNode corresponding to the above OID.
	 *@param getTypeFromSnmpLib flag to say whether type should be got from SnmpLib or not.
	 *@returns The String representation of a SnmpVar.
     */
    private String toString(SnmpVar var,SnmpOID oid,MibNode node, boolean getTypeFromSnmpLib)
    {
		String displayHint="";
		if(var==null){
			return null;
		}
		// OID values print in named form via toString(SnmpOID).
		if(var instanceof SnmpOID)
		{
			SnmpOID value1 = (SnmpOID)var;
			return toString(value1);
		}
		// type 4 is OCTET STRING
		if(node == null && getTypeFromSnmpLib){
			if((var instanceof SnmpInt) || (var.getType() == 4)){
				// Only integers and octet strings need the MIB node; other types print from the
				// value alone.
				node=getMibNode(oid);
			}
		}
		// Without a node the value is formatted by getVarString.
		if(node == null){
			return getVarString(var,false);
		}
		if(node.isLeaf()){
			LeafSyntax nodeSyntax = node.getSyntax();
			// The InetAddressType value is kept in previoustype; the address branches below reset
			// it.
			if(nodeSyntax.getName().equals("InetAddressType")) {
				previoustype = Integer.parseInt(var.toString());
			}
			if(nodeSyntax instanceof MibTC)
				displayHint = ((MibTC)nodeSyntax).getDisplayHint();
			if(var instanceof SnmpInt){
			    // Enumerated integers print as label(value), for example up(1); a value without a
			    // label falls through to plain formatting.
			    if(nodeSyntax.isEnumerated())
				{
					int value = ((SnmpInt)var).intValue();
				    String label = nodeSyntax.getLabel(value);
				    if(label != null)
				    	return label + "("+value+")";
				}
				else if(!displayHint.equals("") && displayHintFlag)
				{
					try
					{
						// With hints enabled, an integer TC's DISPLAY-HINT formats the value. An
						// invalid hint is printed to stdout, and the value falls through to plain
						// formatting.
						return integerDisplay(((SnmpInt)var).toString(),displayHint);
					}
					catch(MibException e){
						System.out.println(e);
					}
				}
			}
			if (var.getType() == 4) {
				// For a BITS-based TC the syntax chain is walked down to the BITS syntax itself,
				// which holds the bit labels.
				if(nodeSyntax.getEquivname().equals("BITS")){
					// move into the FIRST Bit Syntax Class
					while (!nodeSyntax.getName().equals("BITS")) {
						nodeSyntax = nodeSyntax.getSyntax();
					}
				}

				String synName = nodeSyntax.getName();

				// Bit 0 is the high bit of the first byte. Bytes {0xA0} set bits 0 and 2 and give
				// "l0(0) , l2(2)", where l0 and l2 are their labels; the last separator is
				// removed. When no bit is set, formatting falls through to the plain form.
				if(synName.equals("BITS")){
					byte[] values = var.toBytes();
					String returnValue = "";
					int value = 0;
					int j = 0;
					for(j=0;j < values.length;j++){
						byte val = values[j];
						for(int i=0;i < 8;i++){
							if((val & 0x80) == 0x80){
								returnValue = returnValue + nodeSyntax.getLabel(value) + "("+value+")" + " , ";
							}
							value++;
							val = (byte)(val << 1);
						}

					}
					if(!returnValue.equals("")){
						return returnValue.substring(0,(returnValue.length() - 3));
					}
				}

				else if (synName.equals("MacAddress"))
				{
					// MAC addresses always print as hex bytes.
					return getVarString(var,true);
				}

				else if (synName.equals("DisplayString")){
						return var.toString();
				}
				else if(synName.equals("DateAndTime"))
				{
					// The value is tried first as DateAndTime text, then as raw bytes. If both
					// fail, the text form is used unless toBytes asks for hex.
					SnmpDateAndTime dtObj = null;

				    try {
						dtObj = new SnmpDateAndTime((new String(var.toBytes())));
					}
				    catch(Exception e){
				    	try	{
						    dtObj = new SnmpDateAndTime(var.toBytes());
						}
			    		catch (Exception e1)
			    		{
			    		}
				    }

					if(dtObj != null) {
						return dtObj.toString();
					}
					else if(toBytes == false) {
						return var.toString();
					}
				}

				else if ((synName.equals("Ipv6Address")) ||
							(synName.equals("InetAddressIPv6")) ||
							( (synName.equals("InetAddress")) &&
							  (var instanceof SnmpIpv6Address))  ||
							(synName.equals("InetAddressIPv6z"))
						) {
						// IPv6 forms: 16 bytes for InetAddressIPv6, Ipv6Address or InetAddress,
						// and 20 bytes for InetAddressIPv6z or InetAddress. Any other length, or a
						// failure, prints hex bytes.
						previoustype = -1;
						SnmpIpv6Address valObj = null;
						int lenBytes  = var.toBytes().length;

						if ( lenBytes ==16) {
							// it is a IPV6 Address
							if(    (synName.equals("InetAddressIPv6"))||
							  (synName.equals("Ipv6Address")) ||
							  (synName.equals("InetAddress")) ) {
								try{
									valObj = new SnmpIpv6Address(var.toBytes());
								}catch(Exception e){}
							}
						} else if (lenBytes == 20){
							if ( (synName.equals("InetAddressIPv6z")) ||
							  (synName.equals("InetAddress")) ) {
								try{
									valObj = new SnmpIpv6Address(var.toBytes());
								}catch(Exception e){}
							}
						}
						if(valObj!=null) {
							String returnValue = valObj.toString();
							// An empty result from the address object falls back to the raw text.
							if(returnValue.equals("")) {
								returnValue = var.toString();
							}
							return returnValue;
						}
						else {
							return ((SnmpString)var).toByteString();
						}


				}else if((synName.equals("InetAddressIPv4")) ||
							(synName.equals("InetAddressIPv4z")) ||
							( (synName.equals("InetAddress")) &&
							  (var instanceof SnmpIpv4Address) )
						){
						// IPv4 forms: 4 bytes for InetAddressIPv4 or InetAddress, and 8 bytes for
						// InetAddressIPv4z or InetAddress; anything else prints hex bytes.
						previoustype = -1;
						SnmpIpv4Address valObj = null;
						int lenBytes  = var.toBytes().length;

				     	if ( lenBytes ==4) { // it is a IPV4 Address
							if ( (synName.equals("InetAddressIPv4")) ||
							  (synName.equals("InetAddress")) ) {
								try{
									valObj = new SnmpIpv4Address(var.toBytes());
								}catch(Exception e){}
							}
						} else if (lenBytes == 8) {
					    	if ( (synName.equals("InetAddressIPv4z")) ||
							  (synName.equals("InetAddress")) ) {
								try{
									valObj = new SnmpIpv4Address(var.toBytes());
								}catch(Exception e){}
							}
						}
						if(valObj!=null) {
							return valObj.toString();
						}
						else {
							return ((SnmpString)var).toByteString();
						}

				}

				// if the InetAddress is the TC for Value like (SIZE(4 | 8 )| SIZE(16|20))

				else if ( ( (synName.equals("InetAddress")) && (var instanceof SnmpString) )
							|| ( (synName.startsWith("InetAddress")) && (synName.indexOf("SIZE") != -1) )
						) {
						// A generic InetAddress string, or an InetAddress TC whose name contains a
						// SIZE clause, is decoded by length alone: 4 or 8 bytes as IPv4, 16 or 20
						// as IPv6, and anything else as hex bytes.
						previoustype = -1;
						SnmpIpv4Address valObj4 = null;
						SnmpIpv6Address valObj6 = null;
						int lenBytes  = var.toBytes().length;

				     	if ( lenBytes ==4 || lenBytes ==8) {


							try {
								valObj4 = new SnmpIpv4Address(var.toBytes());
								if(valObj4!=null) {
									return valObj4.toString();
								}
								else if(toBytes==false) {
									return var.toString();
								}
							}
							catch(Exception e){}

					 } else if (lenBytes == 16 || lenBytes == 20 ) {

					    	try{
								valObj6 = new SnmpIpv6Address(var.toBytes());
								if(valObj6!=null) {
									return valObj6.toString();
								}
								else if(toBytes==false) {
									return var.toString();
								}
							}catch(Exception e){}
						}

						return ((SnmpString)var).toByteString();
				}

				else
				{
					// Display string for Display Hint is printed for the Strings
					// whose values are not defiened in syntax of MIB
					if(displayHintFlag && !displayHint.equals("") )
					{
						// An invalid hint prints a message to stdout, and the value falls through
						// to plain formatting.
						try{
							return stringDisplay(((SnmpString)var).toString(),displayHint);
						}
						catch(MibException e){
							System.out.println("\nInvalid DISPLAY-HINT format\n"+e);
						}
					}
				}
			}
		}
		// default implementation
		return getVarString(var,false);
   }

	String toString(SnmpOID OID,MibNode node){
		String returnValue;
		// Named form: the node's OID string plus the numeric instance after it, or the numeric OID
		// when there is no node.
		if(node == null)
			returnValue = OID.toString();
		else
			returnValue = node.getOIDString() + getInstanceString(OID,node);
		return returnValue;
	}

	private String subidString(int i)
	{
		// Reads an int as an unsigned 32-bit value: -1 gives 2147483647 + 2147483648 = 4294967295.
		long unsingedInt = i & 0x7fffffff;
		if(i < 0)
			unsingedInt = unsingedInt + 2147483648L;
		return java.lang.Long.toString(unsingedInt);
	}

	static void debugPrint(String msg){
		if(errMsg)
			debugPrint(msg,0);
	}

	private String toShortString(SnmpOID OID,MibNode node){
		String returnValue = null;
		// A null OID gives null; otherwise label plus instance, or the numeric OID when there is
		// no node.
		if(OID != null){
			if(node == null)
				returnValue = OID.toString();
			else
				returnValue = node.getLabel() + getInstanceString(OID,node);
		}
		return returnValue;
	}

	Vector toVector(String OIDString){
		Vector vectorOID = new Vector();
		// A relative OID is prefixed with SnmpAPI.Standard_Prefix before splitting; each element
		// of the result is one arc as a string.
		if(OIDString.charAt(0) != '.'){
			OIDString = new String(SnmpAPI.Standard_Prefix + OIDString);
		}
		StringTokenizer token = new StringTokenizer(OIDString,".");
		while(token.hasMoreTokens()){
			vectorOID.addElement(token.nextToken());
		}
		return vectorOID;
	}


	/**
	 * Finds the node with this label whose ancestors match the last count entries of trailVector;
	 * a module whose node fails that match is skipped.
	 */
	private MibNode getMibNode(String label,Vector trailVector,int count){
		MibNode nodeToFind = null;
		if(label==null)
			return null;
		Enumeration modulesElements = modules.elements();
	    MibModule temp = null;
		while(modulesElements.hasMoreElements()){
			temp = (MibModule)modulesElements.nextElement();
			if(errMsg)
				printLogMessage(SnmpUtils.getString("Searching in module")+" "+temp.getName()+" "+SnmpUtils.getString("for")+" "+label,2);
			if((nodeToFind = (MibNode)temp.nodeList.get(label)) != null)
				if(findCorrectNode(nodeToFind,trailVector,count))
				{
					nodeToFind = null;
					continue;
				}
				else
					break;
		}
		if(nodeToFind != null)
		{
			if(errMsg)
				printLogMessage(SnmpUtils.getString("Found node")+" "+nodeToFind.toTagString(),2);
		}
		else if(errMsg)
			printLogMessage(SnmpUtils.getString("Couldn't find it"),2);
		return nodeToFind;
	}


	/**
	 * Returns true on the first mismatch, which tells the caller to keep searching. With trail
	 * {iso, org, dod} and count 3, the parent must be dod, the grandparent org and the next
	 * ancestor iso; roots and a null trail always match.
	 */
	private boolean findCorrectNode(MibNode nodeToFind,Vector trailVector,int count){
		MibNode temp = nodeToFind.getParent();
		if(trailVector == null || (nodeToFind.getLabel().equals("iso")) || (nodeToFind.getLabel().equals("ccitt")))
			return false;
		else
			for(int i=count-1;i>=0;i--){
				if( !(temp.getLabel().equals((String)trailVector.elementAt(i)))){
					return true;
				}
				else
					temp = temp.getParent();
			}
		return false;
	}


	MibNode getStarterNode(int sNode)
	{
		// Indexes 0, 1 and 2 hold ccitt, iso and joint-iso-ccitt; any other index gives null.
		if(sNode>2 || sNode<0)
			return null;
		return starters[sNode];
	}

	MibNode getStarterNode(String label)
	{
		if(label.equals("iso"))
			return starters[1];
		if(label.equals("ccitt"))
			return starters[0];
		if(label.equals("joint-iso-ccitt"))
			return starters[2];
		return null;
	}


	private boolean isNumber(String str){
		boolean ret = true;
		// A single space counts as a number, and so does the empty string, since the loop never
		// runs. printErrorMessages relies on this for records written with "# # #" instead of
		// positions.
		if(str.equals(" "))
			return ret;
		for(int i=0;i<str.length();i++){
			if (!Character.isDigit(str.charAt(i))) {
				ret =  false ;
				break;
			}
		}
		return ret;
	}

	private void postValidation(String module) throws FileNotFoundException,MibException,IOException{
		// Modules reached through imports use the import check set, all others the top-level set.
		if(impModVect.contains(module))
			MIBParser.setChecks(this.getChecks(this.importsParsingLevel));
		else
			MIBParser.setChecks(this.getChecks(this.parsingLevel));
		boolean debugOn = isDebugLog( 1 );
		// Checks run only on freshly parsed modules: in parse mode, or when compiled files are
		// being rewritten.
		if(justParse ||  (this.overWriteCMI)) {

		// Each check code gates one step. The steps that build error records here write them to
		// the err tables, which callPutErrorMessages then moves under this module's name.
		if (MIBParser.containsCheck((byte) -95)) {
			checkSequenceConstruct(module);
		}

		if(MIBParser.containsCheck((byte) -87)){
			checkImpliedIndices(MIBParser.getImpliedIndexTable());
		}

		// check for the number of the generic trap
		if(MIBParser.containsCheck((byte) 2)){
			checkGenericTrapNumber(MIBParser.getErrTrapNumber());
		}

		try{
			if(MIBParser.containsCheck((byte) 73)){
				MIBParser.checkVariation(module);
			}
			if(MIBParser.containsCheck((byte) 74)){
				MIBParser.checkCreationRequires(module);
			}
			if(MIBParser.containsCheck((byte) 65)){
				MIBParser.checkMinAccess(module);
			}
			if(MIBParser.containsCheck((byte) 57)){
				MIBParser.checkAccessForNtObjects(module);
			}
			if(MIBParser.containsCheck((byte) 67)){
				MIBParser.checkMaxAndMinAccess(module);
			}
			if(MIBParser.containsCheck((byte) -84)){
				checkIndices(MIBParser.getIndexTable());
			}
			if(MIBParser.containsCheck((byte) -107)){
				MIBParser.checkInvalidOIDDefVal(module);
			}
			if(MIBParser.containsCheck((byte) 3)){
				MIBParser.checkEnterpriseValue(module);
			}
			if(MIBParser.containsCheck((byte) -86)){
				checkAugments(MIBParser.getAugmentsTable(),(byte) -86,module);
			}
			if(MIBParser.containsCheck((byte) -93)){
				checkAugments(MIBParser.getRecAugTable(),(byte) -93,module);
			}
			if(MIBParser.containsCheck((byte) -108)){
				MIBParser.checkObjIdfyDefVal(module);
			}
			if(MIBParser.containsCheck((byte) 100)){
				checkSequenceEntryAndTableNames(MIBParser.getTableAndSequence(),MIBParser.getEntryAndSequence());
			}
			if(MIBParser.containsCheck((byte) 50)){
				checkDisplayHint(MIBParser.getDispHintTable());
			}
			if(MIBParser.containsCheck((byte) -69)){
				checkOctetString(MIBParser.getOctetStringTable());
			}
			// Only records keyed by this module are moved; records of other modules stay for their
			// own call.
			callPutErrorMessages(module);
			}
			catch(ParseException pe){
				// A ParseException from the parser's checks becomes a MibException.
				if(debugOn) debugLogging("loadMibModule2" , "MibOps" ,SnmpUtils.getString("Parsing error"));
				throw new MibException(pe.getMessage());
			}
		}
	}


	static Class class$com$adventnet$snmp$snmp2$SnmpString;
	static Class class$com$adventnet$snmp$snmp2$SnmpCounter64;

	/**
	 * Resolves a class by name; getVarString caches the result in the static fields above for
	 * exact class comparisons.
	 */
	static Class class$(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

private MibModule loadModules(String fileName) throws MibException, IOException, FileNotFoundException
{  
  boolean debugLog = isDebugLog(1);
  boolean importFlag = false;
  // Per-file flags are reset before the file is located.
  moduleFileNameMatch=true;
  moduleParsed=false;
  MibModule tempModule = null;
  String modName = null;

  // Null or blank names, a .cmi name in parse mode and a .cds name in compiled mode are rejected
  // here.
  fileName = checkFileName(fileName);

  String[] impStr = null;
  String tempServFileName = null;
 
  if(fileName == null)
  {
    return null;
  }    

	// An import gets the import check set and its expected module name from the path;
	// loadMibsDirectly and loadMibsFromCMI use that name to reject a file that defines another
	// module.
	if(fileName.endsWith("&#$*@"))
	{
     modName = getModuleNameFromPath(fileName);
     importFlag = true;
     checks = getChecks( importsParsingLevel );
	}
	else
     checks = getChecks( parsingLevel );
	  
    // getFileName strips the marker, looks up the real file of an import, and for a top-level file
    // resets globalImports.
    fileName = getFileName(fileName);
    
	String fileNotFound = "Could not find the file : "+fileName;
    if(searchPath != null)
    fileNotFound = "Could not find the file in the SearchPath specified : "+fileName;

	// Argument array shared by the locating and loading steps: [0] file name, [1] main stream, [2]
	// description stream, [3] expected module name.
	Object[] tmpObj = new Object[4];
	tmpObj[0] = fileName; 
	tmpObj[1] = tempServFileName;
	tmpObj[2] = impStr; 
	tmpObj[3] = modName; 
 
	tmpObj = findFile(tmpObj);
	fileName = (String)tmpObj[0]; 

 	// findFile leaves an empty name when no candidate could be opened.
 	if(fileName.equals(""))
    {
		if(debugLog)
			debugLogging("loadMibModule2","MibOps", SnmpUtils.getString("Invalid file name"));
    	throw new FileNotFoundException(SnmpUtils.getString(fileNotFound));
	}
    // loadmibmodule reads the module, loads its imports and resolves them.
    tempModule = loadmibmodule(tmpObj);	

    if(!loadedModules.contains(tempModule.getName()))
    {
       loadedModules.addElement(tempModule.getName());
    }
	String[] modNameDefs= null;
    // A serialized load lists only the module's own name; otherwise every module defined in the
    // file is listed.
    if(!loadFromSerializedMibs)
    {
        modNameDefs = getModuleNameDefinitions(tempModule.getFileName());
    }
   	else
	{
         modNameDefs = new String[1];
         modNameDefs[0] = tempModule.getName();
	}
    for( int ii = 0; ii< modNameDefs.length;ii++)
	{
    
	   modName = modNameDefs[ii]; 
       String tModName = tempModule.getName();
   
       if(modNameDefs[ii] != null)
       {
           // In compiled mode without overwriting, modules of the same file that are not yet in
           // the table are loaded from their own .cmi files beside it, through a recursive
           // loadMibModule call.
           if(!justParse && !overWrite)
           {
               if(!modules.containsKey(modName))
               {
					tempModule = loadMibModule(mibFileDir+modName+".cmi");
               }
           }

		   if(!loadedModules.contains(modName))
		   {
				loadedModules.addElement(modName);
		   }

           if(isMultipleRevision())
           {
               int ind = tModName.indexOf(revisionString);
               if(ind != -1)
               {    
                   if(modName.equals(tModName.substring(0,ind)))
                   {
                       String versionMod = tModName;
					}
                }
            }
        }
    }
    if(tempModule != null)
    {
		tempModule.removeChildren();
         tempModule.removeModuleComplianceSyntax();
	}
    // Imported modules are remembered so that postValidation applies the import checks to them.
    if(importFlag)
       impModVect.addElement(tempModule.getName());    
    return tempModule;
}

MibModule getModuleFromGlobalImports(String modName)
{
	// Searches the module lists stored under every other key of globalImports for a module with
	// this name, skipping the key equal to the name. Returns null when globalImports is null or
	// nothing matches.
	if( globalImports != null )
	{
		String str ;
		Enumeration keys = globalImports.keys();
		while( keys.hasMoreElements())
		{
			str = (String) keys.nextElement();
			if( str.equals(modName)) continue;
			else
			{	
				Vector vv = (Vector) globalImports.get(str);
				for( int ii =0; ii<vv.size();ii++)
				{
					MibModule mm = (MibModule)vv.elementAt(ii);
					if(mm.getName().equals(modName))
					{
						return mm;
					}
				}
			}
		}
		return null;
	}
	else
	{
		return null;
	}
}

private void processSerialization(MibModule tMMod) throws MibException, IOException, FileNotFoundException
{

    // A fresh MibOperations holding only this module, its sibling modules from the same file and
    // all their imports is written together with the module, so the .ser file carries its own
    // import set.
    tMMod.mibOps = null;
    tMMod.mibOps  = new MibOperations();
    tMMod.mibOps.modules = null;
    tMMod.mibOps.modules = new Hashtable();
    tMMod.mibOps.modules.put(tMMod.name,tMMod);
	
	String[] modNameDefs= null;

    modNameDefs = getModuleNameDefinitions(tMMod.getFileName());

	if(modNameDefs != null)
	{
        for( int ii = 0; ii< modNameDefs.length;ii++)
        {
            String modName = modNameDefs[ii]; 
            MibModule tModul = (MibModule)modules.get(modName);
            if(tModul != null)
            {
				if(tMMod.mibOps != null){
                tMMod.mibOps.modules.put(modName,tModul);

                serializImportedModules(tModul.getImportedModules(),tMMod);
				}
            }
		}
	}

    serializImportedModules(tMMod.getImportedModules(),tMMod);

	String tempServFileName = null;
    // Name choice: the file's base name plus .ser, so "dir/IF-MIB.my" gives IF-MIB.ser. A
    // non-blank serializedFileName wins; without a file name the module name is used; any other
    // extension is replaced by .ser.
    if(tMMod.filename != null)
	{
        tempServFileName = tMMod.filename.substring(tMMod.filename.lastIndexOf("/")+1);
		int iii = tempServFileName.indexOf(".");
		if(iii != -1)
        	tempServFileName = tempServFileName.substring(0,iii);
        tempServFileName = tempServFileName+".ser";
	}
	if(serializedFileName.trim().length() > 0)
	{
		tempServFileName =	serializedFileName;
	}
	if(tempServFileName == null)
	{
		String modName = tMMod.name;
		tempServFileName = modName+".ser";
	}
	else if(!tempServFileName.endsWith(".ser"))
	{
		int iii = tempServFileName.indexOf(".");
		if(iii != -1)
           tempServFileName = tempServFileName.substring(0,iii);
		tempServFileName = tempServFileName+".ser";
	} 

	sfName = tempServFileName;
	String modName = tMMod.filename;
	// The file is written into mibFileDir.
	FileOutputStream foStr = new FileOutputStream(mibFileDir+tempServFileName);
			
	ObjectOutputStream os = new ObjectOutputStream(foStr);
	os.writeObject(tMMod);
	os.flush();
	foStr.close();

	tMMod.filename = modName;
}

//Recursively adds the imported modules to the module's own table of modules
private void serializImportedModules(String impStr,MibModule tMM)
{
	try
	{

	if(impStr == null && impStr.trim().equals("")) return;
    // Import names are space-separated. Each missing one is added after its own imports,
    // recursively, with its mibOps reference cleared; errors for a single name are skipped.
    StringTokenizer st = new StringTokenizer(impStr," ");
	while(st.hasMoreTokens())
    {
		try
		{
        	String sm = st.nextToken();
    		if(!tMM.mibOps.modules.containsKey(sm))
    		{
        		MibModule temp = (MibModule)modules.get(sm);
				
			     serializImportedModules(temp.getImportedModules(),tMM);
			     temp.mibOps = null;
	    	     tMM.mibOps.modules.put(sm,temp);
    		}
		}catch(Exception e){}
	}
	

	}catch(Exception e){}
}

 private MibModule deserialize(InputStream in) throws MibException
 {
	 MibModule tt = null;
	try
	{
		ObjectInputStream is  = new ObjectInputStream(in);
		tt=  (MibModule)is.readObject();
		// Modules bundled in the file are merged into the table; names already loaded keep their
		// existing module.
		Enumeration enume = tt.mibOps.modules.keys();
		String name = null;
		MibModule tMM = null;
		while(enume.hasMoreElements())
		{
			name = (String)enume.nextElement();
			if(modules.containsKey(name))
			{
				continue;
			}
			tMM = (MibModule)tt.mibOps.modules.get(name);
			modules.put(name,tMM);
		}
	}
catch(StreamCorruptedException e)
{
	throw new MibException(SnmpUtils.getString("Stream Corrupted")+" ");
}
catch (ClassNotFoundException e)
{
	throw new MibException(SnmpUtils.getString("Class Not found")+" ");
}
catch(FileNotFoundException e1)
{
	throw new MibException(SnmpUtils.getString("File not found"));
}
catch(Exception e)
{
	throw new MibException(e.toString());
}


	return tt;
 }



	boolean isVersionOk(DataInputStream in,DataInputStream descIp) throws IOException
	{

		in.read(writerVer);

		// A mismatch only prints debug lines; the method returns true in every case, so loading
		// goes on.
		if((writerVer[0] != readerVer[0]) || (writerVer[1] != readerVer[1]))
		{
			debugPrint(SnmpUtils.getString("Writer version :")+writerVer[0]+"."+writerVer[1]);

			debugPrint(SnmpUtils.getString("Reader version :")+readerVer[0]+"."+readerVer[1]);

			debugPrint(SnmpUtils.getString("Writer version doesn't match reader version \nContinuing anyway...") );

		}
		return true;
	}


	/**
	 * Loads a compiled module from the given input streams.
	 * @param in The compiled module
	 * @param desin The description stream for this module. 
     * @param tempServFileName when null, an already registered module of the same name is loaded again
	 * @return The module loaded, or null if no module name could be read
	 */
	MibModule loadModule(InputStream in,InputStream desin,String tempServFileName) throws IOException, MibException
	{
	    BufferedInputStream bi = new BufferedInputStream(in);
		BufferedInputStream bi1 = new BufferedInputStream(desin);

		DataInputStream din = new DataInputStream(bi);
		DataInputStream dd  = new DataInputStream(bi1);


		MibModule module = null;
		String modName = null;

		// isVersionOk consumes the two version bytes; the module name follows them.
		if(isVersionOk(din,dd)){
			modName = readInitialisers(din);


			if(modName == null) 
			{
			    return null;
			}
			// A module not yet in the table is read from the streams. If it exists and
			// tempServFileName is null, it is read again; otherwise the existing module is
			// returned and the streams are not read further.
			module = (MibModule)modules.get(modName);

			if(module == null) {
				debugPrint(SnmpUtils.getString("Loading afresh..")+modName);
				module = new MibModule(modName,din,dd, this );
			}
			else if(tempServFileName == null)
			{
				modules.remove(modName);

				debugPrint(SnmpUtils.getString("ReLoading ..")+modName);
				module = new MibModule(modName,din,dd, this  );
			}
		}
		else
			return null;



     din.close();
	 bi.close();
	 in.close();

     // The description stream is closed only when descriptions are read, which matches when the
     // loaders open it.
     if(isReadDesc())
     {
	     dd.close();
  	     bi1.close();
		 desin.close();
     }

     return module;
	}

	String readMibModuleName(DataInputStream din) throws IOException
	{

		// readUTF reads a two-byte length followed by modified UTF-8 text.
		String modName = din.readUTF();
		debugPrint(SnmpUtils.getString("Module Name :")+modName);
		return modName;
	}


	String readInitialisers(DataInputStream din) throws IOException
	{


     return readMibModuleName(din);

	}

	private MibNode getNode(String name) throws IllegalArgumentException 
	{
       boolean debugLog = isDebugLog(1);
       MibNode node = null;
       // Names that start with a digit, or with a dot and a digit, are treated as numbered OIDs.
       if( isNumberedOIDString( name ) )
       {
           node = getMibNode( new SnmpOID( name ) );
	   }
       else
       {
           node = getMibNode( name );
	   }
       if( node == null )
       {

     	   if(debugLog)  
     		debugLogging("createCompiledMibs","MibOps", SnmpUtils.getString("Mib not loaded"));
           throw new IllegalArgumentException( SnmpUtils.getString("MIB not loaded or not a valid OID.  Cannot find MIB node. OID:") + " " + name );
       }

       // Only nodes with a syntax, that is leaf objects, can carry a value.
       if( node.getSyntax() == null )
       {
	     if(debugLog)
    		debugLogging("createCompiledMibs","MibOps", SnmpUtils.getString("The node is not a leaf node"));
           throw new IllegalArgumentException( SnmpUtils.getString("Not a leaf node. OID:") + " " + name );
       }
	   return node;
	}


	private void removeFromNodeList(String name)
	{
		if(name == null) return;

		MibModule tMM = (MibModule) modules.get(name);

		// Every node's numbered OID leaves allNodeList and the module's nodeList is emptied. The
		// module also leaves collectedModules, so a reload collects its OIDs again.
		if (tMM != null) {
			Hashtable nodeL = tMM.nodeList;
			MibNode mn = null;
			Enumeration e = tMM.nodeList.keys();

			while (e.hasMoreElements()) {
				String tpn = (String) e.nextElement();

				mn = (MibNode) nodeL.get(tpn);
				String ss = mn.getNumberedOIDString();
				synchronized (allNodeList) {
					allNodeList.remove(ss);
				}
				tMM.nodeList.remove(tpn);
			}
		}

		collectedModules.removeElement(name);

	}

	private String getVarString(SnmpVar varbind,boolean impAttrs)
	{
	   // Classes are compared exactly, so a subclass of SnmpString or SnmpCounter64 uses its own
	   // toString.
	   if(varbind.getClass() == (class$com$adventnet$snmp$snmp2$SnmpString == null ? (class$com$adventnet$snmp$snmp2$SnmpString = class$("com.adventnet.snmp.snmp2.SnmpString")) : class$com$adventnet$snmp$snmp2$SnmpString))
	   {
           return getString((SnmpString)varbind,impAttrs );
	   }

       if( varbind.getClass() == (class$com$adventnet$snmp$snmp2$SnmpCounter64 == null ? (class$com$adventnet$snmp$snmp2$SnmpCounter64 = class$("com.adventnet.snmp.snmp2.SnmpCounter64")) : class$com$adventnet$snmp$snmp2$SnmpCounter64 ) )
       {
            SnmpCounter64 c = (SnmpCounter64)varbind;
           // Counter64 values print in base 10.
           return c.toString( 10 );
       }
       return varbind.toString();
	}

	private String getString(SnmpString varbind,boolean impAttrs)
	{
		// A forced hex request prints hex and clears toBytes; with display hints enabled, every
		// plain string prints as hex.
		if(toBytes || displayHintFlag)
		{
			toBytes = false;
            return varbind.toByteString();
		}

		int len ;

		byte[] buf = varbind.toBytes();


        if(impAttrs)
        {
           return varbind.toByteString();
        }

		len = buf.length;

		boolean flag = true;

		// Any byte outside 32..126 makes the whole value print as hex, except newline, tab and
		// carriage return when ignoreSpecificControlCodes is set. Bytes are signed, so values of
		// 128 and above count as below 32. "ab\n" prints as text by default, while "ab" followed
		// by byte 1 prints as hex.
		for(int i=0; i <len; i++)
		{
			if((buf[i] < 32 || buf[i] >= 127) 
				&& !( 
					 ( buf[i] == '\n' || buf[i] == '\t' || buf[i] == '\r' ) 
					 && ignoreSpecificControlCodes ))
			{	
				flag = false;
				break;
			}
		}

		if(flag)
		{
             return varbind.toString();
		}
		else
		{
			return varbind.toByteString();
		}
	}

	void registerImport(String imp,MibModule impModule) 
	{    
		Vector v = null ;
		// globalImports maps a name to the list of modules registered under it; the table is
		// created on first use.
		if( globalImports == null)
		{
			globalImports = new Hashtable(1);
		}
		v = (Vector) globalImports.get(imp);
		//if existing add the module to the vector
		if( v != null )
		{
			v.addElement(impModule);
		}
		//if not existing then create new and add the module
		else
		{
			v = new Vector();
			v.addElement(impModule);
			globalImports.put(imp,v);
		}
	}

	void deregisterImport(String symbol,MibModule from)
	{
		Vector v = null;
		// The key is removed once its last module leaves; globalImports must already hold the key.
		v = (Vector)globalImports.get(symbol);
		v.removeElement(from);
		if( v.size() == 0 )
		{
			globalImports.remove(symbol);
		}
	}


	void initialiseSyntaxes()
	{   
		int i=0;


		// Three shared ranges: the signed 32-bit range, 0..4294967295, and 0..Long.MAX_VALUE, each
		// marked as predefined.
		RangeList rtb = new RangeList(1,false);  rtb.preDefinedRange = true;
		rtb.addRange( Integer.MAX_VALUE, Integer.MIN_VALUE );// signed 32-bit range
		RangeList rtb1 = new RangeList(1,false); rtb1.addRange( 4294967295L, 0L); rtb1.preDefinedRange = true;// unsigned 32-bit range
		RangeList rtb2 = new RangeList(1,false); rtb2.addRange( Long.MAX_VALUE, 0L); rtb2.preDefinedRange = true;// 0 .. Long.MAX_VALUE

		// Indexes 0 and 1 of numericStr become types 0x40 and 0x41 with the signed range, indexes
		// 2..7 become 0x42..0x47 with the unsigned range, and index 8 becomes 0x48 with the long
		// range.
		while( i<2)// numeric types with the signed 32-bit range
		{

			LeafSyntax lfs = new LeafSyntax(0x40 | i,numericStr[i],rtb);
			genericTcList.put(lfs.getName(),lfs);
			i++;
		}
 
		while( i<8)// numeric types with the unsigned 32-bit range
		{
			LeafSyntax lfs = new LeafSyntax(0x40 | i,numericStr[i],rtb1);
			genericTcList.put(lfs.getName(),lfs);
			i++;
		} 

		LeafSyntax lfs = new LeafSyntax(0x40 | 8,numericStr[8],rtb2);
		genericTcList.put(lfs.getName(),lfs);

		i=0;
		// The first six alphaStr names become types 0x60..0x65, without ranges.
		while( i<6 )
		{// for string types
			   lfs = new LeafSyntax(0x60 | i,alphaStr[i],null);
			genericTcList.put(lfs.getName(),lfs);
			i++;
		}
		// All generic syntaxes sit in genericTcList, which getSyntaxByName checks before any
		// module.
		lfs = new LeafSyntax(1,"OBJECT IDENTIFIER",null);
		genericTcList.put(lfs.getName() ,lfs);

		lfs = new LeafSyntax(101,"NULL",null);
		genericTcList.put(lfs.getName() ,lfs);
	}

	private void initialiseRoots()
	{
		// Each root gets its single arc and a named OID string made of a dot and its label, such
		// as ".iso".
		MibNode mn = new MibNode();

				mn.subid = 0;
		mn.label = "ccitt";

		int[] oid = new int[1];
		oid[0] = 0;

		mn.oid_array = oid;
		mn.oid_string = "."+mn.label;
		starters[0] = mn;

		mn = new MibNode();

				mn.subid = 1;
		mn.label = "iso";

		oid = new int[1];

		oid[0] = 1;

		mn.oid_array = oid;

		mn.oid_string = "."+mn.label;
		starters[1] = mn;

		mn = new MibNode();

				mn.subid = 2;
		mn.label = "joint-iso-ccitt";

		oid = new int[1];
		oid[0] = 2;
		mn.oid_array = oid;
		mn.oid_string = "."+mn.label;
		starters[2] = mn;
	}

	// checks whether specified node is a root node
    boolean isStarterNode(MibNode node1)
    {
        // Roots are compared by label only.
        return (node1.getLabel().equals(starters[0].getLabel()) ||
				node1.getLabel().equals(starters[1].getLabel()) || 
				node1.getLabel().equals(starters[2].getLabel())); 
    }

	//adds the module to the modules Hashtable
	void registerModule(MibModule module)
	{	
		modules.put(module.getName(),module);
	}

	//tries to find the file name, also in the directories of the searchPath
	String findFileName(String fileName) throws FileNotFoundException, IOException,MibException
	{
	if(fileName == null || fileName.equals(""))
    {
    	return null;
	}
	// Search order: the name with each extension, then a scan of the name's own directory for a
	// file defining a module of that base name, then the same scan in each search directory using
	// only the base name.
	String modName = fileName.replace('\\','/');
	String fl = getExistingFileName(modName);
	if(fl == null)
		fl = findFileNameFromSearchPath(modName);

     if((fl == null) && searchPath != null) 
	 {
		int sz = searchPathDir.size();
		for(int i=0; i< sz;i++)
		{
			String searchP = (String) searchPathDir.elementAt(i); 

			int nn = modName.lastIndexOf("/");

			if(nn != -1)
			{
				modName = modName.substring(nn+1,modName.length());
			}
			fl = findFileNameFromSearchPath(searchP + modName);
			if(fl != null)
			{
				break;
			}
		}

		if(fl != null)
		{
           	return fl;
		}
	 }
	 return fl;

	}

	String findFileNameFromSearchPath(String modName) throws FileNotFoundException, IOException,MibException{

	String fl = null,dirPath = ".";


	try
	{

		int nn = modName.lastIndexOf("/");

		if(nn != -1){
			String modNamePath = null;
			// A name containing a space is taken to be quoted, and its first and last characters
			// are dropped; so "my dir/IF-MIB" wrapped in quotes gives directory my dir and module
			// IF-MIB.
			if(modName.indexOf(" ")!=-1)
			{
				modNamePath = modName.substring(1,nn);
				modName = modName.substring(nn+1,modName.length()-1);
			}
			else{
				modNamePath = modName.substring(0,nn);
				modName = modName.substring(nn+1,modName.length());
			}
			dirPath = modNamePath;
		}
		File f = new File(dirPath);
		if(f.isDirectory())
		{
			String dirName = f.getPath();

			String[] dirFiles = f.list();
			int len = dirFiles.length;
			for(int j=0; j< len;j++)
			{
				String tmpFile = dirFiles[j];
				// Compiled files, description files and subdirectories are skipped; every other
				// file is read for its module names, and the first file defining the wanted module
				// is returned. Unreadable files are ignored.
				if(tmpFile.endsWith(".cmi") || tmpFile.endsWith(".cds") || (new File(dirName+"/"+tmpFile)).isDirectory())
				{
					continue;
				}
				fl = dirName+"/"+tmpFile;
				try
				{
					String[] rv = getModuleNameDefinitions(fl);
					for(int i = 0; i < rv.length ; i++ )
					{
						if(rv[i].equals(modName))
						{
							return fl;
						}

					}
				}catch(Exception e1){ }
			}

			// A directory without a match, or a missing directory, gives null.
			return null;
		}

	}catch(Exception e){ } 

	return null;
	}




	//initializes the Hashtable of equivalence names
	void initialiseEquivname()
	{
		// The table is static and refilled by every constructor. Keys are type bytes, and a later
		// put replaces an earlier one for the same key, so 66 ends as Gauge32 and 64 as
		// NetworkAddress.
		equivName.put(new Byte((byte)66),"Integer32");
		equivName.put(new Byte((byte)70),"Counter64");

		equivName.put(new Byte((byte)64),"IpAddress");
equivName.put(new Byte((byte)68),"Opaque");
equivName.put(new Byte((byte)3),"BITS");
equivName.put(new Byte((byte)71),"Unsigned32");
equivName.put(new Byte((byte)69),"NsapAddress");
equivName.put(new Byte((byte)3),"BITS");
equivName.put(new Byte((byte)66),"Gauge32");

equivName.put(new Byte((byte)65),"Counter32");
equivName.put( new Byte((byte)2),"INTEGER");
equivName.put( new Byte((byte)6),"OBJECT IDENTIFIER");

equivName.put( new Byte((byte)64),"NetworkAddress");

equivName.put(new Byte((byte)67),"TimeTicks");

equivName.put(new Byte((byte)4),"OCTET STRING");

}

  
  Object[] getmodulenamedefinition(Object p[]) 
    throws MibException,IOException,FileNotFoundException 
  {
        boolean debugLog = isDebugLog(1);
        Object f[]    = null;
	String  fileName = (String)p[0]; 
	String checkFile = fileName;
	String detail = "";
	
    // Load from the compiled .cmi files unless only parsing or overwriting
    if(!justParse && !overWrite)
    {
        endsWithCMI = isEndsWithCMI(fileName);
        if(!endsWithCMI)
            checkFile = fileName + ".cmi";
        cmiFile = new File(checkFile);
        if(!cmiFile.exists())
        {
            if(fileName.indexOf("/") != -1)
                mibFileDir = fileName.substring(0, fileName.lastIndexOf("/")+1);
            else
                mibFileDir = "./";
            String[] moduleNames = getModuleNameDefinitions(fileName);
            if(moduleNames != null)
            {
                for(int i=0; i<moduleNames.length; i++)
                {
                    cmiFile = new File(moduleNames[i] + ".cmi");
                    if(!cmiFile.exists())
                        break;
                }
            }
        }
        f = loadFromCMI(p);
        loadDirect = false;
        return f;
    } 	
    // Serialized route: "mibs/IF-MIB.my" looks for "mibs/IF-MIB.ser". When that file is found, its
    // stream goes into p[1] and loadDirect becomes false; otherwise loadDirect becomes true and
    // the source is opened.
    if(loadFromSerializedMibs && !overWriteSer)
    {
    	String serFileName = fileName;
	if(!fileName.endsWith(".ser"))
	{
	  int indexOf = -1;
	  String fileWithOutExtn = fileName.substring(fileName.lastIndexOf("/")+1);
	  String fileDir = fileName.substring(0,fileName.lastIndexOf("/")+1);
          indexOf = fileWithOutExtn.indexOf(".");
	  if(indexOf != -1)
	        fileWithOutExtn = fileWithOutExtn.substring(0,indexOf);
          serFileName = fileDir + fileWithOutExtn + ".ser";  
	}
        File serializedFile = new File(serFileName);
	if(serializedFile.exists())
	{ 
	  p[1] = new FileInputStream(serializedFile.toString());
          loadDirect = false;
          return p;
	} 
	else
	 loadDirect = true; 
		
    }
    else
      loadDirect = true; 
	
    if(fileName == null || fileName.equals(""))
    {
      if (debugLog)
          debugLogging("findFile", "MibOps", SnmpUtils.getString("Invalid file")+ " : "+detail);
      throw new IOException();
    }
    // The source is opened as a file, then as a URL, then as a class resource relative to this
    // class, then as a class-loader resource; the last failure propagates.
    try
    {
      f = loadFromFile(p);
    }
    catch(Exception e)
    {
       try
       {
         f = loadFromURL(p);
       }
       catch(Exception e1)
       {
         try
         {
           f = loadFromClasspath(p);
         }
         catch(Exception e2)
         {
           f = loadFromJar(p);
         }
       }
    }
    return f;

  }

  Object[] findFile(Object p[]) throws MibException
  {
       
    boolean performanceLog = isPerformanceLog(1);
    boolean debugLog = isDebugLog(1);
    long startTime = 0;
    
    Object fileNamePar[] = p;
    String fileName = (String) fileNamePar[0];

    String fileNameStr = "";
    boolean filefound = false;
    
    if(performanceLog)
	startTime = System.currentTimeMillis();

    if(debugLog)
       debugLogging("findFile", "MibOps", SnmpUtils.getString("Input fileName")+ " : "+fileName);

    // Candidates: for each directory, the file's own directory first, and each extension, the name
    // as given and then in lower case. "mibs/IF-MIB" without a search path tries mibs/IF-MIB,
    // mibs/if-mib, mibs/IF-MIB.mib and so on, then the same under ./.
    if (fileName != null && !fileName.equals(""))
    {
      String name = fileName.replace('\\', '/');
      if ((name.startsWith("\"")) && (name.endsWith("\"")))
          name = name.substring(1, name.length() - 1);
      int index = name.lastIndexOf("/");
      setExtensionName();
      String fileNamePrefix = "";
      if (index != -1)
      {
          fileNamePrefix = name.substring(0, index+1);
          name = name.substring(index+1, name.length());
      }
      String pathName = "";
      if(searchPath == null)
      {
          searchPathDir = new Vector();
          searchPathDir.addElement("./");
      }
      // The file's own directory is inserted at the front of searchPathDir and stays there for
      // later calls.
      if(!searchPathDir.contains(fileNamePrefix))
          searchPathDir.insertElementAt(fileNamePrefix,0);
      int size = searchPathDir.size();
      
      for(int i=0;i<size;i++)
      {
          pathName = (String) searchPathDir.elementAt(i);
          for(int j=0; j<extensionName.length; j++)
          {
              try
              {
                  fileNameStr = pathName + name + extensionName[j];
                  fileNamePar[0] = fileNameStr;
                  // Try for Module Name Defn
                  fileNamePar = getmodulenamedefinition(fileNamePar);
                  filefound = true;
                  break;
              }
              catch(Exception me)
              {
                  // A MibException with a message, such as a parse or name-mismatch error, stops
                  // the search at once. Other failures, including a MibException without a
                  // message, move on to the next candidate.
                  if(me.getMessage() != null && me instanceof MibException)
                  {
                      throw new MibException(me.getMessage());
                  }
                  
                  try
                  {
                      // Retry with the lower case file name
                      fileNameStr = pathName + name.toLowerCase() + extensionName[j];
                      fileNamePar[0] = fileNameStr;
                      // Try for Module Name Defn
                      fileNamePar = getmodulenamedefinition(fileNamePar);
                      filefound = true;
                      break;
                  }
                  catch(Exception me1)
                  {
                      if(me.getMessage() != null && me instanceof MibException)
                      {
                          throw new MibException(me.getMessage());
                      }
                      // A candidate that fails both ways leaves an empty name, which loadModules
                      // reports as file not found.
                      fileNameStr = "";
                      fileNamePar[0] = fileNameStr;
                  }
              }
          }
          if(filefound)
          {
              break;
          }
      }

    
        if(performanceLog)
	   performanceLogging("findFile(String)","MibOps",(System.currentTimeMillis() - startTime));

	if(debugLog)
    	   debugLogging("findFile", "MibOps", SnmpUtils.getString("Found the file")+ " : "+fileNameStr);
    }
    return fileNamePar;
    
        
    
  }
     
    void removeModules()
    {
            Enumeration moduleNames = modules.keys();
            String mName = "";
            boolean rootNodeCheck = false;
            while (moduleNames.hasMoreElements()) 
            {
                mName = (String) moduleNames.nextElement();
                MibModule mib = (MibModule) modules.get(mName);
                // A module is dropped only when it has no root nodes, no root node, no TCs and no
                // traps.
                mib.removeChildren();
                if (mib.getRootNodes().size() == 0)
                {
                    if(mib.getRootNode() == null)
                    {
                      rootNodeCheck = true;
                    }
                }    
                if(rootNodeCheck)
                {
                	if(mib.tcList.isEmpty() && mib.trapList.isEmpty())
                	{
                	  modules.remove(mName);
			}
                        
                }
                rootNodeCheck = false;
            }
            
    }
    
  MibModule getRevisionModule(MibModule mib)
  {
      // The first load of a listed file renames the module to the next free revision name and
      // moves every node to that module name; a file already loaded as a revision is removed
      // instead. revertBack then restores the names that changeModuleName hid.
      if(checkMultipleRevision(mib.filename))
      {
        modules.remove(mib.name);
        String modName = getRevisionModuleName(mib.name);
        if (modName != null)
        {
            mib.name = modName;
            modules.put(modName,mib);
	    Enumeration moduleName = mib.nodeList.keys();
	    while(moduleName.hasMoreElements())
	    {
		String moduleMapName = (String) moduleName.nextElement();
	        MibNode node = (MibNode) mib.nodeList.get(moduleMapName);
		node.moduleName = modName;
		mib.nodeList.put(moduleMapName,node);
	    }
        }
      }
      else
      {
          if(revisionFileNames.contains(mib.filename))
          {
                modules.remove(mib.getName());
                
          }
      }
      revertBack();
      return mib;
            
  }
  
  
  boolean checkMultipleRevision(String fileName)
  {
      if(fileName != null && !fileName.equals(""))
      {
        fileName = fileName.replace('\\','/');
        String nextToken = "";
        // Entries are compared after slash conversion and quote removal. A match is recorded, so
        // the same file is renamed only once.
        StringTokenizer st = new StringTokenizer(getMultipleRevision()," |");
        while(st.hasMoreTokens())
        {
            nextToken = (st.nextToken()).trim();
            nextToken = nextToken.replace('\\','/');
            if ((nextToken.startsWith("\"")) && (nextToken.endsWith("\"")))
                nextToken = nextToken.substring(1, nextToken.length() - 1);
            if(nextToken.equals(fileName.trim()) && !revisionFileNames.contains(nextToken)) 
            {
                revisionFileNames.addElement(nextToken);
                return true;
            }
        }
      }
      return false;
  }
   

  String getRevisionModuleName(String mName)
  {
      if(mName != null && !mName.equals(""))
      {
        Enumeration revisionMibModules = getMibModuleNames();
        String moduleName = "";
        int indexOfRevision = 0;
        String indexStr = "";
        int count = 0;
        int revisionCount = 0;
        // Finds the highest revision number of mName: with IF-MIB-REVISION-1 and IF-MIB-REVISION-3
        // loaded, IF-MIB-REVISION-4 is returned, and with none loaded, IF-MIB-REVISION-1.
        while(revisionMibModules.hasMoreElements())
        {
            moduleName = (String)revisionMibModules.nextElement();
            indexOfRevision = moduleName.lastIndexOf("-");
            if(indexOfRevision != -1)
            {
                indexStr = moduleName.substring(indexOfRevision+1,moduleName.length());
            }
            String str = moduleName.substring(0,(moduleName.lastIndexOf("-")+1));
            if((str.indexOf(mName)) != -1 && str.endsWith(revisionString))
            {
                try
                {
                    if (!indexStr.equals(""))
                    {
                        count = Integer.parseInt(indexStr);
                        if(count > revisionCount)
                            revisionCount = count;
                    }
                }
                catch(NumberFormatException nfe){}
            }
        }
        
        return mName + revisionString + (revisionCount+1);
      }
      return null;
  }

	
    void changeModuleName()
    {
        Vector mRVector = null;
        if(jdbc)
          mRVector = jMibOps.getMultipleRevisionModuleNames();
        else
          mRVector = getMultipleRevisionModuleNames();
        Enumeration mibModules = getMibModuleNames();
        String modName = "";
        String newMName = "";
        while(mibModules.hasMoreElements())
        {
            modName = (String) mibModules.nextElement();
            // Loaded modules that are named in the revision list and not imported by the current
            // load get a marker suffix, so the new load finds no module of that name; revertBack
            // removes the suffix afterwards.
            if(globalImports != null && !globalImports.containsKey(modName) && mRVector.contains(modName))
            {
                newMName = modName + "!##$##!";
                if(jdbc)
                {
                  jMibOps.updateModuleRevisionName(modName,newMName);
                  jMibOps.moduleVector.removeElement(modName);
                  jMibOps.moduleVector.addElement(newMName);
                }
                else
                {
                  modules.put(newMName,(MibModule) modules.get(modName));
                  modules.remove(modName);
                }
            }
        } 
    }
    
    
    Vector getMultipleRevisionModuleNames()
    {
        if(multipleRevisionModuleNames.size() > 0)
        {
            return multipleRevisionModuleNames;
        }
        String multipleRevisionFiles = getMultipleRevision();
        StringTokenizer st = new StringTokenizer(multipleRevisionFiles," |");
        String nextToken = "";
        String moduleName = "";
        // Each listed file contributes its first module name; unreadable files are skipped.
        while(st.hasMoreTokens())
        {
            nextToken = st.nextToken();
            try
            {
              moduleName = getModuleNameDefinition(nextToken);
              multipleRevisionModuleNames.addElement(moduleName);
            }
            catch (Exception e){}
        }
        return multipleRevisionModuleNames;
    }   
    
    void revertBack()
    {
        Enumeration modNames = getMibModuleNames();
        String moduleName = "";
        String modToChange = "";
        while(modNames.hasMoreElements())
        {
            moduleName = (String)modNames.nextElement();
            // Strips the marker suffix added by changeModuleName, in the database or in the
            // modules table.
            if (moduleName.endsWith("!##$##!"))
            {
                int index = moduleName.indexOf("!##$##!");
                modToChange = moduleName.substring(0,(index));
                if(jdbc)
                {
                  jMibOps.updateModuleRevisionName(moduleName,modToChange);
                  jMibOps.moduleVector.removeElement(moduleName);
                  jMibOps.moduleVector.addElement(modToChange);
                }
                else
                {
                  modules.put(modToChange,(MibModule) modules.get(moduleName));
                  modules.remove(moduleName);
                }
                
            }
            
        }
    }

    // level 1 logs an info message, level 2 an error message
    static void printLogMessage(String msg, int level)
    {
        // Without registered log clients, messages go to stdout or stderr.
        boolean log = (LogManager.getLogClients() != null);

        if (level == 1)
        {
            if (log)
                LogManager.logInfoMessage(msg);
            else
                System.out.println(msg);
        }
        else if (level == 2)
        {
            if (log)
                LogManager.logErrorMessage(msg);
            else
                System.err.println(msg);
        }
    }
    
    MibModule loadMibsDirectly(Object af[],String jdbcName) throws MibException,IOException,FileNotFoundException 
    {
        boolean performanceLog = isPerformanceLog(1);
        boolean debugLog = isDebugLog(1);
        MibModule module = null;
        long startTime = 0;
        // af follows the layout built in loadModules: [0] file name, [1] source stream, [3]
        // expected module name.
        String mibFileName = (String) af[0];
        String mibImportName = (String) af[3];

        if(performanceLog)
            startTime = System.currentTimeMillis();

        if(debugLog)
           debugLogging("loadMibsDirectly", "MibOps", SnmpUtils.getString("Input mib file")+ " : "+mibFileName);
        
        InputStream mibFileStream = (InputStream)af[1];
        // In JDBC mode without overwriting, a module already in the database is taken from there.
        if(jdbc && !overWriteDataBase)
        {
          if(jMibOps.isExist(jdbcName))
          {
            return loadMibFromJDBC(mibFileName, jdbcName);
          }
        }
      
        module = new MibModule(mibFileStream,this,mibFileName);
        
	module.filename = mibFileName;
	// When loading an import, the file must define the expected module, unless a module of that
	// name is already loaded.
	if((mibImportName != null)&&(!module.getName().equals(mibImportName))&&(modules.get(mibImportName)==null))
	{
            if (debugLog)
    	      debugLogging("loadMibsDirectly", "MibOps", SnmpUtils.getString("Imported file name and module name mismatch"));
            throw new MibException(SnmpUtils.getString("imported file name")+" "
			       +mibImportName+" "+SnmpUtils.getString("and module name")
			       +" "+module.getName()+" "+SnmpUtils.getString("mismatch !"));
        }
        
        if(performanceLog)
	    performanceLogging("loadMibsDirectly(String, String, String)","MibOps",
			   (System.currentTimeMillis() - startTime));

        if(debugLog)
        {
	    String modName = null;
	    if(module != null)
	    	modName = module.getName();
	    debugLogging("loadMibsDirectly", "MibOps", modName);
        }
       
        return module;        
    }
    
    MibModule loadMibsFromCMI(Object af[]) throws MibException,IOException,FileNotFoundException 
    {
        boolean performanceLog = isPerformanceLog(1);
        boolean debugLog = isDebugLog(1);
        MibModule module = null;
        long startTime = 0;
        String mibFileName = (String) af[0];
        String mibImportName = (String) af[3];

        InputStream classStream = (InputStream)af[1];
        InputStream descriptionStream = (InputStream)af[2];

        if(performanceLog)
            startTime = System.currentTimeMillis();

        if(debugLog)
           debugLogging("loadMibsFromCMI", "MibOps", SnmpUtils.getString("Input mib file")+ " : "+mibFileName);
        
        // loadModule returns an already loaded module when mibImportName is set.
        module = loadModule(classStream, descriptionStream, mibImportName);
	module.filename = mibFileName;
        if(isReadDesc())
        {
          descriptionStream.close();
          descriptionStream = null;
        }
        classStream.close();
        classStream = null;
        
	if((mibImportName != null)&&(!module.getName().equals(mibImportName))&&(modules.get(mibImportName)==null))
	{
            if (debugLog)
    	      debugLogging("loadMibsFromCMI", "MibOps", SnmpUtils.getString("Imported file name and module name mismatch"));
            throw new MibException(SnmpUtils.getString("imported file name")+" "
			       +mibImportName+" "+SnmpUtils.getString("and module name")
			       +" "+module.getName()+" "+SnmpUtils.getString("mismatch !"));
        }
        
        if(performanceLog)
	    performanceLogging("loadMibsFromCMI(String)","MibOps",
			   (System.currentTimeMillis() - startTime));

        if(debugLog)
        {
	    String modName = null;
	    if(module != null)
	    	modName = module.getName();
	    debugLogging("loadMibsFromCMI", "MibOps", modName);
        }
       
        return module;        
    }
    
       
    
    private void checkTableItems(String moduleName) throws MibException
    {
        String entryName = "";
        MibNode entryNode = null;
        String entryNodeLabel = "";
        String sequenceName1 = "";
        String moduleName1 = "";
        String moduleName2 = "";
        int lineNo = 0;
        MibModule mibModule1 = null;
        Vector sequenceObjectNames = null;
        Vector sequenceSyntaxNames = null;
        int sequenceObjectNamesSize = 0;
        MibNode mibNode = null;
        int childNodeListSize = 0;
        MibNode childNode = null;
        String childNodeType2 = "";
        int filePosition = 0;
        
        Enumeration entryTableElements = entryTable.keys();
        while (entryTableElements.hasMoreElements()) {
            
            entryName = (String) entryTableElements.nextElement();
            
            // Keys have the form moduleName#entryName
            StringTokenizer parseEntryName = new StringTokenizer(entryName,"#");
            while (parseEntryName.hasMoreTokens()) {
                moduleName1 = parseEntryName.nextToken();
                moduleName2 = parseEntryName.nextToken();
            }
            
            // The module is taken from the key's first part. The node named by the second part is
            // looked up, and outside JDBC its first child's label is used as the entry.
            mibModule1 = getMibModule(moduleName1);
            if (mibModule1 != null) {
                entryNode = getMibNode(moduleName2); 
                if (jdbc && entryNode != null)
                  entryNodeLabel = entryNode.getLabel(); 
                else if (entryNode != null) {
                    Vector tempVEC = (Vector) entryNode.getChildList();
                    if (!tempVEC.isEmpty()) {
                        MibNode node = (MibNode) tempVEC.elementAt(0);
                        if (node != null) {
                            entryNodeLabel = node.getLabel();
                        }
                    }
                }                
                // The position vector holds triples of sequence name, line and file position; only
                // the last triple remains in the variables.
                Vector positionVector = (Vector) entryTable.get(entryName);
                for (int i=0;i<positionVector.size();i++) {
                    sequenceName1 = (String)positionVector.elementAt(i++);
                    lineNo = ((Integer)positionVector.elementAt(i++)).intValue(); 
                    filePosition = ((Integer)positionVector.elementAt(i)).intValue(); 
                }
                
                
                if (jdbc) {
                  jMibOps.getSequenceNameAndType(sequenceName1,mibModule1.getName()); 
                  sequenceObjectNames = jMibOps.getSequenceObjectNames();
                  sequenceSyntaxNames = jMibOps.getSequenceSyntaxNames();
                } 
                else if (mibModule1.seqList != null)
                {
                    Sequence seq = (Sequence) mibModule1.seqList.get(sequenceName1);
                    sequenceObjectNames = seq.getElements();
                    sequenceSyntaxNames = seq.getTypes();
                }
                sequenceObjectNamesSize = sequenceObjectNames.size();
                
                mibNode = (MibNode)mibModule1.getMibNode(entryNodeLabel);     
                if (mibNode != null) {
                  if ( mibNode.isTableEntry() ) { 
                    Vector childNodeList = (Vector)mibNode.getChildList();
                    childNodeListSize = childNodeList.size();
                    // A count mismatch between the SEQUENCE elements and the entry's columns is
                    // recorded as one #line#position# error.
                    if(sequenceObjectNamesSize != childNodeListSize)
                    {
                      String diffMsg = "";
                      String temp = "#"+lineNo+"#"+filePosition+"#";
                      diffMsg = "No. of nodes defined in the SEQUENCE '"
                                +sequenceName1+"' differ from " 
                                +"the no. of nodes actually defined";
                      diffMsg = temp + diffMsg; 
                      if(errDiffSizeTable.containsKey(mibModule1.getName())) {
                          String diffErr = (String)errDiffSizeTable.get(mibModule1.getName());
                          errDiffSizeTable.remove(mibModule1.getName());
                          diffMsg = diffMsg + diffErr;
                      }
                      errDiffSizeTable.put(mibModule1.getName(),diffMsg);
                      diffMsg = "";
                    }

                    for(int j=0; j< childNodeListSize; j++)
                    {
                      childNode = (MibNode) childNodeList.elementAt(j);   
                      childNodeType2 = (childNode.getSyntax()).toString();
                      for(int k=0; k<sequenceObjectNamesSize; k++)
                      {
                        if( (childNode.getLabel()).equals ( (String) sequenceObjectNames.elementAt(k) ) )   
                        {
                          String sequenceSyntax = (String) sequenceSyntaxNames.elementAt(k);
                          // Syntax names must match, with Gauge and Gauge32, Counter and
                          // Counter32, and INTEGER and Integer32 treated as equal.
                          if( !childNodeType2.equals(sequenceSyntax) && 
                              !( ((childNodeType2.equals("Gauge")) || 
                                                   (childNodeType2.equals("Gauge32")) ) &&
                                 ((sequenceSyntax.equals("Gauge")) || 
                                              (sequenceSyntax.equals("Gauge32")) ) ) &&
                                 !( ((childNodeType2.equals("Counter")) || 
                                              (childNodeType2.equals("Counter32")) ) &&
                                 ((sequenceSyntax.equals("Counter")) || 
                                              (sequenceSyntax.equals("Counter32")) ) )  &&
                                 !( ((childNodeType2.equals("INTEGER")) || 
                                        (childNodeType2.equals("Integer32")) ) &&
                                   ((sequenceSyntax.equals("INTEGER")) || 
                                              (sequenceSyntax.equals("Integer32")) ) ) 
                             )
                          {
                            String typeErrMsg = "";
                            typeErrMsg = "#"+lineNo+"#"+filePosition+"#";
                            typeErrMsg += "The syntax for the node '"
                                      +childNode+"' is '"+childNodeType2+"' in the SEQUENCE construct and '"
                                      +sequenceSyntax+"' in the columnar node definition";
                            if (errDiffSizeTable.containsKey(mibModule1.getName())) {
                                String typeErr = (String)errDiffSizeTable.get(mibModule1.getName());
                                errDiffSizeTable.remove(mibModule1.getName());
                                typeErrMsg = typeErrMsg + typeErr;
                            } 
                            errDiffSizeTable.put(mibModule1.getName(),typeErrMsg);
                            typeErrMsg = "";
                          }
                        } 
                      } 
                    }
                    
                  }
                }  
            } 
            
            // Each entry is removed after checking so that it is not checked again.
            entryTable.remove(entryName);   
        } 
      
    }


  String checkFileName(String fileName) throws MibException
  {
    boolean checkUsingDebug = isDebugLog(1);

    if (fileName == null)
    {
      return null;
    }
    if ((fileName = fileName.trim()).equals(""))
    {
      return null;
    }
    // Parse mode, or rewriting compiled files, needs source, so a .cmi name is refused there;
    // compiled mode refuses a .cds name, which can only be read next to its .cmi file.
    if((overWriteCMI || justParse) &&
       (fileName.endsWith(".cmi") || fileName.endsWith(".CMI")))
    {
      if(checkUsingDebug)
        debugLogging("createCompiledMibs","MibOps",SnmpUtils.getString("Could not parse the cmi file"));
      throw new MibException (SnmpUtils.getString("Could not parse the .cmi File"));
    }
    if ((!justParse) && (fileName.endsWith(".cds") ||
       (fileName.endsWith(".CDS"))))
    {
      if(checkUsingDebug)
        debugLogging("createCompiledMibs","MibOps",SnmpUtils.getString("Could not load the .cds file"));
      throw new MibException (SnmpUtils.getString("The .cds file could not be loaded."));
    }
    return fileName;
  }

  MibModule loadFromSerializedMibs(Object[] args) throws MibException,
      IOException, FileNotFoundException
  {
    String fileName = (String)args[0];
    InputStream fileStream = (InputStream)args[1];
    MibModule ret =  deserialize(fileStream);
    fileStream.close();
    return ret;
  }

  void loadImports(String fileName) throws MibException, FileNotFoundException, IOException
  {
    boolean loadImportsUsingDebug = isDebugLog(1);
    // mibFileDir becomes the directory of the file, so imports are looked up beside it first.
    mibFileDir = fileName.substring(0, fileName.lastIndexOf("/") + 1);
    if(globalImports != null)
    {
      Enumeration e = globalImports.keys();
      while (e.hasMoreElements())
      {
         String fileN = (String)e.nextElement();
         try
         {
           if((modules.get(fileN) == null) && (getModuleFromGlobalImports(fileN) == null ))
           {
             // A directory with spaces is wrapped in quotes, which getFileName removes after the
             // marker.
             if(mibFileDir.indexOf(" ") != -1)
             {
               loadModules("\"" + mibFileDir + fileN + "\"" + "&#$*@");
             }
             else
             {
               loadModules(mibFileDir + fileN + "&#$*@");
             }
           }
         }
         catch(FileNotFoundException fe)
         {
           // Import failures clear globalImports and are rethrown with the IMPORTS failed: prefix,
           // added only once.
           globalImports = null;
           String err = fe.getMessage();
           if(err.indexOf("IMPORTS failed:") == -1)
           {
             err = SnmpUtils.getString("IMPORTS failed:") + " " + err;
           }
           if(loadImportsUsingDebug)
             debugLogging("createCompiledMibs","MibOps",SnmpUtils.getString("Could not load the .cds file"));
           throw new FileNotFoundException(err);
         }
         catch(MibException me)
         {
           globalImports = null;
           String err = me.getMessage();
           if(err.indexOf("IMPORTS failed:") == -1)
           {
             err = SnmpUtils.getString("IMPORTS failed:") + " " + err;
           }
           if(loadImportsUsingDebug)
             debugLogging("createCompiledMibs","MibOps",SnmpUtils.getString("Could not load the .cds file"));
           throw new MibException(err);
         }
      }
    }
  }

  void resolveImports(String parsedModuleName, String fileName) throws MibException
  {
    boolean resolveImportsUsingPerformance = isPerformanceLog(1);
    boolean resolveImportsUsingDebug = isDebugLog(1);
    long startTime = 0;
    if(resolveImportsUsingPerformance)
      startTime = System.currentTimeMillis();
    if(resolveImportsUsingDebug)
      debugLogging("resolveImports","MibOps",SnmpUtils.getString("Input mib module is")+" : "+parsedModuleName);

    if(globalImports != null)
    {
      Enumeration e = globalImports.keys();
      while (e.hasMoreElements())
      {
         // Each import is resolved against its loaded module, or against one found in another
         // import's list; a general resolution pass follows each.
         String fileN = (String)e.nextElement();
         MibModule mod = (MibModule)modules.get(fileN);
         if(mod != null)
           resolver.performResolution(mod);
         else
         {
           MibModule mod1 = getModuleFromGlobalImports(fileN);
           resolver.performResolution(mod1);
         }
         resolver.performResolution();
      }
      // A top-level load, where fileName is null, gets one more general pass.
      if((fileName == null) && (!globalImports.isEmpty()))
      {
        resolver.performResolution();
      }
      // Augment links are filled last; failures there are ignored.
      try
      {
        getAugInfo();
      }
      catch(Exception e1)
      {}
      if(resolveImportsUsingPerformance)
        performanceLogging("resolveImports(String)","MibOps",System.currentTimeMillis()-startTime);
      if(resolveImportsUsingDebug)
        debugLogging("resolveImports","MibOps",SnmpUtils.getString("The")+" "+parsedModuleName+" "+SnmpUtils.getString("has been resolved"));
    }
  }

  String getFileName(String fileName) throws FileNotFoundException, MibException, IOException
  {
    // A trailing marker tells how the name was produced: "@*$#&" is stripped as is,
    // "&#$*@" marks an imported module whose file name still has to be looked up.
    if(fileName.endsWith("@*$#&"))
    {
      fileName = fileName.substring(0, fileName.length() - 5);
    }
    else if(fileName.endsWith("&#$*@"))
    {
      fileName = fileName.substring(0, fileName.length() - 5);
      String newFile = findFileName(fileName);
      if(newFile != null)
      {
        fileName = newFile;
      }
    }
    else
    {
      // Unmarked names are top-level loads: canSerialize is set and a new import set begins.
      canSerialize = true;
      globalImports = new Hashtable(1);
    }
    // Quotes are removed after the marker, so a quoted name followed by a suffix still loses its
    // quotes.
    if(fileName.startsWith("\"") && fileName.endsWith("\""))
    {
      fileName = fileName.substring(1, fileName.length() - 1);
    }
    fileName = fileName.replace('\\', '/');
    return fileName;
  }

  Object[] loadFromClasspath(Object[] args) throws MibException, IOException, FileNotFoundException, Exception
  {
    isDebugLog(1);
    InputStream fileStream = null;
    URL url = null;
    String fileName = (String)args[0];
    try
    {
      // Class.getResource resolves a relative name against this class's package, and a leading
      // slash makes it absolute. args[0] becomes the URL text.
      url = this.getClass().getResource(fileName);
    }
    catch(Exception ne)
    {}

    if(url==null)
    {
		throw new Exception();
	}
    fileStream = url.openStream();
    args[0] = url.toString();
    args[1] = fileStream;
    return args;
  }

  Object[] loadFromURL(Object[] args) throws MibException, IOException, FileNotFoundException
  {
    isDebugLog(1);
    HttpURLConnection huc = null;
    InputStream fileStream = null;
    URL url = null;
    String fileName = (String)args[0];

    try
    {
      url = new URL(fileName);
      // An http URL must answer 200; other protocols are opened directly. A malformed name throws
      // MalformedURLException, an IOException, so getmodulenamedefinition moves on to the class
      // path.
      if (url.getProtocol().equalsIgnoreCase("http"))
      {
        huc = (HttpURLConnection)(url.openConnection());
        if (!validateUrl(huc)) {
          throw(new FileNotFoundException(url.toString()));
        }
        fileStream = huc.getInputStream();
      }
      else
      {
        fileStream = url.openStream();
      }
    }
    catch (IOException e2) {
      throw e2;
    }
    args[0] = url.toString();
    args[1] = fileStream;
    return args;
  }

  void checkSequenceConstruct(String fileName) throws MibException
  {
    // Takes the parser's entry table into the field used by checkTableItems.
    entryTable = MIBParser.getEntryTable();
    if((entryTable != null) && !entryTable.isEmpty())
    {
      checkTableItems(fileName);
    }
  }

  Object[] loadFromFile(Object[] args) throws FileNotFoundException, IOException, MibException
  {
    String fileName = (String)args[0];
    isLoadedFromApplURL = false;
    // A missing file throws FileNotFoundException, which moves getmodulenamedefinition to the next
    // source.
    InputStream fileStream = new FileInputStream(fileName);
    args[1] = fileStream;
    return args;
  }

  Object[] loadFromJar(Object[] args) throws MibException, FileNotFoundException, IOException
  {
    boolean checkUsingDebug = isDebugLog(1);
    InputStream fileStream = null;
    URL url = null;
    String fileName = (String)args[0];
    try
    {
      // A null class loader throws NullPointerException, which switches to the system loader.
      url = this.getClass().getClassLoader().getResource(fileName);
    }
    catch(NullPointerException ne)
    {
      url = ClassLoader.getSystemResource(fileName);
    }
    // A missing resource throws a MibException without a message, which findFile treats as not
    // found before going on to the next candidate.
    if(url==null)
    {
      if(checkUsingDebug)
        debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid URL")+" : "+fileName);
      throw new MibException();
    }
    if (url != null)
    {
      fileStream = url.openStream();
      args[0] = url.toString();
      args[1] = fileStream;
      return args;
    }
    globalImports = new Hashtable();
    if(checkUsingDebug)
      debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid URL"));
    throw new FileNotFoundException(SnmpUtils.getString("Could not open file")+" "+fileName);
  }

  private String unloadAllMibs(String name) throws FileNotFoundException,
      IOException, MibException
  {
     String mibs[] = getModuleNameDefinitions(name);
     for(int i = 0; i < mibs.length; i++)
     {
        // The file's modules are dropped from the database only with overwriting on; the name is
        // returned unchanged.
        if(overWriteDataBase)
        {
          jMibOps.unloadMibModule(mibs[i]);
        }
      }
      return name;
    }

    private void loadFromJdbc(String name, String mibFileName) throws FileNotFoundException,
       IOException, MibException
    {
      // Registers the module with its file in jMibOps, loads it from the database, and resets the
      // parser.
      jMibOps.put(name, mibFileName);
      jMibOps.loadJdbcMibModules(name);
      MIBParser.reInitialize();
    }

  private MibModule loadMibFromJDBC(String name, String fileName) throws
      MibException, IOException, FileNotFoundException
  {
    // loadMibsDirectly passes the file name first and the module name second, so this call hands
    // loadFromJdbc the module name first, as it expects.
    loadFromJdbc(fileName, name);
    return jMibOps.getMibModule(fileName);
  }



  private Object[] getDescriptionFile(URL url, Object[] args)throws
          IOException
  {
    InputStream cdsStream = null;
    String mibName = null;
    // The last three characters are replaced by cds: ".../IF-MIB.cmi" opens ".../IF-MIB.cds".
    mibName = url.toString().substring(0, url.toString().length() - 3);
    mibName = mibName + "cds";
    cdsStream = new URL(mibName).openStream();
    args[2] = cdsStream;
    return args;
  }

  private Object[] loadCMIFromClasspath(Object[] args)throws
     MibException, IOException, FileNotFoundException
  {
    String file = (String)args[0];
    String moduleFile = file;
    URL url = null;
    InputStream cmiStream = null;

    if(!endsWithCMI)
      moduleFile = file + ".cmi";

    // The resource is looked up relative to this class's package. When no .cmi of the file name
    // exists, the source resource is read for its module name and mibFileDir plus that name plus
    // .cmi is tried; any failure, including a missing resource, makes loadFromCMI try the next
    // route.
    url = this.getClass().getResource(moduleFile);
    if (url != null)
       cmiStream = url.openStream();
    else
    {
       URL modUrl = null;
       modUrl = this.getClass().getResource(file);
       modUrl.openStream();
       moduleDefinition = mibFileDir + getModuleNameDefinition(modUrl.toString());
       url = this.getClass().getResource(moduleDefinition + ".cmi");
       if (url != null)
          moduleFileNameMatch = false;
       cmiStream = url.openStream();
    }
    args[1] =  cmiStream;
    if (isReadDesc())
    {
       args = getDescriptionFile(url, args);
    }
    return args;
  }

  private Object[] loadCMIFromURL(Object[] args) throws
      IOException, MibException, FileNotFoundException
  {
    URL url = null;
    InputStream cmiStream = null;
    String moduleFile = "";
    String fileName  = (String)args[0];

    moduleFile = fileName;
    if(!endsWithCMI)
      moduleFile = fileName + ".cmi";
    url = new URL(moduleFile);

    try
    {
      // When the .cmi URL cannot be opened, the source URL is read for its module name, and
      // mibFileDir plus that name plus .cmi is opened instead.
      cmiStream = url.openStream();
    }
    catch(IOException ioe)
    {
       URL modUrl = new URL(fileName);
       modUrl.openStream();
       moduleDefinition = mibFileDir + getModuleNameDefinition(modUrl.toString())  ;
       url = new URL(moduleDefinition   + ".cmi");
       cmiStream = url.openStream();
    }
    args[1] = cmiStream;
    if (isReadDesc())
    {
       args = getDescriptionFile(url,args);
    }
    return args;
  }

  private Object[] loadCMIMultipleModules(Object[] args)throws
      IOException, ParseException, FileNotFoundException
  {
    String fileName  = (String)args[0];
    URL url = null;
    InputStream cmiStream = null;
    InputStream descriptionStream = null;
    url =  new URL(fileName);

    try
    {
      // Fails fast unless the location opens as a URL. The source is then parsed from the URL, and
      // the compiled and description files are opened from ./tmp/ under the parsed module name.
      url.openStream();
    }
    catch(IOException io)
    {
      throw io;
    }
    try
    {
       String name = null;
       String destDir = null;
       name  = MIBParser.parseMibModule(url, userLabel,checks,removedChecks,this);
       String cmiFileName = null;
       destDir = "./tmp/";
       cmiFileName = destDir+name+".cmi";
       cmiStream = new FileInputStream(cmiFileName);
       if (isReadDesc())
       {
          descriptionStream = new FileInputStream(destDir+name+".cds");
       }
       String urlString = url.toString();
       // Imports of a URL-loaded module are fetched from the same URL directory.
       mibFileDir = urlString.substring(0,urlString.lastIndexOf("/") + 1);
       isLoadedFromApplURL = true;
    }
    catch(Exception e)
    {
       throw e;
    }

    args[1] = cmiStream;
    args[2] = descriptionStream;
    return args;
  }

  private Object[] loadCMIFromFile(Object[] args) throws MibException, FileNotFoundException, IOException
  {
    String file = (String)args[0];
    String moduleFileName = file;
    InputStream cmiStream = null;
    InputStream descriptionStream = null;
    boolean loadCMIFromFileUsingDebug = isDebugLog(1);
    endsWithCMI = isEndsWithCMI(file);

    if(!endsWithCMI)
      moduleFileName = file + ".cmi";

    cmiFile = new File(moduleFileName);
    String parsedModuleName = null;
    // Without a .cmi of the file name, the module name inside the source decides the name:
    // mibFileDir plus that name plus .cmi.
    if(!cmiFile.exists())
    {
      String modName = getModuleNameDefinition(file);
      if (modName == null)
      {
        throw new MibException(SnmpUtils.getString("Not a valid MIB file")+" : "+file);
      }
      moduleDefinition = mibFileDir + modName;
      if (!file.equals(moduleDefinition))
         moduleFileNameMatch = false;
      cmiFile = new File(moduleDefinition + ".cmi");
    }

    // An existing compiled file is used unless overwriting. Otherwise a .cmi input, or a missing
    // source, still needs the compiled file; with the source present it is parsed, and the
    // compiled file is opened under the parsed module name.
    if (cmiFile.exists() && (!overWrite))
    {
       cmiStream = new FileInputStream(cmiFile.toString());
    }
    else
    {
      if (((endsWithCMI) || !(new File(file)).exists()))
      {
         if (!cmiFile.exists())
         {
            if(loadCMIFromFileUsingDebug)
              debugLogging("findFile","MibOps",SnmpUtils.getString("The cmi file does not exists"));
           throw new FileNotFoundException(file);
         }
         else
         {
           cmiStream = new FileInputStream(cmiFile.toString());
         }
      }
      else
      {
         try
         {
           parsedModuleName = MIBParser.parseMibModule(file, userLabel,checks,removedChecks,this);
           mibFileName = file;
           moduleParsed = true;
           cdsFileName = mibFileDir + parsedModuleName + ".cds";
         }
         catch (ParseException pe)
         {
           globalImports = null;
           if(loadCMIFromFileUsingDebug)
             debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid fileName"));
           throw new MibException(pe.getMessage());
         }
         cmiStream = new FileInputStream(mibFileDir + parsedModuleName + ".cmi");
      }
    }

    // The .cds name is the parse result's; or the file name with .cmi replaced, or with .cds
    // appended; or moduleDefinition plus .cds when the compiled file was found by module name.
    if (isReadDesc())
    {
      if (!moduleParsed)
      {
        if (moduleFileNameMatch)
        {
          if (endsWithCMI)
          {
            cdsFileName = file.substring(0, file.length() - 4);
            cdsFileName = cdsFileName + ".cds";
          }
          else
            cdsFileName = file + ".cds";
        }
        else
        {
          cdsFileName = moduleDefinition + ".cds";
        }
      }
      descriptionStream = new FileInputStream(cdsFileName);
    }
    args[1] = cmiStream;
    args[2] = descriptionStream;
    return args;
  }


  private Object[] loadCMIFromClassloader(Object[] args)throws FileNotFoundException, IOException
  {
    URL url = null;
    InputStream cmiStream = null;
    InputStream descriptionStream = null;
    boolean loadCMIFromClassLoaderUsingDebug = isDebugLog(1);
    String file = (String)args[0];
    // Class-loader resource names are absolute; a null class loader falls back to the system
    // loader.
    if(!endsWithCMI)
    {
      try
      {
         url = this.getClass().getClassLoader().getResource(file + ".cmi");
      }
      catch(NullPointerException ne)
      {
         url = ClassLoader.getSystemResource(file + ".cmi");
      }
    }
    else
    {
      try
      {
         url = this.getClass().getClassLoader().getResource(file);
      }
      catch(NullPointerException ne)
      {
         url = ClassLoader.getSystemResource(file);
      }
    }
    if (url != null)
       cmiStream = url.openStream();
    else
    {
      debugPrint(SnmpUtils.getString("Couldn't open stream for") + " " + cmiFile, 3);
      if(loadCMIFromClassLoaderUsingDebug)
        debugLogging("createCompiledMibs","MibOps",SnmpUtils.getString("Could not open stream for .cmi file"));
      throw new FileNotFoundException(SnmpUtils.getString("Couldn't open stream for") + " " + cmiFile);
    }
    mibFileDir = file.substring(0,file.lastIndexOf("/") + 1);
    // The .cds file is looked up the same way and must exist when descriptions are read.
    if (isReadDesc())
    {
       if(!endsWithCMI)
       {
         cdsFileName = file + ".cds";
         try
         {
           url = this.getClass().getClassLoader().getResource(cdsFileName);
         }
         catch(NullPointerException ne)
         {
           url = ClassLoader.getSystemResource(cdsFileName);
         }
       }
       else
       {
         cdsFileName = file.substring(0, file.length() - 3);
         cdsFileName = cdsFileName + "cds";
         try
         {
           url = this.getClass().getClassLoader().getResource(cdsFileName);
         }
         catch(NullPointerException ne)
         {
           url = ClassLoader.getSystemResource(cdsFileName);
         }
       }
       if (url != null)
       {
          descriptionStream = url.openStream();
       }
       else
       {
         debugPrint(SnmpUtils.getString("Could not open description file") + " " + cdsFileName, 1);
         if(loadCMIFromClassLoaderUsingDebug)
           debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid cds Filename"));
         throw new FileNotFoundException("Could not open description file " + cdsFileName);
       }
    }
    args[1] = cmiStream;
    args[2] = descriptionStream;
    return args;
  }

  private Object[] loadFromCMI(Object[] args)throws
      MibException, IOException, FileNotFoundException
  {
    boolean checkUsingDebug = isDebugLog(1);
    String file = (String)args[0];
    // Routes in order: class path, URL, URL source parsed into ./tmp/, local file, class loader. A
    // MibException from the file route is rethrown; other failures there fall to the class loader,
    // whose FileNotFoundException ends the chain.
    try
    {
      args = loadCMIFromClasspath(args);
    }
    catch(Exception jarException)
    {
      try
      {
        args = loadCMIFromURL(args);
      }
      catch (Exception exc)
      {
        try
        {
          args = loadCMIMultipleModules(args);
        }
        catch(Exception ioe)
        {
          // Before the file route, mibFileDir is reset to the file's directory, or to ./.
          isLoadedFromApplURL = false;
          if (file.indexOf("/") != -1)
          {
            mibFileDir = file.substring(0,file.lastIndexOf("/") + 1);
          }
          else
            mibFileDir = "./";
          try
          {
            args = loadCMIFromFile(args);
          }
          catch (Exception e17)
          {
            if (e17 instanceof MibException)
            {
              if(checkUsingDebug)
                debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid cds Filename"));
              throw new MibException (e17.getMessage());
            }
            else
            {
              args = loadCMIFromClassloader(args);
            }
          }
        }
      }
    }
    return args;
  }

  private boolean canSerialize()
  {
    // True when an import set exists and holds nothing.
    return (globalImports != null && globalImports.isEmpty());
  }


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
			// First tier: mibUrl taken as an absolute URL, read as serialized, source or compiled
			// input.
			if (loadFromSerializedMibs) {
				url = new URL(mibUrl);
				moduleInputStream = url.openStream();
				deserialize(moduleInputStream);
				moduleInputStream.close();
			} else if (justParse) {
				// Building a URL does not open it, so this loop stops at the first extension that
				// forms a valid URL; with the default list that is the bare name.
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
					// Compiled input opens mibUrl plus .cmi, or mibUrl itself when it already ends
					// in .cmi.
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
			// Second tier: resources of the applet's class.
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
				// A resource name without a directory leaves mibFileDir empty and marks the module
				// as loaded from the jar.
				if (mibUrl.indexOf("/") == -1) {
					mibFileDir = "";
					loadedFromJar = true;
				}

			} catch (Exception exp4) {
				loadedFromJar = false;
				// Couldn't be loaded from jar file. Check if we are originating
				// from the HOST
				String relativePath = mibUrl;
				// Third tier: the same path on the document base's host, with a leading slash
				// added for http.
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
					// Last tier: mibUrl relative to the document base.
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
		// mibFileDir becomes the directory of the opened URL unless the module came from the jar;
		// MIBS_DIR, relative to the code base, overrides it.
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
		// Parse mode needs the source stream; compiled mode needs the .cmi stream and, when
		// descriptions are read, the .cds stream.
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
			// moduleName is null for a top-level load, which makes loadModule read the module
			// again even when it is already loaded.
			m = loadModule(moduleInputStream, descInputStream, moduleName);
			m.filename = mibUrl;
			if (isReadDesc()) {
				descInputStream.close();
				descInputStream = null;
			}
		}
		moduleInputStream.close();
		moduleInputStream = null;
		// Missing imports are loaded recursively through loadMibModule(Applet, String) with the
		// import suffix, quoting directories that contain spaces.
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
		// In JDBC mode every module of the file found in the database is loaded from there, and
		// the first one is returned.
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
		// Imports are resolved as in resolveImports, augment links are filled, and the new
		// module's OIDs are added to allNodeList.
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
				// Entries are triples of line, column and index node name.
				for (int k = 0; k < implindexes.size(); k++) {
					to = ((Integer) implindexes.elementAt(k++)).intValue();

					tou = ((Integer) implindexes.elementAt(k++)).intValue();

					String indexExt = (String) implindexes.elementAt(k);
					// check the syntax type of the implied index node
					indxNode = getMibNode(indexExt);
					if (indxNode != null) {
						syntax = indxNode.getSyntax();
						byte checkType = syntax.getType();

						// An implied index must be a variable-length octet string (type 4) or an
						// object identifier (type 6); other types, and fixed-length strings, are
						// reported.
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
				// The module's entries are removed once they have been checked.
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
			formatString = formatString.substring(1, formatString
					.length() - 1);
		}

		int numDecimals = 0;
		int integerValue = 0;
		String retvalue = value;

		integerValue = Integer.parseInt(value);
		int valLen = value.length();

		numDecimals = checkDisplayFormatForInteger(formatString);

		// d-n inserts a point n digits from the right, padding with zeros: 1234 with d-2 gives
		// 12.34, and 5 with d-2 gives 0.05.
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
		// x gives hex padded to an even length, so 10 gives 0a; b gives binary padded to eight
		// digits when shorter, so 5 gives 00000101; o gives plain octal.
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


  private String stringDisplay(String octetStr,String disName) throws MibException
  { 
    if(disName.startsWith("\"") && disName.endsWith("\""))
    disName = disName.substring(1,disName.length()-1);
      
    String totalString = "";
    String asciiStr = "";
    int count = 0;
    int counter = 0;
    char charType = '\0';
    String orSep = "";
    String andSep = "";
    String andSepString = "";
    // The bytes come from the value's text form, through getByteValues.
    byte[] bytes = getByteValues(octetStr);
    int length = bytes.length;
    Vector dispFormat = returnDispFormat(disName,bytes);
    int formatSize = dispFormat.size();
    for( int i=0; i < formatSize; i++)
    {
      String singleFormat = (String)dispFormat.elementAt(i);
      charType = '\0';
      andSep = "";
      orSep = "";
      andSepString = "";
      String isRepeat = "";
      // Each entry from returnDispFormat reads count*format*separator*terminator*repeat, which
      // fills count, charType, orSep, andSep and isRepeat here.
      StringTokenizer tempStr = new StringTokenizer(singleFormat,"*");
      while(tempStr.hasMoreTokens())
      {
        count = Integer.parseInt(tempStr.nextToken());
        charType = ((tempStr.nextToken()).charAt(0));
        orSep = tempStr.nextToken();
        andSep = tempStr.nextToken();
        isRepeat = tempStr.nextToken();
      }
      // The separator, followed by the terminator when one is given, ends each chunk; "0" stands
      // for none.
      if (!(orSep.equals("0")))
      { if(!(andSep.equals("0")))
        andSepString = orSep+andSep;
        else
        andSepString = orSep;
      }
      // The last chunk is cut down to the bytes that are left.
      if (count > length - counter)
      count = length - counter;
      byte[] singleByte = new byte[count];
      // A repeat entry outputs count copies of its separator instead of data bytes.
      boolean bool_check_val = isRepeat.equals("true") ? true : false ;
      if (bool_check_val)
      { String bValue = "";
        for (int j=0;j<count;j++)
          bValue = bValue + orSep;
          singleByte = bValue.getBytes();
          andSepString = "";}
      else 
      {  for (int j=0;(j<count)&&(counter<=length-1);counter++,j++)
              singleByte[j] = bytes[counter];}
      if (singleByte.length == 0);
      else
      {
      // With hint 1x: and bytes {0x0a, 0x0b}, two entries are produced and the result is 0a:0b:,
      // with the separator after each byte.
      if( charType == 'o')
      asciiStr = octalStringDisplay(andSepString,singleByte);
      if( charType == 'b')
      asciiStr = binaryStringDisplay(andSepString,singleByte);
      if( charType == 'x')
      asciiStr = hexStringDisplay(andSepString,singleByte);
      if( charType == 'a')
      asciiStr = asciiStringDisplay(andSepString,singleByte);
      if( charType == 'd')
      asciiStr = decimalStringDisplay(andSepString,singleByte);
      totalString = totalString + asciiStr;
      }
    }
    return totalString;
  }

  // Each entry of the returned vector reads count*format*separator*terminator*repeat
  private Vector returnDispFormat(String disp,byte[] bytes) throws MibException 
  { 
    char charType = '0';
    char andSep = '0';
    char orSep = '0';
    String finalString = "";
    Vector strVector = new Vector();
    int counter = 0;
    int orSize = 1;
    int totalSize = 0;
    int length = 0;
    int appearCount = 0;
    int bytesIndex = 0;
    boolean isRepeat= false;
    boolean hasFormat = false;
    int i = 0;
    String trimDisp = disp.trim();
    length = trimDisp.length();
    if (length == 0)
      throw new MibException ("The DISPLAY-HINT field is empty");
    // Each pass reads one specification: an optional * for a repeat, a decimal count, a format
    // letter, then optional separator and terminator characters.
    while(i<length-1)
    {   
    appearCount = 0;
    orSize = 1;
    isRepeat = false;
    hasFormat = false;
    for(int j=i;j<length;j++)
    {

      if((appearCount == 0)&&(trimDisp.charAt(j) == '*'))
      { 
        j++;
        i++;
        isRepeat = true;
      }
      if(Character.isDigit(trimDisp.charAt(j)) )
      {
        appearCount = 1;
      }
      else if( trimDisp.charAt(j) == 'd' ||trimDisp.charAt(j) == 'x' || trimDisp.charAt(j) == 'o' || trimDisp.charAt(j) == 'a') 
      {        
        if (appearCount == 0)
          throw new MibException ("Expecting the repeat count number");
        else
        {
          // The count is the digits between i and the format letter; i then points at that letter.
          orSize = Integer.parseInt(trimDisp.substring(i,j));
          hasFormat = true;
          i = j;
          break;
        }
      }
      else if (appearCount == 0)
      {
        throw new MibException ("Expecting the repeat count number");
      }
      else if(appearCount != 0)
      {
        throw new MibException ("Encountered character other than 'd','x','o','a' after repeat count");
      }
    }
    if(bytes != null && isRepeat)
    { orSize = new Byte(bytes[bytesIndex]).intValue();
      bytesIndex++;
    }
    if( !hasFormat)
    {
      throw new MibException ("Expecting display format at the end");
    }
    totalSize += orSize;
    andSep = '0';
    charType = '0';
    orSep = trimDisp.charAt(i);
      if(length > i+1 )
      {     
        andSep = trimDisp.charAt(i+1);
        if( andSep=='*' )
        {
          throw new MibException ("\nThe '*' should not be used as a seperation character");
        }
        if(andSep > '0' && andSep < ':')
        { andSep = '0';
          i=i+1;
        }
        else
        {
          i=i+2;
          if( length > i)
          {
            charType = trimDisp.charAt(i);
            if (charType > '0' && charType < ':')
              charType = '0';
            else
            {
              i = i+1;
              if( charType=='*' )
              {
                throw new MibException ("\nThe '*' should not be used as a repeat terminator character");
              }
            }
          }
        }
      }
    finalString = Integer.toString(orSize)+"*"+orSep+"*"+andSep+"*"+charType+"*"+isRepeat;
    strVector.addElement(finalString);
    }
    if (bytes != null)
    { int bytesSize = bytes.length;
      if ( bytesSize > totalSize)
      {
        int temp = (bytesSize- totalSize)/orSize;
        if ( (bytesSize- totalSize)%orSize!= 0)
        { temp++;
        }
        while ( temp != 0)
        { 
          strVector.addElement(finalString);
          temp--;
        }
      }
     
    }
    return strVector;
  }

  private String octalStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    for (int i = 0; i<bytes.length;i++)
    { cache = cache + Integer.toOctalString(bytes[i] & 0xff);
    }
    return (cache + andSep);
  }

  private String binaryStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    String oneByteStr = "";
    for (int i = 0; i<bytes.length;i++)
    { 
      cache = Integer.toBinaryString(bytes[i] & 0xff);
      if((cache.length() & 7) != 0)
        oneByteStr = oneByteStr + callBinByte(cache); 
      else
        oneByteStr = oneByteStr + cache;
    }
    return (oneByteStr+andSep);

  }               
  private String hexStringDisplay(String andSep,byte[] bytes)
  { String cache = "";
    String oneByteStr = "";
    for (int i = 0; i<bytes.length;i++)
    {
      cache = Integer.toHexString(bytes[i] & 0xff);
      if((cache.length() & 1) != 0)
        oneByteStr = oneByteStr + callHexByte(cache); 
      else
        oneByteStr = oneByteStr + cache;
    }
    return (oneByteStr+andSep);
  }

  private String asciiStringDisplay(String andSep,byte[] bytes)
  { String cache="";
    int hexnum = 0;
    cache = cache + new String(bytes);
    if(!andSep.equals(""))
    {
       return cache + andSep;
    }
    return cache;
  }
  private String decimalStringDisplay(String andSep,byte[] bytes)
  { String cache="";
    int temp = 1;
    long value = 0;
    for (int i=bytes.length-1;i>=0;i--)
    {   value = value + temp*(0xff & bytes[i]);
        temp = temp*0x100;
    }
    String oneByteStr = new Long(value).toString();
    oneByteStr = oneByteStr + andSep;
    cache  = cache + oneByteStr;
    return cache;
  }
  private String callBinByte(String cache)
  {
    byte[] cacheBytes = cache.getBytes();
    byte[] replacementByte = new byte[8];
    int temp = 7;
    int i =cache.length()-1;
    while(temp>=0)
    {
      replacementByte[temp]= i>=0?cacheBytes[i]:(byte)'0';
      temp--;
      i--;
    } 
    return new String(replacementByte);
  }
  private String callHexByte(String cache)
  {
    int tempsize = cache.length()+1;
    byte[] cacheBytes = cache.getBytes();
    int j = 0;
    byte[] tempbytes = new byte[tempsize];
    tempbytes[0] = '0';
    for(int i=1;i<tempsize;i++,j++)
    {
      tempbytes[i] = cacheBytes[j];
    }
    return new String(tempbytes); 
  }
  

  private int checkDisplayFormatForInteger(String disp) throws MibException
  {
    int scale = 0;
    int length = disp.length();
    if (length == 0)
    throw new MibException ("The DISPLAY-HINT field is empty");
     
    char temp = disp.charAt(0);
    if(temp != 'd' && temp != 'o' && temp != 'x' && temp != 'b')
     throw new MibException ("Encountered display format other than 'd','o','x','b'");

    if(temp == 'd')
    {
      if(length > 2)
      {
        if(disp.charAt(1) != '-')
          throw new MibException ("Invalid DISPLAY_HINT format");
        
        disp = disp.substring(2,length);
      try{
        scale = Integer.parseInt(disp);
      }catch(NumberFormatException nfe){
       throw new MibException ("Invalid number in the DISPLAY-HINT");
      }
      }  
    }
    else if(temp == 'o' || temp == 'x' || temp == 'b'){
      if( length > 1)
       throw new MibException ("Invalid DISPLAY-HINT format");
    }

  return scale;
  }
 
  
  private void checkIndices(Hashtable indicesTable) throws MibException 
  { 
  String filename = "";
  String mibName = "";
  String line = "";
  String column = "";
  String msg = "";
  String msg1 = "";
  String element ="";
  String toString = "";
  int i=0;
  int size =0;
  Vector vectms = new Vector();
  Enumeration enums = indicesTable.keys();
  while(enums.hasMoreElements())
  { 
    i=0;
    String key = (String) enums.nextElement();
    StringTokenizer st = new StringTokenizer(key,"#");
    while(st.hasMoreTokens())
    {
      mibName = st.nextToken();
      filename = st.nextToken();
      line = st.nextToken();
      column = st.nextToken();
    }
    
    Vector vect = (Vector) indicesTable.get(key);
    size = vect.size();
    for(i=0;i<size;i++)
    { 
      msg1 = ""; 
      msg = "";
      element =(String) vect.elementAt(i);
      MibModule mibMod;
      if((mibMod=getMibModule(mibName))!=null)
      {
        MibNode mibNode = getMibNode(element);
        if(mibNode != null) 
        { 
          if(mibNode.isScalar())
          {
            msg1 = "#"+line+"#"+column+"#The index "+element+" is a scalar node";
            toString = msg1;
            if(errIndexTable.containsKey(mibName))
            {
              msg = (String)(errIndexTable.get(mibName));
              errIndexTable.remove(mibName);
              toString = toString + msg;
            }
            errIndexTable.put(mibName,toString);
          }
        }        
      }
    }
    indicesTable.remove(key);
  }

  }
  
  private void checkAugments(Hashtable indicesTable,byte syntax,String aug) throws MibException 
  { 
  String filename = "";
  String mibName = "";
  String augMibName = "";
  String msg = "";
  String msg1 = "";
  int line = 0;
  int column = 0;
  String toString = "";
  Vector vectms = new Vector();
  Enumeration enums = indicesTable.keys();
  while(enums.hasMoreElements())
  { 
    mibName = (String) enums.nextElement();
    if(!mibName.equals(aug))
    continue;
    Vector vect = (Vector) indicesTable.get(mibName);
    for (int i=0;i<vect.size();i++)
    {
      String str = (String) vect.elementAt(i++);
      String elementStr = (String)vect.elementAt(i++);
      line = ((Integer)vect.elementAt(i++)).intValue();
      column = ((Integer)vect.elementAt(i)).intValue();
      MibModule mibMod=getMibModule(mibName);
      if(mibMod!=null) 
      {

        MibNode mibNode = mibMod.getMibNodeByName(elementStr);
        if(mibNode != null)
        {
          if(syntax == -86)
          {
            if(!mibNode.isTableEntry() && !mibNode.isAugments())
            {
              msg = "";
              msg1 = "#"+line+"#"+column+"#For the entry "+str+" the augment node `"+mibNode+"' is not a table entry.";
              toString = msg1;
              if(errAugNotEntryTable.containsKey(mibName))
              {
                msg = (String)(errAugNotEntryTable.get(mibName));
                errAugNotEntryTable.remove(mibName);
                toString = toString + msg;
              }
              errAugNotEntryTable.put(mibName,toString);
            }
          }
          else
          {
            if(mibNode.isAugments())
            {
              msg = "";
              msg1 = "#"+line+"#"+column+"#For the table entry '"+str+"', the augment node `"+mibNode+"' contains AUGMENTS clause.";
              toString = msg1;
              if(errRecrAugEntryTable.containsKey(mibName))
              {
                msg = (String)(errRecrAugEntryTable.get(mibName));
                errRecrAugEntryTable.remove(mibName);
                toString = toString + msg;
              }
              errRecrAugEntryTable.put(mibName,toString);
            }
          }
        }          
      }
    }
  }

  }
  
  void setFileName(String fileName)
  {
    this.mibFileName = fileName;
  }
 
  //Naming Conventions
  private void checkSequenceEntryAndTableNames(Hashtable entryTable,Hashtable seqTable)throws MibException
  {
    String seqName ="";
    String tabName="";
    String entryName ="";
    String tabSubStr="";
    String tabSubStr1="";
    String seqSubStr = "";
    String msg="";
    String msg1="";
    String toString = "";
    String mibName = "";
    int lineTab=0;
    int columnTab = 0;
    int lineSeq = 0;
    int columnSeq =0;
    int lineEnt = 0;
    int columnEnt =0;
    Vector vectMsg = new Vector(); 
    Vector vect2 = new Vector();
    Enumeration enums = entryTable.keys();
    while(enums.hasMoreElements())
    {
      mibName = (String) enums.nextElement();
      int k = mibName.indexOf("$");
      String fileName = mibName.substring(k+1);
      vectMsg = (Vector) entryTable.get(mibName);
      for (int i=0;i<vectMsg.size();i++)
      {
        tabName = (String) vectMsg.elementAt(i++);
        lineTab = ((Integer)vectMsg.elementAt(i++)).intValue();
        columnTab = ((Integer)vectMsg.elementAt(i)).intValue();
        
      }
      vect2 = (Vector) seqTable.get(mibName);
      if(vect2!=null)
      {
        for (int i=0;i<vect2.size();i++)
        {
          entryName = (String) vect2.elementAt(i++);
          lineEnt = ((Integer)vect2.elementAt(i++)).intValue();
          columnEnt = ((Integer)vect2.elementAt(i++)).intValue();
          seqName = (String) vect2.elementAt(i++);
          lineSeq = ((Integer)vect2.elementAt(i++)).intValue();
          columnSeq = ((Integer)vect2.elementAt(i++)).intValue();
        }
      int sizeEnt = entryName.length();
      int sizeTab = tabName.length();
      int sizeSeq = seqName.length();
      if(sizeEnt>5) { tabSubStr = entryName.substring(1,sizeEnt-5); }
      if(sizeSeq>5) { seqSubStr = seqName.substring(1,sizeSeq-5);} 
      if(sizeTab>5) { tabSubStr1 = tabName.substring(1,sizeTab-5);}
      char seqChar = seqName.charAt(0);
      char entChar = (entryName.charAt(0));
      char tabChar = (tabName.charAt(0)); 
      
      if(!tabName.endsWith("Table") || (Character.isUpperCase(tabChar)))
      {
        msg = "";
        msg1 = "#"+lineTab+"#"+columnTab+"#The table '"+tabName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }
      else if(!(entryName.endsWith("Entry")) || !(tabSubStr.equals(tabSubStr1)) || (entChar != seqChar+32) )
      {
        msg = "";
        msg1 = "#"+lineEnt+"#"+columnEnt+"#The table entry '"+entryName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }
      else if(!(seqName.endsWith("Entry")) || !(Character.isUpperCase(seqChar)) || !(tabSubStr.equals(seqSubStr)) ||!(seqSubStr.equals(tabSubStr1)) )
      {
        msg = "";
        msg1 = "#"+lineSeq+"#"+columnSeq+"#The SEQUENCE '"+seqName+"' violate the naming conventions" ;
        toString = msg1;
        if(errNamesTable.containsKey(fileName))
        {
          msg = (String)(errNamesTable.get(fileName));
          errNamesTable.remove(fileName);
          toString = toString + msg;
        }
        errNamesTable.put(fileName,toString);
      }              
      }
      entryTable.remove(mibName);
      seqTable.remove(mibName);
  }
}

    //Display Hint Validation

  private void checkDisplayHint(Hashtable dispTable)throws MibException
  {
    String filename = "";
    String msg="";
    String msg1="";
    String msg3="";
    byte sntxt = 0;
    int lineNo = 0;
    int columnNo = 0;
    Vector vectms = new Vector();
    Enumeration enums = dispTable.keys();
    while(enums.hasMoreElements())
    {      
      msg = "";
      msg1 = "";
      msg3 = "";
      vectms = null;
      filename = (String) enums.nextElement();
      vectms = (Vector) dispTable.get(filename);
      for(int i=0;i<vectms.size();i++)
      {
        String disp = (String) vectms.elementAt(i++);
        lineNo = ((Integer) vectms.elementAt(i++)).intValue();
        columnNo = ((Integer) vectms.elementAt(i++)).intValue();
        String typeCast = (String) vectms.elementAt(i);
        if( disp.startsWith("\"") && disp.endsWith("\""))
          disp = disp.substring(1,disp.length()-1);
        String trimDispString = disp.trim();
        LeafSyntax sn = getSyntaxByName(typeCast);
        if(sn!=null)
        sntxt = sn.getType();
        try{
          if(sntxt == 2)
            checkDisplayFormatForInteger(trimDispString);
          else if(sntxt == 4)
            returnDispFormat(trimDispString,null);
           }
        catch(MibException me)
         {
           msg1 = "";
           msg3 = "";
           msg1 = me.getMessage(); 
           if (msg1 == null)
           msg1 = "";

           msg3 = "#"+lineNo+"#"+columnNo+"#Error in the TC  "+typeCast+" : "+trimDispString+" "+msg1 ;
           msg="";
           if(errDispHintTable.containsKey(filename))
           {
             msg = (String) (errDispHintTable.get(filename));
             msg3 = msg3+msg;
             errDispHintTable.remove(filename);
           }
           errDispHintTable.put(filename,msg3);
         }
      }
      dispTable.remove(filename);
    }

  }   
    //Octet String Validation

  private void checkOctetString(Hashtable octetString)
  {
    String filename ="";
    String msg = "";
    LeafSyntax sntxt = null;
    int lineNo = 0;
    int columnNo = 0;
    int size = 0;
    Vector vect =new Vector();
    Enumeration enums = octetString.keys();
    while(enums.hasMoreElements())
    {
      filename = (String) enums.nextElement();
      vect = (Vector) octetString.get(filename);
      for(int i=0;i<vect.size();i++)
      {
        String name = (String) vect.elementAt(i++);
        lineNo = ((Integer) vect.elementAt(i++)).intValue();
        columnNo = ((Integer) vect.elementAt(i)).intValue();
        MibModule mibMod; 
        if((mibMod = getMibModule(filename))!=null)
        {
          MibNode node = mibMod.getMibNode(name);
          if(node!=null)
          {
            sntxt = node.getSyntax();
            if(sntxt!=null)
            {
              size = sntxt.getSize();
              if(size>65535)
              {
                msg = "";
                String string = "#"+lineNo+"#"+columnNo+"#The node "+ name+" is having the syntax size "+ size;
                String msg1 = msg+string;
                if(errOctetStrSizeTable.containsKey(filename))
                {
                  msg = (String) (errOctetStrSizeTable.get(filename));
                  errOctetStrSizeTable.remove(filename);
                  msg1 = msg1+msg; 
                }
                errOctetStrSizeTable.put(filename,msg1);
              }

            }

          }

        }

      }
      octetString.remove(filename);
    }

  }


	private void callPutErrorMessages(String fileName){
		if (!errIndexTable.isEmpty()) {
			putErrorMessages(errIndexTable,(byte) -84,fileName);
		}
		if (!errAugNotEntryTable.isEmpty()) {
			putErrorMessages(errAugNotEntryTable,(byte) -86,fileName);
		}
		if (!errRecrAugEntryTable.isEmpty()) {
			putErrorMessages(errRecrAugEntryTable,(byte) -93,fileName);
		}
		if (!errOctetStrSizeTable.isEmpty()) {
			putErrorMessages(errOctetStrSizeTable,(byte) -69,fileName);
		}
		if (!errDispHintTable.isEmpty()) {
			putErrorMessages(errDispHintTable,(byte) 50,fileName);
		}
		if (!errNamesTable.isEmpty()) {
			putErrorMessages(errNamesTable,(byte) 100,fileName);
		}
		if (!errDiffSizeTable.isEmpty()) {
			putErrorMessages(errDiffSizeTable,(byte) -95,fileName);
		}
		if (!errImpliedTable.isEmpty()) {
			putErrorMessages(errImpliedTable,(byte) -87,fileName);
		}
		if (!errTrapNumTable.isEmpty()) {
			putErrorMessages(errTrapNumTable,(byte) 2,fileName);
		}

	}

	/**
	 * This method will be called in order to store the corresponding errorCode
	 * and errorMessage in MIBParser.errMsgTable; The elements will be stored in
	 * the form of vector with an errorCode followed by an errorMessage for each
	 * MibModuleName key and will be stored as a value in the errMsgTable.
	 */
	private void putErrorMessages(Hashtable errorTable,byte errNo,String errFName) {
		Enumeration errKeys = errorTable.keys();
		while (errKeys.hasMoreElements()) {
			String keyElem = (String)errKeys.nextElement();
			if (keyElem.equals(errFName)) {
				String errMessage = (String)errorTable.get(keyElem);

				if (MIBParser.errMsgTable.containsKey(keyElem)) {
					MIBParser.addErrMsgVect(keyElem,errNo,errMessage);
				}
				else {
					Vector errorVect = new Vector();
					errorVect.addElement(new Byte(errNo));
					errorVect.addElement(errMessage);
					if (!errorVect.isEmpty()) {
						MIBParser.errMsgTable.put(keyElem,errorVect);
					}
				}
				errorTable.remove(keyElem);
			}
		}
	}

	private String printErrorMessages() {
		StringBuffer strBuff = new StringBuffer();
		Enumeration errKeys = MIBParser.errMsgTable.keys();

		while (errKeys.hasMoreElements()) {
			String key = (String) errKeys.nextElement();
			printErrorMessages(key,strBuff);
		}
		return strBuff.toString();
	}

	private void printErrorMessages(String key,StringBuffer strBuff) {
	    Vector vect = (Vector) MIBParser.errMsgTable.get(key);
        if (vect != null) {
		    if (!vect.isEmpty())
	            strBuff.append("\n\n\n==================\n"+key+ "\n==================");
    		for (int i=0;i<vect.size();i++) {
                String lineNo = "";
        		String colNo =  "";
        		String errStr =  "";
        		String msgStr = "";
	    		Byte errCode = (Byte) vect.elementAt(i++);
    			String errMsg = (String) vect.elementAt(i);

		    	MibErrorMessages instance = new MibErrorMessages(errCode.byteValue(), errMsg);
			    StringTokenizer tokenizer = new StringTokenizer(errMsg,"#");
		    	String caption = "lineNo\tcolNo\tError";

			    msgStr = instance.getErrorMessage();
	    		strBuff.append("\n"+instance.getType() + msgStr);

                while (tokenizer.hasMoreTokens()) {
        			String param = tokenizer.nextToken();
	        		if(isNumber(param)) {
	        			lineNo = param;
	        		}
	        		else {
	        			strBuff.append("\n"+param);
	        			lineNo = tokenizer.nextToken();
	        		}
                    colNo = tokenizer.nextToken();
                    errStr = tokenizer.nextToken();

	        		if (!caption.equals(""))
	            		strBuff.append("\n"+caption);

		        	caption = "";
	        		strBuff.append("\n"+lineNo+"\t"+colNo+"\t"+errStr);
    			}
    			strBuff.append("\n-----------------------------------------------------------");
            }
        }
	}

	private void removeErrorModules() {
		byte verCritChks[] = MIBParser.getVeryCriticalChecks();
		Hashtable errImpModTable = null;
		String fName = "";
		String msg = null;
		int errorNo = 255;
		int flag = -1;
		boolean isErrCFound = false;
		boolean isErrorFileFound = false;
		Vector vect = getErrorModuleNames();

		for (int j=0;j< vect.size();j++) {
			fName = (String) vect.elementAt(j);
			Vector errVect = getErrorMessages(fName);
			if ((parsingLevel < 1 && importsParsingLevel < 1) || errVect.isEmpty()) {
				for (int q=0;q<errVect.size();q++) {
					MibErrorMessages errInstance = (MibErrorMessages) errVect.elementAt(q);
					int errNo = errInstance.getErrorNo();
					Integer errInt = new Integer(errNo);
					byte errByte = errInt.byteValue();

					for (int r=0;r<verCritChks.length;r++) {
						if ((verCritChks[r] & 0xff) == errNo) {
							isErrCFound = true;
							isErrorFileFound = true;
							removeMibModule(fName);
							break;
						}
					}
					if(isErrCFound) {
						isErrCFound = false;
						break;
					}
				}
			}
			else {
				isErrorFileFound = true;
				removeMibModule(fName);
			}
		}
		if(isErrorFileFound) {
			String st = null;
			for (int q=0;q<loadedModules.size();q++) {
				st = (String)loadedModules.elementAt(q);
				removeMibModule(st);
			}
		}
	}

	/**
	 * To unload the module specified.
	 */
	private void removeMibModule(String fileName) {
		unloadMibModule(fileName);
		if(jdbc) {
			jMibOps.dropTables(fileName);
		}
	}

	private void free() {
		errIndexTable = new Hashtable();
		errAugNotEntryTable = new Hashtable();
		errRecrAugEntryTable = new Hashtable();
		errOctetStrSizeTable = new Hashtable();
		errDispHintTable = new Hashtable();
		errNamesTable = new Hashtable();
		errDiffSizeTable = new Hashtable();
		errImpliedTable = new Hashtable();
		errTrapNumTable = new Hashtable();
        modNameDefnTable = new Hashtable();
		impModVect = new Vector();
		collectedModules = new Vector();
	}

	synchronized void loadMibModule ( Applet api, String fileName ) throws MibException, IOException, FileNotFoundException {
		if ( fileName == null ) {
			return;
		}
		if(jdbc) {
			jMibOps.tableHash.clear();
		}
		String impmodName = null;
		moduleDefinition = null;
        moduleFileNameMatch = true;

		checks = getChecks(parsingLevel);
		if ( fileName.endsWith("@*$#&") ) {
			fileName = fileName.substring(0,fileName.length()-5);
		}
		else if (  fileName.endsWith("&#$*@") ) {
			checks = getChecks(importsParsingLevel);
			fileName = fileName.substring(0,fileName.length()-5);
			impmodName = getModuleNameFromPath(fileName);
		}
		else {
			/*
			  If it is not imports file it will be the base file, in which case
			  we need to clear up the global imports definitions, which might be
			  left over after loading the imports.
			*/
            globalImports = new Hashtable(1);
		}

        fileName =(fileName.replace('\\','/'));
        mibFileName = fileName;

        endsWithCMI = isEndsWithCMI(mibFileName);

        loadedFromJar = false;
		setExtensionName();
		if(isMultipleRevision()){
			changeModuleName();
		}
		if ( searchPath == null ) {
				searchPathDir = new Vector();
				searchPathDir.addElement("");
		}

		int size2 = searchPathDir.size();
		for ( int k=0; k<size2;k++ ) {
				try{
					String firstPart = (String )searchPathDir.elementAt(k);
                    String newfilename = firstPart+fileName;
					mibFileDir = newfilename.substring(0,newfilename.lastIndexOf("/")+1);
                    MibModule retmodule =null;
                    if((retmodule=loadFromApplet(api,fileName,impmodName))!=null)
					{
						return;
					}
				}
				catch(Exception e){
					// look for the imported module in the directories given by the applet parameters
					String domnList = null;
					StringTokenizer parser = null;
					String key="ADD_DIR_FROM_CODEBASE";
					String key1="ADD_DIR_FROM_HOME";
					domnList = api.getParameter(key);
			    if ( domnList!=null ){
			    					parser = new StringTokenizer (domnList, " ");
			    }
			    domnList=null;
			    domnList = api.getParameter(key1);
			    StringTokenizer parser3 = null;
					if(domnList!=null)
			    		parser3 = new StringTokenizer (domnList, " ");
			    domnList=null;
			    String basepath = "";
			    ListFilesFromAppletDir upc=null;
					int tries = 0;
			    String inbaseurl=null ;
			    if (parser!=null){
							while(parser.hasMoreTokens()){
								try {
									if (tries==0) {
										if (impmodName!=null) {
									        if ( modules.get(impmodName)!=null )
												return;
									    	inbaseurl=(String)parser.nextElement();
											upc=new ListFilesFromAppletDir();
			  								String out=null;
			  								if(parser3!=null){
			  									out=upc.getList(api,(String)parser3.nextElement());
			  								}else{
			  					       				out=upc.getList(api,inbaseurl);
			  								}
			  								if (out==null){
			  									continue;
			  								}
			        							StringTokenizer st = new StringTokenizer(out,"\n");
			        							while(st.hasMoreTokens()){
						        					String basefname=st.nextToken();
						        					String temp =api.getCodeBase()+"/"+ inbaseurl+"/"+basefname;
						        					if(impmodName.equals(getModuleNameDefinition(temp))) {
						        						String appletbaseurl = api.getCodeBase()+inbaseurl+basefname;
						        						try {
						        							MibModule retmodule = loadFromApplet(api,appletbaseurl,basefname);

						        						}
						        						catch ( Exception ee ) {
						        							ee.printStackTrace();
						        						}
						        						return;
						        					}
			        							}
										}
										else {
											try {
												parser.nextElement();
											}
											catch ( Exception ee ) {
											}
										}
									} else {
										return;
									}
						  }catch(Exception oo){
								tries = 0;
							}
						}
					}
				}
			}


		String mssg=SnmpUtils.getString("Couldn't find file in search path specified:");
		if ( searchPath!=null )
		mssg="";
        if ( (!justParse) && (!endsWithCMI))
            {
                fileName=fileName+".cmi";
            }

		throw new FileNotFoundException(mssg+" "+fileName);
	}

	/*
	 * Loads the MIB file given as the first argument and returns its module.
	 */
	synchronized MibModule loadmibmodule(Object [] args)throws MibException,IOException,FileNotFoundException{
		MibModule retMibModule = null;
        String fileName =(String)args[0];
		String opt =(String)args[3];
		endsWithCMI = fileName.endsWith(".cmi") || fileName.endsWith(".CMI");

		if(isMultipleRevision()){
			changeModuleName();
		}
		if(loadFromSerializedMibs && (!loadDirect)) {
			return loadFromSerializedMibs(args);
		}

		String[] modNameDef = null;
		setFileName(fileName);
		modNameDef = getModuleNameDefinitions(fileName);
        if( modNameDef == null ) {
			throw new MibException ( SnmpUtils.getString("Not a valid MIB file")+ " : "+fileName);
		}
		if ( (justParse) || (loadDirect) )
		{
			if(jdbc) {
				jMibOps.tableHash.clear();
				fileName=unloadAllMibs(fileName);
			}
			retMibModule = loadMibsDirectly(args,modNameDef[0]);

	    }
		else if((!justParse)) {
            retMibModule = loadMibsFromCMI(args);
        }
		loadImports(fileName);
		if(jdbc){
			for(int i = 0;i < modNameDef.length;i++){
				if(jMibOps.isExist(modNameDef[i])){
					loadFromJdbc(modNameDef[i],fileName);
				}
			}
			return jMibOps.getMibModule(modNameDef[0]);
		}
		else{
			resolveImports(retMibModule.getName(),opt);
			removeModules(); // Removing the unwanted modules and imports
			if(isMultipleRevision()){
				return(getRevisionModule(retMibModule));
            }
		}

		return retMibModule;
	}

	/* This method returns MIB attribute a.b.c.d integer value
	 * corresponding to equivalent SNMP OID String name.
	 */
	SnmpOID getSnmpOid(String oidString,MibModule md) {
		SnmpOID getMibOid = null;
		String prefix = null;
		String postfix = "";
		String newPostFix = "";
		MibNode mibNode = null;
		// true when the given string is used unchanged as the OID
		boolean isNumberedOid = true;
		String tmpStr = oidString;
		int pivotPos = -1;
		while(true) {
			pivotPos = tmpStr.lastIndexOf(".");
			postfix = tmpStr.substring(pivotPos+1);
			try {
				String maxIntValue = "4294967295";
				long numOfPost = Long.parseLong(postfix);
				if ( numOfPost > (Long.parseLong(maxIntValue)) ) {
					printLogMessage(SnmpUtils.getString("The subID")+" "+postfix+" "+SnmpUtils.getString("exceeds the maximum value 4294967295"),2);
					isNumberedOid = false;
					break;
				}
				if ( pivotPos != -1 )
				tmpStr = tmpStr.substring(0,pivotPos);
				newPostFix = "."+postfix+newPostFix;
			}
			catch (NumberFormatException ne ) {
				if (md != null ) {
					mibNode = md.getMibNode(tmpStr);
				}
				else {
					mibNode = getMibNode(tmpStr);
				}

				isNumberedOid = false;
				if ( postfix.equals("") && (pivotPos == -1) ) {
					isNumberedOid = true;
				}
				break;
			}
			if ( pivotPos == -1 ) {
				break;
			}
		}
		if ( mibNode != null ) {
			prefix = mibNode.getNumberedOIDString();
			prefix = prefix+newPostFix;
        }
		if ( isNumberedOid ) {
			prefix = oidString;
		}
		if (prefix != null) {
			getMibOid = new SnmpOID(prefix);
		}
		return getMibOid;
	}


	static void performanceLogging ( String modName, String loadingFrom, long totalTime )
	 {
			loggerImpl = getLoggerImpl();
			 if(loggerImpl ==null)return;
       int ll = loggerImpl.getLogLevel();
        String lls = loggerImpl.getString(ll);
        StringBuffer sb = new StringBuffer("MIBS_PERF ");
        sb.append(lls);
        sb.append(" ");
        sb.append(loadingFrom);
        sb.append(" ");
        sb.append(modName);
        sb.append(" time taken: ");
        sb.append(totalTime+"");
        loggerImpl.out(sb.toString(),ll);
 	}


	 static void debugLogging(String mssg, String filename, String mibDirName) {
			loggerImpl = getLoggerImpl();
			if (loggerImpl == null) return;

			int loggingLevel = loggerImpl.getLogLevel();
			String outputString = loggerImpl.getString(loggingLevel);
			StringBuffer sb = new StringBuffer("MIBS_DEBUG ");
			sb.append(outputString);
			sb.append(" ");
			sb.append(filename);
			sb.append(" ");
			sb.append(mssg);
			sb.append(" ");
			sb.append(mibDirName);

			loggerImpl.out(sb.toString(), loggingLevel);
		}


	static boolean isPerformanceLog(int level){
		boolean isLog = false;
		loggerImpl = getLoggerImpl();
		if((loggerImpl!=null) && ((loggerImpl.getLoggingType() == 3)&&(loggerImpl.getLogLevel() >= level))){
				isLog = true;

		}
		return isLog;
	}

static boolean isDebugLog(int level){
		boolean isLog = false;
		loggerImpl = getLoggerImpl();
		if((loggerImpl!=null) && ((loggerImpl.getLoggingType() == 2)
			&& (loggerImpl.getLogLevel() >= level))){
				isLog = true;

		}
		return isLog;
	}


	 private static SnmpLoggerImpl getLoggerImpl() {
        SnmpLoggerImpl slogger =
                (SnmpLoggerImpl)LogManager.getLogger("MIBS");
        if (slogger == null) {
                slogger = (SnmpLoggerImpl)LogManager.getLogger("LLAPI");
        }
                if(slogger == null){
                      slogger = (SnmpLoggerImpl)LogManager.getLogger("SNMP");
              }

        return slogger;
    }


	String getExistingFileName(String fname) {
		String actFileName = null;
		String tmpStr = null;
		boolean  fileExists = false;
		int fep = -1;
		actFileName = getexistingfilename(fname);
		if ( (actFileName == null) && (searchPath != null) ) {
			int size = searchPathDir.size();
			for ( int i = 0;i<size;i++ ) {
				String path = (String)searchPathDir.elementAt(i);
				if ( fname.startsWith("./") ) {
					fep = 2;
					fname = fname.substring(fep);
				}
				tmpStr = path + fname;
				actFileName = getexistingfilename(tmpStr);
				if ( actFileName != null ) {
					return actFileName;
				}
			}
		}
		return actFileName;
	}

	/**
	 * Returns the first existing file named by the given name followed by one of
	 * the extension names, or null if there is none.
	 */
	String getexistingfilename(String fileName) {
		boolean  fileExists = false;
		String tempStr = null;
		for ( int i=0;i<extensionName.length;i++ ) {
			tempStr = fileName+extensionName[i];
			if (new File(tempStr).exists()) {
				return tempStr;
			}
		}
		return null;
	}

	/*
	 * To know whether given filename is a CMI Format mib filename
	 */
	boolean isEndsWithCMI(String filename){
		return (filename.endsWith(".cmi") || filename.endsWith(".CMI"));
	}


    /** 
     * This method is used to resolve the default OIDs and record the default value errors found in the module.
     * @param mib the MibModule object to be validated
     */
     void resolveDefOID(MibModule mib)
    {
			String mibName = mib.getName();
			Enumeration definedNodes = mib.getDefinedNodes();
			MibNode node = null;
			while (definedNodes.hasMoreElements())
			{
				 node = (MibNode)definedNodes.nextElement();
				String defval = node.getDefval();
				String defoid = "";
				if (defval == null || defval.equals(""))
				{
					continue;
				}
				LeafSyntax syntax = node.getSyntax();
				if (syntax != null)
				{
					// type 6 is the object identifier syntax
					if (syntax.getType() == 6)
					{
						if(!defval.startsWith("{"))
						{
							MibNode getNode = mib.getMibNode(defval);
							if (getNode == null)
							{

								if(MIBParser.containsCheck((byte) -104))
								{
									String str = "";
									str += "# # #Default value \"" + defval + "\" for the node \"" + node + "\" contradicts with its syntax '" + syntax + "'";
									if(errInAppDefvalTable.containsKey(mibName))
									{
										String str1 = (String)errInAppDefvalTable.get(mibName);
										errInAppDefvalTable.remove(mibName);
										str = str+str1;
									}
									errInAppDefvalTable.put(mibName,str);
								}
							}
							else
							{

								defoid = getNode.getNumberedOIDString();
								node.defOIDStr = defoid;
								mib.nodeList.put(node.getLabel(), node);
							}
						}
					}
					else
					{

							if(MIBParser.containsCheck((byte) -104))
                            {
								try
								{
									syntax.createVariable(defval);
								}
								catch (Exception e)
								{

									String str="";
									str+= "# # #Default value \""+defval+"\" for the node \""+node+"\" contradicts with its syntax '"+syntax+"'";
											if(errInAppDefvalTable.containsKey(mibName))
											{
												 String str1 =(String)errInAppDefvalTable.get(mibName);
												 errInAppDefvalTable.remove(mibName);
												 str = str+str1;
											}
											errInAppDefvalTable.put(mibName,str);
								}
                            }
					}
					}
			}
			if(!errInAppDefvalTable.isEmpty())
			{
				 	putErrorMessages(errInAppDefvalTable,(byte) -104,mibName);
			}
    }

    /**
     * Writes the compiled (.cmi) and description (.cds) files of the parsed modules
     * that loaded without errors. Existing compiled files are kept unless overWrite is set.
	 * @throws IOException
	 * @throws MibException
	 * @throws FileNotFoundException
	 */
	private void createCMI ()throws IOException,MibException,FileNotFoundException
    {

        Hashtable cmi = MIBParser.getCmiTable();
        Vector errModuleNames = getErrorModuleNames();
		String tmpmibFileStr=null;
		FileOutputStream mibstream=null;
        String mibFileStr=null;
        String correctModName=null;
                   
        Enumeration cmiKeys = cmi.keys ();
		while(cmiKeys.hasMoreElements())
		{

			String str =(String)cmiKeys.nextElement();
			StringTokenizer sto = new StringTokenizer(str,"#");
			while (sto.hasMoreTokens()) 
			{
				tmpmibFileStr = sto.nextToken();
				mibFileStr = sto.nextToken();

			}
			if(!errModuleNames.contains(mibFileStr))
			{
				FileOutputStream myfile=null;
				correctModName = mibFileStr;
				File file2 = new File(mibFileStr+".cmi");
				if(!file2.exists())
				{
					if(tmpmibFileStr.indexOf("/")!=-1)
					{
						mibFileDir = tmpmibFileStr.substring(0,tmpmibFileStr.lastIndexOf("/")+1);

					}
					else
					{
						mibFileDir = "./";
					}
					correctModName = mibFileDir+mibFileStr;
					file2 = new File(correctModName+".cmi");
				}
				if(file2.exists() && !overWrite)
				{
					continue;
				}
				myfile = new FileOutputStream(correctModName+".cmi");
				mibstream = new FileOutputStream(correctModName+".cds");
				MIBWriter mw;
				mw = (MIBWriter)cmi.get(tmpmibFileStr+"#"+mibFileStr);
				mw.setDescFileStream(mibstream);
				mw.setFileStream(myfile);
				mw.writeFile();
				myfile.close();
				mibstream.close();
				cmi.remove(tmpmibFileStr+"#"+mibFileStr);
			}
			else
			{
				
				cmi.remove(tmpmibFileStr+"#"+mibFileStr);
			}
		}
   }

  /**
   * Returns the name of the file in the given directory that matches the module name
   * ignoring case, or the module name itself when there is no such file.
   */
  private String getCorrectModuleName(String mibFilestring,String mibFileStr)
  {
  File dirfile = new File(mibFilestring);
  if(dirfile.isDirectory())
	{
		String mibFileList[]=dirfile.list();
		for(int i=0;i<mibFileList.length;i++)
		{
			String fileName=mibFileList[i];
			if(fileName.equalsIgnoreCase(mibFileStr))
			{
				if(!fileName.equals(mibFileStr))
				{
					mibFileStr=fileName;
					break;
				}
			}
		}
		return mibFileStr;
	}
	return mibFileStr;
	}

	 /**
	 *	This method is used to collect all the Objects defined in a module by their numbered OID
	 * @param mib the MibModule object
	 */
    private void collectOids(MibModule mib)
    {
    
		Hashtable nodeList=mib.nodeList;
		Enumeration nodeKeys= nodeList.keys();
		while(nodeKeys.hasMoreElements())
		{
			String key=(String)nodeKeys.nextElement();
			MibNode node=(MibNode)nodeList.get(key);
			String str=node.getNumberedOIDString();
			synchronized(allNodeList)
			{
				allNodeList.put(str,node);
			}
		}
		
		
	}
	 /**
	 *	This method is used to get the MibNode object from the given OID
	 * @param OID the OID
	 */
	private MibNode getNodeFromNumberedOID(String OID)
	{
		MibNode nodeObj = (MibNode)allNodeList.get(OID);
		if(nodeObj == null)
		{
			int endIndex = -1;
			while(true)
			{
				
				if((endIndex=OID.lastIndexOf("."))== -1)
				{
					break;
				}
				OID = OID.substring(0,endIndex);
			
				nodeObj = (MibNode)allNodeList.get(OID);
				if(nodeObj != null)
				{
					if(nodeObj.syntax == null)
					{
						nodeObj = null;
					}
					break;
				}
			}
		}
		return nodeObj;
		
	}
    
	 /**
	 *	This method is used to check whether the given string is the numbered OID or not
	 * @param str String
	 */
	 private boolean isNumberedOIDString(String str)
	 {
	 str = str.trim();
	 return (Character.isDigit(str.charAt(0)) || (str.startsWith(".") && Character.isDigit(str.charAt(1))));
	 }

	 /**
	 *	This method is used to set the numbered oid to the module macro objects
	 * @param mib MibModule object
	 */
	 private void updateOIDString(MibModule mib)
	 {
		MibNode node = null;
        String name = "";                 
        ModuleIdentity mi=null;
        ModuleCompliance mc=null;
        NotificationType nt=null;
        NotificationGroup ng = null;
        ObjectGroup og = null;

		Hashtable modIdenTable = mib.getModIdenTable();
		Enumeration tableKeys = modIdenTable.keys();
		while(tableKeys.hasMoreElements())
		{
			name = (String)tableKeys.nextElement();
			node = getMibNode(name);
 		    mi = (ModuleIdentity)modIdenTable.get(name);
			mi.OIDString = node.getOIDString();
            mi.numOid = node.getNumberedOIDString();
		}		

		Hashtable modComTable = mib.getModComTable();
		tableKeys = modComTable.keys();
		while(tableKeys.hasMoreElements())
		{
			name = (String)tableKeys.nextElement();
			node = getMibNode(name);
 		     mc = (ModuleCompliance)modComTable.get(name);
			mc.OIDString = node.getOIDString();
			 mc.numOid = node.getNumberedOIDString();
		}		
		Hashtable notiTypeTable = mib.getNotiTypeTable();						
		tableKeys = notiTypeTable.keys();
		while(tableKeys.hasMoreElements())
		{
			name = (String)tableKeys.nextElement();
			node = getMibNode(name);
 		     nt = (NotificationType)notiTypeTable.get(name);
			nt.OIDString = node.getOIDString();
			nt.numOid = node.getNumberedOIDString();
		}	
		Hashtable notiGrpTable = mib.getNotiGrpTable();		
		tableKeys = notiGrpTable.keys();
		while(tableKeys.hasMoreElements())
		{
			name = (String)tableKeys.nextElement();
			node = getMibNode(name);
 		     ng = (NotificationGroup)notiGrpTable.get(name);
			ng.OIDString = node.getOIDString();
			ng.numOid = node.getNumberedOIDString();
		}	
		Hashtable objGrpTable = mib.getObjGrpTable();							
		tableKeys = objGrpTable.keys();
		while(tableKeys.hasMoreElements())
		{
			name = (String)tableKeys.nextElement();
			node = getMibNode(name);
 		     og = (ObjectGroup)objGrpTable.get(name);
			og.OIDString = node.getOIDString();
			og.numOid = node.getNumberedOIDString();
		}

	 }
}
