/*
 * Base for trap listeners: it holds the listening port (162 by default), the community ("public"
 * by default), a started flag, an OID translator and the handler that receives traps, while
 * subclasses open and close the listener. getNewInstance always builds the WebNMS-backed
 * implementation.
 */
package components.snmp;

public abstract class SnmpTrapReceiver {
	protected MibTranslator			mibTranslator;
	protected SnmpTrapHandler		trapHandler;

	public enum SnmpTrapVersion {
		V1, V2
	}
	private boolean					started		= false;
	private String					community	= "public";
	private int						port		= 162;

	public synchronized int getPort() {
		return port;
	}

	public synchronized void setPort(int port) {
		this.port = port;
	}

	public synchronized String getCommunity() {
		return community;
	}

	public synchronized void setCommunity(String community) {
		this.community = community;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/**
	 * Protected so that only subclasses flip the flag as their sessions open and close.
	 */
	protected synchronized void setStarted(boolean started) {
		this.started = started;
	}

	public MibTranslator getMibTranslator() {
		return mibTranslator;
	}

	protected void setMIBTranslator(MibTranslator mibTranslator) {
		this.mibTranslator = mibTranslator;
	}

	public synchronized SnmpTrapHandler getTrapHandler() {
		return trapHandler;
	}

	public synchronized void setTrapHandler(SnmpTrapHandler trapHandler) {
		this.trapHandler = trapHandler;
	}

	public abstract void start() throws SnmpException;

	public abstract void stop();

	public abstract void discard();

	public static SnmpTrapReceiver getNewInstance(
			MibTranslator mibTranslator, SnmpTrapHandler trapHandler) {
		return new SnmpTrapReceiverWebNMS(mibTranslator, trapHandler);
	}
}
