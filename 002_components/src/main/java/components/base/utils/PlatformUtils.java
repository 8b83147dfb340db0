/*
 * Detects the host OS and architecture from JVM system properties, and wraps external commands for
 * flushing disks, installing init scripts, setting the system clock, managing the agent's OS
 * service and installing packages. Unix-like hosts use sync, chmod, systemctl, service,
 * update-rc.d and apt-get. Windows hosts call an executable in systemPath named after the service
 * with a 64 or 32 suffix, chosen by is64Bit, and pass a //XX/ switch for the action. Most methods
 * start a process and block on waitFor, and several then sleep one second.
 */
package components.base.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import components.base.mapper.DateTimeAdapter;

public class PlatformUtils {

	/**
	 * These are read once when the class is initialized, and every check below searches them
	 * lower-cased, so a property changed later has no effect here.
	 */
	static String osName         = System.getProperty("os.name");
	static String osArch         = System.getProperty("os.arch");
	static String osVersion      = System.getProperty("os.version");

	/**
	 * Matches "win" anywhere in the OS name, so "Windows 10" gives true.
	 */
	public static boolean isWindows() {
		return (osName.toLowerCase().indexOf("win") >= 0);
	}
	
    /**
     * Any Unix-like host with an arm or aarch64 architecture counts. For example, Linux on
     * "aarch64" gives true, and Linux on "amd64" gives false.
     */
    public static boolean isRaspberry() {
        return (isUnix() && (osArch.toLowerCase().indexOf("arm") >= 0 || osArch.toLowerCase().indexOf("aarch64") >= 0));
    }

    /**
     * Any architecture containing "64" counts: "amd64", "x86_64" and "aarch64" give true, while
     * "x86" gives false. The result picks the 64 or 32 executable on Windows.
     */
    public static boolean is64Bit() {
        return (osArch.toLowerCase().indexOf("64") >= 0);
    }    
	
	public static boolean isMac() {
		return (osName.toLowerCase().indexOf("mac") >= 0);
	}
	
	/**
	 * "Linux" matches through "nux". "Mac OS X" and "SunOS" match none of the three substrings, so
	 * those hosts are not treated as Unix here.
	 */
	public static boolean isUnix() {
		return ((osName.toLowerCase().indexOf("nix") >= 0) || (osName.toLowerCase().indexOf("nux") >= 0) || (osName.toLowerCase().indexOf("aix") >= 0 ));
	}
	
	public static boolean isSolaris() {
		return (osName.toLowerCase().indexOf("sunos") >= 0);
	}	
	
	/**
	 * Runs sync only on Raspberry hosts and does nothing elsewhere. The exit status is ignored.
	 */
	public static void flushDisk() throws Exception {
	    ProcessBuilder builder = null;
	    
        if (PlatformUtils.isRaspberry()) {
            builder = new ProcessBuilder("sync");
            Process process = builder.start(); 
            process.waitFor();
            
        }     
	}
	
	/**
	 * Copies the service script into /etc/init.d, makes it executable and reloads systemd. The
	 * Raspberry check comes first because such a host also passes isUnix, so the rpi variant wins
	 * over the linux one. If the folder or file is missing, nothing happens.
	 */
	public static void updateScripts(String scriptPath, String serviceName) throws Exception {
        ProcessBuilder builder = null;
	    
        if (FileUtils.exists(scriptPath)) {
            // init scripts 
            if (PlatformUtils.isRaspberry()) {
                if (FileUtils.exists(scriptPath + "/rpi") && FileUtils.exists(scriptPath + "/rpi/" + serviceName)) {
                    FileUtils.copy(scriptPath + "/rpi/" + serviceName, "/etc/init.d/" + serviceName, true);
                        
                    builder = new ProcessBuilder("chmod", "+x", "/etc/init.d/" + serviceName);
                    Process process = builder.start(); 
                    process.waitFor();
                    
                    builder = new ProcessBuilder("systemctl", "daemon-reload");
                    process = builder.start(); 
                    process.waitFor();                    
                } 
            } else if (PlatformUtils.isUnix()) {
                if (FileUtils.exists(scriptPath + "/linux") && FileUtils.exists(scriptPath + "/linux/" + serviceName)) {
                    FileUtils.copy(scriptPath + "/linux/" + serviceName, "/etc/init.d/" + serviceName, true);
                        
                    builder = new ProcessBuilder("chmod", "+x", "/etc/init.d/" + serviceName);
                    Process process = builder.start(); 
                    process.waitFor();        
                    // On generic Unix, a failure to start or wait for systemctl is swallowed, so
                    // hosts without it still finish. On Raspberry hosts the same failure
                    // propagates to the caller.
                    try {
                        builder = new ProcessBuilder("systemctl", "daemon-reload");
                        process = builder.start(); 
                        process.waitFor();                    
                    } catch (Exception ex) {
                        
                    }
                } 
            } 
        }
	}
	
    /**
     * Uses the same source layout and Raspberry-first choice as updateScripts. The target is
     * /etc/<scriptName>, and no command is run after the copy.
     */
    public static void updateEtcFile(String scriptPath, String scriptName) throws Exception {
        if (FileUtils.exists(scriptPath)) {
            if (PlatformUtils.isRaspberry()) {
                if (FileUtils.exists(scriptPath + "/rpi") && FileUtils.exists(scriptPath + "/rpi/" + scriptName)) {
                    FileUtils.copy(scriptPath + "/rpi/" + scriptName, "/etc/" + scriptName, true);
                } 
            } else if (PlatformUtils.isUnix()) {
                if (FileUtils.exists(scriptPath + "/linux") && FileUtils.exists(scriptPath + "/linux/" + scriptName)) {
                    FileUtils.copy(scriptPath + "/linux/" + scriptName, "/etc/" + scriptName, true);
                } 
            } 
        }
    }	
	
	/**
	 * On a host that is neither Unix nor Windows, such as Mac, the clock is left unchanged without
	 * any error.
	 */
	public static void setMaschineDate(Date date) throws Exception {
	    if (isUnix()) {
	        setUnixDate(date);
	    } else if (isWindows()) {
	        setWindowsDate(date);
	    }
	}

	
	public static void setUnixDate(Date date) throws Exception {
	    // The text format comes from DateTimeAdapter.marshal and is passed as one argument to date
	    // --set.
	    String dateString = new DateTimeAdapter().marshal(date);
	    
	    Process p = Runtime.getRuntime().exec(new String[] {"date", "--set", dateString });
	    p.waitFor(); 
	}
	
	public static void setWindowsDate(Date date) throws Exception {
	    // Date and time are set by two separate cmd calls, using the patterns yyyy-MM-dd and
	    // HH:mm:ss. Both are formatted in the JVM's default time zone.
	    Process p1 = Runtime.getRuntime().exec(new String[] { "cmd", "/C", "date", new SimpleDateFormat("yyyy-MM-dd").format(date)});
	    p1.waitFor();
	    Process p2 = Runtime.getRuntime().exec(new String[] { "cmd", "/C", "time", new SimpleDateFormat("HH:mm:ss").format(date)});
	    p2.waitFor();
	    
	}	
	
	
	// give the service time to stop before starting it again
	public static int restartService(String systemPath, String serviceName) throws Exception {
	    
        // Returns the exit status of the start command; the stop result is not checked. Counting
        // the one-second sleep inside stopService, the restart waits at least eleven seconds.
        stopService(systemPath, serviceName);
        Thread.sleep(10000);       
        return startService(systemPath, serviceName);
	}
	
	/**
	 * Unix uses "service <name> stop". Windows runs the suffixed executable with //SS/<name>.
	 * After the process exits, the method sleeps one more second.
	 */
	public static void stopService(String systemPath, String serviceName) throws Exception {
        ProcessBuilder builder = null;
        
        if (isUnix()) {
        	builder = new ProcessBuilder("service", serviceName, "stop");
        } else if (isWindows()) {
            if (is64Bit()) {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "64.exe", "//SS/" + serviceName);      
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", "//SS/" + serviceName);        
            }

        }                
        
        Process process = builder.start();
        process.waitFor();  
        
        Thread.sleep(1000);
	    
	}
	
	/**
	 * Builds the same commands as stopService, but with "start" or //ES/. The exit status from
	 * waitFor is returned so callers can check it.
	 */
	public static int startService(String systemPath, String serviceName) throws Exception {
        ProcessBuilder builder = null;
        
        if (isUnix()) {
        	builder = new ProcessBuilder("service", serviceName, "start");
        } else if (isWindows()) {
            if (is64Bit()) {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "64.exe", "//ES/" + serviceName);        
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", "//ES/" + serviceName);        
            }            
        }                
        
        Process process = builder.start();
        return process.waitFor();
	}	
	
    /**
     * On Unix, only update-rc.d defaults is run, and the other parameters go unused. On Windows,
     * the existing service is first removed with //DS/, followed by a one-second pause, and then
     * reinstalled with //IS/ for automatic startup. The reinstalled service calls start and stop
     * on startClass inside the JVM.
     */
    public static void installService(String systemPath, String displayName, String description, String startClass, String serviceName, String jarName, String vmMx) throws Exception {
        ProcessBuilder builder = null;
		
        if (isUnix()) {
            // init scripts 
            builder = new ProcessBuilder("update-rc.d", serviceName, "defaults");       
            Process process = builder.start(); 
            process.waitFor();
            
        } else if (isWindows()) {

            // first pass - remove service
            if (is64Bit()) {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "64.exe", "//DS/" + serviceName);      
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", "//DS/" + serviceName);        
            }                
            Process process = builder.start();
            process.waitFor();
            
            Thread.sleep(1000);

            // second pass - add service
            if (is64Bit()) {
                // The 64-bit variant points at the server jvm.dll and passes a description. The
                // 32-bit variant uses the client jvm.dll and omits --Description. Path and name
                // values are wrapped in quotes.
                builder = new ProcessBuilder(systemPath + "\\" + serviceName + "64.exe", 
                                             "//IS/" + serviceName,
                                             "--Startup", "auto",
                                             "--StartMode", "jvm",
                                             "--DisplayName", "\"" + displayName + "\"",
                                             "--Description", "\"" + description + "\"",
                                             "--StartClass", startClass,
                                             "--StartMethod",  "start",
                                             "--StopMode", "jvm",
                                             "--StopClass", startClass,
                                             "--StopMethod", "stop",
                                             "--Jvm", "\"" + systemPath + "\\jre\\bin\\server\\jvm.dll\"",
                                             "--LogPath", "\"" + systemPath + "\\log\"",
                                             "--LogPrefix", serviceName,
                                             "--Classpath", "\"" + systemPath + "\\" + jarName + "\"",
                                             "--JvmMx", vmMx);
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", 
                                             "//IS/" + serviceName,
                                             "--Startup", "auto",
                                             "--StartMode", "jvm",
                                             "--DisplayName", "\"" + displayName + "\"",
                                             "--StartClass", startClass,
                                             "--StartMethod",  "start",
                                             "--StopMode", "jvm",
                                             "--StopClass", startClass,
                                             "--StopMethod", "stop",
                                             "--Jvm", "\"" + systemPath + "\\jre\\bin\\client\\jvm.dll\"",
                                             "--LogPath", "\"" + systemPath + "\\log\"",
                                             "--LogPrefix", serviceName,
                                             "--Classpath", "\"" + systemPath + "\\" + jarName + "\"",
                                             "--JvmMx", vmMx);
            }
            process = builder.start();            
            process.waitFor();
        }

	    // This one-second pause runs on every platform, after either branch.
	    Thread.sleep(1000);
		
	}
	
    /**
     * On Unix, the heap value is written to systemPath/config/heapsize by redirecting echo output,
     * which replaces any earlier content of that file. On Windows, the service's --JvmMx is
     * updated through //US/.
     */
    public static void updateServiceHeap(String systemPath, String serviceName, String vmMx) throws Exception {
        ProcessBuilder builder = null;
        
        if (isUnix()) {
            builder = new ProcessBuilder("echo", vmMx);       
            
            ProcessBuilder.Redirect redirect = ProcessBuilder.Redirect.to(new File(systemPath + "/config/heapsize"));
            builder.redirectOutput(redirect);         

            Process process = builder.start(); 
            process.waitFor();        
        } else if (isWindows()) {
            if (is64Bit()) {
                builder = new ProcessBuilder(systemPath + "\\" + serviceName + "64.exe", "//US/" + serviceName, "--JvmMx", vmMx);        
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", "//US/" + serviceName, "--JvmMx", vmMx);        
            }            
            Process process = builder.start();
            process.waitFor();        
        }                
 
        Thread.sleep(1000);
    }	
	
    /**
     * Only systemPath, serviceName and vmMx are forwarded; the remaining parameters are ignored.
     */
    public static void setHeapSize(String systemPath, String displayName, String description, String startClass, String serviceName, String jarName, String vmMx) throws Exception {
        
        updateServiceHeap(systemPath, serviceName, vmMx);
        
    }    
    
    /**
     * The minimum heap is changed only on Windows. Other platforms just sleep for one second.
     */
    public static void updateMinServiceHeap(String systemPath, String serviceName, String vmMs) throws Exception {
        ProcessBuilder builder = null;
        
        if (isWindows()) {
            if (is64Bit()) {
                builder = new ProcessBuilder(systemPath + "\\" + serviceName + "64.exe", "//US/" + serviceName, "--JvmMs", vmMs);        
            } else {
                builder = new ProcessBuilder(systemPath + "/" + serviceName + "32.exe", "//US/" + serviceName, "--JvmMs", vmMs);        
            }            
            Process process = builder.start();
            process.waitFor();        
        }                
 
        Thread.sleep(1000);
    }   


    /**
     * Like setHeapSize, this forwards only systemPath, serviceName and vmMs and ignores the rest.
     */
    public static void setMinHeapSize(String systemPath, String displayName, String description, String startClass, String serviceName, String jarName, String vmMs) throws Exception {
        
        updateMinServiceHeap(systemPath, serviceName, vmMs);
        
    }

    
    public static void installAptPackage(String aptPackage) throws Exception {
        if (isUnix()) {              
            // -y keeps apt-get from prompting, and inheritIO sends its output to this JVM's
            // console. The exit status is discarded, and non-Unix hosts do nothing.
            ProcessBuilder builder = new ProcessBuilder("apt-get", "-y", "install", aptPackage);   
            builder.inheritIO();
            Process process = builder.start(); 
            process.waitFor();
        } 
        
    }   
    
	
}
