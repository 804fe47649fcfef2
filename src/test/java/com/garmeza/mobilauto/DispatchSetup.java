/*
 * Shared helpers for the dispatch tests. They route the app's HTTP traffic to the taxi-hosts
 * server, build the phone script that reaches Войти, cut one action's output out of the printed
 * screen, and poll a condition. The tests call hosts() with the dispatch port before Phone.run,
 * then read the output through step() and use await() for effects that arrive late.
 */
package com.garmeza.mobilauto;

import com.garmeza.mobilauto.server.TaxiHostsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the dispatch tests: the taxi-hosts stand-in that names the test's dispatch server, and the
 * driver's way to it on the phone (taxi service 7, then login and password).
 */
final class DispatchSetup {
    /**
     * Only static helpers; no instances.
     */
    private DispatchSetup() {
    }

    /**
     * Starts the taxi-hosts stand-in (stubs/data/taxi-hosts.txt, service 7 on the dispatch port)
     * as the app's HTTP proxy.
     */
    static TaxiHostsServer hosts(int dispatchPort) throws IOException {
        TaxiHostsServer hosts = TaxiHostsServer.start(new File("stubs/data/taxi-hosts.txt"), dispatchPort);
        // These are JVM-wide properties, so every later HTTP connection in the same JVM goes
        // through this proxy until they are changed.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(hosts.getPort()));
        return hosts;
    }

    /**
     * The phone's actions from the start up to Log in: the driver picks taxi service 7 and enters
     * login and password; then the given actions.
     */
    static List<String> logIn(String login, String password, String... then) {
        // Copied into an ArrayList because Arrays.asList alone is fixed-size and addAll would
        // throw. "until Такси Плюс" waits for the service that number 7 names.
        List<String> actions = new ArrayList<String>(Arrays.asList("dialog Нет", "tap Служба такси", "type 7", "soft 1", "until Такси Плюс",
                "tap Водитель", "type " + login, "type " + password, "soft 1", "tap Войти"));
        actions.addAll(Arrays.asList(then));
        return actions;
    }

    /**
     * The part of what the phone printed from the action line (its last one) on to the next one.
     */
    static String step(String screen, String action) {
        // The last match wins when an action repeats; an action that never appears gives -1, and
        // substring then throws.
        int start = screen.lastIndexOf("> " + action + "\n");
        int end = screen.indexOf("\n> ", start + 1);
        // The slice starts at the "> " of the action line and ends before the next action, or at
        // the end of the output for the last action.
        return screen.substring(start, (end < 0) ? screen.length() : end);
    }

    /**
     * Waits up to 10 s for the condition.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 200 polls × 50 ms = 10 s.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        // One last check after the final sleep, so a condition met during that sleep still counts.
        return condition.getAsBoolean();
    }
}
