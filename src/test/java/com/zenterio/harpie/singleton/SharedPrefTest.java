/*
 * Checks how the acknowledgement counter increments and wraps around on the shared instance under
 * Robolectric. Each test seeds the counter with saveAcknowledgementNumber, advances it once with
 * getAcknowledgementNumber, and then inspects the stored value.
 */
package com.zenterio.harpie.singleton;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefTest {

    private SharedPref sharedPref;

    @Before
    public void setup() {
        sharedPref = SharedPref.getInstance();
        // Opens the preference file so the static handle is set before any test runs.
        sharedPref.getSharedPreference();
    }

    @Test
    public void isCounterValid() {
        int ackNumber = 100;
        sharedPref.saveAcknowledgementNumber(ackNumber);
        sharedPref.getAcknowledgementNumber();
        Assert.assertEquals(ackNumber + 1, sharedPref.getAcknowledgementSequenceNumber());
        Assert.assertTrue(sharedPref.isCounterWithinRange());
    }

    @Test
    public void isCounterInvalid() {
        int ackNumber = 2147483645;
        sharedPref.saveAcknowledgementNumber(ackNumber);
        // 2147483645 is the last in-range value, so advancing saves 2147483646, which is out of
        // range.
        sharedPref.getAcknowledgementNumber();
        Assert.assertFalse(sharedPref.isCounterWithinRange());
    }
    @Test
    public void isCounterReset() {
        int ackNumber = 2147483646;
        sharedPref.saveAcknowledgementNumber(ackNumber);
        // A stored 2147483646 is out of range, so advancing restarts the counter at 0.
        sharedPref.getAcknowledgementNumber();
        Assert.assertEquals(0L, sharedPref.getAcknowledgementSequenceNumber());
        Assert.assertTrue(sharedPref.isCounterWithinRange());
    }
}
