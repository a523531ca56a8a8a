/*
 * Builds the main screen: a drawer, a toolbar with vehicle and notification buttons, and a frame
 * whose fragment changes with drawer choices. onCreate applies a stored theme, may start and bind
 * three device services, then initView wires the views, two broadcast receivers and a background
 * vehicle fetch. Drawer taps map each menu key to a fragment in nav_container, except the HOS
 * entry, which opens a separate activity. The vehicle and notification buttons each toggle a
 * dropdown popup; nullable Drawable fields record whether a button is highlighted, and dismiss
 * listeners, the drawer slide and the toggles all reset them. onDestroy unbinds the services and
 * unregisters the receivers under the same flags used to set them up.
 */
package com.zenterio.harpie.classes.hos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.roughike.bottombar.BottomBar;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.NavDrawerAdapter;
import com.zenterio.harpie.adapter.NotificationAdapter;
import com.zenterio.harpie.adapter.RecyclerViewHolder;
import com.zenterio.harpie.adapter.VehicleSpinnerAdapter;
import com.zenterio.harpie.adapter.VehicleSpinnerOnItemSelectedListener;
import com.zenterio.harpie.classes.others.PermissionDisclosureActivity;
import com.zenterio.harpie.fragment.DriverClockInFragment;
import com.zenterio.harpie.fragment.PlacesListFragment;
import com.zenterio.harpie.fragment.SettingsFragment;
import com.zenterio.harpie.fragment.StatusFragment;
import com.zenterio.harpie.fragment.SupportFragment;
import com.zenterio.harpie.fragment.TaskDayTimelineViewFragment;
import com.zenterio.harpie.fragment.VehicleDetailFragment;
import com.zenterio.harpie.fragment.VehicleListFragment;
import com.zenterio.harpie.interfaces.FCMView;
import com.zenterio.harpie.interfaces.NotificationUpdateListener;
import com.zenterio.harpie.interfaces.VehicleListView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.MenuItems;
import com.zenterio.harpie.newModel.Notifications;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.receivers.GpsLocationReceiver;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.services.FT312UARTService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.services.USBService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.BadgeDrawable;
import com.zenterio.harpie.singleton.GpsUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;

import javinator9889.localemanager.activity.BaseAppCompatActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Besides being the activity, it receives vehicle list results, vehicle popup selection and cancel
 * events, search text changes, drawer item taps and notification list updates through the
 * interfaces listed here.
 */
public class BaseActivity extends BaseAppCompatActivity implements FCMView, VehicleListView, View.OnClickListener, VehicleSpinnerOnItemSelectedListener.AdapterCallback, SearchView.OnQueryTextListener, NavDrawerAdapter.AdapterCallback, NotificationUpdateListener {

    /**
     * Created with the constructor when the class loads; getInstance hands back this same object
     * on every call, not an activity that the system starts.
     */
    private static BaseActivity singleton = new BaseActivity();
    public static synchronized BaseActivity getInstance() {
        return singleton;
    }

    //for usb
    protected FT312UARTService ft312UARTService;
    protected USBService usbService;
    public ELDService eldService;
    public TCPBackgroundService     tcpBackgroundService;

    public static Assest asset;

    ActionBarDrawerToggle toggle;

    private NavigationView navigationView;

    public DrawerLayout drawer;

    public Toolbar navigationToolbar, secondaryToolbar;
    public BottomBar bottomBar;
    /**
     * Used as open or closed markers: non-null means the matching button is currently highlighted
     * with its popup shown, and null means it is in its plain state.
     */
    public Drawable vehicleButtonColor, driverButtonColor;
    public TextView navigationBack, toolbar, txt_menuTitle, logDate;
    public ImageView sideMenuOption, image_profile;
    public ImageButton vehicleMenuOption, notificationMenuOption;
    public RecyclerView navigationMenuList,notificationSpinner;
    public static RecyclerViewHolder viewHolder;
    public List<String> driversNames;
    public List<MenuItems> menuItems;
    public List<Assest> driverslist;
    public int currentDriverSpinnerPos;
    public FrameLayout frameLayout;
    private VehicleSpinnerAdapter mAdapter;
    public PopupWindow vehiclePopupWindow, notificationPopUpWindow, driverPopupWindow;
    /**
     * The most recent vehicle popup; onQueryTextChange and that popup's dismiss listener reach it
     * through this field, so it is set before either can run.
     */
    private PopupWindow popupWindow;
    public ListView vehicleSpinner, driverSpinner;
    private Context context;
    public NavDrawerAdapter navigationDrawerAdapter;
    private NotificationAdapter notificationAdapter;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<Vehicle> fleetVehicleList;
    private int drawableResourceId = R.drawable.ic_local_shipping_white_24dp; // Default icon
    private int colorId = 0; // Default color id
    private Drawable navMenuColor; // Default navigation menu color
    private Button clearAllNoticesButton;
    public String mainDriverName;
    private ProgressDialog loading;
    private Menu menu;
    private boolean showPopUp = false;

    //other variables
    private boolean bClock , clockIn;
    private boolean bHos = false;
    private NetworkCall networkCall;
    /**
     * Read once in onCreate and used again in onDestroy, so the services are unbound under the
     * same ELD and HOS flags that decided whether they were bound.
     */
    private FleetSettings fleetSettings;
    private ArrayList<Notifications> notificationList;
    public Drawable navigationButtonColor;
    /**
     * Request code for the overlay settings screen; onActivityResult matches on it to know the
     * result came from checkOverlayPermission.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme comes from the stored reseller value, with 3 as the fallback when none is
        // stored. It is applied before super.onCreate and setContentView, because a theme set
        // after the views are inflated does not restyle them.
        int theme = Utilities.getThemeID(SharedPref.getInstance().getValueFromSharedPreference("reseller", 3));
        setTheme(theme);
        fleetSettings = SharedPref.getInstance().getConfigurationSettings();
        // Installs a VM policy built with no checks enabled, replacing any VM policy set earlier
        // in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        checkOverlayPermission();

       // The three device services are started and bound only when the ELD or HOS flag is
       // non-zero. With both flags zero, eldService, usbService and ft312UARTService stay null and
       // the attach hooks never run.
       if (fleetSettings.getFlag().getEld() != 0 || fleetSettings.getFlag().getHos()!=0) {
            attachService();
            attachUSBService();
            attachFT312UARTService();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // ButterKnife binds against the inflated content view, so this call has to come after
        // setContentView.
        ButterKnife.bind(this);
        context = this;

        initView();

    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.nav_container);
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list makes the navigation view draw item icons in their own colors instead
        // of one tint.
        navView.setItemIconTintList(null);

        navigationToolbar = (Toolbar) findViewById(R.id.navigationToolbar);
        secondaryToolbar = (Toolbar) findViewById(R.id.secondaryToolbar);
        toolbar = (TextView) findViewById(R.id.title);
        navigationBack = (TextView) findViewById(R.id.navigation);
        logDate = (TextView) findViewById(R.id.logDate);
        txt_menuTitle = (TextView) findViewById(R.id.toolbarTitle);
        txt_menuTitle.setOnClickListener(this);
        navigationMenuList = (RecyclerView) findViewById(R.id.nav_drawer_recycler_view);
        sideMenuOption = (ImageView) findViewById(R.id.sideMenuOption);
        sideMenuOption.setOnClickListener(this);
        // Makes navigationToolbar the action bar. The drawer toggle below is attached to this same
        // toolbar.
        setSupportActionBar(navigationToolbar);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationMenuList.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        navigationMenuList.setLayoutManager(mLayoutManager);
        navigationMenuList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager2;
        mLayoutManager2 = new LinearLayoutManager(BaseActivity.this);
        navigationMenuList.setLayoutManager(mLayoutManager2);

        image_profile = findViewById(R.id.imageView);
        vehicleMenuOption = findViewById(R.id.vehicleMenuOption);
        notificationMenuOption = findViewById(R.id.notificationMenuOption);

        // When the vehicles flag is 0, the vehicle button is hidden and gets no click listener, so
        // setupVehicleSpinner can never be reached from it.
        if (SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() == 0) {
            vehicleMenuOption.setVisibility(View.GONE);
        } else {
            vehicleMenuOption.setVisibility(View.VISIBLE);
            vehicleMenuOption.setOnClickListener(this);
        }

        notificationMenuOption.setOnClickListener(this);
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        // The drawer toggle closes any open vehicle or driver popup while the drawer slides, and
        // it puts both buttons back to their plain look so that their marker fields match what is
        // shown.
        toggle = new ActionBarDrawerToggle(BaseActivity.this, drawer, navigationToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (vehiclePopupWindow !=null) {
                    vehiclePopupWindow.dismiss();
                    vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
                    vehicleMenuOption.setBackgroundResource(R.color.transparent);
                    vehicleButtonColor=null;
                }
                if (driverPopupWindow != null){
                    driverPopupWindow.dismiss();
                    if (driverButtonColor != null){
                        // The no-driver icon is used when the list is empty or holds only the
                        // single "No driver" entry, for example ["No driver"]. Any other content
                        // gets the driver icon. driversNames must be non-null whenever
                        // driverButtonColor is set.
                        if (driversNames.size() == 0 || (driversNames.size() == 1 && "No driver".equals(driversNames.get(0))))
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null, null, null);
                        else
                            txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null, null, null);
                        txt_menuTitle.setBackgroundResource(R.color.transparent);
                        txt_menuTitle.setTextColor(Color.WHITE);
                        driverButtonColor=null;
                    }
                }
            }
        };
        drawer.addDrawerListener(toggle);
        // With the indicator disabled the toolbar shows no drawer icon, so the drawer opens from
        // the sideMenuOption click, and by dragging.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();

        // Both receivers only refresh the notification badge. They stay registered until onDestroy
        // unregisters them.
        this.registerReceiver(gpsLocationReceiver, new IntentFilter("GPS_LOST"));
        this.registerReceiver(broadcastReceiverTask, new IntentFilter("com.fleetfreedom.harpie.updateRecap"));

        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.enableGPSDialog();

        setNotificationBadgeifExist();
        // The NetworkCall is given this activity as its VehicleListView. The list fetch runs off
        // the main thread on AsyncTask's shared executor, and only when the vehicles flag is
        // non-zero.
        networkCall = new NetworkCall((VehicleListView) this);
        if (SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() != 0)
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    networkCall.getVehicleList();

                }
            });
        // clockIn keeps its default of false unless the preference has already been written.
        if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
            clockIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
        }
    }

    /**
     * On API 23 and later, when the app may not draw overlays, this opens the system settings page
     * for the package. Older versions grant the permission at install, so nothing happens there.
     */
    private void checkOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));

                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each time the user returns from the settings page without granting the overlay
        // permission, the page is opened again, so the request repeats until it is allowed.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                // You don't have permission
                checkOverlayPermission();
            }
        }
    }

    /**
     * Expects the notification button's drawable to be a LayerDrawable that has an ic_badge layer.
     * Otherwise the cast fails.
     */
    public void setNotificationBadgeifExist()
    {
        LayerDrawable icon = (LayerDrawable) notificationMenuOption.getDrawable();

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reuses the BadgeDrawable already in the layer. Only when that layer holds something else
        // does it build a new badge from the Utilities context.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(Utilities.getInstance().getContext());
        }

        // The badge count is the size of the stored notification list; with 3 stored notices it is
        // set to 3. The drawable is mutated before the layer is swapped so the change does not
        // spread to other users of the same drawable state.
        badge.setCount(SharedPref.getInstance().getNotificationList().size());

        // Reapply the LayerDrawable
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Stores the list and asks for the options menu to be rebuilt. The adapter is built and
     * attached on the first call only, and later calls just notify it that the data changed.
     */
    public void addDrawerMenuItem(List<MenuItems> menuItems)
    {
        this.menuItems = menuItems;
        invalidateOptionsMenu();

        if (navigationDrawerAdapter == null) {
            navigationDrawerAdapter = new NavDrawerAdapter(BaseActivity.this, BaseActivity.this, this.menuItems);
            navigationMenuList.setAdapter(navigationDrawerAdapter);
        } else {
            navigationDrawerAdapter.notifyDataSetChanged();
        }
}


    /**
     * Clears the selected flag on every item and then sets it on the last item whose description
     * equals key. For the descriptions [A, B, A] and key A, position ends at 2. With no match,
     * nothing is left selected.
     */
    public void changeColor(String key){
        int position = -1;
        for (int i = 0 ;i < menuItems.size();i++){
            if (TextUtils.equals(menuItems.get(i).getDescription(),key))
                position = i;
            menuItems.get(i).setSelected(false);
        }
        if (position!=-1)
            menuItems.get(position).setSelected(true);
        // Needs addDrawerMenuItem to have run first, because the adapter is only created there.
        navigationDrawerAdapter.notifyDataSetChanged();
    }

    //============================================================= vehicle selection popupwindow ==================================

    private void setupVehicleSpinner() {

        // Before toggling, any open vehicle or driver popup is dismissed, and the driver button
        // goes back to its plain icon with its marker cleared.
        if (vehiclePopupWindow != null)
            vehiclePopupWindow.dismiss();
        if (driverPopupWindow != null){
            driverPopupWindow.dismiss();
            if (driverButtonColor != null){
                if (driversNames.size() == 0 || (driversNames.size() == 1 && "No driver".equals(driversNames.get(0))))
                    txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.no_driver_circular_icon), null, null, null);
                else
                    txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.driver_circular_icon), null, null, null);
                txt_menuTitle.setBackgroundResource(R.color.transparent);
                txt_menuTitle.setTextColor(Color.WHITE);
                driverButtonColor=null;
            }
        }

        // Works as a toggle on vehicleButtonColor. A non-null value resets the button and clears
        // the marker. A null value builds a new popup, highlights the button, shows the popup
        // under the toolbar and keeps the button background as the marker.
        if (vehicleButtonColor != null) {
            vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
            vehicleMenuOption.setBackgroundResource(R.color.transparent);
            vehicleButtonColor = null;
        } else {
            vehiclePopupWindow = popupDisplay();
            // Store drawable which is the same as setImageResource
            drawableResourceId = R.drawable.ic_local_shipping_blue_24dp;
            vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_blue_24dp);
            vehicleMenuOption.setPadding(30, 20, 30, 20);
            vehicleMenuOption.setBackgroundResource(R.color.white);
            vehiclePopupWindow.showAsDropDown(navigationToolbar);
            vehicleButtonColor = vehicleMenuOption.getBackground();
        }
    }

    /**
     * Here it only writes a debug log; subclasses can override it.
     */
    public void populateAsyncDatabase(){
        Log.d("class","Called from ParentActivity");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer. Since super is not called, it does nothing else, and the
        // activity is not finished.
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);

        }
    }

    // Make a PopupWindow
    @SuppressLint("InflateParams")
    private PopupWindow popupDisplay() {

        // INPUT_METHOD_NEEDED lets the search field in this popup bring up the keyboard.
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.popupWindow = popupWindow;

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Rect containerFrameRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(containerFrameRect);

        // inflate your layout or dynamically add view
        View view = inflater.inflate(R.layout.vehicle_popup_window_layout, null);
        // The content is at least as wide as the visible window and half its height. A 1080 by
        // 1920 visible frame gives a minimum of 1080 by 960.
        view.setMinimumWidth(containerFrameRect.width());
        view.setMinimumHeight((int) (containerFrameRect.height() * 0.5f));


        // setAttachedInDecor exists from API 22 on, which is why the check is for versions
        // strictly above LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setAttachedInDecor(false);
        }

        // The adapter, the click listener and the selection lookup all work from this list, while
        // search filtering reads the list fresh from VehicleUtils.
        fleetVehicleList = VehicleUtils.getInstance().getVehicleList();

        vehicleSpinner = view.findViewById(R.id.list);
        SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setVisibility(View.VISIBLE);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.update();
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);

        mAdapter = new VehicleSpinnerAdapter(context, 0, fleetVehicleList);
        VehicleSpinnerOnItemSelectedListener vehicleSpinnerListener = new VehicleSpinnerOnItemSelectedListener(context, fleetVehicleList, this);

        vehicleSpinner.setAdapter(mAdapter);
        vehicleSpinner.setOnItemClickListener(vehicleSpinnerListener);

        // The stored vehicle name must not be null, because contains and equalsIgnoreCase below
        // are called with it or on it.
        String currentlySelectedVehicle = VehicleUtils.getInstance().getSelectedCurrentVehicle();

        // The list's string form joins each vehicle's toString. When it contains the name, the
        // loop looks for an exact name match and selects that index. If the name appears only
        // inside another entry, nothing matches and no row is selected.
        if (fleetVehicleList.toString().contains(currentlySelectedVehicle)) {
            int iSelected = 0;

            for (Vehicle vehicle : fleetVehicleList) {
                if(TextUtils.equals(vehicle.getName(), currentlySelectedVehicle)) {
                    vehicleSpinner.setSelection(iSelected);
                    break;
                }
                iSelected++;
            }
        } else {
            vehicleSpinner.setSelection(0);
        }

            // When the main driver's last event is Event.DRIVING and a vehicle other than "No
            // Vehicle" is selected, the list is disabled, so it cannot be clicked and the vehicle
            // cannot be changed from it.
            Event event = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
            if (event != null &&
                    event.getType_parameter().equalsIgnoreCase("Event.DRIVING") &&
                    !currentlySelectedVehicle.equalsIgnoreCase("No Vehicle")) {
                vehicleSpinner.setClickable(false);
                vehicleSpinner.setEnabled(false);
            } else {
                vehicleSpinner.setClickable(true);
                vehicleSpinner.setEnabled(true);
            }

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(false);
        // Dismissing by any route puts the button back to its white icon and clears
        // vehicleButtonColor. It also turns focus off on the latest vehicle popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                BaseActivity.this.popupWindow.setFocusable(false);
                vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
                vehicleMenuOption.setBackgroundResource(R.color.transparent);
                vehicleButtonColor = null;
            }
        });

        popupWindow.update();

        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(800, 800);
        // The popup spans the full width and has a fixed height of 1000 pixels, whatever the
        // minimum size set on its content.
        popupWindow.setHeight(1000);

        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(0);
        }

        popupWindow.setContentView(view);

        return popupWindow;
    }

    /**
     * The tapped holder is kept in the static viewHolder field. The drawer closes on every tap,
     * but the screen changes only when the chosen menu differs from the one recorded in
     * Utilities.selectedView.
     */
    @Override
    public void onItemClicked(int position, RecyclerViewHolder recycleViewHolder) {
        viewHolder = recycleViewHolder;
        // valueOf needs the item key to be the exact name of a NavigationMenu constant; any other
        // key throws IllegalArgumentException.
        Utilities.NavigationMenu navItemMenu = Utilities.NavigationMenu.valueOf(menuItems.get(position).getKey());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        if (Utilities.selectedView != navItemMenu) {
            changeHighlightColor(navItemMenu);
            Utilities.selectedView = navItemMenu;
        }
        navigationDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * Despite its name, this swaps the fragment in nav_container and adds each swap to the back
     * stack. commitAllowingStateLoss lets the commit go through even after state has been saved,
     * and then the change can be lost if the activity is restored.
     */
    public void changeHighlightColor(Utilities.NavigationMenu menuItems) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        switch (menuItems) {
            case menu_places:
                transaction.replace(R.id.nav_container, new PlacesListFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case menu_tasks:
                transaction.replace(R.id.nav_container, new TaskDayTimelineViewFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case menu_vehicles:
                // The vehicle detail screen opens only when the vehicleselection preference exists
                // and is true. Otherwise the vehicle list opens.
                boolean bOpen = SharedPref.getInstance().getSharedPreference().contains("vehicleselection") ? SharedPref.getInstance().getValueFromSharedPreference("vehicleselection", false) : false;
                if (bOpen) {
                    transaction.replace(R.id.nav_container, new VehicleDetailFragment());
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                } else {
                transaction.replace(R.id.nav_container, new VehicleListFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                }
                break;
            case menu_support:
                transaction.replace(R.id.nav_container, new SupportFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case menu_settings:
                transaction.replace(R.id.nav_container, new SettingsFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            case menu_status:
                transaction.replace(R.id.nav_container, new StatusFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
            // HOS opens an activity instead of a fragment, so the transaction begun above is never
            // committed for this case.
            case menu_hos:
                callHos();
                break;
            case menu_clock:
                transaction.replace(R.id.nav_container, new DriverClockInFragment());
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * The outer if covers only the Bluetooth block. It turns Bluetooth on when the HOS flag is
     * set, the device has an adapter, and the adapter is off. The activity launch below runs in
     * every case.
     */
    protected void callHos() {
        if (SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() != 0)
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                    Timber.i("LogBluetooth is Enabled");
                }
            }
        int mainDriverID = AssestUtils.getInstance().getMainDriverID();

        // When the main driver's asset is already stored locally, HOSMain opens; otherwise
        // HOSLogin opens. The zero transition values turn off the switch animation.
        if (SqliteController.getInstance().getAssetForParticularId(mainDriverID) != null) {
            Intent intentAssetDetails = new Intent(this, HOSMain.class);
            startActivity(intentAssetDetails);
            overridePendingTransition(0, 0);
        } else {
            Intent intentAssetDetails = new Intent(this, HOSLogin.class);
            startActivity(intentAssetDetails);
            overridePendingTransition(0, 0);
        }
    }



    /**
     * With no network the user gets a toast saying there is no connection. Otherwise the server
     * message is shown as a notification.
     */
    @Override
    public void onVehicleSavedFailure(String message) {
        if (!Utilities.getInstance().isNetworkConnected())
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        else
            Utilities.generateNotification(getApplicationContext(), message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        hideSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays awake only while a QVS vehicle id is set, and the flag is cleared again
        // when it is null.
        if (VehicleUtils.getInstance().getQvsSelectedVehicleID() == null){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The permission check runs on every resume, so the disclosure activity keeps opening
        // until checkPermission passes.
        if (!Utilities.getInstance().checkPermission(this)){
            Intent intent = new Intent(this, PermissionDisclosureActivity.class);
            startActivity(intent);
        }
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        // When nothing has focus, a new unattached View supplies the window token for the hide
        // call.
        if (view == null) view = new View(this);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Each connection casts the binder to its service's LocalBinder, stores the instance in its
     * field, then calls the matching hook. On disconnect the field goes back to null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            ELDService.LocalBinder binder = (ELDService.LocalBinder) iBinder;
            eldService = binder.getInstance();

            onServiceAttached(eldService);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            eldService = null;
        }
    };

    /**
     * An empty hook here; subclasses override it to use the service once it is bound. It runs on
     * the main thread from the connection callback.
     */
    protected void onServiceAttached(ELDService service)
    {

    }

    private ServiceConnection mServiceConnectionUSB = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            USBService.LocalBinder binder = (USBService.LocalBinder)iBinder;
            usbService = binder.getInstance();

            onUSBServiceAttached(usbService);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            usbService =null;
        }

    };

    protected void onUSBServiceAttached(USBService service)
    {

    }

    private ServiceConnection mServiceConnectionFT312 = new ServiceConnection() {

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            FT312UARTService.LocalBinder binder = (FT312UARTService.LocalBinder)iBinder;
            ft312UARTService = binder.getInstance();

            onFT312UARTServiceAttached(ft312UARTService);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            ft312UARTService =null;
        }

    };

    protected void onFT312UARTServiceAttached(FT312UARTService service)
    {

    }

    /**
     * Each service is started and then bound, so it keeps running after unbindService until
     * something stops it. Only this first attach is wrapped in a try: an exception in the USB or
     * FT312 attach leaves onCreate.
     */
    private void attachService() {
        try {
            startService(new Intent(this, ELDService.class));
            bindService(new Intent(this, ELDService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void attachUSBService()
    {
        startService(new Intent(this, USBService.class));
        bindService(new Intent(this, USBService.class), mServiceConnectionUSB, Context.BIND_AUTO_CREATE);

    }

    private void attachFT312UARTService()
    {
        startService(new Intent(this, FT312UARTService.class));
        bindService(new Intent(this, FT312UARTService.class), mServiceConnectionFT312, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound. That is
     * one way the try in onDestroy can skip the rest of its steps.
     */
    private void detachService() {
        unbindService(mServiceConnection);
    }

    private void detachUSBService()
    {
        unbindService(mServiceConnectionUSB);
    }

    private void detachFT312UARTService()
    {
        unbindService(mServiceConnectionFT312);
    }

    @Override
    protected void onDestroy() {
        // Services are unbound only when the ELD or HOS flag is non-zero. An exception in any step skips
        // the steps after it, including unregistering the receivers. The exception is then sent to
        // the log server on a background thread.
        super.onDestroy();

        try {
            if (mServiceConnection != null && (fleetSettings.getFlag().getEld() != 0 || fleetSettings.getFlag().getHos() != 0)) {
                detachService();
            }

            if (mServiceConnectionUSB != null && (fleetSettings.getFlag().getEld() != 0 || fleetSettings.getFlag().getHos() != 0)) {
                detachUSBService();
            }

            if (mServiceConnectionFT312 != null && (fleetSettings.getFlag().getEld() != 0 || fleetSettings.getFlag().getHos() != 0)) {
                detachFT312UARTService();
            }

            unregisterReceiver(gpsLocationReceiver);
            unregisterReceiver(broadcastReceiverTask);
        } catch (Exception e) {
            // The message, an ERROR type and the current server-formatted time are put into
            // LogData. That is serialized with the shared Gson, and the JSON string is posted.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Gson gson = Utilities.getInstance().getGson();
                    RequestBody requestBody = null;
                    LogData logData = new LogData(e.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                    String json = gson.toJson(logData);

                    requestBody = RequestBody.create(MediaType.parse("text/plain"), json);
                    LogsDataHandler.getInstance().postLogs(json);
                }
            });
            e.printStackTrace();
        }

    }

    /**
     * Listens for the GPS_LOST action registered in initView, but here it only refreshes the
     * notification badge.
     */
    GpsLocationReceiver gpsLocationReceiver = new GpsLocationReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationBadgeifExist();
        }
    };

   private BroadcastReceiver broadcastReceiverTask = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setNotificationBadgeifExist();
        }
    };


    @Override
    public void onVehicleSavedSuccess() {

    }

    //======================================= notification display ================================
    @Override
    public void onClick(View v) {
        // Vehicle and notification taps each toggle their popup. A side menu tap opens the drawer
        // and rebinds the menu items.
        switch (v.getId()) {
            case R.id.vehicleMenuOption:
                setupVehicleSpinner();
                break;
            case R.id.notificationMenuOption:
                // With no stored notifications and no popup open, a styled toast at the top right
                // appears instead of an empty popup; an open popup is closed.
                if (SharedPref.getInstance().getNotificationList().size() == 0 && navigationButtonColor == null) {
                    Toast toast = Toast.makeText(context, getString(R.string.no_notification_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
                    View msgView = toast.getView();
                    // From a target of Android 11 on, a text toast has no view to style: it shows plain
                    if (msgView != null) {
                        msgView.setBackgroundColor(getResources().getColor(R.color.lightGray));
                        TextView toastMessage = msgView.findViewById(android.R.id.message);
                        toastMessage.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                    toast.show();
                } else
                    setupNotificationSpinner();
                break;
            case R.id.sideMenuOption:
                drawer.openDrawer(Gravity.START);
                // Refreshes the drawer list from the current menuItems each time the drawer is
                // opened with this button.
                addDrawerMenuItem(menuItems);
                break;
        }
    }

    /**
     * Any open notification popup is dismissed first. Then the same marker toggle as the vehicle
     * button is applied, using navigationButtonColor: when set, the button is reset, and when
     * null, a new popup is built, the button is highlighted and the popup background is stored as
     * the marker.
     */
    private void setupNotificationSpinner() {

        if (notificationPopUpWindow != null)
            notificationPopUpWindow.dismiss();
        if (navigationButtonColor != null) {
            notificationMenuOption.setImageResource(R.drawable.notification_badge_icon_white);
            notificationMenuOption.setBackgroundResource(R.color.transparent);
            navigationButtonColor = null;
        } else {
            notificationPopUpWindow = notificationPopupDisplay();
            notificationMenuOption.setImageResource(R.drawable.notification_badge_icon_blue);
            notificationMenuOption.setPadding(30, 20, 30, 20);
            notificationMenuOption.setBackgroundResource(R.color.white);
            notificationPopUpWindow.showAsDropDown(navigationToolbar);
            navigationButtonColor = notificationPopUpWindow.getBackground();
        }

        // The badge is recounted after either branch, so it matches the stored list whether the
        // popup opened or closed.
        setNotificationBadgeifExist();

    }

    // Make a PopupWindow
    @SuppressLint("InflateParams")
    private PopupWindow notificationPopupDisplay() {

        // Each call builds a new popup and a new adapter, so the list reflects the stored
        // notifications at the moment the button is tapped.
        final PopupWindow popupWindow = new PopupWindow(this);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Rect containerFrameRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(containerFrameRect);

        // inflate your layout or dynamically add view
        View view = inflater.inflate(R.layout.notification_popup_window_layout, null);

        notificationSpinner = view.findViewById(R.id.list);
        clearAllNoticesButton = view.findViewById(R.id.clearNoticesButton);

        // The clear button shows only when there is something to clear. It empties the stored list,
        // then refreshes this popup's list and the badge from it.
        if(SharedPref.getInstance().getNotificationList().size() > 0) {
            clearAllNoticesButton.setVisibility(View.VISIBLE);
        }
        else{
            clearAllNoticesButton.setVisibility(View.GONE);
        }

        clearAllNoticesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref.getInstance().clearAllNotifications();
                updateBadgeList();
            }
        });

        notificationSpinner.setLayoutManager(new LinearLayoutManager(context));
        notificationSpinner.setNestedScrollingEnabled(false);

        // The adapter gets this activity, and updateBadgeList only refreshes the list and badge
        // while such an adapter exists.
        notificationAdapter = new NotificationAdapter(this);

        notificationSpinner.setAdapter(notificationAdapter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Unlike the vehicle popup, this one is not focusable, so key and touch input stays with
        // the activity.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setAttachedInDecor(false);
        }
        popupWindow.update();

        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWindowLayoutMode(800, 800);
        // The height wraps the content, so a short notification list gives a short popup.
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);


        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(0.5f);
        }

        popupWindow.setContentView(view);

        return popupWindow;
    }
/**Called when cancel is clicked in the vehicle selection dialog.**/
    @Override
    public void onCancelClicked() {
        String currentlySelectedVehicle = VehicleUtils.getInstance().getSelectedCurrentVehicle();
        for (Vehicle vehicle : fleetVehicleList) {
            if(TextUtils.equals(vehicle.getName(), currentlySelectedVehicle)) {

                break;
            }
        }
    }

    /**
     * Whatever the value of isConnect, this closes the vehicle popup and resets the vehicle
     * button.
     */
    @Override
    public void connectToNewVehicle(boolean isConnect) {

        if(vehiclePopupWindow != null)
            vehiclePopupWindow.dismiss();

        if(vehicleButtonColor != null) {
            vehicleMenuOption.setImageResource(R.drawable.ic_local_shipping_white_24dp);
            vehicleMenuOption.setBackgroundResource(R.color.transparent);
            vehicleButtonColor = null;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling. Filtering
        // happens as the user types.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The search is a case-insensitive substring match on each vehicle's toString. For
        // example, "tr" keeps "Truck 7" and "Trailer". Empty text restores the full list. It uses
        // mAdapter and popupWindow, so the vehicle popup must have been built.
        if (!TextUtils.isEmpty(newText)) {
            // The popup is made focusable again before filtering so the search field keeps the
            // keyboard while the list updates.
            popupWindow.setFocusable(true);
            popupWindow.update();
            ArrayList<Vehicle> vehicleList = new ArrayList<>();
            for (Vehicle vehicle : VehicleUtils.getInstance().getVehicleList()) {
                if(vehicle.toString().toLowerCase().contains(newText.toLowerCase())) {
                    vehicleList.add(vehicle);
                }
            }
            // Call our adapter method.
            mAdapter.updateList(vehicleList);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.updateList(VehicleUtils.getInstance().getVehicleList());
            mAdapter.notifyDataSetChanged();
        }

        // Returning true marks the change as handled by this listener.
        return true;
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The log date is shown only when the title equals the log_details string, ignoring case. The
     * back label is shown only when showBack is true.
     */
    public void setToolbar(String text, boolean showBack) {
        toolbar.setText(text);

        if(text.equalsIgnoreCase(getResources().getString(R.string.log_details))) {
            logDate.setVisibility(View.VISIBLE);
        }
        else {
            logDate.setVisibility(View.GONE);
        }

        if (showBack) {
            navigationBack.setVisibility(View.VISIBLE);
        } else {
            navigationBack.setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. When no notification popup has
     * been built yet, notificationAdapter is null and even the badge is left unchanged.
     */
    @Override
    public void updateBadgeList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(notificationAdapter != null){
                    notificationAdapter.notifyDataSetChanged();
                    setNotificationBadgeifExist();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching the superclass handler. Every other key goes
        // through the normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * This callback, and the two error callbacks after it, have empty bodies here, so fleet id
     * results are ignored by this class.
     */
    @Override
    public void getFleetResponse(FleetClientIdResponse fleetClientIdResponse) {

    }

    @Override
    public void showFleetIdErrorResult(String errorMessage, int responseCode) {

    }

    @Override
    public void showFleetIdServerError(Throwable t) {

    }
}
