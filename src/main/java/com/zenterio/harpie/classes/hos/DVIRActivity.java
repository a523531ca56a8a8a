/*
 * Lets the user create a new vehicle inspection report from the incoming log, or edit one passed
 * in the intent, and then save and upload it. The screen shows the report's fields, its defects
 * split into tractor and trailer tables, and the defect status and mechanic signature row. Defect
 * and signature screens are started with request codes 2201, 2002 and 2203, and onActivityResult
 * merges the report each returns into the one working inspectionReport. Saving checks the fields,
 * writes the report, a diff of its defects and the log to SQLite, then adds the report's JSON to a
 * stored queue and posts every queued entry. onPostInspectionSuccess counts replies in
 * successCount against dataSize and closes the screen with RESULT_OK once every entry has been
 * posted.
 */
package com.zenterio.harpie.classes.hos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.InspectionReportAdapter;
import com.zenterio.harpie.classes.others.BaseActivity;
import com.zenterio.harpie.interfaces.InspectionReportListener;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Address;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Inspection;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.PostInspectionReport;
import com.zenterio.harpie.newModel.PostInspectionResponse;
import com.zenterio.harpie.newModel.PostInspectionView;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.oldModel.Odometer;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.InspectionReportUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.annotation.Nullable;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the PostInspectionView whose success and failure callbacks end a save, and as the
 * InspectionReportListener handed to each InspectionReportAdapter so deletions come back to
 * deleteListener.
 */
public class DVIRActivity extends BaseActivity implements PostInspectionView, InspectionReportListener {

    private static final String TAG = "DvirActivity";
    boolean onActivityResult = false;
    @BindView(R.id.plate_dvir)
    EditText vehiclePlate;
    /**
     * Bound here, then looked up again with findViewById at the start of updateViews before its
     * first use.
     */
    @BindView(R.id.carrier_name_dvir)
    @Nullable
    EditText carrierName;
    @BindView(R.id.odometer_dvir)
    EditText odometer;
    @BindView(R.id.checkBox_defect_harmless)
    CheckBox checkBoxDefectHarmless;
    @BindView(R.id.checkBox_defect_corrected)
    CheckBox checkBoxDefectCorrected;
    @BindView(R.id.divider3)
    View divider;
    @BindView(R.id.defectsLayout)
    LinearLayout defectsLayout;
    @BindView(R.id.trailerDefectsLayout)
    LinearLayout trailerDefectsLayout;
    @BindView(R.id.defectStatusLabel)
    TextView defectStatusLabel;
    @BindView(R.id.driver_signature_dvir)
    ConstraintLayout driverSignDVIRButton;
    @BindView(R.id.mechanic_signature_dvir)
    ConstraintLayout mechanicSignDVIRButton;
    @BindView(R.id.city)
    EditText mLocationAddressTextView;
    @BindView(R.id.state)
    EditText mLocationStateTextView;
    @BindView(R.id.fetch_address_button_dvir)
    ImageView mFetchAddressButton;
    @BindView(R.id.plate_trailer_dvir)
    EditText trailerPlate;
    /**
     * One dialog serves both address fetching and save progress. It is set to null in onDestroy,
     * so later hideProgress calls skip it.
     */
    ProgressDialog mProgressBar;
    LocationService locationService;
    protected String mAddressOutput;
    /**
     * Read by updateUIWidgets to choose between showing the dialog with the fetch button disabled
     * and hiding it with the button enabled.
     */
    private boolean mAddressRequested;
    /**
     * The last accurate location, read once in onCreate and used only by generateDvir to prefill
     * city, state and location on a new report.
     */
    private DriverLocation cacheLocation;
    /**
     * The working report edited by this screen. Sub-screen results are merged into this same
     * object with copy_attributes rather than replacing it.
     */
    InspectionReport inspectionReport;
    /**
     * The stored copy of a report being edited, or null for a new report. Save uses it to decide
     * whether to assign a fresh id and which stored defects to delete.
     */
    InspectionReport originalInspectionReport ;
    Assest user;
    Log log;
    /**
     * Set only by generateDvir. onServiceConnected reads it so that only a new report asks the
     * location service for its city and state.
     */
    boolean newDvir;
    /**
     * True for a new report. It is false while an existing report is edited until a signature
     * screen returns RESULT_OK.
     */
    boolean certified = true;
    private TextView leftNavigation;
    @BindView(R.id.addDefectsButton)
    Button addDefectsButton;
    @BindView(R.id.addTrailerDefectsButton)
    Button addTrailerDefectsButton;
    boolean savePressed;
    NetworkCall networkCall;
    private RecyclerView mRvVehicleDefects;
    private InspectionReportAdapter inspectionReportAdapter;
    String trailerNumberText;
    String vehicleNumberText;
    String odometerText;
    /**
     * -1 means no check failed. Otherwise it holds the code of the last failing check, and the
     * checks run in the order 2 (signature), 3 (carrier), 5 (odometer), 4 (plate). For example, a
     * missing carrier and a missing plate leave 4.
     */
    int error = -1;
    @BindView(R.id.number_of_defects)
    TextView numberOfDefects;
    @BindView(R.id.numberOfDefectsTrailer)
    TextView numberOfDefectsTrailer;
    ServiceConnection serviceConnection;
    /**
     * Queued report JSON strings waiting to be posted. Each successful reply removes its body from
     * this vector.
     */
    Vector<String> data;
    /**
     * Queue size at the moment a send starts. This is the number of successes needed before the
     * screen closes.
     */
    int dataSize;
    /**
     * Successful posts in the current batch. It is reset to 0 before each send.
     */
    int[] successCount = {0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_new_dvir);
        ButterKnife.bind(this);

        // The main driver supplies asset id, carrier and company for new reports and is passed as
        // the owner in every SQLite write.
        user = AssestUtils.getInstance().getMainDriver();
        Bundle extras = getIntent().getExtras();

        // Created before updateUIWidgets, because that method calls hide on it. showProgress later
        // replaces the address message with a loading message.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setMessage(getString(R.string.fetch_address));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressBar.setIndeterminate(true);
        mAddressRequested = false;
        mAddressOutput = "";
        mFetchAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.d(TAG, "Fetch Address");
                fetchAddressButtonHandler();
            }
        });
        updateUIWidgets();

        networkCall = new NetworkCall(this);

        // The same view id ButterKnife already bound, looked up again.
        trailerPlate = findViewById(R.id.plate_trailer_dvir);

        // updateViews runs later and sets the odometer field again. It also sets the vehicle plate
        // again when the report has a tractor number, so only the trailer plate restored here is
        // certain to stay.
        if (savedInstanceState != null) {
            odometer.setText(savedInstanceState.getString("odometer"));
            vehiclePlate.setText(savedInstanceState.getString("vehicleNumber"));
            trailerPlate.setText(savedInstanceState.getString("trailerNumber"));
        }


        // A missing log extra is replaced with an empty Log. A missing report extra leaves
        // inspectionReport null, which selects the new-report branch below. Any cast failure is
        // printed and swallowed.
        if (extras != null) {
            try {
                log = (Log) extras.getSerializable("extra_log");
                if (log == null)
                    log = new Log();

                inspectionReport = (InspectionReport)
                        extras.getSerializable("extra_inspection_report");

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        cacheLocation = LocationUtils.getInstance().getLastAccurateLocation();


        // The two checkboxes stay mutually exclusive, and the status is rebuilt from both.
        // Example: checking corrected while harmless is ticked unchecks harmless, whose listener
        // then computes "corrected". This listener computes "corrected" again, and clearing both
        // gives "satisfactory".
        checkBoxDefectCorrected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    checkBoxDefectHarmless.setChecked(false);
                mechanicSignDVIRButton.requestFocusFromTouch();
                inspectionReport.setDefectStatus(checkBoxDefectHarmless.isChecked() ? "harmless" : checkBoxDefectCorrected.isChecked() ? "corrected" : "satisfactory");
                handleMechanicSignRow();
            }
        });

        // These listeners also fire when updateViews ticks a box, which happens only after the
        // report exists.
        checkBoxDefectHarmless.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    checkBoxDefectCorrected.setChecked(false);
                mechanicSignDVIRButton.requestFocusFromTouch();
                inspectionReport.setDefectStatus(checkBoxDefectHarmless.isChecked() ? "harmless" : checkBoxDefectCorrected.isChecked() ? "corrected" : "satisfactory");
                handleMechanicSignRow();
            }
        });
        // A report passed in means an existing report is being edited. certified starts false, so
        // saving is refused until the driver or mechanic signs again. The original is the report as
        // stored, apart from the one edited here.
        if (inspectionReport != null) {
            certified = false;
            originalInspectionReport = SqliteController.getInstance().getInspectionReportsWithId(String.valueOf(inspectionReport.getId()));
        } else {
            // locationService is still null here because bindService runs later. For a new report,
            // the city and state request actually happens in onServiceConnected.
            requestLocation();
            generateDvir();

        }
        // Both branches above leave inspectionReport set when the report extra is present.
        // updateViews dereferences it without a null check.
        updateViews();

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Timber.i("onServiceDisconnected: " + componentName.toString());
                locationService = null;
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                Timber.i("onServiceConnected: " + componentName.toString());
                LocationService.LocalBinder localBinder = (LocationService.LocalBinder) binder;
                locationService = localBinder.getService();
                // Only a new report gets city and state from live reverse geocoding. An edited
                // report keeps its stored location.
                if (newDvir) {
                    requestLocation();
                }
            }
        };

        // BIND_AUTO_CREATE starts the service if needed. The matching unbindService is in
        // onDestroy.
        bindService(new Intent(this, LocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);


    }

    @Override
    public void onPause() {
        super.onPause();
        odometerText = odometer.getText().toString();
        vehicleNumberText = vehiclePlate.getText().toString();
        trailerNumberText = trailerPlate.getText().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: " + requestCode);
        onActivityResult = true;
        switch (requestCode) {
            case 2002:
                if (resultCode == Activity.RESULT_OK) {
                    certified = true;
                    if (data.getExtras() != null) {
                        inspectionReport.copy_attributes((InspectionReport) data.getExtras().getSerializable("extra_inspection_report"));
                        handleMechanicSignRow();
                    }
                }
                break;
            case 2201:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras() != null) {
                        inspectionReport.copy_attributes((InspectionReport) data.getExtras().getSerializable("extra_inspection_report"));
                        handleMechanicSignRow();
                        // Only a defect result redraws the tables, since only that screen changes
                        // the defect list.
                        displaySelectedDefects(inspectionReport);
                    }
                }
                break;
            case 2203:
                if (resultCode == Activity.RESULT_OK) {
                    certified = true;
                    if (data.getExtras() != null) {
                        inspectionReport.copy_attributes((InspectionReport) data.getExtras().getSerializable("extra_inspection_report"));
                        handleMechanicSignRow();
                    }
                }
                break;
            default:


        }

    }


    /**
     * Each section is cleared, then redrawn only when it has defects. With a null list, both tables are cleared and
     * both counts show 0.
     */
    private void displaySelectedDefects(InspectionReport inspectionReport) {
        if (inspectionReport.getDefects() != null) {
            defectsLayout.removeAllViews();
            // The area filter runs again for each use, so this block filters the list three times.
            // When a section has no defects its count text is not touched here;
            // handleMechanicSignRow sets both counts.
            if (vehicle_defects(inspectionReport.getDefects()).size() > 0) {
                generateDefectsTable(defectsLayout, vehicle_defects(inspectionReport.getDefects()));
                numberOfDefects.setText(vehicle_defects(inspectionReport.getDefects()).size() + " defects");
            }

            trailerDefectsLayout.removeAllViews();
            if (trailer_defects(inspectionReport.getDefects()).size() > 0) {
                generateDefectsTable(trailerDefectsLayout, trailer_defects(inspectionReport.getDefects()));
                numberOfDefectsTrailer.setText(trailer_defects(inspectionReport.getDefects()).size() + " defects");
            }

        } else {
            defectsLayout.removeAllViews();
            trailerDefectsLayout.removeAllViews();
            numberOfDefects.setText(vehicle_defects(inspectionReport.getDefects()).size() + " defects");
            numberOfDefectsTrailer.setText(trailer_defects(inspectionReport.getDefects()).size() + " defects");
        }

    }

    private void generateDefectsTable(LinearLayout dvirItemHeader, List<Defect> defectList) {
        // Inflated without attaching, then added as the layout's last child. Nested scrolling is
        // turned off so the list does not run its own nested scroll.
        View dvirBody = getLayoutInflater().inflate(R.layout.dvir_defects_row, dvirItemHeader, false);

        mRvVehicleDefects = dvirBody.findViewById(R.id.vehiclelist);
        mRvVehicleDefects.setNestedScrollingEnabled(false);

        // mRvVehicleDefects and inspectionReportAdapter keep only the last table built. When both
        // tables are drawn they refer to the trailer table.
        setAdapter(defectList, mRvVehicleDefects);

        dvirItemHeader.addView(dvirBody);
    }

    private void generateTrailerDefectsTable(LinearLayout dvirItemHeader, List<Defect> defectList) {
        // Same steps as generateDefectsTable.
        View dvirBody = getLayoutInflater().inflate(R.layout.dvir_defects_row, dvirItemHeader, false);

        mRvVehicleDefects = dvirBody.findViewById(R.id.vehiclelist);
        mRvVehicleDefects.setNestedScrollingEnabled(false);

        setAdapter(defectList, mRvVehicleDefects);

        dvirItemHeader.addView(dvirBody);
    }

    private void setAdapter(List<Defect> defectsResponseList, RecyclerView rcvItems) {
        // Each call builds a new layout manager and a new adapter over the given filtered list.
        rcvItems.setLayoutManager(new LinearLayoutManager(this));

        inspectionReportAdapter = new InspectionReportAdapter(this, defectsResponseList, this);
        rcvItems.setAdapter(inspectionReportAdapter);
    }

    /**
     * Returns a new list of the defects whose area is exactly "tractor". A null input gives an
     * empty list, so callers can take size() directly; null defects show "0 defects".
     */
    public List<Defect> vehicle_defects(List<Defect> defects) {
        List<Defect> defecttList = new ArrayList<>();
        if (defects != null) {
            for (Defect defect : defects) {
                if (TextUtils.equals(defect.getArea(), "tractor"))
                    defecttList.add(defect);
            }
        }

        return defecttList;
    }

    /**
     * Matches the area "trailer" exactly. Defects with any other area appear in neither this list
     * nor the tractor list.
     */
    public List<Defect> trailer_defects(List<Defect> defects) {
        List<Defect> defecttList = new ArrayList<>();
        if (defects != null) {

            for (Defect defect : defects) {
                if (TextUtils.equals(defect.getArea(), "trailer"))
                    defecttList.add(defect);
            }
        }

        return defecttList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so its window is not left attached to a destroyed activity.
        // Nulling it makes later hide calls no-ops.
        if (mProgressBar != null){
            mProgressBar.dismiss();
            mProgressBar = null;
        }
        unbindService(serviceConnection);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (vehicleNumberText != null && !vehicleNumberText.isEmpty()) {
            vehiclePlate.setText(vehicleNumberText);
        }
        if (trailerNumberText != null && !trailerNumberText.isEmpty()) {
            trailerPlate.setText(trailerNumberText);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putString("odometer", odometer.getText().toString());
            outState.putString("vehicleNumber", vehiclePlate.getText().toString());
            outState.putString("trailerNumber", trailerPlate.getText().toString());
        } catch (Exception ignored) {

        }

    }

    /**
     * Builds a fresh report from the log and the main driver. It needs log and user to be
     * non-null, and it sets newDvir so the service connection requests an address.
     */
    private void generateDvir() {
        newDvir = true;

        inspectionReport = new InspectionReport();
        inspectionReport.setCarrierName(log.getCarrierName());
        inspectionReport.setDefectStatus("satisfactory");

        if (cacheLocation != null) {
            Address address = new Address();
            address.setCity(cacheLocation.getCity());
            address.setProvince(cacheLocation.getState());
            inspectionReport.setAddress(address);
            inspectionReport.setCity(cacheLocation.getCity());
            inspectionReport.setState(cacheLocation.getState());
            inspectionReport.setLocation(cacheLocation.default_location(false));
        }
        inspectionReport.setAssetId(user.getId());
        inspectionReport.setCarrier(user.getCarrier());
        inspectionReport.setCompany(user.getCompany());
        List<Vehicle> vehicles = log.getVehicles();
        Timber.d("log vehicles: " + vehicles.toString());

        // ELD mode: a today log with a selected vehicle uses that vehicle; otherwise a log with
        // exactly one vehicle id uses that id; otherwise no vehicle is set. Other modes: a single
        // log vehicle is used, else the selected vehicle.
        if (log.getEld_mode()) {
            if (log.is_today() && VehicleUtils.getInstance().getQvsSelectedVehicleID() != null) {
                inspectionReport.setVehicleData(VehicleUtils.getInstance().getQvsSelectedVehicle());
            } else {
                if (log.getVehicle_ids().size() == 1) {
                    inspectionReport.setVehicleData(VehicleUtils.getInstance().getVehicleData(log.getVehicle_ids().get(0)));
                }
            }
        } else {
            if (vehicles.size() == 1) {
                inspectionReport.setVehicleData(vehicles.get(0));
            } else {
                //manual driver way
                inspectionReport.setVehicleData(VehicleUtils.getInstance().getQvsSelectedVehicle());
            }
        }
        // The tractor number is taken from the display value of whichever vehicle was chosen
        // above.
        inspectionReport.setTractorNumber(inspectionReport.getVehicleNumberDisplay());

        // Prefilled only when the log has one vehicle and its odometer map has exactly one entry,
        // keyed by that plate. The highest start or end reading wins. Example: (1000, 1100) and
        // (1100, 1250) give 1250; all-null readings give 0.
        if (vehicles.size() == 1) {
            String plate = vehicles.get(0).getPlate();
            if (log.getOdometers().size() == 1 && log.getOdometers().containsKey(plate)) {
                Integer odo = 0;
                for (Odometer o : log.getOdometers().get(plate)) {
                    if (o.start != null && o.start > odo)
                        odo = o.start;
                    if (o.end != null && o.end > odo)
                        odo = o.end;
                }
                inspectionReport.setOdometer(odo);

            }
        }
    }

    /**
     * Refreshes both defect counts. The status label, divider, both checkboxes and the mechanic
     * sign button are shown only when the defect list is non-null and non-empty.
     */
    private void handleMechanicSignRow() {


        numberOfDefects.setText(vehicle_defects(inspectionReport.getDefects()).size() + " defects");
        numberOfDefectsTrailer.setText(trailer_defects(inspectionReport.getDefects()).size() + " defects");
        boolean showMechanicSignRow = false;

        if (inspectionReport.getDefects() != null && inspectionReport.getDefects().size() != 0) {
            showMechanicSignRow = true;
        }

        defectStatusLabel.setVisibility(showMechanicSignRow ? View.VISIBLE : View.GONE);
        divider.setVisibility(showMechanicSignRow ? View.VISIBLE : View.GONE);
        checkBoxDefectHarmless.setVisibility(showMechanicSignRow ? View.VISIBLE : View.GONE);
        checkBoxDefectCorrected.setVisibility(showMechanicSignRow ? View.VISIBLE : View.GONE);
        mechanicSignDVIRButton.setVisibility(showMechanicSignRow ? View.VISIBLE : View.GONE);

    }


    /**
     * Copies the report into the fields. It must run after inspectionReport is set, and it
     * finishes by syncing the defect row through handleMechanicSignRow.
     */
    protected void updateViews() {
        Timber.i("updateViews");

        carrierName = findViewById(R.id.carrier_name_dvir);
        carrierName.setText(Utilities.safeGetString(inspectionReport.getCarrierName()));
        mLocationAddressTextView.setText(Utilities.safeGetString(inspectionReport.getCity()));
        mLocationStateTextView.setText(Utilities.safeGetString(inspectionReport.getState()));


        // The first saved vehicle value is the fallback odometer. A missing value or 0.0 leaves
        // the fallback empty; otherwise it is String.valueOf of a Double.
        List<Double> vehicleData = VehicleUtils.getInstance().getSavedVehicleData();

        Double lastSavedOdometer = 0.0;
        if (null != vehicleData && vehicleData.get(0) != null) {

            lastSavedOdometer = vehicleData.get(0);
        }

        String centralizedTractor = "";
        if (lastSavedOdometer != 0) {
            centralizedTractor = String.valueOf(lastSavedOdometer);
        }

        odometer.setText(inspectionReport.getOdometer() != null ? String.valueOf(inspectionReport.getOdometer()) : centralizedTractor);
        // With no odometer on the report, text captured in onPause takes priority over the
        // saved-data fallback.
        if (inspectionReport.getOdometer() == null) {
            if (odometerText != null) {
                odometer.setText(odometerText);
            }
            if (odometer.getText() == null) {
                odometer.setError("Missing Odometer");
            }
        }

        if (inspectionReport.getTractorNumber() != null && !inspectionReport.getTractorNumber().isEmpty())
            vehiclePlate.setText(Utilities.safeGetString(inspectionReport.getTractorNumber()));

        // Only "harmless" and "corrected" tick a box. "satisfactory" leaves both unchecked, and
        // ticking fires the listeners, which write back the same status.
        if (!inspectionReport.defectStatusUnknown()) {

            if (TextUtils.equals(inspectionReport.getDefectStatus(), "harmless"))
                checkBoxDefectHarmless.setChecked(true);
            else if (TextUtils.equals(inspectionReport.getDefectStatus(), "corrected"))
                checkBoxDefectCorrected.setChecked(true);

        }
        handleMechanicSignRow();
    }

    /**
     * Every check runs even after one fails, so several fields can show errors at once, and focus
     * ends on the last failing field. Carrier name, trailer and tractor numbers and odometer are
     * written to the report before the early return, so a refused save still changes the report.
     */
    private void saveInspectionReport() {
        savePressed = true;
        error = -1;


        // certified is false for an edited report until a signature screen returns OK. This
        // refuses the save even when a signed time is already stored.
        if (TextUtils.isEmpty(inspectionReport.getDriverSignedAt()) || !certified) {
            error = 2;
            Toast.makeText(DVIRActivity.this, "Missing " + getString(R.string.driver_signature), Toast.LENGTH_LONG).show();
            driverSignDVIRButton.requestFocus();
        }

        if (TextUtils.isEmpty(carrierName.getText().toString())) {
            carrierName.setError(getString(R.string.enter_carrier_details));
            error = 3;
            carrierName.requestFocus();
        } else {
            inspectionReport.setCarrierName(carrierName.getText().toString());
        }

        // The trailer list is rebuilt from the single field. An empty field leaves the report with
        // no trailers.
        inspectionReport.getTrailerNums().clear();
        if (!TextUtils.isEmpty(trailerPlate.getText().toString())) {
            inspectionReport.getTrailerNums().add(trailerPlate.getText().toString());
        }
        if (!TextUtils.isEmpty(vehiclePlate.getText().toString())) {
            inspectionReport.setTractorNumber(vehiclePlate.getText().toString());
        }

        // The odometer text is parsed as a double and truncated. For example, "12345.0" from the
        // saved vehicle data becomes 12345, and "1234.9" becomes 1234. A point alone counts as
        // missing.
        if (!TextUtils.isEmpty(odometer.getText().toString()) && !TextUtils.equals(odometer.getText(), ".")) {
            Double odometer1 = Double.parseDouble(odometer.getText().toString());
            inspectionReport.setOdometer(odometer1.intValue());
        } else {
            odometer.setError("Missing Odometer");
            error = 5;
            odometer.requestFocus();
        }

        // Checked after the vehicle plate field is copied in, so a tractor number already on the
        // report also satisfies this check.
        if (TextUtils.isEmpty(inspectionReport.getTractorNumber())) {
            vehiclePlate.setError("Missing Plate");
            error = 4;
            vehiclePlate.requestFocus();
        }

        if (inspectionReport.getVehicle() == 0) {
            if (inspectionReport.getVehicleData() != null) {
                inspectionReport.setVehicleData(inspectionReport.getVehicleData());
            }
        }

        if (error != -1) {
            return;
        }

        if (inspectionReport != null) {

            // A new report takes its id from SharedPref. An edited report keeps the id it was
            // loaded with.
            if (originalInspectionReport == null) {
                inspectionReport.setId(SharedPref.getInstance().getInspectionReportId());
            }

            Address address = new Address();
            address.setCity(mLocationAddressTextView.getText().toString());
            address.setProvince(mLocationStateTextView.getText().toString());
            inspectionReport.setAddress(address);
            inspectionReport.setCity(address.getCity());
            inspectionReport.setState(address.getProvince());

            // The location is stored as the city text, a comma, then the state text. For example,
            // "Reno" and "NV" become "Reno,NV".
            inspectionReport.setLocation(mLocationAddressTextView.getText().toString() + "," + mLocationStateTextView.getText().toString());

            Timber.d("========================================");
            Timber.d("saveInspectionReport");

            // Stored defects are keyed by equivalency_string. If two share a key, the later one
            // wins.
            Map<String, Defect> originalDefectMap = new HashMap<>();
            if ((originalInspectionReport != null) && originalInspectionReport.getDefects() != null) {
                for (Defect defect : originalInspectionReport.getDefects()) {
                    originalDefectMap.put(defect.equivalency_string(), defect);
                }
            }


            if (TextUtils.isEmpty(inspectionReport.getDriverSignedAt())) {
                if (log.is_today()) {

                    Location lastLocation = LocationUtils.getInstance().getLocationToUpdate();

                    if (lastLocation != null) {
                        Latlng latlng = new Latlng();
                        latlng.setLat(lastLocation.getLatitude());
                        latlng.setLng(lastLocation.getLongitude());
                        inspectionReport.setLatlng(latlng);
                    }
                    inspectionReport.setDriverSignedAt(TimeUtil.createCurrentTimeUTC());
                } else {
                    // Past log: sign at a fixed time of the log's day
                    inspectionReport.setDriverSignedAt(TimeUtil.createServerFormattedTime(log.getDate(), 720, log.getTime_zone_offset()));
                }
            }

            // The report time is set to the current UTC time on every save, including edits.
            inspectionReport.setTime(TimeUtil.createCurrentTimeUTC());


            //SAVE IR IN SQLITE
            SqliteController.getInstance().upsertInspectionReports(inspectionReport, user, inspectionReport.getId(), false);


            // Each current defect is tagged with the report id. It is upserted only if its key is
            // new or its notes differ. Example: stored {A, B} and current {A with new notes, C}
            // upsert A and C; the loop below deletes B.
            Map<String, Defect> newDefectMap = new HashMap<>();
            if (inspectionReport.getDefects() != null) {
                for (Defect defect : inspectionReport.getDefects()) {
                    defect.setInspection_id(inspectionReport.getId());
                    newDefectMap.put(defect.equivalency_string(), defect);
                    if (!originalDefectMap.containsKey(defect.equivalency_string()) || !TextUtils.equals(defect.getNotes(), (originalDefectMap.get(defect.equivalency_string())).getNotes())) {

                        Timber.d("DvirActivityUPSERT " + defect.toString());
                        SqliteController.getInstance().upsertDefects(defect, user);
                    }
                }
            }
            for (Defect defect : originalDefectMap.values()) {
                defect.setInspection_id(inspectionReport.getId());
                if (!newDefectMap.containsKey(defect.equivalency_string())) {

                    Timber.d("DvirActivityDELETE " + defect.toString());
                    SqliteController.getInstance().deleteoldDefect(defect, user);

                }
            }


            // A report with a vehicle id links that id to the log if it is absent. Without an id,
            // a non-empty tractor number is added to the log's tractor numbers once.
            if (inspectionReport.getVehicle() != 0) {
                if (!log.getVehicle_ids().contains(inspectionReport.getVehicle()) || inspectionReport.getVehicle() == 0) {
                    log.getVehicle_ids().add(inspectionReport.getVehicle());
                }
            } else {
                if (!TextUtils.isEmpty(inspectionReport.getTractorNumber()) && !log.getTractor_nums().contains(inspectionReport.getTractorNumber()))
                    log.getTractor_nums().add(inspectionReport.getTractorNumber());
            }

            //update log aka tractor nums
            SqliteController.getInstance().upsertLog(log, user);



            // Update driver signature's binary data
            if (!TextUtils.isEmpty(inspectionReport.getDriverSignedAt()) && !TextUtils.isEmpty(inspectionReport.getDriverSignatureFilename())
                    && !TextUtils.isEmpty(inspectionReport.getDriverSignatureUrl())) {
                // The signature file at the URL is read into Base64 only when a signed time,
                // filename and URL are all present and the file exists. An empty result keeps the
                // existing signature value.
                File f = new File(inspectionReport.getDriverSignatureUrl());
                if (f.exists()) {
                    String base64_data = Utilities.getBase64Data(new File(inspectionReport.getDriverSignatureUrl()), Base64.DEFAULT);
                    if (!TextUtils.isEmpty(base64_data)) {
                        inspectionReport.setDriverSignature(base64_data);
                    }
                }
            }

            if (!TextUtils.isEmpty(inspectionReport.getMechanicSignedAt()) && !TextUtils.isEmpty(inspectionReport.getMechanicSignatureFilename())
                    && !TextUtils.isEmpty(inspectionReport.getMechanicSignatureUrl())) {
                File f = new File(inspectionReport.getMechanicSignatureUrl());
                if (f.exists()) {
                    String base64_data = Utilities.getBase64Data(new File(inspectionReport.getMechanicSignatureUrl()), Base64.DEFAULT);
                    if (!TextUtils.isEmpty(base64_data)) {
                        inspectionReport.setMechanicSignature(base64_data);
                    }
                }
            }


            // Only the mechanic URL is cleared before posting; the driver URL is left on the
            // report.
            inspectionReport.setMechanicSignatureUrl(null);

            // Keeps the defects whose inspection id equals the report id. The loop above set that
            // id on each current defect.
            List<Defect> defectsList = new ArrayList<>();
            if (inspectionReport.getDefects() != null) {
                for (Defect defect : inspectionReport.getDefects()) {
                    if (defect.getInspection_id() == inspectionReport.getId()) {
                        defectsList.add(defect);
                    }
                }
                inspectionReport.setDefects(defectsList);
            }

            // This local variable shadows the field, so the field is reached through
            // this.inspectionReport.
            PostInspectionReport inspectionReport = CreateInspectionReportPostData(this.inspectionReport);

            String jsonString = Utilities.getInstance().getGson().toJson(inspectionReport);
            // The new report is appended to a stored queue, and the whole queue is read back.
            // Example: two earlier unsent reports plus this one give dataSize 3, and the screen
            // closes after three successes.
            InspectionReportUtils.getInstance().storeData(jsonString);
            data = InspectionReportUtils.getInstance().readData();
            dataSize = data.size();
            successCount[0] = 0;
            showProgress();
            // Every queued entry is posted, not just the one saved now.
            for (String inspection : data) {
                networkCall.postInspectionReport(inspection);
            }


        }
    }

    /**
     * Copies the fields to post one by one. A null or 0 id is sent as null, and the asset id is
     * sent as the person.
     */
    private PostInspectionReport CreateInspectionReportPostData(InspectionReport inspectionReport) {
        PostInspectionReport postInspectionReport = new PostInspectionReport();

        if (inspectionReport.getId() == null || inspectionReport.getId() == 0) {
            postInspectionReport.setId(null);
        } else postInspectionReport.setId(inspectionReport.getId());

        postInspectionReport.setCarrierName(inspectionReport.getCarrierName());
        postInspectionReport.setCarrier(inspectionReport.getCarrier());
        postInspectionReport.setCompany(inspectionReport.getCompany());
        postInspectionReport.setTime(inspectionReport.getTime());
        postInspectionReport.setAddress(inspectionReport.getAddress());
        postInspectionReport.setPerson(inspectionReport.getAssetId());
        postInspectionReport.setDriverSignatureFilename(inspectionReport.getDriverSignatureFilename());
        postInspectionReport.setDriverSignedAt(inspectionReport.getDriverSignedAt());
        postInspectionReport.setDriverSignature(inspectionReport.getDriverSignature());
        postInspectionReport.setDefectStatus(inspectionReport.getDefectStatus());
        postInspectionReport.setMechanicSignature(inspectionReport.getMechanicSignature());
        postInspectionReport.setMechanicSignatureFilename(inspectionReport.getMechanicSignatureFilename());
        postInspectionReport.setMechanicSignedAt(inspectionReport.getMechanicSignedAt());
        postInspectionReport.setTractorNumber(inspectionReport.getTractorNumber());
        postInspectionReport.setTrailerNums(inspectionReport.getTrailerNums());
        postInspectionReport.setLatlng(inspectionReport.getLatlng());
        postInspectionReport.setVehicle(inspectionReport.getVehicle());
        postInspectionReport.setOdometer(inspectionReport.getOdometer());
        postInspectionReport.setDefects(inspectionReport.getDefects());
        postInspectionReport.setLocation(inspectionReport.getLocation());


        return postInspectionReport;
    }

    /**
     * Without a bound service this only hides the keyboard. The geocode callback switches to the
     * UI thread, sends a debug log through AsyncTask, and fills city and state only if the
     * activity is not finishing and a location came back.
     */
    public void requestLocation() {
        hideSoftInput();
        if (locationService!=null) {
            locationService.reverseGeocodeDriverLocation(new LocationService.LocationReverseGeocodeCallback() {
                @Override
                public void locationUpdated(final DriverLocation driverLocation, StreetAddress streetAddress) {
                    DVIRActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final String city = driverLocation != null ? driverLocation.city : null;
                            android.util.Log.e("run dvir", String.valueOf(city));
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogData logData = new LogData(TAG+" run dvir "+city, LogsDataHandler.LogType.DEBUG.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                                    String logJson = Utilities.getInstance().getGson().toJson(logData);
                                    LogsDataHandler.getInstance().postLogs(logJson);

                                }
                            });
                            if (!isFinishing() && driverLocation != null) {
                                mLocationAddressTextView.setText(driverLocation.city);
                                mLocationStateTextView.setText(driverLocation.state);
                            }
                        }
                    });
                }
            });
        }

    }

    public void fetchAddressButtonHandler() {
        // Repeats the service check that requestLocation also makes.
        if (locationService!=null) {
            requestLocation();
        }
    }

    private void showProgress(){
        // Showing is posted to the UI thread, and a dialog that is already visible is left alone.
        mProgressBar.setMessage(getString(R.string.loading_progress));
        if (mProgressBar != null && !mProgressBar.isShowing()){
            DVIRActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.show();
                }
            });

        }
    }

    public void hideProgress(){
        // Uses hide rather than dismiss so the same dialog can be shown again on a later save.
        // onDestroy dismisses it.
        if (mProgressBar != null && mProgressBar.isShowing()){

            DVIRActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.hide();
                }
            });

        }
    }

    private void updateUIWidgets() {
        // Called once in onCreate after the dialog exists. No other shown code changes
        // mAddressRequested after it is set to false.
        if (mAddressRequested) {
            mProgressBar.show();
            mFetchAddressButton.setEnabled(false);
        } else {
            mProgressBar.hide();
            mFetchAddressButton.setEnabled(true);
        }
    }


    @OnClick({R.id.addDefectsButton,R.id.addTrailerDefectsButton,R.id.driver_signature_dvir,R.id.mechanic_signature_dvir})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.addDefectsButton:
                boolean cannadianCycle = Cycle.is_canada_cycle(log.getCycle());
                // An error while building or starting the tractor defect screen is logged and
                // shown as a toast instead of ending the activity.
                try {
                if (cannadianCycle) {
                    Intent defects = new Intent(DVIRActivity.this,DefectsActivity.class);
                    defects.putExtra("extra_inspection_report", inspectionReport);
                    defects.putExtra("extra_log", log);
                    defects.putExtra("extra_defect_area", "tractor");
                    startActivityForResult(defects, 2201);
                } else {
                    Intent defects = new Intent(DVIRActivity.this,DefectsActivity.class);
                    defects.putExtra("extra_inspection_report", inspectionReport);
                    defects.putExtra("extra_log", log);
                    defects.putExtra("extra_defect_area", "tractor");
                    startActivityForResult(defects, 2201);

                }
                }catch (Exception e){
                    Timber.e(e);
                    Toast.makeText(DVIRActivity.this, "Unable to open defects", Toast.LENGTH_LONG).show();
                }


                break;
            case R.id.addTrailerDefectsButton:

                Intent defects = new Intent(DVIRActivity.this,DefectsActivity.class);
                defects.putExtra("extra_inspection_report", inspectionReport);
                defects.putExtra("extra_log", log);
                defects.putExtra("extra_defect_area", "trailer");
                startActivityForResult(defects, 2201);
                break;

            //driver signature
            case R.id.driver_signature_dvir:

                // The driver-signature flag separates this launch from the mechanic one, which
                // sends no flag and uses request code 2203.
                Intent intentSign = new Intent(DVIRActivity.this,SignatureActivity.class);
                intentSign.putExtra("extra_inspection_report", inspectionReport);
                intentSign.putExtra("extra_driver_signature", true);
                intentSign.putExtra("extra_log", log);
                startActivityForResult(intentSign, 2002);
                break;

            case R.id.mechanic_signature_dvir:

                Intent sign = new Intent(DVIRActivity.this,SignatureActivity.class);
                sign.putExtra("extra_inspection_report", inspectionReport);
                sign.putExtra("extra_log", log);
                startActivityForResult(sign, 2203);
                break;


        }
    }

    @Override
    public void onPostInspectionSuccess(PostInspectionResponse response, String body) {
        if (response == null) {
            finish();
        } else {
            successCount[0]++;
            try {
                Inspection inspection = response.getInspection();

                JSONObject jsonObjectBody = new JSONObject(body);
                String id = jsonObjectBody.optString("id");

                if (TextUtils.isEmpty(id)) {
                    id = "0";
                }

                InspectionReport oldReport = SqliteController.getInstance().getInspectionReportsWithId(id);
                if (oldReport != null) {
                    int oldId = oldReport.getId();
                    oldReport.setId(inspection.getId());
                    SqliteController.getInstance().upsertInspectionReports(oldReport, user, oldId, false);
                    SqliteController.getInstance().updateInspectionIdInDefectsTable(oldId, inspection.getId());
                }
                // The posted body is removed from the queue, and the queue is stored again, so
                // only entries not yet acknowledged are posted by a later save.
                data.remove(body);
                InspectionReportUtils.getInstance().updateData(data);

                // The returned extra holds this screen's report id as it was before the server
                // reply, because only the copy loaded from SQLite gets the server id.
                if (successCount[0] == dataSize) {
                    hideProgress();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_inspection_report_id", inspectionReport.getId());
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }


            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                finish();

            }
        }
    }

    @Override
    public void onPostInspectionFailure(int errCode, String errBody) {
        hideProgress();
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplicationContext(), String.valueOf(errCode) + ' ' + errBody, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.cancelButton, R.id.navigation, R.id.saveTaskButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.navigation:
                finish();
                break;
            case R.id.cancelButton:
                finish();
                break;
            case R.id.saveTaskButton:
                saveInspectionReport();
                break;
        }
    }

    /**
     * Category and item match case-insensitively, within the area, and only the first matching
     * item is removed. A defect left with no major and no minor items is removed entirely.
     */
    @Override
    public void deleteListener(String area, String category, boolean isMinor, String item) {
        // This assumes the defect list is non-null. Stepping i back after a removal keeps the next
        // defect from being skipped. Example: major [] and minor ["Horn"], deleting minor "horn",
        // empties the defect, so it is removed.
        for (int i = 0; i < inspectionReport.getDefects().size(); i++) {
            if (TextUtils.equals(inspectionReport.getDefects().get(i).getArea(), area) && inspectionReport.getDefects().get(i).getCategory().equalsIgnoreCase(category)) {
                if (isMinor) {
                    for (int j = 0; j < inspectionReport.getDefects().get(i).getMinor().size(); j++) {
                        if (inspectionReport.getDefects().get(i).getMinor().get(j).equalsIgnoreCase(item)) {
                            inspectionReport.getDefects().get(i).getMinor().remove(j);
                            inspectionReportAdapter.notifyDataSetChanged();

                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < inspectionReport.getDefects().get(i).getMajor().size(); j++) {
                        if (inspectionReport.getDefects().get(i).getMajor().get(j).equalsIgnoreCase(item)) {
                            inspectionReport.getDefects().get(i).getMajor().remove(j);
                            inspectionReportAdapter.notifyDataSetChanged();

                            break;
                        }
                    }
                }

                if (inspectionReport.getDefects().get(i).getMajor().size() == 0 && inspectionReport.getDefects().get(i).getMinor().size() == 0) {
                    inspectionReport.getDefects().remove(i--);
                    handleMechanicSignRow();
                }
            }
        }

        // Both tables are rebuilt from the changed list. This replaces the adapter refreshed
        // above, which may be the trailer table's adapter.
        displaySelectedDefects(inspectionReport);
    }
}
