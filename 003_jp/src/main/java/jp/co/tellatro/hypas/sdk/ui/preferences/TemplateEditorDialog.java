/*
 * A resizable status dialog that shows a template's name and description as read-only fields and
 * lets the pattern be edited in a JSP structured viewer. Callers set name, description and pattern
 * before open, because createControls copies those fields into the widgets when the dialog area is
 * built; after OK, callers read them back through the getters. On each pattern edit, a
 * PatternModifyListener runs PatternValidator, which writes valid and errorMessage here; the
 * listener then sets the dialog status from them and stores the text with setPattern.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import jp.co.tellatro.hypas.sdk.ui.editor.JspSourceViewerFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*******************************************************************************
 * テンプレート編集用のダイアログ。
 ******************************************************************************/
public class TemplateEditorDialog extends StatusDialog {

	/**
	 * Fixed English texts for the title, labels and validation messages; PatternValidator copies
	 * the messages into errorMessage.
	 */
	public final String TITLE = "Edit Template";
	public final String NAME_LABEL = "Name:";
	public final String DESCRIPTION_LABEL = "Description:";
	public final String PATTERN_LABEL = "Pattern:";
	public final String HTML_TAGS_HINT = "HTML tags and texts can be entered into the Pattern.";
	public final String UNSUPPORTED_TAG_MESSAGE = "The tag is not supported.";
	public final String COMMENT_MESSAGE = "Comments cannot be used in the Pattern.";
	public final String NO_END_TAG_MESSAGE = "The tag has no end tag.";

	/**
	 * 各コンポーネント
	 */
	private Label nameLabel = null;
	private Label descriptionLabel = null;
	private Label patternLabel = null;
	private Text nameText = null;
	private Text descriptionText = null;
	private ISourceViewer patternViewer = null;
	/**
	 * Package-visible so PatternModifyListener can read the edited text; it is patternViewer's
	 * text widget and stays null until createDialogArea runs.
	 */
	StyledText patternText = null;

	/**
	 * テンプレートの各要素
	 */
	private String name = "Custom template"; //$NON-NLS-1$
	private String description = ""; //$NON-NLS-1$
	private String pattern = ""; //$NON-NLS-1$

	/**
	 * HTML のバリデーション用
	 */
	boolean valid = true;
	/**
	 * PatternValidator compares these keys against the messages the parser passes to handleError,
	 * some with startsWith and some with indexOf, so changing one changes which parser errors are
	 * recognised.
	 */
	String EXPECTED_TAGNAME_KEY = "expected.tagname"; //$NON-NLS-1$
	String UNSUPPORTED_KEY = "unsupported"; //$NON-NLS-1$
	String JAVASCRIPT_UNSUPPORTED_KEY = "javascript.unsupported"; //$NON-NLS-1$
	String EOF_SCRIPT_KEY = "eof.script"; //$NON-NLS-1$
	String COMMENT_KEY = "comment"; //$NON-NLS-1$
	String TAG_UNRECOGNIZED_KEY = "tag.unrecognized"; //$NON-NLS-1$
	String END_MISSING_KEY = "end.missing"; //$NON-NLS-1$
	String INVALID_MARKUP_KEY = "invalid.markup"; //$NON-NLS-1$

	/**
	 * バリデーション時のエラーメッセージ
	 */
	String errorMessage = ""; //$NON-NLS-1$

	/***************************************************************************
	 * 	コンストラクタ
	 * 	@param shell	親の shell
	 **************************************************************************/
    public TemplateEditorDialog(Shell shell) {
        super(shell);
    }

    /**
     * Lets the user resize the dialog; the pattern area absorbs the extra space because of its
     * fill and grab settings.
     */
    protected boolean isResizable() {
        return true;
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(TITLE);
    }

    protected Point getInitialSize() {
        // Fixes the first shell size at 700 by 400 pixels instead of the size computed from the
        // controls.
        return new Point(700, 400);
    }

    /***************************************************************************
     * ダイアログの領域を作成する。
	 * @param	parent	親のコンポーネント
	 * @return 作成したダイアログ領域
     **************************************************************************/
    protected Control createDialogArea(Composite parent) {
        // The superclass supplies the composite, and the modify listener is attached only after
        // createControls fills it, so the initial pattern text does not trigger validation.
        Composite composite = (Composite)super.createDialogArea(parent);

		// GUI を構成
    	createControls(composite);
		patternText.addModifyListener(new PatternModifyListener(this));
        return composite;
    }

	/***************************************************************************
	 * GUIを構成する。
	 * @param composite
	 **************************************************************************/
    private void createControls(Composite composite) {

		// 名前テキストの GridData
		GridData nameTextData = new GridData();
		nameTextData.widthHint = 200;
		nameTextData.horizontalSpan = 4;

		// 説明テキストの GridData
		GridData descriptionTextData = new GridData();
		descriptionTextData.horizontalAlignment = GridData.FILL;
		descriptionTextData.horizontalSpan = 4;

		// パターンテキストラベルの GridData
		GridData patternLabelData = new GridData();
		patternLabelData.verticalAlignment = GridData.BEGINNING;

		// パターンテキストの GridData
		GridData patternTextData = new GridData();
		patternTextData.widthHint = 500;
		patternTextData.horizontalSpan = 4;
		// The pattern area fills and grabs space in both directions, so it is the part that grows
		// when the dialog is resized; 500 by 200 are only size hints.
		patternTextData.heightHint = 200;
		patternTextData.horizontalAlignment = GridData.FILL;
		patternTextData.grabExcessVerticalSpace = true;
		patternTextData.verticalAlignment = GridData.FILL;
		patternTextData.grabExcessHorizontalSpace = true;

		// 配置のための GridLayout を生成
    	GridLayout gridLayout = new GridLayout();
		// Five columns: each label takes one and the widget beside it spans four, so every label
		// and widget pair fills one row.
		gridLayout.numColumns = 5;

		// 各コンポーネントを生成
        nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText(NAME_LABEL);

        nameText = new Text(composite, SWT.BORDER);
        nameText.setLayoutData(nameTextData);
        nameText.setText(name);
        // Name and description are disabled, so the dialog never changes them and their getters
        // return what the caller set.
        nameText.setEnabled(false);

        descriptionLabel = new Label(composite, SWT.NONE);
        descriptionLabel.setText(DESCRIPTION_LABEL);

        descriptionText = new Text(composite, SWT.BORDER);
        descriptionText.setLayoutData(descriptionTextData);
        descriptionText.setText(description);
        descriptionText.setEnabled(false);

        patternLabel = new Label(composite, SWT.NONE);
        patternLabel.setLayoutData(patternLabelData);
        patternLabel.setText(PATTERN_LABEL);

        patternViewer = (new JspSourceViewerFactory(composite))
        	.createStructuredViewer(JspSourceViewerFactory.contentType);
        // The pattern is edited through the viewer's StyledText, which PatternModifyListener reads
        // and listens to.
        patternText = patternViewer.getTextWidget();
		patternText.setLayoutData(patternTextData);
		patternText.setText(pattern);

		// コンポジットのレイアウトと大きさを設定
		composite.setLayout(gridLayout);
        composite.setSize(new Point(600, 300));
	}

	// 以下セッターとゲッター

	/***************************************************************************
	 * 編集するテンプレートの名前を設定する。
	 * @param	name		テンプレート名
	 **************************************************************************/
    public void setName(String name) { this.name = name; }

	/***************************************************************************
	 * 編集するテンプレートの説明を表すテキストを設定する。
	 * @param	description	説明のテキスト
	 **************************************************************************/
    public void setDescription(String description) { this.description = description; }

	/***************************************************************************
	 * 編集するテンプレートのパターンを設定する。
	 * @param pattern	パターンのテキスト
	 **************************************************************************/
    public void setPattern(String pattern) { this.pattern = pattern; }

    /**
     * The getters return fields, not widget text: the pattern is the last text stored by
     * PatternModifyListener, or the value passed to setPattern if no edit was made.
     */
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPattern() { return pattern; }

	/**
	 * Lets the pattern listener update the status.
	 */
	@Override
	protected void updateStatus(IStatus status) {
		// Redeclared in this package so PatternModifyListener, which is not a subclass, may call
		// it; StatusDialog then shows the message and disables OK for an error status.
		super.updateStatus(status);
	}
}
