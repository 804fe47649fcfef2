/*
 * Builds the login action list that the order tests hand to Phone.run, with the caller's actions
 * appended after it.
 */
package com.garmeza.mobilauto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For the order job tests: the phone's actions from the start, with the stand-in servers, to
 * driver 101 logged in, then the given actions.
 */
final class OrderJobs {
    private OrderJobs() {
    }

    /**
     * The taxi service's list is fetched behind a wait form, so the driver's data is entered
     * first and Log in waits for the fetch.
     */
    static List<String> logIn(String... then) {
        // A modifiable ArrayList is returned, so a caller can drop entries, as one test removes
        // server.
        List<String> actions = new ArrayList<String>(Arrays.asList("server", "dialog Нет", "tap Водитель", "type 101", "type 1111",
                "soft 1", "tap Служба такси", "type 7", "soft 1", "wait 1500", "tap Войти", "wait 1000"));
        actions.addAll(Arrays.asList(then));
        return actions;
    }
}
