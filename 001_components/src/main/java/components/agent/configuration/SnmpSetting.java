package components.agent.configuration;

import components.base.mapper.TimestampAdapter;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.snmp.SnmpConfiguration;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class SnmpSetting extends SnmpConfiguration
{
	private String snmpConfigId;
	
	// default constructor
	public SnmpSetting ()
	{
	}
	
	// copy contructor
	public SnmpSetting (SnmpSetting baseConfig)
	{
		// call super constructor first
		super(baseConfig);
		// Copies only the fields this class declares; fields of SnmpConfiguration are copied by
		// the super constructor above. recordTimestamp is not copied, so the copy starts with a
		// null timestamp.
		snmpConfigId = baseConfig.getSnmpConfigId();
		configName = baseConfig.getConfigName();
		snmpPhase2Timeout = baseConfig.getSnmpPhase2Timeout();
		usePhase2Timeout = baseConfig.isUsePhase2Timeout();
	}

	
	// if the entity has been updated, the timestamp is set to the actual time.
    @XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getRecordTimestamp() {
		return recordTimestamp;
	}

	public synchronized void setRecordTimestamp(Timestamp recordTimestamp) {
		this.recordTimestamp = recordTimestamp;
	}

	/**
	 * Sets the record timestamp to the current wall-clock time, without taking the lock the
	 * accessors use.
	 */
	public void updateTimestamp()
	{
		recordTimestamp = new Timestamp(new Date().getTime());
	}
	
	/**
	 * Moves the timestamp forward only, so merging several timestamps keeps the latest one. If
	 * recordTimestamp is still null, for example right after the copy constructor, the given
	 * timestamp is taken; a null argument is not checked.
	 */
	public void updateMaxTimestamp(Timestamp timestamp)
	{
		if (recordTimestamp == null || recordTimestamp.before(timestamp))
		{
			recordTimestamp = timestamp;
		}
	}
	@ObjectPropertyChange
	private String configName = "";
	@ObjectPropertyChange
	private int snmpPhase2Timeout = 10000;
	@ObjectPropertyChange
	private boolean usePhase2Timeout = true;
	private Timestamp recordTimestamp;

	
	

	
	public synchronized String getSnmpConfigId() {
		return snmpConfigId;
	}

	public synchronized void setSnmpConfigId(String snmpConfigId) {
		this.snmpConfigId = snmpConfigId;
	}

	public synchronized String getConfigName() {
		return configName;
	}

	public synchronized void setConfigName(String configName) {
		this.configName = configName;
	}

	public synchronized int getSnmpPhase2Timeout() {
		return snmpPhase2Timeout;
	}

	public synchronized void setSnmpPhase2Timeout(int snmpPhase2Timeout) {
		this.snmpPhase2Timeout = snmpPhase2Timeout;
	}

	public synchronized boolean isUsePhase2Timeout() {
		return usePhase2Timeout;
	}

	public synchronized void setUsePhase2Timeout(boolean usePhase2Timeout) {
		this.usePhase2Timeout = usePhase2Timeout;
	}


	
	public ObjectChangesList buildChangesList (SnmpSetting origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException
	{
		return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
		
    	
	}

	
}
