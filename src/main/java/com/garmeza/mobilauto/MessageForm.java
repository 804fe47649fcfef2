/*
 * Displays one message as a reusable singleton form: its date and time, its text or, for map
 * messages, an image decoded from base64, and buttons to open the related order, return to the
 * main menu, delete one or all messages and mark all as read. Callers enter through either show
 * overload, which rebuilds the component list each time and stores the message, its order and its
 * list in fields that the read-marking and button handlers then share. Marking a message read
 * lowers the unread counters on its order and list and cancels its notification. This happens on
 * show when doRead is set, or when the user leaves through back, the order button or the main menu
 * button.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Component;
import com.codename1.ui.FontImage;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

public class MessageForm extends FormImplementation implements ActionListener {
    private Label labelDateTime = null;
    private TextArea textArea = null;
    private Label labelImage = null;
    private OrderData orderData = null;
    private DefaultButton buttonGotoOrder = null;
    private DefaultButton buttonGotoMainMenu = null;
    private DefaultButton buttonDelete = null;
    private DefaultButton buttonDeleteAll = null;
    private DefaultButton buttonSetAllRead = null;

    private MessageData messageData = null;
    private MessageDataList messageDataList = null;

    /**
     * Created lazily by getInstance and then reused, so the fields keep the last shown message
     * until show is called again.
     */
    private static MessageForm instance = null;

    public MessageForm() {
        super();

        setTitle(Application.getInstance().localization_getValue("MESSAGE_FORM_TITLE"));

        setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // Ids 1 and -1 are the values softButtonClicked switches on; the buttons are only added
        // when the platform has a button bar.
        updateSoftButtonBegin();
        removeAllSoftButtons();
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, FontImage.MATERIAL_ARROW_BACK);
        }
        updateSoftButtonEnd();

        labelDateTime = new Label();
        labelDateTime.setFocusable(false);
        addComponent(labelDateTime);
        // Read-only, multi-line and growing with its text; it stays focusable so that show can
        // give it the initial focus.
        textArea = new TextArea();
        textArea.setSingleLineTextArea(false);
        textArea.setGrowByContent(true);
        textArea.setEditable(false);
        textArea.setActAsLabel(true);
        textArea.setFocusable(true);
        textArea.setUIID("Button");
        InterfaceUtilities.componentSetStyle(textArea, "align", new Integer(Component.LEFT));
        addComponent(textArea);

        labelImage = new Label();
        addComponent(labelImage);

        buttonGotoOrder = new DefaultButton(Application.getInstance().localization_getValue("MESSAGE_FORM_ORDER"), FontImage.MATERIAL_SHOPPING_CART);
        buttonGotoOrder.addActionListener(this);
        /* buttonGotoOrder is added in show() when the order can be opened */

        buttonGotoMainMenu = new DefaultButton(Application.getInstance().localization_getValue("MESSAGE_FORM_MAIN"), FontImage.MATERIAL_SUBDIRECTORY_ARROW_LEFT);
        buttonGotoMainMenu.addActionListener(this);
        addComponent(buttonGotoMainMenu);

        buttonDelete = new DefaultButton(Application.getInstance().localization_getValue("DELETE"), FontImage.MATERIAL_DELETE);
        buttonDelete.addActionListener(this);
        addComponent(buttonDelete);

        buttonDeleteAll = new DefaultButton(Application.getInstance().localization_getValue("DELETE_ALL"), FontImage.MATERIAL_DELETE_SWEEP);
        buttonDeleteAll.addActionListener(this);
        addComponent(buttonDeleteAll);

        buttonSetAllRead = new DefaultButton(Application.getInstance().localization_getValue("MESSAGE_FORM_SET_ALL_READ"), FontImage.MATERIAL_DRAFTS);
        buttonSetAllRead.addActionListener(this);
        addComponent(buttonSetAllRead);
    }

    public static MessageForm getInstance() {
        if (instance == null) {
            instance = new MessageForm();
        }
        return instance;
    }

    /**
     * Returns null until a message has been shown.
     */
    public String getId() {
        return messageData == null ? null : messageData.getId();
    }

    public void show(MessageData messageData, MessageDataList messageDataList, final OrderData orderData, final boolean doRead, FormImplementation formBack) {
        // A null message leaves the form unchanged; the String overload relies on this when the id
        // is not in the list.
        if (messageData == null) return;

        // Everything is removed and re-added below so the set and order of buttons match the
        // current message; the constructor's layout is only the initial state.
        removeAll();

        scrollToBegin();

        labelDateTime.setText(messageData.getDateTimeString());
        // type 3: the message text is a base64-encoded map image
        if (messageData.getType() != MessageData.Type.MAP) {
            textArea.setText(messageData.getText());
            labelImage.setIcon(null);
            labelImage.setVisible(false);
            labelImage.setFocusable(false);
        } else {
            textArea.setText(Application.getInstance().localization_getValue("MESSAGE_ORDER_MAP"));

            Image messageImage = null;
            // Any decoding or image creation exception is swallowed and leaves messageImage null,
            // which hides the image label below.
            try {
                byte[] decodedBytes = Utilities.base64Decode(messageData.getText());
                messageImage = Image.createImage(decodedBytes, 0, decodedBytes.length);
            } catch (Exception e) {
            }
            if (messageImage == null) {
                labelImage.setIcon(null);
                labelImage.setVisible(false);
                labelImage.setFocusable(false);
            } else {
                labelImage.setIcon(messageImage);
                labelImage.setVisible(true);
                labelImage.setFocusable(true);
            }
        }

        addComponent(labelDateTime);
        addComponent(textArea);
	addComponent(labelImage);

        // The order button appears only when the message's order id is positive and that order
        // exists and is running.
        if (doGotoOrder(messageData)) {
            addComponent(buttonGotoOrder);
        }
        addComponent(buttonGotoMainMenu);

        // Example: an unread message with doRead false gets no OK button and no delete buttons. An
        // unread message with doRead true gets delete, delete all and set all read, because it is
        // marked read only after super.show(). An already read message gets delete and delete all.
        if (!messageData.isRead() && !doRead) {
            // if the currently shown message has not been read
            // we remove the "OK" soft button
            removeSoftButton(1);
        } else {
            addComponent(buttonDelete);
            addComponent(buttonDeleteAll);
            if (!messageData.isRead()) {
                addComponent(buttonSetAllRead);
            }
            if (InterfaceUtilities.hasButtonBar()) {
                // Restores the OK soft button that the unread branch may have removed during an
                // earlier show of this shared form.
                addSoftButton(Application.getInstance().localization_getValue("OK"), 1, FontImage.MATERIAL_DONE);
            }
        }

        setFocused(textArea);

        // The fields are set after the layout is built but before _onRead, which reads them.
        this.messageData = messageData;
        this.orderData = orderData;
        this.messageDataList = messageDataList;

        super.show();

        if (doRead) {
            _onRead();
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        _onShow();
    }

    @Override
    public void onShowResumed() {
        super.onShowResumed();
        _onShow();
    }

    /**
     * Does nothing for a null message, a message already marked read, or while Preferences reports
     * paused. Because setRead(true) comes first, repeat calls for the same message leave the
     * counters alone.
     */
    private static void _onRead(MessageData messageData, OrderData orderData, MessageDataList messageDataList) {
        if ((messageData != null) && !messageData.isRead() && !Preferences.getInstance().isPaused()) {
            messageData.setRead(true);
            if (orderData != null) {
                orderData.setMessageNotReadCount(orderData.getMessageNotReadCount() - 1);
            }
            // Falls back to the shared list; the second null check covers getInstance returning
            // null.
            if (messageDataList == null) {
                messageDataList = MessageDataList.getInstance();
            }
            if (messageDataList != null) {
                messageDataList.setNotReadItemCount(messageDataList.getNotReadItemCount() - 1);
                messageDataList.changed(1, messageData.getId());
                messageDataList.cancelNotification(messageData);
            }
        }
    }

    private void _onRead() {
        _onRead(messageData, orderData, messageDataList);
    }

    /**
     * Looks up the order by the message's own order id, so each counter decrement lands on that
     * message's order.
     */
    private static void _onRead(MessageData messageData, MessageDataList messageDataList) {
        if (messageData == null) return;

        _onRead(messageData,
                OrderDataList.getInstance().getItem(messageData.getOrderId()), messageDataList);
    }

    private void _onShow() {
    }
    
    /**
     * Resolves the id against the given list, or against the shared MessageDataList when none is
     * given, then delegates to the MessageData overload.
     */
    public void show(String messageId, MessageDataList messageDataList, final OrderData orderData, final boolean doRead, FormImplementation formBack) {
        if (messageDataList == null) {
            messageDataList = MessageDataList.getInstance();
        }
        MessageData messageData = messageDataList.getItem(messageId);
        show(messageData, messageDataList, orderData, doRead, formBack);
    }

    @Override
    protected void softButtonClicked(int i) {
        super.softButtonClicked(i);

        switch (i) {
            case 1:
                // OK acts on whatever has focus. A focused action button is handled as if it were
                // clicked, while a focused text area or image label matches no branch in
                // actionPerformed.
                actionPerformed(new ActionEvent(getFocused()));
                break;
            case -1:
                // Leaving through back counts as reading the message.
                _onRead();
                showFormBack();
		        break;
        }
    }

    /**
     * An order can be opened only if it exists and isRun reports true.
     */
    private static boolean doGotoOrder(OrderData orderData) {
        if (orderData == null) {
            return false;
        }
        if (!orderData.isRun()) {
            return false;
        }
        return true;
    }
    
    private static boolean doGotoOrder(int orderId) {
        // A non-positive id means no order, so the list lookup is skipped.
        if (!Utilities.isIntegerPositive(orderId)) {
            return false;
        }
        return doGotoOrder(OrderDataList.getInstance().getItem(orderId));
    }

    private boolean doGotoOrder(MessageData messageData) {
        return messageData == null ? false : doGotoOrder(messageData.getOrderId());
    }

    private boolean doGotoOrder() {
        return doGotoOrder(messageData);
    }

    public void actionPerformed(ActionEvent e) {
        if (e == null) return;
        Object source = e.getSource();
        if (source == null) return;
        if (source == buttonGotoOrder) {
            if (messageData == null) return;
            _onRead();
            OrderData orderData = OrderDataList.getInstance().getItem(messageData.getOrderId());
            if (doGotoOrder(orderData)) {
                TaximeterForm tf = TaximeterForm.getInstance();
                // Reuses TaximeterForm when it is started and not closed for this same order. If
                // it is the form to go back to, it is returned to through showFormBack; otherwise
                // it is shown directly.
                if ((tf != null) && (tf.getOrderId() == messageData.getOrderId()) && (tf.isStarted()) && !tf.isClosed()) {
                    FormImplementation formBack = checkFormBack();
                    if (tf == formBack) {
                        showFormBack(formBack);
                    } else {
                        tf.show();
                    }
                } else {
                    // Otherwise the order form opens with this form as its back target.
                    OrderForm.getInstance().show(orderData, true, this);
                }
            }
        } else if (source == buttonGotoMainMenu) {
            _onRead();
            StatusForm.getInstance().show();
        } else if (source == buttonDelete) {
            if (messageData == null) return;
            MessageDataList list = messageDataList == null ? MessageDataList.getInstance() : messageDataList;
            // Closing through -1 after the removal also passes the removed message to _onRead.
            list.removeItem(messageData.getId());
            softButtonClicked(-1); // close form
        } else if (source == buttonDeleteAll) {
            MessageDataList list = messageDataList == null ? MessageDataList.getInstance() : messageDataList;
            // Clears using the current message's order when the form was shown with an order, and
            // with null otherwise.
            list.clear(orderData == null ? null : OrderDataList.getInstance().getItem(messageData.getOrderId()));
            softButtonClicked(-1); // close form
        } else if (source == buttonSetAllRead) {
            MessageDataList list = messageDataList == null ? MessageDataList.getInstance() : messageDataList;
            // Each message goes through the static _onRead, which skips read messages and looks up
            // each message's own order; the form's buttons are not rebuilt here.
            for (Object m: list.hashtable.values()) {
                _onRead((MessageData) m, list);
            }
        }
    }
}
