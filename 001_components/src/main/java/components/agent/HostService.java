package components.agent;

import components.agent.manager.ConfigManager;
import components.base.utils.RuntimeUtils;
import components.base.utils.StringUtils;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Listens for UDP discovery requests on one port in its own thread. It replies to the sender with
 * one datagram for each usable IPv4 address of this host.
 */
public class HostService implements Runnable {

	/**
	 * Default port, replaced by the constructor argument or by start.
	 */
	public int port=25100;
	private boolean stop = false;
	private boolean started=false;
	/**
	 * Requests are trimmed and lowercased before they are compared with this value. Trimming also
	 * strips the unused zero bytes left at the end of the 200-byte receive buffer.
	 */
	private final String discoverPacket = "discoverscbox";
	public Thread thread = null;
	DatagramSocket socket = null;
	
	public HostService(int port)
	{
		this.port = port;
	}
	public HostService() {}
	/**
	 * Returns at once. The socket is opened later inside run, so it may still be null if stop is
	 * called right away.
	 */
	public static HostService start(int port)
	{
		HostService service = new HostService(port);
		service.thread = new Thread(service,"HostDaemon");
		service.thread.start();
		return service;
	}
	
	/**
	 * Closing the socket unblocks a pending receive, which then throws the "socket closed"
	 * exception that run ignores.
	 */
	public void stop()
	{
		thread.interrupt();
		if(socket!=null)
			socket.close();
	}
	
	@Override
	public void run() {
		try
		{
			socket = new DatagramSocket(port);
		while(!Thread.currentThread().isInterrupted() && !this.isStop())
		{
			try
			{
			// A fresh packet is needed on each pass because the reply code below replaces its data
			// and length with the response bytes.
			DatagramPacket packet = new DatagramPacket(new byte[200], 200);
			// Set once the socket is bound, so isStarted means the port was opened.
			started = true;
			socket.receive(packet);
			byte[] data = packet.getData();
			String request = new String(data).trim().toLowerCase();
			if(request.equals(discoverPacket))
			{
				LogManager.logger.getLog().info("Received discover from:"+packet.getAddress().toString().replace("/", " "));
				String response = "";
				
				// Answer once for every IPv4 address of each active, non-loopback, non-virtual interface
				Enumeration<NetworkInterface> enumInterfaces = NetworkInterface.getNetworkInterfaces();
				while(enumInterfaces.hasMoreElements()) {
				    NetworkInterface cur = enumInterfaces.nextElement();
				    if( cur.isLoopback() || cur.isVirtual() || !cur.isUp() ) continue;
				    for(InterfaceAddress addr : cur.getInterfaceAddresses()) {
				        try
				        {
				    	InetAddress inet_addr = addr.getAddress();
				    	if(inet_addr instanceof Inet4Address){
				    	response = "";
				    	if(!StringUtils.isNullOrEmpty(ConfigManager.currentConfig.getNetworkConfig().getAgentName()))
				    		response += ConfigManager.currentConfig.getNetworkConfig().getAgentName()+"|";
				    	response += "http://" + inet_addr.getHostAddress() + ":"+ConfigManager.currentConfig.getNetworkConfig().getServerPort();
				    	response += "|Version: "+RuntimeUtils.getInstance().packages.get(0).implementationVersion;
				    	response += "|Os: "+RuntimeUtils.getInstance().osName +" ("+RuntimeUtils.getInstance().osVersion+")";
						byte[] outBuffer = response.getBytes();
						packet.setData(outBuffer);
						packet.setLength(outBuffer.length);
						// The received packet still holds the requester's address and port, so
						// each reply goes straight back to it.
						socket.send(packet);
				    	}
				        }
						catch(Exception e)
						{
							ErrorHandler.handleException(e);
						}
				    }
				}
				LogManager.logger.getLog().info("Discover response has been sent.");
			}
			}
			catch( SocketException e)
			{
				// Expected when stop closes the socket, so it is not reported.
				if(!e.getMessage().equalsIgnoreCase("socket closed"))
					ErrorHandler.handleException(e);
			}
			catch( Exception e)
			{
				ErrorHandler.handleException(e);
			}
		}
	socket.close();
    }
    catch( Exception e)
	{
		ErrorHandler.handleException(e);
	}

	}
	/**
	 * Checked only between receives, so setStop(true) takes effect after the next datagram arrives
	 * or the socket is closed.
	 */
	public synchronized boolean isStop() {
		return stop;
	}
	public synchronized void setStop(boolean stop) {
		this.stop = stop;
	}
	public synchronized boolean isStarted() {
		return started;
	}

}
