/*
 * Shows one running taximeter per app, shared through the static instance and fed by location
 * fixes and a one-second timer. Both feed TaximeterCalculator, which holds every total; this form
 * only decides when metering starts and stops and what the UI shows. The flags move one way,
 * started, then stopped, then closed, and each step changes what soft button 1 does. A run is
 * wiped only by reset, which show calls when the order changes or the old run is closed or was
 * never started. The getters near the end read the calculator's totals, which go out with the
 * order messages and back to the caller.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.garmeza.mobilauto.location.ILocationListener;
import com.garmeza.mobilauto.location.LocationRequest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The taximeter of one order, or of an on-street order (no order): it runs over the location
 * fixes and the time, shows the fare by the tariff (TaximeterCalculator) and keeps the totals sent
 * with the order's stop (op 62), register (op 115) and close (op 105) messages. Soft button 1 is
 * the next step: Start, Stop, Close; -1 goes back while the taximeter keeps running.
 */
public class TaximeterForm extends FormImplementation implements ActionListener, ILocationListener {
    /**
     * The single shared form; getInstance returns null until insureInstance has built it.
     */
    protected static TaximeterForm instance = null;

    protected OrderData orderData = null;

    protected final TaximeterCalculator calculator = new TaximeterCalculator();

    protected boolean started = false;
    protected boolean stopped = false;
    protected boolean closed = false;
    protected boolean registered = false;

    /**
     * Only some labels are added in the constructor; the others are placed or removed by refresh
     * and buildOptions as their values call for.
     */
    private Label labelCost = null;
    private Label labelDistance = null;
    private Label labelDistanceCountry = null;
    private Label labelTime = null;
    private Label labelWaitTime = null;
    private Label labelDiscount = null;
    private Label labelToPay = null;
    private DefaultButton buttonCarType = null;
    private Container containerMarkups = null;

    private Timer timer = null;

    /**
     * The soft-button step last built, 0 before any, so the first refresh always builds the
     * buttons.
     */
    private int softButtonStep = 0;

    public TaximeterForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("TAXIMETER_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        labelCost = new Label();
        addComponent(labelCost);
        labelDistance = new Label();
        addComponent(labelDistance);
        // Not added here: refresh shows it only once country distance is above zero.
        labelDistanceCountry = new Label();
        labelTime = new Label();
        addComponent(labelTime);
        labelWaitTime = new Label();
        addComponent(labelWaitTime);
        labelDiscount = new Label();
        labelToPay = new Label();
        // Added to the pane by buildOptions only when the tariff has car types, just above the
        // markups container.
        buttonCarType = new DefaultButton("", FontImage.MATERIAL_DIRECTIONS_CAR);
        buttonCarType.addActionListener(this);
        containerMarkups = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        addComponent(containerMarkups);
    }

    public static TaximeterForm getInstance() {
        return instance;
    }

    public static TaximeterForm insureInstance() {
        if (instance == null) {
            instance = new TaximeterForm();
        }
        return instance;
    }

    /**
     * Shows the taximeter of orderData (null: an on-street order). A taximeter that is closed, not
     * started or on another order starts over for it. doStart starts it; isMandatory marks the
     * server's start (op 60), which skips the start radius and is not reported back.
     */
    public void show(OrderData orderData, boolean doStart, FormImplementation back, boolean isMandatory) {
        // Id 0 stands for an on-street order, the same value getOrderId gives when orderData is
        // null, so a running on-street taximeter is kept across calls.
        int id = (orderData == null) ? 0 : orderData.getId();
        if (!started || closed || (getOrderId() != id)) {
            reset(orderData);
        } else if (orderData != null) {
            this.orderData = orderData;
            calculator.setTariff(Preferences.getInstance().getTaximeter(), orderData);
        }
        if (back != null) {
            formBack = back;
        }
        // start can refuse outside the start radius, leaving the form on the Start step.
        if (doStart && !started) {
            start(isMandatory);
        }
        refresh();
        show();
    }

    /**
     * A new run for orderData: the car type and markups the tariff offers, preset from the order.
     */
    private void reset(OrderData orderData) {
        // A running taximeter is detached from fixes and the timer first, so the old run cannot
        // feed the new one.
        if (started && !stopped) {
            stopListening();
        }
        this.orderData = orderData;
        started = stopped = closed = registered = false;
        Preferences.Taximeter tariff = Preferences.getInstance().getTaximeter();
        calculator.reset(tariff, orderData);
        Preferences.Taximeter.CarTypeItem carType = null;
        Vector<Preferences.Taximeter.CarTypeItem> carTypes = tariff.getCarTypeList();
        if (carTypes != null) {
            for (Preferences.Taximeter.CarTypeItem item : carTypes) {
                // With an order that names a car type, the item with that id is taken; otherwise
                // the tariff's default. The last match in the list wins.
                if ((orderData != null) && (orderData.getCarTypeId() > 0) ? (item.getId() == orderData.getCarTypeId()) : item.isDefault()) {
                    carType = item;
                }
            }
            // Only a full list falls back to its first entry; otherwise the car type stays null,
            // meaning none.
            if ((carType == null) && tariff.isCarTypeListFull() && !carTypes.isEmpty()) {
                carType = carTypes.firstElement();
            }
        }
        calculator.setCarType(carType);
        Vector<Preferences.Taximeter.MarkupItem> markups = tariff.getMarkupList();
        if (markups != null) {
            int parameters = (orderData == null) ? 0 : orderData.getParameters();
            for (Preferences.Taximeter.MarkupItem markup : markups) {
                // A markup is preselected only when its mask is non-zero and all of its bits are
                // set in the order's parameters. Example: mask 6 with parameters 7 selects it;
                // with parameters 4 it does not.
                calculator.setMarkupSelected(markup, (markup.getMask() != 0) && ((parameters & markup.getMask()) == markup.getMask()));
            }
        }
        buildOptions();
    }

    /**
     * The car type row and a check box per markup, as the tariff offers them.
     */
    private void buildOptions() {
        Preferences.Taximeter tariff = calculator.getTariff();
        Vector<Preferences.Taximeter.CarTypeItem> carTypes = tariff.getCarTypeList();
        // The car type row goes just before the markups container when the tariff has car types,
        // and is taken out when it has none.
        checkComponent((carTypes != null) && !carTypes.isEmpty(), getContentPane(), buttonCarType, getContentPane().getComponentIndex(containerMarkups));
        // Check boxes are rebuilt from scratch so the markups follow the current tariff; each
        // keeps its MarkupItem in the "markup" client property for actionPerformed.
        containerMarkups.removeAll();
        Vector<Preferences.Taximeter.MarkupItem> markups = tariff.getMarkupList();
        if (markups != null) {
            for (Preferences.Taximeter.MarkupItem markup : markups) {
                CheckBox checkBox = new CheckBox(markup.getName());
                checkBox.putClientProperty("markup", markup);
                checkBox.setSelected(calculator.isMarkupSelected(markup));
                checkBox.addActionListener(this);
                containerMarkups.addComponent(checkBox);
            }
        }
        containerMarkups.revalidate();
    }

    /**
     * Starts metering where the car is; outside the tariff's start radius around the order's
     * first point the driver's start is refused.
     */
    private boolean start(boolean isMandatory) {
        Preferences.Taximeter tariff = calculator.getTariff();
        Location here = Application.getLocationManager().getLastLocation();
        Vector<OrderPoint> points = (orderData == null) ? null : orderData.getOrderPointVector();
        // The radius check is skipped when there is no last fix, no order points, or a radius of
        // 0.
        if (!isMandatory && (tariff.getStartMaximumRadius() > 0) && (here != null) && (points != null) && !points.isEmpty()) {
            float meters = here.distanceTo(points.firstElement());
            // A NaN distance does not block the start.
            if (!Float.isNaN(meters) && (meters > tariff.getStartMaximumRadius())) {
                DialogForm.showAlert(Application.getInstance().localization_getValue("WARNING"),
                        Application.getInstance().localization_getValue("TAXIMETER_FORM_START_RADIUS"),
                        null, (char)0, null, (char)0, null, true);
                return false;
            }
        }
        // Set before the first fix or tick reaches the calculator, so refresh already shows the
        // Stop step.
        started = true;
        calculator.start(Utilities.getNowDateLong(), here);
        // The tariff's interval is in seconds; the location request takes milliseconds, so 5
        // becomes 5000.
        long interval = tariff.getLocationUpdateInterval() * 1000;
        Application.getLocationManager().addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, interval, true), this);
        final Timer tick = new Timer();
        timer = tick;
        // Ticks run on the timer's thread every second after a one-second delay; refresh hands the
        // UI work to the main thread.
        tick.schedule(new TimerTask() {
            @Override
            public void run() {
                calculator.updateTime(Utilities.getNowDateLong());
                refresh();
            }
        }, 1000, 1000);
        // On-street orders (id 0) and server starts send no start message.
        if (!isMandatory && (getOrderId() > 0)) {
            Application.getSocketInterface().write(Message.createMessageOrder(Message.OperationID.MS_Order_StartTaximeter, orderData));
        }
        return true;
    }

    /**
     * Both feeds must go so no fix or tick changes the totals after a stop or a reset.
     */
    private void stopListening() {
        Application.getLocationManager().removeListener(this);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean isTaximeterForm() {
        return true;
    }

    public String getLocationListenerName() {
        return "TaximeterForm";
    }

    public void onLocationUpdated(Location location) {
        // Fixes reach the calculator, which does the metering; the form only shows the result.
        calculator.addFix(location);
        refresh();
    }

    public void updateTaximeter(boolean doRefresh, boolean isRunning) {
        updateTaximeter(doRefresh, isRunning, null);
    }

    /**
     * The tariff or the order (when not null) changed. While running the fare follows them; a
     * stopped taximeter keeps its totals.
     */
    public void updateTaximeter(boolean doRefresh, boolean isRunning, OrderData orderData) {
        // A null orderData keeps the current order.
        if (orderData != null) {
            this.orderData = orderData;
        }
        if (isRunning) {
            // The new tariff is applied first, then the time is brought up to now so the fare
            // reflects the new terms at once.
            calculator.setTariff(Preferences.getInstance().getTaximeter(), this.orderData);
            calculator.updateTime(Utilities.getNowDateLong());
            // The options are rebuilt on the main thread because this can be called from another
            // thread.
            InterfaceUtilities.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    buildOptions();
                }
            });
        }
        // A form that is not shown is refreshed only when the caller asks.
        if (doRefresh || isShown()) {
            refresh();
        }
    }

    public void actionPerformed(ActionEvent evt) {
        // Once stopped, the car type and markups can no longer change the totals.
        if ((evt == null) || stopped) return;
        Object source = evt.getSource();
        if (source == buttonCarType) {
            // The next car type; a list that is not full also offers none.
            Vector<Preferences.Taximeter.CarTypeItem> carTypes = calculator.getTariff().getCarTypeList();
            if ((carTypes == null) || carTypes.isEmpty()) return;
            // indexOf gives -1 when no car type is set, so the cycle starts at the first item.
            // Example with three types at index 2: index 3 gives none on a list that is not full,
            // and wraps to the first (3 % 3 = 0) on a full one.
            int index = carTypes.indexOf(calculator.getCarType()) + 1;
            if ((index >= carTypes.size()) && !calculator.getTariff().isCarTypeListFull()) {
                calculator.setCarType(null);
            } else {
                calculator.setCarType(carTypes.elementAt(index % carTypes.size()));
            }
        } else if ((source instanceof CheckBox) && (((CheckBox) source).getClientProperty("markup") != null)) {
            CheckBox checkBox = (CheckBox) source;
            calculator.setMarkupSelected((Preferences.Taximeter.MarkupItem) checkBox.getClientProperty("markup"), checkBox.isSelected());
        } else {
            return;
        }
        // The fare is brought up to now at once so the change shows without waiting for the next
        // tick.
        calculator.updateTime(Utilities.getNowDateLong());
        refresh();
    }

    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        switch (id) {
            case -1: {
                showFormBack();
                break;
            }
            case 1: {
                if (!started) {
                    start(false);
                } else if (!stopped) {
                    // An on-street order that the tariff registers sends its totals with op 115,
                    // others with op 62; either message stops the taximeter first.
                    stop();
                    if (doesOrderNeedsRegistration()) {
                        // registered follows what write returns, so after a failed write
                        // doesOrderNeedsRegistration still says yes.
                        registered = Application.getSocketInterface().write(Message.createMessageOrder(Message.OperationID.MS_Order_Register, orderData));
                    } else {
                        Application.getSocketInterface().write(Message.createMessageOrder(Message.OperationID.MS_Order_StopTaximeter, orderData));
                    }
                } else if (!closed) {
                    // After closing, the form goes back at once; the return skips the refresh
                    // below, which closing already did.
                    OrderDataList.getInstance().close(getOrderId());
                    closed = true;
                    refresh();
                    showFormBack();
                    return;
                }
                refresh();
                break;
            }
        }
    }

    /**
     * Shows the totals; from any thread.
     */
    private void refresh() {
        // Timer ticks and location updates call this off the main thread; the work is reposted
        // there and done once.
        if (!InterfaceUtilities.isMainThread()) {
            InterfaceUtilities.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        Application application = Application.getInstance();
        byte digits = Preferences.getInstance().getRoundingDigit();
        labelCost.setText(application.localization_getValue("ORDER_COST") + ": " + Utilities.currencyToString(getOrderCost(), digits));
        labelDistance.setText(application.localization_getValue("ORDER_ROUTE_LENGTH") + ": " + String.format("%.2f", getOrderDistance()) + " " + application.localization_getValue("TAXIMETER_FORM_KM"));
        labelDistanceCountry.setText(application.localization_getValue("TAXIMETER_FORM_DISTANCE_COUNTRY") + ": " + String.format("%.2f", getOrderDistanceCountry()) + " " + application.localization_getValue("TAXIMETER_FORM_KM"));
        checkComponent(getOrderDistanceCountry() > 0, labelDistanceCountry, 2);
        labelTime.setText(application.localization_getValue("TAXIMETER_FORM_TIME") + ": " + timeToString(getOrderTime()));
        labelWaitTime.setText(application.localization_getValue("TAXIMETER_FORM_WAIT_TIME") + ": " + timeToString(getOrderWaitTime())
                + ((getOrderWaitCost() > 0) ? (", " + Utilities.currencyToString(getOrderWaitCost(), digits)) : ""));
        // To pay is the cost less both discounts.
        double discount = getOrderDiscountAmount() + getOrderDiscountAccumulativeAmount();
        labelDiscount.setText(application.localization_getValue("TAXIMETER_FORM_DISCOUNT") + ": " + Utilities.currencyToString(discount, digits));
        labelToPay.setText(application.localization_getValue("TAXIMETER_FORM_TO_PAY") + ": " + Utilities.currencyToString(getOrderCost() - discount, digits));
        // The discount label is placed before the to-pay label, which is positioned by the
        // discount label's index. If the discount label is not in the pane, that index is -1 and
        // the to-pay label goes to the top.
        checkComponent(discount > 0, getContentPane(), labelDiscount, getContentPane().getComponentIndex(labelWaitTime) + 1);
        checkComponent(discount > 0, getContentPane(), labelToPay, getContentPane().getComponentIndex(labelDiscount) + 1);
        Preferences.Taximeter.CarTypeItem carType = calculator.getCarType();
        buttonCarType.setText(application.localization_getValue("TAXIMETER_FORM_CAR_TYPE") + ": "
                + ((carType == null) ? application.localization_getValue("TAXIMETER_FORM_CAR_TYPE_NONE") : carType.getName()));
        // Options are locked once stopped, matching the guard in actionPerformed.
        buttonCarType.setEnabled(!stopped);
        for (int i = 0; i < containerMarkups.getComponentCount(); i++) {
            containerMarkups.getComponentAt(i).setEnabled(!stopped);
        }
        // The soft buttons change with the step only, so a press is not lost to the clock.
        int step = !started ? 1 : (!stopped ? 2 : (!closed ? 3 : 4));
        if (step != softButtonStep) {
            softButtonStep = step;
            updateSoftButtonBegin();
            removeAllSoftButtons();
            if (step == 1) {
                addSoftButton(application.localization_getValue("TAXIMETER_FORM_START"), 1, FontImage.MATERIAL_PLAY_ARROW);
            } else if (step == 2) {
                addSoftButton(application.localization_getValue("TAXIMETER_FORM_STOP"), 1, FontImage.MATERIAL_STOP);
            } else if (step == 3) {
                addSoftButton(application.localization_getValue("TAXIMETER_FORM_CLOSE"), 1, FontImage.MATERIAL_DONE);
            }
            addSoftButton(application.localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
            updateSoftButtonEnd();
        }
        revalidate();
    }

    /**
     * Seconds as H:MM:SS.
     */
    private static String timeToString(long seconds) {
        // Example: 3725 seconds gives 1:02:05; hours are not padded or capped.
        return (seconds / 3600) + ":" + Utilities.stringPadLeft(Long.toString(seconds / 60 % 60), "0", 2)
                + ":" + Utilities.stringPadLeft(Long.toString(seconds % 60), "0", 2);
    }

    public int getOrderId() {
        return orderData == null ? 0 : orderData.getId();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closing a running taximeter stops it as well, so its totals are final.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
        if (closed && started && !stopped) {
            stop();
        }
    }

    /**
     * Ends metering; the totals are final.
     */
    public void stop() {
        // Stopping only a running taximeter makes repeated calls harmless and keeps the first
        // finish time.
        if (started && !stopped) {
            stopped = true;
            stopListening();
            calculator.stop(Utilities.getNowDateLong());
            refresh();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * An on-street order is registered with op 115 when the tariff's on-street parameters say so,
     * until it is.
     */
    public boolean doesOrderNeedsRegistration() {
        // An order id of 0 or less marks an on-street order.
        return (getOrderId() <= 0) && !registered
                && ((Preferences.getInstance().getTaximeter().getOnStreetOrderParameters() & Preferences.Taximeter.ON_STREET_ORDER_PARAMETER_REGISTER) != 0);
    }

    public long getOrderStartDatetime() { return calculator.getStartTime(); }
    public long getOrderFinishDatetime() { return calculator.getFinishTime(); }
    public double getOrderCost() { return calculator.getCost(); }
    public double getOrderDistance() { return calculator.getDistance(); }
    public double getOrderDistanceCountry() { return calculator.getDistanceCountry(); }
    public long getOrderTime() { return calculator.getTime(); }
    public long getOrderWaitTime() { return calculator.getWaitTime(); }
    public double getOrderWaitCost() { return calculator.getWaitCost(); }
    public double getOrderAddCost() { return calculator.getAddCost(); }
    public double getOrderDiscountAmount() { return calculator.getDiscountAmount(); }
    public double getOrderDiscountDriverCompensationAmount() { return calculator.getDriverCompensationAmount(); }
    public double getOrderDiscountAccumulativeAmount() { return calculator.getAccumulativeAmount(); }
    public int getOrderParameters() { return calculator.getParameters(); }
    public int getOrderAdditionalParameters() { return calculator.getAdditionalParameters(); }
    public Location getOrderStartPoint() { return calculator.getStartPoint(); }
    /**
     * No finish point until stopped; the last fix then stands for it.
     */
    public Location getOrderFinishPoint() { return stopped ? calculator.getLastFix() : null; }
    public int getOrderCarTypeId() { return (calculator.getCarType() == null) ? 0 : calculator.getCarType().getId(); }

    /**
     * How the fare was worked out: fixes, city per-km tariff, minimal amount.
     */
    public MessageNode getOrderDebugNode() {
        // The dbg node holds the fix count, the city tariff and the minimal amount.
        MessageNode node = new MessageNode();
        node.setName("dbg");
        node.addChild("fc", Integer.toString(calculator.getFixCount()));
        node.addChild("t", Double.toString(calculator.getCityTariff()));
        node.addChild("m", Double.toString(calculator.getMinimalAmount()));
        return node;
    }
}
