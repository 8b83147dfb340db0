package components.agent.configuration;

import components.base.cipher.AESFile;
import components.base.mapper.TimestampAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.mail.smtp.SMTPProperties;
import components.common.objectchanges.ObjectChangesList;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.sql.Timestamp;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.stream.XMLStreamException;

/**
 * Konfiguration für das SMTP Agent Submodul. Diese Konfiguration repräsentiert
 * die Grundkonfiguration für die Email Benachrichtigungen.
 *
 */
@XmlRootElement
public class SmtpConfig extends SMTPProperties 
{
	/**
	 * Written by updateTimestamp and updateMaxTimestamp and compared by needsSync; null means no
	 * save has stamped it yet, and needsSync then always reports a sync.
	 */
	private Timestamp recordTimestamp;

	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public synchronized Timestamp getRecordTimestamp() {
		return recordTimestamp;
	}

	public synchronized void setRecordTimestamp(Timestamp recordTimestamp) {
		this.recordTimestamp = recordTimestamp;
	}	
	
	/**
	 * Update des Timestamps auf die aktuelle Zeit
	 */
	public void updateTimestamp(){
		recordTimestamp = new Timestamp((new Date()).getTime());
	}
	
	/**
	 * wenn der übergebene Timestamp gößer als der aktuelle Timestamp ist dann wird dieser übernommen
	 * 
	 * @param timestamp Zu vergleichender Timestamp
	 */
	public void updateMaxTimestamp(Timestamp timestamp){
		if (timestamp == null)
			return;

		// A null record stamp takes any incoming one, so the result is the later of the two, or
		// the incoming one when none existed.
		if (recordTimestamp == null)
			recordTimestamp = timestamp;
		else 
		if (recordTimestamp.before(timestamp))
			recordTimestamp = timestamp;
	}
	
	/**
	 * Gibt zurück, ob generell synchronisiert werden muss, oder nicht.
	 * Dabei werden geprüft:
	 * - ob der Timestamp neuer ist
	 * - oder ob die Änderungsliste eine Änderung dieser Klasse enthält
	 * @param forced True, wenn die Synchronisation erzwungen wird
	 * @param changeList Liste der Änderungen
	 * @param lastSyncTimestamp Zeitstempel der letzten Synchronisierung
	 * @return true, wenn synchronisiert werden muss
	 */
	public boolean needsSync(boolean forced, ObjectChangesList changeList, Timestamp lastSyncTimestamp) throws InterruptedException	{
		// Checks go from cheapest to most specific; a missing stamp on either side counts as
		// changed, so the change list is only consulted when both stamps exist and the record is
		// not newer.
		if (forced) return true;
		if (lastSyncTimestamp == null) return true;
		if (recordTimestamp == null) return true;
		// The comparison is strict: equal stamps fall through to the change list rather than
		// forcing a sync.
		if (recordTimestamp.compareTo(lastSyncTimestamp) > 0) return true;
		else return changeList.hasChange(null, getClass().getSimpleName());
	}

	
	/**
	 * Laden der Daten aus dem angegebenen Pfad
	 * 
	 * @param pathName Pfad für die XML Datei, in welcher die Daten gespeichert sind
	 * @return true wenn der Ladevorgang erfolgreich, sonst false
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public boolean load(String pathName) throws XMLStreamException, IOException {		
		// The file name comes from the runtime class, so a subclass loads and saves under its own
		// name, not under smtpConfig.xml.
		String fileName = pathName + "/" + buildConfigFile();
		boolean ret = false;
		// A missing file is not an error: the object keeps its current values and false is
		// returned. Symbolic links count as missing because they are not followed.
		if (Files.exists(java.nio.file.Paths.get(fileName, new String[]{}), new LinkOption[] {LinkOption.NOFOLLOW_LINKS})){
			XMLMapper.updateFromXMLFile(fileName, this);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Lädt die Konfiguration aus der Datei im angegebenen Konfigurationspfad
	 * 
	 * @param stringPath		Pfad für die Konfigurationsdatei
	 * @param crypted			True, wenn die Konfigurationsdatei verschlüsselt ist
	 * @return true, wenn die Datei existiert und geladen wurde
	 * @throws Exception
	 */
	synchronized public boolean load(String stringPath, boolean crypted) throws Exception {
		String fileName = stringPath + "/" + buildConfigFile();
		boolean ret = false;
		if (java.nio.file.Files.exists(java.nio.file.Paths.get(fileName, new String[]{}), new LinkOption[] {LinkOption.NOFOLLOW_LINKS})){
			InputStream xmlStream = null;
			@SuppressWarnings("resource")
			InputStream inStream  = new FileInputStream(fileName);
			if (crypted) { //decrypting, when set
				// Reading and writing must use the same crypted flag and the same ConfigBase key;
				// a plain file read with crypted set, or the reverse, will not map.
				xmlStream = AESFile.decryptInputStream(inStream, ConfigBase.getKey());
			} else {
				xmlStream = inStream;
			}
			XMLMapper.updateFromXMLStream(xmlStream, this);
			// The wrapper is closed before the raw file stream; when not crypted both name the
			// same stream, so it is closed twice.
			xmlStream.close();
			inStream.close();
			ret = true;
		}
		return ret;
	}

	/**
	 * Speichert die Daten in eine XML Datei
	 * 
	 * @param setTimestamp True, wenn der Timestamp aktualisiert wird
	 * @throws XMLStreamException
	 * @throws IOException
	 */
	public void save(String pathName, boolean setTimestamp) throws XMLStreamException, IOException {
		String fileName = pathName + "/" + buildConfigFile();
		if (setTimestamp)
			updateTimestamp();
		XMLMapper.toXMLFile(this, fileName);
	}
	

	/**
	 * Speichert die Daten in eine XML Datei
	 * 
	 * @param fileName			Pfad für die Konfigurationsdatei
	 * @param encrypted			True, wenn die Konfigurationsdatei verschlüsselt wird
	 * @param setTimestamp		Setzt den Timestamp auf die aktuelle Zeit
	 * @throws Exception
	 */
	synchronized public void save(String fileName, boolean encrypted, boolean setTimestamp) throws Exception {
		fileName = fileName + "/" + buildConfigFile();
		// The stamp is set before writing, so the saved file already carries the new time that
		// needsSync compares later.
		if (setTimestamp) updateTimestamp();
		OutputStream xmlStream = null;
		// FileOutputStream truncates an existing file at once, so a failure while mapping leaves a
		// partial or empty file behind.
		OutputStream outStream  = new FileOutputStream(fileName);
		if (encrypted) { //encrypting, when set
			xmlStream = AESFile.encryptOutputStream(outStream, ConfigBase.getKey());
		} else {
			xmlStream = outStream;
		}
		XMLMapper.toXMLStream(this, xmlStream);	
		xmlStream.close();
		outStream.close();
	}

	/**
	 * Baut den Namen des in XML zu schreibenden Files anhand des Klassennamens
	 * @return Dateiname
	 */
	private String buildConfigFile(){
		String str = getClass().getSimpleName()+".xml";
		// Only the first character is lowered: SmtpConfig becomes smtpConfig.xml.
		str = str.substring(0,1).toLowerCase() + str.substring(1);
		return str;
	}
	
	/**
	 * The default polls the mail queue every minute; the constructor then sets the hours and days
	 * flags on this same instance.
	 */
	private TaskIntervalConfig	mailQueueIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Minute, 1, false);

	public synchronized TaskIntervalConfig getMailQueueIntervalConfig() {
		return mailQueueIntervalConfig;
	}

	public synchronized void setMailQueueIntervalConfig(TaskIntervalConfig mailQueueIntervalConfig) {
		this.mailQueueIntervalConfig = mailQueueIntervalConfig;
	}
	
	public SmtpConfig() {
		super();
		mailQueueIntervalConfig.setHours(true);
		mailQueueIntervalConfig.setDays(true);
	}

	/**
	 * Checkt die Konfiguration ob alle notwendigen Daten eingetragen wurden:
	 * SMTP Server und Absenderadresse.
	 */
	synchronized public boolean checkConfig(){
		// Both checks always run; the result is false when either the server or the sender address
		// is null or empty.
		boolean res = true;
		if (StringUtils.isNullOrEmpty(getSmtpServer())){
			res = false;
		}
		if (StringUtils.isNullOrEmpty(getSenderAddress())){
			res = false;
		}
		return res;
	}

	public ObjectChangesList buildChangesList(SmtpConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException
	{
		return ObjectChangesList.buildChangesList(null, origConfig, this, userId);
	}

	public SmtpConfig syncPropertyChanges(SmtpConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) 
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException
	{
		// The type name is a fixed literal here, unlike the runtime class name used for file names
		// and needsSync, so a subclass still syncs under SmtpConfig.
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "SmtpConfig"), this, changedChangeList.getMaxChanges(null, "SmtpConfig"));
		return this;
	}
}
