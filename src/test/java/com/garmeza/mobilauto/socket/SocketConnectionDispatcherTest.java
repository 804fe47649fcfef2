/*
 * Runs SocketConnectionDispatcher over real loopback sockets: a bare ServerSocket where the bytes
 * on the wire matter, a local DispatchServer where a working server is needed. Events turns each
 * listener callback into a short string on a blocking queue, so a test can assert the exact order
 * of connected, message, disconnected and failure events, waiting up to 10 s for each one. The
 * tests cover the length framing in both directions, which connection or parent an event must come
 * from to be passed on, and the order in which the servers of a list are tried.
 */
package com.garmeza.mobilauto.socket;

import static org.junit.Assert.*;

import com.garmeza.mobilauto.Message;
import com.garmeza.mobilauto.Preferences;
import com.garmeza.mobilauto.PreferencesAndroid;
import com.garmeza.mobilauto.ServerData;
import com.garmeza.mobilauto.ServerDataList;
import com.garmeza.mobilauto.server.DispatchServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dispatcher on loopback: the framing on the wire, the identity check of its events and the
 * failover over the server list.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionDispatcherTest {
    /**
     * The numeric loopback address, used both to connect and in the host:port text of the
     * initial-server event.
     */
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Login message; the server answers it with op 1022, as the failover test checks.
     */
    private static final String LOGIN = "<data><f>22</f><a>101</a><p>1111</p><v>1.0</v></data>";

    /**
     * Records the events in order as short texts.
     */
    static class Events implements ISocketListener {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

        String next() throws InterruptedException {
            // Fails the test, rather than hanging, if no event comes within 10 s.
            String event = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no event within 10 s", event);
            return event;
        }

        public boolean onSocketConnected(boolean doShowWarning) { return queue.add("connected"); }
        /**
         * Special messages are prefixed, so a special with no text reads special null.
         */
        public boolean onSocketMessageReceived(String message, boolean isSpecial) { return queue.add(isSpecial ? "special " + message : message); }
        public boolean onSocketDisconnected(boolean wasConnected) { return queue.add("disconnected " + wasConnected); }
        public boolean onSocketConnectionWarning() { return queue.add("warning"); }
        public boolean onSocketFailure() { return queue.add("failure"); }
        public boolean onSocketServerDataListUpdated(ServerDataList list) { return queue.add("list " + list); }
        public boolean onSocketServerDataSetInitial(ServerData serverData) { return queue.add("initial " + serverData); }
    }

    /**
     * The app is not started here; its Application saves the preferences when the test ends.
     */
    @Before
    public void preferences() {
        Preferences.setInstance(PreferencesAndroid.createInstance());
    }

    private static int deadPort() throws Exception {
        // Binds a free port and closes it on leaving the try, so a connect to it is normally
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void framesByUtf8LengthAndSendsSpecialMessagesBare() throws Exception {
        // A raw server socket, so the test reads and writes the bytes itself.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ServerDataList list = new ServerDataList();
            list.addItem(HOST, server.getLocalPort());
            Events events = new Events();
            SocketConnectionDispatcher dispatcher = new SocketConnectionDispatcher(null);
            dispatcher.start(list, events);
            // Blocks until the dispatcher connects; only then is the connected event expected.
            Socket socket = server.accept();
            assertEquals("connected", events.next());

            String text = "<data><f>112</f><g>Привет, диспетчер</g></data>";
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The Cyrillic letters take two bytes each in UTF-8, so the byte count exceeds the
            // character count and the length header can only match if it counts bytes.
            assertTrue(bytes.length > text.length());
            assertTrue(dispatcher.write(text));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] length = new byte[10];
            in.readFully(length);
            // The header is ten ASCII digits, zero-padded: a 60-byte body goes as 0000000060.
            assertEquals(String.format("%010d", bytes.length), new String(length, StandardCharsets.US_ASCII));
            byte[] body = new byte[bytes.length];
            in.readFully(body);
            assertEquals(text, new String(body, StandardCharsets.UTF_8));
            // A bare # goes out as the single byte, with no length header.
            assertTrue(dispatcher.write("#"));
            assertEquals('#', in.read());

            // A message written to the log first goes out with its envelope once.
            Message call = Message.createMessage(Message.OperationID.MS_Message_CallDispatcher, "101", "1111");
            // toString is called once first, so the test sees that the later write does not add a
            // second envelope.
            call.toString();
            assertTrue(dispatcher.write(call));
            in.readFully(length);
            body = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
            in.readFully(body);
            // Splitting with -1 keeps trailing parts, so two parts means <f>101</f> occurs exactly
            // once.
            assertEquals(2, new String(body, StandardCharsets.UTF_8).split("<f>101</f>", -1).length);

            String answer = "<data><f>1112</f><g>Принято</g></data>";
            byte[] answerBytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // From the server: a bare # is reported as a special message with no text, then a
            // framed answer as a normal one.
            out.write('#');
            out.write(String.format("%010d", answerBytes.length).getBytes(StandardCharsets.US_ASCII));
            out.write(answerBytes);
            out.flush();
            assertEquals("special null", events.next());
            assertEquals(answer, events.next());
            // Fewer length digits, ended by the zero character.
            out.write((answerBytes.length + "\0").getBytes(StandardCharsets.US_ASCII));
            out.write(answerBytes);
            out.flush();
            // Both header forms yield the same message.
            assertEquals(answer, events.next());
            dispatcher.stop(true);
            socket.close();
        }
    }

    @Test
    public void dropsEventsThatDoNotComeFromTheCurrentSource() throws Exception {
        // start(0) picks a free port and returns it for the server list.
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        ServerDataList list = new ServerDataList();
        list.addItem(HOST, server.start(0));
        Events events = new Events();
        SocketConnectionDispatcher dispatcher = new SocketConnectionDispatcher(null);
        dispatcher.start(list, events);
        assertEquals("connected", events.next());

        // A connection of this dispatcher that is not its current one: its message and its
        // disconnect are dropped, as is a message from no connection.
        SocketConnectionImplementation replaced = new SocketConnectionImplementation(dispatcher);
        assertFalse(dispatcher.onSocketMessageReceived(replaced, LOGIN, false));
        assertFalse(dispatcher.onSocketMessageReceived(null, LOGIN, false));
        assertFalse(dispatcher.onSocketDisconnected(replaced));
        // Only the current connection's message reaches the listener.
        assertTrue(dispatcher.onSocketMessageReceived(dispatcher.connection, LOGIN, false));
        assertEquals(LOGIN, events.next());
        dispatcher.stop(true);

        // Through a parent, its check decides: a parent that holds another dispatcher hears nothing.
        final Events parentEvents = new Events();
        // Never started; it only serves as what the parent checks against.
        final SocketConnectionDispatcher other = new SocketConnectionDispatcher(null);
        ISocketEvents<SocketConnectionDispatcher> parent = new ISocketEvents<SocketConnectionDispatcher>() {
            protected SocketConnectionDispatcher getSocketEventCheckObject() { return other; }
            public boolean onSocketConnected() { return other.onSocketConnected(); }
            public boolean onSocketDisconnected() { return other.onSocketDisconnected(); }
        };
        parent.setSocketListener(parentEvents);
        SocketConnectionDispatcher child = new SocketConnectionDispatcher(parent);
        // No listener is passed, so only the parent could report events.
        child.start(list, null);
        // Half a second for the child to connect before it writes.
        Thread.sleep(500);
        child.write(LOGIN);
        // Polls up to 100 × 50 ms = 5 s for the server to record the login.
        for (int i = 0; (i < 100) && server.getReceived().isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(1, server.getReceived().size());
        // The login did go out, yet within a second the parent's listener heard nothing, not even
        // a connection or the server's answer.
        assertNull(parentEvents.queue.poll(1, TimeUnit.SECONDS));
        child.stop(true);
        server.stop();
    }

    @Test
    public void triesTheInitialServerFirstThenTheOthers() throws Exception {
        DispatchServer server = new DispatchServer(new File("stubs/data/dispatch.xml"));
        int alive = server.start(0);
        int dead = deadPort();
        ServerDataList list = new ServerDataList();
        list.addItem(HOST, alive);
        // The dead port is added last but marked initial, so it is tried first and fails before
        // the live one.
        list.addItem(HOST, dead).setInitial(true);
        Events events = new Events();
        SocketConnectionDispatcher dispatcher = new SocketConnectionDispatcher(null);
        dispatcher.start(list, events);
        // false: that attempt never connected.
        assertEquals("disconnected false", events.next());
        assertEquals("connected", events.next());
        // The server that answered becomes the initial one.
        dispatcher.write(LOGIN);
        assertTrue(events.next().contains("<f>1022</f>"));
        // With a valid answer received, the server that gave it is reported as the new initial
        // one.
        assertTrue(dispatcher.sendValidMessageReceived());
        assertEquals("initial " + HOST + ":" + alive, events.next());
        dispatcher.stop(true);
        server.stop();

        // No server answers: after the round the listener hears of the failure, and as nobody is
        // logged in the dispatcher gives up.
        ServerDataList deadList = new ServerDataList();
        deadList.addItem(HOST, dead);
        deadList.addItem(HOST, deadPort());
        // The same dispatcher and listener are started again, on a list of two refused ports.
        dispatcher.start(deadList, events);
        assertEquals("disconnected false", events.next());
        assertEquals("disconnected false", events.next());
        // One refused attempt per server, then one failure for the round.
        assertEquals("failure", events.next());
        // No further attempt within a second: with nobody logged in there is no second round.
        assertNull(events.queue.poll(1, TimeUnit.SECONDS));
    }
}
