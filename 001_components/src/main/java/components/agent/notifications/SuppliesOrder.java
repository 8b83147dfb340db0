/*
 * Builds the supplies-order notification for one recipient group. For each device it writes one
 * row per pending toner order into up to three outputs side by side: a renderer attachment whose
 * format comes from the configured supplies renderer, an HTML table captured as a string, and, if
 * enabled, an XLSX label sheet. Device, group, customer, location and manager fields are filled
 * once per device, while toner, order, level and counter fields are cleared and refilled for each
 * order row. After the loop the table string is embedded in the HTML body, and the subject is
 * parsed from that body. setSend later marks the included orders as sent.
 */
package components.agent.notifications;

import components.agent.contacts.RecipientGroup;
import components.agent.device.NetworkDevice;
import components.agent.device.OrderRun;
import components.agent.device.PrintCounter;
import components.agent.device.TCounter;
import components.agent.device.Toner;
import components.agent.device.TonerLevel;
import components.agent.device.TonerOrder;
import components.agent.device.enums.DeviceContractTypes;
import components.agent.device.list.TCounterList;
import components.agent.error.AgentErrorHandler;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.base.exceptions.LoggedException;
import components.base.utils.StringUtils;
import components.common.contacts.Contact;
import components.common.mapper.StoreMapper;
import components.common.notifications.NotificationTypes;
import components.common.templates.FieldRenderer;
import components.common.templates.FieldTypes;
import components.common.templates.RenderField;
import components.common.tplRenderer.HTMLDoc;
import components.common.tplRenderer.HTMLTable;
import components.common.tplRenderer.IORenderer;
import components.common.tplRenderer.RenderType;
import components.common.tplRenderer.XLSTemplate;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@StoreMapper.Entity
public class SuppliesOrder extends AgentNotificationBase {

	private final String	bodyTemplate		= "SuppliesOrder";
	private final String	csvTemplate			= "SuppliesOrder";
	private final String	labelTemplate		= "SuppliesLabel";
	private final String	tableTemplate		= "SuppliesOrder";


	/**
	 * Prepended, together with the group name and run id, to the label workbook's file name and
	 * attachment name.
	 */
	private String			labelPrefix			= "SupplyLabels_";


	/**
	 * Order run whose orderRunId is used in build's file names and to skip orders already sent for
	 * this run; build reads it directly, so it must be assigned before build is called.
	 */
	public OrderRun			run;


	public SuppliesOrder(String agentId) {
		super(agentId);

		this.prefix = "Orders_";

		notificationType = NotificationTypes.suppliesOrder.getValue();
		// The same render type is passed to loadRendererTemplate in both build and buildCsvExport,
		// so both produce the same attachment format.
		this.renderType = RenderType.get(AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().getSuppliesRenderer());
	}


	@Override
	public void build(RecipientGroup group, List<NetworkDevice> groupDevices) throws SQLException, IOException, Exception {

		// Read once so that inserting the counter columns and filling their values per row use the
		// same setting for the whole build.
		boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;

		// Every character outside letters, digits, dot and hyphen becomes an underscore, e.g.
		// "Site A/B" becomes "Site_A_B"; the result selects the templates and names the output
		// files.
		String groupName = group.groupName.replaceAll("[^a-zA-Z0-9.-]", "_");
		HTMLDoc bodyFile = loadDocTemplate(bodyTemplate, groupName);

		FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, groupName, renderType);
		attachmentFile.setReportName(getExportName());

		HTMLTable tableFile = loadBodyTableTemplate(tableTemplate, groupName);

		// The attachment and label files go under the attachment path and the body under the
		// notification path; all three names include the run id.
		String attachmentName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportFileNameRunId(groupName, this.run.orderRunId);
		String labelName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getAttachmentPath() + "/" + getExportNameRunId(labelPrefix, groupName, this.run.orderRunId) + ".xlsx";
		String bodyName = AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getNotificationPath() + "/" + getExportNameRunId(groupName, this.run.orderRunId) + ".html";




		// The extra columns are inserted before any output is opened, so the header rendered
		// afterwards already contains them.
		if (appendExtendedCounters) {
			appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);
			appendExtendedCounters(tableFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);

		}

		// the order table is rendered into a string and embedded in the body
		tableFile.setStringWriter(true);
		// Opened with an empty name because output goes to the in-memory string; the header must
		// be written before the first row.
		tableFile.open("");
		tableFile.renderTableStart("");
		tableFile.renderTableHeader();

		XLSTemplate lblFile = null;

		// Labels are produced only when the notification config enables them; otherwise lblFile
		// stays null and every label step below is skipped.
		if (AgentManager.getInstance().getConfigHandler(agentId).getNotificationConfig().isIncSuppliesLabels()) {
			lblFile = loadLabelTemplate(labelTemplate, groupName);
			lblFile.open(labelName);
		}

		((IORenderer) attachmentFile).openOut(attachmentName);

		// Counts devices processed, not order rows.
		this.lines = 0;

		int lblCount = 0;

		for (NetworkDevice d : groupDevices) {
			// The device's write lock is held across all lookups and rendering for that device and
			// is released in the finally block even when a step fails.
			d.getWriteLock();

			try {
				this.lines++;

				// Clears every value so nothing from the previous device carries over into this
				// device's rows.
				attachmentFile.clearFieldValues();
				tableFile.clearFieldValues();

				Contact contact = d.getContact();
				Contact manager = d.getManager();

				attachmentFile.fillFieldValues(d, null);
				attachmentFile.fillFieldValues(d.printDevice, null);

				// Combined with a single space, e.g. manufacturer "Acme" and model "X1" give "Acme
				// X1".
				attachmentFile.setFieldValueBySourceName("", "manufacturerModel", d.manufacturer + " " + d.model);

				attachmentFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());

				attachmentFile.fillFieldValues(d.getGroup(), null);
				attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

				attachmentFile.fillFieldValues(contact, "location");
				attachmentFile.fillFieldValues(manager, "manager");

				// These three names come from methods on Contact rather than from filled fields,
				// so they are set explicitly after fillFieldValues.
				attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());



				tableFile.fillFieldValues(d, null);
				tableFile.fillFieldValues(d.printDevice, null);

				tableFile.setFieldValueBySourceName("", "manufacturerModel", d.manufacturer + " " + d.model);

				tableFile.setFieldValueBySourceName("", "contractTypeName", DeviceContractTypes.get(d.contractType).getDisplayValue());

				tableFile.fillFieldValues(d.getGroup(), null);
				tableFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");

				tableFile.fillFieldValues(contact, "location");

				// The address parts are set for the table and the labels but not for the
				// attachment.
				tableFile.setFieldValueBySourceName("location", "addressPart1", contact.getAddressPart1());
				tableFile.setFieldValueBySourceName("location", "addressPart2", contact.getAddressPart2());

				tableFile.fillFieldValues(manager, "manager");

				tableFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				tableFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				tableFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());

				if (lblFile != null) {
					lblFile.fillFieldValues(d, null);
					lblFile.fillFieldValues(d.printDevice, null);

					lblFile.fillFieldValues(d.getGroup(), null);
					lblFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
					lblFile.fillFieldValues(contact, "location");
					lblFile.setFieldValueBySourceName("location", "addressPart1", contact.getAddressPart1());
					lblFile.setFieldValueBySourceName("location", "addressPart2", contact.getAddressPart2());
					lblFile.fillFieldValues(manager, "manager");
					lblFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
					lblFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
					lblFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());

				}

				// Each order of each toner of the device becomes one row in the attachment, the
				// table and, if enabled, the labels.
				for (Toner t : d.printDevice.toners) {
					for (TonerOrder order : t.tonerOrders) {

						// skip orders already sent in this run
						if (order == null) continue;
						if (order.checkOrderSend(this.run.orderRunId)) continue;

						// Level and counter are looked up by the ids stored on the order; either
						// may come back null, which later produces an empty orderString or missing
						// counter values.
						TonerLevel tonerLevel = AgentManager.getInstance().getStoreHandler(agentId).getTonerLevel(t, order.tonerLevelId);
						PrintCounter printCounter = AgentManager.getInstance().getStoreHandler(agentId).getPrintCounter(d, order.counterId);

						// Stays empty unless both the toner level and the toner description are
						// present.
						String orderString = "";

						if (tonerLevel != null && t.tonerDescription != null) {

							// Manual orders show description and current level; pack orders add
							// the pack threshold; all other orders add the normal order threshold
							// as the third format argument.
							if (order.manualOrder) {
								orderString = String.format(ThreadLocalizer.getRestLocalizer().orderManual, t.tonerDescription, tonerLevel.tonerPercentLevel);
							} else if (order.packOrder) {
								orderString = String.format(ThreadLocalizer.getRestLocalizer().orderString, t.tonerDescription, tonerLevel.tonerPercentLevel, t.getTonerOrderPackThresholdValue());
							} else {
								orderString = String.format(ThreadLocalizer.getRestLocalizer().orderString, t.tonerDescription, tonerLevel.tonerPercentLevel, t.getTonerOrderThresholdValue());
							}

							// The estimated reach date is formatted as day.month.year and appended
							// after a space.
							if (t.estimatedDate != null) orderString += " " + String.format(ThreadLocalizer.getRestLocalizer().orderReach, new SimpleDateFormat("dd.MM.yyyy").format(t.estimatedDate));

						}

						// Each group is cleared just before it is refilled, so values from the
						// previous order of the same device are replaced while the device-level
						// values stay in place.
						attachmentFile.clearFieldValues("Toner");
						attachmentFile.fillFieldValues(t, null);
						attachmentFile.clearFieldValues("TonerOrder");
						attachmentFile.fillFieldValues(order, null);
						attachmentFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
						attachmentFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
						attachmentFile.clearFieldValues("TonerLevel");
						attachmentFile.fillFieldValues(tonerLevel, null);
						attachmentFile.clearFieldValues("counter", "PrintCounter");
						attachmentFile.fillFieldValues(printCounter, "counter");
						// Every row orders a quantity of exactly one.
						attachmentFile.setFieldValueBySourceName("orderAmount", 1);

						attachmentFile.setFieldValueBySourceName("", "orderString", orderString);


						tableFile.clearFieldValues("Toner");
						tableFile.fillFieldValues(t, null);
						tableFile.clearFieldValues("TonerOrder");
						tableFile.fillFieldValues(order, null);
						tableFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
						tableFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
						tableFile.clearFieldValues("TonerLevel");
						tableFile.fillFieldValues(tonerLevel, null);
						tableFile.clearFieldValues("counter", "PrintCounter");
						// The table also clears the TCounterRow values under "counter", because it
						// is refilled from printCounter.tCounter a few lines below.
						tableFile.clearFieldValues("counter", "TCounterRow");
						tableFile.fillFieldValues(printCounter, "counter");
						tableFile.setFieldValueBySourceName("orderAmount", 1);

						tableFile.setFieldValueBySourceName("", "orderString", orderString);

						if (printCounter != null) {
							tableFile.fillFieldValues(printCounter.tCounter, "counter");
						}

						if (appendExtendedCounters) {
							// -99999 marks a counter value that is not available
							for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {

								if (printCounter != null) {
									if (printCounter.tCounter != null) {
										attachmentFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(printCounter.tCounter));
										tableFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(printCounter.tCounter));
									} else {
										attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);
										tableFile.setFieldValueBySourceName(counter.counterName, -99999);

									}
								} else {
									attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);
									tableFile.setFieldValueBySourceName(counter.counterName, -99999);

								}
							}
						}

						// Defaults to BLACK, becomes BLUE for manual orders and GREEN for pack
						// orders; pack is checked last, so an order flagged both manual and pack
						// is GREEN.
						String color = "BLACK";

						if (order.manualOrder) color = "BLUE";

						if (order.packOrder) color = "GREEN";

						((IORenderer) attachmentFile).renderLine(color);

						tableFile.renderTableLine();

						if (lblFile != null) {
							lblFile.clearFieldValues("Toner");
							lblFile.fillFieldValues(t, null);
							lblFile.clearFieldValues("TonerOrder");
							lblFile.fillFieldValues(order, null);
							lblFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
							lblFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
							lblFile.clearFieldValues("TonerLevel");
							lblFile.fillFieldValues(tonerLevel, null);
							lblFile.clearFieldValues("counter", "PrintCounter");
							lblFile.fillFieldValues(printCounter, "counter");
							// Incremented before rendering, so the first label is number 1;
							// numbering runs across all devices of the group.
							lblCount++;
							lblFile.renderTemplate(lblCount);
						}


					}
				}

			} catch (Exception e) {
				// The error is reported with the device, then rethrown wrapped in LoggedException,
				// which ends the whole build; the finally block still releases the device lock.
				AgentErrorHandler.handleException(e, d);

				throw new LoggedException(e);
			} finally {
				d.releaseWriteLock();

			}
		}

		((IORenderer) attachmentFile).closeOut();
		// The table is ended and closed only after all devices, and only then can its string be
		// read for the body.
		tableFile.renderTableEnd();
		tableFile.close();


		// The body is opened after the table is complete because its orderTable field takes the
		// finished table string.
		bodyFile.open(bodyName);

		bodyFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "");
		bodyFile.fillFieldValues(group, "");

		bodyFile.setFieldValueBySourceName("orderTable", tableFile.getString());


		// The subject is produced from the subject template using the customer and group values
		// just filled into the body.
		this.subject = bodyFile.parseTemplate(this.subjectTpl);

		bodyFile.setHtmlLinefeedsTpl();
		bodyFile.render();
		bodyFile.close();

		this.recipientGroupId = group.groupId;

		this.bodyFile = bodyName;

		// attachment1 holds the full file path, while attachment1Name is built from the run id
		// alone without the group name.
		this.attachment1 = attachmentName;
		this.attachment1Name = getExportFileNameRunId(this.run.orderRunId);

		// The label workbook is attached as the second attachment and closed only when labels were
		// produced.
		if (lblFile != null) {

			this.attachment2 = labelName;
			this.attachment2Name = getExportNameRunId(labelPrefix, groupName, this.run.orderRunId) + ".xlsx";

			lblFile.close();
		}

	}


	// inserts the extended counter columns at the position of the "tCounters" field
	private void appendExtendedCounters(FieldRenderer renderer, TCounterList tCounters) {
		RenderField tcounters = renderer.getFieldBySourceName("tCounters");

		// Columns are added only when the index is above zero; idx advances after each insert so
		// the counters keep the order of the list.
		int idx = renderer.getFieldIndex(tcounters);
		if (idx > 0) {

			for (TCounter tCounter : tCounters) {
				renderer.addField(idx, tCounter.counterName, tCounter.counterName, "", FieldTypes.Long, "");
				idx++;
			}
		}
	}


	/**
	 * Streams the renderer attachment for the given devices, without the table, labels, body,
	 * order text or row colors. Orders come from the store rather than the in-memory toner lists;
	 * an empty or null orderRunId applies no filter, so every stored order of each device is
	 * exported.
	 */
	public void buildCsvExport(List<NetworkDevice> groupDevices, OutputStream stream, String orderRunId) throws SQLException, IOException, Exception {
		boolean appendExtendedCounters = AgentManager.getInstance().getDeviceHandler(agentId).extendedCounterEnabled;

		FieldRenderer attachmentFile = AgentManager.getInstance().getNotificationHandler(agentId).loadRendererTemplate(csvTemplate, "", renderType);

		if (appendExtendedCounters) appendExtendedCounters(attachmentFile, AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames);

		attachmentFile.setReportName(getExportName());

		((IORenderer) attachmentFile).openOut(stream);

		this.lines = 0;

		for (NetworkDevice d : groupDevices) {

			// Devices without a print device are skipped and are not counted in lines.
			if (d.printDevice == null) continue;

			d.getWriteLock();

			try {
				this.lines++;

				attachmentFile.clearFieldValues();

				Contact contact = d.getContact();
				Contact manager = d.getManager();

				attachmentFile.fillFieldValues(d, null);
				attachmentFile.fillFieldValues(d.printDevice, null);

				attachmentFile.fillFieldValues(d.getGroup(), null);
				attachmentFile.fillFieldValues(AgentManager.getInstance().getContactHandler(agentId).getCustomer(), "customer");
				attachmentFile.fillFieldValues(contact, "location");
				attachmentFile.fillFieldValues(manager, "manager");

				attachmentFile.setFieldValueBySourceName("manager", "fqName", manager.fqName());
				attachmentFile.setFieldValueBySourceName("manager", "fqName2", manager.fqName2());
				attachmentFile.setFieldValueBySourceName("manager", "fqName3", manager.fqName3());


				String filter = "";

				if (!StringUtils.isNullOrEmpty(orderRunId)) {
					// Single quotes in the id are doubled so the value stays inside the quoted
					// literal, e.g. a'b gives orderRunId = 'a''b'.
					filter = String.format("orderRunId = '%s'", orderRunId.replace("'", "''"));
				}

				List<TonerOrder> tonerOrders = AgentManager.getInstance().getStoreHandler(agentId).getTonerOrders(d, filter, null, 0, 0);

				for (TonerOrder order : tonerOrders) {
					// Each stored order is matched to the device's toner by tonerId; orders whose
					// toner is not in the current list are skipped.
					Toner t = d.printDevice.toners.getById(order.tonerId);

					if (t == null) continue;

					TonerLevel tonerLevel = AgentManager.getInstance().getStoreHandler(agentId).getTonerLevel(t, order.tonerLevelId);
					PrintCounter printCounter = AgentManager.getInstance().getStoreHandler(agentId).getPrintCounter(d, order.counterId);

					attachmentFile.clearFieldValues("Toner");
					attachmentFile.fillFieldValues(t, null);
					attachmentFile.clearFieldValues("TonerOrder");
					attachmentFile.fillFieldValues(order, null);
					attachmentFile.setFieldValueBySourceName("tonerColorDesc", t.tonerColorDesc());
					attachmentFile.setFieldValueBySourceName("tonerColorName", t.tonerColorName());
					attachmentFile.clearFieldValues("TonerLevel");
					attachmentFile.fillFieldValues(tonerLevel, null);
					attachmentFile.clearFieldValues("counter", "PrintCounter");
					attachmentFile.fillFieldValues(printCounter, "counter");

					if (appendExtendedCounters) {
						for (TCounter counter : AgentManager.getInstance().getDeviceHandler(agentId).tCounterNames) {

							if (printCounter != null) {
								if (printCounter.tCounter != null) {
									attachmentFile.setFieldValueBySourceName(counter.counterName, counter.getRowValue(printCounter.tCounter));
								} else {
									attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);

								}
							} else {
								attachmentFile.setFieldValueBySourceName(counter.counterName, -99999);
							}
						}
					}


					((IORenderer) attachmentFile).renderLine();


				}


			} finally {
				d.releaseWriteLock();

			}
		}

		((IORenderer) attachmentFile).closeOut();

	}



	/**
	 * For every device, takes each toner whose orders are not yet sent for the given id, marks and
	 * persists its unsent orders, then updates and persists the device and the toner, all while
	 * holding the device's write lock.
	 */
	@Override
	public void setSend(List<NetworkDevice> groupDevices, String id) throws SQLException, IOException, Exception {

		for (NetworkDevice d : groupDevices) {

			d.getWriteLock();

			try {

				for (Toner t : d.printDevice.toners) {
					// Toners that checkOrderSend reports as already sent for this id are left
					// untouched.
					if (!t.checkOrderSend(id)) {

						for (TonerOrder order : t.tonerOrders) {

							// Only orders not yet flagged as sent are changed and written back.
							if (!order.tonerOrderSend) {
								order.setSend();
								AgentManager.getInstance().getStoreHandler(agentId).persistTonerOrder(d, order);
							}
						}

						// Timestamps are updated and saved for each toner handled here, even when
						// none of its orders changed.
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
