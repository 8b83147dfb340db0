/*
 * Merges two entries from a template properties file shipped inside the plugin into a project's
 * build.properties, and keeps the user's other entries. convertBuildProperties finds the plugin's
 * install folder and loads resources/ingredient_buildprop from it. It then loads the project's
 * build.properties, overwrites the bin.includes and javacEncodingKey entries with the template's
 * values, and stores the file back to the same path. Any failure is only printed, and all three
 * streams are closed in the finally block.
 */
package jp.co.tellatro.hypas.core.newCreations.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import jp.co.tellatro.hypas.core.Activator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 * 　build.Propertiesを処理するクラス
 */


public class BuildPropEditor {

	/**
	 * build.propertiesのファイル名
	 */
	private final String buildPropertiesFileName = "build.properties";

	/**
	 * build.propertiesのbin.includesキー名
	 */
	private final String binIncludesKey = "bin.includes";

	/**
	 * build.propertiesのjavacDefaultEncodingキー名
	 */
	private final String javacEncodingKey = "javacDefaultEncoding..";
	
	/**
	 * Project whose root folder holds the build.properties to rewrite.
	 */
	private IProject project = null;
	
	public BuildPropEditor(IProject project) {
		this.project = project;
	}
	
	/**
	 * build.properties変換処理
	 */
	public void convertBuildProperties(){
		FileInputStream inputStream = null;
		FileInputStream file = null;
		FileOutputStream out = null;
		try{
			//プラグインを取得
			Bundle bundle = Activator.getDefault().getBundle();

			URL locEntry = bundle.getEntry("/");
			// The bundle root may be a bundle-internal URL; toFileURL turns it into a file: URL,
			// so getFile gives a real path to resolve the template against.
			locEntry = FileLocator.toFileURL(locEntry);
			File basicFile = new File(locEntry.getFile());
			File inputFile = new File(basicFile, "resources/ingredient_buildprop");
			// System properties act as defaults, so getProperty falls back to a system property of
			// the same name when the template lacks a key; store writes only the entries set on
			// the object itself.
			Properties newBuildProp = new Properties(System.getProperties());// テンプレートbuildrProperties
			inputStream = new FileInputStream(inputFile);
			newBuildProp.load(inputStream);

			//binIncludesキーのみを取得する
			String binIncludes = newBuildProp.getProperty(binIncludesKey);
			//javacDefaultEncodingキーのみを取得する
			String javacEncoding = newBuildProp.getProperty(javacEncodingKey);

			//ユーザの編集したのbuildPropertiesにテンプレートのbinInludesキー&javacDefaultEncodingを変換する
			Properties buildPropFile = new Properties(System.getProperties());// ユーザbuild.properties
			//ユーザのbuild.propertiesのパス取得
			String filePath = project.getLocation().toOSString() + File.separator + buildPropertiesFileName;
			// If the project has no build.properties, this throws before the output stream is
			// opened, so nothing is written.
			file = new FileInputStream(filePath);
			//ユーザのbuildPropertiesファイルをロードする
			buildPropFile.load(file);
			//ユーザのbuildPropertiesにbinIncludesキーのみを置き換える
			buildPropFile.setProperty(binIncludesKey, binIncludes);
			//ユーザのbuildPropertiesにjavacEncodingキーのみを置き換える
			buildPropFile.setProperty(javacEncodingKey, javacEncoding);
			//変換した後、書き込みする
			out = new FileOutputStream(filePath);
			// The file is rewritten from the loaded entries with the path as the header comment;
			// Properties.store adds a date line and keeps neither the original order nor the
			// original comments.
			buildPropFile.store(out, filePath);

		}catch(Exception e){
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try so that a failing close does not skip the
			// others; a stream that is still null was never opened.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Nothing to do.
				}
			}
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					// Nothing to do.
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// Nothing to do.
				}
			}
		}
	}

}
