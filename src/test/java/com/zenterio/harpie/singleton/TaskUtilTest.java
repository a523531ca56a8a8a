package com.zenterio.harpie.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.Utilities.TaskStatus;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

/**
 * The status rules the task screens rest on: which statuses can still change, what a status change
 * stamps on the stored task, and how a server ETA is read and the app's own time written.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskUtilTest {

    @Before
    public void freshStore() throws ReflectiveOperationException {
        // The store is opened anew for this process's application, as after a start.
        java.lang.reflect.Field instance = SqliteController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The framework's clock shows today, as a phone's does.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void onlyCompletedAndCancelledTasksAreClosed() {
        for (TaskStatus status : TaskStatus.values()) {
            boolean closed = status == TaskStatus.completed || status == TaskStatus.cancelled;
            assertEquals(status.name(), !closed, TaskUtil.getInstance().isValidTask(status.name()));
        }
    }

    @Test
    public void statusChangesStampArrivalAndCompletion() {
        store(1, "queued");

        change(1, "arrived");
        Task task = SqliteController.getInstance().getTask("1");
        assertEquals("arrived", task.getStatus());
        String arrived = task.getArrived();
        assertFalse(TextUtils.isEmpty(arrived));

        // Other statuses keep the arrival; going on route again clears it.
        change(1, "waiting");
        assertEquals(arrived, SqliteController.getInstance().getTask("1").getArrived());
        change(1, "onRoute");
        assertEquals("", SqliteController.getInstance().getTask("1").getArrived());

        change(1, "completed");
        task = SqliteController.getInstance().getTask("1");
        assertEquals("completed", task.getStatus());
        assertFalse(TextUtils.isEmpty(task.getCompleted()));
        // A task completed today stays in the day's tasks.
        assertEquals(1, SqliteController.getInstance().getAllTasks().size());
    }

    @Test
    public void serverEtaIsReadAsUtc() throws ParseException {
        assertEquals(1797433200000L, TaskUtil.ISO8601.toCalendar("2026-12-16T15:00:00.000Z").getTimeInMillis());
        assertTrue(TaskUtil.ISO8601.toCalendar("2026-12-16T15:00:00.000Z").before(TaskUtil.ISO8601.toCalendar("2026-12-16T18:30:00.000Z")));
        try {
            TaskUtil.ISO8601.toCalendar("2026-12-16");
            fail("a date without a time is no ETA");
        } catch (ParseException expected) {
        }
        // the app's own time has the offset's colon after its hours
        assertTrue(TaskUtil.ISO8601.now().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:\\d\\d"));
    }

    private static void store(long id, String status) {
        Task task = new Task();
        task.setId(id);
        task.setName("Task " + id);
        task.setStatus(status);
        task.setLatlng(new Latlng());
        SqliteController.getInstance().upsertTask(task, id);
    }

    private static void change(long id, String status) {
        Task task = new Task();
        task.setId(id);
        task.setStatus(status);
        TaskUtil.getInstance().onTaskStatusChange(task);
    }
}
