/*
 * Holds one set of sync data as public fields: agent and server identity and versions, sync
 * timestamps, device lists, configuration objects, contact data and remote commands. JAXB maps
 * these fields to an agentSyncData XML document. saveList writes the current instance to a file,
 * optionally through an AES stream keyed by ConfigBase.getKey(). loadList reads a file back
 * through a parser that does not fetch external entities, and retries once through XMLReaderFilter
 * if the first unmarshal fails. Fields marked transient for XML hold local paths and a job id and
 * are never written. callFin empties and drops the large lists and configs.
 */
package components.agent.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.configuration.AgentConfig;
import components.agent.configuration.BackupConfig;
import components.agent.configuration.EventConfig;
import components.agent.configuration.MibConfig;
import components.agent.configuration.NetworkConfig;
import components.agent.configuration.NotificationConfig;
import components.agent.configuration.PreferredBrands;
import components.agent.configuration.SmtpConfig;
import components.agent.configuration.SnmpConfig;
import components.agent.configuration.SyncConfig;
import components.agent.configuration.SystemConfig;
import components.agent.configuration.TasksRunned;
import components.agent.configuration.TrackingConfig;
import components.agent.configuration.UpdateConfig;
import components.agent.contacts.Client;
import components.agent.contacts.Customer;
import components.agent.contacts.LocationList;
import components.agent.contacts.RecipientGroupList;
import components.agent.contacts.RecipientList;
import components.agent.device.Contract;
import components.agent.device.list.ClearingList;
import components.agent.device.list.DeviceList;
import components.agent.device.list.GroupList;
import components.agent.device.list.OrderRunList;
import components.agent.device.list.SupplyPartList;
import components.agent.device.list.TCounterList;
import components.agent.device.list.TonerLevelList;
import components.agent.device.list.TonerOrderList;
import components.agent.device.tickets.TicketList;
import components.agent.events.DeviceEventList;
import components.base.cipher.AESFile;
import components.base.mapper.TimestampAdapter;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.base.xml.XMLReaderFilter;
import components.common.configuration.ConfigBase;
import components.common.configuration.DatabaseConfig;
import components.common.objectchanges.ObjectChangesList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Binds as the XML root element agentSyncData. When the class is read through Jackson, JSON
 * properties without a matching field are skipped rather than causing a failure.
 */
@XmlRootElement(name = "agentSyncData")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentSyncData {
    /**
     * These four fields are excluded from XML. A loaded instance therefore has them at null or 0
     * until the caller sets them.
     */
    @XmlTransient
    public String dataPath;
    @XmlTransient
    public String dataArchive;
    @XmlTransient
    public String dataFile;
    @XmlTransient
    public long syncJobId;

    /**
     * Runs the cleanup in finalize directly instead of waiting for garbage collection. Any
     * Throwable from it is printed and swallowed. Afterwards the cleared fields are null, so later
     * code that reads them sees null.
     */
    public void callFin() {
        try {
            this.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Lists are cleared before being dropped, which also empties them for any other holder of
        // the same list object. recipients is only nulled. deviceGroups, orders, tickets, events,
        // locations, preferredBrands, client, customer, contract, remoteCommands and the remaining
        // lists keep their references.
        if (managedDevices != null)
            managedDevices.clear();
        if (unmanagedDevices != null)
            unmanagedDevices.clear();
        if (deviceIds != null)
            deviceIds.clear();
        if (supplyParts != null)
            supplyParts.clear();
        if (incTonerlevels != null)
            incTonerlevels.clear();
        if (changedItems != null)
            changedItems.clear();
        managedDevices = null;
        unmanagedDevices = null;
        supplyParts = null;
        incTonerlevels = null;
        changedItems = null;
        deviceIds = null;
        recipients = null;
        systemConfig = null;
        agentConfig = null;
        smtpConfig = null;
        networkConfig = null;
        databaseConfig = null;
        mibConfig = null;
        snmpConfig = null;
        trackingConfig = null;
        notificationConfig = null;
        syncConfig = null;
        updateConfig = null;
        backupConfig = null;
        eventConfig = null;
        tasksRunned = null;
        super.finalize();
    }


    /**
     * Unset strings stay null. JAXB leaves null fields out of the written XML by default.
     */
    public String agentId = null;
    public String agentVersion = null;
    public String agentBuild = null;
    public String agentGUIVersion = null;
    public String agentOs = null;
    public String agentBrand = null;
    public Date agentBrandDate = null;
    public String agentBrandName = null;
    public String agentIP = null;
    public String agentHostname = null;
    public int agentDbVersion;
    public int agentDbFixLevel;
    public String syncRequiredVersion = "";
    public String serverId = null;
    public String serverVersion = null;
    public String serverBuild = null;
    public String extensionKey = null;
    public boolean requestFullUpdate = false;

    /**
     * The three timestamps are converted to and from XML text by TimestampAdapter.
     */
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp syncTimestamp = null;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp lastDownSync = null;
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    public Timestamp lastUpSync = null;

    public boolean forced = false;

    // managed device data.
    @XmlElementWrapper(name = "managedDevices")
    @XmlElement(name = "device")
    public DeviceList managedDevices = new DeviceList();

    // unmanaged device data.
    @XmlElementWrapper(name = "unmanagedDevices")
    @XmlElement(name = "device")
    public DeviceList unmanagedDevices = new DeviceList();

    // managed device groups.
    @XmlElementWrapper(name = "deviceGroups")
    @XmlElement(name = "deviceGroup")
    public GroupList deviceGroups;
    // suplly part data for managed devices.
    @XmlElementWrapper(name = "supplyParts")
    @XmlElement(name = "supplyPart")
    public SupplyPartList supplyParts;
    // orders.
    @XmlElementWrapper(name = "orders")
    @XmlElement(name = "order")
    public TonerOrderList orders;
    // tickets.
    @XmlElementWrapper(name = "tickets")
    @XmlElement(name = "ticket")
    public TicketList tickets;
    // events
    @XmlElementWrapper(name = "events")
    @XmlElement(name = "event")
    public DeviceEventList events;

    /**
     * The wrapper and the item elements share the name changedItems. Like the two device lists,
     * this list starts empty rather than null, so a new instance can be appended to directly.
     */
    @XmlElementWrapper(name = "changedItems")
    @XmlElement(name = "changedItems")
    public ObjectChangesList changedItems = new ObjectChangesList();

    // system config data.
    public SystemConfig systemConfig = null;
    // agent config data.
    public AgentConfig agentConfig = null;
    // smtp config data.
    public SmtpConfig smtpConfig = null;
    // network config data.
    public NetworkConfig networkConfig = null;
    // database config data.
    public DatabaseConfig databaseConfig = null;
    // mib config data
    public MibConfig mibConfig = null;
    // snmp config data
    public SnmpConfig snmpConfig = null;
    // tracking config data
    public TrackingConfig trackingConfig = null;
    // notification config data
    public NotificationConfig notificationConfig = null;
    // sync config data
    public SyncConfig syncConfig = null;
    // update config data
    public UpdateConfig updateConfig = null;
    // backup config data
    public BackupConfig backupConfig = null;
    // hashmap of all tasks and lastrun times
    public TasksRunned tasksRunned = null;
    // event config
    public EventConfig eventConfig = null;
    // preferred brands
    public PreferredBrands preferredBrands = null;
    // the client data
    public Client client = null;
    // the customer data
    public Customer customer = null;
    // the client recipient data
    @XmlElementWrapper(name = "recipients")
    @XmlElement(name = "recipient")
    public RecipientList recipients = null;
    // client locations data
    @XmlElementWrapper(name = "locations")
    @XmlElement(name = "location")
    public LocationList locations = null;
    // client recipientgroup data
    @XmlElementWrapper(name = "recipientGroups")
    @XmlElement(name = "recipientGroup")
    public RecipientGroupList recipientGroups = null;
    // active toner clearing orders of all devices
    @XmlElementWrapper(name = "clearings")
    @XmlElement(name = "clearing")
    public ClearingList clearings = null;
    // active order runs of all devices
    @XmlElementWrapper(name = "orderRuns")
    @XmlElement(name = "orderRun")
    public OrderRunList orderRuns = null;
    // incremental toner list of all devices ( lite toner levels)
    @XmlElementWrapper(name = "incTonerLevels")
    @XmlElement(name = "tonerLevel")
    public TonerLevelList incTonerlevels = null;
    // incremental page counter names of all devices ( names & types)
    @XmlElementWrapper(name = "tCounterNames")
    @XmlElement(name = "tCounter")
    public TCounterList tCounterNames = null;
    // clients contract data
    public Contract contract = null;
    // remote commands to send down 2 agent
    public RemoteCommandList remoteCommands = null;

    /**
     * JAXB runs the field initializers when it creates the object, so a file without a syncVersion
     * element loads as 1.
     */
    public int syncVersion = 1;
    /**
     * Unlike the device lists, this starts null, so callers check it before use.
     */
    public List<String> deviceIds = null;

    /**
     * These two paths are also local only and are excluded from XML.
     */
    @XmlTransient
    public String exportPath = "";
    @XmlTransient
    public String deviceDataPath = "";

    //
    // ein paar methoden um sync daten (de)serialisieren zu koennen
    //

    // converts the java data structure to XML and saves this to an file
    public synchronized void saveList(String path, boolean crypted) throws Exception {
        // The method is synchronized on the instance, so two saves of the same object do not
        // interleave. xmlStream is either the AES wrapper or the file stream itself.
        OutputStream xmlStream = null;

        // Creates or truncates the file at path. With crypted true, the XML bytes pass through
        // AESFile using the key from ConfigBase, so loadList must be called with the same crypted
        // flag to read the file back.
        OutputStream outStream = new FileOutputStream(path);
        if (crypted) {
            xmlStream = AESFile.encryptOutputStream(outStream, ConfigBase.getKey());
        } else {
            xmlStream = outStream;
        }

        XMLMapper.toXMLStream(this, xmlStream);

        // The outer stream is closed first, so a wrapping stream can write its remaining bytes
        // before the file closes. In the plain case both variables refer to the same stream.
        xmlStream.close();
        outStream.close();
    }

    /**
     * Built on the first loadList call and reused by every later load, because creating a
     * JAXBContext is costly. A new Unmarshaller is still made per call.
     */
    private static JAXBContext context = null;

    // wraps the stream in a parser source that does not resolve external entities
    private static SAXSource secureSource(InputStream in) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // JAXB needs a namespace-aware reader to match element names against its mapping.
        spf.setNamespaceAware(true);
        // External general and parameter entities and external DTDs are not fetched, so a DOCTYPE
        // that refers to another resource is not loaded.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        return new SAXSource(reader, new InputSource(in));
    }

    // loads the list data from XML file
    public static AgentSyncData loadList(String path, boolean crypted) throws Exception {
        AgentSyncData snyc = null;

        // A null or empty path returns a new instance instead of an error. That instance has empty
        // device and change lists, and every other data field is at its default.
        if (StringUtils.isNullOrEmpty(path))
            return new AgentSyncData();

        if (context == null)
            context = JAXBContext.newInstance(AgentSyncData.class);

        Unmarshaller unmarshaller = context.createUnmarshaller();

        try {
            InputStream xmlStream = null;

            // Only UnmarshalException triggers the retry. Other exceptions, such as
            // FileNotFoundException for a missing path, reach the caller directly.
            InputStream inStream = new FileInputStream(path);
            if (crypted) {
                xmlStream = AESFile.decryptInputStream(inStream, ConfigBase.getKey());
            } else {
                xmlStream = inStream;
            }

            snyc = (AgentSyncData) unmarshaller.unmarshal(secureSource(xmlStream));

            xmlStream.close();
            inStream.close();
        } catch (UnmarshalException ex) {
            // erster versuch fehlgeschlagen, also nochmal mit einem ReaderFilter,
            // der illegale Zeichen ersetzt.

            InputStream xmlStream = null;

            // The retry reads the file again through XMLReaderFilter. In the crypted case the
            // filter sits above the decryptor, so it sees the decrypted XML. A second failure
            // propagates to the caller.
            InputStream inStream = new FileInputStream(path);
            if (crypted) {
                xmlStream = new XMLReaderFilter(AESFile.decryptInputStream(inStream, ConfigBase.getKey()));
            } else {
                xmlStream = new XMLReaderFilter(inStream);
            }

            snyc = (AgentSyncData) unmarshaller.unmarshal(secureSource(xmlStream));

            xmlStream.close();
            inStream.close();
        }
        unmarshaller = null;

        return snyc;
    }
}
