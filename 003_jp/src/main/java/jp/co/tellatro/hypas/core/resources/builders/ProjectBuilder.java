/*
 * Runs a full build of a workspace project through the Eclipse build API; build only delegates to
 * buildProject, and a CoreException from the build is printed rather than passed to the caller.
 */
package jp.co.tellatro.hypas.core.resources.builders;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

/**
 * プロジェクトのビルド
 */
public class ProjectBuilder {

	/**
	 * フルビルドを行う（失敗は出力のみ）
	 * @param project 対象プロジェクト
	 */
	public void buildProject(IProject project) {
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * フルビルドを行う
	 * @param project 対象プロジェクト
	 */
	public void build(IProject project) {
		buildProject(project);
	}
}
