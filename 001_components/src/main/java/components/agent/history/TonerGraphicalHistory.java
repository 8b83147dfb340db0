/*
 * A flat row for charting toner levels: a data id, an hour value, the toner color and name, and
 * percent-level columns 1 to 8 plus 99.
 */
package components.agent.history;

import components.agent.device.enums.TonerColors;
import components.common.mapper.StoreMapper;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class TonerGraphicalHistory {

  
  public int dataId = 0;
  public double hour = -1;

  public int tonerColor = TonerColors.unset.getValue();
  public String tonerName ="";
  
  /**
   * -1 marks a column with no reading.
   */
  public int tonerPercentLevel1 = -1;
  public int tonerPercentLevel2 = -1;
  public int tonerPercentLevel3 = -1;
  public int tonerPercentLevel4 = -1;
  
  public int tonerPercentLevel5 = -1;
  public int tonerPercentLevel6 = -1;
  public int tonerPercentLevel7 = -1;
  public int tonerPercentLevel8 = -1;
  
  public int tonerPercentLevel99 = -1;
  

  
}
