/*
 * Modal dialog with two labelled text fields, an error row and OK/Cancel buttons. showDialog
 * blocks inside setVisible until OkAction stores both texts in result, or DialogCancelAction or
 * the window close disposes the dialog. In the latter cases result stays null. A key listener on
 * both fields re-checks the pair with the validator while the user types.
 */
package jp.co.tellatro.packagingTool.UI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import jp.co.tellatro.packagingTool.check.AppDataChecker;
import jp.co.tellatro.packagingTool.util.ResourceUtil;
import jp.co.tellatro.packagingTool.util.SpringLayoutUtil;
import jp.co.tellatro.packagingTool.util.SwingUtil;

/**
 * Modal dialog editing an application name and its button label. Each key stroke re-checks the
 * pair with the validator, and OK stays disabled while an error is shown.
 */
final class InputDialog extends JDialog {

	final AppDataChecker validator;

	/**
	 * The edited texts, set by OK; null when the dialog was cancelled or closed.
	 */
	String[] result = null;

	InputDialog(Frame owner, String title, String[] labels, String[] values, AppDataChecker validator) {
		// The modal flag makes setVisible block, which is why showDialog can return result right
		// after it.
		super(owner, title, true);
		this.validator = validator;
		// Closing by the window frame disposes the dialog like Cancel, so the caller receives
		// null.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The content pane is set before pack, so the dialog is sized to the fields, error row and
		// buttons.
		setContentPane(new InputPanel(this, labels, values));
		pack();
		SwingUtil.centerOnParent(this);
	}

	String[] showDialog() {
		setVisible(true);
		return result;
	}

	static final class InputPanel extends JPanel {

		final InputDialog dialog;
		/**
		 * The constructor reads labels[i] and values[i] for i of 0 and 1, so both arrays need at
		 * least two elements.
		 */
		final JTextField[] textFields = new JTextField[2];
		/**
		 * A single space keeps the label's height, so pack reserves room for an error line before
		 * any error is shown.
		 */
		final JLabel errorLabel = new JLabel(" ");
		final JLabel errorIndicator;
		final JButton confirmButton;

		InputPanel(InputDialog dialog, String[] labels, String[] values) {
			super(new BorderLayout());
			this.dialog = dialog;
			setBorder(new EmptyBorder(10, 10, 5, 10));
			JPanel fields = new JPanel(new SpringLayout());
			// One listener is shared by both fields, so a key stroke in either field checks both
			// texts together.
			LabelCheckKeyListener listener = new LabelCheckKeyListener(this, dialog);
			for (int i = 0; i < textFields.length; i++) {
				textFields[i] = new JTextField(values[i], 24);
				textFields[i].addKeyListener(listener);
				fields.add(SwingUtil.createLabel(labels[i], -1, textFields[i]));
				fields.add(textFields[i]);
			}
			// Lays the four components out as 2 rows by 2 columns, starting at 0,0 with 5 pixels
			// of padding between cells.
			SpringLayoutUtil.makeCompactGrid(fields, 2, 2, 0, 0, 5, 5);
			errorIndicator = SwingUtil.createImageLabel("/error_icon.gif", this);
			errorIndicator.setVisible(false);
			JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			errorPanel.add(errorIndicator);
			errorPanel.add(errorLabel);
			confirmButton = new OkButton(this, ResourceUtil.splitComma("dialogset_defaultdia_arr1")[0], dialog);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(confirmButton);
			buttons.add(new DialogCancelButton(this, ResourceUtil.getString("jb_title_cancel"), dialog));
			add(fields, BorderLayout.NORTH);
			add(errorPanel, BorderLayout.CENTER);
			add(buttons, BorderLayout.SOUTH);
		}
	}
}
