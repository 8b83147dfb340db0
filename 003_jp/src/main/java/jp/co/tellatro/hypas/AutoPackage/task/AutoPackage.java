/*
 * Ant task that packages an Eclipse workspace project. Ant calls the attribute setters first. Each
 * setter checks its value and stores null when the value is invalid. execute() then picks the
 * named project, or else the project found from the base directory, and runs error detection on
 * it. If every parameter is valid, it builds an official package when the project properties name
 * both package files. It builds a development package when the type is "development" or no
 * official package was made. It collects problems into one BuildException message.
 */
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

public class AutoPackage extends Task {
	
	/**
	 * The lower-case constant names are the only template numbers setTemplateNumber accepts.
	 */
	private enum TEMPLATE_NO {
		template1, template2, template3, template4, template5
	};
	
	private final String EMPTY_STRING = "";
	/**
	 * Holds the chosen template name, defaults to template1 and becomes null when the value is
	 * rejected; checkError reports null.
	 */
	private String acdTemplateNumber = TEMPLATE_NO.template1.toString();
	private ProjectExport autoPackager = null;
	private ProjectErrorDetection projError;

	// parameter
	private HashMap<String, Object> mapDev = new HashMap<String, Object>();
	/**
	 * Filled by setOfficialMap with the dev keys plus trial and activation settings, for
	 * CreateOfficialPackage.
	 */
	private HashMap<String, Object> mapOfficial = new HashMap<String, Object>();
	
	// packaging 
	private final int TOTAL_REGIONCODE = 7;
	private final String ONE = "1";
	private final String ZERO = "0";
	private final String TRUE = "true";
	private final String FALSE = "false";
	private final String YES = "yes";
	private final String NO = "no";
	private final String DEFAULT_VERSION = "1.0.0";
	private final String DELETE_LIST = "deleteLst";
	
	// selected project
	private IProject project = null	;		
	private	IProject otherProject = null;
	/**
	 * Set by execute() before error detection; setDevMap, setOfficialMap, setJarPath and
	 * errorDetectionInProject all read it.
	 */
	IProject selectedProject = null;
	
	// line separator
	private final String NEW_LINE = "\r\n";
	
	// path 
	private String jarPath = EMPTY_STRING;
	private String projectPath = EMPTY_STRING;
	private String otherProjectPath = EMPTY_STRING;
	private final String FOLDER_APP = "applications";
	/**
	 * SEPARATOR is one literal backslash, while DEFAULT_SEPARATOR is the same character escaped
	 * for the regex in replaceAll.
	 */
	private final String SEPARATOR = "\\";
	private final String DEFAULT_SEPARATOR = "\\\\";
	private final String FORWARD_SLASH = "/";
	private final String LIB_FOLDER = "lib";
	private final String COMMA = ",";
	
	// parameter checking values
	private final String DEV_TYPE = "development";
	/**
	 * With String.matches the whole text must be digits, so "-5" and "1.5" fail; the empty string
	 * passes, so callers check the length first.
	 */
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
	
	// region code in string
	private String[] regionCodes = {"japan", "eu", "us", "asia", "aus", "china", "korea"};
	
	// default region code
	private final String REGION_ALL = "ffffffff";	
	
	// region types
	private static final int JAPAN = 1;
	private static final int EUROPE = 2;
	private static final int USA = 4;
	private static final int ASIA = 8;
	private static final int AUSTRALIA = 16;
	private static final int CHINA = 32;
	private static final int KOREA = 64;
	private int[] regionValues = {JAPAN, EUROPE, USA, ASIA, AUSTRALIA, CHINA, KOREA};
	
	// other parameters
	private CommonProperties common = null;
	private WebXmlManager wx = null;
	private String destinationFolder = "";
	private String regionCode = REGION_ALL;
	private String packageType = "";
	
	
	/**
	 * Walks up from the given path to its nearest existing ancestor and keeps the original string
	 * if that ancestor is a directory. For "C:\out\new", backslashes become "C:/out/new"; if that
	 * folder is missing it is cut to "C:/out", which exists, so "C:\out\new" is stored. With no
	 * slash left, lastIndexOf gives -1, substring throws, and the loop stops; a non-directory
	 * result stores null. An empty value leaves "", which execute replaces with a default.
	 */
	public void setDestinationFolder(String destinationFolder){
		if (!destinationFolder.equals(EMPTY_STRING)){
			String tempDes = destinationFolder;
			tempDes = tempDes.replaceAll(DEFAULT_SEPARATOR, FORWARD_SLASH);
			
			while (!new File(tempDes).exists()) {
				try {
					int parentIdx = tempDes.lastIndexOf(FORWARD_SLASH);
					tempDes = tempDes.substring(0, parentIdx);
				}
				catch (StringIndexOutOfBoundsException e){
					break;
				}
			}
			
			if(new File(tempDes).isDirectory())
				this.destinationFolder = destinationFolder;
			else
				this.destinationFolder = null;
		}
	}
	

	/**
	 * Accepts a comma list of region names, with any case and spaces, and turns it into a hex
	 * mask. "japan, us" becomes ["japan","us"], which sets bits 1 and 4, stored as "5". A leading
	 * or trailing comma, or any unknown name, nulls the array. An empty item from "japan,,us"
	 * counts as unknown. A repeated name sets the same flag again.
	 */
	public void setRegionCode(String regionCode){
		boolean[] selectedRegionCodes = new boolean[REGION_CODE_LEN];
		
		if (!regionCode.equals(EMPTY_STRING)){
			if(regionCode.endsWith(COMMA) || regionCode.startsWith(COMMA))
				selectedRegionCodes = null;						// invalid format
			else {
				String[] tempRegionCodes = regionCode.replace(SPACE, EMPTY_STRING).split(COMMA);
				
				for(int i=0; i<tempRegionCodes.length; i++){
					boolean invalidRegionCode = true;
					for(int regionIdx=0; regionIdx<REGION_CODE_LEN; regionIdx++) {
						if(tempRegionCodes[i].equalsIgnoreCase(regionCodes[regionIdx])) {
							selectedRegionCodes[regionIdx] = true;
							invalidRegionCode = false;
							break;
						}
					}
					
					if (invalidRegionCode){
						selectedRegionCodes = null;
						break;
					}
				}
			}

			// A null array makes getRegionCode return null, which marks the region code invalid.
			this.regionCode = getRegionCode(selectedRegionCodes);
		}
	}

	/**
	 * Only "development", in any case, is accepted and stored in lower case; empty keeps "", and
	 * anything else becomes null.
	 */
	public void setPackageType(String packageType){
		if (!packageType.equals(EMPTY_STRING)){
			if (packageType.equalsIgnoreCase(DEV_TYPE))
				this.packageType = packageType.toLowerCase();
			else
				this.packageType = null;
		}
	}
	
	/**
	 * Sets otherProjectPath to the project's location, or to null when it cannot be used. When the
	 * exact-name handle is not open, the workspace is searched with a case-insensitive match. A
	 * project that is missing or still closed gives null. An empty name leaves otherProjectPath as
	 * "", which makes execute fall back to the base-directory project.
	 */
	public void setProjectName(String projectName){
		if (!projectName.equals(EMPTY_STRING)){
			otherProject = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	
			if (!otherProject.isOpen()){
				IProject[] otherProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				boolean stillExist = false;
			
				for (int i=0; i<otherProjects.length; i++){
					if (projectName.equalsIgnoreCase(otherProjects[i].getName())){
						otherProject = otherProjects[i];
						otherProjectPath = otherProjects[i].getLocation().toString();
						stillExist = true;
						break;
					}
				}
			
				if (!stillExist)
					otherProjectPath = null;
				else if (!otherProject.isOpen())
					otherProjectPath = null;
			}
			else if (otherProject.exists())			
				otherProjectPath = otherProject.getLocation().toString();
			else
				otherProjectPath = null;
		}
	}
	
	/**
	 * Turns the Ant base directory into a workspace project by removing every "\lib" and switching
	 * backslashes to slashes. "C:\ws\proj\lib" becomes "C:/ws/proj", which is compared with each
	 * project location. If nothing matches, project stays null. The exists() call then throws
	 * NullPointerException, which is caught, as is one from a null location, and projectPath is
	 * set to null.
	 */
	public void setBaseDirectory(String baseDir){
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		String newBaseDir = EMPTY_STRING;
		newBaseDir = baseDir.replace(SEPARATOR + LIB_FOLDER, EMPTY_STRING);
		newBaseDir = newBaseDir.replaceAll(DEFAULT_SEPARATOR, FORWARD_SLASH);
		
		try {
			for (int i=0; i<projects.length; i++){
				if (newBaseDir.equals(projects[i].getLocation().toString())){
					project = projects[i];			// from workspace
					break;
				}
			}			
		
			if (project.exists())
				projectPath = project.getLocation().toString();			// from file system
			else
				projectPath = null;
		} catch (NullPointerException e){
			projectPath = null;
		}
	}
	

	/**
	 * Lower-cases the value first, so "Template3" is accepted; empty falls back to template1 and
	 * any other value becomes null.
	 */
	public void setTemplateNumber(String templateNumber){
		templateNumber = templateNumber.toLowerCase();
		
		if(templateNumber.equals(TEMPLATE_NO.template1.toString()) || templateNumber.equals(TEMPLATE_NO.template2.toString())
				|| templateNumber.equals(TEMPLATE_NO.template3.toString()) || templateNumber.equals(TEMPLATE_NO.template4.toString())
				|| templateNumber.equals(TEMPLATE_NO.template5.toString())){
			acdTemplateNumber = templateNumber;
		}
		else if(templateNumber.equals(EMPTY_STRING)){
			acdTemplateNumber = TEMPLATE_NO.template1.toString();
		}
		else{
			acdTemplateNumber = null;
		}
	}
	
	/**
	 * If otherProjectPath is null, selectedProjectPath stays empty and only checkError runs. If it
	 * is empty, the base-directory project is used instead.
	 */
	@Override
	public void execute() throws BuildException {	
		
		String selectedProjectPath = EMPTY_STRING; 
		boolean noErrorProject = false;
		String errorList = EMPTY_STRING;
		
		if (otherProjectPath != null) {
			if(!otherProjectPath.equals(EMPTY_STRING)) {
				selectedProjectPath = otherProjectPath;
				selectedProject = otherProject;
			}
			else {
				selectedProjectPath = projectPath;
				selectedProject = project;
			}
		}
		
		if (selectedProjectPath != null && !selectedProjectPath.equals(EMPTY_STRING)) {
			
			// A false result from checkProject makes the task list the project's problem markers
			// instead of packaging.
			noErrorProject = errorDetectionInProject();
			
			if (!noErrorProject) {
				ProjectChecker projectCheck = new ProjectChecker();
				int resultInt;
				String resultDetail = "";
					
				ArrayList<Integer> result = projectCheck.getProblemMarker(selectedProject);
		
				for(int i = 0; i < result.size(); i++) {
					resultInt = result.get(i).intValue();
					resultDetail = projectCheck.getErrorMessage(resultInt);
					// Each marker adds one line of the form "<project>\<message>".
					errorList += NEW_LINE + selectedProject.getName() + SEPARATOR + resultDetail;
				}	
			}
			else if(acdTemplateNumber != null && regionCode != null && destinationFolder != null && otherProjectPath != null 
					&& projectPath != null && packageType != null){
					
				boolean createOfficial = false;
				
				// wx and common must be built and loaded here, because setOfficialMap and
				// setDevMap read the context root and properties from them.
				wx = new WebXmlManager(selectedProject);
				common = new CommonProperties(selectedProject);
				common.load();

				String devPkgPath = common.getProperty("devpkgfile");
				String appCodePath = common.getProperty("appcodefile");

				// Default output is an "applications" folder beside the project directory.
				if (destinationFolder.equals(EMPTY_STRING))
					destinationFolder = new File(projectPath).getParent() + SEPARATOR + FOLDER_APP;
				
				// The official package is skipped, with no error, unless both package file
				// properties are set and not empty.
				if (devPkgPath == null || devPkgPath.equals(EMPTY_STRING) 
					|| appCodePath == null || appCodePath.equals(EMPTY_STRING)) {
				}
				else {
					setOfficialMap();
					CreateOfficialPackage createOffPkg = null; 
					createOffPkg = new CreateOfficialPackage(destinationFolder, regionCode, devPkgPath, appCodePath, mapOfficial, packageType);
					
					try {
						createOffPkg.createPackage();
						createOfficial = true;
					} catch (IOException e) {
						// The IOException is only printed, so createOfficial stays false and a
						// development package is built instead.
						e.printStackTrace();
					}
				}
					
				
				// The development package is built when the type is "development", or when no
				// official package was created because the properties were missing or it failed.
				if(packageType.equals(DEV_TYPE) || !(createOfficial == true)) {
					setDevMap();
					// setJarPath must run before CreateDevPackage is built, since it fills
					// jarPath.
					setJarPath();
					CreateDevPackage cp;
					try {
						cp = new CreateDevPackage(destinationFolder, acdTemplateNumber, jarPath, mapDev, regionCode);
						cp.createPackage();
					} catch (IOException e) {
						e.printStackTrace();
						throw new BuildException(e);
					}
				}
			}
			else
				errorList = checkError();
		} 
		else 			
			errorList = checkError();
		
		// An empty list means success; anything else fails the build with all messages together.
		if (!errorList.equals(EMPTY_STRING))
			throw new BuildException(errorList);
	}
	
	/**
	 * Adds one "Invalid ..." line for each rejected parameter; an empty projectPath also counts as
	 * an invalid base directory.
	 */
	private String checkError() {

		String errorList = EMPTY_STRING;
		
		if(acdTemplateNumber == null)
			errorList += NEW_LINE + INVALID + SPACE + TEMPLATE_NUMBER;
		if(regionCode == null)
			errorList += NEW_LINE + INVALID + SPACE + REGION_CODE;
		if(destinationFolder == null)
			errorList += NEW_LINE + INVALID + SPACE + DESTINATION_FOLDER;
		if(otherProjectPath == null)
			errorList += NEW_LINE + INVALID + SPACE + PROJECT_NAME;
		if(projectPath == null || projectPath.equals(EMPTY_STRING))
			errorList += NEW_LINE + INVALID + SPACE + BASE_DIR;
		if(packageType == null)
			errorList += NEW_LINE + INVALID + SPACE + PACKAGE_TYPE;
		
		return errorList;
	
	}
	
	public boolean errorDetectionInProject(){
		projError = new ProjectErrorDetection(selectedProject);
		return projError.checkProject();
	}
	
    /**
     * Builds the development settings from the project properties. The top and menu URLs get the
     * web context root as a prefix. The menu URL stays empty when no menu path is set. The package
     * name falls back to the project name and the version to 1.0.0.
     */
    public void setDevMap() {
    	String cpath = wx.getContextRoot();    
    	String topUrl = cpath + common.getProperty("toppagepath");
    	String menuPath = String.valueOf(common.getProperty("menupath"));
    	String menuUrl = EMPTY_STRING;
    	
	    if (!menuPath.equals(EMPTY_STRING))
	    	menuUrl = cpath + menuPath;
    	
    	String loginUrl = String.valueOf(common.getProperty("loginurl"));
    	String filename = String.valueOf(common.getProperty("packageFileName"));
    	String version = String.valueOf(common.getProperty("applicationVersion"));
    	String launch = String.valueOf(common.getProperty("launchType"));
        	        	
        // The delete list is split on CRLF, so each line becomes one list entry.
        String[] lists = new DeleteLstEditor(selectedProject).getDeleteLst().split(NEW_LINE);
        ArrayList<String> aryDeleteList = new ArrayList<String>(Arrays.asList(lists));
        
        mapDev.put(DELETE_LIST, aryDeleteList);
        mapDev.put("topurl", topUrl);
        mapDev.put("menuurl", menuUrl);
        mapDev.put("loginurl", loginUrl);
        mapDev.put("pccfgurl", "");

        if(filename.equals(EMPTY_STRING))
            mapDev.put("packageFileName", selectedProject.getName());
        else
            mapDev.put("packageFileName", filename);
        
        if(version.equals(EMPTY_STRING))
            mapDev.put("applicationVersion", DEFAULT_VERSION);
        else
            mapDev.put("applicationVersion", version);
        
        // Only "transient" gives "1"; any other value, even a missing one, gives "0".
        String value = getLaunchTypeDev(launch);
        mapDev.put("launchType", value);
        
    }
	
	/**
	 * Builds the official settings in the same way as setDevMap. It also adds the available days
	 * as a Long and the trial count as an Integer. Activation becomes "true" or "false". The
	 * launch type becomes "1" for transient and "0" for resident, and any other value becomes
	 * null.
	 */
	private void setOfficialMap(){   
		String cpath = wx.getContextRoot();    
		String topUrl = cpath + common.getProperty("toppagepath");
    	String menuPath = String.valueOf(common.getProperty("menupath"));
    	String menuUrl = EMPTY_STRING;
    	
	    if (!menuPath.equals(EMPTY_STRING))
	    	menuUrl = cpath + menuPath;
    	
    	String loginUrl = String.valueOf(common.getProperty("loginurl"));
    	String filename = String.valueOf(common.getProperty("packageFileName"));
    	String version = String.valueOf(common.getProperty("applicationVersion"));
    	// Not wrapped in String.valueOf, so a missing value stays null and getLongDigitFromString
    	// returns null.
    	String days = common.getProperty("availableDays");
    	String count = String.valueOf(common.getProperty("trialCount"));
    	String activ = String.valueOf(common.getProperty("activationRequired"));
    	String launch = String.valueOf(common.getProperty("launchType"));

    	String[] lists = new DeleteLstEditor(selectedProject).getDeleteLst().split(NEW_LINE);
        ArrayList<String> aryDeleteList = new ArrayList<String>(Arrays.asList(lists));
        
        mapOfficial.put(DELETE_LIST, aryDeleteList);
        mapOfficial.put("topurl", topUrl);
        mapOfficial.put("menuurl", menuUrl);
        mapOfficial.put("loginurl", loginUrl);     
        mapOfficial.put("pccfgurl", "");
        
        if(filename.equals(EMPTY_STRING))
        	mapOfficial.put("packageFileName", selectedProject.getName());
        else
        	mapOfficial.put("packageFileName", filename);
        
        if(version.equals(EMPTY_STRING))
        	mapOfficial.put("applicationVersion", DEFAULT_VERSION);
        else
        	mapOfficial.put("applicationVersion", version);     

        mapOfficial.put("availableDays", getLongDigitFromString(days));
        mapOfficial.put("trialCount", getIntegerDigitFromString(count));
        
        String value = getActivationRequired(activ);
        mapOfficial.put("activationRequired", value);  
        
        value = getLaunchTypeOfficial(launch);
        mapOfficial.put("launchType", value);
	}

	/**
	 * Returns null for null, empty or non-digit text, and for values too large for a long, such as
	 * twenty nines, where parseLong throws.
	 */
	private Long getLongDigitFromString(String value) {
    	if (value != null && value.length() > 0 && isNum(value)) {
			try {
				long checkVal = Long.parseLong(value);
				Long retVal = new Long(checkVal);
				return retVal;				
    		} 
			catch (NumberFormatException e) {
    		}
    	}
		return null;
	}
	
	/**
	 * Same check as the long version, but "3000000000" is larger than an int, so it returns null.
	 */
	private Integer getIntegerDigitFromString(String value) {
    	if (value != null && value.length() > 0 && isNum(value)) {
			try {
				int checkVal = Integer.parseInt(value);
				Integer retVal = new Integer(checkVal);
				return retVal;				
    		} 
			catch (NumberFormatException e) {
    		}
    	}
		return null;
	}
	
	/**
	 * Trims and lower-cases the value; "Yes " gives "true", "no" gives "false", and anything else
	 * gives null.
	 */
	private String getActivationRequired(String value) {
		if ( (value != null) && (value.length() > 0) ) {
			String test = value.toLowerCase().trim();
			if ( test.equals(YES) ) {
				return TRUE;
			} else if ( test.equals(NO) ) {
				return FALSE;
			}
		}
		return null;
	}
	
	private String getLaunchTypeOfficial(String value) {
		String type = null;
		if ( (value != null) && (value.length() > 0) ) {
			String valLower = value.toLowerCase().trim();
			if ( valLower.equals("transient") ) {
				type = ONE;
			} else if ( valLower.equals("resident") ) {
				type = ZERO;
			}
		}
		return type;
	}
	
	private String getLaunchTypeDev(String value) {
		String type = ZERO;
		if ( (value != null) && (value.length() > 0) ) {
			String valLower = value.toLowerCase().trim();
			if ( valLower.equals("transient") ) {
				type = ONE;
			}
		}
		return type;	
	}
	
/**
 * Builds a bundle from the selected project at its OS-specific location; the path returned becomes
 * jarPath for the development package.
 */
private void setJarPath() {
		
		String jarPathName = EMPTY_STRING;
		jarPathName = selectedProject.getLocation().toOSString();		
		autoPackager = new ProjectExport(selectedProject, jarPathName);
		
		try {
			// On IOException the build fails instead of using a previous or empty jarPath.
			jarPath = autoPackager.createBundle();
		} catch (IOException e) {
			e.printStackTrace();
			throw new BuildException(e);
		}
	}
    	
	/**
	 * ORs the bits of the selected regions into a hex string with no leading zeros. Japan, Europe
	 * and Korea give 1+2+64 = 67, which is "43". No selection, or all seven, gives REGION_ALL. A
	 * null array gives null.
	 */
	private String getRegionCode (boolean[] selectedRegionCodes){ 
		
		int regCode = 0x00;
		boolean all = true;
		String ret = null;
		int regCodeCounter = 0;
		
		if (selectedRegionCodes != null) {
			for (int i=0; i<REGION_CODE_LEN; i++){
				if (selectedRegionCodes[i]){
					regCode |= regionValues[i];
					all = false;
					regCodeCounter++;
				}
			}
			
			if (all || regCodeCounter == TOTAL_REGIONCODE)
				ret = REGION_ALL;
			else
				ret = Integer.toString(regCode, 16);
		}
		
		return ret;
	}
	
	/**
	 * Delegates to a whole-string match against DIGITS.
	 */
	public boolean isNum(String text) {
	  	return patternPatch(text, DIGITS); 
		}
	
	private  boolean patternPatch(String input, String regex) {
		return input.matches(regex);
	}
}
