/*
 * Keeps the driver's session on the dispatch server and reflects it on the home screen. Socket
 * callbacks arrive on the socket's side, are handed to the main thread with runOnMainThread, and
 * handleMessage routes each parsed message to the login step, the sector, order, message or
 * transaction lists, or the preferences. The login answer sets Preferences' login flag, and that
 * flag then decides everything else: whether a drop only warns or a failure ends the attempt, and
 * whether position tracking runs. One shared form, from getInstance, holds connectionProblem, so
 * each warning or failure is announced once until onSocketConnected or stopConnection resets it.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.FontImage;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.garmeza.mobilauto.location.ILocationListener;
import com.garmeza.mobilauto.location.ILocationManager;
import com.garmeza.mobilauto.location.ILocationProviderStateListener;
import com.garmeza.mobilauto.location.LocationRequest;
import com.garmeza.mobilauto.socket.ISocket;
import com.garmeza.mobilauto.socket.ISocketListener;

/**
 * The driver's home screen after login and the listener of the dispatch server connection.
 * <p>
 * Connection: on connect it sends the login (op 22); the answer decides the login (this form is
 * shown; or the server's text and MainForm; or the update dialog). Every received message goes to
 * the handler that exists for its op id. A warning or failure plays notification 6 and says so.
 * While logged in the socket reconnects by itself; before login a failure ends the attempt.
 * <p>
 * Screen: the driver and the connection state, the counters of orders, messages and sectors in
 * rows that open their lists, the busy row (tapped: busy on or off) when the server offers it, and soft buttons for the
 * options and quit. While the driver's positions go to the server, the sectors row names the
 * sector of the fix and a line says when GPS is off.
 */
public class StatusForm extends FormImplementation implements ISocketListener, ActionListener, ILocationListener, ILocationProviderStateListener {
    /**
     * Created lazily by getInstance; every caller shares this one form and therefore one
     * connectionProblem and one set of listener registrations.
     */
    protected static StatusForm instance = null;

    /**
     * The connection problem the driver was told of; each is told once until the connection is
     * back.
     */
    protected static final int CONNECTION_OK = 0;
    /**
     * The values are ordered: the "< CONNECTION_WARNING" and "< CONNECTION_FAILURE" tests in the
     * callbacks rely on it, so a failure already told silences later warnings, while a warning
     * already told does not silence a failure.
     */
    protected static final int CONNECTION_WARNING = 1;
    protected static final int CONNECTION_FAILURE = 2;

    /**
     * Returns to CONNECTION_OK only through setConnectionProblem, as onSocketConnected and
     * stopConnection call it.
     */
    protected int connectionProblem = CONNECTION_OK;

    protected ContainerValue containerDriver = null;
    protected Label labelConnection = null;
    protected ContainerValue containerOrders = null;
    protected ContainerValue containerMessages = null;
    protected ContainerValue containerSectors = null;
    protected ContainerValue containerBusy = null;
    /**
     * labelConnection and labelGpsOff are built but not added in the constructor; checkComponent
     * puts them on the form or takes them off as their condition changes.
     */
    protected Label labelGpsOff = null;

    /**
     * Whether this form hears the fixes and the GPS state, as it does while tracking.
     */
    protected boolean isLocationListenerAdded = false;

    /**
     * The order of the addComponent calls is the order of the rows on screen: driver, orders,
     * messages, sectors.
     */
    public StatusForm() {
        super();
        Application application = Application.getInstance();
        setTitle(application.localization_getValue("STATUS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        setScrollableY(true);

        // updateSoftButtonBegin and updateSoftButtonEnd bracket the removal and re-adding, so the
        // buttons are replaced as a whole; without a button bar none are added.
        updateSoftButtonBegin();
        removeAllSoftButtons();
        // 1 opens the options, -1 (also the Back key) the quit dialog.
        if (InterfaceUtilities.hasButtonBar()) {
            addSoftButton(application.localization_getValue("OPTIONS_FORM_TITLE"), 1, FontImage.MATERIAL_MENU);
            addSoftButton(application.localization_getValue("EXIT_FORM_TITLE"), -1, FontImage.MATERIAL_EXIT_TO_APP);
        }
        updateSoftButtonEnd();

        containerDriver = new ContainerValue(application.localization_getValue("MAIN_FORM_DRIVER"), FontImage.MATERIAL_PERSON);
        containerDriver.getLabel().setAddBrackets(false);
        addComponent(containerDriver);

        // Shown below the driver while the connection has a problem.
        labelConnection = new Label(application.localization_getValue("NOTIFICATION_LIST_FORM_CONNECTION_PROBLEM"));
        FontImage.setMaterialIcon(labelConnection, FontImage.MATERIAL_WARNING);
        labelGpsOff = new Label(application.localization_getValue("STATUS_FORM_GPS_OFF"));
        FontImage.setMaterialIcon(labelGpsOff, FontImage.MATERIAL_LOCATION_OFF);

        containerOrders = addRow("OPTIONS_FORM_ORDER", FontImage.MATERIAL_LOCAL_TAXI);
        containerMessages = addRow("MESSAGE_LIST_FORM_TITLE", FontImage.MATERIAL_MESSAGE);
        containerSectors = addRow("SECTOR_LIST_FORM_TITLE", FontImage.MATERIAL_MAP);

        // Shown only while the server's options offer BUSY; its value says whether the driver is.
        containerBusy = new ContainerValue(application.localization_getValue("OPTIONS_FORM_BUSY"), FontImage.MATERIAL_WORK);
        // Not added to the form here; busyEnabledChanged adds or removes it by the server's
        // options, and the listener lets actionPerformed see its taps.
        containerBusy.addActionListener(this);
    }

    /**
     * Builds one counter row from a localization key, registers this form as its listener so
     * actionPerformed receives its taps, and appends it below the rows before it.
     */
    private ContainerValue addRow(String key, char icon) {
        ContainerValue row = new ContainerValue(Application.getInstance().localization_getValue(key), icon);
        row.addActionListener(this);
        addComponent(row);
        return row;
    }

    public static StatusForm getInstance() {
        if (instance == null) {
            instance = new StatusForm();
        }
        return instance;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Each row is tested both as itself and as its button, because a tap can arrive from
        // either component.
        if ((source == containerOrders) || (source == containerOrders.getButton())) {
            // The order lists exist once their screens do.
            OrderListForm orderListForm = OrderListForm.getInstanceHot();
            // Before the order screens exist the tap does nothing.
            if (orderListForm != null)
                orderListForm.show();
        } else if ((source == containerMessages) || (source == containerMessages.getButton())) {
            MessageListForm.getInstance().show();
        } else if ((source == containerSectors) || (source == containerSectors.getButton())) {
            SectorListForm.getInstance().show();
        } else if ((source == containerBusy) || (source == containerBusy.getButton())) {
            // The busy row does not change the status itself; it runs OptionsForm's BUSY action.
            OptionsForm.getInstance().doAction(OptionsForm.BUSY);
        }
    }

    @Override
    protected void softButtonClicked(int id) {
        // The base class sees the click first; only ids 1 and -1 do anything here.
        super.softButtonClicked(id);

        switch (id) {
            case 1:
                OptionsForm.getInstance().show();
                break;
            case -1:
                DialogForm.showQuitDialog(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the driver, the connection state and every counter as they are now.
     */
    @Override
    public void showOverride(boolean showStandard) {
        String login = Preferences.getInstance().getLogin();
        // An empty login is shown as no value rather than as an empty text.
        containerDriver.getLabel().setValue(0, Utilities.isStringEmpty(login, false) ? null : login);
        // The connection line is brought back in step with connectionProblem, which may have
        // changed while the form was hidden.
        checkComponent(connectionProblem != CONNECTION_OK, labelConnection, 1);
        valueChanged(null);
        filterChanged();
        busyEnabledChanged();

        // The rows are refreshed before the base class shows the form, so it appears with current
        // values.
        super.showOverride(showStandard);
    }

    /**
     * Refreshes the counters after a change of the given list (null: any); they are cheap, so
     * all of them are.
     */
    public void valueChanged(Object list) {
        containerOrders.getLabel().setValue(0, OrderDataList.getInstance().getCount());
        // The messages row is filled by MessageDataList itself, unlike the two plain counts around
        // it.
        MessageDataList.getInstance().fillLabelValue(containerMessages.getLabel());
        containerSectors.getLabel().setValue(0, SectorDataList.getInstance().getCount());
    }

    /**
     * The orders row says whether the server's order filter applies.
     */
    public void filterChanged() {
        FilterList filterList = FilterList.getInstance();
        // The filter note needs all three conditions: the filter on, visible and not empty;
        // otherwise value 1 is cleared with null.
        containerOrders.getLabel().setValue(1, (filterList.isEnabled() && filterList.isVisible() && !filterList.isEmpty()) ?
                Application.getInstance().localization_getValue("OPTIONS_FORM_FILTER") : null);
    }

    /**
     * The busy row follows the server's options and the driver's status.
     */
    public void busyEnabledChanged() {
        containerBusy.getLabel().setValue(0, Application.getInstance().localization_getValue(OptionsForm.getInstance().isBusy() ? "YES" : "NO"));
        // The row is present only while the server's option positions contain BUSY; its YES or NO
        // value is set either way.
        checkComponent(OptionsForm.getInstance().vectorPositionsContains(OptionsForm.BUSY), containerBusy, -1);
    }

    /**
     * Sends the driver's positions to the server while logged in, at the intervals of the
     * server's tracking settings (Preferences section g, in seconds): started while the update
     * interval is positive, else stopped; restart starts a running tracking anew. Meanwhile this
     * form hears the fixes and the GPS state.
     */
    public void updateTrackingLocation(boolean restart) {
        Preferences preferences = Preferences.getInstance();
        ISocket socket = Application.getSocketInterface();
        ILocationManager locationManager = Application.getLocationManager();
        // Seconds to milliseconds: 30 s gives 30000 ms; 0 or a negative interval stops tracking.
        long interval = preferences.getTrackingLocationUpdateInterval() * 1000;
        // Tracking needs both a successful login and a positive interval, so stopConnection, which
        // clears the login first, always stops it.
        boolean doTrack = preferences.getLoginSuccess() && (interval > 0);
        // A restart stops the running tracking so startTracking begins it anew; when tracking is
        // not wanted it is stopped in any case.
        if (restart || !doTrack)
            socket.stopTracking();
        if (doTrack) {
            socket.startTracking(interval, preferences.getTrackingLocationLogUpdateInterval() * 1000);
            // The fix listener is registered on every call while tracking, with the current
            // interval.
            locationManager.addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, interval), this);
            // The state listener and the first GPS reading are set up only when this form was not
            // yet listening, so repeated calls do not add it twice.
            if (!isLocationListenerAdded) {
                locationManager.addProviderStateListener(this);
                // The GPS line starts from the platform's current location ability instead of
                // waiting for a state change.
                setGpsOff(PlatformUtilities.getAbilityEnabledStatus(Application.ABILITY_LOCATION, false) != Application.ABILITY_ENABLED_STATUS_ENABLED);
            }
        } else if (isLocationListenerAdded) {
            // Both listeners are removed only if they were added, and the GPS line is hidden once
            // tracking stops.
            locationManager.removeListener(this);
            locationManager.removeProviderStateListener(this);
            setGpsOff(false);
        }
        // Records the outcome so the next call knows whether listeners are registered.
        isLocationListenerAdded = doTrack;
    }

    public String getLocationListenerName() {
        return "StatusForm";
    }

    public String getLocationProviderStateListenerName() {
        return "StatusForm";
    }

    /**
     * A fix: the sectors row names the sector it lies in.
     */
    public void onLocationUpdated(final Location location) {
        // The fix may arrive off the main thread, so the sector lookup and the label change run on
        // the main thread.
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SectorData sector = SectorDataList.getInstance().getDataByLocation(location);
                // Outside every sector, value 1 is cleared with null.
                containerSectors.getLabel().setValue(1, (sector == null) ? null : sector.getName());
            }
        });
    }

    /**
     * GPS went off (state 2) or on (0).
     */
    public void onLocationProviderStateChanged(String provider, final int newState) {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any state other than AVAILABLE counts as GPS off.
                setGpsOff(newState != com.codename1.location.LocationManager.AVAILABLE);
            }
        });
    }

    protected void setGpsOff(boolean isOff) {
        checkComponent(isOff, labelGpsOff, 1);
    }

    /**
     * The radius filter of the hot order list needs a centre: the list listens to the location,
     * and the last fix known serves at once.
     */
    public void checkFilterRadius() {
        // Returns at once while the hot order list does not exist yet.
        OrderListForm orderListForm = OrderListForm.getInstanceHot();
        if (orderListForm == null)
            return;
        // The list gets its own location listener for later fixes.
        orderListForm.startLocationListener();
        Location location = Application.getLocationManager().getLastLocation();
        // The last known fix is handed over only while the list has no valid centre, so a centre
        // already set is not replaced by an older fix.
        if ((location != null) && !orderListForm.isFilterRadiusLocationValid())
            orderListForm.onLocationUpdated(location);
    }

    /**
     * Connected: the login goes out at once; the server answers it first.
     */
    public boolean onSocketConnected(boolean doShowWarning) {
        // Resetting connectionProblem here lets the next drop or failure be announced again.
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setConnectionProblem(CONNECTION_OK);
                // What is written is an MS_Sector_ListOpen message; handleMessage treats its
                // answer as the login answer.
                Application.getSocketInterface().write(Message.createMessage(Message.OperationID.MS_Sector_ListOpen));
            }
        });
        return true;
    }

    /**
     * A message is parsed here and handled on the main thread; heartbeats and text that is not
     * a message are dropped.
     */
    public boolean onSocketMessageReceived(String message, boolean isSpecial) {
        // Special messages return false and never reach handleMessage.
        if (isSpecial)
            return false;
        final Message received = new Message();
        // Text that does not parse returns false; a parsed message returns true before it is
        // handled.
        if (!received.parse(message))
            return false;
        // Parsing runs on the calling thread and only the handling moves to the main thread.
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleMessage(received);
            }
        });
        return true;
    }

    /**
     * Hands the message to the handler that exists for its op id: the login answer, sectors,
     * orders, the server's settings, else the chat messages (MessageDataList takes only the op ids
     * it knows). Some ops are both an order or sector list and a chat message.
     */
    protected boolean handleMessage(Message message) {
        // Every message that reaches handling is reported as valid, whatever its op and whether a
        // handler takes it.
        Application.getSocketInterface().sendValidMessageReceived();
        switch (message.getOperationId()) {
            case Message.OperationID.MS_Sector_ListOpen:
                // The same op is the login answer when it is an answer and a sector list when the
                // server sends it on its own.
                if (message.isOperationIdAnswer())
                    return login(message);
                return SectorDataList.getInstance().handleMessage(message);
            case Message.OperationID.MS_Sector_List:
            case Message.OperationID.MS_Sector_ListDrivers:
                return SectorDataList.getInstance().handleMessage(message);
            case Message.OperationID.MS_Message_SectorListDrivers:
                // The non-short-circuit | makes both lists see the message; with || the chat list
                // would be skipped whenever the sector list took it.
                return SectorDataList.getInstance().handleMessage(message) | MessageDataList.getInstance().handleMessage(message);
            case Message.OperationID.MS_Order_Info:
            case Message.OperationID.MS_Order_Mandatory:
            case Message.OperationID.MS_Order_StartTaximeter:
            case Message.OperationID.MS_Order_Register:
                return OrderDataList.getInstance().handleMessage(message);
            case Message.OperationID.MS_Order_Close:
                // Again | so the closed order also reaches the chat list.
                return OrderDataList.getInstance().handleMessage(message) | MessageDataList.getInstance().handleMessage(message);
            // Only an answer with result 0 or below is parsed into orders; a positive result
            // returns false without parsing.
            case Message.OperationID.MS_Order_Take:
            case Message.OperationID.MS_Order_ListCurrent:
            case Message.OperationID.MS_Order_ListCurrentPrelim:
            case Message.OperationID.MS_Order_ListPrelim:
            case Message.OperationID.MS_Order_ListOwn:
                // the answers to the take and the order list requests carry their orders
                return (message.getResult() <= 0) && OrderDataList.getInstance().parse(message.getItemListNode(), message);
            case Message.OperationID.MS_System_Settings:
                return Preferences.getInstance().parseServerData(message.getText());
            case Message.OperationID.MS_Sector_StandIn:
            case Message.OperationID.MS_Sector_TakeOff:
            case Message.OperationID.MS_Sector_MoveDown:
            case Message.OperationID.MS_AirNumber_Edit:
                // the answers carry only the server's refusal; a changed sector list follows as op 25
                if (message.getResult() > 0)
                    Application.getInstance().errorDialog_show(null, message.getText(), null);
                // Returns true whether or not the refusal was shown, so these answers never fall
                // through to the chat list.
                return true;
            case Message.OperationID.MS_Message_Balance:
            case Message.OperationID.MS_Message_Transactions:
            case Message.OperationID.MS_Message_Finances:
                // While the transaction form does not exist these messages are not handled and
                // false is returned.
                return (TransactionListForm.getInstance() != null) && TransactionListForm.getInstance().handleMessage(message);
            default:
                // Every op not listed above is offered to the chat list, which decides whether it
                // is taken.
                return MessageDataList.getInstance().handleMessage(message);
        }
    }

    /**
     * The login answer. Result 0: logged in, the order lists exist, the server's settings are
     * asked for, the sector list it carries is taken and this form is shown (after a reconnect it
     * only refreshes). Otherwise the connection ends: the update
     * dialog for RESULT_CODE_UPDATE_NEEDED, else the server's text, then MainForm.
     */
    protected boolean login(Message message) {
        switch (message.getResult()) {
            case 0: {
                // Read before setLoginSuccess(true) below; reading it afterwards would make every
                // login look like a reconnect.
                boolean isReconnect = Preferences.getInstance().getLoginSuccess();
                // The order screens are created before the settings request and the sector list,
                // so order messages that follow find them.
                OrderListForm.createInstances();
                Preferences.getInstance().setLoginSuccess(true);
                // Every successful login, a reconnect included, starts with the driver not busy.
                OptionsForm.getInstance().setBusy(false);
                // The socket is told of the login; the class's rule that it reconnects by itself
                // only while logged in depends on this.
                Application.getSocketInterface().passLoginSuccessValue(true);
                Application.getSocketInterface().write(Message.createMessage(Message.OperationID.MS_System_Settings));
                // Comes after setLoginSuccess(true), because updateTrackingLocation starts
                // tracking only for a logged-in driver.
                updateTrackingLocation(false);
                // The login answer also carries the sector list, and its handling decides the
                // return value.
                boolean result = SectorDataList.getInstance().handleMessage(message);
                // The first login shows this form; a reconnect refreshes the counters, and only
                // while the form is on screen.
                if (!isReconnect) {
                    show();
                } else if (isShown()) {
                    valueChanged(null);
                }
                return result;
            }
            case Message.RESULT_CODE_UPDATE_NEEDED:
                // The connection ends before the dialog, and MainForm is the form shown after it.
                stopConnection();
                DialogForm.showUpdateDialog(MainForm.getInstance(), false);
                return false;
            default:
                stopConnection();
                Application.getInstance().errorDialog_show(null, message.getText(), MainForm.getInstance());
                return false;
        }
    }

    /**
     * Ends the connection and the driver's login, and the Service that holds the connection.
     */
    protected void stopConnection() {
        // The login flag is cleared first, so updateTrackingLocation stops tracking and later
        // failure callbacks take the not-logged-in path.
        Preferences.getInstance().setLoginSuccess(false);
        updateTrackingLocation(false);
        setConnectionProblem(CONNECTION_OK);
        // The socket is stopped only after the problem state is cleared, so its closing does not
        // leave a warning line behind.
        Application.getSocketInterface().stop(true);
        // The Service is stopped only on platforms that need one.
        if (PlatformUtilities.isServiceNeeded()) {
            Service.stop();
        }
    }

    protected void setConnectionProblem(int problem) {
        // Keeps the field and the warning line together; any problem other than CONNECTION_OK
        // shows the line.
        connectionProblem = problem;
        checkComponent(problem != CONNECTION_OK, labelConnection, 1);
    }

    /**
     * Says the problem and plays the connection notification; formBack, if not null, is shown
     * afterwards.
     */
    protected void sayConnectionProblem(String titleKey, FormImplementation formBack) {
        Application application = Application.getInstance();
        // A single OK button; formBack is the form shown after the alert closes, and null keeps
        // the current one.
        DialogForm.showAlert(application.localization_getValue(titleKey),
                application.localization_getValue("NOTIFICATION_LIST_FORM_CONNECTION_PROBLEM"),
                application.localization_getValue("OK"), FontImage.MATERIAL_DONE, null, (char) 0, formBack, false);
        // The connection notification plays together with the alert.
        NotificationPlayer.getInstance().play(NotificationData.Id.CONNECTION);
    }

    /**
     * A connection that was open dropped: while logged in the driver is warned (the socket
     * reconnects).
     */
    public boolean onSocketDisconnected(boolean wasConnected) {
        // A connection that never opened is not handled here and false is returned.
        if (!wasConnected)
            return false;
        return onSocketConnectionWarning();
    }

    public boolean onSocketConnectionWarning() {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Warns only a logged-in driver, and only when nothing has been told yet; a second
                // drop after a warning, or any drop after a failure, stays silent.
                if (Preferences.getInstance().getLoginSuccess() && (connectionProblem < CONNECTION_WARNING)) {
                    setConnectionProblem(CONNECTION_WARNING);
                    sayConnectionProblem("WARNING", null);
                }
            }
        });
        return true;
    }

    /**
     * No server of the list answered. While logged in the socket keeps trying; before login the
     * attempt ends and MainForm is shown.
     */
    public boolean onSocketFailure() {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Before login a failure ends the attempt and returns to MainForm; afterwards only
                // the first failure is told and the socket keeps trying.
                if (!Preferences.getInstance().getLoginSuccess()) {
                    stopConnection();
                    sayConnectionProblem("ERROR", MainForm.getInstance());
                } else if (connectionProblem < CONNECTION_FAILURE) {
                    setConnectionProblem(CONNECTION_FAILURE);
                    sayConnectionProblem("ERROR", null);
                }
            }
        });
        return true;
    }

    /**
     * The socket's server list replaces the stored one.
     */
    public boolean onSocketServerDataListUpdated(final ServerDataList list) {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The stored list object is kept and refilled in the socket's order, rather than
                // replaced by a new one.
                ServerDataList serverDataList = Preferences.getInstance().getServerDataList();
                serverDataList.clear();
                for (int i = 0; i < list.getCount(); i++)
                    serverDataList.addItem(list.getItem(i));
            }
        });
        return true;
    }

    /**
     * The server that answered becomes the stored list's initial one, so the next login starts
     * there.
     */
    public boolean onSocketServerDataSetInitial(final ServerData serverData) {
        InterfaceUtilities.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread like the other preference changes made from socket
                // callbacks.
                Preferences.getInstance().getServerDataList().setInitialItem(serverData);
            }
        });
        return true;
    }
}
