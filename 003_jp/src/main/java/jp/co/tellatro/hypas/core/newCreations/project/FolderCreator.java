/*
 * Creates the web content folder tree inside a project, WebContents with css, img and js under it,
 * through ProjectFileHelper.
 */
package jp.co.tellatro.hypas.core.newCreations.project;

import java.io.File;

import jp.co.tellatro.hypas.core.util.ProjectFileHelper;

import org.eclipse.core.resources.IProject;

/**
 * newCreationsで作成したフォルダクラス
 */
public class FolderCreator{
	/**
	 * WebContents
	 */
	public static final String WEB_CONTENTS = "WebContents";
	/**
	 * css
	 */
	public static final String CSS_FOLDER = "css";
	/**
	 * img
	 */
	public static final String IMG_FOLDER = "img";
	/**
	 * js
	 */
	public static final String JS_FOLDER = "js";
	/**
	 * css
	 */
	public static final String CSS = new StringBuilder(WEB_CONTENTS).append(File.separator).append(CSS_FOLDER).toString();
	/**
	 * img
	 */
	public static final String IMG = new StringBuilder(WEB_CONTENTS).append(File.separator).append(IMG_FOLDER).toString();
	/**
	 * js
	 */
	public static final String JS = new StringBuilder(WEB_CONTENTS).append(File.separator).append(JS_FOLDER).toString();
	
	
	private IProject project = null;
	
	/**
	 * コンストラクタ
	 * @param project
	 */
	public FolderCreator(IProject project){
		this.project = project;
	}
	
	/**
	 * フォルダを作成する
	 */
	public void execute(){
		// The parent comes first, before its three subfolders; the subfolder paths are joined with
		// File.separator, which gives WebContents/css on Unix-like systems.
		String[] folders = new String[]{ WEB_CONTENTS, CSS, IMG, JS };
		for(int i = 0; i < folders.length; i++){
			// A new helper is made for each folder, and all of them are bound to the same project.
			new ProjectFileHelper(this.project).createFolder(folders[i]);
		}
		return;
	}	
}
