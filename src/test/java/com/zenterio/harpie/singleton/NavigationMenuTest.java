/*
 * Checks the drawer entries that Utilities.NavigationMenu builds for each track mode. fleet()
 * first writes a fleetSettings JSON string into SharedPref that sets the mode and the vehicles,
 * places, task and clockin flags. entries() turns each returned list into keys with disabled items
 * marked, so one assertEquals checks both order and locking. The clock-mode test then saves
 * clockin as true and expects the same entries, all unlocked.
 */
package com.zenterio.harpie.singleton;

import static org.junit.Assert.assertEquals;

import com.zenterio.harpie.newModel.MenuItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer's entries by track mode and fleet flags (Utilities.NavigationMenu), and which ones a
 * clocked-out driver may open.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuTest {

    /**
     * Each call overwrites the whole fleetSettings value, so flags from an earlier call in the
     * same test never carry over; hos and eld are always written as 0.
     */
    private static void fleet(String trackMode, int vehicles, int places, int tasks, int clockin) {
        SharedPref.getInstance().saveValueToSharedPreference("fleetSettings", "{\"trackMode\":\"" + trackMode + "\",\"flags\":{\"task\":" + tasks
                + ",\"vehicles\":" + vehicles + ",\"places\":" + places + ",\"hos\":0,\"eld\":0,\"clockin\":" + clockin + "}}");
    }

    /** The entries' keys; a locked one ends in " (locked)". */
    private static List<String> entries(List<MenuItems> menu) {
        List<String> keys = new ArrayList<>();
        for (MenuItems item : menu) {
            // The marker keeps position and locking in one string, so a list comparison fails on a
            // change to either.
            keys.add(item.isEnable() ? item.getKey() : item.getKey() + " (locked)");
        }
        return keys;
    }

    @Test
    public void deliveryAndScheduleListPlacesByItsFlagAndAlwaysSettings() {
        // In delivery mode menu_tasks is listed with the task flag at 2 and at 0, while vehicles
        // and places appear only when their flags are 1.
        fleet("delivery", 0, 0, 2, 0);
        assertEquals(Arrays.asList("menu_tasks", "menu_status", "menu_clock", "menu_settings", "menu_support"),
                entries(Utilities.NavigationMenu.getDispatchMenuItems()));
        fleet("delivery", 1, 1, 0, 0);
        assertEquals(Arrays.asList("menu_tasks", "menu_status", "menu_clock", "menu_vehicles", "menu_places", "menu_settings", "menu_support"),
                entries(Utilities.NavigationMenu.getDispatchMenuItems()));
        fleet("schedule", 0, 1, 0, 0);
        assertEquals(Arrays.asList("menu_status", "menu_clock", "menu_tasks", "menu_places", "menu_settings", "menu_support"),
                entries(Utilities.NavigationMenu.getScheduleMenuItems()));
    }

    @Test
    public void clockModeListsFlaggedEntriesLockedUntilTheDriverClocksIn() {
        fleet("clock", 1, 0, 1, 1);
        assertEquals(Arrays.asList("menu_clock", "menu_status (locked)", "menu_tasks (locked)", "menu_settings", "menu_support", "menu_vehicles (locked)"),
                entries(Utilities.NavigationMenu.getClockMenuItems()));

        SharedPref.getInstance().saveValueToSharedPreference("clockin", true);
        assertEquals(Arrays.asList("menu_clock", "menu_status", "menu_tasks", "menu_settings", "menu_support", "menu_vehicles"),
                entries(Utilities.NavigationMenu.getClockMenuItems()));
    }
}
