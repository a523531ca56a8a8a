/*
 * Checks sign-in at HOSLogin with a HosRun: the server is seeded with a driver's events, a signed
 * DVIR and a signed certification of yesterday's log, then the driver logs in, and each download
 * is polled for with a time limit. The hos field is shared with the @After method, which stops the
 * run only if the test got as far as creating it.
 */
package com.zenterio.harpie.classes.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;

/**
 * A driver signs in at HOSLogin against the fleet's server, which holds what an earlier
 * session left there: his events, a DVIR with his signature and his signature of yesterday's log.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSLoginTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void driverSignsInAndHisRecordsComeDown() throws Exception {
        hos = new HosRun();
        assertTrue(hos.run.texts().contains("No Driver"));
        LocalDate yesterday = HosRun.today().minusDays(1);
        // Two events for driver 501 on yesterday's log at 8:00 and 9:00; only the first carries
        // the note the test looks for later.
        hos.run.post("hos/dump", "[" + HosRun.event(501, HosRun.at(yesterday, 8, 0), 1, 4, 2, 7, "Pre-trip inspection") + ","
                + HosRun.event(501, HosRun.at(yesterday, 9, 0), 1, 1, 2, 8, null) + "]");
        hos.run.post("hos/dvir", "{\"id\":7001,\"person\":501,\"company\":103,\"carrier\":55,\"vehicle\":11,\"time\":\""
                + HosRun.dts(HosRun.at(yesterday, 7, 50)) + "\",\"inspectedOn\":\"" + HosRun.dts(HosRun.at(yesterday, 7, 50))
                + "\",\"address\":{\"city\":\"Buffalo\",\"province\":\"NY\"},\"defects\":[],\"driver_signature\":\"" + HosRun.signaturePng() + "\"}");
        // This signed certification of yesterday is what should give yesterday's log its signature
        // file below.
        hos.sendLine("{\"person\":501,\"type\":4,\"code\":1,\"certificationDate\":\"" + yesterday + "\",\"signature\":\"" + HosRun.signaturePng() + "\"}");

        hos.login("501", "pass501");

        assertTrue(hos.run.texts().contains("Anna B"));
        Assest driver = SqliteController.getInstance().getAssetForParticularId(501);
        assertEquals("main", driver.getUser_Status());
        boolean preTrip = false;
        for (Event event : SqliteController.getInstance().getEvents(driver)) {
            // The |= keeps the flag set once any event matches, so the order of stored events does
            // not matter.
            preTrip |= "on_duty".equals(event.getType_parameter()) && "Pre-trip inspection".equals(event.getNotes());
        }
        assertTrue("the server's events are stored", preTrip);
        // Checks after sign-in are polled with until, with limits of 30 and 10, rather than
        // asserted at once.
        assertTrue("the ELD login event is sent", hos.until(() -> hos.sent("\"person\":501", "\"type\":5,\"code\":1"), 30));
        assertTrue("the DVIR's signature is fetched", hos.until(() -> {
            InspectionReport dvir = SqliteController.getInstance().getInspectionReportsWithId("7001");
            return dvir != null && !TextUtils.isEmpty(dvir.getDriverSignatureFilename());
        }, 10));
        assertTrue("yesterday's signature is fetched", hos.until(() -> {
            Log log = SqliteController.getInstance().getLog(yesterday.toString());
            // The file has to exist on disk as well; a recorded path alone does not pass.
            return log != null && !TextUtils.isEmpty(log.getDriver_signature_url()) && new File(log.getDriver_signature_url()).exists();
        }, 10));
    }
}
