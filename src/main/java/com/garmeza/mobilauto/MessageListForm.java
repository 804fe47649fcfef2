/*
 * Lists messages from MessageDataList as rows of DefaultButtons, rebuilt from scratch on every
 * show and on changes while on screen: refresh filters by the form's orderData, insertion-sorts
 * newest first with isNewer, and styles unread rows. Two lazily made instances share the code, one
 * for all messages and one reused for whichever order show(OrderData) sets. A row press, or OK on
 * the focused row, hands the message to MessageDataList.show with this form and its order.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The messages, newest first, of all orders (getInstance) or of one order (getInstanceOrder).
 * One row a message, its date and text; unread rows are drawn in COLOR_UNREAD and each row's text
 * is cut to the message list line count. A row opens MessageForm.
 */
public class MessageListForm extends FormImplementation implements ActionListener {
    public static final int COLOR_UNREAD = 0xff0000;

    /**
     * Separate instances keep separate orderData and back forms for the all-messages list and the
     * per-order list.
     */
    protected static MessageListForm instance = null;
    protected static MessageListForm instanceOrder = null;

    /**
     * The order whose messages the list shows; null shows all messages.
     */
    protected OrderData orderData = null;

    /**
     * The most lines a row's text shows; 0 or less shows the whole text.
     */
    protected int rowCount = 0;

    public MessageListForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("MESSAGE_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        updateSoftButtonBegin();
        removeAllSoftButtons();
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
        updateSoftButtonEnd();
        // Read once at construction; later changes come through setRowCount.
        rowCount = Preferences.getInstance().getMessageListLineCutCount();
    }

    /**
     * The list of all messages.
     */
    public static MessageListForm getInstance() {
        if (instance == null) {
            instance = new MessageListForm();
        }
        return instance;
    }

    /**
     * The list of one order's messages, shown through show(OrderData).
     */
    public static MessageListForm getInstanceOrder() {
        if (instanceOrder == null) {
            instanceOrder = new MessageListForm();
        }
        return instanceOrder;
    }

    public OrderData getOrderData() {
        return orderData;
    }

    /**
     * Shows the messages of orderData (null: all); Back returns to the form shown before.
     */
    public void show(OrderData orderData) {
        // The same instance is reused, so each call replaces the previous order.
        this.orderData = orderData;
        show();
    }

    /**
     * The rows are rebuilt whenever the form comes on screen, forwards or back.
     */
    @Override
    public void showOverride(boolean showStandard) {
        // Refreshing before the base show also rebuilds the rows when showFormBack returns here
        // through showOverride(false).
        refresh();
        super.showOverride(showStandard);
    }

    /**
     * The messages given (MessageData or ids; null: all) changed. The rows are rebuilt at once
     * while the list is on screen, otherwise when it is shown next.
     */
    public void processChanges(Vector<Object> objects) {
        if (isShown()) {
            refresh();
        }
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        if (isShown()) {
            refresh();
        }
    }

    /**
     * One row a message of the list's order (or every message), newest first.
     */
    protected void refresh() {
        Vector<MessageData> items = new Vector<MessageData>();
        Enumeration<MessageData> elements = MessageDataList.getInstance().elements();
        while (elements.hasMoreElements()) {
            MessageData item = elements.nextElement();
            // Null entries and, with an order set, other orders' messages are skipped.
            if ((item == null) || ((orderData != null) && (item.getOrderId() != orderData.getId()))) {
                continue;
            }
            int index = 0;
            // Insertion goes before the first row the item is newer than: dates 5, 9, 7 give [5],
            // then [9, 5], then 7 passes 9 and goes before 5, giving [9, 7, 5]; an item not newer
            // than any row goes last.
            while ((index < items.size()) && !isNewer(item, items.elementAt(index))) {
                index++;
            }
            items.insertElementAt(item, index);
        }

        // Clears the content pane only; the soft button bar lives in the title area.
        removeAll();
        for (int i = 0; i < items.size(); i++) {
            MessageData item = items.elementAt(i);
            // Simple messages get a message icon, every other type a cart icon.
            DefaultButton button = new DefaultButton(item.toString(), item.getType() == MessageData.Type.SIMPLE ? FontImage.MATERIAL_MESSAGE : FontImage.MATERIAL_SHOPPING_CART);
            TextArea textArea = button.getTextArea();
            textArea.setSingleLineTextArea(false);
            textArea.setGrowByContent(true);
            // A grow limit of -1 lets the text grow without limit.
            textArea.setGrowLimit(rowCount > 0 ? rowCount : -1);
            if (!item.isRead()) {
                // Rows are new on every refresh, so a message read since the last one loses the
                // unread color.
                InterfaceUtilities.componentSetStyle(textArea, "fgColor", new Integer(COLOR_UNREAD));
            }
            // The message kept as the button's value is what actionPerformed opens.
            button.setValue(item);
            button.addActionListener(this);
            addComponent(button);
        }
        revalidate();
    }

    /**
     * Newer by date; of two with the same date the one added later, whose id has the longer or
     * greater suffix ("5000.1" after "5000").
     */
    private static boolean isNewer(MessageData item, MessageData other) {
        if (item.getDateTime() != other.getDateTime()) {
            return item.getDateTime() > other.getDateTime();
        }
        String id = item.getId();
        String otherId = other.getId();
        // "5000.1" beats "5000" by length and "5000.2" beats "5000.1" by string order; comparing
        // length first also puts "5000.10" after "5000.9".
        return (id.length() != otherId.length()) ? (id.length() > otherId.length()) : (id.compareTo(otherId) > 0);
    }

    /**
     * A row opens its message, which marks it read.
     */
    public void actionPerformed(ActionEvent evt) {
        // A null event or a source that is not a message row does nothing.
        Object source = (evt == null) ? null : evt.getSource();
        if ((source instanceof DefaultButton) && (((DefaultButton) source).getValue() instanceof MessageData)) {
            MessageDataList.getInstance().show((MessageData) ((DefaultButton) source).getValue(), this, orderData);
        }
    }

    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        switch (id) {
            case 1:
                // OK acts as a press of the focused row; with no row focused the event's source is
                // not a message row and nothing happens.
                actionPerformed(new ActionEvent(getFocused()));
                break;
            case -1:
                showFormBack();
                break;
        }
    }
}
