/*
 * Extends Ticket with agent, customer and device identification strings kept in the history
 * record. Three methods turn the numeric severity, training level and alert group of the ticket
 * into display text through the get lookup of each enum.
 */
package components.agent.history;

import components.agent.device.enums.AlertGroups;
import components.agent.device.enums.AlertServerityLevels;
import components.agent.device.enums.AlertTrainingLevels;
import components.agent.device.tickets.Ticket;

import javax.xml.bind.annotation.XmlElement;

public class TicketHistory extends Ticket{
  
  // datos del agente y del cliente
  public String agentId;
  public String customerNo;
  public String customerName;
  
  // loseguimos teniendo aqui en el historico
  public String name;
  /**
   * These device fields are plain copies held on the history record, so they keep whatever values
   * they were given when it was filled.
   */
  public String hostName;
  public String ipAddress;
  public String manufacturer;
  public String model;
  public String location;
  public String group;
  public String serialNo;
  public String serviceId;
  public String inventoryNo;

  
  // simplificados para representacion grafica
  @XmlElement(name = "ticketServerityLevelDesc")
  public String ticketServerityLevelDesc(){ return AlertServerityLevels.get(this.ticketServerityLevel).getDisplayValue(); }  

  // simplificados para representacion grafica
  @XmlElement(name = "ticketTrainingLevelDesc")
  public String ticketTrainingLevelDesc(){ return AlertTrainingLevels.get(this.ticketTrainingLevel).getDisplayValue(); }  

  // simplificados para representacion grafica
  @XmlElement(name = "ticketAlertGroupDesc")
  public String ticketAlertGroupDesc(){ return AlertGroups.get(this.ticketAlertGroup).getDisplayValue(); }  
  
  
}
