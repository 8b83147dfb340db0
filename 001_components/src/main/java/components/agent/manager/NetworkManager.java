/*
 * Discovers the host's usable network interfaces and manages agent-wide networking around them:
 * device scans, the SNMP trap receiver, the host service, and re-resolving device IP addresses.
 * initInstance builds the single instance, waits until at least one address is found, and then
 * stores a MAC address and IP settings in the current configuration. The scan entry points take
 * their timing and thread settings from the network configuration. After a scan they hand found
 * devices to the agent's device handler and clear the scanning flag and scan log lock.
 * getUpdatedIp resolves a device by name, host name or IP in a configured order, updating the
 * device or flagging it unreachable.
 */
package components.agent.manager;

import components.agent.HostService;
import components.agent.device.NetworkDevice;
import components.agent.device.definition.DefinitionCache;
import components.agent.device.enums.DeviceStatus;
import components.agent.device.enums.TrackingWarningFlags;
import components.agent.device.list.DeviceList;
import components.agent.error.AgentErrorHandler;
import components.agent.handler.LogHandler;
import components.agent.localagent.LocalAgentCore;
import components.agent.locale.ThreadLocalizer;
import components.agent.netscan.DeviceScan;
import components.agent.netscan.ScanResult;
import components.agent.netscan.ScanSettings;
import components.agent.snmp.DeviceTrapReceiver;
import components.agent.snmp.LoggedUnknownHostException;
import components.agent.snmp.SnmpCore;
import components.base.utils.StringUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;
import components.common.net.Network;
import components.common.net.NetworkTypeEnum;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkManager {

	/**
	 * Set by initInstance and cleared by reInitInstance; getInstance returns null until
	 * initInstance has run.
	 */
	private static NetworkManager instance;

	/**
	 * Filled only by fillIpNetList, in the order the interfaces and addresses are enumerated;
	 * getFirstMac relies on index 0 being the first usable address.
	 */
	private List<Network> ipNetworks = new ArrayList<>();
	private DeviceTrapReceiver trapReceiver;
	private HostService hostService;

	/**
	 * Case-insensitive and Unicode-aware; group 1 is the device name with everything from "_#USB"
	 * onward removed, e.g. "Lobby_#USB002" gives "Lobby".
	 */
	public static Pattern nameCleanPattern = Pattern.compile( "(?iu)(.*)_#USB.*" );
	

	/**
	 * Guarded by the instance monitor through its synchronized accessors; the scan methods reset
	 * it to false in their finally blocks.
	 */
	private boolean scanning = false;



	public synchronized HostService getHostService() {
		return hostService;
	}

	public synchronized void setHostService( HostService hostService ) {
		this.hostService = hostService;
	}

	public synchronized boolean isScanning() {
		return scanning;
	}

	public synchronized void setScanning( boolean scanning ) {
		this.scanning = scanning;
	}

	public synchronized DeviceTrapReceiver getTrapReceiver() {
		return trapReceiver;
	}

	
	/**
	 * Appends one Network per IPv4 or IPv6 address of each qualifying interface to ipNetworks and
	 * returns the list's total size, so initInstance can poll until it is positive.
	 */
	private int fillIpNetList() throws SocketException {
		Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		
		while (e.hasMoreElements()) {
			NetworkInterface cur = e.nextElement();

			// Loopback, virtual and point-to-point interfaces are skipped, so a host with only
			// those gives 0 and keeps initInstance waiting.
			if( cur.isLoopback() || cur.isVirtual() || cur.isPointToPoint() ) {
				continue;
			}
			
			for (InterfaceAddress addr : cur.getInterfaceAddresses()) {

				try {

					InetAddress inet_addr = addr.getAddress();

					if (inet_addr instanceof Inet4Address) {
						if(addr.getNetworkPrefixLength() < 0 ) {
							ipNetworks.add( new Network(NetworkTypeEnum.IPV4, inet_addr.getHostAddress()  + "/24", cur) );	
						} else {
							ipNetworks.add(new Network(NetworkTypeEnum.IPV4, inet_addr.getHostAddress()  + "/" + addr.getNetworkPrefixLength(), cur));
						}
						
						continue;
					}

					if (inet_addr instanceof Inet6Address) {
						ipNetworks.add(new Network(NetworkTypeEnum.IPV6, inet_addr.getHostAddress() + "/" + addr.getNetworkPrefixLength(), cur));
						continue;
					}
				} catch (Exception e1) {
					// A failure on one address is reported and the loop moves on to that
					// interface's remaining addresses.
					AgentErrorHandler.handleException( e1 );
				}

			}
		}
		return ipNetworks.size();
	}
	
	/**
	 * Applies the same interface filter as fillIpNetList but keeps interfaces that have no
	 * addresses, and rebuilds the list on every call.
	 */
	private List<NetworkInterface> getInterfaces() throws SocketException {
		List<NetworkInterface> interfacesList = new ArrayList<>();
		Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		
		while (e.hasMoreElements()) {
			NetworkInterface cur = e.nextElement();

			if( cur.isLoopback() || cur.isVirtual() || cur.isPointToPoint() ) {
				continue;
			}
			interfacesList.add(cur);
		}
		
		return interfacesList;
	}

	private NetworkManager() {
	}

	/**
	 * Runs its setup only on the first call. It blocks, polling every 10 seconds, until at least
	 * one address is found, then fills the MAC and IP settings in the current configuration and
	 * saves them.
	 */
	public static NetworkManager initInstance() throws Exception {
		if (instance == null) {

			instance = new NetworkManager();


			while (instance.fillIpNetList() <= 0) {
				LogHandler.getHandler(LogManager.logger).getLog().info("Waiting for network to get ready");
				Thread.sleep( 10000 );
			}


			// Only an empty configured MAC is replaced, so a MAC already in the configuration is
			// kept even if no interface has it.
			if (StringUtils.isNullOrEmpty(ConfigManager.currentConfig.getAgentConfig().getMacAddress())) {
				ConfigManager.currentConfig.getAgentConfig().setMacAddress( instance.getFirstMac() );
				ConfigManager.currentConfig.getAgentConfig().save(ConfigManager.currentConfig.getConfigPath(), true, true, false);
			}

			// Runs after the network list is filled and the MAC is stored, and saves the network
			// configuration afterwards.
			ConfigManager.currentConfig.getNetworkConfig().fillIpRanges( false );
			ConfigManager.currentConfig.getNetworkConfig().fillIpSettings( true );
			ConfigManager.currentConfig.getNetworkConfig().save( ConfigManager.currentConfig.getConfigPath(), true, true );


			}
		return instance;
	}

	/**
	 * Drops the current instance so initInstance rebuilds the network list and re-runs the
	 * configuration steps.
	 */
	public static NetworkManager reInitInstance() throws Exception {
		instance = null;
		initInstance();
		return instance;
	}

	public static NetworkManager getInstance() {
		return instance;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Network> getIPNetworks() {
		return ipNetworks;
	}

	/**
	 * Returns the formatted hardware address of the interface behind the first network, or "" when
	 * there are no networks or that interface has no hardware address.
	 */
	public String getFirstMac() throws SocketException {
		Network n = null;
		String mac = "";

		if (ipNetworks.size() > 0) {
			n = ipNetworks.get(0);
		}

		if( n != null && n.netInterface.getHardwareAddress() != null ) {
			mac = formatMAC( n.netInterface.getHardwareAddress() );
		}
		
		return mac;
	}
	
	/**
	 * Each byte becomes two upper-case hex digits and a colon. Results longer than eight
	 * characters lose the trailing colon: six bytes give 18 characters, which become
	 * "AA:BB:CC:DD:EE:FF". An empty array gives "".
	 */
	private String formatMAC( byte[] macBytes ) {
		String mac = "";
		StringBuilder sb = new StringBuilder();
	    for (byte b : macBytes) {
	        sb.append( String.format( "%02X:", b ) );
	    }
	    if (sb.length() > 8) {
	        mac = sb.deleteCharAt( sb.length() - 1 ).toString();
	    } else {
	    	mac = sb.toString();
	    }
	    
	    return mac;
	}

	/**
	 * True when any non-loopback, non-virtual, non-point-to-point interface's formatted MAC equals
	 * agentMac, ignoring case; a null or empty agentMac returns false without enumerating
	 * interfaces.
	 */
	public boolean checkMac(String agentMac) throws SocketException {
		if( StringUtils.isNullOrEmpty( agentMac ) ) {
			return false;
		}

		for( NetworkInterface n : getInterfaces() ) {

			if( n.getHardwareAddress() == null ) {
				continue;
			}

			String mac = formatMAC( n.getHardwareAddress() );

			if( StringUtils.isNullOrEmpty( mac ) ) {
				continue;
			}

			if( mac.equalsIgnoreCase( agentMac )) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Filters the cached list by type without querying the interfaces again; getIPV6Networks works
	 * the same way for IPv6.
	 */
	public List<Network> getIPV4Networks() {
		List<Network> ipv4Networks = new ArrayList<>();

		for (Network n : ipNetworks) {
			if (n.networkType == NetworkTypeEnum.IPV4) {
				ipv4Networks.add(n);
			}
		}

		return ipv4Networks;
	}

	public List<Network> getIPV6Networks() {
		List<Network> ipv6Networks = new ArrayList<>();

		for (Network n : ipNetworks) {
			if (n.networkType == NetworkTypeEnum.IPV6) {
				ipv6Networks.add(n);
			}
		}

		return ipv6Networks;
	}

	/**
	 * Scans with settings from the network configuration, then passes the results to
	 * handleScannedData. The finally block runs even when the scan throws: it closes the scan log,
	 * rebuilds the device handler's filter map, clears the scanning flag and releases the scan log
	 * lock if this thread holds it.
	 */
	public ScanResult scanforDevices(ScanSettings scanSettings) throws Exception {
		
		ScanResult result = null;
		
		try {

			// Clears the definition cache's update cache so this scan starts without cached
			// updates from a previous run.
			DefinitionCache.getInstance( ConfigManager.currentConfig.getAgentId() ).clearUpdateCache();

			DeviceScan scanner = getDeviceScanner();
			result = scanner.scan( scanSettings );
			handleScannedData( scanSettings, scanner, result );

		} finally {
			LogHandler.getHandler(LogManager.logger).closeLogScan();
			AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).buildFilterMap();
			getInstance().setScanning( false );
			// The lock is released only when held by this thread, so a scan started without taking
			// it does not fail here.
			if(LockManager.getInstance().scanLogLock.isHeldByCurrentThread()) {
				LockManager.getInstance().scanLogLock.unlock();
			}
		}
		return result;
	}

	
	/**
	 * Scans only the given devices. Unlike scanforDevices it does not process the results or
	 * rebuild the filter map, and it unlocks the scan log lock unconditionally in finally.
	 */
	public ScanResult scanDeviceList(List<NetworkDevice> devices ) throws Exception {
		
		ScanResult result = null;
		
		try {
			DeviceScan scanner = getDeviceScanner();
			result = scanner.scanDeviceList( devices );
		} finally {
			LogHandler.getHandler(LogManager.logger).closeLogScan();
			getInstance().setScanning( false );
			LockManager.getInstance().scanLogLock.unlock();
		}
		return result;
	}
	
	
	/**
	 * A new scanner is built on every call, so configuration changes to wait time, ICMP timeout
	 * and thread count apply to the next scan.
	 */
	private DeviceScan getDeviceScanner() throws Exception {
		DeviceScan scanner = new DeviceScan( SnmpCore.getInstance(), LocalAgentCore.getInstance( ConfigManager.currentConfig.getAgentId() ) );
		scanner.ipScanner.loopTime = ConfigManager.currentConfig.getNetworkConfig().getIpScannerWaitTime();
		scanner.ipScanner.icmpTimeout = ConfigManager.currentConfig.getNetworkConfig().getIcmpTimeout();
		scanner.ipScanner.numberofThreads = ConfigManager.currentConfig.getNetworkConfig().getNumberOfICMPThreads();

		return scanner;
	}
	
	/**
	 * Stores the found device lists in the device handler, logs the outcome for each found print
	 * device and, for non-automatic scans, saves the result and computes the missing devices. Any
	 * order of steps here matters because buildMissingPrintDevices reads the found list stored in
	 * the first step.
	 */
	private void handleScannedData( ScanSettings scanSettings, DeviceScan scanner, ScanResult result ) throws Exception {

		
		AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).setFoundOtherDevices(scanner.foundDevices);
		AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).setFoundPrintDevices(scanner.foundPrintDevices);


		// With no print devices found, the missing-device step and sorting are skipped, though the
		// null list has already been stored.
		if (scanner.foundPrintDevices == null) {
			return;
		}
		
		for (NetworkDevice n : scanner.foundPrintDevices ) {

			try {
				
				// The second argument is true for first-time, automatic or add-managed scans. The
				// returned code chooses the log line, and codes other than 1 to 6 log nothing.
				switch( AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).handleFoundDevice( n, (scanSettings.firstTime || scanSettings.auto || scanSettings.addManaged), scanSettings ) ) {

					case 1:
						LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().addManaged, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
					case 2:
						LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().addUnmanaged, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
					case 3:
						LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().addManaged, n.name, n.ipAddress, n.manufacturer, n.model ));
						LogHandler.getHandler(LogManager.logger).logScan.warning(String.format(ThreadLocalizer.getRestLocalizer().addNoLicense, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
					case 4:
						// Code 4 means the device is already known, so it is taken back out of the
						// new-device count; e.g. 5 new with 2 known leaves 3.
						result.newPrintDevices--;
						LogHandler.getHandler(LogManager.logger).logScan.info(String.format(ThreadLocalizer.getRestLocalizer().addKnown, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
					case 5:
						LogHandler.getHandler(LogManager.logger).logScan.warning(String.format(ThreadLocalizer.getRestLocalizer().addFailed, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
					case 6:
						LogHandler.getHandler(LogManager.logger).logScan.warning(String.format(ThreadLocalizer.getRestLocalizer().addFailedGeneral, n.name, n.ipAddress, n.manufacturer, n.model ));
						break;
				}
				
			} catch (Exception ex) {
				AgentErrorHandler.handleException(ex, n);
			}

		}

		// Automatic scans keep the previous missing-device list and the result's missing count
		// untouched.
		if( !scanSettings.auto ) {
			scanner.saveScanResult();
			AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).setMissingPrintDevices( buildMissingPrintDevices() );
			result.missingPrintDevices = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getMissingPrintDevices().count();
		}

		// Sorting happens after the per-device handling, so devices are handled in scanner order
		// but left in ascending IP order.
		scanner.foundPrintDevices.sortByIpAsc();
	}
	
	

	/**
	 * A known print device counts as missing when no found device has its MAC address, so a device
	 * that changed its IP but kept its MAC is not reported.
	 */
	public DeviceList buildMissingPrintDevices() throws Exception {
		DeviceList missingDevices = new DeviceList();

		for (NetworkDevice n : AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getPrintDevices() ) {
			NetworkDevice n2 = AgentManager.getInstance().getDeviceHandler(ConfigManager.currentConfig.getAgentId()).getFoundPrintDevices().getByMac( n.macAddress );

			if( n2 == null ) {
				missingDevices.add( n );
			}
		}
		return missingDevices;
	}
	
	/**
	 * Does nothing when the trap receiver is disabled in the SNMP configuration, leaving
	 * trapReceiver as it was.
	 */
	public void startTrapReceiver() throws Exception {
		if ( ConfigManager.currentConfig.getSnmpConfig().isTrapReceiverEnabled() ) {
			
			LogHandler.getHandler(LogManager.logger).initLogTrap();
			this.trapReceiver = new DeviceTrapReceiver();
			this.trapReceiver.setPort(ConfigManager.currentConfig.getSnmpConfig().getTrapReceiverPort());
			this.trapReceiver.setCommunity(ConfigManager.currentConfig.getSnmpConfig().getTrapCommunity());
			this.trapReceiver.start();
			LogManager.logger.getLog().info("SNMP TrapReceiver started on port: " + this.trapReceiver.getPort());
			LogHandler.getHandler(LogManager.logger).logTrap.info("SNMP TrapReceiver started on port: " + this.trapReceiver.getPort());
		}
	}

	/**
	 * Failures while stopping are reported and logged rather than thrown. The trapReceiver
	 * reference is kept afterwards.
	 */
	public void stopTrapReceiver() {
		if (trapReceiver != null) {
			try {
				trapReceiver.stop();
				LogManager.logger.getLog().info("Stopped SNMP TrapReceiver on port: " + trapReceiver.getPort());
				LogHandler.getHandler(LogManager.logger).logTrap.info("Stopped SNMP TrapReceiver on port: " + trapReceiver.getPort());
				LogHandler.getHandler(LogManager.logger).closeLogTrap();
			} catch (Exception e) {
				ErrorHandler.handleException( e );
				LogManager.logger.getLog().severe( "Unable to shutdown Trapreceiver properbly." );
			}
		}
	}
	
	/**
	 * A start failure is reported and logged instead of thrown, so the agent keeps running without
	 * the host service and hostService stays unchanged.
	 */
	public void startHostService() {

		if (ConfigManager.currentConfig.getNetworkConfig().isHostapdEnabled()) {
			try {
				this.hostService = HostService.start( ConfigManager.currentConfig.getNetworkConfig().getHostapdPort() );
				LogManager.logger.getLog().info("Hostappdaemon started on port: " + hostService.port );
			} catch (Exception e) {
				ErrorHandler.handleException( e );
				LogManager.logger.getLog().severe( "Unable init Hostappdaemon. You will not be able to autodiscover this agent." );
			}
		}
	}

	/**
	 * hostService is cleared only after a successful stop, so a failed stop leaves it set for
	 * another attempt.
	 */
	public void stopHostService() {
		if (hostService != null) {
			try {
				hostService.stop();
				LogManager.logger.getLog().info("Stopped Hostappdaemon on port: " + hostService.port );
				hostService = null;
			} catch (Exception e) {
				ErrorHandler.handleException( e );
				LogManager.logger.getLog().severe( "Unable to stop Hostappdaemon." );
			}
		}
	}
	
	/**
	 * Resolves the device through DNS or literal address parsing, updates its IP, host name and
	 * timestamps when the address changed, and clears or sets the IP-resolution warning flag. It
	 * throws after marking the device unreachable when every attempt fails.
	 */
	public InetAddress getUpdatedIp( NetworkDevice device ) throws UnknownHostException {
		InetAddress addr = null;

		String name = device.name;

		// Strip a trailing "_#USB..." suffix from the device name before resolving
		Matcher match = nameCleanPattern.matcher( device.name );

		if( match.matches() ) {
			name = match.group(1);
		}


		// With name resolution disabled only the stored IP is parsed, so a changed address is
		// never picked up by name.
		if (ConfigManager.currentConfig.getSnmpConfig().isDisableNameResulution()) {
			try {
				addr = InetAddress.getByName(device.ipAddress);
			} catch (Exception e) { }
		} else {

			// Host-name-first order: host name, cleaned name, then stored IP; each attempt runs
			// only if the previous one gave null.
			if( ConfigManager.currentConfig.getNetworkConfig().isHostnameFirst() ) {

				try {
					addr = InetAddress.getByName(device.hostName);
				} catch (Exception e) { }
				
				if( addr == null ) {
					try {
						addr = InetAddress.getByName(name);
					} catch (Exception e) { }
				}
				
				if( addr == null ) {
					try {
						addr = InetAddress.getByName( device.ipAddress );
					} catch (Exception e) { }
				}

			} else if( name.trim().equals( device.ipAddress ) )  {
				// When the cleaned name is just the IP, only host name and name are tried; there
				// is no separate stored-IP fallback in this branch.
				try {
					addr = InetAddress.getByName(device.hostName);
				} catch (Exception e) { }
				
				if( addr == null ) {
					try {
						addr = InetAddress.getByName(name);
					} catch (Exception e) { }
				}
				
			} else 	{
				// Normal priority
				// 1. name
				// 2. hostname
				// 3. ip

				try {
					// A purely numeric name is not resolved as a name, so the host name and IP are
					// tried instead.
					if( ! StringUtils.isNumeric(name) ) {
						addr = InetAddress.getByName(name);
					}
				} catch (Exception e) { }
				
				if( addr == null ) {
					try {
						addr = InetAddress.getByName(device.hostName);
					} catch (Exception e) { }
					
				}
				if( addr == null ) {
					try {
						addr = InetAddress.getByName( device.ipAddress );
					} catch (Exception e) { }
				}

			}
		}

		// A null addr here means every attempt failed or was skipped in the chosen order.
		if( addr != null ) {

			if( ! addr.getHostAddress().equals( device.ipAddress ) ) {
				LogHandler.getHandler(LogManager.logger).logSnmp.info( String.format("Ip Address for device: %s updated from: %s to %s", device.hostName, device.ipAddress, addr.getHostAddress()));

				// A host name that only held the old IP is replaced by the canonical name of the
				// new address.
				if( device.hostName.equals( device.ipAddress )) {
					device.hostName = addr.getCanonicalHostName();
				}
				
				device.ipAddress = addr.getHostAddress();
				device.lastIpUpdate = new Timestamp (new Date().getTime());
				device.updateTimestamp();

			}

			// A successful lookup always clears the IP-resolution flag, even when the address is
			// unchanged.
			device.trackingWarningFlags &= ~ TrackingWarningFlags.IPResolv.getValue();

			return addr;

		} else {
			// Sets the flag, marks the device and its print status unreachable, and throws an
			// exception that is already logged so callers need not log it again.
			device.trackingWarningFlags |= TrackingWarningFlags.IPResolv.getValue();
			device.isReachable = false;
			if( device.printDevice != null ) {
				device.printDevice.deviceStatus = DeviceStatus.notReachable.getValue();
			}

			LogHandler.getHandler(LogManager.logger).logSnmp.severe(String.format("Failed to resolve IPAddress for device: %s/%s", device.name, device.ipAddress));
			throw new LoggedUnknownHostException(String.format("Failed to resolve IPAddress for device: %s/%s", device.name, device.ipAddress));
		}

	}
	
}
