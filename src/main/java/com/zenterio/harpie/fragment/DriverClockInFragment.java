/*
 * A screen that lets a driver clock in with a typed driver ID or clock out after confirming, and
 * shows which of the two states is active. The state is the boolean "clockin" shared preference,
 * read when the view is built and again on each button click. Clocking in builds an on-shift
 * request, sends it through a NetworkCall that is given this fragment as its ClockInView, and
 * starts TCPBackgroundService. The ClockInView callbacks then show progress and, on success, store
 * the ID and flag and switch the layout. While clocked in, a Timer refreshes the elapsed time
 * every minute. Clocking out queues an off-shift event in SQLite on a background thread and resets
 * the preference keys.
 */
package com.zenterio.harpie.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.ClockInView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.ClockInRequest;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.receivers.FleetReceiver;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.CircleProgressBar;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ClockInView so NetworkCall can report progress and results back here, and
 * OnClickListener for the single clock-in/clock-out button.
 */
public class DriverClockInFragment extends Fragment implements ClockInView, View.OnClickListener {

    Button clockInButton;
    EditText driverID;
    /**
     * attemptLogin checks this flag first and, when it is true, only moves focus to focusView
     * without sending anything.
     */
    boolean cancel = false;
    View focusView = null;
    private Unbinder unbinder;
    boolean vehicleSelected = false;
    /**
     * Mirrors the "clockin" preference; it stays false when the key has never been written.
     */
    private boolean clockIn = false;
    private String mDriverId;
    private CircleProgressBar customProgressBar;
    private ConstraintLayout clockInHoursView;
    private TextView timer;
    private CircleProgressBar circle;
    private TextView title;
    private TextView remain;
    private NetworkCall networkCall;
    private TextView driveridLabel;
    private FleetSettings fleetSettings;
    /**
     * The single Timer behind the per-minute refresh; it is cancelled before being replaced and in
     * onDestroyView, so at most one runs for this fragment.
     */
    private Timer timer1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_driver_clockin, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initializeViews(rootView);
        return rootView;
    }

    /*
     *
     * This method is used to initialize the views of DriverClockInFragment.
     */
    private void initializeViews(View rootView) {
        // Marks the clock entry as the selected navigation item and recolors it in the host
        // activity.
        Utilities.selectedView = Utilities.NavigationMenu.menu_clock;
        ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_clock.getDescription());
        customProgressBar = rootView.findViewById(R.id.custom_progressBar);
        driverID = (EditText) rootView.findViewById(R.id.driverIdView);
        driveridLabel = rootView.findViewById(R.id.driveridLabel);
        clockInHoursView = (ConstraintLayout) rootView.findViewById(R.id.clockInHoursView);
        timer = (TextView) rootView.findViewById(R.id.timer);
        circle = (CircleProgressBar) rootView.findViewById(R.id.custom_progressBar);
        remain = (TextView) rootView.findViewById(R.id.remainingLabel);
        title = (TextView) rootView.findViewById(R.id.titleLabel);

        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.driver_signin), true);
        ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);

        clockInButton = (Button) rootView.findViewById(R.id.clockInButton);
        clockInButton.setOnClickListener(this);

        // Only overwrite when the key exists, so a fresh install keeps the false default.
        if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
            clockIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
        }

        // Restores the layout matching the stored state, which also starts the refresh timer when
        // already clocked in.
        if (!clockIn)
            changeUI(false);
        else
            changeUI(true);

        driverID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Only IME_NULL (for example Enter on a hardware keyboard) triggers a clock-in;
                // other editor actions fall through with false so the default handling runs.
                if (id == EditorInfo.IME_NULL) {
                    Utilities.hideKeyboard(getActivity());
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        initializeClockInPresenter();
    }

    /**
     * true gives the clocked-in layout (hours panel, clock-out label, running timer); false gives
     * the ID entry layout and stops the timer. Both branches rebuild the drawer menu from the
     * track mode.
     */
    private void changeUI(boolean flag) {
        if (flag) {
            driverID.setVisibility(View.GONE);
            driveridLabel.setVisibility(View.GONE);
            clockInButton.setText(R.string.clock_out);
            ((BaseActivity) getActivity()).txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_icon_green_background, 0, 0, 0);
            ((BaseActivity) getActivity()).txt_menuTitle.setText(R.string.action_clock_in);
            clockInHoursView.setVisibility(View.VISIBLE);
            title.setText(R.string.action_clock_in);

            // Cancelling first keeps repeated calls, such as from initializeViews and then
            // showClockInResult, from stacking timers.
            if (timer1 != null)
                timer1.cancel();
            timer1 = new Timer();
            TimerTask hourlyTask = new TimerTask() {
                @Override
                public void run() {
                    updateClockInProgress();
                }
            };
            // First run is immediate, then every 60 * 1000 = 60000 ms on the Timer's own thread,
            // which is why updateClockInProgress posts its view updates.
            timer1.scheduleAtFixedRate(hourlyTask, 0l, 60 * 1000);
        } else {
            if (timer1 != null) {
                timer1.cancel();
                timer1 = null;
            }
            driverID.setVisibility(View.VISIBLE);
            driveridLabel.setVisibility(View.VISIBLE);
            clockInButton.setText(R.string.clock_in);
            ((BaseActivity) getActivity()).txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_slash_red_selector, 0, 0, 0);
            ((BaseActivity) getActivity()).txt_menuTitle.setText(R.string.action_clock_out);
            clockInHoursView.setVisibility(View.GONE);
        }
        // Picks drawer items by track mode; a value other than "clock", "schedule" or "delivery"
        // adds no items.
        String trackMode = SharedPref.getInstance().getConfigurationSettings().getTrackMode();
        switch (trackMode) {
            case "clock":
                ((BaseActivity) getActivity()).addDrawerMenuItem(Utilities.NavigationMenu.getClockMenuItems());
                break;
            case "schedule":
                ((BaseActivity) getActivity()).addDrawerMenuItem(Utilities.NavigationMenu.getScheduleMenuItems());
                break;
            case "delivery":
                ((BaseActivity) getActivity()).addDrawerMenuItem(Utilities.NavigationMenu.getDispatchMenuItems());
                break;
        }
    }

    /* Method to initialize the network call
     *
     *
     * */
    private void initializeClockInPresenter() {
        networkCall = new NetworkCall(this);
    }

    @Override
    public void onDestroyView() {
        if (timer1 != null) {
            timer1.cancel();
            timer1 = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Re-read on every click because clock-out writes the preference from a background thread
        // after the layout has already changed.
        if (SharedPref.getInstance().getSharedPreference().contains("clockin")) {
            clockIn = SharedPref.getInstance().getValueFromSharedPreference("clockin", false);
        }
        if (!clockIn) {
            attemptLogin();
        } else {
            doClockOut();
        }
    }

    public void attemptLogin() {
        if (cancel) {
            focusView.requestFocus();
        } else {
            if (Utilities.getInstance().isNetworkConnected()) {
                driverID.setError(null);
                // The ID is sent exactly as typed; an empty field is not rejected here.
                mDriverId = driverID.getText().toString();
                // getPostData also saves the clock-in time now, before any response arrives, so
                // the elapsed timer counts from the moment of the request.
                ClockInRequest controller = getPostData();
                networkCall.doClockIn(mDriverId, Utilities.getInstance().getDeviceID(), controller);

                // The service start runs off the main thread; from Android O on,
                // startForegroundService is required to start a service the app may not hold in
                // the foreground.
                AsyncTask.execute(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Utilities.getContext().startForegroundService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                    } else {
                        Utilities.getContext().startService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ClockInRequest getPostData() {
        Boolean on_shift = true;
        // Update time is epoch milliseconds at the moment the request is built.
        Long updateTime = System.currentTimeMillis();

        ClockInRequest clockInRequest = new ClockInRequest();
        clockInRequest.setDriver(mDriverId);
        clockInRequest.setOnShift(on_shift);
        clockInRequest.setUpdateTime(updateTime);

        // This stored Date is the starting point that updateClockInProgress measures from and
        // displays.
        SharedPref.getInstance().saveClockInTime(new Date());

        return clockInRequest;
    }

    @Override
    public void showProgress(boolean showProgress) {
        // A false argument shows nothing; hiding goes only through hideProgress.
        if (showProgress) {
            Utilities.getInstance().showProgress(this.getResources().getString(R.string.login_progress_signing_in), getActivity());
        }
    }

    @Override
    public void hideProgress() {
        Utilities.getInstance().hideProgress();
    }

    @Override
    public void showClockInResult(ClockInView result) {
        try {
            driverID.setText("");
            // The stored ID is what the clock-out request later sends as its driver.
            SharedPref.getInstance().saveValueToSharedPreference("clockinID", mDriverId);
            SharedPref.getInstance().saveValueToSharedPreference("clockin", true);

            ((BaseActivity) getActivity()).txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_icon_green_background), null, null, null);
            ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_in));

            // Stops LocationService and schedules FleetReceiver 10000 ms later, e.g. a success at
            // 12:00:00 fires at 12:00:10.
            getActivity().stopService(new Intent(getActivity(), LocationService.class));
            long triggerTime = System.currentTimeMillis() + 10000L;
            setAM(triggerTime);
            // Switches to the clocked-in layout, which starts the per-minute refresh; any
            // exception above is only printed, leaving the UI partly updated.
            changeUI(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updating progress of clockIn
    private void updateClockInProgress() {
        try {
            // The interval text from TimeUtil has "Anytime" swapped for "0h 0m", so the label
            // shows zero hours and minutes instead of that word.
            String runningSince = TimeUtil.getClockInTimeInterval(SharedPref.getInstance().getClockInTime(), new Date()).replace("Anytime", "0h 0m");
            // Runs on the Timer thread, so the text is handed to the view's UI thread with post.
            timer.post(new Runnable() {
                @Override
                public void run() {
                    timer.setText(runningSince);
                }
            });

            String since = DateUtil.getClockInDate(SharedPref.getInstance().getClockInTime());
            String time = DateUtil.dateToClockInTime(SharedPref.getInstance().getClockInTime());
            remain.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the clock-in time on the first line and the clock-in date on the
                    // second, both read from the same saved Date.
                    remain.setText("Since " + time + "\n" + since);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation; the negative button only closes the dialog and the dialog cannot be
     * dismissed by tapping outside.
     */
    private void doClockOut() {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setMessage(getString(R.string.action_clock_out_confirm))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.positive_button_dialog), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is written and the preferences cleared on a background thread,
                        // with the event queued before the "clockin" flag is reset.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                ClockInRequest clockOutRequest = new ClockInRequest();
                                // Reads the stored clock-in ID; it falls back to an empty string
                                // if none was saved.
                                clockOutRequest.setDriver(SharedPref.getInstance().getValueFromSharedPreference("clockinID", ""));
                                clockOutRequest.setOnShift(false);
                                clockOutRequest.setUpdateTime(System.currentTimeMillis());
                                SqliteController.getInstance().upsertTCPEvent(clockOutRequest, 0, 2);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Utilities.getContext().startForegroundService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                                } else {
                                    Utilities.getContext().startService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
                                }
                                // Resets the clock-in and vehicle selection flags, blanks the
                                // stored ID and sets the clock-in time key to a single space.
                                SharedPref.getInstance().saveValueToSharedPreference("clockin", false);
                                SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", false);
                                SharedPref.getInstance().saveValueToSharedPreference("vehicleObdselection", false);
                                SharedPref.getInstance().saveValueToSharedPreference("clockinID", "");
                                SharedPref.getInstance().saveValueToSharedPreference("ClockedInTime", " ");
                            }
                        });

                        // Runs immediately on the main thread without waiting for the background
                        // task, so the layout switches before the preferences are reset.
                        changeUI(false);
                        ((BaseActivity) getActivity()).txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.user_slash_red_selector), null, null, null);
                        ((BaseActivity) getActivity()).txt_menuTitle.setText(getResources().getString(R.string.action_clock_out));
                    }
                })
                .setNegativeButton(getString(R.string.negative_button_dialog), null)
                .show();
    }

    /*
     * Method to set AlarmManager
     */

    private void setAM(long triggerTime) {
        // The action is the package name directly followed by "START_FLEET_SERVICE", with no
        // separator.
        Intent intentAlarm = new Intent(getActivity(), FleetReceiver.class);
        intentAlarm.setAction(getActivity().getPackageName() + "START_FLEET_SERVICE");
        // Request code 0 with FLAG_UPDATE_CURRENT matches any earlier identical PendingIntent, so
        // a repeat clock-in replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntentRemider = PendingIntent.getBroadcast(getActivity(), 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Lollipop and later use setAlarmClock, KitKat uses setExact, and older versions use set;
        // a null AlarmManager schedules nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(triggerTime, pendingIntentRemider);
            if (alarmManager != null)
                alarmManager.setAlarmClock(alarmClockInfo, pendingIntentRemider);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (alarmManager != null)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentRemider);
        } else {
            if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntentRemider);
            }
        }
    }

    @Override
    public void showClockInErrorResult() {
        // The toast appears only when offline; a failure with the network up shows nothing.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }
}
