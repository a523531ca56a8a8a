package com.zenterio.harpie.analysers.Malfunction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.oldModel.LocationDiagnosticTimeHolder;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.BaseDatabase;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The ELD malfunction analysers on made-up diagnostic events and position gaps: engine data
 * missing for 30 minutes in a day, power data missing for 30 minutes of driving in four hours,
 * and no position for more than an hour in a day.
 */
@RunWith(RobolectricTestRunner.class)
public class MalfunctionAnalyzerTest {

    private static final int MINUTE = 60;
    private static final int HOUR = 3600;
    private static final int POWER = 1;
    private static final int ENGINE = 2;

    private final long now = System.currentTimeMillis() / 1000;
    private final Assest driver = new Assest();
    private int seqNo = 1;

    @Before
    public void newDatabase() throws ReflectiveOperationException {
        Utilities.getContext().deleteDatabase(BaseDatabase.DATABASE_NAME);
        java.lang.reflect.Field instance = SqliteController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        driver.setId(501);
        driver.setCycle("usa70h8d");
    }

    /** A data diagnostic event as ELDController stores it: 73 when it begins, 74 when it clears. */
    private void diagnostic(long time, int diagnosticCode, boolean begins) {
        Event event = new Event();
        event.setStart_time(TimeUtil.convertSecondsToTime(time));
        event.setType(7);
        event.setCode(begins ? 3 : 4);
        event.setStatus(1);
        event.setOrigin(1);
        event.setSeqNo(seqNo++);
        event.setDiagnosticCode(diagnosticCode);
        event.setDiagnosticStatus(begins);
        SqliteController.getInstance().upsertEvent(event, driver);
    }

    private void duty(long time, String status) {
        Event event = new Event();
        event.setStart_time(TimeUtil.convertSecondsToTime(time));
        event.setType_parameter(status);
        event.setType(1);
        event.setCode(Event.get_status_index(status) + 1);
        event.setStatus(1);
        event.setOrigin(2);
        event.setSeqNo(seqNo++);
        SqliteController.getInstance().upsertEvent(event, driver);
    }

    @Test
    public void engineDataMissingForThirtyMinutesInADayIsAMalfunction() {
        diagnostic(now - 5 * HOUR, ENGINE, true);
        diagnostic(now - 5 * HOUR + 20 * MINUTE, ENGINE, false);
        diagnostic(now - 10 * MINUTE, ENGINE, true);
        // 20 minutes earlier and 10 still going: 30 minutes.
        assertTrue(new EngineMalfunctionAnalyzer().analyze());
    }

    @Test
    public void engineDataMissingForLessIsNot() {
        diagnostic(now - 25 * HOUR, ENGINE, true);
        diagnostic(now - 23 * HOUR, ENGINE, false);
        diagnostic(now - 5 * HOUR, ENGINE, true);
        diagnostic(now - 5 * HOUR + 29 * MINUTE, ENGINE, false);
        // Power data missing does not count for the engine.
        diagnostic(now - 2 * HOUR, POWER, true);
        assertFalse(new EngineMalfunctionAnalyzer().analyze());
    }

    @Test
    public void powerDataMissingWhileDrivingForThirtyMinutesIsAMalfunction() {
        duty(now - 5 * HOUR, "off_duty");
        diagnostic(now - 60 * MINUTE, POWER, true);
        duty(now - 60 * MINUTE, "driving");
        duty(now - 30 * MINUTE, "on_duty");
        diagnostic(now - 20 * MINUTE, POWER, false);
        // Driving from the minute the power data went missing, for 30 minutes.
        assertTrue(new PowerMalfunctionAnalyzer().analyze());
    }

    @Test
    public void powerDataMissingWhileNotDrivingIsNot() {
        duty(now - 5 * HOUR, "driving");
        duty(now - 61 * MINUTE, "on_duty");
        diagnostic(now - 60 * MINUTE, POWER, true);
        duty(now - 40 * MINUTE, "driving");
        duty(now - 11 * MINUTE, "off_duty");
        // 29 minutes of the driving fall in the period.
        assertFalse(new PowerMalfunctionAnalyzer().analyze());
    }

    @Test
    public void noPositionForMoreThanAnHourInADayIsAMalfunction() {
        List<LocationDiagnosticTimeHolder> holders = new ArrayList<>();
        holders.add(holder(now - 25 * HOUR, now - 23 * HOUR - 30 * MINUTE));
        holders.add(holder(now - 31 * MINUTE, null));
        positions(holders);
        // 30 minutes of the first period fall within the day, and the second is 31 minutes old.
        assertTrue(new PositionMalfunctionAnalyzer().analyze());

        holders.clear();
        holders.add(holder(now - 25 * HOUR, now - 23 * HOUR - 30 * MINUTE));
        holders.add(holder(now - 3 * HOUR, now - 2 * HOUR - 30 * MINUTE));
        positions(holders);
        // Exactly an hour.
        assertFalse(new PositionMalfunctionAnalyzer().analyze());
    }

    private static LocationDiagnosticTimeHolder holder(long start, Long end) {
        LocationDiagnosticTimeHolder holder = new LocationDiagnosticTimeHolder();
        holder.setStart_time(start);
        holder.setEnd_time(end);
        return holder;
    }

    /** The periods without a position, as LocationUtils keeps them. */
    private static void positions(List<LocationDiagnosticTimeHolder> holders) {
        SharedPref.getInstance().getSharedPreference().edit()
                .putString("position_time_holders", new com.google.gson.Gson().toJson(holders)).commit();
    }
}
