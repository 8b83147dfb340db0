/*
 * One IP address range of a device group, held as from/to address strings, with a range object
 * built on demand for membership tests. It is created empty for the mappers, from a "from-to"
 * string or from two addresses, and carries a timestamp handled like the other device entities.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnore;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.net.IPRange;
import components.common.net.IPv4Range;
import components.common.objects.ReadWriteLockObject;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class IpRange extends ReadWriteLockObject{
	
	@JsonIgnore
	private IPRange ipRange = null;

	public String groupId;
	public String rangeId;
	public String fromIp;
	public String toIp;
	
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	@JsonIgnore
	public Timestamp recordTimestamp;
	
	public IpRange() {
	}
	
	public IpRange(String val) {
		String[] rangeSplit = val.split("-");

		fromIp = rangeSplit[0];
		toIp = rangeSplit[1];
		
		fromIp = fromIp.trim();
		toIp = toIp.trim();
	}
	
	public IpRange(String from, String to) {
		fromIp = from;
		toIp = to;

		fromIp = fromIp.trim();
		toIp = toIp.trim();
	}
	
	/**
	 * Built once from fromIp and toIp on the first call and reused, so both addresses must be set
	 * before the first range check.
	 */
	@XmlTransient
	public IPRange getRange() {
		if (ipRange == null)
			ipRange = new IPv4Range(fromIp, toIp);
		return ipRange;
	}
	
	public boolean isInRange(String ip) {
		return getRange().contains(ip);
	}
	
	public void updateTimestamp() {
		recordTimestamp = new Timestamp( (new Date()).getTime() );
	}
	
	public void updateMaxTimestamp(Timestamp updateTimestamp) {
		if (recordTimestamp.before(updateTimestamp))
			recordTimestamp = updateTimestamp;
	}	
}
