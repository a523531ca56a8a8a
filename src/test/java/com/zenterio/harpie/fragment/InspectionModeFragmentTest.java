package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenterio.harpie.HosSession;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * For a roadside inspector the driver opens inspection mode: today's log with its header,
 * events, the driver's signature and the day's DVIR, then the day before with the left arrow and
 * back with the right one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InspectionModeFragmentTest {

    @Test
    public void inspectorSeesTheLogsDayByDay() throws Exception {
        HosSession s = HosSession.start();
        s.post("hos/dvir", HosSession.signedDvir());
        s.signIn("501", "pass501");
        assertTrue(s.waitFor(() -> SqliteController.getInstance().getUnsignedDVIRFromDB().isEmpty(), 30));
        s.tap("tab_logs").tapText("1  DVIR").tap("certifyButton").sign("signatureView").tap("saveSignatureButton");
        s.tap("tab_current");
        // The dashboard takes the signed log with its next refresh.
        assertTrue(s.waitFor(() -> LogsController.getInstance().getLogForToday().getDriver_signed_at() != null, 90));

        s.tap("inspection_done");
        assertTrue(s.texts().containsAll(Arrays.asList("Anna Berg", "Truck 12", "Northern Freight Lines",
                "120 Harbour Road, Buffalo, NY, 14201", "120 Harbour Road, Buffalo NY", "USA 70 hour / 8 day", "Login",
                "Rochester,NY", "98765", "Cab", "2)Any cab or sleeper door fails to close securely")));
        SignatureView signature = (SignatureView) s.run.view("signatureView4");
        assertEquals(View.VISIBLE, signature.getVisibility());
        assertNotNull(signature.mBitmap);
        assertEquals(View.GONE, s.run.view("rightArrow").getVisibility());
        String today = s.run.shown("dateLabel");

        s.tap("leftArrow");
        assertNotEquals(today, s.run.shown("dateLabel"));
        assertFalse(s.texts().contains("Rochester,NY"));
        // a day without reports shows no vehicle or trailer of the day shown before
        assertEquals("", s.run.shown("vehicle_name") + s.run.shown("trailer_name"));
        assertEquals(View.VISIBLE, s.run.view("rightArrow").getVisibility());
        s.tap("rightArrow");
        assertEquals(today, s.run.shown("dateLabel"));
        assertTrue(s.texts().contains("Rochester,NY"));
        s.stop();
    }
}
