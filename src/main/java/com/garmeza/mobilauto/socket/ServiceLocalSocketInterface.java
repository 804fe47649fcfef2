/*
 * Service-side ISocket that owns a SocketConnectionDispatcher and routes its events to the UI.
 * start() replaces any earlier dispatcher with a new one tied to a new SocketDispatcherParent, and
 * the other ISocket calls are forwarded to that dispatcher. SocketDispatcherParent accepts events
 * only from the current dispatcher. It delivers them either straight to StatusForm or, when the
 * service needs a separate process, through LocalSocketListener, which turns each event into an
 * outgoing intent and stores very large messages in shared preferences instead of intent extras.
 */
package com.garmeza.mobilauto.socket;

import android.content.Context;
import android.content.Intent;

import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.ServerDataList;
import com.garmeza.mobilauto.Service;
import com.garmeza.mobilauto.StatusForm;
import com.garmeza.mobilauto.Utilities;

public class ServiceLocalSocketInterface implements ISocket {
	
	private static final String LARGE_MESSAGE_PREFERENCES_FILE = "SOCKET.LARGE_MESSAGE_FILE";
	public static final String LARGE_MESSAGE_PREFERENCES_KEY = "message";
	/**
	 * Messages of this many characters or more skip the intent extra and go to shared preferences.
	 */
	private static final int LARGE_MESSAGE_SIZE = 200000;
	private Service service = null;
	private ISocket internalSocketInterface = null;
	private ISocket getInternalSocketInterface() {
		return internalSocketInterface;
	}

	private SocketDispatcherParent socketDispatcherParent = null;
	
	/**
	 * Built from the package name so every Context of the app derives the same preferences file
	 * name.
	 */
	public static String getLargeMessagePreferencesFile(Context context) {
		return context.getPackageName() + "." + LARGE_MESSAGE_PREFERENCES_FILE;
	}
	
	/**
	 * Events pass the identity check only while their dispatcher is still internalSocketInterface,
	 * so a dispatcher replaced by start() or cleared by stop() can no longer reach the listener.
	 */
	public class SocketDispatcherParent extends ISocketEvents<SocketConnectionDispatcher> {
		
		private LocalSocketListener socketListener = null;
		
		@Override
		protected SocketConnectionDispatcher getSocketEventCheckObject() {
			ISocket socket = getInternalSocketInterface();
			// After stop() this returns null, so checkEventObject rejects every event.
			return ((socket != null) && (socket instanceof SocketConnectionDispatcher)) ? (SocketConnectionDispatcher) socket : null;
		}

		public Service getService() { return service; }
		
		@Override
		protected ISocketListener getSocketListener() {
			// Chosen on each call: with a separate process, a lazily created LocalSocketListener
			// forwards by intent, otherwise the StatusForm instance gets the calls directly.
			if (PlatformUtilities.isServiceSeparateProcessNeeded()) {
				if (socketListener == null)
					socketListener = new LocalSocketListener();
				return socketListener;
			}
			return StatusForm.getInstance();
		}

		@Override
		public boolean onSocketConnected() {
			SocketConnectionDispatcher dispatcher = getSocketEventCheckObject();
			// Connect and disconnect are handed back to the current dispatcher, and the result is
			// false when there is none.
			return (dispatcher == null) ? false : dispatcher.onSocketConnected();
		}

		@Override
		public boolean onSocketDisconnected() {
			SocketConnectionDispatcher dispatcher = getSocketEventCheckObject();
			return (dispatcher == null) ? false : dispatcher.onSocketDisconnected();
		}
		
		/**
		 * Each callback builds an outgoing intent through Service and sends it, and returns false
		 * when no intent could be created.
		 */
		private class LocalSocketListener implements ISocketListener {
			
			public boolean onSocketConnected(boolean doShowWarnings) {
				Utilities.log("ServiceLocalSocketListener.onSocketConnected(doShowWarning=" + String.valueOf(doShowWarnings) + ")");
				Intent intent = Service.createOutgoingMessageIntent(service, ServicePublicSocketInterface.Events.Actions.OnConnected.Name);
				if (intent == null)
					return false;
				intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnConnected.Extras.DoShowWarning, doShowWarnings);
				return Service.sendOutgoingMessage(service, intent);
			}

			public boolean onSocketMessageReceived(String message, boolean isSpecial) {
				Utilities.log("PTNPNH:" + "ServiceLocalSocketInterface.LocalSocketListener.onSocketMessageReceived(message=" + String.valueOf(message == null ? 0 : message.length()) + "/" + message + ")");
				Intent intent = Service.createOutgoingMessageIntent(service, ServicePublicSocketInterface.Events.Actions.OnMessageReceived.Name);
				if (intent == null)
					return false;
				// Example: a 250000-char message sets IsLarge and leaves no Message extra. The
				// receiver then reads the text from the preferences file under
				// LARGE_MESSAGE_PREFERENCES_KEY.
				if ((message == null) || (message.length() < LARGE_MESSAGE_SIZE))
					intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnMessageReceived.Extras.Message, message);
				else {
					// Large messages go through shared preferences instead of the intent extras
					Context context = SocketDispatcherParent.this.getService();
					intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnMessageReceived.Extras.IsLarge, true);
					// commit() writes synchronously, so the text is stored before the intent is
					// sent.
					context.getSharedPreferences(getLargeMessagePreferencesFile(context), Context.MODE_PRIVATE).edit().putString(LARGE_MESSAGE_PREFERENCES_KEY, message).commit();
				}
				intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnMessageReceived.Extras.IsSpecial, isSpecial);
				return Service.sendOutgoingMessage(service, intent);
			}

			public boolean onSocketDisconnected(boolean wasConnected) {
				Intent intent = Service.createOutgoingMessageIntent(service, ServicePublicSocketInterface.Events.Actions.OnDisconnected.Name);
				if (intent == null)
					return false;
				intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnDisconnected.Extras.WasConnected, wasConnected);
				return Service.sendOutgoingMessage(service, intent);
			}

			public boolean onSocketConnectionWarning() {
				return Service.sendOutgoingMessage(service, ServicePublicSocketInterface.Events.Actions.OnConnectionWarning.Name);
			}

			public boolean onSocketFailure() {
				return Service.sendOutgoingMessage(service, ServicePublicSocketInterface.Events.Actions.OnFailure.Name);
			}

			public boolean onSocketServerDataListUpdated(ServerDataList list) {
				if (list == null)
					return false;
				Intent intent = Service.createOutgoingMessageIntent(service, ServicePublicSocketInterface.Events.Actions.OnServerDataListUpdated.Name);
				if (intent == null)
					return false;
				// Server data travels as an XML string so it fits in a string intent extra.
				String serializedList = PlatformUtilities.serializeXML(list.serialize());
				intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnServerDataListUpdated.Extras.List, serializedList);
				return Service.sendOutgoingMessage(service, intent);
			}

			public boolean onSocketServerDataSetInitial(ServerData serverData) {
				if (serverData == null)
					return false;
				Intent intent = Service.createOutgoingMessageIntent(service, ServicePublicSocketInterface.Events.Actions.OnServerDataSetInitial.Name);
				if (intent == null)
					return false;
				String serializedData = PlatformUtilities.serializeXML(serverData.serialize());
				intent.putExtra(ServicePublicSocketInterface.Events.Actions.OnServerDataSetInitial.Extras.Data, serializedData);
				return Service.sendOutgoingMessage(service, intent);
			}
			
		}
		
	}
	
	public ServiceLocalSocketInterface(Service service) {
		super();
		this.service = service;
	}
	
	@Override
	public boolean start(ServerDataList serverInfoList, ISocketListener listener) {
		// Any earlier dispatcher is stopped first. The new one is given socketDispatcherParent as
		// its event target, so events reach listeners through that parent and not through a
		// listener argument.
		stop(false);
		socketDispatcherParent = new SocketDispatcherParent();
		SocketConnectionDispatcher connection = new SocketConnectionDispatcher(
				socketDispatcherParent
				);
		internalSocketInterface = connection;
		connection.start(serverInfoList, null);
		// Returns true once the dispatcher is started, whatever its own start result.
		return true;
	}
	
	@Override
	public boolean write(Message message) {
		Utilities.log("ServiceLocalSocketInterface.write(message=" + message + ")");
		ISocket internalConnection = getInternalSocketInterface();
		if ((internalConnection == null) || (message == null))
			return false;
		// The forwarding methods report true whenever a dispatcher exists, not the dispatcher's
		// own result.
		internalConnection.write(message);
		return true;
	}

	@Override
	public boolean write(String message) {
		Utilities.log("ServiceLocalSocketInterface.write(message=" + message + ")");
		ISocket internalConnection = getInternalSocketInterface();
		if ((internalConnection == null) || (Utilities.isStringEmpty(message, false)))
			return false;
		internalConnection.write(message);
		return true;
	}

	@Override
	public boolean sendValidMessageReceived() {
		ISocket internalConnection = getInternalSocketInterface();
		if (internalConnection == null)
			return false;
		internalConnection.sendValidMessageReceived();
		return true;
	}

	@Override
	public boolean passLoginSuccessValue(boolean ok) {
		ISocket internalConnection = getInternalSocketInterface();
		if (internalConnection == null)
			return false;
		internalConnection.passLoginSuccessValue(ok);
		return true;
	}

	@Override
	public boolean stop(boolean isFinal) {
		Utilities.log("PTNPNH:" + "ServiceLocalSocketInterface.stop(isFinal=" + String.valueOf(isFinal) + ")");
		
		// Clearing the reference right after stopping makes late events from the stopped
		// dispatcher fail the identity check in SocketDispatcherParent.
		stopSocketInterface(internalSocketInterface, isFinal);
		internalSocketInterface = null;
		
		stopSocketInterface(getInternalSocketInterface(), isFinal);
		socketDispatcherParent = null;
		return true;
	}
	
	@Override
	public boolean startTracking(long updateInterval, long logUpdateInterval) {
		ISocket internalConnection = getInternalSocketInterface();
		if (internalConnection == null)
			return false;
		internalConnection.startTracking(updateInterval, logUpdateInterval);
		return true;
	}

	@Override
	public boolean stopTracking() {
		ISocket internalConnection = getInternalSocketInterface();
		if (internalConnection == null)
			return false;
		internalConnection.stopTracking();
		return true;
	}

	/**
	 * Null-tolerant, so stop() works before any start().
	 */
	private void stopSocketInterface(ISocket socketInterface, boolean isFinal) {
		if (socketInterface != null)
			socketInterface.stop(isFinal);
	}
}
