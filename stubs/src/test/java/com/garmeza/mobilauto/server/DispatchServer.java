/*
 * Runs a loopback TCP server that plays the dispatch server for tests. All its state is held in
 * memory, loaded from one XML data file and never written back, so nothing a session changes
 * outlives the object. One Connection thread per client reads frames and passes each one to
 * answer, which switches on the op id. Requests that touch the sectors or orders lists lock those
 * lists, and every sector change is broadcast to each logged-in connection. Ops it does not serve
 * get op 1100 with r 1, and this includes 56 and 57 when a client sends them.
 */
package com.garmeza.mobilauto.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the taxi company's dispatch server. A TCP server on a free loopback port that
 * speaks the app's framing (10 ASCII digits giving the UTF-8 byte length, then the bytes; a
 * message starting with '#' is special and has no length) and its Message XML envelope (root
 * data; f op id, an answer is op + 1000; r result; t time dd.MM.yyyy HH:mm:ss; g text; e items).
 * <p>
 * Its state comes from a data file (stubs/data/dispatch.xml) into plain collections: drivers
 * (login, password, answer delay), sectors, orders, messages, the server-settings document and
 * the lowest app version it serves. Each request is answered from that state by a switch on the
 * op id. Login (op 22) checks the password and answers 1022 with r 0 and the sector list (late
 * for a driver with a delay); a wrong password gets r 1 and a text, a version below the lowest one
 * r 2. Sectors: the lists (22, 25) carry the driver's place in the queue (z); stand in (23, with
 * the sector s), take off (24) and move down (27) change the queues and send every driver the
 * lists (op 25). The driver's status (op 4) is recorded; the finances (120) are the driver's
 * balance (j, k) and transactions from the data file. The settings (op 201) are answered with the document as Base64 XML in g; the driver's
 * positions (op 181) are only recorded; the driver's call-back request (101), danger signal (102)
 * and messages for the dispatcher (112) and for a driver (113) are answered with r 0. The order
 * lists (ops 52-55) are answered with the orders of their page, and the order actions (51 take,
 * 58, 59, 61, 103-106, 108, 116, 118, 119) with op + 1000 and the order's state changes (see
 * orderAction); the taximeter's start (60), stop (62) and an on-street order's register (115) are
 * answered with r 0, their totals only recorded. Every '#'
 * heartbeat is answered with '#', so the app's idle timeout never fires while it is connected.
 * It can push a message to the logged-in drivers and records every message it receives.
 */
public class DispatchServer {
    public static final int MS_AIR_NUMBER_EDIT = 4;
    public static final int MS_AIR_NUMBER_EXIT = 5;
    public static final int MS_SECTOR_STAND_IN = 23;
    public static final int MS_SECTOR_TAKE_OFF = 24;
    public static final int MS_SECTOR_LIST_DRIVERS = 25;
    public static final int MS_SECTOR_MOVE_DOWN = 27;
    public static final int MS_MESSAGE_FINANCES = 120;
    public static final int MS_SECTOR_LIST_OPEN = 22;
    public static final int MS_SYSTEM_SETTINGS = 201;
    public static final int MS_MESSAGE_CALL_DISPATCHER = 101;
    public static final int MS_MESSAGE_DANGER = 102;
    public static final int MS_MESSAGE_FOR_DISPATCHER = 112;
    public static final int MS_MESSAGE_FOR_DRIVER = 113;
    public static final int MS_LOCATION_LIST = 181;
    public static final int MS_ORDER_TAKE = 51;
    public static final int MS_ORDER_LIST_CURRENT = 52;
    public static final int MS_ORDER_LIST_CURRENT_PRELIM = 53;
    public static final int MS_ORDER_LIST_PRELIM = 54;
    public static final int MS_ORDER_LIST_OWN = 55;
    public static final int MS_ORDER_INFO = 56;
    public static final int MS_ORDER_MANDATORY = 57;
    public static final int MS_ORDER_CAR_ARRIVED = 58;
    public static final int MS_ORDER_ACCIDENTLY = 59;
    public static final int MS_ORDER_START_TAXIMETER = 60;
    public static final int MS_ORDER_CALL_CLIENT_TRANSFER = 61;
    public static final int MS_ORDER_STOP_TAXIMETER = 62;
    public static final int MS_ORDER_TAKE_OUT_PASSANGERS = 103;
    public static final int MS_ORDER_WITH_PASSANGERS = 104;
    public static final int MS_ORDER_CLOSE = 105;
    public static final int MS_ORDER_ROUTE_EXTEND = 106;
    public static final int MS_ORDER_LATE = 108;
    public static final int MS_ORDER_REGISTER = 115;
    public static final int MS_ORDER_IDLE = 116;
    public static final int MS_ORDER_ADD_POINT = 118;
    public static final int MS_ORDER_CANCEL_CLIENT = 119;
    private static final int ANSWER = 1000;
    /**
     * Op of the answer to a request the server does not serve.
     */
    private static final int MS_MESSAGE_NULL = 100;

    private final Map<String, String> drivers = new LinkedHashMap<String, String>();
    private final Map<String, Long> delays = new LinkedHashMap<String, Long>();
    private final List<Element> sectors = new ArrayList<Element>();
    private final List<Element> orders = new ArrayList<Element>();
    /**
     * The driver (login) each taken or mandatory order belongs to, by order id.
     */
    private final Map<String, String> owners = new LinkedHashMap<String, String>();
    private final List<Element> messages = new ArrayList<Element>();
    /**
     * Each driver's balance and transactions (finances/i by login a).
     */
    private final List<Element> finances = new ArrayList<Element>();
    private Element settings = null;
    private String lowestVersion = null;

    private final List<String> received = new CopyOnWriteArrayList<String>();
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private ServerSocket serverSocket = null;

    /**
     * Reads the state from the data file: root dispatch with drivers/i (a login, p password, an
     * optional delay in ms before the login is answered, as over a slow network),
     * sectors/i, orders/i and messages (as the app reads them), settings/data and update (the
     * lowest version served).
     */
    public DispatchServer(File data) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        for (Element section : children(root)) {
            switch (section.getNodeName()) {
                case "drivers":
                    for (Element driver : children(section)) {
                        drivers.put(text(driver, "a"), text(driver, "p"));
                        if (!text(driver, "delay").isEmpty())
                            delays.put(text(driver, "a"), Long.valueOf(text(driver, "delay")));
                    }
                    break;
                case "sectors":
                    sectors.addAll(children(section));
                    break;
                case "orders":
                    orders.addAll(children(section));
                    break;
                case "messages":
                    messages.addAll(children(section));
                    break;
                case "finances":
                    finances.addAll(children(section));
                    break;
                case "settings":
                    settings = children(section).get(0);
                    break;
                case "update":
                    lowestVersion = section.getTextContent().trim();
                    break;
            }
        }
    }

    /**
     * Listens on the loopback port (0: a free one) and returns it.
     */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = serverSocket;
        Thread accept = new Thread("DispatchServer") {
            @Override
            public void run() {
                try {
                    while (true) {
                        Connection connection = new Connection(listening.accept());
                        connections.add(connection);
                        connection.start();
                    }
                } catch (IOException ex) {
                    // closed by stop()
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return serverSocket.getLocalPort();
    }

    /**
     * The server goes away: it stops listening and closes every connection.
     */
    public synchronized void stop() {
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ex) {
        }
        serverSocket = null;
        for (Connection connection : connections)
            connection.close();
    }

    public String getHost() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    /**
     * Every message received, in order, as text ("#" for a heartbeat).
     */
    public List<String> getReceived() {
        return new ArrayList<String>(received);
    }

    /**
     * Sends the message (XML text) to every logged-in driver, stamped with the time of sending if
     * it has none; returns how many got it. The orders of a pushed order message (op 56, 57) join
     * the state, a mandatory one as the driver's.
     */
    public int push(String message) {
        if (!message.contains("<t>"))
            message = message.replaceFirst("<data>", "<data><t>" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + "</t>");
        int count = 0;
        for (Connection connection : connections) {
            if ((connection.login != null) && connection.send(message)) {
                count++;
                keepOrders(message, connection.login);
            }
        }
        return count;
    }
    private void keepOrders(String message, String login) {
        try {
            Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            int op = Integer.parseInt(text(data, "f"));
            if ((op != MS_ORDER_INFO) && (op != MS_ORDER_MANDATORY))
                return;
            for (Element item : items(data)) {
                synchronized (orders) {
                    orders.remove(order(text(item, "oe")));
                    orders.add(item);
                    if (op == MS_ORDER_MANDATORY)
                        owners.put(text(item, "oe"), login);
                }
            }
        } catch (Exception ex) {
            // not a message the server reads: only sent
        }
    }

    /**
     * Answers one request from the state.
     */
    private void answer(Connection connection, String text) throws Exception {
        Element data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        int op = Integer.parseInt(text(data, "f"));
        switch (op) {
            case MS_SECTOR_LIST_OPEN: {
                String login = text(data, "a");
                if (delays.containsKey(login))
                    Thread.sleep(delays.get(login));
                if (!text(data, "p").equals(drivers.get(login))) {
                    connection.send(message(op + ANSWER, 1, "Неверный позывной или пароль", ""));
                } else if ((lowestVersion != null) && (compareVersions(text(data, "v"), lowestVersion) < 0)) {
                    connection.send(message(op + ANSWER, 2, "Обновите программу до версии " + lowestVersion, ""));
                } else {
                    connection.login = login;
                    connection.send(message(op + ANSWER, 0, null, sectors(login)));
                }
                break;
            }
            case MS_SECTOR_LIST_DRIVERS:
                connection.send(message(op + ANSWER, 0, null, sectors(connection.login)));
                break;
            case MS_SECTOR_STAND_IN:
            case MS_SECTOR_TAKE_OFF:
            case MS_SECTOR_MOVE_DOWN:
                sectorAction(connection, op, text(data, "s"));
                break;
            case MS_AIR_NUMBER_EDIT:
                // the driver's status (u: 2 busy, 1 free) is only recorded
                connection.send(message(op + ANSWER, 0, null, ""));
                break;
            case MS_MESSAGE_FINANCES: {
                Element account = null;
                for (Element driver : finances) {
                    if (text(driver, "a").equals(connection.login))
                        account = driver;
                }
                connection.send((account == null) ? message(op + ANSWER, 1, "Нет данных", "")
                        : message(op + ANSWER, 0, null, xml(items(account))).replaceFirst("<e>", "<j>" + text(account, "j") + "</j><k>" + text(account, "k") + "</k><e>"));
                break;
            }
            case MS_SYSTEM_SETTINGS:
                connection.send(message(op + ANSWER, 0, Base64.getEncoder().encodeToString(xml(settings).getBytes(StandardCharsets.UTF_8)), ""));
                break;
            case MS_LOCATION_LIST:
                // The driver's positions are only recorded; the app expects no answer.
                break;
            case MS_ORDER_LIST_CURRENT:
            case MS_ORDER_LIST_CURRENT_PRELIM:
            case MS_ORDER_LIST_PRELIM:
            case MS_ORDER_LIST_OWN:
                connection.send(message(op + ANSWER, 0, null, xml(orders(op, connection.login))));
                break;
            case MS_ORDER_TAKE:
            case MS_ORDER_CLOSE:
            case MS_ORDER_CAR_ARRIVED:
            case MS_ORDER_ACCIDENTLY:
            case MS_ORDER_CALL_CLIENT_TRANSFER:
            case MS_ORDER_TAKE_OUT_PASSANGERS:
            case MS_ORDER_WITH_PASSANGERS:
            case MS_ORDER_ROUTE_EXTEND:
            case MS_ORDER_LATE:
            case MS_ORDER_IDLE:
            case MS_ORDER_ADD_POINT:
            case MS_ORDER_CANCEL_CLIENT:
                orderAction(connection, op, items(data).isEmpty() ? "" : text(items(data).get(0), "oe"));
                break;
            case MS_AIR_NUMBER_EXIT:
                connection.login = null;
                connection.send(message(op + ANSWER, 0, null, ""));
                break;
            case MS_ORDER_START_TAXIMETER:
            case MS_ORDER_STOP_TAXIMETER:
            case MS_ORDER_REGISTER:
                connection.send(message(op + ANSWER, 0, null, ""));
                break;
            case MS_MESSAGE_CALL_DISPATCHER:
            case MS_MESSAGE_DANGER:
            case MS_MESSAGE_FOR_DISPATCHER:
            case MS_MESSAGE_FOR_DRIVER:
                // For the dispatcher, who reads them among the received messages; the answer
                // carries no text.
                connection.send(message(op + ANSWER, 0, null, ""));
                break;
            default:
                connection.send(message(MS_MESSAGE_NULL + ANSWER, 1, "Некорректный тип операции!", ""));
                break;
        }
    }

    /**
     * The sectors as the driver sees them: in the one where the driver stands (sl lists the
     * logins in queue order), z is the driver's place in its queue.
     */
    private String sectors(String login) {
        StringBuilder sb = new StringBuilder();
        synchronized (sectors) {
            for (Element sector : sectors) {
                int place = queue(sector).indexOf(login) + 1;
                String item = xml(sector);
                sb.append((place > 0) ? item.substring(0, item.length() - 4) + "<z>" + place + "</z></i>" : item);
            }
        }
        return sb.toString();
    }

    private static List<String> queue(Element sector) {
        List<String> queue = new ArrayList<String>();
        for (String login : text(sector, "sl").split(",")) {
            if (!login.trim().isEmpty())
                queue.add(login.trim());
        }
        return queue;
    }

    /**
     * The sector's drivers (sl) and their count (sc) become the queue.
     */
    private static void setQueue(Element sector, List<String> queue) {
        set(sector, "sl", String.join(",", queue));
        set(sector, "sc", Integer.toString(queue.size()));
    }

    /**
     * Stand in (23) the sector s (r 1 without a known one), take off (24) or move down to the
     * end of the queue (27; r 1 outside a sector); the sector lists go to every driver (op 25).
     */
    private void sectorAction(Connection connection, int op, String id) {
        String login = connection.login;
        synchronized (sectors) {
            Element own = null;
            Element target = null;
            for (Element sector : sectors) {
                if (queue(sector).contains(login))
                    own = sector;
                if (text(sector, "si").equals(id))
                    target = sector;
            }
            if ((op == MS_SECTOR_STAND_IN) ? (target == null) : (own == null)) {
                connection.send(message(op + ANSWER, 1, (op == MS_SECTOR_STAND_IN) ? "Сектор не определён" : "Вы не в секторе", ""));
                return;
            }
            if (own != null) {
                List<String> queue = queue(own);
                queue.remove(login);
                setQueue(own, queue);
            }
            Element to = (op == MS_SECTOR_STAND_IN) ? target : (op == MS_SECTOR_MOVE_DOWN) ? own : null;
            if (to != null) {
                List<String> queue = queue(to);
                queue.add(login);
                setQueue(to, queue);
            }
        }
        connection.send(message(op + ANSWER, 0, null, ""));
        for (Connection other : connections) {
            if (other.login != null)
                other.send(message(MS_SECTOR_LIST_DRIVERS, 0, null, sectors(other.login)));
        }
    }

    /**
     * The orders a list request (ops 52-55) asks for: the free hot ones (52), the free hot and
     * preliminary ones (53), the free preliminary ones (54), the driver's own open ones (55).
     */
    private List<Element> orders(int op, String login) {
        List<Element> list = new ArrayList<Element>();
        synchronized (orders) {
            for (Element order : orders) {
                String page = text(order, "og");
                boolean free = text(order, "ot").equals("0") && !owners.containsKey(text(order, "oe"));
                boolean listed;
                switch (op) {
                    case MS_ORDER_LIST_CURRENT:
                        listed = free && page.equals("0");
                        break;
                    case MS_ORDER_LIST_CURRENT_PRELIM:
                        listed = free && (page.equals("0") || page.equals("1"));
                        break;
                    case MS_ORDER_LIST_PRELIM:
                        listed = free && page.equals("1");
                        break;
                    default:
                        listed = (login != null) && login.equals(owners.get(text(order, "oe"))) && !text(order, "ot").equals("2");
                        break;
                }
                if (listed)
                    list.add(order);
            }
        }
        return list;
    }

    /**
     * An order action of the driver, answered op + 1000 (r 1 and a text if the order is not
     * there or not the driver's). Take (51) makes a free order the driver's, running (page 2,
     * status 1), and the answer carries it; arrived (58) starts an open own order and says so
     * (op 56); accidently (59) closes it for the driver (op 105) and frees it for the others;
     * close (105) closes it done, the answer carrying it; the client's cancel (119) closes it not
     * done (op 105); the close of an on-street order (id 0) is answered r 0. The other actions
     * change nothing.
     */
    private void orderAction(Connection connection, int op, String id) {
        String login = connection.login;
        synchronized (orders) {
            Element order = order(id);
            boolean own = (order != null) && (login != null) && login.equals(owners.get(id));
            if (op == MS_ORDER_TAKE) {
                if ((order == null) || !text(order, "ot").equals("0") || (owners.containsKey(id) && !own)) {
                    connection.send(message(op + ANSWER, 1, "Заказ уже взят другим водителем", ""));
                    return;
                }
                owners.put(id, login);
                set(order, "og", "2");
                set(order, "ot", "1");
                connection.send(message(op + ANSWER, 0, null, xml(order)));
                return;
            }
            if ((op == MS_ORDER_CLOSE) && id.equals("0")) {
                connection.send(message(op + ANSWER, 0, null, ""));
                return;
            }
            if (!own) {
                connection.send(message(op + ANSWER, 1, "Заказ не ваш", ""));
                return;
            }
            switch (op) {
                case MS_ORDER_CLOSE:
                    set(order, "ot", "2");
                    set(order, "ox", "1");
                    connection.send(message(op + ANSWER, 0, null, xml(order)));
                    return;
                case MS_ORDER_CAR_ARRIVED:
                    connection.send(message(op + ANSWER, 0, null, ""));
                    if (text(order, "ot").equals("0")) {
                        set(order, "og", "2");
                        set(order, "ot", "1");
                        connection.send(message(MS_ORDER_INFO, 0, null, xml(order)));
                    }
                    return;
                case MS_ORDER_ACCIDENTLY: {
                    // closed for the driver, free again for the others
                    owners.remove(id);
                    set(order, "og", "0");
                    set(order, "ot", "0");
                    Element closed = (Element) order.cloneNode(true);
                    set(closed, "ot", "2");
                    connection.send(message(op + ANSWER, 0, null, ""));
                    connection.send(message(MS_ORDER_CLOSE, 0, null, xml(closed)));
                    return;
                }
                case MS_ORDER_CANCEL_CLIENT:
                    set(order, "ot", "2");
                    set(order, "ox", "0");
                    connection.send(message(op + ANSWER, 0, null, ""));
                    connection.send(message(MS_ORDER_CLOSE, 0, null, xml(order)));
                    return;
                default:
                    connection.send(message(op + ANSWER, 0, null, ""));
            }
        }
    }

    /**
     * The order with the id, or null.
     */
    private Element order(String id) {
        for (Element order : orders) {
            if (text(order, "oe").equals(id))
                return order;
        }
        return null;
    }

    /**
     * The items (e/i) of a message.
     */
    private static List<Element> items(Element data) {
        for (Element child : children(data)) {
            if (child.getNodeName().equals("e"))
                return children(child);
        }
        return new ArrayList<Element>();
    }

    /**
     * Sets the text of the first child element with the name, adding it if there is none.
     */
    private static void set(Element parent, String name, String value) {
        for (Element child : children(parent)) {
            if (child.getNodeName().equals(name)) {
                child.setTextContent(value);
                return;
            }
        }
        Element child = parent.getOwnerDocument().createElement(name);
        child.setTextContent(value);
        parent.appendChild(child);
    }

    /**
     * A message in the app's envelope; text null leaves out g.
     */
    private static String message(int op, int result, String text, String items) {
        return "<data><f>" + op + "</f><t>" + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()) + "</t><r>" + result + "</r>"
                + ((text == null) ? "" : "<g>" + escape(text) + "</g>") + "<e>" + items + "</e></data>";
    }

    private static int compareVersions(String version, String other) {
        String[] a = version.split("\\.");
        String[] b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int difference = ((i < a.length) ? Integer.parseInt(a[i]) : 0) - ((i < b.length) ? Integer.parseInt(b[i]) : 0);
            if (difference != 0)
                return difference;
        }
        return 0;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE)
                list.add((Element) child);
        }
        return list;
    }

    /**
     * The text of the first child element with the name, "" without one.
     */
    private static String text(Element parent, String name) {
        for (Element child : children(parent)) {
            if (child.getNodeName().equals(name))
                return child.getTextContent().trim();
        }
        return "";
    }

    private static String xml(List<Element> elements) {
        StringBuilder sb = new StringBuilder();
        for (Element element : elements)
            sb.append(xml(element));
        return sb.toString();
    }

    /**
     * The element as XML text; blank text between elements is left out.
     */
    private static String xml(Node node) {
        if (node.getNodeType() == Node.TEXT_NODE)
            return node.getNodeValue().trim().isEmpty() ? "" : escape(node.getNodeValue());
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return "";
        StringBuilder sb = new StringBuilder("<").append(node.getNodeName()).append('>');
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            sb.append(xml(child));
        return sb.append("</").append(node.getNodeName()).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * One client: reads its frames, records and answers them; login is the driver logged in on it.
     */
    private class Connection extends Thread {
        private final Socket socket;
        private volatile String login = null;

        Connection(Socket socket) {
            super("DispatchServer.Connection");
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                while (true) {
                    int first = input.read();
                    if (first < 0)
                        break;
                    if (first == '#') {
                        received.add("#");
                        send("#");
                        continue;
                    }
                    byte[] length = new byte[10];
                    length[0] = (byte) first;
                    input.readFully(length, 1, 9);
                    byte[] bytes = new byte[Integer.parseInt(new String(length, StandardCharsets.US_ASCII))];
                    input.readFully(bytes);
                    String text = new String(bytes, StandardCharsets.UTF_8);
                    received.add(text);
                    answer(this, text);
                }
            } catch (Exception ex) {
                // the client went away or sent what the server does not read
            }
            close();
        }

        /**
         * Frames and sends the text; false if the connection is gone.
         */
        synchronized boolean send(String text) {
            try {
                byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                OutputStream output = socket.getOutputStream();
                if (!text.startsWith("#"))
                    output.write(String.format("%010d", bytes.length).getBytes(StandardCharsets.US_ASCII));
                output.write(bytes);
                output.flush();
                return true;
            } catch (IOException ex) {
                return false;
            }
        }

        void close() {
            login = null;
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }
}
