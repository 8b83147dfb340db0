/*
 * Three log modes: off, download the whole log, view it incrementally.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

/**
 * ログ取得方式（無効、ログ全体のダウンロード、ログの逐次参照）
 */
public enum LogType {
	disable, WholeLog, LogReference
}
