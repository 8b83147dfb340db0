/*
 * Turns an existing development .pkg into an official package. The constructor calls
 * setPackageConfiguration. That method takes the jar out of the development package through
 * PkgInfoExtractor and loads the app code file. It then reads the app header from the package file
 * after skipping its first SKIP bytes and overrides header fields with app code data, map values
 * and regionCode. createPackage runs Executor on the resulting config. If devPkgPath does not end
 * in .pkg, config keeps its default settings.
 */
package jp.co.tellatro.hypas.AutoPackage.task;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jp.co.tellatro.packagingTool.AppCode;
import jp.co.tellatro.packagingTool.DataConverter;
import jp.co.tellatro.packagingTool.Executor;
import jp.co.tellatro.packagingTool.KsfAppData;
import jp.co.tellatro.packagingTool.UI.PackToolConfig;
import jp.co.tellatro.packagingTool.UI.PkgInfoExtractor;

public class CreateOfficialPackage
{
	//Constants
	private final int 		SKIP 				= 20;
	private final int 		DEFAULT 			= 0;
	private final String 	EMPTY_STRING 		= "";
	private final String 	DOT 				= ".";
	private final String 	PKG_EXT 			= ".pkg";


	private String destinationFolder 			= EMPTY_STRING;
	private String regionCode 					= EMPTY_STRING;
	private String devPkgPath 					= EMPTY_STRING;
	private String appCodePath 					= EMPTY_STRING;
	private String packageType 					= EMPTY_STRING;

	//Constants
	private final int REQUIRED 					= 1;

	private PackToolConfig config 				= new PackToolConfig();

	private final String TRUE					= "true";
	private final String DEV_TYPE				= "development";
	private final String OFFICIAL_TYPE			= "official";

	private HashMap<String,Object> map 			= new HashMap<String,Object>();

	public CreateOfficialPackage(String destinationFolder, String regionCode, String devPkgPath, String appCodePath, HashMap<String, Object> map, String packageType)
	{
		this.destinationFolder 	= destinationFolder;
		this.regionCode 		= regionCode;
		this.devPkgPath 		= devPkgPath;
		this.appCodePath 		= appCodePath;
		this.map 				= map;
		this.packageType 		= packageType;
		// An IOException during setup is only printed, so the object is still constructed.
		try
		{
			setPackageConfiguration();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void createPackage() throws IOException
	{
		Executor executor = new Executor();
		String packFilePath = EMPTY_STRING;

		packFilePath = executor.packaging(config, null);
		System.out.println(packFilePath);
	}

	public void setPackageConfiguration() throws IOException
	{
		File devPkg = new File(devPkgPath);
		DataConverter converter = new DataConverter();

		try{
			String[] pkgPath = {devPkg.getPath()};
			// Only a path ending in ".pkg" is processed; other paths add nothing to config.
			if(pkgPath[0].endsWith(PKG_EXT))
			{
				PkgInfoExtractor.JarInfo jarInfo = new PkgInfoExtractor().extractJar(pkgPath[0]);
				config.setJarStream(jarInfo.getJarStream());
				config.setInstallFilePath(jarInfo.getPath());
				config.setDevPackName(pkgPath[0]);
				config.setGenPublicPack(true);

				AppCode appCode = converter.fileToAppCode(appCodePath);
				config.setApplcode(appCode);
				config.setAppCodePath(appCodePath);
				config.setInsFileData(getInstallFileData(map));
				config.setOutputFileDir(destinationFolder);
				// For packageType "development" the name is built from the development package,
				// e.g. "demo.pkg" becomes "demo.official"; otherwise the map's packageFileName is
				// used as is, with no ".pkg" appended.
				if(packageType.equals(DEV_TYPE))
				{
					config.setOutputFileName(devPkg.getName().replace(PKG_EXT, EMPTY_STRING) + DOT + OFFICIAL_TYPE);
				}
				else{
					config.setOutputFileName(map.get("packageFileName").toString());
				}

				InputStream is = new DataInputStream(new FileInputStream(devPkg));
				// Skips SKIP bytes so that the header is read from that offset onward.
				is.skip(SKIP);
				KsfAppData appVo = converter.inputStreamToKsfAppHeader(is).getAppVo();
				is.close();

				List<KsfAppData> appVoList = new Vector<KsfAppData>();
				// App ID and icon always come from the app code file, replacing those in the
				// development header.
				appVo.setAppID(appCode.getAppID());
				appVo.setIcon(appCode.getIcon());
				// applicationVersion must be present in the map; an empty value keeps the version
				// from the development header.
				if(!map.get("applicationVersion").toString().equals(EMPTY_STRING))
				{
					appVo.setAppVersion(map.get("applicationVersion").toString());
				}
				if(map.get("launchType")!=null)
				{
					appVo.setLaunchType(Integer.parseInt(map.get("launchType").toString()));
				}
				if(map.get("availableDays")!=null)
				{
					appVo.setAvailableDaysString(map.get("availableDays").toString());
				}
				if(map.get("activationRequired")!=null)
				{
					// Only the exact, case-sensitive text "true" gives REQUIRED (1); any other
					// value, or a missing key, gives 0.
					int required = map.get("activationRequired").toString().equals(TRUE)?REQUIRED:DEFAULT;
					appVo.setActivationRequired(required);
				} 
				else 
				{
					appVo.setActivationRequired(0);
				}
				appVo.setRegionCode(regionCode);
				appVoList.add(appVo);
				config.setAppVOList(appVoList);
			}

		}catch(java.io.IOException e) {
			// Rethrown as a new IOException that keeps only the message, without the original
			// exception as its cause.
			throw new IOException(e.getMessage() + EMPTY_STRING);
		}
	}

	/**
	 * Copies the same five install-file keys as the development package; a key missing from the
	 * map becomes a null entry.
	 */
	private HashMap<String,Object> getInstallFileData(HashMap<String,Object> map)
	{
		HashMap<String,Object> insFileData = new HashMap<String,Object>();
		insFileData.put("topurl",map.get("topurl"));
		insFileData.put("deleteLst", map.get("deleteLst"));
		insFileData.put("pccfgurl", map.get("pccfgurl"));
		insFileData.put("menuurl", map.get("menuurl"));
		insFileData.put("loginurl", map.get("loginurl"));

		return insFileData;
	}
}
