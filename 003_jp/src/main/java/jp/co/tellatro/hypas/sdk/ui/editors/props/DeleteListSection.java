package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.IOException;

import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class is delete list section.
 *
 */
public class DeleteListSection {

	/*
	 * AppPropsPage
	 */
	final AppPropsPage owner;

	/*
	 * ManagedForm
	 */
	private IManagedForm managedForm = null;

	/*
	 * FormToolkit
	 */
	private FormToolkit toolkit = null;

	/*
	 * ScrolledForm
	 */
	private ScrolledForm form = null;

	/*
	 * List
	 */
	List list = null;

	/*
	 * addButton
	 */
	private Button addButton = null;

	/*
	 * editButton
	 */
	Button editButton = null;

	/*
	 * removeButton
	 */
	Button removeButton = null;

	/*
	 * dirty
	 */
	private boolean dirty = false;

	/*
	 * selectedIndex
	 */
	int selectedIndex = -1;

	/**
	 * コンストラクタ.
	 * @param owner AppPropsPage
	 * @param managedForm ManagedForm
	 */
	protected DeleteListSection(final AppPropsPage owner,
			final IManagedForm managedForm) {
		super();
		this.owner = owner;
		this.managedForm = managedForm;
		this.toolkit = managedForm.getToolkit();
		this.form = managedForm.getForm();
	}

	/*
	 * Static variable that stores section row separator.
	 */
	private final String LINE_SEPARATOR = "\r\n";

	/**
	 * Creates the section.
	 *
	 * @return section that is Section
	 */
	protected Section createSection() {

		// 削除リストエリア全体
		Section section =
			this.toolkit.createSection(this.form.getBody(),
					Section.TITLE_BAR | Section.DESCRIPTION);
		section.setText(Messages.DeleteListSection_1);
		section.setDescription(Messages.DeleteListSection_2);
		section.setVisible(true);

		// 削除リストエリア → クライアント
		final Composite composite = this.toolkit.createComposite(section);
		final GridLayout gridLayout = new GridLayout(2, false);
		// The composite has no size yet at this point, so its current width is used as the margin.
		gridLayout.marginWidth = composite.getSize().x;
		composite.setLayout(gridLayout);

		final GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalSpan = 4;
		gridData.widthHint = 200;
		this.list = new List(composite,
				SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		// Sizes the list to show about ten rows.
		gridData.heightHint = this.list.getItemHeight() * 10;
		this.list.setLayoutData(gridData);
		this.list.addListener(SWT.Selection, new DeleteListSelectionListener(
				this));
		this.createAddButton(composite);
		this.createEditButton(composite);
		this.createRemoveButton(composite);

		// 削除リストエリアに、クライアント（編集部品）を関連づける
		section.setClient(composite);

		return section;
	}

	/**
	 * Creates the delete list add Button.
	 *
	 * @param composite
	 *            composite that is to be able to add Button.
	 */
	private void createAddButton(final Composite composite) {
		Shell shell = composite.getParent().getShell();
		this.addButton =
			this.createButton(composite, SWT.PUSH,
					Messages.DeleteListSection_3, 1, 1);

		this.addButton.addSelectionListener(new DeleteListAddAction(this,
				shell));
		this.addButton.setEnabled(true);
	}

	/**
	 * Creates the delete list edit Button.
	 *
	 * @param composite
	 *            composite that is to be able to edit Button.
	 */
	private void createEditButton(final Composite composite) {
		Shell shell = composite.getParent().getShell();
		// Edit and remove use the add button's natural width as their minimum so the three buttons
		// line up.
		int witdth = this.addButton.computeSize(-1, -1).x;
		this.editButton =
			this.createButton(composite, SWT.PUSH,
					Messages.DeleteListSection_4, witdth, 1);
		this.editButton.addSelectionListener(new DeleteListEditAction(this,
				shell));
		this.editButton.setEnabled(false);
	}

	/**
	 * Creates the delete list remove Button.
	 *
	 * @param composite
	 *            composite that is to be able to remove Button.
	 */
	private void createRemoveButton(final Composite composite) {
		int width = this.addButton.computeSize(-1, -1).x;
		this.removeButton =
			this.createButton(composite, SWT.PUSH,
					Messages.DeleteListSection_5, width, 1);
		this.removeButton
				.addSelectionListener(new DeleteListRemoveAction(this));
		this.removeButton.setEnabled(false);
	}

	/*
	 * リスト選択が変わった時の処理
	 */
	final void updateButtonStates() {
		// Buttons are only enabled here; disabling happens in setContent and the remove action.
		this.selectedIndex = this.list.getSelectionIndex();
		if (this.selectedIndex != -1) {
			this.editButton.setEnabled(true);
			this.removeButton.setEnabled(true);
		}
	}

	/**
	 * Creates the button.
	 *
	 * @param client
	 *            that is to be able to arrange the button.
	 * @param style
	 *            that is the style of button.
	 * @param text
	 *            that is text of button.
	 * @param width
	 *            that is width of button.
	 * @param verticalSpan
	 *            that is span of button.
	 * @return Button that is Button.
	 */
	private Button createButton(
			final Composite client, final int style,
			final String text, final int width, final int verticalSpan) {
		Button button = new Button(client, style);
		button.setText(text);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.verticalSpan = verticalSpan;
		int newWidht = button.computeSize(-1, -1).x;
		// Uses the larger of the requested width and the button's own preferred width.
		if (newWidht < width) {
			gridData.widthHint = width;
		} else {
			gridData.widthHint = newWidht;
		}
		button.setLayoutData(gridData);
		return button;
	}

	/**
	 * Returns whether the isDirty operation is supported by this page.
	 *
	 * @return bool
	 */
	protected boolean isDirty() {
		return dirty;
	}

	/**
	 * Sets whether the dirty operation is supported by this page.
	 *
	 * @param isDirty
	 *            true : is dirty
	 */
	protected void setDirty(final boolean isDirty) {
		this.dirty = isDirty;
		// Only a true value notifies the form; clearing the flag does not.
		if (this.dirty) {
			this.managedForm.dirtyStateChanged();
		}
	}

	/*
	 * 指定した文字列でリストを初期化する
	 */
	/**
	 * Method public in DeleteList manager.
	 *
	 * @param settingText
	 *            settingText
	 */
	protected void setContent(final String settingText) {

		// 選択済みの項目、編集・削除ボタンの有効無効も維持する
		fillList(settingText);

		// Restores the previous selection index after reload; if the list is shorter, the buttons
		// are disabled.
		if (this.selectedIndex != -1 && this.selectedIndex < this.list.getItemCount()) {
			// 選択リストの復旧
			this.list.select(this.selectedIndex);
			this.editButton.setEnabled(true);
			this.removeButton.setEnabled(true);
		} else {
			this.editButton.setEnabled(false);
			this.removeButton.setEnabled(false);
		}
		this.owner.refreshAppMessage();
	}

	/*
	 * 渡された文字列リストをリストに設定
	 */
	/**
	 * Method public in DeleteList manager.
	 *
	 * @param settingText
	 *            settingText
	 */
	private void fillList(final String settingText) {

		// Skips rebuilding when the joined list already equals the text, which keeps the current
		// selection.
		if (this.getContent().equals(settingText)) {
			return;
		}
		this.list.removeAll();
		StringBuffer tempText = new StringBuffer(settingText);
		int index = tempText.indexOf(LINE_SEPARATOR);
		// A last line without CRLF is still taken as an item.
		if (index == -1 && tempText.length() > 0) {
			index = tempText.length();
		}
		// Example: "a\r\n\r\nb" gives items "a" and "b"; empty lines are dropped.
		while (index != -1) {
			String pickUp = tempText.substring(0, index);
			if (pickUp.length() != 0) {
				this.list.add(pickUp);
			}
			tempText = tempText.delete(0, index + LINE_SEPARATOR.length());
			index = tempText.indexOf(LINE_SEPARATOR);
			if (index == -1 && tempText.length() > 0) {
				index = tempText.length();
			}
		}
	}

	/*
	 * リスト項目を指定した区切り文字列で接合し文字列として取得
	 */
	/**
	 * Method public in DeleteList manager.
	 *
	 * @return Configurated text
	 */
	protected String getContent() {
		String[] item = list.getItems();
		StringBuffer items = new StringBuffer("");
		// Every item, including the last, gets a trailing CRLF, so an empty list gives "".
		if (item != null) {
			for (int i = 0; i < item.length; i++) {
				items.append(item[i]);
				items.append(LINE_SEPARATOR);
			}
		}
		return items.toString();
	}

	/*
	 * 保存された文字列を読み込む
	 */
	/**
	 * Method public in DeleteList manager.
	 *
	 * @param project
	 *            that is to be able to load content of delete.lst
	 */
	public void load(final IProject project) {
		// delete.lstの取得
		IFile inputFile = project.getFile("delete.lst");

		try {
			// A missing delete.lst leaves the list unchanged.
			if (inputFile.exists()) {
				PropsFileReader fileReader = new PropsFileReader(inputFile);
				String str = fileReader.read();
				this.setContent(str);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
