package com.zenterio.harpie.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenterio.harpie.HosRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;

/**
 * The dashboard after sign-in shows the time left to drive, on shift, before a break and in
 * the cycle, worked out from the driver's events, on four pages with a page indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class HOSDashboardFragmentTest {

    private HosRun hos;

    @After
    public void stop() throws Exception {
        if (hos != null) {
            hos.stop();
        }
    }

    @Test
    public void timesLeftComeFromTheDriversEvents() throws Exception {
        hos = new HosRun();
        // On duty half an hour, then two hours of driving, then off duty: 2.5 h worked.
        Instant quarter = Instant.ofEpochSecond(Instant.now().getEpochSecond() / 900 * 900);
        hos.run.post("hos/dump", "[" + HosRun.event(501, quarter.minus(Duration.ofMinutes(180)), 1, 4, 2, 11, null) + ","
                + HosRun.event(501, quarter.minus(Duration.ofMinutes(150)), 1, 3, 1, 12, null) + ","
                + HosRun.event(501, quarter.minus(Duration.ofMinutes(30)), 1, 1, 2, 13, null) + "]");

        hos.login("501", "pass501");

        // 11 h of driving less the 2 h driven; 70 h in the cycle less the 2.5 h worked
        assertTrue(hos.until(() -> hos.run.texts().contains("9h 0m") && hos.run.texts().contains("67h 30m"), 40));
        ViewPager pages = (ViewPager) hos.run.view("viewPager");
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(View.VISIBLE, hos.run.view("pageIndicatorView").getVisibility());
        pages.setCurrentItem(3);
        hos.run.settle();
        assertEquals(3, pages.getCurrentItem());
        for (String page : new String[]{"Driving", "Shift", "Break", "Cycle"}) {
            assertTrue(page, hos.run.texts().contains(page));
        }
    }
}
