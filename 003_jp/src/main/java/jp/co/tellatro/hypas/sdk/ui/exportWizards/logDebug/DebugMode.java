/*
 * Three debug actions: keep logging, start debugging, stop debugging.
 */
package jp.co.tellatro.hypas.sdk.ui.exportWizards.logDebug;

/**
 * デバッグ動作（ログ取得を続ける、デバッグ開始、デバッグ終了）
 */
public enum DebugMode {
	Continue, DebugOn, DebugOff
}
