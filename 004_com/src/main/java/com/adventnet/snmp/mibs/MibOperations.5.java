package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.mibs.mibparser.ParseException;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpIpv4Address;
import com.adventnet.snmp.snmp2.SnmpIpv6Address;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.utils.ListFilesFromAppletDir;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MibOperations implements Serializable,MIBConstants
{
	static boolean errMsg = false;
	boolean justParse = true;
	boolean overWriteCMI = false;
	boolean toBytes = false;
	boolean displayHintFlag = false;
	// last InetAddressType value decoded; reset once an InetAddress is displayed
	public int previoustype = -1;
	String mibFileDir = null;
	Vector standardNodes = null;
	Vector impModVect = new Vector();

	MibNode[] starters = new MibNode[3];
	static int allowedLevel = 2;
	byte parsingLevel = 0;
	byte importsParsingLevel = 0;
    Hashtable modules = new Hashtable(5);
	Hashtable globalImports = null;

	LeafSyntax syntax = null;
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
		for(int j=0;j<temp.augList.size();j++) 
		{
			node = (MibNode)temp.augList.elementAt(j);
			node.augmentNode = getMibNode(node.augmentStr);
			// The augmented node must resolve, since its index names are read directly. The
			// augmenting row then shares those indices.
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
		// Only ".cmi" or ".CMI" is cut, so "X:\dir\AEMIB.CMI" gives "AEMIB" while a mixed-case
		// suffix is kept.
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
			// Strips the five-character marker that loadImports appends to module URLs, then a
			// trailing quote added for directories containing spaces.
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
		// Only 200 counts as valid. Redirects and every other status are rejected.
		if (huc.getResponseCode() != HttpURLConnection.HTTP_OK ) {
			return false;
		}
		return true;
	}

	private void loadImports(Applet loader) throws MibException, IOException, FileNotFoundException
	{
		boolean debugOn = isDebugLog( 1 );
		String moduleName = null;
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
						// The marker appended here is removed again by getModuleNameFromPath. A
						// directory containing a space makes the whole URL get wrapped in quotes.
						fileURL = new URL ( loader.getDocumentBase() , mibFileDir + moduleName + "&#$*@" );
						if ( mibFileDir.indexOf(" ") == -1 ) {
							loadMibModule(loader,fileURL);
						} else {
							loadMibModule(loader, new URL("\"" + fileURL.toString() + "\""));
						}
					}

				}
			}
			catch(FileNotFoundException ife)
			{
				// load from ADD_DIR_FROM_CODEBASE
				String codeBaseFiles = loader.getParameter("ADD_DIR_FROM_CODEBASE");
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
									// When ADD_DIR_FROM_HOME is set, its directories are consumed
									// one per codebase directory and listed in place of it.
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
												URL fileURL = new URL (loader.getDocumentBase() + codeBase + elem + "&#$*@" );
												if ( codeBase.indexOf(" ") == -1 ) {
													loadMibModule(loader, fileURL );
												}
												else {
													loadMibModule(loader, new URL("\"" + fileURL.toString() + "\""));
												}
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
							// A failure in one directory is printed and the search moves on to the
							// next.
							e.printStackTrace();
							done = false;
						}
		 			}
				}
		 		// Nothing matched: imports are dropped and the error is rethrown, prefixed with
		 		// "IMPORTS failed:" only once.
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

		// Prints only when the given level reaches allowedLevel and errMsg is set. The
		// one-argument form passes 0, so it prints only while allowedLevel is 0 or less.
		if (allowedLevel1 >= allowedLevel)
			{
				if(errMsg)
					printLogMessage(msg,1);
			}
	}


	SnmpOID getNumericOID(String numOID)
	{
		SnmpOID OID = null;
		// Returns null for a null or blank input and for a string SnmpOID cannot turn into a
		// value.
		if(numOID == null || numOID.trim().equals(""))
			return null;
		else
		{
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
		if(var instanceof SnmpOID)
		{
			SnmpOID value1 = (SnmpOID)var;
			return toString(value1);
		}
		// type 4 is OCTET STRING
		if(node == null && getTypeFromSnmpLib){
			// The node is looked up only for integers and OCTET STRINGs, because only those get
			// syntax-specific formatting here.
			if((var instanceof SnmpInt) || (var.getType() == 4)){
				node=getMibNode(oid);
			}
		}
		if(node == null){
			return getVarString(var,false);
		}
		if(node.isLeaf()){
			LeafSyntax nodeSyntax = node.getSyntax();
			// Records the address type for the InetAddress value that follows. The address
			// branches reset it to -1.
			if(nodeSyntax.getName().equals("InetAddressType")) {
				previoustype = Integer.parseInt(var.toString());
			}
			if(nodeSyntax instanceof MibTC)
				displayHint = ((MibTC)nodeSyntax).getDisplayHint();
			if(var instanceof SnmpInt){
			    if(nodeSyntax.isEnumerated())
				{
					int value = ((SnmpInt)var).intValue();
				    // Enumerated values show as label(value), e.g. "up(1)". An unknown value falls
				    // through to the plain string.
				    String label = nodeSyntax.getLabel(value);
				    if(label != null)
				    	return label + "("+value+")";
				}
				else if(!displayHint.equals("") && displayHintFlag)
				{
					try
					{
						return integerDisplay(((SnmpInt)var).toString(),displayHint);
					}
					catch(MibException e){
						System.out.println(e);
					}
				}
			}
			if (var.getType() == 4) {
				// A BITS-equivalent TC is unwound to its BITS base so that labels come from the
				// syntax that defines them.
				if(nodeSyntax.getEquivname().equals("BITS")){
					// move into the FIRST Bit Syntax Class
					while (!nodeSyntax.getName().equals("BITS")) {
						nodeSyntax = nodeSyntax.getSyntax();
					}
				}

				String synName = nodeSyntax.getName();

				if(synName.equals("BITS")){
					byte[] values = var.toBytes();
					String returnValue = "";
					int value = 0;
					int j = 0;
					// Bits are numbered from the most significant bit of the first byte. Bytes
					// {0x40, 0x80} give labels 1 and 8. Each hit adds " , ", which is trimmed
					// below; with no bits set the default string is returned.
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
					return getVarString(var,true);
				}

				else if (synName.equals("DisplayString")){
						return var.toString();
				}
				else if(synName.equals("DateAndTime"))
				{
					SnmpDateAndTime dtObj = null;

				    try {
						// Tries the textual form first, then the raw octets. If both fail and
						// toBytes is false, the raw string is returned; otherwise the default is
						// used.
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
						previoustype = -1;
						SnmpIpv6Address valObj = null;
						int lenBytes  = var.toBytes().length;

						// 16 octets are accepted as a plain IPv6 address and 20 octets as one with
						// a zone. Any other length, or a failed parse, is shown as bytes.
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
						previoustype = -1;
						SnmpIpv4Address valObj = null;
						int lenBytes  = var.toBytes().length;

				     	// 4 octets are accepted as a plain IPv4 address and 8 octets as one with a
				     	// zone.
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
						previoustype = -1;
						SnmpIpv4Address valObj4 = null;
						SnmpIpv6Address valObj6 = null;
						int lenBytes  = var.toBytes().length;

				     	// A sized InetAddress TC is decoded by length alone: 4/8 as IPv4, 16/20 as
				     	// IPv6, and anything else as bytes.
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
		if(node == null)
			returnValue = OID.toString();
		else
			returnValue = node.getOIDString() + getInstanceString(OID,node);
		return returnValue;
	}

	private String subidString(int i)
	{
		// Reads the int as an unsigned 32-bit sub-identifier: -1 gives 2147483647 from the mask
		// plus 2147483648, so "4294967295".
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
		// Relative OIDs get the standard prefix. The string must not be empty, because charAt(0)
		// throws on an empty string.
		if(OIDString.charAt(0) != '.'){
			OIDString = new String(SnmpAPI.Standard_Prefix + OIDString);
		}
		StringTokenizer token = new StringTokenizer(OIDString,".");
		while(token.hasMoreTokens()){
			vectorOID.addElement(token.nextToken());
		}
		return vectorOID;
	}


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
			// The first module whose node with this label matches the trail wins. A mismatch
			// clears nodeToFind, so if no module matches, null is returned.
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
		// starters holds ccitt, iso and joint-iso-ccitt at indices 0, 1 and 2. Anything else
		// yields null.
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
		// A single space counts as a number, and so does an empty string, since the loop never
		// runs.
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
		// Imported modules are validated at the imports level and the others at the main parsing
		// level.
		if(impModVect.contains(module))
			MIBParser.setChecks(this.getChecks(this.importsParsingLevel));
		else
			MIBParser.setChecks(this.getChecks(this.parsingLevel));
		boolean debugOn = isDebugLog( 1 );
		// The checks run only when parsing or when overwriting the CMI file. Each runs only if its
		// code is enabled.
		if(justParse ||  (this.overWriteCMI)) {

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
			callPutErrorMessages(module);
			}
			catch(ParseException pe){
				if(debugOn) debugLogging("loadMibModule2" , "MibOps" ,SnmpUtils.getString("Parsing error"));
				// Parser check failures reach callers as MibException.
				throw new MibException(pe.getMessage());
			}
		}
	}
}
