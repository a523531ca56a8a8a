/*
 * Runs the hours-of-service dashboard. It shows the duty status buttons, the ELD connection
 * control, the cycle label and a pager of remaining times, and it opens the DVIR, derived
 * odometer, inspection, send-logs and deferred-hours screens. Logs and events come from the
 * newInstance arguments or from updateData, and today's log from LogsController backs the
 * deferred-hours dialog and duty changes. The host activity must be both an HOSMain and a
 * BaseActivity, because the fragment reads and rewrites its deviceService, usbService,
 * ft312UARTService and eldService fields to connect. onResume shows a progress dialog, rebinds the
 * duty buttons and hooks a connection listener; refreshQSS, run by that listener or by other
 * callers, redraws buttons, pager and violation notifications and then hides the dialog. A duty
 * change must first pass the unsigned-log, vehicle, DVIR and violation checks, and unsigned logs
 * are signed in SignatureActivity and then certified in onActivityResult.
 */
package com.zenterio.harpie.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.CustomPagerAdapter;
import com.zenterio.harpie.adapter.UnsignedLogsAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.DVIRActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.classes.hos.SignatureActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.services.ELDService;
import com.zenterio.harpie.services.FT312UARTService;
import com.zenterio.harpie.services.USBService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import timber.log.Timber;

public class HOSDashboardFragment extends BaseFragment {

    private static final String TAG = "HOSDashboardFragment";
    /**
     * Holds the arguments of the fragment most recently built by newInstance in this process.
     * onCreate reads getArguments() in every case, and this field stays null if newInstance has
     * not run.
     */
    private static Bundle bundle;
    @BindView(R.id.eldConnectTextView)
    TextView eldConnectTextView;
    @BindView(R.id.cycleLabel)
    TextView cycleLabel;
    @BindView(R.id.linearLayout3)
    RadioGroup linearLayout3;
    @BindView(R.id.OFFButton)
    RadioButton OFFButton;
    @BindView(R.id.SBButton)
    RadioButton SBButton;
    @BindView(R.id.DButton)
    RadioButton DButton;
    @BindView(R.id.ONButton)
    RadioButton ONButton;
    /**
     * Its pressed state, like that of connectIcon and eldConnectTextView, is set by refreshQVSIcon
     * to match whether any device is connected.
     */
    @BindView(R.id.connectButton)
    LinearLayout connectButton;
    @BindView(R.id.derivedOdometer)
    TextView derivedOdometer;
    @BindView(R.id.createDvir)
    TextView createDvir;
    @BindView(R.id.send_logs)
    TextView sendLogs;
    @BindView(R.id.duty_buttons_container)
    LinearLayout dutyButtonsContainer;
    @BindView(R.id.connectIcon)
    ImageButton connectIcon;
    @BindView(R.id.tapConnectTextView)
    TextView tapConnectTextView;
    @BindView(R.id.defferedHours)
    TextView defferedHours;
    /**
     * Fifth duty button, found by id in onCreateView rather than bound. A tap opens a popup for
     * statuses 5 and 6 instead of changing status directly, and refreshQSS sets its text to "+",
     * pc or ym.
     */
    RadioButton finalButton;
    /**
     * Set in onCreateView, so every method that casts it to HOSMain or BaseActivity needs the view
     * to have been created first.
     */
    public Activity parentActivity;
    private Context context;
    /**
     * Filled by initDutyStatusButtons in the order OFF, SB, D, ON, final. refreshQSS iterates it,
     * so onResume must have run before a refresh.
     */
    private List<RadioButton> buttons;
    private ViewPager viewpager;
    private View view;
    private RecyclerView recyclerView;
    /**
     * True only on a tablet in landscape; it turns off the side padding of the pager.
     */
    private boolean tabletAndLandscape = false;
    /**
     * True between onResume and onPause; refreshRecapAndQSS refreshes only while it is set.
     */
    private boolean hasFocus;
    public ArrayList<Vehicle> fleetVehicleList = new ArrayList<>();
    /**
     * Today's log, or the first entry passed to updateData. Deferred status and inspection reports
     * are written to it.
     */
    private Log log;
    /**
     * The log picked in the unsigned logs list: SignatureActivity signs it, and onActivityResult
     * certifies it.
     */
    private Log logToCertify;
    private ProgressDialog loading;
    /**
     * At most one listener from this fragment is registered: wireConnectionListener removes the
     * old one before adding a new one, and onPause and onResume remove and re-add it.
     */
    private ELDService.ELDDeviceConnectionListener eldDeviceConnectionListener;
    ConnectingDialogFragment connectingFragment;
    /**
     * Both lists start empty, so refreshRecapAndQSS skips refreshing until arguments or updateData
     * fill them.
     */
    private ArrayList<Log> logs = new ArrayList<>();
    private ArrayList<Event> events = new ArrayList<>();

    /**
     * Main driver. onCreateView reads it first, and refreshQSS replaces it with the current main
     * driver from SQLite.
     */
    private Assest asset;
    /**
     * Deferred-hours choice used to highlight the dialog: 1 and 2 mark the two day options, and
     * any other value leaves both white.
     */
    private int selected;
    /**
     * Last deferred status value written to SQLite and sent to the server by the dialog.
     */
    private int status = 0;
    private int currentDriverSpinnerPos;
    Unbinder unbinder;
    AlertDialog alertDialog;

    /**
     * Status index of the last tapped duty button or popup item; -1 until one is chosen. The
     * checked-change listener keeps the button with this tag checked.
     */
    private int statusIndex = -1;

    /**
     * One handler for six views. Every navigation case replaces nav_container and adds the change
     * to the back stack, so Back returns to this dashboard. The transaction is created for every
     * click but only committed by those cases.
     */
    @OnClick({R.id.connectButton, R.id.inspection_done, R.id.derivedOdometer, R.id.createDvir, R.id.defferedHours, R.id.send_logs})
    public void onViewClicked(View view) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (view.getId()) {
            case R.id.derivedOdometer:
                // The odometer screen needs a live ELD service that reports itself connected.
                // Otherwise a toast is shown and nothing opens.
                boolean isConnected = ((HOSMain) parentActivity).eldService != null && ((HOSMain) parentActivity).eldService.connected;
                if (!isConnected) {
                    Toast.makeText(getActivity(), "Please connect to a vehicle first", Toast.LENGTH_SHORT).show();
                    return;
                }
                DerivedOdometerFragment odometerFragment = new DerivedOdometerFragment();
                transaction.replace(R.id.nav_container, odometerFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.createDvir:
                // A DVIR can only be opened for a selected vehicle, and it receives the first log
                // of the list.
                Vehicle vehicle = VehicleUtils.getInstance().getQvsSelectedVehicle();
                if (vehicle != null) {
                    try {
                        Intent intent = new Intent(context, DVIRActivity.class);
                        // With an empty logs list, get(0) throws and the catch shows a short
                        // message instead of opening the DVIR.
                        intent.putExtra("extra_log", logs.get(0));
                        startActivityForResult(intent, 2008);
                    } catch (Exception exp) {
                        Toast.makeText(context, "Could not open DVIR", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.select_vehicle_dvir), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.connectButton:
                // True when no vehicle is selected, and in that case the tap only shows a toast.
                boolean isPressed = VehicleUtils.getInstance().getQvsSelectedVehicleID() == null;
                if (isPressed) {
                    Toast.makeText(context, getString(R.string.select_vehicle), Toast.LENGTH_SHORT).show();
                    return;
                }
                // refreshQVSIcon sets the text to connect_eld while a device is connected, so a
                // tap in that state disconnects the Bluetooth service (marked finishing) and stops
                // here.
                if (TextUtils.equals(eldConnectTextView.getText(), getString(R.string.connect_eld))) {
                    ELDService deviceService = ((HOSMain) parentActivity).deviceService;
                    if (deviceService != null) {
                        deviceService.finishing = true;
                        deviceService.closeConnection();
                    }
                    break;
                }
                // A connected FT312 UART device needs no action.
                FT312UARTService ft312UARTService = ((HOSMain) parentActivity).ft312UARTService;
                if (ft312UARTService != null && ft312UARTService.isConnected()) {
                    break;
                }
                // Otherwise this reconnects: it wires the listener if needed, starts a Bluetooth
                // monitor thread and restarts any USB service.
                connectToConnectedDevice();
                ELDService pairedDeviceService = ((HOSMain) parentActivity).deviceService;
                if (pairedDeviceService != null) {
                    // The random UUID makes each monitor thread name unique across repeated taps;
                    // the delay argument is 0.
                    UUID uuid = UUID.randomUUID();
                    pairedDeviceService.finishing = false;
                    pairedDeviceService.startMonitorThread("bt-connect_" + uuid.toString(), 0);
                }
                USBService usbService = ((HOSMain) parentActivity).usbService;
                if (usbService != null) {
                    Toast.makeText(getActivity(), "usb device service", Toast.LENGTH_SHORT).show();

                    usbService.reStartConnection();
                }
                break;
            case R.id.inspection_done:
                // The inspection screen gets the same logs and events this fragment holds.
                transaction.replace(R.id.nav_container, InspectionModeFragment.newInstance(logs, events));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.send_logs:
                transaction.replace(R.id.nav_container, new SendLogFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.defferedHours:

                // Without a log for today there is nothing to defer, so the tap only writes an
                // error to the log.
                if (LogsController.getInstance().getLogForToday() == null) {
                    android.util.Log.e("error", "Error Occured. Could not find log for today.");
                    return;
                }
                if (getActivity() != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    View dialogView = layoutInflater.inflate(R.layout.dialog_deffered_hours, null);
                    builder.setView(dialogView);

                    // Dismisses a dialog still open from an earlier tap before it is replaced, so
                    // only one is shown.
                    if (alertDialog != null)
                        alertDialog.dismiss();

                    alertDialog = builder.create();
                    TypedArray ta = getActivity().getTheme().obtainStyledAttributes(R.attr.dialog_rounded_corners_background, R.styleable.themes);
                    alertDialog.getWindow().setBackgroundDrawable(ta.getDrawable(10));
                    ta.recycle();
                    alertDialog.getWindow().setGravity(Gravity.BOTTOM);
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                    TextView text2day = dialogView.findViewById(R.id.day1);
                    TextView text3day = dialogView.findViewById(R.id.day2);
                    TextView removeStatus = dialogView.findViewById(R.id.removeDeferStatus);

                    // Today's log is loaded lazily. The stored defer hour replaces selected only
                    // when the log reports non-zero deferred hours, so otherwise the earlier
                    // selection stays.
                    if (log == null) {
                        log = LogsController.getInstance().getLogForToday();
                        if (log.getDeferredHours() != 0) {
                            selected = SqliteController.getInstance().getLogDeferHour(log.getId());
                        }
                    }

                    // Highlights the option chosen before: 1 colors the first day option, 2 the
                    // second, and anything else resets both to white.
                    switch (selected) {
                        case 1:
                            int color = ContextCompat.getColor(getActivity(), R.color.menu_highlight_color);
                            text2day.setTextColor(color);
                            break;
                        case 2:
                            color = ContextCompat.getColor(getActivity(), R.color.menu_highlight_color);
                            text3day.setTextColor(color);
                            break;
                        default:

                            text3day.setTextColor(Color.WHITE);
                            text2day.setTextColor(Color.WHITE);

                            break;
                    }

                    // Each option follows the same order: it stores the status on today's log in
                    // SQLite, closes the dialog, records the highlight value, copies the stored
                    // hour into the host's list item and then sends the status to the server. The
                    // first option uses Day1 with highlight 1.
                    text2day.setOnClickListener(view12 -> {
                        status = Utilities.DeferredHoursStatus.Day1.getValue();
                        SqliteController.getInstance().upsertLogDeferredStatus(log, status);
                        alertDialog.dismiss();
                        selected = 1;
                        changeListItem();
                        ELDController.getInstance().sendDeferredStatusToServer(status);
                    });
                    // Same steps with Day2 and highlight 2.
                    text3day.setOnClickListener(view1 -> {
                        status = Utilities.DeferredHoursStatus.Day2.getValue();
                        SqliteController.getInstance().upsertLogDeferredStatus(log, status);

                        alertDialog.dismiss();
                        selected = 2;
                        changeListItem();
                        ELDController.getInstance().sendDeferredStatusToServer(status);
                    });
                    // Clears the deferral: None is stored and sent, and highlight 0 leaves both
                    // options white next time.
                    removeStatus.setOnClickListener(view12 -> {
                        status = Utilities.DeferredHoursStatus.None.getValue();
                        SqliteController.getInstance().upsertLogDeferredStatus(log, status);

                        alertDialog.dismiss();
                        selected = 0;
                        changeListItem();
                        ELDController.getInstance().sendDeferredStatusToServer(status);
                    });


                    Button noBtn = dialogView.findViewById(R.id.cancel);
                    noBtn.setOnClickListener(view1 -> alertDialog.dismiss());

                    alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.getWindow();
                    // Together with the next line, the dialog closes only through one of its own
                    // buttons.
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);

                    alertDialog.setOnShowListener(dialog -> {
                        Button b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        b.setTextColor(Color.WHITE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        b.setLayoutParams(layoutParams);
                        b.setTextSize(20);
                        b.setAllCaps(false);
                    });
                    alertDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads today's log and finds the host list item with the same log id. Only that first
     * match gets the defer hour just stored in SQLite. Nothing changes when the host list is
     * empty, no log exists for today or the fragment is detached.
     */
    private void changeListItem() {
        log = LogsController.getInstance().getLogForToday();
        if (getActivity() != null)
            if (((HOSMain) getActivity()).listItems.size() > 0 && log != null) {
                for (int i = 0; i < ((HOSMain) getActivity()).listItems.size(); i++) {
                    if (((HOSMain) getActivity()).listItems.get(i).log.getId().equals(log.getId())) {
                        ((HOSMain) getActivity()).listItems.get(i).log.setDeferredHours(SqliteController.getInstance().getLogDeferHour(log.getId()));
                        break;
                    }
                }
            }
    }

    /**
     * Besides setting the arguments, this also stores them in the static bundle.
     */
    public static HOSDashboardFragment newInstance(ArrayList<Log> logs, ArrayList<Event> events) {
        HOSDashboardFragment fragment = new HOSDashboardFragment();
        Bundle args = new Bundle();
        args.putSerializable("logs", logs);
        args.putSerializable("events", events);
        fragment.setArguments(args);
        bundle = args;
        return fragment;
    }

    /**
     * Does nothing for null arguments. Otherwise it loads today's log and, when that log has
     * non-zero deferred hours, its stored defer hour, then replaces both lists with the serialized
     * ones from the arguments.
     */
    protected void loadDataFromBundle(@Nullable Bundle args) {
        if (args != null) {
            log = LogsController.getInstance().getLogForToday();
            if (log != null) {
                if (log.getDeferredHours() != 0) {
                    selected = SqliteController.getInstance().getLogDeferHour(log.getId());
                }
            }
            events = (ArrayList<Event>) args.getSerializable("events");
            logs = (ArrayList<Log>) args.getSerializable("logs");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            loadDataFromBundle(this.getArguments());
            // a log sent to be signed before the activity was recreated
            logToCertify = (Log) savedInstanceState.getSerializable("logToCertify");
        } else if (this.getArguments() != null) {
            loadDataFromBundle(this.getArguments());
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the log sent to SignatureActivity, so a result that arrives after the activity is
        // recreated still has a log to certify.
        outState.putSerializable("logToCertify", logToCertify);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Kept for toasts, dialogs, the progress dialog and notifications, all of which run after
        // attach.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the views with ButterKnife, keeps the root for later lookups and sets up the
        // host's toolbar, bottom bar and menu color for the dashboard.
        View view = inflater.inflate(R.layout.fragment_hosstatus, container, false);
        unbinder = ButterKnife.bind(this, view);
        this.view = view;
        parentActivity = getActivity();
        ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_hos.getDescription());
        ((BaseActivity) parentActivity).showBottomBar();
        ((BaseActivity) parentActivity).logDate.setVisibility(View.GONE);
        ((BaseActivity) parentActivity).secondaryToolbar.setVisibility(View.VISIBLE);
        ((BaseActivity) parentActivity).setToolbar(getResources().getString(R.string.dashboard), false);
        eldConnectTextView = view.findViewById(R.id.eldConnectTextView);
        finalButton = view.findViewById(R.id.finalButton);

        // The driver and its cycle are dereferenced right away, so a main driver with a cycle must
        // exist when the view is created.
        asset = AssestUtils.getInstance().getMainDriver();
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        int orientation = getResources().getConfiguration().orientation;
        if ((isTablet) && (orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            tabletAndLandscape = true;
        }

        // The deferred-hours option stays visible only when the driver's cycle name contains
        // "canada".
        if (!asset.getCycle().contains("canada")) {
            if (defferedHours != null) {
                defferedHours.setVisibility(View.GONE);
            }
        }
        setViewPager();

        android.util.Log.e("setupDriverSpinner", "Called HOS Dashboard fragmnt ");
        return view;
    }

    private void setViewPager() {
        // On phones and in portrait, 150 px side padding combined with clipToPadding(false) lets
        // the neighbouring pages show at the edges. Tablets in landscape show one page edge to
        // edge.
        viewpager = view.findViewById(R.id.viewPager);
        viewpager.setClipToPadding(false);
        if (!tabletAndLandscape) {
            viewpager.setPadding(150, 0, 150, 0);
        } else {
            viewpager.setPadding(0, 0, 0, 0);
        }
        // The adapter starts without times; refreshQSS fills it through setTime.
        CustomPagerAdapter customPagerAdapter = new CustomPagerAdapter(getContext());
        viewpager.setAdapter(customPagerAdapter);

        PageIndicatorView pageIndicatorView = view.findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setViewPager(viewpager);
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(R.attr.secondary_rounded_button_color, R.styleable.themes);
        pageIndicatorView.setSelectedColor(ta.getColor(23, 0));
        pageIndicatorView.setUnselectedColor(ta.getColor(23, 0));
        ta.recycle();
        pageIndicatorView.setRadius(7);
        pageIndicatorView.setAnimationType(AnimationType.FILL);
    }

    @Override
    public void onResume() {
        super.onResume();
        showProgress(getString(R.string.show_updating_logs));
        ((HOSMain) parentActivity).eldService = ((HOSMain) parentActivity).deviceService;
        hasFocus = true;
        connectToConnectedDevice();
        updateDutyStatusButtons();

        if ((((HOSMain) parentActivity).eldService != null) && (eldDeviceConnectionListener != null)) {
            ((HOSMain) parentActivity).eldService.addConnectionListener(eldDeviceConnectionListener);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // loading is always set by the showProgress call in onResume, which runs before any
        // onPause.
        loading.dismiss();
        hasFocus = false;
        if ((((HOSMain) parentActivity).eldService != null) && (eldDeviceConnectionListener != null)) {
            ((HOSMain) parentActivity).eldService.removeConnectionListener(eldDeviceConnectionListener);
        }
    }

    /**
     * Each button's tag holds its status index from Event. The listeners and refreshQSS compare
     * these tags with statusIndex and with the last event's index.
     */
    private void initDutyStatusButtons() {

        OFFButton.setTag(Event.get_status_index("off_duty"));
        SBButton.setTag(Event.get_status_index("sleeper"));
        DButton.setTag(Event.get_status_index("driving"));
        ONButton.setTag(Event.get_status_index("on_duty"));
        finalButton.setTag(Event.get_status_index("yard_move"));

        buttons = new ArrayList<>();
        buttons.add(OFFButton);
        buttons.add(SBButton);
        buttons.add(DButton);
        buttons.add(ONButton);
        buttons.add(finalButton);

        // Keeps a single duty button checked across the five buttons. Checking one unchecks the
        // other four, and unchecking the button of the current statusIndex checks it again, so a
        // tap on another button can't leave none selected.
        CompoundButton.OnCheckedChangeListener dutyStatusCheckedChangeListener = (buttonView, isChecked) -> {
            if (isChecked) {

                for (RadioButton button : buttons) {
                    if (!button.equals(buttonView)) {
                        button.setChecked(false);
                    }
                }

            } else {
                // keep the button of the current status checked
                if ((Integer) (buttonView.getTag()) == statusIndex) {
                    buttonView.setChecked(true);
                }
            }

            SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
            VehicleUtils.getInstance().getSelectedCurrentVehicle();

        };

        // Checks the tapped status in order and stops at the first one that fails: unsigned logs
        // (a dialog is shown), no selected vehicle, the same status as the last event, no DVIR in
        // the last 24 hours for index 2, and a near violation for index 2 or 3. Only then does it
        // open the change screen.
        View.OnClickListener onClickListener = view -> {
            if (unsignedLogsExist()) {
                return;
            }
            // statusIndex takes the tapped index before the checks, so it keeps that value even
            // when a later check stops the change.
            statusIndex = (Integer) view.getTag();
            if (VehicleUtils.getInstance().getQvsSelectedVehicleID() == null) {
                Toast.makeText(context, getString(R.string.select_vehicle), Toast.LENGTH_SHORT).show();
                return;
            }
            Event lastEvent = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
            // Choosing the status the driver is already in does nothing.
            if (lastEvent != null && statusIndex == Event.get_status_index(lastEvent.getType_parameter())) {
                return;
            }
            ((HOSMain) parentActivity).statusIndex = statusIndex;
            VehicleUtils.getInstance().getSelectedCurrentVehicle();
            // Attaches today's inspection reports to the log, so log must already be set by
            // loadDataFromBundle, updateData or the deferred dialog.
            log.setInspection_reports(SqliteController.getInstance().getAllInspectionReports(String.valueOf(log.getId())));

            if ((statusIndex == 2) && !SqliteController.getInstance().isDVIRExistBefore24Hour()) {
                Toast.makeText(context, getString(R.string.create_dvir_before_driving), Toast.LENGTH_SHORT).show();
                return;
            }
            HOSAvailabilityTimes availabilityTimes = LogsController.getInstance().getAvailabilityTimes();
            if (availabilityTimes != null) {
                long violationTime = availabilityTimes.getNearestViolationTime();
                // Blocks only when the value is strictly between 0 and 60. For example, 45 blocks
                // a switch to index 2 or 3, while 0 or 60 lets it through.
                boolean isInViolationLimit = (0 < violationTime && violationTime < 60);
                if ((isInViolationLimit) && ((statusIndex == 2) || (statusIndex == 3))) {
                    Toast.makeText(context, getString(R.string.take_Long_break), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            createDutyChangeDialog(asset);
        };

        // The popup item titled yard_move sets index 6 and any other item sets 5. Both skip the
        // checks above and go straight to the change screen.
        PopupMenu popup = new PopupMenu(parentActivity, finalButton);
        popup.getMenuInflater().inflate(R.menu.extra_duty_status, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.yard_move))) {
                    statusIndex = 6;
                } else {
                    statusIndex = 5;
                }
                ((HOSMain) getActivity()).statusIndex = statusIndex;
                createDutyChangeDialog(asset);
                return true;
            }
        });


        View.OnClickListener personalListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        };

        // Each of the four standard buttons gets both listeners; the final button shares the
        // checked-change listener but opens the popup on a tap.
        OFFButton.setOnCheckedChangeListener(dutyStatusCheckedChangeListener);
        OFFButton.setOnClickListener(onClickListener);

        SBButton.setOnCheckedChangeListener(dutyStatusCheckedChangeListener);
        SBButton.setOnClickListener(onClickListener);

        DButton.setOnCheckedChangeListener(dutyStatusCheckedChangeListener);
        DButton.setOnClickListener(onClickListener);

        ONButton.setOnCheckedChangeListener(dutyStatusCheckedChangeListener);
        ONButton.setOnClickListener(onClickListener);

        finalButton.setOnCheckedChangeListener(dutyStatusCheckedChangeListener);
        finalButton.setOnClickListener(personalListener);

    }

    /**
     * Returns true, and shows a list of the unsigned logs, when any remain after the filtering
     * below. Picking one sends it to SignatureActivity. If the fragment is detached it still
     * returns true but shows nothing.
     */
    private boolean unsignedLogsExist() {

        // The list returned by the database is filtered in place below.
        List<com.zenterio.harpie.newModel.Log> logs = com.zenterio.harpie.sqliteDatabase.SqliteController.getInstance().getUnsignedLogsFromDB();
        Event firstEvent = SqliteController.getInstance().getFirstLoginEvent(asset);

        // The quoted 'Z' is a literal, so the UTC timestamp is parsed in UTC explicitly and its
        // day is taken in the device's time zone, the zone of the logs' dates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = null;
        // Filtering happens only when the driver's first login event has sequence number 0;
        // otherwise every unsigned log counts.
        if (firstEvent != null) {
            if (firstEvent.getSeqNo() == 0) {
                try {
                    nowDate = dateFormat.parse(firstEvent.getStart_time());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Both dates use the zero-padded yyyy-MM-dd pattern, so comparing the strings
                // gives the same order as comparing the dates, and a negative result means the
                // log's day is earlier.
                String firstEventDate = dateForm.format(nowDate);
                try {
                    // drop unsigned logs dated before the first login
                    for (int i = 0; i < logs.size(); i++) {
                        String date = logs.get(i).getDate();
                        int compareDate = date.compareTo(firstEventDate);
                        if (compareDate < 0) {
                            System.out.println("firstEventDate is Greater than  date");
                            // After remove(i) the next log moves into slot i, so i is stepped back
                            // to check that slot too.
                            logs.remove(i);
                            i--;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (logs.size() > 0) {

            if (getActivity() != null) {
                AlertDialog.Builder alertDialogBuild1 = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View dialogView = layoutInflater.inflate(R.layout.dialog_logs_status, null);
                alertDialogBuild1.setView(dialogView);
                AlertDialog alertDialog1;
                alertDialog1 = alertDialogBuild1.create();
                TypedArray ta = getActivity().getTheme().obtainStyledAttributes(R.attr.dialog_rounded_corners_background, R.styleable.themes);
                alertDialog1.getWindow().setBackgroundDrawable(ta.getDrawable(10));
                ta.recycle();

                RecyclerView recyclerView = dialogView.findViewById(R.id.logs_date_list);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                Button noBtn = dialogView.findViewById(R.id.cancel);
                noBtn.setOnClickListener(view -> alertDialog1.dismiss());
                // Picking a log closes the dialog, remembers the log for onActivityResult and
                // opens SignatureActivity with request code 2007, the code onActivityResult checks
                // for.
                UnsignedLogsAdapter adapter = new UnsignedLogsAdapter(logs, new UnsignedLogsAdapter.OnLogItemClickListener() {
                    @Override
                    public void onItemSelected(com.zenterio.harpie.newModel.Log log) {
                        if (getActivity() == null) {
                            return;
                        }

                        alertDialog1.dismiss();
                        logToCertify = log;
                        Intent startSignatureActivity = new Intent(getActivity(), SignatureActivity.class);
                        startSignatureActivity.putExtra("extra_log", log);
                        startSignatureActivity.putExtra("extra_driver_signature", false);
                        startActivityForResult(startSignatureActivity, 2007);

                    }
                });

                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                alertDialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                alertDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog1.getWindow();
                alertDialog1.setCancelable(false);
                alertDialog1.setCanceledOnTouchOutside(false);
                alertDialog1.setOnShowListener(dialog -> {
                    Button b = alertDialog1.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) b.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    b.setLayoutParams(layoutParams);
                    b.setTextSize(20);
                    b.setAllCaps(false);
                });
                adapter.notifyDataSetChanged();
                alertDialog1.show();

            }
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Timber.d("onActivityResult: " + requestCode);
            // Signature fields from the result are written onto the log picked for signing, and
            // each is applied only when present.
            if (requestCode == 2007 && data != null) {
                Log log = logToCertify;
                if (data.getStringExtra("signatureFileName") != null) {
                    log.setDriver_signature_filename(data.getStringExtra("signatureFileName"));
                }

                if (data.getStringExtra("signatureUrl") != null) {
                    log.setDriver_signature_url(data.getStringExtra("signatureUrl"));
                }

                if (data.getStringExtra("driverSignedAt") != null) {
                    log.setDriver_signed_at(data.getStringExtra("driverSignedAt"));
                }

                // Certification happens only when the result carries an encoded signature image.
                if (data.getStringExtra("encodedString") != null) {
                    String encodedImage = data.getStringExtra("encodedString");
                    String latitude;
                    String longitude;
                    LocationUtils locationUtils = LocationUtils.getInstance();
                    // The current latitude and longitude come back as a two-element string array.
                    String[] coord = locationUtils.getCurrentLatLng();
                    latitude = coord[0];
                    longitude = coord[1];


                    DriverLocation driverLocation = LocationUtils.getInstance().getLastAccurateLocation();
                    String city = null;
                    String state = null;
                    if (driverLocation != null) {
                        city = driverLocation.city;
                        state = driverLocation.state;
                    }
                    // The stored certification date is a day of the month, compared below with
                    // today's day of the month.
                    int prevCertificationDate = SharedPref.getInstance().getLastCertificationDate(AssestUtils.getInstance().getMainDriver());
                    Date currentDate = new Date();
                    int day = 0;

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    day = calendar.get(Calendar.DAY_OF_MONTH);

                    // certification counter restarts each day and stops at 9
                    int certificationNumber = 1;
                    // For example, if the stored day equals today's and the stored number is 4,
                    // this certification is 5; a stored 9 stays 9. On any other day the number is
                    // 1 and today's day is saved.
                    if (prevCertificationDate == day) {
                        certificationNumber = SharedPref.getInstance().getLogCertificationNumber(AssestUtils.getInstance().getMainDriver());
                        if (certificationNumber >= 9) {

                        } else {
                            certificationNumber += 1;
                        }
                    } else {
                        SharedPref.getInstance().setLastCertificationDate(day, AssestUtils.getInstance().getMainDriver());
                    }

                    SharedPref.getInstance().setLogCertificationNumber(certificationNumber, AssestUtils.getInstance().getMainDriver());


                    // Marks the log certified in SQLite, then sends the certification with the
                    // location, the counter, the signature image and the log's date.
                    SqliteController.getInstance().updateLogCertification(log.getId(), 1);
                    ELDController.getInstance().sendDataToServer(AssestUtils.getInstance().getMainDriver(), city, state, latitude, longitude,
                            null, null, 4, certificationNumber, 2,
                            1, null, null, null,
                            null, null, false, encodedImage, false,
                            log.getDate(), null, null, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the driver in the arguments and shows the change screen in nav_container on the back
     * stack, so Back returns to the dashboard.
     */
    private void createDutyChangeDialog(Assest asset) {
        DutyStatusChangeFragment dutyStatusChangeFragment = new DutyStatusChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("asset", asset);
        dutyStatusChangeFragment.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.nav_container, dutyStatusChangeFragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    private void updateDutyStatusButtons() {
        // Rebinding covers refreshing: the tags, list and listeners are all replaced.
        initDutyStatusButtons();
    }

    /**
     * Runs on the UI thread and returns early when the fragment is detached. With no vehicle it
     * resets everything to disconnected; otherwise it shows one connected device, checking
     * Bluetooth, then USB, then FT312 UART.
     */
    private void refreshQVSIcon() {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((!isAdded() || parentActivity == null)) {
                    return;
                }

                Integer qvsSelectedVehicleID = VehicleUtils.getInstance().getQvsSelectedVehicleID();
                if (qvsSelectedVehicleID == null) {
                    connectButton.setPressed(false);
                    connectIcon.setPressed(false);
                    eldConnectTextView.setPressed(false);
                    eldConnectTextView.setText(getString(R.string.disconnect_eld));
                    tapConnectTextView.setText(getString(R.string.tap_to_connect));
                } else {
                    USBService usbService = ((HOSMain) parentActivity).usbService;
                    boolean deviceConnected = false;
                    ELDService deviceService = ((HOSMain) parentActivity).deviceService;
                    FT312UARTService ft312UARTService = ((HOSMain) parentActivity).ft312UARTService;
                    // A connected Bluetooth service wins, and any USB connection is stopped.
                    if ((parentActivity != null) && (deviceService != null)) {
                        deviceConnected = ((HOSMain) parentActivity).deviceService.connected;
                        if (deviceConnected && (usbService != null)) {
                            usbService.stopConnection();
                        }
                    }
                    // USB is checked only when Bluetooth is not connected; if USB is connected,
                    // the Bluetooth service is paused.
                    if (!deviceConnected && usbService != null) {
                        deviceConnected = ((HOSMain) parentActivity).usbService.connected;
                        if (deviceConnected && (deviceService != null)) {
                            deviceService.pauseConnection();
                        }
                    }

                    if (!deviceConnected && ft312UARTService != null) {
                        deviceConnected = ft312UARTService.isConnected();
                    }

                    // While connected the label reads connect_eld, which is the state
                    // onViewClicked treats as a request to disconnect.
                    eldConnectTextView.setText(!deviceConnected ? getString(R.string.disconnect_eld) : getString(R.string.connect_eld));
                    tapConnectTextView.setText(!deviceConnected ? getString(R.string.tap_to_connect) : getString(R.string.tap_to_disconnect));

                    // The connection state is also stored as an app notification message.
                    if (deviceConnected) {
                        SharedPref.getInstance().saveNotification(Utilities.AppNotifications.eldConnection, false, getResources().getString(R.string.device_connected));
                    } else {
                        SharedPref.getInstance().saveNotification(Utilities.AppNotifications.eldConnection, false, getResources().getString(R.string.device_not_connected));
                    }

                    connectButton.setPressed(deviceConnected);
                    connectIcon.setPressed(deviceConnected);
                    eldConnectTextView.setPressed(deviceConnected);
                }

            }

        });

    }

    /**
     * The event is read on the calling thread. The main driver, whose cycle is written back, is
     * read on the UI thread with the view updates, so a driver switch made in between stands.
     */
    public void refreshQSS() {
        Event event = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
        if (parentActivity == null) {
            return;
        }
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                asset = SqliteController.getInstance().getCurrentMainDriver();

                // When the driver or the event is missing, only the log chart and the progress
                // dialog are updated.
                if (asset != null && event != null) {
                    // An event without a type counts as off duty.
                    int status = Event.get_status_index(event.getType_parameter() != null ? event.getType_parameter() : "off_duty");
                    // A button whose tag matches is checked and the final button shows "+". Status
                    // 5 or 6 is resolved on the first button whose tag differs: the final button
                    // is checked and shows pc or ym.
                    for (RadioButton button : buttons) {
                        if ((Integer) (button.getTag()) == status) {
                            button.setChecked(true);
                            finalButton.setText("+");
                            break;
                        } else if (status == 5) {
                            finalButton.setChecked(true);
                            finalButton.setText(getString(R.string.pc));
                            break;
                        } else if (status == 6) {
                            finalButton.setChecked(true);
                            finalButton.setText(getString(R.string.ym));
                            break;
                        }
                    }
                    // With co-drivers and a non-Canada cycle the cycle carries a "_p" suffix;
                    // otherwise any "_p" is removed. The result is saved to SQLite.
                    int codrivers = SqliteController.getInstance().getCoDrivers().size();
                    if (codrivers > 0 && !Cycle.is_canada_cycle(asset.getCycle())) {
                        if (!asset.getCycle().contains("_p")) {
                            asset.setCycle(asset.getCycle() + "_p");
                        }
                    } else {
                        if (asset.getCycle().contains("_p")) {
                            String cycleRemoveP = asset.getCycle().replaceAll("_p", "");
                            asset.setCycle(cycleRemoveP);
                        }
                    }
                    SqliteController.getInstance().updateAsset(asset);
                    // The name lookup drops a trailing "_p", so a cycle "X_p" is named like "X".
                    Cycle cycle = Cycle.CYCLE_TYPES.get(asset.getCycle().endsWith("_p") ? asset.getCycle().substring(0, asset.getCycle().length() - 2) : asset.getCycle());

                    String cycleText = cycle.name(context);
                    // The label is looked up again from the root view each time before its text is
                    // set.
                    cycleLabel = view.findViewById(R.id.cycleLabel);
                    cycleLabel.setText(cycleText);
                    boolean eldEnabled = LogsController.getInstance().eldEnabled();


                    // The connection icon is refreshed only when ELD is enabled.
                    if (eldEnabled) {
                        refreshQVSIcon();
                    }

                    HOSAvailabilityTimes hosAvailabilityTimes = LogsController.getInstance().getAvailabilityTimes();
                    if (hosAvailabilityTimes != null) {
                        long drive_time_remaining = hosAvailabilityTimes.drive_time_remaining;
                        long shift_time_remaining = hosAvailabilityTimes.shift_time_remaining;
                        long xTime = hosAvailabilityTimes.getNearestViolationTime();
                        long cycleRemaining = LogsController.getInstance().cycle_time_remaining;

                        String asset_cy = asset.getCycle();
                        boolean violation = hosAvailabilityTimes.isDriverInViolation() || hosAvailabilityTimes.isDriverInViolationByOnDuty();
                        AssestUtils.setIsInViolation(violation);
                        // Dividing remaining seconds by hours times 36 gives a percentage of the
                        // allowance: 19800 s left of an 11-hour limit gives 19800 / 396 = 50.
                        float drivingRatio = drive_time_remaining / (Cycle.CYCLE_TYPES.get(asset_cy).drive_hours * 36);

                        float shiftRatio = shift_time_remaining / (Cycle.CYCLE_TYPES.get(asset_cy).shift_hours * 36);

                        float xTimeRatio = xTime / (Cycle.CYCLE_TYPES.get(asset_cy).drive_hours * 36);

                        float cycleRatio = cycleRemaining / (Cycle.CYCLE_TYPES.get(asset_cy).hours * 36);

                        // The pager is rebuilt if it is missing or has no adapter, so setTime
                        // always has an adapter to receive the times.
                        if (viewpager==null||viewpager.getAdapter() == null) {
                            setViewPager();
                        }
                        ((CustomPagerAdapter) viewpager.getAdapter()).setTime(drive_time_remaining,drivingRatio, shift_time_remaining,shiftRatio, xTime,xTimeRatio, cycleRemaining,cycleRatio);


                        boolean changeColor;
                        // A checked button turns warning red once its remaining time reaches 0.
                        // Otherwise the button_states drawable is restored. The driving and
                        // on-duty branches move on to the next button; the final button ends the loop.
                        for (RadioButton button : buttons) {
                            changeColor = (drive_time_remaining) == 0L;
                            if (changeColor && (int) (button.getTag()) == Event.get_status_index("driving") && button.isChecked()) {
                                button.setBackgroundColor(ContextCompat.getColor(context, R.color.warning_red));
                                continue;
                            } else if ((int) (button.getTag()) == Event.get_status_index("driving")) {
                                button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_states));
                                continue;
                            } else {
                                changeColor = ((shift_time_remaining)) == 0L;
                                if (changeColor && (int) (button.getTag()) == Event.get_status_index("on_duty") && button.isChecked()) {
                                    button.setBackgroundColor(ContextCompat.getColor(context, R.color.warning_red));
                                    continue;
                                } else if ((int) (button.getTag()) == Event.get_status_index("on_duty")) {
                                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_states));
                                    continue;
                                } else if (button == finalButton && button.isChecked() && shift_time_remaining == 0L) {
                                    button.setBackgroundColor(ContextCompat.getColor(context, R.color.warning_red));
                                    break;
                                } else if (button == finalButton) {
                                    button.setBackground(ContextCompat.getDrawable(context, R.drawable.button_states));
                                    break;
                                }
                            }
                        }


                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        // The index used here is the one AssestUtils reports, not the statusIndex
                        // field.
                        int statusIndex = AssestUtils.getInstance().getCurrentDutyStatus();

                        // Only a violation less than 30 minutes away, and not yet reached,
                        // triggers a notification. For example, xTime 1500 gives "Please stop
                        // driving in 25 minutes".
                        boolean shouldNotify = (xTime < 30 * 60) && (xTime > 0);
                        boolean isRestingStatus = (statusIndex == 0) || (statusIndex == 1) || (statusIndex == 5);
                        // Indices 2, 3 and 6 count as working and 0, 1 and 5 as resting. Any other
                        // index neither posts nor cancels.
                        boolean isWorkingStatus = (statusIndex == 2) || (statusIndex == 3) || (statusIndex == 6);

                        if (shouldNotify && isWorkingStatus) {
                            String notificationMessage = String.format(Locale.CANADA, "Please stop driving in %d minutes", xTime / 60);
                            Notification notification = getNotification(context, notificationMessage);
                            if ((notificationManager != null) && (notification != null)) {
                                notificationManager.notify(321, notification);
                            }
                        } else if ((xTime > 30 * 60) || isRestingStatus) {
                            if (notificationManager != null) {
                                notificationManager.cancel(321);
                            }
                        }
                    }

                }

                ((HOSMain) parentActivity).updateLogChart();
                hideProgress();
            }
        });
    }

    /**
     * Returns null, and no notification is posted, when there is no main driver or no selected
     * vehicle.
     */
    private static Notification getNotification(Context appContext, String text) {
        Assest prefnameOfAssest = AssestUtils.getInstance().getMainDriver();
        if (prefnameOfAssest == null) {
            return null;
        }
        Integer qvsSelectedVehicleID = VehicleUtils.getInstance().getQvsSelectedVehicleID();
        if (qvsSelectedVehicleID == null) {
            return null;
        }
        String channelId = "violation_01";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                .setContentTitle(appContext.getString(R.string.violation_approaching));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(ContextCompat.getColor(appContext, R.color.primary_blue));
            builder.setSmallIcon(R.drawable.warning);
        } else {
            builder.setSmallIcon(R.drawable.warning);
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSoundUri);
        builder.setContentText(text);
        // Reposting id 321 while it is still shown updates the text without playing the sound
        // again.
        builder.setOnlyAlertOnce(true);
        return builder.build();
    }

    /**
     * Does nothing when ELD is disabled or the host has no Bluetooth service. With no vehicle it
     * closes and stops the service. If the service is not connected to the selected vehicle, it
     * wires the connection listener.
     */
    public void connectToConnectedDevice() {
        Integer qvsSelectedVehicleID = VehicleUtils.getInstance().getQvsSelectedVehicleID();
        boolean eldEnabled = LogsController.getInstance().eldEnabled();
        if (!eldEnabled)
            return;
        ((HOSMain) parentActivity).eldService = ((HOSMain) parentActivity).deviceService;
        if (((HOSMain) parentActivity).eldService == null) {
            return;
        }
        if (qvsSelectedVehicleID == null) {
            HandleNoVehicle(((HOSMain) parentActivity).eldService);
        } else {
            boolean connectedWithSelectedVehicle = ELDController.getInstance().isConnectedToSelectedVehicle();
            if (!connectedWithSelectedVehicle) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 25000);
                wireConnectionListener(((HOSMain) parentActivity).eldService);
            }
        }

    }

    /**
     * Closes the connection first, then stops the ELD service through the host's intent.
     */
    private void HandleNoVehicle(final ELDService deviceService) {
        deviceService.closeConnection();
        deviceService.stopService(new Intent(parentActivity, ELDService.class));
    }

    /**
     * Removes the previous listener before adding a new one, so repeated connects don't stack
     * callbacks on the same service.
     */
    private void wireConnectionListener(final ELDService deviceService) {
        if (eldDeviceConnectionListener != null) {
            deviceService.removeConnectionListener(eldDeviceConnectionListener);
        }
        this.eldDeviceConnectionListener = new ELDService.ELDDeviceConnectionListener() {
            @Override
            public void connect(String name) {
                // A connect callback with a null or empty device name is ignored.
                if (!TextUtils.isEmpty(name)) {
                    if (connectingFragment != null && connectingFragment.isAdded()) {
                        connectingFragment.dismissAllowingStateLoss();
                    }
                    refreshQVSIcon();
                    parentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the callback may arrive on a service
                            // thread.
                            refreshRecapAndQSS();
                        }
                    });
                }
            }

            @Override
            public void error(int errorCode) {
                // A connection error redraws the dashboard through refreshQSS, which reads the
                // connection state again.
                refreshQSS();
            }
        };
        deviceService.addConnectionListener(this.eldDeviceConnectionListener);
    }

    /**
     * Refreshes only while the fragment has focus and both the logs and events lists are
     * non-empty.
     */
    private void refreshRecapAndQSS() {
        if ((hasFocus && logs.size() != 0) && events.size() != 0) {
            refreshQSS();
        }
    }

    /**
     * Needs the view to be bound, because it writes straight to the label.
     */
    public void updateCycleLabel(String newCycle) {
        cycleLabel.setText(newCycle);
    }

    /**
     * Creates a new spinner dialog on each call; the field keeps only the latest one, which
     * hideProgress and onPause close.
     */
    private void showProgress(String message) {
        loading = new ProgressDialog(context);
        loading.setCancelable(false);
        loading.setIndeterminate(true);
        loading.setMessage(message);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
    }

    /**
     * Returns early while the fragment is not visible, so the dialog then stays open until
     * onPause.
     */
    private void hideProgress() {
        if (!isVisible()) {
            return;
        }
        if ((this.loading != null && loading.isShowing())) {
            loading.dismiss();
        }
    }

    /**
     * log is set only when the new logs list has entries; otherwise the previous log is kept.
     */
    public void updateData(ArrayList<Log> logs, ArrayList<Event> events) {
        this.logs = logs;
        this.events = events;
        if (logs != null && logs.size() > 0) {
            log = logs.get(0);
        }
    }

    /**
     * Closes the current Bluetooth connection and resets the labels to disconnected, so the
     * performed click takes the connect path of onViewClicked instead of the disconnect path. When
     * not already connected, it rebinds the duty buttons and re-adds the listener.
     */
    public void connectToNewVehicle(boolean alreadyConnected) {

        ELDService deviceService = ((HOSMain) parentActivity).deviceService;
        if (deviceService != null) {
            deviceService.finishing = true;
            deviceService.closeConnection();
        }

        if (eldConnectTextView == null) {
            eldConnectTextView = view.findViewById(R.id.eldConnectTextView);
        }
        eldConnectTextView.setText(getString(R.string.disconnect_eld));
        tapConnectTextView.setText(getString(R.string.tap_to_connect));

        if (!alreadyConnected) {
            if (connectButton != null) {
                connectButton.performClick();
                updateDutyStatusButtons();
            }
            if ((((HOSMain) parentActivity).eldService != null) && (eldDeviceConnectionListener != null)) {
                ((HOSMain) parentActivity).eldService.addConnectionListener(eldDeviceConnectionListener);
            }
        }
    }

}
