/*
 * Meters one taximeter run: start begins it, addFix and updateTime feed it, and stop ends it. Each
 * of these calls ends in compute, which works the whole fare out again from zoneDistance and the
 * time counters, so a change of tariff, car type or markups applies to the run already driven.
 * getFare layers the city tariff, the tariff of each sector and the minimal into the fare; compute
 * rounds it and then takes off the discount plans in order, with the accumulative balance last.
 * The public methods are synchronized over the one shared state, and the private helpers run only
 * inside them.
 */
package com.garmeza.mobilauto;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The fare of one taximeter run, fed with location fixes and time, by the server's tariff
 * (Preferences.Taximeter) and the order's defaults (OrderData.getTaximeter()).
 * <p>
 * Distance is kept per sector of the fixes (SectorDataList areas; 0 outside every sector, -1
 * while no areas are known), so the fare can be worked out again whenever the car type, a markup
 * or the tariff changes. A segment outside every sector is country distance (not for
 * PARAMETER_INCITY orders).
 * <ul>
 * <li>Per km: the tariff t, replaced by the car type's t and then by the order's dt when set;
 * the add values (car type ta, order dta, markups, sector groups) are summed and the
 * coefficients (tc, dtc, ...) multiplied: (tariff + adds) * coefficients. Cost adds and
 * coefficients (ca, dca, cc, dcc, ...) work the same on the metered cost. Taximeter.updateTariff
 * keeps these five values by mode.</li>
 * <li>Country km: the order's country defaults (round-trip ones for PARAMETER_ROUNDTRIP orders),
 * the car type's country mode/value and, for round trips, the round-trip mode/values on top of
 * the city tariff, and the sector groups eligible for the null sector (cntr, sg).</li>
 * <li>Sector groups: in a sector, with automatic sector groups on, those whose set holds it;
 * their cost adds and coefficients count once per run. The groups of the start sector give the
 * minimal order cost and minimal distance.</li>
 * <li>Wait: from the start until the car first reaches the wait speed (km/h); the part past the
 * wait free interval (s) costs the wait amount per minute (car type and order adjust it). Idle:
 * afterwards, each stop below the idle speed, ended by iosi seconds above it, costs the idle
 * amount per minute past the idle free interval.</li>
 * <li>Minimal: MINIMAL_TYPE_START charges the minimal amount at the start and meters only the
 * distance past the minimal distance; MINIMAL_TYPE_ALL keeps the fare at the minimal amount at
 * least. Minimal net (parameters bit PARAMETER_NET): the first item whose distance (km) is not
 * below the route adjusts the minimal, and with PARAMETER_NET_FULLROUTE also the tariffs of the
 * whole route (per item bit: replace, money add, percent).</li>
 * <li>Markups: those selected (and preset by the order's parameter bits in their mask) adjust
 * the tariff by their mode; the order add cost is the fare they add.</li>
 * <li>Discount plans, unless the order declines them: the base plan (not in its accumulative or
 * bonus trip mode), custom plans and, when the order uses it, the bonus trip plan take their
 * value (percent, or money with CLIENT_DISCOUNT_PLAN_VALUE_PARAMETER_MONEY) up to their maximum
 * and, without CLIENT_DISCOUNT_PLAN_PARAMETER_MINIMAL, not below the minimal amount; the driver
 * compensation is a percent of the discount or money. The accumulative balance pays what is left,
 * up to its maximum and the order's maximum.</li>
 * </ul>
 * Money is rounded by the server's rounding (Preferences rounding digit, mode, denominator).
 */
class TaximeterCalculator {
    /**
     * Never null: setTariff puts an empty Taximeter in place of a null one.
     */
    private Preferences.Taximeter tariff = new Preferences.Taximeter();
    /**
     * May be null; every order default is then skipped, and the order parameters read as 0.
     */
    private OrderData orderData = null;
    private Preferences.Taximeter.CarTypeItem carType = null;
    /**
     * Holds the tariff's own markup items; setTariff matches them again whenever the tariff is
     * replaced.
     */
    private final Vector<Preferences.Taximeter.MarkupItem> markups = new Vector<Preferences.Taximeter.MarkupItem>();

    /** km per sector id. */
    private final Hashtable<Integer, Double> zoneDistance = new Hashtable<Integer, Double>();

    /**
     * Times are in milliseconds, since getTime and getWaitTime divide them by 1000 for seconds.
     */
    private boolean running = false;
    private long startTime = 0L;
    private long finishTime = 0L;
    /**
     * The last time advance counted; time before it is never counted twice.
     */
    private long lastTime = 0L;
    private Location startPoint = null;
    private Location lastFix = null;
    /**
     * -1 while the start sector is unknown or no sector areas exist; getMinimal uses it to choose
     * the sector groups of the start.
     */
    private int startSector = -1;
    private int fixCount = 0;
    /** km/h of the last fix. */
    private double speed = 0;
    /**
     * False until the car first reaches the wait speed; until then all elapsed time counts as
     * wait.
     */
    private boolean moved = false;
    /**
     * The wait before the car first moved.
     */
    private long waitTime = 0L;
    /**
     * The whole time below the idle speed after moving, charged or not; getWaitTime reports it.
     */
    private long idleTime = 0L;
    /**
     * The chargeable part of the stops already closed, after each stop's free interval.
     */
    private long idleCharged = 0L;
    /**
     * The length of the stop still open.
     */
    private long stopTime = 0L;
    /**
     * The time above the idle speed since the open stop; the stop closes once this reaches the
     * idle over-speed interval.
     */
    private long overSpeedTime = 0L;

    private double cost = 0;
    private double distance = 0;
    private double distanceCountry = 0;
    private double waitCost = 0;
    /**
     * The rounded fare that the selected markups add.
     */
    private double addCost = 0;
    private double discountAmount = 0;
    private double driverCompensationAmount = 0;
    private double accumulativeAmount = 0;
    /**
     * The minimal amount found by the last fare, -1 for none; getDiscount reads it to keep a
     * discount from going below the minimal.
     */
    private double minimalAmount = -1;
    /**
     * The per-km city rate with the car type and the markups, kept for display.
     */
    private double cityTariff = 0;
    /**
     * Rebuilt from the order on each compute, plus the bonus-trip-used bit when that plan gave a
     * discount.
     */
    private int additionalParameters = 0;

    /**
     * Forgets the run and takes the tariff and order of the next one.
     */
    public synchronized void reset(Preferences.Taximeter tariff, OrderData orderData) {
        // setTariff matches the previous car type and markups again, but both are cleared right
        // after, so nothing selected outlives the reset.
        setTariff(tariff, orderData);
        carType = null;
        markups.removeAllElements();
        zoneDistance.clear();
        running = false;
        startTime = finishTime = lastTime = 0L;
        startPoint = lastFix = null;
        startSector = -1;
        fixCount = 0;
        speed = 0;
        moved = false;
        waitTime = idleTime = idleCharged = stopTime = overSpeedTime = 0L;
        cost = distance = distanceCountry = waitCost = addCost = 0;
        discountAmount = driverCompensationAmount = accumulativeAmount = 0;
        minimalAmount = -1;
        cityTariff = 0;
        // Taken from the order until the first compute rebuilds it.
        additionalParameters = (orderData == null) ? 0 : orderData.getAdditionalParameters();
    }

    /**
     * The tariff changed (server settings, order update); the run keeps its distance and times.
     * The tariff's lists may have been read anew, so the car type is found again by its id and
     * the markups by their mask and name.
     */
    public synchronized void setTariff(Preferences.Taximeter tariff, OrderData orderData) {
        this.tariff = (tariff == null) ? new Preferences.Taximeter() : tariff;
        this.orderData = orderData;
        // The previous car type is matched by id in the new list; the last match wins, and without
        // a match none stays selected.
        Preferences.Taximeter.CarTypeItem selectedCarType = carType;
        carType = null;
        Vector<Preferences.Taximeter.CarTypeItem> carTypes = this.tariff.getCarTypeList();
        if ((selectedCarType != null) && (carTypes != null)) {
            for (Preferences.Taximeter.CarTypeItem item : carTypes) {
                if (item.getId() == selectedCarType.getId()) carType = item;
            }
        }
        // A copy, because markups is emptied before the matching loop reads the old selection.
        Vector<Preferences.Taximeter.MarkupItem> selectedMarkups = new Vector<Preferences.Taximeter.MarkupItem>(markups);
        markups.removeAllElements();
        Vector<Preferences.Taximeter.MarkupItem> list = this.tariff.getMarkupList();
        if (list != null) {
            for (Preferences.Taximeter.MarkupItem item : list) {
                for (Preferences.Taximeter.MarkupItem selected : selectedMarkups) {
                    // A markup stays selected when an item of the new list has the same mask and
                    // name; each item is added once, in the new list's order, and a markup missing
                    // from the list is dropped.
                    if ((item.getMask() == selected.getMask()) && (Comparator.compare(item.getName(), selected.getName()) == Comparator.RESULT_EQUAL) && !markups.contains(item)) markups.addElement(item);
                }
            }
        }
    }

    public synchronized Preferences.Taximeter getTariff() {
        return tariff;
    }

    public synchronized Preferences.Taximeter.CarTypeItem getCarType() {
        return carType;
    }

    /**
     * compute is not called here, so the totals change with the next fix, time update or stop.
     */
    public synchronized void setCarType(Preferences.Taximeter.CarTypeItem carType) {
        this.carType = carType;
    }

    public synchronized boolean isMarkupSelected(Preferences.Taximeter.MarkupItem markup) {
        return markups.contains(markup);
    }

    public synchronized void setMarkupSelected(Preferences.Taximeter.MarkupItem markup, boolean selected) {
        // Removing first prevents duplicates; a null markup is only removed.
        markups.removeElement(markup);
        if (selected && (markup != null)) markups.addElement(markup);
    }

    /**
     * Starts metering at time with the car at location (null or invalid: unknown until the first
     * fix).
     */
    public synchronized void start(long time, Location location) {
        running = true;
        startTime = lastTime = time;
        // Without a charged wait the car counts as moving from the start.
        moved = !(tariff.isWaitEnabled() && (tariff.getWaitSpeed() > 0));
        // Without a valid location the start point stays null, and addFix takes the first valid
        // fix as the start.
        if ((location != null) && location.isValid()) {
            startPoint = new Location(location);
            lastFix = new Location(location);
            // The start sector chooses the sector groups that give the minimal.
            startSector = sectorOf(location);
        }
        // Computing at once gives a fare from the start, for example the minimal amount of
        // MINIMAL_TYPE_START.
        compute(time);
    }

    /**
     * A location fix at its time stamp: the distance from the previous fix counts in the sector
     * of this fix.
     */
    public synchronized void addFix(Location fix) {
        // Fixes before start, after stop, and null or invalid ones are ignored.
        if (!running || (fix == null) || !fix.isValid()) return;
        long time = fix.getTimeStamp();
        double meters = 0;
        if (lastFix != null) {
            // A distance that is not a number counts as 0 m.
            float d = lastFix.distanceTo(fix);
            if (!Float.isNaN(d)) meters = d;
        } else {
            // The first fix of a run started without a location becomes the start and adds no
            // distance.
            startPoint = new Location(fix);
            startSector = sectorOf(fix);
        }
        // The time up to this fix goes by the segment's speed, the time after it by the fix's.
        long dt = time - lastTime;
        if (dt > 0) {
            // Meters per millisecond times 3600 is km/h: 100 m over 10000 ms gives 36 km/h.
            speed = meters / dt * 3600;
            // Reaching the wait speed on the segment ends the wait before advance counts the
            // segment's time.
            if (speed >= tariff.getWaitSpeed()) moved = true;
        }
        // The segment's time is counted with the segment's speed, before that speed is replaced by
        // the fix's own velocity.
        advance(time);
        float velocity = fix.getVelocity();
        // The velocity is read as m/s and turned into km/h: 10 m/s gives 36 km/h; a missing or
        // negative velocity keeps the segment speed.
        if (!Float.isNaN(velocity) && (velocity >= 0)) speed = velocity * 3.6;
        if (speed >= tariff.getWaitSpeed()) moved = true;
        // The segment is booked under the sector of this fix: 250 m adds 0.25 km to that sector's
        // total.
        if (meters > 0) {
            Integer sector = Integer.valueOf(sectorOf(fix));
            Double km = zoneDistance.get(sector);
            zoneDistance.put(sector, Double.valueOf(((km == null) ? 0 : km.doubleValue()) + meters / 1000));
        }
        // A copy, so later changes to the caller's object do not move the previous point.
        lastFix = new Location(fix);
        // Counts only fixes accepted while running.
        fixCount++;
        compute(time);
    }

    /**
     * Time passes without a fix: the car keeps the last speed.
     */
    public synchronized void updateTime(long time) {
        if (running) compute(time);
    }

    /**
     * Ends metering at time; the totals are final.
     */
    public synchronized void stop(long time) {
        // A second stop changes nothing.
        if (!running) return;
        compute(time);
        // running is cleared after the last compute, so that compute still advances the time to
        // the stop.
        running = false;
        // The finish is never earlier than the last time counted.
        finishTime = Math.max(time, lastTime);
    }

    /**
     * Adds the time up to time to the wait or to the idle stops, by the speed held.
     */
    private void advance(long time) {
        // A time equal to or before the last one counted adds nothing, so fixes out of order do
        // not count time twice.
        if (time <= lastTime) return;
        long dt = time - lastTime;
        lastTime = time;
        // Until the car first moves, all time is wait and none of it is idle.
        if (!moved) {
            waitTime += dt;
            return;
        }
        double idleSpeed = tariff.getIdleSpeed();
        // Without a positive idle speed no idle time is metered.
        if (idleSpeed <= 0) return;
        // Below the idle speed the stop grows, and any time above the speed counted so far is
        // forgotten, so a short burst does not end the stop.
        if (speed < idleSpeed) {
            idleTime += dt;
            stopTime += dt;
            overSpeedTime = 0;
        } else if (stopTime > 0) {
            overSpeedTime += dt;
            if (overSpeedTime >= tariff.getIdleOverSpeedInterval() * 1000) {
                // Only the part past the free interval is charged: a 150 s stop with a 60 s free
                // interval adds 90000 ms.
                idleCharged += Math.max(0, stopTime - tariff.getIdleFreeInterval() * 1000);
                stopTime = 0;
                overSpeedTime = 0;
            }
        }
    }

    /**
     * The sector holding location: -1 while no sector areas are known, 0 outside every one.
     */
    private static int sectorOf(Location location) {
        // -1 also when the sector list does not exist.
        SectorDataList list = SectorDataList.getInstance(false);
        if (list == null) return -1;
        boolean hasAreas = false;
        Enumeration<SectorData> e = list.elements();
        // The loop ends at the first sector that has area points.
        while ((e != null) && e.hasMoreElements() && !hasAreas) {
            SectorData sector = e.nextElement();
            hasAreas = (sector != null) && (sector.getPointVector() != null) && !sector.getPointVector().isEmpty();
        }
        if (!hasAreas) return -1;
        SectorData sector = list.getDataByLocation(location);
        // With areas known, a fix outside every area is 0, and that is the value isCountry tests.
        return (sector == null) ? 0 : sector.getId();
    }

    private boolean isCountry(int sectorId) {
        // -1 (no areas known) is never country, and neither is any distance of an in-city order.
        return (sectorId == 0) && ((getOrderParameters() & OrderData.PARAMETER_INCITY) == 0);
    }

    private boolean isRoundTrip() {
        return (getOrderParameters() & OrderData.PARAMETER_ROUNDTRIP) != 0;
    }

    private int getOrderParameters() {
        return (orderData == null) ? 0 : orderData.getParameters();
    }

    private Preferences.Taximeter getOrderTariff() {
        return (orderData == null) ? null : orderData.getTaximeter();
    }

    private boolean isGroupEligible(Preferences.Taximeter.SectorGroupItem group, int sectorId) {
        if (group == null) return false;
        // Country distance uses the groups eligible for the null sector.
        if (isCountry(sectorId)) return group.isSectorEligible(0, true, true);
        // In a sector, groups apply only when automatic sector groups are enabled; sector -1 gets
        // no group.
        return (sectorId > 0) && tariff.getAutomaticSectorGroupEnabled() && group.isSectorEligible(sectorId, true, false);
    }

    /**
     * Applies a replacing value (if not negative), an add, a coefficient, a cost add and a cost
     * coefficient.
     */
    private static void apply(Preferences.Taximeter t, double value, double add, double coefficient, double costAdd, double costCoefficient) {
        // A negative value keeps the base; the add and coefficient modes are always passed on to
        // updateTariff.
        if (value >= 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_SIMPLE, value);
        t.updateTariff(Preferences.Taximeter.TARIFF_MODE_ADD, add);
        t.updateTariff(Preferences.Taximeter.TARIFF_MODE_COEFFICIENT, coefficient);
        t.updateTariff(Preferences.Taximeter.TARIFF_MODE_COST_ADD, costAdd);
        t.updateTariff(Preferences.Taximeter.TARIFF_MODE_COST_COEFFICIENT, costCoefficient);
    }

    /**
     * A minimal net value by its item bits: bit replaces, bit*2 adds money, bit*4 is a percent.
     */
    private static void applyNet(Preferences.Taximeter t, int parameters, int bit, double value) {
        // With bit as the replacing bit, bit << 1 is its money add and bit << 2 its percent.
        if ((parameters & bit) != 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_SIMPLE, value);
        if ((parameters & (bit << 1)) != 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_ADD, value);
        // A percent becomes a coefficient: 110 gives 1.1.
        if ((parameters & (bit << 2)) != 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_COEFFICIENT, value / 100);
    }

    /**
     * The minimal net item for a route of km, or null.
     */
    private Preferences.Taximeter.MinimalNetItem getNetItem(double km) {
        Vector<Preferences.Taximeter.MinimalNetItem> net = tariff.getMinimalNet();
        // No item while the minimal net is inactive or missing.
        if (!tariff.isMinimalNetActive() || (net == null)) return null;
        Preferences.Taximeter.MinimalNetItem found = null;
        for (Preferences.Taximeter.MinimalNetItem item : net) {
            // The item with the smallest distance that is not below the route: with items of 5, 10
            // and 20 km and a route of 7.3 km the 10 km item is chosen; a route longer than every
            // item gets none.
            if ((item != null) && (item.getDistance() >= km) && ((found == null) || (item.getDistance() < found.getDistance()))) found = item;
        }
        return found;
    }

    /**
     * The city tariff in the default values of a Taximeter: base, add, coefficient, cost add, cost
     * coefficient.
     */
    private Preferences.Taximeter getCityTariff(boolean withMarkups) {
        Preferences.Taximeter t = new Preferences.Taximeter();
        // Layers in this order: the tariff's base, then the car type, then the order's defaults,
        // each able to replace the base and add its adds and coefficients.
        if (tariff.getTariff() >= 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_SIMPLE, tariff.getTariff());
        if (carType != null) apply(t, carType.getTariff(), carType.getTariffAdd(), carType.getTariffCoefficient(), carType.getCostAdd(), carType.getCostCoefficient());
        Preferences.Taximeter o = getOrderTariff();
        if (o != null) apply(t, o.getDefaultTariff(), o.getDefaultTariffAdd(), o.getDefaultTariffCoefficient(), o.getDefaultCostAdd(), o.getDefaultCostCoefficient());
        // Without markups the fare serves only to find the markups' share, addCost.
        if (withMarkups) {
            for (Preferences.Taximeter.MarkupItem markup : markups) t.updateTariff(markup.getMode(), markup.getAmount());
        }
        return t;
    }

    /**
     * What the sector adds to the city tariff; groups whose cost part already counted (ids in
     * costGroups) add only their tariff part.
     */
    private Preferences.Taximeter getZoneTariff(int sectorId, Preferences.Taximeter.MinimalNetItem netItem, Set<Integer> costGroups) {
        // The values here come on top of the city tariff in getPerKm and getFare.
        Preferences.Taximeter z = new Preferences.Taximeter();
        boolean roundTrip = isRoundTrip();
        // The country part: the order's country defaults, their round-trip variant for round
        // trips, then the car type's country value and the round-trip values.
        if (isCountry(sectorId)) {
            Preferences.Taximeter o = getOrderTariff();
            if (o != null) {
                if (roundTrip) apply(z, o.getDefaultCountryRoundTripTariff(), o.getDefaultCountryRoundTripTariffAdd(), o.getDefaultCountryRoundTripTariffCoefficient(), o.getDefaultCountryRoundTripCostAdd(), o.getDefaultCountryRoundTripCostCoefficient());
                else apply(z, o.getDefaultCountryTariff(), o.getDefaultCountryTariffAdd(), o.getDefaultCountryTariffCoefficient(), o.getDefaultCountryCostAdd(), o.getDefaultCountryCostCoefficient());
            }
            // A negative car type country value means the car type sets nothing for country
            // distance.
            if ((carType != null) && (carType.getCountryValue() >= 0)) z.updateTariff(carType.getCountryMode(), carType.getCountryValue());
            if (roundTrip) {
                if (tariff.getCountryRoundTripValue() >= 0) z.updateTariff(tariff.getCountryRoundTripMode(), tariff.getCountryRoundTripValue());
                if ((carType != null) && (carType.getCountryRoundTripValue() >= 0)) z.updateTariff(carType.getCountryRoundTripMode(), carType.getCountryRoundTripValue());
            }
            // The net item changes the route's tariffs only with PARAMETER_NET_FULLROUTE.
            if ((netItem != null) && ((tariff.getParameters() & Preferences.Taximeter.PARAMETER_NET_FULLROUTE) != 0)) {
                if (roundTrip) applyNet(z, netItem.getParameters(), Preferences.Taximeter.MinimalNetItem.PARAMETER_COUNTRYROUNDTRIPTARIFF, netItem.getCountryRoundTripTariff());
                else applyNet(z, netItem.getParameters(), Preferences.Taximeter.MinimalNetItem.PARAMETER_COUNTRYTARIFF, netItem.getCountryTariff());
            }
        } else if ((netItem != null) && ((tariff.getParameters() & Preferences.Taximeter.PARAMETER_NET_FULLROUTE) != 0)) {
            // In a sector (or -1) the net item changes the city tariff.
            applyNet(z, netItem.getParameters(), Preferences.Taximeter.MinimalNetItem.PARAMETER_TARIFF, netItem.getTariff());
        }
        // Cost-mode groups go through costGroups, which is shared over one fare, so their cost add
        // or coefficient counts once even when the route passes several eligible sectors;
        // tariff-mode groups count in every sector.
        Vector<Preferences.Taximeter.SectorGroupItem> groups = tariff.getSectorGroupVector();
        if (groups != null) {
            for (Preferences.Taximeter.SectorGroupItem group : groups) {
                if (!isGroupEligible(group, sectorId)) continue;
                int mode = group.getMode();
                boolean isCostMode = (mode == Preferences.Taximeter.TARIFF_MODE_COST_ADD) || (mode == Preferences.Taximeter.TARIFF_MODE_COST_COEFFICIENT);
                if (!isCostMode || costGroups.add(Integer.valueOf(group.getId()))) z.updateTariff(mode, group.getAmount());
            }
        }
        return z;
    }

    /**
     * The minimal amount (-1: none) for a route of km; sets minimal[1] to the minimal distance and
     * minimal[2] to the minimal type.
     */
    private double[] getMinimal(double km) {
        // Amount, distance and type are layered like the tariff: tariff, car type, order defaults,
        // start-sector groups, minimal net.
        double amount = tariff.getMinimalAmount();
        double minimalDistance = tariff.getMinimalDistance();
        int type = tariff.getMinimalType();
        if (carType != null) {
            if (carType.getMinimalAmount() >= 0) amount = carType.getMinimalAmount();
            // A car type's add and coefficient apply only when some amount exists, so a missing
            // minimal stays -1.
            if (amount >= 0) amount = (amount + carType.getMinimalAmountAdd()) * carType.getMinimalAmountCoefficient();
            if (carType.getMinimalDistance() >= 0) minimalDistance = carType.getMinimalDistance();
            // A type of 0 or less keeps the type before it.
            if (carType.getMinimalType() > 0) type = carType.getMinimalType();
        }
        Preferences.Taximeter o = getOrderTariff();
        if (o != null) {
            if (o.getDefaultMinimalAmount() >= 0) amount = o.getDefaultMinimalAmount();
            if (amount >= 0) amount = (amount + o.getDefaultMinimalAmountAdd()) * o.getDefaultMinimalAmountCoefficient();
            if (o.getDefaultMinimalDistance() >= 0) minimalDistance = o.getDefaultMinimalDistance();
            if (o.getDefaultMinimalType() > 0) type = o.getDefaultMinimalType();
        }
        Vector<Preferences.Taximeter.SectorGroupItem> groups = tariff.getSectorGroupVector();
        if (groups != null) {
            for (Preferences.Taximeter.SectorGroupItem group : groups) {
                // Groups are chosen by the start sector, so where the run began decides their
                // minimal.
                if (!isGroupEligible(group, startSector)) continue;
                if (group.getMinimalOrderCost() >= 0) amount = group.getMinimalOrderCost();
                if (group.getMinimalDistance() > 0) minimalDistance = group.getMinimalDistance();
            }
        }
        Preferences.Taximeter.MinimalNetItem netItem = getNetItem(km);
        if (netItem != null) {
            Preferences.Taximeter t = new Preferences.Taximeter();
            // The amount is placed as the base of an empty Taximeter so the net item can replace,
            // add to or scale it.
            if (amount >= 0) t.updateTariff(Preferences.Taximeter.TARIFF_MODE_SIMPLE, amount);
            applyNet(t, netItem.getParameters(), Preferences.Taximeter.MinimalNetItem.PARAMETER_MINIMAL, netItem.getMinimal());
            // A money add of 20 on an amount of 100 gives 120; a percent of 110 gives 110.
            if (t.getDefaultTariff() >= 0) amount = (t.getDefaultTariff() + t.getDefaultTariffAdd()) * t.getDefaultTariffCoefficient();
        }
        // Returned as doubles; getFare casts the type back to int.
        return new double[] { amount, minimalDistance, type };
    }

    /**
     * The wait amount per minute (-1: none).
     */
    private double getWaitAmount() {
        // Layered like the minimal: tariff, then car type, then the order's defaults.
        double amount = tariff.getWaitAmount();
        if (carType != null) {
            if (carType.getWaitAmount() >= 0) amount = carType.getWaitAmount();
            // Adds and coefficients apply only to an amount that exists, so -1 stays -1.
            if (amount >= 0) amount = (amount + carType.getWaitAmountAdd()) * carType.getWaitAmountCoefficient();
        }
        Preferences.Taximeter o = getOrderTariff();
        if (o != null) {
            if (o.getDefaultWaitAmount() >= 0) amount = o.getDefaultWaitAmount();
            if (amount >= 0) amount = (amount + o.getDefaultWaitAmountAdd()) * o.getDefaultWaitAmountCoefficient();
        }
        return amount;
    }

    /**
     * The per-km tariff of a sector: its own base or the city's, with both adds and coefficients.
     */
    private static double getPerKm(Preferences.Taximeter city, Preferences.Taximeter zone) {
        // A zone base, such as a country tariff, replaces the city base; a missing city base
        // counts as 0.
        double base = (zone.getDefaultTariff() >= 0) ? zone.getDefaultTariff() : Math.max(city.getDefaultTariff(), 0);
        // Both adds are summed and both coefficients multiplied: (20 + 2 + 3) * 1.1 * 1.5 = 41.25
        // per km; a negative result counts as 0.
        return Math.max(0, (base + city.getDefaultTariffAdd() + zone.getDefaultTariffAdd()) * city.getDefaultTariffCoefficient() * zone.getDefaultTariffCoefficient());
    }

    /**
     * The fare before rounding and discounts.
     */
    private double getFare(boolean withMarkups) {
        double km = 0;
        // Every sector counts toward the route, -1 included.
        for (Double d : zoneDistance.values()) km += d.doubleValue();
        Preferences.Taximeter.MinimalNetItem netItem = getNetItem(km);
        Preferences.Taximeter city = getCityTariff(withMarkups);
        double costAdd = city.getDefaultCostAdd();
        double costCoefficient = city.getDefaultCostCoefficient();
        double distanceCost = 0;
        // The displayed city rate uses sector -1, so only the net item's city change applies to it
        // and no sector group does.
        if (withMarkups) cityTariff = getPerKm(city, getZoneTariff(-1, netItem, new HashSet<Integer>()));
        // One set for the whole fare, so each cost-mode group counts once.
        Set<Integer> costGroups = new HashSet<Integer>();
        for (Enumeration<Integer> e = zoneDistance.keys(); e.hasMoreElements();) {
            Integer sector = e.nextElement();
            Preferences.Taximeter z = getZoneTariff(sector.intValue(), netItem, costGroups);
            // Each sector's km are priced at that sector's own rate.
            distanceCost += getPerKm(city, z) * zoneDistance.get(sector).doubleValue();
            // Sector cost adds are summed and cost coefficients multiplied on top of the city
            // ones.
            costAdd += z.getDefaultCostAdd();
            costCoefficient *= z.getDefaultCostCoefficient();
        }
        double[] minimal = getMinimal(km);
        // A minimal of type start needs a minimal amount; without one the fare is only metered.
        boolean isMinimalStart = (minimal[0] >= 0) && ((int) minimal[2] == Preferences.Taximeter.MINIMAL_TYPE_START);
        // The minimal distance is taken off in proportion from all sectors: with 10 km and a
        // minimal distance of 3 km, each sector's cost is scaled by 0.7.
        if (isMinimalStart && (minimal[1] > 0) && (km > 0)) distanceCost *= Math.max(0, km - minimal[1]) / km;
        // Wait and idle cost and the cost adds are inside the cost coefficients, so a coefficient
        // of 1.2 raises them as well.
        double metered = (distanceCost + computeWaitCost() + costAdd) * costCoefficient;
        // Only the full fare sets minimalAmount; the fare without markups leaves it alone.
        if (withMarkups) minimalAmount = minimal[0];
        if (minimal[0] < 0) return metered;
        // With a minimal of 50 and 40 metered, type start gives 90 and the other type gives 50.
        return isMinimalStart ? minimal[0] + metered : Math.max(minimal[0], metered);
    }

    private double computeWaitCost() {
        double result = 0;
        double amount = getWaitAmount();
        // The wait is charged only when enabled and positive: 5 minutes of wait, 120 s free and 2
        // per minute give 3 * 2 = 6.
        if (tariff.isWaitEnabled() && (amount > 0)) result += Math.max(0, waitTime - tariff.getWaitFreeInterval() * 1000) / 60000.0 * amount;
        // The open stop counts its part past the free interval, so a stop still running is charged
        // before it closes.
        long idle = idleCharged + Math.max(0, stopTime - tariff.getIdleFreeInterval() * 1000);
        if (tariff.getIdleAmount() > 0) result += idle / 60000.0 * tariff.getIdleAmount();
        return result;
    }

    /**
     * Money by the server's rounding.
     */
    public static double round(double value) {
        Preferences preferences = Preferences.getInstance();
        // Without preferences, two digits are used.
        if (preferences == null) return Utilities.mathDoubleRound(value, (byte) 2);
        return Utilities.mathDoubleRound(value, preferences.getRoundingDigit(), preferences.getRoundingMode(), preferences.getRoundingDenominator());
    }

    /**
     * The discount of one plan on amount.
     */
    private double getDiscount(Preferences.Taximeter.ClientDiscount plan, double amount) {
        // A money value is taken as it is; otherwise it is a percent of amount: 10 on 200 gives
        // 20.
        double value = ((plan.getValueParameters() & Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_VALUE_PARAMETER_MONEY) != 0) ? plan.getDiscountValue() : amount * plan.getDiscountValue() / 100;
        if (plan.getDiscountMaximumAmount() >= 0) value = Math.min(value, plan.getDiscountMaximumAmount());
        // Without the minimal parameter the discount may not take the fare below the minimal: a
        // fare of 200 and a minimal of 190 limit it to 10.
        if (((plan.getParameters() & Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_PARAMETER_MINIMAL) == 0) && (minimalAmount >= 0)) value = Math.min(value, amount - minimalAmount);
        // Kept between 0 and amount.
        return Math.max(0, Math.min(value, amount));
    }

    /**
     * The driver's compensation for discount given by plan.
     */
    private static double getDriverCompensation(Preferences.Taximeter.ClientDiscount plan, double discount) {
        // Nothing without a discount or without the compensation parameter.
        if ((discount <= 0) || ((plan.getParameters() & Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_PARAMETER_DRIVER_COMPENSATION) == 0)) return 0;
        // A percent of the discount: 50 on a discount of 10 gives 5.
        double value = ((plan.getParameters() & Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_PARAMETER_DRIVER_COMPENSATION_MONEY) != 0) ? plan.getDriverCompensationValue() : discount * plan.getDriverCompensationValue() / 100;
        if (plan.getDriverCompensationMaximumAmount() >= 0) value = Math.min(value, plan.getDriverCompensationMaximumAmount());
        return Math.max(0, value);
    }

    /**
     * Works the totals out up to time.
     */
    private void compute(long time) {
        // Time is advanced only while running; after stop the totals are worked out again without
        // moving the clock.
        if (running) advance(time);
        // The full fare runs first because it sets minimalAmount, which getDiscount reads below.
        double fare = getFare(true);
        cost = round(fare);
        // The markups' share is the difference of two rounded fares, so it matches the rounded
        // cost.
        addCost = cost - round(getFare(false));
        // Wait cost is rounded on its own and is not taken from cost.
        waitCost = round(computeWaitCost());
        distance = 0;
        distanceCountry = 0;
        for (Enumeration<Integer> e = zoneDistance.keys(); e.hasMoreElements();) {
            Integer sector = e.nextElement();
            double km = zoneDistance.get(sector).doubleValue();
            distance += km;
            if (isCountry(sector.intValue())) distanceCountry += km;
        }
        // km to two digits for display; the fare above used the unrounded km.
        distance = Utilities.mathDoubleRound(distance, (byte) 2, (byte) 0, (byte) -1);
        distanceCountry = Utilities.mathDoubleRound(distanceCountry, (byte) 2, (byte) 0, (byte) -1);

        double discount = 0;
        double compensation = 0;
        double accumulative = 0;
        // Rebuilt each time, so the bonus-trip-used bit reflects only the current fare.
        additionalParameters = (orderData == null) ? 0 : orderData.getAdditionalParameters();
        Preferences.Taximeter o = getOrderTariff();
        // An order that declines discount plans gets no discount, compensation or accumulative
        // amount.
        if ((o != null) && ((getOrderParameters() & OrderData.PARAMETER_CLIENT_DISCOUNT_PLAN_DECLINE) == 0)) {
            Preferences.Taximeter.ClientDiscountPlanBase base = o.getDefaultClientDiscountPlanBase();
            // The base plan in accumulative or bonus-trip mode gives nothing here.
            if ((base != null) && (base.getMode() != Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_MODE_ACCUMULATIVE) && (base.getMode() != Preferences.Taximeter.CLIENT_DISCOUNT_PLAN_MODE_BONUS_TRIP)) {
                // Each plan works on what is left after the ones before: on 200, a 10% base plan
                // gives 20, and a 5% custom plan then gives 9 of the 180 left.
                double d = getDiscount(base, cost - discount);
                discount += d;
                compensation += getDriverCompensation(base, d);
            }
            Vector<Preferences.Taximeter.ClientDiscountCustom> custom = o.getDefaultClientDiscountCustomVector();
            if (custom != null) {
                for (Preferences.Taximeter.ClientDiscountCustom plan : custom) {
                    double d = getDiscount(plan, cost - discount);
                    discount += d;
                    compensation += getDriverCompensation(plan, d);
                }
            }
            Preferences.Taximeter.ClientDiscountPlanBonusTrip bonusTrip = o.getDefaultClientDiscountPlanBonusTrip();
            if ((bonusTrip != null) && ((additionalParameters & OrderData.ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_BONUS_TRIP_USE) != 0)) {
                double d = getDiscount(bonusTrip, cost - discount);
                discount += d;
                compensation += getDriverCompensation(bonusTrip, d);
                // The used bit is set only when the bonus trip actually gave a discount.
                if (d > 0) additionalParameters |= OrderData.ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_BONUS_TRIP_USED;
            }
            // Rounded once for all plans, before the accumulative amount is worked out from it.
            discount = round(discount);
            Preferences.Taximeter.ClientDiscountPlanAccumulative plan = o.getDefaultClientDiscountPlanAccumulative();
            // The accumulative balance pays only when the order asks for it.
            if ((plan != null) && ((additionalParameters & OrderData.ADDITIONAL_PARAMETER_CLIENT_DISCOUNT_ACCUMULATIVE_USE) != 0)) {
                accumulative = Math.min(plan.getBalance(), cost - discount);
                if (plan.getDiscountMaximumAmount() >= 0) accumulative = Math.min(accumulative, plan.getDiscountMaximumAmount());
                // The order's maximum limits only when positive, unlike the plan's maximum, which
                // also limits at 0.
                if (orderData.getClientDiscountAccumulativeMaximumAmount() > 0) accumulative = Math.min(accumulative, orderData.getClientDiscountAccumulativeMaximumAmount());
                // Never negative, and rounded like the other amounts.
                accumulative = round(Math.max(0, accumulative));
            }
        }
        // discountAmount was rounded above; the compensation is rounded here.
        discountAmount = discount;
        driverCompensationAmount = round(compensation);
        accumulativeAmount = accumulative;
    }

    public synchronized boolean isRunning() { return running; }
    public synchronized long getStartTime() { return startTime; }
    public synchronized long getFinishTime() { return finishTime; }
    public synchronized Location getStartPoint() { return startPoint; }
    /** The last fix; after stop, the finish point. */
    public synchronized Location getLastFix() { return lastFix; }
    public synchronized double getCost() { return cost; }
    /** km, to 0.01. */
    public synchronized double getDistance() { return distance; }
    public synchronized double getDistanceCountry() { return distanceCountry; }
    /** Seconds from the start to the last time. */
    public synchronized long getTime() { return (startTime == 0L) ? 0L : (lastTime - startTime) / 1000; }
    /** Seconds spent waiting and in idle stops. */
    public synchronized long getWaitTime() { return (waitTime + idleTime) / 1000; }
    public synchronized double getWaitCost() { return waitCost; }
    public synchronized double getAddCost() { return addCost; }
    public synchronized double getDiscountAmount() { return discountAmount; }
    public synchronized double getDriverCompensationAmount() { return driverCompensationAmount; }
    public synchronized double getAccumulativeAmount() { return accumulativeAmount; }
    public synchronized int getAdditionalParameters() { return additionalParameters; }
    public synchronized int getFixCount() { return fixCount; }
    /** The city per-km tariff with the selected car type and markups. */
    public synchronized double getCityTariff() { return cityTariff; }
    public synchronized double getMinimalAmount() { return minimalAmount; }

    /**
     * The order parameters: the order's own bits with the markup bits as selected.
     */
    public synchronized int getParameters() {
        // The order's own markup bits are not kept as they stand.
        int parameters = getOrderParameters();
        Vector<Preferences.Taximeter.MarkupItem> list = tariff.getMarkupList();
        if (list != null) {
            // Every mask in the tariff's markup list is first cleared from the order bits.
            for (Preferences.Taximeter.MarkupItem markup : list) parameters &= ~markup.getMask();
        }
        // Then the selected markups set theirs: with masks 4 and 8 listed and only 8 selected,
        // order bits 5 become 1 | 8 = 9.
        for (Preferences.Taximeter.MarkupItem markup : markups) parameters |= markup.getMask();
        return parameters;
    }
}
