package com.garmeza.mobilauto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the taxi-hosts list server (http://taxi-hosts.example/mobile_hosts.php): plain
 * HTTP on a free loopback port. It answers mobile_hosts.php?id=N with the taxi service N and
 * mobile_hosts.php?hosts=host:port;... with the first service that has one of those servers, in
 * the XML that ServerDataList.processUpdateData reads (data/success, srv with the server list,
 * id, name and settlement), and with 404 when it knows no such service. The services come from a
 * data file (stubs/data/taxi-hosts.txt), one a line: id | name | settlement | host:port;... with
 * an optional | answer delay in ms; {dispatch} there stands for the dispatch stand-in's address.
 * The app reaches it as its HTTP proxy (JVM settings http.proxyHost/http.proxyPort, set by the
 * phone's server line), so no app code names this machine.
 */
public class TaxiHostsServer {

    /**
     * One known taxi service: id, name, settlement, its servers (host:port) and answer delay.
     */
    private static class TaxiService {
        String id;
        String name;
        String settlement;
        List<String> servers;
        long delay;
    }

    private final HttpServer server;
    private final List<TaxiService> services = new ArrayList<TaxiService>();

    /**
     * Reads the data file, with {dispatch} read as loopback:dispatchPort, and starts answering on
     * a free loopback port.
     */
    public static TaxiHostsServer start(File data, int dispatchPort) throws IOException {
        return new TaxiHostsServer(data, InetAddress.getLoopbackAddress().getHostAddress() + ":" + dispatchPort);
    }

    private TaxiHostsServer(File data, String dispatch) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] fields = line.split("\\|");
            TaxiService service = new TaxiService();
            service.id = fields[0].trim();
            service.name = fields[1].trim();
            service.settlement = fields[2].trim();
            service.servers = Arrays.asList(fields[3].replace("{dispatch}", dispatch).trim().split("\\s*;\\s*"));
            service.delay = (fields.length > 4) ? Long.parseLong(fields[4].trim()) : 0;
            services.add(service);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile_hosts.php", this::answer);
        server.start();
    }

    /**
     * The loopback port it answers on.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * One request: the service asked for by id or by one of its servers, else 404.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        TaxiService found = null;
        for (String pair : (query == null) ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            String key = (equals < 0) ? pair : pair.substring(0, equals);
            String value = (equals < 0) ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            for (TaxiService service : services) {
                if ((key.equals("id") && service.id.equals(value.trim()))
                        || (key.equals("hosts") && !Collections.disjoint(service.servers, Arrays.asList(value.trim().split("\\s*[;/]\\s*"))))) {
                    found = service;
                    break;
                }
            }
        }
        if (found == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            Thread.sleep(found.delay);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><success>1</success><srv><e>");
        for (String hostPort : found.servers) {
            int colon = hostPort.lastIndexOf(':');
            xml.append("<i><sdhost>").append(escape(hostPort.substring(0, colon))).append("</sdhost><sdport>")
                    .append(escape(hostPort.substring(colon + 1))).append("</sdport></i>");
        }
        xml.append("</e><id>").append(escape(found.id)).append("</id><nm>").append(escape(found.name))
                .append("</nm><stl>").append(escape(found.settlement)).append("</stl></srv></data>");
        byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
