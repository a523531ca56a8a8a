package com.zenterio.harpie.analysers.Malfunction;

import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.services.HandleMessageClass;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * From the program's start: driver 501 of the HOS fleet signs in with no position for the
 * last two hours, and the ELD, which had lost engine and power data 40 minutes earlier while the
 * truck was driving, still reports them missing. The app logs a positioning, an engine and a power
 * malfunction.
 */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionLoggingTest {

    @Test
    public void positionEngineAndPowerMalfunctionsAreLogged() throws Exception {
        HosRun hos = new HosRun();
        AppRun run = hos.run;
        long now = System.currentTimeMillis() / 1000;
        // What the phone kept before: no position since two hours ago.
        SharedPref.getInstance().getSharedPreference().edit()
                .putString("position_time_holders", "[{\"start_time\":" + (now - 7200) + "}]").commit();
        hos.login("501", "pass501");
        assertTrue(run.screen instanceof HOSMain);
        Assest driver = AssestUtils.getInstance().getMainDriver();
        assertTrue(run.waitFor(() -> malfunctions(driver).containsKey("L")));
        // Logged when it was found, not at some other time.
        assertTrue(Math.abs(TimeUtil.getTimeInLong(malfunctions(driver).get("L").getStart_time()) - now) < 300);

        // What the app stored earlier: driving, and the ELD's engine and power data lost since.
        driving(driver, now - 2400);
        diagnostic(driver, now - 2400, 2);
        diagnostic(driver, now - 2400, 1);
        BlueLinkMessage message = new BlueLinkMessage();
        message.setBl_en_speed("Not Available");
        message.setBl_en_rpm("Not Available");
        message.setBl_en_state("Not Available");
        message.setBl_eng_hrs("1520.5");
        message.setVeh_odo(80211.0);
        HandleMessageClass.getInstance().handleMessages(message);
        // Each analysis logs its event first and stores its flag after.
        assertTrue(run.waitFor(() -> malfunctions(driver).containsKey("E") && malfunctions(driver).containsKey("P")
                && SharedPref.getInstance().getValueFromSharedPreference("engine_malfunctionLogged", false)
                && SharedPref.getInstance().getValueFromSharedPreference("power_malfunctionLogged", false)));
        hos.stop();
    }

    /** The malfunction events logged for the driver, by malfunction code. */
    private static Map<String, Event> malfunctions(Assest driver) {
        Map<String, Event> found = new HashMap<>();
        for (Event event : SqliteController.getInstance().getEvents(driver)) {
            if (event.getType() == 7 && event.getCode() == 1 && event.getMalfunctionCode() != null) {
                found.put(event.getMalfunctionCode(), event);
            }
        }
        return found;
    }

    private static void driving(Assest driver, long time) {
        Event event = new Event();
        event.setStart_time(TimeUtil.convertSecondsToTime(time));
        event.setType_parameter("driving");
        event.setType(1);
        event.setCode(3);
        event.setStatus(1);
        event.setOrigin(1);
        event.setSeqNo(9001);
        SqliteController.getInstance().upsertEvent(event, driver);
    }

    private static void diagnostic(Assest driver, long time, int diagnosticCode) {
        Event event = new Event();
        event.setStart_time(TimeUtil.convertSecondsToTime(time));
        event.setType(7);
        event.setCode(3);
        event.setStatus(1);
        event.setOrigin(1);
        event.setSeqNo(9001 + diagnosticCode);
        event.setDiagnosticCode(diagnosticCode);
        event.setDiagnosticStatus(true);
        SqliteController.getInstance().upsertEvent(event, driver);
    }
}
