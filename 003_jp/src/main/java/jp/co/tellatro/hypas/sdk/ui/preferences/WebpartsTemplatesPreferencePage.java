/*
 * A preference page that lists the templates of one context type in a two-column table, with a
 * read-only preview and an Edit button. The constructor builds a context type registry and a
 * contributed template store backed by the plugin's preference store, loads the store and hands
 * both to the TemplatePreferencePage base; the page then works on that store directly. Selecting a
 * row shows its pattern, and double-click or Edit opens TemplateEditorDialog, whose result
 * replaces the row's template in memory. OK saves the store, Cancel reloads it to drop in-memory
 * edits, and Defaults restores the contributed templates. Package-visible widgets are shared with
 * listener classes that call back into the page.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.io.IOException;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.ui.editor.JspSourceViewerFactory;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * ユーザ定義のコードテンプレートを設定可能とする。
 */
public class WebpartsTemplatesPreferencePage extends TemplatePreferencePage {

	/**
	 * テンプレートのコンテキストタイプ名。
	 */
	public static final String contextTypeId = "hypas_webparts";

	/**
	 * テンプレート情報の識別子。
	 */
	public static final String templateStoreId =
		"jp.co.tellatro.hypas.sdk.ui.editors.templates.webparts";

	/**
	 * GUI に配置するコンポジット。
	 */
	Composite container = null;

	/**
	 * テンプレートのテーブル。
	 */
	Table templateTable = null;

	/**
	 * テンプレートの内容を表示するラベル。
	 */
	private Label templateLabel = null;

	/**
	 * 名前のカラム。
	 */
	TableColumn nameColumn = null;

	/**
	 * 説明カラム。
	 */
	TableColumn descriptionColumn = null;

	/**
	 * テンプレートのテーブル。
	 */
	private TableViewer templateViewer = null;

	/**
	 * テンプレートの内容を表示するテキスト。
	 */
	private StyledText patternText = null;

	/**
	 * SourceViewer
	 */
	private ISourceViewer patternViewer = null;

	/**
	 * テンプレートの内容を編集するボタン。
	 */
	private Button editButton = null;

	/**
	 * テンプレートの説明。
	 */
	public static final String description = Messages.WebpartsTemplatesPreferencePage_0;

	/**
	 * 名前カラムのラベル文字。
	 */
	public static final String nameColumnTitle = Messages.WebpartsTemplatesPreferencePage_1;

	/**
	 *  説明カラムのラベル文字。
	 */
	public static final String descriptionColumnTitle = Messages.WebpartsTemplatesPreferencePage_2;

	/**
	 * テンプレートテキストのラベル文字。
	 */
	public static final String patternLabelText = Messages.WebpartsTemplatesPreferencePage_3;

	/**
	 * 編集ボタンのラベル文字。
	 */
	public static final String editButtonText = Messages.WebpartsTemplatesPreferencePage_4;

	/**
	 * テンプレートのストア。
	 */
	private TemplateStore templateStore = null;

	/**
	 * コンストラクタ
	 */
	public WebpartsTemplatesPreferencePage() {

		// コンテキストタイプを設定
		try {
			ContributionContextTypeRegistry registry = new ContributionContextTypeRegistry();
			// Looks up the contributed context type with this id and registers it; edited
			// templates keep the context type id of the template they replace.
			registry.addContextType(contextTypeId);
			TemplateStore store = new ContributionTemplateStore(
				registry,
				Activator.getInstance().getPreferenceStore(),
				templateStoreId);
			// Without load, the store holds no templates, so the table and getTemplates would
			// start empty.
			store.load(); // 初回はload()が必要

			setPreferenceStore(Activator.getInstance().getPreferenceStore());
			// Hands the store to the base page, from which later code reads it back through
			// getTemplateStore.
			setTemplateStore(store);
			setContextTypeRegistry(registry);

			setDescription(description);

		} catch (Exception e) {
			// A failure in any step is only printed; construction continues and templateStore is
			// still taken from the base page below.
			e.printStackTrace();
		}

		// Cached so the page's own methods all work on the store passed to setTemplateStore.
		templateStore = getTemplateStore();
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(IWorkbench workbench) {
	}

	/***************************************************************************
	 * テンプレートを取得する。
	 **************************************************************************/
	public Template[] getTemplates() {
		// Returns the store's in-memory templates, which include unsaved edits made through
		// editTemplate.
		return templateStore.getTemplates();
	}

	/***************************************************************************
	 * デフォルトボタンが押された時の処理。
	 **************************************************************************/
	protected void performDefaults() {
		// Replaces the in-memory templates with the contributed defaults without saving; the
		// change lasts only if OK is pressed later.
		templateStore.restoreDefaults();
		// Redraws the table, empties the preview and disables Edit until a row is selected again.
		refreshTemplates();
	}

	/***************************************************************************
	 * OKボタンが押された時の処理。
	 **************************************************************************/
	public boolean performOk() {
		// Stays false if save throws, and returning false stops the preference dialog's OK
		// processing; the exception is only printed.
		boolean ok = false;

		// ストアにテンプレートを保存
		try {
			templateStore.save();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	/***************************************************************************
	 * キャンセルが押された時の処理。ストアからテンプレートを読み込む。
	 **************************************************************************/
	public boolean performCancel() {
		try {
			// Drops in-memory edits by reloading the saved state; an IOException is printed and
			// cancel continues.
			templateStore.load();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return super.performCancel();
	}

	/***************************************************************************
	 * GUIを構成する。
	 **************************************************************************/
	protected Control createContents(Composite composite) {
		// Every widget is created in this composite, which is returned as the page content and
		// measured by TableResizeAdapter.
		container = new Composite(composite, SWT.NONE);

		// テーブルとラベルの GridData
		GridData tableLabelData = new GridData();
		tableLabelData.horizontalAlignment = GridData.END;
		tableLabelData.verticalAlignment = GridData.BEGINNING;
		tableLabelData.widthHint = 100;
		tableLabelData.grabExcessHorizontalSpace = true;

		// Name カラムの GridData
		GridData nameColumnData = new GridData();
		nameColumnData.horizontalAlignment = GridData.END;
		nameColumnData.verticalAlignment = GridData.BEGINNING;
		nameColumnData.widthHint = 100;

		// Desctiption カラムの GridData
		GridData descriptionColumnData = new GridData();
		descriptionColumnData.horizontalAlignment = GridData.END;
		descriptionColumnData.verticalAlignment = GridData.BEGINNING;
		descriptionColumnData.widthHint = 100;

		// Added フィールドの GridData
		GridData addedFieldData = new GridData();
		addedFieldData.horizontalAlignment = GridData.END;
		addedFieldData.verticalAlignment = GridData.BEGINNING;
		addedFieldData.widthHint = 100;

		// 編集ボタンの GridData
		GridData editButtonData = new GridData();
		editButtonData.grabExcessHorizontalSpace = false;
		editButtonData.verticalAlignment = GridData.BEGINNING;
		editButtonData.horizontalAlignment = GridData.END;
		editButtonData.widthHint = 100;

		// テンプレートテキストラベルの GridData
		GridData templateLabelData = new GridData();
		templateLabelData.horizontalAlignment = GridData.FILL;
		templateLabelData.grabExcessHorizontalSpace = true;

		// 2 カラムにまたがる GridData
		GridData wideSpanData = new GridData();
		wideSpanData.grabExcessHorizontalSpace = true;
		wideSpanData.horizontalAlignment = 32;
		wideSpanData.horizontalSpan = 2;

		// テーブルの GridData
		GridData tableData = new GridData();
		tableData.grabExcessHorizontalSpace = true;
		tableData.horizontalAlignment = GridData.FILL;
		tableData.grabExcessVerticalSpace = true;
		tableData.verticalAlignment = GridData.FILL;

		// テンプレートテキストの GridData
		GridData patternData = new GridData();
		patternData.widthHint = 500;
		patternData.horizontalSpan = 2;
		patternData.horizontalAlignment = GridData.FILL;
		patternData.grabExcessVerticalSpace = true;
		patternData.verticalAlignment = GridData.FILL;
		patternData.grabExcessHorizontalSpace = true;

		// テンプレートのテーブルを生成
		templateTable =  new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
		templateTable.setHeaderVisible(true);
		templateTable.setLinesVisible(true);
		templateTable.setLayoutData(tableData);

		// テーブルのカラムを生成
		TableLayout tableLayout = new TableLayout();
		// Equal weights split the width evenly at layout time; TableResizeAdapter later sets
		// explicit widths of one quarter and one half.
		tableLayout.addColumnData(new ColumnWeightData(50));
		tableLayout.addColumnData(new ColumnWeightData(50));
		templateTable.setLayout(tableLayout);

		// テーブルに選択時のリスナを追加
		templateTable.addListener(SWT.Selection, new TemplateSelectionListener(this));

		// 名前カラムを生成
		nameColumn = new TableColumn(templateTable, 2);
		nameColumn.setText(nameColumnTitle);

		// 説明カラムを生成
		descriptionColumn = new TableColumn(templateTable, 2);
		descriptionColumn.setText(descriptionColumnTitle);

		// テーブルをリサイズ可能とする
		container.addControlListener(new TableResizeAdapter(this));

		// viewerを生成
		templateViewer = new TableViewer(templateTable);
		// The content provider must be set before setInput, because setInput passes the store to
		// its inputChanged, which getElements later reads.
		templateViewer.setContentProvider(new TemplateContentProvider(this));
		templateViewer.setInput(getTemplateStore());
		templateViewer.setLabelProvider(new TemplateLabelProvider(this));

		// ダブルクリックで編集
		templateViewer.addDoubleClickListener(new EditDoubleClickListener(this));

		// 編集ボタンを生成
		editButton = new Button(container, SWT.NONE);
		editButton.setText(editButtonText);
		editButton.setLayoutData(editButtonData);

		// Edit Templateボタンのリスナーを設定
		editButton.addListener(SWT.Selection, new EditTemplateListener(this));

		// テンプレートテキストラベルを生成
		templateLabel = new Label(container, SWT.NONE);
		templateLabel.setText(patternLabelText);

		// テンプレートテキストを生成
		patternViewer = (new JspSourceViewerFactory(container))
			.createStructuredViewer(JspSourceViewerFactory.contentType);
		patternText = patternViewer.getTextWidget();
		// The preview is read-only; edits go through TemplateEditorDialog.
		patternText.setEditable(false);

		// テンプレートテキストの GridData を設定
		patternText.setLayoutData(patternData);

		// テーブル配置のための GridLayout を生成
		GridLayout gridLayout = new GridLayout();
		// Two columns: the table and Edit button share the first row, the label sits alone on the
		// next, and the preview spans both columns below it.
		gridLayout.numColumns = 2;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		container.setLayout(gridLayout);

		// サイズを設定
		container.setSize(new Point(400, 300));

		// フォントを設定
		Dialog.applyDialogFont(container);

		// レイアウトを適用する
		container.layout();

		// Edit stays disabled until a row is selected, since editTemplate works on the current
		// selection.
		setEditEnabled(false);

		return container;
	}

	/***************************************************************************
	 * 編集ボタンを押下可能とする。
	 *
	 * @param enable	enable=true なら編集ボタの押下を可能とする
	 **************************************************************************/
	public void setEditEnabled(boolean enable) {
		// Requires createContents to have run, because editButton is null before that.
		editButton.setEnabled(enable);
	}

	/***************************************************************************
	 * 指定したテキストがテンプレートプレビューのテキストと違っていたらテンプレートプレビューのテキストを指定したテキストに変更する。
	 *
	 * @param text		テンプレートプレビューに設定するテキスト
	 **************************************************************************/
	public void setPreviewText(String text) {
		// Calls setText only when the text differs, so an unchanged preview is not rewritten and
		// no modify event fires.
		if (!patternText.getText().equals(text)) {
			patternText.setText(text);
		}
	}

	/***************************************************************************
	 * テーブルで選択されたテンプレートを取得する。
	 *
	 * @return 選択されたテンプレート
	 **************************************************************************/
	public TemplatePersistenceData getSelectedData() {
		IStructuredSelection selectedObject = (IStructuredSelection)templateViewer.getSelection();
		if (selectedObject.toArray() == null) {
			return null;
		}
		// An empty selection has no first element, so the result is null in that case.
		return (TemplatePersistenceData)selectedObject.getFirstElement();
	}

	/***************************************************************************
	 * 指定したテンプレートの情報を編集した際に状態を更新する。
	 *
	 * @param data		編集するテンプレート
	 **************************************************************************/
	public void showTemplate(TemplatePersistenceData data) {
		// Redraws only this element's row and selects it again, so the table shows the edited
		// values.
		templateViewer.refresh(data);
		templateViewer.setSelection(new StructuredSelection(data));
		setEditEnabled(true);
	}

	/***************************************************************************
	 * テーブルをリフレッシュする。
	 * ユーザがテンプレートを元に戻す場合に使用する。
	 **************************************************************************/
	public void refreshTemplates() {
		// Rereads every row from the store through the content provider.
		templateViewer.refresh();
		setPreviewText(""); //$NON-NLS-1$
		setEditEnabled(false);
	}

	/***************************************************************************
	 * 選択されたテンプレートを編集する。
	 **************************************************************************/
	final void editTemplate() {
		// Uses the current table selection, and seeds the dialog with that template's name,
		// description and pattern before it opens.
		TemplatePersistenceData data =  getSelectedData();
		TemplateEditorDialog dialog = new TemplateEditorDialog(container.getShell());
		dialog.setName(data.getTemplate().getName());
		dialog.setDescription(data.getTemplate().getDescription());
		dialog.setPattern(data.getTemplate().getPattern());
		// open blocks until the dialog closes; on Cancel the template stays unchanged.
		if (dialog.open() == Dialog.OK) {
			// Builds a new Template from the dialog's values while keeping the old context type
			// id; the final true marks it auto-insertable.
			Template template =	new Template(
				dialog.getName(),
				dialog.getDescription(),
				data.getTemplate().getContextTypeId(),
				dialog.getPattern(),
				true);
			// Changes the store's data in memory only; it is written out when performOk saves the
			// store.
			data.setTemplate(template);
			// The preview is set directly because the programmatic selection in showTemplate is
			// not an SWT Selection event and so does not run TemplateSelectionListener.
			setPreviewText(template.getPattern());
			showTemplate(data);
		}
	}
}
