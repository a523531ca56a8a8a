package com.zenterio.harpie;

import static com.zenterio.harpie.AppRun.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A run of the hours-of-service fleet from the program's start, for the HOS tests: the app is
 * configured with the key HOS103 and shows HOSLogin, where a driver signs in. It also plays what
 * an earlier session of the fleet left at the server (events, DVIRs, a log certification).
 */
public class HosRun {

    /** The drivers' time zone ("Eastern Standard Time" in the fleet's data). */
    public static final ZoneId ZONE = ZoneId.of("America/New_York");

    public final AppRun run;
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();

    public HosRun() throws IOException {
        run = new AppRun().grantPermissions().launch();
        // the app's crash handler ends the process; the run shows first what crashed
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("App crashed in " + thread);
            e.printStackTrace(System.out);
            app.uncaughtException(thread, e);
        });
        // the landing screen's loading waits for work an earlier run left on the serial executor
        until(() -> run.view("configID") != null, 90);
        run.type("configID", "HOS103").tap("config_button");
    }

    /** Types the driver's id and password on HOSLogin and taps Login. */
    public HosRun signIn(String id, String password) {
        run.type("usernameInput", id).type("passwordInput", password).tap("sumbitButton");
        return this;
    }

    /** Signs a driver in and waits until HOSMain shows. */
    public HosRun login(String id, String password) {
        signIn(id, password);
        until(() -> run.screen.getClass().getSimpleName().equals("HOSMain"));
        return this;
    }

    /** Picks a vehicle in the toolbar's vehicle list (row 0 is "No Vehicle") and confirms it. */
    public HosRun selectVehicle(int row) {
        run.tap("vehicleMenuOption");
        ((BaseActivity) run.screen).vehicleSpinner.performItemClick(null, row, row);
        run.settle();
        run.tap("confirm_button_switch");
        return this;
    }

    /**
     * Waits up to a minute for a condition, following new screens meanwhile. LocationService's
     * tracking holds the service's lock while it waits 30 s for fixes (sendData); when the app
     * waits for that lock (the login asks the service for the driver's place), the run lets the
     * 30 s pass at once.
     */
    public boolean until(BooleanSupplier condition) {
        return until(condition, 60);
    }

    public boolean until(BooleanSupplier condition, int seconds) {
        for (int i = 0; i < seconds && !condition.getAsBoolean(); i++) {
            passLocationWaits();
            run.settle();
        }
        return condition.getAsBoolean();
    }

    private static void passLocationWaits() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        boolean waitedFor = false;
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            StackTraceElement[] frames = thread.getValue();
            waitedFor |= thread.getKey().getState() == Thread.State.BLOCKED && frames.length > 0
                    && frames[0].getMethodName().equals("reverseGeocodeDriverLocation");
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (waitedFor && frame.getMethodName().equals("sendData") && frame.getClassName().endsWith("LocationService")
                        && thread.getKey().getState() == Thread.State.TIMED_WAITING) {
                    thread.getKey().interrupt();
                    break;
                }
            }
        }
    }

    /** True once a line that holds all these parts reached the TCP server. */
    public boolean sent(String... parts) {
        synchronized (run.server.tcpLines) {
            for (String line : run.server.tcpLines) {
                boolean all = true;
                for (String part : parts) {
                    all &= line.contains(part);
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the button of the open dialog that shows this text. */
    public HosRun answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = find(dialog.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        button.performClick();
        run.settle();
        return this;
    }

    /** Taps the view showing this text on the screen, or the nearest clickable view holding it. */
    public HosRun tapText(String text) {
        View view = find(run.screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.settle();
        return this;
    }

    /** A finger put down on a view and lifted, as the event form's time fields listen for. */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A stroke drawn across a view, as a signature is drawn. */
    public static void draw(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 120, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 200, 30, 0));
    }

    /**
     * The screen that started the current one for a result gets it back once the current one has
     * finished, and shows again.
     */
    public HosRun backTo(Activity previous) {
        Activity finished = run.screen;
        shadowOf(previous).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        run.screen = previous;
        run.settle();
        return this;
    }

    /** Sends an HOS event line to the TCP server, as another device of the fleet did. */
    public void sendLine(String eventJson) throws IOException {
        String[] host = run.server.tcpAddress().split(":");
        try (Socket socket = new Socket(host[0], Integer.parseInt(host[1]));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true)) {
            out.println("earlier-device,1,7," + System.currentTimeMillis() + "," + eventJson);
            socket.getInputStream().read();
        }
    }

    /** A duty event of a driver as the server keeps it (status 1 active). */
    public static String event(int driver, Instant start, int type, int code, int origin, int seqNo, String notes) {
        return "{\"person\":" + driver + ",\"company\":103,\"carrier\":55,\"seqNo\":" + seqNo + ",\"status\":1,\"origin\":" + origin
                + ",\"type\":" + type + ",\"code\":" + code + ",\"dts\":\"" + dts(start) + "\",\"shiftCycle\":\"usa70h8d\""
                + ",\"address\":{\"city\":\"Buffalo\",\"province\":\"NY\"}"
                + (notes != null ? ",\"notes\":\"" + notes + "\"" : "") + "}";
    }

    /** A time as the app and the server write it, e.g. 2026-12-15T11:00:00.000Z. */
    public static String dts(Instant time) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC")).format(time);
    }

    /** A clock time of a day in the drivers' zone. */
    public static Instant at(LocalDate day, int hour, int minute) {
        return day.atTime(LocalTime.of(hour, minute)).atZone(ZONE).toInstant();
    }

    public static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    /** A small signature picture, as base64 PNG. */
    public static String signaturePng() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.getGraphics().drawLine(2, 10, 38, 12);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    /**
     * Ends the run as the app's process would end: its screens go to the background (HOSMain's
     * update thread stops), the servers stop, the work the app queued on AsyncTask's serial
     * executor runs out against them, and the app's crash handler, which ends the process, goes.
     */
    public void stop() throws InterruptedException {
        List<Thread> updates = new ArrayList<>();
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (screen instanceof HOSMain && ((HOSMain) screen).updateThread != null) {
                updates.add(((HOSMain) screen).updateThread);
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        }
        for (Thread update : updates) {
            update.join(5000);
        }
        run.stop();
        // HOSMain's data loads run on threads of their own and post to the main thread
        for (int i = 0; i < 100 && loading(); i++) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch drained = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
            drained.await(30, TimeUnit.SECONDS);
        }
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    private static boolean loading() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(HOSMain.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
