/*
 * Wraps SnmpServer as a bean that sends GET, GETNEXT, GETBULK, SET, trap, notification and inform
 * requests to one target, and walks tables with repeated GETNEXT. Most request methods read the
 * shared oidList field and call getSNMPResponse with a PDU type byte. They then copy the response
 * bindings into arrays, often replacing oidList and varList, and pass the response to genEvent.
 * String-returning variants are built on the varbind variants and format values through mibOps, so
 * MIBs should be loaded and an OID set before a call. Failures usually set errorCode and error and
 * return null, while set paths throw DataException.
 */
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
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.utils.SnmpUtils;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import java.net.InetAddress;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import com.adventnet.afp.log.LogException;
import com.adventnet.afp.log.LoggerProperties;
import com.adventnet.utils.LogInterface;
import com.adventnet.utils.LogManager;
import java.beans.PropertyChangeEvent;

/**
 * The SnmpTarget extends from SnmpServer
 * It has all the properties of SnmpServer.
 * The MibLoadingOperations are performed here.
 */
	public class SnmpTarget extends SnmpServer implements VetoableChangeListener,CustomizerTemplate{

	/**
	 * Module list last requested through loadMibs or setMibModules; updateMibs reloads from this
	 * field, while getMibModules reports what mibOps has actually loaded instead.
	 */
	String mibModules = "";

	Vector debugListeners;
	/**
	 * Prefix put in front of every log message; addLogClient(LoggerProperties) builds it from
	 * printStr, and until then it is null, which StringBuffer.append and string concatenation both
	 * write as the text "null".
	 */
	private String logString = null;

	/**
	 * public constructor
	 * @param session
	 * @param mibs
	 */
	public SnmpTarget(SnmpSession session, MibOperations mibs){
		// Every constructor only forwards to the matching SnmpServer constructor; session, MIB
		// operations, port, community and listener lists are set up there, and this class adds no
		// initialisation of its own.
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
		// Takes a list of target strings and a netmask string; both go to SnmpServer unchanged.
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
		// The method name is appended to logString so each message from this call can be told
		// apart in a shared log.
		String dbgStr = new StringBuffer().append(logString).append("loadMibs(String ) : ").toString();
		long before=0,after=0;

		// Logging runs only when a log client is registered (clientID non-zero) and logFlag is on;
		// the logging type is read again on every call, so a change in the logger applies from the
		// next request on. Type 2 writes arguments and results, type 3 only elapsed milliseconds.
		if (clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
			switch (logType){
				case 2 : loggerImpl.out(dbgStr+"Mibs : "+moduleNames,1);
									break;
				// before stays 0 for every type but 3, and the elapsed time is only computed and
				// written in the type 3 branches, so no bogus duration is logged for other types.
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// With an applet the applet-aware loader of mibOps is used, otherwise the plain one; both
		// receive the same module string unchanged.
		if (applet!=null) {
			mibOps.loadMibModules(applet, moduleNames);
		}
		else {
			mibOps.loadMibModules(moduleNames);
		}
		// Recorded only after loading returns, because a MibException or IOException propagates
		// before this line and leaves the previous value in place.
		mibModules=moduleNames;

		// logType was stored in the same guarded block on entry, so these branches use the type
		// that was current when the call began.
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

		// All request work happens in snmpGetVariableBinding: the empty-OID check, the GET itself,
		// storing the value into varList and firing genEvent. This method only turns the result
		// into text.
		SnmpVarBind vb = snmpGetVariableBinding();
		// A null binding means either that no OID was set, in which case errorCode 21 was
		// recorded, or that no response arrived; callers tell these apart through getErrorCode and
		// getErrorString.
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
		    // Formats the value through mibOps together with the OID that came back in the
		    // binding, so the MIB definition of that OID decides how the value is written.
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

		// Same single-binding GET as snmpGet(), returning the value object instead of text; only
		// the first binding of the response is considered.
		SnmpVarBind vb = snmpGetVariableBinding();
		if (vb != null){
			// The returned variable may be null when the first response binding carries no value,
			// so callers need to check it even on success.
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
		// Reset at the start of each request so getUserErrorCode reports 0 unless something during
		// this call records a different user error.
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

		// oidList must hold at least one OID; otherwise errorCode 21 and its message from
		// ErrorMessages are stored and nothing is sent. The same guard and code appear in every
		// request method that reads oidList.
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

		// This method does not set errorCode when the response is null, so whatever code is
		// present afterwards comes from the request layer or is left from an earlier call. (byte)
		// -96 equals 0xa0, the SNMPGET constant declared further down.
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
		// Only binding 0 is read, even when oidList holds several OIDs; snmpGetVariableBindings
		// returns all of them.
		SnmpVarBind vb = resp.getVariableBinding(0);
		// varList is created on demand; an existing longer array is kept and only slot 0 is
		// overwritten, so its other slots still hold values from earlier requests. A GET does not
		// change oidList.
		if (varList==null)
			varList = new SnmpVar[1];
		varList[0] = vb.getVariable();
		// The response goes to genEvent only after varList is updated, so anything reached from
		// there already sees the new value.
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
		// Reset so that getUserErrorCode reflects only this call.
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

		// A null argument is handled like an empty oidList: errorCode 21 is stored and nothing is
		// sent.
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

		// The OID is wrapped in a one-element array and sent directly, leaving the oidList and
		// varList fields untouched, so a single OID can be read without disturbing the bean's
		// configured list.
		SnmpOID[] oids = new SnmpOID[1];
		oids[0] = varID;

		// The null argument is the value list, which a GET does not need; (byte) -96 is SNMPGET.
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

		// Takes the first binding of the response; genEvent still receives the whole PDU.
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
				// Type 2 logging joins the OIDs with single spaces before the request is sent.
				case 2 : StringBuffer oids = new StringBuffer(oidList[0].toString());
									for (int i=1;i<oidList.length;i++)
										oids.append(" "+oidList[i].toString());
									loggerImpl.out(dbgStr+"OIDList : "+oids,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

		// snmpGetVariableBindings sends one GET for every OID and replaces oidList and varList
		// with the response contents.
		SnmpVarBind vb[] = snmpGetVariableBindings();
		if (vb != null){
			// The result has one slot per returned binding, in response order, so its length
			// follows the response rather than the request.
			String[] ret = new String[vb.length];
			for (int i = 0; i < vb.length; i++)
			 {
				// A null binding or a binding without a value leaves its slot null so that
				// positions still match the response; for example three bindings whose second has
				// no value give {v0, null, v2}.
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
			// Same shape as snmpGetList but returns the raw variables without MIB formatting; a
			// null binding maps to a null entry at the same index.
			SnmpVar[] ret = new SnmpVar[vb.length];
			for (int i = 0; i < vb.length; i++)
			 {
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
				// Type 2 logging lists the requested OIDs separated by spaces.
				case 2 : StringBuffer oids = new StringBuffer(oidList[0].toString());
									for (int i=1;i<oidList.length;i++)
										oids.append(" "+oidList[i].toString());
									loggerImpl.out(dbgStr+"OIDList : "+oids,1);
									break;
				case 3 : before = System.currentTimeMillis();
									break;
			}
		}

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
		// (byte) -96 is SNMPGET; every OID in oidList goes into this single request.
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
		// The three arrays are sized from the response, not the request, so after this call
		// oidList and varList describe exactly what the agent returned, in that order.
		SnmpVarBind[] vb = new SnmpVarBind[(resp.getVariableBindings()).size()];
		varList = new SnmpVar[(resp.getVariableBindings()).size()];
		oidList = new SnmpOID[resp.getVariableBindings().size()];
		int count=0;
		// Vector elements enumerate in index order, which keeps vb[k], oidList[k] and varList[k]
		// aligned for every k.
		for(Enumeration vbs= (resp.getVariableBindings()).elements(); vbs.hasMoreElements(); )
		   {
			vb[count] = (SnmpVarBind)vbs.nextElement();
			oidList[count] = vb[count].getObjectID();
			varList[count] = vb[count].getVariable();
			count++;
		   }
		// The event is fired only after oidList and varList hold the response, so listeners see
		// the updated state.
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
	 


	/**
	 * GET for the OIDs passed in rather than oidList; the response values are returned and neither
	 * oidList nor varList is changed.
	 */
	public SnmpVar[] snmpGetList(SnmpOID[] oids)
	{
		//LOG
		String logMethodName=logString+"snmpGetList(SnmpOID[]) : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError="No Error";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	//LOG
						// OID text is built only for a non-empty argument, so an empty or null
						// array logs nothing at entry and is reported by the else branch further
						// down.
						if((oids!=null) && (oids.length > 0))
						{
							StringBuffer sbufOIDs=new StringBuffer(oids[0].toString());
							for(int i=1;i<oids.length;i++)
								sbufOIDs.append(oids[i].toString());	
							loggerImpl.out(logMethodName+" OIDs : "+sbufOIDs.toString(),1);
						}
						break;
				case 3:	//LOG
						lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		if((oids!=null) && (oids.length > 0))
		{	
			// (byte) -96 is SNMPGET; the null is the value list, which a GET does not use.
			SnmpPDU response=this.getSNMPResponse(oids,null,(byte)-96);
			if(response==null)
			{
				//LOG
				if((clientID!=0) && (logFlag==true))
				{
					switch(logType)
					{
						case 1:	break;
						case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
								break;
						case 3:	lEnd=System.currentTimeMillis();
								loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);
								break;
					}
				}
				//LOG
				return null;
			}
			// Sized from the response count; vb is kept only as a local copy and the values alone
			// are returned.
			SnmpVar[] vars=new SnmpVar[response.getVariableBindings().size()];
			SnmpVarBind vb[]=new SnmpVarBind[vars.length];
			Enumeration ssVarBind=(response.getVariableBindings()).elements();
			int index=0;
			while(ssVarBind.hasMoreElements())
			{
				vb[index]=(SnmpVarBind)ssVarBind.nextElement();
				// A null binding yields a null value at its index so that positions still match
				// the response.
				if(vb[index] == null)
					vars[index]=null;
				else
					vars[index]=vb[index].getVariable();
				index++;
				
			}
			// The full response PDU is still passed to genEvent even though oidList is not
			// updated.
			this.genEvent(response);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	//LOG
							StringBuffer sbufVars=new StringBuffer(vars[0].toString());
							for(int j=1;j<vars.length;j++)
								sbufVars.append(" "+vars[j].toString());
							loggerImpl.out(logMethodName+"Returning : "+sbufVars.toString(),1);			
							break;
					case 3:	//LOG
							lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return vars;
		}
		else
		{
			// Empty or null argument: code 21 is stored and null is returned without sending
			// anything.
			errorCode=21;
			error=ErrorMessages.getErrorString(errorCode);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : OID not specified",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	
	public String snmpGetNext()
	{
		//LOG
		String logMethodName=logString+"snmpGetNext() : ";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	loggerImpl.out(logMethodName,1);
						break;
				case 3:	lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		SnmpVarBind vb=snmpGetNextVariableBinding();
		// A null binding means either no OID was set or no response arrived;
		// snmpGetNextVariableBinding records code 21 for the first case.
		if(vb==null)
		{
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
		SnmpVar var=vb.getVariable();
		if(var!=null)
		{
			// Formatted with the OID the agent returned, which for GETNEXT is the following object
			// and not the one requested.
			String varString=mibOps.toString(var,vb.getObjectID());
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning : "+varString,1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return varString;
		}
		else
		{
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : null in the value field of the varbind",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	
	public SnmpVar snmpGetNextVariable()
	{
		//LOG
		String logMethodName=logString+"snmpGetNextVariable() : ";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	loggerImpl.out(logMethodName,1);
						break;
				case 3:	lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		SnmpVarBind vb=snmpGetNextVariableBinding();
		// The variable is taken from the first response binding; oidList[0] has already been moved
		// to that binding's OID.
		if(vb!=null)
		{
			SnmpVar var=vb.getVariable();
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning : "+var.toString(),1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return var;
		}
		else
		{
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	
	public SnmpVarBind snmpGetNextVariableBinding()
	{
		//LOG
		String logMethodName=logString+"snmpGetNextVariableBinding() : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError="No Error";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	loggerImpl.out(logMethodName,1);
						break;
				case 3:	lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		if((oidList != null) && (oidList.length > 0))
		{
			// (byte) -95 equals 0xa1, the SNMPGETNEXT constant declared further down.
			SnmpPDU response=getSNMPResponse((byte)-95);
			if(response==null)
			{
				//LOG
				if((clientID!=0) && (logFlag==true))
				{
					switch(logType)
					{
						case 1:	break;
						case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
								break;
						case 3:	lEnd=System.currentTimeMillis();
								loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
								break;
					}
				}
				//LOG
				return null;
			}
			// Only the first binding of the response is used.
			SnmpVarBind vb=response.getVariableBinding(0);
			oidList[0]=vb.getObjectID();
			// varList is created on demand and only slot 0 is overwritten, as in the GET path.
			if(varList==null)
				varList=new SnmpVar[1];
			varList[0]=vb.getVariable();
			this.genEvent(response);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning : "+vb.toString(),1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return vb;
		}
		else
		{
			errorCode=21;
			error=ErrorMessages.getErrorString(errorCode);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : OID not specified",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}

	public SnmpVar snmpGetNext(SnmpOID oid)
	{
		//LOG
		String logMethodName=logString+"snmpGetNext(SnmpOID) : ";
		userError="No Error";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	loggerImpl.out(logMethodName+" OID : "+oid,1);
						break;
				case 3:	lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		if(oid!=null)
		{
			// GETNEXT for the given OID only; oidList is not advanced, so two calls with the same
			// OID return the same next object.
			SnmpPDU response=getSNMPResponse(new SnmpOID[]{oid},null,(byte)-95);
			if(response==null)
			{
				//LOG
				if((clientID!=0) && (logFlag==true))
				{
					switch(logType)
					{
						case 1:	break;
						case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
								break;
						case 3:	lEnd=System.currentTimeMillis();
								loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
								break;
					}
				}
				//LOG
				return null;
			}
			// Value of the first response binding; the OID it belongs to is not returned here.
			SnmpVar var=(response.getVariableBinding(0)).getVariable();
			this.genEvent(response);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning : "+var.toString(),1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return var;
		}
		else
		{
			errorCode=21;
			error=ErrorMessages.getErrorString(errorCode);
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : OID not specified",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	
	public String[] snmpGetNextList()
	{
		//LOG
		String logMethodName=logString+"snmpGetNextList(SnmpOID[]) : ";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	//LOG
						// OID text is built only when oidList exists; the entries are appended
						// without separators.
						if(oidList!=null)
						{
							StringBuffer sbufOIDs=new StringBuffer(oidList[0].toString());
							for(int i=1;i<oidList.length;i++)
								sbufOIDs.append(oidList[i].toString());	
							loggerImpl.out(logMethodName+" OIDs : "+sbufOIDs.toString(),1);
						}
						break;
				case 3:	//LOG
						lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		SnmpVarBind[] vb=this.snmpGetNextVariableBindings();
		// snmpGetNextVariableBindings advances every entry of oidList to the OIDs in the response,
		// so calling this method again continues the walk.
		if(vb!=null)
		{
			// One text slot per returned binding; null bindings and null values leave null at
			// their index.
			String[] varBind=new String[vb.length];
			for(int i=0;i<vb.length;i++)
			{
				if(vb[i]!=null)
				{
					SnmpVar var=vb[i].getVariable();
					if(var!=null)
						varBind[i]=mibOps.toString(var,vb[i].getObjectID());
				}
			}
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	//LOG
							StringBuffer sbufVarBind=new StringBuffer(varBind[0]);
							for(int j=1;j<varBind.length;j++)
								sbufVarBind.append(" "+varBind[j]);
							loggerImpl.out(logMethodName+"Returning : "+sbufVarBind.toString(),1);			
							break;
					case 3:	//LOG
							lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return varBind;
		}
		else
		{
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	
	public SnmpVar[] snmpGetNextVariables()
	{
		//LOG
		String logMethodName=logString+"snmpGetNextVariables() : ";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	//LOG
						if(oidList!=null)
						{
							StringBuffer sbufOIDs=new StringBuffer(oidList[0].toString());
							for(int i=1;i<oidList.length;i++)
								sbufOIDs.append(oidList[i]);	
							loggerImpl.out(logMethodName+" OIDs : "+sbufOIDs.toString(),1);
						}
						break;
				case 3:	//LOG
						lStart=System.currentTimeMillis();
						break;
			}
		}
		//LOG
		SnmpVarBind[] vb=this.snmpGetNextVariableBindings();
		// Same as snmpGetNextList but returns the raw variables; null bindings give null entries
		// at the same index.
		if(vb!=null)
		{
			SnmpVar[] vars=new SnmpVar[vb.length];
			for(int i=0;i<vb.length;i++)
			{
				if(vb[i] == null)
					vars[i]=null;
				else
					vars[i]=vb[i].getVariable();
			}
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	//LOG
							StringBuffer sbufVars=new StringBuffer(vars[0].toString());
							for(int j=1;j<vars.length;j++)
								sbufVars.append(" "+vars[j].toString());
							loggerImpl.out(logMethodName+"Returning : "+sbufVars.toString(),1);			
							break;
					case 3:	//LOG
							lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return vars;
		}
		else
		{
			//LOG
			if((clientID!=0) && (logFlag==true))
			{
				switch(logType)
				{
					case 1:	break;
					case 2:	loggerImpl.out(logMethodName+"Returning null : No response received",1);
							break;
					case 3:	lEnd=System.currentTimeMillis();
							loggerImpl.out(logMethodName+"Total time taken : "+(lEnd-lStart)+" ms ",1);				
							break;
				}
			}
			//LOG
			return null;
		}
	}
	/*
	 * This class encapsulates two basic use cases for SNMP protocol.
	 * <br><ul>
	 * <li>A set of SnmpVarBind can be asked to be fetched from a &lt;<i>Host</i>,<i>Port</i>&gt;</li>
	 * <li> A set of SnmpVarBind can be asked to be set on a &lt;<i>Host</i>,<i>Port</i>&gt;</li>
	 * </ul>
	 *
	 * A SnmpVarBind contains an <i>OID</i> and a <i>Value</i>.
	 */

    /**
     * Sends a GETNEXT request for the OIDs in oidList and returns the
     * variable bindings of the response. oidList and varList are replaced
     * by the OIDs and values of the response.
     * Returns null if no OID is set or no response is received.
     */
    public SnmpVarBind [] snmpGetNextVariableBindings()
    {
    	String method = logString+"snmpGetNextVariableBindings() : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			// logging type 2 logs the values, 3 logs the time taken
			switch(logType)
			{
				case 2 : 
						// OID text is built only when oidList exists; the check for an empty list
						// comes after this logging.
						if(oidList != null)
						{
							StringBuffer objValues = new StringBuffer(oidList[0].toString());
							for(int i=1;i<oidList.length;i++)
							{
								objValues.append(oidList[i].toString());
							}
							loggerImpl.out(method+ " OIDs : "+objValues.toString(),1);
						}
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		// Empty or null oidList: code 21 is stored and nothing is sent.
		if(oidList == null || oidList.length <=0)
		{
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}

    	SnmpVarBind [] vars = null;
		SnmpPDU respPDU = null;
		
		
		   // GETNEXT request
		   respPDU = getSNMPResponse((byte) -95);
			
			
			
			// The request above used (byte) -95, SNMPGETNEXT, with every OID of oidList.
			if(respPDU == null)
			{
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2: 
								loggerImpl.out(method+"Returning null : No response received",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return null;
			}
			// The arrays are sized from the response count, not from the number of OIDs requested.
			int num = respPDU.getVariableBindings().size();
			vars = new SnmpVarBind[num];
			// oidList is replaced by the OIDs returned, so the next call continues after them;
			// snmpGetAllVariableBindings relies on this to move forward row by row through a
			// table.
			oidList = new SnmpOID[num];
			varList = new SnmpVar[num];
			int count = 0;
			for(Enumeration e = respPDU.getVariableBindings().elements();e.hasMoreElements();)
			{
				vars[count] = (SnmpVarBind)e.nextElement();
				oidList[count] = vars[count].getObjectID();
				varList[count] = vars[count].getVariable();
				count++;
			}

			
			// Listeners are notified after oidList and varList hold the response.
			genEvent(respPDU);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							StringBuffer objValues = new StringBuffer(vars[0].toString());
							for(int i=1;i<vars.length;i++)
								objValues.append(" ").append(vars[i].toString());
							loggerImpl.out(method+"Returning : "+objValues.toString(),1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return vars;
    }
	/**
	Returns the values of the response to a <i>GetNext</i> request
	for the given OIDs.
	Returns null if no OID is given or no response is received.
    */
    public SnmpVar[] snmpGetNextList(SnmpOID[] oids)
	{
		String method = logString+"snmpGetNextList(SnmpOID[]) : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
		if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						// Only null is checked before logging; an empty array is caught by the
						// guard below.
						if(oids != null)
						{
							StringBuffer objValues = new StringBuffer(oids[0].toString());
							for(int i=1;i<oids.length;i++)
							{
								objValues.append(oids[i].toString());
							}
							loggerImpl.out(method+" OIDs : "+objValues.toString(),1);
						}
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		SnmpPDU pdu = null;
		SnmpVarBind [] vars = null;
		SnmpVar [] retVar = null;
		// Empty or null argument: code 21 is stored and nothing is sent.
		if(oids == null || oids.length <= 0)
		{
			errorCode = 21;
	        error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		
		
		// GETNEXT request
		pdu = getSNMPResponse(oids,null,(byte) -95);
		

		// The request used (byte) -95, SNMPGETNEXT, with the OIDs passed in, so oidList is neither
		// read nor advanced.
		if(pdu == null)
		{
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : No response received",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		// One value slot per returned binding; null bindings map to null values.
		retVar = new SnmpVar[pdu.getVariableBindings().size()];
		vars = new SnmpVarBind[retVar.length];
		int count = 0;
		for(Enumeration e = pdu.getVariableBindings().elements();e.hasMoreElements();)
		{
			vars[count] = (SnmpVarBind)e.nextElement();
			if(vars[count] == null)
				retVar[count] = null;
			else		
				retVar[count] = vars[count].getVariable();
			count++;
		}
		
		
		// The whole response PDU goes to genEvent.
		genEvent(pdu);
		if(clientID != 0 && logFlag)
		{
			switch(logType)
			{
				case 2: 
						StringBuffer objValues = new StringBuffer(retVar[0].toString());
						for(int i=1;i<retVar.length;i++)
							objValues.append(" ").append(retVar[i].toString());
						loggerImpl.out(method+"Returning : "+objValues.toString(),1);
						break;
				case 3 : 
						responseTime = System.currentTimeMillis();
						loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
						break;
			}
		}
		return retVar;
	}

    /**
     * Sets the first OID to the given value, which is converted
     * with the syntax of the OID's MIB node.
     * Returns the value from the response, or null if no response is received.
     */
    public String snmpSet(String value) throws DataException
    {
    	String method = logString+"snmpSet(String) : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+" Value : "+value,1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
    	// Only the first OID of oidList is set; any further entries are ignored by this method.
    	if(oidList != null && oidList[0] != null)
    	{
			SnmpVar var;
			// The MIB node supplies the syntax that turns the text into a typed value, so the
			// module defining the OID must be loaded.
			MibNode node = mibOps.getMibNode(oidList[0]); 
	    	// No node for the OID: code 30 is stored and DataException is thrown before anything
	    	// is sent.
	    	if(node == null)
			{
				errorCode = 30;
        		error = ErrorMessages.getErrorString(errorCode);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 

								loggerImpl.out(method+"Throwing DataException : MibNode unavailable",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				throw new DataException(SnmpUtils.getString("Error : MIB node unavailable for OID."));
			}
			// A node without syntax is not a leaf object and cannot hold a value, so code 31 is
			// stored and DataException is thrown.
			if(node.getSyntax() == null)
			{
				errorCode = 31;
				error = ErrorMessages.getErrorString(errorCode);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 
								loggerImpl.out(method+"Throwing DataException : OID not a leaf node",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				throw new DataException(SnmpUtils.getString("Error : OID not a leaf node "));	
			}
			else
			{
				
				try
				{
					// Converts the text according to the node's syntax; text that the syntax
					// cannot parse raises SnmpException, which the catch below turns into code 32.
					var = node.getSyntax().createVariable(value);
					// checkSetValue rejects a null variable or one whose value is null before
					// anything is sent.
					var = checkSetValue(var);
					// snmpSetVariable stores the value in varList[0], sends the SET and returns
					// the value echoed in the first binding of the response.
					var = snmpSetVariable(var);
					if(var != null)
					{
						// The echoed value is formatted with the syntax of oidList[0], the OID
						// that was set.
						String retValue = mibOps.toString(var,oidList[0]);
						if(clientID != 0 && logFlag)
						{
							switch(logType)
							{
								case 2 : 
									
										loggerImpl.out(method+"Returning : "+retValue,1);
										break;
								case 3 : 
										responseTime = System.currentTimeMillis();
										loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
										break;
							}
						}
						return retValue;
					}	
				}
				catch(SnmpException ex)
				{
					errorCode = 32;
			        error = ErrorMessages.getErrorString(errorCode);
					if(clientID != 0 && logFlag)
					{
						switch(logType)
						{
							case 2: 
									loggerImpl.out(method+"Throwing Exception : Error creating variable",1);
									break;
							case 3 : 
									responseTime = System.currentTimeMillis();
									loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
									break;
						}
					}
					throw new DataException(SnmpUtils.getString("Error : Creating variable."));
				}
			}
			
			// Reached when snmpSetVariable returned null, which happens when no response arrived.
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : No response received",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
    	}
    	else
    	{
			// oidList is null or its first entry is null: code 21 is stored and DataException is
			// thrown.
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Throwing DataException : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified"));
    	}
    }

    /**
     * A variant of the snmpSet(String value) API.
     * This API allows the caller to specify the
     * type of the object to be sent to the remote device.
     */
    public String snmpSet(String value, byte type) throws DataException
    {
    	String method = logString+"snmpSet(String, byte) : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+"Value : "+value+" Type : "+type,1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
        try
        {
            // The caller supplies the type byte, so no MIB node is consulted and the OID does not
            // need to be defined in a loaded module.
            SnmpVar var = SnmpVar.createVariable(value,type);
            var = snmpSetVariable(var);
			if(var != null)
			{
				// snmpSetVariable returns null when oidList is null or empty, so a non-null var
				// here means oidList[0] exists.
				String retValue = mibOps.toString(var,oidList[0]);
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2 : 

								loggerImpl.out(method+"Returning : "+retValue,1);
								break;

						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return retValue;
			}
        }
		catch(SnmpException ex)
		{
			// Creation or send failure becomes code 32 and a DataException.
			errorCode = 32;
			error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Throwing DataException : Errror in creating variable",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			throw new DataException(SnmpUtils.getString("Error : Creating variable."));
		}

		
		// snmpSetVariable returned null: no OID was set or no response arrived.
		if(clientID != 0 && logFlag)
		{
			switch(logType)
			{
				case 2: 
						loggerImpl.out(method+"Returning null : No response received",1);	
						break;
				case 3 : 
						responseTime = System.currentTimeMillis();
						loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);	
						break;
			}
		}
		return null;
    }

    /**
     * A variant of the snmpSet API.
     * This API allows the caller to specify the
     * variable type of the varable to be sent to the remote agent.
     */
    public SnmpVar snmpSetVariable(SnmpVar var) throws DataException
    {
    	String method = logString+"snmpSetVariable(SnmpVar) : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long requestTime = 0, responseTime = 0;
    	if(clientID != 0 && logFlag)
		{
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 : 
						loggerImpl.out(method+var.toString(),1);
						break;
				case 3 : 
						requestTime = System.currentTimeMillis();
						break;
			}
		}
		// Without an OID the value has nothing to go with; code 21 is stored and null is returned
		// instead of throwing.
		if(oidList == null || oidList.length <= 0)
		{
			errorCode = 21;
        	error = ErrorMessages.getErrorString(errorCode);
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning null : OID not specified",1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
			return null;
		}
		
            // varList is created on demand; only slot 0 is written below, so slots of a longer
            // array keep earlier values.
            if(varList == null || varList.length == 0)
            {
                varList = new SnmpVar[1];
            }
            
            // Checked here again because callers such as snmpSet(String, byte) pass values that
            // have not been checked yet.
            var = checkSetValue(var);
            // The value is stored in the varList field before the request because the call below
            // receives only the PDU type; slot 0 pairs with oidList[0].
            varList[0] = var;
            // SET request
            SnmpPDU pdu = getSNMPResponse((byte) -93);
            // The request above used (byte) -93, which equals 0xa3, the SNMPSET constant.
            if(pdu == null)
			{
				if(clientID != 0 && logFlag)
				{
					switch(logType)
					{
						case 2: 
								loggerImpl.out(method+"Returning null : No response received",1);
								break;
						case 3 : 
								responseTime = System.currentTimeMillis();
								loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
								break;
					}
				}
				return null;
			}
            // Only the first response binding is read for the returned value.
            SnmpVarBind varBind = pdu.getVariableBinding(0);
            
			
			// Listeners get the whole response before the value is returned.
			genEvent(pdu);
            SnmpVar varOut = varBind.getVariable();
			if(clientID != 0 && logFlag)
			{
				switch(logType)
				{
					case 2: 
							loggerImpl.out(method+"Returning : "+varOut.toString(),1);
							break;
					case 3 : 
							responseTime = System.currentTimeMillis();
							loggerImpl.out(method+"Total time taken : "+(responseTime-requestTime)+" ms ",1);
							break;
				}
			}
				return varOut;
    }



	
	/**
	 * Sends one SET pairing each OID in oidList with the value at the same index and returns the
	 * response bindings; snmpSetVariables sends the same request and returns only the values.
	 */
	public SnmpVarBind[] snmpSetVariableList ( SnmpVar[] var ) throws DataException
	{
		String logStr = logString + "snmpSet(String) : ";
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					// Values are logged only when the array is not null; they are appended without
					// separators.
					if ( var != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( var[0].toString() );
						for( int i=1;i<var.length;i++) {
							tempBuffer.append( var[i].toString()  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		// Each value is checked first, so a null entry or one with a null value throws
		// DataException before anything is stored or sent; checked values are written back into
		// the caller's array.
		for( int x=0;x<var.length;x++)
		{
			var[x] = checkSetValue ( var[x] );
		}

		// The field now refers to the caller's array itself, so later changes the caller makes to
		// that array alter what a following request sends; varList is replaced even if the OID
		// check below fails.
		this.varList = var;

		// No OIDs to pair with the values: code 21 is stored and null is returned.
		if (this.oidList == null || this.oidList.length <=0)
		{
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
		                loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		// (byte) -93 is SNMPSET.
		SnmpPDU pdu = getSNMPResponse ( (byte) -93 );
		if ( pdu == null ) {
			if ( clientID != 0 && logFlag  ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : No response received", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		Vector  	varbind=pdu.getVariableBindings();

		int len = varbind.size();
		// A response with no bindings stores code 24 and returns null.
		if ( len <= 0 )
		{
			this.errorCode = 24;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : Empty varbind", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		// Bindings and their values are collected in response order.
		SnmpVarBind varbindlist[] = new SnmpVarBind[len];
		SnmpVar response[] = new SnmpVar[len];

		int i = 0;

		for( Enumeration vbEnum=pdu.getVariableBindings().elements();vbEnum.hasMoreElements();)
		{
			varbindlist[i] = ( ( SnmpVarBind ) vbEnum.nextElement() );
			response[i] = varbindlist[i].getVariable();
			i++;
		}
		// Listeners are notified only after every binding has been read.
		this.genEvent(pdu);
		if ( clientID != 0  && this.logFlag) {
			switch(logType){
				case 2:
					StringBuffer tempBuffer = new StringBuffer(response[0].toString() );
					for ( int j=1;j<response.length;j++)
						tempBuffer.append(" ").append( response[j].toString() );
					loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                   loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
		return varbindlist;
	}

	/**
	 * Converts each string with the MIB syntax of the OID at the same index in oidList, sends them
	 * in one SET and returns the echoed values as text.
	 */
	public String[] snmpSetList(String[] valuelist) throws DataException
	{
		String logStr = logString + "snmpSetList(String[]) : ";
		// Reset so that getUserErrorCode reflects only this call.
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					if ( valuelist != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( valuelist[0] );
						for( int i=1;i<valuelist.length;i++) {
							tempBuffer.append( " " ).append( valuelist[i]  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		// A null list stores code 33 and throws instead of returning null.
		if (valuelist == null)
		{
			this.errorCode = 33;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Throwing DataException : Illegal Argument(s)", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			throw new DataException( SnmpUtils.getString( "Error : Illegal Argument(s)" ) );
		}

		// One typed value per input string, filled in index order.
		SnmpVar varlist[] = new SnmpVar[valuelist.length];

		// Precondition: oidList must hold at least valuelist.length entries, because entry i is
		// read for value i and a shorter array raises ArrayIndexOutOfBoundsException.
		if ( this.oidList != null )
		{
			for( int i=0;i <  valuelist.length ;i++)
			{
				// A null OID at this index stores code 21 and throws; entries converted before it
				// are discarded.
				if ( this.oidList == null || this.oidList[i] == null )
				{
					this.errorCode = 21;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : OID not specified", 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : OID not specified" ) + this.oidList[i]  );
				}
				// The node gives the syntax used to parse the string for this OID.
				MibNode mnode = this.mibOps.getMibNode( this.oidList[i] );

				// No MIB node: code 30 and DataException naming the OID.
				if ( mnode == null )
				{
					this.errorCode = 30;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : MIB node not available for OID : " + this.oidList[i], 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : MIB node unavailable for OID." ) + this.oidList[i]  );
				}

				// Not a leaf: code 31 and DataException naming the OID.
				if ( mnode.getSyntax() == null )
				{
					this.errorCode = 31;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : OID not a leaf node : " + this.oidList[i], 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : OID not a leaf node." ) + this.oidList[i]  );
				}
				try
				{
					// Parsing and the null check happen together; a parse failure becomes code 32
					// and DataException.
					varlist[i] = checkSetValue ( mnode.getSyntax().createVariable( valuelist[i] ) );
				}
				catch(SnmpException snmpe)
				{
					this.errorCode = 32;
					this.error = ErrorMessages.getErrorString(errorCode);
					if ( clientID != 0 && logFlag ) {
						switch(logType){
							case 2:
								loggerImpl.out(logStr  + "Throwing DataException : Error creating variable" , 1);
								break;
							case 3:
								endTime = System.currentTimeMillis() ;
		                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
								break;
						}
					}
					throw new DataException ( SnmpUtils.getString( "Error : Creating variable." ) );
				}
			}
		}
		else
		{
			// Unlike the checks inside the loop, a missing oidList returns null instead of
			// throwing.
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}

		// snmpSetVariables checks each value again and sends a single SET; it leaves oidList
		// unchanged, so index j below still matches the OID each value was created for.
		SnmpVar responseList[] = snmpSetVariables ( varlist );
		if ( responseList != null ) {
			// One text slot per returned value; null values leave null.
			String response[] = new String[responseList.length];
			for ( int j=0;j<responseList.length;j++)
			{
				if ( responseList[j] != null && responseList[j] != null )
					response[j] = mibOps.toString ( responseList[j] , this.oidList[j] );
			}
			if ( clientID != 0  && this.logFlag) {
				switch(logType){
					case 2:
						StringBuffer tempBuffer = new StringBuffer( response[0] );
						for ( int j=1;j<response.length;j++)
							tempBuffer.append(" ").append(response[j]);
						loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                       loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return response;
		}
		else
		{
			// error holds the message stored by snmpSetVariables when it returned null, such as
			// code 21 or 24.
			if ( clientID != 0 && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : " + error, 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                       loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
	}

	/**
	 * Same request as snmpSetVariableList, returning the value of each response binding instead of
	 * the bindings.
	 */
	public SnmpVar[] snmpSetVariables ( SnmpVar[] var ) throws DataException
	{
		String logStr = logString + "snmpSet(String) : ";
		// Reset so that getUserErrorCode reflects only this call.
		this.userError = "No Error";

		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					if ( var != null )
					{
						StringBuffer  tempBuffer = new StringBuffer ( var[0].toString() );
						for( int i=1;i<var.length;i++) {
							tempBuffer.append( var[i].toString()  );
						}
						loggerImpl.out(logStr  + "Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}

		// Values are checked in place before any state changes; a bad entry throws DataException.
		for( int x=0;x<var.length;x++)
		{
			var[x] = checkSetValue ( var[x] );
		}

		// varList refers to the caller's array from here on, as in snmpSetVariableList.
		this.varList = var;

		// No OIDs: code 21 and null.
		if (this.oidList == null || this.oidList.length <=0)
		{
			this.errorCode = 21;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : OID not specified", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		// (byte) -93 is SNMPSET.
		SnmpPDU pdu = getSNMPResponse ( (byte) -93 );
		if ( pdu == null ) {
			if ( clientID != 0 && logFlag  ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : No response received", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		Vector  	varbind=pdu.getVariableBindings();

		int len = varbind.size();
		// A response without bindings stores code 24 and returns null.
		if ( len <= 0 )
		{
			this.errorCode = 24;
			this.error = ErrorMessages.getErrorString(errorCode);
			if ( clientID != 0  && logFlag ) {
				switch(logType){
					case 2:
						loggerImpl.out(logStr  + "Returning null : Empty varbind", 1);
						break;
					case 3:
						endTime = System.currentTimeMillis() ;
                      loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
						break;
				}
			}
			return null;
		}
		SnmpVarBind varbindlist[] = new SnmpVarBind[len];
		SnmpVar response[] = new SnmpVar[len];

		int i = 0;

		// Values are collected in response order, so index j matches oidList[j] when the agent
		// answers in request order.
		for( Enumeration vbEnum=pdu.getVariableBindings().elements();vbEnum.hasMoreElements();)
		{
			varbindlist[i] = ( ( SnmpVarBind ) vbEnum.nextElement() );
			response[i] = varbindlist[i].getVariable();
			i++;
		}
		this.genEvent(pdu);
		if ( clientID != 0  && this.logFlag) {
			switch(logType){
				case 2:
					StringBuffer tempBuffer = new StringBuffer(response[0].toString() );
					for ( int j=1;j<response.length;j++)
						tempBuffer.append(" ").append( response[j].toString() );
					loggerImpl.out(logStr  + "Returning : " + tempBuffer.toString(), 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                   loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
		return response;
	}

	/**
	 * Passes a variable through only when both it and its value are non-null; otherwise throws
	 * DataException with the variable-creation message. Every set path runs its values through
	 * here before they reach varList.
	 */
	private SnmpVar checkSetValue ( SnmpVar var ) throws DataException
	{
		if ( var != null && var.toValue() != null ) return var;
		else throw new DataException ( SnmpUtils.getString( "Error : Creating variable." ) );
	}

	public void snmpSendTrap( String enterPrise, String agent, int genericTrap, int specificTrap,long days, String[] values)throws DataException
	{
		String logStr = logString + "snmpSendTrap(String, String, int, int, long, String[]) : ";
		long startTime = 0;
		long endTime = 0;
		if ( clientID != 0 && logFlag  ) {
			logType = this.loggerImpl.getLoggingType();
			switch(logType){
				case 2:
					// Values are logged only when there is at least one.
					if ( values != null && values.length > 0  )
					{
						StringBuffer  tempBuffer = new StringBuffer ( values[0] );
						for( int j=1;j<values.length;j++) {
							tempBuffer.append( " ").append( values[j]  );
						}
						loggerImpl.out(logStr  + "Enterprise : " + enterPrise + " AgentHost : " + agent  + " GenericType : " + genericTrap + " SpecificType : " + specificTrap
							+ " UpTime : " + days + " Values : " + tempBuffer.toString(), 1);
					}
					break;
				case 3:
					startTime = System.currentTimeMillis() ;
					break;
			}
		}
		// Each string is converted with the MIB syntax of the oidList entry at the same index, so
		// oidList must name the trap's variables before this call; a null array yields null.
		SnmpVar tempvar[] = getSnmpVariables ( values );

		// The enterprise, given as a name or dotted string, is resolved through mibOps; the
		// SnmpOID overload builds and sends the trap.
		this.snmpSendTrap( mibOps.getSnmpOID ( enterPrise ) , agent, genericTrap, specificTrap, days, tempvar);

		if ( clientID != 0  && logFlag ) {
			switch(logType){
				case 2:
					loggerImpl.out(logStr + "Returning", 1);
					break;
				case 3:
					endTime = System.currentTimeMillis() ;
                  loggerImpl.out(logStr + "Total time taken : " + ( endTime-startTime ) + " ms ", 1);
					break;
			}
		}
	}

	/*
	 * The SnmpTarget bean provides methods to send SNMPv1/SNMPv2c/SNMPv3 requests 
	 * to a target SnmpAgent.
	 */



	/**
	 * Sends a trap to the specified Manager: a V1 trap for SNMP V1,
	 * otherwise a V2 trap built from the V1 trap fields
	 */
	public void snmpSendTrap (SnmpOID oid, String agentHost, 
				int generic, int specific, 
	    			long timeTicks, SnmpVar[] vars)throws DataException{	
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendTrap(SnmpOID, String, int, " 
			+ "int, long, SnmpVar[]) : " ; 
		// Only used by the type 3 timing branches.
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				// Type 2 logging runs only when there are variables to list.
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=1;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "Enterprise : " + oid.toString() + 
						" AgentHost : " + agentHost + " GenericType : " +  
						generic + " SpecificType : " + specific + " UpTime : " + 
						timeTicks + " Values : " + suser.toString() , 
						1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Filled below with a V1 or V2 trap PDU depending on the version.
		SnmpPDU reqPDU = null;
		// Index at which the caller's bindings start: 0 for a V1 trap, 2 after the uptime and
		// trap-OID bindings otherwise.
		int offset=0;
		// variable bindings and SnmpOID's for UpTime, SnmpTrapOID and 
		// SnmpTrapEnterpprise
		SnmpVarBind[] vbs = null;	
		Object res = null;	
		// Only VERSION1 gets a V1 trap PDU; VERSION2C, VERSION3 and any other version value send a
		// V2 trap.
		if (getSnmpVersion() == VERSION1) {
			reqPDU = getPdu(SNMPTRAP);
		} else {
			reqPDU = getPdu(SNMPV2TRAP);
		}
		// Without a PDU the method returns at once, sending nothing and skipping the closing log.
		if (reqPDU == null)
			return;
		// Under VERSION3 the user name comes from principal, turned into bytes with the platform
		// default charset.
		if (getSnmpVersion() == VERSION3) {
			reqPDU.setUserName(principal.getBytes());
		}
		// if version is 1 - send V1 Trap
		if (getSnmpVersion() == VERSION1) {
			// A V1 trap carries enterprise, agent address, generic type, specific type and uptime
			// in its header rather than in bindings.
			reqPDU.setEnterprise(oid);
			// A host name that cannot be resolved is only logged; the trap is still sent without
			// the agent address being set here.
			try {
				reqPDU.setAgentAddress(InetAddress.getByName(agentHost));
			} catch (Exception e) {
				logErrorMessage(SnmpUtils.getString(
				"Cannot set agent address in trap. ")+" "+e); 
			}
			reqPDU.setTrapType(generic);
			reqPDU.setSpecificType(specific);
			reqPDU.setUpTime(timeTicks);
		} else {
			// Otherwise convert generic trap to V2 Trap OIDs
			// returns variable bindings with the following OIDs
			// upTime, snmpTrapOID and snmpTrapEnterprise
			vbs = getV1TrapOids(oid, generic, specific, timeTicks);
			// getV1TrapOids returns three bindings: uptime, trap OID and enterprise. The first two
			// lead the PDU and the third is appended after the caller's bindings.
			reqPDU.addVariableBinding(vbs[0]);
			reqPDU.addVariableBinding(vbs[1]);
			offset = 2;
		}

		// One binding per pair of oidList[i] and vars[i], stopping at the shorter array; for
		// example 3 OIDs and 2 values give 2 bindings. addNull appends the OID with an empty value
		// and setVariable fills it at index i+offset.
		if ( (oidList!=null) && (oidList.length > 0) ){
			if (vars != null && (vars.length > 0)) {
				for(int i=0;i<oidList.length && (vars.length > i);i++) {
					reqPDU.addNull(oidList[i]);
					reqPDU.setVariable(i+offset,vars[i]);
				}
				// The enterprise binding is appended only when caller values were present, so a V2
				// trap without values carries just uptime and trap OID.
				if (getSnmpVersion() > VERSION1) {
					reqPDU.addVariableBinding(vbs[2]);
				}
			}
		}
		// getSNMPResponse sends the trap; whatever it returns is not used.
		getSNMPResponse(reqPDU);
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	}
	
	/**
	 * Converts a V1 trap OID, generic type, specific type and UpTime into
	 * the V2 trap variable bindings
	 */
	SnmpVarBind[] getV1TrapOids(SnmpOID oid,int generic,int specific,long time)throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "getV1TrapOids(SnmpOID, int, int, long) : " ; 
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Enterprise : " + oid.toString() +  
					" GenericType : " + generic + " SpecificType : " + specific +
					" UpTime : " + time , 2) ; 
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Fixed order of the result: uptime, trap OID, enterprise; snmpSendTrap depends on these
		// positions.
		SnmpVarBind[] vbs = new SnmpVarBind[3];
		// upTime holds the same numbers that processNotificationToSend labels sysUpTime; the time
		// value is wrapped as SnmpTimeticks.
		SnmpOID so = new SnmpOID(upTime);
		SnmpVarBind upvb = new SnmpVarBind(so,new SnmpTimeticks(time));
		int[] tid;
		SnmpVarBind tvb, etvb;
		int[] eoid;
		// The enterprise OID as plain integers, needed to build the enterprise-specific trap OID.
		eoid = oid.toIntArray();
		// Generic type 6 gives the trap OID enterprise + 0 + specific; for example enterprise
		// 1.2.3 and specific 7 give 1.2.3.0.7.
		if ( generic == 6) {
			tid = new int[eoid.length+2];
			System.arraycopy(eoid,0,tid,0,eoid.length);
			tid[eoid.length]=0;
			tid[eoid.length+1]=specific;
		} else {
			// Any other generic value must be 0 through 5 so that it indexes one of the six rows
			// of genericTraps; anything else stores code 34 and throws.
			if ( generic >= 6 || generic < 0) 	{
				errorCode = 34;
				error = ErrorMessages.getErrorString(errorCode);
				// Prints the log for the end of the method based on the log flag
				if ( ( clientID != 0) && ( logFlag) ) {
					switch (logType) {
					case 2 :
						loggerImpl.out(mname + "Throwing DataException : Invalid Generic Type" , 2) ; 
                                		break ;
					case 3 :
						stopTime = System.currentTimeMillis() ; 
						loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 2) ; 
						break ;  
					default :
						break ; 
					} 	
				}
				throw new DataException(SnmpUtils.getString("Invalid generic type for trap"));
			}
			// Generic type g takes row g; for example generic 2 gives the row ending in 3.
			tid = genericTraps[generic];
		}
		// The trap-OID binding has snmpTrapOid as its OID and the computed trap identifier as its
		// value.
		tvb =  new SnmpVarBind( new SnmpOID(snmpTrapOid),
			new SnmpOID(tid)) ;

		// The enterprise binding carries the enterprise OID itself as its value.
		etvb = new SnmpVarBind ( new SnmpOID ( snmpTrapEnterprise),
			 oid );
		vbs[0] = upvb;
		vbs[1] = tvb;
		vbs[2] = etvb;

		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				StringBuffer suser = new StringBuffer(vbs[0].toString());
				suser.append(" ").append(vbs[1].toString()).append(" ").append(vbs[2].toString());
				loggerImpl.out(mname + "Returning : " + suser.toString() , 2) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 2) ; 
				break ;  
			default :
				break ; 
			} 	
		}

		return vbs;

	}

	/**
	 * Fixed OID arrays for the bindings built in getV1TrapOids and snmpSendNotification;
	 * processNotificationToSend uses local arrays with the same numbers.
	 */
	static final int upTime[] = {1,3,6,1,2,1,1,3,0};
	/**
	 * OID of the binding whose value is the trap or notification identifier.
	 */
	static final int snmpTrapOid[] = {1,3,6,1,6,3,1,1,4,1,0};
	/**
	 * OID of the binding that carries the enterprise in a V1 trap sent as a V2 trap.
	 */
	static int snmpTrapEnterprise[] = {1,3,6,1,6,3,1,1,4,3,0};
	static final int genericTrap[] = {1,3,6,1,6,3,1,1,5};
	/**
	 * Each row is the prefix 1.3.6.1.6.3.1.1.5 followed by g+1 for generic type g, so row 0 ends
	 * in 1 and row 5 ends in 6.
	 */
	static final int genericTraps[][]= {
		{1,3,6,1,6,3,1,1,5,1},
		{1,3,6,1,6,3,1,1,5,2},
		{1,3,6,1,6,3,1,1,5,3},
		{1,3,6,1,6,3,1,1,5,4},
		{1,3,6,1,6,3,1,1,5,5},
		{1,3,6,1,6,3,1,1,5,6}
	};
	
		
	/** 
	*  Sends V2Trap to the specified Manager
	*  param timeTicks UpTime or the Specific time of the Trap message
	*  param snmpTrapOID - Trap OID for the Notification 
	* @param vars - variables pertaining to the notification sent for processing 
	*/
	public void snmpSendNotification ( long timeTicks,SnmpOID snmpTrapOID, SnmpVar[] vars)
		throws DataException{
        // Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendNotification(long, " 
			+ "SnmpOID, SnmpVar[]) : "  ;  
		// Only used by the type 3 timing branches.
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				// Type 2 logging runs only when there are variables to list.
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=0;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID.toString() + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// First binding: uptime as SnmpTimeticks.
		SnmpOID so = new SnmpOID(upTime);
		SnmpVarBind upvb = new SnmpVarBind(so,new SnmpTimeticks(timeTicks));
		// Second binding: the notification's own OID as the value of the trap-OID binding.
		SnmpVarBind tvb = new SnmpVarBind( new SnmpOID(snmpTrapOid), snmpTrapOID);
		// This method uses the V2 trap PDU type for every version.
		SnmpPDU reqPDU = getPdu(SNMPV2TRAP);
		// Without a PDU nothing is sent and the closing log is skipped.
		if (reqPDU == null)
			return;
		// VERSION3 requests carry the principal as the user name.
		if (getSnmpVersion() == VERSION3) {
			reqPDU.setUserName(principal.getBytes());
		}
		reqPDU.addVariableBinding(upvb);
		reqPDU.addVariableBinding(tvb);
		// Caller bindings start at index 2 because uptime and trap OID occupy 0 and 1.
		int offset=2;
		// One binding per pair of oidList[i] and vars[i], up to the shorter array; oidList must
		// name the variables in the same order as vars.
		if ( (oidList!=null) && (oidList.length > 0) ){
			if ( (vars!=null)&&(vars.length > 0) ){
				for(int i=0;i<oidList.length && (vars.length > i);i++) {
					reqPDU.addNull(oidList[i]);
					reqPDU.setVariable(i+offset,vars[i]);
				}
			}
		}
		// Sent with sendSNMPRequest rather than getSNMPResponse and its outcome is not examined,
		// so this method reports no result to the caller.
		sendSNMPRequest(reqPDU);
        // Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	} // end of sendNotification
		
	/**
	*  Sends V2Trap to the specified Manager with string arguments
	* @param timeTicks - UpTime or the Specific Time of the Trap message
	* @param snmpTrapOID - Trap OID for the Notification 
	* @param sVars -  Values of the variables pertaining to the notification
	*/
	public void snmpSendNotification (long timeTicks,String snmpTrapOID,String[] sVars)
		throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendNotification(long, String, String[]) : " ; 
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( sVars !=  null) && ( sVars.length > 0))  {
					StringBuffer suser = new StringBuffer(sVars[0]);
					for(int i=0;i < sVars.length;i++) {
						suser.append(" ").append(sVars[i]);
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Values are converted before the trap OID is checked, so a MIB conversion error is thrown
		// first.
		SnmpVar[] vars = getSnmpVariables(sVars);
		// The trap OID may be given as a name or a dotted string; mibOps resolves it.
		SnmpOID s_snmpTrapOID = mibOps.getSnmpOID(snmpTrapOID);
		// An unresolvable trap OID stores code 21 and throws.
		if (s_snmpTrapOID == null) {
			errorCode = 21 ;  // Invalid OID
			error = ErrorMessages.getErrorString (errorCode) ;  
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					loggerImpl.out(mname + "Throwing DataException : OID not specified" , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified")) ;  
		}
		// The SnmpOID overload builds and sends the V2 trap.
		snmpSendNotification(timeTicks,s_snmpTrapOID,vars);
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
	} // end of sendNotification
	
	/**
	*  Sends an InformRequest to the specified Manager with string arguments
	* @param timeTicks - UpTime or the Specific Time of the Trap message
	* @param snmpTrapOID - Trap OID for the Notification 
	* @param sVars -  Values of the variables pertaining to the notification
 	* @return InformRequest response values from the Manager
	*/
	public String[] snmpSendInformRequest (long timeTicks,String snmpTrapOID,String[] sVars)
		throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendInformRequest(long, String, String[]) : " ; 
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error" ;  
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( sVars !=  null) && ( sVars.length > 0))  {
					StringBuffer suser = new StringBuffer(sVars[0]);
					for(int i=0;i < sVars.length;i++) {
						suser.append(" ").append(sVars[i]);
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID + " Values : " + suser.toString() , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Strings are converted with the MIB syntax of the matching oidList entries.
		SnmpVar[] vars = getSnmpVariables(sVars);
		// The notification OID is resolved by name or dotted form; null means it is unknown.
		SnmpOID s_snmpTrapOID = mibOps.getSnmpOID(snmpTrapOID);
		if (s_snmpTrapOID == null) {
			errorCode = 21 ;  // Invalid OID
			error = ErrorMessages.getErrorString (errorCode) ;  
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					loggerImpl.out(mname + "Throwing DataException : OID not specified" , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			throw new DataException(SnmpUtils.getString("Error : OID not specified")) ;  
		}
		// The SnmpOID overload sends the inform and replaces oidList and varList with the response
		// bindings.
		SnmpVarBind[] vb = snmpSendInformRequest(timeTicks,s_snmpTrapOID,vars);
		if (vb!=null) {
			// One text slot per response binding; null bindings are skipped and leave null.
			String[] rvars = new String[vb.length];
			for(int i=0;i<vb.length;i++) {
				if (vb[i] == null) continue;
				if (vb[i] != null) {
					// The whole binding, OID and value, is formatted through mibOps.
					rvars[i] = mibOps.toString(vb[i]);
				}
			}
			// Prints the log for the end of the method based on the log flag
			if ( ( clientID != 0) && ( logFlag) ) {
				switch (logType) {
				case 2 :
					StringBuffer suser = new StringBuffer(rvars[0]);
					for ( int i = 0 ; i < rvars.length ; i ++ ) {
						suser.append(rvars[i]) ; 
					}   
					loggerImpl.out(mname + "Returning : " + suser.toString() , 1) ; 
                                	break ;
				case 3 :
					stopTime = System.currentTimeMillis() ; 
					loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
					break ;  
				default :
					break ; 
				} 	
			}
			// Null is returned only when the overload returned null, meaning no response or an
			// empty one.
			return rvars;
		}
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning null : Return varbinds is null" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}
		return null;
	} // end of sendInformRequest

	/**
	 * Set only while snmpSendInformAcknowledgement runs; processNotificationToSend reads it to
	 * decide whether a VERSION3 message gets the request's message ID and a USM security entry.
	 */
	boolean ackFlag = false;
	/**
	 * Request ID written into every notification PDU by processNotificationToSend; it is 0 except
	 * during an acknowledgment.
	 */
	int informReqID =0;


	// some initial definitions!
	/**
	 * GET operation
	 */
	public static final byte SNMPGET = (byte) 0xa0;
	/**
	 * GETNEXT operation
	 */
	public static final byte SNMPGETNEXT = (byte) 0xa1;
	/**
	 * PDU value for response operation.
	 */
	public static final byte SNMPRESPONSE = (byte) 0xa2;
	/**
	 * SET operation
	 */
	public static final byte SNMPSET = (byte) 0xa3;
	/**
	 * V1 Trap operation
	 */
	public static final byte SNMPTRAP = (byte) 0xa4;
	/**
	 * GETBULK operation
	 */
	public static final byte SNMPGETBULK = (byte) 0xa5;
	/**
	 * INFORM operation
	 */
	public static final byte SNMPINFORM = (byte) 0xa6;
	/**
	 * V2 Trap operation
	 */
	public static final byte SNMPV2TRAP = (byte) 0xa7;
	/**
	 * REPORT reponse type
	 */
	public static final byte SNMPREPORT = (byte) 0xa8;
	/**
	 * SNMP V1 protocol
	 */
	public static final int VERSION1 = 0 ; 
	/**
	 * SNMP V2c protocol
	 */
	public static final int VERSION2C = 1 ; 
	/**
	 * SNMP V3 protocol
	 */
	public static final int VERSION3 = 3 ; 

	/**
	 * Sends InformAcknowledgement to the Agent for the InformRequest 
	 * earlier received
	 */
	public void snmpSendInformAcknowledgement(long timeTicks,SnmpOID snmpTrapOID, 
		SnmpVar[] vars, int informReqID) throws DataException {
		// Prints the log for the beg of the method based on the log flag
		String mname = logString + "snmpSendInformAcknowledgement(long, SnmpOID, SnmpVar[], int) : " ; 
		// Only used by the type 3 timing branches.
		long startTime = 0 , stopTime = 0 ; 
		if ( ( clientID != 0) && ( logFlag ) ) {
			logType = loggerImpl.getLoggingType() ; 
			switch (logType) {
			case 2 :
				if  ( ( vars !=  null) && ( vars.length > 0))  {
					StringBuffer suser = new StringBuffer(vars[0].toString());
					for(int i=0;i < vars.length;i++) {
						suser.append(" ").append(vars[i].toString());
					}
					loggerImpl.out(mname + "UpTime : " + timeTicks +  
						" SnmpOID : " + snmpTrapOID.toString() + " Values : " +
						suser.toString() + " RequestID : " + informReqID  , 1) ; 
				}
				break ;  
			case 3 :
				startTime = System.currentTimeMillis() ; 
				break ; 
			default :
				break ; 
			} 	
		}
		// Both fields are set just before the PDU is built and cleared right after, so only this
		// acknowledgment carries the given request ID; the PDU type is SNMPRESPONSE.
		ackFlag = true;
		this.informReqID = informReqID;
		// The PDU returned by processNotificationToSend is not used.
		processNotificationToSend(timeTicks,snmpTrapOID,vars,SNMPRESPONSE);
		this.informReqID = 0;
		ackFlag = false;
		// Prints the log for the end of the method based on the log flag
		if ( ( clientID != 0) && ( logFlag) ) {
			switch (logType) {
			case 2 :
				loggerImpl.out(mname + "Returning" , 1) ; 
                                break ;
			case 3 :
				stopTime = System.currentTimeMillis() ; 
				loggerImpl.out(mname + "Total time taken : " + (stopTime - startTime) + " ms ", 1) ; 
				break ;  
			default :
				break ; 
			} 	
		}

	}

	/*
	 * This class encapsulates requests to agents.
	 *
	 * <P>
	 *
	 * The configuration parameters that can be set are the hostname
	 * of the target agent, especially the port and community as well 
	 * as retry and timeout parameters.
	 *
	 * <P>
	 * Example Usage : <BR>
	 * <pre>
	 * <BR> 
	 * public class DemoSnmpTarget extends com.adventnet.snmp.beans.SnmpTarget
	 * { 
	 *    public DemoSnmpTarget()
	 *    { 
	 *       setTargetHost("127.0.0.1"); 
	 *       setObjectID("1.3.6.1.2.1.1.3.0"); 
	 *       setTargetPort(161); 
	 *       setCommunity("public"); 
	 *    } 
	 *
	 *    public static void main(String[] args)
	 *    { 
	 *       SnmpTarget st = new DemoSnmpTarget(); 
	 *       try
	 *       { 
	 *          SnmpVarBind[] outputvbs = st.snmpGetRequest();
	 *          for(int i=0; i < outputvbs.length; i++)
	 *          System.out.println(outputvbs[i].toString()); 
	 *       }
	 *       catch(Exception e)
	 *       { 
	 *          System.out.println("Exception : " + e); 
	 *       }
	 *       System.exit(0);
	 *    } 
	 * } 
	 * </pre>
	 */


	/**
	 * Creates and sends an SnmpInform Request.
	 * Returns the varbinds of the response. (synchronous)
	 *
	 * @param upTime specifies the uptime of the agent in centi-seconds
	 * @param oid specifies the object ID of device
	 * @param elem specifies the array of variables to be send.
	 * @exception DataException if the notification cannot be processed.
	 * @return SnmpVarBind[] - the array of varbinds returned from the agent,
	 * or null if no response was received or the response had no varbinds
	 */

	public SnmpVarBind[] snmpSendInformRequest(long upTime , SnmpOID oid , SnmpVar elem[])     
	throws  DataException { 
		// Prefix for every log line of this call.
		String methodStr = new StringBuffer().append(this.logString).append("snmpSendInformRequest(long, SnmpOID, SnmpVar[]) : ").toString();
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";

		long startTime = 0;
		long endTime = 0;

		// logging type 2 logs the values, logging type 3 logs the time taken
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					// Values are logged only when there is at least one.
					if((elem != null) && (elem.length > 0) ) {
						values = new StringBuffer(elem[0].toString());
						for (int i = 0; i < elem.length; i++) {
							values.append(" ").append(elem[i].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("UpTime : ").append(upTime).append(" SnmpOID : ").append(oid.toString()).append(" Values : ").append(values.toString()).toString(), 1) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}

		// PDU type 0xA6 : inform request
		SnmpPDU pdu = processNotificationToSend(upTime , 
				oid , elem , (byte) -90); 

		// Null means either no PDU could be built or no response arrived.
		if(pdu == null) {
			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning null : No response received").toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return null;
		}
		// Number of bindings in the response; zero is treated as a failure below.
		int cou = pdu.getVariableBindings().size();
		if( cou > 0) {
			SnmpVarBind vbs[] = new SnmpVarBind[cou];
			// oidList and varList are replaced by the response, so a following notification sends
			// these OIDs with its values unless oidList is set again.
			oidList = new SnmpOID[cou];
			varList = new SnmpVar[cou];
			int i =0;
			// i is advanced in the loop header, keeping vbs, oidList and varList aligned.
			for (Enumeration vbList = pdu.getVariableBindings().elements() ; vbList.hasMoreElements();i++) { 
				vbs[i] = (SnmpVarBind)vbList.nextElement();
				oidList[i] = vbs[i].getObjectID();
				varList[i] = vbs[i].getVariable();
			}

			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						StringBuffer values = new StringBuffer(vbs[0].toString());
						for (int j = 1; j < vbs.length; j++) {
							values.append(" ").append(vbs[j].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning : ").append(values.toString()).toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return vbs;
		}
		else {
			// empty varbind
			errorCode = 24;
			// An empty response stores code 24 and returns null.
			error = ErrorMessages.getErrorString(errorCode);
			if( (this.clientID != 0) && (this.logFlag == true) ) {
				switch( this.logType ) {
					case 2:
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning null : Empty Varbind").toString(), 1) ;
						break;


					case 3:
						endTime = System.currentTimeMillis();
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 1) ;
						break;
				}
			}
			return null;
		}
	}
	/**
	 * This method builds the notification PDU, sends it and returns the response PDU.
	 *
	 * @param upTime specifies the uptime of the agent in centi-seconds.
	 * @param oid specifies the object id of the device. 
	 * @param elem specifies the array of variables to be send. 
	 * @param type specifies the PDU type.
	 * @exception DataException if the notification cannot be processed.
	 */	
	private SnmpPDU processNotificationToSend(long upTime , SnmpOID oid , SnmpVar elem[] ,byte type)   
	throws  DataException{

		// Prefix for every log line of this call.
		String methodStr = new StringBuffer().append(this.logString).append("processNotificationToSend(long, SnmpOID, SnmpVar[], byte) : ").toString();
		// Holds the response of the send, or null.
		SnmpPDU retPdu = null;

		long startTime = 0;
		long endTime = 0;
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					// Values are logged only when there is at least one; they are appended without
					// separators.
					if((elem != null) && (elem.length > 0) ) {
						values = new StringBuffer(elem[0].toString());
						for (int i = 1; i < elem.length; i++) {
							values.append(elem[i].toString());
						}
						this.loggerImpl.out( new StringBuffer().append(methodStr).append("UpTime : ").append(upTime).append(" SnmpOID : ").append(oid.toString()).append(" Values : ").append(values.toString()).append(" Command : ").append(type).toString(), 3) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}


		int[] oids = {1,3,6,1,2,1,1,3,0}; // sysUpTime 

		// Uptime binding built from a local copy of the same numbers as upTime.
		SnmpOID newoid = new SnmpOID(oids);
		SnmpVarBind vbs = new SnmpVarBind(newoid,new SnmpTimeticks(upTime)); 

		int  oidval[] = {1,3,6,1,6,3,1,1,4,1,0}; //snmpTrapOID

		// Second binding: the notification OID as the value of the trap-OID binding.
		SnmpVarBind sv = new SnmpVarBind(new SnmpOID(oidval),oid);
		// getPdu decides whether a PDU of this type can be built; null is handed back, which the
		// inform path reports as no response.
		SnmpPDU pdu = getPdu(type); 
		if (pdu == null)
			return null;
		// Request ID from informReqID: 0 for ordinary notifications, the acknowledged ID during
		// snmpSendInformAcknowledgement.
		pdu.setReqid(this.informReqID); 
                // Under version 3 the principal becomes the user name; during an acknowledgment
                // the message ID is made equal to the request ID and the USM entry for this
                // principal and the target engine ID is applied.
                if(getSnmpVersion() == 3)
                {
                    pdu.setUserName(this.principal.getBytes());
                    if(this.ackFlag)
                    {
                        Snmp3Message msg = (Snmp3Message)pdu.getMsg();
                        msg.setMsgID(this.informReqID);
                        USMUserEntry ue = getUSMTable().getEntry( this.principal.getBytes() , this.getSnmpEngineID());
                        // If the USM table has no such entry, the message keeps the security
                        // settings getPdu gave it.
                        if(ue != null)
                        	msg.setSecurity(ue , 3);
                    }
                }	
		pdu.addVariableBinding(vbs);
		pdu.addVariableBinding(sv);
		// Caller bindings start at index 2 after uptime and trap OID.
		int k=2;
		// Caller values are added only when both oidList and elem are non-empty; pairs stop at the
		// shorter array.
		if ( (oidList != null) && (oidList.length > 0 ) && (elem != null) && (elem.length > 0)) {
			for (int i = 0; i < oidList.length; i++) {
				if( (elem.length > i) )  {
					pdu.addNull(oidList[i]);
					pdu.setVariable(i+k, elem[i]);
				}
			}
		}
		// Every PDU type goes through getSNMPResponse here, including responses, and its result is
		// returned unchanged.
		retPdu = getSNMPResponse(pdu);

		if( (this.clientID != 0) && (this.logFlag == true) ) {
			switch( this.logType ) {
				case 2:
					// The logged bindings are those of the request PDU, not of the response.
					this.loggerImpl.out( new StringBuffer().append(methodStr).append("Returning PDU with Varbinds : ").append(pdu.printVarBinds()).toString(), 3) ;
					break;

				case 3:
					endTime = System.currentTimeMillis();
					this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 3) ;
					break;
			}
		}

		return retPdu;
	}

	/**
	 * Creates and returns the variables in the form of SnmpVar.
	 *
	 * @param strList specifies the string list
	 * @exception DataException OID not specified, MIB node unavailable for the
	 * OID specified, OID not leaf node, Creating variable.
	 * @return SnmpVar[]  returns the created variables.
	 *
	 */
	SnmpVar[] getSnmpVariables(String strList[]) 
	throws DataException { 

		// Prefix for every log line of this call.
		String methodStr = new StringBuffer().append(this.logString).append("getSnmpVariables(String[]) : ").toString();
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		SnmpVar []vars = null; 

		long startTime = 0;
		long endTime = 0;
		if( (this.clientID != 0) && (this.logFlag == true) ) {
			this.logType = this.loggerImpl.getLoggingType();
			switch( this.logType ) {
				case 2:
					StringBuffer values = null;
					if((strList != null) && (strList.length > 0) ) {
						values = new StringBuffer(strList[0]);
						for (int i = 1; i < strList.length; i++) {
							values.append(strList[i]);
						}
						this.loggerImpl.out( methodStr, 2) ;
					}
					break;


				case 3:
					startTime = System.currentTimeMillis();
					break;
			}
		}


		// A null list returns null without an error code; callers then add no caller bindings.
		if(strList != null) {
			// One typed value per string, at the same index.
			vars = new SnmpVar[strList.length]; 
			for (int i=0; i < strList.length; i++) {
				// String i is converted for oidList[i]; a missing list or null entry stores code
				// 21 and throws. Precondition: oidList holds at least strList.length entries,
				// otherwise indexing throws ArrayIndexOutOfBoundsException.
				if( (oidList != null) && (oidList[i] != null) ) {
					// The node gives the syntax that parses the string.
					MibNode node = mibOps.getMibNode(oidList[i]); 
					if (node == null ) { 
						// MIB node unavailable
						errorCode = 30;
						error = ErrorMessages.getErrorString(errorCode); 
						if( (this.clientID != 0) && (this.logFlag == true) ) {
							switch( this.logType ) {
								case 2:
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : MIB node unavailable for OID : ").append(oidList[i]).toString(), 2) ;
									break;


								case 3:
									endTime = System.currentTimeMillis();
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
									break;
							}
						}
						throw new DataException(new StringBuffer().append(SnmpUtils.getString("Error : MIB node unavailable for OID.")).append(oidList[i]).toString());
					}
					// A node with syntax is a leaf; its syntax parses the string and a parse
					// failure becomes code 32.
					if (node.getSyntax() != null) { 
						try { 
							vars[i] = node.getSyntax().createVariable(strList[i]);
						}
						catch(SnmpException e) {
							// variable creation failed
							errorCode = 32;
							error = ErrorMessages.getErrorString(errorCode);
							if( (this.clientID != 0) && (this.logFlag == true) ) {
								switch( this.logType ) {
									case 2:
										this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : Error Creating Variable : ").append(oidList[i]).toString(), 2) ;
										break;


									case 3:
										endTime = System.currentTimeMillis();
										this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
										break;
								}
							}
							throw new DataException(SnmpUtils.getString("Error : Creating variable."));
						} 
					}
					else {
						// OID not a leaf node
						errorCode = 31; 
						error = ErrorMessages.getErrorString(errorCode); 
						if( (this.clientID != 0) && (this.logFlag == true) ) {
							switch( this.logType ) {
								case 2:
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : OID not a leaf node : ").append(oidList[i]).toString(), 2) ;
									break;


								case 3:
									endTime = System.currentTimeMillis();
									this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
									break;
							}
						}
						throw new DataException(new StringBuffer().append(SnmpUtils.getString("Error : OID not a leaf node.")).append(oidList[i]).toString());
					}
				}
				else {
					// OID not specified
					errorCode = 21;
					error = ErrorMessages.getErrorString(errorCode);
					if( (this.clientID != 0) && (this.logFlag == true) ) {
						switch( this.logType ) {
							case 2:
								this.loggerImpl.out( new StringBuffer().append(methodStr).append("Throwing DataException : OID not specified").toString(), 2) ;
								break;


							case 3:
								endTime = System.currentTimeMillis();
								this.loggerImpl.out( new StringBuffer().append(methodStr).append("Total time taken : ").append(endTime - startTime).append(" ms ").toString(), 2) ;
								break;
						}
					}
					throw new DataException(SnmpUtils.getString("Error : OID not specified"));
				}
			}
			return vars; 
		}
		else { 
			return vars; 
		}
	} 

	// Methods  ObjectID

	/**
	 * Adds an object ID to the list of IDs.
	 *
	 * @param oid values specifies the object IDs to be added.
	 * @return int - the index of the newly added OID or -1 if addition failed.
	 */
	public int addObjectID(String oid)  
	{
		// First OID: an unresolvable string sets the list back to null and returns -1.
		if (oidList == null) { 
			oidList = new SnmpOID[1];
			oidList[0] = mibOps.getSnmpOID(oid);
			if (oidList[0] == null) {
				oidList = null;
				return -1;
			}
		} 
		else {
			// Resolved before the list is touched, so a failure leaves the existing list as it
			// was.
			SnmpOID teloid = mibOps.getSnmpOID(oid);

			if (teloid != null) {
				// The list grows by copying into an array one longer; with two entries the new OID
				// lands at index 2, which is returned.
				SnmpOID oida[] = oidList;
				oidList = new SnmpOID[oida.length+1];
				System.arraycopy(oida, 0, oidList, 0, oida.length);
				oidList[oida.length] = teloid;
			}
			else {
				return -1;
			}
		}
		return oidList.length-1;
	}

	/**
	 * Adds an object ID to the list of IDs.
	 *
	 * @param oid values specifies the object IDs to be added.
	 * @return int - the index of the added OID.
	 */
	public int addSnmpOID(SnmpOID oid)
	{
		// No validation: a null OID is stored and still gets an index.
		if (oidList == null) {
			oidList = new SnmpOID[1];
			oidList[0] = oid;
		}
		else {
			SnmpOID oida[] = oidList;
			oidList = new SnmpOID[oida.length+1];
			System.arraycopy(oida, 0, oidList, 0, oida.length);
			oidList[oida.length] = oid;
		}

		return oidList.length-1;
	}

	/**
	 * Returns the object ID object id from the list at the specified index.
	 *
	 * @param index specifies the index at which the object id is  returned.
	 * @return String - returns  the object id name in the form of String.
	 */
	public String getObjectID(int index)  
	{
		if (oidList == null)
		{
			return null;
		}
		// An index outside 0..length-1 is logged and null is returned.
		if ((index < 0) || (index >= oidList.length)) { 
			logErrorMessage(SnmpUtils.getString("Error : No such index exists"));
			return null; 
		} 

		// This form always writes the name through mibOps, unlike getObjectID(), which follows
		// isName.
		return mibOps.toString(oidList[index]); 
	}

	/**
	 * Returns the first object id from the list of object ids.
	 *
	 * @return String - returns the object id name in the form of String.   
	 */
	public String getObjectID() { 
		if (oidList == null)
		{
			return null;
		}
		// isName is true when the last OID set by name was given as a MIB name, so the same form
		// is returned.
		if (isName)
		{
			return mibOps.toString(oidList[0]);
		} 
		return oidList[0].toString(); 
	} 

	/**
	 * Sets the object ID into the list.
	 *
	 * @param objectID specifies the first element of the oidList would be set.
	 *
	 */
	public void setObjectID(String objectID) { 
		// A single trailing '.' is removed before resolution.
		objectID = checkOID( objectID );
		// Accepts a MIB name or a dotted string; null means it could not be resolved.
		SnmpOID oid = mibOps.getSnmpOID(objectID); 
		if(oid != null) {
			// If the resolved dotted text contains the input, the input was numeric and isName
			// becomes false; for example "1.2.3" resolving to 1.2.3 gives false, while a MIB label
			// gives true. getObjectID and getObjectIDList use this flag.
			if (oid.toString().indexOf(objectID) != -1) 
			{
				isName = false;
			}
			else 
			{
				isName = true;
			}
		}
		// Setting the same single OID again returns without a property event.
		if ((oidList != null) && (oidList.length == 1) && ( oidList[0] != null) && (oidList[0].equals(oid))) {
			return;
		}
		// An unresolvable OID clears the whole list, and no event is fired for that.
		if (oid == null) { 
			oidList = null;
		} 
		else { 
			oidList = new SnmpOID[1];
			oidList[0] = oid;
		}

		// Listeners are told about the new first OID only when it resolved.
		if(oidList != null) {
			SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.OBJECTID, oidList[0]); 
			Enumeration e = propertylisteners.elements();
			while(e.hasMoreElements())
			{
				SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
				spl.snmpPropertyChanged(sop);
			}
		}
	}

	/**
	 * Sets the object id of object id list.
	 *
	 * @param index specifies the index of the list in which the object 
	 * id set as defined by the objectid parameter.
	 * @param objectID specifies the oid at the given index within the oidList.
	 */ 
	public void setObjectID(int index , String objectID) {
		// Replaces one entry; nothing happens when the list is null or index is at or past its
		// end, and a negative index throws ArrayIndexOutOfBoundsException. A name that does not
		// resolve stores null. isName is not updated and no event is fired.
		objectID = checkOID( objectID);
		if (oidList != null) {
			if (index < oidList.length) { 
				oidList[index] = mibOps.getSnmpOID(objectID); 
			}
		} 
	}    

	/**
	 * Returns the object id list of object ids.
	 *
	 * @return String[]  - returns an object array of object ids.
	 */
	public String[] getObjectIDList() { 
		if (oidList == null)
		{
			return null;
		}
		String objectIDList[] = new String[oidList.length];
		for (int i =0 ; i < oidList.length;i++) {
			// One isName flag decides the form for every entry.
			if(isName) {
				objectIDList[i] = mibOps.toString(oidList[i]); 
			} 
			else { 
				objectIDList[i] = oidList[i].toString(); 
			} 
		}
		return objectIDList; 
	} 

	/**
	 *  Sets the objectidList with an object id.
	 *
	 * @param objectidList specifies the list of object id that is set into 
	 *  ObjectIDList.
	 */
	public void setObjectIDList(String objectidList[]) { 
		// A null or empty array clears the list.
		if((objectidList == null)||(objectidList.length == 0)) {
			oidList = null;
			return;
		}
		// Counts entries that fail to resolve so that a list where none resolves can be rejected.
		int nullOIDCount = 0;
		oidList  = new SnmpOID[objectidList.length];
		for (int i =0 ; i < oidList.length;i++) {
			// The stripped string is written back into the caller's array.
			objectidList[i] = checkOID(objectidList[i]);
			SnmpOID oid = mibOps.getSnmpOID(objectidList[i]);
			if(oid != null) {
				// isName follows the last entry that resolved.
				if (oid.toString().indexOf(objectidList[i]) != -1) 
				{
					isName = false;
				}
				else
				{
					isName = true;
				}
			}
			else {
				nullOIDCount++;	
			}
			// Unresolved entries stay as null so indexes still match the input; for example
			// {"bad", "1.2"} gives {null, 1.2}.
			oidList[i] = oid;
		}

		// When no entry resolves, the list is cleared and code 21 is stored with exceptionCode 0;
		// no property event is fired either way.
		if(nullOIDCount == objectidList.length)
		{
			// no OID could be resolved
			errorCode = 21;
			error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
			oidList = null;
		}

	} 

	// Strips a trailing '.' from the OID string.
	private String checkOID(String oid)
	{	
		// Removes one dot only: "1.2.3." becomes "1.2.3" and "1.2.3.." becomes "1.2.3."; null and
		// empty strings pass through unchanged.
		if( ( oid != null) && ( oid.length() > 0) && ( oid.charAt( oid.length() - 1) == '.') )
		{
			oid = oid.substring(0, oid.length() - 1 );
		}
		return oid;
	}

	/**
	 * Returns the first object id.
	 * @return SnmpOID 
	 */
	public SnmpOID getSnmpOID() { 
		if (oidList == null) { 
			return null; 
		} 
		// First entry only; it may be null after setObjectIDList left an unresolved entry there.
		return (oidList[0]); 
	} 

	/**
	 * Set the SnmpOID with an OID as given by the oid parameter.
	 *
	 * @param oid specifies the oid that is assigned to the oidList.
	 */
	public void setSnmpOID(SnmpOID oid) { 
		// Replaces the whole list with one entry, without an event and without changing isName;
		// null is accepted.
		oidList = new SnmpOID[1];
		oidList[0] = oid;
	}                 

	/**
	 * Returns the object id list of SnmpOID objects
	 *
	 * @return SnmpOID[]   - returns an object array of SnmpOid objects.
	 */
	public SnmpOID[] getSnmpOIDList() { 
		if (oidList == null) { 
			return null; 
		} 
		// Returns the internal array itself, so changes the caller makes to it change the OIDs of
		// later requests.
		return oidList; 
	} 

	/**
	 * Sets the object ID list of SnmpOID object into the objectIDList.
	 *
	 * @param oids specifies the list of object id that is set 
	 * as the objectidList.
	 */
	public void setSnmpOIDList(SnmpOID oids[]) {
		// An empty array is stored as null; a non-empty one is kept by reference, not copied.
		if ((oids == null) || (oids.length == 0)) { 
			oidList = null;
		} 
		else {
			oidList = oids;
		}
	} 

	 /* Returns the DebugMode state of the SnmpTarget.
         *
         * @return boolean  - returns the state of the DebugMode.
	 */

        public boolean getDebug() { 
                // Debug state belongs to api; this bean keeps no copy.
                return api.getDebug(); 
        }

	 /* Enables or disables debug printing for the SNMP stack.
         * @param state the debug state.
         */
        public void setDebug(boolean state) { 
                // Forwarded to api, which owns the debug setting.
                api.setDebug(state);
        }

	/**
	 * Returns the loaded MIB modules names.
	 *
	 * @return String  - a MIB module names.
	 */
	public String getMibModules() { 
		// Built from the modules mibOps reports, each preceded by a space: modules A and B give "
		// A B", none gives an empty string.
		String mibs = new String();
		for (Enumeration loadedModuleNames = getMibOperations().getMibModuleNames(); loadedModuleNames.hasMoreElements();) { 
			mibs = mibs + " " + loadedModuleNames.nextElement();
		} 
		return mibs;
	} 

	/**
	 * Sets the specified MIB modules.
	 *
	 * @param mibs specifies the MIB module names.
	 */
	public void setMibModules(String mibs) { 
		// Setting the property loads the modules at once through updateMibs.
		mibModules = mibs;
		updateMibs(); 
	} 

	void updateMibs() {
		// IOException is ignored without a log entry and every other exception is only logged, so
		// setMibModules never throws.
		try{
			loadMibs(mibModules); 
		}catch(IOException ie){}
		catch(Exception ex)
		{
			logErrorMessage(new StringBuffer().append(SnmpUtils.getString("MIB loading failed: ")).append(" ").append(ex).toString()); 
		}
	}

	/**
	 * Returns the host name of the target server.
	 *
	 * @return String - returns the target hostname.
	 */    
	public String getTargetHost() { 
		return targetHost; 
	} 

	/**
	 * Sets the given host name of the target server.
	 *
	 * @param host specifies the target hostname.
	 */
	public void setTargetHost(String host) { 
		// An equal host returns without an event; when no host is set yet, any value, null
		// included, is stored and announced.
		if ((targetHost != null) && (targetHost.equals(host))) { 
			return; 
		} 
		targetHost = host;
		// Listeners receive the new host in a HOSTNAME event.
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.HOSTNAME, targetHost); 
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}

	} 

	/**
	 * Returns the port number of the target server.
	 *
	 * @return int - the port number of the server.
	 */
	public int getTargetPort() { 
		return port; 
	} 

	/**
	 * Sets the target port number.
	 *
	 * @param p specifies the port number.
	 */
	public void setTargetPort(int p) { 
		// Ports outside 0..65535 are logged and ignored, leaving the old port and firing no event.
		if (p < 0 || p > 65535) { 
			logErrorMessage(new StringBuffer().append(SnmpUtils.getString("Invalid Port : ")).append(p).toString());
			return; 
		} 
		if (port != p) { 
			port = p;
			// The port is boxed into an Integer for the event.
			SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PORT, new Integer(port)); 
			Enumeration e = propertylisteners.elements();
			while(e.hasMoreElements())
			{
				SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
				spl.snmpPropertyChanged(sop);
			}
		} 
	} 

	/**
	 * Returns the contextName of the target .
	 *
	 * @return String - returns the contextName of the target.
	 */

	public String getContextName()
	{
		return this.contextName;
	}

	/**
	 * Sets the ContextName.
	 *
	 * @param contextName specifies the ContextName.
	 */
	public void setContextName(String contextName)
	{
		// A null name is ignored, and an equal name returns without an event.
		if(contextName == null) { return; }
		if(contextName.equals(new String(this.contextName)) ) { return; }
		this.contextName = contextName;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTNAME, this.contextName);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}

	/**
	 * Returns the ContextID of the target agent.
	 *
	 * @return String - the ContextID of the target.
	 */
	public String getContextID()
	{

		String ctID = null;
		// A string is produced only when both contextID and enc are set; otherwise null is
		// returned. An unsupported encoding falls back to the platform default charset.
		if(this.contextID != null)
		{
			if(enc != null)
			{
				try
				{
					ctID = new String(this.contextID , this.enc);
				}catch(UnsupportedEncodingException excep)
				{
					ctID = new String(this.contextID);
				}
			}
		}
		return ctID;
	}

	public void setEngineID(byte[] engineID)
	{
		// Stores the array reference as given.
		this.engineID = engineID;
	}


	public byte[] getEngineID()
	{
		return this.engineID;
	}


	/**
	 * Sets the ContextID.
	 *
	 * @param contextId specifies the ContextID.
	 */
	public void setContextID(String contextId)
	{
		if(contextId == null) { return; }
		// Both the new ID bytes and the current ID text start in the platform default charset and
		// are redone with enc when one is set; if that fails, the default-charset forms are kept.
		byte[] ctxID = contextId.getBytes();
		String conID =  new String(contextID);
		if(enc != null)
		{
			try
			{
				ctxID = contextId.getBytes(enc);
				conID =  new String(this.contextID , this.enc);
			}catch(Exception excep){}
		}
		// Compared as text, so an ID equal to the current one fires no event.
		if(contextId.equals(conID) ) { return; }
		this.contextID = ctxID;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.CONTEXTID, contextId);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}


	/**
	 * Returns the Principal of the target .
	 *
	 * @return String - returns the Principal of the target.
	 */
	public String getPrincipal()
	{
		return this.principal;
	}

	/**
	 * Sets the Principal.
	 *
	 * @param principal specifies the Principal.
	 */
	public void setPrincipal(String principal)
	{
		// Null is accepted; an equal principal returns without an event.
		if( (this.principal != null) && (this.principal.equals(principal) ) ) { return; }
		this.principal = principal;
		SnmpPropertyChangeEvent sop = new SnmpPropertyChangeEvent(this, SnmpPropertyChangeEvent.PRINCIPAL, this.principal);
		Enumeration e = propertylisteners.elements();
		while(e.hasMoreElements())
		{
			SnmpPropertyListener spl = (SnmpPropertyListener)e.nextElement();
			spl.snmpPropertyChanged(sop);
		}
	}

    /**
     *Used to get the Security Model
     */
    public int getSecurityModel()
     {
         return this.secModel;
     }

   /**
    *Used to set the Security Model
    */
    public void setSecurityModel(int secModel)
    {
        // Unlike most setters, a changed security model fires no property event.
        if (this.secModel == secModel)
        {
            return;
        }
        else
        {
            this.secModel = secModel;
        }
        return;
    }


/* Methods for AuthProtocol property-SECURITY Start */
    /**
    *Used to get the AuthProtocol
    */
    public int getAuthProtocol()
    {
        return authProtocol;
    }

   /**
    *Used to set the AuthProtocol
    */
    public void setAuthProtocol(int authProtocol)
    {
        // Negative or unknown protocols are logged, reset to NO_AUTH and return without an event,
        // even when that reset changes the stored value.
        if(authProtocol < 0)
        {
            logErrorMessage(SnmpUtils.getString("Error : AuthProtocol cannot be negative"));
            this.authProtocol = NO_AUTH;
            return;
        }
        if (!(
              (authProtocol == NO_AUTH)
             || (authProtocol == MD5_AUTH)
             || (authProtocol == SHA_AUTH)
             )
           )
        {
            logErrorMessage(SnmpUtils.getString("Error : Invalid AuthProtocol"));
            this.authProtocol = NO_AUTH;
            return;
        }
        // Only a real change reaches the listeners.
        if (this.authProtocol != authProtocol)
        {
            this.authProtocol = authProtocol;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.AUTHPROTOCOL,new Integer(this.authProtocol));
        Enumeration localList;
        localList = propertylisteners.elements();
        SnmpPropertyListener curlistener;
        while(localList.hasMoreElements())
        {
            curlistener = (SnmpPropertyListener)localList.nextElement();
            curlistener. snmpPropertyChanged(spe);
        }
    }
/* Methods for AuthProtocol property-SECURITY End */

    /**
    *Used to Get AuthPassword.
    */
    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        // An equal password returns without an event; null is stored if passed.
        if((this.authPassword != null) && (this.authPassword.equals(authPassword)))
        {
            return;
        }
        this.authPassword=authPassword;

        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.AUTHPASSWORD,this.authPassword);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
    }

    /**
    *Used to Get PrivPassword.
    */
    public String getPrivPassword()
    {
        return privPassword;
    }

    public void setPrivPassword(String privPassword)
    {
        if((this.privPassword == null) || !(this.privPassword.equals(privPassword)))
        {
            this.privPassword = privPassword;
        }

        // listeners are notified even when the password is unchanged
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.PRIVPASSWORD,this.privPassword);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
    }

/* Properties and methods for private protocol (Privacy) Start */
    /**
    *Used to get the private protocol (com.adventnet.snmp.snmp2.usm...)
    */
    public int getPrivProtocol()
    {
        return this.privProtocol;
    }

    /**
    *Used to Set the private protocol
    */
    public void setPrivProtocol(int privProtocol)
    {
        // Same pattern as setAuthProtocol with CBC_DES as the fallback; six protocol constants are
        // accepted.
        if(privProtocol < 0)
        {
            logErrorMessage(SnmpUtils.getString("Error : PrivProtocol cannot be negative"));
            this.privProtocol = CBC_DES;
            return;
        }
        if (!(
              (privProtocol == CBC_DES)
             ||(privProtocol == CFB_AES_128)
             ||(privProtocol == NO_PRIV)
             ||(privProtocol == CFB_AES_192)
             ||(privProtocol == CFB_AES_256)
             ||(privProtocol == CBC_3DES)
             )
           )
        {
            logErrorMessage(SnmpUtils.getString("Error : Invalid PrivProtocol"));
            this.privProtocol = CBC_DES;
            return;
        }
        if (this.privProtocol != privProtocol)
        {
            this.privProtocol = privProtocol;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.PRIVPROTOCOL,new Integer(this.privProtocol));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl. snmpPropertyChanged(spe);
        }
        return;
        }
/* Properties and methods for private protocol (Privacy) End */


    /**
     *Used to get Community
     */
    public String getCommunity()
    {
        return community;
    }

    /**
     *Used to set Community
     */
    public void setCommunity(String community)
    {
        // An equal community returns without an event; a null community can be stored.
        if ((this.community!=null) && (this.community.equals(community)))
        {
            return;
        }
        this.community=community;

        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.COMMUNITY,this.community);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Write Community
     */
    public String getWriteCommunity()
    {
        return writeCommunity;
    }

    /**
     *Used to set Write Community
     */
    public void setWriteCommunity(String writeCommunity)
    {
        // Same change check and event as setCommunity, for the write community.
        if ((this.writeCommunity!=null) && (this.writeCommunity.equals(writeCommunity)))
        {
            return;
        }
        this.writeCommunity=writeCommunity;

        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.WRITECOMMUNITY,this.writeCommunity);
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    public boolean getIgnoreSpecificControlCodes()
    {
        // The flag lives in mibOps, so every bean sharing that MibOperations object sees the same
        // value.
        return mibOps.getIgnoreSpecificControlCodes();
    }
    
    public void setIgnoreSpecificControlCodes(boolean flag)
    {
        mibOps.setIgnoreSpecificControlCodes(flag);
    }

    /**
     *Used to get Timeout value
     */
    public int getTimeout()
    {
        // Stored in milliseconds and returned in seconds with integer division, so 2500 ms reads
        // as 2.
        return timeout/1000;
    }

    /**
     *Used to set Timeout value
     */
    public void setTimeout(int timeout)
    {
        // Negative seconds are logged and ignored.
        if (timeout<0)
        {
            String log = SnmpUtils.getString("Invalid Timeout : ")+timeout;
            logErrorMessage(log);
            return;
        }
        // Stored as seconds times 1000 in int arithmetic, so values above 2147483 seconds
        // overflow.
        if (this.timeout!=(timeout*1000))
        {
            this.timeout=timeout*1000;
        }
        else
        {
            return;
        }
        // The event carries the value in seconds, as passed in.
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.TIMEOUT,new Integer(timeout));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Retry Value
     */
    public int getRetries()
    {
        return retries;
    }

    /**
     *Used to Set Retry Value
     */
    public void setRetries(int retries)
    {
        // No range check; any value is stored and announced when it differs.
        if (this.retries != retries)
        {
            this.retries = retries;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.RETRIES,new Integer(this.retries));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get Max-repetitions
     */
    public int getMaxRepetitions()
    {
        return maxRepetitions;
    }

    /**
     *Used to set Max-repetitions
     */
    public void setMaxRepetitions(int repetitions)
    {
        // No range check; the event carries the new value.
        if (this.maxRepetitions != repetitions)
        {
            this.maxRepetitions = repetitions;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe= new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.MAXREPETITIONS,new Integer(this.maxRepetitions));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get the number of non-repeaters in a snmpGetBulkRequest
     */
    public int getNonRepeaters()
    {
        return nonRepeaters;
    }

    /**
     *Used to set the number of non-repeaters in a snmpGetBulkRequest
     */
    public void setNonRepeaters(int nonrepeaters)
    {
        // A negative value stores code 25, resets the field to 0 and fires no event.
        // snmpGetBulkVariableBindings also lowers this field to the number of OIDs when it is
        // larger.
        if(nonrepeaters < 0)
        {
            this.errorCode = 25;
            this.error = ErrorMessages.getErrorString(this.errorCode);
            this.nonRepeaters=0;
            return;
        }
        if(this.nonRepeaters != nonrepeaters)
        {
            this.nonRepeaters = nonrepeaters;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.NONREPEATERS,new Integer(this.nonRepeaters));
        Enumeration l;
        l = propertylisteners.elements();
        SnmpPropertyListener curl;
        while(l.hasMoreElements())
        {
            curl = (SnmpPropertyListener)l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }


    /**
     *Used to get version of protocol SNMPV1 or SNMPV2
     */
    public int getSnmpVersion()
    {
        return version;
    }

    /**
     *Used to set version of protocol; SNMPV1/SNMPV2
     */
    public void setSnmpVersion(int version)
    {
        // Any int is accepted; the trap methods compare against VERSION1 and VERSION3, so other
        // values take their non-V1 paths.
        if (this.version != version)
        {
            this.version = version;
        }
        else
        {
            return;
        }
        SnmpPropertyChangeEvent spe = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.VERSION,new Integer(this.version));
        Enumeration l;
        l=propertylisteners.elements();
        SnmpPropertyListener curl;
        while (l.hasMoreElements())
        {
            curl=(SnmpPropertyListener) l.nextElement();
            curl.snmpPropertyChanged(spe);
        }
    }

    /**
     *Used to get error occurred
     */
    public String getErrorString()
    {
        return error;
    }

    /**
     *Used to get error code
     */
    public int getUserErrorCode()
    {
       // 0 whenever the last request left userError at "No Error", otherwise the stored
       // userErrorCode.
       if(userError.equals("No Error"))
       {
           return 0;
       }
       else
       {
           return userErrorCode;
       }
    }

    /**
     *Used to get error code
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     *Used to get exception codes
     */
    public Hashtable getExceptionCodes()
    {
        return exceptionCodes;
    }

    /**
     *Used to get error codes
     */
    public Hashtable getErrorCodes()
    {
        return errorcodes;
    }

    /**
     *Used to add user errors
     */
    public void addUserError(int errorMsg, String errorID)
    {
        // Registers the message with ErrorMessages, which is shared by every bean using it.
        ErrorMessages.addUserError(errorMsg, errorID);
        return;
    }

    /**
     *Used to get sub error string
     */
    public String getUserErrorString()
    {
        return userError;
    }

    /**
     *Used to get sub error code
     */
    public int getExceptionCode()
    {
        return exceptionCode;
    }

    public int getErrorIndex()
    {
        return errorIndex;
    }

    public int getPduErrorIndex()
    {
        return pduErrorIndex;
    }

    /**
     *Get the attemptPartialData the value.
     */
    public boolean getAttemptPartial()
    {
        return this.attemptPartialData;
    }

    /**
     *Set the value of attemptPartialData.
     */
    public void setAttemptPartial(boolean v)
    {
        this.attemptPartialData = v;
    }

    /**
     *Get the attemptCompleteData the value.
     */
    public boolean getAttemptComplete()
    {
        return this.attemptCompleteData;
    }

    /**
     *Set the value of attemptCompleteData.
     */
    public void setAttemptComplete(boolean v)
    {
        this.attemptCompleteData = v;
    }

    /**
     *Get the varbinds_per_request the value.
     */
    public int getVarBindCount()
    {
        return this.varbinds_per_request;
    }

    /**
     *Set the value of varbinds_per_request.
     */
    public void setVarBindCount(int v)
    {
        if(v < 0)
        {
            return;
        }
        this.varbinds_per_request = v;
    }

    /**
     *Get the sendTimeoutEvents the value.
     */
    public boolean getSendTimeoutEvents()
    {
        return this.sendTimeoutEvents;
    }

    /**
     *Set the value of sendTimeoutEvents.
     */
    public void setSendTimeoutEvents(boolean v)
    {
        sendTimeoutEvents = v;
    }

    /**
     *To add the snmpPropertyElements
     */
    public void addSnmpPropertyListener(SnmpPropertyListener l)
    {
        propertylisteners.addElement(l);
    }

    /**
     *To remove the snmpPropertyElement
     */
    public void removeSnmpPropertyListener(SnmpPropertyListener l)
    {
        // Listeners are matched by identity and only the first match is removed; an error is
        // logged only when no match was found and listeners remain.
        for(int i=0;i<propertylisteners.size();i++)
        {
            if(propertylisteners.elementAt(i)  == l)
            {
                propertylisteners.removeElement(l);
                return;
            }
        }
        if(propertylisteners.size()>0)
        {
            logErrorMessage(SnmpUtils.getString("Error :No such Listener available"));
        }
     }

    /**
     * To add the ResultListener
     */
    public void addResultListener(ResultListener l)
    {
        listeners.addElement(l);
    }

    /**
     * To remove ResultListener
     */
    public void removeResultListener(ResultListener l)
    {
        // Same identity match as for property listeners, but a missing listener is reported on
        // standard output.
        for(int i=0;i<listeners.size();i++)
        {
            if(listeners.elementAt(i)==l)
            {
                listeners.removeElement(l);
                return;
            }
        }
        if(listeners.size()>0)
        {
            System.out.println(SnmpUtils.getString("Error :No such Listener available"));
        }
   }

    /**
     * To add the V3HandShakeListener
     */   
    public void addV3HandShakeResultListener(V3HandShakeResultListener l)
    {
        discoveryTimeSyncListener.addElement(l);
    }
    /**
     * To remove the V3HandShakeListener
     */    
    public void removeV3HandShakeListener(V3HandShakeResultListener l)
    {
        // Uses Vector.removeElement, which matches with equals and removes silently when nothing
        // matches.
        discoveryTimeSyncListener.removeElement(l);
    }
    
    /**
     *Used to get the MibOperations Object
     */
    public MibOperations getMibOperations()
    {
        return mibOps;
    }

    protected void genTimeoutEvent(SnmpPDU pdu)
    {
        // Forwards to SnmpServer; kept here so this class declares the hook itself.
        super.genTimeoutEvent(pdu);
    }

    /**
     * Forwards to SnmpServer; every successful request in this class passes its response here.
     */
    protected void genEvent(SnmpPDU pdu)
    {
        super.genEvent(pdu);
    }

    // Logging types: 2 logs method entry and result, 3 logs the time taken.
    public String[][] snmpGetAllList()
    {
        String method = logString + "snmpGetAllList() : ";
        long startTime = 0, totalTime = 0;
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }
        // snmpGetAllVariableBindings walks the table from oidList and restores oidList afterwards.
        SnmpVarBind[][] bindings = snmpGetAllVariableBindings();
        if(bindings == null)
        {
            if(clientID!=0 && logFlag)
            {
                switch(logType)
                {
                    case 2:
                            loggerImpl.out(method+
                            "Returning null : No response received", 1);
                            break;
                    case 3:
                            long endTime=System.currentTimeMillis();
                            loggerImpl.out(method+
                            "Total time taken : "+(endTime-startTime)+" ms ", 1);
                            break;
                }
            }    
            return null;
        }   
        // Rows are pre-sized from row 0 and then each replaced by a row of its own length.
        String[][] retString = new String[bindings.length][bindings[0].length];
        for(int i=0;i<bindings.length;i++)
        {
            // A null row stays as allocated above, filled with nulls.
            if(bindings[i] == null)
                    continue;
            retString[i] = new String[bindings[i].length];
            for(int j=0;j<bindings[i].length;j++)
            {
                // A null binding leaves a null cell; other cells are formatted with their own OID.
                if(bindings[i][j] == null)
                    continue;
                retString[i][j] = mibOps.toString(bindings[i][j].getVariable(), bindings[i][j].getObjectID());
            }
        }
        if(clientID!=0 && logFlag)
        {
            StringBuffer toLog;
            switch(logType)
            {
                case 2:
						toLog=new StringBuffer();
						for(int i=0;i<retString.length;i++)
						{
							for(int j=0;j<retString[0].length;j++)
								toLog.append(retString[i][j]).append(" ");
						}
                        loggerImpl.out(method+"Returning : "+
                        toLog.toString(), 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }
        return retString;
    }
    
    public SnmpVar[][] snmpGetAllVariables()
    {
        String method = logString + "snmpGetAllVariables() : ";
        long startTime = 0, totalTime = 0;
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }
        SnmpVarBind[][] bindings = snmpGetAllVariableBindings();
        if(bindings == null)
        {
            if(clientID!=0 && logFlag)
            {
                switch(logType)
                {
                    case 2:
                            loggerImpl.out(method+
                            "Returning null : No response received", 1);
                            break;
                    case 3:
                            long endTime=System.currentTimeMillis();
                            loggerImpl.out(method+
                            "Total time taken : "+(endTime-startTime)+" ms ", 1);
                            break;
                }
            }    
            return null;
        }
        // Same layout as snmpGetAllList with raw values instead of text.
        SnmpVar[][] retSnmpVar = new SnmpVar[bindings.length][bindings[0].length];
        for(int i=0;i<bindings.length;i++)
        {
            if(bindings[i] == null)
            {
                continue;
            }
            retSnmpVar[i] = new SnmpVar[bindings[i].length];
            for(int j=0;j<bindings[i].length;j++)
            {
                if(bindings[i][j] == null)
                {
                    retSnmpVar[i][j] = null;
                }
                else
                {
                    retSnmpVar[i][j] = bindings[i][j].getVariable();
                }
            }
        }
        if(clientID != 0 && logFlag)
        {
            StringBuffer toLog;
            switch(logType)
            {
                case 2:
                        toLog=new StringBuffer();
                        for(int i=0;i<retSnmpVar.length;i++)
                        {
                            for(int j=0;j<retSnmpVar[0].length;j++)
                                toLog.append(retSnmpVar[i][j].toString()).append(" ");
                        }
                        loggerImpl.out(method+"Returning : "+
                        toLog.toString(), 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }
        return retSnmpVar;
    }
    
    public SnmpVarBind[][] snmpGetAllVariableBindings()
    {
        String method= logString + "snmpGetAllVariableBindings() : ";
        // Reset so that getUserErrorCode reflects only this call.
        userError="No Error";
        long startTime = 0, totalTime = 0;
        if(clientID != 0 && logFlag)
        {
            logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method, 1);
                        break;
                case 3:
                        startTime=System.currentTimeMillis();
                        break;
            }
        }

        if(oidList != null && oidList.length > 0)
        {
            // The starting OIDs are kept because the walk moves oidList forward; they are the
            // subtree roots for the end test and are restored once the walk is done.
            SnmpOID[] startOids = new SnmpOID[oidList.length];
            for(int i=0;i<oidList.length;i++)
            {
                startOids[i] = oidList[i] ;
            }
            SnmpVarBind[] bindings;
            SnmpVar nullVariable = null;
            try
            {
            	// An empty-string variable of type byte 4 used to blank columns that have left
            	// their subtree; if creation fails it stays null.
            	nullVariable = SnmpVar.createVariable("", (byte)4);
            }
            catch(Exception ex)
            {
            }
            int iterCount = 0;
            // The walk runs only when the first OID is set; otherwise execution falls through to
            // the code 21 path below.
            if(oidList[0]!=null)
            {
                  int[] arrPrevOid=(int [])oidList[0].toValue();

                    Vector resultsVector=new Vector();

                              // At most MAX_NUM_ROWS GETNEXT requests are sent; with MAX_NUM_ROWS
                              // 0 none is sent and null is returned.
                              while(iterCount++<MAX_NUM_ROWS)
                              {
                                      int mibTreeLoops = 0;
                                      // Each call replaces oidList with the OIDs just returned, so
                                      // the next iteration asks for the following row.
                                      bindings = snmpGetNextVariableBindings();
                                      // The walk ends when no response arrives or when an error
                                      // code or exception code is non-zero.
                                      if(bindings == null || getErrorCode() != 0 || getExceptionCode() != 0)
                                      {
                                              break;
                                      }
                                      else
                                      {
                                          // Column ki is compared with startOids[ki]; this assumes
                                          // the response has as many bindings as there were
                                          // starting OIDs.
                                          for(int ki=0;ki<bindings.length;ki++)
                                          {
                                              if (!isInSubTree(startOids[ki],oidList[ki]))
                                              {
                                                  
                                                  // A column past its subtree keeps its position but
                                                  // gets the empty value, so rows stay aligned with
                                                  // the starting OIDs.
                                                  bindings[ki].setVariable(nullVariable);
                                              }
                                              else
                                              {
                                                  ++mibTreeLoops;
                                              }
                                          }
                                          // A row is kept when at least one column is still inside
                                          // its subtree.
                                          if(mibTreeLoops>0)
                                          {
                                              resultsVector.addElement(bindings);
                                          }// All variables must be in the same MIB tree.
                                          // The walk stops as soon as any column leaves its
                                          // subtree, so the last stored row can hold blanked
                                          // columns; for example with two columns where only the
                                          // second has run past, that row is stored with the
                                          // second blanked and the walk ends.
                                          if(mibTreeLoops!=bindings.length)
                                          {
                                              break;
                                          }    
                                      }
                              }
                    // The walk advanced oidList; the starting OIDs are put back for the next call.
                    oidList = startOids;
                    // No row was stored: null is returned, but oidList has already been restored.
                    if(resultsVector.size()==0)
                    {
                            if(clientID!=0 && logFlag)
                            {
                                    switch(logType)
                                    {
                                            case 2:
                                                    loggerImpl.out(method+
                                                    "Returning null : No response received", 1);
                                                    break;
                                            case 3:
                                                    long endTime=System.currentTimeMillis();
                                                    loggerImpl.out(method+
                                                    "Total time taken : "+(endTime-startTime)+" ms ", 1);
                                                    break;
                                    }
                            }
                            return null;
                    }




                    // Rows keep the order in which they were fetched.
                    SnmpVarBind[][] result =new SnmpVarBind[resultsVector.size()][] ;
                    for(int d=0; d<resultsVector.size(); d++)
                    {
                            result[d]=(SnmpVarBind[])resultsVector.elementAt(d);
                    }
                    
                    
                          if(clientID!=0 && logFlag)
                          {
                                  switch(logType)
                                  {
                                          case 2:
                                                  StringBuffer toLog=new StringBuffer();
                                                  for(int i=0;i<result.length;i++)
                                                  {
                                                          for(int j=0;j<result[0].length;j++)
                                                                  toLog.append(result[i][j].toString()).append(" ");
                                                  }
                                                  loggerImpl.out(method+
                                                  "Returning : "+toLog.toString(), 1);
                                                  break;
                                          case 3:
                                                  long endTime=System.currentTimeMillis();
                                                  loggerImpl.out(method+
                                                  "Total time taken : "+(endTime-startTime)+" ms ", 1);
                                                  break;
                                  }
                          }
                
                    return result;
           }
           
         }//if(oidList != null && oidList.length > 0)
        errorCode= 21;
        error=ErrorMessages.getErrorString(errorCode);
        if(clientID!=0 && logFlag)
        {
            switch(logType)
            {
                case 2:
                        loggerImpl.out(method+
                        "Returning null : OID not specified", 1);
                        break;
                case 3:
                        long endTime=System.currentTimeMillis();
                        loggerImpl.out(method+
                        "Total time taken : "+(endTime-startTime)+" ms ", 1);
                        break;
            }
        }    
        return null;
    }

	/* Create a SnmpTarget
	 */

	public String[][]	snmpGetBulkList()
	{
		String methodStr = logString + "snmpGetBulkList() : ";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }

		// snmpGetBulkVariableBindings sends one GETBULK and splits the response by OID.
		SnmpVarBind [][] tmp = snmpGetBulkVariableBindings ();
		
		if (tmp == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

		// Outer index is the OID position in oidList, inner index the repetition.
		String [][] result = new String [tmp.length][tmp[0].length];

		for (int stmp = 0; stmp < tmp.length; stmp++)
		{
			if (tmp[stmp] != null)
			{
				result[stmp] = new String [tmp[stmp].length];

				for (int iTmp = 0; iTmp < tmp[stmp].length; iTmp++)
				{
					// A missing binding becomes a single space instead of null.
					if (tmp[stmp][iTmp] == null)
					{
						result[stmp][iTmp] = new String (" ");
					}
					else
					{
						result[stmp][iTmp] = mibOps.toString
									(tmp[stmp][iTmp].getVariable(),
									 tmp[stmp][iTmp].getObjectID());
                    }
                }
            }
        }
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : StringBuffer tmpBuff = new StringBuffer();
								  for (int stmp = 0; stmp < result.length; stmp++)
								  {
									  for (int iTmp = 0; iTmp < result[0].length; iTmp++)
									  {
										  tmpBuff.append(result[stmp][iTmp].toString()).append(" ");
									  }
								  }
								  loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								  break;
			    case 3  :en = System.currentTimeMillis();
								  loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								  break;
			    default : break;
		    }
		}

		return result;
	}

	public SnmpVar[][] snmpGetBulkVariables()
	{
		String methodStr = logString + "snmpGetBulkVariables() : ";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		SnmpVarBind [][] tmp = snmpGetBulkVariableBindings ();
		
		if(tmp == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

		// Same layout as snmpGetBulkList with raw values; missing bindings stay null.
		SnmpVar [][] result = new SnmpVar [tmp.length][tmp[0].length];

		for (int stmp = 0; stmp < tmp.length; stmp++)
		{
			if (tmp[stmp] != null)
			{
				result[stmp] = new SnmpVar [tmp[stmp].length];
				for (int iTmp = 0; iTmp < tmp[stmp].length; iTmp++)
				{
					if (tmp[stmp][iTmp] == null)
					{
						result[stmp][iTmp] = null;
					}
					else
					{
						result[stmp][iTmp] = tmp[stmp][iTmp].getVariable();
					}
				}
			}
		}
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : StringBuffer tmpBuff = new StringBuffer();
								  for (int stmp = 0; stmp < result.length; stmp++)
								  {
									  for (int iTmp = 0; iTmp < result[0].length; iTmp++)
									  {
										  tmpBuff.append(result[stmp][iTmp].toString()).append(" ");
									  }
								  }
								  loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								  break;
			    case 3  :en = System.currentTimeMillis();
								  loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								  break;
			    default : break;
		    }
        }
		return result;
	}

    public SnmpVarBind[][] snmpGetBulkVariableBindings()
	{
		String methodStr = logString + "snmpGetBulkVariableBindings() : ";
		// Reset so that getUserErrorCode reflects only this call.
		userError = "No Error";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		
		// nonRepeaters is lowered to the number of OIDs, and the field keeps the lowered value for
		// later calls.
		if((oidList != null) && (oidList.length < this.nonRepeaters))
			this.nonRepeaters = oidList.length;

		// Empty or null oidList: code 21 and null.
		if(oidList == null || oidList.length <= 0)
		{
            errorCode = 21;
			this.error= ErrorMessages.getErrorString(errorCode);
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : OID not specified", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}

        // (byte) -91 equals 0xa5, the SNMPGETBULK constant.
        SnmpPDU incomingPdu = getSNMPResponse((byte) -91);

		if(incomingPdu == null)
		{
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
			return null;
		}
        else if(incomingPdu.getVariableBindings().size() <= 0)
        {
            // A response without bindings stores code 24 and returns null.
            errorCode = 24;
            this.error= ErrorMessages.getErrorString(errorCode);
            if(clientID != 0 && logFlag)
            {
			    switch(this.logType)
			    {
				    case 2  : loggerImpl.out(methodStr + "Returning null : Empty varbind", 1); break;
				    case 3  :
					    en = System.currentTimeMillis();
					    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
					    break;
				    default : break;
			    }
            }
            return null;
        }
        
        Vector incomingVarBinds = incomingPdu.getVariableBindings();
		// Listeners are notified before the response is split up.
		genEvent(incomingPdu);

        	// Bindings left after one binding for each non-repeater.
        	int totalBindsLeft = incomingVarBinds.size()-this.nonRepeaters;
		int totalRepeaters = oidList.length - this.nonRepeaters;		
		// This local shadows the field and becomes the smallest m with totalRepeaters*m >=
		// totalBindsLeft, a ceiling division; for example 3 OIDs, 1 non-repeater and 7 bindings
		// give 6 left over 2 repeaters, so m is 3.
		int maxRepetitions =0;
		int i,j;
		int varCount = 0; 

		// number of repetitions returned for each repeating OID
		while(totalRepeaters*maxRepetitions < totalBindsLeft) 
			maxRepetitions++;

        // One row per OID in oidList.
        SnmpVarBind [][] tmp = new SnmpVarBind[oidList.length][];
        // Each non-repeater takes one binding into slot 0; its row has length maxRepetitions, or 1
        // when that is 0, so slot 0 always exists.
        for (j = 0; j < this.nonRepeaters; j++)
        {
			tmp[j] = new SnmpVarBind [maxRepetitions!=0?maxRepetitions:1];
            tmp[j][0] = (SnmpVarBind) incomingVarBinds.elementAt(varCount++);
			// The non-repeater's entry in oidList moves to the OID it returned.
			oidList[j] = tmp[j][0].getObjectID();
        }

		for (j = this.nonRepeaters; j<oidList.length; j++)
			tmp[j] = new SnmpVarBind[maxRepetitions];

		
		// Bindings are read repetition by repetition: with repeaters B and C the order B1 C1 B2 C2
		// B3 C3 fills rows B and C column by column.
		for(i = 0; i<maxRepetitions; i++)
        {
            for (j = this.nonRepeaters; j < oidList.length; j++) 
            {
				// A short response ends the fill early: with 6 bindings instead of 7 in the
				// example, the third repetition stops after B3, tmp is returned with C3 null, the
				// repeating OIDs are not advanced and nothing is logged.
				if(varCount >= incomingVarBinds.size()) return tmp;

                tmp[j][i] = (SnmpVarBind) incomingVarBinds.elementAt(varCount++);
            }
        }

		// continue the next bulk request from the last OID received
		if(maxRepetitions > 0)
			for (j = this.nonRepeaters; j<oidList.length; j++)
				oidList[j] = tmp[j][maxRepetitions-1].getObjectID();

		// Reached only when every repetition was filled; oidList has been moved past the last row
		// so the next call continues from there.
		if(clientID != 0 && logFlag)
        {
			switch(this.logType)
			{
				case 2  : StringBuffer tmpBuff = new StringBuffer();
								for (int stmp = 0; stmp < tmp.length; stmp++)
								{
									for (int iTmp = 0; iTmp < tmp[0].length; iTmp++)
									{
										tmpBuff.append(tmp[stmp][iTmp].toString()).append(" ");
									}
								}
								loggerImpl.out(methodStr + "Returning : " + tmpBuff.toString(), 1);
								break;
				case 3  :en = System.currentTimeMillis();
								loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
								break;
				default : break;
			}
        }
		return tmp;
	}

	/**
	 *	Checks whether the second object identifier is in the sub tree of the
     *		 first one
	 *	@param curr	the root of the sub tree
	 *	@param sub	the object identifier to check
	 *	@return		true if sub is present in the sub tree of curr, false
     *		 otherwise.
	 */
	public static boolean isInSubTree (SnmpOID curr, SnmpOID sub)
	{
		// The public form takes the root first and the candidate second, and converts the root to
		// integers for the check.
		return isInSubTree (curr.toIntArray(), sub);
	}

	//check if curr is in the subtree sub
	static boolean isInSubTree(int [] sub, SnmpOID curr)
	{
		int [] currInt = curr.toIntArray ();
		if(currInt == null)
			return false;
		else if(currInt.length < sub.length)
			return false;
		else
		{
			for (int i = 0; i < sub.length; i++)
			{
				if (currInt[i] != sub[i])
					return false;
			}
		}
		return true;
	}

	/**
	 *	USM Specific
     *		Gets the securityLevel that TARGET is associated with.
	 *	@return			   Security Level
	 *	NoAuthNoPriv - 0
	 *	AuthNoPriv   - 1
	 *	AuthPriv     - 3
	 */
	public String getSecurityLevel()
	{
		// The byte is written as decimal text, so level 3 becomes "3".
		return new String(Byte.toString(this.securityLevel));
	}

	/**
	 *	USM Specific
     *		Sets the securityLevel that TARGET is associated with.
	 *	@param secLevel     Security Level
	 *	NoAuthNoPriv - 0
	 *	AuthNoPriv   - 1
	 *	AuthPriv     - 3
     *
	 */
	public void setSecurityLevel(byte secLevel)
	{
		// Only 0, 1 and 3 are stored; negative values, 2 and values above 3 are logged and
		// ignored.
		if(secLevel < 0) {
			logErrorMessage(SnmpUtils.getString("Error : Security Level cannot be negative"));
			return;
		}
		else if(secLevel==2 || secLevel > 3) {
			logErrorMessage(SnmpUtils.getString("Error : No such Security Level"));
			return;
		}
		this.securityLevel = secLevel;
	}

	/**
	 *	Used to return whether a session created for this
     *		request should be serialized or not.
     *	The default value is true.
	 *	@return			   serialize
	 */
	public boolean isSerialize()
	{
		// Reads the public serialize field, which starts as true.
		return this.serialize;
	}

	/**
	 *	called when a property of the bean is changed.
     *	@param	ev	the PropertyChangeEvent describing the change
     */
	public void vetoableChange(PropertyChangeEvent ev)
	{
		// The old value carries a command string and the new value a Hashtable of String settings
		// keyed by names such as HOST and PORT.
		String prop = (String)ev.getOldValue();
		Hashtable details = (Hashtable)ev.getNewValue();
		// For "OLD INSTANCE", an empty string or -999 means keep the current setting.
		if(prop.equals("OLD INSTANCE"))
		{
			String t_host = (String)details.get("HOST");
			if(!t_host.equals(""))
				setTargetHost(t_host);
			
			// Integer.parseInt throws NumberFormatException for a missing or non-numeric entry,
			// which ends the update part way.
			int t_port = Integer.parseInt( (String)details.get("PORT") );
			if(t_port != -999)
				setTargetPort(t_port);
			
			int t_retries = Integer.parseInt( (String)details.get("RETRIES"));
			if(t_retries != -999)
				setRetries(t_retries);
			
			int t_timeout = Integer.parseInt( (String)details.get("TIMEOUT"));
			if(t_timeout != -999)
				setTimeout(t_timeout);
			
			int t_version = Integer.parseInt( (String)details.get("VERSION"));
			if(t_version != -999)
				setSnmpVersion(t_version);
			
			// VERSION is parsed again; user name, auth protocol and passwords are applied only for
			// version 3.
			if(Integer.parseInt( (String)details.get("VERSION")) == 3)
			{
				String name = (String)details.get("USERNAME");
			if(!name.equals(""))
				setPrincipal(name);
			
			int authProt = Integer.parseInt( (String)details.get("AUTHPROT"));
			if(authProt != -999)
				setAuthProtocol(authProt);
			
			String authPass = (String)details.get("AUTHPASS");
			if(!authPass.equals(""))
				setAuthPassword(authPass);
			
			String privPass = (String)details.get("PRIVPASS");
			if(!privPass.equals(""))
				setPrivPassword(privPass);			
			
			// The V3 tables are created after all V3 credentials have been set.
			create_v3_tables();
			}
		}
		else if(prop.startsWith("SELECT INSTANCE"))
		{
			// For a "SELECT INSTANCE" prefix the version is set first; for version 3 every field
			// is applied without the sentinel checks, so a port of -999 is rejected by
			// setTargetPort and an auth protocol of -999 resets to NO_AUTH.
			setSnmpVersion ( Integer.parseInt( (String)details.get("VERSION")) );
			if(getSnmpVersion() == 3)
			{
				setTargetHost ( (String)details.get("HOST") );
				setTargetPort( Integer.parseInt( (String)details.get("PORT")) );
				setPrincipal( (String)details.get("USERNAME") );
				setAuthProtocol(Integer.parseInt( (String)details.get("AUTHPROT")) );
				setAuthPassword ( (String)details.get("AUTHPASS") );
				setPrivPassword ( (String)details.get("PRIVPASS") );
				create_v3_tables();
			}
		}
	}


	/**
	 * Read by isSerialize; starts as true.
	 */
	public boolean serialize = true;
	public void setMaxNumRows(int maxNum)
	{
		// No check: 0 or a negative value makes snmpGetAllVariableBindings send no request and
		// return null.
		MAX_NUM_ROWS=maxNum;
	}

	/**
	 *	used to get the max number of rows to be returned in a tabular request
	 *	@return			   MAX Num Rows
	 */
	public int getMaxNumRows()
	{
		return MAX_NUM_ROWS;
	}

	public void setParams(String ipAddr,String port,String cm,String mib,String oid)
	{
		// Null arguments are skipped; the port is parsed with Integer.parseInt and can throw
		// NumberFormatException. MIBs are loaded before the OID is set so that an OID given as a
		// name can resolve against them.
		if(ipAddr != null)	setTargetHost(ipAddr);
		if(port != null)	setTargetPort(Integer.parseInt(port));
		if(cm != null)	setCommunity(cm);
		if(mib != null)	setMibModules(mib);
		if(oid != null)	setObjectID(oid);
	}

	public void setParams(String ipAddr,String port,String cm,String mib,String oid[])
	{
		// Same order as the single-OID form, ending with setObjectIDList for the whole list.
		if(ipAddr != null)	setTargetHost(ipAddr);
		if(port != null)	setTargetPort(Integer.parseInt(port));
		if(cm != null)	setCommunity(cm);
		if(mib != null)	setMibModules(mib);
		if(oid != null)	setObjectIDList(oid);
	}

	public void addLogClient(LogInterface loggerClass)
	{
		// Only clientID is set here; logString, loggerImpl and logFlag are not assigned by this
		// method.
		this.clientID = LogManager.addLogClient(loggerClass);
	}

	public void setClientID(int clientID)
	{
		this.clientID = clientID;
	}

	public void enableDebugForPDU(boolean value)
	{
		// Stores the flag in debugon.
		this.debugon = value;
	}

	public void removeLogClient()
	{
       		// The client is unregistered first, then the fields are cleared so every logging check
       		// in this class fails from now on.
       		LogManager.removeLogClient (this.clientID);
		this.loggerImpl = null;
        this.logFlag = false;
		this.clientID = 0;
	}
	
	public SnmpResultObject getCompleteResponse()
	{
		String methodStr = logString + "getCompleteResponse() : ";
		long st = 0;
		long en = 0;
        if(clientID != 0 && logFlag)
        {
            this.logType = loggerImpl.getLoggingType();
            switch(logType)
            {
                case 2  : loggerImpl.out(methodStr + "Varbinds_per_request : " + this.varbinds_per_request, 1); break;
                case 3  : st = System.currentTimeMillis(); break;
                default : break;
            }
        }
		// The SnmpServer overload is asked with varbinds_per_request; its array holds the result
		// Vector at index 0, the error Hashtable at 1 and the success code Integer at 2.
		Object[] result = getCompleteResponse(this.varbinds_per_request);
		if(result != null)
		{
			// The three parts are copied into a result object; a different element type would
			// raise ClassCastException.
			SnmpResultObject obj = new SnmpResultObject();
			obj.setResult((Vector)result[0]);
			obj.setErrorResult((Hashtable)result[1]);
			obj.setSuccessCode((Integer)result[2]);
            if(clientID != 0 && logFlag)
            {
		        switch(this.logType)
		        {
			        case 2  : loggerImpl.out(methodStr + "Returning", 1); break;
			        case 3  :
				            en = System.currentTimeMillis();
				            loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
				            break;
			        default : break;
		        }
            }
			return obj;
		}
        if(clientID != 0 && logFlag)
        {
		    switch(this.logType)
		    {
			    case 2  : loggerImpl.out(methodStr + "Returning null : No response received", 1); break;
			    case 3  :
				    en = System.currentTimeMillis();
				    loggerImpl.out(methodStr + "Total time taken : " + (en - st) + " ms ", 1);
				    break;
			    default : break;
		    }
        }
		return null;
	}

	public void addLogClient (LoggerProperties loggerProp) throws LogException
	{
		// The client is registered first, then the logger is assigned from the same properties,
		// and only then is logString built from printStr.
		this.clientID = LogManager.addLogClient(loggerProp);
	    this.assignLogger(loggerProp);
		logString = printStr + " SnmpTarget : " ;
	}

    public void releaseResources()
    {
        // SnmpServer releases its resources first; the log client is removed only when one is
        // registered.
        super.releaseResources();
        if(clientID != 0)
            removeLogClient();
    }

}
