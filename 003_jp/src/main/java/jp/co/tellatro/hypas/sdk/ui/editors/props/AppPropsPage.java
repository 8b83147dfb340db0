/*
 * Builds the form page that edits a project's application properties and shows validation errors
 * in its header. createFormContent lays out the app-attributes, common-properties and delete-list
 * sections, loads them from the project and sets a first message. Later edits call validateAll,
 * refreshMessages or refreshAppMessage. Each of these copies every section value into the
 * PropertiesValidator model before validating it. The page counts as dirty whenever either section
 * object reports unsaved changes.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * App Properties Page class.
 */
public class AppPropsPage extends FormPage {
	/**
	 * Set by createFormContent, and the message methods write to it, so they need the content to
	 * have been created first.
	 */
	private ScrolledForm form = null;

	protected static final String PAGE_ID =
			"jp.co.tellatro.hypas.sdk.ui.editors.props.AppPropsPage"; //$NON-NLS-1$

	//The project on which this page edits.
	IProject project = null;

	//Model object.
	PropertiesValidator model = null;

	// App attributes and common props sections
	protected AppAttributesForm appSection;
	// Delete list section
	protected DeleteListSection commonSection;

	/**
	 * Constructor.
	 *
	 * @param editor The AppPropsEditor instance.
	 * @param project Current project.
	 */
	public AppPropsPage(FormEditor editor, IProject project) {
		super(editor, PAGE_ID, Messages.AppPropsEditor_0);
		this.project = project;

		//instantiate model.
		model = new PropertiesValidator();
	}

	@Override
	protected void createFormContent(IManagedForm mform) {

		form = mform.getForm();
		form.setText(Messages.AppPropsEditor_0);

		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		Composite body = form.getBody();
		body.setLayout(tableWrapLayout);
		tableWrapLayout.numColumns = 2;

		TableWrapData tableWrapData = null;

		appSection = new AppAttributesForm(this, mform);
		commonSection = new DeleteListSection(this, mform);

		// app attribute
		tableWrapData = new TableWrapData();
		tableWrapData.colspan = 1;
		appSection.createAppAttributesSection().setLayoutData(tableWrapData);

		// common props
		tableWrapData = new TableWrapData();
		tableWrapData.colspan = 1;
		// Spanning two rows puts the common-properties section beside both the app-attributes and
		// delete-list sections in the second column, where it takes the spare width.
		tableWrapData.rowspan = 2;
		tableWrapData.grabHorizontal = true;
		appSection.createCommonPropsSection().setLayoutData(tableWrapData);

		// delete list
		tableWrapData = new TableWrapData();
		tableWrapData.colspan = 1;
		commonSection.createSection().setLayoutData(tableWrapData);

		appSection.loadFromProject(project);
		commonSection.load(project);

		String error = model.checkPackage();
		String error2 = model.validateAll();
		// An error from validateAll is shown in preference to one from checkPackage, and the
		// header message is cleared only when both are null.
		if (error2 == null && error == null) {
			form.setMessage(null, IMessageProvider.NONE);
		} else if (error2 != null) {
			form.setMessage(error2, IMessageProvider.ERROR);
		} else {
			form.setMessage(error, IMessageProvider.ERROR);
		}
	}

	@Override
	public void setFocus() {
		super.setFocus();
		// appSection is created in createFormContent, so focusing relies on that having already
		// run.
		appSection.setInitialFocus();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		super.doSave(monitor);
	}

	@Override
	public void doSaveAs() {
		super.doSaveAs();
	}

	@Override
	public boolean isDirty() {
		boolean dirty = false;

		boolean appDirty = appSection.isDirty();
		boolean commonDirty = commonSection.isDirty();

		// The page is dirty if either section is dirty, and both sections are queried either way.
		if (appDirty || commonDirty)
			dirty = true;

		return dirty;
	}

	/**
	 * Validate all.
	 */
	protected void validateAll() {
		// Delegates to refreshMessages, so both the package check and the field checks run again.
		refreshMessages();
	}

	/**
	 * Copy all GUI inputs to model.
	 */
	private void copySectionsToModel() {
		// Runs before each validation so the validator checks the values currently shown in the
		// sections.
		model.setContextPath(appSection.getAppPrefix());
		model.setTopPagePath(appSection.getTopPagePath());
		model.setMenuPath(appSection.getMenuPath());
		model.setLoginUrl(appSection.getLoginUrl());
		model.setDeleteList(commonSection.getContent());
		model.setPackageFileName(appSection.getPackageFileName());
		model.setApplicationVersion(appSection.getApplicationVersion());
		model.setLaunchType(appSection.getLaunchType());
		model.setDevPackageFile(appSection.getDevPackageFile());
		model.setAppCodeFile(appSection.getAppCodeFile());
		model.setAvailableDays(appSection.getAvailableDays());
		model.setTrialCount(appSection.getTrialCount());
		model.setActivationRequired(appSection.getActivationRequired());
	}

	/**
	 * This is called when Login URL on/off button is toggled.
	 *
	 * It validates the model and refreshes the page message.
	 */
	final void refreshAppMessage() {
		copySectionsToModel();

		// Unlike refreshMessages, only validateAll runs here, so an error from checkPackage is not
		// shown on this path.
		final String error1 = model.validateAll();
		if (error1 != null) {
			form.setMessage(error1, IMessageProvider.ERROR);
		} else {
			form.setMessage(null, IMessageProvider.NONE);
		}
	}

	/**
	 * It validates all data in model and refresh page message.
	 */
	final void refreshMessages() {
		copySectionsToModel();

		// Both checks run, and as at page creation the validateAll error wins over the
		// checkPackage error.
		String error = model.checkPackage();
		String error2 = model.validateAll();
		if (error2 != null) {
			form.setMessage(error2, IMessageProvider.ERROR);
		} else if (error != null) {
			form.setMessage(error, IMessageProvider.ERROR);
		} else {
			form.setMessage(null, IMessageProvider.NONE);
		}
	}
}
