/*
 * Keeps four order lists, one each for the hot, preliminary, running and own pages, and rebuilds a
 * list's rows from the shared order store whenever orders, sorting, filter, take settings, row
 * count or the radius filter's centre change. Every change funnels into fill, which redraws the
 * page buttons, selects the page's orders, drops those the hot list's filter rejects,
 * insertion-sorts the rest and makes one row per order. Page buttons switch between the four
 * lists, row buttons open an order, and Take buttons send a take request. The hot list alone ties
 * the location manager to the filter, starting and stopping it from fill.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.layouts.GridLayout;
import com.garmeza.mobilauto.location.ILocationListener;
import com.garmeza.mobilauto.location.LocationRequest;

import java.util.Enumeration;
import java.util.Vector;

/**
 * One page of orders: hot, preliminary, running or own. The four lists are created together at
 * login (createInstances); before that the getters return null. Each list shows the orders of
 * its page from OrderDataList, sorted by its SortList (the hot and preliminary lists share
 * SortList.getInstance(), the others keep getSortListDefault()) and, on the hot list, filtered by
 * FilterList.getInstance(). A row opens the order in OrderForm; on the hot and preliminary lists a
 * row may carry a Take button with the preset minutes (setButtonTakeParameters). Showing a list
 * asks the server for its page (ops 52-55); the answers merge through OrderDataList.parse.
 * <p>
 * The hot list also keeps the centre of the radius filter (FilterOrderDistance): while the
 * filter list holds a radius filter it listens to the location manager and re-filters on each
 * fix.
 */
public class OrderListForm extends BackForm implements ActionListener, ILocationListener {

    /**
     * The page of the own list: every own order, whatever its page.
     */
    public static final int PAGE_INDEX_OWN = -1;

    /**
     * Stay null until createInstances runs; showPage ignores a null target, so page buttons do
     * nothing before then.
     */
    protected static OrderListForm instanceHot = null;
    protected static OrderListForm instancePreliminary = null;
    protected static OrderListForm instanceRunning = null;
    protected static OrderListForm instanceOwn = null;

    /**
     * Either an OrderData page constant or PAGE_INDEX_OWN; it picks both the request sent on show
     * and the orders isPageItem accepts.
     */
    protected int pageIndex = OrderData.PAGE_INDEX_HOT;

    protected SortList sortList = null;

    protected Container containerPages = null;
    protected DefaultButton buttonPageHot = null;
    protected DefaultButton buttonPagePreliminary = null;
    protected DefaultButton buttonPageRunning = null;
    protected DefaultButton buttonPageOwn = null;

    protected Container containerOrders = null;

    /**
     * One object for the form's whole life, updated in place by set, so callers holding the result
     * of getFilterRadiusLocation see later fixes.
     */
    protected Location filterRadiusLocation = new Location();
    /**
     * Guards start and stop so the listener is registered at most once and removed only when it
     * was added.
     */
    protected boolean locationListenerStarted = false;

    /**
     * 0 means no limit: createRow turns it into a grow limit of -1.
     */
    protected int rowCount = 0;

    protected boolean showTake = false;
    protected int takeValue = 0;

    /**
     * A list of the page; sortList null sorts by the shared SortList.
     */
    protected OrderListForm(int pageIndex, String titleKey, SortList sortList) {
        // The page buttons are made here but placed only by fill, so their order and whether the
        // preliminary one appears follow the current order mode.
        super(titleKey);
        this.pageIndex = pageIndex;
        this.sortList = sortList;

        containerPages = new Container();
        // Added before the orders container, so the page buttons sit above the rows.
        addComponent(containerPages);
        buttonPageHot = createPageButton("ORDER_LIST_FORM_HOT");
        buttonPagePreliminary = createPageButton("ORDER_LIST_FORM_PRELIMINARY");
        buttonPageRunning = createPageButton("ORDER_LIST_FORM_RUNNING");
        buttonPageOwn = createPageButton("ORDER_LIST_FORM_OWN");

        containerOrders = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        addComponent(containerOrders);
    }

    private DefaultButton createPageButton(String key) {
        DefaultButton button = new DefaultButton(Application.getInstance().localization_getValue(key));
        button.addActionListener(this);
        return button;
    }

    /**
     * Creates the four lists once the driver is logged in, with the take button and line count
     * that the settings give.
     */
    public static void createInstances() {
        if (instanceHot == null) {
            instanceHot = new OrderListForm(OrderData.PAGE_INDEX_HOT, "ORDER_LIST_FORM_HOT", null);
        }
        if (instancePreliminary == null) {
            instancePreliminary = new OrderListForm(OrderData.PAGE_INDEX_PRELIMINARY, "ORDER_LIST_FORM_PRELIMINARY", null);
        }
        if (instanceRunning == null) {
            instanceRunning = new OrderListForm(OrderData.PAGE_INDEX_RUNNING, "ORDER_LIST_FORM_RUNNING", getSortListDefault());
        }
        if (instanceOwn == null) {
            instanceOwn = new OrderListForm(PAGE_INDEX_OWN, "ORDER_LIST_FORM_OWN", getSortListDefault());
        }
        Preferences preferences = Preferences.getInstance();
        // The take button needs the full-screen mode's flag; the hot list also needs at least one
        // preset in the take vector, whose first item becomes its minutes.
        boolean isTakeButton = (ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ImplementationFactoryFullScreen.Mode.ORDER_LIST_TAKE_BUTTON) > 0;
        boolean isNoTake = preferences.getTakeVectorCount() <= 0;
        // With an empty take vector the hot list gets showTake false and takeValue 0, whatever the
        // mode flag says.
        instanceHot.setButtonTakeParameters(isTakeButton && !isNoTake, isNoTake ? 0 : preferences.getTakeVectorItem(0));
        // Each setter rebuilds the list only when its value changes, so calling createInstances
        // again with the same settings redraws nothing.
        instancePreliminary.setButtonTakeParameters(isTakeButton, -1);
        int lineCutCount = preferences.getOrderListLineCutCount();
        instanceHot.setRowCount(lineCutCount);
        instancePreliminary.setRowCount(lineCutCount);
        // The running list is left out here and keeps rowCount 0, so its rows show every line.
        instanceOwn.setRowCount(lineCutCount);
    }

    public static OrderListForm getInstanceHot() {
        return instanceHot;
    }

    public static OrderListForm getInstancePreliminary() {
        return instancePreliminary;
    }

    public static OrderListForm getInstanceRunning() {
        return instanceRunning;
    }

    public static OrderListForm getInstanceOwn() {
        return instanceOwn;
    }

    /**
     * A fresh default sort list: received time, newest first.
     */
    public static SortList getSortListDefault() {
        return new SortList();
    }

    /**
     * Shows the list as it is and asks the server for its page.
     */
    @Override
    public void show() {
        // Filling before showing puts the orders already held on screen at once; the request is
        // written afterwards, so the fresh page only appears when its answer is merged and the
        // list is rebuilt.
        fill();
        super.show();
        Application.getSocketInterface().write(Message.createMessage(getRequestOperationId()));
    }

    /**
     * The request for this page: 52 the hot orders (53 with the preliminary ones in the mixed
     * mode), 54 the preliminary ones, 55 the own ones.
     */
    protected int getRequestOperationId() {
        switch (pageIndex) {
            case OrderData.PAGE_INDEX_HOT:
                return isMixed() ? Message.OperationID.MS_Order_ListCurrentPrelim : Message.OperationID.MS_Order_ListCurrent;
            case OrderData.PAGE_INDEX_PRELIMINARY:
                return Message.OperationID.MS_Order_ListPrelim;
            // Every page other than hot and preliminary, the running one included, takes this
            // default.
            default:
                return Message.OperationID.MS_Order_ListOwn;
        }
    }

    /**
     * Order mode: the hot list also shows the preliminary orders (mixed, preliminary allowed).
     */
    protected static boolean isMixed() {
        return (Preferences.getInstance().getOrderMode() & 3) == 3;
    }

    /**
     * True if the order belongs on this list's page.
     */
    protected boolean isPageItem(OrderData item) {
        switch (pageIndex) {
            case OrderData.PAGE_INDEX_HOT:
                // With order mode 3 a preliminary order also appears on the hot list; with any
                // other mode only hot orders do.
                return (item.getPageIndex() == OrderData.PAGE_INDEX_HOT) || (isMixed() && (item.getPageIndex() == OrderData.PAGE_INDEX_PRELIMINARY));
            case OrderData.PAGE_INDEX_PRELIMINARY:
            case OrderData.PAGE_INDEX_RUNNING:
                return item.getPageIndex() == pageIndex;
            default:
                // The own list takes every order for which isOwn is true, whatever page the order
                // is on.
                return item.isOwn();
        }
    }

    /**
     * The orders changed (ids null: any); the list is built again.
     */
    public void processChanges(Vector<Object> ids) {
        // The ids are ignored: any change rebuilds every row.
        fill();
    }

    /**
     * The sort list changed; the list is built again.
     */
    public void sortChanged() {
        fill();
    }

    /**
     * Builds the page buttons and the rows: the page's orders that the filter keeps, each put
     * before the first row that Comparator.sort says goes after it.
     */
    protected void fill() {
        containerPages.removeAll();
        // Only with mode 2 does the preliminary button appear; with mode 3 its orders already show
        // on the hot list, so the grid holds three buttons.
        boolean isPreliminary = (Preferences.getInstance().getOrderMode() & 3) == 2;
        containerPages.setLayout(new GridLayout(2, 2));
        containerPages.addComponent(buttonPageHot);
        if (isPreliminary) {
            containerPages.addComponent(buttonPagePreliminary);
        }
        containerPages.addComponent(buttonPageRunning);
        containerPages.addComponent(buttonPageOwn);

        // Only the hot list filters, and every fill rechecks whether the location listener is
        // needed, so editing the filter list and refilling starts or stops it.
        FilterList filterList = (pageIndex == OrderData.PAGE_INDEX_HOT) ? FilterList.getInstance() : null;
        if (filterList != null) {
            checkLocationListener(filterList);
        }
        // A list built with a null sort list follows the shared one, so a change to that shared
        // list reaches both the hot and preliminary lists.
        SortList sort = (sortList == null) ? SortList.getInstance() : sortList;
        Vector<OrderData> items = new Vector<OrderData>();
        Enumeration<OrderData> elements = OrderDataList.getInstance().elements();
        while (elements.hasMoreElements()) {
            OrderData item = elements.nextElement();
            // Comparator.filter returning true removes the order from the list.
            if (!isPageItem(item) || ((filterList != null) && Comparator.filter(item, filterList))) {
                continue;
            }
            int index = 0;
            // Insertion sort: the order goes in front of the first row for which
            // Comparator.sort(row, order) is true, or at the end when there is none. For example,
            // with rows [A, B] and a new order C where sort(A, C) is false and sort(B, C) is true,
            // C is inserted at 1, giving [A, C, B]. The cost grows with the square of the number
            // of orders.
            while ((index < items.size()) && !Comparator.sort(items.elementAt(index), item, sort)) {
                index++;
            }
            items.insertElementAt(item, index);
        }

        // The rows are replaced wholesale, so no row or button outlives a fill.
        containerOrders.removeAll();
        for (OrderData item : items) {
            containerOrders.addComponent(createRow(item));
        }
        // The rows' texts learn their width from the first layout and their height from the
        // second.
        revalidate();
        revalidate();
    }

    /**
     * A row: the order's button (its text cut to the row count) and, for a free order where the
     * list shows it, the Take button under it.
     */
    protected Container createRow(OrderData item) {
        // Char 0 means a button with no icon; only mandatory orders get the priority icon.
        DefaultButton button = new DefaultButton(getRowText(item), item.isMandatory ? FontImage.MATERIAL_PRIORITY_HIGH : (char)0);
        button.setTextSingleLine(false);
        button.getTextArea().setGrowByContent(true);
        // A row count of 3 lets the text grow to three lines and stop there; 0 gives -1, so the
        // text grows to fit all of its lines.
        button.getTextArea().setGrowLimit((rowCount > 0) ? rowCount : -1);
        button.setValue(item);
        button.addActionListener(this);
        // Own orders never get a Take button, and the running and own lists never have showTake
        // set.
        if (!showTake || item.isOwn()) {
            return button;
        }
        String takeText = Application.getInstance().localization_getValue("ORDER_LIST_FORM_TAKE");
        // With the preliminary list's -1, and with the hot list's 0, the button reads just the
        // localized take word, without minutes.
        if (takeValue > 0) {
            takeText += " " + Utilities.getMinuteString(takeValue);
        }
        DefaultButton buttonTake = new DefaultButton(takeText, FontImage.MATERIAL_DONE);
        buttonTake.setValue(item);
        buttonTake.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The order comes from the Take button's own value rather than from item, and the
                // minutes come from the takeValue field when the button is pressed, not when the
                // row was built.
                OrderDataList.getInstance().take((OrderData)((DefaultButton)evt.getSource()).getValue(), takeValue);
            }
        });
        Container row = new Container(new BorderLayout());
        row.addComponent(BorderLayout.CENTER, button);
        row.addComponent(BorderLayout.SOUTH, buttonTake);
        return row;
    }

    /**
     * The row's lines: serve time and sector, the order's text, cost and route length.
     */
    protected static String getRowText(OrderData item) {
        StringBuilder text = new StringBuilder();
        // For example, a serve time of "10:30" and an empty sector give "10:30" alone, because
        // join drops an empty part together with its separator.
        String line = join(item.getServeDateTimeString(), item.getSectorName(), " ");
        appendLine(text, line);
        appendLine(text, item.getData());
        // A cost of 0 or less leaves the line null, so the last line then holds just the route
        // length, or is skipped when both are missing.
        line = (item.getCost() > 0) ? Utilities.currencyToString(item.getCost(), (byte)-1) : null;
        line = join(line, (item.getRouteLength() > 0) ? getRouteLengthText(item.getRouteLength()) : null, ", ");
        appendLine(text, line);
        return text.toString();
    }

    /**
     * A route length with its unit, to 0.1 km.
     */
    protected static String getRouteLengthText(double routeLength) {
        return Utilities.doubleToString(routeLength, 1) + " " + Application.getInstance().localization_getValue("KILOMETER_SHORT");
    }

    private static String join(String first, String second, String separator) {
        // Empty here means empty by Utilities.isStringEmpty with true, so a null part is dropped
        // along with the separator.
        if (Utilities.isStringEmpty(first, true))
            return second;
        if (Utilities.isStringEmpty(second, true))
            return first;
        return first + separator + second;
    }

    private static void appendLine(StringBuilder text, String line) {
        // Skipping empty parts means no blank lines appear, and '\n' goes only between lines,
        // never before the first.
        if (Utilities.isStringEmpty(line, true))
            return;
        if (text.length() > 0)
            text.append('\n');
        text.append(line.trim());
    }

    /**
     * The hot list shows a Take button on each free order when showTake is set; takeValue is the
     * preset minutes sent with op 51 (-1 for the preliminary list: no minutes).
     */
    public void setButtonTakeParameters(boolean showTake, int takeValue) {
        if ((this.showTake == showTake) && (this.takeValue == takeValue))
            return;
        this.showTake = showTake;
        this.takeValue = takeValue;
        fill();
    }

    /**
     * The number of text lines a row shows; 0 shows all.
     */
    public void setRowCount(int rowCount) {
        if (this.rowCount == rowCount)
            return;
        this.rowCount = rowCount;
        fill();
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        // Page buttons are matched by identity first; Take buttons have their own listener, so
        // only order buttons reach the last branch.
        if (source == buttonPageHot) {
            showPage(instanceHot);
        } else if (source == buttonPagePreliminary) {
            showPage(instancePreliminary);
        } else if (source == buttonPageRunning) {
            showPage(instanceRunning);
        } else if (source == buttonPageOwn) {
            showPage(instanceOwn);
        } else if ((source instanceof DefaultButton) && (((DefaultButton)source).getValue() instanceof OrderData)) {
            // Row buttons carry their OrderData as the button value, which is how the pressed
            // order is found.
            OrderForm.getInstance().show((OrderData)((DefaultButton)source).getValue(), true, this);
        }
    }

    /**
     * Switches to another page; it goes back where this one does.
     */
    protected void showPage(OrderListForm form) {
        if ((form == null) || (form == this))
            return;
        // The back target is read before the other list is shown and assigned after it, so this
        // value is the one the other list keeps, whatever its show sets.
        FormImplementation back = checkFormBack();
        form.show();
        form.formBack = back;
    }

    /**
     * The centre of the radius filter: the latest fix while the filter listens.
     */
    public Location getFilterRadiusLocation() {
        return filterRadiusLocation;
    }

    /**
     * The centre counts while the location listener runs and has a fix.
     */
    public boolean isFilterRadiusLocationValid() {
        // A held fix no longer counts once the listener stops, even though filterRadiusLocation
        // still holds it.
        return locationListenerStarted && filterRadiusLocation.isValid();
    }

    /**
     * Listens to the location while the filter list holds a radius filter, else stops.
     */
    protected void checkLocationListener(FilterList filterList) {
        boolean hasRadius = false;
        for (int i = 0; i < filterList.getCount(); i++) {
            // A single FilterOrderDistance anywhere in the list is enough; the listener also needs
            // the filter list enabled.
            hasRadius |= filterList.getItem(i) instanceof FilterOrderDistance;
        }
        if (hasRadius && filterList.isEnabled()) {
            startLocationListener();
        } else {
            stopLocationListener();
        }
    }

    /**
     * Starts listening to the location for the filter's centre (StatusForm.checkFilterRadius).
     */
    public void startLocationListener() {
        if (locationListenerStarted)
            return;
        locationListenerStarted = true;
        Application.getLocationManager().addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY), this);
    }

    public void stopLocationListener() {
        if (!locationListenerStarted)
            return;
        locationListenerStarted = false;
        Application.getLocationManager().removeListener(this);
    }

    public String getLocationListenerName() {
        return "OrderListForm.FilterRadius";
    }

    /**
     * A new centre: the list is filtered again.
     */
    public void onLocationUpdated(final Location location) {
        // The work moves to the main thread because it rebuilds components. The started flag is
        // checked again there, since the listener may have been stopped after this update was
        // queued, and a late fix is then ignored.
        InterfaceUtilities.runOnMainThread(new Runnable() {
            public void run() {
                if ((location == null) || !locationListenerStarted)
                    return;
                filterRadiusLocation.set(location);
                fill();
            }
        });
    }
}
