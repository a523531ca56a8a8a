/*
 * Robolectric tests of the hours-of-service rules, run through the HosRun harness. Each app test
 * builds its own HosRun, seeds the fake server with hos.run.post, signs driver 501 in and drives
 * the screens by view-id name. The tests then check toasts, screen texts, requests sent and the
 * SqliteController store. The @After method tears the harness down. The addEvent and pick helpers
 * fill the log's add-event dialog, and stored searches the main driver's saved events. The graph
 * test calls LogChartView's static helpers directly and starts no app.
 */
package com.zenterio.harpie.fragment;

import static com.zenterio.harpie.AppRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.classes.hos.SignatureActivity;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LogChartView;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

/**
 * The hours-of-service rules the HOS screens rest on: the checks that refuse a sign-in, a duty status
 * change, an edited event or a switch of driver, and where the log graph places an event.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSRulesTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        // The graph test never creates a harness, so the field can still be null here.
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        hos = new HosRun();
        // Driver 501 signs in with the password that driver 502 uses later in this class.
        hos.signIn("501", "pass502");
        // until re-checks the condition until it holds or the limit of 20 runs out, and returns
        // whether it held.
        assertTrue(hos.until(() -> hos.run.texts().contains("Wrong password!"), 20));
        assertTrue(hos.run.screen instanceof HOSLogin);
        // After the refusal the stored status of asset 501 has not moved from "off".
        assertEquals("off", SqliteController.getInstance().getAssetForParticularId(501).getUser_Status());
    }

    @Test
    public void anUnsignedLogIsCertifiedBeforeTheStatusChanges() throws Exception {
        hos = new HosRun();
        LocalDate yesterday = HosRun.today().minusDays(1);
        // signed in yesterday for the first time on this fleet: yesterday's log is still unsigned
        hos.run.post("hos/dump", "[" + HosRun.event(501, HosRun.at(yesterday, 8, 0), 5, 1, 2, 0, null) + ","
                + HosRun.event(501, HosRun.at(yesterday, 8, 0), 1, 4, 2, 1, null) + ","
                + HosRun.event(501, HosRun.at(yesterday, 10, 0), 1, 1, 2, 2, null) + "]");
        // main records the dashboard so backTo can return to it after the signature screen.
        hos.login("501", "pass501").selectVehicle(1);
        Activity main = hos.run.screen;

        // With yesterday's log unsigned, the ON tap first lists that day instead of opening the
        // status change.
        hos.run.tap("ONButton");
        // The "MMMM d" pattern in Locale.US matches the day label; for example, March 5 becomes
        // "March 5".
        String day = DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(yesterday);
        assertTrue("the unsigned log is listed", hos.run.texts().contains(day));
        hos.answer(day);
        assertTrue(hos.run.screen instanceof SignatureActivity);
        // A stroke must be on the pad so that saving produces a signature.
        HosRun.draw(hos.run.view("signatureView"));
        hos.run.tap("saveSignatureButton");
        hos.backTo(main);

        // Only the chosen day is certified: yesterday's log reads 1 and today's reads 0.
        assertEquals(1, SqliteController.getInstance().getLogCertification(SqliteController.getInstance().getLog(yesterday.toString()).getId()));
        assertEquals(0, SqliteController.getInstance().getLogCertification(SqliteController.getInstance().getLog(HosRun.today().toString()).getId()));
        // The certification has to reach the server as a request holding type 4 and yesterday's
        // date.
        assertTrue(hos.until(() -> hos.sent("\"type\":4", "\"certificationDate\":\"" + yesterday + "\""), 30));
        // Once the log is signed, the same ON tap now opens the status change dialog.
        hos.run.tap("ONButton");
        assertTrue(hos.run.texts().contains("Change Duty Status"));
    }

    @Test
    public void drivingNeedsADvirAndTheOdometerCannotGoBack() throws Exception {
        hos = new HosRun();
        hos.login("501", "pass501").selectVehicle(1);

        // Driving is refused while the day has no DVIR, and the dashboard stays open.
        hos.run.tap("DButton");
        assertEquals("Create a DVIR before you start driving.", ShadowToast.getTextOfLatestToast());
        assertTrue(hos.run.texts().contains("Dashboard"));

        // An on-duty change at odometer 1200, confirmed with Yes, becomes the previous reading for
        // the next change.
        hos.run.tap("ONButton");
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", "1200");
        hos.run.tap("saveDutyStatus");
        hos.answer("Yes");
        hos.run.tap("SBButton");
        // The reading 1100 is below 1200, so the save is rejected with an error on the field that
        // quotes the earlier value.
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", "1100");
        hos.run.tap("saveDutyStatus");

        assertEquals("Value smaller than previous value 1200.0 Km", ((EditText) hos.run.view("odometer")).getError().toString());
        assertTrue(hos.run.texts().contains("Change Duty Status"));
        // The last stored event is still on duty, so the sleeper change was never stored.
        assertEquals("on_duty", SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver()).getType_parameter());
    }

    @Test
    public void editedEventsKeepClearOfRecordedOnes() throws Exception {
        hos = new HosRun();
        LocalDate yesterday = HosRun.today().minusDays(1);
        // recorded by the ELD (origin 1): on duty at 8, driving from 9 to 12
        hos.run.post("hos/dump", "[" + HosRun.event(501, HosRun.at(yesterday, 8, 0), 1, 4, 1, 1, null) + ","
                + HosRun.event(501, HosRun.at(yesterday, 9, 0), 1, 3, 1, 2, null) + ","
                + HosRun.event(501, HosRun.at(yesterday, 12, 0), 1, 1, 1, 3, null) + "]");
        hos.login("501", "pass501");
        hos.run.tap("tab_logs");
        String day = DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(yesterday);
        // The logs list loads in the background, so the test waits for yesterday's row before
        // tapping it.
        assertTrue(hos.until(() -> hos.run.texts().contains(day), 20));
        hos.tapText(day);

        // a sleeper from 7:00 to 8:30 would cover the recorded start of on duty at 8:00
        addEvent(yesterday, 7, 0, 8, 30, R.id.SBButton);
        assertEquals("The new event overlaps another event.", ShadowToast.getTextOfLatestToast());
        assertFalse(stored("sleeper"));

        // on duty from 10:00 to 10:30 cuts into recorded driving, which the driver confirms
        addEvent(yesterday, 10, 0, 10, 30, R.id.ONButton);
        assertTrue(hos.run.texts().contains("Drive Time Reduced"));
        hos.answer("OK");
        // dts renders an instant in the same text form as an event's stored start time, so the two
        // strings can be compared.
        assertTrue(stored("on_duty", HosRun.dts(HosRun.at(yesterday, 10, 0))));
        assertTrue("the rest of the driving follows", stored("driving", HosRun.dts(HosRun.at(yesterday, 10, 30))));

        // the driver's own event can be edited, but only with a reason
        View row = null;
        ViewGroup rows = (ViewGroup) hos.run.view("eventsCardContainer");
        // The loop stops at the first card whose time starts with "10:00", which is the on-duty
        // event added above.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            TextView time = rows.getChildAt(i).findViewById(R.id.time);
            if (time != null && time.getText().toString().startsWith("10:00")) {
                row = rows.getChildAt(i);
            }
        }
        row.findViewById(R.id.edit_button).performClick();
        // settle lets the edit dialog open, so the latest dialog below is that form.
        hos.run.settle();
        // The form is saved unchanged and without a reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveEventButton).performClick();
        assertEquals("Enter the reason for the change.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMainDriverCannotBeSwitchedWhileDriving() throws Exception {
        hos = new HosRun();
        // A DVIR an hour old is posted so that the driving change later in this test is allowed.
        Instant hourAgo = Instant.now().minusSeconds(3600);
        hos.run.post("hos/dvir", "{\"id\":7002,\"person\":501,\"company\":103,\"carrier\":55,\"vehicle\":11,\"time\":\"" + HosRun.dts(hourAgo)
                + "\",\"inspectedOn\":\"" + HosRun.dts(hourAgo) + "\",\"address\":{\"city\":\"Buffalo\",\"province\":\"NY\"},\"defects\":[]}");
        hos.login("501", "pass501").selectVehicle(1);
        hos.run.tap("tab_profile");
        hos.run.tap("addDriverButton");
        // A second driver, 502, is added through the profile tab, which gives the spinner someone
        // to switch to.
        hos.run.type("usernameInput", "502").type("passwordInput", "pass502").tap("sumbitButton");
        hos.run.tap("tab_current");
        hos.run.tap("DButton");
        hos.run.type("city", "Buffalo").type("state", "NY").type("odometer", "1200");
        hos.run.tap("saveDutyStatus");
        hos.answer("Yes");
        // The vehicle is now in driving status, which is the state the switch rule checks.
        assertEquals("driving", SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver()).getType_parameter());

        hos.run.tap("toolbarTitle");
        ((BaseActivity) hos.run.screen).driverSpinner.performItemClick(null, 0, 0);
        hos.run.settle();

        assertTrue(hos.run.texts().contains("You cannot switch drivers while the vehicle is moving."));
        // The main driver is still 501, so the switch was refused.
        assertEquals(501, AssestUtils.getInstance().getMainDriverID());
    }

    @Test
    public void theGraphPlacesAnEventByItsTimeAndStatus() {
        // xForTime maps a time onto the span 100 to 580 over the given day length. Six hours of a
        // 24-hour day is a quarter of the way, and 100 + 480 × 0.25 = 220.
        long day = 1_800_000_000L;
        assertEquals(220f, LogChartView.xForTime(day + 6 * 3600, day, 24 * 3600, 100, 580), 0.001f);
        // times outside the day are held to its edges, and a 25-hour day is spread wider
        assertEquals(100f, LogChartView.xForTime(day - 600, day, 24 * 3600, 100, 580), 0.001f);
        assertEquals(580f, LogChartView.xForTime(day + 25 * 3600, day, 24 * 3600, 100, 580), 0.001f);
        // In a 25-hour day the 24-hour mark falls at 100 + 480 × 24 / 25 = 560.8.
        assertEquals(100f + 480f * 24 / 25, LogChartView.xForTime(day + 24 * 3600, day, 25 * 3600, 100, 580), 0.001f);

        // Personal conveyance is drawn on the off-duty row, yard moves on the on-duty row, and a
        // null status returns -1.
        assertEquals(LogChartView.ROW_OFF_DUTY, LogChartView.rowForStatus(Event.PC));
        assertEquals(LogChartView.ROW_SLEEPER, LogChartView.rowForStatus(Event.SLEEPER));
        assertEquals(LogChartView.ROW_DRIVING, LogChartView.rowForStatus(Event.DRIVING));
        assertEquals(LogChartView.ROW_ON_DUTY, LogChartView.rowForStatus(Event.YM));
        assertEquals(-1, LogChartView.rowForStatus(null));
    }

    private void addEvent(LocalDate day, int startHour, int startMinute, int endHour, int endMinute, int status) {
        hos.run.tap("addEventButton");
        // The form is captured first because pick opens picker dialogs that then become the latest
        // dialog.
        Dialog form = ShadowDialog.getLatestDialog();
        pick(form.findViewById(R.id.startTime), day, startHour, startMinute);
        pick(form.findViewById(R.id.endTime), day, endHour, endMinute);
        // status is the view id of a status button in the form, such as R.id.SBButton.
        form.findViewById(status).performClick();
        ((TextView) form.findViewById(R.id.city)).setText("Buffalo");
        ((TextView) form.findViewById(R.id.state)).setText("NY");
        form.findViewById(R.id.saveEventButton).performClick();
        // settle lets any toast or confirmation appear before the caller checks it.
        hos.run.settle();
    }

    private void pick(View field, LocalDate day, int hour, int minute) {
        HosRun.touch(field);
        hos.run.settle();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // DatePicker counts months from 0, hence the minus one.
        find(picker, DatePicker.class).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        find(picker, TimePicker.class).setHour(hour);
        find(picker, TimePicker.class).setMinute(minute);
        // OK closes the picker and writes the chosen time into the field.
        hos.answer("OK");
    }

    /**
     * With no start given, any start time matches; otherwise only start[0] is compared. The method
     * returns on the first event that matches.
     */
    private static boolean stored(String status, String... start) {
        List<Event> events = SqliteController.getInstance().getEvents(AssestUtils.getInstance().getMainDriver());
        for (Event event : events) {
            if (status.equals(event.getType_parameter()) && (start.length == 0 || start[0].equals(event.getStart_time()))) {
                return true;
            }
        }
        return false;
    }
}
