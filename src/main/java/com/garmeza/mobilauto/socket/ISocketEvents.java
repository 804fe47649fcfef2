/*
 * Base for socket event sinks that pass events on only when they come from one expected source
 * object. Every handler that takes an object first calls checkEventObject, which compares it by
 * identity with getSocketEventCheckObject(), so a null or different object makes the handler
 * return false without acting. Message, warning and failure events go to the listener from
 * getSocketListener(), while connect and disconnect go to the abstract methods that subclasses
 * implement. The public no-argument warning and failure handlers skip the source check.
 */
package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.Utilities;

public abstract class ISocketEvents<TCheckObject> {
	protected ISocketListener socketListener = null;
	
	protected ISocketListener getSocketListener() {
		return socketListener;
	}
	public void setSocketListener(ISocketListener listener) {
		this.socketListener = listener;
	}

	protected abstract TCheckObject getSocketEventCheckObject();

	protected boolean checkEventObject(TCheckObject obj) {
		// Identity, not equals(): events from an earlier or replaced source object are dropped
		// even if it looks alike.
		if ((obj == null) || (obj != getSocketEventCheckObject()))
			return false;
		return true;
	}
	
	protected boolean onSocketConnected(TCheckObject obj) {
		if (!checkEventObject(obj))
			return false;
		return onSocketConnected();
	}
	protected boolean onSocketMessageReceived(TCheckObject obj, String message, boolean isSpecial) {
		if (!checkEventObject(obj))
			return false;
		// A special message may carry an empty or null text, while an ordinary one needs text to
		// be passed on.
		if (!isSpecial && Utilities.isStringEmpty(message, false))
			return false;
		boolean result = false;
		ISocketListener listener = getSocketListener();
		if (listener != null)
			result = listener.onSocketMessageReceived(message, isSpecial);
		return result;
	}
	protected boolean onSocketDisconnected(TCheckObject obj) {
		if (!checkEventObject(obj))
			return false;
		return onSocketDisconnected();
	}
	public boolean onSocketConnectionWarning() {
		boolean result = false;
		ISocketListener listener = getSocketListener();
		if (listener != null)
			result = listener.onSocketConnectionWarning();
		return result;
	}
	protected boolean onSocketConnectionWarning(TCheckObject obj) {
		if (!checkEventObject(obj))
			return false;
		return onSocketConnectionWarning();
	}
	public boolean onSocketFailure() {
		boolean result = false;
		ISocketListener listener = getSocketListener();
		if (listener != null)
			result = listener.onSocketFailure();
		return result;
	}
	public boolean onSocketFailure(TCheckObject obj) {
		if (!checkEventObject(obj))
			return false;
		return onSocketFailure();
	}
	
	public abstract boolean onSocketConnected();
	public abstract boolean onSocketDisconnected();
}
