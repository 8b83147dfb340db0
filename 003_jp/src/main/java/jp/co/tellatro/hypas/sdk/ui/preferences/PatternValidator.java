/*
 * Translates the Swing HTML parser's error and comment callbacks into the editor dialog's
 * validation state. Each recognised error key maps to one user-facing message, which is written to
 * dialog.errorMessage while dialog.valid is set to false. Two keys are deferred instead of
 * reported at once: a JavaScript-unsupported error and an end-of-file-in-script error are recorded
 * in the pending fields and settled by the next handleComment call. PatternModifyListener creates
 * a new validator for every parse, so pending state does not carry over between edits.
 */
package jp.co.tellatro.hypas.sdk.ui.preferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTMLEditorKit;

/*******************************************************************************
 * テンプレートのパターンを HTML としてパースした結果をバリデートする。
 * エラーがあれば TemplateEditorDialog#valid に false を、
 * TemplateEditorDialog#errorMessage にメッセージを設定する。
 ******************************************************************************/
public class PatternValidator extends HTMLEditorKit.ParserCallback {

	/**
	 * パターンを編集するダイアログのインスタンス
	 */
	private final TemplateEditorDialog dialog;

	/**
	 * iframe タグ名
	 */
	private String iframeTag = "iframe"; //$NON-NLS-1$

	/**
	 * iframe タグを含むエラーメッセージのパターン
	 */
	private String iframeTagPattern = new StringBuilder(".*\\s").append(iframeTag).append("\\s.*").toString(); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

	/**
	 * handleComment で参照するパース中の保留状態
	 */
	private String pendingJavascript = ""; //$NON-NLS-1$
	private String pendingEofScript = ""; //$NON-NLS-1$

	/***************************************************************************
	 * コンストラクタ
	 *
	 * @param dialog	パターンのダイアログ
	 **************************************************************************/
	public PatternValidator(TemplateEditorDialog dialog) {
		this.dialog = dialog;
	}

	/***************************************************************************
	 * パターンにコメントがあった場合のバリデータ。
	 *
	 * コメントはサポートしていないため、
	 * TemplateEditorDialog#valid に false が代入される。
	 *
	 * @param data コメントのキャラクタ列
	 * @param position コメントの位置
	 **************************************************************************/
	public void handleComment(char[] data, int position) {

		// A comment that arrives while a JavaScript-unsupported error is pending is tolerated. Any
		// other comment is an error, reported as a missing end tag if a script hit end of file,
		// and otherwise as a forbidden comment.
		if (!(pendingJavascript.equals(dialog.JAVASCRIPT_UNSUPPORTED_KEY))) {
			if (pendingEofScript.equals(dialog.EOF_SCRIPT_KEY)) {
				dialog.errorMessage = dialog.NO_END_TAG_MESSAGE;
				dialog.valid = false;
			} else {
				dialog.errorMessage = dialog.COMMENT_MESSAGE;
				dialog.valid = false;
			}
		}

		// 保留状態をクリア
		pendingJavascript = ""; //$NON-NLS-1$
		pendingEofScript = ""; //$NON-NLS-1$
	}

	/***************************************************************************
	 * パーサーがエラーになった時の処理。
	 * @param msg	エラーのメッセージ
	 * @param pos	エラーの位置
	 **************************************************************************/
	public void handleError(String msg, int pos) {

		// Keys are checked in this order and the first match wins. startsWith checks need the key
		// at the start of msg, while indexOf checks accept it anywhere, so a message that starts
		// with end.missing but contains comment is reported as a comment error.
		if (msg.startsWith(dialog.EXPECTED_TAGNAME_KEY) ||
			msg.startsWith(dialog.INVALID_MARKUP_KEY)) {
			dialog.errorMessage = dialog.HTML_TAGS_HINT;
			dialog.valid = false;
		} else if (msg.indexOf(dialog.COMMENT_KEY) != -1) {
			dialog.errorMessage = dialog.COMMENT_MESSAGE;
			dialog.valid = false;
		} else if (msg.startsWith(dialog.END_MISSING_KEY)) {
			dialog.errorMessage = dialog.NO_END_TAG_MESSAGE;
			dialog.valid = false;
		} else if (msg.indexOf(dialog.UNSUPPORTED_KEY) != -1) {
				// UNSUPPORTED_KEY is matched anywhere, so javascript.unsupported also arrives
				// here; it only sets the pending flag and leaves valid unchanged.
				if (!msg.startsWith(dialog.JAVASCRIPT_UNSUPPORTED_KEY)) {
					dialog.errorMessage = dialog.UNSUPPORTED_TAG_MESSAGE;
					dialog.valid = false;
				} else { // javascript対応
					pendingJavascript = dialog.JAVASCRIPT_UNSUPPORTED_KEY;
				}
		} else if (msg.startsWith(dialog.EOF_SCRIPT_KEY)) {
			// script の終端が無い場合は handleComment で判定する
			pendingEofScript = dialog.EOF_SCRIPT_KEY;
			// Clearing the JavaScript flag makes the next handleComment report NO_END_TAG_MESSAGE
			// instead of accepting the comment.
			pendingJavascript = ""; //$NON-NLS-1$
		} else if (msg.startsWith(dialog.TAG_UNRECOGNIZED_KEY)) {
			// iframe タグ以外の認識できないタグはエラーとする
	        Pattern pattern = Pattern.compile(iframeTagPattern);

		    Matcher matcher = pattern.matcher(msg);
		    // Unrecognized tags whose message names iframe pass silently; every other unknown tag
		    // gets the HTML tags hint.
		    if (!(matcher.matches()) ) {
				dialog.errorMessage = dialog.HTML_TAGS_HINT;
				dialog.valid = false;
		    }
		}
	}
}
