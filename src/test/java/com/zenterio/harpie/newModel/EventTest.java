package com.zenterio.harpie.newModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The duty statuses of an event, by index as the duty buttons carry them and by name as the logs
 * show them, and whether it came through the ELD: what the HOS analysers and screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @Test
    public void statusesGoBothWaysBetweenIndexAndName() {
        String[] statuses = {"off_duty", "sleeper", "driving", "on_duty", "waiting", "personal_conveyance", "yard_move"};
        for (int index = 0; index < statuses.length; index++) {
            assertEquals(statuses[index], Event.get_status(index));
            assertEquals(index, Event.get_status_index(statuses[index]));
        }
        assertNull(Event.get_status(7));
        assertNull(Event.get_status(-1));
        // No status, or one the app does not know, reads as off duty.
        assertEquals(0, Event.get_status_index(null));
        assertEquals(0, Event.get_status_index(""));
        assertEquals(0, Event.get_status_index("resting"));
    }

    @Test
    public void personalConveyanceShowsAsOffDutyAndYardMoveAsOnDuty() {
        Context context = RuntimeEnvironment.getApplication();
        Event event = new Event();
        event.setType_parameter("personal_conveyance");
        assertEquals("Off Duty", Event.get_status_name(context, event));
        event.setType_parameter("yard_move");
        assertEquals("On Duty", Event.get_status_name(context, event));
        event.setType_parameter("sleeper");
        assertEquals("Sleeper Berth", Event.get_status_name(context, event));
        event.setType_parameter("resting");
        assertEquals("resting", Event.get_status_name(context, event));
    }

    @Test
    public void onlyEventsWithAnEldEventIdCameThroughTheEld() {
        Event event = new Event();
        assertFalse(event.eld_enabled());
        event.setEldEventId("");
        assertFalse(event.eld_enabled());
        event.setEldEventId("6f1c2a9e-0b7d-4c55-9a43-1d2e3f405162");
        assertTrue(event.eld_enabled());
    }
}
