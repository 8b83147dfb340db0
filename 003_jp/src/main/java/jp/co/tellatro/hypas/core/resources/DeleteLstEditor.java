/*
 * Reads and writes delete.lst in the project root as UTF-8 text, creating it empty when the
 * workspace does not show it. Every public method checks existence through the workspace IFile
 * first; createDeleteLst creates the file with java.io, then refreshes the workspace so later
 * checks see it.
 */
package jp.co.tellatro.hypas.core.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * delete.lstの編集を行う。
 */
public class DeleteLstEditor {	
		
	public static final String DELETELST_NAME = "delete.lst";							
	private static final String pathSeparator = "/";
		
	private IProject project;
	
	//デフォルトdelete.lst（空文字列の状態）
	private String defaultContent = "";	

	/**
	 * コンストラクタ
	 */
	public DeleteLstEditor(IProject project){
		this.project = project;
		if(!project.getFile(DELETELST_NAME).exists()){
			createDeleteLst();
		}
	}
		
	
	/**
	 * ファイルに書き込む。
	 */	
	public void setDeleteLst(String value){
		FileOutputStream fos;
		try {
			if(!project.getFile(DELETELST_NAME).exists()){
				createDeleteLst();
			}
			// Overwrites the whole file with value; errors are printed, not thrown.
			fos = new FileOutputStream(project.getFile(DELETELST_NAME).getLocation().toFile());
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			osw.write(value);
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
	/**
	 * ファイルから読込む。
	 */
	public String getDeleteLst(){
		String returnValue = "";
		FileInputStream fis;
 
		try {
			if(!project.getFile(DELETELST_NAME).exists()){
				createDeleteLst();
			}
			fis = new FileInputStream(project.getFile(DELETELST_NAME).getLocation().toFile());
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");	
			ArrayList<Integer> arrList = new ArrayList<Integer>();
			int oneChar;
			while((oneChar=isr.read()) != -1){
				arrList.add(Integer.valueOf(oneChar));
			}
			isr.close();
			//１つの大きな配列に結合し、１つのStringとして返す。
			char[] charArr = new char[arrList.size()];
			for(int i=0;i<arrList.size();i++){
				charArr[i] = (char) arrList.get(i).intValue(); 
			}
			returnValue = new String(charArr);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns an empty string when the file cannot be read.
		return returnValue;
	}
	/**
	 * ファイルの作成を行う。
	 */
	public void createDeleteLst(){
		//ファイルの作成を行う。
		File file = new File(project.getLocation().toString() + DeleteLstEditor.pathSeparator + DeleteLstEditor.DELETELST_NAME);
		try{
			// Only a file that did not exist yet is initialized, so an existing delete.lst keeps
			// its content.
			if(file.createNewFile()){
				// setDeleteLst checks the workspace, which has not been refreshed yet, and calls
				// back here; createNewFile then returns false, so the nested call does nothing.
				setDeleteLst(defaultContent);
				IFile deleteLstFile = project.getFile(DeleteLstEditor.DELETELST_NAME);
				// The refresh lets the workspace see the file made with java.io so that its
				// charset can be set to UTF-8.
				deleteLstFile.refreshLocal(IResource.DEPTH_INFINITE, null);

				if(deleteLstFile.exists()){
					deleteLstFile.setCharset("UTF-8",null);
				}
			}
		} catch(IOException i){
			i.printStackTrace();
		} catch (CoreException c){
			c.printStackTrace();
		}
	}
				
}
