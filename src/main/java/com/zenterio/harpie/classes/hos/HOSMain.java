/*
 * Runs the main hours-of-service screen: a bottom bar swaps four fragments (dashboard, recap,
 * logs, profile) inside nav_container, and a toolbar popup switches the main driver, adds a
 * co-driver or signs every driver out. On resume, resumeProcess starts a once-per-second polling
 * thread and populateDatabaseAsync; both end in updateData, which reloads the shared logs and
 * events from LogsController and pushes them to the fragments found by tag. refreshUI then
 * rebuilds the logs-tab rows and the recap, and restarts polling if it has stopped. hasFocus and
 * threadID decide when a polling loop must exit. The activity also binds the location service,
 * requests overlay and background-location permissions, and stores log signature images returned
 * from the server.
 */
package com.zenterio.harpie.classes.hos;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.roughike.bottombar.OnTabSelectListener;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.DriverSpinnerAdapter;
import com.zenterio.harpie.adapter.HOSLogsAdapter;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.fragment.CoDriverLoginfragment;
import com.zenterio.harpie.fragment.DutyStatusChangeFragment;
import com.zenterio.harpie.fragment.HOSDashboardFragment;
import com.zenterio.harpie.fragment.HOSLogsFragment;
import com.zenterio.harpie.fragment.HOSProfileFragment;
import com.zenterio.harpie.fragment.HOSStatusFragment;
import com.zenterio.harpie.fragment.PermissionDialogFragment;
import com.zenterio.harpie.interfaces.HOSDashboardView;
import com.zenterio.harpie.interfaces.LogSignatureView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.newModel.VehicleSelection;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.oldModel.Recap;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.services.FT312UARTService;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.services.USBService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class HOSMain extends BaseActivity implements View.OnClickListener, HOSDashboardView, LogSignatureView {

    /**
     * Used only by the debug line in populateAsyncDatabase.
     */
    private static final String TAG = "FleetHOSMainActivity";
    /**
     * Sent with the overlay settings intent in checkPermission and matched again in
     * onActivityResult. It is public, static and not final, so other code can change it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    public FT312UARTService ft312UARTService;
    public ELDService deviceService;
    public Assest asset;
    /**
     * The current polling thread from startUpdateThread. onPause sets it to null, so the next
     * startUpdateThread call is not blocked by the isAlive check even while the old loop is still
     * in its last one-second sleep.
     */
    public Thread updateThread;
    /**
     * True from onResume until onPause. The update loop exits and refreshRecapAndQSS returns early
     * whenever it is false.
     */
    public boolean hasFocus;
    public LocationService locationService;
    private ServiceConnection locationServiceConnection;
    /**
     * Filled during sign-out from the last accurate location, so city and state can go with each
     * driver's closing events.
     */
    private DriverLocation cacheLocation;
    protected TextInputEditText mOdometerTextView;
    protected TextInputEditText mEngineHourTextView;
    protected TextInputEditText mLocationAddressTextView;
    protected TextInputEditText mLocationStateTextView;
    public int statusIndex;
    public int coStatusIndex;
    public int coDriverCount;
    /**
     * Only the most recent dialog built by showProgress, so hideProgress can only reach that one.
     */
    private ProgressDialog loading;
    public NetworkCall networkCall;
    /**
     * Identity of the only update loop allowed to keep running. Each startUpdateThread call that
     * passes the alive check overwrites it, and an older loop that is still running sees the
     * mismatch and ends.
     */
    private String threadID;
    /**
     * Replaced as a whole by updateData with the list LogsController returns. refreshUI reads it
     * by index in that order, and fragments created on tab selection get the reference current at
     * that moment.
     */
    private ArrayList<com.zenterio.harpie.newModel.Log> logs = new ArrayList<>();
    private ArrayList<Event> events = new ArrayList<>();
    /**
     * Rows for the logs tab. refreshUI clears and refills this same list object on the main
     * thread, and HOSLogsFragment.newInstance gets the same object.
     */
    public ArrayList<HOSLogsAdapter.ListItemHolder> listItems = new ArrayList<>();
    /**
     * When true, the next polling pass does not call generateLogs. Every pass that reaches an
     * update resets it to false.
     */
    private boolean skipUpdateThreadGenerateLogs = false;
    /**
     * Set by resumeProcess and cleared after each polling pass that performs an update.
     */
    private boolean getLogData = false;
    public USBService usbService;
    /**
     * The latest result of updateRecap. It stays null until the first recap is generated, so the
     * recap tab can be opened with a null value.
     */
    public Recap recap = null;
    private boolean tabletAndLandscape = false;
    /**
     * These three flags are scratch values for each row in refreshUI. After the loop they hold the
     * last processed log's values, which the "last 14 days" header row then reuses.
     */
    boolean logSignatureErrorExist = false;
    boolean violationExist = false;
    boolean deferHourExist = false;
    /**
     * Lets onRequestPermissionsResult issue its own location request only once per activity
     * instance. Without it, every result callback would trigger a new request and the requests
     * would never stop.
     */
    private boolean isPermissionChecked = false;
    /**
     * Limits the first-login signature fetch in updateData to one run per activity instance, even
     * though updateData runs many times.
     */
    private boolean isCalled = false;
    /**
     * Kept as a field so onDestroy can remove the self-reposting runnable of
     * startDailyScheduleTimer.
     */
    private Handler dailyScheduleHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        addDrawerMenuItem(Utilities.NavigationMenu.getHOSMenuItems());
        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.driver_circular_icon, 0, 0, 0);
        txt_menuTitle.setOnClickListener(this);
        Utilities.getInstance().hideProgress();

        txt_menuTitle.setOnClickListener(this);
        Utilities.getInstance().getDefferedHoursFromJson();
        // All setup down to the tab listener sits in one try. An exception here, such as a null
        // main driver at getCurrent_vehicle_id, skips the remaining steps, including the service
        // binding and the tab listener, but the drawer listener below is still attached.
        try {
            Utilities.getInstance().checkPermission(this);
            // May open the system overlay settings screen. The user's return is handled in
            // onActivityResult, which asks again while the permission is still missing.
            checkPermission();
            asset = AssestUtils.getInstance().getMainDriver();
            VehicleUtils.getInstance().setCurrentVehicle(asset.getCurrent_vehicle_id());
            // locationService stays null until the binding completes and becomes null again on
            // disconnect. fetchAddressButtonHandler and requestLocation check for null before
            // using it.
            locationServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
                    locationService = binder.getService();
                }

                public void onServiceDisconnected(ComponentName className) {
                    locationService = null;
                }
            };

            // Requests the driver list over the network. The toolbar title and icon change later,
            // when the list arrives through setDriverListToSpinner.
            setupDriverSpinner();
            startDailyScheduleTimer();


            Intent intent = new Intent(HOSMain.this, LocationService.class);

            // Binding gives direct access to the service object through LocalBinder. The explicit
            // start below keeps the service running on its own, apart from this binding, which
            // onDestroy releases.
            bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);

            // The service is started only when it is not running yet. From Android O on, a service
            // started while the app may be in the background has to be started with
            // startForegroundService.
            if (!Utilities.isServiceRunning(this, LocationService.class)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e("heree", "11");
                    startForegroundService(intent);
                }
                else {
                    Log.e("heree", "12");

                    startService(intent);
                }
            }

            // The dashboard tab at position 0 is the default, and its background is set to pressed
            // to match.
            bottomBar.setDefaultTab(R.id.tab_current);
            bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.tab_pressed_background);

            // When the "Task Updated" extra is true, only the tasks menu item is highlighted. No
            // tab listener is installed in that case, so tapping a tab does not swap fragments,
            // and the "HOS" extra is not read.
            if (getIntent() != null &&
                    getIntent().getBooleanExtra("Task Updated", false)) {
                changeHighlightColor(Utilities.NavigationMenu.menu_tasks);
            } else {
                // Each branch marks exactly one of the four positions as pressed (0 current, 1
                // recap, 2 logs, 3 profile) and replaces nav_container. The tags "logs", "status",
                // "dashboard" and "profile" are the keys that updateData, refreshUI, updateRecap
                // and other methods use with findFragmentByTag, so they must stay the same.
                bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                    @Override
                    public void onTabSelected(int tabId) {
                        hidePopup();
                        if (tabId == R.id.tab_logs) {

                            Log.e("current tab", String.valueOf(bottomBar.getCurrentTab()));
                            Log.e("current tab", String.valueOf(bottomBar.getCurrentTab().getBarColorWhenSelected()));
                            bottomBar.getTabAtPosition(3).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(1).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(2).setBackgroundResource(R.drawable.tab_pressed_background);
                            // Hands over the shared listItems object. Later rebuilds reach this
                            // fragment through its "logs" tag, but only when there are exactly 16
                            // rows.
                            HOSLogsFragment fragment = HOSLogsFragment.newInstance(listItems);
                            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment, "logs").addToBackStack(null).commitAllowingStateLoss();
                        } else if (tabId == R.id.tab_recap) {
                            bottomBar.getTabAtPosition(3).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(1).setBackgroundResource(R.drawable.tab_pressed_background);
                            bottomBar.getTabAtPosition(2).setBackgroundResource(R.drawable.tab_unpressed_background);

                            // recap is still null here if updateRecap has not produced one yet.
                            // The fragment receives later recaps through updateUI.
                            HOSStatusFragment fragment = HOSStatusFragment.newInstance(recap, logs);
                            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment, "status").addToBackStack(null).commitAllowingStateLoss();
                        } else if (tabId == R.id.tab_current) {
                            bottomBar.getTabAtPosition(3).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.tab_pressed_background);
                            bottomBar.getTabAtPosition(1).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(2).setBackgroundResource(R.drawable.tab_unpressed_background);
                            HOSDashboardFragment fragment = HOSDashboardFragment.newInstance(logs, events);
                            // Unlike the other three tabs, this transaction is not added to the
                            // back stack, so popping the stack never removes the dashboard itself.
                            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment, "dashboard").commitAllowingStateLoss();
                        } else if (tabId == R.id.tab_profile) {
                            bottomBar.getTabAtPosition(3).setBackgroundResource(R.drawable.tab_pressed_background);
                            bottomBar.getTabAtPosition(0).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(1).setBackgroundResource(R.drawable.tab_unpressed_background);
                            bottomBar.getTabAtPosition(2).setBackgroundResource(R.drawable.tab_unpressed_background);
                            HOSProfileFragment fragment = HOSProfileFragment.newInstance();
                            getSupportFragmentManager().beginTransaction().replace(R.id.nav_container, fragment, "profile").addToBackStack(null).commitAllowingStateLoss();
                        }
                    }
                });

                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("HOS")) {
                    // The "HOS" extra is passed unchanged to the inherited changeColor.
                    changeColor(getIntent().getExtras().getString("HOS"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every drawer callback closes the toolbar popups and restores the toolbar buttons, so no
        // popup stays drawn over the sliding drawer.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                hidePopup();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hidePopup();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                hidePopup();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                hidePopup();
            }
        });

    }

    private void getMissingLogSignaturesFromServer() {

        // request the signature from the server for every unsigned log, today included
        List<com.zenterio.harpie.newModel.Log> ExistingLogs = SqliteController.getInstance().getUnsignedLogsFromDBIncludedToday();

        if(ExistingLogs.size() > 0)
        {
            for (com.zenterio.harpie.newModel.Log log : ExistingLogs) {
                new NetworkCall((LogSignatureView) HOSMain.this).getLogSignatureFromServer(log.getDate(), AssestUtils.getInstance().getCurrentMainDriver().getId());
            }
        }

    }

    /**
     * A non-null vehicleButtonColor or driverButtonColor means that button is currently
     * highlighted. Setting them back to null after restoring the resting look lets the next
     * toolbar tap open its popup again instead of closing it.
     */
    private void hidePopup() {
        if(driverPopupWindow != null)
        {
            driverPopupWindow.dismiss();
        }

        if(vehiclePopupWindow != null)
        {
            vehiclePopupWindow.dismiss();
        }

        if(vehicleButtonColor != null){ vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
            vehicleMenuOption.setBackgroundResource(R.color.transparent);
            vehicleButtonColor = null;
        }
        if(driverButtonColor != null){
            // The no-driver icon is chosen when the names list is empty, or when its only entry is
            // "No driver". Any other list gets the normal driver icon.
            if(driversNames.size() == 0 || (driversNames.size() == 1 && "No driver".equals(driversNames.get(0)))){
                txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null,null,null);
            }else{
                txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);

            }
            txt_menuTitle.setBackgroundResource(R.color.transparent);
            txt_menuTitle.setTextColor(Color.WHITE);
            driverButtonColor = null;
        }
    }
    public void setupDriverSpinner() {
       // Passes the landscape flag to the request. The list comes back through
       // setDriverListToSpinner, which is where the toolbar title gets its driver name.
       new NetworkCall((HOSDashboardView) this).LoadDriversList(this.tabletAndLandscape);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tapping the toolbar title toggles the driver popup.
        if (v.getId() == R.id.toolbarTitle) {
            setupDriverSpinnerPopUp();
        }
    }

    /**
     * Sends the same request as setupDriverSpinner, so other screens can refresh the toolbar after
     * the driver set changes.
     */
    public void updateDriverList() {
        new NetworkCall((HOSDashboardView) this).LoadDriversList(this.tabletAndLandscape);
    }

    /**
     * Works as a toggle. The vehicle highlight is always cleared first. If the driver title is
     * highlighted, this call closes the popup and restores the title; otherwise it builds a new
     * popup, highlights the title and opens it.
     */
    public void setupDriverSpinnerPopUp() {
        if(driverPopupWindow != null)
        {
            driverPopupWindow.dismiss();
        }

        if(vehiclePopupWindow != null)
        {
            vehiclePopupWindow.dismiss();
        }

        if(vehicleButtonColor != null){ vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
            vehicleMenuOption.setBackgroundResource(R.color.transparent);
            vehicleButtonColor = null;
        }
        if(driverButtonColor != null){
            if(driversNames.size() == 0 || (driversNames.size() == 1 && "No driver".equals(driversNames.get(0)))){
                txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null,null,null);
            }else{
                txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);

            }
            txt_menuTitle.setBackgroundResource(R.color.transparent);
            txt_menuTitle.setTextColor(Color.WHITE);
            driverButtonColor = null;
        }
        else
        {
            // The popup is rebuilt every time it opens, so its driver list is read fresh from the
            // database.
            driverPopupWindow = driverPopDisplay();

                txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon_blue_border), null,null,null);
                txt_menuTitle.setPadding(30, 20, 30, 20);
                txt_menuTitle.setBackgroundResource(R.color.white);

            // The theme color is read at a fixed index and the TypedArray is recycled at once,
            // since TypedArrays must be recycled after use.
            TypedArray typedArray = getTheme().obtainStyledAttributes(R.attr.topDark, R.styleable.themes);

            txt_menuTitle.setTextColor(typedArray.getColor(32, 0));
            typedArray.recycle();


            // Anchored below navigationToolbar, full width, as configured in driverPopDisplay.
            driverPopupWindow.showAsDropDown(navigationToolbar);

            // The background saved here is the "open" marker that this method, hidePopup and the
            // list's click handler check.
            driverButtonColor = txt_menuTitle.getBackground();

        }
    }

    private PopupWindow driverPopDisplay() {

        // Builds the popup content: two action rows plus a list of signed-in drivers, with the
        // first entry marked "main" left out. The popup stays unconfigured when there is no main
        // driver.
        final PopupWindow popUpWindow = new PopupWindow(HOSMain.this);

        LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.driver_popup_window_layout, null);

        driverSpinner = popUpView.findViewById(R.id.driverList);


         final ConstraintLayout addDriverView = (ConstraintLayout)popUpView.findViewById(R.id.add_driver_View);

        TextView addDriverTitle = (TextView)popUpView.findViewById(R.id.item_title);
        TextView addCoDriverTitle = (TextView)popUpView.findViewById(R.id.item_title2);

        ImageView addDriverIcon = (ImageView) popUpView.findViewById(R.id.item_icon);
        ImageView addCoDriverIcon = (ImageView) popUpView.findViewById(R.id.item_icon2);


        // Both action icons get the theme drawable at a fixed index, and both titles get the same
        // theme color used for the highlighted toolbar title.
        TypedArray typedArray = getTheme().obtainStyledAttributes(R.attr.circle_background, R.styleable.themes);
        addDriverIcon.setBackground(typedArray.getDrawable(2));
        addCoDriverIcon.setBackground(typedArray.getDrawable(2));
        typedArray.recycle();


        typedArray = getTheme().obtainStyledAttributes(R.attr.topDark, R.styleable.themes);

        addDriverTitle.setTextColor(typedArray.getColor(32, 0));
        addCoDriverTitle.setTextColor(typedArray.getColor(32, 0));
        typedArray.recycle();

        addDriverTitle.setText(getResources().getString(R.string.sign_out_all_driver));
        addCoDriverTitle.setText(getResources().getString(R.string.add_co_driver));



         ConstraintLayout signOutView = (ConstraintLayout)popUpView.findViewById(R.id.sign_out_View);


        // Either action closes the popup and restores the toolbar title directly.
        // driverButtonColor is not cleared here, so the next title tap goes through the restore
        // branch of setupDriverSpinnerPopUp first.
        addDriverView.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addNewDriver();
                        driverPopupWindow.dismiss();

                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);
                        txt_menuTitle.setBackgroundResource(R.color.transparent);
                        txt_menuTitle.setTextColor(Color.WHITE);

                    }
                }
        );


        signOutView.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signOutAllDriver();
                        driverPopupWindow.dismiss();

                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);
                        txt_menuTitle.setBackgroundResource(R.color.transparent);
                        txt_menuTitle.setTextColor(Color.WHITE);

                    }
                }
        );


        // Reloads the main driver from the singleton, so both the popup and the asset field follow
        // any switch made elsewhere.
        asset = AssestUtils.getInstance().getMainDriver();
        if (asset == null) {
            // without a main driver the popup is returned unconfigured
            return popUpWindow;
        }

        mainDriverName = asset.getName();

        // Worked example: first name "Ana" and last name "Lopez" give "Ana L". An empty last name
        // gives "Ana " with a trailing space. If either part is null, the first name is used alone
        // when present, and otherwise asset.getName().
        if (asset.getFirstName() == null || asset.getLast_name() == null) {
            if (asset.getFirstName() != null) {
                mainDriverName = asset.getFirstName();
            }


        } else {
            mainDriverName = asset.getFirstName() + " " + (asset.getLast_name().isEmpty() ? "" : asset.getLast_name().subSequence(0, 1));
        }

        driverslist.clear();

        // driverslist is the inherited list that setDriverListToSpinner also assigns. Here it is
        // cleared and refilled from the signed-in drivers in the database.
        driverslist.addAll(SqliteController.getInstance().getAllSignInDrivers());


        // The loop breaks right after remove. Continuing a for-each over a list that was just
        // changed would throw ConcurrentModificationException. Only the first entry whose status
        // is "main" is dropped.
        for (Assest _driv : driverslist) {

            if (_driv.getUser_Status().equalsIgnoreCase("main")) {
                driverslist.remove(_driv);
                break;
            }

        }


        final DriverSpinnerAdapter driverSpinnerAdapter = new DriverSpinnerAdapter(getApplicationContext(), 0, driverslist);


        // Remembered so that a refused or cancelled switch can put the selection back.
        currentDriverSpinnerPos = driverSpinnerAdapter.getPosition(asset);
        driverSpinner.setAdapter(driverSpinnerAdapter);
        driverSpinner.setSelection(currentDriverSpinnerPos);


        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                Event currentDutyStatus = LogsController.getInstance().getLastEvent();

                // Picking the row of the current main driver skips both dialogs, so the tap only
                // closes the popup.
                int driverid = driverslist.get(position).getId();

                final Assest _selectedAsset = driverslist.get(position);
                if (driverid != AssestUtils.getInstance().getMainDriverID()) {

                    // While the last event is driving, switching is refused. Both dialog exits
                    // restore the previous selection.
                    if (currentDutyStatus != null && currentDutyStatus.getType_parameter() != null &&
                            TextUtils.equals(currentDutyStatus.getType_parameter(), Event.DRIVING)) {

                        // The Material alert theme is only available from Lollipop on, so older
                        // versions use the default builder.
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(HOSMain.this, android.R.style.Theme_Material_Dialog_Alert);
                        } else {
                            builder = new AlertDialog.Builder(HOSMain.this);
                        }
                        builder.setTitle(getString(R.string.warning))
                                .setMessage(getString(R.string.switching_profile_driving))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        driverSpinner.setSelection(currentDriverSpinnerPos);

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        driverSpinner.setSelection(currentDriverSpinnerPos);

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }else {

                        // Nothing changes until the user confirms in this dialog, which then
                        // performs the actual swap.
                        displayDriverSelectionDialog(_selectedAsset, driverid, position);
                    }
                }
                String selectedItem = driversNames.get(position);

                // In every path the selection goes back to the main driver's row, because a
                // confirmed switch only happens later inside the dialog.
                driverSpinner.setSelection(driverSpinnerAdapter.getPosition(asset));

                if (driverPopupWindow != null) {
                    driverPopupWindow.dismiss();
                }

                // Same title restore as in hidePopup, so the next title tap opens a fresh popup.
                if (driverButtonColor != null){

                    if(driversNames.size() == 0 || (driversNames.size() == 1 && "No driver".equals(driversNames.get(0)))){
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null,null,null);
                    }else{
                        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);
                    }

                    txt_menuTitle.setBackgroundResource(R.color.transparent);
                    txt_menuTitle.setTextColor(Color.WHITE);

                    driverButtonColor = null;

                }
            }
        };
        driverSpinner.setOnItemClickListener(onItemClickListener);



        /***** Initialize PopupWindow  *****/
        popUpWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Not focusable and not closed by outside touches, so it stays until the title toggle,
        // hidePopup, an action, a list click or onDestroy closes it.
        popUpWindow.setFocusable(false);
        popUpWindow.setOutsideTouchable(false);
        popUpWindow.update();

        popUpWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popUpWindow.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popUpWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popUpWindow.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Disables the shadow
            popUpWindow.setElevation(0.0f);
        }

        popUpWindow.setContentView(popUpView);

        return popUpWindow;
    }

    public void addNewDriver() {

        // Opens the co-driver login form in nav_container and adds it to the back stack. The
        // current main driver goes along under the "listener" key.
        CoDriverLoginfragment fragmentCoDriverLogin = new CoDriverLoginfragment();
        Bundle args = new Bundle();

        args.putSerializable("listener", this.asset);
        fragmentCoDriverLogin.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.nav_container, fragmentCoDriverLogin);
        transaction.addToBackStack(null);
        transaction.commit();


    }

    public void signOutAllDriver() {

        // The confirm step signs out every signed-in driver and returns to HOSLogin. The
        // unsigned-log warning is hidden when the current main driver's log is already certified.
        final AlertDialog allSignOutAlertDialog = new AlertDialog.Builder(HOSMain.this, R.style.AlertDialogTheme).create();
        View view = getLayoutInflater().inflate(R.layout.profile_signout_dialog, null);

        if ((SharedPref.getInstance().isLogCertified(asset))) {
            TextView signLogWarning = view.findViewById(R.id.sign_log_warning);
            signLogWarning.setVisibility(View.GONE);
        }


        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        Button confirmButton = (Button) view.findViewById(R.id.confirm_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSignOutAlertDialog.dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The per-driver database writes, server sends and service calls run on a separate
                // thread. Only the dialog is dismissed right away on the main thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        List<Assest> driverslist = SqliteController.getInstance().getAllSignInDrivers();
                        // Each signed-in driver gets an optional event that closes the current
                        // status, then a second event that is always written, and finally the
                        // status "off". Location and vehicle readings are taken again for every
                        // driver.
                        for (Assest asset_ds : driverslist) {
                            String[] LatLng = LocationUtils.getCurrentLatLng();
                            String latitude = LatLng[0];
                            String longitude = LatLng[1];
                            // Index 0 of the saved vehicle data is used as the odometer (0 when
                            // missing) and index 1 as engine hours (null when missing). The list
                            // must have at least two entries.
                            List<Double> VehicleDiaginfo = VehicleUtils.getInstance().getSavedVehicleData();

                            Double Odometer = 0d;
                            Double defaultEngineHour = null;
                            if (VehicleDiaginfo.get(0) != null) {
                                Odometer = VehicleDiaginfo.get(0);
                            }
                            if (VehicleDiaginfo.get(1) != null) {
                                defaultEngineHour = VehicleDiaginfo.get(1);
                            }
                            cacheLocation = LocationUtils.getInstance().getLastAccurateLocation();
                            String city = null;
                            String state = null;
                            if (cacheLocation != null) {
                                city = (cacheLocation.city);
                                state = (cacheLocation.state);
                            }

                            long time = System.currentTimeMillis();
                            Event lastEvent = SqliteController.getInstance().getLastEvent(asset_ds);
                            // The first event is written only when the driver has a last event,
                            // that event is not "off_duty", and the current vehicle id is not 0.
                            if (lastEvent != null && lastEvent.getType_parameter() != null && !TextUtils.equals(lastEvent.getType_parameter(), "off_duty") && VehicleUtils.getInstance().currentVehicle != 0) {

                                ELDEvent _lastEvent = ELDController.getInstance().createELDEvent(time, 11, asset_ds);
                                Event event = new Event();
                                event.setStart_time(_lastEvent.time);
                                // Fills type_parameter from the numeric type: type 1 uses
                                // get_type, type 3 uses get_special_type and type 2 becomes
                                // "driving". Any other type leaves it null.
                                if (_lastEvent.type == 1) {
                                    event.setType_parameter(Utilities.get_type(_lastEvent.code));
                                } else if (_lastEvent.type == 3) {
                                    event.setType_parameter(Utilities.get_special_type(_lastEvent.code));
                                } else if (_lastEvent.type == 2) {
                                    event.setType_parameter("driving");
                                }
                                event.setType(_lastEvent.type);
                                event.setCode(_lastEvent.code);
                                event.setStatus(_lastEvent.status);
                                event.setOrigin(_lastEvent.origin);
                                event.setOdometer(_lastEvent.total_kilometers);
                                event.setEngineHours(_lastEvent.total_engine_hours);
                                event.setDiagnosticCode(_lastEvent.diagnostic_code);
                                event.setDiagnosticStatus(_lastEvent.data_diagnostic_status);
                                event.setMalfunctionCode(_lastEvent.malfunction_code);
                                event.setMalfunctionStatus(_lastEvent.malfunction_status);
                                event.setCoDriver(_lastEvent.isCoDriver);
                                event.setLatitude(_lastEvent.latitude);
                                event.setLongitude(_lastEvent.longitude);
                                event.setShiftCycle(_lastEvent.cycle);
                                event.setLocation(_lastEvent.event_location(asset_ds.isMetric_units()));
                                // This call overrides the origin copied earlier, so the stored
                                // origin is always 1 for this event. The second event below gets 2
                                // the same way.
                                event.setOrigin(1);
                                // The same sequence number and start time also go to
                                // sendDataToServer below, so the local row and the sent record
                                // carry matching values.
                                event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                                event.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());
                                SqliteController.getInstance().upsertEvent(event, asset_ds);
                                AssestUtils.getInstance().setCurrentDutyStatus(0);


                                ELDController.getInstance().sendDataToServer(asset_ds, city, state,
                                        latitude, longitude, defaultEngineHour, Odometer, 1, 1, 2, 1, null, null, null, null, null, TextUtils.equals(asset_ds.getUser_Status(), "co"), null, false,
                                        null, event.getStart_time(), event.getSeqNo(), null, null);
                            }


                            // The time is read again, so the second event gets its own timestamp,
                            // no earlier than the first.
                            time = System.currentTimeMillis();
                            ELDEvent _lastEvent = ELDController.getInstance().createELDEvent(time, 52, asset_ds);
                            Event event = new Event();
                            event.setStart_time(_lastEvent.time);
                            if (_lastEvent.type == 1) {
                                event.setType_parameter(Utilities.get_type(_lastEvent.code));
                            } else if (_lastEvent.type == 3) {
                                event.setType_parameter(Utilities.get_special_type(_lastEvent.code));
                            } else if (_lastEvent.type == 2) {
                                event.setType_parameter("driving");
                            }
                            event.setType(_lastEvent.type);
                            event.setCode(_lastEvent.code);
                            event.setStatus(_lastEvent.status);
                            event.setOrigin(_lastEvent.origin);
                            event.setOdometer(_lastEvent.total_kilometers);
                            event.setEngineHours(_lastEvent.total_engine_hours);
                            event.setDiagnosticCode(_lastEvent.diagnostic_code);
                            event.setDiagnosticStatus(_lastEvent.data_diagnostic_status);
                            event.setMalfunctionCode(_lastEvent.malfunction_code);
                            event.setMalfunctionStatus(_lastEvent.malfunction_status);
                            event.setCoDriver(_lastEvent.isCoDriver);
                            event.setLatitude(_lastEvent.latitude);
                            event.setLongitude(_lastEvent.longitude);
                            event.setShiftCycle(_lastEvent.cycle);
                            event.setLocation(_lastEvent.event_location(asset_ds.isMetric_units()));
                            event.setOrigin(2);
                            event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                            // A vehicle is set only when a selected vehicle id exists. Otherwise
                            // the event keeps whatever default Event has.
                            if (VehicleUtils.getInstance().getQvsSelectedVehicleID() != null) {
                                event.setVehicle(VehicleUtils.getInstance().getQvsSelectedVehicleID());
                            }
                            SqliteController.getInstance().upsertEvent(event, asset_ds);
                            ELDController.getInstance().sendDataToServer(asset_ds, city, state,
                                    latitude, longitude
                                    , defaultEngineHour, Odometer, 5, 2, 2, 1
                                    , null, null, null, null, null, TextUtils.equals(asset_ds.getUser_Status(), "co"), null
                                    , false, null, event.getStart_time(), event.getSeqNo(), null, null);
                            // The "off" status is kept only in memory until upsertAssets writes
                            // the whole list after the loop.
                            asset_ds.setUser_Status("off");


                            // A cycle ending in "_p" loses those two characters, so "abc_p"
                            // becomes "abc". Today's log from LogsController is updated to the
                            // trimmed value as well.
                            if (asset_ds.getCycle().endsWith("_p")) {
                                asset_ds.setCycle(asset_ds.getCycle().substring(0, asset_ds.getCycle().length() - 2));

                                com.zenterio.harpie.newModel.Log log = LogsController.getInstance().getLogForToday();
                                log.setCycle(asset_ds.getCycle());
                                SqliteController.getInstance().upsertLog(log, asset_ds);
                            }

                        }
                        // With every driver signed out, the main-driver singleton is cleared and
                        // its id set to -1.
                        AssestUtils.getInstance().setCurrentMainDriver(null);
                        AssestUtils.getInstance().setMainDriverID(-1);


                        SqliteController.getInstance().upsertAssets(driverslist);


                        // Device connections are dropped only if the base class attached those
                        // services, through onServiceAttached and onUSBServiceAttached.
                        if (deviceService != null) {

                            deviceService.cancelConnect();

                        }
                        if (usbService != null) {
                            usbService.stopConnection();
                        }


                        // Records a vehicle selection with no vehicle and driving off, stores it
                        // through upsertTCPEvent and starts the TCP background service, with the
                        // same O split as for the location service.
                        VehicleSelection vehicleStateEvent = new VehicleSelection();
                        vehicleStateEvent.setVehicle_id(null);
                        vehicleStateEvent.setDriving(false);
                        SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", false);
                        VehicleUtils.getInstance().setAssetCurrentVehicleID(null);

                        SqliteController.getInstance().upsertTCPEvent(vehicleStateEvent, 0, 4);
                        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
                            Utilities.getContext().startForegroundService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                        else
                            Utilities.getContext().startService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                        SharedPref.getInstance().saveValueToSharedPreference(FleetConstants.VEHICLE_SELECTED,HOSMain.this.getString(R.string.no_vehicle));

                        // Goes to HOSLogin with no transition animation, and this activity is
                        // finished.
                        Intent intent = new Intent(HOSMain.this, HOSLogin.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

                thread.start();

                allSignOutAlertDialog.dismiss();
            }
        });

        allSignOutAlertDialog.setView(view);
        allSignOutAlertDialog.show();

    }

    /**
     * The checks run at once (delay 0) and then every 600000 ms, because the runnable posts itself
     * again. The data pruning below runs only once, synchronously, during onCreate.
     */
    private void startDailyScheduleTimer() {

        dailyScheduleHandler = new Handler();
        final Handler handler = dailyScheduleHandler;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                LocationUtils.getInstance().checkNetWorkTime();
                LocationUtils.getInstance().checkLocationMalfunction(asset);
                LocationUtils.getInstance().checkStorageAvailability(asset);

                handler.postDelayed(this, 600000); // every 10 minutes
            }
        }, 0);

        // delete data older than 20 days
        long twentyDaysInSeconds = 1728000;
        // Works in seconds. The cutoff is now minus 1728000, which is 20 × 86400, and is converted
        // to a time string for deleteOldData.
        long now = System.currentTimeMillis() / 1000L;
        long cutoff = now - twentyDaysInSeconds;

        String cutoffStr = TimeUtil.convertSecondsToTime(cutoff);
        final int deleteCount = SqliteController.getInstance().deleteOldData(cutoffStr);
        // A debug log is sent only when rows were deleted. It runs on the AsyncTask executor, so
        // no network work happens on the main thread.
        if (deleteCount > 0) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                      String body = Utilities.getInstance().getGson().toJson(new LogData("deleted events count: "+deleteCount,LogsDataHandler.LogType.DEBUG.getValue(),TimeUtil.createServerFormattedCurrentTime(1,true)));
                        RequestBody logRequestBody = RequestBody.create(MediaType.parse("text/plain"), body);
                        LogsDataHandler.getInstance().postLogs(body);
                }
            });

        }


    }


    public void fetchAddressButtonHandler() {
        // Does nothing while the location service is not bound yet. In that case no progress
        // dialog is shown either.
        if (locationService != null) {
            showProgress("Loading Position");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestLocation();
                }
            }).start();
        }
    }

    /**
     * Reverse-geocodes the driver's position and hands it to the form in nav_container. The
     * callback may arrive on any thread, so its work is moved to the UI thread.
     */
    public void requestLocation() {

        if (locationService != null) {
            locationService.reverseGeocodeDriverLocation(new LocationService.LocationReverseGeocodeCallback() {
                @Override
                public void locationUpdated(final DriverLocation location, StreetAddress streetAddress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the activity is finishing, the result is dropped and the
                            // progress dialog is not dismissed.
                            if (isFinishing()) {
                                return;
                            }

                            if (location != null) {
                                // Requires the fragment in nav_container to be a
                                // DutyStatusChangeFragment; any other fragment makes the cast
                                // throw.
                                DutyStatusChangeFragment fragment = ((DutyStatusChangeFragment) getSupportFragmentManager().findFragmentById(R.id.nav_container));
                                fragment.setLocation(location);
                                // The progress dialog from fetchAddressButtonHandler is closed
                                // whether a location came back or not.
                                hideProgress();
                            } else {
                                hideProgress();
                            }
                        }
                    });
                }
            });
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the overlay settings without granting the permission sends the user
        // straight back, so this repeats until the permission is granted.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                checkPermission();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only applies on Android Q and later, where background location has to be asked for
        // separately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isPermissionChecked) {
                isPermissionChecked = true;
                // The first result seen asks for fine, coarse and background location together
                // with request code 200. Later results do not repeat this request.
                ActivityCompat.requestPermissions(HOSMain.this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }, 200);
            }

            // Only the background location entry counts, wherever it sits in the request.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permissions[i].equals("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    // -1 and 0 are the platform values PERMISSION_DENIED and PERMISSION_GRANTED. A
                    // denial shows the explanation dialog, and a grant closes the dialog kept by
                    // Utilities.
                    if (grantResults[i] == -1) {
                        showPermissionDialogue(this);
                    } else if (grantResults[i] == 0) {
                        Utilities.getInstance().dismissPermissionDialog();
                    }
                }
            }



        }
    }

    /**
     * The activity passed in is only checked for finishing. The dialog is shown through this
     * activity's fragment manager and added to the back stack, so Back removes it.
     */
    public void showPermissionDialogue(Activity activity) {
        if (!activity.isFinishing()) {
            PermissionDialogFragment permissionDialog = new PermissionDialogFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            permissionDialog.show(transaction, "permissionAlert");
        }
    }

    public void checkPermission() {
        // canDrawOverlays exists only from Android M on, so older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            Timber.i("onPause");
            // Clearing hasFocus ends the running update loop at its next check. Clearing
            // updateThread lets onResume start a new loop at once.
            hasFocus = false;
            updateThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {

        try {
            // Exceptions from the superclass are only printed.
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {

        try {
            super.onResume();

            // The screen is kept on only while ELD is enabled and a vehicle is selected. Otherwise
            // the flag is cleared.
            if (LogsController.getInstance().eldEnabled() && VehicleUtils.getInstance().getQvsSelectedVehicleID() != null) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }


            hasFocus = true;
            // Runs after hasFocus is set, because the update loop started there exits at once
            // while hasFocus is false.
            resumeProcess();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending periodic-check runnable so it does not keep reposting itself after
        // destroy.
        if (dailyScheduleHandler != null) {
            dailyScheduleHandler.removeCallbacksAndMessages(null);
        }
        try {
            // unbindService throws IllegalArgumentException for a connection that was never bound,
            // for example when onCreate failed early. The try keeps that from crashing onDestroy.
            unbindService(this.locationServiceConnection);
            if (driverPopupWindow != null && driverPopupWindow.isShowing()) {
                driverPopupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getSelectedIndex(RadioGroup rGroup) {
        // Returns the position of the checked button among the group's children. When no button is
        // checked, the id is -1, no view is found and the result is -1.
        int index = rGroup.getCheckedRadioButtonId();
        View radioButton = rGroup.findViewById(index);
        int radioId = rGroup.indexOfChild(radioButton);

        return radioId;
    }


    public void resumeProcess() {
        getLogData = true;
        // A random UUID makes the thread id unique, so an older loop still running sees a
        // different threadID and stops. All three force flags are set so the first pass reloads
        // everything.
        startUpdateThread("on_resume_" + UUID.randomUUID().toString(), true, true, true);
        Log.e("populate data Async","from Hos Main");
        // Runs alongside the loop. Both end in updateData, which is synchronized.
        populateDatabaseAsync();
    }

    /**
     * Synchronized on the activity, the same lock as updateData. The force flags only apply to the
     * loop's first successful update, after which they are cleared.
     */
    private synchronized void startUpdateThread(String id, final boolean forceLogs, final boolean forceEvents, final boolean forceViolations) {
        // At most one loop runs at a time. A call made while one is alive is ignored, together
        // with its id and flags.
        if (updateThread != null && updateThread.isAlive()) {
            return;
        }
        threadID = id;
        updateThread = new Thread(new Runnable() {
            boolean forceUpdateEvents = forceEvents;
            boolean forceUpdateLogs = forceLogs;
            boolean forceUpdateViolations = forceViolations;
            long nextTime = 0;
            boolean firstRun = true;

            @Override
            public void run() {
                // The loop ends when the activity is destroyed, when onPause clears hasFocus, or
                // when a newer thread has taken threadID.
                while(!isDestroyed() && hasFocus && TextUtils.equals(id, threadID)) {
                    HOSDashboardFragment fragment = (HOSDashboardFragment) (getSupportFragmentManager().findFragmentByTag("dashboard"));
                    if (fragment != null) {
                        // The dashboard's QSS is refreshed on every one-second tick, apart from
                        // the 30-second data updates.
                        fragment.refreshQSS();
                    }

                    if (System.currentTimeMillis() >= nextTime) {

                        long now = System.currentTimeMillis();
                        // The first update waits for the next 30-second boundary plus 2 s. If that
                        // boundary is less than 10 s away, it waits one more period. Example: now
                        // % 30000 = 25000 gives offset 5000 and delay 37000; now % 30000 = 5000
                        // gives offset 25000 and delay 27000. After that the delay is a flat
                        // 30000.
                        long offset = 30000 - (now % 30000L);
                        long delay;
                        if (firstRun) {
                            delay = 2000 + offset + ((offset < 10000L) ? 30000 : 0);
                        } else {
                            delay = 30000;
                        }
                        nextTime = System.currentTimeMillis() + delay;

                        // With no data yet, the pass does nothing. firstRun and the force flags
                        // stay as they are, so the next try after the computed delay still uses
                        // the first-run timing.
                        if (logs == null || events == null || logs.size() == 0 || events.size() == 0 ||
                                AssestUtils.getInstance().getMainDriver() == null) {
                            // nothing to update yet
                        } else {
                            if (!skipUpdateThreadGenerateLogs) {
                                // When generateLogs reports new logs, the logs are reloaded in
                                // this pass.
                                if (LogsController.getInstance().generateLogs(true)) {
                                    forceUpdateLogs = true;
                                }
                            }
                            HOSAvailabilityTimes availabilityTimes = LogsController.getInstance().getAvailabilityTimes();
                            long now2 = System.currentTimeMillis() / 1000L;
                            // Violations are also reloaded when there are no availability times,
                            // or when the next check time, in seconds, has been reached.
                            if (availabilityTimes == null || now2 >= availabilityTimes.next_hos_availability_check_at) {
                                forceUpdateViolations = true;
                            }
                            // The update runs on its own thread, so the loop keeps ticking, and
                            // this pass does not wait for updateData or refreshUI.
                            updateDataAsync(id + " update_thread", forceUpdateLogs, forceUpdateEvents, forceUpdateViolations);
                            skipUpdateThreadGenerateLogs = false;
                            getLogData = false;
                            firstRun = false;
                            forceUpdateLogs = false;
                            forceUpdateEvents = false;
                            forceUpdateViolations = false;
                        }
                    }

                    try {
                        // Sleeps one second between ticks. An interrupt is only printed and the
                        // loop goes on.
                        Thread.currentThread().sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        updateThread.start();
    }

    /**
     * The confirm button makes the chosen driver the main driver, makes the old one a co-driver
     * and reloads all data for the new driver. Cancel only restores the list selection.
     */
    private void displayDriverSelectionDialog(final Assest _selectedAsset, final int driverid, final int position) {

        final AlertDialog allSignOutAlertDialog = new AlertDialog.Builder(HOSMain.this).create();
        View view = getLayoutInflater().inflate(R.layout.driver_selection_dialog, null);

        TextView textView = (TextView) view.findViewById(R.id.switch_driver_confirm);
        textView.setText(getResources().getString(R.string.switch_driver_confirm) + " " + _selectedAsset.getFirstName() + " ?");
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button_switch );
        Button confirmButton = (Button) view.findViewById(R.id.confirm_button_switch);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driverSpinner.setSelection(currentDriverSpinnerPos);
                allSignOutAlertDialog.dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_menuTitle.setText(_selectedAsset.getFirstName() + " " + (TextUtils.isEmpty(_selectedAsset.getLast_name()) ? "" : _selectedAsset.getLast_name().subSequence(0, 1)));
                // The two statuses are swapped and each is written to the database on its own.
                asset.setUser_Status("co");
                _selectedAsset.setUser_Status("main");

                List<Assest> driversToUpdate = new ArrayList<>();


                SqliteController.getInstance().updateUserStatus(asset.getId(), asset.getUser_Status());

                SqliteController.getInstance().updateUserStatus(_selectedAsset.getId(), _selectedAsset.getUser_Status());
                driversToUpdate.add(asset);
                driversToUpdate.add(_selectedAsset);

                Gson gson = new Gson();
                // The singleton, this activity's asset and the static BaseActivity.asset are all
                // updated, so code that reads any of them sees the new main driver.
                AssestUtils.getInstance().setMainDriverID(driverid);
                AssestUtils.getInstance().setCurrentMainDriver(_selectedAsset);
                asset = _selectedAsset;
                BaseActivity.asset = _selectedAsset;
                currentDriverSpinnerPos = position;

                allSignOutAlertDialog.dismiss();

                Log.e("populate data Async","from Hos dashboard");
                // Reloads logs, events and violations for the new main driver and refreshes the
                // profile tab.
                populateAsyncDatabase();

            }
        });

        allSignOutAlertDialog.setView(view);
        allSignOutAlertDialog.show();
    }

    @Override
    public void populateAsyncDatabase() {
        // The superclass part runs first. Then this activity reloads its own data and forces a
        // full update.
        super.populateAsyncDatabase();
        Log.d(TAG, "Called from ChildActivity");
        populateDatabaseAsync();
        // This update thread and the one started by populateDatabaseAsync run in no fixed order.
        // They only take turns inside the synchronized updateData.
        updateDataAsync("switching profile", true, true, true);
        HOSProfileFragment fragment = (HOSProfileFragment) (getSupportFragmentManager().findFragmentByTag("profile"));
        if (fragment != null) {
            fragment.initProfileUI();
            fragment.updateMainDriverDetails();
        }

    }

    // reloads logs and events; when logs exist but events are missing, seeds an off-duty event at the start of the last log
    public void populateDatabaseAsync() {
         // The asset is read before the worker starts, because updateData passes it to
         // LogsController.
         asset = AssestUtils.getInstance().getCurrentMainDriver();
         // The branches differ only in the logged text, which shows whether the caller is on the
         // UI thread.
         if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            Log.e("thread","ui thread");
            Log.e("populate database async", Thread.currentThread().getName());
        }else{
            Log.e("thread","other thread");
             Log.e("populate database async", Thread.currentThread().getName());

        }

            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    Log.e("HosMain","populateDatabaseAsync");
                    // Loads logs and events but not violations; violations are loaded later by one
                    // of the updateDataAsync calls.
                    updateData("populate_database_async", true, true, false);
                    if(LogsController.getInstance().generateLogs( true)) {
                        Log.e("HosMain","generateLogs");
                        // The new logs come with the off-duty event generateLogs puts before the
                        // oldest of them, so the events are read again too.
                        updateData("populate_database_async_generate_logs", true, true, false);
                    }
                    // The prune date is saved even when no logs exist and the method returns right
                    // after.
                    SharedPref.getInstance().saveValueToSharedPreference("last_get_log_data_prune_date", DateUtil.getDate());
                    if (logs.size() == 0) {
                        return;
                    }
                    Integer defaultCode =1;
                    if (events.size() != 0) {
                        // No event is added when the first event already has a type_parameter or
                        // there are at least 20 events; only violations are refreshed. Example: 3
                        // events whose first has a null type_parameter still get the off-duty
                        // event.
                        if (events.get(0).getType_parameter() != null || events.size() >= 20) {
                            updateDataAsync("populate_db_migrate_v2", false, false, true);
                            return;
                        }
                    }

                    com.zenterio.harpie.newModel.Log lastLog = logs.get(logs.size() - 1);
                    Event event = new Event();
                    event.setStart_time(lastLog.getUtc_start_time());
                    event.setType_parameter("off_duty");
                    event.setCode(defaultCode);
                    event.setType(1);
                    event.setOrigin(defaultCode);
                    // Written with code 1, type 1 and origin 1. Only events are reloaded
                    // afterwards.
                    SqliteController.getInstance().upsertEvent(event, asset);

                    updateDataAsync("populate_db_generate_initial_event", false, true, false);
                }
            }).start();

    }

    public void updateDataAsync(final String reason, final boolean updateLogs, final boolean updateEvents, final boolean updateViolations) {
        // Each call gets its own thread that runs updateData and then refreshUI, so refreshUI
        // always sees the lists that updateData just stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("HosMain","update_data_async");
                updateData("update_data_async " + reason, updateLogs, updateEvents, updateViolations);
                refreshUI(reason + " update_data_async");
            }
        }).start();
    }

    /**
     * Synchronized, so only one reload at a time replaces logs and events. It also shares the lock
     * with startUpdateThread.
     */
    private synchronized void updateData(String reason, boolean updateLogs, boolean updateEvents, boolean updateViolations) {
        LogsController.getInstance().updateData(reason,asset, updateLogs, updateEvents, updateViolations);

        // New list objects come back from LogsController, so fragments holding the old ones get
        // the new lists through their updateData below.
        logs = LogsController.getInstance().getLogs(false);
        events = LogsController.getInstance().getEvents(false, asset);


        // Only fragments currently found by tag are updated. A fragment created later gets the
        // current lists from newInstance.
        HOSDashboardFragment fragment = (HOSDashboardFragment)(getSupportFragmentManager().findFragmentByTag("dashboard"));
        if (fragment != null) {
            fragment.updateData(logs, events);
        }

        HOSStatusFragment status_fragment = (HOSStatusFragment)(getSupportFragmentManager().findFragmentByTag("status"));
        if (status_fragment != null) {
            status_fragment.updateData(logs);
        }

        // on the first login, fetch missing log signatures from the server once
        if (logs.size() > 0 && getIntent() != null && getIntent().getBooleanExtra("FirstloggedIn",false) &&
                !isCalled) {
            getMissingSignaturesFromServer();
            isCalled = true;
        }


    }

    private void getMissingSignaturesFromServer() {

        // request the signature from the server for every unsigned log, today included
        List<com.zenterio.harpie.newModel.Log> ExistingLogs = SqliteController.getInstance().getUnsignedLogsFromDBIncludedToday();

        // One network request per unsigned log, today included. Each request passes this activity
        // as the LogSignatureView along with the current main driver's id.
        if(ExistingLogs.size() > 0)
        {
            for (com.zenterio.harpie.newModel.Log log : ExistingLogs) {
                new NetworkCall((LogSignatureView) HOSMain.this).getLogSignatureFromServer(log.getDate(), AssestUtils.getInstance().getCurrentMainDriver().getId());
            }
        }

    }

    public void refreshUI(final String reason) {
        try {
            // The loop reads log indexes 0 to 14 without bounds checks, so fewer than 15 logs
            // means no rebuild at all.
            if (asset == null || logs == null || logs.size() < 15) {
                return;
            }

            // The rebuild runs on the main thread, database queries included, so it does not
            // overlap with other main-thread changes to listItems.
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listItems.clear();
                    int num_days_to_display = 15;
                    int offset = 0;
                    for(int i = 0 ; i < num_days_to_display; ++i){
                        // offset grows together with i, so row i shows log i.
                        com.zenterio.harpie.newModel.Log log = logs.get(offset);
                        String day = DateUtil.displayDayOfWeek(log.getDate(),false);
                        String date = DateUtil.displayFullMonthAndDay(log.getDate());
                        String which_hours = "";
                        // The day's events with computed durations, plus the event in effect at
                        // the log's end time, which counts as the last entry.
                        List<Event> locEvents = LogsController.getInstance().calculateEventDurations(log.get_event_seconds_interval(asset),
                                LogsController.getInstance().getEventsForLog(log,asset),
                                TimeUtil.getTimeInLong(log.getUtc_start_time()),
                                TimeUtil.getTimeInLong(log.getUtc_end_time()));
                        Event lastEvent = SqliteController.getInstance().getEventAtTime(log.getUtc_end_time(),asset);
                        if(lastEvent != null){
                            locEvents.add(lastEvent);
                        }
                        int violationCount = LogsController.getInstance().getViolationsByTypeForLog(log, asset).size();


                        int sum = 0;
                        double odometerDiff = 0;
                        for (int j = 0 ; j < locEvents.size(); j++) {
                            Event e = locEvents.get(j);
                            // Durations of driving, on_duty and yard_move events add up to the
                            // time shown for the row. Other statuses are not counted.
                            if (TextUtils.equals(e.getType_parameter(), "driving") ||
                                    TextUtils.equals(e.getType_parameter(),"on_duty") ||
                                    TextUtils.equals(e.getType_parameter(),"yard_move")) {
                                sum += e.getDuration();

                                if (TextUtils.equals(e.getType_parameter(), "driving") && e.getOdometer() != null) {

                                    // For the first log, a driving event that is the last entry
                                    // uses the current saved odometer, so an ongoing drive counts
                                    // up to now. A missing saved odometer adds 0.
                                    if (i == 0 && j == locEvents.size() - 1) {
                                        Double odometerValue = VehicleUtils.getInstance().getSavedVehicleData().get(0);
                                        odometerDiff += (odometerValue != null) ? (odometerValue - e.getOdometer()) : 0;
                                    } else {
                                        // scans ahead for the next event with an odometer reading;
                                        // the scan uses its own index, so the outer loop still visits every event
                                        for (int k = j; 1 < locEvents.size() - k; k++) {
                                            Event locEvent = locEvents.get(k + 1);
                                            if (locEvent.getType_parameter() != null && locEvent.getOdometer() != null) {
                                                odometerDiff = Math.abs(odometerDiff + (locEvent.getOdometer() - e.getOdometer()));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        String which = TimeUtil.getPrettyDuration(sum, false, true);
                        log.setInspection_reports( SqliteController.getInstance().getAllInspectionReports(log.getId()));
                        // Shows "no DVIR" text when no inspection reports are stored for the log,
                        // otherwise the count followed by "DVIR".
                        String dvirs = (log.getInspection_reports() == null || log.getInspection_reports().size() == 0 ?  getResources().getString(R.string.no_dvir) : log.getInspection_reports().size() + "  " + "DVIR");
                        boolean isCertify = SqliteController.getInstance().getLogCertification(log.getId()) == 1;
                        deferHourExist = log.getDeferredHours() == 0 ? false : true;
                        // A row has a signature error when the signature URL, the signed-at time
                        // or the file name is empty, or when the log is not certified
                        // (certification value other than 1).
                        if(TextUtils.isEmpty(log.getDriver_signature_url()) || TextUtils.isEmpty(log.getDriver_signed_at()) || TextUtils.isEmpty(log.getDriver_signature_filename()) || !isCertify){
                            logSignatureErrorExist = true;
                        }else {
                            logSignatureErrorExist = false;
                        }

                        if(violationCount <= 0){
                            violationExist = false;
                        }else{
                            violationExist = true;
                        }

                        listItems.add(new HOSLogsAdapter.ListItemHolder(1, log, offset, day, date, which_hours, which, dvirs, violationExist, logSignatureErrorExist, odometerDiff, deferHourExist));
                        offset ++;
                    }

                    // The header row goes in at index 1, right after the first log's row, which
                    // gives 16 rows. Its flags are left over from the last log processed (index
                    // 14).
                    listItems.add(1,new HOSLogsAdapter.ListItemHolder(0, null,-1, getResources().getString(R.string.last) + " 14 " + getResources().getString(R.string.days ), "", "", "", "", violationExist, logSignatureErrorExist, 0, deferHourExist));
                    // Already on the main thread, so runOnUiThread runs this block right away.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            HOSLogsFragment fragment = (HOSLogsFragment)(getSupportFragmentManager().findFragmentByTag("logs"));
                            if (fragment != null) {
                                // The logs tab is only updated when the list holds exactly 16
                                // rows: 15 days plus the header.
                                if(listItems.size() == 16)
                                    fragment.updateData(listItems);
                            }
                            refreshRecapAndQSS();

                            if (logs.size() > 0 && events.size() > 0) {
                                // Starts a polling loop only if none is alive, with a forced
                                // violations reload. The log chart is redrawn only when both lists
                                // have data.
                                startUpdateThread(reason + "_refresh_ui_" + UUID.randomUUID().toString(), false, false, true);
                                updateLogChart();
                            }
                        }
                    });

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onServiceAttached(ELDService eldService) {
        Log.e("onServiceAttached","onServiceAttached");
        // Kept so that signing out can cancel the device connection.
        this.deviceService = eldService;
    }

    @Override
    protected void onUSBServiceAttached(USBService usbservice) {
        // Kept so that signing out can stop the USB connection.
        this.usbService = usbservice;
    }

    @Override
    protected void onFT312UARTServiceAttached(FT312UARTService ft312UARTservice) {
        this.ft312UARTService = ft312UARTservice;
    }


    private void refreshRecapAndQSS() {
        // Skipped while the activity is not in front or before any logs and events are loaded.
        if (!hasFocus || logs.size() == 0 ||  events.size() == 0) {
            return;
        }

        HOSDashboardFragment dash = (HOSDashboardFragment)(getSupportFragmentManager().findFragmentByTag("dashboard"));
        if (dash != null) {
            dash.refreshQSS();
        }
        updateRecap();
    }

    private void updateRecap() {

        // new Handler() binds to the calling thread's looper; on the refreshUI path that is the
        // main thread, so the recap is built in a later main-thread message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                com.zenterio.harpie.newModel.Log log = LogsController.getInstance().getLogForToday();
                recap = LogsController.getInstance().generateRecap(asset, log);
                // When generateRecap returns null, the recap tab and the stored cycle values are
                // left unchanged.
                if (recap == null) {
                    return;
                }
                HOSStatusFragment fragment = (HOSStatusFragment)(getSupportFragmentManager().findFragmentByTag("status"));
                if (fragment != null) {
                    fragment.updateUI(recap);
                }
                // hours_available is in hours. Example: 2.5 becomes 9000 seconds, and the int cast
                // drops any fraction.
                double timeRemainingSeconds = recap.hours_available * 3600.0;

                LogsController.getInstance().cycle_time_remaining = (int)timeRemainingSeconds;

                long timeInSeconds = System.currentTimeMillis()/1000;
                // At zero remaining time, the stored start is read with the current time as
                // default. A missing key therefore equals now and gets saved, which marks the
                // start of the violation. Later passes reuse the saved start.
                if (timeRemainingSeconds == 0) {

                    long cycleViolationStartTime = SharedPref.getInstance().getSharedPreference().getLong("cycleViolationStartTime", timeInSeconds);
                    // A stored -1 uses the current time for this pass, and that time is saved
                    // below as the new start.
                    if(cycleViolationStartTime == -1)
                    {
                        LogsController.getInstance().cycleViolationTime = timeInSeconds;
                    }else {
                        LogsController.getInstance().cycleViolationTime = cycleViolationStartTime;
                    }
                    if(cycleViolationStartTime == timeInSeconds || cycleViolationStartTime == -1)
                    {
                        SharedPref.getInstance().saveValueToSharedPreferenceLong("cycleViolationStartTime", timeInSeconds);

                    }

                } else {

                    // Once time is available again, a stored start is reset to -1, so the next
                    // zero records a fresh start.
                    long cycleViolationStartTime = SharedPref.getInstance().getSharedPreference().getLong("cycleViolationStartTime", -1);

                    if(cycleViolationStartTime != -1)
                    {
                        SharedPref.getInstance().saveValueToSharedPreferenceLong("cycleViolationStartTime", -1L);
                    }
                }

            }
        });
    }

    public void updateLogChart() {

        // Only when the recap tab is present.
        HOSStatusFragment fragment = (HOSStatusFragment)(getSupportFragmentManager().findFragmentByTag("status"));
        if (fragment != null) {
            fragment.updateLogChart();
        }

    }

    @Override
    public void hideBottomBar()
    {
        this.bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void showBottomBar()
    {
        this.bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setToolbar(String toolbarTitle, boolean showBackButton){
        toolbar.setText(toolbarTitle);
        if(showBackButton)
            navigationBack.setVisibility(View.VISIBLE);
        else
            navigationBack.setVisibility(View.GONE);
    }

    @Override
    public void connectToNewVehicle(boolean isDiagnostic) {
        super.connectToNewVehicle(isDiagnostic);
        // Forwards the vehicle change only when the dashboard is the visible fragment in
        // nav_container. Other fragments are not told.
        Fragment curentFragment = getSupportFragmentManager().findFragmentById(R.id.nav_container);

        Log.e("current_fragment", "current" + "   " + (curentFragment != null ? curentFragment.getTag() : null));

        if (curentFragment != null &&
                curentFragment.isVisible() &&
                curentFragment instanceof HOSDashboardFragment) {
            ((HOSDashboardFragment) curentFragment).connectToNewVehicle(isDiagnostic);
        }
    }

    // the back key is not handled by this activity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Keys other than Back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }



    public void createDutyChangeDialog(Assest asset) {

        // Opens the duty-status form in nav_container for the driver given, passed under "asset",
        // and adds it to the back stack. requestLocation later expects to find this fragment
        // there.
        DutyStatusChangeFragment fragmentDutyChange = new DutyStatusChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("asset", asset);
        fragmentDutyChange.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.nav_container, fragmentDutyChange);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void createDutyChangeDialogCo(Assest asset) {

        // Uses the same form for a co-driver, with the co-driver as the asset.
        createDutyChangeDialog(asset);
    }

    public void changeCoStatusIndex(int index) {

        coStatusIndex = index;

    }

    public void updateCycleLabel(String cycleText) {

        HOSDashboardFragment fragment = (HOSDashboardFragment)(getSupportFragmentManager().findFragmentByTag("dashboard"));
        if (fragment != null) {
            fragment.updateCycleLabel(cycleText);
        }
    }

    public void showProgress(final String text) {

        // Builds a new non-cancelable spinner dialog on each call. An earlier dialog that is still
        // showing is no longer reachable by hideProgress.
        loading = new ProgressDialog(HOSMain.this);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_progress_background));
        loading.setCancelable(false);
        loading.setIndeterminate(true);
        loading.setMessage(text);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();

    }

    public void hideProgress() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void onSucessCoDriverLogin(Assest coDriver) {
       // Forwards a successful co-driver login to the profile tab, if it is present.
       HOSProfileFragment fragment =  (HOSProfileFragment)(getSupportFragmentManager().findFragmentByTag("profile"));
        if (fragment != null) {
            fragment.onSuccessCoDriverLogin(coDriver);
        }
    }

    @Override
    public void setDriverListToSpinner(List<Assest> driverslist, List<String> driversNames) {
        // Stores both lists for the popup and for the icon checks in hidePopup, then sets the
        // toolbar title and icon from the current main driver.
        this.driverslist = driverslist;
        this.driversNames = driversNames;
        Assest asset = AssestUtils.getInstance().getMainDriver();
          this.asset = asset;
        if (asset != null) {

            mainDriverName = asset.getName();

            // Same name rule as in driverPopDisplay: first name plus the first letter of the last
            // name, otherwise the first name, otherwise getName().
            if (asset.getFirstName() == null || asset.getLast_name() == null) {
                if (asset.getFirstName() != null) {
                    mainDriverName = asset.getFirstName();
                }


            } else {
                mainDriverName = asset.getFirstName() + " " + (asset.getLast_name().isEmpty() ? "" : asset.getLast_name().subSequence(0, 1));
            }

        }

        // An empty or null name falls back to the "no driver" text. That same text then selects
        // the no-driver icon.
        if (TextUtils.isEmpty(mainDriverName)) {
            mainDriverName = getResources().getString(R.string.no_driver);
        }
        if(mainDriverName.equalsIgnoreCase(getResources().getString(R.string.no_driver)))
            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null,null,null);
        else
            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null,null,null);


        txt_menuTitle.setText(mainDriverName);


    }

    // back key pops the fragment back stack and returns to the first tab
    public void handleBackPress(View view, final FragmentActivity activity) {
        // The view must be focusable and focused to receive key events. Otherwise the listener
        // below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i("keyCode: ", "code" + keyCode);
                // Reacts only on key down, so one Back press pops one back-stack entry. It also
                // dismisses the permission dialog and selects tab 0. Returning true consumes the
                // key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Utilities.getInstance().dismissPermissionDialog();
                    Log.i("keyCode: ", "onKey Back listener is working!!!");
                    activity.getSupportFragmentManager().popBackStack();
                    bottomBar.setDefaultTabPosition(0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onlogSignatureReturnSuccess(Bitmap bitmap, String signatureId) {
        // Each signature is saved under a random UUID file name in files/sigs/logs, and the folder
        // is created when it does not exist.
        String fileName = UUID.randomUUID() + ".png";

        File path = this.getFilesDir();
        File signature = new File(path,"sigs/logs");

        Timber.i("bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        Timber.i("path: " + signature.getAbsolutePath() + "    exists: " + signature.exists());
        if(!signature.exists()) signature.mkdirs();
        signature = new File(signature,fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(signature);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Timber.i("fileName: " + fileName + "    " + signature.getAbsolutePath());
        // Links the file name and absolute path to the signature id in the database, after the
        // file stream has been closed.
        SqliteController.getInstance().upsertLogSignature(fileName, signature.getAbsolutePath(), signatureId);
    }

    @Override
    public void onlogSignatureReturnFailure(String message) {
        // A failure is only logged; the log stays unsigned in the database.
        Log.e("logSignatureFailure", message);
    }
}
