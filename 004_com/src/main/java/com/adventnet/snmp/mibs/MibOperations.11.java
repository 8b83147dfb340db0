package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.utils.ListFilesFromAppletDir;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpLoggerImpl;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** Operations on MIB. Parses and loads MIBs to an in-memory tree,
 *  or into a JDBC Database.
 */
public class MibOperations implements Serializable,MIBConstants{

	boolean justParse = true;
	boolean loadFromSerializedMibs = false;
	boolean endsWithCMI = false;
	/**
	 * To Load From jdbc.
	 */
	boolean jdbc = false;
	boolean moduleFileNameMatch = true;

	/**
	 * To know whether we are loading CMI files from Jar file.
	 */
	boolean loadedFromJar = false;
	boolean loadDirect = false;

	String mibFileDir = null;
	String mibFileName = null;
	/*
	for local search path.
	*/
	String searchPath =null;
	String moduleDefinition=null;
	Vector searchPathDir=null;
	Vector loadedModules=new Vector();
	Vector impModVect=new Vector();
	Vector collectedModules=new Vector();
	String[] extensionName=null;

	Hashtable modNameDefnTable=new Hashtable();

	JdbcMibOperations jMibOps=null;

    //parsing levels used to choose the checks for the loaded file and its imports
    byte parsingLevel = 0;
    byte importsParsingLevel = 0;

	/* Storing the MIB modules in this Hashtable. MibModule name is key. */
	Hashtable modules = new Hashtable(5);
	/** To store all the imports definitions while loading all the specified MIB files
	 * at one shot.
	 */
	Hashtable globalImports = null;

	/* Error messages Hashtable */
	Hashtable errIndexTable = new Hashtable();
	Hashtable errAugNotEntryTable = new Hashtable();
	Hashtable errRecrAugEntryTable = new Hashtable();
	Hashtable errOctetStrSizeTable = new Hashtable();
	Hashtable errDispHintTable = new Hashtable();
	Hashtable errNamesTable = new Hashtable();
	Hashtable errDiffSizeTable = new Hashtable();
	Hashtable errImpliedTable = new Hashtable();
	Hashtable errTrapNumTable = new Hashtable();

	byte checks[];

	private static SnmpLoggerImpl loggerImpl = null;

	private void callPutErrorMessages(String fileName){
		if (!errIndexTable.isEmpty()) {
			// Each table is flushed under its own error code; an empty table adds nothing.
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
			// Only the entry for the given file is moved, and it is then removed so a later call
			// cannot record the same message twice.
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
	    		// Each entry in the vector is a pair, a Byte error code followed by its String
	    		// message, so this read and the next take two elements and the loop advances by
	    		// two per pass.
	    		Byte errCode = (Byte) vect.elementAt(i++);
    			String errMsg = (String) vect.elementAt(i);

		    	MibErrorMessages instance = new MibErrorMessages(errCode.byteValue(), errMsg);
			    // A message is '#'-separated groups of line, column and error text; a group may
			    // open with a non-numeric token, which is printed on its own line before that
			    // group's row.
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

	        		// The column caption is printed once per message, above its first row only.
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
			// With both parsing levels below 1, a module is dropped only for a very critical
			// error. Otherwise any module with error messages is dropped.
			if ((parsingLevel < 1 && importsParsingLevel < 1) || errVect.isEmpty()) {
				for (int q=0;q<errVect.size();q++) {
					MibErrorMessages errInstance = (MibErrorMessages) errVect.elementAt(q);
					int errNo = errInstance.getErrorNo();
					Integer errInt = new Integer(errNo);
					byte errByte = errInt.byteValue();

					for (int r=0;r<verCritChks.length;r++) {
						// Check values are signed bytes while error numbers are compared as ints,
						// so masking with 0xff maps them to the 0-255 range before comparing.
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
		// Once any module is dropped for errors, every module in loadedModules is unloaded too, so
		// a failed load leaves none of them behind.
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
		// Per-load error tables and module collections get new instances, so nothing carries over
		// into the next load.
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
		// A five-character suffix on the name selects the checks. The first marker keeps the base
		// file's parsing level, the second marks an imported module and switches to
		// importsParsingLevel.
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

        // Backslashes become '/' so the lastIndexOf("/") below finds the directory on
        // Windows-style paths as well.
        fileName =(fileName.replace('\\','/'));
        mibFileName = fileName;

        endsWithCMI = isEndsWithCMI(mibFileName);

        loadedFromJar = false;
		setExtensionName();
		if(isMultipleRevision()){
			changeModuleName();
		}
		if ( searchPath == null ) {
				// With no search path a single empty prefix is used, so the loop tries fileName
				// exactly as given.
				searchPathDir = new Vector();
				searchPathDir.addElement("");
		}

		int size2 = searchPathDir.size();
		for ( int k=0; k<size2;k++ ) {
				try{
					String firstPart = (String )searchPathDir.elementAt(k);
                    String newfilename = firstPart+fileName;
					// mibFileDir keeps the trailing '/' so names can be appended to it directly.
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
			    // This fallback only searches for an imported module; for a base file each pass
			    // just consumes one directory token.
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
									        // Returns at once if the imported module is already
									        // loaded.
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


		// When every attempt fails the method ends with FileNotFoundException. The explanatory
		// prefix is dropped when a search path is set, and ".cmi" is appended to the name when
		// compiled files were expected.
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
        // args[0] is the file name and args[3] the option passed to resolveImports.
        String fileName =(String)args[0];
		String opt =(String)args[3];
		endsWithCMI = fileName.endsWith(".cmi") || fileName.endsWith(".CMI");

		if(isMultipleRevision()){
			changeModuleName();
		}
		// Serialized MIBs take over the whole load unless loadDirect forces parsing.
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
				// In JDBC mode existing modules are unloaded before parsing, and the name
				// unloadAllMibs returns is the one used from here on.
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
			// In JDBC mode the module handed back is read from the database, not the parsed one.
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
				// SNMP subidentifiers are unsigned 32-bit values. A larger one ends the scan with
				// no node found, so null is returned.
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
				// Only a string that is empty after peeling, with no dot left, counts as fully
				// numeric here.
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
		// Performance output requires logging type 3 and a log level at least the requested one.
		if((loggerImpl!=null) && ((loggerImpl.getLoggingType() == 3)&&(loggerImpl.getLogLevel() >= level))){
				isLog = true;

		}
		return isLog;
	}

static boolean isDebugLog(int level){
		boolean isLog = false;
		loggerImpl = getLoggerImpl();
		// Debug output requires logging type 2, so at most one of the debug and performance checks
		// can pass.
		if((loggerImpl!=null) && ((loggerImpl.getLoggingType() == 2)
			&& (loggerImpl.getLogLevel() >= level))){
				isLog = true;

		}
		return isLog;
	}


	 private static SnmpLoggerImpl getLoggerImpl() {
        // The logger is looked up as "MIBS", then "LLAPI", then "SNMP". Callers do nothing when
        // all three are null.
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
		// The name as given is tried first; search directories are tried only when that fails.
		actFileName = getexistingfilename(fname);
		if ( (actFileName == null) && (searchPath != null) ) {
			int size = searchPathDir.size();
			for ( int i = 0;i<size;i++ ) {
				String path = (String)searchPathDir.elementAt(i);
				// A leading "./" is stripped so it is not inserted after the search directory.
				// fname stays stripped for the later directories too.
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
		// Extensions are tried in array order, so earlier entries win when several files exist.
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
}
