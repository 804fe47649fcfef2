/*
 * A singleton screen that shows notification categories as a vertical column of buttons, with a
 * settings button at the top. The constructor builds each button and registers this form as its
 * listener. actionPerformed picks a branch by comparing the event source with the stored button
 * references. The settings branch opens a dialog that reads and writes a bit mask through
 * NotificationDataList. Every other branch retitles the shared NotificationForm and shows it for
 * one NotificationData.Id. The OK soft button reuses actionPerformed with the focused component,
 * so pressing OK acts like clicking whichever button has focus.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.CheckBox;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;

public class NotificationListForm extends FormImplementation implements ActionListener {
    
    /**
     * Each button reference is kept so actionPerformed can match the event source by identity; a
     * button not stored here could not be dispatched.
     */
    protected DefaultButton buttonSettings;
    
    protected DefaultButton buttonMandatoryOrder;
    protected DefaultButton buttonMessage;
    protected DefaultButton buttonOrder;
    
    protected DefaultButton buttonConnectionProblem;
    
    protected DefaultButton buttonChangeStatus;
    protected DefaultButton buttonClosedStatus;
    
    // Singleton pattern
    protected static NotificationListForm instance;

    /**
     * The instance is created lazily on the first call and returned on every later call; the
     * constructor is public, so directly constructed forms are separate from this shared one.
     */
    public static NotificationListForm getInstance() {
        if (instance == null) instance = new NotificationListForm();
        return instance;
    }

    public NotificationListForm() {
        super();

        this.buttonSettings = null;

        this.buttonMandatoryOrder = null;
        this.buttonMessage = null;
        this.buttonOrder = null;

        this.buttonConnectionProblem = null;

        this.buttonChangeStatus = null;
        this.buttonClosedStatus = null;

        this.setTitle(Application.getInstance().localization_getValue("NOTIFICATION_LIST_FORM_TITLE"));
        // Create the BoxLayout Y_AXIS
        this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        // Construct soft buttons (1 = OK, -1 = BACK)
        this.updateSoftButtonBegin();
        this.removeAllSoftButtons();
        // Both soft buttons are added only when a button bar exists; their ids, 1 and -1, are the
        // ones softButtonClicked handles.
        if (InterfaceUtilities.hasButtonBar()) this.addSoftButton(Application.getInstance().localization_getValue("OK"), 1, '\uE876');
        if (InterfaceUtilities.hasButtonBar()) this.addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, '\uE5C4');
        this.updateSoftButtonEnd();

        this.buttonSettings = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_TITLE"),'\uE896');
        // Focusability matters beyond touch: the OK soft button resolves its target through
        // getFocused, so a button that could not take focus could never be triggered that way.
        this.buttonSettings.setFocusable(true);
        this.buttonSettings.addActionListener(this);
        this.addComponent(this.buttonSettings);

        this.buttonMandatoryOrder = new DefaultButton(Application.getInstance().localization_getValue("ORDER_FORM_MANDATORY"),'\uE854');
        this.buttonMandatoryOrder.setFocusable(true);
        this.buttonMandatoryOrder.addActionListener(this);
        this.addComponent(this.buttonMandatoryOrder);

        this.buttonMessage = new DefaultButton(Application.getInstance().localization_getValue("MESSAGE_FORM_TITLE"),'\uE0C9');
        this.buttonMessage.setFocusable(true);
        this.buttonMessage.addActionListener(this);
        this.addComponent(this.buttonMessage);

        this.buttonOrder = new DefaultButton(Application.getInstance().localization_getValue("ORDER_FORM_TITLE"),'\uE8CC');
        this.buttonOrder.setFocusable(true);
        this.buttonOrder.addActionListener(this);
        this.addComponent(this.buttonOrder);

        this.buttonConnectionProblem = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_LIST_FORM_CONNECTION_PROBLEM"),'\uE1CD');
        this.buttonConnectionProblem.setFocusable(true);
        this.buttonConnectionProblem.addActionListener(this);
        this.addComponent(this.buttonConnectionProblem);

        this.buttonChangeStatus = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_LIST_FORM_STATUS"),'\uE002');
        this.buttonChangeStatus.setFocusable(true);
        this.buttonChangeStatus.addActionListener(this);
        this.addComponent(this.buttonChangeStatus);

        this.buttonClosedStatus = new DefaultButton(Application.getInstance().localization_getValue("NOTIFICATION_LIST_FORM_CLOSE"),'\uE000');
        this.buttonClosedStatus.setFocusable(true);
        this.buttonClosedStatus.addActionListener(this);
        this.addComponent(this.buttonClosedStatus);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // A null event is ignored, so a synthesized call without an event does nothing.
        if (ev == null) return;

        Object source = ev.getSource();
        // A source that matches none of the seven buttons falls through every branch with no
        // effect, for example when OK is pressed while focus is elsewhere.
        if (source == this.buttonSettings) {
            // The check boxes are final so the anonymous dialog below can read their state when
            // its soft button is pressed.
            final CheckBox checkBoxEnable = new CheckBox(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_ENABLE"));
            final CheckBox checkBoxEnableSound = new CheckBox(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_ENABLE_SOUND"));
            final CheckBox checkBoxEnableVibration = new CheckBox(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_ENABLE_VIBRATION"));
            final CheckBox checkBoxEnableBacklight = new CheckBox(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_ENABLE_BACKLIGHT"));
            DialogForm form = new DialogForm(){
                @Override
                protected void softButtonClicked(int id) {
                    super.softButtonClicked(id);

                    // Any id other than -1, including OK (1), saves the mask built from the boxes;
                    // for example, with only enable and vibration ticked the mask is 1 | 4 = 5.
                    if (id != -1) {
                        // Settings bit mask: 1 = enable, 2 = sound, 4 = vibration, 8 = backlight
                        NotificationDataList.getInstance().setSettings((checkBoxEnable.isSelected() ? NotificationDataList.ENABLED : 0)
                                | (checkBoxEnableSound.isSelected() ? NotificationDataList.ENABLED_SOUND : 0)
                                | (checkBoxEnableVibration.isSelected() ? NotificationDataList.ENABLED_VIBRATION : 0)
                                | (checkBoxEnableBacklight.isSelected() ? NotificationDataList.ENABLED_BACKLIGHT : 0));
                        // Calling itself with -1 after saving runs the parent handler for back and
                        // then showFormBack, so saving and cancelling leave the dialog by the same
                        // path.
                        this.softButtonClicked(-1);
                    } else this.showFormBack();
                }
            };
            form.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
            form.setTitle(Application.getInstance().localization_getValue("NOTIFICATION_SETTINGS_FORM_TITLE"));
            // Construct soft buttons
            form.updateSoftButtonBegin();
            form.removeAllSoftButtons();
            // Unlike the list form, OK is added here even without a button bar, so the dialog
            // always has a way to save.
            form.addSoftButton(Application.getInstance().localization_getValue("OK"), 1, '\uE876');
            if (InterfaceUtilities.hasButtonBar()) form.addSoftButton(Application.getInstance().localization_getValue("BACK"), -1, '\uE5C4');
            form.updateSoftButtonEnd();

            // Each box starts ticked when its bit is set in the stored mask; a stored value of 5
            // ticks enable and vibration and leaves sound and backlight clear.
            int settings = NotificationDataList.getInstance().getSettings();

            checkBoxEnable.setFocusable(true);
            checkBoxEnable.setSelected((settings & NotificationDataList.ENABLED) > 0 ? true : false);
            form.addComponent(checkBoxEnable);

            checkBoxEnableSound.setFocusable(true);
            checkBoxEnableSound.setSelected((settings & NotificationDataList.ENABLED_SOUND) > 0 ? true : false);
            form.addComponent(checkBoxEnableSound);

            checkBoxEnableVibration.setFocusable(true);
            checkBoxEnableVibration.setSelected((settings & NotificationDataList.ENABLED_VIBRATION) > 0 ? true : false);
            form.addComponent(checkBoxEnableVibration);

            checkBoxEnableBacklight.setFocusable(true);
            checkBoxEnableBacklight.setSelected((settings & NotificationDataList.ENABLED_BACKLIGHT) > 0 ? true : false);
            form.addComponent(checkBoxEnableBacklight);
            
            form.show();
        } else if (source == this.buttonMandatoryOrder) {
            // The cast holds because source equals a DefaultButton field. The title is the
            // localized prefix, a colon and the button text. The remaining branches repeat this
            // pattern and differ only in the Id passed to show.
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.MANDATORY_ORDER);
        } else if (source == this.buttonMessage) {
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.MESSAGE);
        } else if (source == this.buttonOrder) {
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.NEW_ORDER);
        } else if (source == this.buttonConnectionProblem) {
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.CONNECTION);
        } else if (source == this.buttonChangeStatus) {
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.CHANGE_STATUS);
        } else if (source == this.buttonClosedStatus) {
            NotificationForm.getInstance().setTitle(Application.getInstance().localization_getValue("NOTIFICATION_FORM_TITLE") + ": " + ((DefaultButton) source).getText());
            NotificationForm.getInstance().show(NotificationData.Id.CLOSED_STATUS);
        }
    }
    
    @Override
    protected void softButtonClicked(int id) {
        super.softButtonClicked(id);
        
        // The parent handler runs first for every id; ids other than 1 and -1 get no further
        // handling here.
        switch (id) {
            case -1:
                this.showFormBack();
                break;
            case 1:
                // A synthetic event with the focused component as its source sends OK through the
                // same identity checks as a direct click.
                this.actionPerformed(new ActionEvent(this.getFocused()));
                break;
        }
    }
    
}
