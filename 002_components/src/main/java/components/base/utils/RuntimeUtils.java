/*
 * Collects a snapshot of OS, user and Java runtime properties, plus boolean switches read from -D
 * system properties, into public fields that the XML root annotation exposes for binding. Every
 * instance goes through init() once. That instance is either the shared one created lazily by
 * getInstance or a fresh one from getNewInstance. The package list starts empty and grows only
 * through addCustomPackages, addPackage and addJavaPackage. The other methods classify the OS by
 * substrings of os.name, report memory in KiB, force a collection cycle, or start external
 * commands to set the clock or flush disks.
 */
package components.base.utils;

import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;

import components.base.mapper.DateTimeAdapter;

import java.lang.management.ManagementFactory;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RuntimeUtils 
{
	// --- Statische Instanz --------------------------------
	private static RuntimeUtils instance;

	// --- Properties ---------------------------------------
	// OS Properties
	public String				osArch;
	public String				osName;
	public String				osVersion;
	public String				userDir;
	public String				userHome;
	public String				userName;
	public String				userDataDir;
	public String				appDataDir;

	// Java Version
	public String				javaVersion;
	public String				javaSpecVersion;
	/**
	 * Filled from java.class.version, so it holds the class file format version rather than the
	 * product version kept in javaVersion.
	 */
	public String				javaMajorVersion;
	public String				javaVendor;
	public String				javaHome;
	public String				javaClassPath;
	
	// Custom Packages (JARs)
	public List<PackageInfo>    packages = new ArrayList<PackageInfo>();
	
	// Debug und Test Schalter (über -D Parameter)
	public boolean				useDevGUI		= false;
	public boolean				skipMailout		= false;
	public boolean				skipTrack		= false;
	public boolean				skipSync		= false;
	
	public boolean				syncMailout		= false;
	
	public boolean				logRestRequests		= false;
	public boolean				logRestParams		= false;
	
	
	/**
	 * Holds the metadata of one java.lang.Package, or the synthetic runtime entry from
	 * addJavaPackage; fields the source does not supply stay null.
	 */
	public static class PackageInfo
	{
		// Properties Package Informationen
		public int				packageId;
		public String			packageName; // e.g. java.xyz
		public String			specificationTitle;
		public String			specificationVersion;
		public String			specificationVendor;
		public String			implementationTitle;
		public String			implementationVersion;
		public String			implementationVendor;
		public String 			implementationDate;
		
		public String getImplementationFullVersion()
		{
			// Appends the specification vendor as a build label: implementationVersion "2.1" with
			// specificationVendor "345" gives "2.1 Build: 345", while a null or blank vendor
			// returns the version alone, which may itself be null.
			if ( StringUtils.isNullOrEmpty( this.specificationVendor ))
				return implementationVersion;
			
			return implementationVersion + " Build: " + this.specificationVendor;
		}
		
		public void setImplementationFullVersion( String dummy )
		{
			
		}

		@Override
		public String toString()
		{
			String pkg = "PackageInfo [";
			pkg += ( this.packageName != null? "packageName=" + this.packageName + ", " : "" );
			pkg += ( this.specificationTitle != null? "specificationTitle=" + this.specificationTitle + ", " : "" );
			pkg += ( this.specificationVersion != null? "specificationVersion=" + this.specificationVersion + ", " : "" );
			pkg += ( this.specificationVendor != null? "specificationVendor=" + this.specificationVendor + ", " : "" );
			pkg += ( this.implementationTitle != null? "implementationTitle=" + this.implementationTitle + ", " : "" );
			pkg += ( this.implementationVersion != null? "implementationVersion=" + this.implementationVersion + ", " : "" );
			pkg += ( this.implementationVendor != null? "implementationVendor=" + this.implementationVendor : "" );
			pkg += "]";
			return pkg;
		}

	}
	
	// --- Konstruktor --------------------------------------
	private RuntimeUtils()
	{
		
	}

	// --- initiale Properties setzen -----------------------
	private void init()
	{
		// Values are read once here and never refreshed, so later changes to these properties or
		// environment variables are not reflected in this instance.
		this.osArch			= System.getProperty( "os.arch" );
		this.osName			= System.getProperty( "os.name" );
		this.osVersion		= System.getProperty( "os.version" );
		this.userDir		= System.getProperty( "user.dir" );
		this.userHome		= System.getProperty( "user.home" );
		this.userName		= System.getProperty( "user.name" );
		this.userDataDir	= System.getenv( "APPDATA" );
		this.appDataDir		= System.getenv( "ALLUSERSPROFILE" );
		
		this.javaVersion		= System.getProperty( "java.version" );
		this.javaVendor			= System.getProperty( "java.vendor" );
		this.javaHome			= System.getProperty( "java.home" );
		this.javaClassPath		= System.getProperty( "java.class.path" );
		this.javaMajorVersion	= System.getProperty( "java.class.version" );
		this.javaSpecVersion	= System.getProperty( "java.specification.version" );
		
		// Custom Flags
		if ( System.getProperty( "simpleclicks.useDevGUI", "false" ).equals( "true" ))	
			this.useDevGUI = true;
	
		if ( System.getProperty( "simpleclicks.skipTrack", "false" ).equals( "true" ))		
			this.skipTrack = true;
		
		if ( System.getProperty( "simpleclicks.skipMailout", "false" ).equals( "true" ))	
			this.skipMailout = true;
		
		if ( System.getProperty( "simpleclicks.skipSync", "false" ).equals( "true" ))	
			this.skipSync = true;
		
		
		if ( System.getProperty( "simpleclicks.syncMailout", "false" ).equals( "true" ))	
			this.syncMailout = true;
		
		if ( System.getProperty( "simpleclicks.logRestRequests", "false" ).equals( "true" ))	
			this.logRestRequests = true;
		
		if ( System.getProperty( "simpleclicks.logRestParams", "false" ).equals( "true" ))	
			this.logRestParams = true;
	}
	
	public void addCustomPackages()
	{
		// Package.getPackages covers only packages already known to this class's loader and its
		// ancestors at call time, so packages with no loaded class yet are missed.
		Package[] packages = Package.getPackages();
				
		for ( Package pkg : packages )
		{			
			String name = pkg.getName();
			
			// These are prefix tests, so "javax", "javafx" and anything starting with "sun" are
			// skipped too; every other package is appended, and a second call appends them all
			// again.
			if ( name.startsWith( "sun" ))
				continue;
			
			if ( name.startsWith( "java" ))
				continue;

			addPackage( pkg );
		}
	}
	
	public void addPackage( String pkgName )
	{
		Class<?> clazz;
		try
		{
			// Loading the class <pkgName>.Version defines its package and runs its static
			// initialiser, so the Package object is available even if nothing else from that
			// package was loaded yet.
			clazz = Class.forName( pkgName+".Version" );
			addPackage( clazz.getPackage() );
		}
		catch( ClassNotFoundException e )
		{
			// Without such a class, getPackage finds the package only if some class of it is
			// already loaded; when it returns null nothing is added and no error is raised.
			Package pkg = Package.getPackage( pkgName );
			if ( pkg != null )
				addPackage( pkg );
		}
	}
	
	public PackageInfo getPackage( String pkgName )
	{
		for ( PackageInfo pi : this.packages )
		{
			// Linear scan that returns the first entry with exactly this name; null comes back
			// when none matches.
			if ( pi.packageName.equals( pkgName ))return pi;
		}
		
		return null;
	}
	
	
	private void addPackage( Package pkg )
	{
		PackageInfo pi = new PackageInfo();
		pi.packageId = this.packages.size() + 1;
		pi.packageName = pkg.getName();
		pi.implementationTitle = pkg.getImplementationTitle();
		pi.implementationVendor = pkg.getImplementationVendor();
		pi.implementationVersion = pkg.getImplementationVersion();
		pi.specificationTitle = pkg.getSpecificationTitle();
		pi.specificationVendor = pkg.getSpecificationVendor();
		pi.specificationVersion = pkg.getSpecificationVersion();
		this.packages.add( pi );
	}
	
	// --- Infos auf JVM setzen -----------------------------
	public void addJavaPackage( )
	{
		PackageInfo pi = new PackageInfo();
		
		pi.packageId = this.packages.size() + 1;
		pi.packageName = "Java Runtime";
		pi.implementationTitle = "Java Runtime";
		// Relies on init having set javaVendor; for example, vendor "X Corporation" and version
		// "V" give "X/V".
		pi.implementationVersion = this.javaVendor.replace( " Corporation", "") + "/" + this.javaVersion;
		
		this.packages.add( pi );
	}
	
	
	// --- Instanz liefern/ erzeugen ------------------------
	public static RuntimeUtils getInstance()
	{
		// init runs only once for the shared object; getNewInstance gives a freshly read copy when
		// current property values are needed.
		if (instance == null)
		{
			instance = new RuntimeUtils();
			instance.init();			
		}

		return instance;
	}
	
	public static RuntimeUtils getNewInstance()
	{
		// This local shadows the static field, so the shared instance is left as it is.
		RuntimeUtils instance = new RuntimeUtils();
		instance.init();	
		
		return instance;
	}


	@Override
	public String toString()
	{
		// Null fields are skipped; javaSpecVersion, javaMajorVersion, javaClassPath and every flag
		// except useDevGUI are never printed, and packages is rendered through
		// PackageInfo.toString.
		String prop = "RuntimeUtils [";
		prop += ( this.osArch != null? "osArch=" + this.osArch + ", " : "" );
		prop += ( this.osName != null? "osName=" + this.osName + ", " : "" );
		prop += ( this.osVersion!= null? "osVersion=" + this.osVersion + ", " : "" );
		prop += ( this.userDir != null? "userDir=" + this.userDir + ", " : "" );
		prop += ( this.userHome != null? "userHome=" + this.userHome + ", " : "" );
		prop += ( this.userName != null? "userName=" + this.userName + ", " : "" );
		prop += ( this.appDataDir != null? "appDataDir=" + this.appDataDir + ", " : "" );
		prop += ( this.userDataDir != null? "userDataDir=" + this.userDataDir + ", " : "" );
		prop += ( this.javaVersion!= null? "javaVersion=" + this.javaVersion + ", " : "" );
		prop += ( this.javaVendor != null? "javaVendor=" + this.javaVendor + ", " : "" );
		prop += ( this.javaHome != null? "javaHome=" + this.javaHome + ", " : "" );
		prop += ( this.packages != null? "packages=" + this.packages + ", " : "" );
		prop += "useDevGUI="+ this.useDevGUI +"]";
		
		return prop;
	}
	
	public boolean isWindows() 
	{
        if (this.osName.toLowerCase().indexOf( "win" ) >= 0 ) 
        	return true;
        
        return false;
	}

	public boolean isMac() 
	{
        if (this.osName.toLowerCase().indexOf( "mac" ) >= 0 )
        	return true;
        
        return false;
	}

	public boolean isUnix() 
	{
        // Any of three case-insensitive substrings counts: "Linux" matches through "nux", "AIX"
        // through "aix".
        if (this.osName.toLowerCase().indexOf( "nix" ) >= 0 || 
        	this.osName.toLowerCase().indexOf( "nux" ) >= 0 ||
        	this.osName.toLowerCase().indexOf( "aix" ) >= 0 )
        	return true;
        
        return false;
	}

	public boolean isSolaris() 
	{
        if ( this.osName.toLowerCase().indexOf( "sunos" ) >= 0 )
        	return true;
        
        return false;
	}
	
	
	/**
	 * Überprüft ob das OS ein Raspberry ist.
	 * @return true wenn Raspberry, sonst false
	 */
	public boolean isRaspberry()
	{
		// Raspberry ist Unix und seine Architektur ist ARM
		if ( isUnix() && ( this.osArch.toLowerCase().indexOf( "arm" ) >= 0 || this.osArch.toLowerCase().indexOf( "aarch64" ) >= 0 ) )
			return true;
		
		return false;
	}

	public String getOS() 
	{
        // The tests run in this order and the first match wins, so "Linux" yields "uni"; a name
        // matching none of the four yields "err".
        if (isWindows()) 
        	return "win";
        
        if (isMac()) 
        	return "osx";
        
        if (isUnix())
        	return "uni";
        
        if (isSolaris())
        	return "sol";

        return "err";
	}
	
	// --- Cleanup ------------------------------------------
	public static void gc()
	{
		// Creates an object reachable only through a weak reference, then repeats collection and
		// finalization requests until the collector has cleared it, so on return at least one
		// collection has really run.
		Object obj = new Object();
		WeakReference ref = new WeakReference<Object>( obj );
		// Dropping the only strong reference is what lets the collector clear ref; if obj still
		// held it, the loop would never end.
		obj = null;
		
		while( ref.get() != null)
		{
			System.gc();
			System.runFinalization();
		}
	}
	
	// --- Set/ Reset der Maschinen-Zeit --------------------
	/**
	 * Setzt Datum und Zeit einer Maschine OS Ebene
	 * Muss auf der Maschine ausgeführt werden auf der die Zeit gesetzt werden soll
	 * Java plattform Unabhängig, braucht aber ggfls admin Rechte auf der Maschine. 
	 * @param date
	 * @throws Exception
	 */
	public void setMaschineDate( Date date ) throws Exception
	{
		// Unix is tested before Windows; an OS name matching neither, such as macOS or Solaris,
		// returns without doing anything.
		if ( isUnix())
		{
			setUnixDate( date );
		}
		else if ( isWindows())
		{
			setWindowsDate( date );
		}
	}
	
	public void setUnixDate( Date date) throws Exception 
	{
		DateTimeAdapter dta = new DateTimeAdapter();
		// The marshalled text is passed unchanged as the argument of date --set, so its format
		// must be one that command accepts.
		String dateString = dta.marshal( date);

	    Runtime r = Runtime.getRuntime();
	    Process p = r.exec(new String[] { "date", "--set", dateString });

	    // Blocks until the command exits; its exit status is discarded, so the method returns
	    // normally whatever the command reports.
	    p.waitFor();
	}
	
	
	public void setWindowsDate(Date date) throws Exception 
	{
		// Date and time are set by two separate cmd invocations, date first. Both are formatted in
		// the JVM default time zone, the time with a 24-hour clock.
		Process p1 = Runtime.getRuntime().exec(new String[] {"cmd", "/C", "date", new SimpleDateFormat("yyyy-MM-dd").format(date) });
		p1.waitFor();

		Process p2 = Runtime.getRuntime().exec(new String[] {"cmd", "/C", "time", new SimpleDateFormat("HH:mm:ss").format(date) });
		p2.waitFor();
	}
	
	
    public void flushDisk() throws Exception 
    {
    	ProcessBuilder builder = null;
    	
        // sync runs only when isRaspberry holds; on any other system the method does nothing.
        if ( isRaspberry())
        {
        	builder = new ProcessBuilder( "sync" );
            Process process = builder.start();
            process.waitFor();
        }
    }	
    
    
    // --- JVM Arguments Liste ------------------------------
    public HotSpotDiagnosticMXBean getVMBean()
    {
    	return ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
    }
    
 
	  public long getPhysicalMemory()
	  {
		  // The cast needs the com.sun extension of the OS bean; bytes are divided by 1024 with
		  // truncation, so 8589934592 bytes give 8388608 KiB.
		  return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize() / 1024;
	  }
	  
	  
	  public long getComittedMemory()
	  {
		  return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getCommittedVirtualMemorySize() / 1024;
	  }
	  
	  public long getJVMMaxMemory()
	  {
		  // In KiB; maxMemory reports Long.MAX_VALUE when the heap has no limit, so the result is
		  // then a very large figure.
		  return Runtime.getRuntime().maxMemory() / 1024;
	  }

	  public long getJVMTotalMemory()
	  {
		  return Runtime.getRuntime().totalMemory() / 1024;
	  }
	  
	  public long getJVMFreeMemory()
	  {
		  // Measures free space inside the currently committed heap reported by getJVMTotalMemory,
		  // not inside the maximum heap.
		  return Runtime.getRuntime().freeMemory() / 1024;
	  }


}
