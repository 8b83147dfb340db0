package components.common.objectchanges;

import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * POJO Klasse, die verwendet wird um Objekt-Änderungen zu dokumentieren
 * und zu speichern
 */
@XmlRootElement
@StoreMapper.Entity
public class ObjectChange {
	
	/**
	 * ID des ObjectChanges
	 */
	public int changeId;
	
	/**
	 * ID des geänderten Objekts
	 */
	public String objectId;
	/**
	 * zweite ID des geänderten Objekts
	 */
	public String objectId2;

	/**
	 * Class Name des geänderten Objekts
	 */
	public String objectType;
	
	/**
	 * Art des Changes, z.B. "add", "change" oder "delete"
	 */
	public String changeType;
	
	/**
	 * Bei Änderungen von Eigenschaften, steht hier der Name der
	 * geänderten Eigenschaft 
	 */
	public String property;

	/**
	 * UserID des Autors der Änderung
	 */
	public String changeUserId;
	
	/**
	 * Zeitstempel für die Serversync
	 */
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp recordTimestamp;
	
	/**
	 * Sets the record time to the current wall-clock time; needsSync compares this value against
	 * the last server sync time.
	 */
	public void updateTimestamp() {
		recordTimestamp = new Timestamp(new Date().getTime());
	}

	/**
	 * Methode um herauszufinden, ob ein ObjectChange mit dem Server synchronisiert werden sollte
	 * @param force Sync immer ausführen
	 * @param syncTimestamp Timestamp der letzten Synchronisation mit dem Server
	 * @return true wenn eine Syncronisation nötig ist
	 */
	public boolean needsSync(boolean force, Timestamp syncTimestamp) {
		// Checks run in order: force, no prior sync, no own timestamp, then a strict comparison. A
		// change stamped exactly at the sync time is treated as already synced.
		if(force)
			return true;
		
		// wenn noch nie synchronisiert wurde, auf alle Fälle anwenden
		if(syncTimestamp == null)
			return true;
		
		// hey ich habe keinen Timestamp, also bin ich noch nicht synchronisiert
		if(recordTimestamp == null)
			return true;
		
		// wenn mein Timestamp modifizierter ist (also jünger), dann muss der Server
		// mir noch eine Antwort geben
		if(recordTimestamp.compareTo(syncTimestamp) > 0)
			return true;
		
		// alles ok, nichts zu tun
		return false;
	}
	
	/**
	 * All constructors stamp the record at creation, so recordTimestamp is non-null unless it is
	 * reset later, for example by unmarshalling.
	 */
	public ObjectChange(String objectId, String objectType, String changeType, String property, String changeUserId) {
		this.objectId = objectId;
		this.objectType = objectType;
		this.changeType = changeType;
		this.property = property;
		this.changeUserId = changeUserId;
		updateTimestamp();
	}

	public ObjectChange(String objectId, String objectId2, String objectType, String changeType, String property,String changeUserId) {
		this.objectId = objectId;
		this.objectId2 = objectId2;
		this.objectType = objectType;
		this.changeType = changeType;
		this.property = property;
		this.changeUserId = changeUserId;
		updateTimestamp();
	}
	
	/**
	 * The no-argument constructor is used by XML and store mapping; it still stamps the current
	 * time, which any loaded value then overwrites.
	 */
	public ObjectChange() {
		updateTimestamp();
	}
}
