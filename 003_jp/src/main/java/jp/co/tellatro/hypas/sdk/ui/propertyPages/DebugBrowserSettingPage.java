/*
 * Drives a project property page that chooses between a default setting and a custom list of
 * checkable name/value entries. setElement loads useDefault and entries from DebugBrowserSettings
 * before createContents builds the controls. The entries list is also the viewer's input, so
 * editEntry and the listener classes change it directly. The page is valid when the default is
 * chosen or when at least one entry is checked. performOk copies the viewer's check marks into
 * each ChoiceItem and saves them along with the radio choice.
 */
package jp.co.tellatro.hypas.sdk.ui.propertyPages;

import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.util.ChoiceItem;
import jp.co.tellatro.hypas.sdk.util.DebugBrowserSettings;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class DebugBrowserSettingPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	public static final String description =
		Messages.DebugBrowserSettingPage_0;

	private final String useDefaultText =
		Messages.DebugBrowserSettingPage_1;
	private final String useCustomText =
		Messages.DebugBrowserSettingPage_2;
	private final String listLabelText =
		Messages.DebugBrowserSettingPage_3;
	private final String nameColumnText =
		Messages.DebugBrowserSettingPage_4;
	private final String valueColumnText =
		Messages.DebugBrowserSettingPage_5;
	private final String addButtonText =
		Messages.DebugBrowserSettingPage_6;
	private final String editButtonText =
		Messages.DebugBrowserSettingPage_7;
	private final String removeButtonText =
		Messages.DebugBrowserSettingPage_8;
	private final String noEntriesMessage =
		Messages.DebugBrowserSettingPage_9;
	private final String noneCheckedMessage =
		Messages.DebugBrowserSettingPage_10;
	/**
	 * These are the modes of editEntry: a new entry is appended and may be checked automatically,
	 * while an edit updates the selected item in place.
	 */
	final private int MODE_NEW = 0;
	final private int MODE_EDIT = 1;


	private Composite pageComposite = null;
	private Label infoLabel = null;
	/**
	 * The fields that are not private are read and changed by the listener classes in this
	 * package.
	 */
	Button useDefaultButton = null;
	private Button useCustomButton = null;
	private Label listLabel = null;
	Table entryTable = null;
	private TableColumn nameColumn = null;
	private TableColumn valueColumn = null;
	Button addButton = null;
	Button editButton = null;
	Button removeButton = null;
	CheckboxTableViewer entryViewer = null;

	/**
	 * Both start from the stored choice in setElement. UseDefaultSelectionListener later rewrites
	 * useDefault, while useCustom is only used for the initial control state.
	 */
	boolean useDefault = true;
	private boolean useCustom = false;
	/**
	 * Holds the ChoiceItem objects; this same list object is the viewer's input.
	 */
	ArrayList entries;

	// プロジェクト。
	private IProject project;

	/**
	 * ページを構築
	 */
	public DebugBrowserSettingPage() {
		super();
		setDescription(description);
	}

	/**
	 * Resolves the project and immediately reads its stored settings, so this must run before
	 * createContents builds the controls from useDefault and entries.
	 */
	public void setElement(IAdaptable element) {
		super.setElement(element);
		if (element instanceof IProject) {
			project = ((IProject) element).getProject();
		} else if (element instanceof IJavaProject) {
			project = ((IJavaProject) element).getProject();
		}
		DebugBrowserSettings properties = new DebugBrowserSettings(
			project);
		// デフォルト使用
		useDefault = properties.isUseDefault();
		useCustom = !useDefault;
		// エントリの対応付け
		entries = properties.getEntries();
	}

	/**
	 * Replaces the viewer input with a fresh default list and rebinds entries to it, so later
	 * saves use that list. The radios follow the stored default choice, but the table and the Add
	 * button are disabled whichever radio ends up selected, and the useDefault field is left
	 * unchanged.
	 */
	protected void performDefaults() {
		// 項目をデフォルトに
		DebugBrowserSettings properties = new DebugBrowserSettings(
			project);
		entryViewer.setInput(properties.getDefaultEntries());
		entryViewer.refresh();
		entries = (ArrayList) entryViewer.getInput();
		// デフォルト使用
		useDefaultButton.setSelection(properties.isDefaultUseDefault());
		useCustomButton.setSelection(!properties.isDefaultUseDefault());
		entryTable.setEnabled(false);
		// ボタンを無効化
		addButton.setEnabled(false);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		// エラーメッセージ
		setErrorMessage(null);
		setValid(true);
		super.performDefaults();
	}

	public boolean performOk() {
		saveSettings();
		return super.performOk();
	}

	/**
	 * Persists the radio state rather than the useDefault field, together with the entries
	 * carrying the check marks that collectEntries copies in.
	 */
	private void saveSettings() {
		DebugBrowserSettings properties = new DebugBrowserSettings(
			project);
		// デフォルト設定変更
		properties.setUseDefault(useDefaultButton.getSelection());
		// エントリ設定変更
		properties.setEntries(collectEntries());
	}

	/**
	 * Sets entries as the viewer input again, then copies each row's check mark into its
	 * ChoiceItem; the set call stores back the same object.
	 */
	private ArrayList collectEntries() {
		entryViewer.setInput(entries);
		entries = (ArrayList) entryViewer.getInput();
		// チェック状態を各項目に反映
		for (int i = 0; i < entries.size(); i++) {
			ChoiceItem item = (ChoiceItem) entries.get(i);
			item.setSelected(entryViewer.getChecked(item));
			entries.set(i, item);
		}
		return entries;
	}

	/**
	 * 設定項目が記述されたコンポーネントを返す
	 */
	protected Control createContents(Composite parent) {
		// ページ構築
		pageComposite = new Composite(parent, SWT.NONE);
		buildControls(pageComposite);
		// リスナの配置
		addListeners();

		return pageComposite;
	}

	/**
	 * コンポーネントの設定
	 * 
	 * @param parent
	 *            親Compositeオブジェクト
	 */
	private void buildControls(Composite parent) {
		// Layout
		GridLayout aLayout = new GridLayout();
		aLayout.numColumns = 2;
		aLayout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		aLayout.verticalSpacing = convertVerticalDLUsToPixels(3);
		aLayout.marginWidth = 0;
		aLayout.marginHeight = 0;
		// Composite layout data
		GridData data = new GridData(GridData.FILL, GridData.FILL, true,
			false);
		parent.setLayoutData(data);
		// 情報ラベル
		GridData data1 = new GridData();
		data1.horizontalSpan = 2;
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = GridData.BEGINNING;
		// カスタム設定ボタン
		GridData data2 = new GridData();
		data2.horizontalSpan = 2;
		data2.grabExcessHorizontalSpace = true;
		data2.horizontalAlignment = GridData.BEGINNING;
		// デフォルト設定ボタン
		GridData data3 = new GridData();
		data3.horizontalSpan = 2;
		data3.grabExcessHorizontalSpace = true;
		data3.horizontalAlignment = GridData.BEGINNING;
		// 削除ボタン
		GridData data6 = new GridData();
		data6.grabExcessHorizontalSpace = true;
		data6.horizontalAlignment = GridData.FILL;
		data6.verticalAlignment = GridData.BEGINNING;
		// 編集ボタン
		GridData data5 = new GridData();
		data5.grabExcessHorizontalSpace = true;
		data5.horizontalAlignment = GridData.FILL;
		data5.verticalAlignment = GridData.BEGINNING;
		// 追加ボタン
		GridData data4 = new GridData();
		data4.grabExcessHorizontalSpace = true;
		data4.horizontalAlignment = GridData.FILL;
		data4.verticalAlignment = GridData.BEGINNING;
		// 項目リストラベル
		GridData data9 = new GridData();
		data9.grabExcessHorizontalSpace = true;
		data9.horizontalAlignment = GridData.FILL;
		data9.horizontalSpan = 2;
		// 項目リスト
		GridData data10 = new GridData();
		data10.horizontalAlignment = GridData.FILL;
		data10.grabExcessVerticalSpace = true;
		data10.verticalAlignment = GridData.FILL;
		// Spanning three rows lets the table in the left column stand beside the Add, Edit and
		// Remove buttons, which take one row each in the right column.
		data10.verticalSpan = 3;
		data10.grabExcessHorizontalSpace = true;
		data10.widthHint = 300;
		data10.heightHint = 200;
		// 情報ラベル
		infoLabel = new Label(parent, SWT.NONE);
		infoLabel.setText("");
		infoLabel.setLayoutData(data1);
		// ボタン
		useDefaultButton = new Button(parent, SWT.RADIO);
		useDefaultButton.setText(useDefaultText);
		useDefaultButton.setLayoutData(data3);
		useDefaultButton.setSelection(useDefault);
		useCustomButton = new Button(parent, SWT.RADIO);
		useCustomButton.setText(useCustomText);
		useCustomButton.setLayoutData(data2);
		useCustomButton.setSelection(useCustom);

		listLabel = new Label(parent, SWT.NONE);
		listLabel.setText(listLabelText);
		listLabel.setLayoutData(data9);

		// テーブル
		entryTable = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL
			| SWT.H_SCROLL | SWT.FULL_SELECTION);
		entryTable.setHeaderVisible(true);
		entryTable.setLayoutData(data10);
		entryTable.setLinesVisible(true);
		// 項目名称
		nameColumn = new TableColumn(entryTable, SWT.NULL);
		nameColumn.setText(nameColumnText);
		// 値
		valueColumn = new TableColumn(entryTable, SWT.NULL);
		valueColumn.setText(valueColumnText);
		// ボタン
		addButton = new Button(parent, SWT.NONE);
		addButton.setText(addButtonText);
		addButton.setLayoutData(data4);
		editButton = new Button(parent, SWT.NONE);
		editButton.setText(editButtonText);
		editButton.setLayoutData(data5);
		removeButton = new Button(parent, SWT.NONE);
		removeButton.setText(removeButtonText);
		removeButton.setLayoutData(data6);

		// Edit and Remove start disabled because no row is selected yet; the table and Add follow
		// the custom choice.
		entryTable.setEnabled(useCustom);
		addButton.setEnabled(useCustom);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);

		// テーブルのContentProvider
		entryViewer = new CheckboxTableViewer(entryTable);
		entryViewer.setContentProvider(new EntryContentProvider(this));
		// The viewer gets the same list object as entries, so adding to entries and calling
		// refresh shows the new row.
		entryViewer.setInput(entries);
		entryViewer.setLabelProvider(new EntryLabelProvider(this));

		// 項目チェック
		if (entries.size() > 0) {
			// どこかチェックされているか
			setErrorMessage(noneCheckedMessage);
			// Starts invalid and clears the error as soon as one stored item is selected; for
			// example, three entries with only the second one selected end up valid. This runs
			// even when the default is chosen, so stored entries with none selected make the page
			// invalid at first.
			setValid(false);
			for (int i = 0; i < entries.size(); i++) {
				TableItem item = entryTable.getItem(i);
				boolean selected = ((ChoiceItem) entries.get(i)).isSelected();
				item.setChecked(selected);
				// チェック項目があれば
				if (selected) {
					setErrorMessage(null);
					setValid(true);
				}
			}
		} else if (!useDefault) {
			setErrorMessage(noEntriesMessage);
			// An empty list is an error only when the custom choice is active.
			setValid(false);
		}

		// レイアウトセット
		parent.setLayout(aLayout);
	}

	/**
	 * リスナの追加
	 */
	private void addListeners() {
		// ボタンリスナ
		useCustomButton.addSelectionListener(new UseDefaultSelectionListener(
				this));
		// The radio listener above is attached only to the custom button; SWT also sends a
		// selection event to a radio that loses its selection, so switching in either direction
		// reaches it.
		addButton.addListener(SWT.Selection, new AddEntryListener(this));
		editButton.addListener(SWT.Selection, new EditEntryListener(this));
		removeButton.addListener(SWT.Selection,
				new RemoveEntryListener(this));

		// テーブルリスナ
		entryViewer.addSelectionChangedListener(new EntrySelectionListener(this));
		entryViewer.addDoubleClickListener(new EntryDoubleClickListener(this));
		entryViewer.addCheckStateListener(new EntryCheckStateListener(this));

		// テーブルとコラムの調整
		entryTable.addControlListener(new ColumnResizeListener(entryTable, nameColumn, valueColumn));
	}

	/**
	 * エラーメッセージ表示を処理します
	 * 
	 * @return 検証結果
	 */
	final boolean validateSelection() {
		// The default choice is always valid, whatever the entries or check marks are.
		if (useDefault) {
			setErrorMessage(null);
			setValid(true);
			return true;
		}
		// With the custom choice, an empty list and a list with nothing checked get different
		// messages; only the viewer's current check marks count, not the items' stored flags.
		if (entries.size() == 0) {
			setErrorMessage(noEntriesMessage);
			setValid(false);
			return false;
		}
		boolean result = false;
		// チェック項目があるか
		if (entryViewer.getCheckedElements().length > 0) {
			setErrorMessage(null);
			setValid(true);
			result = true;
		} else {
			setErrorMessage(noneCheckedMessage);
			setValid(false);
			result = false;
		}
		return result;
	}


	/**
	 * 項目の追加、編集
	 * 
	 * @param name
	 *            名称
	 * @param value
	 *            値
	 */
	final void editEntry(String name, String value) {
		// A null name or value means add, with the dialog pre-filled with empty strings; both
		// non-null means edit the selected row.
		int mode = MODE_NEW;
		// 引数のどちらかでもnullなら新規追加
		if (name != null && value != null) {
			// 編集
			mode = MODE_EDIT;
		} else {
			name = "";
			value = "";
		}

		// ダイアログ
		EntryEditDialog dlg = new EntryEditDialog(getShell(), name, value);
		if (dlg.open() == IDialogConstants.OK_ID) {
			// 結果取り込み
			name = dlg.getName();
			value = dlg.getUrl();

			// 値の整形
			PathFormatter formatter = new PathFormatter();
			// The URL passes through PathFormatter.normalize before it is stored, in both modes.
			value = formatter.normalize(value);

			if (mode == MODE_NEW) {
				// 新規
				ChoiceItem item = new ChoiceItem(true, name, value);
				// Adding to entries is enough for the viewer because entries is its input; refresh
				// then draws the new row.
				entries.add(item);
				// Viewにセットして再描画
				entryViewer.refresh();
				// 初回にはCheckを入れる
				if (entryViewer.getCheckedElements().length == 0) {
					// The new row is checked only when nothing is checked yet: adding to a list
					// with no check marks checks it, while adding when one row is already checked
					// leaves it unchecked.
					entryViewer.setChecked(item, true);
				}
				entryTable.deselectAll();
				editButton.setEnabled(false);
				removeButton.setEnabled(false);
			} else if (mode == MODE_EDIT) {
				// 編集
				IStructuredSelection selection =
					(IStructuredSelection) entryViewer.getSelection();
				// The selected item is changed in place, so entries sees the new label and value
				// without being replaced.
				ChoiceItem item = (ChoiceItem) selection.getFirstElement();
				item.setLabel(name);
				item.setValue(value);
				entryViewer.refresh();
			}
		}
	}
}
