/*
 * Receives the printer state that LocalAgentRequest.getPrinterDetails maps from the decrypted
 * agent XML: identity, status flags, display lines, counters, supplies and trays. When the XML
 * omits an element, the field keeps the initial value written here.
 */
package components.agent.localagent;

import components.agent.device.DeviceAlert;
import components.agent.device.InputTray;
import components.agent.device.OutputTray;
import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB creates the object through the implicit no-arg constructor, so these initializers run
 * before any element is read.
 */
@XmlRootElement
public class PrinterDetailInfo
{
    public String printerKey;
    public String printerName;
    public String deviceInstanceID;
    public String devicePath;
    public String portName;
    public String location;
    
    public Boolean isPCLPrinter = false;    
    public Boolean isColorPrinter = false;    
    public int printRate = 0;    
    public int printPagesPerMinute = 0;
	
    public boolean managed;

    public String manufacturer;
    public String model;
    public String firmware;
    public String serialNo;
    public String macAddress;
    
    /**
     * These start at -1 rather than 0, so a missing element stays distinct from a reported zero.
     */
    public int technologieType = -1;
    public int counterUnitType = -1;
    public long powerOnCount;
    public int numberOfDisplayLines;
    public int numberOfDisplayChars;
    public long memory;
    
    public int statusCode;
    public int statusCode2;
    public String displayLine1;
    public String displayLine2;
    public String displayLine3;
    public String displayLine4;
    
    /**
     * All update times pass through TimestampAdapter to convert between the XML text and
     * java.sql.Timestamp.
     */
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastDeviceStatusUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastCounterUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastTonerUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastTonerLevelUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastConsoleUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastInputTrayLevelUpdate;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp lastOutputTrayLevelUpdate;

    /**
     * Every status flag starts false, so a reply that leaves out a flag reads as the condition
     * being absent.
     */
    public boolean isOnline = false;
    public boolean isTonerEmpty = false;
    public boolean isTonerLow= false;
    public boolean isPaperJam = false;
    public boolean isBusy = false;
    public boolean isOutOfPaper = false;
    public boolean isDoorOpened = false;
    public boolean isInError = false;
    public String comment = "";

    public int numberOfProcessColors = 1;
    public int numberOfSpotColors = 0;
    
    /**
     * The counter and lists are created up front, so readers get empty collections rather than
     * null when the reply lists no supplies, trays or alerts.
     */
    public Counter counter = new Counter();
    public List<Supply> supplies = new ArrayList<Supply>();
    public List<InputTray> inputTrays = new ArrayList<InputTray>();
    public List<OutputTray> outputTrays = new ArrayList<OutputTray>();

    public List<DeviceAlert> alerts = new ArrayList<DeviceAlert>();
    public String detectedOidFile;

}
