/*
 * Describes how alerts with one alert code are handled: an AlertHandlingMethods value, store by
 * default, plus ticket settings. Unknown JSON properties are ignored when reading.
 */
package components.agent.device.alerts;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.AlertCodes;
import components.agent.locale.ThreadLocalizer;
import components.base.mapper.TimestampAdapter;
import components.base.utils.StringUtils;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectPropertyChange;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertHandlingEntry {

	@ObjectPropertyChange
	public int alertCode;

	@ObjectPropertyChange
	public String alertDescription = "";

	@ObjectPropertyChange
	public int alertHandlingMethod = AlertHandlingMethods.store.getValue();

	@ObjectPropertyChange
	public boolean createTicket = false;

	@ObjectPropertyChange
	public int ticketRecipient = 1;

	@ObjectPropertyChange
	public int ticketDelay = 0;

	@ObjectPropertyChange
	public int ticketServerityLevel = 0;

	@ObjectPropertyChange
	public int ticketTrainingLevel = 0;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public java.sql.Timestamp recordTimestamp;

	public AlertHandlingEntry() {

	}

	/**
	 * Copies every field except recordTimestamp, which stays null; AlertHandlingSets uses this to
	 * give a new set entries independent of the default set's objects.
	 */
	public AlertHandlingEntry(AlertHandlingEntry entry) {
		this.alertCode = entry.alertCode;
		this.createTicket = entry.createTicket;
		this.alertDescription = entry.alertDescription;
		this.alertHandlingMethod = entry.alertHandlingMethod;
		this.ticketRecipient = entry.ticketRecipient;
		this.ticketDelay = entry.ticketDelay;
		this.ticketServerityLevel = entry.ticketServerityLevel;
		this.ticketTrainingLevel = entry.ticketTrainingLevel;
	}

	/**
	 * Exposed as a JSON property: a non-empty alertDescription wins; otherwise the text comes from
	 * translating the AlertCodes constant for alertCode through ThreadLocalizer's enum localizer.
	 */
	@JsonProperty		
	public String alertLocale() {
		if (StringUtils.isNullOrEmpty(this.alertDescription)) {
			return ThreadLocalizer.getEnumLocalizer().translate(AlertCodes.get(this.alertCode));
		} else {
			return this.alertDescription;
		}
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}
	
}
