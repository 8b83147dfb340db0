package com.adventnet.snmp.mibs;

import com.adventnet.snmp.mibs.mibparser.MIBConstants;
import com.adventnet.snmp.mibs.mibparser.MIBParser;
import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.utils.SnmpUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MibOperations implements Serializable, MIBConstants
{
    boolean extFlag               = false;    
    /**
     * Shared by all instances, unlike the other flags.
     */
    static boolean errMsg         = false;    

    
    boolean justParse            		= true;
    boolean isDescRead           		= true;
    boolean jdbc                 		= false;	

    boolean showImportedIndex    		= false;

    boolean database             		= false;
    
    boolean displayHintFlag			= false; 

    String extensionNames               = "mib,txt,my,MIB";
    String multipleRevision             = "";
    Vector userLabel                    = null;
    Vector revisionFileNames            = new Vector();
    Vector moduleNameVector             = null;
    String[] extensionName              = null;
    Hashtable modNameDefnTable          = new Hashtable();
    JdbcMibOperations jMibOps           = null;
    Statement stmt                      = null;
    /**
     * Kept in the range 1..2 by setDatabaseName.
     */
    byte dbType                         = 1;
    byte parsingLevel                   = 0;
    byte importsParsingLevel            = 0;
    Hashtable genericTcList             = new Hashtable(10);
    /**
     * Loaded modules keyed by module name.
     */
    Hashtable modules                   = new Hashtable(5);
    Hashtable errTrapNumTable           = new Hashtable();

    /**
     * Set from the parser constants each time removeChecks runs.
     */
    byte removedChecks[];
    MibParserConstants mibParserConstants = null;
    private   boolean ignoreSpecificControlCodes = true;

    boolean overWriteDataBase 	= false;
    
    public NotificationType getNotificationType(SnmpOID eoid)
    {
	boolean performanceLog 	= isPerformanceLog(1);
   	boolean debugLog  		= isDebugLog(1);
	long startTime    		= 0L;      

	if (performanceLog) startTime = System.currentTimeMillis();
	if (debugLog) debugLogging("getNotificationType", "MibOps", (new StringBuffer(SnmpUtils.getString("Input is enterprise OID")).append(" : ").append(eoid).toString()));

        NotificationType    nt = null;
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
                        // Matches on the numbered OID string, so the input must be in the same
                        // dotted form. With several matches, whichever module the Hashtable yields
                        // first wins.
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
                    // Imported copies are passed over so that a module which defines the node wins
                    // over one that only imports it.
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
            // Strips the 7-letter "IMPLIED" keyword. The trim below removes the space after it.
            if(name.startsWith("IMPLIED"))
            {
                name = name.substring(7);
            }
            // An unresolved name adds null, so each result stays at the same position as its name.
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
            // Names may be split by spaces, commas, tabs or line breaks. A null string returns
            // null, and an empty one returns an empty Vector.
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
            // Generic textual conventions are checked before any module's own list, so a generic
            // one shadows a module one of the same name.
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

        // False means no module of that name was loaded.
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

        // The node list is cleared before the module leaves the table, while the name still refers
        // to a loaded module.
        removeFromNodeList(moduleName);
        MibModule nModule = (MibModule)modules.remove(moduleName);
        if((nModule != null) && !jdbc)
        {
            // The module's file name is dropped from revisionFileNames together with the module.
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

        // In JDBC mode the names come from the database side, and each one is also removed from
        // the in-memory table.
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
            // Created on the first label, so userLabel stays null until then.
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

        // A null or empty value skips the encoding and returns null.
        if( value != null && !value.isEmpty() )
        {
            // Each index contributes its subidentifiers to this fixed buffer, so an instance that
            // needs more than 127 of them throws ArrayIndexOutOfBoundsException.
            int codes[]     = new int[127];
            int index       = 0, size = 0;
            boolean implied = false;
            size            = nodes.size();
            int type        = 0;
	    String impliedNode = "";
            // The loop runs over the nodes, so value must hold at least as many strings as nodes,
            // one per index node in the same order.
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
            
                if (mn.getParent().isImplied() && impliedNode.equals(mn.getLabel()))
                    implied = true;
            
                switch(type)
                {
                    case 4:
                    case 6:
                    case 64:
                    {
                        int i           = 0;
                    
                        if(type == 64)
                        {
                            if(mn.getSyntax().getEquivname().equals("NetworkAddress"))
                                codes[index++] = 1;
                            
                            implied = true;
                        }
                    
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
                                // A part that is not a number throws NumberFormatException out of
                                // this method.
                                long cde = new Long(next).intValue();
                                codes[index++] =  (int)cde;
                            }
                        }
                    
                        if(type == 4)
                        {
                            int j = 0;
                            // Bytes come from the platform default charset. Each one is widened to
                            // 0..255, so a non-implied "ab" encodes as "2.97.98".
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
                
                    default:
                    {
                        // Any other syntax is taken as one integer subidentifier.
                        int val = new Long(s).intValue();
                        codes[index++] =  (int)val;
                    }
                }
            }
        
            String encoded = "";
            for(int j = 0; j < index; )
            {
                encoded += (new Integer(codes[j++])).toString() + ".";
            }
            // Drops the trailing dot left by the loop above.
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
	// The password is written to the log only as asterisks.
	if (debugLog) debugLogging("initJdbcParams", "MibOps", (new StringBuffer(SnmpUtils.getString("driverName")).append(" : ").append(driverName).append(" ").append(SnmpUtils.getString("URL")).append(" : ").append(url).append(" ").append(SnmpUtils.getString("userName")).append(" : ").append(userName).append(" ").append(SnmpUtils.getString("passWord ")).append(" : ").append("******").toString() ));

	jMibOps      = new JdbcMibOperations(driverName, url, userName, passWord,this);
        stmt = jMibOps.stmt;
        // jdbc is not changed here, so this reads the local revision setting and passes it on to
        // the new JDBC object.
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
            // Loading from the database always turns justParse back on.
            justParse = true; 
        }
        SASClient sasClient = SnmpAPI.getSASClient();
        if(sasClient != null)
        {
            // With a SAS client, the JDBC helper is built without a local Connection. It is
            // created only once and kept if the flag is later cleared.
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
        // Only 1 and 2 are accepted. Any other value is ignored and the previous type stays.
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
        // An empty revision string means multiple revisions are off.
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
        // Results are cached per file name. A null result is not cached, so that file is parsed
        // again on the next call.
        data = (String []) modNameDefnTable.get(fileName);
        if(data != null)
        {
            return data;
        }
        
        // The call fills moduleNameVector as a side effect. When it holds no names, the single
        // returned name is used instead.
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
				str1 = (new StringBuffer(String.valueOf(String.valueOf(str1)))).append(data[i]).append(" ,").toString();
			}
			// Removes the trailing " ," so the log shows "A ,B" for two names.
			str = str1.substring(0, str1.length() - 2);
		}
		debugLogging("getModuleNameDefns", "MibOps", str);
	}
	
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
        // Keeps a copy of the removed checks for this level after each removal.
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
                // The k++ here together with the loop's k++ moves two entries per message.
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
        // Stays false when no JDBC helper exists. A failure while checking the connection also
        // reports false.
        boolean isNotClosed = false;
        SASClient sc = null;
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

        // A quoted value such as "'0a:ff'" is read as colon-separated hex bytes, giving 10 and -1.
        // Any other value is taken as its raw bytes.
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
                // j is left on the trap number, so the loop's j++ moves on to the next five-entry
                // group.
                trapvalue = ((Integer)trapvector.elementAt(j)).intValue();

                if( getSnmpOID(oidstring).toString().equals(".1.3.6.1.2.1.11") )
                {
                    // The new message goes in front of any earlier messages for the same module,
                    // which keep their "#generic#specific#" prefixes.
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
            // Each module's traps are dropped once checked, so a later call does not report them
            // again.
            gTrapTable_.remove(modName);
        }
        return ;
    } 

    private void setExtensionName()
    {
        // The list is built only once, so later changes to extensionNames have no effect after the
        // first call.
        if ( extFlag == false)
        {
            StringTokenizer st = new StringTokenizer(extensionNames,",.",false);
            int index = 1;
            extensionName = new String[st.countTokens() + 1];
            // The empty first entry tries the bare file name before any extension.
            // "mib,txt,my,MIB" gives "", ".mib", ".txt", ".my", ".MIB".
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
        // errMsg is static, so this setting applies to every instance.
        MibOperations.errMsg = errMsg;
    }
}
