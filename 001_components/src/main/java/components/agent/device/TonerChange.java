/*
 * Records one toner cartridge's time in a device, from insertion to removal. The four-argument
 * constructor captures the insertion state: device and toner ids, supply part details, counter
 * readings and toner level at insertion, and the insert date. setChanged later adds the matching
 * removal readings and the lifecount the toner used, and setSend marks the record as reported.
 * Each of these steps refreshes recordTimestamp.
 */
package components.agent.device;

import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.base.mapper.TimestampAdapter;
import components.common.log.LogManager;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
public class TonerChange {


	public String tonerId;

	public int tonerChangeId;

	public String deviceId;

	public String notificationId;

	/**
	 * The counter fields start at -99999 and keep that value when no counter reading is supplied.
	 */
	public long insertLifecount = -99999;

	public long changeLifecount = -99999;

	public long insertTotalCount = -99999;

	public long insertMonoCount = -99999;

	public long insertColorCount = -99999;

	public long changeTotalCount = -99999;

	public long changeMonoCount = -99999;

	public long changeColorCount = -99999;

	public long tonerLifecount = 0;

	public int insertCounterId = 0;

	public int changeCounterId = 0;

	public int insertLevel = 0;

	public int changeLevel = 0;

	public int insertLevelId = 0;

	public int changeLevelId = 0;

	public int insertOffset = 0;

	public int pageCoverage = -99999;

	public boolean verified = false;

	public boolean manualChange = false;

	public String tonerOrderId;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerInsertDate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerchangeDate;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp tonerChangeSendDate;

	public boolean tonerChangeSend;

	public String supplyPartNo = "";

	public String supplyPartDescription = "";

	public int supplyPagesReach;

	public int supplyPagesCoverage;

	public String tonerSerialNo = "";

	public String tonerDescription = "";

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	public void updateDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void updateTonerId(String tonerId) {
		this.tonerId = tonerId;
	}

	/**
	 * Sets recordTimestamp so that updateMaxTimestamp can be called on a fresh instance.
	 */
	public TonerChange() {
		updateTimestamp();
	}

	public TonerChange(
		NetworkDevice device, Toner toner, TonerLevel level, PrintCounter counterInsert) {
		this.deviceId = device.deviceId;
		this.tonerId = toner.tonerId;
		// If reading the supply part fails, the error is reported through AgentErrorHandler to the
		// logSnmp logger and construction continues. The supply fields then keep their defaults.
		try {
			SupplyPart p = toner.getPart();
			if (p != null) {
				this.supplyPagesReach = p.supplyPagesReach;
				this.supplyPartDescription = p.supplyPartDescription;
				this.supplyPartNo = p.supplyPartNo;
			}
		} catch (Exception ex) {
			AgentErrorHandler.handleException(
				LogHandler.getHandler(LogManager.logger).logSnmp, ex, device, true);
		}
		// Without a counter, the insert counts keep -99999 and insertCounterId stays 0.
		if (counterInsert != null) {
			this.insertCounterId = counterInsert.counterId;
			this.insertLifecount = counterInsert.lifeCount;
			this.insertCounterId = counterInsert.counterId;
			this.insertTotalCount = counterInsert.total;
			this.insertColorCount = counterInsert.totalColor;
			this.insertMonoCount = counterInsert.totalMono;
		}
		if (level != null) {
			insertLevel = level.tonerPercentLevel;
			insertLevelId = level.tonerLevelId;
		}
		tonerSerialNo = toner.tonerSerialNo;
		tonerDescription = toner.tonerDescription;
		tonerInsertDate = new Timestamp((new Date()).getTime());
		updateTimestamp();
	}

	/**
	 * Turns this record into its removal state. It relies on insertLifecount having been set by
	 * the insertion constructor, because tonerLifecount is derived from it.
	 */
	public void setChanged(
		NetworkDevice device, Toner toner, TonerLevel level, PrintCounter counterRemove) {
		if (counterRemove != null) {
			changeCounterId = counterRemove.counterId;
			changeLifecount = counterRemove.lifeCount;
			changeTotalCount = counterRemove.total;
			changeMonoCount = counterRemove.totalMono;
			changeColorCount = counterRemove.totalColor;
			// The lifecount is computed only when both readings are positive: inserted at 10000
			// and removed at 12500 gives 2500. If either reading is -99999 or 0, tonerLifecount
			// keeps its previous value.
			if (insertLifecount > 0 && changeLifecount > 0) {
				tonerLifecount = changeLifecount - insertLifecount;
			}
		}
		if (level != null) {
			changeLevel = level.tonerPercentLevel;
			changeLevelId = level.tonerLevelId;
		}
		// Coverage is calculated by the toner only for colorant toners, and only when both a
		// counter and a level were supplied. The toner receives this record and the removal
		// counter.
		if (counterRemove != null && level != null && toner.isColorant) {
			toner.calcChangeCoverage(this, counterRemove);
		}
		tonerchangeDate = new Timestamp((new Date()).getTime());
		updateTimestamp();
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp((new Date()).getTime());
	}

	public void updateMaxTimestamp(Timestamp timestamp) {
		if (this.recordTimestamp.before(timestamp)) {
			this.recordTimestamp = timestamp;
		}
	}

	/**
	 * Sets the send date and flag together and refreshes recordTimestamp.
	 */
	public void setSend() {
		this.tonerChangeSendDate = new Timestamp((new Date()).getTime());
		this.tonerChangeSend = true;
		updateTimestamp();
	}
}
