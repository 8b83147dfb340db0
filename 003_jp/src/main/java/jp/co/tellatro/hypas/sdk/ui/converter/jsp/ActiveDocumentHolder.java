/*
 * Resolves the file shown in the workbench's active editor to a workspace file, obtains that
 * file's structured model for editing and keeps the model's DOM document. The constructor does the
 * lookup once and getDocument returns the result. releaseModel must be called afterwards to give
 * back the edit reference taken on the model. When there is no active window, page or editor, or a
 * step throws, the document is null.
 */
package jp.co.tellatro.hypas.sdk.ui.converter.jsp;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Document;

/**
 * アクティブドキュメントを処理する
 * 
 */
public class ActiveDocumentHolder 
{
	// ドキュメント用とモデル用
	private Document document = null;
	/**
	 * Set only by a successful getModelForEdit call; releaseModel skips the release while it is
	 * still null.
	 */
	private IStructuredModel model = null;

	/**
	 * コンストラクタ
	 */
	public ActiveDocumentHolder() {
		// アクティブ・ドキュメント・ファイルをロードする
		this.document = loadActiveDocument();
	}

	/**
	 * アクティブ・ドキュメント・ファイルをロードする
	 * 
	 * @return Document
	 */
	public Document loadActiveDocument() {
		IDOMDocument result = null;
		try {
			// The editor tooltip is split at its first slash: the text before it is the project
			// name, and the rest, slash included, is the path inside the project. For example,
			// "web/pages/a.jsp" gives project "web" and file "/pages/a.jsp". A tooltip with no
			// slash makes substring throw, and the catch then leaves the result null.
			String sep = "/"; //$NON-NLS-1$

			// アクティブなウィンドウを取得
			IWorkbenchWindow window = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			if (window == null) {
				return result;
			}

			// アクティブなページを取得
			IWorkbenchPage page = window.getActivePage();
			if (page == null) {
				return result;
			}

			// アクティブなエディタを取得
			IEditorPart editor = page.getActiveEditor();
			if (editor == null) {
				return result;
			}

			// エディタ入力からのプロジェクト名とファイル名の取得
			String input = editor.getTitleToolTip();

			// プロジェクト名の取得
			String projN = input.substring(0, input.indexOf(sep));
			// プロジェクト名以降のファイルパスを取得する
			String fileN = input.substring(input.indexOf(sep));

			// エディタのファイルを取得する
			IFile file = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projN).getFile(fileN);

			// IFile内のStructuredModelの有効化とDocument設定
			this.model = StructuredModelManager.getModelManager().getModelForEdit(file);
			// getModelForEdit takes an edit reference that releaseModel gives back. If this cast
			// fails, the model field is already set, so releaseModel still releases it even though
			// the document stays null.
			result = ((IDOMModel) this.model).getDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * ドキュメントを返却する
	 * 
	 * @return Document 
	 */
	public Document getDocument() {
		return this.document;
	}

	/**
	 * IStructuredModelを解放する
	 */
	public void releaseModel() {
		// モデルを取得できなかった場合は解放しない
		if (this.model != null) {
			// The field is not cleared here, so each call releases one more edit reference.
			this.model.releaseFromEdit();
		}
	}
}
