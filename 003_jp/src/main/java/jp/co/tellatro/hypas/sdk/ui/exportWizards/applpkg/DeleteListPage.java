/*
 * Wizard page that keeps the delete list as plain text. createControl seeds a DeleteListPanel with
 * the stored text and registers a PageObserver, so each panel notification copies the panel's text
 * back through saveList; the getters read that stored copy.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.applpkg;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DeleteListPage extends WizardPage {

	private final String titleText = Messages.ExportApplPkgWizardPageDelete_0;
	private final String descriptionText = Messages.ExportApplPkgWizardPageDelete_1;
	
	private String listText = "";
	
	private DeleteListPanel panel = null;

	protected DeleteListPage(String pageName) {
		super(pageName);
		setTitle(titleText);
		setDescription(descriptionText);
	}

	@Override
	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		panel = new DeleteListPanel(comp);
		panel.setDeleteLst(listText);
		PageObserver observer = new PageObserver(this);
		panel.addObserver(observer);
		
		// The composite returned by createSection, not the one built above, becomes the page
		// control.
		comp = panel.createSection();
		GridLayout layout = new GridLayout();
		comp.setLayout(layout);

		setControl(comp);
	}
	
	public boolean saveList() {
		boolean result = true;
		listText = panel.getDeleteLst();
		return result;
	}
	
	public ArrayList getLines() {
		// Splits on CRLF only, so text with bare LF stays one element, and empty text gives a
		// one-element list holding an empty string.
		String[] lines = listText.split("\r\n");
		return new ArrayList<>
		(Arrays.asList(lines));
	}

	public String getListText() {
		return listText;
	}
}
