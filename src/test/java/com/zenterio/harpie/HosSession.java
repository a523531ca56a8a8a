package com.zenterio.harpie;

import static com.zenterio.harpie.AppRun.find;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A driver's session on the HOS fleet from the program's start, for the tests of the HOS screens:
 * the HOS run (HosRun) signed in as one driver, and what the user does there beyond its taps and
 * typing: picking a vehicle from the popup list by name, tapping a text, ticking a defect, and
 * coming back from a screen opened for a result.
 */
public class HosSession {

    private final HosRun hos;
    public final AppRun run;
    /** The screens under the one showing, which get its result when it finishes. */
    private final Deque<Activity> below = new ArrayDeque<>();

    private HosSession(HosRun hos) {
        this.hos = hos;
        this.run = hos.run;
    }

    /** Starts the app and configures it with the HOS fleet key: the driver login shows. */
    public static HosSession start() throws IOException {
        HosRun hos = new HosRun();
        shadowOf(hos.run.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        return new HosSession(hos);
    }

    /** Signs the driver in and waits for the HOS dashboard. */
    public HosSession signIn(String driver, String password) {
        if (!(hos.login(driver, password).run.screen instanceof HOSMain)) {
            throw new IllegalStateException("not signed in: " + run.texts());
        }
        return this;
    }

    public HosSession type(String idName, String text) {
        run.type(idName, text);
        return this;
    }

    public HosSession tap(String idName) {
        Activity before = run.screen;
        run.tap(idName);
        return follow(before);
    }

    /** Taps the shown text, or the nearest clickable view around it. */
    public HosSession tapText(String text) {
        Activity before = run.screen;
        View view = shown(text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.settle();
        return follow(before);
    }

    /** Ticks the check box in the row that shows the text (the defect lists' rows). */
    public HosSession tick(String text) {
        View row = (View) shown(text).getParent();
        row.findViewById(id("checkBoxDefectRow")).performClick();
        run.settle();
        return this;
    }

    /** Picks the vehicle from the toolbar's vehicle list and confirms the switch. */
    public HosSession pickVehicle(String name) {
        FleetScreens.pickVehicle(run, name);
        return this;
    }

    /** Draws a stroke on the signature pad. */
    public HosSession sign(String idName) {
        HosRun.draw(run.view(idName));
        run.settle();
        return this;
    }

    /** Takes the device off the network, the fleet's servers out of reach, or back on. */
    public HosSession network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            online = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? online : null);
        FleetSettings settings = SharedPref.getInstance().getConfigurationSettings();
        settings.setOrthrus(on ? run.server.url() : "http://127.0.0.1:9/");
        SharedPref.getInstance().saveConfigurationSettings(settings, null);
        return this;
    }

    private NetworkInfo online;

    /** Another device of the fleet posts to the server, signed in as this device is. */
    public void post(String path, JsonObject body) throws IOException {
        run.post(path, body.toString());
    }

    /**
     * A DVIR of today as a device posts it: driver 501 in Truck 12 at Rochester, one tractor
     * defect (Cab, one major and one minor), defects harmless, signed by driver and mechanic.
     */
    public static JsonObject signedDvir() throws IOException {
        String now = TimeUtil.createCurrentTimeUTC();
        JsonObject dvir = new JsonObject();
        dvir.addProperty("time", now);
        dvir.addProperty("carrier_name", "Northern Freight Lines");
        dvir.addProperty("status", "harmless");
        dvir.addProperty("tractor_num", "TRK-1202");
        dvir.add("trailer_nums", new JsonArray());
        dvir.addProperty("driver_signed_at", now);
        dvir.addProperty("driver_signature", HosRun.signaturePng());
        dvir.addProperty("mechanic_signed_at", now);
        dvir.addProperty("mechanic_signature", HosRun.signaturePng());
        dvir.addProperty("person", 501);
        dvir.addProperty("carrier", 55);
        dvir.addProperty("company", 103);
        dvir.addProperty("vehicle", 12);
        dvir.addProperty("odometer", 98765);
        dvir.addProperty("location", "Rochester,NY");
        JsonObject address = new JsonObject();
        address.addProperty("city", "Rochester");
        address.addProperty("province", "NY");
        dvir.add("address", address);
        JsonObject defect = new JsonObject();
        defect.addProperty("area", "tractor");
        defect.addProperty("category", "Cab");
        JsonArray major = new JsonArray();
        major.add("2)Any cab or sleeper door fails to close securely");
        defect.add("major", major);
        JsonArray minor = new JsonArray();
        minor.add("1)Occupant compartment door fails to open");
        defect.add("minor", minor);
        JsonArray defects = new JsonArray();
        defects.add(defect);
        dvir.add("defects", defects);
        return dvir;
    }

    /** Waits up to the given seconds, letting the app run, for a condition. */
    public boolean waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Activity before = run.screen;
            run.settle();
            follow(before);
        }
        return condition.getAsBoolean();
    }

    public List<String> texts() {
        return run.texts();
    }

    public Activity screen() {
        return run.screen;
    }

    public void stop() throws InterruptedException {
        hos.stop();
    }

    public int id(String idName) {
        return run.app.getResources().getIdentifier(idName, "id", run.app.getPackageName());
    }

    /**
     * Keeps the screen under a newly opened one, and hands a finished screen's result back to the
     * one under it, as Android does.
     */
    private HosSession follow(Activity before) {
        if (run.screen != before) {
            below.push(before);
        }
        while (run.screen.isFinishing() && !below.isEmpty()) {
            Activity done = run.screen;
            run.screen = below.pop();
            shadowOf(run.screen).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            run.settle();
        }
        return this;
    }

    private View shown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (found == null) {
            found = find(run.screen.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new IllegalArgumentException("not shown: " + text + " in " + run.texts());
        }
        return found;
    }
}
