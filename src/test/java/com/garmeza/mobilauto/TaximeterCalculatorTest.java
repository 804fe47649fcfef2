/*
 * Feeds TaximeterCalculator scripted fixes and times and checks its totals for tariffs, minimal
 * amounts, waiting and idle time, markups, car types, discounts and the country tariff. Every run
 * calls reset with a tariff and an optional order, then start, addFix and stop, or updateTime for
 * a running total. The drive helper packs that sequence for straight trips. setUp installs
 * Preferences first and makes a fresh 10-per-km tariff for each test.
 */
package com.garmeza.mobilauto;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fare rules of the taximeter: fixes north along a meridian and time go in, the totals come
 * out. Money is rounded to cents (rounding mode 0, 2 digits).
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterCalculatorTest {
    private static final long T0 = 1700000000000L;
    /**
     * Latitude degrees per kilometre at 50° north, measured with Location.distanceTo over 0.1°, so
     * that at() can place a fix a given number of km north of the start.
     */
    private double degreesPerKm;
    private Preferences.Taximeter tariff;

    @Before
    public void setUp() {
        Preferences preferences = new Preferences();
        preferences.setRoundingMode((byte) 0);
        preferences.setRoundingDigit((byte) 2);
        Preferences.setInstance(preferences);
        degreesPerKm = 0.1 / (new Location(50, 30).distanceTo(new Location(50.1, 30)) / 1000);
        tariff = new Preferences.Taximeter();
        tariff.setTariff(10);
    }

    @After
    public void tearDown() {
        // countryTariffOutsideTheSectors installs a city sector list; clearing it keeps that area
        // out of the other tests.
        SectorDataList.setInstance(null);
    }

    private Location at(double km, long seconds, double kmh) {
        Location location = new Location(50 + km * degreesPerKm, 30);
        location.setTimeStamp(T0 + seconds * 1000);
        location.setVelocity((float) (kmh / 3.6));
        return location;
    }

    /** An order as the server sends it: the children of its item. */
    private static OrderData order(String children) {
        OrderData order = new OrderData();
        // The item is child 0 of the item list of an f 56 message, with oe 7 placed before the
        // given children.
        assertTrue(order.parse(new Message("<data><f>56</f><e><i><oe>7</oe>" + children + "</i></e></data>").getItemListNode().getChild(0)));
        return order;
    }

    /** Drives from 0 to km at 40 km/h, one fix a km, after seconds of standing. */
    private TaximeterCalculator drive(OrderData order, double km, Preferences.Taximeter.CarTypeItem carType) {
        TaximeterCalculator calculator = new TaximeterCalculator();
        calculator.reset(tariff, order);
        calculator.setCarType(carType);
        calculator.start(T0, at(0, 0, 0));
        // One fix per km, 90 s apart, which matches 40 km/h. The last fix is cut to km, so 2 km
        // gives fixes at 1 km and 90 s and at 2 km and 180 s, then a stop at 180 s.
        for (int i = 1; i <= Math.ceil(km); i++) calculator.addFix(at(Math.min(i, km), i * 90, 40));
        calculator.stop(T0 + (long) Math.ceil(km) * 90000);
        return calculator;
    }

    @Test
    public void centsAreCutWithoutBinaryError() {
        // 1.15 must stay 1.15 and 0.29 must print as 0.29, with no drift from the binary form of
        // the doubles.
        assertEquals(1.15, Utilities.mathDoubleRound(1.15, (byte) 2), 0);
        assertEquals("0.29", Utilities.doubleToString(0.29, 2, false));
    }

    @Test
    public void tariffPerKmWithOrderAddAndCoefficientModes() {
        assertEquals(20, drive(null, 2, null).getCost(), 0.01);
        assertEquals(2, drive(null, 2, null).getDistance(), 0.01);
        // dta adds to the tariff per km, dtc (percent) multiplies it, dt replaces it.
        assertEquals(24, drive(order("<dta>2</dta>"), 2, null).getCost(), 0.01);
        // dtc 150 gives 10 × 1.5 = 15 a km, so 30 for 2 km; the line above is (10 + 2) × 2 = 24.
        assertEquals(30, drive(order("<dtc>150</dtc>"), 2, null).getCost(), 0.01);
        // Replace, then add, then multiply: (8 + 1) × 2 = 18 a km, so 36 for 2 km.
        assertEquals(36, drive(order("<dt>8</dt><dta>1</dta><dtc>200</dtc>"), 2, null).getCost(), 0.01);
        // dca adds to the cost, dcc multiplies it.
        assertEquals(25, drive(order("<dca>5</dca>"), 2, null).getCost(), 0.01);
        assertEquals(40, drive(order("<dcc>200</dcc>"), 2, null).getCost(), 0.01);
    }

    @Test
    public void minimalAmountByTypeDistanceAndNet() {
        // At the start: the minimal amount covers the minimal distance.
        tariff.setMinimalType(Preferences.Taximeter.MINIMAL_TYPE_START);
        tariff.setMinimalAmount(50);
        tariff.setMinimalDistance(2);
        // 1 km lies within the minimal 2 km, so it costs 50; 3 km costs 50 plus 10 for the third
        // km, 60.
        assertEquals(50, drive(null, 1, null).getCost(), 0.01);
        assertEquals(60, drive(null, 3, null).getCost(), 0.01);
        // For the whole trip: the fare is at least the minimal amount.
        tariff.setMinimalType(Preferences.Taximeter.MINIMAL_TYPE_ALL);
        // For the whole trip the minimal distance plays no part: 3 km costs 30, which is raised to
        // 50, and 8 km costs 80.
        assertEquals(50, drive(null, 3, null).getCost(), 0.01);
        assertEquals(80, drive(null, 8, null).getCost(), 0.01);
        // The order's minimal replaces the tariff's.
        assertEquals(70, drive(order("<dm>70</dm>"), 3, null).getCost(), 0.01);
        // Minimal net: routes up to 5 km cost at least 65.
        Preferences.Taximeter.MinimalNetItem item = new Preferences.Taximeter.MinimalNetItem();
        item.setDistance(5);
        item.setMinimal(65);
        item.setParameters(Preferences.Taximeter.MinimalNetItem.PARAMETER_MINIMAL);
        tariff.insureMinimalNet().addElement(item);
        tariff.setParameters(Preferences.Taximeter.PARAMETER_NET);
        // 4 km falls in the 5 km net step, so 40 is raised to 65; 6 km is past that step and costs
        // the plain 60.
        assertEquals(65, drive(null, 4, null).getCost(), 0.01);
        assertEquals(60, drive(null, 6, null).getCost(), 0.01);
    }

    @Test
    public void waitBelowWaitSpeedPastFreeIntervalAndIdleStops() {
        tariff.setWaitSpeed(5);
        tariff.setWaitFreeInterval(60);
        tariff.setWaitAmount(2);
        TaximeterCalculator calculator = new TaximeterCalculator();
        calculator.reset(tariff, null);
        calculator.start(T0, at(0, 0, 0));
        calculator.addFix(at(0, 120, 0));
        calculator.updateTime(T0 + 200000);
        // Within the free minute nothing is charged; past it, 2 a minute.
        assertEquals(200, calculator.getWaitTime());
        assertEquals((200 - 60) / 60.0 * 2, calculator.getWaitCost(), 0.01);
        calculator.addFix(at(0, 300, 0));
        calculator.addFix(at(1, 390, 40));
        calculator.stop(T0 + 390000);
        // Standing lasts until the fix at 300 s and the move to 1 km ends it, so waiting is 300 s.
        // It costs (300 − 60) / 60 × 2 = 8, and with 10 for the km the trip makes 18.
        assertEquals(300, calculator.getWaitTime());
        assertEquals(8, calculator.getWaitCost(), 0.01);
        assertEquals(18, calculator.getCost(), 0.01);
        assertEquals(390, calculator.getTime());

        // Idle: a stop after moving costs 1 a minute past its free minute; the car never waits.
        tariff.setWaitSpeed(0);
        tariff.setIdleSpeed(5);
        tariff.setIdleFreeInterval(60);
        tariff.setIdleAmount(1);
        calculator.reset(tariff, null);
        calculator.start(T0, at(0, 0, 0));
        calculator.addFix(at(1, 90, 40));
        calculator.addFix(at(1, 100, 0));
        calculator.addFix(at(1, 340, 0));
        calculator.addFix(at(2, 430, 40));
        calculator.stop(T0 + 430000);
        // Idle runs from the moving fix at 90 s to the last standing one at 340 s, 250 s in all,
        // and is reported as wait time. The cost is 2 km at 10 plus (250 − 60) / 60 ≈ 3.17.
        assertEquals(250, calculator.getWaitTime());
        assertEquals(20 + (250 - 60) / 60.0, calculator.getCost(), 0.01);
    }

    @Test
    public void markupsAndCarType() {
        Preferences.Taximeter.MarkupItem baggage = new Preferences.Taximeter.MarkupItem();
        baggage.setMask(OrderData.PARAMETER_BAGGAGE);
        baggage.setMode(Preferences.Taximeter.TARIFF_MODE_ADD);
        baggage.setAmount(2);
        Preferences.Taximeter.MarkupItem animal = new Preferences.Taximeter.MarkupItem();
        animal.setMask(OrderData.PARAMETER_ANIMAL);
        animal.setMode(Preferences.Taximeter.TARIFF_MODE_COST_ADD);
        animal.setAmount(30);
        tariff.insureMarkupList().addElement(baggage);
        tariff.insureMarkupList().addElement(animal);
        TaximeterCalculator calculator = new TaximeterCalculator();
        calculator.reset(tariff, order("<oj>1</oj>"));
        calculator.setMarkupSelected(baggage, true);
        calculator.setMarkupSelected(animal, true);
        calculator.start(T0, at(0, 0, 0));
        calculator.addFix(at(2, 180, 40));
        calculator.stop(T0 + 180000);
        // Baggage adds 2 to the per-km tariff and animal adds 30 to the cost: (10 + 2) × 2 + 30 =
        // 54.
        assertEquals((10 + 2) * 2 + 30, calculator.getCost(), 0.01);
        // The added cost holds only the markups' share: 2 × 2 + 30 = 34.
        assertEquals(2 * 2 + 30, calculator.getAddCost(), 0.01);
        // The order's oj of 1 stays set next to the masks of the selected markups.
        assertEquals(1 | OrderData.PARAMETER_BAGGAGE | OrderData.PARAMETER_ANIMAL, calculator.getParameters());

        // A car type replaces the tariff, adds to and multiplies it; its minimal applies.
        Preferences.Taximeter.CarTypeItem comfort = new Preferences.Taximeter.CarTypeItem();
        comfort.setId(3);
        comfort.setTariff(12);
        // Tariff 12 with coefficient 150 gives 18 a km, so 36 for 2 km.
        comfort.setTariffCoefficient("150");
        assertEquals(36, drive(null, 2, comfort).getCost(), 0.01);
        comfort.setMinimalAmount(70);
        comfort.setMinimalType(Preferences.Taximeter.MINIMAL_TYPE_ALL);
        assertEquals(70, drive(null, 2, comfort).getCost(), 0.01);
    }

    @Test
    public void clientDiscountPlans() {
        // 10 % up to 3, half of it back to the driver; the client's balance pays up to 5.
        String plan = "<dtxo><cdp><e><base><p>4</p><dv>10</dv><dma>3</dma><drcv>50</drcv></base>"
                + "<acc><b>100</b><dma>5</dma></acc></e></cdp></dtxo>";
        // The cost is 20, and 10 % of it is 2, under the cap of 3. Half of that, 1, goes to the
        // driver, and the balance pays nothing for this order.
        TaximeterCalculator calculator = drive(order(plan), 2, null);
        assertEquals(20, calculator.getCost(), 0.01);
        assertEquals(2, calculator.getDiscountAmount(), 0.01);
        assertEquals(1, calculator.getDriverCompensationAmount(), 0.01);
        assertEquals(0, calculator.getAccumulativeAmount(), 0.01);
        // With oap 2 and 4 km, 10 % of 40 is 4, capped at 3, and the balance pays its cap of 5.
        calculator = drive(order("<oap>2</oap>" + plan), 4, null);
        assertEquals(3, calculator.getDiscountAmount(), 0.01);
        assertEquals(5, calculator.getAccumulativeAmount(), 0.01);
        // A money discount; the order may decline the plan.
        assertEquals(4, drive(order("<dtxo><cdp><vp>1</vp><dv>4</dv></cdp></dtxo>"), 2, null).getDiscountAmount(), 0.01);
        // The plan is the same as in the line above, so only the oj value turns its 4 into 0.
        assertEquals(0, drive(order("<oj>67108864</oj><dtxo><cdp><vp>1</vp><dv>4</dv></cdp></dtxo>"), 2, null).getDiscountAmount(), 0.01);
    }

    @Test
    public void countryTariffOutsideTheSectors() {
        // The city: one sector from the start to 1 km north.
        SectorData city = new SectorData();
        city.setId(5);
        Vector<Location> area = new Vector<Location>();
        // The rectangle reaches 1.5 km north, so the fixes at 0 and 1 km are inside and those at 2
        // and 3 km are outside.
        area.addElement(new Location(49.99, 29.99));
        area.addElement(new Location(49.99, 30.01));
        area.addElement(new Location(50 + 1.5 * degreesPerKm, 30.01));
        area.addElement(new Location(50 + 1.5 * degreesPerKm, 29.99));
        city.setPointVector(area);
        SectorDataList sectors = new SectorDataList();
        sectors.addItem(5, city);
        SectorDataList.setInstance(sectors);
        String country = "<dtxo><cntr><t>20</t></cntr><cntrrt><tc>50</tc></cntrrt></dtxo>";

        TaximeterCalculator calculator = drive(order(country), 3, null);
        assertEquals(2, calculator.getDistanceCountry(), 0.01);
        // The first km is in the city at 10 and the two outside are at the country rate of 20: 10
        // + 2 × 20 = 50.
        assertEquals(10 + 2 * 20, calculator.getCost(), 0.01);
        // A round trip takes the order's round-trip defaults instead.
        assertEquals(10 + 2 * 10 * 0.5, drive(order("<oj>262144</oj>" + country), 3, null).getCost(), 0.01);
        // An in-city order has no country distance.
        assertEquals(0, drive(order("<oj>1024</oj>" + country), 3, null).getDistanceCountry(), 0.01);
    }
}
