package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * A report another device posted shows in the driver's log with its defects, and with the
 * signatures the app fetched from the server because it had none of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogViewDVIRTest {

    @Test
    public void reportFromTheServerShowsWithDefectsAndSignatures() throws Exception {
        HosSession s = HosSession.start();
        s.post("hos/dvir", HosSession.signedDvir());
        s.signIn("501", "pass501");
        // The report came without signatures of this device's own: they are fetched from the server.
        assertTrue(s.waitFor(() -> SqliteController.getInstance().getUnsignedDVIRFromDB().isEmpty(), 30));

        s.tap("tab_logs").tapText("1  DVIR");
        String card = s.texts().stream().filter(text -> text.matches(".*[AP]M DVIR")).findFirst().get();
        s.tapText(card);
        assertTrue(s.texts().containsAll(Arrays.asList("View DVIR", "Anna Berg", "TRK-1202", "98765", "1  Defects", "Cab",
                "Any cab or sleeper door fails to close securely", "Occupant compartment door fails to open",
                "Defects need not be corrected for safe operation")));
        for (String pad : Arrays.asList("driverSignatureView", "mechanicSignatureView")) {
            SignatureView signature = (SignatureView) s.run.view(pad);
            assertEquals(View.VISIBLE, signature.getVisibility());
            assertNotNull(signature.mBitmap);
        }
        s.stop();
    }
}
