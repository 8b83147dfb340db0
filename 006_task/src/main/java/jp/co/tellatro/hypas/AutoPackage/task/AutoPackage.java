package jp.co.tellatro.hypas.AutoPackage.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.tellatro.hypas.AutoPackage.project.ProjectChecker;
import jp.co.tellatro.hypas.AutoPackage.project.ProjectErrorDetection;
import jp.co.tellatro.hypas.core.exports.project.ProjectExport;
import jp.co.tellatro.hypas.core.resources.CommonProperties;
import jp.co.tellatro.hypas.core.resources.DeleteLstEditor;
import jp.co.tellatro.hypas.core.resources.WebXmlManager;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * This Class implements main functionality of Package Generator. Method will be
 * called by ant classes.
 */
public class AutoPackage extends Task {

	private enum TEMPLATE_NO {
		template1, template2, template3, template4, template5
	};

	// private fields
	private final String EMPTY_STRING = "";
	private String acdTemplateNumber = "template1";
	private ProjectExport autoPackager = null;

	private ProjectErrorDetection projError;
	private HashMap<String, Object> mapDev = new HashMap<String, Object>();
	private HashMap<String, Object> mapOfficial = new HashMap<String, Object>();

	private final int TOTAL_REGIONCODE = 7;
	private final String ONE = "1";
	private final String ZERO = "0";
	private final String TRUE = "true";
	private final String FALSE = "false";
	private final String YES = "yes";
	private final String NO = "no";
	private final String DEFAULT_VERSION = "1.0.0";
	private final String DELETE_LIST = "deleteLst";

	private IProject project = null; // for compare with other projects
	private IProject otherProject = null; // selected project
	IProject selectedProject = null;
	private final String NEW_LINE = "\r\n";

	private String jarPath = EMPTY_STRING;
	private String projectPath = EMPTY_STRING;
	private String otherProjectPath = EMPTY_STRING;

	private final String FOLDER_APP = "applications";
	private final String SEPARATOR = "\\";

	private final String DEFAULT_SEPARATOR = "\\\\";
	private final String FORWARD_SLASH = "/";
	private final String LIB_FOLDER = "lib";
	private final String COMMA = ",";
	private final String DEV_TYPE = "development";

	private final String DIGITS = "[0-9]*";
	private final String SPACE = " ";
	private final String INVALID = "Invalid";
	private final String TEMPLATE_NUMBER = "template number";
	private final String DESTINATION_FOLDER = "destination folder";
	private final String PROJECT_NAME = "project name";
	private final String PACKAGE_TYPE = "package type";
	private final String REGION_CODE = "region code";
	private final String BASE_DIR = "base directory";
	private final int REGION_CODE_LEN = 7;
	private String[] regionCodes = { "japan", "eu", "us", "asia", "aus",
			"china", "korea" };
	private final String REGION_ALL = "ffffffff";
	
	private final static int	JAPAN	= 0x0001;
	private final static int	EUROPE	= 0x0002;
	private final static int	USA		= 0x0004;
	private final static int	ASIA	= 0x0008;
	private final static int	AUSTRALIA	= 0x0010;
	private final static int	CHINA	= 0x0020;
	private final static int	KOREA	= 0x0040;
	
	private int[] regionValues = { JAPAN, EUROPE, USA, ASIA, AUSTRALIA, CHINA, KOREA };

	private CommonProperties common = null;
	private WebXmlManager wx = null;

	private String destinationFolder = EMPTY_STRING;
	private String regionCode = REGION_ALL;
	private String packageType = EMPTY_STRING;

	// getter and setter
	/**
	 * Set Destination folder of package generator
	 * 
	 * @param destinationFolder
	 *            {@link #destinationFolder}
	 */
	public void setDestinationFolder(String destinationFolder) {

		// An empty argument leaves the field unchanged, so an unset destination stays "" and
		// execute() later replaces it with an "applications" folder beside the project.
		if (!destinationFolder.equals(EMPTY_STRING)) {
			// while destination folder does not exist
			String tempDes = destinationFolder;
			tempDes = tempDes.replaceAll(DEFAULT_SEPARATOR, FORWARD_SLASH);

			// Walks up toward the nearest existing ancestor. The path is accepted if some ancestor
			// is an existing directory, so the target folder itself need not exist yet. Example:
			// "C:/out/new/pkg" with only "C:/out" present is accepted.
			while (!new File(tempDes).exists()) {
				try {

					// find parent folder until end of string index
					int parentIdx = tempDes.lastIndexOf(FORWARD_SLASH);
					// When no "/" remains, lastIndexOf returns -1 and substring throws, which ends
					// the walk below.
					tempDes = tempDes.substring(0, parentIdx);
				} catch (StringIndexOutOfBoundsException e) {
					// to prevent invalid folder such as its parent folder
					break;
				}
			}

			if (new File(tempDes).isDirectory()) {
				this.destinationFolder = destinationFolder;
			} else {
				// Null marks the input as invalid. checkError() reports it, and execute() skips
				// packaging.
				this.destinationFolder = null;
			}

		}
	}

	/**
	 * Set region code of package generator
	 * 
	 * @param regionCode
	 *            {@link #regionCode}
	 */
	public void setRegionCode(String regionCode) {

		boolean[] selectedRegionCodes = new boolean[TOTAL_REGIONCODE];

		// An empty argument keeps the default REGION_ALL.
		if (!regionCode.equals(EMPTY_STRING)) {
			// return invalid region code if wrong position of ","
			if (regionCode.endsWith(COMMA) || regionCode.startsWith(COMMA)) {
				selectedRegionCodes = null;
			} else {
				// Spaces are removed before splitting, so "japan, eu" and "japan,eu" are
				// equivalent. Matching ignores case.
				String[] tempRegionCodes = regionCode.replace(SPACE, EMPTY_STRING)
						.split(COMMA);

				for (int i = 0; i < tempRegionCodes.length; i++) {
					boolean invalidRegionCode = true;
					for (int regionIndex = 0; regionIndex < REGION_CODE_LEN; regionIndex++) {
						if (tempRegionCodes[i]
								.equalsIgnoreCase(regionCodes[regionIndex])) {
							selectedRegionCodes[regionIndex] = true;
							invalidRegionCode = false;
							break;
						}
					}
					// A single unknown name invalidates the whole list. A null array makes
					// getRegionCode return null.
					if (invalidRegionCode) {
						selectedRegionCodes = null;
						break;
					}

				}
			}
			// The result is a hex string of OR-ed region bits, REGION_ALL, or null when the input
			// is invalid.
			this.regionCode = getRegionCode(selectedRegionCodes);
		}
	}

	/**
	 * Set package type
	 * 
	 * @param packageType
	 *            {@link #packageType}
	 */
	public void setPackageType(String packageType) {
		if (!packageType.equals(EMPTY_STRING)) {
			// "development" is the only accepted value, stored in lower case. Anything else
			// becomes null, which is an error.
			if (packageType.equalsIgnoreCase(DEV_TYPE)) {
				this.packageType = packageType.toLowerCase();
			} else {
				this.packageType = null;
			}
		}
	}

	/**
	 * Set Project Name which will use for package generator
	 * 
	 * @param projectName
	 *            {@link #otherProjectPath}
	 */
	public void setProjectName(String projectName) {

		if (!projectName.equals(EMPTY_STRING)) {
			otherProject = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(projectName);

			// getProject() returns a handle even for names that do not exist. If it is not open,
			// the workspace is searched again ignoring case to find the project under its actual
			// name.
			if (!otherProject.isOpen()) {
				IProject[] otherProjects = ResourcesPlugin.getWorkspace()
						.getRoot().getProjects();
				boolean stillExist = false;

				for (int i = 0; i < otherProjects.length; i++) {
					if (projectName.equalsIgnoreCase(otherProjects[i].getName())) {
						otherProject = otherProjects[i];
						otherProjectPath = otherProjects[i].getLocation()
								.toString();
						stillExist = true;
						break;
					}
				}

				// The project path stays null when no project matches or the match is closed.
				// execute() then reports an invalid project name.
				if (stillExist == false) {
					otherProjectPath = null;
				} else {
					if (!otherProject.isOpen()) {
						otherProjectPath = null;
					}
				}
			} else {
				if (otherProject.exists()) {
					otherProjectPath = otherProject.getLocation().toString();
				} else {
					otherProjectPath = null;
				}
			}
		}
	}

	/**
	 * Set current base directory which point to current Project
	 * 
	 * @param baseDir
	 *            {@link #projectPath}
	 */
	public void setBaseDirectory(String baseDir) {

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		String newBaseDir = EMPTY_STRING;

		// Strips a trailing "\lib" so a base directory that points at the project's lib folder
		// still resolves to the project root. Backslashes are then turned into "/" to match
		// IProject locations.
		newBaseDir = baseDir.replace("\\" + LIB_FOLDER, EMPTY_STRING);
		newBaseDir = newBaseDir
				.replaceAll(DEFAULT_SEPARATOR, FORWARD_SLASH);

		try {
			for (int i = 0; i < projects.length; i++) {
				if (newBaseDir.equals(projects[i].getLocation().toString())) {
					project = projects[i];
					break;
				}
			}

			// If no workspace project matched, the project field is still null. The resulting
			// NullPointerException is caught below and leads to the same null, invalid state.
			if (project.exists()) {
				projectPath = project.getLocation().toString();
			} else {
				projectPath = null;
			}
		} catch (NullPointerException e) {
			projectPath = null;
		}
	}

	/**
	 * Set template number of package generator
	 * 
	 * @param templateNumber
	 *            {@link #acdTemplateNumber}
	 */
	public void setTemplateNumber(String templateNumber) {
		// Template names are matched ignoring case. An empty value falls back to template1, and
		// any other value becomes null, which is an error.
		templateNumber = templateNumber.toLowerCase();
		if (templateNumber.equals(TEMPLATE_NO.template1.toString())
				|| templateNumber.equals(TEMPLATE_NO.template2.toString())
				|| templateNumber.equals(TEMPLATE_NO.template3.toString())
				|| templateNumber.equals(TEMPLATE_NO.template4.toString())
				|| templateNumber.equals(TEMPLATE_NO.template5.toString())) {
			acdTemplateNumber = templateNumber;
		} else if (templateNumber.equals(EMPTY_STRING)) {
			acdTemplateNumber = TEMPLATE_NO.template1.toString();
		} else {
			acdTemplateNumber = null;
		}
	}

	/**
	 * Implement main functionality of createDevelopmentPackage and
	 * createOfficialPackage
	 */
	public void execute() throws BuildException {
		String selectedProjectPath = EMPTY_STRING;
		boolean noErrorProject = false;
		String errorList = EMPTY_STRING;

		// A non-empty project name takes priority over the base-directory project. An empty name
		// means the project found by setBaseDirectory is used.
		if (otherProjectPath != null) {
			// if other project path is allowed
			if (!otherProjectPath.equals(EMPTY_STRING)) {
				selectedProjectPath = otherProjectPath;
				selectedProject = otherProject;
			} else {
				// if other project path is empty
				selectedProjectPath = projectPath;
				selectedProject = project;
			}
		}

		if (selectedProjectPath != null && !selectedProjectPath.equals(EMPTY_STRING)) {
			// Compile problems in the project are listed per marker and replace any packaging. The
			// other parameter checks are not reported in that case.
			noErrorProject = errorDetectionInProject();
			if (noErrorProject == false) {
				ProjectChecker projectCheck = new ProjectChecker();
				String resultDetail = EMPTY_STRING;
				ArrayList<Integer> result = projectCheck
						.getProblemMarker(selectedProject);
				for (int i = 0; i < result.size(); i++) {
					int resultInt = result.get(i);
					resultDetail = projectCheck.getErrorMessage(resultInt);
					errorList += NEW_LINE + selectedProject.getName() + SEPARATOR
							+ resultDetail;
				}
			} else if (acdTemplateNumber != null && regionCode != null
					&& destinationFolder != null && otherProjectPath != null
					&& projectPath != null && packageType != null) {
				boolean createOfficial = false;

				// The web.xml manager and the properties object must be created before
				// setOfficialMap/setDevMap, because both read from them.
				wx = new WebXmlManager(selectedProject);

				common = new CommonProperties(selectedProject);
				common.load();
				String devPkgPath = common.getProperty("devpkgfile");
				String appCodePath = common.getProperty("appcodefile");

				if (destinationFolder.equals(EMPTY_STRING)) {
					destinationFolder = new File(projectPath).getParent()
							+ SEPARATOR + FOLDER_APP;
				}

				// create official package when development package file and
				// application code file are set
				if (!devPkgPath.equals(null) && !devPkgPath.equals(EMPTY_STRING)
						&& !appCodePath.equals(null)
						&& !appCodePath.equals(EMPTY_STRING)) {

					setOfficialMap();
					CreateOfficialPackage createOffPkg = new CreateOfficialPackage(
							destinationFolder, regionCode, devPkgPath,
							appCodePath, mapOfficial, packageType);

					try {
						createOffPkg.createPackage();
						createOfficial = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// A development package is built when it was requested, or as a fallback when no
				// official package was produced: either because the files were unset or because
				// creation failed.
				if (packageType.equals(DEV_TYPE) || !createOfficial) {
					setDevMap();
					setJarPath();

					try {
						CreateDevPackage cp = new CreateDevPackage(
								destinationFolder, acdTemplateNumber, jarPath,
								mapDev, regionCode);
						cp.createPackage();

					} catch (IOException e) {
						e.printStackTrace();
						errorList += NEW_LINE + e.getMessage();
					}
				}
			} else {
				errorList = checkError();
			}
		} else {
			errorList = checkError();
		}
		// Any collected message fails the Ant build with every problem listed, one per line.
		if (!errorList.equals(EMPTY_STRING)) {
			throw new BuildException(errorList);
		}
	}

	/**
	 * Check input if they are valid
	 * 
	 * @return errorList
	 */
	private String checkError() {

		String errorList = EMPTY_STRING;
		if (acdTemplateNumber == null) {
			errorList += NEW_LINE + INVALID + SPACE + TEMPLATE_NUMBER;
		}

		if (regionCode == null) {
			errorList += NEW_LINE + INVALID + SPACE + REGION_CODE;
		}

		if (destinationFolder == null) {
			errorList += NEW_LINE + INVALID + SPACE + DESTINATION_FOLDER;
		}

		if (otherProjectPath == null) {
			errorList += NEW_LINE + INVALID + SPACE + PROJECT_NAME;
		}

		if (projectPath == null || projectPath.equals(EMPTY_STRING)) {
			errorList += NEW_LINE + INVALID + SPACE + BASE_DIR;
		}

		if (packageType == null) {
			errorList += NEW_LINE + INVALID + SPACE + PACKAGE_TYPE;
		}

		return errorList;
	}

	/**
	 * Function will call the checkProject of Error Detection
	 * 
	 * @return errorFlag {@link #projError}
	 */

	public boolean errorDetectionInProject() {

		projError = new ProjectErrorDetection(selectedProject);
		return projError.checkProject();
	}

	/**
	 * Set HashMap of development package type
	 */
	public void setDevMap() {

		// If the menu path is empty, the menu URL stays empty and is not prefixed with the context
		// root.
		String cpath = wx.getContextRoot();
		String topUrl = cpath + common.getProperty("toppagepath");
		String menuPath = String.valueOf(common.getProperty("menupath"));
		String menuUrl = EMPTY_STRING;
		if (!menuPath.equals(EMPTY_STRING)) {
			menuUrl = cpath + menuPath;
		}
		String loginUrl = String.valueOf(common.getProperty("loginurl"));
		String filename = String.valueOf(common.getProperty("packageFileName"));
		String version = String.valueOf(common.getProperty("applicationVersion"));
		String launch = String.valueOf(common.getProperty("launchType"));

		// The delete list is stored as one entry per CRLF-separated line.
		String[] lists = new DeleteLstEditor(selectedProject).getDeleteLst().split(
				NEW_LINE);

		// create deletelistimpl
		ArrayList<String> aryDeleteList = new ArrayList<String>(Arrays.asList(lists));
		mapDev.put(DELETE_LIST, aryDeleteList);

		// create HashMap according to it's key
		mapDev.put("topurl", topUrl);
		mapDev.put("menuurl", menuUrl);
		mapDev.put("loginurl", loginUrl);
		mapDev.put("pccfgurl", EMPTY_STRING);

		// An empty file name defaults to the project name, and an empty version defaults to 1.0.0.
		if (filename.equals(EMPTY_STRING)) {
			// Set default value to package file name
			mapDev.put("packageFileName", selectedProject.getName());
		} else {
			mapDev.put("packageFileName", filename);
		}

		if (version.equals(EMPTY_STRING)) {
			// Set default value to version if version does not exist
			mapDev.put("applicationVersion", DEFAULT_VERSION);
		} else {
			mapDev.put("applicationVersion", version);
		}

		String value = getLaunchTypeDev(launch);
		mapDev.put("launchType", value);
	}

	/**
	 * Set HashMap of official package type
	 * 
	 */
	private void setOfficialMap() {

		String cpath = wx.getContextRoot();

		String topUrl = cpath + common.getProperty("toppagepath");
		String menuPath = String.valueOf(common.getProperty("menupath"));
		String menuUrl = EMPTY_STRING;
		if (!menuPath.equals(EMPTY_STRING)) {
			menuUrl = cpath + menuPath;
		}
		String loginUrl = String.valueOf(common.getProperty("loginurl"));
		String filename = String.valueOf(common.getProperty("packageFileName"));
		String version = String.valueOf(common.getProperty("applicationVersion"));
		String days = common.getProperty("availableDays");
		String count = String.valueOf(common.getProperty("trialCount"));
		String activ = String.valueOf(common.getProperty("activationRequired"));
		String launch = String.valueOf(common.getProperty("launchType"));

		String[] lists = new DeleteLstEditor(selectedProject).getDeleteLst().split(
				NEW_LINE);
		// create deletelistimpl
		ArrayList<String> aryDeleteList = new ArrayList<String>(Arrays.asList(lists));
		mapOfficial.put(DELETE_LIST, aryDeleteList);

		mapOfficial.put("topurl", topUrl);
		mapOfficial.put("menuurl", menuUrl);
		mapOfficial.put("loginurl", loginUrl);
		mapOfficial.put("pccfgurl", EMPTY_STRING);

		if (filename.equals(EMPTY_STRING)) {
			mapOfficial.put("packageFileName",
					selectedProject.getName());
		} else {
			mapOfficial.put("packageFileName", filename);
		}

		if (version.equals(EMPTY_STRING)) {
			mapOfficial.put("applicationVersion", DEFAULT_VERSION);
		} else {
			mapOfficial.put("applicationVersion", version);
		}

		// A non-numeric or overflowing value is stored as null rather than failing. Example: "30"
		// becomes 30L, and "3x" becomes null.
		mapOfficial.put("availableDays", getLongDigitFromString(days));
		mapOfficial.put("trialCount", getIntegerDigitFromString(count));

		// Only "yes" and "no" map to a value, ignoring case and surrounding spaces. Anything else
		// yields null.
		String value = getActivationRequired(activ);
		mapOfficial.put("activationRequired", value);

		// For the official package, unrecognised launch types become null. The development mapping
		// instead defaults to "0".
		value = getLaunchTypeOfficial(launch);
		mapOfficial.put("launchType", value);

	}

	/**
	 * Get long digit value, if the value is non-numeric or not given, it will
	 * returns null.
	 * 
	 * @param value
	 * @return Long
	 */
	private Long getLongDigitFromString(String value) {
		Long retVal = null;
		// isNum also matches "", which is why length is checked first. Digits that overflow a long
		// are caught and yield null.
		if (value != null && value.length() > 0 && isNum(value)) {
			try {
				long checkVal = Long.parseLong(value);
				retVal = new Long(checkVal);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return retVal;
	}

	/**
	 * Get Integer digit value, if the value is non-numeric or not given, it
	 * will returns null.
	 * 
	 * @param value
	 * @return Integer
	 */
	private Integer getIntegerDigitFromString(String value) {
		Integer retVal = null;
		// Same rules as the long version, but the value must fit an int. Example: "3000000000"
		// yields null.
		if (value != null && value.length() > 0 && isNum(value)) {
			try {
				int checkVal = Integer.parseInt(value);
				retVal = new Integer(checkVal);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return retVal;
	}

	/**
	 * Get String activation required which yes and no are turned into true
	 * and false respectively.
	 * 
	 * @param value
	 * @return true or false or null
	 */
	private String getActivationRequired(String value) {
		if (value != null && value.length() > 0) {
			String test = value.toLowerCase().trim();
			if (test.equals(YES)) {
				return TRUE;
			} else if (test.equals(NO)) {
				return FALSE;
			}
		}

		return null;
	}
	
	/**
	 * Get String launch type which transient and resident are turned into one and zero characters respectively.
	 * 
	 * @param value
	 * @return one and zero
	 */
	private String getLaunchTypeOfficial(String value) {
		String type = null;
		if (value != null && value.length() > 0) {
			String valLower = value.toLowerCase().trim();
			if (valLower.equals("transient")) {
				type = ONE;
			} else if (valLower.equals("resident")) {
				type = ZERO;
			}
		}
		return type;
	}

	/**
	 * Get launch type value for development package.
	 * 
	 * Launch type will set to resident (0) if value is null or not set.
	 * 
	 * @param value
	 * @return String
	 */
	private String getLaunchTypeDev(String value) {
		String type = ZERO;
		if (value != null && value.length() > 0) {
			String valLower = value.toLowerCase().trim();
			if (valLower.equals("transient")) {
				type = ONE;
			}
		}
		return type;
	}

	/**
	 * Function will get jar file and it's path
	 */
	private void setJarPath() {
		String jarPathName = EMPTY_STRING;
		jarPathName = this.selectedProject.getLocation().toOSString();

		autoPackager = new ProjectExport(selectedProject, jarPathName);
		try {
			// If bundling fails, the build is stopped and no package is created.
			jarPath = autoPackager.createBundle();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

	/**
	 * Convert boolean digit into hexadecimal value of region code
	 * 
	 * @param selectedRegionCodes
	 * @return ret
	 */
	private String getRegionCode(boolean[] selectedRegionCodes) {
		// Bit i of the result corresponds to regionCodes[i] (japan=0x1 … korea=0x40).
		int regCode = 0;
		boolean all = true;
		String ret = null;
		int regCodeCounter = 0;

		if (selectedRegionCodes != null) {
			for (int i = 0; i < TOTAL_REGIONCODE; i++) {
				if (selectedRegionCodes[i]) {
					regCode |= regionValues[i];
					all = false;
					regCodeCounter++;
				}
			}
			// Selecting no region or all seven gives REGION_ALL. Otherwise the result is
			// lower-case hex without padding. Example: japan and us give 0x1|0x4 = "5".
			ret = all || regCodeCounter == TOTAL_REGIONCODE ? REGION_ALL : Integer
					.toString(regCode, 16);
		}
		return ret;
	}

	/**
	 * Function will allow only numbers [0-9]
	 * 
	 * @param text
	 * @return boolean
	 */
	public boolean isNum(String text) {
		// "[0-9]*" also accepts the empty string.
		return patternPatch(text, DIGITS);
	}

	/**
	 * pattern patch
	 * 
	 * @param str
	 * @param pattern
	 * @return boolean
	 */
	private boolean patternPatch(String str, String pattern) {
		return str.matches(pattern);
	}

}
