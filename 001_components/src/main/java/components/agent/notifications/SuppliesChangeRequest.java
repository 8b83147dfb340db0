/*
 * Builds the toner change-request mail for a recipient group from the first device in the list
 * only. For every toner of that device with a request and no sent request state, the request with
 * the highest id becomes one table row. The table is kept as a string and embedded in the HTML
 * body along with customer, group and device fields, plus the location name when the device has a
 * contact. setSend later flags every unsent request of every device in the list, stamps it with
 * the notification id and persists requests, device and toner.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.Toner;
import components.agent.device.TonerChangeRequest;
import components.agent.manager.AgentManager;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Benachrichtigung über Verbrauchsmaterialänderungsmeldungen
 */
@XmlRootElement
@StoreMapper.Entity
public class SuppliesChangeRequest extends AgentNotificationBase {
    final private String tableTemplate = "SuppliesChangeRequest";
    final private String bodyTemplate = "SuppliesChangeRequest";

    /**
     * No renderer type is read here because this notification writes no attachment, only the body.
     */
    public SuppliesChangeRequest(String agentId) {
        super(agentId);
        prefix = "ChangeRequest_";
        notificationType = NotificationTypes.suppliesChangeRequest.getValue();
    }

    /**
     * Mail erzeugen
     *
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.Exception
     *
     */
    @Override
    public void build(RecipientGroup group,
            List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {
        String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
        HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);
        HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);
        // nur das erste Geraet der Gruppe wird gemeldet
        NetworkDevice d = groupDevices.get(0);
        // The body file name is derived from this device together with the group name.
        String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportName(d, groupName) + ".html";
        tableFile.setStringWriter(true);
        tableFile.open("");
        tableFile.renderTableStart("");
        tableFile.renderTableHeader();
        try {
            d.getWriteLock();
            // Bodytabelle erstellen, Devicedaten in Body und Tabelle uebernehmen
            bodyFile.fillFieldValues(d, null);
            bodyFile.fillFieldValues(d.printDevice, null);
            tableFile.fillFieldValues(d, null);
            tableFile.fillFieldValues(d.printDevice, null);
            for (Toner t : d.printDevice.toners) {
                // jeweils nur eine ChangeRequest
                TonerChangeRequest request = t.tonerChangeRequests.getMaxId();
                // A row needs both a request and a toner whose request state is not yet sent;
                // toners failing either check are left out of the table.
                if (request != null && !t.checkChangeRequestSend()) {
                    // tableFile
                    tableFile.clearFieldValues("Toner");
                    tableFile.fillFieldValues(t, null);
                    tableFile.clearFieldValues("SupplyPart");
                    tableFile.fillFieldValues(t.getPart(), null);
                    tableFile.clearFieldValues("TonerChangeRequest");
                    tableFile.fillFieldValues(request, null);
                    tableFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
                    tableFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
                    tableFile.renderTableLine();
                }
            }
        } finally {
            // The finally block unlocks the device and then still finishes the table and renders
            // the body; if the try failed, the exception propagates afterwards and
            // recipientGroupId and bodyFile are not set.
            d.releaseWriteLock();
            tableFile.renderTableEnd();
            tableFile.close();
            // Bodyfile aufbauen
            bodyFile.open(bodyName);
            bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
            bodyFile.fillFieldValues(group, "");
            // Standort nur setzen, wenn ein Kontakt vorhanden ist
            Contact contact = d.getContact();
            if (contact != null)
            {
                bodyFile.setFieldValueBySourceName("supplyLocation", contact.name2);
            }
            bodyFile.setFieldValueBySourceName("changeTable", tableFile.getString());
            subject = bodyFile.parseTemplate(subjectTpl);
            bodyFile.setHtmlLinefeedsTpl();
            bodyFile.render();
            bodyFile.close();
        }
        this.recipientGroupId = group.groupId;
        this.bodyFile = bodyName;
    }

    /**
     * ChangeRequests als gesendet markieren
     * @param groupDevices
     * @param id
     *
     * @throws java.sql.SQLException
     * @throws java.io.IOException
     * @throws java.lang.Exception
     *
     */
    @Override
    public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {
        // Unlike the change notification, no date check applies: every unsent request of an
        // eligible toner is flagged, including older ones that build left out, e.g. request 4 when
        // 7 was reported.
        for (NetworkDevice d : groupDevices) {
            d.getWriteLock();
            try {
                for (Toner t : d.printDevice.toners) {
                     // alle ChangeRequests durchlaufen
                    if(!t.checkChangeRequestSend()) {
                        for (TonerChangeRequest request : t.tonerChangeRequests) {
                            if (!request.tonerRequestSend) {
                                    // muss vor persist gesetzt werden
                                    request.setSend();
                                    // NotificationId tragen
                                    request.notificationId = id;
                                    AgentManager.getInstance().getStoreHandler(agentId).persistTonerChangeRequest(d, request);
                            }
                        }
                        // The toner's send state is reset and both timestamps updated before
                        // device and toner are persisted.
                        t.tonerChangeRequests.clearSend(true);
                        d.updateTimestamp();
                        t.updateTimestamp();
                        AgentManager.getInstance().getStoreHandler(agentId).persistDevice(d);
                        AgentManager.getInstance().getStoreHandler(agentId).persistToner(d, t);
                    }
                }
            } finally {
                d.releaseWriteLock();
            }
        }
    }

}
