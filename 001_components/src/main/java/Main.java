/*
 * Applies an update directory to an installed service, or only restarts that service, depending on
 * the command-line arguments. main opens a file log under the system path, then calls doRestart or
 * doUpdate. doUpdate reads the installed build with getVersion, stops the service and turns that
 * build into static flags through setUpdateFlags. It then backs up, refreshes init scripts,
 * handles the watchdog service, copies the update over the installation and deletes the update
 * directory. The static fields are state shared between these methods, so getVersion must run
 * before setUpdateFlags, and the finally block restarts the services even after a failure.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import components.base.utils.FileUtils;
import components.base.utils.PathUtils;
import components.base.utils.PlatformUtils;
import components.base.utils.StringUtils;

public class Main
{

	/**
	 * Stays null until initLog runs, and every method logs through it, so initLog must come first.
	 */
	static Logger log;
	static Handler logHandler;
	/**
	 * Filled by getVersion; if the version file cannot be read, build stays empty, and
	 * setUpdateFlags treats that as the oldest build.
	 */
	static String version = "";
	static String build = "";
	/**
	 * Defaults to true and becomes false only when getVersion finds no agent version.
	 */
	static boolean isAgent = true;
	/**
	 * Replaced by getWatchdogService; these initial values match its default branch.
	 */
	static String wServiceName = "scWatchdog";
	static String brand = "SimpleClicks";
	/**
	 * The flags start false; only setUpdateFlags sets them, and doUpdate may clear the two
	 * watchdog flags afterwards.
	 */
	static boolean updateServiceScripts = false;
	static boolean updateWatchdog = false;
	static boolean createBackup = false;
	static boolean installWatchdog = false;
	static boolean updateAgentMemSize = false;
	static boolean installlibnsswinbind = false;

	public static void main(String[] args)
	{
		// Four or more arguments are update path (or the word restartservice), brand, system path
		// and service name. Two or three arguments derive the rest from the brand. With fewer than
		// two, nothing runs, not even logging.
		if (args.length >= 4)
		{
			String updatePath = args[0];
			String brandName = args[1];
			String systemPath = args[2];
			String serviceName = args[3];

			initLog(systemPath);

			// The restart mode is reachable only in the four-argument form.
			if (updatePath.equalsIgnoreCase("restartservice"))
				doRestart(systemPath, brandName, serviceName);
			else
			{
				log.info("Starting Contoso Updater");
				doUpdate(systemPath, updatePath, brandName, serviceName);
			}
		}
		else if (args.length >= 2)
		{
			String updatePath = args[0];
			String brandName = args[1];
			// For example, arguments "upd" and "x" give system path "/usr/local/x" and service
			// name "x".
			String systemPath = "/usr/local/" + brandName;
			String serviceName = brandName;

			initLog(systemPath);
			log.info("Starting Contoso Updater");

			doUpdate(systemPath, updatePath, brandName, serviceName);
		}
	}

	public static void doRestart(String systemPath, String brandName, String serviceName)
	{
		try
		{
			log.info("Restarting " + brandName + " Service.");
			// A failed stop is only logged, so the start below is still attempted.
			PlatformUtils.stopService(systemPath, serviceName);
			log.info(brandName + " Service stopped");
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, e.getClass().getSimpleName(), "doRestart", e.getMessage(), e);
		}

		try
		{
			Thread.sleep(5000); // Give OS some time to stop service

			PlatformUtils.startService(systemPath, serviceName);
			log.info(brandName + " Service restarted");
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, e.getClass().getSimpleName(), "doRestart", e.getMessage(), e);
		}
	}

	public static void setUpdateFlags(String systemPath)
	{
		try
		{
			// An empty build or a build up to 1070 means a fresh watchdog install. 1071 and 1072
			// update the watchdog, and 1072 skips the heap change. For builds above 1072, every
			// flag keeps its default of false. For example, build "1071" fails the first numeric
			// test, passes the second, and gets updateWatchdog true and installWatchdog false.
			if (StringUtils.isNullOrEmpty(build))
			{
				installWatchdog = true;
				updateWatchdog = false;
				createBackup = true;
				updateServiceScripts = true;
				updateAgentMemSize = true;
				installlibnsswinbind = true;
			}
			else if (Integer.parseInt(build) <= 1070)
			{
				installWatchdog = true;
				updateWatchdog = false;
				createBackup = true;
				updateServiceScripts = true;
				updateAgentMemSize = true;
				installlibnsswinbind = true;
			}
			else if (Integer.parseInt(build) <= 1071)
			{
				installWatchdog = false;
				createBackup = true;
				updateServiceScripts = true;
				updateAgentMemSize = true;
				updateWatchdog = true;
				installlibnsswinbind = true;
			}
			else if (Integer.parseInt(build) <= 1072)
			{
				installWatchdog = false;
				createBackup = true;
				updateServiceScripts = true;
				updateAgentMemSize = false;
				updateWatchdog = true;
				installlibnsswinbind = true;
			}

			// Whatever the build, a missing installed watchdog.jar turns a watchdog update into a
			// fresh install.
			if (!FileUtils.exists(systemPath + "/watchdog.jar"))
			{
				installWatchdog = true;
				updateWatchdog = false;
			}
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, e.getClass().getSimpleName(), "setUpdateFlags", e.getMessage(), e);
		}
	}

	public static void doUpdate(String systemPath, String updatePath, String brandName, String serviceName)
	{
		// Set only when this run stops the watchdog, so the finally block restarts it only in that
		// case.
		boolean watchdogStopped = false;

		try
		{
			log.info("Running Contoso Update: " + brandName + " Systempath: " + systemPath + " Updatepath: " + updatePath + " Servicename: " + serviceName);

			try
			{
				// If the pause is interrupted, getVersion is skipped, build stays empty, and the
				// flags follow the oldest-build path.
				Thread.sleep(5000);
				getVersion(systemPath);
			}
			catch (InterruptedException e)
			{
			}

			// An exception from here on jumps to the outer catch, and the finally block still
			// starts the service again.
			PlatformUtils.stopService(systemPath, serviceName);

			// Delete default alertset if it exists
			if (FileUtils.exists(systemPath + "/alertsets/000_" + brandName + "_default.xml")) 
				FileUtils.delete(systemPath + "/alertsets/000_" + brandName + "_default.xml");

			// Must run before the script update, because it sets wServiceName.
			getWatchdogService(brandName);

			setUpdateFlags(systemPath);

			// If watchdog is not included in the update do not install or update it at all
			if (!FileUtils.exists(updatePath + "/watchdog.jar"))
			{
				installWatchdog = false;
				updateWatchdog = false;
			}

			// A backup failure reaches the outer catch and aborts every later step, including the
			// copy.
			if (createBackup)
				runBackup(systemPath);

			// Update initd scripts
			try
			{
				if (FileUtils.exists(updatePath + "/initd"))
				{
					if (updateServiceScripts)
						PlatformUtils.updateScripts(updatePath + "/initd/" + brandName, serviceName);
					// Deleting initd afterwards keeps these scripts out of the copy into the
					// system path.
					if (updateServiceScripts || installWatchdog)
						PlatformUtils.updateScripts(updatePath + "/initd/" + brandName, wServiceName);
					PathUtils.delete(updatePath + "/initd", true);
				}
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "updateScripts", e.getMessage(), e);
			}

			// Stop Watchdog if we are to update the Watchdog itself.
			// Otherwise remove it from the update so that the installed Watchdog is not replaced
			try
			{
				// When a watchdog is installed but not being updated, the new jar is removed so
				// the copy below cannot overwrite it.
				if (!updateWatchdog && FileUtils.exists(systemPath + "/watchdog.jar"))
				{
					if (FileUtils.exists(updatePath + "/watchdog.jar"))
						FileUtils.delete(updatePath + "/watchdog.jar");
				}
				else if (updateWatchdog)
				{
					log.info("Stopping Watchdog for Update");
					PlatformUtils.stopService(systemPath, wServiceName);
					watchdogStopped = true;
				}
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "updateWatchdogService", e.getMessage(), e);
			}

			try
			{
				// The etc directory is deleted after use so it is not copied into the system path.
				if (PlatformUtils.isRaspberry())
				{
					if (installlibnsswinbind)
					{
						log.info("Installing/Updateing apt package: libnss-winbind");

						PlatformUtils.updateEtcFile(updatePath + "/etc", "nsswitch.conf");

						PlatformUtils.installAptPackage("libnss-winbind");

						PathUtils.delete(updatePath + "/etc", true);
					}
				}
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "installlibnsswinbind", e.getMessage(), e);
			}

			// Copies what is left of the update over the installation, replacing existing files
			// and keeping timestamps. A failure here skips the steps below.
			FileUtils.copy(updatePath, systemPath, true);

			// If Watchdog is not installed do it now
			try
			{
				// Runs after the copy so that watchdog.jar and the executables are already in the
				// system path.
				if (installWatchdog)
					installWatchdogService(systemPath, brandName, serviceName);
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "installWatchdogService", e.getMessage(), e);
			}

			// Update default min heapsize
			try
			{
				// isAgent is false when the version file has only server keys, so servers keep
				// their heap setting.
				if (updateAgentMemSize && isAgent)
					PlatformUtils.updateMinServiceHeap(systemPath, serviceName, "1024");
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "updateMinServiceHeap", e.getMessage(), e);
			}

			// Reached only on the success path; after a failure, the update directory stays in
			// place.
			PathUtils.delete(updatePath, true);

			log.info(brandName + " Update integrated");
			
			PlatformUtils.flushDisk();
		}
		catch (Exception e)
		{
			log.logp(Level.SEVERE, e.getClass().getSimpleName(), "doUpdate", e.getMessage(), e);
		}
		finally
		{
			try
			{
				// The watchdog is started before the main service.
				if (watchdogStopped)
				{
					PlatformUtils.startService(systemPath, wServiceName);
					log.info(brandName + " Watchdog restarted");
				}
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "installWatchdogService", e.getMessage(), e);
			}
			try
			{
				PlatformUtils.startService(systemPath, serviceName);
				log.info(brandName + " Service restarted");
			}
			catch (Exception e)
			{
				log.logp(Level.SEVERE, e.getClass().getSimpleName(), "installWatchdogService", e.getMessage(), e);
			}
		}
	}

	private static void getWatchdogService(String brandName)
	{
		// The match is case-sensitive; any other value, including a different case, falls to the
		// default. Two brands share the same watchdog service name.
		switch (brandName)
		{
			case "simpleclicks":
			{
				wServiceName = "scWatchdog";
				brand = "SimpleClicks";
				break;
			}
			case "fleeddrive":
			{
				wServiceName = "fdWatchdog";
				brand = "FleedDrive";
				break;
			}
			case "sequicount":
			{
				wServiceName = "scWatchdog";
				brand = "SequiCount";
				break;
			}
			default:
			{
				wServiceName = "scWatchdog";
				brand = "SimpleClicks";
				break;
			}
		}
	}

	private static void installWatchdogService(String systemPath, String brandName, String serviceName) throws Exception
	{
		log.info("Installing Watchdog Service");

		// Sets brand and wServiceName here too, so the names are correct even without an earlier
		// call.
		getWatchdogService(brandName);

		// On Windows, the watchdog uses copies of the service's executables under its own name;
		// copies that already exist are kept.
		if (PlatformUtils.isWindows())
		{
			if (!FileUtils.exists(systemPath + "/" + wServiceName + ".exe"))
				FileUtils.copy(systemPath + "/" + serviceName + ".exe", systemPath + "/" + wServiceName + ".exe", true);
			if (!FileUtils.exists(systemPath + "/" + wServiceName + "32.exe"))
				FileUtils.copy(systemPath + "/" + serviceName + "32.exe", systemPath + "/" + wServiceName + "32.exe", true);
			if (!FileUtils.exists(systemPath + "/" + wServiceName + "64.exe"))
				FileUtils.copy(systemPath + "/" + serviceName + "64.exe", systemPath + "/" + wServiceName + "64.exe", true);
		}
		
		PlatformUtils.installService(systemPath, brand + " Watchdog", brand + " Watchdog Service", "agent.watchdog.Main", wServiceName, "watchdog.jar", "50");

		PlatformUtils.startService(systemPath, wServiceName);
	}

	public static void runBackup(String systemPath) throws Exception
	{
		// Each directory name gets a yyyyMMdd_HHmmss suffix formatted separately, so the three
		// names can differ if a copy crosses a second boundary.
		DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

		log.info("Creating config backup");
		String path = systemPath + "/config_" + format.format(new Date());
		// Only the agents folder is checked for existence. A missing config or db source makes the
		// copy throw, which aborts doUpdate.
		PathUtils.createDirectory(path);
		FileUtils.copy(systemPath + "/config", path, true);

		log.info("Creating db backup");
		path = systemPath + "/db_" + format.format(new Date());
		PathUtils.createDirectory(path);
		FileUtils.copy(systemPath + "/db", path, true);
		
		if (new File(systemPath + "/agents").exists())
		{
			log.info("Creating agents backup");
			path = systemPath + "/agents_" + format.format(new Date());
			PathUtils.createDirectory(path);
			FileUtils.copy(systemPath + "/agents", path, true);
		}
	}

	public static void initLog(String systemPath)
	{
		// Gives each line a timestamp with milliseconds, then the level, logger name, message and
		// any exception. It is set before the SimpleFormatter below is created.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL [%4$s][%3$s] - %5$s %6$s%n");

		log = Logger.getLogger("updater");
		try
		{
			// Uses one file of at most 2 * 1024 * 1024 = 2,097,152 bytes, in append mode. If the
			// log directory is missing, the IOException is ignored and only the logger's default
			// handlers remain.
			logHandler = new FileHandler(systemPath + "/log/contoso.updater", 2 * 1024 * 1024, 1, true);

			logHandler.setFormatter(new SimpleFormatter());
			log.addHandler(logHandler);
		}
		catch (IOException | SecurityException ex)
		{
		}
	}
	
	public static void getVersion(String systemPath)
	{
		Properties properties = new Properties();
		try {
			// Agent keys are tried first; if version.agent is missing or empty, the server keys
			// are used and isAgent becomes false. Any failure leaves the fields unchanged.
			FileInputStream f = new FileInputStream(systemPath + "/lib/version.nfo");
			properties.load(f);
			
			version = properties.getProperty("version.agent");
			build = properties.getProperty("version.agentbuildno");
			
			if (StringUtils.isNullOrEmpty(version))
			{
				version = properties.getProperty("version.server");
				build = properties.getProperty("version.serverbuildno");
				isAgent = false;
			}
			
			f.close();
		}
		catch (Exception ex)
		{
		}
	}

}
