package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.mibs.mibparser.ParseException;
import com.adventnet.utils.SnmpUtils;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MibOperations implements Serializable, MIBConstants
{
  boolean justParse = true;
  boolean overWrite = false;
  boolean overWriteCMI = false;
  boolean loadFromSerializedMibs = false;
  boolean isLoadedFromApplURL = false;
  boolean endsWithCMI = false;
  boolean moduleParsed = false;
  boolean moduleFileNameMatch = true;
  boolean canSerialize = false;

  String mibFileDir        = null;
  String mibFileName       = null;
  String moduleDefinition  = null;
  String cdsFileName       = null;

  Vector userLabel         = null;

  ImportResolver resolver;

  File cmiFile = null;
  JdbcMibOperations jMibOps = null;

  Hashtable entryTable = new Hashtable();
  Hashtable modules  = new Hashtable(5);
  Hashtable globalImports = null;

  byte[] checks;
  byte[] removedChecks;

  boolean overWriteDataBase = false;

  /**
   * Returns null for a null or blank name. Rejects a .cmi name when overWriteCMI or justParse is
   * set, and a .cds name when justParse is off. Only the all-lower and all-upper suffixes are
   * matched.
   */
  String checkFileName(String fileName) throws MibException
  {
    boolean checkUsingDebug = isDebugLog(1);

    if (fileName == null)
    {
      return null;
    }
    // The name is trimmed first, so " A.cmi " is also caught by the suffix checks.
    if ((fileName = fileName.trim()).equals(""))
    {
      return null;
    }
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
    // args[1] must be an open InputStream; it is closed after deserializing.
    InputStream fileStream = (InputStream)args[1];
    MibModule ret =  deserialize(fileStream);
    fileStream.close();
    return ret;
  }

  void loadImports(String fileName) throws MibException, FileNotFoundException, IOException
  {
    boolean loadImportsUsingDebug = isDebugLog(1);
    // Keeps everything up to and including the last '/'. With no '/', lastIndexOf gives -1 and the
    // directory is "", e.g. "mibs/A-MIB" gives "mibs/".
    mibFileDir = fileName.substring(0, fileName.lastIndexOf("/") + 1);
    if(globalImports != null)
    {
      Enumeration e = globalImports.keys();
      while (e.hasMoreElements())
      {
         String fileN = (String)e.nextElement();
         try
         {
           // Only imports that are neither loaded in modules nor already held in the global
           // imports are loaded here.
           if((modules.get(fileN) == null) && (getModuleFromGlobalImports(fileN) == null ))
           {
             // The quotes go inside the "&#$*@" marker, so getFileName strips the marker first and
             // the quotes second.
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
           // Clearing globalImports makes canSerialize() return false for the rest of this load.
           globalImports = null;
           String err = fe.getMessage();
           // The prefix is added only when it is missing, so a failure passed up through several
           // nested imports carries it once.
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
         String fileN = (String)e.nextElement();
         MibModule mod = (MibModule)modules.get(fileN);
         if(mod != null)
           resolver.performResolution(mod);
         else
         {
           MibModule mod1 = getModuleFromGlobalImports(fileN);
           resolver.performResolution(mod1);
         }
         // A general resolution pass runs after each import is resolved.
         resolver.performResolution();
      }
      if((fileName == null) && (!globalImports.isEmpty()))
      {
        resolver.performResolution();
      }
      try
      {
        // Failures while collecting augment information are ignored, so the timing and debug
        // logging below still run.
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
      // A name with no marker is a top-level load: it starts a fresh, empty import table and sets
      // the canSerialize flag.
      canSerialize = true;
      globalImports = new Hashtable(1);
    }
    if(fileName.startsWith("\"") && fileName.endsWith("\""))
    {
      fileName = fileName.substring(1, fileName.length() - 1);
    }
    // Backslashes become '/' so later lastIndexOf("/") calls find the directory, e.g.
    // "c:\mibs\A-MIB" becomes "c:/mibs/A-MIB".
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
      // Class.getResource resolves a relative name against this class's package; a leading '/'
      // starts from the classpath root.
      url = this.getClass().getResource(fileName);
    }
    catch(Exception ne)
    {}

    if(url==null)
    {
		// A plain Exception reports "not found" to a caller that falls back to other sources.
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
      // Only plain http connections go through validateUrl; other protocols are opened directly.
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
    // From here on, args[0] holds the URL's string form in place of the name given.
    args[0] = url.toString();
    args[1] = fileStream;
    return args;
  }

  void checkSequenceConstruct(String fileName) throws MibException
  {
    // The parser's entry table replaces this one; table items are checked only when it has
    // entries.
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
      // getClassLoader() returns null for the bootstrap loader, and the resulting
      // NullPointerException falls back to the system class loader.
      url = this.getClass().getClassLoader().getResource(fileName);
    }
    catch(NullPointerException ne)
    {
      url = ClassLoader.getSystemResource(fileName);
    }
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
        // Modules defined in the file are unloaded from the database only when overWriteDataBase
        // is set.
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
      jMibOps.put(name, mibFileName);
      jMibOps.loadJdbcMibModules(name);
      // The parser is re-initialized after the database load.
      MIBParser.reInitialize();
    }

  private MibModule loadMibFromJDBC(String name, String fileName) throws
      MibException, IOException, FileNotFoundException
  {
    // The arguments go to loadFromJdbc in swapped order, so jMibOps stores, loads and returns the
    // module under the key fileName.
    loadFromJdbc(fileName, name);
    return jMibOps.getMibModule(fileName);
  }



  private Object[] getDescriptionFile(URL url, Object[] args)throws
          IOException
  {
    InputStream cdsStream = null;
    String mibName = null;
    // Drops the last three characters and appends "cds", e.g. ".../A-MIB.cmi" becomes
    // ".../A-MIB.cds".
    mibName = url.toString().substring(0, url.toString().length() - 3);
    mibName = mibName + "cds";
    cdsStream = this.getClass().getResource(mibName).openStream();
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

    url = this.getClass().getResource(file);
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

    if(!endsWithCMI)
      moduleFile = fileName + ".cmi";
    url = new URL(moduleFile);

    try
    {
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
      // Opening the URL first makes an unreachable URL fail before parsing starts.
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
       // The compiled .cmi and .cds files are read from "./tmp/", relative to the working
       // directory, and named after the module the parser returns.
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
       // Later imports resolve against the URL's directory.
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
    if(!cmiFile.exists())
    {
      String modName = getModuleNameDefinition(file);
      if (modName == null)
      {
        throw new MibException(SnmpUtils.getString("Not a valid MIB file")+" : "+file);
      }
      moduleDefinition = mibFileDir + modName;
      // A file named differently from its module makes the .cds name follow the module name
      // further on.
      if (!file.equals(moduleDefinition))
         moduleFileNameMatch = false;
      cmiFile = new File(moduleDefinition + ".cmi");
    }

    if (cmiFile.exists() && (!overWrite))
    {
       cmiStream = new FileInputStream(cmiFile.toString());
    }
    else
    {
      // A .cmi name, or a source file that does not exist, can only be served from a compiled
      // file. Otherwise the source is parsed and its .cmi read from mibFileDir.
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
           // Setting moduleParsed keeps this .cds name from being replaced below.
           cdsFileName = mibFileDir + parsedModuleName + ".cds";
         }
         catch (ParseException pe)
         {
           // A parse failure clears globalImports, so canSerialize() returns false.
           globalImports = null;
           if(loadCMIFromFileUsingDebug)
             debugLogging("findFile","MibOps",SnmpUtils.getString("Invalid fileName"));
           throw new MibException(pe.getMessage());
         }
         cmiStream = new FileInputStream(mibFileDir + parsedModuleName + ".cmi");
      }
    }

    if (isReadDesc())
    {
      if (!moduleParsed)
      {
        if (moduleFileNameMatch)
        {
          if (endsWithCMI)
          {
            // Removes ".cmi" (four characters), e.g. "mibs/A.cmi" gives "mibs/A.cds".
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
    // ".cmi" is appended unless the name already carries it.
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
         // Removes only "cmi" and keeps the dot, e.g. "mibs/A.cmi" gives "mibs/A.cds".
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

  /**
   * Sources are tried in a fixed order: classpath resource, URL, parsing the MIB at a URL, file
   * system, then class loader. Any exception moves on to the next source, except a MibException
   * from the file step, which is rethrown with its message.
   */
  private Object[] loadFromCMI(Object[] args)throws
      MibException, IOException, FileNotFoundException
  {
    boolean checkUsingDebug = isDebugLog(1);
    String file = (String)args[0];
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

  /**
   * True only when globalImports exists and is empty. Import and parse failures set it to null, so
   * they make this false.
   */
  private boolean canSerialize()
  {
    return (globalImports != null && globalImports.isEmpty());
  }

}
