/*
 * Gathers a project's error-severity problem markers, on all its resources, when constructed, into
 * a sorted map from "path:line" to message.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.util.TreeMap;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * プロジェクトのエラー（問題マーカー）の収集
 * Results map "resource path:line" to the marker message.
 */
public class ProjectMapChecker {

	private TreeMap<String, String> results = new TreeMap<String, String>();

	public ProjectMapChecker(IProject project) throws CoreException {
		IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		for (int i = 0; i < markers.length; i++) {
			// Markers without a severity default to info and are left out.
			if (markers[i].getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
				String key = markers[i].getResource().getProjectRelativePath().toString() + ":" //$NON-NLS-1$
						+ markers[i].getAttribute(IMarker.LINE_NUMBER, 0);
				results.put(key, markers[i].getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$
			}
		}
	}

	public boolean isEmpty() {
		return results.isEmpty();
	}

	public TreeMap<String, String> getResults() {
		return results;
	}
}
