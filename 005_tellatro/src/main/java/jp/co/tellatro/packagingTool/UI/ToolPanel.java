package jp.co.tellatro.packagingTool.UI;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Base class for wizard pages. By default back, finish and next are disabled, proceeding is
 * allowed, and the page is required and skippable. Subclasses override these.
 */
public abstract class ToolPanel extends JPanel {

	private String panelName = null;

	/**
	 * BorderLayout lets subclasses place their content in regions.
	 */
	ToolPanel(String name) {
		super(new BorderLayout());
		this.panelName = name;
	}

	/**
	 * 前へ戻るボタンが有効かどうかを返す<br>
	 * 
	 * <p>
	 * デフォルトは無効とする
	 * </p>
	 * 
	 * @return true 前へ戻るボタンが有効な場合
	 */
	boolean canGoBack() {
		return false;
	}

	/**
	 * 完了ボタンが有効かどうかを返す<br>
	 * 
	 * <p>
	 * デフォルトは無効とする
	 * </p>
	 * 
	 * @return true 完了ボタンが有効な場合
	 */
	boolean canFinish() {
		return false;
	}

	/**
	 * 
	 * 次に進むボタンが有効かどうかを返す<br>
	 * 
	 * <p>
	 * デフォルトは無効とする
	 * </p>
	 * 
	 * @return true 次に進むボタンが有効な場合
	 */
	boolean canGoNext() {
		return false;
	}

	/**
	 * 「次に進む」処理を実行できるかどうかを返す<br>
	 * 
	 * <p>
	 * デフォルトは有効とする
	 * </p>
	 * 
	 * @return true 「次に進む」処理を実行できる場合
	 */
	boolean canProceed() {
		return true;
	}

	/**
	 * ページのタイトルを取得する<br>
	 * 
	 * <p>
	 * デフォルトはブランクとする
	 * </p>
	 * 
	 * @return ページのタイトル
	 */
	String getTitle() {
		return "";
	}

	/**
	 * ページのヘルプテキストを取得する
	 * 
	 * <p>
	 * デフォルトはブランクとする
	 * </p>
	 * 
	 * @return ページのヘルプ
	 */
	String getHelpText() {
		return "";
	}

	/**
	 * 本パレメータシートがオプションかどうかを返す
	 * 
	 * <p>
	 * デフォルトはfalseとする
	 * </p>
	 * 
	 * @return オプションの場合true
	 */
	boolean isOptional() {
		return false;
	}

	/**
	 * 次に進むボタンを押した際、内部にパラメータページが存在しない場合<br>
	 * ツールに設定された値でパラメータファイルを作成するかどうかを返す<br>
	 * 値をそのまま反映する場合にはtrueを返す
	 * 
	 * <p/>
	 * 
	 * @return boolean ツールに設定された値で作成する場合はtrue
	 */
	boolean isSkippable() {
		return true;
	}

	/**
	 * Returns the name given at construction, not a name set through setName.
	 */
	@Override
	public String getName() {
		return panelName;
	}
}
