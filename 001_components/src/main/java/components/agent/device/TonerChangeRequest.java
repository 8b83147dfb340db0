/*
 * Records a toner change request for one toner in a device, capturing the counter reading and
 * toner level at request time, and later marks the request as sent. As in TonerChange, every state
 * change refreshes recordTimestamp, and the default constructor sets it so that updateMaxTimestamp
 * never meets a null.
 */
package components.agent.device;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class TonerChangeRequest {

	public String tonerId;

	public int tonerChangeRequestId;

	public String deviceId;

	public String notificationId;

	public long requestLifecount = 0;

	public int requestCounterId = 0;

	public int requestLevel = 0;

	public int requestLevelId = 0;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerRequestDate;

	public boolean tonerRequestSend;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerRequestSendDate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void updateTonerId(String tonerId) {
		this.tonerId = tonerId;
	}

	public TonerChangeRequest() {
		updateTimestamp();
	}

	public TonerChangeRequest(
		NetworkDevice device, Toner toner, TonerLevel level, PrintCounter counter) {
		this.deviceId = device.deviceId;
		this.tonerId = toner.tonerId;
		// A missing counter or level leaves the matching fields at 0, not the -99999 that
		// TonerChange uses.
		if (counter != null) {
			this.requestCounterId = counter.counterId;
			this.requestLifecount = counter.lifeCount;
		}
		if (level != null) {
			requestLevel = level.tonerPercentLevel;
			requestLevelId = level.tonerLevelId;
		}
		tonerRequestDate = new Timestamp((new Date()).getTime());
		updateTimestamp();
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date()).getTime());
	}

	/**
	 * Moves recordTimestamp forward only, so merging an older timestamp changes nothing.
	 */
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	/**
	 * Sets the send date and flag together, then refreshes recordTimestamp.
	 */
	public void setSend() {
		this.tonerRequestSendDate = new Timestamp((new Date()).getTime());
		this.tonerRequestSend = true;
		updateTimestamp();
	}
}
