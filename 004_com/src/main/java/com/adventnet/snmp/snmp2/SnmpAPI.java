package com.adventnet.snmp.snmp2;

import com.adventnet.utils.DatabaseOperations;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpLoggerImpl;
import com.adventnet.utils.SnmpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * <P>
 *
 * This class is the root of all interfaces that makes up the
 * snmp lightweight API.<P>
 * Once a handle to this object can be gotten, all other things required 
 * by the API can be gotten; that is , to be a trap generator , or to be a simple 
 * snmp consumer , the entry point for such programs is only one , 
 * <code> SnmpAPI</code>.
 * One time usage of 
 * this class should be  enough to  derive all further storages 
 * related to addresses , to be used in other classes' methods . Since
 * creating more than one instance of this class will not serve 
 * further purpose , this class is meant to be treated  as a Singleton.
 *
 */


public class SnmpAPI extends Thread implements Serializable
{	
        Vector sessionList = new Vector();
        // storage type values
        public static final int OTHER      = 1;
        public static final int VOLATILE   = 2;
        public static final int NONVOLATILE= 3;
        public static final int PERMANENT  = 4;
        public static final int READONLY   = 5;
	
	private DatabaseOperations dbOps = null;

	/**
	 * Sets the Database Operations instance.
	 *
	 * @param dbOps : DatabaseOperations instance.
	 */
	private void setDbops(DatabaseOperations dbOps){

		// Model id 3 is the USM model (USM_SECURITY_MODEL), so the database operations go to the
		// USM user table, the engine table and the access control model that was registered for
		// USM.
		SecurityModelTable smt = (SecurityModelTable)securityProvider.getTable(3);
		if(smt != null){
			smt.setDBOperations(dbOps);
		}
		snmpEngine.setDBOperations(dbOps);
		snmpEngine.setSASClient(sasclient);

		// The access control model may be missing if initACM failed in the constructor, so it is
		// null-checked before use.
		SnmpACM acm = (SnmpACM)acmProvider.getAccessControlModel(3);
		if(acm!=null){
		acm.setDBOperations(dbOps);
		}


	}
	
	/**
	 * true if community authentication is enabled
	 * false otherwise
	 */
        boolean commAuthFlag = false;
	
	/**
	 * true if notification filtering is enabled
	 * false otherwise
	 */
        boolean notifyFilter = false;
	
	/**
	 * If notification filtering is enabled this is != null
	 */
        SnmpNotifyModule notifyModule = null;
   
        static final int V1_COMMUNITY_MODEL =1;
	static final int V2_COMMUNITY_MODEL =2;
	
	/**
	* Used if community base authentication is used
	*/
	SnmpTargetAddrTable addrTable = null;
	SnmpTargetAddrExtTable addrExtTable = null;
	private boolean tableRegistered = false;
	
	/**
	 * Creates the API, registers USM and VACM and starts the monitor thread.
	 */
	public SnmpAPI(){
		// The engine ID is generated first, so a random 12-byte value exists before any table is
		// created; setSnmpEngineID can replace it later.
		genEngineID();
		snmpEngine = new SnmpEngineTable();
		//create the providers for SecurityModels and Access Control Models
		securityProvider = new SecurityProvider();
		acmProvider = new ACMProvider();
		//register USM
		securityProvider.registerSecurityModel(SnmpAPI.USM_SECURITY_MODEL,
				"com.adventnet.snmp.snmp2.usm.USMUserTable",
				"com.adventnet.snmp.snmp2.usm.USMUserEntry");
		try
			{
			//create USM table
			securityProvider.createTable(SnmpAPI.USM_SECURITY_MODEL);
			}
		catch(SnmpException e)
			{
                        String str=SnmpUtils.getString("Could not create security table for USM ")+" "+e.toString();
                        if(isDebugLog(2)) //NO I18N
                        {
                            debugLogging("SnmpAPI()","SnmpAPI",str);  //NO I18N
                        }
                        debugPrintHigh(str);
			}

		//register VACM
		acmProvider.registerAccessControlModel(SnmpAPI.USM_SECURITY_MODEL,
			 "com.adventnet.snmp.snmp2.vacm.SnmpVacm");

		//create VACM table
		try
			{
			acmProvider.initACM(SnmpAPI.USM_SECURITY_MODEL);
			}
		catch(SnmpException e)
			{
                        String str=SnmpUtils.getString("Could not create ACM table for VACM ")+" "+e.toString();
                        if(isDebugLog(2)) //NO I18N
                        {
                            debugLogging("SnmpAPI()","SnmpAPI",str);  //NO I18N
                        }
                        debugPrintHigh(str);
			}


		// The monitor thread starts as the last step, once the providers and tables exist, because
		// the loop depends on the state set up above.
		start();
	}

        /**
         * This guards start(), because Thread.start() throws if it is called twice. The
         * constructor already calls it, so a later explicit call by the user returns without
         * effect.
         */
        private boolean startBoolean = false;

        public void start(){

                if(startBoolean){
                        return;
                }

                super.start();
                startBoolean = true;
        }

	/**
	 * Creates the API as the no-argument constructor does and sets the debug flag.
	 * @param DEBUG - boolean, if true ,debug statements will be printed on the console,
	 */
	public SnmpAPI(boolean DEBUG){
		this();
		// DEBUG is static, so this setting applies to every SnmpAPI instance and to all static
		// debug printing, not only to this object.
		SnmpAPI.DEBUG = DEBUG;
	}

	/**
	 * To get SnmpTargetAddrTable object
	 * @return SnmpTargetAddrTable
	 */
	public SnmpTargetAddrTable getTargetAddrTable(){
		return addrTable;
	}

	/**
	 * To set community based Authentication
	 * @param commAuthFlag - true if community authentication is enabled
	 * false if it is meant to be disabled.
	 */
	public void setCommunityAuthentication(boolean commAuthFlag){
		this.commAuthFlag = commAuthFlag;
		// Enabling loads the target address tables from their stored form, but only the first
		// time. Later calls reuse the tables already in memory.
		if(commAuthFlag){// commAuthFlag is true
			if(addrTable==null){
				addrTable = new SnmpTargetAddrTable();
				addrTable.deSerialize();
			}
			if(addrExtTable==null){
				addrExtTable = new SnmpTargetAddrExtTable(addrTable);
				addrExtTable.deSerialize();
			}
			// The community models are registered at most once per instance. V1 and V2c use the
			// same table and entry classes.
			if(tableRegistered==false){
			String className="com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable";
			String classEntry="com.adventnet.snmp.snmp2.security.community.SnmpCommunityEntry";
			securityProvider.registerSecurityModel(SnmpAPI.V1_COMMUNITY_MODEL,className,classEntry);
			securityProvider.registerSecurityModel(SnmpAPI.V2_COMMUNITY_MODEL,className,classEntry);
			try{
				securityProvider.createTable(SnmpAPI.V1_COMMUNITY_MODEL);
				securityProvider.createTable(SnmpAPI.V2_COMMUNITY_MODEL);
			}catch(SnmpException e){
                                String prestr=SnmpUtils.getString("Could not create security table for COMMUNITY");
                                String str=prestr+" "+e.toString();
                        if(isDebugLog(2)) //NO I18N
                        {
                            debugLogging("setCommAuth","SnmpAPI",str);  //NO I18N
                        }
                                debugPrintHigh(str);
			}
			// The flag is set even when table creation failed, so a later call will not try the
			// registration again.
			tableRegistered=true;
			}
		}else{// commAuthFlag is false
			// Disabling only writes the address tables out. The tables and the community
			// registrations stay in place, so enabling again reuses them without reading them
			// back.
			if(addrTable!=null)
				addrTable.serialize();
			if(addrExtTable!=null)
				addrExtTable.serialize();
		}
	}

	/**
	 * To set notification filtering required
	 * @param notifyFilter , true if application requires notification filtering,
	 * false otherwise.
	 */
	public void setNotificationFiltering(boolean notifyFilter){
		this.notifyFilter = notifyFilter;
		// Disabling leaves notifyModule and addrTable as they are. Only the flag changes.
		if(notifyFilter){
			if(notifyModule==null)
				notifyModule = new SnmpNotifyModule();
			if(addrTable==null){
				addrTable = new SnmpTargetAddrTable();
				addrTable.deSerialize();
			}
		}
	}

	/**
	 * To get the value whether community authentication is enabled or not
	 * @return boolean, true if enabled, false otherwise
	 */
	public boolean isCommunityAuthentication(){
		return commAuthFlag;
	}

	/**
	 * To get the value whether notification filtering is enabled or not
	 * @return boolean, true if enabled, false otherwise
	 */
	public boolean isNotificationFiltering(){
		return notifyFilter;
	}

	/** To get notify table
	 */
	public SnmpNotifyTable getNotifyTable(){
		// notifyModule is created only by setNotificationFiltering(true). Until then this getter
		// and the other notify, filter and params getters dereference null.
		return notifyModule.notifyTable;
	}

	/** To get notify filter table
	 */
 	public SnmpNotifyFilterTable getNotifyFilterTable(){
		return notifyModule.filterTable;
	}

	/** To get notify filter profile table
	 */
 	public SnmpNotifyFilterProfileTable getNotifyFilterProfileTable(){
		return notifyModule.filterProfileTable;
	}

	/**
	 * To get the SnmpTargetParamsTable object
	 * @return SnmpTargetParamsTable
	 */
	public SnmpTargetParamsTable getTargetParamsTable(){
		return notifyModule.paramsTable;
	}

	/**
	 * To get com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable object
	 * @return SnmpCommunityTable
	 */
	public Object getCommunityTable(){
		// Only the V1 table is returned. V1 and V2c are registered with the same class, but each
		// has its own table from its own createTable call.
		return securityProvider.getTable(SnmpAPI.V1_COMMUNITY_MODEL);
	}

	/**
	 * To get SnmpTargetAddrExtTable
	 * @return SnmpTargetAddrExtTable
	 */
	public SnmpTargetAddrExtTable getTargetAddrExtTable(){
		return addrExtTable;
	}

	/**
         * snmp session return list,keeps the references all session
         * instances call it as follows if required
         * <code>SnmpAPI.getSessionList()</code>
	
	 * @return Vector , the sessionList received as a result
         */
	public Vector getSessionList(){
		return sessionList;
	}

	/**
	 * This flag can be used to print debug messages on the console 
	 **/
	static boolean DEBUG = false;
		
	/** To set the Debug Value */
	public void setDebug(boolean DEBUG){
		SnmpAPI.DEBUG=DEBUG;
	}
	/** to return the Debug Value */
	public boolean getDebug(){
		return DEBUG;
	}

	
	/* to exit the monitor loop thread */
	private boolean threadStop = false;

	/* number of milliseconds the monitor sleeps between checking 
	 * all sessions for timeouts , received responses ,etc
	 */
	private int MONITOR_SLEEP = 50;
	
	private static Statement stmt = null;
	private static Connection connection = null;

	public static Statement getStatement()
	{
		return stmt;
	}

	public static Connection getConnection()
	{
		return connection;
	}

	private static SASClient sasclient = null;

	public static SASClient getSASClient()
	{
		return sasclient;
	}

	static void setSASClient (SASClient sasClient)
	{
		sasclient = sasClient;
	}

	/**
	 * Database SNMPv3 Configuration Flag.
	 */
	private boolean v3dBaseFlag = false;

	/**
	 *If SNMPv3 is required with the persistance and the user is given the Driver,URL,Name and Password
	 *
	 * @param driver : represents the name of driver.
	 * @param url : represents the url.
	 * @param name : represents the username.
	 * @param password : represents the password.
	 *
	 */

	public void initJdbcParams(String driver, String url, String name, String password) throws SQLException, ClassNotFoundException {

		if( dbOps == null){
			// The SASClient that is current at this moment goes into the new instance. dbOps is
			// created and handed to the tables only once, and later calls only reconnect it.
			dbOps = new DatabaseOperationsImpl(sasclient);

			setDbops(dbOps);
		}
		dbOps.connectDB(driver,url,name,password);

		if(dbOps instanceof DatabaseOperationsImpl){
			// The static connection is exposed only when the implementation is the default one.
			connection = ((DatabaseOperationsImpl)dbOps).getDBConnection();
		}

	}

	/**
	 * SNMPv3 Configuration FLag.
	 */
	private boolean v3ConfigFlag = false;

	/**
	 * SNMPv3 Configuration Table Name.
	 */
	private String v3ConfigTable = null;

	/**
	 * Sets the SNMPv3 Configuration table name.
	 *
	 * @param v3ConfigTable : represents the v3 Configuration table name.
	 *
	 */

	public void setV3ConfigTable(String v3ConfigTable){

		// This does nothing unless setV3DatabaseFlag(true) and initJdbcParams were called before,
		// and a null or empty name is also ignored. In these cases the config flag keeps its
		// previous value.
		if (v3ConfigTable == null || v3ConfigTable.length() == 0 || v3dBaseFlag == false ||  dbOps == null ) {
            return;
        }
		try{
            // A select is used to probe whether the table exists. Any exception, not only a
            // missing table, leads to the CREATE TABLE attempt below.
            dbOps.queryDB("select * from " + v3ConfigTable).close();
			this.v3ConfigTable = v3ConfigTable;
			v3ConfigFlag = true;
			((SecurityModelTable)securityProvider.getTable(SnmpAPI.USM_SECURITY_MODEL)).setV3ConfigFlag(v3ConfigFlag);
		}catch(Exception ex){

			// the table does not exist yet, so create it
			StringBuffer query = new StringBuffer("CREATE TABLE ");
			query.append(v3ConfigTable).append(" (DBKEY");
			// DBKEY is the primary key. PORT holds up to 5 characters, which is enough for any
			// port up to 65535.
			query.append(" VARCHAR(105) PRIMARY KEY,HOST VARCHAR(50), PORT VARCHAR(5),");
			query.append("ENGINENAME VARCHAR(50),USERNAME VARCHAR(50),AUTHPROTOCOL VARCHAR(10),");
			query.append("AUTHPASSWORD VARCHAR(50),PRIVPROTOCOL VARCHAR(10),");
			query.append("PRIVPASSWORD VARCHAR(50) )");

			try{
			dbOps.updateDB(query.toString());
			this.v3ConfigTable = v3ConfigTable;
			v3ConfigFlag = true;
					((SecurityModelTable)securityProvider.getTable(SnmpAPI.USM_SECURITY_MODEL)).setV3ConfigFlag(v3ConfigFlag);
		}catch(SQLException sqlex){
			String str=SnmpUtils.getString("Could not create table : ")+" "+sqlex.getMessage();
                        if(SnmpAPI.isDebugLog(2))
                        {
	                    SnmpAPI.debugLogging("setV3ConfigTable","SnmpAPI",str);  //NO I18N
                        }
			debugPrintHigh(str);
			// If creation fails, the table name and the flag are cleared and the USM table is told
			// that database config is off.
			this.v3ConfigTable = null;
			v3ConfigFlag = false;
					((SecurityModelTable)securityProvider.getTable(SnmpAPI.USM_SECURITY_MODEL)).setV3ConfigFlag(v3ConfigFlag);
		}

		}

	}

	/**
	 * Retrieves the SNMPv3 Configuration table name.
	 *
	 * @return v3ConfigTable :represents the v3Configuration table name.
	 *
	 */
	public String getV3ConfigTable(){
		return v3ConfigTable;
	}

	/**
	 * Sets the SNMPv3 Database Configuration Flag on the engine table,
	 * the USM table and the access control model.
	 *
	 * @param flag :if true says v3Entries retrieve from DataBase.
	 *
	 */
		 public void setV3DatabaseFlag(boolean flag){

				v3dBaseFlag = flag;
				// getSnmpEngine() pushes the flag to the engine table again, so this sets it on
				// the engine table.
				getSnmpEngine().setV3DatabaseFlag(v3dBaseFlag);
				if(getSecurityProvider().getTable(3) != null)
				((SecurityModelTable)getSecurityProvider().getTable(3)).setV3DatabaseFlag(v3dBaseFlag);
				SnmpACM acm = (SnmpACM)acmProvider.getAccessControlModel(3);
				if(acm!=null){
				acm.setV3DatabaseFlag(flag);
				}
		 }

	/**
	 * Retrieves the SNMPv3 Database Configuration Flag.
	 *
	 * @return boolean :SNMPv3 Database Configuration Flag.
	 *
	 */
	 public boolean isV3DatabaseFlag(){
		 return v3dBaseFlag;

	 }

	/**
	 * Inherited from java.lang.Thread .
	 * The API has a thread containing 
	 * a loop always watching for events like response receptions, timeouts of  sent 
	 * requests to   finally raise necessary events that would invoke   the required 
	 * callback functions .
	 */
	public void run()
	{
		// threadStop is set by close(), and the loop exits on its next pass, which is within one
		// sleep interval.
		while(threadStop == false)
			{
			// The size is read again on every pass because sessions can be added or removed while
			// the loop runs.
			for(int i=0; i<sessionList.size();i++)
				{
				try
					{
					((SnmpSession)sessionList.elementAt(i)).monitorRequests();
					}
				catch(Exception e){}
			    	}

	     		try
				{
				// A 50 ms pause between passes sets how quickly responses and timeouts are
				// noticed.
				Thread.sleep(MONITOR_SLEEP);
				}
	       		catch(Exception e){}
         		}//end of the monitor loop
	}//end of the run method

	
	/**
	 * This method stops the monitor thread , which  watches out requests sent from 
	 * all the Sessions created , and raises events when  responses are received 
	 * or when requests timeout . This should be done only when all the Sessions
	 * related to this instance of SnmpAPI have been closed.
	 *
	 *
	 */
	public void close(){
		// The stop flag is set before the sessions close, so the monitor thread stops polling
		// them.
		threadStop = true;
		// This loop ends only when the list is empty, so each session's close must take it off
		// sessionList. An exception is swallowed and the same element is tried again.
		while(sessionList.size() != 0)
			{
			try
				{
		   		((SnmpSession)sessionList.elementAt(0)).close();
		   		}
	      		catch(Exception e){}
		 	}

		if(dbOps != null){
			try{
				dbOps.closeDB();
			}catch(Exception ex){  }
			// dbOps and sasclient are nulled before the block below, so the tables and the engine
			// receive null and let go of the closed resources.
			dbOps = null;
		}

		if(sasclient != null){
			try{
				sasclient.stop();
			}catch(Exception ex){  }

			sasclient = null;
		}
		try{

			// snmpGroupTable is static, so closing any one instance clears the groups for every
			// instance in the JVM.
			snmpGroupTable.clear();

			snmpEngine.setSASClient(sasclient);

			SecurityModelTable smt = (SecurityModelTable)securityProvider.getTable(3);
			if(smt != null){
				smt.setDBOperations(dbOps);
			}
			snmpEngine.setDBOperations(dbOps);

			SnmpACM acm = (SnmpACM)acmProvider.getAccessControlModel(3);
			if(acm!=null){
				acm.setDBOperations(dbOps);
			}
		}catch(Exception e){}
		}

	private static int prevId = 0;

	private static final Object lock = new Object();
	/**
    	 * Generates the next request ID, wrapping back to 1 on overflow ; to be used in 
	 * the process of assigning a request ID , or message ID , for reference .
	 *
	 */
	public int genReqID()
		{
		int tmpID = 0;
		// A static lock makes IDs unique across all SnmpAPI instances, not only within this one.
		synchronized(lock){
                	prevId += 1;
                	// When the counter wraps past Integer.MAX_VALUE it becomes negative and is
                	// reset to 1. Because of this, IDs stay in 1..2147483647 and are never 0.
                	if(prevId < 0) prevId = 1;
			tmpID = prevId;
            	}
		return tmpID;
	    	}

    /**
     * Generates a non-negative message ID from the
     * next request ID.
     *
     * @return int,MessageId
    */
    public int genMsgID(){
        int msgId = genReqID();

        // A negative value would be shifted by 2^31 to become non-negative, for example -1 +
        // 2147483647 + 1 = 2147483647.
        if(msgId < 0){
            msgId = msgId +  Integer.MAX_VALUE + 1;
        }
        return msgId;
    }

	/**
	 * Checks if there are response messages sent back from the target with the corresponding
	 * request ID received in response 
	 *
	 * @return the vector of SnmpSession objects that have received responses
	 */
   	public Vector checkResponses()
		{
        	Vector ret = new Vector();
    		try
			{
			Enumeration sessions = sessionList.elements();
	    		while(sessions.hasMoreElements())
				{
		    		try
					{
					SnmpSession session = (SnmpSession)sessions.nextElement();
	            			// Each session is checked on its own. An exception from one session is
	            			// swallowed and the scan goes on with the rest.
	            			if(session != null)
						{
	                			int[] rIds = session.checkResponses();
	                			if(rIds != null && rIds.length > 0)ret.addElement(session);
	            			}
	        		} 
						catch( Exception e ){}
	    		}
	    		return(ret);
			}
		catch(Exception e){}
	    	return(ret);
    		}

   	/**
     	* returns the vector of SnmpSession objects that have requests which timed out.
    	*
	* @return the vector of SnmpSession objects that have requests which timed out
     	*/
   	public Vector checkTimeouts()
		{
	 	Vector ret = new Vector();
		Enumeration sessions = sessionList.elements();
    		while(sessions.hasMoreElements())
			{
    			SnmpSession session = (SnmpSession)sessions.nextElement();
			// Unlike checkResponses, this has no per-session catch and no null check, so one bad
			// element stops the scan.
			if(session.timeouts.size() > 0)ret.addElement(session);
	    		}
		return(ret);
		}
	
	public static String ENCODING = "ISO8859_1"; /** default encoding to be used for character conversions */	

    /**
    * To set the character encoding
    * @param encoding - character encoding which should be used
    */
    public void setCharacterEncoding(String encoding)
    {
       // A null encoding is stored as it is. A non-null name is tested by decoding an empty array,
       // and a name that is not supported leaves the current encoding unchanged.
       if(encoding == null)
       {
           ENCODING = encoding;
       }
       else
       {
           try
           {
           	new String(new byte[0],encoding);
           	ENCODING = encoding;
           }
           catch(Throwable t)
           {
           	//We are supressing this Exception. If the encoding is
           	//not valid we will not do anything
           }
       }
    }
	
    /**
     * to return the current encoding used for character conversions
     */
    public String getCharacterEncoding()
    {
       return ENCODING;
    }

	public int SNMP_PORT=161;
	public int SNMP_TRAP_PORT=162;
	
	public static final int SNMP_VERSION_1 		= 0;
	public static final int SNMP_VERSION_2C 	= 1;
	public static final int SNMP_VERSION_2 		= 2;
	public static final int SNMP_VERSION_3 		= 3;
	
	public static final byte GET_REQ_MSG 		= (byte)0xa0;
	public static final byte GETNEXT_REQ_MSG 	= (byte)0xa1;
	public static final byte GET_RSP_MSG 		= (byte)0xa2;
	public static final byte SET_REQ_MSG 		= (byte)0xa3;
	public static final byte TRP_REQ_MSG		= (byte)0xa4;	
	public static final byte GETBULK_REQ_MSG 	= (byte)0xa5;
	public static final byte INFORM_REQ_MSG 	= (byte)0xa6;
	public static final byte TRP2_REQ_MSG		= (byte)0xa7;
	public static final byte REPORT_MSG   		= (byte)0xa8;
	
	public static final byte SNMP_ERR_NOERROR 		= (byte)0x00;
	public static final byte SNMP_ERR_TOOBIG 		= (byte)0x01;
	public static final byte SNMP_ERR_NOSUCHNAME		= (byte)0x02;
	public static final byte SNMP_ERR_BADVALUE		= (byte)0x03;
	public static final byte SNMP_ERR_READONLY		= (byte)0x04;
	public static final byte SNMP_ERR_GENERR		= (byte)0x05;	
	public static final byte SNMP_ERR_NOACCESS 		= (byte)0x06;
	public static final byte SNMP_ERR_WRONGTYPE		= (byte)0x07;
	public static final byte SNMP_ERR_WRONGLENGTH		= (byte)0x08;
	public static final byte SNMP_ERR_WRONGENCODING		= (byte)0x09;
	public static final byte SNMP_ERR_WRONGVALUE 		= (byte)0x0a;
	public static final byte SNMP_ERR_NOCREATION		= (byte)0x0b;
	public static final byte SNMP_ERR_INCONSISTENTVALUE	= (byte)0x0c;
	public static final byte SNMP_ERR_RESOURCEUNAVAILABLE 	= (byte)0x0d;
	public static final byte SNMP_ERR_COMMITFAILED 		= (byte)0x0e;
	public static final byte SNMP_ERR_UNDOFAILED		= (byte)0x0f;
	public static final byte SNMP_ERR_AUTHORIZATIONERROR 	= (byte)0x10;
	public static final byte SNMP_ERR_NOTWRITABLE		= (byte)0x11;
	public static final byte SNMP_ERR_INCONSISTENTNAME 	= (byte)0x12;
	
	public static final byte INTEGER   	= 0x02;
	public static final byte BITSTRING	= 0x03;
	public static final byte STRING    	= 0x04;
	public static final byte NULLOBJ	= 0x05;
	public static final byte OBJID     	= 0x06;
	
	public static final byte IPADDRESS	= 0x40;
	public static final byte COUNTER   	= 0x41;
	public static final byte GAUGE     = 0x42;
	/**
	 * GAUGE and UNSIGNED32 share the tag 0x42, so a decoded value cannot tell them apart.
	 */
	public static final byte UNSIGNED32 = 0x42;
	public static final byte TIMETICKS 	= 0x43;
	public static final byte OPAQUE		= 0x44;
	public static final byte UINTEGER32		= 0x47;
	/**
	 * NETWORKADDRESS shares the tag 0x40 with IPADDRESS.
	 */
	public static final byte NETWORKADDRESS	= 0x40;
	public static final byte NSAP			= 0x45;
	public static final byte COUNTER64		= 0x46;
		
	public static final byte NOSUCHOBJECTEXP	 	= (byte)0x80; 
	public static final byte NOSUCHINSTANCEEXP	 	= (byte)0x81;
	public static final byte ENDOFMIBVIEWEXP	 	= (byte)0x82;
	
	static int SID_MAX_LEN = 64;
	static int MAX_NAME_LEN = 64;

    public static final int RONLY = 43690;
    public static final int WONLY = 43691;
    public static final int RWRITE = 43706;
    public static final int NOACCESS = 0;
    public static final int RCREATE = 43708;
    public static final int ACCESSFORNOTIFY = 1;
	
	/**
	 * Standard Prefix for oid.
	 */	
	public static String Standard_Prefix = ".1.3.6.1.2.1.";
	
	/**
	 * To set Standard Prefix			
	 */
	public static void setOIDPrefix(SnmpOID oid){

		// A null OID, or one without a value, leaves the prefix unchanged. The prefix is static,
		// so it applies to all instances.
		if(oid == null || oid.toValue() == null){
			return;
		}
		Standard_Prefix = oid.toString();
	}

	/**
	 * To get Standard Prefix			
	 */
	public static SnmpOID getOIDPrefix(){
		return new SnmpOID(Standard_Prefix);
	}
	
	static final int USM_SECURITY_MODEL = 3;
	
	/**
	 * snmpEngineID, a random 12 byte value unless set.
	 */
	private byte[] snmpEngineID;
	
	/**
	 * Generates Snmp Engine ID.
	 */			
	private void genEngineID(){
		Random r = new Random();
		snmpEngineID = new byte[12];
		r.nextBytes(snmpEngineID);
	}
	
	/**
	 * Retrives Snmp Engine ID.
	 *
	 * @return snmpEngineID : represents snmp engine id.
	 */
	public byte[] getSnmpEngineID(){
		return snmpEngineID;
	}
	
	/**
	 * Sets Snmp Engine ID.
	 *
	 * @param engineID : represents snmp engine id.
	 */
	public void setSnmpEngineID(byte[] engineID){
		// IDs that are null or outside 5..32 bytes are ignored without notice. The array is stored
		// as given, not copied.
		if(engineID != null && engineID.length >=5 && engineID.length <= 32)
			this.snmpEngineID = engineID;
	}

	/**
	 * snmp Engine Boots, which can be stored through
	 * serializeEngineBoots.
	 */
	private int snmpEngineBoots = 0;

	/**
	 * To Retrive snmp Engine Boots.
	 *
	 * @return snmpEngineBoots :represents snmp engine boots.
	 */
	public int getSnmpEngineBoots(){
		return snmpEngineBoots;
	}
	
	/**
	 * Sets snmpEngineBoots.
	 *
	 * @param snmpEngineBoots :represents snmp engine boots.
	 */
	public void setSnmpEngineBoots(int snmpEngineBoots){
		// Negative values are ignored without notice.
		if(snmpEngineBoots >= 0)
			this.snmpEngineBoots = snmpEngineBoots;
	}

	/**
	 * The snmp Engine Time is calculated as totalSeconds
	 * after stated of agent.
	 * Initially it will be 1.
	 */
	private int snmpEngineTime =1;
	
	/**
	 * To Retrive snmpEngineTime.
	 *
	 * @return snmpEnginTime :represents snmp engine time.
	 */
	public int getSnmpEngineTime(){
		
		// The result is whole seconds since startTime plus the base value. For example, a base of
		// 1 and 90500 ms elapsed gives 90 + 1 = 91.
		long currentTimeMillis = (System.currentTimeMillis()-startTime)/1000;
		currentTimeMillis += snmpEngineTime;
		return (int)currentTimeMillis;
	}

	/**
	 * Sets snmpEngineTime.
	 *
	 * @param snmpEngineTime :represents snmp engine time.
	 */
	public void setSnmpEngineTime(int snmpEngineTime){

		if(snmpEngineTime >= 0){
		this.snmpEngineTime = snmpEngineTime;
		// The clock is restarted so that engine time continues counting up from the value given
		// here.
		startTime = System.currentTimeMillis();
		}
	}
		
	/**
	 * This field is initialised when the instance is built, so engine time counts from
	 * construction until setSnmpEngineTime is called.
	 */
	private long startTime = System.currentTimeMillis();
	
	/**
	 * Time Window (in Seconds).
	 */		
	 private int timeWindow = 150;// 150 seconds
	
	/**
	 * Sets time window.
	 *
	 * @param timeWindow : represents time window in seconds.
	 */
	public void setTimeWindow(int timeWindow){
		// Values of zero or less are ignored, and the 150-second default stays.
		if(timeWindow > 0)
		this.timeWindow = timeWindow;
	}
	 
	/**
	 * Retrieves time window.
	 *
	 * @return timeWindow : represents time indow in seconds.
	 */
	 public int getTimeWindow(){
	 	return timeWindow;
	 }

	/**
	 * Retrieves the snmp user table.
	 *
	 * @return : represents snmp user table.
	 */
	public Object getUSMTable(){
		return securityProvider.getTable(SnmpAPI.USM_SECURITY_MODEL);
	}
	
	private SnmpEngineTable snmpEngine = null;
	
	/**
	 * it's a '#' String, indicates commented line in a file.
	 */
	private static final String HEADER="#";

	/**Retrieves snmp engine.
	 *
	 * @return : represents snmp engine.
	*/
	public SnmpEngineTable getSnmpEngine(){

		// Every call copies the current database flag into the engine table before returning it.
		snmpEngine.setV3DatabaseFlag(v3dBaseFlag);
		return snmpEngine;
	}
	/**
	 * register a Security Model.
	 * @exception SnmpException if securityModel is present.
	 */
	public void initSecurityProvider() throws SnmpException{
		/*
		 * Each line of the config file holds the table class name, the entry
		 * class name and the model id.
		 * if the Security Model is present , then return.
		 * else register a newModel with the given model id .
		 */
		URL config = getClass().getResource("/"+providerFileName); //NO I18N
		// The file is looked up on the classpath root under providerFileName.
		if(config == null)
		{
			String str=SnmpUtils.getString("Could not find SecurityProvider file");
                        if(SnmpAPI.isDebugLog(2))
                        {
	                    SnmpAPI.debugLogging("initSecProv","SnmpAPI",str);  //NO I18N
                        }

			debugPrintHigh(str);
			throw new SnmpException(str);
		}

		BufferedReader br=null;
		String line = "";
		String className = "";
		String className2="";
		String mids = "";
		try{
			br = new BufferedReader(new InputStreamReader(config.openStream()));
		}catch(Exception e){
			String str=SnmpUtils.getString("File Name Invalid");
                        if(SnmpAPI.isDebugLog(2))
                        {
	                    SnmpAPI.debugLogging("initSecProv","SnmpAPI",str);  //NO I18N
                        }
			debugPrintHigh(str);
			throw new SnmpException(str);
		}
		while(true){
			try{
				line = br.readLine();
			}catch(Exception e){
				String str=SnmpUtils.getString("cannot read file ... continuing anyway");
                        if(SnmpAPI.isDebugLog(2))
                        {
	                    SnmpAPI.debugLogging("initSecProv","SnmpAPI",str);  //NO I18N
                        }
				debugPrintHigh(str);
				continue;
			}
			if(line==null){
				// A normal end of file ends registration without error.
				return;//the end of the file
			}
			if(line.startsWith(HEADER) ||
					line.equals("") || Character.isWhitespace(line.charAt(0))){
				continue;
			}
			StringTokenizer sto = new StringTokenizer(line);
			className = sto.nextToken();
			className2 = sto.nextToken();
			mids = sto.nextToken();
			if(!securityProvider.registerSecurityModel(Integer.parseInt(mids),className, className2)){
				String errstr = SnmpUtils.getString("SecurityModel already Registered");
				debugPrintHigh(errstr);
                           if(SnmpAPI.isDebugLog(2))
                           {
	  		           SnmpAPI.debugLogging("initSecProv","SnmpAPI",errstr);  //NO I18N
                           }

				// A model that is already registered stops processing, and the lines after it are
				// never read. This is not reported as an error.
				return;
			}//end of registration
			try
				{
				securityProvider.createTable(Integer.parseInt(mids));
				}
			catch(SnmpException e)
				{
				String str=SnmpUtils.getString("Could not create security table ")+" "+e.toString();
                            	if(SnmpAPI.isDebugLog(2))
                            	{
	                            SnmpAPI.debugLogging("initSecProv","SnmpAPI",str);  //NO I18N
                            	}
				debugPrintHigh(str);
				// A table that cannot be created aborts with an exception, and the models
				// registered so far stay registered.
				throw new SnmpException(str);
				}
		}//end of scanning file contents
	}
	
	/**
	 * initialse the ACMProvider.
	 */
	public void initACMProvider() throws SnmpException{
		/*
		 * Each line of the config file holds the Class Name and the
		 * corresponding model id of an Access Control Model.
		 */
		URL config = getClass().getResource("/acmProvider.config"); //NO I18N
		if(config == null)
		{
			String str=SnmpUtils.getString("Could not find Access Control Provider file");
			debugPrintHigh(str);
                           if(SnmpAPI.isDebugLog(2))
          	           {
	                        SnmpAPI.debugLogging("initACMProv","SnmpAPI",str);  //NO I18N
	                   }

			throw new SnmpException(str);
		}

		BufferedReader br=null;
		String line = "";
		String className = "";
		String mids = "";
		try{
			br = new BufferedReader(new InputStreamReader(config.openStream()));
		}catch(Exception e){
			String str=SnmpUtils.getString("File Name Invalid");
                           if(SnmpAPI.isDebugLog(2))
          	           {
	                        SnmpAPI.debugLogging("initACMProv","SnmpAPI",str);  //NO I18N
	                   }
			debugPrintHigh(str);
			throw new SnmpException(str);
		}
		while(true){
			try{
				line = br.readLine();
			}catch(Exception e){
				String str=SnmpUtils.getString("cannot read file ... continuing anyway");
				debugPrintHigh(str);
                           if(SnmpAPI.isDebugLog(2))
          	           {
	                        SnmpAPI.debugLogging("initACMProv","SnmpAPI",str);  //NO I18N
	                   }
				continue;
			}
			if(line==null){
				return;//the end of the file
			}

			// This uses the same skip rules as the security provider file, but each line holds two
			// tokens: the class name and the model id.
			if(line.startsWith(HEADER) ||
					line.equals("") || Character.isWhitespace(line.charAt(0))){
				continue;
			}
			StringTokenizer sto = new StringTokenizer(line);
			className = sto.nextToken();
			mids = sto.nextToken();
			if(!acmProvider.registerAccessControlModel(Integer.parseInt(mids),className)){
				String errstr = SnmpUtils.getString("AccessControlModel NOT Registered");
                           if(SnmpAPI.isDebugLog(2))
          	           {
	                        SnmpAPI.debugLogging("initACMProv","SnmpAPI",errstr);  //NO I18N
	                   }
				debugPrintHigh(errstr);

				// Unlike the security provider, a failed registration here throws instead of
				// returning.
				throw new SnmpException(errstr);
			}//end of registration
			try
				{
				acmProvider.initACM(Integer.parseInt(mids));
				}
			catch(SnmpException se)
				{
				String str=SnmpUtils.getString("Could not create ACM table ")+" "+se.toString();
                           if(SnmpAPI.isDebugLog(2))
          	           {
	                        SnmpAPI.debugLogging("initACMProv","SnmpAPI",str);  //NO I18N
	                   }
				debugPrintHigh(str);
				throw new SnmpException(str);
				}
		}//end of scanning file contents
	}
	
	private String providerFileName = "securityProvider.config";
	SecurityProvider securityProvider = null;
	
	public SecurityProvider getSecurityProvider(){
		return securityProvider;
	}
	
	private ACMProvider acmProvider = null;
	
	public ACMProvider getACMProvider(){
		return acmProvider;
	}
	
	/**
	 * Maintains SnmpGroup instances.
	 */
	private static Hashtable snmpGroupTable = new Hashtable();
	
	/**
	 * Retrieves SnmpGroup for the given groupName and SecurityModel.
	 *
	 * @param groupName : represents snmp group.
	 * @param secModel : represents security model.
	 *
	 * @return SnmpGroup
	 */
	public SnmpGroup getSnmpGroup(String groupName,int secModel){
		Object key = getGroupKey(groupName,secModel);
		return (SnmpGroup)snmpGroupTable.get(key);		
	}
	
	/**
	 * Builds the key of a group in the group table.
	 */
	Object getGroupKey(String groupName,int secModel){
		StringBuffer sb = new StringBuffer(groupName);
		sb.append("##");
		// The key is the name, then "##", then the model id. For example, "admin" with model 3
		// gives "admin##3".
		sb.append((new Integer(secModel)).toString());
		return sb.toString();
	}
	
	/**
	 * Adds SnmpGroup to the group table.
	 */
	void addElement(Object key,SnmpGroup group){
		// The table is static, so groups added through any instance are visible to all instances.
		snmpGroupTable.put(key,group);
	}
	
	/**
	 * Removes the group from the group table.
	 */
	void removeElement(String groupName,int secModel){
		Object key = getGroupKey(groupName,secModel);
		if(key == null)return;
		else
			snmpGroupTable.remove(key);
		
	}

	private String serializeFileName = null;
	private String engineBootsSerializeFileName;

	/**
	 * Row status active.
	 */
	public static final int ACTIVE		= 1;

	/**
	 * Row status notInService.
	 */
	public static final int NOT_IN_SERVICE  = 2;

	/**
	 * Not Ready.
	 */
	public static final int NOT_READY	= 3;

	/**
	 * Create and Go
	 */
	public static final int CREATE_AND_GO	 = 4;

	/**
	 * Create and Wait.
	 */
	public static final int CREATE_AND_WAIT  = 5;

	/**
	 * Row status destroy.
	 */
	public static final int DESTROY		 = 6;

	/** the internal use of  variable of  securityModel - 0 used for any model*/
        public static final int ANY_SEC_MODEL = 0;

    /** fatal debug level */
    public static final int FATAL = 1; //NO I18N

    /** critical debug level */
    public static final int CRITICAL = 2; //NO I18N

    /** non critical debug level */
    public static final int NON_CRITICAL = 3;  //NO I18N

	private static final int METHOD_TRACE = 7;	
	private static final int MESSAGE_TRACE = 8;	
	
	/**
	 * Method to set SerializeFileName.
	 *
	 * @param serializeFileName : File to which securitymodels are stored.
	 */
	public void setSerializeFileName (String serializeFileName)
	{
		this.serializeFileName = serializeFileName;
	}

	/**
	 * Retrieves SerializedFileName.
	 *
	 * @return serializeFileName
	 */
	public String getSerializeFileName ()
	{
		return serializeFileName;
	}

	/**
	 * To Serialize securitymodel objects.
	 *
	 *@exception SnmpException 
	 */
	public boolean serialize () throws SnmpException
	{
		if (serializeFileName == null)
		{
			return false;
		}
		try 
		{
			FileOutputStream fo = new FileOutputStream (serializeFileName);
			ObjectOutputStream s = new ObjectOutputStream (fo);			
			((SecurityModelTable)securityProvider.getTable(USM_SECURITY_MODEL)).serialize(s);
			s.flush();
			s.close();
			return true;

		} catch (Exception e)
		{
			String str=SnmpUtils.getString("Exception occurred during serialization ");
		        if(SnmpAPI.isDebugLog(2))
        		{
	           		SnmpAPI.debugLogging("serialize","SnmpAPI",str);  //NO I18N
        		}

			throw new SnmpException(str);
		}
	}

	/**
	 * To deSerialize the Objects.
	 * @exception SnmpException 
	 */
	public boolean deSerialize () throws SnmpException
	{
		if (serializeFileName == null)
		{
			return false;
		}
		try 
		{
			FileInputStream fi = new FileInputStream (serializeFileName);
			ObjectInputStream s = new ObjectInputStream (fi);
	
			((SecurityModelTable)securityProvider.getTable(USM_SECURITY_MODEL)).deSerialize(s);
			s.close();
			return true;

		} catch (Exception e)
		{
			String str=SnmpUtils.getString("Exception occurred during deserialization ");
		        if(SnmpAPI.isDebugLog(1))
        		{
	           		SnmpAPI.debugLogging("deSerialize","SnmpAPI",str);  //NO I18N
        		}

			throw new SnmpException(str);
		}
	}
	
	/**
	 * To store SnmpEngine specials like engineBoots that should be set on Restart.
	 *
	 * @param engineBootsFileName
	 */
	public void setEngineBootsSerializeFileName (String engineBootsFileName)
	{
		this.engineBootsSerializeFileName = engineBootsFileName;
	}

	/**
	 * To get engine Boots Serialized File Name.
	 *
	 * @return engineBootsSerializeFileName
	 */
	public String GetEngineBootsSerializeFileName ()
	{
		return engineBootsSerializeFileName;
	}

	/**
	 * To Serialize SnmpEngine Boots.
	 * @exception SnmpException 
	 */
	public boolean serializeEngineBoots () throws SnmpException
	{
		if (engineBootsSerializeFileName == null)
		{
			return false;
		}
		try 
		{
			FileOutputStream fo = new FileOutputStream (engineBootsSerializeFileName);
			ObjectOutputStream s = new ObjectOutputStream (fo);			
			s.writeObject(new Integer(snmpEngineBoots));
			s.flush();
			s.close();
			return true;

		} catch (Exception e)
		{
			String str=SnmpUtils.getString("Exception occurred during Snmp Engine Boots serialization ");
	                if(SnmpAPI.isDebugLog(1))
        		{
	           		SnmpAPI.debugLogging("serEngineBoots","SnmpAPI",str);  //NO I18N
        		}
			throw new SnmpException(str);
		}
	}
	
	/**
	 * To deSerialize the SnmpEngine Boots.
	 * @exception SnmpException 
	 */
	public boolean deSerializeEngineBoots () throws SnmpException
	{
		if (engineBootsSerializeFileName == null)
		{
			return false;
		}
		try 
		{
			FileInputStream fi = new FileInputStream (engineBootsSerializeFileName);
			ObjectInputStream s = new ObjectInputStream (fi);
	
			// The file must hold a single Integer as written by serializeEngineBoots. Any other
			// content ends up in the SnmpException.
			snmpEngineBoots = ((Integer)s.readObject()).intValue();
			s.close();
			return true;

		} catch (Exception e)
		{
			String str=SnmpUtils.getString("Exception occurred during Snmp EngineBoots deserialization ");
	                if(SnmpAPI.isDebugLog(1))
        		{
	           		SnmpAPI.debugLogging("deSerEngineBoots","SnmpAPI",str);  //NO I18N
        		}
			throw new SnmpException(str);
		}
	}

	/**
	  * A compare method which can be used to compare two OID 's 
	  *
	  * @param oldoid - int[] OID
	  * @param newoid - int[] OID
	  *
	  * @return status if the oid are equal or not
	 */

	public static boolean compare(int[] oldoid,int newoid[]){
		// Two null arrays compare as unequal. Arrays are equal only with the same length and the
		// same elements in order.
		if(oldoid==null || newoid==null)
			return false;

		int length = oldoid.length;

		if(length != newoid.length)
			return false;

		for(int i=0;i<length;i++){
		if(oldoid[i] != newoid[i] ){
			return false;
		}
		}
		return true;
	}

        private static boolean setupStdOutErrDone=false;

        public static int debugLevel = SnmpAPI.FATAL;

        public static void setDebugLevel(int level){
                // Only FATAL, CRITICAL and NON_CRITICAL are accepted. Any other level leaves the
                // current one as it is.
                if(level == SnmpAPI.FATAL || level == SnmpAPI.CRITICAL || level == SnmpAPI.NON_CRITICAL){
                        debugLevel = level;
                }
        }

        public static void debugPrintHigh(Object obj){
                // High messages are printed at levels 1 to 3, 7 and 8. Medium messages need 2, 3,
                // 7 or 8, and low messages need 3, 7 or 8. All of them also need DEBUG.
                if(DEBUG == true && (((debugLevel >= SnmpAPI.FATAL && debugLevel <= SnmpAPI.NON_CRITICAL) ||  debugLevel == SnmpAPI.METHOD_TRACE) || debugLevel == SnmpAPI.MESSAGE_TRACE )){
			logMessage((String)obj);
                        System.out.flush();
                }
        }

        public static void debugPrintMedium(Object obj){
                if(DEBUG == true && ((debugLevel == SnmpAPI.CRITICAL || debugLevel == SnmpAPI.NON_CRITICAL || debugLevel == SnmpAPI.METHOD_TRACE) || debugLevel == SnmpAPI.MESSAGE_TRACE)){
			logMessage((String)obj);
                        System.err.flush();
                }
        }

        public static void debugPrintLow(Object obj){
                if(DEBUG == true && (debugLevel == SnmpAPI.NON_CRITICAL || debugLevel == SnmpAPI.METHOD_TRACE || debugLevel == SnmpAPI.MESSAGE_TRACE)){
			logMessage((String)obj);
                        System.out.flush();
                 }
        }

	private static void methodTrace(Object obj){
		if(DEBUG == true && (debugLevel == SnmpAPI.METHOD_TRACE || debugLevel == SnmpAPI.MESSAGE_TRACE) ){
			logMessage((String)obj);
			System.out.flush();
		}
	}
	
	static void logMessage(String msg){
            // When LogManager has no log clients, the message goes straight to standard output.
            if(LogManager.getLogClients() != null){
                           LogManager.logMessage(msg);
           }else{
               System.out.println(msg);
           }
        }

        static void logMessage(String msg,int loglevel){
            if(LogManager.getLogClients() != null){
                           LogManager.logMessage(msg,loglevel);
           }else{
               System.out.println(msg);
            }
        }

        static void logInfoMessage(String msg){
            if(LogManager.getLogClients() != null){
                           LogManager.logInfoMessage(msg);
           }else{
               System.out.println(msg);
           }
        }

        static void logErrorMessage(String msg){
            if(LogManager.getLogClients() != null){
                           LogManager.logErrorMessage(msg);
           }else{
               System.err.println(msg);
           }
        }

	private static void messageTrace(Object obj){
		if(DEBUG == true && debugLevel == SnmpAPI.MESSAGE_TRACE ){
			logMessage((String)obj);
			System.out.flush();
		}
	}

	public static void setupStdOutErr(){
		setupStdOutErr(new String("." + File.separator + "logs"));  //NO I18N
	}

	public static void setupStdOutErr(String logdir){

		if(setupStdOutErrDone){

			return;
		}
		// The flag is set before the files are opened, so the redirect is tried only once per JVM
		// even when opening fails.
		setupStdOutErrDone = true;

		File snmpLogDir=new File(logdir);
		if(!snmpLogDir.exists()){

			// Only the last directory is created, because mkdir does not create missing parent
			// directories.
			snmpLogDir.mkdir();
		}

		File stout = new File(snmpLogDir,"stdout");
		File sterr = new File(snmpLogDir,"stderr");
		FileOutputStream foStdout = null;
		FileOutputStream foStderr = null;
		try{

			foStdout = new FileOutputStream(stout);
			foStderr = new FileOutputStream(sterr);
			// Autoflush is on, so each println reaches the file right away. Existing stdout and
			// stderr files are overwritten.
			System.setOut(new PrintStream(foStdout,true));

			System.setErr(new PrintStream(foStderr,true));
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	
	public static int getMajorVersion(){
		return SnmpProperties.getMajorVersion();
	}
	
	public static int getMinorVersion(){
		return SnmpProperties.getMinorVersion();
	}
	
	public static int getPatchVersion(){
		return SnmpProperties.getPatchVersion();
	}
	
	static String getReleaseDate(){
		return SnmpProperties.getReleaseDate();
	}
	
	public static String getVersionString(){
		return SnmpProperties.getProductName();
	}
	
	private static SnmpLoggerImpl loggerImpl = null;
	
        static void performanceLogging(String performanceLogStr,String packageName,long timeTaken)
        {
                loggerImpl = getLoggerImpl();
                if(loggerImpl != null)
                {
                        int logLevel = loggerImpl.getLogLevel();
                        String logLevelStr = loggerImpl.getString(logLevel);
                        StringBuffer perf = new StringBuffer("SNMP_PERF");
                        perf.append(" ");
                        perf.append(logLevelStr);
                        perf.append(" ");
                        perf.append(packageName);
                        perf.append(" ");
                        perf.append(performanceLogStr);
                        perf.append(" time taken: ");
                        perf.append("" + timeTaken);
                        loggerImpl.out(perf.toString(),logLevel);
                }
        }
	
        static void debugLogging(String methodName,String moduleName,String debugStr)
        {
                loggerImpl = getLoggerImpl();
                if(loggerImpl != null)
                {
                        int logLevel = loggerImpl.getLogLevel();
                        String logLevelStr = loggerImpl.getString(logLevel);
                        StringBuffer debug = new StringBuffer("SNMP_DEBUG");
                        debug.append(" ");
                        debug.append(logLevelStr);
                        debug.append(" ");
                        debug.append(moduleName);
                        debug.append(" ");
                        debug.append(methodName);
                        debug.append(" ");
                        debug.append(debugStr);
                        loggerImpl.out(debug.toString(),logLevel);
                }
        }

        static boolean isPerformanceLog(int level)
        {
                boolean booleanInfo = false;
                loggerImpl = getLoggerImpl();
                if(loggerImpl != null)
                {
                        // logging type 3 is performance logging
                        if(loggerImpl.getLoggingType() == 3 && loggerImpl.getLogLevel() >= level) //NO I18N
                        {
				 booleanInfo = true;
                                }
                }
                return booleanInfo;
        }

        static boolean isDebugLog(int level)
        {
                boolean booleanInfo = false;
                loggerImpl = getLoggerImpl();
                if(loggerImpl != null)
                {
                        // logging type 2 is debug logging
                        if(loggerImpl.getLoggingType() == 2 && loggerImpl.getLogLevel() >= level) //NO I18N
                        {

				booleanInfo = true;
                                }
                }
                return booleanInfo;
        }

        private static SnmpLoggerImpl getLoggerImpl(){

		SnmpLoggerImpl loggerImpl = null;
		// The logger is looked up under "SNMP2", then "LLAPI", then "SNMP", and the first one
		// found is used. When none is found, all logging helpers do nothing.
		loggerImpl = (SnmpLoggerImpl)LogManager.getLogger("SNMP2"); //NO I18N
		if(loggerImpl==null){
			loggerImpl = (SnmpLoggerImpl)LogManager.getLogger("LLAPI"); //NO I18N
		}
		if(loggerImpl==null){
			loggerImpl = (SnmpLoggerImpl)LogManager.getLogger("SNMP"); //NO I18N
		}


		return loggerImpl;
	}

	static String i18n(String key){
		return SnmpUtils.getString(key);
	}

	/**
	 * Sets the Database Operations instance using the SASClient.
	 */
	void setDatabaseOperations() throws SQLException{

		// This is the same one-time creation as in initJdbcParams, but without connecting. It uses
		// the SASClient that is current at the time of the call.
		if(dbOps == null){
			dbOps = new DatabaseOperationsImpl(sasclient);
			setDbops(dbOps);
		}
	}
}
