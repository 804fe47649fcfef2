/*
 * Builds the driver's options menu from the ordered item names in vectorPositions, one button per
 * name with its icon and localized text. A pressed button comes back through actionPerformed to
 * doAction, using the name stored as the button's value. The single instance from getInstance
 * keeps the list and the busy flag between shows, and showOverride rebuilds the menu from the
 * current list and fuel setting every time. doAction either writes a message to the socket and
 * then opens the related form, or opens a form, dialog, navigator or link directly.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.garmeza.mobilauto.location.ILastLocationCallback;

import java.util.Vector;

/**
 * The options menu; its items are those the server's settings list (Preferences section i), in
 * their order, FUEL only while the server enables it. The sector items send their op (23, 24,
 * 27; standing in names the sector of the last fix) and show the sectors; BUSY sends the
 * driver's status (op 4 with u: 2 busy, 1 free as at login); the others open what they name.
 */
public class OptionsForm extends BackForm implements ActionListener {
    public static final String SECTOR_ON = "SECTOR_ON";
    public static final String SECTOR_OFF = "SECTOR_OFF";
    public static final String SECTOR_MOVE_DOWN = "SECTOR_MOVE_DOWN";
    public static final String ORDER = "ORDER";
    public static final String FILTER = "FILTER";
    public static final String SORT = "SORT";
    public static final String DANGER = "DANGER";
    public static final String COMMUNICATION = "COMMUNICATION";
    public static final String EXIT = "EXIT";
    public static final String SETTINGS = "SETTINGS";
    public static final String TAXIMETER = "TAXIMETER";
    public static final String NAVIGATOR = "NAVIGATOR";
    public static final String BUSY = "BUSY";
    public static final String FUEL = "FUEL";
    public static final String FINANCES = "FINANCES";

    /**
     * Created by getInstance on first call and reused afterwards, so the item list and the busy
     * flag last as long as the application does.
     */
    protected static OptionsForm instance = null;

    /**
     * Item names in display order; null until insureVectorPositions first runs, and
     * vectorPositionsContains treats that as containing nothing.
     */
    protected Vector<String> vectorPositions = null;

    /**
     * The driver's busy status as last sent; login starts free.
     */
    protected boolean busy = false;

    public OptionsForm() {
        super("OPTIONS_FORM_TITLE");
    }

    public static OptionsForm getInstance() {
        if (instance == null) {
            instance = new OptionsForm();
        }
        return instance;
    }

    /**
     * Creates the list on first use, so callers can fill it before the menu is ever shown. The
     * same Vector is returned every time, so its additions set the menu's order directly.
     */
    public Vector<String> insureVectorPositions() {
        if (vectorPositions == null) {
            vectorPositions = new Vector<String>();
        }
        return vectorPositions;
    }

    /**
     * Unlike insureVectorPositions this never creates the list, so asking before the list is
     * filled answers false.
     */
    public boolean vectorPositionsContains(String position) {
        return (vectorPositions != null) && vectorPositions.contains(position);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Only stores the flag: no message is written here, unlike the BUSY item in doAction, so the
     * server is not told of this change.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * One row per item as the server's settings list them now.
     */
    @Override
    public void showOverride(boolean showStandard) {
        // All rows are dropped first so a second show does not append a second copy of every item,
        // and changes to the list or to the fuel setting take effect.
        removeAll();
        for (String position : insureVectorPositions()) {
            // The fuel setting is read at each show, so turning it off hides the row even though
            // FUEL stays in the list.
            if (FUEL.equals(position) && !Preferences.getInstance().isFuelEnabled())
                continue;
            // The text comes from the key OPTIONS_FORM_ plus the name, e.g. OPTIONS_FORM_EXIT; the
            // button keeps the name as its value, so actionPerformed needs no reference to each
            // button.
            DefaultButton button = new DefaultButton(Application.getInstance().localization_getValue("OPTIONS_FORM_" + position), getIcon(position));
            button.setValue(position);
            button.addActionListener(this);
            addComponent(button);
        }
        super.showOverride(showStandard);
    }

    /**
     * Maps an item name to a Material icon glyph; ORDER and TAXIMETER share the taxi icon, and an
     * unknown name gets the zero char.
     */
    protected static char getIcon(String position) {
        if (SECTOR_ON.equals(position)) return FontImage.MATERIAL_PERSON_ADD;
        if (SECTOR_OFF.equals(position)) return FontImage.MATERIAL_PERSON_REMOVE;
        if (SECTOR_MOVE_DOWN.equals(position)) return FontImage.MATERIAL_ARROW_DOWNWARD;
        if (ORDER.equals(position) || TAXIMETER.equals(position)) return FontImage.MATERIAL_LOCAL_TAXI;
        if (FILTER.equals(position)) return FontImage.MATERIAL_FILTER_LIST;
        if (SORT.equals(position)) return FontImage.MATERIAL_SORT;
        if (DANGER.equals(position)) return FontImage.MATERIAL_WARNING;
        if (COMMUNICATION.equals(position)) return FontImage.MATERIAL_HEADSET_MIC;
        if (EXIT.equals(position)) return FontImage.MATERIAL_EXIT_TO_APP;
        if (SETTINGS.equals(position)) return FontImage.MATERIAL_SETTINGS;
        if (NAVIGATOR.equals(position)) return FontImage.MATERIAL_NAVIGATION;
        if (BUSY.equals(position)) return FontImage.MATERIAL_WORK;
        if (FUEL.equals(position)) return FontImage.MATERIAL_LOCAL_GAS_STATION;
        if (FINANCES.equals(position)) return FontImage.MATERIAL_ACCOUNT_BALANCE_WALLET;
        return (char)0;
    }

    public void actionPerformed(ActionEvent evt) {
        // The source is cast to DefaultButton, which matches the buttons showOverride registers; a
        // value that is not a String is ignored.
        Object value = ((DefaultButton)evt.getSource()).getValue();
        if (value instanceof String)
            doAction((String)value);
    }

    /**
     * Does what the item names.
     */
    public void doAction(String position) {
        if (SECTOR_ON.equals(position) || SECTOR_OFF.equals(position) || SECTOR_MOVE_DOWN.equals(position)) {
            // The three sector items share one branch: the nested condition picks the op, and each
            // of them ends by writing the message and opening the sector list.
            Message message = Message.createMessage(SECTOR_ON.equals(position) ? Message.OperationID.MS_Sector_StandIn :
                    SECTOR_OFF.equals(position) ? Message.OperationID.MS_Sector_TakeOff : Message.OperationID.MS_Sector_MoveDown);
            if (SECTOR_ON.equals(position)) {
                SectorData sector = SectorDataList.getInstance().getDataByLocation(Application.getLocationManager().getLastLocation());
                if (sector != null)
                    message.getDataNode().addChild(Message.Tag.SECTOR_ID, Integer.toString(sector.getId()));
            }
            Application.getSocketInterface().write(message);
            SectorListForm.getInstance().show();
        } else if (ORDER.equals(position)) {
            // The hot order list may not exist yet; then the item does nothing.
            if (OrderListForm.getInstanceHot() != null)
                OrderListForm.getInstanceHot().show();
        } else if (FILTER.equals(position)) {
            OrderFilterListForm.getInstance().show();
        } else if (SORT.equals(position)) {
            OrderSortListForm.getInstance().show();
        } else if (DANGER.equals(position)) {
            DialogForm.showDangerDialog(this, false);
        } else if (COMMUNICATION.equals(position)) {
            CommunicationForm.getInstance().show();
        } else if (EXIT.equals(position)) {
            DialogForm.showQuitDialog(this, false);
        } else if (SETTINGS.equals(position)) {
            SettingsForm.getInstance().show();
        } else if (TAXIMETER.equals(position)) {
            // An on-street order: a started taximeter that is not closed is shown as it is.
            TaximeterForm taximeterForm = TaximeterForm.getInstance();
            if ((taximeterForm != null) && taximeterForm.isStarted() && !taximeterForm.isClosed())
                taximeterForm.show();
            else
                TaximeterForm.insureInstance().show(null, false, this, false);
        } else if (NAVIGATOR.equals(position)) {
            // at the place the phone knows last
            Application.getLocationManager().getLastLocationAsync(new ILastLocationCallback() {
                // The fix arrives through a callback, so the navigator is started from a Runnable
                // handed to the main thread; a missing or invalid fix starts nothing.
                public void onLastLocation(final Location location) {
                    InterfaceUtilities.runOnMainThread(new Runnable() {
                        public void run() {
                            if ((location != null) && location.isValid())
                                PlatformUtilities.startNavigator(location);
                        }
                    });
                }
            });
        } else if (BUSY.equals(position)) {
            // The flag flips before the message is built, so the status sent is the new one:
            // starting free, the first press sends 2 and the next sends 1.
            busy = !busy;
            Message message = Message.createMessage(Message.OperationID.MS_AirNumber_Edit);
            message.getDataNode().addChild(Message.Tag.STATUS, busy ? "2" : "1");
            Application.getSocketInterface().write(message);
            StatusForm.getInstance().show();
        } else if (FUEL.equals(position)) {
            // The link is read from the server's settings at each press.
            PlatformUtilities.openURL(Preferences.getInstance().getFuelURL());
        } else if (FINANCES.equals(position)) {
            TransactionListForm.insureInstance().show();
        }
    }
}
