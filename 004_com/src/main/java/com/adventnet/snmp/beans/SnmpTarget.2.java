package com.adventnet.snmp.beans;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;

/**
 * Bean-style SNMP client operations layered on SnmpServer. Failures are reported by returning null
 * and setting error fields, not by throwing.
 */
public class SnmpTarget extends SnmpServer implements VetoableChangeListener, CustomizerTemplate
{
	/**
	 * Concatenating a null logString produces the text "null" as the prefix of every log method
	 * name.
	 */
	private String logString=null;

	/**
	 * Sends one request for all given OIDs and returns their values in response order. Returns
	 * null when oids is null or empty (errorCode 21) or when no response arrives.
	 */
	public SnmpVar[] snmpGetList(SnmpOID[] oids)
	{
		//LOG
		String logMethodName=logString+"snmpGetList(SnmpOID[]) : ";
		// userError is reset on each call, so a message from an earlier request does not carry
		// over.
		userError="No Error";
		long lStart=0,lEnd=0;
		if((clientID!=0) && (logFlag==true))
		{
			// logType is read once on entry and reused by every later switch. lStart is set only
			// for type 3, so the elapsed time is meaningful only in that mode.
			logType=loggerImpl.getLoggingType();
			switch(logType)
			{
				case 1:	break;
				case 2:	//LOG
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
			// The byte is the PDU type for this request. snmpGetNext(SnmpOID) passes a different
			// one.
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
			// The array is sized by the bindings actually returned, not by oids.length. A null
			// binding yields a null entry at the same index.
			SnmpVar[] vars=new SnmpVar[response.getVariableBindings().size()];
			SnmpVarBind vb[]=new SnmpVarBind[vars.length];
			Enumeration ssVarBind=(response.getVariableBindings()).elements();
			int index=0;
			while(ssVarBind.hasMoreElements())
			{
				vb[index]=(SnmpVarBind)ssVarBind.nextElement();
				if(vb[index] == null)
					vars[index]=null;
				else
					vars[index]=vb[index].getVariable();
				index++;
				
			}
			// The event fires only for a non-null response, after the values have been copied out.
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
			// Only the missing-OID path sets errorCode here. The no-response path leaves errorCode
			// as this method found it.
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
	
	/**
	 * Performs one GETNEXT on oidList through snmpGetNextVariableBinding, so it shares that
	 * method's oidList precondition and side effects. Returns null when there is no binding or the
	 * binding carries no value.
	 */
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
			// The value is formatted by mibOps using the binding's OID, not by SnmpVar.toString.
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
	
	/**
	 * Same request as snmpGetNext(), but it returns the raw SnmpVar. That value may itself be
	 * null, since there is no value check here.
	 */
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
	
	/**
	 * Requires oidList to be non-null and non-empty; otherwise it sets errorCode 21 and returns
	 * null. Also returns null when no response is received.
	 */
	public SnmpVarBind snmpGetNextVariableBinding()
	{
		//LOG
		String logMethodName=logString+"snmpGetNextVariableBinding() : ";
		// snmpGetNext() and snmpGetNextVariable() rely on this reset, since they do not clear
		// userError themselves.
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
			SnmpVarBind vb=response.getVariableBinding(0);
			// Only the first binding of the response is kept. Its OID replaces oidList[0] and its
			// value goes into varList[0], so anything reading these fields afterwards sees the
			// last GETNEXT result rather than the OID originally set.
			oidList[0]=vb.getObjectID();
			// An existing varList is reused, and only slot 0 is overwritten. A new one-element
			// array is made only when none exists.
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

	/**
	 * Unlike snmpGetNextVariableBinding, this sends the single given OID and leaves oidList and
	 * varList untouched. It sends the same type byte as that method.
	 */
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
	
	/**
	 * Returns one formatted string per returned binding. An entry stays null when its binding or
	 * its value is null. Returns null when no bindings come back.
	 */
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
		if(vb!=null)
		{
			// The length follows the bindings array, not oidList.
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
	
	/**
	 * Like snmpGetNextList, but it returns the raw values. Entries are null where the binding is
	 * null.
	 */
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
}
