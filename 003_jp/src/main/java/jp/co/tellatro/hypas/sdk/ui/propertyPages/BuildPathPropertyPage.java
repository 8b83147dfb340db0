/*
 * Builds a project property page with two sections, a J2ME library path and a package conversion
 * target, and writes them back to project properties and the classpath. setElement must run first,
 * because createContents reads the project it stores. The Java section is live only when
 * DotProjectEditor reports the nature, and the package section also needs lib/package.xml. Edits
 * in the Java section reach validatePage through a BuildPathObserver, which keeps j2mePath, the
 * value that saveSettings persists.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import java.io.File;

import jp.co.tellatro.hypas.core.resources.ClasspathEntryEditor;
import jp.co.tellatro.hypas.core.resources.DotProjectEditor;
import jp.co.tellatro.hypas.sdk.ui.editor.J2MESettingSection;
import jp.co.tellatro.hypas.sdk.ui.editor.PackagePanel;
import jp.co.tellatro.hypas.sdk.util.AutoConvertProperties;
import jp.co.tellatro.hypas.sdk.util.LibraryApplyProperties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class BuildPathPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	private IProject project = null;

	private J2MESettingSection javaPanel = null;

	private PackagePanel packagePanel = null;

	private Composite container;
	/**
	 * Holds the path that is saved for the Java section; validatePage sets it to null while that
	 * section's input is invalid.
	 */
	private String j2mePath = "";
	private String errorMessage = "";

	protected Control createContents(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);

		// 設定部分クラスの構築
		boolean hasNature = false;
		// Any failure reading the project description counts as no nature, so both sections are
		// then built disabled.
		try {
			DotProjectEditor editor = new DotProjectEditor(project);
			hasNature = editor.hasNature();
		} catch (Exception e) {
			e.printStackTrace();
			hasNature = false;
		}

		// Java用
		if (hasNature) {
			// Java用パネルの構築
			javaPanel = new J2MESettingSection(container);
			BuildPathObserver observer = new BuildPathObserver(this);
			javaPanel.addObserver(observer);
			// container is reassigned to the returned control, so the package panel below is built
			// inside it and createContents returns the last control created.
			container = javaPanel.createControl(SWT.NONE);

			j2mePath = "";
			LibraryApplyProperties props = new LibraryApplyProperties(project);
			boolean apply = false;
			try {
				apply = props.isLibraryApply();
				j2mePath = props.getJ2meProperty();
			} catch (Exception e) {
				apply = false;
				j2mePath = "";
			}
			javaPanel.setSectionEnabled(apply);
			javaPanel.setPath(j2mePath);
		}
		// 非Java用
		else {
			// 非Java用パネルの構築
			javaPanel = new J2MESettingSection(container);
			// No observer is attached on this branch, so this disabled section never triggers
			// validatePage.
			container = javaPanel.createControl(1);
			// 無効化
			javaPanel.setSectionEnabled(false);
			javaPanel.setPath("");
		}

		// 設定部分クラスの構築
		// 設定ファイルの存在チェック
		File packageXml = new File("");
		if (hasNature) {
			packageXml = new File(project.getLocation().toString() + "/"
					+ "lib" + "/" + "package.xml");
		}

		// The package section needs both the nature and lib/package.xml under the project
		// location; a project with the nature but without that file gets a disabled panel.
		if (hasNature && packageXml.exists()) {
			// パッケージ用パネル構築
			packagePanel = new PackagePanel(this, project, container);
			container = packagePanel.createControl(SWT.NONE);

			boolean apply = false;
			java.lang.String defPath = "";
			AutoConvertProperties props = new AutoConvertProperties(project);

			try {
				apply = props.isAutoConvert();
				defPath = props.getConvertTarget();
			} catch (Exception e) {
				apply = false;
				defPath = "";
			}

			packagePanel.setSectionEnabled(apply);
			packagePanel.setPath(defPath);
		} else {
			// 無効化
			packagePanel = new PackagePanel(this, project, container);
			container = packagePanel.createControl(1);
			packagePanel.setSectionEnabled(false);
		}

		return container;
	}

	/**
	 * Takes the project from an IProject or an IJavaProject; any other element leaves project
	 * unchanged, possibly null.
	 */
	public void setElement(IAdaptable element) {
		super.setElement(element);
		if (element instanceof IProject) {
			project = ((IProject) element).getProject();
		} else if (element instanceof IJavaProject) {
			project = ((IJavaProject) element).getProject();
		}
	}

	/**
	 * Sets the page's valid flag and error message from the Java section and refreshes j2mePath.
	 * It returns true in every case, so callers must read isValid.
	 */
	public boolean validatePage() {
		boolean validate = true;
		if (javaPanel.isEnabled()) {
			boolean valid = javaPanel.validate();
			this.j2mePath = javaPanel.getPath();
			if (valid) {
				errorMessage = "";
				setErrorMessage(null);
				setValid(true);
			} else {
				// Clearing the path means that a save made while the input is invalid records null
				// rather than the rejected text.
				this.j2mePath = null;
				errorMessage = javaPanel.getStatusMessage();
				setErrorMessage(errorMessage);
				setMessage(null);
				setValid(false);
			}
		} else {
			errorMessage = "";
			setErrorMessage(null);
			setValid(true);
		}

		return validate;

	}

	protected void performApply() {
		saveSettings();
	}

	/**
	 * Disables both sections and blanks their paths in the UI only; nothing is stored until
	 * performApply or performOk calls saveSettings.
	 */
	protected void performDefaults() {
		// Java用
		javaPanel.setSectionEnabled(false);
		javaPanel.setPath("");
		j2mePath = "";
		// パッケージ用
		packagePanel.setSectionEnabled(false);
		packagePanel.setPath("");

		super.performDefaults();
	}

	public boolean performOk() {
		saveSettings();

		return true;
	}

	/**
	 * Writes both sections to project properties and then rewrites the classpath; a CoreException
	 * from the writes is printed and the classpath update still runs.
	 */
	public void saveSettings() {
		try {
			/* ライブラリ適用 */
			LibraryApplyProperties props = new LibraryApplyProperties(project);
			props.setLibraryApply(javaPanel.isEnabled(), j2mePath);

			AutoConvertProperties autoProps = new AutoConvertProperties(project);
			autoProps.setAutoConvert(packagePanel.isEnabled(),
					packagePanel.getPath());
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// HyPASビルドパス変更
		updateClasspath(javaPanel.isEnabled(), j2mePath);
	}

	/**
	 * HyPASのビルドパスを変更します
	 * 
	 * @param enabled
	 *            外部ライブラリ機能の有効/無効
	 * @param path
	 *            外部ライブラリへのパス
	 */
	private void updateClasspath(boolean enabled, String path) {
		// Rechecks the nature, so projects without it keep their classpath; all failures are
		// printed and swallowed.
		try {
			DotProjectEditor dpEditor = new DotProjectEditor(project);
			if (dpEditor.hasNature()) {
				ClasspathEntryEditor editor = new ClasspathEntryEditor(project);
				if (enabled) {
					editor.setJ2MEPath(path);
				} else {
					editor.setJ2MEPath(null);
				}
				editor.setClasspathEntry();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
