/*
 * Holds one IP connection setup (name, protocol, address text, password, lock flag, gateway
 * protocol, timeout) and moves it to and from a storage Node. The address is kept as text and
 * converted through IPAddress only in the byte-based setter and getter. save writes six keys under
 * a child node named after the config, and createFromNode reads the same keys back from a child
 * that must already be in the parent's child list. Ints never stored come back as the backing
 * storage's missing value, which is -1 with UserPrefs, and the getters and the timeout check below
 * turn that into defaults.
 */
package com.beldaza.storage;

import com.beldaza.tools.IPAddress;

public class SimpleIPConfig 
{
    /**
     * Serves both as the fallback in getProtocol and as the gateway protocol set when the gateway
     * is on; because gatewayProtocol starts at it, a new config reports a gateway.
     */
    private static final int DEFAULT_PROTOCOL = 0x8447;
    private String name;
    private int protocol;
    private String ip;
    private String password;
    /**
     * Kept as an int so it can be stored with saveInt: 1 means locked, and any other value, such
     * as a missing -1, reads as unlocked.
     */
    private int lock;
    private int gatewayProtocol = DEFAULT_PROTOCOL;
    private int timeout;
    
    public SimpleIPConfig(String name) throws NullPointerException
    {
        this.timeout = 3000;
        
        if (name != null)
        {
            this.name = name;
        }
        else
        {
            // setName ignores null instead of throwing, so once built the name stays non-null.
            throw new NullPointerException();
        }
        
    }
    

    public SimpleIPConfig(SimpleIPConfig other)
    {
        this.timeout = 3000;
        
        // Strings are immutable, so sharing the references with the other config is enough.
        this.name = other.name;
        this.protocol = other.protocol;
        this.ip = other.ip;
        this.password = other.password;
        this.lock = other.lock;
        this.gatewayProtocol = other.gatewayProtocol;
        this.timeout = other.timeout;
    }
    
    public void setName(String name)
    {
        if (name != null)
        {
            this.name = name;
        }
    }
    
    public String getName()
    {
        return name;
    }

    public void setProtocol(int protocol)
    {
        this.protocol = protocol;
    }

    public int getProtocol()
    {
        // Zero or negative, such as -1 from a missing key, reports DEFAULT_PROTOCOL, but the field
        // keeps the raw value, and save writes that raw value back.
        return ((this.protocol > 0)?this.protocol:DEFAULT_PROTOCOL);
    }

    public void setIp(byte[] ip)
    {
        this.ip = IPAddress.fromBytes(ip);
    }

    public byte[] getIp()
    {
        // Parsed again on each call; IPv4-mapped IPv6 text comes back as 4 bytes, and text that
        // does not parse gives null.
        return IPAddress.toBytes(this.ip);
    }

    public String getIpAsText()
    {
        return this.ip;
    }
    
    public void setPassword(byte[] password)
    {
        // Uses the platform default charset, as getPassword does, so bytes round-trip on the same
        // platform.
        this.password = new String(password);
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
    
    public byte[] getPassword()
    {
        return this.password.getBytes();
    }
    
    public String getPasswordAsText()
    {
        return this.password;
    }
    
    public void setLock(boolean lock)
    {
        this.lock = lock?1:0;
    }    
    
    public boolean getLock()
    {
        return (this.lock == 1);
    }    

    public void setGateway(boolean gateway)
    {
        if (gateway)
        {
            // Turning the gateway on replaces any custom gateway protocol read from storage with
            // the default.
            this.gatewayProtocol = DEFAULT_PROTOCOL;
        }
        else
        {
            this.gatewayProtocol = 0;
        }
    }  
    
    public boolean getGateway()
    {
        return (this.gatewayProtocol > 0);
    }
    
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }
    
    public int getTimeout()
    {
        return this.timeout;
    }
    
    
    /**
     * Create a simple IP configuration from storage.
     * @param parentNode Parent node
     * @param nodeName Node name. It should contain:
     * - "proto" : protocol used,
     * - "ip" : IP address in string format
     * - "password" : password as a string.
     * - "lock" : lock info (1 if locked).
     * - "gatewayproto" : gateway protocol. 0 if no gateway allowed
     * - "timeout" : timeout value (3000 if negative)
     * @return The SimpleIPConfig instance if successful or null in case of error.
     */
    public static SimpleIPConfig createFromNode(Node parentNode, String nodeName)
    {
        SimpleIPConfig result = null;
        
        if ((parentNode != null) && (nodeName != null))
        {
            // getChild gives null unless the name is in the parent's child list, so a name never
            // passed to save yields a null result.
            Node newNode = parentNode.getChild(nodeName);
            if (newNode != null)
            {
                // The node's name is trimmed and has backslashes turned into '/', so it can differ
                // from nodeName.
                result = new SimpleIPConfig(newNode.getName());
                result.protocol = newNode.getInt("proto");
                result.ip = newNode.getString("ip");
                result.password = newNode.getString("password");
                result.lock = newNode.getInt("lock");
                result.gatewayProtocol = newNode.getInt("gatewayproto");
                result.timeout = newNode.getInt("timeout");
                // Only negative values, such as -1 from a missing key, are replaced; a stored 0
                // stays 0.
                if (result.timeout < 0)
                {
                    result.timeout = 3000;
                }
            }
        }
        
        return result;
    }    
    
    /**
     * Save the IP config to chosen storage node
     * @param parentNode The parent node.
     * @return true if it was successful
     */
    public boolean save(Node parentNode)
    {
        boolean result = false;
        if (parentNode != null)
        {
            // addChild registers a new name or returns the existing child, so saving twice under
            // one name overwrites the same keys.
            Node newNode = parentNode.addChild(this.name);
            if (newNode != null)
            {
                newNode.saveInt("proto", protocol);
                newNode.saveString("ip", ip);
                newNode.saveString("password", password);
                newNode.saveInt("lock", lock);
                newNode.saveInt("gatewayproto", gatewayProtocol);
                newNode.saveInt("timeout", timeout);
                result = true;
            }
        }
        return result;
    }    
}
