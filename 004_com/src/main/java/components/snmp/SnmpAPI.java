package components.snmp;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Logger;

/**
 * Abstract object defining the contract for SNMP implementation API
 * 
 */
public abstract class SnmpAPI {

	/**
	 * Implementation class can be overridden to use another implementation of the abstract SnmpAPI class
	 */
	public static String implementation="components.snmp.SnmpAPIWebNMS";
	/**
	 * Null until setLog is called, so implementations must check it before logging.
	 */
	protected Logger log=null;
	protected MibTranslator mibTranslator;
	
	public MibTranslator getMibTranslator() {
		return mibTranslator;
	}
	
	protected void setMIBTranslator(MibTranslator mibTranslator) {
		this.mibTranslator=mibTranslator;
	}
	
	
	
	/**
	 * 
	 * @param r
	 *            request
	 * @return the result
	 * @throws SnmpException
	 * @throws Exception
	 */
	public abstract SnmpResult snmpGet(SnmpRequest r) throws SnmpException, Exception;
	public abstract SnmpResult snmpGetNext(SnmpRequest r) throws SnmpException, Exception;
	public abstract SnmpResult snmpWalk(SnmpRequest r) throws SnmpException, Exception;
	public abstract SnmpResult snmpSet(SnmpRequest r) throws SnmpException, Exception;
	
	/**
	 * Provides a new implementation specific SNMP request instance
	 */
	public abstract SnmpRequest getNewRequestInstance(SnmpConfiguration rt);
	
	
	/**
	 * Clear any underlying resources
	 */
	public abstract void discard();
	
	
	/**
	 * Loads the class named by implementation reflectively; it needs a public constructor taking a
	 * MibTranslator.
	 */
	static public SnmpAPI getNewInstance(MibTranslator mibTranslator) throws SnmpException {
		
		SnmpAPI api=null;
		
		try {
			api=(SnmpAPI) Class
						.forName(implementation)
						.getConstructor(MibTranslator.class)
						.newInstance(mibTranslator);
			return api;
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException
				| ClassNotFoundException e) {
			// Every reflective failure, including a missing class or a throwing constructor,
			// surfaces as an SnmpException.
			throw new SnmpException(e);
		}
		
	}

	/**
	 * @return the log
	 */
	synchronized public Logger getLog() {
		return log;
	}


	/**
	 * @param log the log to set
	 */
	synchronized public void setLog(Logger log) {
		this.log = log;
	}
	
}
