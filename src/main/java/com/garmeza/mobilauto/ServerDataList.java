/*
 * Keeps an ordered list of server endpoints, deduplicated by host and port, together with an
 * optional taxi service id, name and settlement name. The list is filled from separated text by
 * parseText or from a "srv" XML element by parse, and serialize writes the same "srv" shape back.
 * update refreshes it over HTTP: it sends either the service id or the current list text and feeds
 * the "data" reply back into parse. The vector is created lazily, so a never-filled list and an
 * emptied one both report empty. Each parse clears the entries, but clear() leaves the service
 * fields as they were.
 */
package com.garmeza.mobilauto;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class ServerDataList
{
    /**
     * Stays null until the first add goes through insureVector.
     */
    protected Vector<ServerData> vector = null;
    /**
     * A value of 0 means no stored id; getTaxiServiceId lets a positive platform id take
     * precedence.
     */
    protected int taxiServiceId = 0;
    protected String taxiServiceName = null;
    protected String taxiServiceSettlementName = null;
    
    public ServerDataList()
    {
        vector = null;
    }
    
    public void clear()
    {
        if (vector != null)
        {
            vector.removeAllElements();
        }
    }
    
    public boolean isEmpty()
    {
        return vector == null || vector.isEmpty();
    }
    
    public int getCount()
    {
        return isEmpty() ? 0 : vector.size();
    }
    
    private Vector<ServerData> insureVector()
    {
        if (vector == null)
        {
            vector = new Vector<ServerData>();
        }
        return vector;
    }
    
    public ServerData getItem(int index)
    {
        if (isEmpty())
        {
            return null;
        }
        int count = getCount();
        if (count <= 0 || index < 0 || index >= count)
        {
            return null;
        }
        return vector.elementAt(index);
    }
    
    /**
     * Adds without validating. An item equal by host and port to one already present is skipped,
     * yet the passed object is still returned, so the caller cannot tell whether it was stored.
     */
    private ServerData addItemInternal(ServerData data)
    {
        if (data == null)
        {
            return null;
        }
        if (insureVector().contains(data))
        {
            return data;
        }
        insureVector().addElement(data);
        return data;
    }

    public ServerData addItem(ServerData item)
    {
        if (item == null)
        {
            return null;
        }
        // Copies host and port into a fresh entry, so the caller's object is never stored and its
        // initial flag is dropped.
        return addItem(item.getHost(), item.getPort());
    }

    /**
     * Returns null when the host is empty or the port is not positive.
     */
    public ServerData addItem(String host, int port)
    {
        if (!ServerData.isValid(host, port))
        {
            return null;
        }
        return addItemInternal(new ServerData(host.trim(), port));
    }
    
    /**
     * Linear scan using ServerData's normalized host and port comparison; returns -1 when there is
     * no match.
     */
    public int getIndex(String host, int port)
    {
        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            ServerData item = getItem(i);
            if (item == null)
            {
                continue;
            }
            if (item.equals(host, port))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Always writes an "e" child, even for an empty list. The service id, name and settlement are
     * written only when the stored field (not the platform id) is positive, and name and
     * settlement appear only alongside the id.
     */
    public MessageNode serialize()
    {
        MessageNode result = new MessageNode();
        result.setName("srv");
        MessageNode child = null;
        child = result.addChild("e");
        if (vector != null)
        {
            for (Enumeration<ServerData> e = vector.elements(); 
                    e.hasMoreElements();)
            {
                ServerData element = e.nextElement();
                if (element == null)
                {
                    continue;
                }
                child.addChild(element.serialize());
            }
        }
        if (Utilities.isIntegerPositive(taxiServiceId))
        {
            result.addChild("id", Integer.toString(taxiServiceId));
            if (!Utilities.isStringEmpty(taxiServiceName, false))
            {
                result.addChild("nm", taxiServiceName);
            }
            if (!Utilities.isStringEmpty(taxiServiceSettlementName, false))
            {
                result.addChild("stl", taxiServiceSettlementName);
            }
        }
        return result;
    }
    
    /**
     * Splits text on ';' and, once the remaining text has no ';', on '/'. For example,
     * "a:1;b:2/c:3" yields a:1, then b:2 and c:3. Each piece goes through ServerData.setData, and
     * rejected pieces are dropped silently. The result is true when at least one entry was added.
     */
    public boolean parseText(String text)
    {
        //Find initial item
        ServerData initialItem = null;
        // This scan must run before clear() empties the vector, so the previously initial entry
        // can be remembered.
        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            initialItem = getItem(i);
            if (initialItem != null && initialItem.isInitial())
            {
                break;
            }
            initialItem = null;
        }
        //Parse
        clear();
        if (Utilities.isStringEmpty(text, false))
        {
            return false;
        }
        while (true)
        {
            //Get single item and the rest of source
            int semicolonIndex = text.indexOf(";");
            if (semicolonIndex < 0)
            {
                semicolonIndex = text.indexOf("/");
            }
            String singleItem = null;
            if (semicolonIndex >= 0)
            {
                // A separator at the start, as after "a:1;;b:2", is skipped one character at a
                // time; a lone trailing separator ends parsing.
                if (semicolonIndex == 0)
                {
                    if (text.length() > 1)
                    {
                        text = text.substring(1);
                        continue;
                    }
                    else
                    {
                        text = null;
                        break;
                    }
                }
                singleItem = text.substring(0, semicolonIndex);
                if (semicolonIndex < text.length() - 1)
                {
                    text = text.substring(semicolonIndex + 1);
                }
                else
                {
                    text = null;
                }
            }
            else
            {
                singleItem = text;
                text = null;
            }
            //Process single item
            ServerData data = new ServerData();
            if (data.setData(singleItem))
            {
                // The initial flag carries over only to a new entry whose host and port match the
                // previously flagged one.
                data.setInitial(initialItem != null 
                        && data.equals(initialItem));
                addItemInternal(data);
            }
            if (Utilities.isStringEmpty(text, false))
            {
                break;
            }
        }
        return !isEmpty();
    }
    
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
     * The root name is not checked. Child "e" holds the entries, "id" or "ts" gives the service
     * id, and "nm" and "stl" give the names; for repeated children the last one wins. Entries that
     * fail ServerData.parse are skipped. The result reflects only whether any entry was added.
     */
    public boolean parse(MessageNode source)
    {
        clear();
        if (source == null)
        {
            return false;
        }
        MessageNode list = null;
        MessageNode id = null;
        MessageNode name = null;
        MessageNode settlementName = null;
        int count = source.getChildCount();
        for (int i = 0; i < count; i++)
        {
            MessageNode child = source.getChild(i);
            if (child == null)
            {
                continue;
            }
            String childName = child.getName();
            if (Utilities.isStringEmpty(childName, true))
            {
                continue;
            }
            childName = childName.trim().toLowerCase();
            if (Comparator.compare(childName, "e") == Comparator.RESULT_EQUAL)
            {
                list = child;
            }
            else if (Comparator.compare(childName, "id") == Comparator.RESULT_EQUAL 
                    || Comparator.compare(childName, "ts") == Comparator.RESULT_EQUAL)
            {
                id = child;
            }
            else if (Comparator.compare(childName, "nm") == Comparator.RESULT_EQUAL)
            {
                name = child;
            }
            else if (Comparator.compare(childName, "stl") == Comparator.RESULT_EQUAL)
            {
                settlementName = child;
            }
        }
        if (list != null)
        {
            count = list.getChildCount();
            for (int i = 0; i < count; i++)
            {
                ServerData data = new ServerData();
                if (data.parse(list.getChild(i)))
                {
                    addItemInternal(data);
                }
            }
        }
        if (id != null)
        {
            setTaxiServiceId(id.getText());
            // Checks the field just set rather than getTaxiServiceId, so a platform id alone does
            // not cause name or settlement to be applied.
            if (Utilities.isIntegerPositive(taxiServiceId))
            {
                if (name != null)
                {
                    setTaxiServiceName(name.getText());
                }
                if (settlementName != null)
                {
                    setTaxiServiceSettlementName(settlementName.getText());
                }
            }
        }
        return !isEmpty();
    }
    
    /**
     * Flags every entry matching item by host and port and clears the flag on all others; passing
     * null clears all flags.
     */
    public void setInitialItem(ServerData item)
    {
        int count = getCount();
        for (int i = 0; i < count; i++)
        {
            ServerData current = getItem(i);
            if (current == null)
            {
                continue;
            }
            current.setInitial(item != null && current.equals(item));
        }
    }

    /**
     * Produces "host:port" pairs joined by ';', for example "a:5555;b:6000"; parseText reads this
     * format and update sends it.
     */
    public String toString()
    {
        int count = getCount();
        String result = "";
        for (int i = 0; i < count; i++)
        {
            ServerData current = getItem(i);
            if (current == null)
            {
                continue;
            }
            if (!Utilities.isStringEmpty(result, false))
            {
                result += ";";
            }
            result += current.getHost() + ":" + current.getPort();
        }
        return result;
    }

    /**
     * Compares entries position by position, so the same entries in a different order are unequal.
     */
    public boolean equals(Object param)
    {
        if (!(param instanceof ServerDataList))
        {
            return super.equals(param);
        }
        ServerDataList list = (ServerDataList)param;
        int count = getCount();
        
        if (count != (list == null ? 0 : list.getCount()))
        {
            return false;
        }
        for (int i = 0; i < count; i++)
        {
            if (Comparator.compare(getItem(i), 
                    list == null ? null : list.getItem(i)) != Comparator.RESULT_EQUAL)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives display text such as "Name (Town)", "Name" when there is no settlement, the id digits
     * when the name is empty, or "" without a positive id.
     */
    public String getTaxiServiceData()
    {
        if (!Utilities.isIntegerPositive(getTaxiServiceId()))
        {
            return "";
        }
        if (!Utilities.isStringEmpty(taxiServiceName, false))
        {
            return taxiServiceName + (Utilities.isStringEmpty(
                    taxiServiceSettlementName, false) ? "" : 
                " (" + taxiServiceSettlementName + ")");
        }
        return Integer.toString(getTaxiServiceId());
    }

    /**
     * A positive platform id always overrides the stored field.
     */
    public int getTaxiServiceId()
    {
        int platformTaxiServiceId = PlatformUtilities.getTaxiServiceId();
        return Utilities.isIntegerPositive(platformTaxiServiceId) 
                ? platformTaxiServiceId : taxiServiceId;
    }

    public void setTaxiServiceId(int aId)
    {
        taxiServiceId = aId;
    }

    public void setTaxiServiceId(String aId)
    {
        setTaxiServiceId(Utilities.stringToInteger(aId, 0));
    }

    public String getTaxiServiceName()
    {
        return taxiServiceName;
    }

    public void setTaxiServiceName(String aName)
    {
        taxiServiceName = aName;
    }

    public String getTaxiServiceSettlementName()
    {
        return taxiServiceSettlementName;
    }

    public void setTaxiServiceSettlementName(String aName)
    {
        taxiServiceSettlementName = aName;
    }
    
    /**
     * Queries by service id when one is positive, otherwise by the list text; with neither, it
     * returns false without notifying the listener. On a non-OK status or an exception the
     * listener first gets an error callback, and then always gets the result callback. ok is true
     * only when processUpdateData accepted the reply.
     */
    public boolean update(IServerDataListUpdateListener listener)
    {
        String testURL = null;
        if (Utilities.isIntegerPositive(getTaxiServiceId()))
        {
            testURL = "http://taxi-hosts.example/"
                    + "mobile_hosts.php?id="
                    + Integer.toString(getTaxiServiceId());
        }
        else
        {
            String hosts = toString();
            if (Utilities.isStringEmpty(hosts, false))
            {
                return false;
            }
            testURL = "http://taxi-hosts.example/"
                    + "mobile_hosts.php?hosts="
                    + hosts;
        }
        boolean ok = false;
        InputStreamReader inputStreamReader = null;
        try
        {
            String url = testURL;
            // A non-HTTP scheme fails this cast and lands in the ClassCastException handler below.
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            inputStreamReader = new InputStreamReader(connection.getInputStream());
            int responseCode = connection.getResponseCode();
            Utilities.log("ServerDataList.update():url=" + url + ";responseCode=" 
                    + responseCode + ";responseMessage=" 
                    + connection.getResponseMessage());
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                StringBuffer responseBuffer = new StringBuffer("");
                while (true)
                {
                    // Reads the body one character at a time until end of stream.
                    int c = inputStreamReader.read();
                    if (c == -1)
                    {
                        break;
                    }
                    responseBuffer.append((char)c);
                }
                ok = processUpdateData(responseBuffer.toString());
                connection.disconnect();
            }
            else if (listener != null)
            {
                listener.onServerDataListUpdateError("HTTP result: " 
                        + Integer.toString(responseCode));
            }
        }
        catch (ClassCastException e)
        {
            if (listener != null)
            {
                listener.onServerDataListUpdateError("Not an HTTP URL: " 
                        + testURL);
            }
            Utilities.log("ServerDataList.update():ClassCastException=" 
                    + e.getMessage());
        }
        catch (Exception e)
        {
            if (listener != null)
            {
                listener.onServerDataListUpdateError("HTTP Error: " 
                        + e.getMessage());
            }
            Utilities.log("ServerDataList.update():Exception=" + e.getMessage());
        }
        // Runs on every path after the try; failures while closing are ignored.
        if (inputStreamReader != null)
        {
            try
            {
                inputStreamReader.close();
            }
            catch (Exception e)
            {
            }
        }
        if (listener != null)
        {
            listener.onServerDataListUpdateResult(ok);
        }
        return ok;
    }

    /**
     * The root must be named "data" and is not trimmed or lowercased, unlike its children. A
     * "success" child whose text reads as true is required. If a "srv" child is present it
     * replaces the list through parse, whose result is ignored. A successful reply with no "srv"
     * child leaves the list untouched and still returns true.
     */
    private boolean processUpdateData(String inputData)
    {
        boolean result = false;
        if (Utilities.isStringEmpty(inputData, false))
        {
            return result;
        }
        Utilities.log("ServerDataList.processUpdateData(data=" 
                + inputData + ")");
        byte[] bytes = null;
        try
        {
            bytes = inputData.getBytes("UTF-8");
        }
        catch (Exception e)
        {
        }
        if (bytes == null)
        {
            return result;
        }
        MessageNode root = PlatformUtilities.parseXML(bytes, "UTF-8");
        if (root == null)
        {
            return result;
        }
        // nodeName is reused below to hold each child's normalized name.
        String nodeName = "data";
        if (Comparator.compare(root.getName(), nodeName) != Comparator.RESULT_EQUAL)
        {
            return result;
        }
        MessageNode success = null;
        MessageNode hosts = null;
        for (int count = root.getChildCount(), i = 0; i < count; i++)
        {
            MessageNode childNode = root.getChild(i);
            if (childNode == null)
            {
                continue;
            }
            nodeName = childNode.getName();
            if (Utilities.isStringEmpty(nodeName, true))
            {
                continue;
            }
            nodeName = nodeName.trim().toLowerCase();
            if (Comparator.compare(nodeName, "success") == Comparator.RESULT_EQUAL)
            {
                success = childNode;
            }
            else if (Comparator.compare(nodeName, "srv") == Comparator.RESULT_EQUAL)
            {
                hosts = childNode;
            }
        }
        if (success == null 
                || !Utilities.stringToBoolean(success.getText(), false))
        {
            return result;
        }
        if (hosts != null)
        {
            parse(hosts);
        }
        result = true;
        return result;
    }
}
