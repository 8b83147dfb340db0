/*
 * Carries one ticket as a public-field bean mapped for XML, JSON and storage, and supports syncing
 * it with a remote copy. needsSync decides from recordTimestamp whether a ticket must be sent, and
 * updateTimestamp and updateMaxTimestamp move that stamp. syncPropertyChanges merges two copies
 * using each side's change history before callers copy fields across.
 */
package components.agent.device.tickets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * propOrder also names the derived ticketTypeDesc property, and any mapped field added to the
 * class must be listed here too, or JAXB rejects the class.
 */
@XmlRootElement
@StoreMapper.Entity
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlType(propOrder = {"ticketId", "deviceId", "ticketType", "ticketSender", "ticketUser", "ticketEmail", "ticketPhone", "ticketText", "ticketFile", "ticketAlertCode", "ticketAlertCodeDesc", "ticketDisplayText", "ticketServiceStatus", "ticketClosed", "ticketClosedDate", "ticketDate", "recordTimestamp", "ticketTypeDesc", "ticketServerityLevel", "ticketTrainingLevel", "ticketAlertGroupIndex", "ticketAlertGroup", "externalTicketId" })
public class Ticket {
	public String ticketId;
	@ObjectPropertyChange
	public String externalTicketId;
	public String deviceId;
	public int ticketType;	
	public String ticketSender;	
	public String ticketUser;
	public String ticketEmail;
	public String ticketPhone;
	public String ticketText;
	public String ticketFile;
	public int ticketAlertCode;
	public String ticketAlertCodeDesc;
	public String ticketDisplayText;	
	// These four start at -1, so a ticket that never received them can be told apart from level 0.
	public int ticketServerityLevel = -1;
	public int ticketTrainingLevel = -1;
	public int ticketAlertGroupIndex = -1;
	public int ticketAlertGroup = -1;
	@ObjectPropertyChange
	public String ticketServiceStatus;
	@ObjectPropertyChange
	public boolean ticketClosed;
	@ObjectPropertyChange
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp ticketClosedDate;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp ticketDate;
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;

	// Any missing stamp counts as needing sync. Otherwise only a record strictly newer than the
	// sync stamp does, so equal stamps return false.
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		if (force)
			return true;
		else if (syncTimestamp == null)
			return true;
		else if (recordTimestamp == null)
			return true;
		else if (recordTimestamp.compareTo(syncTimestamp) > 0)
			return true;
		else
			return false;
	}
	
	@XmlElement(name="ticketTypeDesc")
	public String getTicketTypeDesc() {
		// Type codes outside the enum fall back to unknownTicketType, so an odd value still yields
		// a display text.
		return TicketTypes.get(this.ticketType).getDisplayValue();
	}

	public void updateTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public void updateTimestamp() {
		this.recordTimestamp = new Timestamp(new Date().getTime());
	}
	
	// Only moves the stamp forward: a later argument replaces it, and an earlier or equal one is
	// ignored. recordTimestamp and the argument must be non-null.
	public void updateMaxTimestamp(Timestamp timestamp) {
		if (recordTimestamp.before(timestamp))
			this.recordTimestamp = timestamp;
	}

	public ObjectChangesList buildChangesList(Ticket origTicket, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		return ObjectChangesList.buildChangesList(this.ticketId, origTicket, this, userId);
	}

	/**
	 * Synchronize property changes between the original ticket and this ticket.
	 * @param origTicket The 'original' ticket object
	 * @param origChangeList Changes recorded for the original ticket
	 * @param changedChangeList Changes recorded for this ticket
	 * @return true if changed, otherwise false.
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 * @throws InterruptedException 
	 */
	public boolean syncPropertyChanges(Ticket origTicket, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException {
		boolean changed = false;
		// Each side's latest changes are fetched under the type name Ticket, the original's by its
		// own id and this one's by this id. The result is true when the helper reports a change.
		changed |= ObjectChangesList.syncPropertyChanges(origTicket, origChangeList.getMaxChanges(origTicket.ticketId, "Ticket"), this, changedChangeList.getMaxChanges(this.ticketId, "Ticket"));	
		return changed;
	}
}
