/*
 * Runs ProjectChecker over one project and keeps the result as a sorted map from
 * "projectName/errorCode" to message; checkProject() must be called before getProjectError(),
 * which otherwise returns null.
 */
package jp.co.tellatro.hypas.AutoPackage.project;

import java.util.ArrayList;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;

public class ProjectErrorDetection {
	IProject project;
	TreeMap<String, String> map;

	public ProjectErrorDetection(IProject project) {
		this.project = project;
	}

	public boolean checkProject() {
		map = checkProject(project);
		// An empty map, including the null-project case, means no codes were found.
		if (map.size() == 0) {
			return true;
		}
		return false;
	}

	public TreeMap<String, String> getProjectError() {
		return map;
	}

	private TreeMap<String, String> checkProject(IProject tempProject) {

		String sep = "/"; //$NON-NLS-1$
		TreeMap<String, String> map = new TreeMap<String, String>();
		// A new checker per call starts with empty resource lists.
		ProjectChecker projectCheck = new ProjectChecker();
		// キーは「プロジェクト名/エラー番号」、値はエラーメッセージ
		if (tempProject != null) {
			ArrayList<Integer> result = projectCheck
					.getProblemMarker(tempProject);
			for (int i = 0; i < result.size(); i++) {
				String resultDetail = ""; //$NON-NLS-1$
				int resultInt = result.get(i);
				resultDetail = projectCheck.getErrorMessage(resultInt);
				// TreeMap orders keys as strings, so for project p the key "p/11" sorts before
				// "p/2".
				map.put(tempProject.getName() + sep + resultInt, resultDetail);
			}
		}
		return map;
	}
}
