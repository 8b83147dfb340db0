/*
 * Holds an IPv4 address range as start and end bounds plus a cursor that walks through it one
 * address at a time. The range comes either from a network in CIDR or address-and-netmask form or
 * from two explicit addresses. Callers step with getNext or getNextAddress until null marks the
 * end, and can rewind with getFirst or resetCurIp. The bounds and cursor are shared state, and
 * most accessors are synchronized on the instance so threads can share one range.
 */
package components.common.net;

import components.common.error.ErrorHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPv4Range implements IPRange
{
    private IPAddress startIp;
    private IPAddress endIp;
    private IPAddress curIp;

    public IPv4Range(String cidrNotation, boolean onlyRealIPs)
    {
        // The inclusive-host flag is set before the low and high addresses are read, so it can
        // change the bounds. The cursor starts on the start address itself, so the first getNext
        // returns the address after it.
        IPv4Network net = new IPv4Network(cidrNotation);
        net.setInclusiveHostCount(onlyRealIPs);
        startIp = new IPv4Address(net.getLowAddress());
        endIp = new IPv4Address(net.getHighAddress());
        curIp = new IPv4Address(startIp.getValue());
    }

    public IPv4Range(String ipAddress, String netmask, boolean onlyRealIPs)
    {
        IPv4Network net = new IPv4Network(ipAddress, netmask);
        net.setInclusiveHostCount(onlyRealIPs);
        startIp = new IPv4Address(net.getLowAddress());
        endIp = new IPv4Address(net.getHighAddress());
        curIp = new IPv4Address(startIp.getValue());
    }

    public IPv4Range(String startIp, String endIp)
    {
        this.startIp = new IPv4Address(startIp);
        this.endIp = new IPv4Address(endIp);
        // start one before the first address so that getNext() returns the first one
        curIp = new IPv4Address(this.startIp.getValue()-1);
    }

    @Override
    public synchronized IPAddress getStartIp()
    {
        return startIp;
    }

    @Override
    public synchronized void setStartIp(IPAddress startIp)
    {
        this.startIp = startIp;
    }

    @Override
    public synchronized IPAddress getEndIp()
    {
        return endIp;
    }

    @Override
    public synchronized void setEndIp(IPAddress endIp)
    {
        this.endIp = endIp;
    }

    @Override
    public synchronized IPAddress getCurIp()
    {
        return curIp;
    }

    @Override
    public synchronized void setCurIp(IPAddress curIp)
    {
        this.curIp = curIp;
    }

    @Override
    public synchronized int getRemaining()
    {
        // Counts the addresses still ahead of the cursor, e.g. end value 10 and cursor 7 gives 3,
        // and 0 once the cursor is on the end.
        return endIp.getValue() - curIp.getValue();
    }

    @Override
    public synchronized int getValue()
    {
        return curIp.getValue();
    }

    @Override
    public synchronized IPAddress getFirst()
    {
        // Moves the cursor back onto the start address and returns it, so a following getNext
        // yields the second address.
        curIp = new IPv4Address(startIp.getValue());
        return curIp;
    }

    @Override
    public void resetCurIp()
    {
        // Puts the cursor one below the start so the next getNext returns the start address
        // itself.
        curIp = new IPv4Address(startIp.getValue() - 1);
    }

    @Override
    public synchronized IPAddress getCurrent()
    {
        return curIp;
    }

    @Override
    public synchronized IPAddress getNext()
    {
        // The end address is the last one handed out; once the cursor equals it every further call
        // returns null and the cursor stays put.
        if(! curIp.equals(endIp))
        {
            curIp = curIp.getNext();
            return curIp;
        }
        return null;
    }

    @Override
    public InetAddress getAddress()
    {
        InetAddress result = null;
        try
        {
            // getByName on an address literal only parses it and does no name lookup; on failure
            // the error handler is called and null is returned.
            result = InetAddress.getByName(curIp.getAddress());
        }
        catch (UnknownHostException e)
        {
            ErrorHandler.handleException(e);
        }
        return result;
    }

    @Override
    public InetAddress getNextAddress()
    {
        InetAddress result = null;
        // getNext both advances the cursor and signals the end; null there skips resolution and
        // the method returns null.
        IPAddress next = getNext();
        if(next != null)
        {
            try
            {
                result = InetAddress.getByName(curIp.getAddress());
            }
            catch (UnknownHostException e)
            {
                ErrorHandler.handleException(e);
            }
        }
        return result;
    }

    @Override
    public boolean contains(String ipAddress)
    {
        IPAddress address = new IPv4Address(ipAddress);
        // Both bounds are inclusive and the cursor is not used, so the test does not depend on
        // iteration progress.
        if(address.getValue() >= startIp.getValue() && address.getValue() <= endIp.getValue())
        {
            return true;
        }
        return false;
    }
}
