/*
 * Couples an address family, a parsed IP network and a local network interface, and formats that
 * interface's hardware address. Each constructor picks the network class from the family.
 */
package components.common.net;

import java.net.NetworkInterface;
import java.net.SocketException;

public class Network
{
    public  NetworkTypeEnum networkType;
    public  IPNetwork network;
    public  NetworkInterface netInterface;

    public String getHardwareAddress() throws SocketException
    {
        String macAddress = "";

        // Each byte becomes two uppercase hex digits plus a colon, so six bytes build 18
        // characters and end up as 17 once the trailing colon is cut. An interface without a
        // hardware address yields an empty string.
        byte[] macBytes = netInterface.getHardwareAddress();
        if (macBytes == null)
        {
            return macAddress;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : macBytes)
        {
            sb.append(String.format("%02X:", b));
        }
        // Only builders longer than 8 characters, meaning three or more bytes, lose the trailing
        // colon; one or two bytes leave the result empty.
        if(sb.length() > 8)
        {
            macAddress = sb.deleteCharAt(sb.length()-1).toString();
        }

        return macAddress;
    }

    public Network(NetworkTypeEnum networkType, String cidrNotation, NetworkInterface netInterface)
    {
        this.networkType = networkType;
        this.netInterface = netInterface;
        // Any family other than IPV4, including Unsupported, builds an IPv6 network.
        if(networkType == NetworkTypeEnum.IPV4)
        {
            network = new IPv4Network(cidrNotation);
        }
        else
        {
            network = new IPv6Network(cidrNotation);
        }
    }

    public Network(NetworkTypeEnum networkType, String netAddress, String netMask, NetworkInterface netInterface)
    {
        this.networkType = networkType;
        this.netInterface = netInterface;
        if(networkType == NetworkTypeEnum.IPV4)
        {
            network = new IPv4Network(netAddress, netMask);
        }
        else
        {
            network = new IPv6Network(netAddress, netMask);
        }
    }
}
