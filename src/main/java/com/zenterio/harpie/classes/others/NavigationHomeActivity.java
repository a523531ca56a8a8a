/*
 * Builds the home screen's navigation drawer from the configured track mode and per-feature flags,
 * after starting a permission check through Utilities and checking overlay access and the app
 * version. setupNavigationDrawer picks the static menuList, the entry to select and the
 * clock-status title. It then hands off to checkFlags, which drops disabled entries before
 * switchItemPosition fills the drawer and marks the selection. Location permission results either
 * show or dismiss a dialog from Utilities. A newer version found by ForceUpdateChecker raises a
 * dialog that can open the store URL.
 */
package com.zenterio.harpie.classes.others;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.newModel.MenuItems;
import com.zenterio.harpie.singleton.ForceUpdateChecker;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.util.List;

public class NavigationHomeActivity extends BaseActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * Drawer entry to mark selected and highlight once the drawer is built; it stays null when the
     * track mode matches no case, and then switchItemPosition skips selection.
     */
    Utilities.NavigationMenu topMenuItemTitle;
    /**
     * bTask, bVehicle and bPlaces are true when the matching feature flag is 0 and the entry was
     * removed; bClock has the opposite sense and is true when the clock-in flag is non-zero.
     */
    boolean bTask = false, bClock = false, bVehicle = false, bPlaces = false, bHos = false;
    /**
     * Static, so one list is shared by every instance and keeps its entries between launches;
     * removeMenuItem shrinks it in place, and a track mode with no case leaves whatever it last
     * held.
     */
    public static List<MenuItems> menuList;
    private boolean clockIn = false;
    /**
     * Per-instance guard for the one-time location request in onRequestPermissionsResult; a
     * recreated activity starts with it false again.
     */
    private boolean isPermissionChecked = false;
    /**
     * Matched in onActivityResult to recognise the return from the overlay settings page.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utilities.getInstance().checkPermission(this);
        // Opens the overlay settings page only on API 23 and up and only while the permission is
        // missing; onActivityResult keeps reopening it until it is granted.
        checkOverlayPermission();

        // Registers this activity as the listener, so onUpdateNeeded receives the store URL if the
        // checker finds a newer version.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

        setupNavigationDrawer();
        // An intent carrying "Task Updated" as true moves the highlight to the tasks entry; this
        // runs after setupNavigationDrawer, so it overrides the highlight chosen there.
        if (getIntent() != null && getIntent().getBooleanExtra("Task Updated", false)) {
            changeHighlightColor(Utilities.NavigationMenu.menu_tasks);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //Ask all 3 location permissions at once, only the first time
        if(!isPermissionChecked){
            // This fires on the first result of any request code; the result of this request (code
            // 200) arrives in a later callback, where the guard is already true, so it is not
            // asked again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 200);
            isPermissionChecked = true;
        }

        // Arrays with fewer than two entries, including the empty ones from a cancelled
        // request, are ignored.
        if (permissions.length < 2 || grantResults.length < 2) {
            return;
        }
        // This only reacts to the background location entry, wherever it sits. A denial shows the
        // permission dialog and a grant dismisses it.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if(permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED){
                Utilities.getInstance().showPermissionDialogue(NavigationHomeActivity.this);
            }else if(permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                Utilities.getInstance().dismissPermissionDialog();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the overlay settings page is handled; while drawing over other apps
        // is still not allowed the page is opened again, so the user keeps coming back to it until
        // they allow it.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkOverlayPermission();
            }
        }
    }

    private void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    private void setupNavigationDrawer() {
        // toLowerCase makes the match case-insensitive, so "Delivery" selects the first case; a
        // mode outside the three cases sets neither menuList nor the top entry.
        switch (SharedPref.getInstance().getConfigurationSettings().getTrackMode().toLowerCase()) {
            case "delivery":
                menuList = Utilities.NavigationMenu.getDispatchMenuItems();
                changeHighlightColor(Utilities.NavigationMenu.menu_tasks);
                topMenuItemTitle = Utilities.NavigationMenu.menu_tasks;

                hideBottomBar();
                // The saved "clockin" value is read only when the clock-in flag is non-zero; when
                // the flag is 0 or nothing was saved, the title falls back to the clock-out text
                // and red icon. Example: flag 1 and stored clockin true shows the clock-in text
                // with the green icon.
                bClock = SharedPref.getInstance().getConfigurationSettings().getFlag().getClockin() != 0;
                if (bClock) {
                    if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
                        boolean isClockedIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
                        if (isClockedIn) {
                            txt_menuTitle.setText(getResources().getString(R.string.action_clock_in));
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon_green_background, 0, 0, 0);
                        } else {
                            txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                        }
                    } else {
                        txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                    }
                } else {
                    txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                    txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                }
                topMenuItemTitle = Utilities.NavigationMenu.menu_tasks;
                break;
            case "clock":
                menuList = Utilities.NavigationMenu.getClockMenuItems();
                changeHighlightColor(Utilities.NavigationMenu.menu_clock);
                topMenuItemTitle = Utilities.NavigationMenu.menu_clock;

                hideBottomBar();
                bClock = SharedPref.getInstance().getConfigurationSettings().getFlag().getClockin() != 0;
                if (bClock) {
                    if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
                        boolean isClockedIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
                        if (isClockedIn) {
                            txt_menuTitle.setText(getResources().getString(R.string.action_clock_in));
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon_green_background, 0, 0, 0);
                        } else {
                            txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                        }
                    } else {
                        txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                    }
                } else {
                    txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                    txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                }
                topMenuItemTitle = Utilities.NavigationMenu.menu_clock;
                break;
            case "schedule":
                // Schedule mode selects the status entry and reads the saved clock state without
                // looking at the clock-in flag; checkFlags may still clear the title afterwards.
                menuList = Utilities.NavigationMenu.getScheduleMenuItems();
                topMenuItemTitle = Utilities.NavigationMenu.menu_status;
                changeHighlightColor(Utilities.NavigationMenu.menu_status);

                hideBottomBar();
                if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
                    boolean isClockedIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
                    if (isClockedIn) {
                        txt_menuTitle.setText(getResources().getString(R.string.action_clock_in));
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon_green_background, 0, 0, 0);
                    } else {
                        txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                    }
                } else {
                    txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                    txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
                }
                break;
        }

        // Runs for every mode, after menuList is chosen, because it removes entries from that
        // list.
        checkFlags();
    }

    /**
     * Each feature flag equal to 0 removes its drawer entry from menuList; all removals finish
     * before switchItemPosition hands the list to the drawer.
     */
    private void checkFlags() {
        bVehicle = SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() == 0;
        bTask = SharedPref.getInstance().getConfigurationSettings().getFlag().getTask() == 0;
        boolean hideClock = SharedPref.getInstance().getConfigurationSettings().getFlag().getClockin() == 0;

        bPlaces = SharedPref.getInstance().getConfigurationSettings().getFlag().getPlaces() == 0;

        if (bVehicle)
            removeMenuItem(Utilities.NavigationMenu.menu_vehicles);
        if (bTask)
            removeMenuItem(Utilities.NavigationMenu.menu_tasks);

        if (bPlaces)
            removeMenuItem(Utilities.NavigationMenu.menu_places);

        // Logs the clock menu entry as JSON at error level on every call.
        Log.e("menu item", Utilities.getInstance().getGson().toJson(Utilities.NavigationMenu.menu_clock));
        // A disabled clock also blanks the title text and icon, overriding whatever
        // setupNavigationDrawer wrote there, schedule mode included.
        if (hideClock) {
            removeMenuItem(Utilities.NavigationMenu.menu_clock);
            txt_menuTitle.setText("");
            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        switchItemPosition();
    }

    /**
     * Removes only the first entry whose key matches case-insensitively, so duplicates stay; no
     * match leaves the list unchanged.
     */
    private void removeMenuItem(Utilities.NavigationMenu menu) {
        for (MenuItems items : menuList) {
            if (items.getKey().equalsIgnoreCase(menu.getKey())) {
                menuList.remove(items);
                // Stopping right after remove means the for-each never steps on over the list it
                // just changed; for java.util lists such as ArrayList that step throws
                // ConcurrentModificationException.
                break;
            }
        }
    }

    private void switchItemPosition() {
        // The drawer is filled from the already filtered menuList before any entry is marked.
        addDrawerMenuItem(menuList);
        if (topMenuItemTitle != null) {
            // When checkClockOut returns true, the clock entry becomes the selection, replacing
            // the one chosen by track mode.
            if (Utilities.NavigationMenu.checkClockOut()) topMenuItemTitle = Utilities.NavigationMenu.menu_clock;
            // Marks every drawer row whose key matches the top entry case-insensitively; other
            // rows' selected state is not reset here, and if checkFlags removed the top entry, no
            // row is marked.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getKey().equalsIgnoreCase(topMenuItemTitle.getKey())) menuItems.get(i).setSelected(true);
            }
            navigationDrawerAdapter.notifyDataSetChanged();
            // This highlight comes after the one in setupNavigationDrawer, so it sets the final
            // highlight unless onCreate's "Task Updated" branch follows.
            changeHighlightColor(topMenuItemTitle);
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // The negative button has no listener, so it only closes the dialog and the current
        // version keeps running.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle("New version available")
                .setMessage("Please update app to the newest version")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        null).create();
        dialog.show();
    }

    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // FLAG_ACTIVITY_NEW_TASK opens the viewer in its own task, apart from this activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
