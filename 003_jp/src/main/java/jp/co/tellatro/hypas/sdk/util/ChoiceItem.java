/*
 * A mutable row of a checkable list: whether it is checked, the text shown, and the value it
 * stands for. It has plain accessors and performs no validation.
 */
package jp.co.tellatro.hypas.sdk.util;

/**
 * チェック可能な一覧の項目（選択状態、表示名、値）
 */
public class ChoiceItem {

	private boolean selected;
	private String label;
	private String value;

	public ChoiceItem(boolean selected, String label, String value) {
		this.selected = selected;
		this.label = label;
		this.value = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
