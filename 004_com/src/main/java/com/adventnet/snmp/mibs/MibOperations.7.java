package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   Class to implement MIB operations.
 */
public class MibOperations implements Serializable, MIBConstants 
{
  boolean justParse        = true;
  boolean overWrite        = false;
  boolean loadFromSerializedMibs = false;
  boolean endsWithCMI = false; 
  boolean jdbc = false;
  boolean loadDirect = false;
  boolean overWriteSer = false; 
  String mibFileDir = null;
  String searchPath = null;
  String revisionString = "-REVISION-";
  Vector searchPathDir = null;
  /**
   * Multiple-revision files already seen by checkMultipleRevision.
   */
  Vector revisionFileNames = new Vector();
  Vector multipleRevisionModuleNames = new Vector(); 
  String [] extensionName = null;
  File cmiFile = null;
  
  JdbcMibOperations jMibOps = null;
  /**
   * Keys are "module#entry"; values are flat triples of sequence name, line and file position,
   * consumed and removed by checkTableItems.
   */
  Hashtable entryTable = new Hashtable();
  Hashtable modules         = new Hashtable(5);
  Hashtable globalImports   = null;
  /**
   * Per module name, all SEQUENCE mismatch messages joined, newest first.
   */
  Hashtable errDiffSizeTable = new Hashtable();

	
  boolean overWriteDataBase = false;
  
  /**
   * Picks a source in a fixed order. Compiled .cmi files come first unless justParse or overWrite
   * is set. Next is a .ser file, when loadFromSerializedMibs is set and overWriteSer is not.
   * Otherwise it tries the file system, a URL, the classpath and finally a jar. loadDirect is true
   * only on that last path.
   */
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
        // When the .cmi file is absent, mibFileDir takes the name's directory with its trailing
        // slash, or "./" when there is none. cmiFile ends at the first module .cmi that is
        // missing, or at the last one if all exist. loadFromCMI runs either way.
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
    if(loadFromSerializedMibs && !overWriteSer)
    {
    	String serFileName = fileName;
	if(!fileName.endsWith(".ser"))
	{
	  int indexOf = -1;
	  // The .ser name keeps the directory and cuts the base name at its first dot. So
	  // "mibs/IF-MIB.my" becomes "mibs/IF-MIB.ser" and "a.b.txt" becomes "a.ser".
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
	  // Here p is returned with p[1] holding an open stream on the .ser file. Nothing is parsed,
	  // and the stream is left to the caller.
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
    // Each loader is tried only if the previous one threw. The exception from loadFromJar is the
    // one that reaches the caller.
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

  /**
   * Resolves a MIB name against the search directories. Backslashes become slashes, surrounding
   * quotes are dropped, and the name's own directory is put first in searchPathDir, once, where it
   * stays for later calls. Each directory is tried with every extension, first in the given case,
   * then in lower case. Example: "mibs\IF-MIB" tries "mibs/IF-MIB"+ext, then "mibs/if-mib"+ext,
   * then the same under "./".
   */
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
                  // fileNamePar is the caller's array, so p[0] is overwritten by every attempt. If
                  // nothing is found, p is returned with p[0] set to "" rather than throwing.
                  fileNamePar[0] = fileNameStr;
                  // Try for Module Name Defn
                  fileNamePar = getmodulenamedefinition(fileNamePar);
                  filefound = true;
                  break;
              }
              catch(Exception me)
              {
                  // A MibException with a message means a file was found but could not be loaded,
                  // so the search stops instead of trying other names.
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
     
    /**
     * After removeChildren, a module is dropped only when it has no root nodes, no root node, no
     * textual conventions and no traps.
     */
    void removeModules()
    {
            Enumeration moduleNames = modules.keys();
            String mName = "";
            boolean rootNodeCheck = false;
            while (moduleNames.hasMoreElements()) 
            {
                mName = (String) moduleNames.nextElement();
                MibModule mib = (MibModule) modules.get(mName);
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
                // Reset for each module so that one empty module does not mark the next.
                rootNodeCheck = false;
            }
            
    }
    
  /**
   * A module from a multiple-revision file seen for the first time is renamed to the next
   * "-REVISION-n" name, and its nodes are repointed to that name. A module from a file seen before
   * is dropped from modules. In both cases, modules parked by changeModuleName are restored
   * afterwards.
   */
  MibModule getRevisionModule(MibModule mib)
  {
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
  
  
  /**
   * Returns true only the first time a file listed in getMultipleRevision() is seen. The file is
   * then kept in revisionFileNames, so later calls for it return false. Tokens are split on spaces
   * and '|', then trimmed, unquoted and compared using forward slashes.
   */
  boolean checkMultipleRevision(String fileName)
  {
      if(fileName != null && !fileName.equals(""))
      {
        fileName = fileName.replace('\\','/');
        String nextToken = "";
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
   

  /**
   * Returns mName + "-REVISION-" + (highest existing number + 1). Example: with
   * "IF-MIB-REVISION-1" and "IF-MIB-REVISION-3" loaded, "IF-MIB" gets "IF-MIB-REVISION-4"; with
   * none, it gets "IF-MIB-REVISION-1". A name counts when the part up to its last '-' ends in
   * "-REVISION-" and contains mName anywhere. Suffixes that are not numbers are ignored. Null or
   * empty input gives null.
   */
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

	
    /**
     * Parks each multiple-revision module that is not in globalImports by appending "!##$##!" to
     * its name, either in the JDBC store or in modules. revertBack strips the marker again.
     * Nothing happens while globalImports is null.
     */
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
    
    
    /**
     * The list is cached only once it is non-empty. While it stays empty, the files are read again
     * on every call. Files whose module name cannot be read are skipped. Unlike in
     * checkMultipleRevision, tokens are used exactly as given.
     */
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
            if (moduleName.endsWith("!##$##!"))
            {
                // The name is cut at the first marker, so "IF-MIB!##$##!" goes back to "IF-MIB".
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
        // Messages go to LogManager when log clients are registered, else to stdout or stderr.
        // Levels other than 1 and 2 are dropped.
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
    
    /**
     * af[0] is the file name, af[1] the stream and af[3] the name it was imported under, which may
     * be null. This method does not close the stream.
     */
    MibModule loadMibsDirectly(Object af[],String jdbcName) throws MibException,IOException,FileNotFoundException 
    {
        boolean performanceLog = isPerformanceLog(1);
        boolean debugLog = isDebugLog(1);
        MibModule module = null;
        long startTime = 0;
        String mibFileName = (String) af[0];
        String mibImportName = (String) af[3];

        if(performanceLog)
            startTime = System.currentTimeMillis();

        if(debugLog)
           debugLogging("loadMibsDirectly", "MibOps", SnmpUtils.getString("Input mib file")+ " : "+mibFileName);
        
        InputStream mibFileStream = (InputStream)af[1];
        // With JDBC set and overWriteDataBase off, a module already stored under jdbcName is read
        // from the database and the stream is left unread.
        if(jdbc && !overWriteDataBase)
        {
          if(jMibOps.isExist(jdbcName))
          {
            return loadMibFromJDBC(mibFileName, jdbcName);
          }
        }
      
        module = new MibModule(mibFileStream,this,mibFileName);
        
	module.filename = mibFileName;
	// A module loaded for an import must declare the imported name, unless a module by that name
	// is already loaded.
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
    
    /**
     * af[1] is the compiled class stream and af[2] the description stream. Both are closed only
     * after loadModule returns, and the description stream only when isReadDesc is true.
     */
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
        
        module = loadModule(classStream, descriptionStream, mibImportName);
	module.filename = mibFileName;
        if(isReadDesc())
        {
          descriptionStream.close();
          descriptionStream = null;
        }
        classStream.close();
        classStream = null;
        
	// The name check runs after the streams are closed, so a mismatch leaves nothing open.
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
    
       
    
    /**
     * For every "module#entry" key in entryTable, compares the entry's SEQUENCE with the columns
     * actually defined under it. Mismatches go into errDiffSizeTable under the module name as
     * "#line#position#message", newest first. Each key is removed from entryTable once checked.
     */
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
            // A key needs both parts; without a '#', the second nextToken throws
            // NoSuchElementException.
            while (parseEntryName.hasMoreTokens()) {
                moduleName1 = (String) parseEntryName.nextToken();
                moduleName2 = (String) parseEntryName.nextToken();
            }
            
            mibModule1 = (MibModule) getMibModule(moduleName1);
            if (mibModule1 != null) {
                entryNode = getMibNode(moduleName2); 
                // In JDBC mode the node's own label is used; otherwise the label of its first
                // child.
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
                Vector positionVector = (Vector) entryTable.get(entryName);
                // The vector holds triples of sequence name, line and file position. i is also
                // stepped inside the loop, so only the last triple's values survive.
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
                          // Gauge/Gauge32, Counter/Counter32 and INTEGER/Integer32 count as the
                          // same syntax; any other difference is reported.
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
            
            entryTable.remove(entryName);   
        } 
      
    }
    
}
