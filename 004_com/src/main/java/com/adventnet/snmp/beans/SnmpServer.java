/*
 * Keeps the state of one SNMP client bean: where requests go, which credentials they use, how they
 * are logged, and the error result of the latest call. Beans share one SnmpAPI, one MibOperations
 * and their sessions through the static snmpStore map. Each bean adds an empty-string entry to a
 * per-key count list and to the global targets list, and releaseResources uses those counts to
 * close a session or the API only when its last user leaves. A request flows from getPdu and
 * setPduParams to the RequestHandler, and then to a getSNMPResponse overload that turns the reply
 * into the errorCode, error, exceptionCode and errorIndex fields. Results reach ResultListeners
 * through genEvent and genTimeoutEvent. A constructor, and through it initSnmpStore, must run
 * before any request.
 */
package com.adventnet.snmp.beans;

import com.adventnet.afp.log.LoggerProperties;
import com.adventnet.snmp.mibs.MibException;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SASClient;
import com.adventnet.snmp.snmp2.SASProtocolOptions;
import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpGroup;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.TcpProtocolOptionsImpl;
import com.adventnet.snmp.snmp2.TimeoutPolicy;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.server.RequestHandler;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.snmp.snmp2.usm.USMUtils;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpLoggerImpl;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.SocketException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.nio.charset.Charset;

/**
 * Most fields are package-private and are read and written directly by the request methods. An
 * instance therefore holds the outcome of only its latest call, and concurrent calls on one
 * instance overwrite each other's error fields.
 */
public class SnmpServer implements Serializable
{
        /**
         * For version 3 the forced id becomes the Snmp3Message message ID instead of the PDU
         * request id.
         */
        int reqid=0; //request id forced onto outgoing requests when non-zero
        /**
         * Copied into every PDU through setDebug in setPduParams.
         */
        boolean debugon=false;
        /**
         * A non-zero value, together with logFlag, turns on every logging branch in this class. It
         * is also stamped on each PDU through setClientID.
         */
        int clientID=0;
    /**
     * The default is 1. A value of 2 is passed to session.setProtocol when a non-applet session is
     * opened. Any value other than 1 makes the v3 handshake and engine lookups use options instead
     * of targetHost and port.
     */
    int protocol = 1;
    ProtocolOptions options = null;
        /**
         * The value the constructor gives is applied only when a new session is opened.
         * initSnmpGroup then replaces it with the addresses the session reports.
         */
        String localAddrs[] = null;
        /**
         * The single PDU that getPdu empties and hands out for every request. It is not copied, so
         * two overlapping requests on one bean share it.
         */
        private SnmpPDU pdu=null;
        /**
         * Transient, so it is null after deserialization until initPDU recreates it.
         * releaseResources drops it when the last bean releases the shared API.
         */
        transient RequestHandler reqHandler = null;
        /**
         * Copied into each PDU by getPdu through setBroadCastEnable.
         */
        boolean broadCast = false;

	/**
	 * Set only by assignLogger, which also turns logFlag on. Until then every logging branch is
	 * skipped, so loggerImpl is never dereferenced while it is null. Each method re-reads logType
	 * from loggerImpl at its start.
	 */
	SnmpLoggerImpl loggerImpl = null;
	boolean logFlag = false;	
	int logLevel = 0;
	int logType = 0;
	String printStr = null;

	/**
	 * The prefix built by assignLogger. Methods build their log prefix from it even when logging
	 * is off, and use the prefix only when logging is on.
	 */
	private String logString = null;

        /**
         * A value of -1 means unset. It is remembered only after a session accepts the size, and
         * it is reapplied when initSnmpStore opens a new session. It goes back to -1 when the last
         * bean releases the API.
         */
        private int receiveBufferSize = -1;

        /**
         * Builds the PDU only once, with community "public", and recreates the handler if it is
         * missing. With an applet, DNS lookup is turned off on the PDU. The applet constructors
         * set applet before calling initSnmpStore, so this runs with the applet already known.
         */
        private void initPDU(){
                if(pdu == null){
                        pdu = new SnmpPDU();
                        pdu.setCommunity("public");
                }
                if(reqHandler == null)
                        reqHandler = new RequestHandler();
                if(applet != null)
                        pdu.setDNSLookup(false);

        }

    /**
     * True only when the constructor received an existing session. releaseResources then only
     * drops references and never touches snmpStore or closes the caller's session.
     */
    private boolean newCons = false;

      /**
       * Uses the caller's session and MibOperations without registering in snmpStore or in
       * targets. If either argument is null, it falls back to the shared-store path of the default
       * constructor.
       */
      SnmpServer(SnmpSession ssession,MibOperations mibOp){
          if ((ssession == null) || (mibOp == null)){
             initSnmpStore(this);
             return;
           }

          // This is set first so that a later releaseResources takes the reference-dropping path
          // instead of closing a session this bean did not open.
          newCons = true;
              session = ssession;
              api = session.getSnmpAPI();
    mibOps = mibOp;
            initSnmpGroup(session);

              initPDU();
              // secModel, which defaults to 3, selects which table the security provider returns.
              // Every v3 path here reads the USM table from this field.
              usmTable = (USMUserTable)api.getSecurityProvider().getTable(secModel);
              engineTable = api.getSnmpEngine();
              initializeV3Errors();
              isResourcesAllocated = true;
      }

        /**
         * With no name and no local port, initSnmpStore shares the unnamed session stored under
         * the key "SESSION".
         */
        SnmpServer(){
                initSnmpStore(this);
        }

	/**
	 * With an applet, every store key gets the prefix "APPLETSESSION" instead of "SESSION", so
	 * applet and non-applet beans never share a session.
	 */
	SnmpServer(Applet applet){
	this.applet=applet;
	initSnmpStore(this);
	}

        /**
         * Name and port together form the store key. For example, name "poll" and port 8001 give
         * the session key "SESSIONpoll8001" and the count list "SESSIONpoll8001_TARGETS".
         */
        SnmpServer(int localPort, String name){
               this.localPort = localPort;
               sessionName = name;
               initSnmpStore(this);
        }
        SnmpServer(Applet a, int localPort, String name){
               this.applet = a;
               this.localPort = localPort;
               sessionName = name;
               initSnmpStore(this);
        }

    /**
     * SASProtocolOptions supplies an applet, which sends initSnmpStore down the applet path, where
     * setProtocolOptions and open() are used.
     */
    SnmpServer(int protocol, ProtocolOptions options)
    {
        if(options instanceof SASProtocolOptions)
        {
            applet = ((SASProtocolOptions)options).getApplet();
        }

        this.protocol = protocol;
        this.options = options;
        initSnmpStore(this);
    }
																								  
        /**
         * With a name, an existing session from the store may be reused, and it keeps the local
         * addresses it was opened with.
         */
        SnmpServer(String localAddrs[], String name){
                this.localAddrs = localAddrs;
                sessionName = name;
                initSnmpStore(this);
        }

	/**
	 * mibOps normally comes from the store entry "MIBS", so modules loaded here are visible to
	 * every bean holding that same instance. Applet beans load through the applet.
	 */
	void loadMibs(String filePrefix) throws MibException,IOException,FileNotFoundException{
		if(applet != null)
			mibOps.loadMibModules(applet, filePrefix);
		else
		mibOps.loadMibModules(filePrefix);
	    }
    /**
     * Without a SASClient the host is resolved locally and returned as a numeric address string.
     * With a SASClient it is asked instead, with the argument 2 passed through. Any failure on
     * either path returns null.
     */
    public String getHostAddress(String host)
    {
        SASClient sasClient = session.getSASClient();
        if(sasClient == null)
        {
            InetAddress address = null;
            try
            {
                address = InetAddress.getByName(host);
            }
            catch(Exception e)
            {
                return null;
            }
            return address.getHostAddress();
        }
        try
        {
            return sasClient.getHostAddress(host, 2);
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public SecurityProvider getSecurityProvider()
    {
        return api.getSecurityProvider();
    }

	/**
	 * Builds a request from parallel arrays and delegates to the PDU overload. A values array that
	 * is shorter than oids, or null, leaves the remaining varbinds with null values. For example,
	 * three OIDs and one value give one set value and two nulls. Returns null with errorCode 19
	 * when no API exists.
	 */
	SnmpPDU getSNMPResponse(SnmpOID oids[], SnmpVar values[],byte requesttype)
	{
	SnmpPDU snmpresponsepdu;
        String s = logString +"getSNMPResponse(OID[], Var[], byte) : ";
        userError = "No Error";

	long currentTime = 0l;
	long spareTime = 0l;

        // Log type 2 writes the command and each OID and value pair. Type 3 records the start time
        // for the "Total time taken" line written on return.
        if((clientID != 0) && logFlag)
	{
	 logType  = loggerImpl.getLoggingType();
                switch(logType)
		{
			case 2:
						StringBuffer buffer = new StringBuffer(s);
						buffer.append("Command : ").append(requesttype);
						for(int i=0; i < oids.length; i++ )
							buffer.append(" OID : ").append(oids[i]).append(" Value : ").append(((values != null) && (values.length > i)) ? values[i] : null);
                                                loggerImpl.out(buffer.toString(), 2);
						break;
			case 3 :
						currentTime = System.currentTimeMillis();
						break;
			}
		}
	    if(api == null)
	    {
		errorCode = 19;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
		if((clientID != 0) && logFlag)
		{
			switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - API not initiated", 2);
					break;
				case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
			}
		}
		return null;
	    }
		// getPdu returns this bean's shared PDU, already emptied. It returns null after a
		// setPduParams failure, with the error fields already set by setPduParamsError.
		SnmpPDU clonePdu = getPdu(requesttype);
		if(clonePdu == null)
			return null;
		for(int i = 0; i < oids.length; i++)
		{
			// setVariable(i) hits the varbind just appended because the PDU was emptied first, so
			// index i and the varbind position match.
			clonePdu.addNull(oids[i]);
			if((values != null) && (values.length > i))
				clonePdu.setVariable(i,values[i]);
		}
			snmpresponsepdu = getSNMPResponse(clonePdu);
			if((clientID != 0) && logFlag)
	                {
				switch(logType)
				{
					case 2:
						if(snmpresponsepdu!=null)
							loggerImpl.out(s+"Returning Varbinds : "+snmpresponsepdu.printVarBinds(),2);
						else
							loggerImpl.out(s+"Retuning null", 2);
						break;
					case 3:
						spareTime = System.currentTimeMillis();
						loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
						break;
				}
			}
			return snmpresponsepdu;
	}
	  /**
	   * Sends the request synchronously and classifies the outcome into the error fields. It
	   * returns null on an exception, no reply, empty varbinds, a bad version, a non-zero error
	   * status, or a listed v3 report. Otherwise it returns the response with errorCode 0.
	   * Per-varbind exceptions set exceptionCode and exceptionCodes, but the response is still
	   * returned.
	   */
	  SnmpPDU getSNMPResponse(SnmpPDU clonePdu)
	  {
		SnmpPDU snmpresponsepdu = null;
		String s = logString +"getSNMPResponse(PDU) : ";
                userError = "No Error";
		long currentTime = 0l;
                long spareTime = 0l;

	        if((clientID != 0) && logFlag)
		{
		 logType  = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							String tempStr = s+"Command : "+clonePdu.getCommand()+" Host : "+clonePdu.getRemoteHost()+" Port : "+clonePdu.getRemotePort()+" Timeout : "+clonePdu.getTimeout()+" Retries : "+clonePdu.getRetries();
							tempStr =tempStr+" Varbind size : "+clonePdu.getVariableBindings().size()+" Version : "+clonePdu.getVersion();
							loggerImpl.out(tempStr, 2);
							break;
				case 3 :
							currentTime = System.currentTimeMillis();
							break;
			}
		}
		// -1 marks a call still in progress, and exceptionCode starts equal to it. Every return
		// path below replaces both, so a caller that still sees -1 knows classification never
		// finished.
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		errorIndex = 0;
		errorcodes = new Hashtable();
		exceptionCode = errorCode;
		exceptionCodes = null;
		// The parse-error counter is taken before sending. If the reply is null and the counter
		// has risen, a packet came back but could not be parsed. For example, before 4 and after 5
		// gives code 50, while 4 and 4 gives 22. Without a group both stay 0, so the result is 22.
		long parseErrsBefore = 0;
		long parseErrsAfter = 0;
		if(group != null)
                parseErrsBefore = group.getSnmpInASNParseErrs();
		SnmpVarBind tempVar = null;
                try
		{
                // The handler receives the completeness flags and varbinds_per_request, which
                // decide whether it splits or repeats the request.
                snmpresponsepdu = reqHandler.getSNMPResponse(session, clonePdu, attemptCompleteData, attemptPartialData, varbinds_per_request);
		}
		catch(SnmpException snmpexp)
		{
		setErrorMessage(snmpexp,clonePdu);
		errorcodes = reqHandler.getErrorCodes();
		// A timeout event is delivered only when sendTimeoutEvents is true. Here it carries the
		// request PDU, because no response exists.
		genTimeoutEvent(clonePdu);
		if((clientID != 0) && logFlag)
                  {
                	  switch(logType)
			  {
				case 2:
							loggerImpl.out(s+"Returning - Exception occurred when getting data", 2);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
			  }
                  }
		  return null;
		}
		if(snmpresponsepdu == null)
		{
                if(group != null)
		parseErrsAfter = group.getSnmpInASNParseErrs();
		if(parseErrsAfter != parseErrsBefore)
		{
			errorCode = 50;
			error = ErrorMessages.getErrorString(errorCode) +" "+SnmpUtils.getString("from")+" "+targetHost;
			exceptionCode = 0;
		}
		else
		{
			errorCode = 22;
			error = ErrorMessages.getErrorString(errorCode) +" "+SnmpUtils.getString("to")+" "+targetHost;
			exceptionCode = 0;
		}

	    	// No response exists, so listeners receive a null PDU along with the error text chosen
	    	// above.
	    	genTimeoutEvent(snmpresponsepdu);
	    	if((clientID != 0) && logFlag)
	    	{
	    		switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - Request timed out", 2);
					break;
				case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
			}
	    	}
	    	return null;
	    	}
	    	errorcodes = reqHandler.getErrorCodes();
	    	// The "too large" case must be tested before the general empty-varbind check below,
	    	// which would otherwise report code 24 for it.
	    	if((snmpresponsepdu.getVariableBindings().size()<=0) && (snmpresponsepdu.getErrstat()==1) && ((snmpresponsepdu.getError()).indexOf("too large")!=-1))
	    	{
		errorCode = 1;
		error = ErrorMessages.getErrorString(errorCode) ;
		exceptionCode = 0;
	    	if((clientID != 0) && logFlag)
                        {
				switch(logType)
				{
					case 2:
							loggerImpl.out(s+"Returning null - Empty varbinds", 2);
							break;
					case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
                        }
		genTimeoutEvent(snmpresponsepdu);
		return null;
	    	}
	    	if(snmpresponsepdu.getVariableBindings().size()<=0)
	    	{
		errorCode = 24;
		error = ErrorMessages.getErrorString(errorCode) ;
		exceptionCode = 0;
                if((clientID != 0) && logFlag)
                        {
				switch(logType)
				{
					case 2:
							loggerImpl.out(s+"Returning null - Empty varbinds", 2);
							break;
					case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
                        }
		return null;
	    	}
	    	int i=0;
		String address = null;
		// The address comes from the resolved InetAddress when there is one, and from the remote
		// host string otherwise. The error text then becomes "Response PDU received from" plus
		// that address, and the error-status branches append their details to it.
		if(clonePdu.getAddress() != null)
			address= clonePdu.getAddress().getHostAddress();
		else
			address=clonePdu.getRemoteHost();
		error =SnmpUtils.getString("Response PDU received from ")+" "+address;
              	
                
		// A version other than 0 takes this branch, which adds the per-varbind exception scan.
		// Version 0 goes to the else branch, which checks only the error status. Since 0 is
		// excluded here, the "< 1" test catches only negative versions, which give code 20.
		if (snmpresponsepdu.getVersion() != 0)
	    		{
		if (snmpresponsepdu.getVersion() < 1)
			{
                    errorCode = 20;
                    error = ErrorMessages.getErrorString(errorCode);
                    exceptionCode = 0;
                    genTimeoutEvent(snmpresponsepdu);
                    if((clientID != 0) && logFlag)
                            {
				    switch(logType)
					    {
						case 2:
									loggerImpl.out(s+"Returning null - Invalid version", 2);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
									break;
					    }
                            }
			return null;
			}
		// When ErrorMessages has a user string for the status, userError and userErrorCode receive
		// it and errorCode becomes -2. Otherwise the status text and error index are appended to
		// error. errorcodes gets a single entry only when the handler supplied none and errindex
		// is positive. For example, errindex 2 with status 5 gives {"2":"5"}.
		if (snmpresponsepdu.getErrstat() != 0)
			{
                    errorCode = snmpresponsepdu.getErrstat();
                    if(ErrorMessages.getUserErrorString(errorCode) == null)
                    {
                    error = error +"\n"+
                                SnmpUtils.getString("Error Indication in response: ")+
                                "\n"+
                                ErrorMessages.getErrorString(errorCode)+"\n" +
                            SnmpUtils.getString("Errindex: ")+" "
					+snmpresponsepdu.getErrindex();
					}
					else
					{
					userError = ErrorMessages.getUserErrorString(errorCode);
					userErrorCode = errorCode;
 					errorCode = -2;
                        	error = "User defined error occurred";
                        	}
                    errorIndex = snmpresponsepdu.getErrindex();
                    pduErrorIndex = snmpresponsepdu.getErrindex();
                    exceptionCode = 0;
                    if(errorcodes.size()==0&& snmpresponsepdu.getErrindex()>0)
                          	errorcodes.put(snmpresponsepdu.getErrindex()+"",snmpresponsepdu.getErrstat()+"");
                    genTimeoutEvent(snmpresponsepdu);
                    if((clientID != 0) && logFlag)
                            {
				    switch(logType)
					    {
						case 2:
									loggerImpl.out(s+"Returning null - ErrorIndex : "+errorIndex+" Error code : "+errorCode, 2);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
									break;
					    }

                            }
			return null;
			}
		 // Varbind positions count from 1. A varbind with a non-zero error index records
		 // {position: code} in exceptionCodes and sets exceptionCode and errorIndex. The method
		 // returns here only when that varbind is the last one. Otherwise the success block below
		 // resets errorCode, exceptionCode and errorIndex, and only exceptionCodes keeps the
		 // entry. For example, with three varbinds and an exception on the second, exceptionCodes
		 // holds {"2":code} and exceptionCode ends at 0.
		 i=0;
		exceptionCodes = new Hashtable();
		for (Enumeration e2 = snmpresponsepdu.getVariableBindings().elements(); e2.hasMoreElements() ;)
	      	{
	      		int errIndex = 0;
			i++;
			SnmpVarBind var = (SnmpVarBind) e2.nextElement();
	      		if((errIndex = var.getErrindex())!= 0)
				{
                    errorCode = 0;
                    exceptionCode=errIndex;
                    exceptionCodes.put(i+"",errIndex+"");
                    error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n" +
                            ErrorMessages.getErrorString(exceptionCode)+"\n"+var.toTagString();
                    errorIndex = i;
					if((clientID != 0) && logFlag)
						{
							switch(logType)
							{
								case 2:
											loggerImpl.out(s+"Returning varbinds : "+snmpresponsepdu.printVarBinds()+"ExceptionCode : "+exceptionCode+" ErrorIndex : "+errorIndex, 2);
											break;
								case 3:

											spareTime = System.currentTimeMillis();
											loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
											break;
							}
						}
					if(i==snmpresponsepdu.getVariableBindings().size())
					{
						return snmpresponsepdu;
					}
				}
	      	}
	    		}

                else
		{
                if(snmpresponsepdu.getErrstat() != 0)
                    {
                            errorCode = snmpresponsepdu.getErrstat();
                    	if(ErrorMessages.getUserErrorString(errorCode) == null)
                    	{
                      		error = error +"\n"+SnmpUtils.getString("Error Indication in response:")+" \n"+ErrorMessages.getErrorString(errorCode)+"\n"+
                        	SnmpUtils.getString("Errindex:")+" "
				+snmpresponsepdu.getErrindex();
			}
			else
			{
				userError = ErrorMessages.getUserErrorString(errorCode);
				userErrorCode = errorCode;
				errorCode = -2;
				error = "User defined error occurred";
			}
			errorIndex = snmpresponsepdu.getErrindex();
			if(errorcodes.size()==0&& snmpresponsepdu.getErrindex()>0)
                                    errorcodes.put(snmpresponsepdu.getErrindex()+"",snmpresponsepdu.getErrstat()+"");
							pduErrorIndex = snmpresponsepdu.getErrindex();
                            exceptionCode = 0;
			    genTimeoutEvent(snmpresponsepdu);
			    if((clientID != 0) && logFlag)
                            {
				    switch(logType)
				    {
					    case 2 :
								loggerImpl.out(s+"Returning null - ErrorIndex : "+errorIndex+" ErrorCode : "+errorCode, 2);
								break;
					    case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
				    }
				}
                            return null;
                    }
	    		}

		// A version 3 REPORT (-88 equals SNMPREPORT) is looked up by the OID of its first varbind.
		// A listed OID appends the table text and the counter value to error, maps errorCode
		// through setSnmpV3ErrorCode and returns null. A report whose OID is not in the table is
		// treated as a success.
		if (snmpresponsepdu != null && snmpresponsepdu.getVersion()==3 &&snmpresponsepdu.getCommand()==-88)
		{
                                  tempVar = snmpresponsepdu.getVariableBinding(0);
			SnmpOID tempOID = tempVar.getObjectID();
			String errorStr=(String)v3ErrorTable.get(tempOID.toString());
			if(errorStr!=null)
			{
				error=error+" "+SnmpUtils.getString("SNMPV3 Error in Response.")+" " + errorStr+snmpresponsepdu.getVariable(0).toString();
				setSnmpV3ErrorCode(errorStr);
				genTimeoutEvent(snmpresponsepdu);
				return null;
			}
		}
		// Reaching this point counts as success. Code 0 replaces any text set above.
		errorCode = 0;
		error = ErrorMessages.getErrorString(errorCode);
		errorIndex = snmpresponsepdu.getErrindex();
		exceptionCode = 0;
		if((clientID != 0) && logFlag)
                {
			switch(logType)
			{
				case 2:
							loggerImpl.out(s+"Returning varbinds : "+snmpresponsepdu.printVarBinds()+"ErrorCode : "+errorCode+" ErrorIndex : "+errorIndex, 2);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
			}
                }
	    	return snmpresponsepdu;
	  }

	  /**
	   * Classifies a PDU that has already been received, not a request, with the same version,
	   * status, per-varbind and report rules as the sending overload. It does no sending, logging,
	   * parse-counter check or timeout events, and it has no "too large" case. genEvent uses it
	   * when errorFlag is set.
	   */
	  SnmpPDU getSNMPResponse(SnmpPDU clonePdu,boolean errCheck)
	  {
		SnmpPDU snmpRespPdu = null;
                userError = "No Error";

		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		errorIndex = 0;
		errorcodes = new Hashtable();
		exceptionCode = errorCode;
		exceptionCodes = null;

		// A null PDU is classified as code 22, the same as a request that got no reply.
		snmpRespPdu = clonePdu;
		if(snmpRespPdu == null)
		{
	    	errorCode = 22;
		error = ErrorMessages.getErrorString(errorCode) +" "+SnmpUtils.getString("to")+" "+targetHost;
		exceptionCode = 0;
		return null;
		}
		// The error codes come from the handler's latest request, not from the PDU passed in.
		errorcodes = reqHandler.getErrorCodes();
		if(snmpRespPdu.getVariableBindings().size()<=0)
	    	{
		errorCode = 24;
		error = ErrorMessages.getErrorString(errorCode) ;
		exceptionCode = 0;
		return null;
	    	}
	    	int i=0;
		SnmpVarBind tempVar = null;
		if (snmpRespPdu.getVersion() != 0)
	    	{
		if(snmpRespPdu.getVersion() < 1)
			{
		errorCode = 20;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
		return null;
			}
		if(snmpRespPdu.getErrstat() != 0)
                 	{
                    errorCode = snmpRespPdu.getErrstat();
                    if(ErrorMessages.getUserErrorString(errorCode) == null)
                    {
                        error = error +"\n"+
                                SnmpUtils.getString("Error Indication in response: ")+
                                "\n"+
                                ErrorMessages.getErrorString(errorCode)+"\n" +
                            SnmpUtils.getString("Errindex: ")+" "
					+snmpRespPdu.getErrindex();
					}
					else
					{
					userError = ErrorMessages.getUserErrorString(errorCode);
					userErrorCode = errorCode;
 					errorCode = -2;
                        	error = "User defined error occurred";
                        	}
                    errorIndex = snmpRespPdu.getErrindex();
                    pduErrorIndex = snmpRespPdu.getErrindex();
                    exceptionCode = 0;
                    return null;
			}
		 i=0;
		exceptionCodes = new Hashtable();
		for (Enumeration e2 = snmpRespPdu.getVariableBindings().elements(); e2.hasMoreElements() ;)
	      	{
	      		int errIndex = 0;
			i++;
			SnmpVarBind var = (SnmpVarBind) e2.nextElement();
	      		if((errIndex = var.getErrindex())!= 0)
				{
                    errorCode = 0;
                    exceptionCode=errIndex;
                    exceptionCodes.put(i+"",errIndex+"");
                    error = "\n"+SnmpUtils.getString("Error Indication in response:")+"\n" +
                            ErrorMessages.getErrorString(exceptionCode)+"\n"+var.toTagString();
                    errorIndex = i;
                    if(i==snmpRespPdu.getVariableBindings().size())
                    {
			    return snmpRespPdu;
                    }

				}
	      	}
	    	}
                else
		{
                if (snmpRespPdu.getErrstat() != 0)
                    {
                            errorCode = snmpRespPdu.getErrstat();
			    if(ErrorMessages.getUserErrorString(errorCode) == null)
			    {
				    error = error +"\n"+
					    SnmpUtils.getString("Error Indication in response:")+
					    " \n"+
					    ErrorMessages.getErrorString(errorCode)+"\n" +
					    SnmpUtils.getString("Errindex:")+" "
					    +snmpRespPdu.getErrindex();
					    }
					    else
					    {
					    userError = ErrorMessages.getUserErrorString(errorCode);
					    userErrorCode = errorCode;
 					    errorCode = -2;
					    error = "User defined error occurred";
					    }
			errorIndex = snmpRespPdu.getErrindex();
			if(errorcodes.size()==0&& snmpRespPdu.getErrindex()>0)
				   	errorcodes.put(snmpRespPdu.getErrindex()+"",snmpRespPdu.getErrstat()+"");
                    pduErrorIndex = snmpRespPdu.getErrindex();
                    exceptionCode = 0;
                    return null;
                    }
	    	}
			if (snmpRespPdu != null && snmpRespPdu.getVersion()==3 &&snmpRespPdu.getCommand()==-88)
			{
                                  tempVar = snmpRespPdu.getVariableBinding(0);
			SnmpOID tempOID = tempVar.getObjectID();
			String errorStr=(String)v3ErrorTable.get(tempOID.toString());
			if(errorStr!=null)
			{
				error=error+" "+SnmpUtils.getString("SNMPV3 Error in Response.")+" "+ errorStr+snmpRespPdu.getVariable(0).toString();
				setSnmpV3ErrorCode(errorStr);
				return null;
			}
		}
		errorCode = 0;
		error = ErrorMessages.getErrorString(errorCode);
		errorIndex = snmpRespPdu.getErrindex();
		exceptionCode = 0;
		return snmpRespPdu;
	  }

		/**
		 * isNotSet guards pollertargets so that enabling twice adds this bean only once and
		 * disabling twice removes it only once. count is this bean's position in targets at
		 * registration and identifies it when group keys are matched.
		 */
		boolean isSendPDUByGroup = false;
		boolean isNotSet = true;
		int count;
	  public boolean isSendPDUByGroup(){
		return isSendPDUByGroup;
	  }
	  /**
	   * Adds the bean to, or removes it from, the shared poller list that getSNMPResponse(byte)
	   * scans. Nothing happens when pollertargets is null.
	   */
	  public void setSendPDUByGroup(boolean enable){
		if(pollertargets == null)
			return;
		if(enable){
			if(isNotSet){
				isNotSet = false;
				pollertargets.addElement(this);
				this.isSendPDUByGroup = true;
			}
		}else{
			if(isNotSet == false){
				isNotSet = true;
				pollertargets.removeElement(this);
				this.isSendPDUByGroup = false;
			}
		}
	  }

        public int getPacketBufferSize()
        {
          return session.getPacketBufferSize();
        }

        public void setPacketBufferSize(int size)
        {
          session.setPacketBufferSize(size);
        }
	 /**
	  * sentreqid holds the request id of the latest group PDU and is carried by timeout events.
	  * matchtable maps each group key to its beans, matchServ holds the group containing this
	  * bean, and group_oidList holds that group's merged OID strings.
	  */
	 int sentreqid= 0;
	 Hashtable matchtable= null;
	 Vector matchServ = null;
	 String[] group_oidList = null;

		  /**
		   * Builds the request from the oidList and varList fields. Values are applied only for
		   * SNMPSET and SNMPTRAP. In group mode it always returns null, and any results arrive
		   * through genEvent.
		   */
		  SnmpPDU getSNMPResponse(byte requesttype)
		{
		SnmpPDU snmpresponsepdu;
		String s = logString +"getSNMPResponse(byte) : ";
                userError = "No Error";
		long currentTime = 0l;
                long spareTime = 0l;

	        if((clientID != 0) && logFlag)
		{
			logType=loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
					String tempStr=s+"Command : "+requesttype;
                     			loggerImpl.out(tempStr, 2);
					break;
				case 3:
					currentTime = System.currentTimeMillis();
					break;
			}
		}
		if(api == null)
		{
		errorCode = 19;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
		if((clientID != 0) && logFlag)
		{
			switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - API not initiated", 2);
					break;
				case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
			}
		}
		return null;
		}
		// check if sendPDUByGroup is true
		if(this.isSendPDUByGroup){
			// Iterating over a clone lets beans without listeners be removed from the shared
			// pollertargets during the loop. Only beans with at least one listener take part in
			// grouping.
			Vector sess = (Vector)pollertargets.clone();
			Vector finalList = new Vector();
			 for(int i=0;i < sess.size();i++) {
                                if((((SnmpServer)sess.elementAt(i)).listeners).size() > 0) {
                                finalList.addElement((SnmpServer)sess.elementAt(i));
                                }
				else
					pollertargets.removeElement((SnmpServer)sess.elementAt(i));
			}
			// create a hashtable with the master key and a Vector of SnmpServer
			 matchtable = new Hashtable();
			String key = null;
			for(int i = 0; i < finalList.size(); i++){
				SnmpServer peers = (SnmpServer)finalList.elementAt(i);
				String tempS = "";
				tempS = peers.targetHost+peers.port+peers.retries+peers.timeout+pollInterval+new String(peers.contextID)+peers.contextName+peers.principal;
				// This bean is found by its count. If it was dropped for having no listeners, key
				// stays null and the method returns null below.
				if(peers.count == this.count)
					key = tempS;
				if(matchtable.get(tempS)!= null){
					Vector vec = (Vector)matchtable.get(tempS);
					vec.addElement(peers);
					matchtable.put(tempS,vec);
				}
				else{
					Vector vec1 = new Vector();
					vec1.addElement(peers);
					matchtable.put(tempS,vec1);
				}
			}
			// key is null when the current server is not set for group PDUs
			if(key != null)
			{
				// OIDs are merged as strings without duplicates, in first-seen order. For example,
				// bean A with o1 and o2 and bean B with o2 and o3 give o1, o2, o3.
				matchServ = (Vector)matchtable.get(key);
				Vector grp_oidList = new Vector();
				for(int i = 0; i < matchServ.size(); i++)
				{
					SnmpOID[] oids = ((SnmpServer)matchServ.elementAt(i)).oidList;
					SnmpServer peers = (SnmpServer)matchServ.elementAt(i);
					for(int j = 0; j < oids.length; j++)
					{
						if(grp_oidList.indexOf(oids[j].toString())==-1)
						grp_oidList.addElement(oids[j].toString());
					}
				}
				group_oidList = new String[grp_oidList.size()];
				for(int i = 0; i < grp_oidList.size(); i++){
					group_oidList[i] = grp_oidList.elementAt(i).toString();
				}
				// The merged OIDs replace the varbinds of the shared PDU.
				this.pdu.getVariableBindings().removeAllElements();
				this.pdu.setCommand(requesttype);
				for(int i = 0; i <group_oidList.length; i++){
				 	// The merged strings are turned back into OIDs through mibOps, and the command
				 	// goes onto this bean's own PDU.
				 	this.pdu.addNull(mibOps.getSnmpOID(group_oidList[i]));
				}
				// Only the first bean in the group's vector sends the merged PDU, and that order
				// follows pollertargets. Other members return null here and receive their varbinds
				// through the sender's genEvent calls.
				if( ((SnmpServer)matchServ.elementAt(0)).count == this.count){
					getGROUPSNMPResponse(this.pdu);
				}
				if((clientID != 0) && logFlag)
                                {
                                        switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning null - sendPDUByGroup enabled", 2);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
									break;
					}
                                }
				return null;
			}
			if((clientID != 0) && logFlag)
			{
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning null - Key is null", 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
				}
			}
			return null;
		}
		// Non-group path: fill the shared PDU from the fields and classify the reply
		// synchronously.
		SnmpPDU clonePdu = getPdu(requesttype);
		if(clonePdu == null)
			return null;
		for(int i = 0; i < oidList.length; i++){
			clonePdu.addNull(oidList[i]);
			if((requesttype==SNMPSET || requesttype == SNMPTRAP)&&(varList != null && varList.length > i))
                	        clonePdu.getVariableBinding(i).setVariable(varList[i]);
		}
		snmpresponsepdu = getSNMPResponse(clonePdu);
		if((clientID != 0) && logFlag)
                {
			switch(logType)
			{
				case 2:
							if(snmpresponsepdu!=null)
								loggerImpl.out(s+"Returning Varbinds : "+snmpresponsepdu.printVarBinds(), 2);
							else
								loggerImpl.out(s+"Retuning null", 2);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
			}
                }
                return snmpresponsepdu;
		}


	/**
	 * Sends a merged group PDU and delivers each member's share of the reply as a separate event.
	 * Failures are recorded in the error fields or logged, never thrown. When the response is null
	 * or unusable, no member gets an event.
	 */
	void getGROUPSNMPResponse(SnmpPDU pdu){
		SnmpPDU snmpresponsepdu;
                String s = logString +"getGROUPSNMPResponse(PDU) : ";
                long currentTime = 0l;
                long spareTime = 0l;
		 if((clientID != 0) && logFlag)
                {
                 logType  = loggerImpl.getLoggingType();
                        if(logType==3)
                        currentTime = System.currentTimeMillis();
		}
		// A setPduParams failure sets the error fields and returns before anything is sent.
		try
                        {
                                setPduParams(pdu);
                        }
                        catch(Exception e)
                        {
                                setPduParamsError(e);
                                return;
                        }
                        if((clientID != 0) && logFlag)
                        {
				logType = loggerImpl.getLoggingType();
				if(logType==2)
				{
				String tempStr = s+"Command : "+pdu.getCommand()+" Host : "+pdu.getRemoteHost()+" Port : "+pdu.getRemotePort()+" Timeout : "+pdu.getTimeout()+" Retries : "+pdu.getRetries();
                                tempStr = tempStr+" Varbind size : "+pdu.getVariableBindings().size()+" Version : "+pdu.getVersion();
                                loggerImpl.out(tempStr, 2);
				}
                        }

                SnmpPDU snmpresp =null;

                try{
				// The complete-data path is used only when attemptCompleteData is on and the
				// command is not SNMPSET (-93). Otherwise a single synchronous send is made with
				// this bean's clientID.
				if(attemptCompleteData==true && pdu.getCommand()!=-93){
					snmpresp = reqHandler.getCompletePDU(session, pdu, varbinds_per_request);
			}
			else{
                    pdu.setClientID(clientID);
					snmpresp = reqHandler.syncSend(pdu, session);
			}
			// Runs only after a send that did not throw, so a failed send leaves sentreqid at its
			// previous value.
			sentreqid = pdu.getReqid();
                }
                catch (Exception ex) {
				logErrorMessage(SnmpUtils.getString("Error in SyncSend :")+" "+ex.toString());
                }
		if (snmpresp == null) {
			if((clientID != 0) && logFlag)
                        {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning- Response is null", 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
                        }
                        }
                        return;
                }
                snmpresponsepdu = snmpresp;
			// On a non-zero error status the handler tries to recover partial data. The "varbinds
			// size less than 1" exception maps the status to errorCode, or to -2 when there is a
			// user string for it, and returns. Any other exception goes through setErrorMessage.
			if (snmpresponsepdu.getErrstat() != 0) {
                        try
                        {
                            snmpresponsepdu=reqHandler.getPartialPDUData(pdu,snmpresponsepdu,session);
                        }
                        catch(SnmpException snmpexp1)
                        {
                            if(snmpexp1.getMessage().indexOf("varbinds size less than 1")!=-1)
                            {
				    errorCode = snmpresponsepdu.getErrstat();
				    if(ErrorMessages.getUserErrorString(errorCode) == null)
				    {
					    error = ErrorMessages.getErrorString(errorCode);
					    }
				    else
				    {
					    userError = ErrorMessages.getUserErrorString(errorCode);
					    userErrorCode = errorCode;
 					    errorCode = -2;
					    error = "User defined error occurred";
					    }
                                exceptionCode = 0;
				if((clientID != 0) && logFlag)
                        	{
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning - Varbinds size is less than one", 2);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
									break;
					}
                    		}

                            return;
                            }
                            setErrorMessage(snmpexp1,pdu);
                             if((clientID != 0) && logFlag)
                                {
	                        	  switch(logType)
				          {

							case 2:
							loggerImpl.out(s+"Returning - Exception occurred when getting data", 2);
							break;
        						case 3:
							spareTime = System.currentTimeMillis();
        						loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
					 }
                                 }
                              return;
                        }
                }
                if(snmpresponsepdu == null)
                {
                        if((clientID != 0) && logFlag)
                        {
				switch(logType)
				{
					case 2:
							loggerImpl.out(s+"Returning - Response after doing partialPDU is also null", 2);
							break;
					case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
                        }
                        return;
                }
	  // pick out, for each grouped server, the varbinds of its own oids
	    	for(int sessI = 0; sessI < matchServ.size(); sessI++){
			SnmpServer peers = (SnmpServer)matchServ.elementAt(sessI);
			// A peer's varbinds are picked by exact OID-string equality. A varbind whose OID
			// appears in several peers' lists is handed to each of them.
			int noResponse = 1;
		        Vector vb = snmpresponsepdu.getVariableBindings();
			SnmpPDU tmpPDU = new SnmpPDU();
		  for(int varI=0;varI < vb.size(); varI++){
			  for(int oidI = 0; oidI < peers.oidList.length; oidI++){
				if(peers.oidList[oidI].toString().equals(((SnmpVarBind)vb.elementAt(varI)).getObjectID().toString())){
                                      tmpPDU.addVariableBinding(snmpresponsepdu.getVariableBinding(varI));
                                      noResponse = 0;

		    }
			  }
		  }
	 	 
			// When none of the peer's OIDs were answered, it receives a null-PDU event.
			if(noResponse == 1){
		// none of this server's oids were answered
					genEvent(null,peers);
		     }
		     // genEvent to this session
		     else{
			     // Header fields are copied from the shared response so each peer's PDU looks like
			     // a direct reply.
			     tmpPDU.setCommand(snmpresponsepdu.getCommand());
			     tmpPDU.setAgentAddress(snmpresponsepdu.getAgentAddress());
			     tmpPDU.setCommunity(snmpresponsepdu.getCommunity());
			     tmpPDU.setEngineID(snmpresponsepdu.getEngineID());
			     tmpPDU.setData(snmpresponsepdu.getData());
			     tmpPDU.setEnterprise(snmpresponsepdu.getEnterprise());
			     tmpPDU.setErrindex(snmpresponsepdu.getErrindex());
			     tmpPDU.setMaxRepetitions(snmpresponsepdu.getMaxRepetitions());
			     tmpPDU.setNonRepeaters(snmpresponsepdu.getNonRepeaters());
			     tmpPDU.setWriteCommunity(snmpresponsepdu.getWriteCommunity());
			     tmpPDU.setVersion(snmpresponsepdu.getVersion());
			     tmpPDU.setUpTime(snmpresponsepdu.getUpTime());
			   	tmpPDU.setTimeout(snmpresponsepdu.getTimeout());
			     tmpPDU.setRetries(snmpresponsepdu.getRetries());
			     tmpPDU.setReqid(snmpresponsepdu.getReqid());
                	// With an applet, the remote host is set while DNS lookup is off, and lookup
                	// is switched back on afterwards.
                	if(applet!=null)
				{

				tmpPDU.setDNSLookup(false);
				tmpPDU.setRemoteHost(snmpresponsepdu.getRemoteHost());
				tmpPDU.setDNSLookup(true);
				}
				else
                  	tmpPDU.setRemoteHost(snmpresponsepdu.getRemoteHost());
                  	tmpPDU.setRemotePort(snmpresponsepdu.getRemotePort());
	     			genEvent(tmpPDU,peers);
	     }
     }
	}


    /**
     * Sends asynchronously and returns whatever sendSNMPRequest(PDU) returns. It returns -1 when
     * no API exists, when getPdu fails, or when an exception escapes the inner send.
     */
    int sendSNMPRequest(SnmpOID oid[], SnmpVar values[], byte type) {
        String s = logString +"sendSNMPRequest(OID[], Var[], byte) : ";
        userError = "No Error";
	long currentTime = 0l;
        long spareTime = 0l;
        if((clientID != 0) && logFlag)
	{
	logType = loggerImpl.getLoggingType();
                switch(logType)
		{
			case 2:
						StringBuffer temp = new StringBuffer(s);
						temp.append("Command : ").append(type);
						for(int i=0; i < oid.length; i++ )
						temp.append(" OID : ").append(oid[i]).append(" Value : ").append(((values != null) && (values.length > i)) ? values[i] : null);
                                                loggerImpl.out(temp.toString(), 2);
						break;
			case 3 :
						currentTime = System.currentTimeMillis();
						break;
		}
	}
	    if(api == null)
	    {
		errorCode = 19;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
		if((clientID != 0) && logFlag)
		{
			switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - API not initiated", 2);
					break;
				case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
			}
		}
		return -1;
	    }
		SnmpPDU clonePdu = getPdu(type);
		if(clonePdu == null)
			return -1;
		// getPdu has just cleared both the message ID and the request id, so a forced reqid must
		// be applied after it or it would be lost.
		if(reqid!=0)		{
			if(version==3)
				((Snmp3Message)clonePdu.getMsg()).setMsgID(reqid);
			else
				clonePdu.setReqid(reqid);
		}
		for(int i = 0; i < oid.length; i++)
		{
			clonePdu.addNull(oid[i]);
			if((values != null) && (values.length > i))
				clonePdu.setVariable(i,values[i]);
		}
		try
		{
			// The inner method catches only SnmpException, so other runtime exceptions reach the
			// catch here and become -1.
			int value = sendSNMPRequest(clonePdu);
			if((clientID != 0) && logFlag)
			{
                                switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning value : "+value, 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
                                }
			}
			return value;
		}
		catch(Exception se)
		{
			if((clientID != 0) && logFlag)
			{
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning -1", 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
				}
			}
			return -1;
		}
    }


    /**
     * Same as the array overload but reads oidList and varList. Values are attached only for
     * SNMPSET and SNMPTRAP.
     */
    int sendSNMPRequest(byte requesttype) {
        String s = logString +"sendSNMPRequest(byte) : ";
        userError = "No Error";
	long currentTime = 0l;
        long spareTime = 0l;
        if((clientID != 0) && logFlag)
	{
	logType = loggerImpl.getLoggingType();
                switch(logType)
		{
			case 2:
						String tempStr=s+"Command : "+requesttype;
                     				loggerImpl.out(tempStr, 2);
						break;
			case 3 :
						currentTime = System.currentTimeMillis();
						break;
		}
	}
	if(api == null)
	{
		errorCode = 19;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
		if((clientID != 0) && logFlag)
		{
			switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - API not initiated", 2);
					break;
				case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
			}
		}
		return -1;
	}
		SnmpPDU clonePdu = getPdu(requesttype);
		if(clonePdu == null)
			return -1;
		if(reqid!=0) {
			if(version==3)
				((Snmp3Message)clonePdu.getMsg()).setMsgID(reqid);
			else
				clonePdu.setReqid(reqid);
		}
		for(int i = 0; i < oidList.length; i++)
		{
			clonePdu.addNull(oidList[i]);
			if((requesttype==SNMPSET || requesttype == SNMPTRAP)&&(varList != null && varList.length > i))
                	        clonePdu.getVariableBinding(i).setVariable(varList[i]);
		}

		// For SNMPGETBULK (-91) the error status and error index fields carry nonRepeaters and
		// maxRepetitions. For example, 0 and 50 give errstat 0 and errindex 50. setPduParams
		// already did this, and it is repeated after the varbinds are added.
		if( clonePdu.getCommand()==(byte)-91)
		{
			clonePdu.setErrstat(nonRepeaters);
			clonePdu.setErrindex(maxRepetitions);
		}
		try
		{
			int value = sendSNMPRequest(clonePdu);
			if((clientID != 0) && logFlag)
			{
                                switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning value : "+value, 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
                                }
                        }
                        return value;
		}
		catch(Exception se)
		{
			if((clientID != 0) && logFlag)
			{
                                switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning -1", 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
                                }
                        }
			return -1;
		}
    }


    /**
     * Resets the error fields to the in-progress value -1 and hands the PDU to the handler. On
     * SnmpException, setErrorMessage picks the code first. Messages without "Discovery" or "Time
     * Sync" then replace error with the raw message. Either way the result is -1.
     */
    int sendSNMPRequest(SnmpPDU clonePdu) {
		String s = logString +"sendSNMPRequest(PDU) : ";
        userError = "No Error";
		long currentTime = 0l;
		long spareTime = 0l;
		if(clientID != 0 && logFlag){
			logType = loggerImpl.getLoggingType();
	        switch(logType){
		case 2:
			        String tempStr=s+"Command : "+clonePdu.getCommand()+" Host : "+clonePdu.getRemoteHost()+" Port : "+clonePdu.getRemotePort()+" Timeout : "+clonePdu.getTimeout()+" Retries : "+clonePdu.getRetries();
					tempStr =tempStr+" Varbind size : "+clonePdu.getVariableBindings().size()+" Version : "+clonePdu.getVersion();
					loggerImpl.out(tempStr, 2);
					break;
		case 3 :
					currentTime = System.currentTimeMillis();
					break;
           } }
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = errorCode;
		exceptionCodes = null;
		try
		{
			int value = reqHandler.sendSNMPRequest(session, clonePdu);
			if(clientID != 0 && logFlag){
				switch(logType){
				case 2:
         				loggerImpl.out(s+"Returning value : "+value, 2);
	      					break;
            			case 3:
        					spareTime = System.currentTimeMillis();
     						loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
						break;
			}	}
			return value;
		}
		catch(SnmpException snmpexp)
		{
			setErrorMessage(snmpexp,clonePdu);
			String exceptionMsg = snmpexp.getMessage();
                        int i =0;
                        if(exceptionMsg.indexOf("Discovery")!=-1)
                            i=1;
                        if(exceptionMsg.indexOf("Time Sync")!=-1)
                            i=1;
                        if(i==0)
			{
                            error=exceptionMsg;
                           	if((clientID != 0) && logFlag)
				{
					switch(logType)
					{
						case 2:
							loggerImpl.out(s+"Exception occurred : "+ error, 2);
							break;
						case 3 :
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
					}
				}
				return -1;
			}
			if(clientID != 0 && logFlag){
				switch(logType){
					case 2:
						loggerImpl.out(s+"Returning -1", 2);
						break;
					case 3 :
                  				spareTime = System.currentTimeMillis();
						loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
                  				break;
                  	 }
               		}
			return -1;
		}
	}


// Event generation

    /* This method is called to generate Timeout Event. */ 

	protected void genTimeoutEvent(SnmpPDU tempPDU)
	{
		// Sends one event, carrying the current error text and sentreqid, to every listener of
		// this bean. It does nothing unless sendTimeoutEvents is true. A null error is first set
		// to code 22.
		ResultEvent resultevent;
		String s=null;
        long currentTime = 0l;
        long spareTime = 0l;
		if((clientID != 0) && logFlag)
			{
			s= logString +"genTimeoutEvent(SnmpPDU) : ";
			logType = loggerImpl.getLoggingType();
				switch(logType)
				{
					case 2:
						loggerImpl.out(s+"Listeners size : "+listeners.size(), 2);
						break;
					case 3:
				     		currentTime =  System.currentTimeMillis();
						break;
				}
			}
		  if(sendTimeoutEvents == false)
		  {
			if((clientID != 0) && logFlag)
			{
				switch(logType)
				{
					case 2 :
						loggerImpl.out(s+"Returning : sendTimeoutEvents has not been set", 2);
						break;
					case 3 :
						spareTime = System.currentTimeMillis();
						loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
						break;
				}
			}
			return;
		  }
		  if(error == null)
		  {
			errorCode = 22;
			error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
		  }
	      resultevent = new ResultEvent(this,tempPDU,error, sentreqid);
		  ResultListener resultlistener;
		  for(Enumeration e1 = listeners.elements(); e1.hasMoreElements() ;) 
		   {
			resultlistener =(ResultListener)e1.nextElement();
			resultlistener.setResult(resultevent);
		   }
			if((clientID != 0) && logFlag)
                	{
	                	 switch(logType)
				 {
				
						case 2:
							loggerImpl.out(s+"Returning", 2);
							break;
						case 3:
	                   					spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
                        }
		return;
	}
	/**
	 * Delivers a group member's result. The event's source is this bean, but the listeners come
	 * from peers. The early return for zero listeners checks this bean's own list.
	 */
	protected void genEvent(SnmpPDU responsepdu, SnmpServer peers)
	{
		ResultEvent resultevent;
		String s=null;
        long currentTime = 0l;
        long spareTime = 0l;
		if((clientID != 0) && logFlag)
			{
			s= logString +"genEvent(SnmpPDU, SnmpServer) : ";
			logType = loggerImpl.getLoggingType();
				switch(logType)
				{
					case 2:
							if(responsepdu != null)
							{
							String tempStr=s+"Command : "+responsepdu.getCommand()+" Host : "+responsepdu.getRemoteHost()+" Port : "+responsepdu.getRemotePort()+" Timeout : "+responsepdu.getTimeout()+" Retries : "+responsepdu.getRetries();
							tempStr =tempStr+" Varbind size : "+responsepdu.getVariableBindings().size()+" Version : "+responsepdu.getVersion()+" Listeners size : "+listeners.size();
							loggerImpl.out(tempStr, 2);
							}
							break;
					case 3:
					     currentTime =  System.currentTimeMillis();
					     break;
				}
			}
		  Object result=null;
		  SnmpVar tempVar=null;
		  SnmpOID tmpOid=null;
		  if(listeners.size()==0)
		  {
			if((clientID != 0) && logFlag)
			{
				switch(logType)
				{
					case 2:
							loggerImpl.out(s+"Returning : Number of listeners is zero", 2);
							break;
					case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
			}
			return;
		  }
		  if (responsepdu != null)
		  {
			// The first varbind's value decides the extra callback. An Integer goes to
			// setNumericResult, and a Long is cast to int, so 4294967296L becomes 0. Any other
			// value goes to setStringResult through mibOps.toString.
			SnmpVarBind tempvar = responsepdu.getVariableBinding(0);
			if(tempvar!=null && tempvar.getVariable()!=null)
			{
				tempVar = tempvar.getVariable();
				result = tempVar.toValue();
			        tmpOid = tempvar.getObjectID();
		  	}
		  }
		  resultevent = new ResultEvent(this, responsepdu);
		  // With errorFlag on, the response is reclassified into this bean's error fields. The
		  // event is marked as an error when either errorCode or exceptionCode is something other
		  // than -1 or 0. For example, -2 counts as an error, and so does 22 from a null PDU.
		  if(errorFlag){
			  getSNMPResponse(responsepdu,true);
			  if(errorCode !=-1&& errorCode != 0 || exceptionCode != -1 && exceptionCode != 0){
				resultevent.isError=true;
			  }
                          else
				resultevent.isError=false;

		  }

		  ResultListener resultlistener;
		  for(Enumeration e1 = peers.listeners.elements(); e1.hasMoreElements() ;) 
		   {
			resultlistener =(ResultListener)e1.nextElement();
			resultlistener.setResult(resultevent);
			if(result!=null)
 			{
				if(result instanceof Integer){
					resultlistener.setNumericResult(((Integer)result).intValue());
				}
				else if(result instanceof Long){
        				resultlistener.setNumericResult((int)(((Long)result).longValue()));
				}
				else{
					resultlistener.setStringResult(mibOps.toString(tempVar, tmpOid));
				}
			}
		   }	
			if((clientID != 0) && logFlag)
                	{
	                	 switch(logType)
				 {
				
						case 2:
							loggerImpl.out(s+"Returning", 2);
							break;
						case 3:
	                   					spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
				}
                        }
		return;
	}

    public void setSimpleDateFormat(SimpleDateFormat simpleDateFormat){
        session.setSimpleDateFormat(simpleDateFormat);
    }

    public SimpleDateFormat getSimpleDateFormat(){
        return session.getSimpleDateFormat();
    }

    public USMUserTable getUSMTable(){
        return usmTable;
    }

	public SnmpEngineTable getSnmpEngineTable(){
        	return engineTable;
	}

	/**
	 * These act on the SnmpAPI shared through snmpStore, so they affect every bean using that API.
	 */
	public void setSnmpEngineID(byte[] engineId){
		api.setSnmpEngineID(engineId);
	}    

	public byte[] getSnmpEngineID(){
		return api.getSnmpEngineID();
	}

	public void setSnmpEngineBoots(int boots){
		api.setSnmpEngineBoots(boots);
	}

	/**
	 * Delivers one response to this bean's listeners. The event is built with mibOps when present,
	 * and a listed v3 REPORT adds its error text to the event. With errorFlag on, the response is
	 * reclassified first to set isError.
	 */
	protected void genEvent(SnmpPDU responsepdu)
        {
                String s=null;
        long currentTime = 0l;
        long spareTime = 0l;
                if((clientID != 0) && logFlag)
                        {
                        s= logString +"genEvent(SnmpPDU) : ";
                        logType = loggerImpl.getLoggingType();
                                switch(logType)
                                {
                                        case 2:
                                                        String tempStr=s+"Command : "+responsepdu.getCommand()+" Host : "+responsepdu.getRemoteHost()+" Port : "+responsepdu.getRemotePort()+" Timeout : "+responsepdu.getTimeout()+" Retries : "+responsepdu.getRetries();
                                                        tempStr =tempStr+" Varbind size : "+responsepdu.getVariableBindings().size()+" Version : "+responsepdu.getVersion()+" Listeners size : "+listeners.size();
                                                        loggerImpl.out(tempStr, 2);
                                                        break;
                                        case 3:
                                             currentTime =  System.currentTimeMillis();
                                             break;
                                }
                        }
                  Object result=null;
                  SnmpVar tempVar=null;
                  SnmpOID tmpOid=null;
                  if(listeners.size()==0)
                  {
                        if((clientID != 0) && logFlag)
                        {
                                switch(logType)
                                {
                                        case 2:
                                                        loggerImpl.out(s+"Returning : Number of listeners is zero", 2);
                                                        break;
                                        case 3:
                                                        spareTime = System.currentTimeMillis();
                                                        loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
                                                        break;
                                }
                        }
                        return;
                  }
                  if (responsepdu != null)
                  {
			SnmpVarBind tempvar = responsepdu.getVariableBinding(0);
			if(tempvar!=null && tempvar.getVariable()!=null)
			{
                        tempVar = tempvar.getVariable();
		        result = tempVar.toValue();
		        tmpOid = tempvar.getObjectID();	
                  	}
		  }
		  ResultEvent eventAPI = null;
		  // The report branch uses the OID taken from the first varbind above, which is filled
		  // only when that varbind has a variable.
		  if(responsepdu != null && responsepdu.getVersion()==3 &&responsepdu.getCommand()==-88)
		  {
			String errorStr=(String)v3ErrorTable.get(tmpOid.toString());
			if(errorStr!=null)
			 {
				String mssg=SnmpUtils.getString("SNMPV3 Error in Response. ")+" " + errorStr+tempVar.toString();
				setSnmpV3ErrorCode(errorStr);
                  		if(mibOps!=null){
					eventAPI = new ResultEvent(this, responsepdu,mssg,mibOps);
				}
				else{
					eventAPI = new ResultEvent(this, responsepdu,mssg);
				}
			}
			else{
                  		if(mibOps!=null){
					eventAPI = new ResultEvent(this, responsepdu,mibOps);
				}
				else{
					eventAPI = new ResultEvent(this, responsepdu);
				}
			}
		  }
                  else{
                 	if(mibOps!=null){
                        	eventAPI = new ResultEvent(this, responsepdu,mibOps);
			}
			else{
				eventAPI = new ResultEvent(this, responsepdu);
			}
		  }	
                  if(errorFlag){
                          getSNMPResponse(responsepdu,true);
                          if(errorCode !=-1&& errorCode != 0 || exceptionCode != -1 && exceptionCode != 0){
			eventAPI.isError=true;
		  }
                        else
                        eventAPI.isError=false;

                  }
                  ResultListener resultlistener;
                  for(Enumeration e1 = listeners.elements(); e1.hasMoreElements() ;)
                   {
                        resultlistener =(ResultListener)e1.nextElement();
			resultlistener.setResult(eventAPI);
                        if(result!=null)
                        {
                                if(result instanceof Integer){
                                        resultlistener.setNumericResult(((Integer)result).intValue());
                                }
                                else if(result instanceof Long){
                                        resultlistener.setNumericResult((int)(((Long)result).longValue()));
                                }
                                else{
                                        resultlistener.setStringResult(mibOps.toString(tempVar, tmpOid));
                                }
                        }
                   }
                        if((clientID != 0) && logFlag)
                        {
                                switch(logType)
                                 {
                                        case 2:
                                                loggerImpl.out(s+"Returning", 2);
                                                break;
                                        case 3:
                                                        spareTime = System.currentTimeMillis();
                                                loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
                                                break;
                                }
                        }
                return;
        }

/**
 * targets gets one empty-string entry per registered bean across all sessions, and when it empties
 * the shared API is closed. Each per-key vector counts the beans using one session, so a size of 1
 * at release means the releasing bean is the last one.
 */
transient Vector targets;
transient Vector session_port_targets; //targets(IP+port) which used the same session port
private transient Vector applet_session_port_targets;
transient Vector session_targets; //targets which used the same session
private transient Vector applet_session_targets;
transient Vector port_targets; //targets which used the same local port
private transient Vector applet_port_targets;
transient Vector nullsession_targets; //targets which used the null SNMP Session
private transient Vector applet_nullsession_targets;

transient Vector pollertargets;
/**
 * Static map shared by all beans, holding "MIBS", "POLLERTARGETS", "TARGETS", "API" and each
 * session with its "_TARGETS" count list. Every store read and write here happens while
 * synchronized on it.
 */
static Hashtable snmpStore;

	/**
	 * Attaches this bean to shared resources, creating any that are missing. The session key is
	 * chosen in this order: name with port, name only, port only, then the unnamed key. An
	 * existing, live session under that key is reused and counted. Otherwise a new one is opened
	 * and stored. Finally the bean registers in targets and takes its count.
	 */
	synchronized void initSnmpStore(SnmpServer client)
	{
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
        initPDU();
		// Created on first use. Every later access is inside the synchronized block on it.
		if(snmpStore == null)
		snmpStore = new Hashtable();
		synchronized(snmpStore)
		{
		// Every bean created without an explicit MibOperations shares the first instance stored
		// here, until the last bean releases the API.
		mibOps=(MibOperations) snmpStore.get("MIBS");
		if (mibOps==null)
        {
			mibOps = new MibOperations();
			snmpStore.put("MIBS",mibOps);
		}
		pollertargets=(Vector) snmpStore.get("POLLERTARGETS");
		if (pollertargets==null)
                {
                        pollertargets = new Vector();
                        snmpStore.put("POLLERTARGETS",pollertargets);
                }
		targets=(Vector) snmpStore.get("TARGETS");
		if (targets==null)
                {
                        targets = new Vector();
                        snmpStore.put("TARGETS",targets);
                }
		if ((sessionName!=null) && (localPort!=0))
			{
				//get session whose name is : sessionName and localPort
				if (applet == null)
				session=(SnmpSession)snmpStore.get("SESSION"+sessionName+localPort);
				else
				session=(SnmpSession)snmpStore.get("APPLETSESSION"+sessionName+localPort);
				// Reusing a stored session adds one count entry, which releaseResources removes
				// again.
				if (session!=null)
				{
				if (applet == null)
				{
				session_port_targets=(Vector)snmpStore.get("SESSION"+sessionName+localPort+"_TARGETS");
				if (session_port_targets!=null)
					session_port_targets.addElement("");
				}
				else
				{
				applet_session_port_targets=(Vector)snmpStore.get("APPLETSESSION"+sessionName+localPort+"_TARGETS");
				if (applet_session_port_targets!=null)
					applet_session_port_targets.addElement("");
				}
				}
			}
			else if (sessionName!=null)
			{
				//get session whose name is : sessionName
				if (applet == null)
				session=(SnmpSession)snmpStore.get("SESSION"+sessionName);
				else
				session=(SnmpSession)snmpStore.get("APPLETSESSION"+sessionName);
				if (session!=null)
				{
				if (applet == null)
				{
				session_targets=(Vector)snmpStore.get("SESSION"+sessionName+"_TARGETS");
				if (session_targets!=null)
					session_targets.addElement("");
				}
				else
				{
				applet_session_targets=(Vector)snmpStore.get("APPLETSESSION"+sessionName+"_TARGETS");
				if (applet_session_targets!=null)
					applet_session_targets.addElement("");
				}
				}
			}
			else if (localPort != 0)
			{
				//get session whose local port is : localPort
				if (applet == null)
				session=(SnmpSession)snmpStore.get("SESSION"+localPort);
				else
				session=(SnmpSession)snmpStore.get("APPLETSESSION"+localPort);
				if (session!=null)
				{
					if (applet == null)
						{
							port_targets=(Vector)snmpStore.get("SESSION"+localPort+"_TARGETS");
							if (port_targets!=null)
							port_targets.addElement("");
						}
					else
						{
							applet_port_targets=(Vector)snmpStore.get("APPLETSESSION"+localPort+"_TARGETS");
							if (applet_port_targets!=null)
							applet_port_targets.addElement("");
						}
				}
			}
			else if (sessionName==null)	
			{
				if (applet == null)
				session=(SnmpSession)snmpStore.get("SESSION");
				else if (applet != null)
				session=(SnmpSession)snmpStore.get("APPLETSESSION");
				if (session!=null)
				{
					if (applet == null)
						{
							nullsession_targets=(Vector)snmpStore.get("SESSION_TARGETS");
							if (nullsession_targets!=null)
							nullsession_targets.addElement("");
						}
					else
						{
							applet_nullsession_targets=(Vector)snmpStore.get("APPLETSESSION_TARGETS");
							if (applet_nullsession_targets!=null)
							applet_nullsession_targets.addElement("");
						}
				}
			}
			// An API or session that is no longer alive is discarded. A dead API is replaced by a
			// new one that is started and stored, and a dead session causes a fresh one to be
			// opened below.
			api=(SnmpAPI) snmpStore.get("API");
			if(api != null && !api.isAlive())
			api = null;
			if(session != null && !session.isAlive())
			session = null;
			if (api==null)
				{
				api = new SnmpAPI();
				snmpStore.put("API",api);
				api.start();
				}
			// The local addresses and port are set before open. An applet with options uses
			// setProtocolOptions and open(), while an applet without options uses open(applet). A
			// non-applet session applies protocol 2 and any options before open().
			if(session == null){
		try
		{
				session = new SnmpSession(api);
                                if(localAddrs != null){
                                        this.session.setLocalAddresses(localAddrs);
                                }
				if(localPort != 0){
					session.setLocalPort(localPort);
				}
				if(applet != null)
                                {
                                        if(options != null)
                                        {
                                            session.setProtocolOptions(options);
                                            session.open();
                                        }
                                        else
                                            session.open(applet);
                                }
				else{
                    if(protocol == 2)
                    {
                        session.setProtocol(protocol);
                    }

                    if(options != null)
                                            session.setProtocolOptions(options);
                                        session.open();
				}
                                // The buffer size is applied only if one was accepted earlier. On
                                // failure, a new error string is registered and its code is stored
                                // in errorCode.
                                if(receiveBufferSize != -1)
                                    try
                                    {
                                        session.setReceiveBufferSize(receiveBufferSize);
                                    }
                                    catch (SocketException e1)
                                    {
                                        errorCode = ErrorMessages.addNewErrorString(e1.getMessage());
                                    }
			// The session carries no community, so each PDU uses the community that setPduParams
			// copies from this bean.
			session.setCommunity(null);
			// The new session is stored under the same key precedence used for lookup, and this
			// bean's count entry is added to that key's list.
			if ((sessionName!=null) && (localPort!=0))
			{
				if(applet == null)
				{
				session_port_targets = (Vector)snmpStore.get("SESSION"+sessionName+localPort+"_TARGETS");
				if (session_port_targets==null)
					{
					session_port_targets = new Vector();
					snmpStore.put("SESSION"+sessionName+localPort+"_TARGETS",session_port_targets);
					}
				snmpStore.put("SESSION"+sessionName+localPort,session);
				session_port_targets.addElement("");
				}
				else
				{
				applet_session_port_targets = (Vector)snmpStore.get("APPLETSESSION"+sessionName+localPort+"_TARGETS");
				if (applet_session_port_targets==null)
					{
					applet_session_port_targets = new Vector();
					snmpStore.put("APPLETSESSION"+sessionName+localPort+"_TARGETS",applet_session_port_targets);
					}
				snmpStore.put("APPLETSESSION"+sessionName+localPort,session);
				applet_session_port_targets.addElement("");
				}
			}
			else if (sessionName!=null)
			{
				if(applet == null)
				{
				session_targets = (Vector)snmpStore.get("SESSION"+sessionName+"_TARGETS");
				if (session_targets==null)
					{
					session_targets = new Vector();
					snmpStore.put("SESSION"+sessionName+"_TARGETS",session_targets);
					}
				snmpStore.put("SESSION"+sessionName,session);
				session_targets.addElement("");
				}
				else
				{
				applet_session_targets = (Vector)snmpStore.get("APPLETSESSION"+sessionName+"_TARGETS");
				if (applet_session_targets==null)
					{
					applet_session_targets = new Vector();
					snmpStore.put("APPLETSESSION"+sessionName+"_TARGETS",applet_session_targets);
					}
				snmpStore.put("APPLETSESSION"+sessionName,session);
				applet_session_targets.addElement("");
				}
			}
			else if (localPort!=0)
			{
				if(applet == null)
				{
				port_targets = (Vector)snmpStore.get("SESSION"+localPort+"_TARGETS");
				if (port_targets==null)
					{
					port_targets = new Vector();
					snmpStore.put("SESSION"+localPort+"_TARGETS",port_targets);
					}
				snmpStore.put("SESSION"+localPort,session);
				port_targets.addElement("");
				}
				else
				{
				applet_port_targets = (Vector)snmpStore.get("APPLETSESSION"+localPort+"_TARGETS");
				if (applet_port_targets==null)
					{
					applet_port_targets = new Vector();
					snmpStore.put("APPLETSESSION"+localPort+"_TARGETS",applet_port_targets);
					}
				snmpStore.put("APPLETSESSION"+localPort,session);
				applet_port_targets.addElement("");
					
				}
			}
			else if (sessionName==null)
			{
				if (applet == null)
				{
				nullsession_targets = (Vector)snmpStore.get("SESSION_TARGETS");
				if (nullsession_targets==null)
					{
					nullsession_targets = new Vector();
					snmpStore.put("SESSION_TARGETS",nullsession_targets);
					}
				snmpStore.put("SESSION",session);
				nullsession_targets.addElement("");
				}
				else
				{
				applet_nullsession_targets = (Vector)snmpStore.get("APPLETSESSION_TARGETS");
				if (applet_nullsession_targets==null)
					{
					applet_nullsession_targets = new Vector();
					snmpStore.put("APPLETSESSION_TARGETS",applet_nullsession_targets);
					}
				snmpStore.put("APPLETSESSION",session);
				applet_nullsession_targets.addElement("");
				}
			}
	    }

			catch (SnmpException ex)
			{
				// An open failure is recorded in the error fields instead of being thrown, and the
				// bean goes on to register with the session it holds.
				error = ex.getMessage();
				errorCode = ErrorMessages.addNewErrorString(ex.getMessage());
				exceptionCode = 0;
				ex.printStackTrace();
				// Unshared empty count lists let releaseResources run when no session was registered.
				if (session_port_targets == null) session_port_targets = new Vector();
				if (applet_session_port_targets == null) applet_session_port_targets = new Vector();
				if (session_targets == null) session_targets = new Vector();
				if (applet_session_targets == null) applet_session_targets = new Vector();
				if (port_targets == null) port_targets = new Vector();
				if (applet_port_targets == null) applet_port_targets = new Vector();
				if (nullsession_targets == null) nullsession_targets = new Vector();
				if (applet_nullsession_targets == null) applet_nullsession_targets = new Vector();
			}
		  }
          // Runs for both reused and new sessions. The bean gets its USM and engine tables, then
          // its count. For example, the third registered bean gets count 3.
          usmTable = (USMUserTable)api.getSecurityProvider().getTable(secModel);
          engineTable = api.getSnmpEngine();
		  initializeV3Errors();
		  targets.addElement("");
		  count = targets.size();
		  isResourcesAllocated = true; 
		}
		initSnmpGroup(session);
	}

    /**
     * Selects the statistics group for the session's last local address and port. getSNMPResponse
     * reads its parse-error counter, and without local addresses the group field is left
     * unchanged.
     */
    private void initSnmpGroup(SnmpSession session)
    {
        localAddrs = session.getLocalAddresses();
        int port = session.getLocalPort();
        if(localAddrs != null)
            group = session.getSnmpAPI().getSnmpGroup(localAddrs[localAddrs.length-1], port);
    }
    /**
     * Releases this bean's hold on its session, which is closed only when no other bean uses it,
     * and re-registers under the default, unnamed key with new options.
     * The PDU is rebuilt, so per-PDU settings such as the v3 maximum message size are lost.
     */
    public void reestablish(ProtocolOptions options)
    {
        // A temporary entry in targets keeps releaseResources from seeing the list empty, so the
        // shared API and MIBs stay open across the switch.
        if(targets != null)
            targets.addElement("");
        releaseResources();
        if(targets != null)
            targets.removeElement("");
        // localPort is kept, so a bean with a local port registers under the port key rather than
        // the unnamed one.
        session = null;
        sessionName = null;
        this.options = options;
        pdu = null;
        initSnmpStore(this);
    }

	/**
	 * Passes the connection parameters to the shared API. The log line includes the driver, URL
	 * and user but never the password.
	 */
	public void initJdbcParams(String driverName, String url , String user, String pwd)
		throws SQLException, ClassNotFoundException
	{
		String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s = logString +"initJdbcParams() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							String temp = s+"DriverName : "+driverName +" URL : "+url+" UserName : "+user;
                                                	loggerImpl.out(temp, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}
		api.initJdbcParams(driverName, url, user, pwd);

		if((clientID != 0) && logFlag)
                {
			switch(logType)
			{
				case 2:
							loggerImpl.out(s+"Returning", 2);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
			}
                }
	}

    public boolean isV3DatabaseFlag() {
        return api.isV3DatabaseFlag();
    }

    /**
	 * Sets the flag for enabling JDBC in SNMPv3 to true or false.
	 * If it is set to true, SNMPv3 config parameters are fetched from the Table
	 *
     * @param v3DatabaseFlag the v3DatabaseFlag to set
     */
    public void setV3DatabaseFlag(boolean v3DatabaseFlag) {
        api.setV3DatabaseFlag(v3DatabaseFlag);
    }

	public void setV3ConfigTable(String tabName){
		api.setV3ConfigTable(tabName);
	}

	public String getV3ConfigTable(){
		return api.getV3ConfigTable();
	}

    /**
     * Used only by beans built on a caller's session. It only clears references, so the caller
     * keeps control of its session and API.
     */
    private void releaseResourcesForNewConstructor(){
        api = null;
        session = null;
        group = null;
        mibOps = null;
        usmTable = null;
        engineTable = null;
        isResourcesAllocated = false;
    }
	
	/**
	 * Gives up this bean's count on its session key, closing and removing the session when this
	 * bean was its last user. It then leaves targets and, if that empties, closes the shared API
	 * and drops the shared MIBs. A bean built on a caller's session only drops its references.
	 */
	public void releaseResources()
	{
            if(newCons)
            {
                releaseResourcesForNewConstructor();
                return;
            }
		String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s = logString +"releaseResources() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
                }
		synchronized(snmpStore)
		{
			// A second call finds the flag false and returns, so counts are never decremented
			// twice.
			if(isResourcesAllocated == false)
			{
			if((clientID != 0) && logFlag)
			{
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning - ResourcesAllocated - true", 1);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
								break;
				}
			}
				return;
			}
			isResourcesAllocated = false; 
	 	        if ((sessionName!=null) && (localPort!=0))
                        {
					if (applet==null)
					{
						// A size of 1 means this bean is the only user. For example, with three
						// beans on one key, the first two releases shrink the list from 3 to 2 to
						// 1, and the third removes and closes the session.
						if (session_port_targets.size()==1)
						{
							session = (SnmpSession)snmpStore.remove("SESSION"+sessionName+localPort);
							if(session != null)
								session.close();
							session = null;
						}
							session_port_targets.removeElement("");
					}
					else
					{
						if (applet_session_port_targets.size()==1)
						{
							session = (SnmpSession)snmpStore.remove("APPLETSESSION"+sessionName+localPort);
							if(session != null)
								session.close();
							
							session = null;
						}
						applet_session_port_targets.removeElement("");
					}
			}
                        else if (sessionName!=null)
                        {
                                        if (applet==null)
                                        {
                                                if (session_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("SESSION"+sessionName);
						if(session != null)
                        				session.close();
                                                session = null;
                                                }
                                                        session_targets.removeElement("");
                                        }
                                        else
                                        {
                                                if (applet_session_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("APPLETSESSION"+sessionName);
						if(session != null)
                        				session.close();
                                                session = null;
                                                }
                                                applet_session_targets.removeElement("");
                                        }
                        }
                        else if (localPort!=0)
                        {
                                        if (applet==null)
                                        {
                                                if (port_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("SESSION"+localPort);
						if(session != null)
                        				session.close();
                                                session = null;
                                                }
                                                        port_targets.removeElement("");
                                        }
                                        else
                                        {
                                                if (applet_port_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("APPLETSESSION"+localPort);
						if(session != null)
                        				session.close();
	
                                                session = null;
                                                }
                                                applet_port_targets.removeElement("");
                                        }
                        }
                        else if (sessionName==null)
                        {
                                if (applet==null)
                                {
                                                if (nullsession_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("SESSION");
						if(session != null)
                        				session.close();
                                                session = null;
                                                }
                                                nullsession_targets.removeElement("");
                                }
                                else
                                {
                                                if (applet_nullsession_targets.size()==1)
                                                {
                                                session = (SnmpSession)snmpStore.remove("APPLETSESSION");
						if(session != null)
                        				session.close();
                                                session = null;
                                                }
                                                applet_nullsession_targets.removeElement("");
                                }
                        }
	    	   // When the last bean leaves, the API is closed and removed, the handler and buffer
	    	   // size are reset, and "MIBS" is removed, so the next bean starts with a fresh
	    	   // MibOperations.
	    	   if(targets != null)
		   {
	    		targets.removeElement("");
	    		if (targets.size()==0)
	    		{	
	    			api = (SnmpAPI) snmpStore.remove("API");
				if(api != null)
					api.close();
	    			api = null;
                                if(reqHandler != null)
                                        reqHandler = null;
                                receiveBufferSize = -1;
				snmpStore.remove("MIBS");
			}
	    	   }
		mibOps = null;
		}
			if((clientID != 0) && logFlag)
	                {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning ", 1);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
								break;
				}
                        }
	}

	/**
	 * Releases resources on collection. After an explicit releaseResources, this call returns
	 * early through the isResourcesAllocated flag.
	 */
	protected void finalize() throws Throwable
	{
		String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s = logString +"finalize() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 2);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}
		releaseResources();
		super.finalize();
		if((clientID != 0) && logFlag)
                {
			switch(logType)
			{
				case 2:
							loggerImpl.out(s+"Returning", 2);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
							break;
			}
        	}
	}

	// variables of the class

	transient SnmpAPI api = null; // SnmpAPI
	transient SnmpSession session = null; // SnmpSession
	transient SnmpGroup group = null;
	transient MibOperations mibOps ; // MibOperations

	/**
	 * Notified by setTimeoutInMilliSec when the timeout changes.
	 */
	Vector propertylisteners = new Vector();
	/**
	 * ResultListeners that receive events from genEvent and genTimeoutEvent. Group mode also skips
	 * beans whose list is empty.
	 */
	Vector listeners= new Vector();
	boolean sendTimeoutEvents = false;
	String targetHost="localhost"; // just a default value
	int port = 161; // default value
	String community="public"; // default community name
	String writeCommunity = null;
	/**
	 * OIDs used by the byte-only request overloads, by getCompleteResponse, and by the group merge
	 * and split.
	 */
	public SnmpOID[] oidList= null;
	SnmpVar[] varList=null;
	int timeout=5000;
	int retries=0;
	/**
	 * For SNMPGETBULK these two go into the PDU's errindex and errstat fields.
	 */
	int maxRepetitions = 50;
	int nonRepeaters = 0;
	int MAX_NUM_ROWS = 1000;
	/**
	 * Takes VERSION1, VERSION2C or VERSION3. Only 3 enables the v3 fields in setPduParams and the
	 * table methods.
	 */
	int version=0;
	boolean isName=false;
	int localPort = 0;
	String sessionName = null;
	/**
	 * Part of the group key, where the sending bean's own value is used for every peer.
	 */
	int pollInterval = 5000;//polling interval

    /**
     * The v3 user name, turned into bytes with the default charset for the PDU and the USM lookup.
     */
    String principal = "";
    /**
     * When empty, create_v3_tables looks up the engine ID in the engine table before checking for
     * an existing user entry.
     */
    byte[] engineID = new byte[0];
    String contextName = "";
    /**
     * A value beginning with "0x" or "0X" is treated as hex by setPduParams.
     */
    byte[] contextID = new byte[0];
    String authPassword = "";
    String privPassword = "";
    byte[] authKey;
    int authProtocol = NO_AUTH;
    int privProtocol;
    byte[] privKey;
    byte securityLevel = 0;
    int secModel = 3;
    SnmpEngineTable engineTable = null;
    USMUserTable usmTable = null;
    Vector discoveryTimeSyncListener = new Vector();
	Applet applet = null;
	/**
	 * The completeness flags and the varbinds-per-request count are passed to the RequestHandler
	 * on every synchronous request.
	 */
	boolean attemptPartialData = false;
	boolean attemptCompleteData = false;
	int varbinds_per_request = 0;
	private boolean isResourcesAllocated = false;
	/**
	 * errorCode is -1 while a call is unfinished, 0 on success and -2 when a user-defined error
	 * text applies. exceptionCode holds the per-varbind error of the latest response, and the two
	 * tables map positions to codes.
	 */
	String error = SnmpUtils.getString("No error");
	String userError = SnmpUtils.getString("No Error");
	int userErrorCode = 0;
	int errorCode = -1;
	int errorIndex = 0;
	int pduErrorIndex = 0;
	Hashtable errorcodes = null;
	int exceptionCode = -1;
	Hashtable exceptionCodes = null;
	/**
	 * PDU command bytes. The request methods compare against them, sometimes as the literals -88,
	 * -91 and -93.
	 */
	public static final byte SNMPGET = (byte) -96;
    public static final byte SNMPGETNEXT = (byte)-95;
    public static final byte SNMPRESPONSE = (byte) -94;
    public static final byte SNMPSET = (byte) -93;
    public static final byte SNMPTRAP = (byte) -92;
    public static final byte SNMPGETBULK = (byte) -91;
    public static final byte SNMPINFORM = (byte) -90;
    public static final byte SNMPV2TRAP = (byte) -89;
    public static final byte SNMPREPORT = (byte) -88;
    public static final int VERSION1 = 0;
    public static final int VERSION2C = 1;
    public static final int VERSION3 = 3;
	public static final int NO_AUTH = 20;
	public static final int MD5_AUTH = 21;
	public static final int SHA_AUTH = 22;
	public static final int NO_PRIV = 51;
	public static final int CBC_DES = 50;
	public static final int CFB_AES_128 = 49;
	public static final int CFB_AES_192 = 48;
	public static final int CFB_AES_256 = 47;
	public static final int CBC_3DES = 46;
    public static final byte NO_AUTH_NO_PRIV = 0;
    public static final byte AUTH_NO_PRIV = 1;
    public static final byte AUTH_PRIV = 3;


        /**
         * sets the security level for time synchronization&discover call.
         * Only AUTH_PRIV and AUTH_NO_PRIV are accepted.
         */
        public void setSecLevelForTimeSync(byte level)
        {
            // Any level other than AUTH_PRIV or AUTH_NO_PRIV is ignored without notice, so
            // NO_AUTH_NO_PRIV leaves the session unchanged.
            if((level == AUTH_PRIV) || (level == AUTH_NO_PRIV))
		session.setSecLevelForTimeSync(level);
        }
        /**
         * gets the security level for time synchronization&discover call.
         */
        public byte getSecLevelForTimeSync()
	{
		return session.getSecLevelForTimeSync();
	}


	/** This method (asynchronously) creates the USM tables for SNMP Version3 messages.
	  */



	public void async_create_v3_tables()
	{
		// Starts discovery and time synchronization without waiting. The handshake object is
		// registered as a client of the session before it starts, so it can receive the replies.
		// Protocol 1 targets host and port, and any other protocol passes options.
		String s = null;
		userError = "No Error";
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s = logString +"async_create_v3_tables() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}

		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = errorCode;
		exceptionCodes = null;

		AsyncV3HandShake tempHandShake = new AsyncV3HandShake(this);
		session.addSnmpClient(tempHandShake);
		if (protocol == 1)
		{
            tempHandShake.setTargetHost(targetHost);
            tempHandShake.setTargetPort(port);
		}
		else
		{
			tempHandShake.setProtocolOptions(options);
		}
		tempHandShake.setPrincipal(principal);
		tempHandShake.setAuthPassword(authPassword);
		tempHandShake.setAuthProtocol(authProtocol);
		tempHandShake.setPrivPassword(privPassword);
		tempHandShake.setPrivProtocol(privProtocol);
		tempHandShake.setEngineID(engineID);
		tempHandShake.performDiscoveryTimeSync();

			if((clientID != 0) && logFlag)
                	{
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning", 1);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
								break;
				}
			}
	}

    /**
     * Sets the flag for SNMP users validation, passed on to the
     * discovery and time synchronization calls.
     *
     * @param validateUser <code>true</code> to enable the user data validation
     * <code>false</code> to disable the feature.
     */
    public void validateUser(boolean validateUser) {
        this.validateUser = validateUser;
    }

    /**
     * Checks if operation is enabled.
     *
     * @return <code>true</code> if flag for user data validation is set to true and
     * <code>false</code> in all other case.
     */
    public boolean isValidateUser() {
        return validateUser;
    }
    boolean validateUser = false;

    /**
     * Returns the session's own options when the port is -1 or the session uses TCP options.
     * Otherwise it builds new options for the target, SAS-based when the session has a SASClient
     * and UDP otherwise.
     */
    private static ProtocolOptions constructProtocolOptions(SnmpSession session, String targetHost, int port)
    {
        ProtocolOptions options = null;
        if((port != -1) && (!(session.getProtocolOptions() instanceof TcpProtocolOptionsImpl)))
        {
            SASClient sasClient = session.getSASClient();
            if(sasClient != null)
                options = new SASProtocolOptions(targetHost, port);
            else
                options = new UDPProtocolOptions(targetHost, port);
        }
        else
        {
            options = session.getProtocolOptions();
        }

        return options;
    }
	/** This method performs a time synchronization and then creates
	 *	the USM tables.<br>
	 *  The return values will be as follows:
	*	0 --> The SnmpVersion is not 3<br>
	*  1 --> Table was created<br>
	*  -1 --> Discovery Failed<br>
	*  -2 --> Time Synchronization failed<br>
	*  -3 --> The USM entry is already present<br>
	**/

	public int create_v3_tables()
	{
		// Runs the discovery and time-sync handshake for the configured user and reports the
		// outcome through its return value and the error fields.
		String s = null;
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		userError = "No Error";
		exceptionCode = errorCode;
		exceptionCodes = null;
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s= logString +"create_v3_tables() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}

		if (version!= 3)
		{
			if((clientID != 0) && logFlag)
        	        {
				switch(logType)
				{
					case 2:
							loggerImpl.out(s+"Returning 0 : Version is not set to 3", 1);
							break;
					case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
							break;
				}
			}
			return 0;
		}

		byte[] eID = null;
		eID = engineID;
		// Without a configured engine ID, the engine table is searched by host and port, or by
		// session id for other protocols, only to detect an existing user entry. The handshake
		// below still receives the engineID field.
		if((engineID == null) || (engineID.length == 0))
		{
			SnmpEngineEntry entry = null;
			if (protocol == 1)
			entry = engineTable.getEntry(targetHost, port);
			else
			entry = engineTable.getEntry(options.getSessionId(), -1);
			if(entry != null)
			{
				eID = entry.getEngineID();
			}	
		}
		USMUserEntry securityEntry = null;
		if(eID != null && eID.length > 0)
		{
                    usmTable = (USMUserTable)
                            api.getSecurityProvider().getTable(secModel);
			securityEntry = usmTable.getEntry(principal.getBytes(), eID);
			if (securityEntry != null)
			{
				if((clientID != 0) && logFlag)
	        	                {
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning -3 : USMUserEntry already present", 1);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
									break;
					}
				}
				return -3;
			}
		}
		try
		{
                    ProtocolOptions options = constructProtocolOptions(session, targetHost,port);
                    // Any privProtocol other than the five cipher constants is replaced in the
                    // field with CBC_DES. For example, NO_PRIV or the unset value 0 becomes
                    // CBC_DES.
                    if(privProtocol != CFB_AES_128 && privProtocol != CBC_DES && privProtocol != CFB_AES_192 && privProtocol != CFB_AES_256 && privProtocol != CBC_3DES)
                        privProtocol = CBC_DES;

		USMUtils.init_v3_parameters(principal,engineID, authProtocol,authPassword,privPassword,options,session,validateUser,privProtocol);
		}
		catch(SnmpException se)
		{
			// Messages about time synchronization or adding the user return -2, with a code chosen
			// by the first matching substring, or 52 when none matches. Otherwise the five named
			// messages set their codes, and only a message matching none of them returns -1 here.
			int i =0;
			String errorString = se.getMessage();
			if(errorString.indexOf(SnmpUtils.getString("Time Synchronization"))!=-1 || errorString.indexOf(SnmpUtils.getString("Unable to add USMUserEntry to USMUserTable"))!=-1)
			i=1;
			if(i==1)
			{
				if(errorString.indexOf(SnmpUtils.getString("The authProtocol or the authPassword is wrong"))!=-1){
					errorCode = 48;
				}
				else if(errorString.indexOf(SnmpUtils.getString("Problem in decryption"))!=-1){
					errorCode = 49;
				}
				else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong"))!=-1){
                                        errorCode = 47;
                                }
                                else if(errorString.indexOf(SnmpUtils.getString("The UserName is wrong."))!=-1){
                                        errorCode = 46;
                                }
				else if(errorString.indexOf(SnmpUtils.getString("UnSupported Security Level"))!=-1){
                                        errorCode = 44;
                                }
				else{
				errorCode = 52;
			}
				error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
				 if((clientID != 0) && logFlag)
        	                {
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning -2 : TimeSync failure", 1);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
									break;
					}
				}
				return -2;
			}
			if(errorString.indexOf(SnmpUtils.getString("The PrivPassword may be wrong."))!=-1)
			{
				errorCode = 53;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong")) != -1)
			{
	                        errorCode = 47;
				error = ErrorMessages.getErrorString(errorCode);
        	        }
        	        else if(errorString.indexOf(SnmpUtils.getString("The User does not exist")) != -1)
			{
                        	errorCode = 46;
				error = ErrorMessages.getErrorString(errorCode);
	                }
       	                else if(errorString.indexOf(SnmpUtils.getString("Unsupported Security Level - AUTH_PRIV")) != -1)
			{
       	                	errorCode = 44;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The privProtocol or the privPassword is wrong")) != -1){
				errorCode = 49;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else{
				errorCode = 51;
				error = ErrorMessages.getErrorString(errorCode);
				exceptionCode = 0;
	        	        if((clientID != 0) && logFlag)
        	        	        {
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning -1 : Discovery failed", 1);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
									break;
					}
				}
				return -1;
			}
		}

			if((clientID != 0) && logFlag)
        	        {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning 1 : Creating table successful", 1);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
								break;
				}
			}
			return 1;
	}

	/** Performs discovery and time synchronization for the configured user
	  * when the version is VERSION3. A failure is recorded in the error code
	  * instead of being thrown.
	 **/

	public void manage_v3_tables()
	{
		// Applies the same handshake and message-to-code mapping as create_v3_tables, but returns
		// nothing. On success errorCode stays at -1, the value set at the start.
		if (version!= 3)
			return;
		String s = null;
		userError = "No Error";
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s= logString +"manage_v3_tables() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = errorCode;
		exceptionCodes = null;
		try
		{
                    ProtocolOptions options = constructProtocolOptions(session, targetHost,port);
                    if(privProtocol != CFB_AES_128 && privProtocol != CBC_DES && privProtocol != CFB_AES_192 && privProtocol != CFB_AES_256 && privProtocol != CBC_3DES)
                        privProtocol = CBC_DES;
			USMUtils.init_v3_parameters(
				principal,
				engineID,
				authProtocol,
				authPassword,
				privPassword,
				options,
				session,
                                                validateUser,
                        privProtocol);
		}
		catch(SnmpException se)
		{
			int i =0;
			String errorString = se.getMessage();
        	        if(errorString.indexOf(SnmpUtils.getString("Time Synchronization"))!=-1 || errorString.indexOf(SnmpUtils.getString("Unable to add USMUserEntry to USMUserTable"))!=-1)
			i=1;
			if(i==0)
			{
				if(errorString.indexOf(SnmpUtils.getString("The PrivPassword may be wrong.")) != -1)
				{
                                	errorCode = 53;
					error = ErrorMessages.getErrorString(errorCode);
				}
				else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong")) != -1)
				{
	                             errorCode = 47;
					error = ErrorMessages.getErrorString(errorCode);
				}
        	                else if(errorString.indexOf(SnmpUtils.getString("The User does not exist")) != -1)
				{
       	       	                 errorCode = 46;
					error = ErrorMessages.getErrorString(errorCode);
				}
       	       	                else if(errorString.indexOf(SnmpUtils.getString("Unsupported Security Level - AUTH_PRIV")) != -1)
				{
				errorCode = 44;
					error = ErrorMessages.getErrorString(errorCode);
				}
       	       	                else if(errorString.indexOf(SnmpUtils.getString("The privProtocol or the privPassword is wrong")) != -1)
				{
               	       	 	errorCode = 49;
					error = ErrorMessages.getErrorString(errorCode);
				}
				else
				{
				errorCode = 51;
				error = ErrorMessages.getErrorString(errorCode);
				exceptionCode = 0;
				if((clientID != 0) && logFlag)
                	                	{
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning -1 : Discovery failed", 1);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
									break;
					}
				}
				}
			}
				else{
				if(errorString.indexOf(SnmpUtils.getString("The authProtocol or the authPassword is wrong"))!=-1){
					errorCode = 48;
				}
				else if(errorString.indexOf(SnmpUtils.getString("Problem in decryption"))!=-1){
					errorCode = 49;
				}
				else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong"))!=-1){
                                        errorCode = 47;
                                }
                                else if(errorString.indexOf(SnmpUtils.getString("The UserName is wrong."))!=-1){
                                        errorCode = 46;
                                }
				else if(errorString.indexOf(SnmpUtils.getString("UnSupported Security Level"))!=-1){
                                        errorCode = 44;
                                }
				else{
				errorCode = 52;
			}
				error = ErrorMessages.getErrorString(errorCode);
			exceptionCode = 0;
				if((clientID != 0) && logFlag)
       	 	               	{
				switch(logType)
				{
					case 2:
						loggerImpl.out(s+"Returning -2 : TimeSync failure", 1);
			                			break;
                		                case 3:
				                		spareTime = System.currentTimeMillis();
        	                		        loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
					                	break;
								}
							}
						}
				}
			if((clientID != 0) && logFlag)
        	        {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning : ErrorCode : "+errorCode, 1);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
								break;
				}
			}
	}

	/** Performs discovery and time synchronization for the configured user.
	  * @throws SnmpException when discovery or time synchronization fails
	 **/

	public void managing_v3_tables() throws SnmpException
        {
		// Applies the same handshake and mapping but throws SnmpException on failure. Time-sync
		// failures and the five named messages throw with the time-sync text, and unmatched
		// messages throw with the discovery text.
		String s = null;
		userError = "No Error";
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s= logString +"managing_v3_tables() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s, 1);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		try
                {
                    ProtocolOptions options = constructProtocolOptions(session, targetHost,port);
                    if(privProtocol != CFB_AES_128 && privProtocol != CBC_DES && privProtocol != CFB_AES_192 && privProtocol != CFB_AES_256 && privProtocol != CBC_3DES)
                        privProtocol = CBC_DES;
                    USMUtils.init_v3_parameters(principal,engineID, authProtocol,authPassword,privPassword,options,session,validateUser,privProtocol);
		}
                catch(SnmpException se)
                {
                    String errorString = se.getMessage();
        	    if(errorString.indexOf(SnmpUtils.getString("Time Synchronization"))!=-1 || errorString.indexOf(SnmpUtils.getString("Unable to add USMUserEntry to USMUserTable"))!=-1)
                    {
			if(errorString.indexOf(SnmpUtils.getString("The authProtocol or the authPassword is wrong"))!=-1){
				errorCode = 48;
			}
			else if(errorString.indexOf(SnmpUtils.getString("Problem in decryption"))!=-1){
				errorCode = 49;
			}
			else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong"))!=-1){
				errorCode = 47;
			}
			else if(errorString.indexOf(SnmpUtils.getString("The UserName is wrong."))!=-1){
				errorCode = 46;
			}
			else if(errorString.indexOf(SnmpUtils.getString("UnSupported Security Level"))!=-1){
				errorCode = 44;
			}
			else{
                        errorCode = 52;
		}
			error = ErrorMessages.getErrorString(errorCode);
                        exceptionCode = 0;
                        if((clientID != 0) && logFlag)
                        {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning -2 : TimeSync failure", 1);
			                			break;
                                		case 3:
				                		spareTime = System.currentTimeMillis();
        	                        		loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
					                	break;
				}
                        }
                        SnmpException se1 = new SnmpException(SnmpUtils.getString("Error:Time Synchronization Failed"));
                        throw(se1);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The PrivPassword may be wrong."))!=-1)
                        {
				errorCode = 53;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The User does not exist")) != -1)
			{
				errorCode = 46;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The EngineID is Wrong")) != -1)
			{
				errorCode = 47;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("Unsupported Security Level - AUTH_PRIV")) != -1)
			{
				errorCode = 44;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else if(errorString.indexOf(SnmpUtils.getString("The privProtocol or the privPassword is wrong")) != -1)
			{
				errorCode = 49;
				error = ErrorMessages.getErrorString(errorCode);
			}
			else{
				errorCode = 51;
				error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
				if((clientID != 0) && logFlag)
				{
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning -1 : Discovery failed", 1);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
									break;
					}
				}
				SnmpException se1 = new SnmpException(SnmpUtils.getString("Error:Discovery Failed"));
                                throw(se1);
			}
			throw new SnmpException(SnmpUtils.getString("Error:Time Synchronization Failed"));
		}
		if((clientID != 0) && logFlag)
        	{
			switch(logType)
			{
				case 2:
							loggerImpl.out(s+"Exception : Time Sync has failed", 1);
							break;
				case 3:
							spareTime = System.currentTimeMillis();
							loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
							break;
			}
		}
	}

	/**
	 * Fills a USM entry from passwords and sets the shared securityLevel field. The result is
	 * NO_AUTH_NO_PRIV when no auth applies, AUTH_NO_PRIV with an auth password, and AUTH_PRIV when
	 * a privacy password is also given. The privacy key is derived with the auth protocol's
	 * password_to_key and cut to its first 16 bytes, and the entry's privacy protocol is set to
	 * 50, which equals CBC_DES. Both the authKey and privKey fields are overwritten.
	 */
	void updateEntry(USMUserEntry entry, byte[] engineID, int authProtocol,
				String authPasswd, String privPasswd)
	{
		String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

		if((clientID != 0) && logFlag)
                {
			s= logString +"updateEntry() : ";
			logType = loggerImpl.getLoggingType();
                        switch(logType)
			{
				case 2:
							loggerImpl.out(s+"AuthProtocol : "+authProtocol, 2);
							break;
				case 3:
							currentTime = System.currentTimeMillis();
							break;
			}
        	}
		entry.setAuthProtocol(authProtocol);
		if(authPasswd != null)
		entry.setAuthPassword(authPasswd.getBytes());
		if(privPasswd != null)
		entry.setPrivPassword(privPasswd.getBytes());
		securityLevel = 0;
		if(authProtocol != NO_AUTH)
		{
			if((authPasswd != null) && (authPasswd.length() != 0))
			{	
			byte[] pass = authPasswd.getBytes();
                        authKey = USMUtils.password_to_key(authProtocol, pass,
                                                                pass.length, engineID);
			entry.setAuthKey(authKey);
			securityLevel = 1;
			if((privPasswd != null) && (privPasswd.length() != 0))
			{
				byte[] privpass = privPasswd.getBytes();
				byte[] key = USMUtils.password_to_key(authProtocol,
							privpass, privpass.length, engineID);
				privKey = new byte[16];
				System.arraycopy(key, 0, privKey, 0, 16);
				entry.setPrivProtocol(50);
				entry.setPrivKey(privKey);
				securityLevel = 3;
			}
		}
		}
		
		entry.setSecurityLevel(securityLevel);
			if((clientID != 0) && logFlag)
        	                {
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"SecurityLevel : "+securityLevel+"\n Returning", 2);
								break;
					case 3:
								spareTime = System.currentTimeMillis();
								loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
				}
		}
	}

	/**
	 * Same as the other overload, but the privacy key is derived for the given privProtocol and
	 * kept whole. It is stored in a local variable, so only authKey and securityLevel fields
	 * change.
	 */
	void updateEntry(USMUserEntry entry, byte[] engineID, int authProtocol,
                                String authPasswd, String privPasswd,int privProtocol)
        {
                String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

                if((clientID != 0) && logFlag)
                {
                        s= logString +"updateEntry() : ";
                        logType = loggerImpl.getLoggingType();
                        switch(logType)
                        {
                                case 2:
                                                        loggerImpl.out(s+"AuthProtocol : "+authProtocol, 2);
                                                        break;
                                case 3:
                                                        currentTime = System.currentTimeMillis();
                                                        break;
                        }
                }
                entry.setAuthProtocol(authProtocol);
                byte[] privKey = null;
                if(authPasswd != null)
                entry.setAuthPassword(authPasswd.getBytes());
                if(privPasswd != null)
                entry.setPrivPassword(privPasswd.getBytes());
                securityLevel = 0;
                if(authProtocol != NO_AUTH)
                {
                        if((authPasswd != null) && (authPasswd.length() != 0))
                        {
                        byte[] pass = authPasswd.getBytes();
                        authKey = USMUtils.password_to_key(authProtocol, pass,
                                                                pass.length, engineID);
                        entry.setAuthKey(authKey);
                        securityLevel = 1;
                        if((privPasswd != null) && (privPasswd.length() != 0))
                        {
                                byte[] privpass = privPasswd.getBytes();
                                privKey = USMUtils.password_to_key(authProtocol,
                                                        privpass, privpass.length, engineID,privProtocol);
                                entry.setPrivProtocol(privProtocol);
				entry.setPrivKey(privKey);
                                securityLevel = 3;
                        }
                }
                }

                entry.setSecurityLevel(securityLevel);
                        if((clientID != 0) && logFlag)
                                {
                                switch(logType)
                                {
                                        case 2:
                                                                loggerImpl.out(s+"SecurityLevel : "+securityLevel+"\n Returning", 2);
                                                                break;
                                        case 3:
                                                                spareTime = System.currentTimeMillis();
                                                                loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
                                                                break;
                                }
                }
        }


	// Maps the usmStats report OIDs to their error text.
	Hashtable v3ErrorTable = null;
	/**
	 * Rebuilt per bean on initialization. Lookups use the report varbind's SnmpOID.toString(), so
	 * a match requires exactly the text of these keys.
	 */
	private void initializeV3Errors()
	{
		v3ErrorTable = new Hashtable();
		v3ErrorTable.put(UNSUPP_SEC_LEVEL_OID,UNSUPP_SEC_LEVEL_ERR);
		v3ErrorTable.put(NOT_TIME_WINDOWS_OID,NOT_TIME_WINDOWS_ERR);
		v3ErrorTable.put(UKN_USERNAMES_OID,UKN_USERNAMES_ERR);
		v3ErrorTable.put(UKN_ENGINEID_OID,UKN_ENGINEID_ERR);
		v3ErrorTable.put(WRONG_DIGEST_OID,WRONG_DIGEST_ERR);
		v3ErrorTable.put(DECRYPT_ERROR_OID,DECRYPT_ERROR_ERR);
		v3ErrorTable.put(ASN1_ERROR_OID,ASN1_ERROR_ERR);
	}

	static String UNSUPP_SEC_LEVEL_OID = ".1.3.6.1.6.3.15.1.1.1.0";
	static String NOT_TIME_WINDOWS_OID = ".1.3.6.1.6.3.15.1.1.2.0";
	static String UKN_USERNAMES_OID = ".1.3.6.1.6.3.15.1.1.3.0";
	static String UKN_ENGINEID_OID = ".1.3.6.1.6.3.15.1.1.4.0";
	static String WRONG_DIGEST_OID = ".1.3.6.1.6.3.15.1.1.5.0";
	static String DECRYPT_ERROR_OID = ".1.3.6.1.6.3.15.1.1.6.0";
	static String ASN1_ERROR_OID = ".1.3.6.1.2.1.11.6.0";


	/**
	 * Each text ends with "Counter value =" and a space, so the report's variable value can be
	 * appended directly after it.
	 */
	static String UNSUPP_SEC_LEVEL_ERR = SnmpUtils.getString("usmStatsUnsupportedSecurityLevel")+
					"(.1.3.6.1.6.3.15.1.1.1.0) "+SnmpUtils.getString("Counter value = ")+" ";
	static String NOT_TIME_WINDOWS_ERR = SnmpUtils.getString("usmStatsNotInTimeWindows")+
					"(.1.3.6.1.6.3.15.1.1.2.0) "+SnmpUtils.getString("Counter value = ")+" ";
	static String UKN_USERNAMES_ERR = SnmpUtils.getString("usmStatsUnknownUserNames")+
					"(.1.3.6.1.6.3.15.1.1.3.0) "+SnmpUtils.getString("Counter value = ")+" ";
	static String UKN_ENGINEID_ERR = SnmpUtils.getString("usmStatsUnknownEngineIDs")+
					"(.1.3.6.1.6.3.15.1.1.4.0) "+SnmpUtils.getString(" Counter value = ")+" ";
	static String WRONG_DIGEST_ERR = SnmpUtils.getString("usmStatsWrongDigests")+
					"(.1.3.6.1.6.3.15.1.1.5.0) "+SnmpUtils.getString("Counter value = ")+" ";
	static String DECRYPT_ERROR_ERR = SnmpUtils.getString("usmStatsDecryptionErrors")+
					"(.1.3.6.1.6.3.15.1.1.6.0) "+SnmpUtils.getString("Counter value = ")+" ";
	static String ASN1_ERROR_ERR = SnmpUtils.getString("snmpInASNParseErrs")+
					"(.1.3.6.1.2.1.11.6.0) "+SnmpUtils.getString("Counter value = ")+" ";
	
        /**
         * Used by setPduParams to encode contextName and decode contextID. A name the JVM does not
         * support falls back to the default charset there. The setter also passes the name to the
         * shared API.
         */
        String enc="ISO8859_1";
    public void setCharacterEncoding(String enc) {
         this.enc=enc;
         api.setCharacterEncoding(enc);
    }
    public String getCharacterEncoding() {
        // With a null encoding the name is that of the JVM's default charset.
        if(enc==null)
           return Charset.defaultCharset().name();
        else return enc;
    }


	/**
	 * Returns the shared PDU, emptied and set up for requestType, not a copy. Any exception while
	 * setting parameters, such as a bad hex context, yields null with the error fields set.
	 */
	SnmpPDU getPdu(byte requestType) {
                try {
                        SnmpPDU clonePdu = null;
                         clonePdu = pdu;
                         clonePdu.getVariableBindings().removeAllElements();
                        clonePdu.setCommand(requestType);
                        setPduParams(clonePdu);
                        ((Snmp3Message)clonePdu.getMsg()).setMsgID(0);
                        clonePdu.setReqid(0);
			clonePdu.setBroadCastEnable(broadCast);
                         return clonePdu;
                  }
                catch (Exception ex) {
                        setPduParamsError(ex);
                }
                 return null;
	}

	/**
	 * Sets the error fields for a failure in setPduParams: code 41 for a context name and 42 for
	 * a context ID that fails hex decoding, 43 for any other failure.
	 */
	void setPduParamsError(Exception e) {
                        String userMsg = e.getMessage();
                        if(SnmpUtils.getString("Invalid contextName").equals(userMsg))
                                errorCode = 41;
                        else if(SnmpUtils.getString("Invalid contextID").equals(userMsg))
                                errorCode = 42;
                        else
                                errorCode = 43;
                        // The error text is the localized "Error Sending PDU." prefix followed by
                        // the exception message.
                        error = SnmpUtils.getString("Error Sending PDU. ")+" "+userMsg;
                        exceptionCode = 0;
	}

	/**
	 * Copies this bean's target, timing, version and v3 fields onto the PDU. Exceptions about the
	 * hex context are thrown with messages that setPduParamsError matches exactly. The error
	 * status and error index fields are then set according to the command.
	 */
	void setPduParams(SnmpPDU clonePdu)  throws Exception {
        	String s = null;
                long currentTime = 0l;
                long spareTime = 0l;

        	if((clientID != 0) && logFlag) {
               		s = logString +"setPduParams(SnmpPDU) : ";
               	  	logType = loggerImpl.getLoggingType();
                     	switch(logType) {
			case 2:
         				loggerImpl.out(s, 3);
     		    				break;
            		case 3:
        				currentTime = System.currentTimeMillis();
     					break;
			}
	 	}
			clonePdu.setClientID(clientID);
                        // With an applet, the remote host is set while DNS lookup is off.
                        if(applet != null)
			{
				clonePdu.setDNSLookup(false);
				clonePdu.setRemoteHost(targetHost);
				clonePdu.setDNSLookup(false);
			}
                        else
				clonePdu.setRemoteHost(targetHost);

		clonePdu.setClientID(clientID);
		clonePdu.setCommunity(community);
		clonePdu.setTimeout(timeout);
                clonePdu.setRetries(retries);
		clonePdu.setRemotePort(port);
		clonePdu.setDebug(debugon);
		clonePdu.setVersion(version);
		clonePdu.setEngineID(engineID);
		if (clonePdu.getVersion() == 3)	{
			clonePdu.setSecurityModel(secModel);
			clonePdu.setUserName(principal.getBytes());
			// A hex contextName is decoded, and a decoding failure becomes "Invalid contextName",
			// which maps to code 41. Other names are encoded with enc, falling back to the default
			// charset.
			if(contextName.startsWith("0x") || contextName.startsWith("0X"))
			{
				try{
					clonePdu.setContextName(gethexValue(contextName));
				}
				catch(Exception ex)
				{
					throw new Exception(SnmpUtils.getString("Invalid contextName"));
				}
			}
			else
			{
				try{
					clonePdu.setContextName(contextName.getBytes(enc));
				}
				catch(Exception ex) {
					clonePdu.setContextName(contextName.getBytes());
				}
			}
			// The contextID bytes are read as text only to test for the hex prefix. Without the
			// prefix, the raw bytes are used unchanged.
			String contextIDStr= null;
			try{
				contextIDStr = new String(contextID,enc);
			}
			catch(Exception ex)
			{
				contextIDStr = new String(contextID);
			}

			if(contextIDStr.startsWith("0x") || contextIDStr.startsWith("0X"))
			{
				try{
					clonePdu.setContextID(gethexValue(contextIDStr));
				}
				catch(Exception ex)
				{
					throw new Exception(SnmpUtils.getString("Invalid contextID"));
				}
			}
			else
				clonePdu.setContextID(contextID);
		}

	        // A SET with a write community carries that community. A SET without one falls to the
	        // last branch. GETBULK carries nonRepeaters and maxRepetitions, and every other case
	        // zeroes both fields.
	        if((clonePdu.getCommand() == -93) && (writeCommunity != null)) {
                        clonePdu.setWriteCommunity(writeCommunity);
			clonePdu.setErrstat(0);
			clonePdu.setErrindex(0);
                }
		else if(clonePdu.getCommand() == -91) {
                        clonePdu.setErrstat(nonRepeaters);
			clonePdu.setErrindex(maxRepetitions);
                  }
		else {
                	clonePdu.setErrstat(0);
			clonePdu.setErrindex(0);
		}
		if((clientID != 0) && logFlag) {
			switch(logType) {
			case 2:
     				loggerImpl.out(s+"Returning", 3);
            				break;
           		case 3:
      				spareTime = System.currentTimeMillis();
 				loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 3);
         				break;
		}	}
	}
  /**
   * Strips the "0x" prefix and turns each pair of hex digits into one byte. For example, "0x0a1B"
   * has length 6, giving 6/2-1 = 2 bytes: 10 and 27. An odd digit count or a non-hex character
   * throws, and setPduParams reports that as an invalid context.
   */
  private static byte[] gethexValue(String var)
    {	
        int len = var.length();
        byte[] value = new byte[len/2 -1];
        var = var.substring(2);
        len = var.length();
	for (int i = 0; i < len; i += 2)
	value[i/2] = (byte) (Integer.parseInt(var.substring(i,i+2),16));
        return value;
    }

    /**
     * These act on this bean's MibOperations, which is normally the instance shared through the
     * store entry "MIBS", so settings affect every bean holding it.
     */
    public void setSerializeMibs(boolean b){
		mibOps.setSerializeMibs(b);
	}
    public boolean isSerializeMibs(){
		return mibOps.isSerializeMibs();
	}

	public void setLoadFromSerializedMibs(boolean b){
		mibOps.setLoadFromSerializedMibs(b);
	}
        public void setLoadFromCompiledMibs(boolean b){
                mibOps.setLoadFromCompiledMibs(b);
        }
    public void setLoadMibsFromDatabase(boolean b){
        mibOps.setLoadFromDatabase(b);
    }

    public void setOverwriteMibsInDatabase(boolean b){
        mibOps.setOverwriteDatabase(b);
    }

    public void setOverwriteCMI(boolean b){
        mibOps.setOverwriteCMI(b);
    }

     public boolean getOverwriteCMI(){
        return mibOps.getOverwriteCMI();
    }
     public boolean isOverwriteCMI(){
        return mibOps.getOverwriteCMI();
    }

    public boolean isOverwriteMibsInDatabase(){
        return mibOps.isOverwriteDatabase();
	}
    public void setReadDesc(boolean b){
		mibOps.setReadDesc(b);
	}
    public boolean isReadDesc(){
		return mibOps.isReadDesc();
	}

	public boolean isLoadFromSerializedMibs(){
		return mibOps.isLoadFromSerializedMibs();
	}	

        public boolean isLoadFromCompiledMibs(){
                return mibOps.isLoadFromCompiledMibs();
        }

        public boolean isLoadMibsFromDatabase(){
            return mibOps.isLoadFromDatabase();
        }

	public void setSerializedMibFileName(String filename){
		mibOps.setSerializedMibFileName(filename);
	}
    	public boolean getIgnoreSpecificControlCodes(){
		return mibOps.getIgnoreSpecificControlCodes();
		}

	public void setIgnoreSpecificControlCodes(boolean b){
		mibOps.setIgnoreSpecificControlCodes(b);
	}

	public String getSerializedMibFileName(){
		return mibOps.getSerializedMibFileName();
	}
	/**
	 * A failure is logged and rethrown as a new SnmpException whose message includes the original
	 * exception's text.
	 */
	public void initSecurityProvider() throws SnmpException
	{
            String s = logString +"initSecurityProvider() : ";
            long currentTime = 0l;
            long spareTime = 0l;

            if((clientID != 0) && logFlag) {
	    	logType = loggerImpl.getLoggingType();
		switch(logType) {
                case 2:
             			loggerImpl.out(s, 1);
					break;
           	case 3:
					currentTime = System.currentTimeMillis();
					break;	}
               }
			try{
				api.initSecurityProvider();
			}
			catch(SnmpException se)
			{
				logErrorMessage(SnmpUtils.getString("Error while registering securityProvider ")+" "+se.toString());
				throw new SnmpException(SnmpUtils.getString("Error while registering securityProvider ")+" "+se.toString());
			}
			if((clientID != 0) && logFlag){
				switch(logType) {
          			case  2:
                				loggerImpl.out(s+"Returning", 1);
                   				break;
				case 3:
                           			spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 1);
                                	break; } }
	}

	/**
	 * Returns the table of the security provider for the given type.
	 * @param type The type of the table
	 * @return The corresponding table.
	 */
    public Object getSecurityTable(int type)
    {
        return api.getSecurityProvider().getTable(type);
    }
	public boolean isSupportedSecurityModel(int securityModel){
		return api.getSecurityProvider().isSupportedSecurityModel(securityModel);
	}
    /**
     * Returns the auto inform response flag of the session,
     * or <code>true</code> when there is no session.
     */
    public boolean isSetAutoInformResponse()
    {
        if(session != null)
            return session.isSetAutoInformResponse();
        return true;
    }

	/**
	 * Sets the auto inform response flag of the session, if there is one.
	 */
	public void setAutoInformResponse(boolean bool)
    {
        if(session != null)
            session.setAutoInformResponse(bool);
	}

	public void setMibPath(String path){
		mibOps.setMibPath(path);
	}

	public String getMibPath(){
		return mibOps.getMibPath();
	}

   	/**
   	 * The first table text that starts with the given string sets the code, from 44 through 50. A
   	 * text matching none keeps the current errorCode, and exceptionCode is always reset to 0.
   	 */
   	private void setSnmpV3ErrorCode(String errorStr)
	{
		if(errorStr != null)
		{
			if(errorStr.startsWith(SnmpUtils.getString("usmStatsUnsupportedSecurityLevel")))
			{
				errorCode = 44;
			}
			else if(errorStr.startsWith(SnmpUtils.getString("usmStatsNotInTimeWindows")))
			{
				errorCode = 45;
			}
			else if(errorStr.startsWith(SnmpUtils.getString("usmStatsUnknownUserNames")))
			{
				errorCode = 46;
			}
			else if(errorStr.startsWith(SnmpUtils.getString("usmStatsUnknownEngineIDs")))
			{
				errorCode = 47;
			}
			else if(errorStr.startsWith(SnmpUtils.getString("usmStatsWrongDigests")))
			{
				errorCode = 48;
			}
			else if(errorStr.startsWith(SnmpUtils.getString("usmStatsDecryptionErrors"))) 
			{
				errorCode = 49;
			}
		    else if(errorStr.startsWith(SnmpUtils.getString("snmpInASNParseErrs")))
		    {
				errorCode = 50;
		    }
		}
		exceptionCode = 0;
	}

      /**
	* This method is used to set the MibOperations
	*@param mibOp MibOperations object
	**/
	public void setMibOperations(MibOperations mibOp)
	{
		// Replaces the shared store entry as well, so beans created later receive this instance
		// while existing beans keep the one they hold.
		mibOps = mibOp;
		snmpStore.put("MIBS",this.mibOps);
	}

	/**
	 * Sets the session's time to wait, if there is a session.
	 **/
	public void setTimeToWait(int time) {
                if(session != null)
                    session.setTimeToWait(time);
	}

	/**
	 * Returns the session's time to wait, or 0 when there is no session.
	 **/	
	public int getTimeToWait() {
                if(session != null)
                    return session.getTimeToWait();
		else
			return 0;
	}

    /**
     * Uses LogManager when log clients are registered and standard output otherwise.
     * logInfoMessage follows the same rule.
     */
    void logErrorMessage(String msg){
		if (com.adventnet.utils.LogManager.getLogClients() != null)
        	com.adventnet.utils.LogManager.logErrorMessage(msg);
		else
			System.out.println(msg);
    }

    void logInfoMessage(String msg){
		if (com.adventnet.utils.LogManager.getLogClients() != null)
             	com.adventnet.utils.LogManager.logInfoMessage(msg);
		else
			System.out.println(msg);
    }


    /**
     * The first substring found, in the listed order, sets errorCode. A null message is treated as
     * empty and gives 43. The PDU argument is not consulted.
     */
    void setErrorMessage(Exception snmpexp, SnmpPDU clonePdu){
    	String sexp;
	userError = "No Error";
    	sexp = snmpexp.getMessage();
    	if (sexp == null)
    		sexp = "";
    	if (sexp.indexOf(SnmpUtils.getString("No remote IP address specified."))!=-1) 
		errorCode = 35;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsUnsupportedSecurityLevel"))!=-1)
		errorCode= 44;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsNotInTimeWindows"))!=-1)
		errorCode= 45;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsUnknownUserNames"))!=-1)
		errorCode= 46;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsUnknownEngineIDs"))!=-1)
		errorCode= 47;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsWrongDigests"))!=-1)
		errorCode= 48;
	else if(sexp.indexOf(SnmpUtils.getString("usmStatsDecryptionErrors"))!=-1)
		errorCode= 49;
	else if(sexp.indexOf(SnmpUtils.getString("Session Remote Host Unknown."))!=-1)
		errorCode= 36;
	else if(sexp.indexOf(SnmpUtils.getString("Security Exception connecting to remote host"))!=-1)
		errorCode= 37;
	else if(sexp.indexOf(SnmpUtils.getString("IO error sending PDU."))!=-1)
		errorCode= 38;
	else if(sexp.indexOf(SnmpUtils.getString("Discovery Failed"))!=-1)
		errorCode= 51;
	else if(sexp.indexOf(SnmpUtils.getString("TimeSynchronization failure could have occurred"))!=-1)
                errorCode= 52;
        else if(sexp.indexOf(SnmpUtils.getString("Empty Varbinds Returned"))!=-1)
                errorCode= 24;
	else{
                errorCode = 43;
		}
		error =  SnmpUtils.getString("Error Sending PDU. ")+" "+snmpexp.getMessage();
		exceptionCode = 0;
    }
	   /**
	* Sets the timeout in milliseconds and notifies the property
	* listeners when it changes.
	*@param value new value for timeout in milliseconds
	**/

	public void setTimeoutInMilliSec(int value)
	{
		// Setting an equal value returns without notifying, so listeners see only real changes.
		if(timeout == value)
			return;
		timeout = value;
		SnmpPropertyChangeEvent propertychangeevent = new SnmpPropertyChangeEvent(this,SnmpPropertyChangeEvent.TIMEOUT, new Integer(value));
		for(Enumeration e = propertylisteners.elements(); e.hasMoreElements();)
				((SnmpPropertyListener)e.nextElement()).snmpPropertyChanged(propertychangeevent);

	}

	 /**
		 * Sets the session's wait time between retries, if there is a session.
		 **/
    public void setWaitTimeToRetry(int time){
                if(session != null)
                    session.setWaitTimeToRetry(time);
	}

	/** Set the Timeout Policy
	 **/
	public void setTimeoutPolicy(TimeoutPolicy timeoutPolicy)
	{
            session.setTimeoutPolicy(timeoutPolicy);
	}

	/** Restore Timeout Policy to default.
	 **/
	public void restoreDefaultTimeoutPolicy()
	{
            session.restoreDefaultTimeoutPolicy();
		
	}
	/**
	* Returns the timeout interval in milliseconds
	*@return timeoutInMilliSec
	**/
	public int getTimeoutInMilliSec()
	{
		return timeout;
	}

    public String[] getLocalAddresses()
    {
        return localAddrs;
    }

	/**
	 * Requests every OID in oidList through the handler's complete-data path, using the given
	 * varbinds per request. It returns the handler's Object array, or null with the error fields
	 * set.
	 */
	Object[] getCompleteResponse(int varbind)
	{
		String s = null;
 		Object retObj[];
		userError = "No Error";
		long currentTime = 0l;
		long spareTime = 0l;
                if((clientID != 0) && logFlag)
		{
			s = logString+"getCompleteResponse(int) : ";
			logType = loggerImpl.getLoggingType();
			switch(logType)
			{
				case 2 :
								loggerImpl.out(s+"varbinds_per_request : "+varbind, 2);
								break;
				case 3 :
								currentTime = System.currentTimeMillis();
								break;
			}
		}
		errorCode = -1;
		error = ErrorMessages.getErrorString(errorCode);
		errorIndex = 0;
		exceptionCode = -1;
	    if(api == null)
	    {
		errorCode = 19;
		error = ErrorMessages.getErrorString(errorCode);
		exceptionCode = 0;
	  	if((clientID != 0) && logFlag)
		{
			switch(logType)
			{
				case 2:
					loggerImpl.out(s+"Returning null - API not initiated", 2);
					break;
					case 3:
					spareTime = System.currentTimeMillis();
					loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
					break;
		}	
		}	
		return null;
	   }
	   SnmpPDU pdu = getPdu(SNMPGET);
	   if(pdu == null)
		return null;

	   for(int i=0;i<oidList.length;i++)
		pdu.addNull(oidList[i]);
		try{
			retObj=reqHandler.getCompleteData(session,pdu,mibOps,varbind);
				if((clientID != 0) && logFlag)
                		{
					switch(logType)
					{
						case 2:
									loggerImpl.out(s+"Returning object[] with size : "+retObj.length, 2);
									break;
						case 3:
									spareTime = System.currentTimeMillis();
									loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
									break;
					}
				}
			return retObj;
		}
		catch(SnmpException snmpe)
		{
			setErrorMessage(snmpe,pdu);
			if((clientID != 0) && logFlag)
       	                 	{
				switch(logType)
				{
					case 2:
								loggerImpl.out(s+"Returning null : errorCode : "+errorCode, 2);
                                				break;
					case 3:
						spareTime = System.currentTimeMillis();
                                 			loggerImpl.out(s+"Total time taken : "+(spareTime - currentTime)+" ms", 2);
								break;
				}

			}
			return null;
		}
	}

	/**
	 * The instance name is checked for BEANS, then HLAPI, then SNMP, and the first match wins, so
	 * "SNMP_BEANS" selects BEANS. Any other name leaves logging off. For log type 2 and level 1
	 * the prefix becomes "SNMP_DEBUG DEFAULT  SnmpServer : ".
	 */
	void assignLogger(LoggerProperties lp)
	{
            String val = null;

            String name = lp.getInstanceName();
            if (name.indexOf("BEANS") != -1)
                val = "BEANS";
            else if (name.indexOf("HLAPI") != -1)
                val = "HLAPI";
            else if (name.indexOf("SNMP") != -1)
                val = "SNMP";
            else
                return;

        	if(val != null){
			loggerImpl = (SnmpLoggerImpl)LogManager.getLogger(val);
			logLevel = loggerImpl.getLogLevel();
			logType = loggerImpl.getLoggingType();
			logFlag = true;
			StringBuffer buffer = new StringBuffer();
			buffer.append(getStringType(logType));
			buffer.append(" ").append(getStringLevel(logLevel)).append(" ");
			printStr = buffer.toString();
			logString = printStr + " " + "SnmpServer : ";
		}
	}
	private String getStringLevel(int type)
    {
          String temp;
		if(type ==  3)
          	temp="CRITICAL";
		else if(type ==  2)
          	temp="SERIOUS";
		else
          	temp="DEFAULT";
          return temp;
    }
    private String getStringType(int type)
    {
          String temp;
          if (type ==  3)
             temp = "SNMP_PERF";
          else
             temp="SNMP_DEBUG";
        return temp;
    }

    /**
     * Without a session the size is neither applied nor remembered. A size the session accepts is
     * remembered for sessions opened later. A refused size registers a new error string as
     * errorCode.
     */
    public void setReceiveBufferSize(int receiveBufferSize)
    {

            if(session != null)
            {
            try{
                session.setReceiveBufferSize(receiveBufferSize);
                this.receiveBufferSize = receiveBufferSize;
            }
            catch(SocketException se){
				errorCode = ErrorMessages.addNewErrorString(se.getMessage());
			}
		}
    }

	   /**
	* To Set the BroadCast Feature Enabled
	**/

	   public void setBroadcastFeatureEnable(boolean enable){
		if(session != null)
	  	session.setBroadcastFeatureEnable(enable);
	   }

	   /**
	* To get the BroadCast Feature Enable flag.
	**/

	   public boolean isBroadcastFeatureEnable(){
		if(session != null)
                return session.isBroadcastFeatureEnable();
		else
		return false;
	   }
	/**
	 * When true, genEvent reclassifies each delivered response so that the event's isError is set.
	 */
	boolean errorFlag = false;
	Snmp3Message msg;
	public void setErrorFlagEnable(boolean bool){
		this.errorFlag = bool;
	}

    /**
     * Applies to the message of this bean's shared PDU. Sizes below 484 are raised to it, so 300
     * becomes 484.
     */
    public void setV3MsgMaxSize(int maxmsgsize){
	 msg = (Snmp3Message)pdu.getMsg();
       if(maxmsgsize < 484){
            maxmsgsize = 484;
       }
       	msg.setMsgMaxSize(maxmsgsize);
	}
    	public int getV3MsgMaxSize(){
	 	msg = (Snmp3Message)pdu.getMsg();
       		return msg.getMsgMaxSize();
	}
}
