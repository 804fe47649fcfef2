package com.garmeza.mobilauto;

import com.codename1.ui.layouts.BoxLayout;
import com.garmeza.mobilauto.socket.ISocketListener;

/**
 * The driver's home screen after login and the listener of the dispatch server connection.
 */
public class StatusForm extends FormImplementation implements ISocketListener {
    protected static StatusForm instance = null;

    public StatusForm() {
        super();
        setTitle(Application.getInstance().localization_getValue("STATUS_FORM_TITLE"));
        setLayout(new BoxLayout(BoxLayout.Y_AXIS));
    }

    public static StatusForm getInstance() {
        if (instance == null) {
            instance = new StatusForm();
        }
        return instance;
    }

    /**
     * Refreshes the status view after a change of the given list (null: everything).
     */
    public void valueChanged(Object list) {
    }

    public void filterChanged() {
    }

    public void busyEnabledChanged() {
    }

    public void updateTrackingLocation(boolean restart) {
    }

    public void checkFilterRadius() {
    }

    public boolean onSocketConnected(boolean doShowWarning) {
        return false;
    }

    public boolean onSocketMessageReceived(String message, boolean isSpecial) {
        return false;
    }

    public boolean onSocketDisconnected(boolean wasConnected) {
        return false;
    }

    public boolean onSocketConnectionWarning() {
        return false;
    }

    public boolean onSocketFailure() {
        return false;
    }

    public boolean onSocketServerDataListUpdated(ServerDataList list) {
        return false;
    }

    public boolean onSocketServerDataSetInitial(ServerData serverData) {
        return false;
    }
}
