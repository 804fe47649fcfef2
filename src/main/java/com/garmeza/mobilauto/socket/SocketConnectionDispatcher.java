/*
 * Keeps one socket connection at a time to a list of servers, moving through the list on failures
 * and reconnecting after a delay while logged in. start resets the state and calls connect, which
 * creates a SocketConnectionImplementation for serverIndex. Its events come back through the
 * protected overrides, are dropped unless they belong to the current connection, and are routed
 * via the parent when there is one. Most state changes under the object lock, and listener and
 * failure callbacks run after it is released. Writes and the close of a stopped connection are
 * serialized on a single-thread executor, while a location listener turns fixes into batched
 * location list messages.
 */
package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.Application;
import com.garmeza.mobilauto.Location;
import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.MessageNode;
import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.ServerDataList;
import com.garmeza.mobilauto.Utilities;
import com.garmeza.mobilauto.location.ILocationListener;
import com.garmeza.mobilauto.location.LocationRequest;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects through SocketConnectionImplementation to the servers of the list in turn, the initial
 * server first, and passes the connection's events to its listener, or to its parent when it has
 * one. Connected, disconnected, messages, warnings and failure go through the parent's identity
 * check (ISocketEvents); the parent then calls back the no-argument onSocketConnected and
 * onSocketDisconnected. The other events go straight to the parent's listener.
 * <p>
 * A round tries every server of the list once. When a whole round fails the listener gets a
 * failure; while the driver is logged in (passLoginSuccessValue) a new round starts after
 * RECONNECT_DELAY, otherwise the dispatcher gives up. A dropped connection is reconnected the
 * same way.
 * <p>
 * While tracking (startTracking) it sends the driver's fixes to the server as location lists
 * (op 181).
 */
public class SocketConnectionDispatcher extends ISocketEvents<SocketConnectionImplementation> implements ISocket {
    /**
     * Milliseconds from connect to the first message (the server answers the login at once)
     * before the connection counts as dead.
     */
    private static final long FIRST_MESSAGE_TIMEOUT = 20000;

    /**
     * Milliseconds between two rounds over the list while logged in.
     */
    private static final long RECONNECT_DELAY = 5000;

    /**
     * When set, routed events go through the parent's own identity check and callbacks, and the
     * parent's listener receives the direct events.
     */
    protected ISocketEvents<SocketConnectionDispatcher> parent = null;

    /**
     * Volatile as it is read outside the lock, e.g. in getSocketEventCheckObject; each attempt
     * makes a new object, so events of an earlier one no longer match.
     */
    protected volatile SocketConnectionImplementation connection = null;

    private ServerDataList serverDataList = null;

    /**
     * Index in the list of the server of the current connection.
     */
    private int serverIndex = 0;

    /**
     * Servers tried one after another without a valid message; a round fails when it reaches the
     * list's count.
     */
    private int failedCount = 0;

    private boolean isConnected = false;
    /**
     * A connection of this start was open before, so a new one is a reconnect.
     */
    private boolean wasConnected = false;
    private boolean isValidMessageReceived = false;
    private boolean isLoginSuccess = false;
    /**
     * True until start, so connect, and with it any pending reconnect, does nothing after stop or
     * before the first start.
     */
    private boolean isStopped = true;
    /**
     * The delayed connect after a failed round while logged in; stop interrupts it.
     */
    private Thread reconnectThread = null;

    /**
     * Writes and the stop's close run here in the order they were asked for. The Service calls
     * on Android's main thread, where SocketConnectionImplementation would start a thread per
     * write, so a write (the quit's op 5) and the stop right after it could overtake each other.
     */
    private ExecutorService writer = null;

    /**
     * Location tracking intervals (ms) kept for the location list messages.
     */
    private boolean isTracking = false;
    /**
     * trackingLogUpdateInterval is 0 when every fix is sent on its own; see startTracking.
     */
    private long trackingUpdateInterval = 0;
    private long trackingLogUpdateInterval = 0;

    /**
     * The fixes logged for the server and not sent yet, and when the first of them came.
     */
    private final Vector<Location> trackingLocations = new Vector<Location>();
    private long trackingLocationsDateTime = 0;

    /**
     * Hears the driver's fixes for the tracking from the app's location manager (through the
     * Service's location intents when a Service is needed).
     */
    private final ILocationListener trackingListener = new ILocationListener() {
        @Override
        public String getLocationListenerName() {
            return "SocketConnectionDispatcher.Tracking";
        }

        @Override
        public void onLocationUpdated(Location location) {
            trackingLocationUpdated(location);
        }
    };

    public SocketConnectionDispatcher(ISocketEvents<SocketConnectionDispatcher> parent) {
        this.parent = parent;
    }

    @Override
    protected SocketConnectionImplementation getSocketEventCheckObject() {
        return connection;
    }

    /**
     * The listener of the events that have no routed form in ISocketEvents.
     */
    private ISocketListener getEventListener() {
        return (parent != null) ? parent.getSocketListener() : getSocketListener();
    }

    /**
     * Stops any earlier connection and connects to the list's initial server (the first one if
     * none is marked). An empty list fails at once.
     */
    public boolean start(ServerDataList serverInfoList, ISocketListener listener) {
        synchronized (this) {
            // stop(false) keeps the login state and any tracking across a restart, and shuts down
            // the previous executor, so a new one is made here.
            stop(false);
            setSocketListener(listener);
            writer = Executors.newSingleThreadExecutor();
            serverDataList = serverInfoList;
            serverIndex = getInitialIndex();
            failedCount = 0;
            wasConnected = false;
            isStopped = false;
        }
        // Called after the lock is released; connect takes the lock itself and reports an empty
        // list outside it.
        return connect();
    }

    private int getInitialIndex() {
        int count = (serverDataList == null) ? 0 : serverDataList.getCount();
        for (int i = 0; i < count; i++) {
            ServerData serverData = serverDataList.getItem(i);
            // E.g. servers A, B, C with B marked initial gives 1; no mark or no list gives 0.
            if ((serverData != null) && serverData.isInitial())
                return i;
        }
        return 0;
    }

    /**
     * Starts a connection to the server at serverIndex.
     */
    private boolean connect() {
        synchronized (this) {
            if (isStopped)
                return false;
            if ((serverDataList != null) && !serverDataList.isEmpty()) {
                // The dispatcher is the connection's event target; the old connection object is
                // replaced, so its later events fail the identity check.
                connection = new SocketConnectionImplementation(this);
                connection.setServerData(serverDataList.getItem(serverIndex));
                isConnected = false;
                // Per-connection state: the new server has not opened or answered yet.
                isValidMessageReceived = false;
                connection.start();
                return true;
            }
            // An empty or missing list stops the dispatcher, so no reconnect follows the failure.
            isStopped = true;
        }
        Utilities.log("SocketConnectionDispatcher.connect():no server");
        fail();
        return false;
    }

    private boolean fail() {
        return (parent != null) ? parent.onSocketFailure(this) : onSocketFailure();
    }

    public boolean write(Message message) {
        return (message != null) && write(message.serialize());
    }

    /**
     * Queues the message for the current connection; false without one.
     */
    public synchronized boolean write(final String message) {
        // Captured so a queued write goes to the connection it was queued for, even if a reconnect
        // replaces the field before it runs.
        final SocketConnectionImplementation current = connection;
        // Without a connection or after stop (writer null) nothing is queued; empty messages are
        // refused as well.
        if ((current == null) || (writer == null) || Utilities.isStringEmpty(message, false))
            return false;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                current.write(message);
            }
        });
        return true;
    }

    /**
     * The listener understood a message from the current server: the server works, so failures
     * start counting anew, and a server other than the initial one becomes the initial one (the
     * listener is told, so that the next start begins there).
     */
    public boolean sendValidMessageReceived() {
        ServerData serverData = null;
        synchronized (this) {
            // Only the first valid message of a connection counts; later calls return false.
            if ((connection == null) || isValidMessageReceived)
                return false;
            isValidMessageReceived = true;
            failedCount = 0;
            ServerData current = serverDataList.getItem(serverIndex);
            if ((current != null) && !current.isInitial()) {
                serverDataList.setInitialItem(current);
                serverData = current;
            }
        }
        ISocketListener listener = getEventListener();
        // Returns true without a callback when the server was already the initial one.
        if ((serverData == null) || (listener == null))
            return true;
        return listener.onSocketServerDataSetInitial(serverData);
    }

    /**
     * While the driver is logged in, a lost connection is connected again.
     */
    public synchronized boolean passLoginSuccessValue(boolean ok) {
        isLoginSuccess = ok;
        return true;
    }

    /**
     * Stops the connection and any reconnect; events of the stopped connection are dropped.
     * isFinal (the driver leaves) also forgets the login and the tracking, which a restart keeps.
     */
    public synchronized boolean stop(boolean isFinal) {
        // A reconnect thread already past its sleep waits for this lock in connect and then finds
        // isStopped set.
        isStopped = true;
        if (reconnectThread != null) {
            reconnectThread.interrupt();
            reconnectThread = null;
        }
        if (isFinal) {
            isLoginSuccess = false;
            stopTracking();
        }
        final SocketConnectionImplementation current = connection;
        // With connection null, write refuses new messages at once.
        connection = null;
        isConnected = false;
        if (writer != null) {
            // The connection closes after the writes asked for before.
            if (current != null) {
                writer.execute(new Runnable() {
                    @Override
                    public void run() {
                        current.interrupt();
                    }
                });
            }
            // shutdown still runs the tasks already queued, the close last, and accepts no more.
            writer.shutdown();
            writer = null;
        }
        // True when there was a current connection to close.
        return current != null;
    }

    /**
     * Sends the driver's positions to the server while logged in: a fix is logged every
     * logUpdateInterval ms (every updateInterval ms if that is not positive or not shorter) and
     * the logged fixes go out as one location list (op 181) every updateInterval ms. The same
     * intervals again change nothing.
     */
    public synchronized boolean startTracking(long updateInterval, long logUpdateInterval) {
        // E.g. update 60000 with log 10000 keeps 10000; a log of 0, a negative one or 60000 and
        // above gives 0, so fixes are requested every 60000 ms.
        long logInterval = ((logUpdateInterval > 0) && (logUpdateInterval < updateInterval)) ? logUpdateInterval : 0;
        if (isTracking && (trackingUpdateInterval == updateInterval) && (trackingLogUpdateInterval == logInterval))
            return true;
        trackingUpdateInterval = updateInterval;
        trackingLogUpdateInterval = logInterval;
        isTracking = true;
        // Fixes gathered under the old intervals are dropped.
        trackingLocations.clear();
        return Application.getLocationManager().addListener(new LocationRequest(LocationRequest.PRIORITY_HIGH_ACCUARCY, (logInterval > 0) ? logInterval : updateInterval), trackingListener);
    }

    public synchronized boolean stopTracking() {
        if (!isTracking)
            return false;
        isTracking = false;
        trackingLocations.clear();
        // Pending fixes are dropped, not sent.
        return Application.getLocationManager().removeListener(trackingListener);
    }

    /**
     * Logs the fix and, once the logged fixes span the update interval (at once without a log
     * interval), writes them as a location list; what is not written waits for the next fix.
     */
    private synchronized void trackingLocationUpdated(Location location) {
        // Fixes are taken only while logged in, so none gather before the login succeeds or after
        // a final stop.
        if (!isTracking || !isLoginSuccess || (location == null) || !location.isValid())
            return;
        long now = Utilities.getNowDateLong();
        if (trackingLocations.isEmpty())
            trackingLocationsDateTime = now;
        trackingLocations.add(location);
        // With update 60000 and log 10000 the list goes out once it spans 50000 ms: fixes at 0,
        // 10, 20, 30 and 40 s wait, and the fix at 50 s sends all six.
        if ((trackingLogUpdateInterval > 0) && (now - trackingLocationsDateTime < trackingUpdateInterval - trackingLogUpdateInterval))
            return;
        Message message = Message.createMessage(Message.OperationID.MS_Location_List);
        MessageNode items = new MessageNode();
        for (Location logged : trackingLocations)
            items.addChild(logged.serialize());
        message.setItemListNode(items);
        // If no write can be queued the fixes stay and go with the next fix's attempt.
        if (write(message))
            trackingLocations.clear();
    }

    public long getTimeOut() {
        return FIRST_MESSAGE_TIMEOUT;
    }

    /**
     * The current connection is open (after the identity checks). doShowWarning tells the
     * listener that it replaces a connection that was lost.
     */
    public boolean onSocketConnected() {
        boolean doShowWarning;
        synchronized (this) {
            if (connection == null)
                return false;
            isConnected = true;
            // False for the first connection after start, true for each later one.
            doShowWarning = wasConnected;
            wasConnected = true;
        }
        ISocketListener listener = getEventListener();
        // The listener runs after the lock is released.
        return (listener != null) && listener.onSocketConnected(doShowWarning);
    }

    /**
     * The current connection ended (after the identity checks): the listener is told, then the
     * next server is tried, the same one first if it had answered. After a failed round the
     * listener gets a failure, and a new round follows only while logged in.
     */
    public boolean onSocketDisconnected() {
        boolean wasOpen;
        boolean isRoundFailed = false;
        boolean doReconnect = true;
        synchronized (this) {
            if (connection == null)
                return false;
            connection = null;
            wasOpen = isConnected;
            isConnected = false;
            // A server that answered is retried next with the count left at zero; one that did not
            // counts a failure and the next server follows, e.g. with 3 servers index 2 wraps to
            // 0.
            if (!isValidMessageReceived) {
                failedCount++;
                serverIndex = (serverIndex + 1) % serverDataList.getCount();
            }
            // With 3 servers and no answers the third failure ends the round, and the index
            // returns to the initial server.
            if (failedCount >= serverDataList.getCount()) {
                isRoundFailed = true;
                failedCount = 0;
                serverIndex = getInitialIndex();
                if (isLoginSuccess) {
                    doReconnect = false;
                    reconnectThread = new Thread() {
                        @Override
                        public void run() {
                            // connect runs only when threadSleep returns true, and refuses itself
                            // if stop came meanwhile.
                            if (Utilities.threadSleep(RECONNECT_DELAY))
                                connect();
                        }
                    };
                    reconnectThread.start();
                } else {
                    doReconnect = false;
                    isStopped = true;
                }
            }
        }
        ISocketListener listener = getEventListener();
        // Listener, failure and connect run outside the lock, in that order, so the listener
        // learns of the loss before any new attempt.
        boolean result = (listener != null) && listener.onSocketDisconnected(wasOpen);
        if (isRoundFailed)
            fail();
        if (doReconnect)
            connect();
        return result;
    }

    @Override
    protected boolean onSocketConnected(SocketConnectionImplementation connection) {
        if (!checkEventObject(connection))
            return false;
        return (parent != null) ? parent.onSocketConnected(this) : onSocketConnected();
    }

    /**
     * SocketConnectionImplementation reports every close, also repeated ones; only the first one
     * of the current connection passes.
     */
    @Override
    protected boolean onSocketDisconnected(SocketConnectionImplementation connection) {
        if (!checkEventObject(connection))
            return false;
        return (parent != null) ? parent.onSocketDisconnected(this) : onSocketDisconnected();
    }

    /**
     * Every message, also the '#' heartbeat, stamps the connection's receive time, which keeps
     * its idle timeout from firing.
     */
    @Override
    protected boolean onSocketMessageReceived(SocketConnectionImplementation connection, String message, boolean isSpecial) {
        if (!checkEventObject(connection))
            return false;
        connection.setLastReceivedMessageDateTime(Utilities.getNowDateLong());
        // Without a parent the base ISocketEvents handling takes the message.
        return (parent != null) ? parent.onSocketMessageReceived(this, message, isSpecial) : super.onSocketMessageReceived(connection, message, isSpecial);
    }

    @Override
    protected boolean onSocketConnectionWarning(SocketConnectionImplementation connection) {
        if (!checkEventObject(connection))
            return false;
        return (parent != null) ? parent.onSocketConnectionWarning(this) : onSocketConnectionWarning();
    }

    /**
     * The server stayed silent too long; the connection closes itself afterwards.
     */
    protected boolean onSocketTimeout(SocketConnectionImplementation connection) {
        return onSocketConnectionWarning(connection);
    }

    /**
     * The server closed the connection or the stream broke: the connection's thread is ended,
     * which closes it and reports the disconnect.
     */
    protected boolean onSocketReadError(SocketConnectionImplementation connection, String error) {
        if (!checkEventObject(connection))
            return false;
        Utilities.log("SocketConnectionDispatcher.onSocketReadError(connection=" + connection.getServerData() + "):" + error);
        // Only interrupts; the disconnect comes later through onSocketDisconnected, which picks
        // the next server.
        connection.interrupt();
        return true;
    }
}
