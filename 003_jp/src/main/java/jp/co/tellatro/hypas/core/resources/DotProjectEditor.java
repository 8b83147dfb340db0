/*
 * Reads and changes the project description in .project: its natures, the fixed AplBuilder entry
 * in the build spec, and a version kept in the description comment as comma-separated key:value
 * pairs. Each change fetches the description, edits a copy of the array or the comment, and writes
 * it back with setDescription. parseComment turns the comment into a map; setSpecifiedVersion
 * rebuilds the comment from that map and getVersion reads the version key from it.
 */
package jp.co.tellatro.hypas.core.resources;

import java.util.HashMap;
import java.util.Set;

import jp.co.tellatro.hypas.core.util.PluginVersionUtil;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public class DotProjectEditor {
	
	private IProject project = null;
	
	private final String versionKey = "version";
	private final String keyValueSeparator = ":";
	private final String entrySeparator = ",";
	
	public DotProjectEditor(IProject project) {
		this.project = project;
	}
	
	public boolean hasNature() {
		return projectNatureExist("jp.co.tellatro.hypas.sdk.AplNature");		
	}

	public boolean hasBuilder() {
		return ProjectBuilderExist("jp.co.tellatro.hypas.sdk.AplBuilder");		
	}

	/**
	 * プロジェクトにネイチャーを追加する。
	 * @param natureID ネイチャーを追加するプロジェクトに追加するnatureID
	 */
	public void setProjectNature(String natureID) throws CoreException {
		
		IProjectDescription description = null;
		description = project.getDescription();
		
		String[] natures = description.getNatureIds();
		// Appends natureID after the existing natures without checking for it; projectNatureExist
		// can be called first where a repeat matters.
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length );
		newNatures[natures.length] = natureID;
		
		description.setNatureIds( newNatures);
		project.setDescription(description, null);
	}
	
	/**
	 * プロジェクトに引数で指定されたネイチャーがついているかをチェック。
	 * @param naturePluginID チェックするプラグインのID
	 * @return true:設定されている／false:設定されていない
	 */
	public boolean projectNatureExist(String naturePluginID){
		IProjectDescription description = null;
		try {
			description = project.getDescription();
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}

		// If getDescription failed, false has already been returned above.
		if(description.hasNature(naturePluginID)){
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * プロジェクトにビルダーを追加
	 */
	public void setProjectBuilder() {
		try{
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			
			// すでにBuilderが追加されていたら追加しない
			for(int i=0; i < commands.length ; i++){
				// Returns early when the builder is already in the build spec, so repeated calls
				// add it once.
				if(commands[i].getBuilderName().equals("jp.co.tellatro.hypas.sdk.AplBuilder")){
					return;
				}
			}
			
			ICommand[] newCommands = new ICommand[commands.length + 1];
			System.arraycopy(commands, 0, newCommands, 0, commands.length);
			ICommand command = desc.newCommand();
			command.setBuilderName("jp.co.tellatro.hypas.sdk.AplBuilder");
			// The new builder goes last, after any builders already in the spec.
			newCommands[newCommands.length - 1] = command;
			desc.setBuildSpec(newCommands);
			project.setDescription(desc, null);
		}catch(Exception e){	
			e.printStackTrace();
		}
	}

	/**
	 * プロジェクトからビルダーを削除
	 */
	public void removeProjectBuilder() {
		try{
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			
			for(int i=0; i< commands.length ; i++){
				if(commands[i].getBuilderName().equals("jp.co.tellatro.hypas.sdk.AplBuilder")){
					// Drops only the first match, e.g. with [A, B, C] and B at i=1 it copies A,
					// then C into index 1, giving [A, C].
					ICommand[] newCommands = new ICommand[commands.length - 1];
					System.arraycopy(commands, 0, newCommands, 0, i);
					System.arraycopy(commands, i + 1, newCommands, i, commands.length - i - 1);
					desc.setBuildSpec(newCommands);
					project.setDescription(desc, null);
					return;
				}
			}
		}catch(Exception e){	
			e.printStackTrace();
		}
	}

	/**
	 * プロジェクトに指定されたビルダーがついているかを調べる。
	 */
	public boolean ProjectBuilderExist(String builderName){
		boolean ret = false;
		try{
			IProjectDescription desc = project.getDescription();
			ICommand[] commands = desc.getBuildSpec();
			for(int i=0; i < commands.length ; i++){
				if(commands[i].getBuilderName().equals(builderName)){
					ret = true;
					return ret;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any failure reading the description counts as the builder being absent.
			ret = false;
		}
		return ret;		
	}	
	
	/**
	 * .projectに指定されたバージョンを設定する。
	 * @param specifiedSDKVersion バージョン
	 */
	public void setSpecifiedVersion(String specifiedSDKVersion) throws CoreException {
		IProjectDescription description = null;
		description = project.getDescription();
		HashMap map = parseComment(description.getComment());
		map.put(versionKey, specifiedSDKVersion);
		String comment = "";
		String value;
		// Entries come out in HashMap order, so other keys may be reordered, and comment text
		// without a colon is dropped.
		for (String key : (Set<String>) map.keySet()) {
			value = (String) map.get(key);
			comment += key + keyValueSeparator + value + entrySeparator;
		}
		// The map holds at least the version key, so comment is never empty and removing the
		// trailing comma is safe; e.g. version 2.0 alone gives version:2.0.
		description.setComment(comment.substring(0, comment.length() - 1));
		project.setDescription(description, null);
	}
	/**
	 * projectにバージョンを設定する。
	 */
	public void setSDKVersion(){
		try {
			String version = "";
			try {
				PluginVersionUtil esi = new PluginVersionUtil();
				version = esi.getPluginVersion("jp.co.tellatro.hypas.sdk");
				// An empty version from the first plugin ID falls back to the second; any
				// exception leaves the version empty.
				if(version.length() == 0){
					version = esi.getPluginVersion("jp.co.tellatro.sdk.KSFapplication");
				}	
			} catch (Exception _e) {
				version = "";
			}
			setSpecifiedVersion(version);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * .projectからversionを取得する。
	 * @return バージョン
	 */
	public String getVersion(){
		String version = null;
		IProjectDescription description = null;
		try {
			// Returns null for a closed project, a missing .project file or a failure reading the
			// description, and an empty string when no version key is present.
			if(!project.isOpen()){
				return null;
			}
			IFile dotProjectFile = project.getFile(".project");
			if(!dotProjectFile.exists()){
				return null;
			}
			description = project.getDescription();
			version = (String)parseComment(description.getComment()).get(versionKey);	
			if(version == null){
				version = "";
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * コメントを","と":"を目印に分解し、マップに格納して戻す
	 * @param comment .projectのコメント
	 * @return map .projectのコメントを分解したマップ
	 */
	private HashMap parseComment(String comment) {
		HashMap map = new HashMap();
		String[] splits = comment.split(entrySeparator);
		int index = -1;
		for (int i = 0 ; i < splits.length; i++) {
			// lastIndexOf makes everything before the last colon the key, e.g. a:b:c gives key a:b
			// and value c; index > 0 skips pieces with no colon or a colon first.
			index = splits[i].lastIndexOf(keyValueSeparator);
			if (index > 0) {
				map.put(splits[i].substring(0, index), splits[i].substring(index + 1, splits[i].length()));
			}
		}
		
		return map;
	}
	
}
