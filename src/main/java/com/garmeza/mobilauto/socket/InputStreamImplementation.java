/*
 * Reads length-prefixed messages from a connected socket on its own thread and hands each one to
 * the parent connection's dispatcher. open() builds an ISO-8859-1 reader on the socket stream and
 * starts the thread, whose run() calls process() every 50 ms until interrupted. process() reads a
 * digit header, then exactly that many payload characters, and decodes them as UTF-8; read
 * failures go to the dispatcher as read errors and shut the reader down. close() interrupts the
 * thread and drops the parent references, leaving the streams for run() to close once its loop
 * ends.
 */
package com.garmeza.mobilauto.socket;

import com.garmeza.mobilauto.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class InputStreamImplementation extends Thread {
	private InputStream inputStream = null;
	private InputStreamReader inputStreamReader = null;
	
	private SocketConnectionImplementation parentConnection = null;
	private Socket parentSocketConnection = null;

	public InputStreamImplementation(SocketConnectionImplementation parentConnection, Socket parentSocketConnection) {
		super();
		this.parentConnection = parentConnection;
		this.parentSocketConnection = parentSocketConnection;
	}
	public void open(InputStream stream) {
		// close(false) below clears both parent fields, so they are saved here and restored after
		// it.
		SocketConnectionImplementation parentConnection = this.parentConnection;
		Socket parentSocketConnection = this.parentSocketConnection;
		if (parentSocketConnection == null)
			return;
		close(false);
		this.parentConnection = parentConnection; 
		this.parentSocketConnection = parentSocketConnection;
		try {
			this.inputStream = parentSocketConnection.getInputStream();
			if (this.inputStream != null)
				this.inputStreamReader = new InputStreamReader(this.inputStream, "ISO-8859-1");
			else {
				close(false);
				return;
			}
		} catch (Exception ex) {
			emitReadErrorEvent("OPEN INPUT STREAM ERROR:\r\n" + ex.getMessage());
			close(false);
			return;
		}
		if (this.inputStream == null)
			return;
		super.start();
	}
	
	private void emitReadErrorEvent(String errorMessage) {
		try {
			// Exceptions from the dispatcher are swallowed so error reporting cannot break the
			// reader loop.
			SocketConnectionDispatcher dispatcher = getParentDispatcher();
			if (dispatcher != null)
				dispatcher.onSocketReadError(this.parentConnection, errorMessage);
		} catch (Exception ex) {
		}
	}
	
	private SocketConnectionDispatcher getParentDispatcher() {
		SocketConnectionImplementation parentConnection = this.parentConnection;
		if (parentConnection == null)
			return null;
		return parentConnection.getDispatcher();
	}
	/**
	 * With fromStopMethod true the streams stay open for run() to close after its loop; with false
	 * they are closed here at once. Both paths null the parent fields, so getParentDispatcher()
	 * returns null afterwards.
	 */
	private void close(boolean fromStopMethod) {
		Utilities.log("InputStreamImplementation.close(threadSafe=" + String.valueOf(fromStopMethod) + ")");
		try {
			// open() closes before start(): a thread not started yet keeps its interrupt flag on
			// the JVM, and run() would end at once.
			if (isAlive())
				super.interrupt();
		} catch (Exception ex) {
		}
		Utilities.log("InputStreamImplementation.close(threadSafe=" + String.valueOf(fromStopMethod) + "):AFTER_STOP");
		if (!fromStopMethod)
			closeInputStream();
		this.parentConnection = null;
		this.parentSocketConnection = null;
	}
	
	public void close() {
		close(true);
	}
	
	// Reads one message: up to 10 length digits ended by '\0' (or a single '#'), then the payload.
	private boolean process() {
		InputStream inputStream = this.inputStream;
		InputStreamReader inputStreamReader = this.inputStreamReader;
		if ((inputStream != null) && (inputStreamReader != null)) {
			try {
				SocketConnectionImplementation parentConnection = this.parentConnection;
				// Nothing is read while the parent reports not connected; run() just sleeps and
				// retries.
				if ((parentConnection != null) && parentConnection.isConnected()) {
					try {
						StringBuffer digitsBuffer = new StringBuffer();
						int digits = 0;
						// Header example: the characters "12\0" give digits 2 and length 12. A '#'
						// as the first character is a special message with no text. A '\0' first
						// gives digits 0 and reads nothing more. After 10 digits the header ends
						// without a terminator.
						for (int i = 0; i < 10; i++) {
							int b = inputStreamReader.read();
							if (b < 0) {
								// End of stream while reading the header is treated as a read
								// error below.
								digits = -1;
								break;
							}
							if ((digits == 0) && (b == '#')) {
								SocketConnectionDispatcher dispatcher = getParentDispatcher();
								if (dispatcher != null)
									dispatcher.onSocketMessageReceived(this.parentConnection, null, true);
								return true;
							}
							if ((b == '\0') || (b < 0))
								break;
							digits++;
							digitsBuffer.append((char)b);
						}
						int length = 0;
						if (digits > 0)
							length = Utilities.stringToInteger(digitsBuffer.toString(), 0);
						if (digits == 0)
							return false;
						if (digits < 0) {
							emitReadErrorEvent("ERROR SOCKET READ!");
							close(true);
							return false;
						}
						if (length <= 0)
							return false;
						// Reads in chunks of at most 8192 chars: a length of 20000 reads 8192,
						// 8192, then 3616.
						char[] readBuffer = new char[Math.min(length, 8192)];
						ByteArrayOutputStream payload = new ByteArrayOutputStream(readBuffer.length);
						int totalBytesRead = 0;
						boolean hasReadError = false;
						while (totalBytesRead < length) {
							int bytesRead = inputStreamReader.read(readBuffer, 0, Math.min(readBuffer.length, length - totalBytesRead));
							if (bytesRead > 0) {
								for (int i = 0; i < bytesRead; i++) {
									payload.write((byte) readBuffer[i]);
								}
								totalBytesRead += bytesRead;
								continue;
							}
							// End of stream mid-payload reports an error and stops the reader;
							// close(true) interrupts this same thread, so run() ends on its next
							// check.
							if (bytesRead < 0) {
								emitReadErrorEvent("ERROR SOCKET READ BUFFER!");
								close(true);
								hasReadError = true;
							}
							break;
						}
						if (hasReadError || ((totalBytesRead = length) <= 0))
							return false;
						byte[] bytes = payload.toByteArray();
						
						SocketConnectionDispatcher dispatcher = getParentDispatcher();
						if (dispatcher != null) {
							// The payload bytes are decoded as UTF-8, so the header length counts
							// bytes, not decoded characters.
							dispatcher.onSocketMessageReceived(this.parentConnection, new String(bytes, "UTF-8"), false);
						}
						return true;
					} catch(Exception ex) {
						emitReadErrorEvent(ex.getMessage());
						close(true);
						ex.printStackTrace();
					}
				}
			} catch(Exception ex) {
				emitReadErrorEvent(ex.getMessage());
				close(true);
				ex.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			while (true) {
				if (isInterrupted())
					break;
				process();
				// A false result from Utilities.threadSleep also ends the loop.
				if (!Utilities.threadSleep(50))
					break;
			}
		} catch (Exception ex) {
		}
		Utilities.log("InputStreamImplementation.run():END");
		// Streams are closed here on the reader's own thread whenever the loop exits, including
		// after close(true).
		closeInputStream();
	}
	
	private void closeInputStream() {
		Utilities.log("InputStreamImplementation.closeInputStream()");
		try {
			// Reader and stream are closed separately so a failure on one still lets the other
			// close.
			if (this.inputStreamReader != null)
				this.inputStreamReader.close();
		} catch (Exception ex) {
		}
		try {
			if (this.inputStream != null)
				this.inputStream.close();
		} catch (Exception ex) {
		}
		this.inputStream = null;
		this.inputStreamReader = null;
	}
}
