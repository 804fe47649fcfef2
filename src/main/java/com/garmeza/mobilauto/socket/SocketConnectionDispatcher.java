package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.ServerDataList;

/**
 * Connects through SocketConnectionImplementation to the servers of the list in turn and passes
 * the connection's events to its listener, or to its parent when it has one.
 */
public class SocketConnectionDispatcher extends ISocketEvents<SocketConnectionImplementation> implements ISocket {
    protected ISocketEvents<SocketConnectionDispatcher> parent = null;

    protected SocketConnectionImplementation connection = null;

    public SocketConnectionDispatcher(ISocketEvents<SocketConnectionDispatcher> parent) {
        this.parent = parent;
    }

    @Override
    protected SocketConnectionImplementation getSocketEventCheckObject() {
        return connection;
    }

    public boolean start(ServerDataList serverInfoList, ISocketListener listener) {
        setSocketListener(listener);
        return false;
    }

    public boolean write(Message message) {
        return false;
    }

    public boolean write(String message) {
        return false;
    }

    public boolean sendValidMessageReceived() {
        return false;
    }

    public boolean passLoginSuccessValue(boolean ok) {
        return false;
    }

    public boolean stop(boolean isFinal) {
        return false;
    }

    public boolean startTracking(long updateInterval, long logUpdateInterval) {
        return false;
    }

    public boolean stopTracking() {
        return false;
    }

    public long getTimeOut() {
        return 0L;
    }

    public boolean onSocketConnected() {
        return false;
    }

    public boolean onSocketDisconnected() {
        return false;
    }

    protected boolean onSocketConnected(SocketConnectionImplementation connection) {
        return super.onSocketConnected(connection);
    }

    protected boolean onSocketDisconnected(SocketConnectionImplementation connection) {
        return super.onSocketDisconnected(connection);
    }

    protected boolean onSocketMessageReceived(SocketConnectionImplementation connection, String message, boolean isSpecial) {
        return super.onSocketMessageReceived(connection, message, isSpecial);
    }

    protected boolean onSocketTimeout(SocketConnectionImplementation connection) {
        return false;
    }

    protected boolean onSocketReadError(SocketConnectionImplementation connection, String error) {
        return false;
    }
}
