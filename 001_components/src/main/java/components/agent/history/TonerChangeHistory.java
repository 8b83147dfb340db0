package components.agent.history;

import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.TonerColors;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Stored entity for one toner change. The insert values and change values come in pairs, so
 * consumption can be taken as change minus insert.
 */
@XmlRootElement
@StoreMapper.Entity
public class TonerChangeHistory {

  public String tonerId;
  /**
   * Together with tonerId this names the change; TonerOrderHistory.tonerChangeId points back to
   * it.
   */
  public int tonerChangeId;
  
  // datos heredados del toner
  public String deviceId;
  public String name;
  public String hostName;
  public String ipAddress;
  public String manufacturer;
  public String model;
  public String location;
  public String group;
  public String serialNo;
  public String serviceId;
  public String inventoryNo;
  public String costCentre;
  
  // color de nuestro toner
  public int tonerColor = TonerColors.unset.getValue();
  public boolean isColorant = false;
  public String tonerDescription;
  public String supplyPartNo;
  public String supplyPartDescription;
  
  /**
   * Derived from tonerColor on every read; it is written out but has no field behind it.
   */
  @JsonProperty
  public String tonerColorName(){ return TonerColors.get(this.tonerColor).getDisplayValue(); }
  
  // paginas en base a las limitaciones del suministro
  public int supplyPagesReach = 0;

  // rendimiento de papel del toner
  public int supplyPagesCoverage = 5;
  /**
   * supplyPagesCoverage starts at 5 while pagesCoverage starts at 0, so an unset value of
   * pagesCoverage can't be told apart from a real zero.
   */
  public int pagesCoverage = 0;


  
  // registro de consumos historicos de toner
  public long insertLifecount = -99999;    // lifecount del equipo cuando se pone el toner
  /**
   * -99999 means not read. Check for negatives before you subtract.
   */
  public long changeLifecount = -99999;    // lifecount del toner
  public long tonerLifecount = -99999;     // lifecount del equipo cuando se extrae el toner

  
  public long totalMonoInsert = -99999;    // numero de copias mono en el deviceInfo 
  public long totalColorInsert = -99999;   // numero de copias color en el deviceInfo
  public long totalMonoChange = -99999;    // numero de copias mono en el deviceInfo 
  public long totalColorChange = -99999;   // numero de copias color en el deviceInfo
  
  
  // consumo total: de este tipo en el toner concreto en el deviceInfo
  public long total = -99999;
  public long totalMono = -99999;
  public long totalColor = -99999;
  
  // niveles
  public int insertLevel = -99999;
  public int changeLevel = -99999;
  
  // si el cambio es manual
  public boolean manualChange;

  // fecha de reseteo
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerInsertDate;
  
  // fecha en la que se extrajo
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerChangeDate;

  // acuamos cuando se registró
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp recordTimestamp;
  
  /**
   * True only for a colorant entry with a colour code from 2 to 98. 1 and 99 are left out.
   */
  public boolean isColor() {
    if(this.isColorant && this.tonerColor >1 && this.tonerColor < 99)
      return true;
    
    return false;
  }

  /**
   * Mono only when the entry is a colorant and its colour code is exactly 1.
   */
  public boolean isMono() {
    if(this.isColorant && this.tonerColor ==1)
      return true;
    
    return false;
  }
  
}
