package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.mibs.mibparser.MIBWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public  class MibOperations implements Serializable,MIBConstants
{

	    boolean overWrite=false;
	    String mibFileDir=null;
	    Hashtable errInAppDefvalTable = new Hashtable();
	    LeafSyntax syntax=null;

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
						// A value in braces is already an OID value list. Only a bare label is
						// resolved to a node of this module.
						if(!defval.startsWith("{"))
						{
							MibNode getNode = mib.getMibNode(defval);
							if (getNode == null)
							{

								if(MIBParser.containsCheck((byte) -104))
								{
									String str = "";
									str += "# # #Default value \"" + defval + "\" for the node \"" + node + "\" contradicts with its syntax '" + syntax + "'";
									// New messages go in front of earlier ones for the same
									// module, so all of them stay under one key.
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
								// Puts the node back under its label so the table holds the node
								// carrying the resolved defOIDStr.
								mib.nodeList.put(node.getLabel(), node);
							}
						}
					}
					else
					{

							// Non-OID default values are checked only when check -104 is enabled.
							// A value that createVariable rejects is recorded as an error.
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
			// The table is an instance field and is never cleared here. Entries from earlier
			// modules remain, so it may be non-empty even when this module had no error.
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
				// Keys have the form "filePath#moduleName". The tokenizer keeps the last such
				// pair, giving the file path and then the module name.
				mibFileStr = sto.nextToken();

			}
			if(!errModuleNames.contains(mibFileStr))
			{
				FileOutputStream myfile=null;
				correctModName = mibFileStr;
				File file2 = new File(mibFileStr+".cmi");
				// Looks for the compiled file in the working directory first, then beside the MIB
				// file. Only "/" is taken as the directory separator.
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
					// Skipped entries stay in the cmi table, because the removal below is never
					// reached.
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
				
				// Modules that loaded with errors are dropped without writing any files.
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
			// An exact-case match does not stop the loop. Only the first entry that differs in
			// case replaces the name.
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

	private Hashtable allNodeList=new Hashtable();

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
			// Keyed by numbered OID, so a later node with the same OID replaces the earlier one.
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
			// Drops the last arc on each pass, so "1.3.6.1.2.1.1.1.0" is next tried as
			// "1.3.6.1.2.1.1.1". The search stops at the first ancestor found, and a string with
			// no dot left ends it with null.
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
					// An ancestor without a syntax is not an object, so no node is returned rather
					// than searching higher.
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
	 // Expects a non-empty string after trimming, and a leading "." must be followed by another
	 // character. For example "1.3.6" and ".1.3" are numbered, while "sysDescr" is not.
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
			// Assumes every name in these tables resolves to a node. A null node would fail on the
			// next access.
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
