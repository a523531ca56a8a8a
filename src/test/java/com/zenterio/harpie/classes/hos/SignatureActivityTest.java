/*
 * Drives the HOS app through HosRun as driver 501: it opens yesterday's log from the Logs tab,
 * signs it on SignatureActivity and goes back to the log screen. It then checks the local
 * database, the saved signature file and the payload the stub server received. Last, it fetches
 * the signature image back from the server with the app's auth token. The hos field is shared with
 * the @After method, which stops the run only if the test got far enough to create it.
 */
package com.zenterio.harpie.classes.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenterio.harpie.HosRun;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The driver certifies yesterday's log with his signature; the log is marked certified and
 * the certification, with the signature, reaches the server, which then gives the signature back.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void certifyingADaySendsItsSignature() throws Exception {
        hos = new HosRun();
        hos.login("501", "pass501");
        hos.run.tap("tab_logs");
        LocalDate yesterday = HosRun.today().minusDays(1);
        // The Logs list labels a day with its full English month name and its day number without
        // padding; Locale.US keeps the month name in English whatever the host's locale is.
        String day = DateTimeFormatter.ofPattern("MMMM d", Locale.US).format(yesterday);
        // Polls until the day's label is on screen, and fails once the limit of 20 given to until
        // runs out.
        assertTrue(hos.until(() -> hos.run.texts().contains(day), 20));
        hos.tapText(day);
        // Kept so that backTo can return to this same log screen after the signature flow.
        Activity main = hos.run.screen;

        hos.run.tap("certifyButton");
        assertTrue(hos.run.screen instanceof SignatureActivity);
        HosRun.draw(hos.run.view("signatureView"));
        hos.run.tap("saveSignatureButton");
        hos.backTo(main);

        // The log is looked up by the ISO form of yesterday (yyyy-MM-dd, from LocalDate.toString),
        // the same form used in the payload and the query below.
        Log log = SqliteController.getInstance().getLog(yesterday.toString());
        assertEquals(1, SqliteController.getInstance().getLogCertification(log.getId()));
        assertTrue(new File(log.getDriver_signature_url()).exists());
        assertTrue(hos.run.texts().contains("Driver Signature"));
        // The certification reaches the server in the background, so the test polls the received
        // requests for one that holds all four JSON fragments: driver 501, type 4, the certified
        // day and a signature field.
        assertTrue(hos.until(() -> hos.sent("\"person\":501", "\"type\":4", "\"certificationDate\":\"" + yesterday + "\"", "\"signature\":"), 30));
        // The dts value is the ISO day followed by Z, and the request sends the same auth token
        // the app itself holds.
        HttpURLConnection signature = (HttpURLConnection) new URL(hos.run.server.url() + "hos/log/sig?driver=501&dts=" + yesterday + "Z").openConnection();
        signature.setRequestProperty("Authorization", Utilities.getInstance().getAuthToken());
        assertEquals(200, signature.getResponseCode());
        assertEquals("image/png", signature.getContentType());
    }
}
