/*
 * Finds the open workspace projects for which DotProjectEditor.hasNature is true and maps a
 * structured selection onto them. getProjects gives the sorted candidates, getDefaultProjects
 * keeps the selected resources' projects that are among them, each once, and getProjectIndex turns
 * the first of those into a one-based position among the candidates, with 0 meaning none.
 */
package jp.co.tellatro.hypas.sdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import jp.co.tellatro.hypas.core.resources.DotProjectEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * エクスポート対象プロジェクトの選択補助
 */
public class ProjectSelectionHelper {

	/**
	 * アプリケーションネイチャーを持つ開いたプロジェクトを名前順に返す
	 */
	public ArrayList<IProject> getProjects() {
		ArrayList<IProject> list = new ArrayList<IProject>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].isOpen() && new DotProjectEditor(projects[i]).hasNature()) {
				list.add(projects[i]);
			}
		}
		// Case-insensitive order puts alpha before Beta; getProjectIndex relies on each call
		// giving the same order.
		Collections.sort(list, new Comparator<IProject>() {
			public int compare(IProject a, IProject b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		return list;
	}

	/**
	 * 選択中のリソースが属するプロジェクトのうち、対象のものを返す
	 */
	public ArrayList<IProject> getDefaultProjects(IStructuredSelection selection) {
		ArrayList<IProject> projects = getProjects();
		ArrayList<IProject> selected = new ArrayList<IProject>();
		if (selection == null) {
			return selected;
		}
		for (Iterator it = selection.iterator(); it.hasNext();) {
			Object element = it.next();
			IResource resource = null;
			if (element instanceof IResource) {
				resource = (IResource) element;
			} else if (element instanceof IAdaptable) {
				// Elements that are neither resources nor adaptable, or that adapt to no resource,
				// are skipped.
				resource = ((IAdaptable) element).getAdapter(IResource.class);
			}
			if (resource != null && projects.contains(resource.getProject())
					&& !selected.contains(resource.getProject())) {
				selected.add(resource.getProject());
			}
		}
		return selected;
	}

	/**
	 * 最初に選択されたプロジェクトの、getProjects内の位置（1から、ない場合は0）を返す
	 */
	public int getProjectIndex(IStructuredSelection selection) {
		ArrayList<IProject> selected = getDefaultProjects(selection);
		if (selected.isEmpty()) {
			return 0;
		}
		// For candidates [a, b, c] and a first selected b, indexOf gives 1 and the result is 2.
		return getProjects().indexOf(selected.get(0)) + 1;
	}
}
