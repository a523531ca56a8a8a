package com.zenterio.harpie.singleton;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the day view puts a task: at the height of its time range, and beside the tasks it
 * overlaps, directly or through others.
 */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

    @Test
    public void overlappingTasksShareTheWidthAndOthersTakeItAll() {
        DayView day = new DayView(RuntimeEnvironment.getApplication(), null);
        List<View> events = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            events.add(new View(RuntimeEnvironment.getApplication()));
        }
        // 9:00-10:00 and 9:30-10:30 overlap; 10:15-11:00 overlaps the second and takes the column
        // the first has left; 12:00-12:30 overlaps nothing.
        day.setEventViews(events, Arrays.asList(new DayView.EventTimeRange(540, 600), new DayView.EventTimeRange(570, 630),
                new DayView.EventTimeRange(615, 660), new DayView.EventTimeRange(720, 750)));
        day.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        day.layout(0, 0, 800, day.getMeasuredHeight());

        // Events start right of the (here empty) hour label column.
        int left = events.get(3).getLeft();
        int middle = left + (800 - left) / 2;
        assertEquals(800, events.get(3).getRight());
        assertEquals(left, events.get(0).getLeft());
        assertEquals(middle, events.get(0).getRight());
        assertEquals(middle, events.get(1).getLeft());
        assertEquals(800, events.get(1).getRight());
        assertEquals(left, events.get(2).getLeft());
        assertEquals(middle, events.get(2).getRight());

        int hour = events.get(0).getHeight();
        assertEquals(9 * hour, events.get(0).getTop());
        assertEquals(hour / 2, events.get(3).getHeight());
        assertEquals(24 * hour, day.getMeasuredHeight());
    }
}
