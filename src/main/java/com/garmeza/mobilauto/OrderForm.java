/*
 * Shows one order and the driver's actions on it. show stores the order and the mandatory flag and
 * rebuilds only when they change or doUpdate asks; updateComponents fills the info text from
 * getInfoText and rebuilds containerActions with take buttons holding Integer values for a free
 * order and action buttons holding String values from vectorPositions. actionPerformed routes a
 * button by its value's type: a take calls OrderDataList.take and goes back, an action goes to
 * doAction, which either opens another form or sends the op from getOperationId and marks the
 * action pressed. The single shared instance's orderData and mandatory fields are read by every
 * method.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.FontImage;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Vector;

/**
 * One order: its texts (serve time, sectors, the order's text with the addresses, phones, cost,
 * route length) and, for an own order, one button per action that the server's settings list
 * (Preferences section o, in its order); a free order offers a Take button per preset of the
 * take list (op 51; a preliminary order one without minutes) and its map. Each action does what
 * its name says, most by sending its op with the order (Message.createMessageOrder); a pressed
 * action is kept with OrderData.addButtonPressed and shows a check mark. A mandatory order (op 57)
 * is shown with the mandatory title.
 */
public class OrderForm extends BackForm implements ActionListener {
    public static final String CLOSE = "CLOSE";
    public static final String LATE = "LATE";
    public static final String MAP = "MAP";
    public static final String TAKE_OUT_PASSANGERS = "TAKE_OUT_PASSANGERS";
    public static final String WITH_PASSANGERS = "WITH_PASSANGERS";
    public static final String ARRIVED = "ARRIVED";
    public static final String ACCIDENTLY = "ACCIDENTLY";
    public static final String ROUTE_EXTEND = "ROUTE_EXTEND";
    public static final String PHONE_NUMBERS = "PHONE_NUMBERS";
    public static final String MESSAGES = "MESSAGES";
    public static final String TAXIMETER = "TAXIMETER";
    public static final String NAVIGATOR = "NAVIGATOR";
    public static final String CALL_CLIENT_TRANSFER = "CALL_CLIENT_TRANSFER";
    public static final String IDLE = "IDLE";
    public static final String AUTOMATIC_IDLE = "AUTOMATIC_IDLE";
    public static final String ADD_POINT = "ADD_POINT";
    public static final String CANCEL_CLIENT = "CANCEL_CLIENT";

    /**
     * Created by getInstance on first call and reused for every order shown.
     */
    protected static OrderForm instance = null;

    protected Vector<String> vectorPositions = null;

    /**
     * The order shown; null before the first show, and the builders and handlers return early
     * while it is.
     */
    protected OrderData orderData = null;

    protected boolean mandatory = false;

    protected TextArea textAreaInfo = null;

    protected Container containerActions = null;

    /**
     * The messages button of the current build, or null when the list has none;
     * messagesValueChanged updates only this button.
     */
    protected DefaultButton buttonMessages = null;

    public OrderForm() {
        super("ORDER_FORM_TITLE");

        textAreaInfo = new TextArea();
        textAreaInfo.setSingleLineTextArea(false);
        textAreaInfo.setGrowByContent(true);
        textAreaInfo.setEditable(false);
        textAreaInfo.setActAsLabel(true);
        textAreaInfo.setFocusable(false);
        textAreaInfo.setUIID("Label");
        addComponent(textAreaInfo);

        containerActions = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        addComponent(containerActions);
    }

    public static OrderForm getInstance() {
        if (instance == null) {
            instance = new OrderForm();
        }
        return instance;
    }

    /**
     * The actions the server's settings list, in their order; Preferences fills it.
     */
    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        return vectorPositions;
    }

    /**
     * The id of the order shown, or 0.
     */
    public int getId() {
        return orderData == null ? 0 : orderData.getId();
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Looks the order up by id; an unknown id yields null, which the full show ignores.
     */
    public void show(int orderId, boolean doUpdate, FormImplementation back, boolean isMandatory) {
        show(OrderDataList.getInstance().getItem(orderId), doUpdate, back, isMandatory);
    }

    public void show(OrderData orderData, boolean doUpdate, FormImplementation back) {
        show(orderData, doUpdate, back, false);
    }

    /**
     * Shows the order; doUpdate builds the form from it again, isMandatory shows it as the
     * mandatory order. back, if not null, is where Back returns.
     */
    public void show(OrderData orderData, boolean doUpdate, FormImplementation back, boolean isMandatory) {
        if (orderData == null)
            return;
        // Compares by reference: a different OrderData object for the same id still rebuilds, and
        // so does reopening the same order with the other mandatory setting.
        boolean isOther = (this.orderData != orderData) || (this.mandatory != isMandatory);
        this.orderData = orderData;
        this.mandatory = isMandatory;
        if (doUpdate || isOther) {
            updateComponents();
        }
        show();
        // formBack is set after the form is shown, and a null back keeps the earlier target.
        if (back != null) {
            formBack = back;
        }
    }

    /**
     * Coming back (from the late form, the taximeter, ...) shows the pressed actions.
     */
    @Override
    public void showOverride(boolean showStandard) {
        // Only a non-standard show rebuilds here, so actions pressed on other forms reappear with
        // their check mark.
        if (!showStandard) {
            updateComponents();
        }
        super.showOverride(showStandard);
    }

    /**
     * Builds the texts and the action buttons from the order shown.
     */
    public void updateComponents() {
        if (orderData == null)
            return;
        Application application = Application.getInstance();
        setTitle(application.localization_getValue(mandatory ? "ORDER_FORM_MANDATORY" : "ORDER_FORM_TITLE"));
        textAreaInfo.setText(getInfoText(orderData));

        containerActions.removeAll();
        buttonMessages = null;
        if (!orderData.isOwn()) {
            // A free order is taken with one of the preset minutes; a preliminary one without.
            Preferences preferences = Preferences.getInstance();
            // A preliminary order gets count 0, and so does an order with no presets; either way
            // one button with minutes -1 and no minute text is made. Otherwise there is one button
            // per preset, e.g. presets 5 and 10 give two buttons carrying 5 and 10.
            int count = (orderData.getPageIndex() == OrderData.PAGE_INDEX_PRELIMINARY) ? 0 : preferences.getTakeVectorCount();
            for (int i = 0; i < Math.max(count, 1); i++) {
                int minutes = (count == 0) ? -1 : preferences.getTakeVectorItem(i);
                String text = application.localization_getValue("ORDER_LIST_FORM_TAKE") + ((minutes > 0) ? " " + Utilities.getMinuteString(minutes) : "");
                DefaultButton button = new DefaultButton(text, FontImage.MATERIAL_DONE);
                // The Integer value marks a take button for actionPerformed, apart from the
                // actions' String values.
                button.setValue(new Integer(minutes));
                button.addActionListener(this);
                containerActions.addComponent(button);
            }
        }
        Vector<String> positions = insureVectorPositions();
        for (int i = 0; i < positions.size(); i++) {
            String position = positions.elementAt(i);
            // A free order offers only its map, and that only in the take-on-map mode.
            if (!orderData.isOwn() && !(MAP.equals(position) && ((ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ImplementationFactoryFullScreen.Mode.ORDER_TAKE_MAP) != 0)))
                continue;
            if (PHONE_NUMBERS.equals(position)) {
                // One button per phone number; each dials its number.
                for (int n = 0; n < orderData.getPhoneNumberCount(); n++) {
                    // Each number is the button's text, which doAction dials; an order with no
                    // numbers gets no button for this item.
                    createButton(position, orderData.getPhoneNumber(n), FontImage.MATERIAL_PHONE);
                }
                continue;
            }
            DefaultButton button = createButton(position, application.localization_getValue("ORDER_FORM_" + position), getIcon(position));
            if (TAXIMETER.equals(position)) {
                // The checks with false flags only enable or grey out the button; doAction checks
                // again with true flags before acting.
                button.setEnabled(OrderData.isTaximeterEnabled(orderData, false, false));
            } else if (NAVIGATOR.equals(position)) {
                button.setEnabled(OrderData.isNavigatorEnabled(orderData, false, false));
            } else if (MESSAGES.equals(position)) {
                buttonMessages = button;
                // Called once now so the counts show without waiting for a messages event.
                messagesValueChanged(null, null);
            }
        }
        // The texts learn their width from the first layout and their height from the second.
        revalidate();
        revalidate();
    }

    /**
     * An action button: pressed actions show a check mark instead of their icon.
     */
    private DefaultButton createButton(String position, String text, char icon) {
        // The check mark comes from the pressed record kept on the OrderData, so it survives
        // rebuilds of the form.
        DefaultButton button = new DefaultButton(text, orderData.isButtonPressed(position) ? FontImage.MATERIAL_DONE : icon);
        button.setValue(position);
        button.addActionListener(this);
        containerActions.addComponent(button);
        return button;
    }

    /**
     * Only a few actions have their own icon; every other one, including those that send an op,
     * gets the chevron.
     */
    private static char getIcon(String position) {
        if (CLOSE.equals(position)) return FontImage.MATERIAL_DONE_ALL;
        if (LATE.equals(position)) return FontImage.MATERIAL_ALARM;
        if (MAP.equals(position)) return FontImage.MATERIAL_MAP;
        if (MESSAGES.equals(position)) return FontImage.MATERIAL_MESSAGE;
        if (TAXIMETER.equals(position)) return FontImage.MATERIAL_LOCAL_TAXI;
        if (NAVIGATOR.equals(position)) return FontImage.MATERIAL_NAVIGATION;
        if (OptionsForm.COMMUNICATION.equals(position)) return FontImage.MATERIAL_HEADSET_MIC;
        return FontImage.MATERIAL_CHEVRON_RIGHT;
    }

    /**
     * The order's texts, one a line: serve time, sectors, text, phones, cost, route length.
     */
    protected static String getInfoText(OrderData orderData) {
        Application application = Application.getInstance();
        StringBuilder text = new StringBuilder();
        appendLine(text, "ORDER_FORM_SERVE_TIME", orderData.getServeDateTimeString());
        // The start sector uses the order's own name when present, the end sector only the list's
        // name. Both give "A - B"; only an end sector gives " - B", which appendLine trims to "-
        // B".
        String sector = getSectorName(orderData.getSectorId(), orderData.getSectorName());
        String sectorEnd = getSectorName(orderData.getSectorIdEnd(), null);
        if (!Utilities.isStringEmpty(sectorEnd, true)) {
            sector = (Utilities.isStringEmpty(sector, true) ? "" : sector) + " - " + sectorEnd;
        }
        appendLine(text, "ORDER_FORM_SECTOR", sector);
        // A null key adds the order's text with no title before it.
        appendLine(text, null, orderData.getData());
        String phones = null;
        for (int i = 0; i < orderData.getPhoneNumberCount(); i++) {
            phones = (phones == null) ? orderData.getPhoneNumber(i) : phones + ", " + orderData.getPhoneNumber(i);
        }
        appendLine(text, "ORDER_FORM_PHONE_NUMBERS", phones);
        // A zero or negative cost or route length becomes null, and appendLine leaves such a line
        // out.
        appendLine(text, "ORDER_COST", (orderData.getCost() > 0) ? Utilities.currencyToString(orderData.getCost(), (byte)-1) : null);
        appendLine(text, "ORDER_ROUTE_LENGTH", (orderData.getRouteLength() > 0) ? OrderListForm.getRouteLengthText(orderData.getRouteLength()) : null);
        return text.toString();
    }

    /**
     * The sector's name: the given one, else the sector list's.
     */
    private static String getSectorName(int sectorId, String name) {
        if (!Utilities.isStringEmpty(name, true))
            return name;
        // A sector id that is not positive is not looked up and gives null.
        SectorData sectorData = Utilities.isIntegerPositive(sectorId) ? SectorDataList.getInstance().getItem(sectorId) : null;
        return (sectorData == null) ? null : sectorData.getName();
    }

    private static void appendLine(StringBuilder text, String key, String value) {
        // Empty or blank values add no line, and a newline goes only between lines, so the text
        // never starts with one; each value is trimmed.
        if (Utilities.isStringEmpty(value, true))
            return;
        if (text.length() > 0)
            text.append('\n');
        if (key != null)
            text.append(Application.getInstance().localization_getValue(key)).append(": ");
        text.append(value.trim());
    }

    /**
     * The messages button shows the order's unread and total message counts.
     */
    public void messagesValueChanged(Object source, MessageDataList list) {
        // Nothing changes before the first build or when no messages action is listed; the
        // parameters are not read.
        if ((buttonMessages == null) || (orderData == null))
            return;
        // With 2 unread messages of 5, the title is followed by " (2/5)".
        buttonMessages.setText(Application.getInstance().localization_getValue("ORDER_FORM_MESSAGES")
                + " (" + orderData.getMessageNotReadCount() + "/" + orderData.getMessageCount() + ")");
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (!(source instanceof DefaultButton) || (orderData == null))
            return;
        DefaultButton button = (DefaultButton)source;
        Object value = button.getValue();
        // Only buttons placed directly in containerActions are handled; other sources reaching
        // this listener are ignored.
        if (button.getParent() != containerActions)
            return;
        if (value instanceof Integer) {
            // The value is the preset minutes, or -1 for a take without minutes; the form then
            // returns to where it came from.
            OrderDataList.getInstance().take(orderData, ((Integer)value).intValue());
            showFormBack();
        } else if (value instanceof String) {
            doAction((String)value, button);
        }
    }

    /**
     * Does the action of the button: sends its op, or opens what it names.
     */
    protected void doAction(String position, DefaultButton button) {
        if (CLOSE.equals(position)) {
            // Close is recorded as pressed before leaving, so the mark shows if the order is
            // opened again.
            OrderDataList.getInstance().close(orderData);
            orderData.addButtonPressed(position);
            showFormBack();
        } else if (LATE.equals(position)) {
            // The late form gets this form to return to; its showOverride then rebuilds the
            // buttons.
            OrderLateForm.getInstance().show(orderData, this);
        } else if (MAP.equals(position)) {
            showMap();
        } else if (MESSAGES.equals(position)) {
            MessageListForm.getInstanceOrder().show(orderData);
        } else if (OptionsForm.COMMUNICATION.equals(position)) {
            CommunicationForm.getInstance().show();
        } else if (TAXIMETER.equals(position)) {
            if (OrderData.isTaximeterEnabled(orderData, true, true)) {
                TaximeterForm.insureInstance().show(orderData, false, this, false);
            }
        } else if (NAVIGATOR.equals(position)) {
            Vector<OrderPoint> points = orderData.getOrderPointVector();
            if (OrderData.isNavigatorEnabled(orderData, true, true) && (points != null) && !points.isEmpty()) {
                // To the pick-up point, with the passengers to the last point.
                PlatformUtilities.startNavigator(orderData.isButtonPressed(WITH_PASSANGERS) ? points.lastElement() : points.firstElement());
            }
        } else if (PHONE_NUMBERS.equals(position)) {
            PlatformUtilities.callPhoneNumber(button.getText());
        } else {
            // An action not handled above and without an op from getOperationId does nothing.
            int operationId = getOperationId(position);
            if (operationId <= 0)
                return;
            Message message = Message.createMessageOrder(operationId, orderData);
            if (AUTOMATIC_IDLE.equals(position)) {
                // IDLE and AUTOMATIC_IDLE share one op; only the automatic one carries the text 1.
                message.setText("1");
            }
            Application.getSocketInterface().write(message);
            // After writing, the action is recorded on the order and this button's icon turns to
            // the check mark at once, without a rebuild.
            orderData.addButtonPressed(position);
            button.setIcon(FontImage.MATERIAL_DONE);
        }
    }

    /**
     * The op an action sends, or 0 for one that sends none.
     */
    protected static int getOperationId(String position) {
        if (ARRIVED.equals(position)) return Message.OperationID.MS_Order_CarArrived;
        if (ACCIDENTLY.equals(position)) return Message.OperationID.MS_Order_Accidently;
        if (TAKE_OUT_PASSANGERS.equals(position)) return Message.OperationID.MS_Order_TakeOutPassangers;
        if (WITH_PASSANGERS.equals(position)) return Message.OperationID.MS_Order_WithPassangers;
        if (ROUTE_EXTEND.equals(position)) return Message.OperationID.MS_Order_RouteExtend;
        if (CALL_CLIENT_TRANSFER.equals(position)) return Message.OperationID.MS_Order_CallClientTransfer;
        if (IDLE.equals(position) || AUTOMATIC_IDLE.equals(position)) return Message.OperationID.MS_Order_Idle;
        if (ADD_POINT.equals(position)) return Message.OperationID.MS_Order_AddPoint;
        if (CANCEL_CLIENT.equals(position)) return Message.OperationID.MS_Order_CancelClient;
        return 0;
    }

    /**
     * The order's map with its route points, the driver's car and the route.
     */
    protected void showMap() {
        // The map form receives the order shown; this form does not pass a return target.
        OrderMapForm.getInstance().show(orderData);
    }
}
