/*
 * Robolectric test of the Logs tab, driven through HosRun. Driver 501 signs in, the test waits for
 * the 16 list rows and opens yesterday's log. It then adds a one-hour sleeper event through the
 * add-event dialog and edits it to end half an hour later with a note. The store must then hold
 * exactly one sleeper event carrying that note. The pick helper sets the date and time pickers,
 * and rowOf finds an event card by its name.
 */
package com.zenterio.harpie.fragment;

import static com.zenterio.harpie.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The Logs tab lists 15 days; yesterday's log opens with its graph, events and violations,
 * and an event is added and then edited with the date and time picker.
 */
@RunWith(RobolectricTestRunner.class)
public class LogViewFragmentTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void aDayOpensAndTakesAnAddedAndAnEditedEvent() throws Exception {
        hos = new HosRun();
        hos.login("501", "pass501");
        hos.run.tap("tab_logs");
        RecyclerView list = (RecyclerView) hos.run.view("log_list_view");
        assertTrue(hos.until(() -> list.getAdapter().getItemCount() == 16, 20)); // 15 days and the "last 14 days" line
        LocalDate yesterday = HosRun.today().minusDays(1);
        // The "MMMM d" pattern in Locale.US matches the day row's label.
        hos.tapText(DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(yesterday));
        assertTrue(hos.run.texts().contains("Log Details"));
        // Yesterday's log starts uncertified.
        assertTrue(hos.run.texts().contains("Log certification required"));

        hos.run.tap("addEventButton");
        // The form is captured before pick, because each picker dialog becomes the latest dialog
        // while it is open.
        Dialog form = ShadowDialog.getLatestDialog();
        pick(form.findViewById(R.id.startTime), yesterday, 10, 0);
        pick(form.findViewById(R.id.endTime), yesterday, 11, 0);
        form.findViewById(R.id.SBButton).performClick();
        ((TextView) form.findViewById(R.id.city)).setText("Buffalo");
        ((TextView) form.findViewById(R.id.state)).setText("NY");
        form.findViewById(R.id.saveEventButton).performClick();
        hos.run.settle();
        assertTrue(hos.run.texts().contains("Sleeper Berth"));
        // The sleeper runs from 10:00 to 11:00, so its card reads one hour and no minutes.
        assertTrue(hos.run.texts().contains("1 hr 0 min"));

        // the added event is the driver's own, so it can be edited: it now ends at 11:30
        View sleeperRow = rowOf("Sleeper Berth");
        sleeperRow.findViewById(R.id.edit_button).performClick();
        hos.run.settle();
        // The edit button opens a new dialog, so the latest dialog is fetched again.
        form = ShadowDialog.getLatestDialog();
        assertEquals("the stored place fills the form as typed", "NY", ((TextView) form.findViewById(R.id.state)).getText().toString());
        // Only the end time moves; the start stays at 10:00, which gives the 1 hr 30 min checked
        // below.
        pick(form.findViewById(R.id.endTime), yesterday, 11, 30);
        ((TextView) form.findViewById(R.id.notes)).setText("Slept longer");
        form.findViewById(R.id.saveEventButton).performClick();
        hos.run.settle();

        assertTrue(hos.run.texts().contains("1 hr 30 min"));
        int sleepers = 0;
        // Each sleeper event of the main driver is counted and its note checked, so an edit that
        // added a second event would fail here.
        for (Event event : SqliteController.getInstance().getEvents(AssestUtils.getInstance().getMainDriver())) {
            if ("sleeper".equals(event.getType_parameter())) {
                sleepers++;
                assertEquals("Slept longer", event.getNotes());
            }
        }
        assertEquals("the edited event replaces the first one", 1, sleepers);
    }

    /** Touches a time field and sets the picker that opens to a clock time of the drivers' zone. */
    private void pick(View field, LocalDate day, int hour, int minute) {
        HosRun.touch(field);
        hos.run.settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // DatePicker counts months from 0, hence the minus one.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(hour);
        time.setMinute(minute);
        hos.answer("OK");
    }

    /**
     * Returns the first event card whose name equals the text exactly. contentEquals compares the
     * CharSequence directly, and a card with no name view is skipped.
     */
    private View rowOf(String text) {
        ViewGroup events = (ViewGroup) hos.run.view("eventsCardContainer");
        for (int i = 0; i < events.getChildCount(); i++) {
            View row = events.getChildAt(i);
            TextView name = row.findViewById(R.id.eventName);
            if (name != null && text.contentEquals(name.getText())) {
                return row;
            }
        }
        // Fails the test with the name that was sought when no card matches.
        throw new AssertionError("no " + text + " row");
    }
}
