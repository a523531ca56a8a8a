/*
 * Checks how ELDController reacts to a vehicle_stopped message while the driver is driving. The
 * setup wipes the database and the singletons so each test starts fresh. It then stores truck 11
 * and driver 501, generates logs and feeds a backdated vehicle_moving message so the driver starts
 * in driving. Each test then feeds a backdated vehicle_stopped message and reads the duty status
 * that LogsController reports.
 */
package com.zenterio.harpie.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.BaseDatabase;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What ELDController does when the ELD reports the truck stopped while the driver is driving:
 * on duty at once for a stop already past the prompt's minute, nothing when the driver says they
 * are still driving, and nothing when the driver is no longer driving.
 */
@RunWith(RobolectricTestRunner.class)
public class ELDControllerStopTest {

    /**
     * Set once per test after setup and used as the base for every backdated message time, so the
     * offsets stay exact.
     */
    private long now;

    @Before
    public void driverInTruck11() throws ReflectiveOperationException {
        // The database is deleted before the singletons are reset, so the new instances can only
        // open an empty database.
        Utilities.getContext().deleteDatabase(BaseDatabase.DATABASE_NAME);
        // Each pair names a class and its static field. Nulling the field makes the next
        // getInstance build a new object instead of reusing one that still holds the previous
        // test's state.
        for (String[] singleton : new String[][]{{"com.zenterio.harpie.sqliteDatabase.SqliteController", "instance"},
                {"com.zenterio.harpie.controller.LogsController", "singleton"}, {"com.zenterio.harpie.controller.ELDController", "singleton"}}) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        SharedPref.getInstance().getSharedPreference().edit().putString("fleetcompany", "103").commit();
        // Truck 11 is stored before the driver who points at it through current_vehicle_id.
        SqliteController.getInstance().upsertVehicle(Utilities.getInstance().getGson().fromJson(
                "{\"id\":11,\"plate\":\"TRK-1101\",\"name\":\"Truck 11\",\"icon\":3,\"deleted\":false,\"references\":{\"Reference\":\"Volvo VNL\"}}",
                Vehicle.class));
        Assest driver = new Assest();
        driver.setId(501);
        driver.setCycle("usa70h8d");
        driver.setTime_zone("Eastern Standard Time");
        driver.setUser_Status("main");
        driver.setEld_mode(true);
        driver.setVehicle_enabled(true);
        driver.setException_24_hour_restart(false);
        driver.setException_8_hour_break(false);
        driver.setException_wait_time(false);
        driver.setCurrent_vehicle_id(11);
        SqliteController.getInstance().upsertAsset(driver);
        AssestUtils.getInstance().setMainDriverID(501);
        AssestUtils.getInstance().setCurrentMainDriver(driver);
        // Logs are generated only after driver 501 is stored and set as main driver.
        LogsController.getInstance().generateLogs(false);
        now = System.currentTimeMillis();
        // Moving ten minutes ago.
        ELDController.getInstance().processDriverMessage(message("vehicle_moving", now - 600000));
        // Every test below relies on this starting state.
        assertEquals("driving", LogsController.getInstance().getCurrentDutyStatus());
    }

    /**
     * The created time is backdated while the sent time is always the current time. Speed is "65"
     * only for vehicle_moving and "0" for anything else.
     */
    private static BlueLinkMessage message(String type, long created) {
        BlueLinkMessage message = new BlueLinkMessage();
        message.type = type;
        message.setCreatedTime(created);
        message.setSentTime(System.currentTimeMillis());
        message.setBl_en_speed(type.equals("vehicle_moving") ? "65" : "0");
        message.setVeh_odo(80211.0);
        return message;
    }

    @Test
    public void aStopReportedMoreThanSixMinutesLateIsOnDutyAtOnce() {
        // 361000 ms is 6 min 1 s before now.
        ELDController.getInstance().processDriverMessage(message("vehicle_stopped", now - 361000));
        assertEquals("on_duty", LogsController.getInstance().getCurrentDutyStatus());
        // Both sides are in whole seconds, since (now - 361000) / 1000 is integer division. The
        // on-duty event starts at the stop's created time, not when the message was handled.
        assertEquals((now - 361000) / 1000, TimeUtil.getTimeInLong(LogsController.getInstance().getLastEvent().getStart_time()));
        // No activity was started, so no prompt screen opened.
        assertNull("no prompt", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void stillDrivingKeepsTheDriverDriving() throws InterruptedException {
        // The prompt is due and the on-duty event four seconds away; the driver answers at once.
        ELDController.getInstance().processDriverMessage(message("vehicle_stopped", now - 355000));
        ELDController.getInstance().stillDrivingPromptCallback(RuntimeEnvironment.getApplication(), true);
        // Six seconds outlasts the four seconds left before the on-duty event, so if that event
        // were still scheduled it would already have been recorded.
        Thread.sleep(6000);
        assertEquals("driving", LogsController.getInstance().getCurrentDutyStatus());
    }

    @Test
    public void noOnDutyEventWhenTheDriverWentOffDutyMeanwhile() {
        // Only the status held by AssestUtils changes. LogsController still reports driving, and
        // the check below expects that to stay unchanged.
        AssestUtils.getInstance().setCurrentDutyStatus(0);
        ELDController.getInstance().processDriverMessage(message("vehicle_stopped", now - 361000));
        assertEquals("driving", LogsController.getInstance().getCurrentDutyStatus());
    }
}
