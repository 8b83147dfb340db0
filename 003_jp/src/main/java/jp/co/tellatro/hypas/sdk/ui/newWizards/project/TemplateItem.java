/*
 * Mutable holder that pairs a wizard node with a name and a description. When a row is chosen,
 * TemplateSelectionListener passes the node to the page and shows the description.
 */
package jp.co.tellatro.hypas.sdk.ui.newWizards.project;

// プロジェクトテンプレートのリスト要素を表すクラス
public class TemplateItem {
	private AbstractWizardNode node;
	private String name;
	private String description;

	/**
	 * コンストラクタ。<br>
	 * <p>
	 * AbstractWizardNode・プロジェクト名称・プロジェクト説明を設定する。
	 * </p>
	 *
	 * @param node
	 * @param name
	 * @param description
	 */
	public TemplateItem(AbstractWizardNode node, String name, String description) {
		// TemplateSelectionPage passes FullScreenWizard.wizardDescription as the name and
		// wizardSummary as the description.
		this.node = node;
		this.name = name;
		this.description = description;
	}

	public AbstractWizardNode getNode() {
		return node;
	}
	public void setNode(AbstractWizardNode node) {
		this.node = node;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
