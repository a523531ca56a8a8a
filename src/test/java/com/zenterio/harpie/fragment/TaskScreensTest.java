package com.zenterio.harpie.fragment;

import static com.zenterio.harpie.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.MapActivity;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.services.FleetGcmListenerService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.DayView;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The task screens, each run from the program's start with the DLV101 fleet against the
 * replacement servers: the day view and the lists, a task's detail and the map, status changes
 * with completion and editing, creating a task, and task files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class TaskScreensTest {

    private AppRun run;

    @Before
    public void startAndConfigure() throws IOException {
        run = new AppRun().grantPermissions().launch();
        run.type("configID", "DLV101").tap("config_button");
    }

    @After
    public void stop() {
        // The process ends with the test: its services stop, LocationService's timers with them,
        // and no work of its threads is left for the next start.
        for (android.app.Service service : run.services.values()) {
            service.onDestroy();
        }
        endBackgroundWork();
        run.stop();
    }

    /** Tasks from the server and from a push, in the day view and the lists, switching between them. */
    @Test
    public void dayViewAndListsShowFetchedAndPushedTasks() {
        // The stop without an ETA is listed as unscheduled.
        assertTrue(textsOf((ViewGroup) run.view("unscheduledTaskList")).contains("Unscheduled stop at Buffalo Depot"));
        run.tap("listViewNavigation");
        assertEquals("3", text("PendingCountLabel"));

        // The dispatcher adds a task for later today and the push announces it.
        JsonObject task = new JsonObject();
        task.addProperty("name", "Collect empties at Buffalo Depot");
        task.addProperty("created", serverTime(System.currentTimeMillis()));
        task.addProperty("place", 1);
        task.addProperty("address", "120 Harbour Road, Buffalo NY");
        JsonObject latlng = new JsonObject();
        latlng.addProperty("lat", 42.8772);
        latlng.addProperty("lng", -78.8784);
        task.add("latlng", latlng);
        task.addProperty("duration", "01:00:00");
        task.addProperty("eta", serverTime(laterToday()));
        task.addProperty("status", "queued");
        run.server.dispatchTask(task);
        push("task");
        assertTrue(run.waitFor(() -> "4".equals(text("PendingCountLabel"))));
        assertTrue(run.texts().contains("Collect empties at Buffalo Depot"));

        run.tap("dayViewNavigation");
        ViewGroup day = (ViewGroup) run.view("sample_day");
        assertTrue(textsOf(day).contains("12 AM"));
        assertTrue(textsOf(day).contains("Collect empties at Buffalo Depot"));
        assertTrue(text("estimatedTravelTimeView").startsWith("Estimated travel time"));
    }

    /** Three tasks the driver has arrived at are listed as current, each with the arrived icon. */
    @Test
    public void currentListShowsEachTasksOwnStatus() {
        for (String name : new String[]{"Weigh in at Buffalo scales", "Refuel at Batavia", "Swap trailer at Depew"}) {
            JsonObject task = new JsonObject();
            task.addProperty("name", name);
            task.addProperty("place", 1);
            task.addProperty("address", "120 Harbour Road, Buffalo NY");
            task.addProperty("status", "arrived");
            run.server.dispatchTask(task);
        }
        run.tap("listViewNavigation");
        push("task");
        assertTrue(run.waitFor(() -> "3".equals(text("currentCountLabel"))));
        ViewGroup current = (ViewGroup) run.view("currentRecyclerView");
        assertEquals(3, current.getChildCount());
        for (int row = 0; row < 3; row++) {
            ImageView icon = current.getChildAt(row).findViewById(R.id.item_icon);
            assertEquals("row " + row, "arrived_circular_icon",
                    run.app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
    }

    /** A stop of 15 min 30 s at 1 AM is drawn a quarter of an hour long on the day view. */
    @Test
    public void dayViewDrawsATaskForItsDuration() {
        Calendar eta = Calendar.getInstance();
        eta.set(Calendar.HOUR_OF_DAY, 1);
        eta.set(Calendar.MINUTE, 0);
        JsonObject task = new JsonObject();
        task.addProperty("name", "Weigh in at Buffalo scales");
        task.addProperty("duration", "00:15:30");
        task.addProperty("eta", serverTime(eta.getTimeInMillis()));
        task.addProperty("status", "queued");
        run.server.dispatchTask(task);
        run.tap("listViewNavigation");
        push("task");
        assertTrue(run.waitFor(() -> "4".equals(text("PendingCountLabel"))));
        run.tap("dayViewNavigation");
        View event = find(run.view("sample_day"), "Weigh in at Buffalo scales");
        while (!(event.getParent() instanceof DayView)) {
            event = (View) event.getParent();
        }
        int hour = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, run.app.getResources().getDisplayMetrics());
        assertEquals(hour / 4, event.getHeight());
    }

    /** A task's detail from the day view and from the list, its references, and the map with navigation and arrival. */
    @Test
    public void detailShowsTheTaskAndOpensItOnTheMap() {
        // A task without an ETA is shown as due at any time, and has no references.
        tapText("Unscheduled stop at Buffalo Depot");
        assertEquals(run.app.getString(R.string.anytime), text("etaView"));
        assertEquals(0, ((ViewGroup) run.view("references_list")).getChildCount());
        run.tap("navigation");

        run.tap("listViewNavigation");
        tapText("Deliver pallets to Niagara Warehouse");
        List<String> texts = run.texts();
        assertTrue(texts.contains("Use dock 3"));
        assertTrue(texts.contains("00:30:00"));
        assertEquals("WB-7781", texts.get(texts.indexOf("Waybill") + 1));
        assertEquals("PO-4410", texts.get(texts.indexOf("PO Number") + 1));

        run.tap("navigationIcon");
        MapActivity map = (MapActivity) run.screen;
        map.findViewById(R.id.navigation_icon).performClick();
        assertEquals("google.navigation:q=43.089600,-79.056900&avoid=tf&mode=d",
                shadowOf(map).getNextStartedActivity().getData().toString());

        // A fix 10 m from the task stamps the arrival.
        Location fix = new Location("gps");
        fix.setLatitude(43.0896 + 0.00009);
        fix.setLongitude(-79.0569);
        LocationUtils.setLocationToUpdate(fix);
        map.sendBroadcast(new Intent(LocationService.BROADCAST_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(arrivedOf(map));
    }

    /** Arrived is queued for the TCP server, completion with name, notes and signature, then an edited status. */
    @Test
    public void statusChangesCompleteAndEditTasks() {
        run.tap("listViewNavigation");
        tapText("Deliver pallets to Niagara Warehouse");
        run.tap("task_status_button");
        tapText(Utilities.TaskStatus.arrived.getDescription());
        assertEquals(Utilities.TaskStatus.arrived.getDescription(), text("status"));
        assertTrue(queued("\"id\":9001", "\"status\":\"arrived\""));

        run.tap("task_status_button");
        tapText(Utilities.TaskStatus.completed.getDescription());
        run.type("name", "Dana Smith").type("notes", "Left at dock 3");
        run.tap("saveTaskButton");
        // Without a signature nothing is saved.
        assertEquals(run.app.getString(R.string.driver_signature) + ": " + run.app.getString(R.string.error_field_required),
                ShadowToast.getTextOfLatestToast());
        sign(run.view("signatureView"));
        run.tap("saveTaskButton");
        assertTrue(queued(",3,", "\"signatory\":\"Dana Smith\"", "\"notes\":\"Left at dock 3\""));
        assertEquals("1", text("CompleteCountLabel"));
        assertEquals("1/3", text("ProgressCountLabel"));

        tapText("Pick up returns at Rochester Yard");
        run.tap("task_status_button");
        tapText(Utilities.TaskStatus.waiting.getDescription());
        run.tap("change_status");
        tapText(Utilities.TaskStatus.unsuccessful.getDescription());
        run.type("notes", "Yard closed");
        run.tap("saveTaskButton");
        assertEquals(Utilities.TaskStatus.unsuccessful.getDescription(), text("status"));
        assertTrue(queued("\"id\":9002", "\"status\":\"unsuccessful\"", "\"notes\":\"Yard closed\""));
    }

    /** A task to a place picked from the places list, with a file, is sent and then listed. */
    @Test
    public void createdTaskIsSentAndListed() throws IOException {
        run.tap("listViewNavigation");
        run.tap("fab");
        run.type("name", "Drop spare pallets");
        run.tap("saveTaskButton");
        // Without a destination nothing is sent.
        assertEquals(run.app.getString(R.string.add_destination_dialog), ShadowToast.getTextOfLatestToast());

        run.tap("changeDestinationButton");
        tapText("Rochester Yard");
        assertEquals("Rochester Yard", text("addressView"));
        pickFile("add_files_button", "spare-pallets.txt", "12 spare pallets");
        run.type("notes", "Behind gate B");
        run.tap("saveTaskButton");

        assertTrue(run.texts().contains("Drop spare pallets"));
        Task created = null;
        for (Task task : SqliteController.getInstance().getAllTasks()) {
            if (task.getName().equals("Drop spare pallets")) {
                created = task;
            }
        }
        assertEquals(3, created.getPlace());
        assertTrue(created.getId() >= 1000);
        assertEquals("12 spare pallets", download(created.getAttachments().get(0)));
    }

    /** A task's file is downloaded from the files server and opened; a new one is uploaded. */
    @Test
    public void taskFilesAreDownloadedAndUploaded() throws IOException {
        run.tap("listViewNavigation");
        tapText("Pick up returns at Rochester Yard");
        run.tap("editTaskButton");
        // The file opens once it is downloaded, so the run waits for it rather than settling.
        find(run.screen.getWindow().getDecorView(), "returns-list.txt").performClick();
        assertTrue(run.waitFor(() -> shadowOf(run.screen).peekNextStartedActivity() != null));
        Intent opened = shadowOf(run.screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // another app gets the file through the app's provider, not by its path
        assertEquals("content", opened.getData().getScheme());
        try (InputStream file = run.app.getContentResolver().openInputStream(opened.getData())) {
            assertEquals("Returns for Rochester Yard: 4 crates, invoice INV-2290\n", new String(file.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A cancelled pick uploads nothing.
        run.tap("add_image");
        shadowOf(run.screen).receiveResult(shadowOf(run.screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        run.settle();
        pickFile("add_files_button", "crate-photo.txt", "crate 3 dented");
        run.tap("saveTaskButton");
        Task saved = SqliteController.getInstance().getTask("9002");
        assertEquals(2, saved.getAttachments().size());
        assertEquals("crate 3 dented", download(saved.getAttachments().get(1)));
    }

    // ---- the user's and the system's part

    private void push(String type) {
        FleetGcmListenerService service = Robolectric.buildService(FleetGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("fleet@gcm.example").addData("type", type).build());
    }

    /** The user picks a file in the picker the screen opened. */
    private void pickFile(String button, String name, String content) throws IOException {
        File file = new File(run.app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        run.tap(button);
        Intent picker = shadowOf(run.screen).getNextStartedActivityForResult().intent;
        shadowOf(run.screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        run.settle();
        assertTrue(run.waitFor(() -> run.texts().contains(name)));
    }

    private static void sign(View pad) {
        long time = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 140, 40, 0));
    }

    /** Taps the row or button showing this text, in the open dialog or on the screen. */
    private void tapText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        if (view == null) {
            view = find(run.screen.getWindow().getDecorView(), text);
        }
        assertNotNull(text + " in " + run.texts(), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.settle();
    }

    private static List<String> textsOf(ViewGroup group) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(textsOf((ViewGroup) child));
            }
        }
        return texts;
    }

    private String text(String id) {
        return ((TextView) run.view(id)).getText().toString();
    }

    /** Whether a queued TCP record (sent or waiting) holds all these parts. */
    private boolean queued(String... parts) {
        List<String> records = new java.util.ArrayList<>(run.server.tcpLines);
        records.addAll(SqliteController.getInstance().getAllTCPEvent());
        for (String record : records) {
            boolean all = true;
            for (String part : parts) {
                all &= record.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The file the files server keeps under this id. */
    private String download(int id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(run.server.url() + "providers/download/" + id).openConnection();
        connection.setRequestProperty("Authorization", Utilities.getInstance().getAuthToken());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String arrivedOf(MapActivity activity) {
        try {
            java.lang.reflect.Field task = MapActivity.class.getDeclaredField("task");
            task.setAccessible(true);
            return ((Task) task.get(activity)).getArrived();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Halfway between now and midnight, so still today. */
    private static long laterToday() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        return now + (midnight.getTimeInMillis() - now) / 2;
    }

    private static String serverTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * Lets the app's work on its background executor and timers end, as it would before the
     * process ends. LocationService sleeps 30 s there before it records a location (after each
     * status change, and on each tracking run); those sleeps are cut short.
     */
    private static void endBackgroundWork() {
        for (int pass = 0; pass < 300; pass++) {
            boolean working = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String name = thread.getKey().getName();
                if (!name.startsWith("AsyncTask") && !name.startsWith("Timer")) {
                    continue;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.zenterio.harpie")) {
                        working = true;
                    }
                    if (frame.getClassName().equals(LocationService.class.getName())
                            && (frame.getMethodName().equals("sendLocationOnTaskChange") || frame.getMethodName().equals("sendData"))) {
                        thread.getKey().interrupt();
                    }
                }
            }
            if (!working) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
