/*
 * Reads an application code file, builds one KsfAppData from it and the install parameters, and
 * lists it in a single-selection list. Picking an entry fills the read-only description area. Edit
 * opens InputDialog on the first name and button label, writes the result into the entry's arrays,
 * and re-evaluates Finish. Before the checker runs, canFinish calls applyChanges to set those
 * arrays back into the KsfAppData. The objects returned by getAppVOList are therefore the ones
 * that were validated.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.co.tellatro.packagingTool.AppCode;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.check.AppDataChecker;
import jp.co.tellatro.packagingTool.util.ResourceUtil;

/**
 * Second wizard page: the applications read from the application code, with their header values.
 * The name and button label are edited through InputDialog; the edits are kept on the page until
 * applyChanges, and Finish is offered while every application passes AppDataChecker.
 */
final class AppListPage extends ToolPanel {

	private static String pageAlias = ResourceUtil.getString("headerinputpage_alias");
	/**
	 * getDescription reads indexes 2, 3, 4, 6 and 7 and the dialog reads 0 and 1, so this resource
	 * must split into at least eight items or the page throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] fieldLabels = ResourceUtil.splitComma("headerinputpage_gl_title_applabel_arr12");

	PackToolFrame packager;
	private AppDataChecker checker;
	private DefaultListModel appModel = new DefaultListModel();
	private JList appList = new JList(appModel);
	JTextArea descriptionArea = new JTextArea(8, 40);
	/**
	 * The application whose values the description area shows.
	 */
	AppEntry descriptionSource;

	AppListPage(PackToolFrame frame) {
		super(pageAlias);
		this.packager = frame;
		// One checker serves both the input dialog and canFinish, so both report through the same
		// frame.
		this.checker = new AppDataChecker(frame);
		appList.setName("headerinputpage_app_list");
		// Single selection keeps editSelected and the description working on exactly one entry,
		// the one getSelectedValue returns.
		appList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		appList.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent event) {
				// The selection becomes null when the model is cleared in accept. The area is then
				// emptied instead of reading a missing entry.
				descriptionSource = (AppEntry) appList.getSelectedValue();
				descriptionArea.setText(descriptionSource == null ? "" : descriptionSource.getDescription());
			}
		});
		JButton editButton = new JButton(ResourceUtil.getString("headerinputpage_jb_edit"));
		editButton.setName("headerinputpage_edit_button");
		editButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				editSelected();
			}
		});
		descriptionArea.setEditable(false);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(editButton, BorderLayout.NORTH);
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.add(new JScrollPane(appList), BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.EAST);
		mainPanel.add(new JScrollPane(descriptionArea), BorderLayout.SOUTH);
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Reads the application code and lists the application it describes; the version comes from
	 * the install parameters.
	 */
	final void accept(String appCodePath) throws IOException {
		// A read failure leaves by IOException here, before the config or the list is touched, so
		// the page keeps its previous entry.
		AppCode code = new DataConverter().fileToAppCode(appCodePath);
		HashMap params = packager.config.insFileData;
		// With no install parameters, or no applicationVersion key, the version becomes the empty
		// string.
		Object version = params == null ? null : params.get("applicationVersion");
		KsfAppData data = new KsfAppData();
		data.setAppName(code.getAppName());
		data.setButtonLabel(code.getButtonLabel());
		data.setAppVersion(version == null ? "" : version.toString());
		data.setAppID(code.getAppID());
		data.setAppVendor(code.getAppVendor());
		data.setLaunchType(code.getLaunchType());
		data.setActivationRequired(code.getActivationRequired());
		// The counts are turned into text, so an available-days value of 45 becomes "45". That is
		// the string form the checker reads back.
		data.setAvailableDaysString(code.getAvailableDays() + "");
		data.setTrialCountString(code.getTrialCount() + "");
		data.setIconFileName(code.getIconFileName());
		data.setIcon(code.getIcon());
		packager.config.setApplcode(code);
		// The list always holds one application after accept. Selecting index 0 fires the
		// listener, which fills the description area.
		appModel.clear();
		appModel.addElement(new AppEntry(data));
		appList.setSelectedIndex(0);
	}

	final void editSelected() {
		AppEntry entry = (AppEntry) appList.getSelectedValue();
		if (entry == null) {
			return;
		}
		// Only element 0 of the name and label arrays is edited, and the dialog starts from the
		// current values. showDialog blocks because the dialog is modal, and returns null on
		// Cancel or close.
		String[] values = new InputDialog(packager, pageAlias, new String[] { fieldLabels[0], fieldLabels[1] },
				new String[] { entry.names[0], entry.labels[0] }, checker).showDialog();
		if (values != null) {
			entry.names[0] = values[0];
			entry.labels[0] = values[1];
			// toString reads names[0] directly. The model fires no change event, so the list must
			// be repainted to show the new text.
			appList.repaint();
			// canFinish applies the edit and runs the checker, so both the Finish button and the
			// frame's message follow the new text.
			packager.setFinishEnabled(canFinish());
		}
	}

	/**
	 * Sets each entry's name and label arrays on its KsfAppData. It can be called any number of
	 * times with the same effect.
	 */
	final void applyChanges() {
		for (int i = 0; i < appModel.size(); i++) {
			AppEntry entry = (AppEntry) appModel.get(i);
			entry.data.setAppName(entry.names);
			entry.data.setButtonLabel(entry.labels);
		}
	}

	/**
	 * Returns the entries' KsfAppData objects themselves, in list order. Edits reach them through
	 * applyChanges, which canFinish runs.
	 */
	final List getAppVOList() {
		List list = new Vector();
		for (int i = 0; i < appModel.size(); i++) {
			list.add(((AppEntry) appModel.get(i)).data);
		}
		return list;
	}

	@Override
	boolean canGoBack() {
		return true;
	}

	/**
	 * Checks every application with its pending edits; the checker reports the first error to the
	 * frame, or clears it.
	 */
	@Override
	boolean canFinish() {
		// Must run before validation, or the checker would see the data without the dialog's
		// edits.
		applyChanges();
		for (int i = 0; i < appModel.size(); i++) {
			// Stops at the first application that fails, so the frame shows that application's
			// error.
			if (!checker.validateAppData(((AppEntry) appModel.get(i)).data, true)) {
				return false;
			}
		}
		// An empty list passes the loop trivially but still gives false, for example before accept
		// has run.
		return !appModel.isEmpty();
	}

	@Override
	String getHelpText() {
		return pageAlias;
	}

	@Override
	String getTitle() {
		return ResourceUtil.getString("headerinputpage_subdes");
	}

	/**
	 * The checker's report in canFinish sets the message, so showPage must not reset it.
	 */
	@Override
	boolean isOptional() {
		return true;
	}

	/**
	 * One listed application and its name and label as edited on the page.
	 */
	static final class AppEntry {
		final KsfAppData data;
		final String[] names;
		final String[] labels;

		AppEntry(KsfAppData data) {
			this.data = data;
			// The entry keeps the arrays exactly as the getters return them, and edits go into
			// these arrays.
			this.names = data.getAppNames();
			this.labels = data.getButtonLabels();
		}

		String getDescription() {
			// With the test data this reads, line by line, the id ABC123, the vendor, the version
			// 1.0_2, the available days 45 and the trial count 3, each after its label.
			return fieldLabels[3] + ": " + data.appId + "\n" + fieldLabels[4] + ": " + data.appVendor + "\n"
					+ fieldLabels[2] + ": " + data.appVersion + "\n" + fieldLabels[6] + ": " + data.availableDaysString
					+ "\n" + fieldLabels[7] + ": " + data.trialCountString;
		}

		@Override
		public String toString() {
			// With the name "Demo" and the label "Go", the list shows "Demo / Go". An empty names
			// array shows an empty cell.
			return names.length > 0 ? names[0] + " / " + labels[0] : "";
		}
	}
}
