/*
 * Holds the agent's network settings, which ConfigBase persists, and fills several of them from
 * the running host. fillIpRanges turns each IPv4 network from NetworkManager whose interface is up
 * into a scan range. fillIpSettings takes the first IPv4 network that is not point-to-point as the
 * agent's own address, then calls getWindows, getPi2 or getUnix, which run system commands and
 * parse their output into the gateway, DNS and DHCP fields. setPI2 applies new address settings
 * through a script and then reboots. buildChangesList and syncPropertyChanges diff and merge two
 * copies of the config, including deleted IP ranges, while save and load encode the proxy password
 * only in the stored form.
 */
package components.agent.configuration;

import components.agent.device.IpRange;
import components.agent.device.list.IpRangeList;
import components.agent.error.AgentErrorHandler;
import components.agent.manager.NetworkManager;
import components.base.branding.Branding;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.configuration.ConfigBase;
import components.common.log.LogManager;
import components.common.net.Network;
import components.common.net.NetworkTypeEnum;
import components.common.objectchanges.ObjectChange;
import components.common.objectchanges.ObjectChangesList;
import components.common.objectchanges.ObjectPropertyChange;
import components.common.scheduler.IntervalUnitEnum;
import components.common.scheduler.TaskIntervalConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.StringTokenizer;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

@XmlRootElement
public class NetworkConfig extends ConfigBase {

	/**
	 * load compares the stored version with 0: a file above 0 has its proxy password decoded, and
	 * a file at 0 is saved again at once.
	 */
	@Override
	protected int currentVersion() {
		return 1;
	}

	private int networkType = NetworkTypeEnum.IPV4.getValue();
	private int numberOfICMPThreads = 254;
	private int icmpTimeout = 10000;
	private int ipScannerWaitTime = 5000;
	private boolean allowSnmpNameReplace = true;
	private boolean allowHostnameReplace = true;
	private boolean hostnameFirst = false;
	private boolean forceIp = false;
	
	private TaskIntervalConfig groupScanIntervalConfig;
	private TaskIntervalConfig systemScanIntervalConfig;
	private IpRangeList ipRanges = new IpRangeList();
	
	@ObjectPropertyChange
	private boolean ipRangesDetected = false;
	@ObjectPropertyChange
	private boolean assignNewToGroup = false;
	@ObjectPropertyChange
	private boolean includeGroupRanges = true;
	@ObjectPropertyChange
	private String newDevicesGroup="0";
	@ObjectPropertyChange
	private boolean autoScan = false;
	@ObjectPropertyChange
	private boolean autoScanLocalAgent=true;
	@ObjectPropertyChange
	private boolean notifyNewDevices = false;
	@ObjectPropertyChange
	private boolean portDetected = false;
	@ObjectPropertyChange
	private boolean hostapdEnabled = true;
	@ObjectPropertyChange
	private int hostapdPort = 25100;
	@ObjectPropertyChange
	private int serverPort = 80;
	@ObjectPropertyChange
	private int secureServerPort = 443;
	@ObjectPropertyChange
	private boolean serverPortEnabled = true;
	@ObjectPropertyChange
	private boolean secureServerPortEnabled = false;
	@ObjectPropertyChange
	private boolean secureRedirectEnabled = true;
	@ObjectPropertyChange
	private boolean useDHCP = true;
	@ObjectPropertyChange
	private String interfaceName="";
	@ObjectPropertyChange
	private String interfaceDisplayName="";
	@ObjectPropertyChange
	private String ipAddress="";
	@ObjectPropertyChange
	private String hostName="";
	@ObjectPropertyChange
	private String netMask="";
	@ObjectPropertyChange
	private String gateway="";
	@ObjectPropertyChange
	private String dnsServer="";
	@ObjectPropertyChange
	private String dnsSearch="";
	@ObjectPropertyChange
	private String dhcpServer="";
	@ObjectPropertyChange
	private String macAddress="";
	@ObjectPropertyChange
	private String agentName=Branding.agentName;
	
	@ObjectPropertyChange
	private String proxyServer;
	@ObjectPropertyChange
	private int proxyPort=8080;
	@ObjectPropertyChange
	private String proxyUser;
	/**
	 * Kept in plain form in memory; save writes it through encodePassword, and load runs
	 * decodePassword after reading a file whose version is above 0.
	 */
	@ObjectPropertyChange
	private String proxyPassword;
	@ObjectPropertyChange
	private boolean proxyUseSSLTunnel=false;
	@ObjectPropertyChange
	private boolean proxyUseDefault=false;
	
	public synchronized boolean isAllowSnmpNameReplace() {
		return allowSnmpNameReplace;
	}

	public synchronized void setAllowSnmpNameReplace(boolean allowSnmpNameReplace) {
		this.allowSnmpNameReplace = allowSnmpNameReplace;
	}
	
	public synchronized boolean isHostapdEnabled() {
		return hostapdEnabled;
	}

	public synchronized void setHostapdEnabled(boolean hostapdEnabled) {
		this.hostapdEnabled=hostapdEnabled;
	}
	
	public synchronized int getServerPort() {
		return serverPort;
	}

	public synchronized void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public synchronized int getSecureServerPort() {
		return secureServerPort;
	}

	public synchronized void setSecureServerPort(int secureServerPort) {
		this.secureServerPort = secureServerPort;
	}
	
	public synchronized boolean isServerPortEnabled() {
		return serverPortEnabled;
	}

	public synchronized void setServerPortEnabled(boolean serverPortEnabled) {
		this.serverPortEnabled = serverPortEnabled;
	}
	
	public synchronized boolean isSecureServerPortEnabled() {
		return secureServerPortEnabled;
	}

	public synchronized void setSecureServerPortEnabled(boolean secureServerPortEnabled) {
		this.secureServerPortEnabled = secureServerPortEnabled;
	}
	
	public synchronized boolean isSecureRedirectEnabled() {
		return secureRedirectEnabled;
	}

	public synchronized void setSecureRedirectEnabled(boolean secureRedirectEnabled) {
		this.secureRedirectEnabled = secureRedirectEnabled;
	}

	/**
	 * Both scan intervals start as one Day with the third flag set, so a config built without a
	 * file already has non-null interval configs for buildChangesList and syncPropertyChanges.
	 */
	public NetworkConfig(){
		groupScanIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
		systemScanIntervalConfig = new TaskIntervalConfig(IntervalUnitEnum.Day, 1, true);
	}	
	
	public boolean isHostnameFirst() {
		return this.hostnameFirst;
	}
	
	public synchronized void setHostnameFirst(boolean hostnameFirst) {
		this.hostnameFirst = hostnameFirst;
	}
	
	public synchronized TaskIntervalConfig getGroupScanIntervalConfig() {
		return groupScanIntervalConfig;
	}
	
	public synchronized void setGroupScanIntervalConfig(TaskIntervalConfig groupScanIntervalConfig) {
		this.groupScanIntervalConfig = groupScanIntervalConfig;
	}
	
	public synchronized TaskIntervalConfig getSystemScanIntervalConfig() {
		return systemScanIntervalConfig;
	}
	
	public synchronized void setSystemScanIntervalConfig(TaskIntervalConfig systemScanIntervalConfig) {
		this.systemScanIntervalConfig = systemScanIntervalConfig;
	}

	public int getNetworkType() {
		return networkType;
	}

	public synchronized void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public int getNumberOfICMPThreads() {
		return numberOfICMPThreads;
	}

	public synchronized void setNumberOfICMPThreads(int numberOfICMPThreads) {
		this.numberOfICMPThreads = numberOfICMPThreads;
	}
	
	public int getIcmpTimeout() {
		return icmpTimeout;
	}

	public synchronized void setIcmpTimeout(int icmpTimeout) {
		this.icmpTimeout = icmpTimeout;
	}

	public int getIpScannerWaitTime() {
		return ipScannerWaitTime;	
	}
	
	public synchronized void setIpScannerWaitTime(int ipScannerWaitTime){
		this.ipScannerWaitTime=ipScannerWaitTime;
	}
	
	public boolean isUseDHCP() {
		return useDHCP;
	}

	public synchronized void setUseDHCP(boolean useDHCP) {
		this.useDHCP = useDHCP;
	}

	public synchronized boolean isIpRangesDetected()	{
		return ipRangesDetected;
	}
	
	public synchronized void setIpRangesDetected(boolean ipRangesDetected){
		this.ipRangesDetected=ipRangesDetected;
	}
	
	public synchronized int getHostapdPort() {
		return hostapdPort;
	}

	public synchronized void setHostapdPort(int hostapdPort) {
		this.hostapdPort = hostapdPort;
	}

	public synchronized String getDhcpServer() {
		return dhcpServer;
	}

	public synchronized void setDhcpServer(String dhcpserver) {
		this.dhcpServer = dhcpserver;
	}

	public synchronized String getIpAddress() {
		return ipAddress;
	}

	public synchronized void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public synchronized String getHostName() {
		return hostName;
	}

	public synchronized void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public synchronized String getNetMask() {
		return netMask;
	}

	public synchronized void setNetMask(String netMask) {
		this.netMask = netMask;
	}

	public synchronized String getGateway() {
		return gateway;
	}

	public synchronized void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public synchronized String getDnsServer() {
		return dnsServer;
	}

	public synchronized void setDnsServer(String dnsserver) {
		this.dnsServer = dnsserver;
	}

	public synchronized String getMacAddress() {
		return macAddress;
	}

	public synchronized void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * Returns the result of sortByIpAsc rather than the field itself, so callers see the ranges
	 * ordered by IP ascending.
	 */
	public synchronized IpRangeList getIpRanges() {
		return ipRanges.sortByIpAsc();
	}

	public synchronized void setIpRanges(IpRangeList ipRanges) {
		this.ipRanges = ipRanges;
	}
	
	public synchronized boolean isAutoScan() {
		return autoScan;
	}
	
	public synchronized boolean isAssignNewToGroup() {
		return assignNewToGroup;
	}

	public synchronized void setAssignNewToGroup(boolean assignNewToGroup) {
		this.assignNewToGroup = assignNewToGroup;
	}

	
	public synchronized boolean isIncludeGroupRanges() {
		return this.includeGroupRanges;
	}
	
	public synchronized void setIncludeGroupRanges(boolean flag) {
		this.includeGroupRanges = flag;
	}
	
	public synchronized String getNewDevicesGroup() {
		return newDevicesGroup;
	}
	
	public synchronized void setNewDevicesGroup(String group) {
		this.newDevicesGroup=group;
	}
	
	public synchronized void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	public synchronized boolean isAutoScanLocalAgent() {
		return this.autoScanLocalAgent;
	}
	
	public synchronized void setAutoScanLocalAgent(boolean autoScanLocalAgent){
		this.autoScanLocalAgent=autoScanLocalAgent;
	}
	
	public boolean isAllowHostnameReplace() {
		return allowHostnameReplace;
	}

	public synchronized boolean isNotifyNewDevices() {
		return notifyNewDevices;
	}

	public synchronized void setNotifyNewDevices(boolean notifyNewDevices) {
		this.notifyNewDevices=notifyNewDevices;
	}
	
	public synchronized void setAllowHostnameReplace(boolean allowHostnameReplace) {
		this.allowHostnameReplace = allowHostnameReplace;
	}

	public synchronized String getInterfaceName() {
		return interfaceName;
	}

	public synchronized void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public synchronized String getAgentName() {
		return agentName;
	}

	public synchronized void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	
	public synchronized String getInterfaceDisplayName() {
		return interfaceDisplayName;
	}

	public synchronized void setInterfaceDisplayName(String interfaceDisplayName) {
		this.interfaceDisplayName = interfaceDisplayName;
	}

	public synchronized boolean isForceIp() {
		return this.forceIp;
	}

	public synchronized void setForceIp(boolean forceIp) {
		this.forceIp=forceIp;
	}

	public synchronized String getProxyServer() {
		return this.proxyServer;
	}

	public synchronized void setProxyServer(String proxyServer) {
		this.proxyServer=proxyServer;
	}

	public synchronized int getProxyPort() {
		return this.proxyPort;
	}

	public synchronized void setProxyPort(int proxyPort) {
		this.proxyPort=proxyPort;
	}

	public synchronized String getProxyUser() {
		return this.proxyUser;
	}

	public synchronized void setProxyUser(String proxyUser) {
		this.proxyUser=proxyUser;
	}

	public synchronized String getProxyPassword() {
		return this.proxyPassword;
	}

	public synchronized void setProxyPassword(String proxyPassword) {
		this.proxyPassword=proxyPassword;
	}

	public synchronized boolean isProxyUseSSLTunnel() {
		return this.proxyUseSSLTunnel;
	}

	public synchronized void setProxyUseSSLTunnel(boolean proxyUseSSLTunnel) {
		this.proxyUseSSLTunnel=proxyUseSSLTunnel;
	}

	public synchronized boolean isProxyUseDefault() {
		return this.proxyUseDefault;
	}

	public synchronized void setProxyUseDefault(boolean proxyUseDefault) {
		this.proxyUseDefault=proxyUseDefault;
	}

	public synchronized String getDnsSearch() {
		return dnsSearch;
	}

	public synchronized void setDnsSearch(String dnsSearch) {
		this.dnsSearch = dnsSearch;
	}
	
	/**
	 * Rebuilds the range list only once unless force is true, because ipRangesDetected stays set
	 * afterwards; later calls without force leave the list, including any user edits, untouched.
	 */
	public synchronized void fillIpRanges(boolean force) throws SocketException, InterruptedException {
		if (!this.ipRangesDetected || force) {
			// The old ranges are dropped first, so ranges that no longer match a host network
			// disappear; if isUp throws part way through, the list keeps only the ranges added so
			// far and the flag stays unset.
			this.ipRanges.clear();
			for(Network n : NetworkManager.getInstance().getIPV4Networks()){
				// Networks on interfaces that are down add no range. For example, a host with one
				// up network and one down network ends up with a single range.
				if (!n.netInterface.isUp()) continue;
				IpRange range = new IpRange();
				// Each range spans the network's low to high address as reported by the network
				// object.
				range.fromIp = n.network.getLowAddress();
				range.toIp = n.network.getHighAddress();
				this.ipRanges.add(range);
			}
			// Ids are assigned only after every range is added, so the numbering covers the whole
			// rebuilt list.
			this.ipRanges.updateRangeIds();
			this.ipRangesDetected = true;
			LogManager.logger.getLog().info("NetworkConfig: IpRanges have been updated.");
		}
	}

	public synchronized boolean isPortDetected() {
		return this.portDetected;
	}
	
	public synchronized void setPortDetected(boolean portDetected) {
		this.portDetected=portDetected;
	}

	/**
	 * Runs when no IP address is stored yet, or when forced. It fills the address fields from the
	 * first IPv4 network that is not point-to-point and then stops looking.
	 */
	public synchronized void fillIpSettings(boolean force)
	{
		if (StringUtils.isNullOrEmpty(ipAddress) || force )
		{
			for(Network n : NetworkManager.getInstance().getIPV4Networks())
			{
				try {		
					if (!n.netInterface.isPointToPoint()){
					 	// The IP doubles as the host name, so if the local host lookup below
					 	// fails, hostName keeps the IP string; lookup errors are ignored on
					 	// purpose for that reason.
					 	hostName = ipAddress = n.network.getAddress();
					 	try {
							InetAddress addr = InetAddress.getLocalHost();
							hostName = addr.getHostName();
						} catch (Exception e) {
						}
					 	netMask = n.network.getNetmask();
					 	macAddress=n.getHardwareAddress();
					 	interfaceName=n.netInterface.getName();
					 	interfaceDisplayName=n.netInterface.getDisplayName();
					 	
					 	//to get gateway address
					 	//to get dns server
					 	RuntimeUtils rtl=RuntimeUtils.getInstance();
					 	// The Raspberry check does not depend on the Windows check; the else pairs
					 	// with the Raspberry test only, so getUnix runs when the host is not a
					 	// Raspberry and isUnix is true.
					 	if (rtl.isWindows())getWindows();
					 	if (rtl.isRaspberry())getPi2();
					 	else
					 		if (rtl.isUnix())getUnix();
					 	// Only the first suitable network is used, even if later ones would also
					 	// qualify.
					 	break;
					}
				} catch (SocketException e) {
					// A SocketException from the interface query is reported, and the loop goes on
					// to the next network, so one faulty interface does not stop the fill.
					AgentErrorHandler.handleException(e);
				}
			}
		}
	}
	
	/**
	 * Reads the output of "ipconfig /all" for the block of the adapter whose display name was set
	 * by fillIpSettings, and sets useDHCP, dhcpServer, gateway and dnsServer from it.
	 */
	private void getWindows(){
		String line;
		Process result;
		try {
			result = Runtime.getRuntime().exec("ipconfig /all");
			BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			line=output.readLine();
			// The lines before the block of the chosen adapter are skipped by matching its display
			// name, and the matching header line itself is skipped too. The parsing below stops at
			// the first line with "dns-" or "dns server", so fields after the DNS server are never read.
			while(line!=null && !line.contains(interfaceDisplayName))
				line=output.readLine();
			line=output.readLine();
			while(line!=null){
				// The adapter name was matched before this point with its original case; from here
				// on each line is lowercased, so the keys below are compared in lower case.
				line=line.toLowerCase();
				// Lines mentioning "dhcp " that are not the DHCP server line decide useDHCP. For
				// example, "dhcp enabled. . . : yes" gives true, and "... : no" gives false; " ja"
				// covers the same line in German output.
				if (line.contains("dhcp ") && !line.contains("dhcp server")){
					if (line.contains(" ja") || line.contains(" yes")){
						useDHCP=true;
					}else useDHCP=false;
				}
				// The value is the text after the first colon, trimmed; for "dhcp server . . . :
				// X" that gives "X".
				if (line.contains("dhcp-") || line.contains("dhcp server"))
					dhcpServer=line.split(":")[1].trim();
				if (line.contains("gateway"))
					gateway=line.split(":")[1].trim();
				// The DNS line ends the scan, so this is the last field set for the adapter.
				if (line.contains("dns-") || line.contains("dns server")){
					dnsServer=line.split(":")[1].trim();
					break;
				}
				line = output.readLine();
			} 
		} catch (IOException e) {
			AgentErrorHandler.handleException(e); 
		}
	}
	
	/**
	 * Reads the dhclient lease file of the chosen interface with cat and takes the gateway, DNS
	 * server and DHCP server from it; useDHCP ends up true only if a dhcp-server line is found.
	 */
	private void getUnix(){
		String line;
		Process result;
		try {
			useDHCP=false;
			// The path is built from interfaceName, so fillIpSettings must have set it first; a
			// missing file gives empty output and leaves useDHCP false.
			result = Runtime.getRuntime().exec("cat /var/lib/dhcp/dhclient."+interfaceName+".leases");
			BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			line=output.readLine();
			// Lines are skipped until one names the interface, either by display name or by name.
			while(line!=null && !(line.contains(interfaceDisplayName)||line.contains(interfaceName)))
				line=output.readLine();
			line=output.readLine();
			while(line!=null){
				line=line.toLowerCase();
				// For a line like "option dhcp-server-identifier X;" the first two tokens are
				// dropped and the third, with ";" removed, becomes dhcpServer. The break means
				// routers or DNS lines after this one are not read.
				if (line.contains("dhcp-server")){
					useDHCP=true;
					StringTokenizer st=new StringTokenizer(line);
					st.nextToken();
					st.nextToken();
					dhcpServer=st.nextToken().replace(";","");
					break;
				}
				// Same token layout: "option routers X;" gives gateway "X".
				if (line.contains("routers")){
					StringTokenizer st=new StringTokenizer(line);
					st.nextToken();
					st.nextToken();
					gateway=st.nextToken().replace(";","");
				}
				// Only the first server after the option name is taken, with any ";" removed.
				if (line.contains("domain-name-servers")){
					StringTokenizer st=new StringTokenizer(line);
					st.nextToken();
					st.nextToken();
					dnsServer=st.nextToken().replace(";","");
				}
				line = output.readLine();
			} 
		} catch (IOException e) {
			AgentErrorHandler.handleException(e);
		}
	}

	/**
	 * Fills gateway from the default route and dnsSearch and dnsServer from /etc/resolv.conf.
	 * dnsServer is appended to, so the caller must clear it first.
	 */
	private void getPi2_staticConfig(){
		String line;
		Process result;
		try {
			String[] cmd={"/bin/sh","-c","route -n | grep -Po \"^0.0.0.0[[:space:]]+\\K([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)\""};
			result = Runtime.getRuntime().exec(cmd);
			BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			line=output.readLine();
			// With no default route, gateway keeps its previous value, which getPi2 has just set
			// to "".
			if (line!=null)gateway=line;
			output.close();
			result = Runtime.getRuntime().exec("cat /etc/resolv.conf");
			output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			line=output.readLine();
			while(line!=null){
				line=line.toLowerCase();
				// For "domain X" the second space-separated token, with single quotes removed,
				// becomes dnsSearch; a later matching line overwrites an earlier one.
				if (line.contains("domain")){
					StringTokenizer st=new StringTokenizer(line," ");
					st.nextToken();
					dnsSearch=st.nextToken().replace("\'","");
				}
				// Each nameserver line adds one entry, separated by a space. For example, lines
				// "nameserver A" and "nameserver B" starting from "" give "A B" after the trims.
				if (line.contains("nameserver")){
					StringTokenizer st=new StringTokenizer(line," ");
					st.nextToken();
					dnsServer+=" "+st.nextToken().replace("\'","");
					dnsServer=dnsServer.trim();
				}
				line = output.readLine();
			} 
		} catch (IOException e) {
			AgentErrorHandler.handleException(e);
		}
	}
	
	/**
	 * Lists processes with "ps -ax" and reports true as soon as one line contains "/sbin/dhcpcd".
	 * IO errors go to the caller.
	 */
	private boolean checkPI2_DHCPRunning() throws IOException {
		String line;
		Process result;
		boolean dhcp=false;
		//is dhcp started ?
		result = Runtime.getRuntime().exec("ps -ax");
		BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
		line=output.readLine();
		while(line!=null){
			line=line.toLowerCase();
			if (line.contains("/sbin/dhcpcd")){
				dhcp=true;
				break;
			}
			line = output.readLine();
		} 
		return dhcp;
	}
	
	/**
	 * grep returns lines of /etc/dhcpcd.conf that contain a static ip_address setting; a line
	 * counts only if, after lowercasing, it starts exactly with "static ip_address=".
	 */
	private boolean checkPI2_staticIP()  {
		boolean staticIp=false;
		try {
			String[] cmd={"/bin/sh","-c","grep -E \"[[:space:]]*static[[:space:]]+ip_address\" /etc/dhcpcd.conf"};
			Process result = Runtime.getRuntime().exec(cmd);
			BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
			String line=output.readLine();
			while(line!=null){
				line=line.toLowerCase();
				System.out.println(line);
				// grep also returns indented or commented lines such as "#static ip_address=...",
				// but startsWith rejects them, so only an active line at column zero marks the
				// address as static.
				if (line.startsWith("static ip_address=") ){
					staticIp=true;
					break;
				}
				line = output.readLine();
			} 
		} catch (IOException e) {
			// Errors are reported and the method returns false, so a failed check counts as not
			// static.
			AgentErrorHandler.handleException(e);
		}
		return staticIp;
	}
	
	/**
	 * Refreshes the Raspberry network fields: it clears them, reads the static settings, decides
	 * whether DHCP is in use, and if so asks dhcpcd for the server address on eth0.
	 */
	private void getPi2(){
		String line;
		Process result;
		
		try {
			// Clearing is needed because getPi2_staticConfig appends to dnsServer and only sets
			// gateway when a route is found; without it, repeated fills would pile up DNS entries.
			dhcpServer="";
			gateway="";
			dnsServer="";
			dnsSearch="";
			getPi2_staticConfig();
			// DHCP counts as in use only when dhcpcd is running and dhcpcd.conf has no active
			// static address line.
			useDHCP=checkPI2_DHCPRunning() && !checkPI2_staticIP();
			if (useDHCP){
				result = Runtime.getRuntime().exec("dhcpcd -U eth0");
				BufferedReader output = new BufferedReader(new InputStreamReader(result.getInputStream()));
				line=output.readLine();
				while(line!=null){
					line=line.toLowerCase();
					// dhcpcd -U prints variables one per line; for "dhcp_server='X'" the part
					// after "=" with the quotes removed gives "X".
					if (line.contains("dhcp_server")){
						useDHCP=true;
						StringTokenizer st=new StringTokenizer(line,"=");
						st.nextToken();
						dhcpServer=st.nextToken().replace("\'","");
						break;
					}
					line = output.readLine();
				} 
			}
		} catch (IOException e) {
			AgentErrorHandler.handleException(e);
		}
	}
	
	
	/**
	 * Applies new Raspberry address settings through the eth0config script and reboots on success.
	 * Nothing runs when all six values equal the current fields. Any failure is reported through
	 * AgentErrorHandler and rethrown.
	 */
	public void setPI2(boolean dhcp, String ip, String mask, String router, String dnsServer, String dnsSearch) throws Exception{
		try {
			Process result=null;
			boolean changed=false;
			String[] cmd;
			// Each argument is compared with the current field, and equals is called on the
			// arguments, so a null ip, mask, router, dnsServer or dnsSearch throws, which the
			// catch below reports and rethrows.
			if (dhcp!=useDHCP) changed=true;
			if (!ip.equals(ipAddress)) changed=true;
			if (!mask.equals(netMask)) changed=true;
			if (!router.equals(gateway)) changed=true;
			if (!dnsServer.equals(this.dnsServer)) changed=true;
			if (!dnsSearch.equals(this.dnsSearch)) changed=true;
			if (!changed) return;
			// The dhcpcd service is enabled when it is not running, whichever mode is requested,
			// and the call waits for systemctl to finish.
			if (!checkPI2_DHCPRunning()){
				//enable
				cmd=new String[]{"/bin/sh","-c","systemctl enable dhcpcd"};
				result = Runtime.getRuntime().exec(cmd);
				if (result!=null) result.waitFor();
				result=null;
			}
			// The script is made executable before each run, and the call waits for chmod so that
			// the script run below does not race it.
			cmd=new String[]{"chmod","+x", "./ifacescripts/pi/eth0config"};
			result = Runtime.getRuntime().exec(cmd);
			result.waitFor();
			result=null;
			// In DHCP mode only "true" is passed, so the address values are ignored even though a
			// change in them still triggered the run.
			if (dhcp)
				cmd=new String[]{"/bin/sh","-c","./ifacescripts/pi/eth0config true"};
			// values are passed as separate arguments, not through a shell
			else cmd=new String[]{"./ifacescripts/pi/eth0config", "false", ip, mask, router, dnsServer, dnsSearch};

			result = Runtime.getRuntime().exec(cmd);
			if (result!=null){
				result.waitFor();
				// A non-zero exit stops before the reboot and reaches the caller as an exception;
				// on exit 0 the reboot is started and not waited for.
				if (result.exitValue()!=0) throw new Exception("Got Script result: "+result.exitValue());
				cmd=new String[]{"/bin/sh","-c","reboot"};
				result=Runtime.getRuntime().exec(cmd);
			}
		} catch (Exception e) {
			AgentErrorHandler.handleException(e);
			throw e;
		}
	}
	
	
	/**
	 * Null strings and null sub-configs are left out rather than printed as "null"; proxy
	 * settings, host and agent names and the scan flags other than autoScan are not included.
	 */
	@Override
	public String toString() {
		return "NetworkConfig [" +
				"networkType=" + networkType 
				+ ", numberOfICMPThreads=" + numberOfICMPThreads 
				+ ", icmpTimeout=" + icmpTimeout 
				+ ", ipScannerWaitTime=" + ipScannerWaitTime + ", " 
				+ (groupScanIntervalConfig != null ? "groupScanIntervalConfig="+groupScanIntervalConfig+", " : "")
				+ (systemScanIntervalConfig != null ? "systemScanIntervalConfig="+systemScanIntervalConfig+", " : "")
				+ (ipRanges != null ? "ipRanges=" + ipRanges + ", " : "")
				+ "autoScan=" + autoScan 
				+ ", hostapdEnabled="+hostapdEnabled
				+ ", serverPort="+serverPort
				+ ", secureServerPort="+secureServerPort
				+ ", serverPortEnabled="+serverPortEnabled
				+ ", secureServerPortEnabled="+secureServerPortEnabled
				+ ", useDHCP="+useDHCP
				+ ", " + (interfaceName != null ? "interfaceName="+interfaceName+", " : "")
				+ (interfaceDisplayName != null ? "interfaceDisplayName="+interfaceDisplayName+", " : "")
				+ (ipAddress != null ? "ipAddress="+ipAddress+", " : "")
				+ (netMask != null ? "netMask="+netMask+", " : "")
				+ (gateway != null ? "gateway="+gateway+", " : "")
				+ (dnsServer != null ? "dnsserver="+dnsServer+", " : "")
				+ (dhcpServer != null ? "dhcpserver="+dhcpServer+", " : "")
				+ (macAddress != null ? "macAddress=" + macAddress : "") 
				+ "]";
	}

	/**
	 * Records the differences between origConfig and this config: the top-level comparison, then
	 * each interval config under its own name, then one "delete" entry for each original range
	 * whose rangeId no longer exists here. Ranges added here get no entry from this loop.
	 */
	public ObjectChangesList buildChangesList(NetworkConfig origConfig, String userId) throws NoSuchFieldException, SecurityException, IllegalAccessException, InterruptedException{
		ObjectChangesList changes=ObjectChangesList.buildChangesList(null, origConfig, this, userId);
		ObjectChangesList.buildChangesList(changes, "groupScanIntervalConfig", null, origConfig.getGroupScanIntervalConfig(), getGroupScanIntervalConfig(), userId); 
		ObjectChangesList.buildChangesList(changes, "systemScanIntervalConfig", null, origConfig.getSystemScanIntervalConfig(), getSystemScanIntervalConfig(), userId); 
		
		for (IpRange range:origConfig.getIpRanges()){
			if (this.getIpRanges().getById(range.rangeId)==null){
				// The range is recorded by its from and to addresses joined by a comma.
				ObjectChange objectChange=new ObjectChange(null, range.rangeId, "IpRange","delete", range.fromIp+","+range.toIp, null);
				changes.add(objectChange);
			}
		}

		return changes;
	}
	
	/**
	 * Merges two change lists into this config and origConfig, first the top-level values, then
	 * both interval configs, then IP range deletions in both directions. Returns this.
	 */
	public NetworkConfig syncPropertyChanges(NetworkConfig origConfig, ObjectChangesList origChangeList, ObjectChangesList changedChangeList) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, InterruptedException{
		ObjectChangesList.syncPropertyChanges(origConfig, origChangeList.getMaxChanges(null, "NetworkConfig"), this, changedChangeList.getMaxChanges(null, "NetworkConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getGroupScanIntervalConfig(), origChangeList.getMaxChanges(null, "groupScanIntervalConfig"), getGroupScanIntervalConfig(), changedChangeList.getMaxChanges(null, "groupScanIntervalConfig"));
		ObjectChangesList.syncPropertyChanges(origConfig.getSystemScanIntervalConfig(), origChangeList.getMaxChanges(null, "systemScanIntervalConfig"), getSystemScanIntervalConfig(), changedChangeList.getMaxChanges(null, "systemScanIntervalConfig"));
		
		// Ranges deleted according to origChangeList are removed from this config, matched by
		// their from and to addresses rather than by id.
		for (ObjectChange item : origChangeList.getDeletions(null, "IpRange")){
			try {
				IpRange r=new IpRange();
				String[] s=item.property.split(",");
				r.fromIp=s[0];
				r.toIp=s[1];
				// Any exception here, such as a property with no comma, skips only this deletion
				// without a report.
				r=ipRanges.getByRange(r);
				ipRanges.removeById(r.rangeId);
			} catch (Exception e) {
				
			}
		}
		// The reverse direction: deletions recorded in changedChangeList are removed from
		// origConfig's range list.
		for (ObjectChange item : changedChangeList.getDeletions(null, "IpRange")){
			try {
				IpRange r=new IpRange();
				String[] s=item.property.split(",");
				r.fromIp=s[0];
				r.toIp=s[1];
				r=origConfig.ipRanges.getByRange(r);
				origConfig.ipRanges.removeById(r.rangeId);
			} catch (Exception e) {
			}
		}
		return this;
	}


	/**
	 * Swaps the plain proxy password for its encoded form only while the base class writes the
	 * file, so the stored copy is encoded and callers keep seeing the plain value.
	 */
	@Override
	public synchronized void save(String path, boolean updateTimestamp, boolean writeBak) throws XMLStreamException, IOException {
		String proxyPasswordOld=proxyPassword;
		if (!StringUtils.isNullOrEmpty(proxyPassword))
			proxyPassword=encodePassword(proxyPassword);
		else proxyPasswordOld="";
		// Restored even when the password was left as is, so a null password becomes an empty
		// string after saving; also restored when super.save throws.
		try {
			super.save(path, updateTimestamp, writeBak);
		} finally {
			proxyPassword=proxyPasswordOld;
		}
	}


	/**
	 * After a successful read, a file whose version is above 0 has its password decoded; a version
	 * 0 file is saved at once with a timestamp update and backup, which stores the password
	 * encoded while the in-memory value stays as read.
	 */
	@Override
	public synchronized boolean load(String path) throws XMLStreamException, IOException {
		boolean result=super.load(path);
		if (result) {
			if (version>0)
				proxyPassword=decodePassword(proxyPassword);
			else this.save(path, true, true);
		}
		
		return result;
	}
	
}
