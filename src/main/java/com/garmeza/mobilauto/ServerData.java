/*
 * Holds one server endpoint: a host, a port and an "initial" flag. It can be filled from
 * "host:port" text, from an XML element named "i", or through the setters. Every parse clears the
 * state first, so a failed parse leaves an empty entry rather than a partial one. The getters
 * normalize unset values: host becomes "" and a non-positive port becomes 0. Validity, equality,
 * toString and serialize all read through those getters.
 */
package com.garmeza.mobilauto;

public class ServerData
{
    public final static String SERVER_DATA_HOST = "sdhost"; // host or IP address
    public final static String SERVER_DATA_PORT = "sdport"; // port
    public final static String SERVER_DATA_INITIAL = "sdinit"; // initial flag
    public final static int DEFAULT_PORT = 5555;
    
    /**
     * A null host and a port of -1 mark "unset"; the getters turn them into "" and 0.
     */
    protected String host = null;
    protected int port = -1;
    protected boolean initial =false;
    
    public ServerData()
    {
        clear();
    }
    
    public ServerData(String data)
    {
        setData(data);
    }
    
    public ServerData(String host, int port)
    {
        setData(host, port);
    }
    
    public void clear()
    {
        host = null;
        port = -1;
        initial = false;
    }

    public String getHost()
    {
        // Returns "" instead of null, so callers can compare and concatenate without null checks.
        return !Utilities.isStringEmpty(host, false) ? host : "";
    }
    
    public boolean setData(String data)
    {
        clear();
        if (Utilities.isStringEmpty(data, false))
        {
            return false;
        }
        int colonIndex = data.indexOf(":");
        int newPort = DEFAULT_PORT;
        String newHost = data;
        if (colonIndex >= 0)
        {
            // A leading colon means there is no host part.
            if (colonIndex == 0)
            {
                return false;
            }
            else if (colonIndex < data.length() - 1)
            {
                newPort = Utilities.stringToInteger(
                        data.substring(colonIndex + 1), DEFAULT_PORT);
            }
            newHost = data.substring(0, colonIndex);
        }
        if (Utilities.isStringEmpty(newHost, false))
        {
            return false;
        }
        // A parsed port of zero or less, as in "srv:0", is replaced by DEFAULT_PORT.
        setData(newHost, newPort > 0 ? newPort : DEFAULT_PORT);
        return true;
    }

    public void setData(String newHost, int newPort)
    {
        setHost(newHost);
        setPort(newPort);
    }
    
    public void setHost(String newHost)
    {
        // An empty host is stored as null; anything else is kept with surrounding whitespace
        // trimmed.
        host = Utilities.isStringEmpty(newHost, true) ? null 
                : newHost.trim();
    }
    
    public int getPort()
    {
        // Both -1 (unset) and any other non-positive value are reported as 0, giving callers one
        // "no port" value.
        return Utilities.isIntegerPositive(port) ? port : 0;
    }

    public void setPort(int newPort)
    {
        // Stored without checks; isValid rejects non-positive values later.
        port = newPort;
    }

    public void setPort(String newPort)
    {
        // Unparseable text yields DEFAULT_PORT, not the unset value.
        setPort(Utilities.stringToInteger(newPort, DEFAULT_PORT));
    }
    
    /**
     * Requires a non-empty host and a positive port; ServerDataList.addItem applies this before
     * building an entry.
     */
    public static boolean isValid(String newHost, int newPort)
    {
        return (!Utilities.isStringEmpty(newHost, true) 
                && Utilities.isIntegerPositive(newPort));
    }
    
    /**
     * Builds an "i" element with sdhost and sdport children, plus sdinit only when the flag is
     * set. It returns null for an invalid entry, so callers must handle null.
     */
    public MessageNode serialize()
    {
        MessageNode result = null;
        if (!isValid(getHost(), getPort()))
        {
            return result;
        }
        result = new MessageNode();
        result.setName("i");
        result.addChild(SERVER_DATA_HOST, getHost());
        result.addChild(SERVER_DATA_PORT, Integer.toString(getPort()));
        if (isInitial())
        {
            result.addChild(SERVER_DATA_INITIAL, Integer.toString(
                    isInitial() ? 1 : 0));
        }
        return result;
    }
    
    /**
     * Encodes the text as UTF-8 and hands it to the XML parser; any exception is printed and
     * yields false.
     */
    public boolean parse(String text)
    {
        boolean result = false;
        if (Utilities.isStringEmpty(text, false))
        {
            return result;
        }
        try
        {
            result = parse(PlatformUtilities.parseXML(text.getBytes("UTF-8"), 
                    "UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Only an element named "i" (after trimming) is accepted. Child names are trimmed and
     * lowercased, unknown children are skipped, and a repeated child overwrites the earlier value.
     * The result is false when host or port is missing, since the port then stays -1.
     */
    public boolean parse(MessageNode source)
    {
        clear();
        if (source == null 
                || Comparator.compare(source.getName().trim(), "i") != Comparator.RESULT_EQUAL)
        {
            return false;
        }
        int count = source.getChildCount();
        for (int i = 0; i < count; i++)
        {
            MessageNode child = source.getChild(i);
            if (child == null)
            {
                continue;
            }
            String name = child.getName().trim().toLowerCase();
            if (Comparator.compare(name, SERVER_DATA_HOST) == Comparator.RESULT_EQUAL)
            {
                setHost(child.getText());
            }
            else if (Comparator.compare(name, SERVER_DATA_PORT) == Comparator.RESULT_EQUAL)
            {
                setPort(child.getText());
            }
            else if (Comparator.compare(name, SERVER_DATA_INITIAL) == Comparator.RESULT_EQUAL)
            {
                setInitial(child.getText());
            }
        }
        return isValid();
    }
    
    public boolean isValid()
    {
        return isValid(getHost(), getPort());
    }
    
    /**
     * Equality uses only the normalized host and port; the initial flag is ignored. Non-ServerData
     * arguments fall back to identity.
     */
    public boolean equals(Object param)
    {
        if (param != null && param instanceof ServerData)
        {
            return equals(((ServerData)param).getHost(), 
                ((ServerData)param).getPort());
        }
        return super.equals(param);
    }

    public boolean equals(String otherHost, int otherPort)
    {
        return (Comparator.compare(getHost(), otherHost) == Comparator.RESULT_EQUAL
                && Comparator.compare(getPort(), otherPort) == Comparator.RESULT_EQUAL);
    }


    public String toString()
    {
        // The port is omitted when it is 0, for example "srv:6000" versus "srv".
        return getHost() + (getPort() > 0 ? ":" + getPort() : "");
    }

    public boolean isInitial()
    {
        return initial;
    }

    public void setInitial(boolean newInitial)
    {
        initial = newInitial;
    }
    
    public void setInitial(String newInitial)
    {
        // Text that cannot be read as a boolean counts as false.
        setInitial(Utilities.stringToBoolean(newInitial, false));
    }
}
