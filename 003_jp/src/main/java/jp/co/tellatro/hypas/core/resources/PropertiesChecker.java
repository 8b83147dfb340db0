/*
 * Validates packaging-tool property values one key at a time and maps the resulting integer codes
 * to localized message texts. isCorrectProperty sends each known key to its own check method,
 * which returns SUCCESS (0) or a single error code, and getErrorMessage turns a code into the
 * matching Messages text. isVerifiedPackage builds on the same dispatch to check a dev package
 * path and an application code path, then compares hashes from DigestUtil to decide whether the
 * two belong together. Apart from two fixed numeric limits the class holds no state, so one
 * instance can serve any number of checks.
 */
package jp.co.tellatro.hypas.core.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.TreeSet;

import jp.co.tellatro.hypas.core.util.NumberChecker;
import jp.co.tellatro.hypas.core.util.common.CharactorConverter;
import jp.co.tellatro.hypas.core.util.messages.Messages;
import jp.co.tellatro.packagingTool.UI.DigestUtil;

public class PropertiesChecker {
	/**
	 * Upper bound passed to NumberChecker.isWithinLimit for trialCount values.
	 */
	private final long trialCountLimit = 31;
	/**
	 * Upper bound passed to NumberChecker.isWithinLimit for availableDays values; it is larger
	 * than the int range, hence the long type.
	 */
	private final long availableDaysLimit = 4294967295L;

	/**
	 * Each text is read from Messages when the class is initialized, and getErrorMessage pairs it
	 * with one of the error codes below.
	 */
	public static final String NO_TOPPAGE_URL_ERROR_MESSAGE = Messages.PropertiesChecker_0;
	public static final String NO_LOGIN_URL_ERROR_MESSAGE = Messages.PropertiesChecker_1;
	public static final String NO_APPCODE_ERROR_MESSAGE = Messages.PropertiesChecker_2;
	public static final String OVERLAP_DELETE_PATH = Messages.PropertiesChecker_3;
	public static final String NOT_CORRECT_TOPPAGE_URL_ERROR_MESSAGE = Messages.PropertiesChecker_4;
	public static final String NOT_CORRECT_MENU_URL_ERROR_MESSAGE = Messages.PropertiesChecker_30;
	public static final String NOT_CORRECT_LOGIN_URL_ERROR_MESSAGE = Messages.PropertiesChecker_5;
	public static final String NO_CONTEXTROOT_ERROR_MESSAGE = Messages.PropertiesChecker_6;
	public static final String NOT_CORRECT_CONTEXTROOT_ERROR_MESSAGE = Messages.PropertiesChecker_7;
	public static final String NOT_CORRECT_TOPPAGE_PATH_ERROR_MESSAGE = Messages.PropertiesChecker_8;
	public static final String NOT_CORRECT_PACK_FILENAME_BLANK = Messages.PropertiesChecker_9;
	public static final String NOT_CORRECT_PACK_FILENAME_DOT = Messages.PropertiesChecker_10;
	public static final String NOT_CORRECT_PACK_FILENAME_INVALID = Messages.PropertiesChecker_11;
	public static final String NOT_CORRECT_PACK_FILENAME_LENGTH = Messages.PropertiesChecker_12;
	public static final String NOT_CORRECT_PACK_VERSION_BLANK = Messages.PropertiesChecker_13;
	public static final String NOT_CORRECT_PACK_VERSION_DOT = Messages.PropertiesChecker_24;
	public static final String NOT_CORRECT_PACK_VERSION_UNDERSCORE = Messages.PropertiesChecker_25;
	public static final String NOT_CORRECT_PACK_VERSION_INVALID = Messages.PropertiesChecker_14;
	public static final String NOT_CORRECT_PACK_VERSION_LENGTH = Messages.PropertiesChecker_15;
	public static final String NOT_CORRECT_PACK_DAYS_INVALID = Messages.PropertiesChecker_16;
	public static final String NOT_CORRECT_PACK_DAYS_SIZE = Messages.PropertiesChecker_17;
	public static final String NOT_CORRECT_PACK_COUNT_INVALID = Messages.PropertiesChecker_18;
	public static final String NOT_CORRECT_PACK_COUNT_SIZE = Messages.PropertiesChecker_19;
	public static final String NOT_CORRECT_PACK_ACTIVATION_INVALID = Messages.PropertiesChecker_20;
	public static final String NOT_CORRECT_PACK_LAUNCHTYPE_INVALID = Messages.PropertiesChecker_21;
	public static final String NO_PACK_ACTIVATION = Messages.PropertiesChecker_22;
	public static final String NO_PACK_LAUNCHTYPE = Messages.PropertiesChecker_23;
	public static final String NO_DEVPKG_ERROR_MESSAGE = Messages.PropertiesChecker_26;
	public static final String NO_INPUT_DEVPKG_ERROR_MESSAGE = Messages.PropertiesChecker_27;
	public static final String NO_INPUT_APPCODE_ERROR_MESSAGE = Messages.PropertiesChecker_28;
	public static final String NOT_CERTIFICATED_DEBPKG_ERROR_MESSAGE = Messages.PropertiesChecker_29;



	/**
	 * Codes returned by the check methods. The first group is offset from BASE_ERROR, so
	 * NO_TOPURL_ERROR is 1 + 5 = 6 and NOT_CORRECT_MENUURL_ERROR is 1 + 37 = 38, while the
	 * packaging codes are literal numbers; every code in the class has a distinct value.
	 */
	public static final int SUCCESS = 0;
	public static final int BASE_ERROR = 1;
	public static final int NO_TOPURL_ERROR = BASE_ERROR + 5;
	public static final int NO_LOGINURL_ERROR = BASE_ERROR + 6;
	public static final int REDUNDANT_PATH_ERROR = BASE_ERROR + 7;
	public static final int NOT_CORRECT_TOPPAGE_URL_ERROR = BASE_ERROR + 8;
	public static final int NOT_CORRECT_LOGIN_URL_ERROR = BASE_ERROR + 9;
	public static final int NO_APPCODEFILE_ERROR = BASE_ERROR + 10;
	public static final int NOT_CORRECT_MENUURL_ERROR = BASE_ERROR + 37;
	public static final int NOT_CORRECT_TOPPAGEPATH_ERROR = BASE_ERROR + 11;
	public static final int NO_CONTEXTROOT_ERROR = BASE_ERROR + 12;
	public static final int NOT_CORRECT_CONTEXTROOT_ERROR = BASE_ERROR + 13;
	public static final int NOT_CORRECT_PACK_FILENAME_BLANK_ERROR = 15;
	public static final int NOT_CORRECT_PACK_FILENAME_DOT_ERROR = 16;
	public static final int NOT_CORRECT_PACK_FILENAME_INVALID_ERROR = 17;
	public static final int NOT_CORRECT_PACK_FILENAME_LENGTH_ERROR = 18;
	public static final int NOT_CORRECT_PACK_VERSION_BLANK_ERROR = 19;
	public static final int NOT_CORRECT_PACK_VERSION_INVALID_ERROR = 20;
	public static final int NOT_CORRECT_PACK_VERSION_LENGTH_ERROR = 21;
	public static final int NOT_CORRECT_PACK_VERSION_DOT_ERROR = 32;
	public static final int NOT_CORRECT_PACK_VERSION_UNDERSCORE_ERROR = 33;
	public static final int NOT_CORRECT_PACK_DAYS_INVALID_ERROR = 23;
	public static final int NOT_CORRECT_PACK_DAYS_SIZE_ERROR = 24;
	public static final int NOT_CORRECT_PACK_COUNT_INVALID_ERROR = 26;
	public static final int NOT_CORRECT_PACK_COUNT_SIZE_ERROR = 27;
	public static final int NOT_CORRECT_PACK_ACTIVATION_INVALID_ERROR = 28;
	public static final int NOT_CORRECT_PACK_LAUNCHTYPE_INVALID_ERROR = 29;
	public static final int NO_PACK_ACTIVATION_ERROR = 30;
	public static final int NO_PACK_LAUNCHTYPE_ERROR = 31;
	public static final int NO_DEVPKG_ERROR = 34;
	public static final int NO_INPUT_DEVPKG_ERROR = 35;
	public static final int NO_INPUT_APPCODE_ERROR = 36;
	public static final int NOT_CERTIFICATED_DEBPKG_ERROR = 37;
	/**
	 * Returned for a null key or value; getErrorMessage renders it as a fixed English text instead
	 * of a Messages entry.
	 */
	public static final int NULL_ATTRIBUTE = 100;

	/**
	 * Returns SUCCESS or the code of the matching check. A null key or value yields NULL_ATTRIBUTE
	 * (100), and any key not listed here passes with SUCCESS. Matching is exact and
	 * case-sensitive, so "ContextPath" falls through to SUCCESS.
	 */
	public int isCorrectProperty(String key,String value){
		int result = NULL_ATTRIBUTE;

		if(key == null || value == null)
			return result;

		if(key.equals("contextpath")){
			result = contextpathCheck(value);
		}
		else if(key.equals("toppagepath")){
			result = toppagepathCheck(value);
		}
		else if(key.equals("menupath")){
			result = menuPathCheck(value);
		}
		else if(key.equals("loginurl")){
			result = loginUrlCheck(value);
		}
		else if(key.equals("deletelist")){
			result = deletePathCheck(value);
		}
		else if(key.equals("packageFileName")){
			result = fileNameCheck(value);
		}
		else if(key.equals("applicationVersion")){
			result = versionCheck(value);
		}
		else if(key.equals("availableDays")){
			result = availableDaysCheck(value);
		}
		else if(key.equals("trialCount")){
			result = trialCountCheck(value);
		}
		else if(key.equals("activationRequired")){
			result = activationRequiredCheck(value);
		}
		else if(key.equals("launchType")){
			result = launchTypeCheck(value);
		}
		else if(key.equals("appcodefile")){
			result = appCodeFileCheck(value);
		}
		else if(key.equals("devpkgfile")){
			result = devPkgFileCheck(value);
		}else{
			result = SUCCESS;
		}

		return result;
	}

	/**
	 * Both arguments must be non-null because they are trimmed first. Each trimmed path goes
	 * through isCorrectProperty, and a path error is returned with the dev package error taking
	 * precedence. If both paths are given, the pair passes only when DigestUtil yields two
	 * non-null hashes with equal bytes; if exactly one is given, the code for the missing one is
	 * returned; if both are empty, the pair passes.
	 */
	public int isVerifiedPackage(String devPackageFile, String applicationCodeFile){
		int result = NULL_ATTRIBUTE;
		String devPackageFileName = devPackageFile.trim();
		String applicationCodeFileName = applicationCodeFile.trim();
		int devpackageFileLength = devPackageFileName.length();
		int applicationCodeFileFileLength = applicationCodeFileName.length();
		int devFileError = this.isCorrectProperty("devpkgfile", devPackageFileName);
		int acFileError = this.isCorrectProperty("appcodefile", applicationCodeFileName);
		if(devFileError == SUCCESS && acFileError == SUCCESS){
			if(devpackageFileLength > 0 && applicationCodeFileFileLength > 0){
				// The package is hashed with getJarHash and the application code file with
				// getSelfTestHash, and the two byte arrays must match exactly.
				byte[] pkgHash = DigestUtil.getJarHash(devPackageFileName);
				byte[] acdHash = DigestUtil.getSelfTestHash(applicationCodeFileName);
				// A null hash from either side is reported the same way as a mismatch.
				if(pkgHash == null || acdHash == null){
					return NOT_CERTIFICATED_DEBPKG_ERROR;
				}
				boolean flag = Arrays.equals(pkgHash, acdHash);
				if(!flag){
					return NOT_CERTIFICATED_DEBPKG_ERROR;
				}else{
					return SUCCESS;
				}
			}
			else if(devpackageFileLength > 0 ){
				return NO_INPUT_APPCODE_ERROR;
			}
			else if(applicationCodeFileFileLength > 0){
				return NO_INPUT_DEVPKG_ERROR;
			} else if (devpackageFileLength == 0 && applicationCodeFileFileLength == 0) {
			    return SUCCESS;
			}
			
		}else{
			if(devFileError != SUCCESS){
					return devFileError;
			}else{
				return acFileError;
			}
		}
		
		return result;
	}

	public String getDPKGH(){
		return "";
	}
	
	public String getACDH(){
		return "";
	}
	/**
	 * Codes with no case here, SUCCESS (0) among them, return null, so a message should be asked
	 * for only for a non-zero result.
	 */
	public String getErrorMessage(int error){
		String result = null;
		switch(error){
			case NULL_ATTRIBUTE:
				result = "Unknown error.";
				break;
			case NO_TOPURL_ERROR:
				result = NO_TOPPAGE_URL_ERROR_MESSAGE;
				break;
			case NOT_CORRECT_LOGIN_URL_ERROR:
				result = NOT_CORRECT_LOGIN_URL_ERROR_MESSAGE;
				break;
			case NO_LOGINURL_ERROR:
				result = NO_LOGIN_URL_ERROR_MESSAGE;
				break;
			case NO_APPCODEFILE_ERROR:
				result = NO_APPCODE_ERROR_MESSAGE;
				break;
			case REDUNDANT_PATH_ERROR:
				result = OVERLAP_DELETE_PATH;
				break;
			case NOT_CORRECT_TOPPAGE_URL_ERROR:
				result = NOT_CORRECT_TOPPAGE_URL_ERROR_MESSAGE;
				break;
			case NOT_CORRECT_TOPPAGEPATH_ERROR :
				result = NOT_CORRECT_TOPPAGE_PATH_ERROR_MESSAGE;
				break;
			case NO_CONTEXTROOT_ERROR:
				result = NO_CONTEXTROOT_ERROR_MESSAGE;
				break;
			case NOT_CORRECT_CONTEXTROOT_ERROR:
				result = NOT_CORRECT_CONTEXTROOT_ERROR_MESSAGE;
				break;
			case NOT_CORRECT_PACK_FILENAME_BLANK_ERROR:
				result = NOT_CORRECT_PACK_FILENAME_BLANK;
				break;
			case NOT_CORRECT_PACK_FILENAME_DOT_ERROR:
				result = NOT_CORRECT_PACK_FILENAME_DOT;
				break;
			case NOT_CORRECT_PACK_FILENAME_INVALID_ERROR:
				result = NOT_CORRECT_PACK_FILENAME_INVALID;
				break;
			case NOT_CORRECT_PACK_FILENAME_LENGTH_ERROR:
				result = NOT_CORRECT_PACK_FILENAME_LENGTH;
				break;
			case NOT_CORRECT_PACK_VERSION_BLANK_ERROR:
				result = NOT_CORRECT_PACK_VERSION_BLANK;
				break;
			case NOT_CORRECT_PACK_VERSION_DOT_ERROR:
				result = NOT_CORRECT_PACK_VERSION_DOT;
				break;
			case NOT_CORRECT_PACK_VERSION_UNDERSCORE_ERROR:
				result = NOT_CORRECT_PACK_VERSION_UNDERSCORE;
				break;
			case NOT_CORRECT_PACK_VERSION_INVALID_ERROR:
				result = NOT_CORRECT_PACK_VERSION_INVALID;
				break;
			case NOT_CORRECT_PACK_VERSION_LENGTH_ERROR:
				result = NOT_CORRECT_PACK_VERSION_LENGTH;
				break;
			case NOT_CORRECT_PACK_DAYS_INVALID_ERROR:
				result = NOT_CORRECT_PACK_DAYS_INVALID;
				break;
			case NOT_CORRECT_PACK_DAYS_SIZE_ERROR:
				result = NOT_CORRECT_PACK_DAYS_SIZE;
				break;
			case NOT_CORRECT_PACK_COUNT_INVALID_ERROR:
				result = NOT_CORRECT_PACK_COUNT_INVALID;
				break;
			case NOT_CORRECT_PACK_COUNT_SIZE_ERROR:
				result = NOT_CORRECT_PACK_COUNT_SIZE;
				break;
			case NOT_CORRECT_PACK_ACTIVATION_INVALID_ERROR:
				result = NOT_CORRECT_PACK_ACTIVATION_INVALID;
				break;
			case NOT_CORRECT_PACK_LAUNCHTYPE_INVALID_ERROR:
				result = NOT_CORRECT_PACK_LAUNCHTYPE_INVALID;
				break;
			case NO_PACK_ACTIVATION_ERROR:
				result = NO_PACK_ACTIVATION;
				break;
			case NO_PACK_LAUNCHTYPE_ERROR:
				result = NO_PACK_LAUNCHTYPE;
				break;
			case NO_DEVPKG_ERROR:
				result = NO_DEVPKG_ERROR_MESSAGE;
				break;
			case NO_INPUT_DEVPKG_ERROR:
				result = NO_INPUT_DEVPKG_ERROR_MESSAGE;
				break;
			case NO_INPUT_APPCODE_ERROR:
				result = NO_INPUT_APPCODE_ERROR_MESSAGE;
				break;
			case NOT_CERTIFICATED_DEBPKG_ERROR:
				result = NOT_CERTIFICATED_DEBPKG_ERROR_MESSAGE;
				break;
			case NOT_CORRECT_MENUURL_ERROR:
				result = NOT_CORRECT_MENU_URL_ERROR_MESSAGE;
				break;
		}

		return result;
	}

	/**
	 * An empty path passes. Otherwise the path must name an existing file that is not a directory
	 * and ends in ".acd" (case-sensitive), else NO_APPCODEFILE_ERROR (11) is returned. A null path
	 * throws NullPointerException at the equals call.
	 */
	public int appCodeFileCheck(String path) {
		if(path.equals("")) return SUCCESS;
		
		int result = 0;
		File file = new File(path);
		if(file.exists()) {
			if(file.isDirectory()){
				result = NO_APPCODEFILE_ERROR;
			} else if (!path.endsWith(".acd")) {
				result = NO_APPCODEFILE_ERROR;
			}
		} else
			result = NO_APPCODEFILE_ERROR;

		return result;
	}
	
	/**
	 * Same rules as appCodeFileCheck, with the ".pkg" suffix and NO_DEVPKG_ERROR (34).
	 */
	public int devPkgFileCheck(String path) {
		if(path.equals("")) return SUCCESS;
		
		int result = 0;
		File file = new File(path);
		if(file.exists()){
			if(file.isDirectory()){
				result = NO_DEVPKG_ERROR;
			} else if (!path.endsWith(".pkg")) {
				result = NO_DEVPKG_ERROR;
			}
		} else
			result = NO_DEVPKG_ERROR;

		return result;
	}
	/**
	 * Null or empty gives NO_CONTEXTROOT_ERROR (13); a value that
	 * CharactorConverter.checkMultiBytes rejects gives NOT_CORRECT_CONTEXTROOT_ERROR (14).
	 */
	public int contextpathCheck(String contextPath){
		int result = 0;

		if(contextPath == null) {
		    result = NO_CONTEXTROOT_ERROR;
		} else {
            if(contextPath.length() <= 0) {
                result = NO_CONTEXTROOT_ERROR;
            }
    		// This test also runs for an empty value, and if it fails it overwrites the
    		// empty-value code, so the later result wins.
    		CharactorConverter converter = new CharactorConverter();
    		if(!converter.checkMultiBytes(contextPath)){
    		    result = NOT_CORRECT_CONTEXTROOT_ERROR;
    		}
		}

		return result;
	}
	/**
	 * The value goes straight to checkMultiBytes with no null or empty test of its own.
	 */
	public int toppagepathCheck(String path){
		int result = 0;

		CharactorConverter converter = new CharactorConverter();
		if(!converter.checkMultiBytes(path)){
			result = NOT_CORRECT_TOPPAGEPATH_ERROR;
		}
		return result;
	}

	/**
	 * Same test as menuPathCheck; isCorrectProperty routes the "menupath" key to menuPathCheck,
	 * not to this method.
	 */
	public int menuUrlCheck(String path){
		int result = 0;

		CharactorConverter converter = new CharactorConverter();
		if(!converter.checkMultiBytes(path)){
			result = NOT_CORRECT_MENUURL_ERROR;
		}
		return result;
	}


	public int menuPathCheck(String path){
		int result = 0;

		CharactorConverter converter = new CharactorConverter();
		if(!converter.checkMultiBytes(path)){
			result = NOT_CORRECT_MENUURL_ERROR;
		}
		return result;
	}


	/**
	 * Only the checkMultiBytes test is applied; URL syntax is not checked here.
	 */
	public int loginUrlCheck(String url){
		int result = 0;

		CharactorConverter converter = new CharactorConverter();
		if(!converter.checkMultiBytes(url)){
			result = NOT_CORRECT_LOGIN_URL_ERROR;
		}

		return result;
	}

	/**
	 * Fails with REDUNDANT_PATH_ERROR (8) as soon as deleteLstCheck reports any repeated entry.
	 */
	public int deletePathCheck(String list){
		int result = 0;
		TreeSet overlapTreeSet = deleteLstCheck(list);
		if(overlapTreeSet.size() > 0){
			result = REDUNDANT_PATH_ERROR;
		}
		return result;
	}

	// Returns the indexes of entries that repeat an earlier entry of the list.
	public TreeSet deleteLstCheck(String list){
		ArrayList deleteList = new ArrayList();
		TreeSet overlapTreeSet = new TreeSet();
		String newLine = "\r\n";
		// Entries may be separated by commas or by CRLF line breaks: adding a comma after each
		// CRLF lets one tokenizer split on both, while each line keeps its trailing CRLF. For
		// "x\r\ny\r\nx" the tokens are "x\r\n", "y\r\n" and "x".
		String deletedList = list.replaceAll(newLine,newLine + ",");
		// StringTokenizer skips empty tokens, so ",," or a leading comma adds no entry and does
		// not shift the indexes.
		StringTokenizer dellist = new StringTokenizer(deletedList,",");
		while(dellist.hasMoreTokens()){
			deleteList.add(dellist.nextToken());
		}
		// Each pair i < j is compared once, so the cost grows with the square of the entry count.
		// The later entry j gets a trailing CRLF before the comparison but the earlier entry i is
		// used as it is, so only an earlier entry ending in CRLF can match. In the example above,
		// entry 0 "x\r\n" matches entry 2 "x" once padded, and index 2 is recorded.
		for(int i=0;i<deleteList.size()-1;i++){
			String dpath = (String)deleteList.get(i);
			for(int j=i+1;j<deleteList.size();j++){
				String dpathComp = (String)deleteList.get(j);
				if(!dpathComp.endsWith(newLine)) dpathComp += newLine;
				if(dpath.equals(dpathComp)){
					// Blank lines, which tokenize to a bare CRLF, are never reported, and the
					// TreeSet keeps an index once even when it matches several earlier entries.
					if(!dpath.equals(newLine)) overlapTreeSet.add(new Integer(j));
				}
			}
		}

		return overlapTreeSet;
	}

	/**
	 * Null or empty names pass with 0, so the BLANK code is not returned here. Otherwise the first
	 * failing NumberChecker test decides the result, in the order dot rule, file-name rule, then
	 * isWithinLimit with 254.
	 */
	public int fileNameCheck(String name) {
		if(name == null || name.length() <= 0) {
		} else {
    		NumberChecker checker = new NumberChecker();
    		if(!checker.isDotValid(name)) return NOT_CORRECT_PACK_FILENAME_DOT_ERROR;
    
    		if(!new NumberChecker().isFileNameValid(name)) return NOT_CORRECT_PACK_FILENAME_INVALID_ERROR;
    
    		if(!checker.isWithinLimit(name,254))return NOT_CORRECT_PACK_FILENAME_LENGTH_ERROR;
		}
		return 0;
	}

	/**
	 * Null or empty versions pass. Otherwise the tests run in the order dot, underscore, version
	 * format, isWithinLimit with 16, and only the first failure is reported, so a version failing
	 * both the dot and length tests yields 32.
	 */
	public int versionCheck(String version) {
	    if(version == null || version.length() <= 0) {
	    }else{
    		NumberChecker checker = new NumberChecker();
    		if(!checker.isDotValid(version)) return NOT_CORRECT_PACK_VERSION_DOT_ERROR;
    
    		if(!checker.isUnderscoreValid(version)) return NOT_CORRECT_PACK_VERSION_UNDERSCORE_ERROR;
    
    		if(!checker.isVersionValid(version)) return NOT_CORRECT_PACK_VERSION_INVALID_ERROR;
    
    		if(!checker.isWithinLimit(version,16))return NOT_CORRECT_PACK_VERSION_LENGTH_ERROR;
	    }

		return 0;
	}

	/**
	 * Null or empty passes; otherwise isNumber must hold, then isWithinLimit against
	 * availableDaysLimit, giving code 23 or 24 on failure.
	 */
	public int availableDaysCheck(String days){
	    if(days != null && days.length() > 0) {
    		NumberChecker checker = new NumberChecker();
    		if(!checker.isNumber(days)) return NOT_CORRECT_PACK_DAYS_INVALID_ERROR;
    
    		if(!checker.isWithinLimit(days,availableDaysLimit)) return NOT_CORRECT_PACK_DAYS_SIZE_ERROR;
	    }

		return 0;
	}


	/**
	 * Same shape as availableDaysCheck, with trialCountLimit (31) and codes 26 and 27.
	 */
	public int trialCountCheck(String count){
	    if(count != null && count.length() > 0) {
    		NumberChecker checker = new NumberChecker();
    		if(!checker.isNumber(count)) return NOT_CORRECT_PACK_COUNT_INVALID_ERROR;
    
    		if(!checker.isWithinLimit(count,trialCountLimit)) return NOT_CORRECT_PACK_COUNT_SIZE_ERROR;
	    }

		return 0;
	}


	/**
	 * Accepts "yes" or "no" in any letter case and with surrounding whitespace, so " YES " passes.
	 * Null and a zero-length value pass, but the empty test uses the untrimmed value, so "   "
	 * trims to "" and fails with NOT_CORRECT_PACK_ACTIVATION_INVALID_ERROR (28).
	 */
	public int activationRequiredCheck(String value){
	    if(value != null) {
    	    String convertVal = value.toLowerCase().trim();
    		if(value.length() == 0 ) return SUCCESS;
    		else if(!convertVal.equals("yes") && !convertVal.equals("no")) return NOT_CORRECT_PACK_ACTIVATION_INVALID_ERROR;
	    }

		return 0;
	}

	/**
	 * Same rules as activationRequiredCheck, with "resident" or "transient" and code 29.
	 */
	public int launchTypeCheck(String value){
	    if(value != null) {
    	    String convertVal = value.toLowerCase().trim();
    		if(value.length() == 0) return SUCCESS;
    		else	if(!convertVal.equals("resident") && !convertVal.equals("transient"))
    			return NOT_CORRECT_PACK_LAUNCHTYPE_INVALID_ERROR;
	    }

		return 0;
	}
}
