/*
 * Signs in a co-driver on the device where a main driver is already active. The form first checks
 * for input and for a selected vehicle. connectTask then checks the entered id and password
 * against the local driver record and marks that driver as co-driver. onViewClicked next records
 * an ELD event, updates the host activity and sends the login to the server. The main driver,
 * loaded into asset in onCreateView, supplies the carrier details copied to the co-driver and has
 * its own cycle switched to the "_p" form. After a successful login the host activity is cast to
 * HOSMain.
 */
package com.zenterio.harpie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

public class CoDriverLoginfragment extends BaseFragment implements View.OnClickListener {

    private EditText usernameView;
    private EditText passwordView;

    private NetworkCall networkCall;
    /**
     * The last accurate location, read at login only for the city and state sent to the server.
     */
    private DriverLocation cacheLocation;

    /**
     * The main driver, fetched when the view is created; connectTask and onViewClicked read it and
     * update it.
     */
    private Assest asset;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hos_login, container, false);
        asset = AssestUtils.getInstance().getMainDriver();
        initViews(view);
        // Binds only the submit click; the two input fields are looked up by hand in initViews.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void initViews(View v) {
        // Turns the host's toolbar back control into a Cancel button whose click goes to onClick.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.login), true);
            ((BaseActivity) getActivity()).navigationBack.setText(getResources().getString(R.string.cancel));
            ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);
        }

        usernameView = (EditText) v.findViewById(R.id.usernameInput);
        passwordView = (EditText) v.findViewById(R.id.passwordInput);
        if (getActivity() != null) {
            Utilities.getInstance().handleBackPress(v, getActivity());
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.sumbitButton)
    public void onViewClicked() {

        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(username)) {
            usernameView.setError(getString(R.string.error_field_required));
            return;
        }
        if (password.isEmpty()) {
            passwordView.setError(getString(R.string.error_field_required));
            return;
        }

        // With no chosen vehicle (empty, or the no-vehicle placeholder, which is also the default)
        // the login stops before any credential check.
        String vehicleSelected = SharedPref.getInstance().getValueFromSharedPreference(FleetConstants.VEHICLE_SELECTED, getString(R.string.no_vehicle));
        if (TextUtils.equals("", vehicleSelected) || TextUtils.equals(getString(R.string.no_vehicle), vehicleSelected)) {
            Toast.makeText(getActivity(), getString(R.string.add_vehicle_co_driver), Toast.LENGTH_LONG).show();
            return;
        }

        // connectTask shows its own error dialogs and returns true only after it has saved the
        // driver record with co-driver status.
        if (connectTask(username, password)) {

            // The username was already parsed inside connectTask, so Integer.valueOf cannot fail
            // here; the driver is read again to get the updated record.
            Assest driver = SqliteController.getInstance().getAssetForParticularId(Integer.valueOf(username));
            ELDEvent mELDEvent = ELDController.getInstance().createELDEvent(System.currentTimeMillis(), 51, driver);
            Event event = new Event();
            event.setStart_time(mELDEvent.time);
            // Type 1 and type 3 codes map to named parameters and type 2 is always "driving"; any
            // other type leaves the parameter unset.
            if ((mELDEvent.type) == 1) {
                event.setType_parameter(Utilities.get_type(mELDEvent.code));
            } else if (mELDEvent.type == 3) {
                event.setType_parameter(Utilities.get_special_type(mELDEvent.code));
            } else if (mELDEvent.type == 2) {
                event.setType_parameter("driving");
            }
            event.setType(mELDEvent.type);
            event.setCode(mELDEvent.code);
            event.setStatus(mELDEvent.status);
            event.setOrigin(mELDEvent.origin);
            event.setOdometer(mELDEvent.total_kilometers);
            event.setEngineHours(mELDEvent.total_engine_hours);

            event.setDiagnosticCode(mELDEvent.diagnostic_code);
            event.setDiagnosticStatus(mELDEvent.data_diagnostic_status);
            event.setMalfunctionCode(mELDEvent.malfunction_code);
            event.setMalfunctionStatus(mELDEvent.malfunction_status);

            event.setCoDriver(mELDEvent.isCoDriver);

            event.setLatitude(mELDEvent.latitude);
            event.setLongitude(mELDEvent.longitude);
            event.setShiftCycle(mELDEvent.cycle);
            event.setLocation(mELDEvent.event_location(driver.isMetric_units()));
            // The same sequence number and start time are passed to sendDataToServer below, so the
            // stored event and the sent event match.
            event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
            event.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());

            SqliteController.getInstance().upsertEvent(event, driver);


            ((HOSMain) getActivity()).coDriverCount += 1;

            ((HOSMain) getActivity()).updateDriverList();

            // With a co-driver present, the main driver's cycle switches to its "_p" form, e.g.
            // usa60h7d becomes usa60h7d_p; cycles already suffixed or Canadian stay as they are,
            // and today's log is rewritten only if its cycle still lacks the suffix.
            if (!asset.getCycle().endsWith("_p") && !Cycle.is_canada_cycle(asset.getCycle())) {
                asset.setCycle(asset.getCycle() + "_p");
                SqliteController.getInstance().updateAsset(asset);
                Log log = LogsController.getInstance().getLogForToday();
                if (log != null && log.getCycle() != null && !log.getCycle().endsWith("_p")) {
                    log.setCycle(asset.getCycle());
                    SqliteController.getInstance().upsertLog(log, asset);
                }
            }

            // Index 0 is engine hours, which defaults to 0, and index 1 is the odometer, which
            // stays null when missing.
            List<Double> list = VehicleUtils.getInstance().getSavedVehicleData();
            double engineHours = 0;
            if (list.get(0) != null)
                engineHours = list.get(0);
            Double odometer = null;
            if (list.get(1) != null)
                odometer = list.get(1);
            String[] latLong = LocationUtils.getCurrentLatLng();
            String latitude = latLong[0];
            String longitude = latLong[1];
            String driveCity = null;
            String driveState = null;
            cacheLocation = LocationUtils.getInstance().getLastAccurateLocation();
            if (cacheLocation != null) {
                driveCity = cacheLocation.getCity();
                driveState = cacheLocation.getState();
            }
            ELDController.getInstance().sendDataToServer(driver, driveCity, driveState, latitude, longitude, odometer, engineHours,
                    5, 1, 2, 1, null, null, null, null, null, true, null, false,
                    null, event.getStart_time(), event.getSeqNo(), null, null);

            // Removes this form from the back stack before telling HOSMain about the new
            // co-driver.
            getActivity().getSupportFragmentManager().popBackStack();
            ((HOSMain) getActivity()).onSucessCoDriverLogin(driver);
        }
    }

    /**
     * Returns true only on a password match; each failure path shows a toast or dialog and returns
     * false without writing to the database.
     */
    public boolean connectTask(String username, String password) {
        int id;
        try {
            // Driver ids are numeric, so any non-numeric input stops here with an invalid-username
            // toast.
            id = Integer.parseInt(username);
        } catch (Exception e) {
            Toast.makeText(parentActivity, getString(R.string.invalid_username), Toast.LENGTH_SHORT).show();
            return false;
        }
        Assest driver = SqliteController.getInstance().getAssetForParticularId(id);
        if (driver == null) {
            String message = getString(R.string.no_driver_id);
            Utilities.getInstance().showDialogue(parentActivity, "Error", message);
        } else if (TextUtils.equals(driver.getUser_Status(), "main") || TextUtils.equals(driver.getUser_Status(), "co")) {
            String message = getString(R.string.already_sign_in);
            Utilities.getInstance().showDialogue(parentActivity, "Error", message);
        } else {
            String ref = driver.getReference();
            if (ref == null) {
                String message = getString(R.string.set_up_password);
                Utilities.getInstance().showDialogue(parentActivity, getString(R.string.error), message);
            } else if (MessageDigest.isEqual(ref.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
                driver.setUser_Status("co");
                // Carrier identity and location are copied from the main driver so both drivers
                // share one carrier.
                driver.setCarrier(asset.getCarrier());
                driver.setDot_id(asset.getDot_id());
                driver.setCarrier_name(asset.getCarrier_name());
                driver.setCarrier_city(asset.getCarrier_city());
                driver.setCarrier_state(asset.getCarrier_state());
                // A missing cycle or time zone falls back to the carrier preferences, and to
                // usa60h7d or Eastern Standard Time when those are unset too.
                if (driver.getCycle() == null) {
                    String carrierCycle = SharedPref.getInstance().getValueFromSharedPreference("carrier_cycle", "usa60h7d");
                    driver.setCycle(carrierCycle);
                }
                if (driver.getTime_zone() == null) {
                    String carrierTimeZone = SharedPref.getInstance().getValueFromSharedPreference("carrier_timeZone", "Eastern Standard Time");
                    driver.setTime_zone(carrierTimeZone);
                }
                // The co-driver gets the same "_p" rule as the main driver before the record is
                // saved.
                if (!driver.getCycle().endsWith("_p") && !Cycle.is_canada_cycle(driver.getCycle())) {
                    driver.setCycle(driver.getCycle() + "_p");
                }
                SqliteController.getInstance().updateAsset(driver);
                return true;
            } else {
                String message = getString(R.string.wrong_passwrod);
                Utilities.getInstance().showDialogue(parentActivity, getString(R.string.error), message);
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // Cancel in the toolbar leaves the form without recording anything.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
