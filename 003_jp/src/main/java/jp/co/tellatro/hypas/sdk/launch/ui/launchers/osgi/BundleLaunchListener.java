/*
 * Tracks debug launches so that, after the first launch change, a DelayedLaunchTask runs on its
 * own thread and this listener unregisters itself. initBundleProjects reads the
 * "selected_workspace_bundles" attribute of the static launch configuration, strips each entry
 * down to a bundle name, and maps the names to workspace projects. The mapping reads each
 * project's META-INF/MANIFEST.MF. It then queues a BrowserOpenTask on the SWT display thread.
 * getServerUrl gives a project's start URL, either from SelectedValueReader or built from the
 * project's common.properties. The constructor taking a configuration must run before
 * initBundleProjects, because the configuration lives in a static field shared by every instance.
 */
package jp.co.tellatro.hypas.sdk.launch.ui.launchers.osgi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Set;

import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.sdk.util.SelectedValueReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.browser.IWebBrowser;

public class BundleLaunchListener implements ILaunchesListener2 {

	/**
	 * Projects resolved from the launch configuration by initBundleProjects; stays null if
	 * resolution fails or no bundles are selected.
	 */
	ArrayList bundleProjects = null;
	IWebBrowser browser = null;

	static ArrayList launchedProjects = new ArrayList();
	/**
	 * Static, so each construction with a configuration replaces it for all instances, including
	 * ones made with the no-argument constructor.
	 */
	static ILaunchConfiguration launchConfig = null;

	/**
	 * Becomes true once any single bundle name matches two or more projects, and is never reset to
	 * false.
	 */
	boolean multipleMatches = false;
	
	BundleLaunchListener() {
	}
	
	public BundleLaunchListener(ILaunchConfiguration config) {
		super();
		launchConfig = config;
	}
	
	public void launchesTerminated(ILaunch[] launches) {
	}

	public void launchesAdded(ILaunch[] launches) {
	}

	public void launchesChanged(ILaunch[] launches) {
		// The task gets this listener, so it can reach the resolved projects and the launch
		// configuration through it.
		DelayedLaunchTask task = new DelayedLaunchTask(this);
		new Thread(task).start();
		// Unregistering after the thread starts means later change events no longer reach this
		// listener.
		DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(this);
	}

	public void launchesRemoved(ILaunch[] launches) {
	}
	
	void initBundleProjects() {

		// The attribute is cast to a Set, joined with commas and split again by splitBundleNames,
		// so {"a@1", "b@2"} becomes the names a and b, in the set's iteration order.
		try {
			// Any failure here, including a missing "selected_workspace_bundles" attribute, leaves
			// bundleProjects null. The browser task is still queued below.
			bundleProjects = this.resolveProjects(splitBundleNames(String.join(",", (Set) launchConfig.getAttributes().get("selected_workspace_bundles"))));
		} catch (Exception e) {
		}
		
		// asyncExec hands the task to the SWT UI thread and returns at once.
		Display.getDefault().asyncExec(new BrowserOpenTask(this));
	}

	// 命名規則に合致するbundleのArrayListを返す。
	ArrayList resolveProjects(ArrayList bundlenames)
	{
		// No selected bundles gives null, not an empty list.
		if (bundlenames == null) return null;
		
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList bundles = new ArrayList();
		int matches = 0;
		
		try{
			for (int j = 0; j < bundlenames.size(); j++) {
				for (int i = 0; i < projects.length; i++) {
					// A project already claimed by an earlier name is skipped, so each project
					// appears at most once in the result.
					if (bundles.contains(projects[i]))	continue;
					if (matchesBundle(projects[i], (String) bundlenames.get(j))){
						bundles.add(projects[i]);
						matches++;
					}
				}
				// The count covers only projects newly matched by the current name.
				if (matches > 1) {
					//　複数のプロジェクトがマッチした場合
					multipleMatches = true;
				}
				matches = 0;
			}
			
		}catch (Exception e) {
			// On an exception the loop stops and the projects matched so far are still returned.
			e.printStackTrace();		
		}		
		return bundles;
	}
	
	// プロファイルに登録されているBundle名を抽出し、ArrayListで返す。
	ArrayList splitBundleNames(String bundles) {
		// バンドルが指定されていない場合。
		if (bundles == null || bundles.equals("")){
			// Both a missing and an empty attribute give null, which resolveProjects passes
			// straight through.
			return null;
		}
		
		String[] tokens = bundles.split(",");
		ArrayList names = new ArrayList();
		
		for (int i = 0; i < tokens.length; i++) {
			// Only the part before the first "@" is kept, so "foo@start" gives "foo" and a token
			// without "@" is kept whole.
			names.add(tokens[i].split("@")[0]);
		}
		return names;
	}
	
	Boolean matchesBundle(IProject project, String bundleVer) {
		
		String projectPath = project.getLocation().toOSString();
		String manifestFileName = projectPath + File.separator + "META-INF"
				+ File.separator + "MANIFEST.MF";
		
		// If the manifest can't be read, both stay empty and the combined name below is just "*".
		String symbolicName = "";
		String bundleVersion = "";
		
		File manifestFile;
		FileReader fr = null;
		BufferedReader br = null;

		try {
			manifestFile = new File(manifestFileName);
			fr = new java.io.FileReader(manifestFile);
			br = new java.io.BufferedReader(fr);

			String line;
			while ((line = br.readLine()) != null) {
					try {
						line = line.trim();
						// Lines are split at the first colon. Directives such as
						// ";singleton:=true" after the symbolic name are dropped.
						if (line.matches("^[^:]+:.+$")) {
							// The limit of 2 keeps any further colons inside the value; a later
							// header with the same key overwrites an earlier one.
							String[] vals = line.split(":", 2);
							if (vals[0].compareToIgnoreCase("Bundle-Version") == 0) {
								bundleVersion = vals[1].trim();
							} else if (vals[0].compareToIgnoreCase("Bundle-SymbolicName") == 0) {
								symbolicName = vals[1].split(";")[0].trim();
							}
						}
						
					}catch(Exception e){
					}
			}
			br.close();
			fr.close();
		} catch (Exception e) {
		}
		
		// A bundle name matches either the bare symbolic name or symbolic name, "*" and version,
		// e.g. "foo" or "foo*1.0.0" for symbolic name foo and version 1.0.0.
		String name = symbolicName + "*" + bundleVersion;

		if (symbolicName.equals(bundleVer)){
			return true;
		}
		else if (name.equals(bundleVer)){
			return true;
		}
		else {
			return false;
		}	
	}

	String getServerUrl(IProject project)
	{
		// A null project gives an empty string rather than a URL.
		if (project == null) return "";
		
		String appcodeFileName = "";
		String topPath = "";
		
		SelectedValueReader reader = new SelectedValueReader();
		String topUrl = "";

		appcodeFileName = reader.getSelectedValue(project);
		// A value from SelectedValueReader always wins and is returned unchanged.
		if (appcodeFileName != null) return appcodeFileName;
		
        try {
            String commonPropertiesFileName = project.getLocation().toString() + "/" + "common.properties";
            File commonPropertiesFile = new File(commonPropertiesFileName);
        	CommonProperties commonProperties = null;
        	if (commonPropertiesFile.exists()) {
                commonProperties = new CommonProperties(project);
                commonProperties.load();        		
                // トップパス
                topUrl = commonProperties.getProperty("topurl");
        	}
        	return "http://127.0.0.1" + topUrl;
        }
        catch(Exception e)
        {
            // NOP
        }

        // Reached only when the try block throws.
        return "";
	}
}
