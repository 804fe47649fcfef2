/*
 * Holds one sector: id, uppercased name, driver list and count, a position and an optional polygon
 * of Location points. parse fills it from an "i" message node. isLocationInside tests a location
 * against the polygon by counting edge crossings through getEdgeType. equals, assign, toString and
 * getField work only on the scalar fields, never on the points.
 */
package com.garmeza.mobilauto;

import java.util.Enumeration;
import java.util.Vector;

public class SectorData implements IComparable {
    protected int id = 0;
    protected String name = null;
    protected String driverList = null;
    /**
     * driverCount starts at -1. The getters below report any id or driver count that fails
     * isIntegerPositive as 0, and a negative position as 0.
     */
    protected int driverCount = -1;
    protected int position = 0;
    protected Vector<Location> pointVector = null;

    public SectorData() {}

    public void clear() {
        this.id = 0;
        this.name = null;
        this.driverList = null;
        this.driverCount = -1;
        this.position = 0;
        this.pointVector = null;
    }

    public int getId() { return Utilities.isIntegerPositive(this.id) ? this.id : 0; }
    public void setId(int value) { this.id = value; }
    public void setId(String value) { setId(Utilities.stringToInteger(value, 0)); }
    public String getName() { return Utilities.isStringEmpty(this.name, false) ? "" : this.name; }
    /**
     * Names are stored uppercased, so equals and toString always see the uppercased form.
     */
    public void setName(String value) { this.name = Utilities.stringToUpperCase(value); }
    public String getDriverList() { return Utilities.isStringEmpty(this.driverList, false) ? "" : this.driverList; }
    public void setDriverList(String value) { this.driverList = value; }
    public int getDriverCount() { return Utilities.isIntegerPositive(this.driverCount) ? this.driverCount : 0; }
    public void setDriverCount(int value) { this.driverCount = value; }
    public void setDriverCount(String value) { setDriverCount(Utilities.stringToInteger(value, 0)); }
    public Vector<Location> getPointVector() { return this.pointVector; }
    public void setPointVector(Vector<Location> value) { this.pointVector = value; }
    /**
     * Classifies the edge A-B relative to the point: 1 crossing, -1 not crossing, 0 point on edge.
     */
    int getEdgeType(Location mapPoint, Location mapPointA, Location mapPointB) {
        if (mapPoint == null || mapPointA == null || mapPointB == null) return 1;
        // d is the cross product of A→B and A→P, with longitude as x and latitude as y. Its sign
        // tells which side of the edge the point lies on, and zero means the three points are
        // collinear.
        double d = (mapPointB.getLongitude() - mapPointA.getLongitude()) * (mapPoint.getLatitude() - mapPointA.getLatitude())
                - (mapPointB.getLatitude() - mapPointA.getLatitude()) * (mapPoint.getLongitude() - mapPointA.getLongitude());

        // A crossing counts only when the point's latitude lies between the two ends with the
        // lower end excluded, so a vertex shared by two edges is counted once. Example: A=(lon 0,
        // lat 0), B=(lon 0, lat 2), P=(lon -1, lat 1) gives d=2 and 0<1<=2, so 1.
        if (d > 0.0) return (mapPointA.getLatitude() < mapPoint.getLatitude() && mapPoint.getLatitude() <= mapPointB.getLatitude()) ? 1 : -1;
        if (d < 0.0) return (mapPointB.getLatitude() < mapPoint.getLatitude() && mapPoint.getLatitude() <= mapPointA.getLatitude()) ? 1 : -1;

        // Collinear case: a negative product on either axis puts P on the far side of A, and a
        // distance A→P longer than A→B puts it beyond B; both give -1. Example: A=(0,0), B=(0,2),
        // P=(0,3) gives |AB|=2 < |AP|=3, so -1, while P=(0,1) falls through to 0.
        if (((mapPointB.getLongitude() - mapPointA.getLongitude())
                * (mapPoint.getLongitude() - mapPointA.getLongitude())) < 0.0) return -1;
        if (((mapPointB.getLatitude() - mapPointA.getLatitude())
                * (mapPoint.getLatitude() - mapPointA.getLatitude())) < 0.0) return -1;

        if (Math.abs(Math.sqrt(Math.pow(mapPointB.getLongitude() - mapPointA.getLongitude(), 2.0)
                + Math.pow(mapPointB.getLatitude() - mapPointA.getLatitude(), 2.0)))
                < Math.abs(Math.sqrt(Math.pow(mapPoint.getLongitude() - mapPointA.getLongitude(), 2.0)
                + Math.pow(mapPoint.getLatitude() - mapPointA.getLatitude(), 2.0)))) return -1;
        if (mapPoint.getLongitude() == mapPointA.getLongitude() && mapPoint.getLatitude() == mapPointA.getLatitude()) return 0;
        if (mapPoint.getLongitude() == mapPointB.getLongitude() && mapPoint.getLatitude() == mapPointB.getLatitude()) {}
        return 0;
    }
    /**
     * Null or invalid vertices are skipped, and each consecutive pair of valid ones forms an edge;
     * the last valid vertex is then joined back to the first. An odd number of crossings means
     * inside, and a point on any edge returns true at once. With a single valid vertex there are
     * no edges, so the result is false.
     */
    public boolean isLocationInside(Location location) {
        if (location == null || (!location.isValid()) || this.pointVector == null || this.pointVector.size() <= 0) return false;
        boolean bRetVal = false;
        Enumeration<Location> vectEnum = this.pointVector.elements();
        Location mapPointPrev = null;
        Location mapPoint1 = null;
        int nCount = 0;
        boolean bPoint1Assigned = false;
        while(vectEnum.hasMoreElements()) {
            Location mapPoint = vectEnum.nextElement();
            if (mapPoint == null || (!mapPoint.isValid())) continue;
            nCount++;
            if (!bPoint1Assigned) {
                mapPoint1 = mapPoint;
                bPoint1Assigned = true;
            } else {
                int nEdgeType = getEdgeType(location, mapPointPrev, mapPoint);
                if (nEdgeType == 0) return true;
                if (nEdgeType == 1) bRetVal = !bRetVal;
            }
            mapPointPrev = mapPoint;
        }
        // With exactly two valid vertices the closing edge retraces the first one, so each
        // crossing is counted twice and only a point on the segment returns true.
        if (nCount > 1) {
            int nEdgeType = getEdgeType(location, mapPointPrev, mapPoint1);
            if (nEdgeType == 0) return true;
            if (nEdgeType == 1) bRetVal = !bRetVal;
        }
        return bRetVal;
    }
    @Override
    public String toString() { return toString(true); }
    /**
     * Example: name NORTH, position 2, 5 drivers and driver list "a,b" give "NORTH(2/5):a,b"; with
     * position 0 and no list the result is "NORTH(5)".
     */
    public String toString(boolean bDetails) {
        String text = getName();
        if (bDetails) text += "(" + ((this.position > 0) ? Integer.toString(this.position) + "/" : "")
                + Integer.toString(getDriverCount()) + ")"
                + ((Utilities.isStringEmpty(this.driverList, false)) ? "" : ":" + this.driverList);
        return text;
    }
    /**
     * Expects an "i" root with children si, sn, sc, sl, z (the driver's position) and e, where e holds "i" point nodes.
     * Unknown tags and unparsable points are skipped. Because the object is cleared first, nothing
     * from before survives. The result is true only with a positive id.
     */
    public boolean parse(MessageNode node) {
        this.clear();
        if (node == null) return false;
        String sTag = node.getName().trim();
        if (Comparator.compare(sTag, "i") != Comparator.RESULT_EQUAL) return false;
        for (int cn = 0; cn < node.getChildCount(); cn++) {
            MessageNode child = node.getChild(cn);
            if (child == null) continue;
            sTag = child.getName().trim();
            if (Comparator.compare(sTag, "si") == Comparator.RESULT_EQUAL) this.setId(child.getText());
            else if (Comparator.compare(sTag, "sn") == Comparator.RESULT_EQUAL) this.setName(child.getText());
            else if (Comparator.compare(sTag, "sc") == Comparator.RESULT_EQUAL) this.setDriverCount(child.getText());
            else if (Comparator.compare(sTag, "sl") == Comparator.RESULT_EQUAL) this.setDriverList(child.getText());
            else if (Comparator.compare(sTag, Message.Tag.SECTOR_POSITION) == Comparator.RESULT_EQUAL) this.setPosition(child.getText());
            else if (Comparator.compare(sTag, "e") == Comparator.RESULT_EQUAL) {
                for (int i = 0; i < child.getChildCount(); i++) {
                    MessageNode pointNode = child.getChild(i);
                    if (pointNode != null) {
                        // Point tags are lowercased before the check, so "I" and "i" both count as
                        // points; any other child of e is ignored.
                        sTag = pointNode.getName().trim().toLowerCase();
                        if (Utilities.isStringEmpty(sTag, true)) continue;
                        if (Comparator.compare(sTag, "i") != Comparator.RESULT_EQUAL) continue;
                        Location location = OrderData.parseLocationNode(pointNode);
                        if (location == null) continue;
                        // The vector is created only for the first parsed point, so a sector
                        // without points keeps a null pointVector and isLocationInside returns
                        // false for it.
                        if (this.pointVector == null) this.pointVector = new Vector<Location>();
                        this.pointVector.add(location);
                    }
                }
            }
        }
        return Utilities.isIntegerPositive(this.getId());
    }
    /**
     * Copies the scalar fields through the getters, so normalized values arrive, such as 0 for a
     * driver count of -1 or "" for a missing name. pointVector keeps its current value. Returns
     * this so calls can be chained.
     */
    public SectorData assign(SectorData source) {
        if (source != null) {
            this.setId(source.getId());
            this.setName(source.getName());
            this.setDriverCount(source.getDriverCount());
            this.setDriverList(source.getDriverList());
            this.setPosition(source.getPosition());

        }
        return this;
    }
    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof SectorData)) return super.equals(object);
        SectorData sector = (SectorData)object;
        return (this.getId() == sector.getId()
                && Comparator.compare(this.getName(), sector.getName()) == Comparator.RESULT_EQUAL
                && this.getDriverCount() == sector.getDriverCount()
                && Comparator.compare(this.getDriverList(), sector.getDriverList()) == Comparator.RESULT_EQUAL
                && this.getPosition() == sector.getPosition());
    }
    public int getPosition() { return this.position < 0 ? 0 : this.position; }
    public void setPosition(int value) { this.position = value; }
    public void setPosition(String value) { setPosition(Utilities.stringToInteger(value, 0)); }
    @Override
    public Object getField(String fieldName) {
        if (Utilities.isStringEmpty(fieldName, false)) return null;
        if (Comparator.compare(fieldName, "si") == Comparator.RESULT_EQUAL) return new Integer(this.getId());
        if (Comparator.compare(fieldName, "sn") == Comparator.RESULT_EQUAL) return this.getName();
        if (Comparator.compare(fieldName, "sc") == Comparator.RESULT_EQUAL) return new Integer(this.getDriverCount());
        if (Comparator.compare(fieldName, "sl") == Comparator.RESULT_EQUAL) return this.getDriverList();
        return null;
    }
}
