/*
 * Wizard selection page that lists project templates in a table beside a read-only description
 * box, with a checkbox that enables or disables the table. The constructor fills the template list
 * before any controls exist. createControl loads the icon, builds the widgets, then attaches
 * TemplateToggleListener and TemplateSelectionListener, which read and write the package-visible
 * widgets and selectedNode directly. The node passed to setSelectedNode is what
 * ProjectCreationWizard reads as the chosen template.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import jp.co.tellatro.hypas.sdk.Activator;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * プロジェクトテンプレートを選択するページを表すクラス。<br>
 *
 */
public class TemplateSelectionPage extends WizardSelectionPage {
	private final String TITLE = Messages.TemplateSelectionPage_0; //$NON-NLS-1$
	private final String DESCRIPTION = Messages.TemplateSelectionPage_1; //$NON-NLS-1$
	private final String USE_TEMPLATE_LABEL = Messages.TemplateSelectionPage_2; //$NON-NLS-1$
	private final String TEMPLATE_LABEL = Messages.TemplateSelectionPage_3; //$NON-NLS-1$

	/**
	 * Raw list of TemplateItem, filled by loadTemplates in the constructor and used as the viewer
	 * input.
	 */
	private ArrayList templates;
	private Composite container = null;

	Button useTemplateButton = null;
	private Label templateLabel = null;
	Table templateTable = null;
	Text templateDescription = null;
	private TableViewer templateViewer = null;
	private SashForm splitPane = null;

	/**
	 * The last node picked in the table. It is kept while the checkbox is cleared, so checking the
	 * box again restores the choice.
	 */
	AbstractWizardNode selectedNode = null;

	// テンプレート情報登録クラス
	private ForWebWizard forWebWizard;
	private FullScreenWizard templateRegistry;

	Image previewImage;

	// アイコンイメージのパス
	private static final String ICON_PATH = "icons/hypas_new_project.png"; //$NON-NLS-1$

	/**
	 * コンストラクタ。<br>
	 *
	 * @param pageName
	 */
	protected TemplateSelectionPage(String pageName) {
		super(pageName);

		loadTemplates();
		// No template is chosen until the user picks a row, so getTemplateType gives 0 by default.
		setSelectedNode(null);

		// ページ表示タイトルおよびページ説明を設定
		setTitle(TITLE);
		setDescription(DESCRIPTION);

		// OK ボタンを押下可能状態とする
		setPageComplete(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// アイコンファイルを読み出し、イメージデスクリプターとして取得する
		// イメージ取得失敗時は missing image が設定される
		ImageDescriptor imageDesc;
		try {
			Activator activator = Activator.getInstance();
			// The bundle root is turned into a file URL so that ICON_PATH can be resolved against
			// it. A malformed URL is also an IOException and falls into the catch.
			URL baseUrl = FileLocator.toFileURL(activator.getBundle().getEntry("/")); //$NON-NLS-1$
			imageDesc = ImageDescriptor.createFromURL(new URL(baseUrl, ICON_PATH));
		} catch (IOException e) {
			e.printStackTrace();
			imageDesc = ImageDescriptor.getMissingImageDescriptor();
		}

		// The page owns this image and releases it in dispose.
		previewImage = imageDesc.createImage();

		container = new Composite(parent, SWT.NONE);

		// レイアウトの作成およびイベントリスナーの追加
		createLayout();
		// The listeners need the button and viewer that createLayout makes, so this call must come
		// second.
		addListeners();

		setControl(container);
	}

	/**
	 * レイアウトの作成を実行する。
	 */
	private void createLayout() {
		GridData gd = new GridData();
		gd.widthHint = 400;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;

		// メインのレイアウト
		GridLayout layout = new GridLayout();

		// 表示項目のレイアウト
		GridData previewLabelGridData = new GridData();
		GridData useTemplateLabelGridData = new GridData();
		useTemplateLabelGridData.widthHint = 400;
		useTemplateLabelGridData.grabExcessHorizontalSpace = true;
		useTemplateLabelGridData.horizontalAlignment = GridData.FILL;

		useTemplateButton = new Button(container, SWT.CHECK);
		useTemplateButton.setText(USE_TEMPLATE_LABEL);
		// The checkbox starts checked to match the table, which starts enabled.
		useTemplateButton.setSelection(true);
		useTemplateButton.setLayoutData(useTemplateLabelGridData);

		templateLabel = new Label(container, SWT.NONE);
		templateLabel.setText(TEMPLATE_LABEL);
		templateLabel.setLayoutData(previewLabelGridData);

		// テンプレートリスト＋テンプレート説明書き
		createSplitPane(gd);

		// テーブルビューア
		templateViewer = new TableViewer(templateTable);
		// The content provider must be set before setInput, which requires one.
		templateViewer.setContentProvider(new TemplateContentProvider(this));
		templateViewer.setInput(templates);
		templateViewer.setLabelProvider(new TemplateLabelProvider(this));

		container.setLayout(layout);
	}

	/**
	 * テンプレート一覧とテンプレートの説明を並べて表示する分割ペインを作成する。
	 *
	 * @param gd
	 */
	private void createSplitPane(GridData gd) {
		splitPane = new SashForm(container, SWT.HORIZONTAL);

		// テンプレート選択テーブル
		templateTable = new Table(splitPane, SWT.BORDER);
		templateTable.setHeaderVisible(false);
		templateTable.setLinesVisible(false);

		// テンプレート説明
		templateDescription = new Text(splitPane, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		templateDescription.setEditable(false);
		// テンプレート説明は読み取り専用なので、背景色を分かりやすく白にする
		templateDescription.setBackground(new Color(container.getDisplay(),255,255,255));

		// Equal weights give the table and the description the same width.
		splitPane.setWeights(new int[] {50, 50});
		splitPane.setLayoutData(gd);
	}

	/**
	 * リスナーを登録する。<br>
	 * 登録先：テンプレート選択に関わるコントロールのウィジェット
	 */
	private void addListeners() {
		// テンプレート使用切り替えのチェックボタン
		useTemplateButton.addSelectionListener(new TemplateToggleListener(this));

		// テーブルビューアに対するリスナー登録
		templateViewer.addSelectionChangedListener(new TemplateSelectionListener(this));
	}

	/**
	 * テンプレートを登録する。<br>
	 */
	private void loadTemplates() {
		templates = new ArrayList();

		// テンプレートウィザードを登録
		templateRegistry = new FullScreenWizard();
		// The list holds one item, the FullScreenWizard node.
		TemplateItem feature = new TemplateItem(
				templateRegistry,
				FullScreenWizard.wizardDescription,
				FullScreenWizard.wizardSummary);
		templates.add(feature);
	}

	/*
	 * dispose
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose() {
		// previewImage is null if createControl never ran, and the isDisposed check avoids
		// disposing it twice.
		if(previewImage != null && !previewImage.isDisposed()){
			previewImage.dispose();
		}
		super.dispose();
	}

	/**
	 * Lets the toggle listener select or clear the template node.
	 */
	@Override
	protected void setSelectedNode(IWizardNode node) {
		// The inherited method is protected in a class from another package, so only this
		// redeclaration makes it callable by both listener classes in this package.
		super.setSelectedNode(node);
	}
}
