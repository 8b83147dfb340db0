package com.adventnet.snmp.beans;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.applet.Applet;
import java.beans.VetoableChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The SnmpTarget extends from SnmpServer
 * It has all the properties of SnmpServer.
 * The MibLoadingOperations are performed here.
 */
	public class SnmpTarget extends SnmpServer implements VetoableChangeListener,CustomizerTemplate{

	/**
	 * Holds the module names from the last loadMibs call that returned normally; it starts empty
	 * and keeps its old value if loading throws.
	 */
	String mibModules = "";

	Vector debugListeners;
	/**
	 * While this is null, StringBuffer.append writes the text "null" at the start of every debug
	 * prefix built from it.
	 */
	private String logString = null;

	/**
	 * public constructor
	 * @param session
	 * @param mibs
	 */
	public SnmpTarget(SnmpSession session, MibOperations mibs){
		super(session,mibs);
	}

	/**
	 * The default constructor
	 */
	public SnmpTarget(){
		super();
	}

	/**
	 * Constructs with the given int value and protocol options,
	 * both passed on to SnmpServer.
	 * @param port
	 * @param options    The protocol options.
	 */
	public SnmpTarget(int port, ProtocolOptions options) {
		super(port,options);
	}

	/**
	 * Constructs with the given int value and string,
	 * both passed on to SnmpServer.
	 * @param port
	 * @param community
	 */
	public SnmpTarget (int port, String community) {
		super(port,community);
	}

	/**
	 * This constructor can be used when we use SnmpTarget
	 * in Applets.
	 * @param applet
	 */
	public SnmpTarget(Applet applet){
		super(applet);
	}

	/**
	 * Constructs with the specified Applet, int value and string.
	 * @param applet       The requesting Applet instance.
	 * @param port
	 * @param community
	 */
	public SnmpTarget(Applet applet, int port, String community){
		super(applet,port,community);
	}

	/**
	 * Constructs with the given string array and string,
	 * both passed on to SnmpServer.
	 * @param target
	 * @param netmask
	 */
	public SnmpTarget(String[] target,String netmask) {
		super(target,netmask);
	};

/*------------------------------------------------------------------
 * SNMP Operations
 *------------------------------------------------------------------
 */
	/**
	 * Loads the given MIB modules, through the applet when there is one.
	 */
	public void loadMibs(String moduleNames)
	throws MibException , IOException,
	FileNotFoundException
	{
		// Each method reads the logging type once, in its first logging block, and reuses it at
		// every exit so timing starts and ends under the same mode: 2 logs arguments and results,
		// 3 logs elapsed time.
		String dbgStr = new StringBuffer().append(logString).append("loadMibs(String ) : ").toString();
		long before=0,after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"Mibs : "+moduleNames,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// With an applet the modules are loaded through it; otherwise by name alone.
		if (applet!=null) {
			mibOps.loadMibModules(applet, moduleNames);
		}
		else {
			mibOps.loadMibModules(moduleNames);
		}
		// This is set only after loading succeeds, because an exception from loadMibModules leaves
		// the method first.
		mibModules=moduleNames;

		if (clientID != 0 && logFlag){
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"Returning",1);
									break;
				case 3 : after = System.currentTimeMillis();

									loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
									break;
			}
		}
	 }

    /**
	 * Performs a GET for the OIDList and returns the first value as a string.
	 * @return GET response, or null
	 */
	public String snmpGet() {
	    // Returns null both when no binding comes back and when the binding carries no variable.
	    // Otherwise the value is rendered by mibOps against the binding's OID.
	    String dbgStr = new StringBuffer().append(logString).append("snmpGet() : ").toString();
	    long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// The GET, its error state and the event come from snmpGetVariableBinding; this method
		// only formats the result.
		SnmpVarBind vb = snmpGetVariableBinding();
		if (vb == null)
		{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - No Varbinds",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
		SnmpVar var = vb.getVariable();
		if ( var != null )
		{
		    String retValString = mibOps.toString(var, vb.getObjectID());

			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning value : "+retValString,1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return retValString;
		 }
		else
		{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"No values in the varbind : Returning null",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
		    return null;
		}
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the variable specified in the OIDList
	 * @return The SnmpVar
	 */
	public SnmpVar snmpGetVariable() {
		String dbgStr = new StringBuffer().append(logString).append("snmpGetVariable() : ").toString();
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// Returns the variable of the first binding, or null when snmpGetVariableBinding returns
		// null.
		SnmpVarBind vb = snmpGetVariableBinding();
		if (vb != null){
			SnmpVar var = vb.getVariable();

			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning : "+var.toString(),1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return var;
		}
		else{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"No values in the response : Returning null",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the variable specified in the OIDList
	 * @return The SnmpVarBind
	 */

	public SnmpVarBind snmpGetVariableBinding() {
		String dbgStr = new StringBuffer().append(logString).append("snmpGetVariableBinding() : ").toString();
		// The user error text is reset at the start of each request, so it only reflects the
		// current call.
		userError = "No Error";
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// An absent or empty OID list returns null before any request is sent, with errorCode 21
		// and its message recorded.
		if (oidList == null || oidList.length <= 0 )
		  {
			errorCode=21;
			error = ErrorMessages.getErrorString(errorCode);
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - No OID specified",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		  }
		// (byte) -96 is the GET request PDU type
		SnmpPDU resp = getSNMPResponse( (byte) -96);

		if (resp == null)
		{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - Response PDU is null",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
		// Only the first binding of the response is used, even when the OID list holds several
		// OIDs.
		SnmpVarBind vb = resp.getVariableBinding(0);
		// An existing varList is reused and only slot 0 is overwritten, so entries past index 0
		// keep values from earlier calls.
		if (varList==null)
			varList = new SnmpVar[1];
		varList[0] = vb.getVariable();
		// varList is updated before genEvent runs.
		genEvent(resp);

		if (clientID != 0 && logFlag){
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"Returning : "+vb.toString(),1);
									break;
				case 3 : after = System.currentTimeMillis();

									loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
									break;
			}
		}

		return vb;
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the given OID.
	 * @return The SnmpVar value
	 */
	public SnmpVar snmpGet(SnmpOID varID) {
		String dbgStr = new StringBuffer().append(logString).append("snmpGet(SnmpOID) : ").toString();
		// This form takes its OID as an argument and leaves oidList and varList as they are.
		userError = "No Error";
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"OID : "+varID,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// A null OID is handled like an empty OID list: errorCode 21 is set and null is returned.
		if(varID == null){
			errorCode = 21;
			error = ErrorMessages.getErrorString(errorCode);
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - No OID specified",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}

		// The single OID is wrapped in a one-element array for getSNMPResponse.
		SnmpOID[] oids = new SnmpOID[1];
		oids[0] = varID;

		SnmpPDU resp = getSNMPResponse(oids , null , (byte) -96);
		if (resp == null){
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - No response received",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		  }

		SnmpVar retVal = resp.getVariableBinding(0).getVariable();
		genEvent(resp);

		if (clientID != 0 && logFlag){
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"Returning : "+retVal.toString(),1);
									break;
				case 3 : after = System.currentTimeMillis();

									loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
									break;
			}
		}


		return retVal;
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the variables specified in the OIDList
	 * @return The String[] value
	 */
	public String[] snmpGetList() {
		String dbgStr = new StringBuffer().append(logString).append("snmpGetList() : ").toString();
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : StringBuffer oids = new StringBuffer(oidList[0].toString());
									for (int i=1;i<oidList.length;i++)
										oids.append(" "+oidList[i].toString());
									loggerImpl.out(dbgStr+"OIDList : "+oids,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// The request and the update of oidList and varList are done by snmpGetVariableBindings.
		SnmpVarBind vb[] = snmpGetVariableBindings();
		if (vb != null){
			String[] ret = new String[vb.length];
			for (int i = 0; i < vb.length; i++)
			 {
				// Slots with no binding or no variable stay null, so ret[i] always lines up with
				// binding i.
				if (vb[i] == null)
				  {
					continue;
				  }
				SnmpVar val = vb[i].getVariable();
				if (val != null)
				  {
					ret[i] = mibOps.toString(val, vb[i].getObjectID());
				  }
			 }
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : StringBuffer outStr = new StringBuffer(ret[0]);
										for (int i=1;i<ret.length;i++)
											outStr.append(" "+ret[i]);
										loggerImpl.out(dbgStr+"Returning : "+outStr.toString(),1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return ret;
		}
		else{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - Null response received",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the variables specified in the OIDList
	 * @return The SnmpVar values
	 */

	public SnmpVar[] snmpGetVariables() {
		String dbgStr = new StringBuffer().append(logString).append("snmpGetVariables() : ").toString();
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : StringBuffer oids = new StringBuffer(oidList[0].toString());
									for (int i=1;i<oidList.length;i++)
										oids.append(" "+oidList[i].toString());
									loggerImpl.out(dbgStr+"OIDList : "+oids,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		SnmpVarBind vb[] = snmpGetVariableBindings();
		if (vb != null){
			SnmpVar[] ret = new SnmpVar[vb.length];
			for (int i = 0; i < vb.length; i++)
			 {
				// Null bindings are kept as null entries so each position still matches its
				// binding.
				if (vb[i] == null)
				  {
					ret[i] = null;
				  }
				else
				  {
					ret[i] = vb[i].getVariable();
				  }
			 }
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : StringBuffer outStr = new StringBuffer(ret[0].toString());
										for (int i=1;i<ret.length;i++)
											outStr.append(" "+ret[i].toString());
										loggerImpl.out(dbgStr+"Returning : "+outStr.toString(),1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return ret;
		}
		else{
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - Null response received",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
	}

	/**
	 * Performs SNMP_GET_REQUEST operation for the variables specified in the OIDList
	 * and replaces the OIDList and the variable list with the response.
	 * @return The SnmpVarBind values
	 */
	public SnmpVarBind[] snmpGetVariableBindings() {
		String dbgStr = new StringBuffer().append(logString).append("snmpGetVariableBindings() : ").toString();
		userError = "No Error";
		long before=0;
		long after=0;

		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : StringBuffer oids = new StringBuffer(oidList[0].toString());
									for (int i=1;i<oidList.length;i++)
										oids.append(" "+oidList[i].toString());
									loggerImpl.out(dbgStr+"OIDList : "+oids,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// An absent or empty OID list returns null before any request, with errorCode 21.
		if  (oidList == null || oidList.length <= 0 )
		   {
			errorCode=21;
			error = ErrorMessages.getErrorString(errorCode);
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null : No OID Specified",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms ",1);
										break;
				}
			}
			return null;
		  }
		SnmpPDU resp = getSNMPResponse( (byte) -96);

		if (resp == null){
			if (clientID != 0 && logFlag){
				switch (logType){
					case 2 : loggerImpl.out(dbgStr+"Returning null - Null response received",1);
										break;
					case 3 : after = System.currentTimeMillis();

										loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms",1);
										break;
				}
			}
			return null;
		}
		// All three arrays are sized from the response's binding count, which may differ from the
		// OID list that was sent.
		SnmpVarBind[] vb = new SnmpVarBind[(resp.getVariableBindings()).size()];
		varList = new SnmpVar[(resp.getVariableBindings()).size()];
		// oidList and varList are replaced with the OIDs and values from the response, so the next
		// request uses the response's OIDs. For example, sending 2 OIDs and getting 2 bindings
		// back leaves both lists with 2 entries taken from those bindings.
		oidList = new SnmpOID[resp.getVariableBindings().size()];
		int count=0;
		// Bindings are copied in enumeration order, so vb[i], oidList[i] and varList[i] all
		// describe the same binding.
		for(Enumeration vbs= (resp.getVariableBindings()).elements(); vbs.hasMoreElements(); )
		   {
			vb[count] = (SnmpVarBind)vbs.nextElement();
			oidList[count] = vb[count].getObjectID();
			varList[count] = vb[count].getVariable();
			count++;
		   }
		genEvent(resp);

		if (clientID != 0 && logFlag){
			switch (logType){
				case 2 : StringBuffer outStr = new StringBuffer(vb[0].toString());
									for (int i=1;i<vb.length;i++)
										outStr.append(" "+vb[i].toString());
									loggerImpl.out(dbgStr+"Returning : "+outStr.toString(),1);
									break;
				case 3 : after = System.currentTimeMillis();

									loggerImpl.out(dbgStr+"Total time taken : "+(after-before)+" ms ",1);
									break;
			}
		}

		return vb;
	}
	 }
