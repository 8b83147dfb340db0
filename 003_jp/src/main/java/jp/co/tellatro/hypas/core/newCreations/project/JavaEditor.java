/*
 * Rewrites a generated Activator source file in place so that its package, class name, plugin ID
 * and MapService import match the project. convertJava splits the given activator name into
 * package and class and derives the path src/<package folders>/<class>.java under the project. It
 * then calls replaceLines once for each marker text from the template. Each call reads the whole
 * file, substitutes the marker on every line and writes the file back, so the file must already
 * exist, and it is rewritten seven times.
 */
package jp.co.tellatro.hypas.core.newCreations.project;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import jp.co.tellatro.hypas.core.util.common.CharactorConverter;

import org.eclipse.core.resources.IProject;

/**
 * 　Activatorを処理するクラス
 */


public class JavaEditor {

	/**
	 * プロジェクトのsrcフォルダ名
	 */
	private final String sourceFolderName = "src";

	/**
	 * テンプレートフォルダのパッケージ作成に使用するキー名
	 */
	private final String packageDeclaration = "package;";

	/**
	 * テンプレートフォルダのPLUGIN_IDクラス作成に使用するキー名
	 */
	private final String pluginIdDeclaration = "PLUGIN_ID;";

	/**
	 * テンプレートフォルダのimport文MapServiceクラス作成に使用するキー名
	 */
	private final String importDeclaration = "import MapService;";

	/**
	 * テンプレートフォルダのActivatorクラス作成に使用するキー名
	 */
	private final String activatorClassDeclaration = "public class HyPASActivator implements BundleActivator";

	/**
	 * テンプレートフォルダのActivatorクラス作成に使用するキー名
	 */
	private final String pluginFieldDeclaration = "private static HyPASActivator plugin;";

	/**
	 * テンプレートフォルダのActivatorクラス作成に使用するキー名
	 */
	private final String activatorConstructorPrefix = "public HyPASActivator";

	/**
	 * テンプレートフォルダのActivatorクラス作成に使用するキー名
	 */
	private final String getDefaultMethodPrefix = "public static HyPASActivator getDefault";

	/**
	 * テンプレートフォルダのクラス作成に使用するキー名
	 */
	private final String pathSeparator = "/";
	
	/**
	 * Project whose location and name drive the file path and the PLUGIN_ID value.
	 */
	private IProject project = null;

	public JavaEditor(IProject project) {
		this.project = project;
	}
	
	/**
	 * .java変換処理
	 */
	public void convertJava(String activatorName){

		// プロジェクトパスの取得
		String projectPath = project.getLocation().toString();
		//テンプレートフォルダに記載されたパッケージ名の取得
		String packageString = "";

		//パッケージ名
		String packageName = "";
		//Activatorクラス名
		String activatorClass = "";
		// Splits at the last dot: "com.example.MyActivator" gives package "com.example" and class
		// "MyActivator"; a name without a dot leaves the package empty and uses the whole name as
		// the class.
		int dotIndex = activatorName.lastIndexOf(".");
		if(dotIndex > -1) {
			//パッケージ名の取得
			packageName = activatorName.substring(0, dotIndex);
			//Activatorクラス名の取得
			activatorClass = activatorName.substring(dotIndex + 1, activatorName.length());
		} else {
			//パッケージ指定無
			activatorClass = activatorName;
		}

		//作成対象ファイル名
		String javaFileName = "";
		//テンプレートファイル名
		String templateJavaFileName = "";

		//テンプレートのパスを合成
		String javaFilePath = "";
		if(packageName.length() > 0) {
			// Each dot becomes a slash, so the example gives
			// <project>/src/com/example/MyActivator.java.
			String filePath = packageName.replaceAll("\\.", pathSeparator);
			javaFilePath = projectPath + pathSeparator +
						sourceFolderName + pathSeparator +
						filePath + pathSeparator +
						activatorClass + ".java";
		} else {
			javaFilePath = projectPath + pathSeparator +
						sourceFolderName + pathSeparator +
						activatorClass + ".java";
		}

		//プロジェクト名の取得(文字の変換)
		String projectName = project.getName();
		CharactorConverter converter = new CharactorConverter();
		// The PLUGIN_ID value is the project name passed through CharactorConverter with "_", the
		// same conversion ProjectCreation uses for the context path.
		String pluginId = converter.convertCharactorForProject(projectName, "_");
		//テンプレートのActivatorファイルのPLUGIN_IDを記載した行を置換
		replaceLines(javaFilePath, pluginIdDeclaration, 
						new StringBuilder("public static final String PLUGIN_ID = \"")
						.append(pluginId).append("\";")
						.toString());

		//テンプレートのActivatorファイルのキーワードを記載した行を置換(パッケージ名が指定されていない場合は空にする)
		String packageDecl = "";
		if(packageName.length() > 0) {
			packageDecl = new StringBuilder("package ").append(packageName).append(";").toString();
		}
		// With no package the marker is replaced by an empty string, which leaves a blank line
		// where the package line was.
		replaceLines(javaFilePath, packageDeclaration, packageDecl);
		replaceLines(javaFilePath, importDeclaration, "import jsp.urlmap.MapService;");
		replaceLines(javaFilePath, activatorClassDeclaration,
						new StringBuilder("public class ")
						.append(activatorClass)
						.append(" implements BundleActivator")
						.toString());
		replaceLines(javaFilePath, pluginFieldDeclaration,
						new StringBuilder("private static ")
						.append(activatorClass)
						.append(" plugin;")
						.toString());
		// Only the matched prefix is replaced, so the rest of the line, such as the parameter
		// list, stays; the class and field markers never contain this prefix, so the earlier
		// passes do not interfere.
		replaceLines(javaFilePath, activatorConstructorPrefix,
						new StringBuilder("public ")
						.append(activatorClass)
						.toString());
		replaceLines(javaFilePath, getDefaultMethodPrefix,
						new StringBuilder("public static ")
						.append(activatorClass)
						.append(" getDefault")
						.toString());
	}

	/**
	 * @param filePath 対象ファイルパス
	 * @param pattern	置換前の文字列
	 * @param replace	置換後の文字列
	 */
	private void replaceLines(String filePath, String pattern, String replace) {
		// Reads every line, applies String.replaceAll to each, then overwrites the file with the
		// results. The pattern is a regular expression and the replacement treats $ and backslash
		// specially; println ends every line, the last included, with the platform line separator.
		PrintWriter writer = null;
		try {
			String line[] = null;
			line = readLines(filePath);
			for(int i = 0; i < line.length; i++) {
				line[i] = line[i].replaceAll(pattern, replace);
			}
			// FileWriter truncates the file only at this point, after all lines are held in
			// memory.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(filePath)));
			for(int i = 0; i < line.length; i++) {
				writer.println(line[i]);
			}
		} catch(IOException e) {
			// The IOException propagates unchanged even though the method declares none.
			throw JavaEditor.<RuntimeException>sneakyThrow(e);
		} finally {
			if(writer != null) {
				writer.close();
			}
		}
	}

	private String[] readLines(String filePath) throws IOException {
		BufferedReader in = null;
		in = new BufferedReader(new FileReader(filePath));
		String line = null;
		// 5000 is only the starting capacity; longer files make the list grow.
		ArrayList<String> buffer = new ArrayList<String>(5000);
		while((line = in.readLine()) != null) {
			buffer.add(line);
		}
		String rval[] = new String[buffer.size()];
		buffer.toArray(rval);
		in.close();
		return rval;
	}

	/**
	 * 検査例外をそのまま呼び出し元へ送出する
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the checked exception is thrown as it is; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}
}
