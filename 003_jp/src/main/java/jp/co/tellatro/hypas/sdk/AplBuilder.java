/*
 * Incremental project builder that acts as its own visitor for both full traversals and resource
 * deltas, and passes each file to ResourceValidator for its three checks.
 */
package jp.co.tellatro.hypas.sdk;

import java.util.Map;

import jp.co.tellatro.hypas.core.validation.ResourceValidator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * アプリケーションプロジェクトのビルダー。<br>
 * common.properties、delete.lst、WEB-INF/web.xml を ResourceValidator で点検し、誤りの行にマーカーを付ける。
 */
public class AplBuilder extends IncrementalProjectBuilder implements IResourceVisitor, IResourceDeltaVisitor {

	/**
	 * フルビルドでは全リソースを、増分ビルドでは変更されたリソースのみを点検する。
	 */
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IResourceDelta delta = getDelta(getProject());
		// With no previous build state getDelta returns null, so the whole project is visited as
		// in a full build.
		if (kind == FULL_BUILD || delta == null) {
			getProject().accept(this);
		} else {
			delta.accept(this);
		}
		// Returning null asks for no deltas of other projects on the next build.
		return null;
	}

	/**
	 * ファイルを点検する（対象外のファイルは ResourceValidator が何もしない）
	 */
	public boolean visit(IResource resource) throws CoreException {
		if (resource.getType() == IResource.FILE) {
			ResourceValidator validator = new ResourceValidator(resource);
			validator.validateCommonProperties();
			validator.validateDeleteLst();
			validator.validateWebXml();
		}
		// Returning true also visits children, so files in nested folders are reached.
		return true;
	}

	public boolean visit(IResourceDelta delta) throws CoreException {
		// Removed resources no longer exist to be validated, so only added and changed ones are
		// checked.
		if (delta.getKind() != IResourceDelta.REMOVED) {
			visit(delta.getResource());
		}
		return true;
	}
}
