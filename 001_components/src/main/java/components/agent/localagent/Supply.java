/*
 * Describes one supply entry inside PrinterDetailInfo.supplies, mapped from the agent XML.
 */
package components.agent.localagent;

import components.base.mapper.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class Supply
{
    /**
     * The index and level fields keep these distinct negative starting values whenever the XML
     * leaves them out.
     */
    public int tonerIndex = -99999;
    public int colorIndex = -99999;
    public int tonerType = -1;
    public int tonerFillingType = -1;
    public int tonerUnitType = -1;
    public int tonerColor = -1;
    public String tonerDescription;
    public boolean isColorant = false;
    public boolean tonerLevelLowChecked = false;
    public boolean isTonerLevelLow = false;
    public boolean tonerLevelEmptyChecked = false;
    public boolean isTonerLevelEmpty = false;
    public int tonerMaxLevel = -2;
    public int tonerLevel = -3;
    @XmlJavaTypeAdapter(value = TimestampAdapter.class)
    public Timestamp recordTimestamp;
    public String tonerColorName = "";
    public String tonerTypeName = "";
    public String tonerFillingTypeName = "";
	
    /**
     * The low and empty codes and patterns likewise keep these values when absent from the XML.
     */
    public int tonerLowCode = 10006;
    public String tonerLowPattern = "";
    public int tonerEmptyCode = 0;
    public String tonerEmptyPattern = "";
    
}
