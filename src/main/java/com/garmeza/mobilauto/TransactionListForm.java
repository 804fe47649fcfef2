/*
 * Keeps the latest balance text and transaction nodes from server messages and renders them as
 * rows. showOverride renders what is cached, shows the form and asks the server for fresh
 * finances. handleMessage stores what an answer carries and re-renders while the form is shown,
 * and limitChanged re-renders with the current row limit.
 */
package com.garmeza.mobilauto;

import com.codename1.components.SpanLabel;

import java.util.Vector;

/**
 * The driver's transactions and balance. Showing it asks the server for the finances (op 120);
 * its answer, and the balance (114) and transactions (117) the server sends, carry the balance
 * (j) with the time it changed (k) and the transactions (e/i: t time, g text, j amount), newest
 * first. At most Preferences.getTransactionListLimit() rows show (0: all).
 */
public class TransactionListForm extends BackForm {
    /**
     * getInstance returns null until insureInstance has created the form.
     */
    protected static TransactionListForm instance = null;

    protected SpanLabel labelBalance = null;

    /**
     * The item nodes of the last message that carried a non-empty list, kept in the order the
     * server sent them.
     */
    protected Vector<MessageNode> transactions = new Vector<MessageNode>();

    public TransactionListForm() {
        super("TRANSACTION_LIST_FORM_TITLE");

        labelBalance = new SpanLabel();
    }

    public static TransactionListForm getInstance() {
        return instance;
    }

    public static TransactionListForm insureInstance() {
        if (instance == null) {
            instance = new TransactionListForm();
        }
        return instance;
    }

    @Override
    public void showOverride(boolean showStandard) {
        // Rendered from the cache before the request so the form has content while the answer is
        // pending; the answer refills it through handleMessage.
        fill();
        super.showOverride(showStandard);
        Application.getSocketInterface().write(Message.createMessage(Message.OperationID.MS_Message_Finances));
    }

    /**
     * Takes the balance and the transactions a message carries; false if it carries neither.
     */
    public boolean handleMessage(Message message) {
        // A message with a positive result is not taken.
        if (message.getResult() > 0)
            return false;
        boolean handled = false;
        MessageNode data = message.getDataNode();
        for (int i = 0; i < data.getChildCount(); i++) {
            MessageNode node = data.getChild(i);
            if (Comparator.compare(node.getName(), Message.Tag.BALANCE) == Comparator.RESULT_EQUAL) {
                // The change time is read from a sibling of the balance node in the data node and
                // is added in parentheses only when non-empty.
                String changed = getChildText(data, Message.Tag.BALANCE_CHANGED_DATETIME);
                labelBalance.setText(Application.getInstance().localization_getValue("TRANSACTION_LIST_FORM_BALANCE") + ": "
                        + Utilities.currencyToString(Utilities.stringToDouble(node.getText()), (byte)2)
                        + (Utilities.isStringEmpty(changed, true) ? "" : " (" + changed + ")"));
                handled = true;
            }
        }
        MessageNode items = message.getItemListNode();
        // A missing or empty list keeps the transactions already held.
        if ((items != null) && (items.getChildCount() > 0)) {
            transactions.removeAllElements();
            for (int i = 0; i < items.getChildCount(); i++)
                transactions.addElement(items.getChild(i));
            handled = true;
        }
        if (handled && isShown())
            fill();
        return handled;
    }

    /**
     * The balance and a row per transaction: time and amount, then its text.
     */
    protected void fill() {
        removeAll();
        addComponent(labelBalance);
        int limit = Preferences.getInstance().getTransactionListLimit();
        // A limit of 0 or less shows all; with limit 3 and 10 transactions only the first three
        // rows show.
        for (int i = 0; (i < transactions.size()) && ((limit <= 0) || (i < limit)); i++) {
            MessageNode item = transactions.elementAt(i);
            // The amount comes from the item's BALANCE child; any missing child gives an empty
            // field through getChildText.
            DefaultButton row = new DefaultButton(getChildText(item, Message.Tag.DATETIME) + "  "
                    + Utilities.currencyToString(Utilities.stringToDouble(getChildText(item, Message.Tag.BALANCE)), (byte)2)
                    + "\n" + getChildText(item, Message.Tag.TEXT));
            // Multi-line text that grows with its content, so the description line under the time
            // and amount shows in full.
            row.setTextSingleLine(false);
            row.getTextArea().setGrowByContent(true);
            addComponent(row);
        }
        revalidate();
        revalidate();
    }

    /**
     * The text of the node's first child with the name, "" without one.
     */
    protected static String getChildText(MessageNode node, String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (Comparator.compare(node.getChild(i).getName(), name) == Comparator.RESULT_EQUAL)
                return node.getChild(i).getText();
        }
        return "";
    }

    public void limitChanged() {
        // Re-renders from the cached transactions without asking the server.
        fill();
    }
}
