/*
 * JAXB root element describing one toner supply as public strings, where the oid fields hold OID
 * strings and the toner fields hold plain values, plus a list of TonerLevelTranslation entries.
 */
package components.agent.device.definition;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomTonerLevel {
    public String oidTonerLevel;
    public String oidTonerLevelPointer;
    public String oidTonerMaxLevel;
    public String oidTonerSupplyUnit;
    public String oidTonerTyp;
    public String oidTonerColor;
    public String oidTonerDescription;
    public String oidTonerFillingType;
    public String oidTonerColorIndex;
    public String oidTonerSerial;
    public String tonerIndex;
    public String tonerDescription;
    public String tonerColor;
    public String tonerColorIndex;
    public String tonerSupplyUnit;
    public String tonerMaxLevel;
    public String tonerLevel;
    public String tonerTyp;
    public String tonerFillingType;
    public String isColorant;
    /**
     * The list starts empty rather than null and is written inside one tonerLevelTranslations
     * element, with one tonerLevelTranslation child per entry.
     */
    @XmlElementWrapper(name = "tonerLevelTranslations")
    @XmlElement(name = "tonerLevelTranslation")
    public List<TonerLevelTranslation> tonerLevelTranslation = new ArrayList<TonerLevelTranslation>();
}
