/*
 * Stored record of whether an event type has been signaled for one agent, device and toner, with a
 * timestamp set by updateTimestamp.
 */
package components.common.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement 
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown=true)
public class FleetEventState extends ReadWriteLockObject {

	/**
	 * Keys default to empty strings and eventType to 0, so a new state never has null keys.
	 */
	public String agentId = ""; 
	public String deviceId = ""; 
	public String tonerId = ""; 
	public int eventType = 0;
	public boolean signaled = false; 
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new java.util.Date()).getTime());
	}
	
}
