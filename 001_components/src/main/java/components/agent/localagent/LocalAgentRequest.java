/*
 * Talks to a local agent over a TCP socket using a line-based text protocol. openSession connects
 * using the port and timeout from SnmpConfig, reads the greeting and sets protocol version 2 or 1,
 * or throws if neither greeting appears. Each request method writes one command line ending in
 * CRLF, then calls readSocket repeatedly until the reply contains the "#eot#" marker or a retry
 * budget derived from the timeout runs out. The socket, reader, writer and protocol version are
 * shared state, so openSession must succeed before any request, and closeSession ends the session.
 */
package components.agent.localagent;

import components.agent.configuration.SnmpConfig;
import components.agent.device.NetworkDevice;
import components.agent.handler.LogHandler;
import components.base.cipher.AESFile;
import components.base.mapper.XMLMapper;
import components.base.utils.Base64;
import components.base.utils.StringUtils;
import components.common.log.LogManager;
import components.common.objects.KeyHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.TimeoutException;

import javax.crypto.NoSuchPaddingException;
import javax.xml.stream.XMLStreamException;

public class LocalAgentRequest
{
    private Socket socket;
    private String targetIp;
    private SnmpConfig config;
    private BufferedReader inStream;
    private BufferedWriter outStream;
    private static String hello = "#HELLO FROM SCLocalAgent";
    private static String hellov2 = "#HELLO FROM SCLocalAgent V2";
    /**
     * Marks the end of every reply; callers keep reading until it appears and strip it before
     * parsing.
     */
    private static String transmission_end = "#eot#";
    // replacement for spaces inside command arguments
    private static String spaceCode = "&\\\\s";
    
    /**
     * Stays 1 until openSession sees the V2 greeting; pushModelInfo is the only method that checks
     * it.
     */
    private int protocolVersion = 1;

    public LocalAgentRequest(SnmpConfig config)
    {
        this.config = config;
    }

    public void setTarget(String value)
    {
        this.targetIp = value;
    }

    public String getTarget()
    {
        return this.targetIp;
    }

    public void openSession() throws UnknownHostException, IOException,
            LocalAgentConnectException
    {

        // The same config value serves as both the connect timeout and the per-read timeout set
        // below.
        InetSocketAddress endPoint = new InetSocketAddress(this.targetIp, this.config.getLocalAgentPort());
        this.socket = new Socket();

        // Set before any read so a readLine that gets no data throws SocketTimeoutException
        // instead of blocking forever.
        this.socket.setSoTimeout(this.config.getLocalAgentTimeout());
        this.socket.connect(endPoint, this.config.getLocalAgentTimeout());

        this.inStream = new BufferedReader(
                new InputStreamReader(this.socket.getInputStream()));
        this.outStream = new BufferedWriter(
                new OutputStreamWriter(this.socket.getOutputStream()));

        String buffer = this.readSocket();
        // The V2 greeting contains the V1 greeting as a prefix, so it must be tested first;
        // otherwise every V2 agent would be taken as version 1.
        if (buffer.contains(hellov2))
        {
            this.protocolVersion = 2;
        }
        else if(buffer.contains(hello))
        {
            this.protocolVersion = 1;
        }
        else
        {
            throw new LocalAgentConnectException(
                    "Not connected to a local agent");
        }
    }

    /**
     * Returns at once if no session is open. The finally block nulls the socket even when sending
     * "exit" throws, so a second call does nothing.
     */
    public void closeSession() throws IOException
    {
        if (this.socket == null)
            return;

        try
        {
            this.writeSocket("exit\r\n");
            this.inStream.close();
            this.outStream.close();
            this.socket.close();
        }
        finally
        {
            this.socket = null;
        }
    }

    /**
     * Joins lines with no separator until an empty line or end of stream, where readLine returns
     * null. For example, the lines "<a>", "</a>" and "" give "<a></a>". inBuffer starts as "1"
     * only so the loop is entered. If a read throws before anything was collected, the exception
     * propagates, for example a socket timeout. If data was already collected, the partial text is
     * returned.
     */
    private String readSocket() throws IOException
    {
        String buffer = "";
        String inBuffer = "1";
        while (StringUtils.isNullOrEmpty(inBuffer) == false)
        {
            try
            {
                inBuffer = this.inStream.readLine();
                if (StringUtils.isNullOrEmpty(inBuffer) == false)
                {
                    buffer += inBuffer;
                }
            }
            catch (Exception ex)
            {
                if (StringUtils.isNullOrEmpty(buffer))
                    throw ex;
                else
                    break;
            }
        }
        return buffer;
    }

    /**
     * The caller supplies the line ending. The flush sends the command at once, because the reply
     * is read right after.
     */
    public void writeSocket(String buffer) throws IOException
    {
        this.outStream.write(buffer);
        this.outStream.flush();
    }

    /**
     * Returns null when the end marker never arrives within the retry budget. The reply is parsed
     * as AgentInfo XML.
     */
    public AgentInfo getAgentInfo()
            throws IOException, XMLStreamException, TimeoutException
    {
        AgentInfo info = null;
        this.writeSocket("get agentinfo\r\n");

        try
        {
            // A short pause gives the agent time to answer before the first read. An interrupt
            // here is reported as TimeoutException.
            Thread.sleep(50);
        }
        catch (Exception e1)
        {
            throw new TimeoutException();
        }

        String result = this.readSocket();
        int count = 0;
        // Retry budget: with a timeout of 5000 the budget is 50. Because the loop tests count <=
        // maxCount, it does up to 51 more reads, each after a 50 ms pause.
        int maxCount = this.config.getLocalAgentTimeout() / 100;

        while (!result.contains(transmission_end) && count <= maxCount)
        {
            count++;

            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                throw new TimeoutException();
            }

            result += this.readSocket();
        }

        // The marker is removed before mapping. readSocket has already dropped line breaks, so the
        // XML arrives as a single string.
        if (result.contains(transmission_end))
        {
            result = result.replace(transmission_end, "");
            info = XMLMapper.fromXML(result, AgentInfo.class);
        }

        return info;
    }
    
    /**
     * Returns false on a version 1 agent or when the device has no localDeviceId. Returns true
     * once the end marker arrives; the reply text itself is not examined.
     */
    public boolean pushModelInfo(NetworkDevice device)
            throws IOException, XMLStreamException, TimeoutException
    {
        if(this.protocolVersion < 2) return false;

        if(StringUtils.isNullOrEmpty(device.printDevice.localDeviceId))
        {
            LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(
                    String.format("Missing localDeviceId in Device: %s/%s", device.name, device.ipAddress));            
            return false;
        }
        
        String manufacturer = device.manufacturer;
        String model = device.model;
        
        // A non-empty custom manufacturer (cmanufacturer) or model (cmodel) replaces the detected
        // value.
        if(!StringUtils.isNullOrEmpty(device.cmanufacturer))
        {
            manufacturer = device.cmanufacturer;
        }
        
        if(!StringUtils.isNullOrEmpty(device.cmodel))
        {
            model = device.cmodel;
        }
        
        // replaceAll treats backslashes in the replacement as escapes, so spaceCode yields &\s in
        // the output. For example, "Laser Jet" is sent as "Laser&\sJet", which keeps the command
        // at exactly three space-separated arguments.
        manufacturer = manufacturer.replaceAll(" ", spaceCode);
        model = model.replaceAll(" ", spaceCode);
        
        // Sends "set modelinfo <localDeviceId> <manufacturer> <model>".
        this.writeSocket("set modelinfo " + device.printDevice.localDeviceId
                + " " + manufacturer + " " + model + "\r\n");

        try
        {
            Thread.sleep(50);
        }
        catch (Exception e1)
        {
            throw new TimeoutException();
        }

        String result = this.readSocket();
        int count = 0;
        int maxCount = this.config.getLocalAgentTimeout() / 100;

        while (!result.contains(transmission_end) && count <= maxCount)
        {
            count++;

            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                throw new TimeoutException();
            }

            result += this.readSocket();
        }

        if (result.contains(transmission_end))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns null when localDeviceId is missing, when the marker never arrives, or when the agent
     * answers with an error.
     */
    public PrinterDetailInfo getPrinterDetails(NetworkDevice device)
            throws IOException, XMLStreamException, TimeoutException,
            InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeySpecException
    {
        PrinterDetailInfo info = null;
        
        if(StringUtils.isNullOrEmpty(device.printDevice.localDeviceId))
        {
            LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(
                    String.format("Missing localDeviceId in Device: %s/%s", device.name, device.ipAddress));            
            return null;
        }

        this.writeSocket(
                "get printerdata " + device.printDevice.localDeviceId + "\r\n");

        try
        {
            Thread.sleep(50);
        }
        catch (Exception e1)
        {
            throw new TimeoutException();
        }

        String result = this.readSocket();
        int count = 0;
        int maxCount = this.config.getLocalAgentTimeout() / 100;

        while (!result.contains(transmission_end) && count <= maxCount)
        {
            count++;

            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                throw new TimeoutException();
            }

            result += this.readSocket();
        }

        // A reply beginning with "#" is error text. Any other reply that ends with the marker is a
        // Base64 payload.
        if (result.contains(transmission_end) && !result.startsWith("#"))
        {
            result = result.replace(transmission_end, "");
            
            // The payload is Base64-decoded, then AES-decrypted with the local agent key, and the
            // resulting stream is mapped as PrinterDetailInfo XML.
            InputStream is = new ByteArrayInputStream(Base64.decode(result));
            InputStream xmlStream = AESFile.decryptInputStream(is,
                    KeyHolder.getLocalAgentKey());
            
            info = XMLMapper.fromXMLStream(xmlStream,
                    PrinterDetailInfo.class);
        }
        else if (result.startsWith("#"))
        {
            // The agent's error text is logged without the marker, together with the device name
            // and IP. The method still returns null.
            LogHandler.getHandler(LogManager.logger).logLocalAgent.warning(
                    String.format("LocalAgent Error: %s for Device: %s/%s",
                            result.replace(transmission_end, ""), device.name,
                            device.ipAddress));
        }

        return info;
    }

}
