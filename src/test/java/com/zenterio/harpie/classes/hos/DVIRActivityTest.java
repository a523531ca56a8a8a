/*
 * Runs the DVIR screen end to end in a HosSession on Robolectric and then checks the result in
 * three places: the JSON the session's server received, the SQLite store and the
 * InspectionReportUtils queue. Two private helpers turn a posted defect into a comparable string
 * and test whether a Base64 signature decodes to PNG data. The session is signed in at the start
 * and stopped at the end of the test.
 */
package com.zenterio.harpie.classes.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.singleton.InspectionReportUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * From the dashboard a driver fills in an inspection report with tractor and trailer
 * defects, signs it as driver and as mechanic, and saves it: it is stored and posted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DVIRActivityTest {

    @Test
    public void driverFilesASignedReportWithDefects() throws Exception {
        // Signs in as driver 501; the later check on the posted "person" field relies on this id.
        HosSession s = HosSession.start().signIn("501", "pass501");
        s.pickVehicle("Truck 11").tap("createDvir");
        // The vehicle picked before tapping createDvir supplies the carrier name and tractor plate
        // the new report shows.
        assertTrue(s.screen() instanceof DVIRActivity);
        assertTrue(s.texts().containsAll(Arrays.asList("Northern Freight Lines", "TRK-1101")));

        // Saving before the odometer and the signature are given is refused.
        s.tap("saveTaskButton");
        // The first refusal puts an inline error on the odometer field and a toast about the
        // signature, and nothing reaches the server.
        assertEquals("Missing Odometer", String.valueOf(((EditText) s.run.view("odometer_dvir")).getError()));
        assertEquals("Missing Driver Signature", ShadowToast.getTextOfLatestToast());
        assertTrue(s.run.server.dvirs().isEmpty());

        // These fields come back in the post as trailer_nums, odometer and a location joined as
        // "city,state".
        s.type("plate_trailer_dvir", "TRL-77").type("odometer_dvir", "120500").type("city", "Buffalo").type("state", "NY");
        // The lists number their defects ("1)..."); the report shows the text after the number.
        s.tap("addDefectsButton").tapText("Air brake system").tick("5)Inoperative towing vehicle (tractor) protection system").tap("saveNavigation");
        s.tap("addTrailerDefectsButton").tapText("Cargo securement").tick("4)Load shifted or load may fall from the vehicle").tap("saveNavigation");
        assertTrue(s.texts().containsAll(Arrays.asList("Inoperative towing vehicle (tractor) protection system", "Load shifted or load may fall from the vehicle")));
        // Ticking this box is what makes the posted status "corrected".
        s.tap("checkBox_defect_corrected");
        s.tap("driver_signature_dvir").sign("signatureView").tap("saveSignatureButton");
        s.tap("mechanic_signature_dvir").sign("signatureView").tap("saveSignatureButton");
        s.tap("saveTaskButton");
        // Saving ends by returning to HOSMain; waitFor polls for that with a limit of 30.
        assertTrue(s.waitFor(() -> s.screen() instanceof HOSMain, 30));

        List<JsonObject> posted = s.run.server.dvirs();
        assertEquals(1, posted.size());
        JsonObject dvir = posted.get(0);
        assertEquals(501, dvir.get("person").getAsInt());
        assertEquals("TRK-1101", dvir.get("tractor_num").getAsString());
        // trailer_nums is a JSON array even for one trailer, so it is compared as its serialized
        // text.
        assertEquals("[\"TRL-77\"]", dvir.get("trailer_nums").toString());
        assertEquals(120500, dvir.get("odometer").getAsInt());
        assertEquals("corrected", dvir.get("status").getAsString());
        assertEquals("Buffalo,NY", dvir.get("location").getAsString());
        JsonArray defects = dvir.getAsJsonArray("defects");
        assertEquals(2, defects.size());
        // Defects keep tractor-then-trailer order; major holds the ticked item with its number
        // prefix, and minor stays an empty array.
        assertEquals("tractor Air brake system [\"5)Inoperative towing vehicle (tractor) protection system\"] []", defect(defects.get(0).getAsJsonObject()));
        assertEquals("trailer Cargo securement [\"4)Load shifted or load may fall from the vehicle\"] []", defect(defects.get(1).getAsJsonObject()));
        // Both signatures are posted as Base64 image data.
        assertTrue(isPng(dvir.get("driver_signature").getAsString()));
        assertTrue(isPng(dvir.get("mechanic_signature").getAsString()));

        // Stored under the id the server gave it, with its defects and the place the log view
        // shows; nothing left in the queue.
        InspectionReport stored = SqliteController.getInstance().getInspectionReportsWithId(dvir.get("id").getAsString());
        assertNotNull(stored);
        assertEquals(2, stored.getDefects().size());
        // City and state are stored apart, unlike the joined location that is posted.
        assertEquals("Buffalo NY", stored.getCity() + " " + stored.getState());
        // An empty queue shows the report was posted and not left for a later retry.
        assertTrue(InspectionReportUtils.getInstance().readData().isEmpty());
        s.stop();
    }

    /**
     * Joins area, category and the raw JSON text of major and minor, so arrays appear with
     * brackets and quotes, and a missing field would show as "null".
     */
    private static String defect(JsonObject defect) {
        return defect.get("area").getAsString() + " " + defect.get("category").getAsString() + " " + defect.get("major") + " " + defect.get("minor");
    }

    /**
     * Decodes with Base64.DEFAULT and checks that bytes 1 to 3 are the letters of the PNG file
     * signature; the length test keeps short input from index errors.
     */
    private static boolean isPng(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }
}
