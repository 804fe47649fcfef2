/*
 * Runs one TCP connection on its own thread: run connects to the host and port in serverData, then
 * polls every threadSleepTime milliseconds until interrupted or disconnected. Each pass checks a
 * first-message timeout taken from the dispatcher, an idle timeout of waitMessageTimeout, and
 * sends a "#" info message when both sending and receiving have been quiet for over 15 seconds.
 * Writes go out as UTF-8 with a ten-digit length prefix unless the message is special. serverData
 * must be set before the thread starts, because connect reads it, and the dispatcher is told of
 * connect, timeout and disconnect through callbacks.
 */
package com.garmeza.mobilauto.socket;

import android.os.Looper;

import com.garmeza.mobilauto.Defaults;
import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.PlatformUtilities;
import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnectionImplementation extends Thread {
    
    /**
     * Counters shared by every instance; BytesWriteAmount is updated under the class lock in
     * write, and ConnectTimes grows on each connect attempt, failed ones included.
     */
    public static int BytesWriteAmount = 0;
    public static int BytesReadAmount = 0;
    public static int ConnectTimes = 0;

    /**
     * Set true only after both streams are open; isConnected also checks the socket itself.
     */
    private boolean connected = false;

    private ServerData serverData = new ServerData();

    private Socket connection;
    private OutputStream outputStream;
    private InputStreamImplementation inputStream;
    private static final long infoMessageSendInterval = 15000;
    /**
     * Zero means no message has been received since the last connect, which selects the
     * first-message timeout rather than the idle timeout in run.
     */
    protected long lastReceivedMessageDate = 0;
    protected long lastSentInfoMessageDate = 0;
    protected long connectedDateTime = 0;
    /**
     * 25000 ms, or 30000 ms when PlatformUtilities.isServiceNeeded() is true.
     */
    protected static final long waitMessageTimeout = 25000 + (PlatformUtilities.isServiceNeeded() ? 5000 : 0);
    private long threadSleepTime = 500;
    
    private SocketConnectionDispatcher parentDispatcher = null;
    
    public SocketConnectionImplementation(SocketConnectionDispatcher parentDispatcher) {
        this.parentDispatcher = parentDispatcher;
        this.connected = false;
    }

    protected SocketConnectionDispatcher getDispatcher() {
        return parentDispatcher;
    }
    
    public boolean writeInfoMsg() {
		// The time is stored before writing, so the keepalive interval restarts even if the write
		// fails.
		this.lastSentInfoMessageDate = Utilities.getNowDateLong();
		
		return write("#");
	}
    
	protected boolean write(String data) {
        // Socket I/O on the Android main thread is not allowed, so the write is repeated on a new
        // thread and true is returned at once, whatever that write later does.
        if((Looper.myLooper() == Looper.getMainLooper()) ||  (Looper.getMainLooper().getThread() == Thread.currentThread())) {
        	// On the main thread: repeat the write on a separate thread.
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					write(data);
				}
			}).start();
        	return true;
        }
		
		Utilities.log("SocketConnectionImplementation.write(data=" + data + ")");
		
		if(Utilities.isStringEmpty(data, false))
			return false;
		
		try
		{
			if (!isConnected())
				return false;
			
			if (outputStream == null)
				return false;
			
			try
			{
				byte[] dataBytes = null;
				try {
					// Falls back to the platform default encoding if UTF-8 encoding throws.
					dataBytes = data.getBytes("UTF-8");
				} catch (Exception e) {
					dataBytes = data.getBytes();
				}
				
				// Regular messages are prefixed with their byte length, zero-padded to 10 digits.
				String sDataLength = null;
				// Example: "hello" is 5 bytes, giving the prefix "0000000005" before the data. The
				// count is of encoded bytes, not characters, and prefix bytes are not added to
				// BytesWriteAmount.
				if (!Defaults.isMessageSpecial(data)) {
					sDataLength = Integer.toString(dataBytes.length);
					while (sDataLength.length() < 10)
						sDataLength = "0" + sDataLength;
				}
				
				
				if (!Utilities.isStringEmpty(sDataLength, false))
					outputStream.write(sDataLength.getBytes());
				
				outputStream.write(dataBytes);
				outputStream.flush();
				
				synchronized (SocketConnectionImplementation.class) {
					BytesWriteAmount += dataBytes.length;
				}
				
				return true;
			}
			catch (IOException e)
			{
				Utilities.log("SocketConnectionImplementation.write(connection=" + getServerData().toString() + "):IOException=" + e.getMessage());
				// Any write error closes the connection, which also notifies the dispatcher, and
				// the method returns false.
				closeConnection();
			}
			catch (Exception e)
			{
				Utilities.log("SocketConnectionImplementation.write(connection=" + getServerData().toString() + "):Exception=" + e.getMessage());
				closeConnection();
			}
		}
		catch (Exception e)
		{
			Utilities.log("SocketConnectionImplementation.OUTER:write(connection=" + getServerData().toString() + "):Exception=" + e.getMessage());
			closeConnection();
		}
		return false;
	}
    
    public boolean write(Message message) {
        if (message == null) return false;
 
        return write(message.serialize());
    }
    
    @Override
    public void run() {
        // A failed connect has already run closeConnection, so the thread simply ends.
        if(!connect()) {
            return;
        }
        try
        {
            long dateTime = 0;
            while (!super.isInterrupted() && isConnected()) {
            	dateTime = Utilities.getNowDateLong();
            	
            	if ((lastReceivedMessageDate == 0) && (connectedDateTime != 0)) {
            		// With a dispatcher timeout of 10000 ms and no message yet, a check 10500 ms
            		// after connecting reports a timeout and closes, which ends the loop.
            		if ((parentDispatcher != null) && (parentDispatcher.getTimeOut() != 0) && ((dateTime - connectedDateTime) > parentDispatcher.getTimeOut())) {
            			Utilities.log("SocketConnectionImplementation.run():connectedDateTime=" + connectedDateTime);
            			parentDispatcher.onSocketTimeout(this);
            			closeConnection();
            		}
            	}
            	
            	// Once a message has arrived, 25000 ms (or 30000 ms) without another one closes
            	// the connection.
            	if ((connection != null) && (waitMessageTimeout > 0) && (lastReceivedMessageDate != 0) && ((dateTime - lastReceivedMessageDate) > waitMessageTimeout)) {
            		Utilities.log("SocketConnectionImplementation.run():waitMessageTimeout=" + waitMessageTimeout);
            		if (parentDispatcher != null) {
                		parentDispatcher.onSocketTimeout(this);
                	}
            		closeConnection();
            	}
            	
            	// Only writeInfoMsg updates lastSentInfoMessageDate, so other writes do not delay
            	// the keepalive; it starts only after the first received message.
            	if ((lastReceivedMessageDate != 0) && ((dateTime - lastSentInfoMessageDate) > infoMessageSendInterval) && ((dateTime - lastReceivedMessageDate) > infoMessageSendInterval)) {
            		writeInfoMsg();
            	}
                
                // A false result from Utilities.threadSleep ends the loop.
                if (threadSleepTime > 0)
                	if (!Utilities.threadSleep(threadSleepTime))
                		break;
            }
        }
        catch(Exception e)
        {
            Utilities.log("SocketConnectionImplementation.run():Exception=" + e.getMessage());
        }
        
        Utilities.log("SocketConnectionImplementation.run():END:thread:" + this.toString() + ";isStopped=" + this.isInterrupted() + ";isConnected=" + isConnected());
        
        // Runs on every exit path; closeConnection notifies the dispatcher each time it runs,
        // including when a timeout branch already closed the connection.
        closeConnection();
    }
    
    private void closeConnection() {
        // The single | makes both streams close even when the first close succeeds; the result
        // only decides whether to log. The Socket is shut down per direction and its reference
        // dropped.
        if (closeInputStream() | closeOutputStream() || (connection != null)) {
        	Utilities.log("SocketConnectionImplementation.closeConnection(connection=" + getServerData().toString() + ")");
            if (connection != null) { connection = null; }
        }
        
        try
        {
            if (parentDispatcher != null) {
            	parentDispatcher.onSocketDisconnected(this);
            }
        }
        catch (Exception e)
        {
        }
        // Cleared last, so isConnected turns false even when the dispatcher callback throws.
        this.connected = false;
    }
    
    public boolean isConnected() {
        if ((connection == null) || (connected == false)) { return false; }
        
        return (connection.isConnected() && !connection.isClosed());
    }
    
    /**
     * Returns true only if both the stream close and shutdownInput finish without an exception;
     * inputStream is cleared either way.
     */
    private boolean closeInputStream() {
    	boolean result = false;
    	boolean streamClosed = false;
    	try
        {
    		if (inputStream != null) {
    			inputStream.close();
    		}
    		
    		streamClosed = true;
        }
        catch (Exception e)
        {
        }
    	
    	try
        {
    		if (connection != null) {
    			connection.shutdownInput();
    		}
    		
    		result = streamClosed;
        }
        catch (Exception e)
        {
        }
    	
    	inputStream = null;

    	return result;
    }
    
    /**
     * Same rule as closeInputStream, for the output side.
     */
    private boolean closeOutputStream() {
    	boolean result = false;
    	boolean streamClosed = false;
    	try
        {
    		if (outputStream != null) {
    			outputStream.close();
    		}
    		
    		streamClosed = true;
        }
        catch (Exception e)
        {
        }
    	
    	try
        {
    		if (connection != null) {
    			connection.shutdownOutput();
    		}
    		
    		result = streamClosed;
        }
        catch (Exception e)
        {
        }
    	
    	outputStream = null;
    	
    	return result;
    }

    private boolean connect() {
        this.connected = false;
        
        if (getServerData() == null) { return false; }
        if (!ServerData.isValid(getServerData().getHost(), getServerData().getPort())) { return false; }
        
        try
        {
        	// Reset so the first-message timeout in run applies to this new connection.
        	lastReceivedMessageDate = 0;
        	
        	Utilities.log("SocketConnectionImplementation.connect(connection=" + getServerData().toString() + ")");

        	++ConnectTimes;
        	// The Socket constructor blocks until connected or throws, with no explicit timeout.
        	connection = new Socket(this.serverData.getHost(), this.serverData.getPort());
        	
        	if (connection != null) {
        		outputStream = connection.getOutputStream();
        		
        		inputStream = new InputStreamImplementation(this, connection);
        		inputStream.open(null);
        		
        		// Set before the dispatcher callback so the dispatcher already sees the connection
        		// as live.
        		this.connected = true;
        		
        		connectedDateTime = Utilities.getNowDateLong();
        		
        		if (parentDispatcher != null) {
        			parentDispatcher.onSocketConnected(this);
        		}
        		return true;
        	}
        }
        catch (IOException e)
        {
        	Utilities.log("SocketConnectionImplementation.connect(connection=" + getServerData().toString() + "):IOException=" + e.getMessage());
        	e.printStackTrace();
        }
        catch (Exception e)
        {
        	Utilities.log("SocketConnectionImplementation.connect(connection=" + getServerData().toString() + "):Exception=" + e.getMessage());
        	e.printStackTrace();
        }
        
        // Reached on any failure, so the dispatcher is told of a disconnect even when no
        // connection was ever made.
        closeConnection();
        
        return false;
    }
    
    public boolean setServerData(ServerData serverData) {
    	// A null argument clears the stored host and port and returns false.
    	if (serverData == null) {
    		this.serverData.clear();
    		return false;
    	}
    	return setServerData(serverData.getHost(), serverData.getPort());
    }
    
    public ServerData getServerData() {
    	return serverData;
    }
    
    public boolean setServerData(String host, int port) {
    	// Invalid input also clears the previous host and port; valid values are copied into this
    	// object's own ServerData.
    	if (!ServerData.isValid(host, port)) {
    		this.serverData.clear();
    		return false;
    	}
    	
    	this.serverData.setHost(host);
    	this.serverData.setPort(port);
    	
    	return true;
    }

    protected void setLastReceivedMessageDateTime(long newDateTime) {
        // Besides connect's reset, this is the only place that changes lastReceivedMessageDate;
        // each update restarts the idle timeout.
        lastReceivedMessageDate = newDateTime;
    }
}
