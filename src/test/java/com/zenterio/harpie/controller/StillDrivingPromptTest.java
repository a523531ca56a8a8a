package com.zenterio.harpie.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenterio.harpie.AppRun;
import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.classes.hos.DrivingDialogActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * From the program's start: driver 501 signs in and picks truck 11, and the ELD reports it
 * moving, then stopped. Five minutes after the stop the app asks "still driving?", and with no
 * answer it records on duty from the stop.
 */
@RunWith(RobolectricTestRunner.class)
public class StillDrivingPromptTest {

    @Test
    public void noAnswerToTheStillDrivingPromptRecordsOnDuty() throws Exception {
        HosRun hos = new HosRun().login("501", "pass501");
        AppRun run = hos.run;
        assertTrue(run.screen instanceof HOSMain);
        Assest driver = AssestUtils.getInstance().getMainDriver();
        VehicleUtils.getInstance().setAssetCurrentVehicleID(11);

        // The ELD's messages, handed on as HandleMessageClass does: moving at 65 seven minutes
        // ago, stopped 5 min 50 s ago, so the prompt is due.
        long now = System.currentTimeMillis();
        ELDController.getInstance().processDriverMessage(message("65", "vehicle_moving", now - 420000));
        assertEquals("driving", LogsController.getInstance().getCurrentDutyStatus());
        long stoppedAt = now - 350000;
        ELDController.getInstance().processDriverMessage(message("0", "vehicle_stopped", stoppedAt));

        for (int i = 0; i < 20 && !(run.screen instanceof DrivingDialogActivity); i++) {
            run.settle();
        }
        assertTrue(run.screen instanceof DrivingDialogActivity);
        assertTrue(run.texts().contains(run.app.getString(com.zenterio.harpie.R.string.do_you_want_to_continue_driving_or_update_your_duty_status)));

        // No answer: a minute after the prompt was due, the driver is on duty from the stop.
        assertTrue(run.waitFor(() -> "on_duty".equals(LogsController.getInstance().getCurrentDutyStatus())));
        Event onDuty = LogsController.getInstance().getLastEvent();
        assertEquals(stoppedAt / 1000, TimeUtil.getTimeInLong(onDuty.getStart_time()));
        assertEquals(Integer.valueOf(1), onDuty.getOrigin());
        assertEquals(3, AssestUtils.getInstance().getCurrentDutyStatus());
        assertNotNull(driver);
        hos.stop();
    }

    private static BlueLinkMessage message(String speed, String type, long created) {
        BlueLinkMessage message = new BlueLinkMessage();
        message.type = type;
        message.setCreatedTime(created);
        message.setSentTime(System.currentTimeMillis());
        message.setBl_en_speed(speed);
        message.setBl_en_rpm("1200");
        message.setBl_en_state("On");
        message.setBl_eng_hrs("1520.5");
        message.setVeh_odo(80211.0);
        return message;
    }
}
