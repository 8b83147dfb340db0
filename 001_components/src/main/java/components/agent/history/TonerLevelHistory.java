package components.agent.history;

import com.fasterxml.jackson.annotation.JsonProperty;

import components.agent.device.enums.TonerColors;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One toner level reading, real or simulated, keyed by tonerId and tonerLevelId.
 */
@XmlRootElement
@StoreMapper.Entity
public class TonerLevelHistory {

  public String tonerId;
  
  /**
   * tonerLevelType is 0 for a real reading and 1 for a simulated one; check it before you use a
   * level as measured.
   */
  public int tonerLevelId;
  
  // tipo de registro: 0 real,1 simulado
  public int tonerLevelType;
  
  // indice del bin o toner en la consulta snmp: 1 primer toner, etc.
  public int tonerIndex;
  
  // indice del tipo de unidad
  public int tonerType;
  
  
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
  public String tonerDescription;
  public String supplyPartNo;
  public String supplyPartDescription;
  
  @JsonProperty
  public String tonerColorName(){ return TonerColors.get(this.tonerColor).getDisplayValue(); }
  
  
  // totales en el momento determinado
  public long levelLifecount = 0;

  
  // niveles y procentajes en este momento
  public int tonerMaxLevel = -99999;  // nivel max en el registro
  public int tonerLevel = -99999;  // nivel numerico 
  public int tonerPercentLevel = -99999; // nivel por percentil
  /**
   * -99998 is kept apart from the -99999 used for levels, so that "no estimate" can't be read as
   * "no reading".
   */
  public int estimatedDays = -99998;  // estimacion de dias hasta agotar en este momento
  public boolean interpolated = false;  // si estaba interpolado
  public boolean inconsistent = false;
  
  // si se suprimio el cambio de toner para no crear un ticket
  public boolean changeSuppressed = false;
  /**
   * The suppressed and initiated flags come in change/order pairs; each one is set apart from the
   * others.
   */
  public boolean orderSuppressed = false;
  public boolean changeInitiated = false;
  public boolean orderInitiated = false;
  
  // si es un nivel de colorante para ver si un toner se intercambio con otro
  public boolean isColorant = false;
  
  // fecha de insercion del toner en la maquina en la cual se hace la primera lectura
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerLevelDate;
  
  // fecha de comprobacion en la cual se hace inicia la primera lectura
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerLevelCheckDate;
  
  // acuamos cuando se registró
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp recordTimestamp;
      
}
