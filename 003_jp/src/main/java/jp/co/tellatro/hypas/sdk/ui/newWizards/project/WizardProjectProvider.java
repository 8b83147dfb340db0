/*
 * IHyPASProjectProvider that returns the ProjectCreationWizard's captured fields directly, reading
 * them at every call instead of copying them. The values are null until captureSelections fills
 * them, and later changes show through.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * ProjectCreationWizard よりプロジェクト情報を取得するためのクラス。<br>
 * IHyPASProjectProvider の実装クラスとして機能
 *
 */
class WizardProjectProvider implements IHyPASProjectProvider {
	final ProjectCreationWizard wizard;

	/**
	 * コンストラクタ<br>
	 * @param wizard
	 */
	WizardProjectProvider(ProjectCreationWizard wizard) {
		super();
		this.wizard = wizard;
	}
	/* (non-Javadoc)
	 * @see jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider#getProjectName()
	 */
	public String getProjectName() {
		return wizard.projectName;
	}

	/* (non-Javadoc)
	 * @see jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider#getProject()
	 */
	public IProject getProject() {
		// The handle comes from the name page; PaletteTldInstaller receives it through this
		// method.
		return wizard.projectHandle;
	}

	/* (non-Javadoc)
	 * @see jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider#getLocationPath()
	 */
	public IPath getLocationPath() {
		return wizard.locationPath;
	}

	/* (non-Javadoc)
	 * @see jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider#getActivatorName()
	 */
	public String getActivatorName() {
		return wizard.activatorName;
	}

	/* (non-Javadoc)
	 * @see jp.co.tellatro.hypas.core.resources.IHyPASProjectProvider#getJ2MEPath()
	 */
	public String getJ2MEPath() {
		// applyProjectSettings replaces a null path with an empty string, so calls made after it
		// return empty instead of null.
		return wizard.j2mePath;
	}
}
