package com.garmeza.mobilauto.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.QueuedWork;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.codename1.ui.CheckBox;
import com.codename1.ui.Command;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.RadioButton;
import com.codename1.ui.TextArea;
import com.codename1.ui.events.ActionEvent;
import com.garmeza.mobilauto.ContainerValue;
import com.garmeza.mobilauto.DefaultButton;
import com.garmeza.mobilauto.MainActivity;
import com.garmeza.mobilauto.server.DispatchServer;
import com.garmeza.mobilauto.server.TaxiHostsServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The phone: stands in for an Android phone running the app, for a person and for tests. It
 * starts MainApplication/MainActivity under Robolectric (native graphics) as the launcher would,
 * plays a script of user actions one line each (tap TEXT, type TEXT, soft ID, back, dialog TEXT,
 * wait MS, until TEXT, shot NAME; # starts a comment) and after each action prints what the screen shows:
 * the Codename One form's title, texts and soft buttons, the maps shown (their markers and lines),
 * the latest toast and the open Android dialogs. Like a phone it keeps the app's data directory (shared preferences, files) in a folder
 * between runs, so a second run starts as after the app's process was killed. A server [DATAFILE]
 * line starts the stand-in servers on loopback for the app (server stop makes them go away, push
 * FILE sends a message from the dispatch one to the logged-in driver); gps LAT LON [SPEED
 * [BEARING]], gps off and gps on drive its GPS receiver; play-services installs Google Play services
 * on it. As Android would, the phone starts and
 * stops the app's services, sets off the app's alarms when their time comes and shows its
 * notifications (notification TEXT taps one); it also prints the notifications, the last activity
 * the app started and what the dispatch stand-in received. It has the app store (Google Play,
 * which installed the app and opens market: links) and plays the app's raw sounds, printed as
 * they begin.
 * <p>
 * sh stubs/phone.sh SCRIPT runs {@link #script()}; a Robolectric test calls {@link #run(List)}.
 * The class name matches no surefire test pattern, so mvn test does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /**
     * How long the app is given to settle after each action, and the limit for one answer of
     * the Codename One EDT.
     */
    private static final long SETTLE_MS = 400;
    private static final long ANSWER_LIMIT_MS = 20000;

    /**
     * Where each printed line goes besides the returned text (the console for phone.sh).
     */
    private PrintStream echo = null;
    private final StringBuilder printed = new StringBuilder();

    private ActivityController<MainActivity> controller = null;

    /**
     * The phone's app store: it installed the app and opens market: links.
     */
    private static final String STORE_PACKAGE = "com.android.vending";

    /**
     * The app's sounds begun since the last screen print.
     */
    private final List<String> sounds = new ArrayList<String>();

    /**
     * The app's services that run, by class name; the phone starts and stops them as Android
     * does (Robolectric only records startService and stopService).
     */
    private final Map<String, ServiceController<? extends android.app.Service>> services = new HashMap<String, ServiceController<? extends android.app.Service>>();
    private int serviceStartId = 0;

    /**
     * Where the next type goes: the text field tapped, else the field after the one typed into
     * by the type just before, else the form's first field. Other actions clear both.
     */
    private TextArea tapped = null;
    private TextArea lastTyped = null;

    /**
     * Real time up to which the Android clock has been moved along.
     */
    private long clock = 0;

    /**
     * The phone's screen: the activity's window is drawn onto it as the display refreshes.
     */
    private Bitmap screen = null;
    private Canvas screenCanvas = null;
    private long refreshed = 0;

    /**
     * The stand-in servers the server line started, stopped when the script ends.
     */
    private TaxiHostsServer taxiHosts = null;

    /**
     * The activity start printed last (Robolectric keeps them queued for the tests to take).
     */
    private Intent shownStarted = null;
    private DispatchServer dispatch = null;

    /**
     * How many of the messages the dispatch stand-in received have been printed.
     */
    private int dispatchShown = 0;

    /**
     * The dispatch stand-in's port, kept when it goes away so that it comes back on it (and for
     * phone.sh between runs).
     */
    private int dispatchPort = 0;

    /**
     * phone.sh: plays the script file named by the system property phone.script, keeping the
     * app's data in PHONE_DATA (default target/phone-data).
     */
    @Test
    public void script() throws IOException {
        String data = System.getenv("PHONE_DATA");
        File folder = new File((data == null || data.isEmpty()) ? "target/phone-data" : data);
        List<String> actions = Files.readAllLines(new File(System.getProperty("phone.script")).toPath(), StandardCharsets.UTF_8);
        echo = System.out;
        // The dispatch stand-in keeps its port between runs, beside the app's data, as the taxi
        // company's server keeps its address that the app's stored server list names.
        File port = new File(folder.getPath() + ".dispatch-port");
        if (port.isFile())
            dispatchPort = Integer.parseInt(new String(Files.readAllBytes(port.toPath()), StandardCharsets.UTF_8).trim());
        play(actions, folder);
        if (dispatchPort != 0)
            Files.write(port.toPath(), Integer.toString(dispatchPort).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * For a test already inside Robolectric: starts the app, plays the actions and returns
     * everything the phone printed. The app's data directory is not kept.
     */
    public static String run(List<String> actions) {
        return new Phone().play(actions, null);
    }

    /**
     * As {@link #run(List)}, with the app's data directory copied in from folder before the start
     * and back out after the end (folder null keeps nothing).
     */
    public static String run(List<String> actions, File folder) {
        return new Phone().play(actions, folder);
    }

    private String play(List<String> actions, File folder) {
        File dataDir = RuntimeEnvironment.getApplication().getDataDir();
        try {
            if ((folder != null) && folder.isDirectory()) {
                try {
                    copy(folder.toPath(), dataDir.toPath());
                } catch (IOException ex) {
                    print("  error: app data not restored: " + ex);
                }
            }
            start();
            for (String line : actions) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                print("> " + line);
                try {
                    act(line);
                } catch (Exception ex) {
                    print("  error: " + ex);
                }
                settle();
                printScreen();
                if (ShadowProcess.wasKilled(Process.myPid())) {
                    print("  app: its process ended; the rest of the script is skipped");
                    break;
                }
            }
        } finally {
            stop();
            stopServers();
            if (folder != null) {
                try {
                    delete(folder.toPath());
                    copy(dataDir.toPath(), folder.toPath());
                } catch (IOException ex) {
                    print("  error: app data not kept: " + ex);
                }
            }
        }
        return printed.toString();
    }

    /**
     * Starts the app as the launcher does and waits until Codename One shows its first form.
     */
    private void start() {
        clock = System.currentTimeMillis();
        // The user allowed the app's location, calls and notifications when Android asked, as on
        // a phone in use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        setUpDevice();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        if (!idleUntil(() -> Display.isInitialized() && (Display.getInstance().getCurrent() != null), ANSWER_LIMIT_MS)) {
            print("  error: no form shown after " + ANSWER_LIMIT_MS + " ms");
        }
        settle();
        print("> start");
        printScreen();
    }

    /**
     * The app goes to the background (pause, stop), as before its process is killed, unless it
     * ended its process itself; its pending preference writes are finished.
     */
    private void stop() {
        if ((controller != null) && !ShadowProcess.wasKilled(Process.myPid())) {
            controller.pause().stop();
            idle();
        }
        controller = null;
        // The services end with the app's process, after what was sent to them.
        serve();
        // Android kills a process without calling its services' onDestroy; here each running
        // service is destroyed, so its onDestroy runs at the end of every run.
        for (ServiceController<? extends android.app.Service> service : services.values())
            service.destroy();
        services.clear();
        QueuedWork.waitToFinish();
        // Its windows, the open dialogs among them, go with its process.
        ShadowDialog.reset();
    }

    /**
     * One script line: the first word names the action, the rest is its argument.
     */
    private void act(String line) throws Exception {
        int space = line.indexOf(' ');
        String word = (space < 0) ? line : line.substring(0, space);
        final String arg = (space < 0) ? "" : line.substring(space + 1).trim();
        if (!word.equals("type")) {
            tapped = null;
            lastTyped = null;
        }
        switch (word) {
            case "tap":
                tap(arg);
                break;
            case "type":
                type(arg);
                break;
            case "soft":
                soft(Integer.parseInt(arg));
                break;
            case "back":
                back();
                break;
            case "dialog":
                dialog(arg);
                break;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(arg);
                idleUntil(() -> System.currentTimeMillis() >= end, Long.MAX_VALUE);
                break;
            case "until":
                long limit = System.currentTimeMillis() + ANSWER_LIMIT_MS;
                while (!shows(arg) && (System.currentTimeMillis() < limit)) {
                    long next = System.currentTimeMillis() + 100;
                    idleUntil(() -> System.currentTimeMillis() >= next, Long.MAX_VALUE);
                }
                if (!shows(arg))
                    print("  error: nothing shows " + arg);
                break;
            case "shot":
                shot(arg);
                break;
            case "server":
                if (arg.equals("stop"))
                    stopServers();
                else
                    startServers(arg);
                break;
            case "push":
                push(arg);
                break;
            case "gps":
                gps(arg);
                break;
            case "notification":
                notification(arg);
                break;
            case "play-services":
                installPlayServices();
                break;
            default:
                print("  error: unknown action " + word);
        }
    }

    /**
     * Taps the first component showing text, else the soft button with that text, else the first
     * component whose text contains it (ignoring case). A row answers through its lead
     * button, a text field (or its label) takes the focus for the next type, anything else gets a
     * pointer press and release at its centre.
     */
    private void tap(final String text) {
        String result = onEdt(() -> {
            Form form = Display.getInstance().getCurrent();
            List<Component> components = new ArrayList<Component>();
            collect(root(form), components);
            Component found = find(components, text, true);
            if (found == null) {
                for (com.codename1.ui.Button button : softButtons(form)) {
                    if (text.equalsIgnoreCase(button.getCommand().getCommandName())) {
                        button.pressed();
                        button.released();
                        return null;
                    }
                }
                found = find(components, text, false);
            }
            if (found == null)
                return "error: nothing shows " + text;
            Component target = found;
            for (Component c : components) {
                if ((c.getLabelForComponent() == found) && (c instanceof TextArea))
                    target = c;
            }
            for (Component c = target; c != null; c = c.getParent()) {
                if ((c instanceof Container) && (((Container) c).getLeadComponent() != null)) {
                    target = ((Container) c).getLeadComponent();
                    break;
                }
            }
            // Buttons are pressed and released directly, not through pointer events at their
            // place, so unlike a finger this reaches a button even when another component covers
            // it.
            if (target instanceof com.codename1.ui.Button) {
                ((com.codename1.ui.Button) target).pressed();
                ((com.codename1.ui.Button) target).released();
            } else if ((target instanceof TextArea) && ((TextArea) target).isEditable()) {
                form.setFocused(target);
                tapped = (TextArea) target;
            } else {
                int x = target.getAbsoluteX() + target.getWidth() / 2;
                int y = target.getAbsoluteY() + target.getHeight() / 2;
                form.pointerPressed(x, y);
                form.pointerReleased(x, y);
            }
            return null;
        });
        if (result != null)
            print("  " + result);
    }

    private static Component find(List<Component> components, String text, boolean exact) {
        for (Component c : components) {
            String shown = shownText(c);
            if (shown == null)
                continue;
            if (exact ? shown.trim().equalsIgnoreCase(text) : shown.toLowerCase().contains(text.toLowerCase()))
                return c;
        }
        return null;
    }

    /**
     * Types text into the text field tapped just before, else into the field after the one the
     * previous type filled, else into the form's first field; the field gets the focus.
     */
    private void type(final String text) {
        String result = onEdt(() -> {
            Form form = Display.getInstance().getCurrent();
            List<Component> components = new ArrayList<Component>();
            collect(root(form), components);
            List<TextArea> fields = new ArrayList<TextArea>();
            for (Component c : components) {
                if ((c instanceof TextArea) && ((TextArea) c).isEditable() && c.isEnabled())
                    fields.add((TextArea) c);
            }
            TextArea field = null;
            if (fields.contains(tapped)) {
                field = tapped;
            } else {
                int index = fields.indexOf(lastTyped) + 1;
                if (index < fields.size())
                    field = fields.get(index);
            }
            if (field == null)
                return "error: no text field to type into";
            // The field's whole text is replaced at once, with no key events and no native editor,
            // unlike typing on a phone's keyboard, which inserts at the cursor.
            field.setText(text);
            form.setFocused(field);
            tapped = null;
            lastTyped = field;
            return null;
        });
        if (result != null)
            print("  " + result);
    }

    /**
     * Presses the soft button with the id, as the app's forms define them.
     */
    private void soft(final int id) {
        String result = onEdt(() -> {
            for (com.codename1.ui.Button button : softButtons(Display.getInstance().getCurrent())) {
                if (button.getCommand().getId() == id) {
                    button.pressed();
                    button.released();
                    return null;
                }
            }
            return "error: no soft button " + id;
        });
        if (result != null)
            print("  " + result);
    }

    /**
     * The back key: the top open Android dialog gets it, as on Android (a cancelable one is
     * cancelled, a bottom sheet closed); only with none open, the current form's back command.
     */
    private void back() {
        List<Dialog> open = openDialogs();
        if (!open.isEmpty()) {
            open.get(open.size() - 1).onBackPressed();
            return;
        }
        // With no dialog open, the key skips the activity and goes straight to the current form's
        // back command, whereas Android hands the back key to the activity first.
        String result = onEdt(() -> {
            Form form = Display.getInstance().getCurrent();
            Command command = form.getBackCommand();
            if (command == null)
                return "error: the form has no back command";
            form.dispatchCommand(command, new ActionEvent(command));
            return null;
        });
        if (result != null)
            print("  " + result);
    }

    /**
     * What the phone has besides the app: the app store, which installed the app and opens
     * market: links, and a media player that plays the app's raw WAV sounds for as long as their
     * data lasts.
     */
    private void setUpDevice() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        install(STORE_PACKAGE, "Google Play", "StoreActivity", "market");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), STORE_PACKAGE);
        try {
            for (Field field : Class.forName(app.getPackageName() + ".R$raw").getFields()) {
                byte[] header = new byte[44];
                try (InputStream in = app.getResources().openRawResource(field.getInt(null))) {
                    if ((in.read(header) != header.length) || !new String(header, 0, 4, StandardCharsets.US_ASCII).equals("RIFF"))
                        continue;
                }
                long byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (long) (header[31] & 0xff) << 24;
                long dataSize = (header[40] & 0xff) | (header[41] & 0xff) << 8 | (header[42] & 0xff) << 16 | (long) (header[43] & 0xff) << 24;
                final String name = field.getName();
                // No sound is heard: a raw WAV resource only gets a length, dataSize divided by
                // byteRate, and its name is listed 1 ms after it begins; 176400 data bytes at
                // 88200 bytes a second give 2000 ms.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (dataSize * 1000 / Math.max(1, byteRate)), 0);
                info.scheduleEventAtOffset(1, (player, shadow) -> sounds.add(name));
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + name)), info);
            }
        } catch (ClassNotFoundException ex) {
            // an app without raw resources
        } catch (IOException | IllegalAccessException ex) {
            print("  error: the app's sounds cannot be read: " + ex);
        }
    }

    /**
     * Google Play services get installed on the phone, as from its store: from then on the app
     * finds them available (ShadowPhonePlayServices).
     */
    private static void installPlayServices() {
        PackageInfo services = new PackageInfo();
        services.packageName = ShadowPhonePlayServices.PACKAGE;
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = ShadowPhonePlayServices.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
    }

    /**
     * Installs an app on the phone: the package showing label, with one activity that views
     * links of the scheme.
     */
    public static void install(String packageName, String label, String activity, String scheme) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.labelRes = 1;
        packageManager.installPackage(info);
        packageManager.addStringResource(packageName, 1, label);
        ComponentName component = new ComponentName(packageName, packageName + "." + activity);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme(scheme);
        packageManager.addActivityIfNotPresent(component);
        packageManager.addIntentFilterForActivity(component, view);
    }

    /**
     * Clicks the button showing text in an open Android alert dialog, or in another dialog (a
     * bottom sheet) the view showing text, through the nearest view that takes clicks.
     */
    private void dialog(String text) {
        for (Dialog dialog : openDialogs()) {
            if (!(dialog instanceof AlertDialog)) {
                for (TextView view : textViews(dialog)) {
                    if (!text.equalsIgnoreCase(view.getText().toString()))
                        continue;
                    View target = view;
                    while (!target.isClickable() && (target.getParent() instanceof View))
                        target = (View) target.getParent();
                    target.performClick();
                    return;
                }
                continue;
            }
            for (Button button : buttons((AlertDialog) dialog)) {
                if (text.equalsIgnoreCase(button.getText().toString())) {
                    button.performClick();
                    return;
                }
            }
        }
        print("  error: no dialog button " + text);
    }

    /**
     * The server line: (re)starts the stand-in servers on loopback, the dispatch one from
     * stubs/data/dispatch.xml (on the port it had before, if it ran) and the taxi-hosts one from
     * the data file (default stubs/data/taxi-hosts.txt) naming the dispatch one, and makes the
     * taxi-hosts one the app's HTTP proxy, so that the app's requests to the taxi-hosts server
     * reach it. "server stop" makes them go away.
     */
    private void startServers(String dataFile) throws Exception {
        stopServers();
        dispatch = new DispatchServer(new File("stubs/data/dispatch.xml"));
        dispatchShown = 0;
        dispatchPort = dispatch.start(dispatchPort);
        File data = new File(dataFile.isEmpty() ? "stubs/data/taxi-hosts.txt" : dataFile);
        taxiHosts = TaxiHostsServer.start(data, dispatchPort);
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", Integer.toString(taxiHosts.getPort()));
        print("  server: dispatch on port " + dispatchPort + ", taxi-hosts on port " + taxiHosts.getPort());
    }

    /**
     * Stops the stand-ins; the dispatch one says which ops (f) it received, "#" for heartbeats.
     */
    private void stopServers() {
        if (dispatch != null) {
            dispatch.stop();
            StringBuilder ops = new StringBuilder();
            for (String message : dispatch.getReceived())
                ops.append(' ').append(message.startsWith("#") ? "#" : message.replaceAll("(?s).*<f>(\\d+)</f>.*", "$1"));
            print("  server: dispatch received" + ops);
        }
        dispatch = null;
        if (taxiHosts != null) {
            taxiHosts.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        taxiHosts = null;
    }

    /**
     * The dispatch stand-in sends the message in the file (its XML) to the logged-in driver.
     */
    private void push(String file) throws IOException {
        if (dispatch == null) {
            print("  error: no server");
            return;
        }
        String message = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8).trim();
        print("  push: to " + dispatch.push(message) + " driver(s)");
    }

    /**
     * Writes a PNG of the screen (the activity's window) to target/screens/NAME.png.
     */
    private void shot(String name) throws IOException {
        idle();
        refresh();
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("  shot: " + file.getAbsolutePath());
    }

    /**
     * Taps the notification in the status bar whose title or text contains text (ignoring case):
     * it goes away if it cancels itself, and its intent reaches the app's activity.
     */
    private void notification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (!notificationText(notification).toLowerCase().contains(text.toLowerCase()))
                continue;
            if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                manager.cancel(posted.getTag(), posted.getId());
            // Android sends the content pending intent to whatever it names, an activity, a
            // service or a broadcast receiver; here its saved intent always goes to the running
            // activity's onNewIntent.
            controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            return;
        }
        print("  error: no notification " + text);
    }

    private static String notificationText(Notification notification) {
        return oneLine(notification.extras.getCharSequence(Notification.EXTRA_TITLE)) + " | " + oneLine(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * The phone's GPS receiver. "gps off" and "gps on" switch the GPS provider, and the receiver
     * stops or starts and says so; "gps LAT LON [SPEED [BEARING]]" is a fix (speed in m/s,
     * bearing in degrees) that the receiver reports with its satellite status, if GPS is on.
     */
    private void gps(String arg) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager gps = shadowOf(locationManager);
        String[] words = arg.split("\\s+");
        if (words[0].equals("on")) {
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // On Android the GNSS engine starts only when an app asks for GPS locations; here
            // switching the provider on starts it at once.
            gps.simulateGnssStatusStarted();
        } else if (words[0].equals("off")) {
            gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            gps.simulateGnssStatusStopped();
        } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            print("  gps: off, no fix");
        } else {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(words[0]));
            fix.setLongitude(Double.parseDouble(words[1]));
            if (words.length > 2)
                fix.setSpeed(Float.parseFloat(words[2]));
            if (words.length > 3)
                fix.setBearing(Float.parseFloat(words[3]));
            // A real receiver reports changing accuracy and the satellites it uses; here every
            // position has accuracy 5 m and comes with a satellite status that lists none.
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            gps.simulateGnssStatus(new GnssStatus.Builder().build());
            gps.simulateLocation(fix);
        }
    }

    /**
     * Draws the activity's window onto the screen, as a display refresh does. The Codename One
     * view paints what the EDT flushed only when it is drawn, and the EDT waits for that, so this
     * runs with every idle step; what is not repainted stays on the screen as on a device.
     */
    private void refresh() {
        View view = controller.get().getWindow().getDecorView();
        if ((view.getWidth() <= 0) || (view.getHeight() <= 0))
            return;
        if ((screen == null) || (screen.getWidth() != view.getWidth()) || (screen.getHeight() != view.getHeight())) {
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            screenCanvas = new Canvas(screen);
        }
        // Android draws the window on each frame after it is invalidated; here it is drawn only
        // during idle steps, at most about every 16 ms, so a change made and undone between two
        // steps never reaches the screen.
        view.draw(screenCanvas);
        refreshed = System.currentTimeMillis();
    }

    /**
     * True when an open Android dialog's title, the current form's title or one of its texts
     * contains text.
     */
    private boolean shows(final String text) {
        for (Dialog dialog : openDialogs()) {
            if (oneLine(shadowOf(dialog).getTitle()).contains(text))
                return true;
        }
        return onEdt(() -> {
            Form form = Display.getInstance().getCurrent();
            if (form == null)
                return false;
            if ((form.getTitle() != null) && form.getTitle().contains(text))
                return true;
            List<Component> components = new ArrayList<Component>();
            collect(root(form), components);
            for (Component c : components) {
                String shown = describe(c);
                if ((shown != null) && shown.contains(text))
                    return true;
            }
            return false;
        });
    }

    /**
     * Prints the current form (title, texts in order, soft buttons), the maps shown, the latest
     * toast and the open Android dialogs.
     */
    private void printScreen() {
        List<String> lines = onEdt(() -> {
            List<String> out = new ArrayList<String>();
            Form form = Display.getInstance().getCurrent();
            if (form == null) {
                out.add("  (no form)");
                return out;
            }
            out.add("  form: " + form.getTitle());
            List<Component> components = new ArrayList<Component>();
            collect(root(form), components);
            for (Component c : components) {
                if ((form instanceof com.codename1.ui.Dialog) && (c == ((com.codename1.ui.Dialog) form).getTitleComponent()))
                    continue;
                String text = describe(c);
                if (text != null)
                    out.add("    " + text);
            }
            StringBuilder soft = new StringBuilder();
            for (com.codename1.ui.Button button : softButtons(form)) {
                Command command = button.getCommand();
                soft.append(soft.length() == 0 ? "" : " | ").append(command.getId()).append(' ').append(command.getCommandName());
            }
            if (soft.length() > 0)
                out.add("  soft: " + soft);
            return out;
        });
        for (String line : lines)
            print(line);
        for (GoogleMap map : shownMaps())
            print("  map: " + map);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null)
            print("  toast: " + oneLine(toast));
        for (Dialog dialog : openDialogs()) {
            StringBuilder sb = new StringBuilder("  android dialog: ").append(oneLine(shadowOf(dialog).getTitle()));
            if (dialog instanceof AlertDialog) {
                sb.append(" | ").append(oneLine(shadowOf((AlertDialog) dialog).getMessage()));
                for (Button button : buttons((AlertDialog) dialog))
                    sb.append(" [").append(button.getText()).append(']');
            } else {
                for (TextView view : textViews(dialog)) {
                    if (view instanceof android.widget.CheckBox)
                        sb.append(((android.widget.CheckBox) view).isChecked() ? " (x) " : " ( ) ").append(oneLine(view.getText()));
                    else if (view.getText().length() > 0)
                        sb.append(" [").append(oneLine(view.getText())).append(']');
                }
            }
            print(sb.toString());
        }
        for (String sound : sounds)
            print("  sound: " + sound);
        sounds.clear();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications())
            print("  notification: " + notificationText(posted.getNotification()));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if ((started != null) && (started != shownStarted)) {
            print("  started: " + started.getAction() + ((started.getData() != null) ? " " + started.getData() : "")
                    + ((started.getComponent() != null) ? " " + started.getComponent().flattenToShortString() : ""));
            shownStarted = started;
        }
        List<String> received = (dispatch == null) ? new ArrayList<String>() : dispatch.getReceived();
        for (; dispatchShown < received.size(); dispatchShown++) {
            if (!received.get(dispatchShown).equals("#"))
                print("  server got: " + brief(received.get(dispatchShown)));
        }
    }

    /**
     * The maps of the map views shown in the activity's window.
     */
    private List<GoogleMap> shownMaps() {
        List<MapView> views = new ArrayList<MapView>();
        collectMapViews(controller.get().getWindow().getDecorView(), views);
        final List<GoogleMap> maps = new ArrayList<GoogleMap>();
        for (MapView view : views)
            view.getMapAsync(maps::add);
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    private static void collectMapViews(View view, List<MapView> out) {
        if (view instanceof MapView) {
            if (view.isShown())
                out.add((MapView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectMapViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The visible text views of a dialog's window in order.
     */
    private static List<TextView> textViews(Dialog dialog) {
        List<TextView> views = new ArrayList<TextView>();
        collectTextViews(dialog.getWindow().getDecorView(), views);
        return views;
    }

    private static void collectTextViews(View view, List<TextView> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTextViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * The container whose components a form shows: a Codename One dialog's whole box, or a form's
     * content pane.
     */
    private static Container root(Form form) {
        if (form instanceof com.codename1.ui.Dialog)
            return ((com.codename1.ui.Dialog) form).getDialogComponent();
        return form.getContentPane();
    }

    /**
     * The soft buttons: the command buttons of the bar under the form's title.
     */
    private static List<com.codename1.ui.Button> softButtons(Form form) {
        List<Component> components = new ArrayList<Component>();
        collect(form.getTitleArea(), components);
        List<com.codename1.ui.Button> buttons = new ArrayList<com.codename1.ui.Button>();
        for (Component c : components) {
            if ((c instanceof com.codename1.ui.Button) && (((com.codename1.ui.Button) c).getCommand() != null))
                buttons.add((com.codename1.ui.Button) c);
        }
        return buttons;
    }

    /**
     * The visible components under parent in order; the app's rows (DefaultButton,
     * ContainerValue) count as one component each.
     */
    private static void collect(Container parent, List<Component> out) {
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponentAt(i);
            if (!c.isVisible())
                continue;
            out.add(c);
            if ((c instanceof Container) && !(c instanceof DefaultButton) && !(c instanceof ContainerValue))
                collect((Container) c, out);
        }
    }

    /**
     * The text a component shows, or null for a component without text of its own.
     */
    private static String shownText(Component c) {
        if (c instanceof DefaultButton)
            return ((DefaultButton) c).getText();
        if (c instanceof ContainerValue)
            return ((ContainerValue) c).getText() + " " + ((ContainerValue) c).getLabel().getText();
        if (c instanceof TextArea)
            return ((TextArea) c).getText();
        if (c instanceof Label)
            return ((Label) c).getText();
        return null;
    }

    /**
     * One printed line for a component: [button], {text field}, plain text for labels; none for
     * an empty label or a plain container.
     */
    private static String describe(Component c) {
        String text = shownText(c);
        if (text == null)
            return null;
        text = oneLine(text);
        if (c instanceof DefaultButton) {
            // A row may show a value under its text (MainForm's taxi service).
            for (Component part : ((DefaultButton) c).getContainerCenter()) {
                if ((part != ((DefaultButton) c).getTextArea()) && (part instanceof TextArea))
                    text += " / " + oneLine(((TextArea) part).getText());
            }
        }
        if ((c instanceof DefaultButton) || (c instanceof ContainerValue))
            return "[" + text + "]";
        if ((c instanceof CheckBox) || (c instanceof RadioButton))
            return (((com.codename1.ui.Button) c).isSelected() ? "(x) " : "( ) ") + text;
        if (c instanceof com.codename1.ui.Button)
            return text.isEmpty() ? null : "[" + text + "]";
        if ((c instanceof TextArea) && ((TextArea) c).isEditable()) {
            if ((((TextArea) c).getConstraint() & TextArea.PASSWORD) != 0)
                text = text.replaceAll(".", "*");
            return "{" + text + "}";
        }
        if (text.isEmpty() && (c instanceof Label) && (((Label) c).getIcon() != null))
            return "<image " + ((Label) c).getIcon().getWidth() + "x" + ((Label) c).getIcon().getHeight() + ">";
        return text.isEmpty() ? null : text;
    }

    /**
     * A message in short: its op (f) and its text (g), if it has one.
     */
    private static String brief(String message) {
        Matcher op = Pattern.compile("<f>(.*?)</f>").matcher(message);
        Matcher text = Pattern.compile("<g>(.*?)</g>", Pattern.DOTALL).matcher(message);
        return "op " + (op.find() ? op.group(1) : "?") + (text.find() ? " " + oneLine(text.group(1)) : "");
    }

    private static String oneLine(CharSequence text) {
        return (text == null) ? "" : text.toString().trim().replaceAll("\\s*\\n\\s*", " / ");
    }

    private static List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing())
                open.add(dialog);
        }
        return open;
    }

    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> buttons = new ArrayList<Button>();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if ((button != null) && (button.getVisibility() == View.VISIBLE) && (button.getText().length() > 0))
                buttons.add(button);
        }
        return buttons;
    }

    private void print(String line) {
        printed.append(line).append('\n');
        if (echo != null)
            echo.println(line);
    }

    /**
     * Runs the main looper's due work, with the Android clock moved along with real time, and
     * refreshes the screen about 60 times a second.
     */
    private void idle() {
        fireAlarms();
        long now = System.currentTimeMillis();
        if (now > clock) {
            // Android's clock runs on its own; here it moves only during idle steps, in one jump
            // of the real time passed, so after 300 ms spent in an EDT call, all main-looper work
            // due within those 300 ms runs at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
        } else {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if ((controller != null) && (now - refreshed >= 16))
            refresh();
        serve();
    }

    /**
     * The host's part for the app's services: each intent the app started goes to its service's
     * onStartCommand (the service is created for the first one), and a stopped service is
     * destroyed.
     */
    @SuppressWarnings("unchecked")
    private void serve() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends android.app.Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException ex) {
                    print("  error: no service " + name);
                    continue;
                }
                services.put(name, service);
            }
            // Flags are always 0, and the start id counts across all services, whereas Android
            // numbers each service's start requests on their own: after one start of service A,
            // service B's first start gets id 2, not 1.
            service.withIntent(intent).startCommand(0, ++serviceStartId);
        }
        while ((intent = application.getNextStoppedService()) != null) {
            ServiceController<? extends android.app.Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null)
                service.destroy();
        }
    }

    /**
     * The phone's alarm clock: an alarm set for a wall-clock time that has come goes off.
     */
    private static void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
            // Only wall-clock alarms (RTC, RTC_WAKEUP) go off here; ELAPSED_REALTIME alarms never
            // do, unlike on Android. Alarms also go off only when the phone idles, so one that
            // falls due during a long EDT call waits for the next idle step.
            if (((alarm.getType() == AlarmManager.RTC) || (alarm.getType() == AlarmManager.RTC_WAKEUP)) && (alarm.getTriggerAtMs() <= System.currentTimeMillis()))
                alarms.fireAlarm(alarm);
        }
    }

    /**
     * Idles the main looper until condition holds or limitMs pass; true when it holds.
     */
    private boolean idleUntil(BooleanSupplier condition, long limitMs) {
        long start = System.currentTimeMillis();
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() - start > limitMs)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                return false;
            }
        }
    }

    /**
     * Runs task on the Codename One EDT and returns its result, idling the main looper while it
     * runs (the EDT may wait for the main thread; callSeriallyAndWait would deadlock here).
     */
    @SuppressWarnings("unchecked")
    private <T> T onEdt(final Callable<T> task) {
        final Object[] answer = new Object[2];
        final boolean[] done = {false};
        Display.getInstance().callSerially(() -> {
            try {
                answer[0] = task.call();
            } catch (Throwable ex) {
                answer[1] = ex;
            }
            synchronized (done) {
                done[0] = true;
            }
        });
        if (!idleUntil(() -> {
            synchronized (done) {
                return done[0];
            }
        }, ANSWER_LIMIT_MS))
            throw new IllegalStateException("the EDT did not answer within " + ANSWER_LIMIT_MS + " ms");
        if (answer[1] != null)
            throw new IllegalStateException(answer[1].toString(), (Throwable) answer[1]);
        return (T) answer[0];
    }

    /**
     * Lets the app settle after an action: idles for a while and until no transition runs and the
     * EDT has run everything posted before.
     */
    private void settle() {
        long end = System.currentTimeMillis() + SETTLE_MS;
        idleUntil(() -> (System.currentTimeMillis() >= end) && !Display.getInstance().isInTransition(), ANSWER_LIMIT_MS);
        onEdt(() -> null);
        idle();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void delete(Path path) throws IOException {
        if (!Files.exists(path))
            return;
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(p);
        }
    }
}
