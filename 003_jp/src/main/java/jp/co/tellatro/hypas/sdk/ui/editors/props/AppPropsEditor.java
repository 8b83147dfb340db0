/*
 * Multi-page form editor for a project's property files. When opened on common.properties or
 * delete.lst directly under the project, it builds one form page plus text pages for
 * common.properties, delete.lst and WEB-INF/web.xml, creating missing files first. Any other file
 * gets a single raw text page. The form and the text documents are kept in step in both
 * directions. pageChange pulls document text into the form when the form page is shown.
 * editorDirtyStateChanged pushes dirty form sections back into the documents. init must run before
 * addPages because it sets inputFile and project.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;
import jp.co.tellatro.hypas.sdk.util.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This class is HYPAS Properties Editor class.
 *  
 */
public class AppPropsEditor extends FormEditor {

	/**
	 * Editor id.
	 */
	protected static final String EDITOR_ID = "jp.co.tellatro.hypas.sdk.ui.editors.props.AppPropsEditor"; //$NON-NLS-1$
	
	/*
	 * IProject
	 */
	protected IProject project;
	
	/*
	 * Page
	 */
	AppPropsPage propsPage = null;

	// ファイルエディタ
	protected PropsEditor commonEditor = null;// ファイルエディタ
	/**
	 * These three text editors and propsPage are set only in form mode.
	 */
	protected PropsEditor deleteListEditor = null;// 削除リストエディタ
	protected PropsEditor webXmlEditor = null;// WebXmlエディタ
	/**
	 * Non-null only in raw-file mode, and pageChange uses that to tell the two modes apart.
	 */
	private PropsEditor fileEditor = null;// 生ファイルエディタ

	// 生ファイルエディタのinput
	private IFile inputFile = null;

	/**
	 * The method override it. 
	 *  
	 * @see org.eclipse.ui.forms.editor.FormEditor#setFocus()
	 */
	public void setFocus() {
		// Forwards focus to the form page so its edit fields receive input rather than only the
		// container.
		super.setFocus();

		// プロパティファイルを編集（ページの編集項目にフォーカスが移るように）
		if (propsPage != null) {
			propsPage.setFocus();
		}

	}

	/**
	 * Adds the pages.
	 *  
	 * The method override it. 
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
	 */
	protected void addPages() {

		// Compares only names: the parent folder's name against the project's name.
		boolean isProjectRoot = inputFile.getParent().getName().equals(
				project.getName());
		boolean isHyExtension = false;
		String fName = inputFile.getName();
		
		// 最後に作成したページの結果で成否を判定する
		boolean bSuccess;
		if (isProjectRoot
				&& (fName.equals("common.properties") || fName.equals("delete.lst"))) {
			this.setTitle(project.getName());
			try {
				propsPage = createPropsPage();
				bSuccess = true;
			} catch (PartInitException e) {
				e.printStackTrace();
				bSuccess = false;
			}
			try {
				// A missing file is produced by constructing the helper object, which is otherwise
				// unused. refreshLocal then makes the workspace see what was written to disk
				// before a text page is opened on it.
				IFile prop = project.getFile("common.properties");
				if( !prop.exists())
				{
					try
					{
						CommonProperties f =
							new CommonProperties(project);
						project.refreshLocal(IProject.DEPTH_INFINITE, null);
					} catch (CoreException e3)
					{
						e3.printStackTrace();
					} 
				}

				commonEditor = createEditorPage(prop);
				bSuccess = true;
			} catch (PartInitException e) {
				e.printStackTrace();
				bSuccess = false;
			}
			try {
				IFile delList = project.getFile("delete.lst");
				if( !delList.exists())
				{
					try
					{
						DeleteLstEditor d =
							new DeleteLstEditor(project);
						project.refreshLocal(IProject.DEPTH_INFINITE, null);
					} catch (CoreException e4)
					{
						e4.printStackTrace();
					} 
				}
				deleteListEditor = createEditorPage(delList);
				bSuccess = true;
			} catch (PartInitException e) {
				e.printStackTrace();
				bSuccess = false;
			}
			try {
				IFolder webInf = project.getFolder("WEB-INF");
				IFile webXml = webInf.getFile("web.xml");
				// Runs when either the WEB-INF folder or web.xml itself is missing.
				if( !webInf.exists() || !webXml.exists())
				{
					try
					{
						WebXmlManager w =
							new WebXmlManager(project);
						project.refreshLocal(IProject.DEPTH_INFINITE, null);
					} catch (CoreException e5)
					{
						e5.printStackTrace();
					} 
				}
				webXmlEditor = createEditorPage(webXml);
				bSuccess = true;
			} catch (PartInitException e) {
				e.printStackTrace();
				bSuccess = false;
			}
			
		} else {
			setTitle(inputFile.getName());
			try {
				
				fileEditor = createEditorPage(inputFile);
				// In raw mode the part name shows the file name and the title image is cleared.
				setPartName(inputFile.getName());
				setTitleImage(null);
				bSuccess = true;
			} catch (PartInitException e) {
				e.printStackTrace();
				bSuccess = false;
			}
		}

		
		if (!bSuccess) {
			// The error dialog depends only on whether the last page creation succeeded.
			MessageDialog.openError(getSite().getShell(),
					Messages.AppPropsEditor_0, 
					Messages.AppPropsEditor_1);
		}

	}

	
	  /** Creates the properties page. */
	private AppPropsPage createPropsPage() throws PartInitException {
		
		AppPropsPage p = new AppPropsPage(this, project);

		addPage(p);
		return p;
	}
	
	/**
	 * Creates an editor page.
	 * 
	 * @param input
	 *            Input the file of the page.
	 * 
	 * @return the created editor
	 */
	private PropsEditor createEditorPage(IFile input) throws PartInitException {
		// エディタ用のinputを作成
		FileEditorInput fei = new FileEditorInput(input);

		// ドキュメントプロバイダーを作成
		EditorStateListener dmProvider = new EditorStateListener(
				this, input);

		// エディターを作成
		PropsEditor textEditor = new PropsEditor(fei, dmProvider);
		
		// エディターをフォームに追加
		int idx = addPage(textEditor, fei);
		// The editor is told its own tab index so it can find its page later.
		textEditor.setPageIndex(idx);
		setPageText(idx, fei.getName());
		return textEditor;
	}

	/**
	 * 保存...プロパティページの情報をそれぞれのエディタに保存する
	 * @param moni
	 */
	public void doSave(IProgressMonitor moni) {
		
		// Text pages are saved before the form page, and only in form mode.
		if(propsPage != null)
		{
			if(commonEditor != null){
				commonEditor.doSave(moni);
			}
			if(deleteListEditor != null){
				deleteListEditor.doSave(moni);
			}
			if(webXmlEditor != null){
				webXmlEditor.doSave(moni);
			}
			propsPage.doSave(moni);
		}
		if(fileEditor != null){
			fileEditor.doSave(moni);
		}
		
		// If anything is still dirty after saving, pending form edits are pushed into the text
		// documents.
		if (this.isDirty()) {
			editorDirtyStateChanged();
		}
		// Section flags are cleared after the save so the next dirty-state change does not push
		// the same edits again.
		if(propsPage != null){
			if (propsPage.isDirty()) {		
				// Refresh handling
				if(propsPage.appSection.isDirty()){
					propsPage.appSection.setCommonDirty(false);
					propsPage.appSection.setAppDirty(false);
				}
				if (propsPage.commonSection.isDirty()){
					propsPage.commonSection.setDirty(false);
				}
			}
		}
		try {
			// Refreshes the workspace so files written during the save are visible to other views.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not save as.
	 */
	public void doSaveAs() {
		// saveAsはサポートしない
	}

	/**
	 * Returns whether the "save as" operation is supported by this editor. Save
	 * As is not allowed by this editor.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	// IEditorPart interface
	
	/**
	 * Inits the specified page editor.
	 * 
	 * @param site
	 * 		IEditorSite
	 * @param input
	 * 		Specified page editor
	 * 
	 * The method override it. 
	 * 
	 * @see org.eclipse.ui.part.MultiPageEditorPart#init
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		// The input is cast to FileEditorInput, so any other input kind throws ClassCastException
		// here.
		super.init(site, input);
		// 生ファイル用のファイル
		inputFile = ((FileEditorInput) input).getFile();
		// 使用するプロジェクト
		project = inputFile.getProject();
	}

	// FormEditor
	
	/** 
	 * Page changes the specified page.
	 * 
	 * @param newPageIndex
	 * 		idx
	 *  
	 * The method override it. 
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#pageChange
	 * */
	protected void pageChange(int newPageIndex) {

		super.pageChange(newPageIndex);

		// The raw-file mode has no form to refill or validate.
		if (fileEditor != null) {
			// 生ファイルエディタの場合はコンボボックスがない
			return;
		}

		if (propsPage != null) {
			// Documents are pulled into the form only when the form page becomes active.
			// Validation, however, runs after every page change in form mode.
			if (newPageIndex == propsPage.getIndex()) {
				// 各ファイルから読み込む
								
				if (propsPage.appSection != null && commonEditor != null) {
					// common.properties
					pullCommonToPage();
				}
				// Both common.properties and web.xml feed appSection, which uses separate flags
				// for each: app for common.properties and common for web.xml.
				if (propsPage.appSection != null && webXmlEditor != null) {
					// web.xml
					pullWebXmlToPage();
				}
				
				if (propsPage.commonSection != null && deleteListEditor != null) {
					// delete.lst
					pullDeleteListToPage();
				}
			}
			// 全設定項目の妥当性検証
			propsPage.validateAll();
		}

	}
	
	// EditorPart
	
	/** 
	 * The method override it. 
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#editorDirtyStateChanged
	 * */
	public void editorDirtyStateChanged() {

		// Maps each dirty flag to the document it owns. appSection's app flag goes to
		// common.properties, commonSection's flag to delete.lst, and appSection's common flag to
		// web.xml. Each push clears its flag afterwards.
		super.editorDirtyStateChanged();
		if(commonEditor != null){
			if (propsPage.appSection.isAppDirty()) {
				pushPageToCommon();
			}
		}

		if(deleteListEditor != null){
			if (propsPage.commonSection.isDirty()) {
				pushPageToDeleteList();
			}
		}
		
		if(webXmlEditor != null){
			if (propsPage.appSection.isCommonDirty()) {
				pushPageToWebXml();
			}
		}	
		
	}
	
	/**
	 * 設定画面からcommonプロパティファイルに保存
	 */
	private void pushPageToCommon() {

		// 編集文字列を取得
		String propText = commonEditor.getDocumentProvider().getDocument(
				commonEditor.getEditorInput()).get();

		// 設定画面で設定された情報でプロパティ文字列を更新
		propText = propsPage.appSection.toPropertiesText(propText);

		// 設定ファイルに反映
		commonEditor.getDocumentProvider().getDocument(
				commonEditor.getEditorInput()).set(propText);
		
		// 更新フラグ除去
		propsPage.appSection.setAppDirty(false);
	}

	/**
	 * 設定画面からdelete.lstに保存
	 */
	private void pushPageToDeleteList() {

		// 設定画面からdelete.lstを取得
		String deleteList = propsPage.commonSection.getContent();
		// ファイルエディタに反映
		deleteListEditor.getDocumentProvider().getDocument(
				deleteListEditor.getEditorInput()).set(deleteList);
		
		// 更新フラグ除去
		propsPage.commonSection.setDirty(false);
		
	}

	/**
	 * 設定画面からweb.xmlに保存
	 */
	private void pushPageToWebXml() {
		
		// contextPathを取得
		String contextPath = propsPage.appSection.getAppPrefix();

		// 編集文字列を取得
		String str = webXmlEditor.getDocumentProvider().getDocument(
						webXmlEditor.getEditorInput()).get();
		// Parses the current web.xml text. setContextPath returns the whole text with the context
		// path replaced, which is then written back into the document.
		WebAppContextXml xml = new WebAppContextXml(str);
		
		str = xml.setContextPath(contextPath);
		// 編集文字列にcontextPathを設定
		webXmlEditor.getDocumentProvider().getDocument( webXmlEditor.getEditorInput()).set(str);
		// 更新フラグ除去
		propsPage.appSection.setCommonDirty(false);
	}


	
	/**
	 * common.propertiesから設定画面に読み込む
	 */
	final void pullCommonToPage() {
					
		// 編集文字列を取得
		String propText = commonEditor.getDocumentProvider().getDocument(
				commonEditor.getEditorInput()).get();

		// After the properties are parsed into the section, the widgets are redrawn, and the app
		// flag is cleared so the text just read is not pushed straight back.
		propsPage.appSection.fromPropertiesText(propText);
		propsPage.appSection.refreshWidgets();

		// 更新フラグ除去
		propsPage.appSection.setAppDirty(false);
	}

	/**
	 * web.xmlから設定画面に読み込む
	 */
	private void pullWebXmlToPage() {	
		// 編集文字列を取得
		String str = webXmlEditor.getDocumentProvider().getDocument(webXmlEditor.getEditorInput()).get();
		WebAppContextXml xml = new WebAppContextXml(str);

		String contextPath = xml.getContextPath();
		
		// Only the context path is taken from web.xml; the rest of that file never reaches the
		// form.
		propsPage.appSection.setAppPrefix(contextPath);
		propsPage.appSection.refreshWidgets();
		// 更新フラグ除去
		propsPage.appSection.setCommonDirty(false);
	}

	/**
	 * web.xmlのcontextPathを取得する
	 * @return text
	 */
	final String getWebXmlText() {
		// 編集文字列を取得
		String str = webXmlEditor.getDocumentProvider().getDocument(webXmlEditor.getEditorInput()).get();
		WebAppContextXml xml = new WebAppContextXml(str);
		return xml.getContextPath();
	}
	
	/**
	 * delete.lstから設定画面に読み込む
	 */
	final void pullDeleteListToPage() {
		
		// 削除リストファイル文字列を取得
		String deleteList = deleteListEditor.getDocumentProvider().getDocument(
				deleteListEditor.getEditorInput()).get();
		// setContent keeps the previous selection when it is still within range. The dirty flag is
		// cleared because the list now matches the document.
		propsPage.commonSection.setContent(deleteList);
		// 更新フラグ除去
		propsPage.commonSection.setDirty(false);
	}
	/**
	 * 各エディタを破棄してエディタを閉じる
	 */
	final void disposeAndClose() {

		
		// Disposes each text editor that exists before closing. close(false) closes without asking
		// to save.
		if(commonEditor != null){
			commonEditor.dispose();
		}
		if(deleteListEditor != null){
			deleteListEditor.dispose();
		}
		if(webXmlEditor != null){
			webXmlEditor.dispose();
		}
		if(fileEditor != null){
			fileEditor.dispose();
		}
		super.close(false);
	}
	
}
