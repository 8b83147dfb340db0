/*
 * Project nature that receives its project from Eclipse through setProject; configure and
 * deconfigure then use DotProjectEditor to change the project's builder entries.
 */
package jp.co.tellatro.hypas.sdk;

import jp.co.tellatro.hypas.core.resources.DotProjectEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * アプリケーションプロジェクトのネーチャー。<br>
 * 設定時に AplBuilder をプロジェクトのビルダーに加え、解除時に外す。
 */
public class AplNature implements IProjectNature {

	private IProject project = null;

	public void configure() throws CoreException {
		new DotProjectEditor(project).setProjectBuilder();
	}

	public void deconfigure() throws CoreException {
		new DotProjectEditor(project).removeProjectBuilder();
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
