/*
 * Reads and writes a ticket plus its alert list as XML and pushes it to a sync server over HTTPS
 * or HTTP. Both loaders share one lazily built JAXB context and fall back to an
 * XMLReaderFilter-wrapped stream. The two send methods take the sync and network settings for
 * agentId from AgentManager, build the URL from server address and port, and retry only on connect
 * or socket-timeout failures. Any other failure or non-200 status is logged and thrown as a
 * LoggedException.
 */
package components.agent.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import components.agent.configuration.NetworkConfig;
import components.agent.configuration.SyncConfig;
import components.agent.device.list.DeviceAlertList;
import components.agent.device.tickets.Ticket;
import components.agent.helpers.CertGenerator;
import components.agent.locale.ThreadLocalizer;
import components.agent.manager.AgentManager;
import components.agent.manager.ConfigManager;
import components.agent.net.HTTPConnection;
import components.agent.net.HTTPSConnection;
import components.base.exceptions.LoggedException;
import components.base.mapper.XMLMapper;
import components.base.utils.StringUtils;
import components.base.xml.XMLReaderFilter;
import components.common.error.ErrorHandler;
import components.common.log.LogManager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * JAXB root element "ticketSyncData"; the Jackson annotation makes JSON reads skip unknown
 * properties instead of failing.
 */
@XmlRootElement(name = "ticketSyncData")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketSyncData {
	
	// Private Statics
    
    private static JAXBContext context = null;
    
    // Attributes
    
    public String agentId = null;
    
	/**
	 * Marshalled as the single "ticket" element.
	 */
	@XmlElement(name = "ticket")
	public Ticket ticket;
	
	/**
	 * Marshalled as an "alerts" wrapper element holding one "alert" element per entry.
	 */
	@XmlElementWrapper(name="alerts")
	@XmlElement(name="alert")
	public DeviceAlertList alerts;
    
    
    
    /**
     * agentId selects the config handler that sendByHTTPS and sendByHTTP read settings from.
     */
    public TicketSyncData(String agentId){
    	this.agentId = agentId;
    }
    
    /**
     * No-arg constructor used by JAXB when unmarshalling and by both loadList methods for empty
     * input; such instances have a null agentId.
     */
    private TicketSyncData() {
		super();
	}





	/**
     * Read SyncData from xmlfile.
     * 
     * @param path is a String.
     * @throws XMLStreamException 
     * @throws IOException 
     * @throws JAXBException 
     */
    public static TicketSyncData loadList(String path) throws XMLStreamException, IOException, JAXBException {
        
        // A null or empty path yields an empty instance rather than an exception.
        if (StringUtils.isNullOrEmpty(path)) return new TicketSyncData();
                
        // The JAXB context is built on first use and then reused by both loadList overloads; only
        // the unmarshaller is created per call.
        if (context == null) {
            context = JAXBContext.newInstance(TicketSyncData.class);
        }
        
        Unmarshaller unmarshaller = context.createUnmarshaller();
        
        
        TicketSyncData snyc = null;
       
      
		// First attempt reads the file unfiltered; only an UnmarshalException triggers the second
		// attempt below.
		try{
		    InputStream xmlStream = new FileInputStream(path);
	        // 20971520 bytes is a 20 MiB read buffer, the same size used by every loader and by
	        // saveList(String).
	        InputStream bufStream = new BufferedInputStream(xmlStream, 20971520);        
	        
	        snyc = (TicketSyncData) unmarshaller.unmarshal(bufStream);    
	        
	        bufStream.close();
	        xmlStream.close();
		} catch (javax.xml.bind.UnmarshalException ex){
			
			// fallback to reading with filter
			 InputStream xmlStream = new XMLReaderFilter(new FileInputStream(path));
		     // Retry reopens the file from the start through XMLReaderFilter; if this second
		     // unmarshal also fails, its exception propagates to the caller.
		     InputStream bufStream = new BufferedInputStream(xmlStream, 20971520);        
		        
		     snyc = (TicketSyncData) unmarshaller.unmarshal(bufStream);    
		        
		     bufStream.close();
		     xmlStream.close();
		}
		
               
        unmarshaller = null;
                
        // Holds whatever the unmarshaller produced, from either the unfiltered or the filtered
        // attempt.
        return snyc;
    }
    
    /**
     * Read SyncData from a stream.
     * 
     * @param stream is an InputStream.
     * @throws XMLStreamException 
     * @throws IOException 
     * @throws JAXBException 
     */
    public static TicketSyncData loadList(InputStream stream) throws XMLStreamException, IOException, JAXBException {
        
        // A null stream yields an empty instance, matching the empty-path case of the file loader.
        if (stream == null) return new TicketSyncData();
                
        // Lazily creates the same shared context as the file-based loader.
        if (context == null) {
            context = JAXBContext.newInstance(TicketSyncData.class);
        }
        
        Unmarshaller unmarshaller = context.createUnmarshaller();
        
        // Unlike the file loader, the stream is always passed through XMLReaderFilter, since it
        // cannot be reread for a second attempt.
        InputStream bufStream = new BufferedInputStream(new XMLReaderFilter(stream), 20971520);           
        
        // Any unmarshal failure here propagates directly; there is no fallback.
        TicketSyncData snyc = (TicketSyncData) unmarshaller.unmarshal(bufStream);   
        
        bufStream.close();
        
        return snyc;
    }
    
    /**
     * Synchronized on this instance, so concurrent saves of the same object run one after another.
     */
    public synchronized void saveList(String path) throws XMLStreamException, IOException {
        XMLMapper.toXMLFileBuffered(this, path, 20971520);
    }
    
  
    
    /**
     * Same instance lock as saveList(String); the XML goes to the caller's stream.
     */
    public synchronized void saveList(OutputStream stream) throws XMLStreamException, IOException {
        XMLMapper.toXMLStreamBuffered(this, stream);
    }
    
    /**
     * Pushes this object over HTTPS and returns true after a 200 response. It returns false only
     * when no sync server URL is configured. Connect and timeout failures are retried; every other
     * outcome throws.
     */
    public boolean sendByHTTPS(int connectTries, int reconnectWait) throws Exception {
        
        SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
        NetworkConfig networkConfig  = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();

        // Without a server URL nothing is sent and the result is false.
        if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL()))
            return false;

        // tryCount counts failed connect attempts. With connectTries 3, attempts one and two fail,
        // and each sleeps reconnectWait ms; the third failure makes 3 < 3 false and throws. A
        // value of 0 or 1 allows a single attempt.
        int tryCount = 0;
        boolean retry = true;
        int result = 0;


        // Each pass builds a fresh connection, so no state from a failed attempt is reused.
        while (retry) {

            HTTPSConnection https = new HTTPSConnection();

            // With server-cert checking on, the only trusted certificate is the root CA loaded
            // under alias "rootCa" from agentCA.p12 in the configured cert path.
            if (syncConfig.isCheckServerCert()) {
                X509Certificate[] chain = new X509Certificate[1];
                X509Certificate ca = CertGenerator.loadRootCa("rootCa",
                        "<KEYSTORE_PASSWORD>".toCharArray(),
                        ConfigManager.currentConfig.getSystemConfig().getCertPath() + "/agentCA.p12");
                chain[0] = ca;
                https.setTrusted(chain);
                https.setThrustAllHosts(false);
            } else {
                // Checking off clears the trusted chain and turns setThrustAllHosts on.
                https.setTrusted(null);
                https.setThrustAllHosts(true);
            }

            // Proxy and timeout settings are copied from the config on every attempt.
            https.setUseSSLTunnel(networkConfig.isProxyUseSSLTunnel());

            https.setTimeout(syncConfig.getSyncServerTimeout());
            https.setProxyServer(networkConfig.getProxyServer());
            https.setProxyPort(networkConfig.getProxyPort());
            https.setProxyUser(networkConfig.getProxyUser());
            https.setProxyPassword(networkConfig.getProxyPassword());
            https.setProxyUseDefault(networkConfig.isProxyUseDefault());

            String url = syncConfig.getSyncServerURL();

            url += ":" + syncConfig.getSyncServerPort();

            String urlPath = url + "/sync/pushTicket/";

            try {
                // Sends this object together with agentId, the configured ticket path, the login
                // credentials and the post speed limit.
                https.sendTicket(urlPath,
                        this,
                        agentId,
                        AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTicketPath(),
                        syncConfig.getSyncServerLoginName(),
                        syncConfig.getSyncServerLoginPasswd(),
                        syncConfig.getSyncPostSpeedLimit());

                LogManager.logger.getLogSync().info("Waiting for server response.");
                // Reading the status happens before close, and retry is cleared so that any status
                // ends the loop here.
                result = https.getResponse();
                https.close();
                retry = false;
                switch (result) {
                    case 200:
                        break;
                    // Each non-200 status is logged with a localized message for the server URL
                    // and then thrown as a LoggedException.
                    case 403:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
                    case 406:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
                    case 407:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
                    case 408:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
                    // For 500, a non-empty "ServerErrorMessage" response header becomes the
                    // exception text in place of the localized message.
                    case 500:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
                        if (!StringUtils.isNullOrEmpty(https.getHeaderField("ServerErrorMessage"))) {
                            LogManager.logger.getLogSync().severe(https.getHeaderField("ServerErrorMessage"));
                            throw new LoggedException(https.getHeaderField("ServerErrorMessage"));
                        } else {
                            throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncMailError500, url));
                        }
                    default:
                        /**
                         * Error default (unknown)
                         */
                        LogManager.logger.getLogSync().severe(
                                String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault,
                                url, result));
                }
            } catch (ConnectException | SocketTimeoutException e) {
                /**
                 * Socket, Connection Errors, try all over again
                 */
                ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
                // Only ConnectException and SocketTimeoutException reach this branch and can lead
                // to another attempt.
                retry = (++tryCount < connectTries);
                if (retry) {
                    Thread.sleep(reconnectWait);
                } else {
                    LogManager.logger.getLogSync().severe("Failed to send AgentTicket to Server: " + url);
                    throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
                }
            } catch (Exception e) {
                // Every other failure is logged and rethrown immediately, wrapped with the
                // localized syncFailed message, with no retry.
                ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
                LogManager.logger.getLogSync().severe("Failed to send AgentTicket to Server: " + url);
                throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
            }
        }

        // The loop exits normally only after a 200 response, so this yields true whenever it is
        // reached.
        if (result == 200) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Plain-HTTP variant of sendByHTTPS, with the same URL building, status handling and retry
     * counting.
     */
    public boolean sendByHTTP(final int connectTries, final int reconnectWait) throws Exception {
        SyncConfig syncConfig = AgentManager.getInstance().getConfigHandler(agentId).getSyncConfig();
        NetworkConfig networkConfig  = AgentManager.getInstance().getConfigHandler(agentId).getNetworkConfig();

        if (StringUtils.isNullOrEmpty(syncConfig.getSyncServerURL()))
            return false;

        int tryCount = 0;
        boolean retry = true;
        int result = 0;

        while (retry) {
            // No certificate, host-trust or SSL-tunnel settings apply here; only timeout and proxy
            // values are set.
            HTTPConnection http = new HTTPConnection();

            http.setTimeout(syncConfig.getSyncServerTimeout());
            http.setProxyServer(networkConfig.getProxyServer());
            http.setProxyPort(networkConfig.getProxyPort());
            http.setProxyUser(networkConfig.getProxyUser());
            http.setProxyPassword(networkConfig.getProxyPassword());
            http.setProxyUseDefault(networkConfig.isProxyUseDefault());

            String url = syncConfig.getSyncServerURL();

            url += ":" + syncConfig.getSyncServerPort();

            String urlPath = url + "/sync/pushTicket/";

            try {
                http.sendTicket(urlPath,
                        this,
                        agentId,
                        AgentManager.getInstance().getConfigHandler(agentId).getSystemConfig().getTicketPath(),
                        syncConfig.getSyncServerLoginName(),
                        syncConfig.getSyncServerLoginPasswd(),
                        syncConfig.getSyncPostSpeedLimit());

                LogManager.logger.getLogSync().info("Waiting for server response.");
                result = http.getResponse();
                http.close();
                retry = false;
                switch (result) {
                    case 200:
                        break;
                    case 403:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError403, url));
                    case 406:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError406, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError406, url));
                    case 407:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError407, url));
                    case 408:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncMailError408, url));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError408, url));
                    case 500:
                        LogManager.logger.getLogSync().severe(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
                        if (!StringUtils.isNullOrEmpty(http.getHeaderField("ServerErrorMessage"))) {
                            LogManager.logger.getLogSync().severe(http.getHeaderField("ServerErrorMessage"));
                            throw new LoggedException(http.getHeaderField("ServerErrorMessage"));
                        } else {
                            throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncError500, url));
                        }
                    default:
                        LogManager.logger.getLogSync().severe(
                                String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault, url, result));
                        throw new LoggedException(String.format(ThreadLocalizer.getRestLocalizer().syncErrorDefault,
                                url, result));
                }
            } catch (java.net.ConnectException | java.net.SocketTimeoutException e) {
                /**
                 * Socket, Connection Errors, try all over again
                 */
                ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
                // Same counting as the HTTPS variant: connectTries is the total number of
                // attempts, and one of 1 or less means no retry.
                retry = (++tryCount < connectTries);
                if (retry) {
                    Thread.sleep(reconnectWait);
                } else {
                    LogManager.logger.getLogSync().severe("Failed to send AgentTicket to Server: " + url);
                    throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
                }
            } catch (Exception e) {
                ErrorHandler.handleException(LogManager.logger.getLogSync(), e);
                LogManager.logger.getLogSync().severe("Failed to send AgentTicket to Server: " + url);
                throw new LoggedException(ThreadLocalizer.getRestLocalizer().syncFailed, e);
            }
        }

        // Reached only after a 200 response, as every other path throws.
        if (result == 200) {
            return true;
        } else {
            return false;
        }
    }

    
    

}
