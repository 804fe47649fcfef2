/*
 * Declares the operations a socket transport offers: start against a server list with a listener,
 * write messages, acknowledge messages, pass a login result, stop, and start or stop tracking,
 * each answering with a boolean.
 */
package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.ServerDataList;

public interface ISocket {
	public boolean start(ServerDataList serverInfoList, ISocketListener listener);
	public boolean write(Message message);
	public boolean write(String message);
	public boolean sendValidMessageReceived();
	public boolean passLoginSuccessValue(boolean ok);
	public boolean stop(boolean isFinal);
	public boolean startTracking(long updateInterval, long logUpdateInterval);
	public boolean stopTracking();
}
