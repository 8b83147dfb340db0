/*
 * Builds a development package from a jar file and a bundled app-code template. All setup happens
 * in the constructor. setACDTemplate loads the template chosen by templateNumber into APPLCODE.
 * setPackageConfiguration then fills a KsfAppData and a PackToolConfig from that template and the
 * property map, and reads the jar into memory before deleting it. createPackage only runs Executor
 * on that config, so it must come after construction. The map must contain applicationVersion,
 * launchType and packageFileName, because their values are read with toString.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.tellatro.packagingTool.AppCode;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.Executor;
import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.UI.PackToolConfig;
import jp.co.tellatro.packagingTool.util.FileUtil;

public class CreateDevPackage
{
	private HashMap<String,Object> map;
	private List<KsfAppData> HEADER_VO_LIST;
	private KsfAppData appVo;

	/**
	 * The constant names are both the accepted templateNumber values and the base names of the
	 * template files.
	 */
	private  enum APP_CODE
	{
		template1,
		template2,
		template3,
		template4,
		template5
	}

	//AppCode
	private AppCode APPLCODE 			= null;
	private PackToolConfig config;

	//Constants
	private final String OUTPUTDIR 		= "/resource/appcode";
	private final String EMPTY_STRING 	= "";
	private final String PKG_EXT 		= ".pkg";
	private final String ACD_EXT 		= ".acd";
	private final String SEP 			= "/";

	//Variables
	private String templateNumber 		= EMPTY_STRING;
	/**
	 * Resource path of the selected template, e.g. "template3" gives
	 * "/resource/appcode/template3.acd".
	 */
	private String APPCODE_PATH 		= EMPTY_STRING;
	private String jarPath 				= EMPTY_STRING;

	//PropertyFile Key
	protected final String PROPKEY_LOGINURL 			= "loginurl";
	protected final String PROPKEY_MENUURL 				= "menuurl";
	protected final String PROPKEY_PACK_FILENAME 		= "packageFileName";
	protected final String PROPKEY_PACK_VERSION 		= "applicationVersion";
	protected final String PROPKEY_PACK_LAUNCHTYPE 	    = "launchType";

	private String destinationFolder 					= EMPTY_STRING;
	private String regionCode 							= EMPTY_STRING;

	public CreateDevPackage(String destinationFolder, String templateNumber,
							String jarPath, HashMap<String, Object> map, String regionCode)
	{
		this.destinationFolder  = destinationFolder;
		this.templateNumber 	= templateNumber;
		this.jarPath 			= jarPath;
		this.map 				= map;
		this.regionCode 		= regionCode;
		// An IOException while loading the template is only printed, and construction goes on to
		// setPackageConfiguration.
		try
		{
			setACDTemplate();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		setPackageConfiguration();
	}

	private void setACDTemplate() throws IOException
	{
		// An empty templateNumber selects template1; any other value not listed leaves
		// APPCODE_PATH as an empty string, which is still passed to fileToAppCode.
		if(templateNumber.equals(APP_CODE.template1.toString()) || templateNumber.equals(EMPTY_STRING))
		{
			APPCODE_PATH = OUTPUTDIR + SEP + APP_CODE.template1 + ACD_EXT;
			
		}
		else if(templateNumber.equals(APP_CODE.template2.toString()))
		{
			APPCODE_PATH = OUTPUTDIR + SEP + APP_CODE.template2 + ACD_EXT;
		}
		else if(templateNumber.equals(APP_CODE.template3.toString()))
		{
			APPCODE_PATH = OUTPUTDIR+ SEP + APP_CODE.template3.toString() + ACD_EXT;
		}
		else if(templateNumber.equals(APP_CODE.template4.toString()))
		{
			APPCODE_PATH = OUTPUTDIR + SEP + APP_CODE.template4.toString() + ACD_EXT;
		}
		else if(templateNumber.equals(APP_CODE.template5.toString()))
		{
			APPCODE_PATH = OUTPUTDIR + SEP + APP_CODE.template5.toString() + ACD_EXT;
		}

		DataConverter converter = new DataConverter();
		APPLCODE = converter.fileToAppCode(APPCODE_PATH);
	}

    private void setPackageConfiguration()
    {
    	appVo = new KsfAppData();
		appVo.setAppName(APPLCODE.getAppName());
		appVo.setButtonLabel(APPLCODE.getButtonLabel());
		// Version and launch type come from the map and the other fields from the template;
		// launchType must be text that parses as an int.
		appVo.setAppVersion(map.get(PROPKEY_PACK_VERSION).toString());
		appVo.setAppID(APPLCODE.getAppID());
		appVo.setAppVendor(APPLCODE.getAppVendor());
		appVo.setLaunchType(Integer.parseInt(map.get(PROPKEY_PACK_LAUNCHTYPE).toString()));
		appVo.setActivationRequired(APPLCODE.getActivationRequired());
		// Appending the empty string turns the template's day and trial counts into the strings
		// these setters take.
		appVo.setAvailableDaysString(APPLCODE.getAvailableDays() + EMPTY_STRING);
		appVo.setTrialCountString(APPLCODE.getTrialCount() + EMPTY_STRING);
		appVo.setRegionCode(regionCode);
		appVo.setIconFileName(APPLCODE.getIconFileName());
		appVo.setIcon(APPLCODE.getIcon());

		HEADER_VO_LIST = new ArrayList<KsfAppData>();
		HEADER_VO_LIST.add(appVo);

		//PackToolConfig settings
		config = new PackToolConfig();
		// The jar is read fully into memory before the source file is deleted. The
		// path is still passed to config below, even though the file no longer exists.
		try {
			ByteArrayOutputStream jarStream = FileUtil.copyStream(new FileInputStream(jarPath));
			config.setJarStream(new ByteArrayInputStream(jarStream.toByteArray()));
			deleteJarFile();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

		// Development-package settings: public packaging is off, and the app code is passed as the
		// loaded object rather than as a path.
		config.setInstallFilePath(jarPath);
		config.setGenPublicPack(false);
		config.setAppCodePath(null);
		config.setInsFileData(getInstallFileData(map));
		config.setApplcode(APPLCODE);
		config.setAppVOList(HEADER_VO_LIST);
		config.setOutputFileDir(destinationFolder);
		// The output name is the map's packageFileName with ".pkg" appended, e.g. "demo" becomes
		// "demo.pkg".
		config.setOutputFileName(map.get(PROPKEY_PACK_FILENAME).toString() + PKG_EXT);

    }

    public void createPackage() throws IOException
    {
    	Executor executor = new Executor();
		String packFilePath = EMPTY_STRING;

		// Runs packaging with the config built in the constructor and a null second argument, then
		// prints the returned package path.
		packFilePath = executor.packaging(config, null);
		System.out.println(packFilePath);
    }

    private void deleteJarFile()
    {
    	// Deletes only when jarPath names an existing regular file; the result of delete is not
    	// checked.
    	if (jarPath != null && !jarPath.equals(EMPTY_STRING) && new File(jarPath).isFile())
		{
			File deleteFile = new File(jarPath);
			deleteFile.delete();
		}
    }

    /**
     * Copies the five install-file keys from the property map; a key missing from the map becomes
     * a null entry.
     */
    private HashMap<String,Object> getInstallFileData(HashMap<String,Object> map)
    {
    	HashMap<String,Object> insFileData = new HashMap<String,Object>();
		insFileData.put("topurl",map.get("topurl"));
		insFileData.put("deleteLst", map.get("deleteLst"));
		insFileData.put("pccfgurl", map.get("pccfgurl"));
		insFileData.put(PROPKEY_MENUURL, map.get(PROPKEY_MENUURL));
		insFileData.put(PROPKEY_LOGINURL, map.get(PROPKEY_LOGINURL));

    	return insFileData;
    }
}
