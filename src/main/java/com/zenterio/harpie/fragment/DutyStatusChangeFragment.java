/*
 * Lets the driver record a duty status change. It fills city, state, odometer and engine hours
 * from the last known location and the stored vehicle readings, checks the entries on save, then
 * records the new status through LogsController and sends it with ELDController. Control runs from
 * onViewClicked, through the odometer-jump dialog, into performNext, which may ask about a short
 * rest, and then to statusChanged. The status indexes come from the hosting HOSMain activity and
 * the driver role comes from the asset argument. Fields such as odometerString, odometerData and
 * engineHoursData carry the checked values between these steps.
 */
package com.zenterio.harpie.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.internal.runner.junit4.statement.UiThreadStatement;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.SettingsViewData;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener only for the toolbar back button that initializeViews sets up.
 */
public class DutyStatusChangeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "DutyStatusChangeFragment";
    private EditText mLocationCityTextView;
    private EditText mLocationStateTextView;
    private HOSMain parentActivity;
    private EditText mEngineHourTextView;
    private ImageView mFetchAddressButton;
    private EditText mOdometerTextView;
    private Unbinder unbinder;
    private EditText notes;
    /**
     * Odometer in kilometres and engine hours, taken on save and passed to statusChanged. Engine
     * hours are 0 when the field is empty or shows the R.string.na text.
     */
    double odometerData = 0;
    double engineHoursData = 0;
    /**
     * Text read from the fields on save. odometerString is rewritten in kilometres with two
     * decimals before the validation uses it.
     */
    private String odometerString, engineString;
    TextView odometerLabel;
    /**
     * Unit settings loaded from shared preferences. When the distance setting equals the second
     * entry of the distance list, the miles conversion is used on display and on save.
     */
    private SettingsViewData settingsViewData;
    /**
     * Set false by each failed check or declined dialog, and set true once performNext starts.
     */
    private boolean checkoutSuccessful = true;
    /**
     * Optional "asset" argument. statusChanged reads its user status, so the fragment must be
     * given this argument to record a status.
     */
    private Assest asset;

    public DutyStatusChangeFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_duty_status, container, false);
        if (getArguments() != null && getArguments().containsKey("asset")) {
            asset  = (Assest) getArguments().getSerializable("asset");
        }
        initializeViews(view);
        // Binding comes after initializeViews. It routes clicks on cancel, fetch address and save
        // to onViewClicked through the generated binding class.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    // set up the toolbar, views and initial values
    private void initializeViews(View view) {
        ((BaseActivity) getActivity()).hideBottomBar();
        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.status_change), true);
        ((BaseActivity) getActivity()).navigationBack.setText("");
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);

        // Cast to HOSMain because the device services, status indexes and location service read
        // below all live on that activity, so the fragment only works inside it.
        parentActivity = (HOSMain) getActivity();
        mLocationCityTextView = (EditText) view.findViewById(R.id.city);
        mLocationStateTextView = (EditText) view.findViewById(R.id.state);
        mFetchAddressButton = (ImageView) view.findViewById(R.id.fetch_address_button_dvir);
        mEngineHourTextView = (EditText) view.findViewById(R.id.engineHours);
        mOdometerTextView = (EditText) view.findViewById(R.id.odometer);
        odometerLabel = (TextView) view.findViewById(R.id.odometerLabel);
        // Settings are stored as JSON under settingsData. When nothing parses, defaults are used
        // so that later unit checks always have a value.
        SettingsViewData storedSettingsDat = Utilities.getInstance().getGson().fromJson(SharedPref.getInstance().getValueFromSharedPreference("settingsData", ""), SettingsViewData.class);
        if(storedSettingsDat==null)
        {
            settingsViewData = new SettingsViewData();
            settingsViewData.setDefaultData();
        }
        else
            settingsViewData = storedSettingsDat;

        // Appends the current distance unit, in brackets, to the label text from the layout.
        String odometerLabelString = odometerLabel.getText().toString()+ " ("+settingsViewData.getDistance()+")";
        odometerLabel.setText(odometerLabelString);

        // set the input filter
        InputFilter filter = new InputFilter() {
            final int maxDigitsBeforeDecimalPoint=8;
            final int maxDigitsAfterDecimalPoint=2;


            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would look after the edit, so the check sees the whole
                // value and not just the typed piece.
                StringBuilder builder = new StringBuilder(dest);
                builder.replace(dstart, dend, source.subSequence(start, end).toString());
                // The pattern allows an optional whole part of one to eight digits that does not
                // start with 0, then an optional point with up to two digits. For example,
                // 12345678.99 and .5 pass, while 0.5 and 123456789 fail.
                if (!builder.toString().matches("(([1-9]{1})([0-9]{0,"+(maxDigitsBeforeDecimalPoint-1)+"})?)?(\\.[0-9]{0,"+maxDigitsAfterDecimalPoint+"})?")) {
                    // On a deletion that would leave invalid text, returning the removed span
                    // keeps the old text. For example, deleting the 1 from 10.5 would leave 0.5,
                    // so the deletion is refused.
                    if(source.length()==0)
                        return dest.subSequence(dstart, dend);
                    // Rejects typed or pasted input that breaks the pattern. Returning null below
                    // accepts the edit unchanged.
                    return "";
                }
                return null;
            }
        };

        // Only the odometer gets the filter; engine hours are disabled further down.
        mOdometerTextView.setFilters(new InputFilter[] { filter });

        notes = (EditText) view.findViewById(R.id.notes);

        // Prefills city and state from the last accurate location when one exists; otherwise the
        // driver types them or uses the fetch button.
        DriverLocation currentLocation = LocationUtils.getInstance().getLastAccurateLocation();
        if (currentLocation != null) {

            mLocationCityTextView.setText(currentLocation.getCity());
            mLocationStateTextView.setText(currentLocation.getState());
        }

        // Saved readings: index 0 is the stored odometer in kilometres and index 1 is engine
        // hours. Either may be null, and is then taken as 0 here.
        List<Double> odometerEngineHrs = VehicleUtils.getInstance().getSavedVehicleData();

        double odometer = 0;
        double engineHours = 0;

        if (odometerEngineHrs.get(0) != null)
            odometer = odometerEngineHrs.get(0);

        if (odometerEngineHrs.get(1) != null)
            engineHours = odometerEngineHrs.get(1);


        // Readings are prefilled only when one of the three vehicle connections reports connected.
        // Otherwise the odometer is left empty for the driver to fill in, and engine hours show
        // the na text, which save treats as 0.
        if ((parentActivity.deviceService != null && parentActivity.deviceService.connected) || (parentActivity.usbService != null &&
                parentActivity.usbService.connected) || (parentActivity.ft312UARTService != null && parentActivity.ft312UARTService.isConnected())) {

            // Shown in the distance setting's unit, as save reads it. Miles are rounded up, so the
            // reading saved unchanged is not below the stored kilometres.
            if (settingsViewData.getDistance().equals(settingsViewData.getDistanceList()[1]))
                odometer = Math.ceil(odometer / 1.60934 * 100) / 100;
            mOdometerTextView.setText(String.format(Locale.ENGLISH, "%.2f", odometer));
            mEngineHourTextView.setText(String.format(Locale.ENGLISH, "%.2f", engineHours));
        } else {

            mOdometerTextView.setText("");
            mEngineHourTextView.setText(getString(R.string.na));
        }

        // Engine hours are never edited by hand; they come only from the stored reading or the na
        // text.
        mEngineHourTextView.setEnabled(false);
        mEngineHourTextView.setClickable(false);
        if (getActivity() != null)
            Utilities.getInstance().handleBackPress(view, getActivity());
    }

    /**
     * Handles cancel, address fetch and save. Save parses and converts the odometer, checks the
     * fields in order and stops at the first problem, then checks the size of the odometer jump
     * before calling performNext.
     */
    @OnClick({R.id.cancelButton, R.id.fetch_address_button_dvir, R.id.saveDutyStatus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancelButton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.fetch_address_button_dvir:
                parentActivity.fetchAddressButtonHandler();
                break;
            case R.id.saveDutyStatus:

                odometerString = mOdometerTextView.getText().toString();
                engineString = mEngineHourTextView.getText().toString();

                // Stored readings are read again here as the reference for the checks against
                // previous values; a null entry skips its check.
                List<Double> odometerEngineHrs = VehicleUtils.getInstance().getSavedVehicleData();

                Double odometer = odometerEngineHrs.get(0);
                Double engineHours = odometerEngineHrs.get(1);

                // An empty odometer is not parsed here; the required-field check below reports it.
                if (!odometerString.isEmpty()) {
                    double odometerNumber;
                    try {
                        odometerNumber = Double.valueOf(odometerString);
                    } catch (NumberFormatException e) {
                        // the input filter lets "." through, which is no number
                        mOdometerTextView.setError(getString(R.string.enter_odometer));
                        mOdometerTextView.requestFocus();
                        checkoutSuccessful = false;
                        break;
                    }

                    // convert miles to kilometres
                    if(settingsViewData.getDistance().equals(settingsViewData.getDistanceList()[1]))
                    {
                        // Worked example: 62.14 mi times 1.60934 is about 100.0044 km, which the
                        // next line formats as 100.00. From here on, the checks and the saved
                        // reading are in kilometres.
                        odometerNumber = odometerNumber * 1.60934;
                    }

                    odometerString = String.format(Locale.ENGLISH, "%.2f", odometerNumber);
                }

                // Fields are checked in this order and only the first failure is marked, so the
                // driver fixes one field at a time.
                if (TextUtils.isEmpty(mLocationCityTextView.getText())) {
                    mLocationCityTextView.setError(getString(R.string.enter_city));
                    mLocationCityTextView.requestFocus();
                    checkoutSuccessful = false;
                } else if (TextUtils.isEmpty(mLocationStateTextView.getText())) {
                    mLocationStateTextView.setError(getString(R.string.enter_state));
                    mLocationStateTextView.requestFocus();
                    checkoutSuccessful = false;
                } else if (TextUtils.isEmpty(mEngineHourTextView.getText())) {
                    mEngineHourTextView.setError(getString(R.string.enter_engine_hour));
                    mEngineHourTextView.requestFocus();
                    checkoutSuccessful = false;
                } else if (TextUtils.isEmpty(mOdometerTextView.getText())) {
                    mOdometerTextView.setError(getString(R.string.enter_odometer));
                    mOdometerTextView.requestFocus();
                    checkoutSuccessful = false;
                }
                else if (odometer!=null&& (odometer> Double.valueOf(odometerString))) {
                    mOdometerTextView.setError("Value smaller than previous value " + odometer + " Km");
                    mOdometerTextView.requestFocus();
                    checkoutSuccessful = false;
                }
                else if (engineHours!=null&& !TextUtils.equals(engineString, getString(R.string.na)) && (engineHours> Double.valueOf(engineString))) {
                    mEngineHourTextView.setError("Value smaller than previous value " + engineHours);
                    mEngineHourTextView.requestFocus();
                    checkoutSuccessful = false;
                }else {
                    // Stays false until performNext runs; a declined odometer dialog leaves it
                    // false.
                    checkoutSuccessful = false;

                    if (odometerString.isEmpty())
                        odometerData = 0.0;
                    else
                        odometerData = Double.valueOf(odometerString);

                    if (engineString.isEmpty() || engineString.equals(getString(R.string.na))) {
                        engineHoursData = 0.0;
                    } else {
                        engineHoursData = Double.valueOf(engineString);
                    }


                    // Sums the duration of every stored driving event. With no events the limit is
                    // 0, so any increase over a stored odometer asks for confirmation.
                    List<Event> events = SqliteController.getInstance().getDrivingEvents();
                    int totalDuration = 0;
                    double odometerLimit = 0;
                    double newOdometer = 0;
                    for (Event ev : events) {
                        totalDuration += ev.getDuration();
                    }
                    // allow at most 100 per unit of driving duration before asking for confirmation
                    odometerLimit = totalDuration * 100;
                    newOdometer = Double.valueOf(odometerData);

                    // Example: stored 1000, entered 1250 and total duration 2 give a limit of 200,
                    // so the jump of 250 opens the dialog. With no stored odometer there is no
                    // check.
                    if (odometer != null && newOdometer - (odometer) > odometerLimit) {
                        createOdometerConfirmAlert(newOdometer, odometer);
                    } else {
                        performNext(false);
                    }
                }
                break;
        }
    }


    /**
     * Saves the checked readings as the new stored vehicle data, then records the status. If the
     * main driver's last event has type 1 and code 1, began under 30 minutes ago, and the selected
     * status index is not 2, the driver must first confirm in a dialog.
     */
    private void performNext(boolean checkOdometer) {
        checkoutSuccessful = true;

        // The readings are saved before any dialog, so choosing No in the rest dialog still keeps
        // them as the stored reference.
        VehicleUtils.getInstance().setSavedVehicleData(Double.valueOf(odometerString), TextUtils.equals(engineString, getString(R.string.na)) ? 0 : Double.valueOf(engineString));

        Event latestEvent = SqliteController.getInstance().getLastEvent(AssestUtils.getInstance().getMainDriver());
        if (latestEvent != null && latestEvent.getType() == 1 && latestEvent.getCode() == 1) {
            long date = TimeUtil.getTimeInLong(latestEvent.getStart_time());

            // Both values are taken as epoch seconds, so their difference is the age of that last
            // event.
            long currentSeconds = TimeUnit.MILLISECONDS.toSeconds(new Date().getTime());

            Log.e("event_time", latestEvent.getStart_time());
            Log.e("current_time", TimeUtil.createCurrentTimeUTC());

            long seconds = currentSeconds - date;
            // Whole minutes, rounded down: 1000 seconds shows as 16 min.
            long difference = TimeUnit.SECONDS.toMinutes(seconds);

            // 1800 seconds is the 30-minute rest that the message names.
            if ((seconds < 1800l) && parentActivity.statusIndex != 2) {

                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle("You have rested for " + difference + " min")
                        .setMessage("The designated rest period is 30 minutes. Are you sure you want to switch status?")

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                statusChanged(parentActivity.statusIndex, parentActivity.coStatusIndex, mLocationCityTextView.getText().toString(), mLocationStateTextView.getText().toString(), notes.getText().toString(), engineHoursData, odometerData, asset);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                statusChanged(parentActivity.statusIndex, parentActivity.coStatusIndex, mLocationCityTextView.getText().toString(), mLocationStateTextView.getText().toString(), notes.getText().toString(), engineHoursData, odometerData, asset);

                if (getActivity() != null)
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            statusChanged(parentActivity.statusIndex, parentActivity.coStatusIndex, mLocationCityTextView.getText().toString(), mLocationStateTextView.getText().toString(), notes.getText().toString(), engineHoursData, odometerData, asset);

            if (getActivity() != null)
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shown when the odometer jump passes the driving-time limit. Yes continues into performNext.
     * No only dismisses the dialog, so nothing is saved and the form stays open. The difference
     * shown is in kilometres and is not rounded.
     */
    public void createOdometerConfirmAlert(Double entered, double previous) {
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Warning")
                .setMessage("The entered odometer is larger than previous odometer by " + (entered-previous) + " Km, continue? ")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        performNext(true);
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkoutSuccessful = false;
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Shows a progress indicator and runs the lookup on a new thread; without a location service
     * it does nothing.
     */
    private void fetchAddressButtonHandler() {
        if (parentActivity.locationService != null) {
            parentActivity.showProgress("Loading Position");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestLocation();
                }
            }).start();
        }
    }

    /**
     * The callback may arrive off the main thread, so the field updates are posted to the UI
     * thread. They are skipped while the fragment is being removed; otherwise the progress
     * indicator is hidden whether or not a location came back.
     */
    private void requestLocation() {
        if (parentActivity.locationService != null) {
            parentActivity.locationService.reverseGeocodeDriverLocation( new LocationService.LocationReverseGeocodeCallback() {
                @Override
                public void locationUpdated(DriverLocation location, StreetAddress address) {
                    try {
                        UiThreadStatement.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isRemoving()) {
                                    if (location != null && mLocationStateTextView != null && mLocationCityTextView != null) {
                                        mLocationCityTextView.setText(location.getCity());
                                        mLocationStateTextView.setText(location.getState());
                                        parentActivity.hideProgress();
                                    } else {
                                        parentActivity.hideProgress();
                                    }
                                }
                            }
                        });
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Synchronized so two status changes cannot interleave. An exception is printed and told to
     * the driver, leaving the status as it was.
     */
    private synchronized void statusChanged(int statusIndex, int coStatusIndex, String cityName, String stateName, String notes, Double engineHour, Double odometer, Assest asset) {
        try {

            // A vehicle must be selected: a null or 0 ID stops here with a message, and nothing is
            // recorded.
            Integer qvsSelectedVehicleId = VehicleUtils.getInstance().getQvsSelectedVehicleID();
            if (qvsSelectedVehicleId == null || qvsSelectedVehicleId == 0) {
                Toast.makeText(getActivity(), "Please select a vehicle before changing your duty status", Toast.LENGTH_SHORT).show();
                return;
            }

            Event prevEvent = LogsController.getInstance().getLastEvent();
            com.zenterio.harpie.newModel.Log log = LogsController.getInstance().getLogForToday();

            String status = "";
            // The asset's user status picks the role: "main" uses the driver status index, and any
            // other value uses the co-driver index.
            if (TextUtils.equals(asset.getUser_Status(), "main")) {
                status = Event.get_status(statusIndex);
            } else {
                status = Event.get_status(coStatusIndex);
            }

            long current_time = (long) (System.currentTimeMillis() / 1000);

            // Stores the main driver index even when the co-driver index chose the status above.
            AssestUtils.getInstance().setCurrentDutyStatus(parentActivity.statusIndex);

            TimeUtil.getTimeInLong(LogsController.getInstance().roundDate(log, asset));
            String city = cityName;
            String state = stateName;

            // Everything below runs only when a previous event exists.
            if (prevEvent != null) {
                // With ELD enabled, a previous event that starts now or later blocks the change.
                // The toast gives the wait in whole minutes rounded up; for example, an event 90
                // seconds ahead shows 2.
                if (LogsController.getInstance().eldEnabled() && TimeUtil.getTimeInLong(prevEvent.getStart_time()) >= current_time) {

                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_change_your_duty_status) + (int) Math.ceil(
                            Math.abs(TimeUtil.getTimeInLong(prevEvent.getStart_time()) - current_time) / (float) 60) + " " + getResources().getString(R.string.minutes), Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    ELDController.getInstance().getConnectedVehicle();
                    String loc = "";
                    loc = cityName + ", " + stateName;

                    // Code mapping: for the main driver, indexes 5 and 6 give duty status 3 with
                    // phone status 1 or 2, and any other index i gives duty 1 and phone i + 1
                    // (index 2 gives 3). Co-drivers always get duty 1 and coStatusIndex + 1.
                    int dutyStatus = 1,

                            phoneStatus = 1;
                    if (TextUtils.equals(asset.getUser_Status(), "main")) {
                        if (parentActivity.statusIndex == 5 || parentActivity.statusIndex == 6) {
                            phoneStatus = parentActivity.statusIndex == 5 ? 1 : 2;
                            dutyStatus = 3;
                        } else {
                            phoneStatus = parentActivity.statusIndex + 1;
                            dutyStatus = 1;
                        }
                    } else {
                        phoneStatus = coStatusIndex + 1;
                        dutyStatus = 1;
                    }

                    // Position from LocationUtils, latitude first and longitude second. Both are
                    // replaced by M just below when the entered city is not the detected one.
                    String[] currentLatLng = LocationUtils.getCurrentLatLng();

                    String lat = currentLatLng[0];
                    String lng = currentLatLng[1];

                    DriverLocation driverLocation = LocationUtils.getInstance().getLastAccurateLocation();

                    String currentCity = "";
                    if (driverLocation != null && driverLocation.getCity() != null) {
                        currentCity = driverLocation.getCity();
                    }

                    // the entered city differs from the detected one: mark position as manual
                    if (currentCity.isEmpty() || !TextUtils.equals(currentCity, cityName)) {
                        // The comparison is exact, so a city typed with different letter case also
                        // counts as manual.
                        lat = "M";
                        lng = "M";
                    }

                    Log.e("lat", lat);
                    Log.e("lng", lng);
                    Log.e("city", cityName);

                    // The timer is stopped before the new event is written.
                    ELDController.getInstance().stopOnDutyTimer();

                    // The returned event supplies the start time, sequence number and vehicle for
                    // the server message, so the stored event and the message match.
                    Event event = LogsController.getInstance().setCurrentDutyStatus(getActivity(), status, loc, lat, lng, notes, dutyStatus, phoneStatus, odometer, engineHour, asset);
                    ELDController.getInstance().sendDataToServer(asset, city, state, lat, lng, engineHour, odometer, dutyStatus, phoneStatus, 2, 1, null, null, null, null, notes, false, null, false, null, event.getStart_time(), event.getSeqNo(), null, event.getVehicle());
                    // reset the certification of today's log
                    SqliteController.getInstance().updateLogCertification(log.getId(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.duty_status_not_changed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Listener for the toolbar back button set in initializeViews; it leaves the screen without
     * saving.
     */
    @Override
    public void onClick(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Lets the host activity push a fetched location. The null checks cover calls made before the
     * views exist or with no location.
     */
    public void setLocation(DriverLocation currentLocation) {
        if (currentLocation != null && mLocationStateTextView != null && mLocationCityTextView != null) {
            mLocationCityTextView.setText(currentLocation.getCity());
            mLocationStateTextView.setText(currentLocation.getState());
        }
    }

}
