/*
 * Runs a daemon thread that polls once a second and keeps one title label in step with the form on
 * screen. The polling thread only works out the minute number and the target title area, and hands
 * each change to the EDT through callSerially, where update moves, sets or removes the label.
 * getInstance and deleteInstance are synchronized so at most one thread is registered, and a
 * stopped thread's queued updates are dropped by their isRunning check.
 */
package com.garmeza.mobilauto;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.layouts.BorderLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock in the form titles. While the full-screen mode bit TITLE_TIME is set, the form on screen
 * shows the time (HH:mm) at the right of its title; the clock follows the form on screen and
 * changes with the minute. One instance runs at a time.
 */
public class ThreadTitleTime extends Thread {
    /**
     * How often the thread looks for a new minute, a new form or a changed mode bit.
     */
    private static final long CHECK_INTERVAL = 1000;

    private static ThreadTitleTime instance = null;

    /**
     * Volatile because deleteInstance clears it from another thread while run and the queued EDT
     * tasks read it.
     */
    private volatile boolean isRunning = true;

    /**
     * Changed on the EDT only: the clock label, and the minute it shows (-1 when not shown).
     */
    private final Label label = new Label("", "Title");
    /**
     * Volatile as the polling thread compares it with the minute it computes to decide whether an
     * update is due.
     */
    private volatile long labelMinute = -1;

    private ThreadTitleTime() {
        super("ThreadTitleTime");
        // A daemon thread does not keep the JVM from exiting.
        setDaemon(true);
    }

    /**
     * The running clock, started on first use.
     */
    public static synchronized ThreadTitleTime getInstance() {
        if (instance == null) {
            instance = new ThreadTitleTime();
            instance.start();
        }
        return instance;
    }

    /**
     * Stops the clock and takes it off the form; a later getInstance starts a new one.
     */
    public static synchronized void deleteInstance() {
        if (instance != null) {
            final ThreadTitleTime thread = instance;
            instance = null;
            thread.isRunning = false;
            // Interrupting wakes the sleep in run, so the loop sees isRunning false without
            // waiting out the interval.
            thread.interrupt();
            if (Display.isInitialized()) {
                Display.getInstance().callSerially(new Runnable() {
                    @Override
                    public void run() {
                        // Queued after any update the thread posted earlier; those see isRunning
                        // false and skip, so this removal runs last.
                        thread.update(null, -1);
                    }
                });
            }
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            if (Display.isInitialized()) {
                final Form form = Display.getInstance().getCurrent();
                final boolean isShown = (form instanceof FormImplementation) &&
                        ((ImplementationFactoryFullScreen.getInstanceFullScreen().getMode() & ImplementationFactoryFullScreen.Mode.TITLE_TIME) != 0);
                // Whole minutes since the epoch, e.g. 125,000 ms gives minute 2; -1 means no
                // clock.
                final long minute = isShown ? System.currentTimeMillis() / 60000 : -1;
                final Container titleArea = isShown ? form.getTitleArea() : null;
                // Until the EDT runs the queued update the same change can be posted again each
                // second; repeating update with the same arguments leaves the label as it is.
                if ((minute != labelMinute) || (label.getParent() != titleArea)) {
                    Display.getInstance().callSerially(new Runnable() {
                        @Override
                        public void run() {
                            if (isRunning) {
                                update(titleArea, minute);
                            }
                        }
                    });
                }
            }
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException ex) {
                // deleteInstance ends the loop
            }
        }
    }

    /**
     * On the EDT: puts the clock in titleArea showing minute, or takes it off when titleArea is
     * null.
     */
    private void update(Container titleArea, long minute) {
        Container parent = label.getParent();
        if ((parent != null) && (parent != titleArea)) {
            parent.removeComponent(label);
            parent.revalidate();
        }
        labelMinute = minute;
        if (titleArea == null) {
            return;
        }
        // minute * 60000 is the start of that minute, so the text is the current time cut to
        // minutes.
        label.setText(new SimpleDateFormat("HH:mm").format(new Date(minute * 60000)));
        if (label.getParent() == null) {
            // In a BorderLayout the label takes the east slot, right of the title; other layouts
            // get it appended.
            if (titleArea.getLayout() instanceof BorderLayout) {
                titleArea.addComponent(BorderLayout.EAST, label);
            } else {
                titleArea.addComponent(label);
            }
        }
        titleArea.revalidate();
    }
}
