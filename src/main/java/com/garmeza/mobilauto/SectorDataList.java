package com.garmeza.mobilauto;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * This class is a singleton collection of the <tt>SectorData</tt> objects,
 * keyed by their ID numbers.
 */
public class SectorDataList
{
    protected static SectorDataList instance;

    protected Hashtable<Integer, SectorData> hashtable = null;

    /**
     * Starts true, so changed() drops every notification until updateEnd() has run once; addItem()
     * and removeItem() on a fresh list stay silent until a parse completes.
     */
    protected boolean updating = true;

    /**
     * Constructor for the { @link SectorDataList } class. Normally the shared
     * instance is obtained through <tt>getInstance()</tt>.
     */
    public SectorDataList()
    {
	hashtable = new Hashtable<Integer, SectorData>();
    }

    /**
     * Returns the { @link SectorData } object whose ID number matches the given
     * ID number.
     * 
     * @param id The ID number to search
     * @return A valid { @link SectorData } reference if the search matches an
     * existing { @link SectorData } object, null otherwise.
     */
    public SectorData getItem(int id)
    {
	Integer key = new Integer(id);

	Object o = hashtable.get(key);

	return o == null ? null : (SectorData) o;
    }

    /**
     * Removes the { @link SectorData } object whose ID number matches the given
     * ID number.
     * 
     * @param id The ID number to search
     * @return A valid { @link SectorData } reference if the search matches an
     * existing { @link SectorData } object, null otherwise. The removed
     * { @link SectorData } is returned.
     */
    public SectorData removeItem(int id)
    {
	Integer key = new Integer(id);

	Object o = hashtable.remove(key);
	// A notification is sent only when an item was actually removed.
	if (o == null)
	    return null;

	changed(CHANGE_REMOVED, id);
	return (SectorData) o;
    }

    /**
     * Inserts a new { @link SectorData } object in the collection.
     * 
     * @param sd The { @link SectorData } to be added to the collection.
     * @return The added { @link SectorData } object if it was successfully
     * added, null otherwise.
     */
    public SectorData addItem(SectorData sd)
    {
	return addItem(0, sd);
    }

    /**
     * Inserts a new { @link SectorData } object in the collection under the
     * given ID number, or under the object's own ID number if the given one is
     * not positive.
     * 
     * @param id The ID number of the { @link SectorData } to be added to the
     * collection.
     * @param sd The { @link SectorData } to be added to the collection.
     * 
     * @return The added { @link SectorData } object if it was successfully
     * added, null otherwise.
     */
    public SectorData addItem(int id, SectorData sd)
    {
	if (sd == null)
	    return null;

	// Zero or a negative ID falls back to the item's own ID. An existing entry under the same key
	// is replaced without notice.
	if (!Utilities.isIntegerPositive(id))
	    id = sd.getId();

	Integer key = new Integer(id);

	try
	{
	    hashtable.put(key, sd);
	    changed(CHANGE_ADDED, id);
	}
	catch (Exception ee)
	{
	    sd = null;
	}

	return sd;
    }
    
    /**
     * Empties the collection and frees all the { @link SectorData } objects
     * associated with it (except for those referenced elsewhere).
     */
    public void clear()
    {
	// An already empty list sends no notification.
	if (hashtable == null || hashtable.isEmpty())
	    return;

	hashtable.clear();
	// A null ID list reports that the whole list changed.
	changed(CHANGE_REMOVED, (Vector) null);	
    }

    /**
     * Checks if the collection is empty at the moment.
     * @return true if the collection is empty at the moment, false otherwise.
     */
    public boolean isEmpty()
    {
	return hashtable.isEmpty();
    }

    /**
     * Returns the number of elements in the collection at the moment.
     * @return The number of elements in the collection at the moment.
     */
    public int getCount()
    {
	return hashtable.size();
    }

    /**
     * Handles a message and changes the collection if the message capable of
     * updating the collection contents is received. Currently only the Message
     * operation IDs 21, 22, 25 and 109 are accepted.
     * 
     * @param message
     *            The input message
     * @return true if the message was applicable and parsed successfully.
     */
    public boolean handleMessage(Message message)
    {
	// It is a must to have a message
	if (message == null)
	{
	    return false;
	}

	// Only list updates are processed
	int oid = message.getOperationId();
	// Any other operation ID returns false and leaves the collection unchanged.
	if (oid != Message.OperationID.MS_Sector_List && oid != Message.OperationID.MS_Sector_ListOpen && oid != Message.OperationID.MS_Sector_ListDrivers && oid != Message.OperationID.MS_Message_SectorListDrivers)
	{
	    return false;
	}

	MessageNode mn = message.getItemListNode();
	if (mn == null)
	    return false;

	return parse(mn);
    }

    /**
     * Parses a message list node and updates the collection accordingly.
     * 
     * @param mn The list message node that contains all the nodes representing
     * instances of { @link SectorData }. These instance types are already
     * contained in the collection on return.
     * 
     * @return true if the parsing was successful, false otherwise.
     */
    public boolean parse(MessageNode mn)
    {
	return parse(mn, false);
    }

    /**
     * Parses a message list node and replaces the collection contents with
     * the parsed items.
     * 
     * @param mn The list message node that contains all the nodes representing
     * instances of { @link SectorData }.
     * @param skipCheck If true, the name of <tt>mn</tt> is not checked and the
     * point vectors of the existing items are not carried over.
     * 
     * @return true if the parsing was successful, false otherwise.
     */
    public boolean parse(MessageNode mn, boolean skipCheck)
    {
	int result = 0;

	// Unless skipCheck is true, the node name, trimmed, must compare as equal to "e" in Comparator.
	if (mn == null || (!skipCheck
		&& Comparator.compare(mn.getName().trim(), "e") != Comparator.RESULT_EQUAL))
	    return false;

    	updateBegin();

	// The list is always rebuilt from scratch, so the removed bit is always reported. For example,
	// adding and modifying gives 4 | 2 | 1 = 7.
	result |= CHANGE_REMOVED;

	Map pvm = null;
	
	// Point vectors are kept by key before clear() drops the old items and reattached after the
	// loop, so items rebuilt from the message keep their polygons. This is done only for the
	// singleton and only when skipCheck is false.
	if (instance == this && !skipCheck)
	    pvm = getPointVectorMap();
	
	clear();

	SectorData sd;

	int count = mn.getChildCount();
	for (int i = 0; i < count; i++)
	{
	    MessageNode nod = mn.getChild(i);
	    // Children that are null, whose names do not match "i", or that fail to parse are skipped
	    // without failing the whole parse.
	    if (nod == null || Comparator.compare(nod.getName().trim(),
		    "i") != Comparator.RESULT_EQUAL)
		continue;

	    sd = new SectorData();
	    if (!sd.parse(nod))
		continue;

	    int id = sd.getId();
	    // The list was just cleared, so a match here can only come from an ID repeated within the
	    // same message; the later node is assigned into the first item.
	    SectorData sdi = getItem(id);
	    if (sdi == null)
	    {
		if (addItem(id, sd) != null)
		    result |= CHANGE_ADDED;
	    }
	    else
	    {
		result |= CHANGE_MODIFIED;
		sdi.assign(sd);
	    }
	}

	// If no old item had a point vector, pvm is null and every item's vector is set to null.
	if (instance == this && !skipCheck)
	    setPointVectorMap(pvm);
	
    	updateEnd(result, null);

	// Returns true even when no child node parsed, which leaves the list empty.
	return true;
    }

    /**
     * Retrieves the Key-Value map containing the polygonal configurations of all
     * the instances of <tt>SectorData</tt> that are currently stored in the
     * <tt>SectorDataList</tt> collection.
     */
    public Map<Integer, Vector<Location>> getPointVectorMap()
    {
	if (hashtable != null)
	{
	    Map<Integer, Vector<Location>> map = null;
	    
	    Enumeration<Integer> e = hashtable.keys();
	    if (e != null)
	    {
		while (e.hasMoreElements())
	  	{
		    Integer key = e.nextElement();
	    	    SectorData idata = hashtable.get(key);
		    if (idata == null)
		        continue;

		    Vector<Location> v = idata.getPointVector();
		    // Hashtable rejects null values, so items without a point vector are left out.
		    if (v == null)
			continue;
		    
		    if (map == null)
			map = new Hashtable<Integer, Vector<Location>>();
		    
		    map.put(key, v);
	        }
	    }
	    
	    // Null rather than an empty map when no item has a point vector.
	    return map;
	}

	return null;
    }

    /**
     * Configures all the instances of <tt>SectorData</tt> in the 
     * <tt>SectorDataList</tt> collection with the polygonal structures
     * provided in the <tt>map</tt> parameter. 
     */
    public void setPointVectorMap(Map<Integer, Vector<Location>> map)
    {
	if (hashtable == null)
	    return;
	
	Enumeration<Integer> e = hashtable.keys();
	if (e == null)
	    return;

	while (e.hasMoreElements())
  	{
  	    Integer key = e.nextElement();
    	    SectorData idata = hashtable.get(key);
    	    if (idata == null)
    	        continue;

    	    // A null map, or a key missing from it, clears that item's point vector.
    	    idata.setPointVector(map == null ? null : map.get(key));
        }
    }
    
    /**
     * Searches in all the instances of <tt>SectorData</tt> existing at the moment
     * in this collection the first one whose associated polygonal area
     * contains the given GPS location.
     * 
     * @param location The GPS location to be checked.
     *
     * @return The first <tt>SectorData</tt> instance whose associated
     * polygonal area contains the given GPS location, null if no
     * such instance was found.
     */
    public SectorData getDataByLocation(Location location)
    {
	if (location == null || !location.isValid())
	    return null;
	
	if (hashtable == null)
	    return null;
	
	Enumeration<Integer> e = hashtable.keys();
	if (e == null)
	    return null;

	while (e.hasMoreElements())
  	{
  	    Integer key = e.nextElement();
    	    SectorData idata = hashtable.get(key);
	    // Hashtable key order is unspecified, so when areas overlap, which match is returned is
	    // not fixed.
	    if (idata != null && idata.isLocationInside(location))
		return idata;
	}
	
	return null;
    }
    
    /**
     * Retrieves the singleton replica of the <tt>SectorDataList</tt> class.
     */
    public static SectorDataList getInstance()
    {
	return getInstance(true);
    }

    /**
     * Retrieves the singleton replica of the <tt>SectorDataList</tt> class.
     * 
     * @param create If true and the global reference is null when this
     * method is called, then a new instance is created and the
     * global reference is set to it.
     */
    public static SectorDataList getInstance(boolean create)
    {
	if (instance == null && create)
	    instance = new SectorDataList();

	return instance;
    }

    /**
     * Sets the singleton replica of the <tt>SectorDataList</tt> class.
     * 
     * @param value The new singleton collection of sector data.
     */
    public static void setInstance(SectorDataList value)
    {
	instance = value;
    }

    /**
     * Retrieves the enumeration of all the elements contained in the collection.
     */
    public Enumeration<SectorData> elements()
    {
	if (hashtable == null)
	    return null;

	return hashtable.elements();
    }

    // Changes for the updateEnd function
    protected static final int CHANGE_ADDED = 2;
    /**
     * Each constant is a separate bit, so they can be ORed into one action value.
     */
    protected static final int CHANGE_MODIFIED = 1;
    protected static final int CHANGE_REMOVED = 4;
    
    /**
     * Stops any updating to and from the associated objects until
     * <tt>updateEnd()</tt> is called.
     */
    protected void updateBegin()
    {
	updating = true;
    }
    
    /**
     * Resumes updating to and from the associated objects and reports the
     * changes made since <tt>updateBegin()</tt> was called.
     * 
     * @param action
     *            The types of changes in the { @link SectorData } collection.
     *            This parameter is a bit pattern composed of
     *            <tt>CHANGE_ADDED, CHANGE_MODIFIED, CHANGE_REMOVED</tt>.
     * @param changedSectorIDs
     *            An optional list of the instance IDs that have changed
     *            or were created in the collection.
     */
    protected void updateEnd(int action, Vector<Object> changedSectorIDs)
    {
	updating = false;
	changed(action, changedSectorIDs);
    }

    /**
     * Updates all the awaiting operations due to an inserted, modified or
     * deleted { @link SectorData } instance.
     * 
     * @param action
     *            The types of changes in the { @link SectorData } collection.
     *            This parameter is a bit pattern composed of
     *            <tt>CHANGE_ADDED, CHANGE_MODIFIED, CHANGE_REMOVED</tt>.
     * 
     * @param changedSectorID
     *            The ID of the instance that has changed; ignored if it is
     *            not positive.
     */
    protected void changed(int action, int changedSectorID)
    {
	// If batch updating of individual instances is to be performed,
	// then this function should return immediately
	if (updating)
	    return;
	
	// Zero or negative IDs produce no notification.
	if (!Utilities.isIntegerPositive(changedSectorID))
	    return;
	
	Vector<Object> vv = new Vector<Object>();
	vv.addElement(new Integer(changedSectorID));
	changed(action, vv);
    }
    
    /**
     * Updates all the awaiting operations due to any inserted, modified or
     * deleted { @link SectorData } instances.
     * 
     * @param action
     *            The types of changes in the { @link SectorData } collection.
     *            This parameter is a bit pattern composed of
     *            <tt>CHANGE_ADDED, CHANGE_MODIFIED, CHANGE_REMOVED</tt>.
     * 
     * @param changedSectorIDs
     *            An optional list of the instance IDs that have changed
     *            or were created in the collection. The list form is always
     *            refreshed as a whole.
     */
    protected void changed(int action, Vector<Object> changedSectorIDs)
    {
	// If batch updating of individual instances is to be performed,
	// then this function should return immediately
	if (updating || instance != this || action <= 0
		|| (action & (CHANGE_ADDED | CHANGE_MODIFIED
			| CHANGE_REMOVED)) <= 0
		|| !Preferences.getInstance().getLoginSuccess())
	    return;

	// Update the SectorListForm object
	SectorListForm listform = SectorListForm.getInstance();
	if (listform != null && listform.isShown())
	    listform.processChanges(null);
    }

}
