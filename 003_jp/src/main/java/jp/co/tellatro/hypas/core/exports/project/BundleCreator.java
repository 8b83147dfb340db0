/*
 * Builds a jar of an Eclipse plug-in project in an output directory, choosing its contents from
 * the project's build.properties. createBundle creates the directory and calls encodeBundle, which
 * reads the manifest's Bundle-ClassPath and gathers the files listed under bin.includes minus
 * those under bin.excludes, plus the files under output... It passes both lists to JarCreator.
 * While the jar is being written, the lib/jasper-runtime.jar entry is removed from
 * Bundle-ClassPath and then written back. The collect methods use the includedFiles and
 * excludedFiles fields as scratch lists for recursive directory walks, so each collect call
 * replaces the lists left by the one before.
 */
package jp.co.tellatro.hypas.core.exports.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.tellatro.hypas.core.util.ManifestEditor;

import org.eclipse.core.resources.IProject;

public class BundleCreator {

	private static final String BUILD_PROPERTIES_FILE = "build.properties";

	private static final String PLUGINS_DIR = "plugins";

	private static final String LIB_DIR = "lib";

	private static final String JASPER_RUNTIME_JAR = "jasper-runtime.jar";

	private static final String BUNDLE_CLASSPATH_KEY = "Bundle-ClassPath";

	private static final String BIN_INCLUDES_KEY = "bin.includes";

	private static final String BIN_EXCLUDES_KEY = "bin.excludes";

	private static final String OUTPUT_KEY = "output..";

	private static final String JAR_SUFFIX = ".jar";

	private IProject project = null;

	private String bundleName = "";

	private String outputDir = "";

	/**
	 * Scratch list that collectFiles appends to; collectBinFiles and collectOutputFiles each start
	 * it afresh, so its contents are only meaningful until the next collect call.
	 */
	private ArrayList includedFiles;

	/**
	 * Scratch list that collectExcludedFiles appends to; collectBinFiles starts it afresh on each
	 * call.
	 */
	private ArrayList excludedFiles;

	private static final String FILE_SEPARATOR = File.separator;

	/**
	 * コンストラクタ
	 * @param project
	 * @param bundleName
	 * @param baseDir
	 */
	protected BundleCreator(IProject project, String bundleName, String baseDir) {
		super();
		this.project = project;
		this.bundleName = bundleName;
		this.outputDir = baseDir;
	}

	/**
	 * Returns the jar's path on success and null on failure; the output directory is created first
	 * so the jar has somewhere to be written.
	 */
	protected String createBundle() {
		String bundlePath = "";
		boolean result = false;

		// 作成先ディレクトリを作成する。
		createDirectories(this.outputDir);

		// プロジェクトパス取得
		String projectPath = this.project.getLocation().toOSString();

		// メインプロジェクトを圧縮する。
		result = encodeBundle(this.bundleName, projectPath, this.outputDir);
		// For example, outputDir "C:\out" and bundleName "app" give "C:\out\app.jar" on Windows.
		if (result) {
			bundlePath = this.outputDir + this.FILE_SEPARATOR + this.bundleName
					+ JAR_SUFFIX;
		} else {
			bundlePath = null;
		}

		return bundlePath;
	}

	/**
	 * Unpacks distDir/plugins/pluginName into distDir/targetName; any exception is printed and
	 * reported as false.
	 */
	private boolean unzipPlugin(String targetName, String pluginName,
			String distDir) {
		boolean result = true;
		try {
			String jarFile = distDir + File.separator + PLUGINS_DIR
					+ File.separator + pluginName;
			InputStream input = new FileInputStream(jarFile);
			File output = new File(distDir + File.separator + targetName);
			JarCreator.unZipFile(input, output);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * The manifest read comes first: if it fails, the method returns false before creating distDir
	 * or collecting files.
	 */
	private boolean encodeBundle(String bundleName, String projectPath,
			String distDir) {
		boolean result = false;
		File distDirFile;
		String jasperJar = LIB_DIR + "/" + JASPER_RUNTIME_JAR;

		// マニフェストエディタを生成する。
		ManifestEditor manifestEditor = new ManifestEditor(this.project);

		// Bundle-ClassPathを取得する。
		ArrayList bundleAttribArray;
		try {
			bundleAttribArray = manifestEditor.getAttributeValues(BUNDLE_CLASSPATH_KEY);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		distDirFile = new File(distDir);
		if (!distDirFile.exists()) {
			distDirFile.mkdirs();
		}

		// jarに含むファイル、及びフォルダのリストを作成する。
		ArrayList includedFiles = collectBinFiles(projectPath);
		ArrayList outputFiles = collectOutputFiles(projectPath);
		// If no included file survives collection, the result is false and the manifest is left
		// untouched.
		if (includedFiles.size() > 0) {

			String[] binValue = new String[1];
			binValue[0] = "";
			// Bundleクラスパスからjasperライブラリを除外する。
			ArrayList buff = new ArrayList();
			// Every classpath entry except exactly "lib/jasper-runtime.jar" is kept in order, so
			// ["., "lib/jasper-runtime.jar", "lib/a.jar"] becomes [".", "lib/a.jar"].
			for (int i = 0; i < bundleAttribArray.size(); i++) {
				if (!((String) bundleAttribArray.get(i)).equals(jasperJar)) {
					buff.add((String) bundleAttribArray.get(i));
				}
			}
			String[] pluginOut = new String[buff.size()];
			for (int i = 0; i < buff.size(); i++) {
				pluginOut[i] = (String) buff.get(i);
			}
			// This manifest change lasts only while the jar is written; the finally block below
			// restores the original entries.
			manifestEditor.setAttributeValues(BUNDLE_CLASSPATH_KEY, pluginOut);

			// JarCreatorに出力先を指定し、jar化する
			JarCreator jarCreator = new JarCreator();
			jarCreator.setTailString(JAR_SUFFIX);
			// An IOException from encodeJar is replaced by a new IOException with a fixed message
			// and thrown through rethrow, so it reaches the caller even though the method declares
			// no checked exceptions.
			try {
				result = jarCreator.encodeJar(bundleName, projectPath,
						distDir, includedFiles, outputFiles);
			} catch (IOException e) {
				// 検査例外を宣言せずに呼び出し元へ送出する
				throw rethrow(new IOException("can not create bundle"));
			} finally {
				// Bundle-ClassPathを元に戻す。
				String[] setValue = new String[bundleAttribArray.size()];
				// The restore runs in finally, so the manifest gets its full Bundle-ClassPath back
				// whether encodeJar succeeds, returns false or throws.
				for (int i = 0; i < bundleAttribArray.size(); i++) {
					setValue[i] = (String) bundleAttribArray.get(i);
				}
				manifestEditor.setAttributeValues(BUNDLE_CLASSPATH_KEY, setValue);
			}
		} else {

			result = false;
		}

		return result;

	}

	/**
	 * Tokenises bin.includes and bin.excludes, walks each existing path, and returns the included
	 * files whose absolute paths match no excluded path.
	 */
	private ArrayList collectBinFiles(String projectPath) {
		File avaFile = null;
		ArrayList includes = new ArrayList();
		this.includedFiles = new ArrayList();
		this.excludedFiles = new ArrayList();

		// 入出力ストリーム定義
		FileInputStream inputStream = null;
		Properties properties = null;
		try {
			// ファイル入力ストリーム取得
			properties = new Properties();
			String buildPropertiesFilePath = projectPath + File.separator
					+ BUILD_PROPERTIES_FILE;
			inputStream = new FileInputStream(buildPropertiesFilePath);

			// プロパティファイルロード
			properties.load(inputStream);

			// binのインクルード、エクスクルードリストを取得する。
			String includeString = "";
			if (properties.getProperty(BIN_INCLUDES_KEY) != null) {
				includeString = properties.getProperty(BIN_INCLUDES_KEY);
			}
			String excludeString = "";
			if (properties.getProperty(BIN_EXCLUDES_KEY) != null) {
				excludeString = properties.getProperty(BIN_EXCLUDES_KEY);
			}
			ArrayList includeArray = new ArrayList();
			ArrayList excludeArray = new ArrayList();
			if (includeString.length() > 0) {
				// Values are split on both commas and backslashes, so "META-INF/,\\" followed by
				// "plugin.xml" gives ["META-INF/", "plugin.xml"].
				StringTokenizer st = new StringTokenizer(includeString, ",\\");
				while (st.hasMoreTokens()) {
					String buf = st.nextToken();
					if (buf.length() > 0) {
						includeArray.add(buf);
					}
				}
			}
			if (excludeString.length() > 0) {
				StringTokenizer st = new StringTokenizer(excludeString, ",\\");
				while (st.hasMoreTokens()) {
					String buf = st.nextToken();
					if (buf.length() > 0) {
						excludeArray.add(buf);
					}
				}
			}

			// インクルードファイルを取得
			for (int i = 0; i < includeArray.size(); i++) {
				avaFile = new File(projectPath + FILE_SEPARATOR + includeArray.get(i));
				if (avaFile.exists()) {
					// A "." entry is neither added nor walked, because walking it would pull in
					// the whole project.
					if (!includeArray.get(i).equals(".")) {
						this.includedFiles.add(avaFile);
					}
					if (!includeArray.get(i).equals(".")) {
						collectFiles(new File(projectPath + FILE_SEPARATOR + includeArray.get(i)));
					}
				}
			}
			// エクスクルードファイルを取得
			for (int i = 0; i < excludeArray.size(); i++) {
				avaFile = new File(projectPath + FILE_SEPARATOR + excludeArray.get(i));
				if (avaFile.exists()) {
					if (!excludeArray.get(i).equals(".")) {
						this.excludedFiles.add(avaFile);
					}
					// Only directories are walked for exclusion; an excluded plain file is matched
					// by its own path.
					if (new File(projectPath + FILE_SEPARATOR + excludeArray.get(i)).isDirectory()) {
						collectExcludedFiles(new File(projectPath
								+ FILE_SEPARATOR + excludeArray.get(i)));
					}
				}
			}

			// エクスクルードファイルをインクルードファイルから除外
			for (int i2 = 0; i2 < this.includedFiles.size(); i2++) {
				String includePath = ((File) this.includedFiles.get(i2)).getAbsolutePath()
						.toString();
				// Despite its name, isExclude true means the file is kept; a single equal absolute
				// path among the excluded files drops it.
				boolean isExclude = true;
				for (int i3 = 0; i3 < this.excludedFiles.size(); i3++) {
					String excludePath = ((File) this.excludedFiles.get(i3)).getAbsolutePath()
							.toString();
					if (includePath.equals(excludePath)) {
						isExclude = false;
					}
				}
				if (isExclude) {
					includes.add((File) this.includedFiles.get(i2));
				}
			}

		} catch (Exception e) {
			// On any failure, such as a missing build.properties, the error is printed and the
			// list built so far is returned; since that list is filled only at the end, it is
			// usually empty, which makes encodeBundle return false.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return includes;
	}

	/**
	 * Collects the files under the output.. entries, with no exclusion step.
	 */
	private ArrayList collectOutputFiles(String projectPath) {
		File avaFile = null;
		ArrayList includes = new ArrayList();
		this.includedFiles = new ArrayList();

		// 入出力ストリーム定義
		FileInputStream inputStream = null;
		Properties properties = null;
		try {
			// ファイル入力ストリーム取得
			properties = new Properties();
			String buildPropertiesFilePath = projectPath + File.separator
					+ BUILD_PROPERTIES_FILE;
			inputStream = new FileInputStream(buildPropertiesFilePath);

			// プロパティファイルロード
			properties.load(inputStream);

			// output..の値を取得する。
			String includeString = "";
			if (properties.getProperty(OUTPUT_KEY) != null) {
				includeString = properties.getProperty(OUTPUT_KEY);
			}
			ArrayList includeArray = new ArrayList();
			if (includeString.length() > 0) {
				StringTokenizer st = new StringTokenizer(includeString, ",\\");
				while (st.hasMoreTokens()) {
					String buf = st.nextToken();
					if (buf.length() > 0) {
						includeArray.add(buf);
					}
				}
			}

			// インクルードファイルを取得
			for (int i = 0; i < includeArray.size(); i++) {
				avaFile = new File(projectPath + FILE_SEPARATOR + includeArray.get(i));
				if (avaFile.exists()) {
					// When output.. holds a single entry, such as "bin/", that entry equals the
					// whole value, so the folder itself is skipped and only its contents are
					// added.
					if (!includeArray.get(i).equals(".")
							&& !includeArray.get(i).equals(includeString)) {
						this.includedFiles.add(avaFile);
					}
					if (!includeArray.get(i).equals(".")) {
						collectFiles(new File(projectPath + FILE_SEPARATOR + includeArray.get(i)));
					}
				}
			}

			// 全インクルードファイルを取得
			for (int i2 = 0; i2 < this.includedFiles.size(); i2++) {
				includes.add((File) this.includedFiles.get(i2));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return includes;
	}

	/**
	 * Adds every file and folder below target to includedFiles, depth first; target itself is not
	 * added, and a non-directory adds nothing.
	 */
	private void collectFiles(File target) {
		File[] results = null;

		if (target.isDirectory()) {
			results = target.listFiles();
		}

		if (results != null) {
			for (int i = 0; i < results.length; i++) {
				this.includedFiles.add(results[i]);
				if (results[i].isDirectory()) {
					collectFiles(results[i]);
				}
			}
		}
	}

	/**
	 * Same walk as collectFiles, but it fills excludedFiles.
	 */
	private void collectExcludedFiles(File target) {
		File[] results = null;

		if (target.isDirectory()) {
			results = target.listFiles();
		}

		if (results != null) {
			for (int i = 0; i < results.length; i++) {
				this.excludedFiles.add(results[i]);
				if (results[i].isDirectory()) {
					collectExcludedFiles(results[i]);
				}
			}
		}
	}

	/**
	 * Deletes files first and then subdirectories depth-first, so each directory is empty by the
	 * time it is deleted; it returns true whatever the delete calls report.
	 */
	private boolean deleteRecursively(File targetDir) {
		File[] fileList = targetDir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				deleteRecursively(fileList[i]);
			} else if (fileList[i].isFile()) {
				fileList[i].delete();
			}
		}
		targetDir.delete();
		return true;
	}

	private void copyFile(String sourcePath, String destPath) {
		File infile = new File(sourcePath);
		File outfile = new File(destPath);

		FileInputStream in = null;
		FileOutputStream out = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			in = new FileInputStream(infile);
			out = new FileOutputStream(outfile);
			inChannel = in.getChannel();
			outChannel = out.getChannel();
			// Copies the whole source with one channel transfer from offset 0 to its size; errors
			// are printed rather than thrown, and all four handles are closed in finally.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void createDirectories(String targetPath) {
		String sep = File.separator;
		ArrayList pathes = new ArrayList();
		// The path is split only on backslashes; the first token, such as "C:", is used as the
		// root and never created, and each longer prefix joined with File.separator is then
		// created with mkdir.
		StringTokenizer st = new StringTokenizer(targetPath, "\\");
		while (st.hasMoreTokens()) {
			pathes.add(st.nextToken());
		}
		String nextPath = "";
		for (int i = 0; i < pathes.size(); i++) {
			if (i == 0) {
				nextPath = (String) pathes.get(i);
			} else {
				nextPath = nextPath + sep + (String) pathes.get(i);
				// ディレクトリのみ作成する
				File target = new File(nextPath);
				if (!target.exists()) {
					target.mkdir();
				} else if (target.isFile()) {

					target.mkdir();
				}
			}
		}
	}

	/**
	 * Because T is inferred as RuntimeException at the call site, a checked exception passes
	 * through with no throws clause; the RuntimeException return type lets callers write "throw
	 * rethrow(...)", though the method itself always throws.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
