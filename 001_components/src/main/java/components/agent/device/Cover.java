/*
 * Describes one cover of a device by id, index, description and status. The status is held as the
 * int value of a CoverStatus constant and starts as unset. coverStatusDesc adds the status name to
 * JSON output, and the timestamp methods decide whether the record needs syncing.
 */
package components.agent.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.CoverStatus;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cover {

	public String deviceId;

	public String coverId;
	public int coverIndex;
	public String coverDescription;
	public int coverStatus = CoverStatus.unset.getValue();

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	@JsonProperty
	public String coverStatusDesc() {
		// Turns the stored int back into a CoverStatus constant through CoverStatus.get and
		// returns that constant's name.
		return CoverStatus.get(this.coverStatus).name();
	}

	public Cover() {
		super();
	}

	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		// Keeps the later stamp; recordTimestamp must already be set, since the constructor leaves
		// it null.
		if (this.recordTimestamp.before(timestamp)) this.recordTimestamp = timestamp;
	}

	/**
	 * Equal stamps give false, so only a forced call, a missing stamp or a strictly newer record
	 * leads to a sync.
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		if (force) return true;
		if (syncTimestamp == null) return true;
		if (this.recordTimestamp == null) return true;
		if (this.recordTimestamp.compareTo(syncTimestamp) > 0) return true;
		return false;
	}
}
