package components.agent.history;

import components.agent.device.enums.TonerColors;
import components.base.mapper.TimestampAdapter;
import components.common.mapper.StoreMapper;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Toner order record. It copies agent, customer, device and contract data so the order stays
 * complete if those records change.
 */
@XmlRootElement
@StoreMapper.Entity
public class TonerOrderHistory {

  // identificadores de agente, cliente, toner y orden
  public String agentId;
  public String customerNo;
  public String customerName;
  public String tonerId;
  public String tonerOrderId;
  /**
   * orderRunId and orderRunDate tie orders made in the same run.
   */
  public String orderRunId;
  
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp orderRunDate;


  // datos heredados del toner
  public String deviceId;
  public String name;
  public String hostName;
  public String ipAddress;
  public String manufacturer;
  public String model;
  public String location;
  public String group;
  public String servicePartner;
  public String serialNo;
  public String serviceId;
  public String inventoryNo;
  public String contractNo;
  public int contractType;
  public String contractTypeName;
  public String costCentre;
  
  
  // color de nuestro toner
  public int tonerColor = TonerColors.unset.getValue();
  public String tonerDescription;
  public String supplyPartNo;
  public String supplyPartDescription;
  
  // cobertura
  public int supplyPagesReach;

  @XmlElement(name = "tonerColorName")
  public String getTonerColorName(){ return TonerColors.get(this.tonerColor).getDisplayValue(); }
  
  
  // totales en el momento de detectar la orden
  public long deviceLifecount = -99999;
  /**
   * The totals are taken when the order is found, and the change totals when the toner is changed.
   * -99999 means not read.
   */
  public long total = -99999;
  public long totalMono = -99999;
  public long totalColor = -99999;
  public long changeLifecount = -99999;
  public long changeTotal = -99999;
  public long changeMono = -99999;
  public long changeColor = -99999;
  
  // niveles y cobertura en esta orden
  public int tonerLevel = -99999;  
  public int insertTonerLevel = -99999;  // el nivel de toner del cual lei en este momento 
  public int changeTonerLevel = -99999;  // el nivel de toner del cual lei en este momento
  public int pageCoverage = -99999;
  
  /**
   * -99998 means no estimate, the same as in TonerLevelHistory.
   */
  public int estimatedDays = -99998;
  
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp estimatedDate = null;
  
  // si es una orden manual
  public boolean manualOrder;
  
  public boolean packOrder;
  
  // si la orden fue cancelada
  public boolean orderCanceled = false;
  
  // fecha de cancelacion de la orden
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp orderCanceledDate;
  
  
  // fecha de la orden
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerOrderDate;
  
  // fecha de envio de la orden
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerOrderSendDate;
  
  // envio del paquete
  public boolean packageSend;
  public boolean erpHandled;
  
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp packageSendDate;
  public String packageNo;
  public String trackingLink;
  public String transportProvider;

  public boolean tonerChanged;
  
  // fecha en la cual se decidio cambiar el toner
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp tonerChangedDate;
  
  /**
   * Points to TonerChangeHistory.tonerChangeId once tonerChanged is set.
   */
  public int tonerChangeId;

  // la referencia en erp
  public String externalOrderId;
  public String orderRemark;

  // acuamos cuando se registró
  @XmlJavaTypeAdapter( TimestampAdapter.class )
  public Timestamp recordTimestamp;
      

}
