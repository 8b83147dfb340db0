/*
 * Wizard page for choosing a JSP template whose pattern becomes the new file's content. It lists
 * templates from the JSP template preferences in a table, with a read-only preview below.
 * Package-private fields are shared with four listeners: the use-template checkbox, table
 * selection, the manage-templates link and container resizing. Those listeners update pattern,
 * useTemplate and the layout. The wizard reads the result through isUseTemplate and
 * getSelectedPattern.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.jsp;

import jp.co.tellatro.hypas.sdk.ui.editor.JspSourceViewerFactory;
import jp.co.tellatro.hypas.sdk.ui.preferences.JspTemplatesPreferencePage;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class JSPTemplateWizardPage extends WizardPage {

	/**
	 * The array index matches the table row index, because reloadTemplates rebuilds both from the
	 * same fetch. TemplateSelectionListener depends on this when it maps a selected row to its
	 * pattern.
	 */
	Template templates[] = null;
	Button useTemplateButton = null;
	/**
	 * Starts true, and createWidgets copies it into the checkbox so the two agree when the page
	 * opens.
	 */
	boolean useTemplate = true;
	private Label descriptionLabel = null;
	Table templateTable = null;
	TableColumn nameColumn = null;
	TableColumn descriptionColumn = null;
	StyledText previewText = null;

	private ISourceViewer previewViewer = null;
	/**
	 * The pattern handed to the wizard. The listeners reset it to "" when the template list is
	 * reloaded or templates are turned back on.
	 */
	String pattern = "";
	private Link helpLink = null;
	Composite container;

	private static final String TITLE = Messages.JSPTemplateWizardPage_0;
	private static final String DESCRIPTION = Messages.JSPTemplateWizardPage_1;
	private static final String USE_TEMPLATE_LABEL = Messages.JSPTemplateWizardPage_2;
	private static final String MANAGE_LINK_TEXT = Messages.JSPTemplateWizardPage_3;
	private static final String NAME_COLUMN_TITLE = Messages.JSPTemplateWizardPage_4;
	private static final String DESCRIPTION_COLUMN_TITLE = Messages.JSPTemplateWizardPage_5;
	private static final String PREVIEW_LABEL = Messages.JSPTemplateWizardPage_6;

	protected JSPTemplateWizardPage(final String pageName) {
		super(pageName);

		this.setTitle(TITLE);
		this.setDescription(DESCRIPTION);
	}

	public void createControl(Composite parent) {
		// Before any row is selected, the first template's pattern is used as the default. With no
		// templates, the pattern stays "".
		templates = new JspTemplatesPreferencePage().getTemplates2();
		if (templates.length > 0) {
			pattern = templates[0].getPattern();
		}

		container = new Composite(parent, SWT.NONE);
		createWidgets();
		reloadTemplates();
		// The preview starts with the default pattern even though no table row is selected yet.
		this.previewText.setText(pattern);

		this.templateTable.addListener(SWT.Selection,
				new TemplateSelectionListener(this));

		this.useTemplateButton.addSelectionListener(new UseTemplateListener(
				this));

		this.helpLink.addSelectionListener(new ManageTemplatesListener(this));
		setControl(container);
	}

	/**
	 * Clears and refills the table from a fresh fetch, so rows stay in the same order as the
	 * templates array after the preferences change.
	 */
	final void reloadTemplates() {
		templates = new JspTemplatesPreferencePage().getTemplates2();

		this.templateTable.removeAll();

		for (int i = 0; i < templates.length; i++) {
			TableItem item = new TableItem(templateTable, SWT.NONE);
			item.setText(new String[] { templates[i].getName(),
					templates[i].getDescription() });
		}
	}

	/**
	 * Kept as fields so TemplateLayoutListener can change their height hints when the container is
	 * resized.
	 */
	GridData tableLayoutData;

	GridData previewLayoutData;

	private void createWidgets() {
		GridData useTemplateLayoutData = new GridData();
		useTemplateLayoutData.horizontalAlignment = GridData.FILL;
		useTemplateLayoutData.grabExcessHorizontalSpace = true;

		GridData helpViewerLayoutData = new GridData();
		helpViewerLayoutData.grabExcessHorizontalSpace = true;
		helpViewerLayoutData.horizontalAlignment = GridData.FILL;

		tableLayoutData = new GridData();
		tableLayoutData.horizontalAlignment = GridData.FILL;
		tableLayoutData.grabExcessVerticalSpace = true;
		tableLayoutData.verticalAlignment = GridData.FILL;
		tableLayoutData.grabExcessHorizontalSpace = true;

		previewLayoutData = new GridData();
		previewLayoutData.horizontalAlignment = GridData.FILL;
		previewLayoutData.grabExcessVerticalSpace = true;
		previewLayoutData.verticalAlignment = GridData.FILL;
		previewLayoutData.grabExcessHorizontalSpace = true;

		useTemplateButton = new Button(container, SWT.CHECK);
		useTemplateButton.setText(USE_TEMPLATE_LABEL);
		useTemplateButton.setSelection(useTemplate);
		useTemplateButton.setLayoutData(useTemplateLayoutData);

		helpLink = new Link(container, SWT.NONE);
		helpLink.setText(MANAGE_LINK_TEXT);
		helpLink.setLayoutData(helpViewerLayoutData);

		templateTable = new Table(container, SWT.FULL_SELECTION | SWT.BORDER);
		templateTable.setHeaderVisible(true);
		templateTable.setLinesVisible(true);
		templateTable.setLayoutData(tableLayoutData);

		TableLayout tableLayout = new TableLayout();
		// Two equal weights give the name column and the description column half of the table
		// width each.
		tableLayout.addColumnData(new ColumnWeightData(50));
		tableLayout.addColumnData(new ColumnWeightData(50));
		templateTable.setLayout(tableLayout);

		nameColumn = new TableColumn(templateTable, 2);
		nameColumn.setText(NAME_COLUMN_TITLE);

		descriptionColumn = new TableColumn(templateTable, 2);
		descriptionColumn.setText(DESCRIPTION_COLUMN_TITLE);

		descriptionLabel = new Label(container, SWT.NONE);
		descriptionLabel.setText(PREVIEW_LABEL);

		// The preview is a JSP source viewer built on the same container. Only its text widget is
		// kept, and it is made read-only.
		previewViewer = new JspSourceViewerFactory(container)
				.createStructuredViewer(JspSourceViewerFactory.contentType);
		previewText = previewViewer.getTextWidget();
		previewText.setEditable(false);
		previewText.setLayoutData(previewLayoutData);

		container.addControlListener(new TemplateLayoutListener(this));

		// A default GridLayout has a single column, so the checkbox, link, table, label and
		// preview stack vertically in the order they were created.
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
	}

	/**
	 * Returns the selected template's pattern
	 * 
	 * @return pattern
	 */
	public String getSelectedPattern() {
		// Returns the last chosen pattern whether or not templates are enabled. The wizard checks
		// isUseTemplate before using it.
		return pattern;
	}

	/**
	 * Returns if the template option status
	 * 
	 * @return boolean status
	 */
	public boolean isUseTemplate() {
		return useTemplate;
	}
}
