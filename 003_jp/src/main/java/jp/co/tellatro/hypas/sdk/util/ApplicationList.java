/*
 * Holds one registered application as an activation key and a comment. Both can be replaced
 * through the setters, and neither is checked.
 */
package jp.co.tellatro.hypas.sdk.util;

/**
 * 宛先MFPに登録されたアプリケーション（アクティベーションキーとコメント）
 */
public class ApplicationList {

	private String activationKey;
	private String comment;

	public ApplicationList(String activationKey, String comment) {
		this.activationKey = activationKey;
		this.comment = comment;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
