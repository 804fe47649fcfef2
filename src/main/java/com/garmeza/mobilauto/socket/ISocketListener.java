/*
 * Callbacks a socket reports to: connection, received message (ordinary or special),
 * disconnection, connection warning, failure, an updated server data list and the initial server
 * data, each returning a boolean.
 */
package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.ServerDataList;

public interface ISocketListener {
	public boolean onSocketConnected(boolean doShowWarning);
	public boolean onSocketMessageReceived(String message, boolean isSpecial);
	public boolean onSocketDisconnected(boolean wasConnected);
	public boolean onSocketConnectionWarning();
	public boolean onSocketFailure();
	public boolean onSocketServerDataListUpdated(ServerDataList list);
	public boolean onSocketServerDataSetInitial(ServerData serverData);
}
