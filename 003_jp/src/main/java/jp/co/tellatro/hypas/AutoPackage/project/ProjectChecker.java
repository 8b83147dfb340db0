/*
 * Inspects an Eclipse project for required files and for error-severity problem markers, returning
 * integer error codes that getErrorMessage turns into localized text. getProblemMarker walks the
 * project tree four times, each walk appending matches to one of the four list fields: root-level
 * common.properties and delete.lst, any MANIFEST.MF or build.properties, any web.xml, and every
 * other file. Each list then goes to its own error method, whose codes are appended in that order;
 * SUCCESS is never added to the result. An exception escaping a check stops collection and returns
 * the codes gathered so far.
 */
package jp.co.tellatro.hypas.AutoPackage.project;

import java.util.ArrayList;

import jp.co.tellatro.hypas.AutoPackage.messages.Messages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectChecker {
	private final static String COMMON_PROPERTIES = "common.properties"; //$NON-NLS-1$
	private final static String DELETE_LST = "delete.lst"; //$NON-NLS-1$
	private final static String MANIFEST_MF = "MANIFEST.MF"; //$NON-NLS-1$
	private final static String BUILD_PROPERTIES = "build.properties"; //$NON-NLS-1$
	private final static String WEBXML = "web.xml"; //$NON-NLS-1$

	/**
	 * Presence codes (2 to 4, 11, 12, 15) are derived from how many matching files were found;
	 * problem codes (5 to 7, 13, 14, 16, 100) come from error-severity markers.
	 */
	public static final int SUCCESS = 0;
	public static final int BASE_ERROR = 1;
	public static final int NO_COMMON_ERROR = 2;
	public static final int NO_DELETE_ERROR = 3;
	public static final int NO_TWO_ERROR = 4;
	/**
	 * PROBLEM_COMMON_ERROR and PROBLEM_DELETE_ERROR are also summed as counters in
	 * getPropertiesError, so their values must stay distinct and their sum (11) must differ from
	 * each alone.
	 */
	public static final int PROBLEM_COMMON_ERROR = 5;
	public static final int PROBLEM_DELETE_ERROR = 6;
	public static final int PROBLEM_TWO_ERROR = 7;
	public static final int NO_MF_ERROR = 11;
	public static final int NO_BUILD_ERROR = 12;
	public static final int PROBLEM_MF_ERROR = 13;
	public static final int PROBLEM_BUILD_ERROR = 14;
	public static final int NO_WEBXML_ERROR = 15;
	public static final int PROBLEM_WEBXML_ERROR = 16;
	public static final int OTHER_ERROR = 100;

	/**
	 * Copied from Messages when this class initializes, which forces the NLS bundle to load first;
	 * a later change to the Messages fields is not seen here.
	 */
	protected final static String NO_COMMON_ERROR_MESSAGE = Messages.ProjectChecker_0;
	protected final static String NO_DELETE_ERROR_MESSAGE = Messages.ProjectChecker_1;
	protected final static String NO_TWO_ERROR_MESSAGE = Messages.ProjectChecker_2;
	protected final static String PROBLEM_COMMON_ERROR_MESSAGE = Messages.ProjectChecker_3;
	protected final static String PROBLEM_DELETE_ERROR_MESSAGE = Messages.ProjectChecker_4;
	protected final static String PROBLEM_TWO_ERROR_MESSAGE = Messages.ProjectChecker_5;
	protected final static String NO_MF_ERROR_MESSAGE = Messages.ProjectChecker_6;
	protected final static String NO_BUILD_ERROR_MESSAGE = Messages.ProjectChecker_7;
	protected final static String PROBLEM_MF_ERROR_MESSAGE = Messages.ProjectChecker_8;
	protected final static String PROBLEM_BUILD_ERROR_MESSAGE = Messages.ProjectChecker_9;
	protected final static String OTHER_ERROR_MESSAGE = Messages.ProjectChecker_10;
	protected final static String NO_WEBXML_ERROR_MESSAGE = Messages.ProjectChecker_11;
	protected final static String PROBLEM_WEBXML_ERROR_MESSAGE = Messages.ProjectChecker_12;
	/**
	 * Filled by the four list-up methods, which append to these fields and return them; they start
	 * empty only when the checker is created.
	 */
	private ArrayList<IResource> propertiesResources = new ArrayList<IResource>();
	private ArrayList<IResource> bundleResources = new ArrayList<IResource>();
	private ArrayList<IResource> webxmlResources = new ArrayList<IResource>();
	private ArrayList<IResource> otherResources = new ArrayList<IResource>();

	public ArrayList<Integer> getProblemMarker(IProject project) {
		ArrayList<Integer> aryResult = new ArrayList<Integer>();
		try {
			// Top-level members only; each list-up method recurses into folders itself.
			IResource[] resList = project.members();
			// Each list-up call appends into its field and returns that same list, so the
			// assignment just keeps the reference.
			propertiesResources = listUp(resList, 0);
			bundleResources = forBundleListUp(resList, 0);
			webxmlResources = forWebxmlListUp(resList, 0);
			otherResources = otherListUp(resList, 0);

			// プロパティファイルの有無、プロパティファイルへのエラーはないか
			ArrayList<Integer> tempResult = getPropertiesError(propertiesResources);
			for (int i = 0; i < tempResult.size(); i++) {
				aryResult.add(tempResult.get(i));
			}
			// MANIFEST.MF、build.propertiesの有無、それらのファイルへのエラーはないか
			tempResult = getBundleError(bundleResources);
			for (int i = 0; i < tempResult.size(); i++) {
				aryResult.add(tempResult.get(i));
			}
			// web.xmlの有無、web.xmlへのエラーはないか
			tempResult = getWebxmlError(webxmlResources);
			for (int i = 0; i < tempResult.size(); i++) {
				aryResult.add(tempResult.get(i));
			}
			// ファイルに対するエラー対象外へのエラー
			tempResult = getOtherError(otherResources);
			for (int i = 0; i < tempResult.size(); i++) {
				aryResult.add(tempResult.get(i));
			}
		} catch (Exception e) {
			// Prints and swallows the exception; the caller receives the codes added before it was
			// thrown.
			e.printStackTrace();
		}
		return aryResult;
	}

	/**
	 * Collects common.properties and delete.lst only at the project root: the absolute project
	 * path plus "/" is stripped from the file's absolute path, so /ws/p/common.properties becomes
	 * common.properties and matches, while /ws/p/conf/common.properties becomes
	 * conf/common.properties and does not. Folders are recursed into, projects skipped, and an
	 * exception on one member is ignored so the rest are still scanned.
	 */
	private ArrayList<IResource> listUp(IResource[] resList, int nest) {

		for (int i = 0; i < resList.length; i++) {
			try {
				if (resList[i] != null) {
					IResource res = resList[i];

					if (res instanceof IProject) {
					} else if (res instanceof IFolder) {
						IFolder fol = (IFolder) res;
						IResource[] mem = fol.members();
						listUp(mem, nest + 1);
					} else if (res instanceof IFile) {
						String projectPath = res.getProject().getLocation().toString() + "/";
						String resPath = res.getLocation().toString();
						String filePath = resPath.replace(projectPath, "");
						if (filePath.equals(COMMON_PROPERTIES)) {
							propertiesResources.add(res);
						} else if (filePath.equals(DELETE_LST)) {
							propertiesResources.add(res);
						}
					}
				}
			} catch (Exception e) {
				// エラー発生で動作を止めない
			}
		}
		return propertiesResources;
	}

	/**
	 * Reports missing property files from the list size, then scans problem markers. Size 0 adds
	 * NO_TWO_ERROR; size 1 adds the code for whichever name is absent, e.g. only delete.lst
	 * present adds NO_COMMON_ERROR.
	 */
	public ArrayList<Integer> getPropertiesError(ArrayList<IResource> resources)
			throws CoreException {
		int result = 0;
		ArrayList<Integer> aryResult = new ArrayList<Integer>();
		// resourcesが0（二種類のファイルがないとした）
		if (resources.size() == 0) {// 二種類なし
			aryResult.add(NO_TWO_ERROR);
		}
		// resourcesが１（一方のファイルが存在しない）
		if (resources.size() == 1) {
			IResource iResource = resources.get(0);
			if (iResource.getName().equals(COMMON_PROPERTIES)) {// delete.lstなし
				aryResult.add(NO_DELETE_ERROR);
			} else if (iResource.getName().equals(DELETE_LST)) {// common.propertiesなし
				aryResult.add(NO_COMMON_ERROR);
			}
		}
		// 以下Eclipseエラーチェック
		int count = 0;
		// Each file adds its code to count at most once, because the marker loop breaks on its
		// first error marker; common.properties alone gives 5, delete.lst alone 6, both 11.
		for (int i = 0; i < resources.size(); i++) {
			IResource iResource = resources.get(i);
			IMarker[] markers = iResource
					.findMarkers(
							"org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE);//$NON-NLS-1$
			if (markers.length > 0) {
				for (int loopMarker = 0; loopMarker < markers.length; loopMarker++) {
					long id = markers[loopMarker].getId();
					// Looks the marker up again by id and checks exists(), skipping markers that
					// no longer exist.
					IMarker marker = iResource.findMarker(id);
					if (marker.exists()) {
						// A marker without a severity attribute reads as -1, which never equals
						// SEVERITY_ERROR, so warnings, infos and unset severities are ignored.
						int tempError = markers[loopMarker].getAttribute(
								IMarker.SEVERITY, -1);// -1デフォルト
						if (iResource.getName().equals(COMMON_PROPERTIES)
								&& tempError == IMarker.SEVERITY_ERROR) {
							count += PROBLEM_COMMON_ERROR;
							break;
						} else if (iResource.getName().equals(DELETE_LST)
								&& tempError == IMarker.SEVERITY_ERROR) {
							count += PROBLEM_DELETE_ERROR;
							break;
						}
					}
				}
			}
		}
		if (count == PROBLEM_COMMON_ERROR) {// common.propertiesがおかしい
			result = PROBLEM_COMMON_ERROR;
			aryResult.add(result);
		} else if (count == PROBLEM_DELETE_ERROR) {// delete.lstがおかしい
			result = PROBLEM_DELETE_ERROR;
			aryResult.add(result);
		} else if (count == PROBLEM_COMMON_ERROR + PROBLEM_DELETE_ERROR) {// プロパティファイルが２つともおかしい（2つともエラー）
			result = PROBLEM_TWO_ERROR;
			aryResult.add(result);
		} else if (count == 0) {// エラーなし（1.おかしくない or 2.存在しない）
			result = SUCCESS;
		} else {// 上記以外のエラー
			result = OTHER_ERROR;
			aryResult.add(result);
		}
		return aryResult;
	}

	/**
	 * Collects every MANIFEST.MF and build.properties by simple name at any depth, unlike listUp's
	 * root-only match, so copies in several folders are all added.
	 */
	private ArrayList<IResource> forBundleListUp(IResource[] resList, int nest) {
		for (int i = 0; i < resList.length; i++) {
			try {
				if (resList[i] != null) {
					IResource res = resList[i];

					if (res instanceof IProject) {
					} else if (res instanceof IFolder) {
						IFolder fol = (IFolder) res;
						IResource[] mem = fol.members();
						forBundleListUp(mem, nest + 1);
					} else if (res instanceof IFile) {
						String filename = res.getName();
						if (filename.equals(MANIFEST_MF)) {// MANIFEST.MFあり
							bundleResources.add(res);
						} else if (filename.equals(BUILD_PROPERTIES)) {// build.propertiesあり
							bundleResources.add(res);
						}
					}
				}
			} catch (Exception e) {
				// エラー発生で動作を止めない
			}
		}

		return bundleResources;
	}

	/**
	 * Collects every file named web.xml at any depth into webxmlResources, with the same recursion
	 * and per-member exception handling as listUp.
	 */
	private ArrayList<IResource> forWebxmlListUp(IResource[] resList, int nest) {
		for (int i = 0; i < resList.length; i++) {
			try {
				if (resList[i] != null) {
					IResource res = resList[i];

					if (res instanceof IProject) {
					} else if (res instanceof IFolder) {
						IFolder fol = (IFolder) res;
						IResource[] mem = fol.members();
						forWebxmlListUp(mem, nest + 1);
					} else if (res instanceof IFile) {
						String filename = res.getName();
						if (filename.equals(WEBXML)) {// web.xmlあり
							webxmlResources.add(res);
						}
					}
				}
			} catch (Exception e) {
				// エラー発生で動作を止めない
			}
		}

		return webxmlResources;
	}

	/**
	 * Size 0 adds both NO_MF_ERROR and NO_BUILD_ERROR; size 1 adds the code of the absent file;
	 * size 2 or more adds no presence code.
	 */
	private ArrayList<Integer> getBundleError(ArrayList<IResource> resources)
			throws CoreException {
		int result = 0;
		ArrayList<Integer> aryResult = new ArrayList<Integer>();
		// resourcesが１つもないか（二種類全部ないとした）
		if (resources.size() == 0) {
			aryResult.add(NO_MF_ERROR);
			aryResult.add(NO_BUILD_ERROR);
		}
		// resourcesが１（どちらか一方のファイルがない）
		if (resources.size() == 1) {
			IResource iResource = resources.get(0);
			if (iResource.getName().equals(MANIFEST_MF)) {// build.propertiesなし
				aryResult.add(NO_BUILD_ERROR);
			} else if (iResource.getName().equals(BUILD_PROPERTIES)) {// MANIFEST.MFなし
				aryResult.add(NO_MF_ERROR);
			}
		}
		// 以下Eclipseエラーチェック
		int countManifest = 0;
		int countBuild = 0;
		for (int i = 0; i < resources.size(); i++) {
			IResource iResource = resources.get(i);
			// A null type matches markers of every type, not just problem markers; only error
			// severity counts below.
			IMarker[] markers = iResource.findMarkers(null, true,
					IResource.DEPTH_INFINITE);
			if (markers.length > 0) {
				// No break here, so every error marker adds to its counter; e.g. two on
				// MANIFEST.MF make countManifest 26. Only whether a counter is above zero matters.
				for (int loopMarker = 0; loopMarker < markers.length; loopMarker++) {
					long id = markers[loopMarker].getId();
					IMarker marker = iResource.findMarker(id);
					if (marker.exists()) {
						int tempError = markers[loopMarker].getAttribute(
								IMarker.SEVERITY, -1);// -1デフォルト
						if (iResource.getName().equals(MANIFEST_MF)
								&& (tempError == IMarker.SEVERITY_ERROR)) {
							countManifest += PROBLEM_MF_ERROR;
						} else if (iResource.getName().equals(BUILD_PROPERTIES)
								&& tempError == IMarker.SEVERITY_ERROR) {
							countBuild += PROBLEM_BUILD_ERROR;
						}
					}
				}
			}
		}
		// Checked in order, so when both files have errors only PROBLEM_MF_ERROR is added.
		if (countManifest > 0) {// MANIFEST.MFがおかしい
			result = PROBLEM_MF_ERROR;
			aryResult.add(result);
		} else if (countBuild > 0) {// build.propertiesがおかしい
			result = PROBLEM_BUILD_ERROR;
			aryResult.add(result);
		} else if (countManifest == 0 && countBuild == 0) {// 2種類ともおかしくない
			result = SUCCESS;
		} else {// 上記以外のエラー
			result = OTHER_ERROR;
			aryResult.add(result);
		}
		return aryResult;
	}

	/**
	 * Adds NO_WEBXML_ERROR when no web.xml was found, then PROBLEM_WEBXML_ERROR if any web.xml
	 * carries an error marker of any type; several web.xml files in error still yield one code.
	 */
	private ArrayList<Integer> getWebxmlError(ArrayList<IResource> resources)
			throws CoreException {
		int result = 0;
		ArrayList<Integer> aryResult = new ArrayList<Integer>();
		// resourcesが１つもない（web.xmlがないとする）
		if (resources.size() == 0) {
			aryResult.add(NO_WEBXML_ERROR);
		}
		// 以下Eclipseエラーチェック
		int countWebxml = 0;
		for (int i = 0; i < resources.size(); i++) {
			IResource iResource = resources.get(i);
			IMarker[] markers = iResource.findMarkers(null, true,
					IResource.DEPTH_INFINITE);
			if (markers.length > 0) {
				for (int loopMarker = 0; loopMarker < markers.length; loopMarker++) {
					long id = markers[loopMarker].getId();
					IMarker marker = iResource.findMarker(id);
					if (marker.exists()) {
						int tempError = markers[loopMarker].getAttribute(
								IMarker.SEVERITY, -1);// -1デフォルト
						if (iResource.getName().equals(WEBXML)
								&& (tempError == IMarker.SEVERITY_ERROR)) {
							countWebxml += PROBLEM_WEBXML_ERROR;
						}
					}
				}
			}
		}
		if (countWebxml > 0) {// web.xmlがおかしい
			result = PROBLEM_WEBXML_ERROR;
			aryResult.add(result);
		} else if (countWebxml == 0) {// web.xmlがおかしくない
			result = SUCCESS;
		} else {// 上記以外のエラー
			result = OTHER_ERROR;
			aryResult.add(result);
		}
		return aryResult;
	}

	/**
	 * Collects every file whose simple name is none of the five checked names, at any depth, so
	 * files handled by the other checks are excluded here by name.
	 */
	private ArrayList<IResource> otherListUp(IResource[] resList, int nest) {
		for (int i = 0; i < resList.length; i++) {
			try {
				if (resList[i] != null) {
					IResource res = resList[i];

					if (res instanceof IProject) {
					} else if (res instanceof IFolder) {
						IFolder fol = (IFolder) res;
						IResource[] mem = fol.members();
						otherListUp(mem, nest + 1);
					} else if (res instanceof IFile) {
						String filename = res.getName();
						// 個別にチェックするファイルは対象外
						if (filename.equals(COMMON_PROPERTIES)) {
						} else if (filename.equals(DELETE_LST)) {
						} else if (filename.equals(MANIFEST_MF)) {
						} else if (filename.equals(BUILD_PROPERTIES)) {
						} else if (filename.equals(WEBXML)) {
						} else {
							otherResources.add(res);
						}
					}
				}
			} catch (Exception e) {
				// エラー発生で動作を止めない
			}
		}
		return otherResources;
	}

	/**
	 * Reads the otherResources field filled by otherListUp; each file's marker loop breaks on its
	 * first error marker, and errors on any number of files add a single OTHER_ERROR.
	 */
	public ArrayList<Integer> getOtherError(ArrayList<IResource> resources)
			throws CoreException {
		ArrayList<Integer> aryResult = new ArrayList<Integer>();
		int otherCount = 0;
		for (int i = 0; i < otherResources.size(); i++) {
			IResource otherResource = otherResources.get(i);
			// Only problem markers and their subtypes count here, as in getPropertiesError.
			IMarker[] markers = otherResource
					.findMarkers(
							"org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE);//$NON-NLS-1$
			if (markers.length > 0) {
				for (int loopMarker = 0; loopMarker < markers.length; loopMarker++) {
					long id = markers[loopMarker].getId();
					IMarker marker = otherResource.findMarker(id);
					if (marker.exists()) {
						int tempError = markers[loopMarker].getAttribute(
								IMarker.SEVERITY, -1);// -1デフォルト
						if (tempError == IMarker.SEVERITY_ERROR) {
							otherCount += OTHER_ERROR;
							break;
						}
					}
				}
			}
		}
		if (otherCount > 0) {// それ以外のファイルでエラーあり
			aryResult.add(OTHER_ERROR);
		}
		return aryResult;
	}

	/**
	 * Maps a code to its localized text; SUCCESS, BASE_ERROR, OTHER_ERROR and unknown codes all
	 * fall to the default OTHER_ERROR_MESSAGE.
	 */
	public String getErrorMessage(int errorNumber) {
		String resultDetail = ""; //$NON-NLS-1$
		switch (errorNumber) {
		case NO_COMMON_ERROR:
			resultDetail = NO_COMMON_ERROR_MESSAGE;
			break;
		case NO_DELETE_ERROR:
			resultDetail = NO_DELETE_ERROR_MESSAGE;
			break;
		case NO_TWO_ERROR:
			resultDetail = NO_TWO_ERROR_MESSAGE;
			break;
		case PROBLEM_COMMON_ERROR:
			resultDetail = PROBLEM_COMMON_ERROR_MESSAGE;
			break;
		case PROBLEM_DELETE_ERROR:
			resultDetail = PROBLEM_DELETE_ERROR_MESSAGE;
			break;
		case PROBLEM_TWO_ERROR:
			resultDetail = PROBLEM_TWO_ERROR_MESSAGE;
			break;
		case NO_MF_ERROR:
			resultDetail = NO_MF_ERROR_MESSAGE;
			break;
		case NO_BUILD_ERROR:
			resultDetail = NO_BUILD_ERROR_MESSAGE;
			break;
		case PROBLEM_MF_ERROR:
			resultDetail = PROBLEM_MF_ERROR_MESSAGE;
			break;
		case PROBLEM_BUILD_ERROR:
			resultDetail = PROBLEM_BUILD_ERROR_MESSAGE;
			break;
		case NO_WEBXML_ERROR:
			resultDetail = NO_WEBXML_ERROR_MESSAGE;
			break;
		case PROBLEM_WEBXML_ERROR:
			resultDetail = PROBLEM_WEBXML_ERROR_MESSAGE;
			break;
		default:
			resultDetail = OTHER_ERROR_MESSAGE;
			break;
		}

		return resultDetail;
	}
}
