package com.zenterio.harpie;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.newModel.Vehicle;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A driver's session on the HOS fleet from the program's start, for the tests of the HOS screens:
 * the start run (AppRun) configured with the HOS key and signed in as one driver, and what the
 * user does there beyond AppRun's taps and typing: picking a vehicle from the popup list, tapping
 * a text, drawing a signature, and coming back from a screen opened for a result.
 */
public class HosSession {

    public final AppRun run;
    /** The screens under the one showing, which get its result when it finishes. */
    private final Deque<Activity> below = new ArrayDeque<>();

    private HosSession(AppRun run) {
        this.run = run;
    }

    /** Starts the app, configures it with the HOS fleet key and signs the driver in. */
    public static HosSession signIn(String driver, String password) throws IOException {
        AppRun run = new AppRun().grantPermissions();
        shadowOf(run.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        run.launch();
        HosSession session = new HosSession(run);
        session.type("configID", "HOS103").tap("config_button");
        session.type("usernameInput", driver).type("passwordInput", password).tap("sumbitButton");
        if (!session.waitFor(() -> session.run.screen instanceof HOSMain, 180)) {
            throw new IllegalStateException("not signed in: " + session.run.texts());
        }
        return session;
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
        tap("vehicleMenuOption");
        ListView list = find(shadowOf(run.app).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Vehicle) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                run.settle();
                return tap("confirm_button_switch");
            }
        }
        throw new IllegalArgumentException("no vehicle " + name);
    }

    /** Draws a stroke on the signature pad. */
    public HosSession sign(String idName) {
        View pad = run.view(idName);
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{20, 30}, {60, 50}, {110, 20}, {160, 45}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, stroke[i][0], stroke[i][1], 0));
        }
        run.settle();
        return this;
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

    public void stop() {
        run.stop();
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
        View found = dialog != null && dialog.isShowing() ? withText(dialog.getWindow().getDecorView(), text) : null;
        if (found == null) {
            found = withText(run.screen.getWindow().getDecorView(), text);
        }
        if (found == null) {
            throw new IllegalArgumentException("not shown: " + text + " in " + run.texts());
        }
        return found;
    }

    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
