/*
 * Makes each template wizard act as its own node, so choosing it hands over this same instance.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Point;

/**
 * プロジェクトテンプレートのウィザード（テンプレート選択ページのノード）。<br>
 * The page style is the template type handed to ProjectCreation.
 */
public abstract class AbstractWizardNode extends Wizard implements IWizardNode {

	/**
	 * ページスタイル（テンプレート種別）を返す
	 */
	public abstract int getPageStyle();

	public IWizard getWizard() {
		return this;
	}

	public Point getExtent() {
		// (-1, -1) tells the host that the size is unknown.
		return new Point(-1, -1);
	}

	public boolean isContentCreated() {
		// Content counts as created once any page has been added.
		return getPageCount() > 0;
	}

	public boolean performFinish() {
		// Finishing does nothing here and reports success.
		return true;
	}
}
