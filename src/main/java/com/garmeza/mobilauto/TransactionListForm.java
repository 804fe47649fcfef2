package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;

/**
 * The driver's transactions and balance.
 */
public class TransactionListForm extends FormImplementation {
    protected static TransactionListForm instance = null;

    public TransactionListForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("TRANSACTION_LIST_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static TransactionListForm getInstance() {
        return instance;
    }

    public void limitChanged() {
    }
}
