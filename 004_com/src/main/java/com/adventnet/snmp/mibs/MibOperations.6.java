package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.snmp2.SnmpCounter64;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.utils.SnmpUtils;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MibOperations implements Serializable,MIBConstants
{

	boolean justParse = true;
    boolean overWrite = false;
	boolean loadFromSerializedMibs= false; 
	boolean toBytes = false; //  used by getString
	boolean moduleParsed = false;
	boolean moduleFileNameMatch = true;
	boolean displayHintFlag = false; //  used by getString
	
    String sfName = "";
	String serializedFileName = "";
	String mibFileDir = null;
	String searchPath = null;
	String revisionString = "-REVISION-";
 
	Vector searchPathDir = null;
	Vector loadedModules  = new Vector();
	Vector impModVect = new Vector();
	Vector collectedModules = new Vector();

	MibNode[] starters = new MibNode[3];

	byte parsingLevel = 0;
	byte importsParsingLevel = 0;

	Hashtable genericTcList   = new Hashtable(10); 
	Hashtable modules = new Hashtable(5);
	//maps each import to the modules registered under it
	Hashtable globalImports = null;
	static Hashtable equivName = new Hashtable();

	byte[] checks; 

	private byte writerVer[] = new byte[2];
	static final byte  readerVer[] = {0, 1};

	private boolean ignoreSpecificControlCodes = true;

	LeafSyntax syntax = null;
	private Hashtable allNodeList = new Hashtable();

	static Class class$com$adventnet$snmp$snmp2$SnmpString;
	static Class class$com$adventnet$snmp$snmp2$SnmpCounter64;

private MibModule loadModules(String fileName) throws MibException, IOException, FileNotFoundException
{  
  boolean debugLog = isDebugLog(1);
  boolean importFlag = false;
  moduleFileNameMatch=true;
  moduleParsed=false;
  MibModule tempModule = null;
  String modName = null;

  fileName = checkFileName(fileName);

  String[] impStr = null;
  String tempServFileName = null;
 
  if(fileName == null)
  {
    return null;
  }    

	if(fileName.endsWith("&#$*@"))
	{
     modName = getModuleNameFromPath(fileName);
     importFlag = true;
     checks = getChecks( importsParsingLevel );
	}
	else
     checks = getChecks( parsingLevel );
	  
    fileName = getFileName(fileName);
    
	String fileNotFound = "Could not find the file : "+fileName;
    if(searchPath != null)
    fileNotFound = "Could not find the file in the SearchPath specified : "+fileName;

	Object[] tmpObj = new Object[4];
	tmpObj[0] = fileName; 
	tmpObj[1] = tempServFileName;
	tmpObj[2] = impStr; 
	tmpObj[3] = modName; 
 
	tmpObj = findFile(tmpObj);
	fileName = (String)tmpObj[0]; 

 	if(fileName.equals(""))
    {
		if(debugLog)
			debugLogging("loadMibModule2","MibOps", SnmpUtils.getString("Invalid file name"));
    	throw new FileNotFoundException(SnmpUtils.getString(fileNotFound));
	}
    tempModule = loadmibmodule(tmpObj);	

    if(!loadedModules.contains(tempModule.getName()))
    {
       loadedModules.addElement(tempModule.getName());
    }
	String[] modNameDefs= null;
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
    if(importFlag)
       impModVect.addElement(tempModule.getName());    
    return tempModule;
}

MibModule getModuleFromGlobalImports(String modName)
{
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

		if(isVersionOk(din,dd)){
			modName = readInitialisers(din);


			if(modName == null) 
			{
			    return null;
			}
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
       if( isNumberedOIDString( name ) )
       {
           node = (MibNode)getMibNode( new SnmpOID( name ) );
	   }
       else
       {
           node = (MibNode)getMibNode( name );
	   }
       if( node == null )
       {

     	   if(debugLog)  
     		debugLogging("createCompiledMibs","MibOps", SnmpUtils.getString("Mib not loaded"));
           throw new IllegalArgumentException( SnmpUtils.getString("MIB not loaded or not a valid OID.  Cannot find MIB node. OID:") + " " + name );
       }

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
	   if(varbind.getClass() == (class$com$adventnet$snmp$snmp2$SnmpString == null ? (class$com$adventnet$snmp$snmp2$SnmpString = class$("com.adventnet.snmp.snmp2.SnmpString")) : class$com$adventnet$snmp$snmp2$SnmpString))
	   {
           return getString((SnmpString)varbind,impAttrs );
	   }

       if( varbind.getClass() == (class$com$adventnet$snmp$snmp2$SnmpCounter64 == null ? (class$com$adventnet$snmp$snmp2$SnmpCounter64 = class$("com.adventnet.snmp.snmp2.SnmpCounter64")) : class$com$adventnet$snmp$snmp2$SnmpCounter64 ) )
       {
            SnmpCounter64 c = (SnmpCounter64)varbind;
           return c.toString( 10 );
       }
       return varbind.toString();
	}

	private String getString(SnmpString varbind,boolean impAttrs)
	{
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


		RangeList rtb = new RangeList(1,false);  rtb.preDefinedRange = true;
		rtb.addRange( Integer.MAX_VALUE, Integer.MIN_VALUE );// signed 32-bit range
		RangeList rtb1 = new RangeList(1,false); rtb1.addRange( 4294967295L, 0L); rtb1.preDefinedRange = true;// unsigned 32-bit range
		RangeList rtb2 = new RangeList(1,false); rtb2.addRange( Long.MAX_VALUE, 0L); rtb2.preDefinedRange = true;// 0 .. Long.MAX_VALUE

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
		while( i<6 )
		{// for string types
			   lfs = new LeafSyntax(0x60 | i,alphaStr[i],null);
			genericTcList.put(lfs.getName(),lfs);
			i++;
		}
		lfs = new LeafSyntax(1,"OBJECT IDENTIFIER",null);
		genericTcList.put(lfs.getName() ,lfs);

		lfs = new LeafSyntax(101,"NULL",null);
		genericTcList.put(lfs.getName() ,lfs);
	}

	private void initialiseRoots()
	{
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

			return null;
		}

	}catch(Exception e){ } 

	return null;
	}




	//initializes the Hashtable of equivalence names
	void initialiseEquivname()
	{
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

}
