/*
 * Runs the driver login screen for hours-of-service mode. On start it binds and starts the
 * location service, then fetches carrier info and the asset list into local storage. The submit
 * button runs attemptLogin off the main thread, which checks a numeric driver id against the
 * locally stored asset. A match stores that asset as main driver and records an ELD event, then
 * fetches DVIR and events data. The DVIR reply triggers signature downloads for unsigned reports,
 * and onLoginSuccess opens HOSMain. The fields asset, networkCall, city and state carry state
 * between these steps, and an Espresso idling counter tracks the pending work.
 */
package com.zenterio.harpie.classes.hos;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.interfaces.AllAssetView;
import com.zenterio.harpie.interfaces.DVIRSignatureView;
import com.zenterio.harpie.interfaces.DVIRView;
import com.zenterio.harpie.interfaces.EventsView;
import com.zenterio.harpie.interfaces.HOSLoginView;
import com.zenterio.harpie.interfaces.MainView;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Address;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Carrier;
import com.zenterio.harpie.newModel.Company;
import com.zenterio.harpie.newModel.DVIRSignatureResponse;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.EspressoTestingIdlingResource;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class HOSLogin extends BaseActivity implements EventsView, DVIRView, HOSLoginView, MainView, AllAssetView, DVIRSignatureView{
    SqliteController sqliteController;
    private static final String TAG = "HOSMain";
    public static int count1;
    public static int count2;
    /**
     * Set only once the binding connects and cleared when it disconnects; requestLocation does
     * nothing while it is null.
     */
    private LocationService locationService;
    private ServiceConnection locationServiceConnection;
    EditText userName, passWord;
    private ProgressDialog loading;
    private Button sumbitButton;
    /**
     * The asset found for the entered driver id in attemptLogin. createELDEvent, the DVIR
     * callbacks and onLoginSuccess all read this field, so it is null until a numeric id has been
     * submitted.
     */
    private Assest asset;
    /**
     * networkCall is rebuilt on each numeric login attempt with the events, DVIR and login
     * callbacks. networkCall2 is built once in getLoginCredentialsFromServer for the carrier and
     * asset requests.
     */
    private NetworkCall networkCall,networkCall2;
    private String username;
    private String password;
    /**
     * city and state are filled in by the reverse-geocode callback from requestLocation, so they
     * may still hold older values or null when createELDEvent sends them.
     */
    private String city;
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launching intent carries a true "Task Updated" extra, the tasks menu entry is
        // highlighted.
        if(getIntent() != null && getIntent().getBooleanExtra("Task Updated",false)){
            changeHighlightColor(Utilities.NavigationMenu.menu_tasks);
        }
        // The layout is inflated into the base activity's frameLayout before ButterKnife.bind, so
        // the bound views exist when binding runs.
        getLayoutInflater().inflate(R.layout.fragment_hos_login, frameLayout);
        ButterKnife.bind(this);
        initViews();


    }

    /**
     * Puts the drawer and toolbar into the no-driver state, starts the location service and the
     * carrier request, then wires the submit button. loading is created before
     * getLoginCredentialsFromServer because showNoCarrierInfoErrorResult dismisses it.
     */
    private void initViews(){
        drawer.setVisibility(View.VISIBLE);
        txt_menuTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_driver_circular_icon,0,0,0);
        txt_menuTitle.setText(getResources().getString(R.string.no_driver));
        bottomBar.setVisibility(View.GONE);
        navigationBack.setVisibility(View.GONE);
        toolbar.setText(getResources().getString(R.string.login));
        userName = findViewById(R.id.usernameInput);
        passWord = findViewById(R.id.passwordInput);
        Log.e("values", Utilities.getInstance().getGson().toJson( Utilities.NavigationMenu.getValues()));
        addDrawerMenuItem(Utilities.NavigationMenu.getHOSMenuItems());
        Utilities.selectedView = Utilities.NavigationMenu.menu_hos;
        changeColor(Utilities.NavigationMenu.menu_hos.getDescription());
        sqliteController = new SqliteController();
        initializelocationService();
        loading = new ProgressDialog(this);
        getLoginCredentialsFromServer();
        sumbitButton = findViewById(R.id.sumbitButton);
        sumbitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the login as pending work for Espresso. attemptLogin decrements the
                // counter when the id is not numeric, and createELDEvent decrements it at its end.
                EspressoTestingIdlingResource.increment();
                Utilities.hideKeyboard(HOSLogin.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.getInstance().showProgress(HOSLogin.this.getResources().getString(R.string.hos_login_progress_message),HOSLogin.this);
                    }
                });
                // attemptLogin runs off the main thread, so every UI change inside it is routed
                // through runOnUiThread.
                AsyncTask.execute(new Runnable() {

                    @Override
                    public void run() {
                        attemptLogin();
                    }

                });

            }
        });

    }

    /**
     * Starts the chain in which getCompanyAndCarriers answers through saveUsersFromResponse or
     * showNoCarrierInfoErrorResult. The first then asks for all assets, which fills the table that
     * attemptLogin searches.
     */
    private void getLoginCredentialsFromServer(){
        networkCall2 = new NetworkCall((MainView) this, (AllAssetView) this);
        EspressoTestingIdlingResource.increment();
        networkCall2.getCompanyAndCarriers();

    }

    /**
     * Binds to the service so this activity can call it directly through LocalBinder. The service
     * is also started, so it keeps running after onDestroy unbinds it.
     */
    private void initializelocationService(){
        locationServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                LocationService.LocalBinder binder = (LocationService.LocalBinder) iBinder;
                locationService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                locationService = null;
            }
        };

        Intent locationServiceIntent = new Intent(this, LocationService.class);
        bindService(locationServiceIntent, locationServiceConnection, Context.BIND_AUTO_CREATE);

        if (!Utilities.isServiceRunning(this, LocationService.class)) {
            //Only start the location service if it hasn't already been started

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("heree","7");
                startForegroundService(locationServiceIntent);
            }
            else {
                Log.e("heree","8");
                startService(locationServiceIntent);
            }
        }

    }

    /**
     * The username is the driver id and must parse as an Integer. For example, "1024" gives 1024,
     * while "ab12" or an empty field throws NumberFormatException. That shows the "driver id is
     * not valid" toast, hides progress and leaves driverId null, so nothing further runs.
     */
    private void attemptLogin(){
        Integer driverId = null;
        username = userName.getText().toString();
        password = passWord.getText().toString();
        try{
            driverId = Integer.valueOf(username);
        } catch (NumberFormatException e){
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HOSLogin.this,"driver id is not valid",Toast.LENGTH_SHORT).show();
                    Utilities.getInstance().hideProgress();
                }
            });
            EspressoTestingIdlingResource.decrement();
        }
        if (driverId != null){
            // Looks the driver up only in the local asset table filled by
            // saveAllAssestDataFromResponse, not on the server.
            asset = SqliteController.getInstance().getAssetForParticularId(driverId);
            Log.e("Assest","asssweee  "+asset);
            networkCall = new NetworkCall((EventsView) this, (DVIRView) this, (HOSLoginView) this);
            boolean checkStatus = false;
            // The && short-circuits, so checkAssestCredentials runs, and requests a location, only
            // when both fields are non-empty.
            if(checkUserCredentials(username, password ) && checkAssestCredentials(this, asset, username, password)){
                checkStatus = true;
            }

            if (checkStatus){
                Log.e("hosLoginPresenter","sucees  ");
                updateAssestDataToDatabase(asset);
            }
        }

    }

    /**
     * Both fields must be non-empty. Otherwise progress is hidden and the required-field dialog is
     * shown.
     */
    public boolean checkUserCredentials(String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            return true;
        } else {
            setInvalidFieldError();
            return false;
        }
    }

    /**
     * Starts a reverse geocode first, so city and state may be ready by the time createELDEvent
     * sends them. A missing asset shows the no-driver-id dialog, and a null reference shows the
     * set-up-password dialog. Otherwise the asset's reference is compared with the typed password.
     */
    public boolean checkAssestCredentials(HOSLogin loginController, Assest asset, String username, String password) {
        requestLocation();
        Integer checkDriverId = Integer.valueOf(username);
        if (checkDriverId == null) {
            String invalid_driver_id = getString(R.string.invalid_username);
            Utilities.getInstance().showDialogue(loginController, "Error", invalid_driver_id);
            return false;
        } else if (asset == null) {
            blankDriverIdError();
            return false;
        } else {
            String checkPassword = asset.getReference();
            if (checkPassword == null) {
                blankReferenceIdError();
                return false;
            }else if (MessageDigest.isEqual(checkPassword.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
                return true;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utilities.getInstance().hideProgress();
                    }
                });
                String errorStrting = "Wrong password!";
                Utilities.getInstance().showDialogue(loginController,"Error",errorStrting);
                return false;
            }

        }
    }

    /**
     * Makes the asset the main driver with status "main" and fills in missing settings from the
     * saved carrier values. It writes the asset to SQLite, then calls createELDEvent, which reads
     * the asset field rather than this parameter.
     */
    public void updateAssestDataToDatabase( Assest loggingInAssest) {
        AssestUtils.getInstance().setMainDriverID(loggingInAssest.getId());
        AssestUtils.getInstance().setCurrentMainDriver( loggingInAssest);
        loggingInAssest.setUser_Status("main");
        // -1 is the default meaning no carrier id was ever saved by saveUsersFromResponse; in that
        // case the asset keeps its own carrier.
        if(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", -1) != -1){
            loggingInAssest.setCarrier(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", -1));
        }

        // The asset's own cycle wins. If it is null or empty, the saved carrier cycle is used, and
        // if none was saved, "usa60h7d". For example, an empty cycle with no saved carrier cycle
        // becomes "usa60h7d".
        if(loggingInAssest.getCycle() == null || (loggingInAssest.getCycle() != null && loggingInAssest.getCycle().isEmpty())){
            if(SharedPref.getInstance().getValueFromSharedPreference("carrier_cycle", null) != null){
                loggingInAssest.setCycle(SharedPref.getInstance().getValueFromSharedPreference("carrier_cycle", null));
            }else{
                loggingInAssest.setCycle("usa60h7d");
            }

        }

        // Time zone follows the same order: the asset's value, then the saved carrier time zone,
        // then "Eastern Standard Time".
        if(loggingInAssest.getTime_zone() == null || (loggingInAssest.getTime_zone() != null && loggingInAssest.getTime_zone().isEmpty())){
            if(SharedPref.getInstance().getValueFromSharedPreference("carrier_timeZone", null) != null){
                loggingInAssest.setTime_zone(SharedPref.getInstance().getValueFromSharedPreference("carrier_timeZone", null));
            }else{
                loggingInAssest.setTime_zone("Eastern Standard Time");
            }
        }

        sqliteController.updateAsset(loggingInAssest);
        createELDEvent();
    }


    @Override
    public void showDVIRErrorResponse(int code, String errorString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        Toast.makeText(this,code+" "+errorString,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showDVIRServerError(Throwable cause) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        // Separates being offline, which shows the no-connection text, from other failures, which
        // show the throwable's message.
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection),Toast.LENGTH_LONG ).show();
        } else {
            Toast.makeText(this,cause.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void saveInspectionReportsFromResponse(List<InspectionReport> inspectionReports) {
        if (inspectionReports.size() > 0) {
            for (InspectionReport inspectionReport : inspectionReports) {
                sqliteController.upsertInspectionReports(inspectionReport, asset, inspectionReport.getId(), true);

                if(inspectionReport.getDefects().size() > 0){
                    for(Defect defect : inspectionReport.getDefects()){
                        defect.setInspection_id(inspectionReport.getId());
                        sqliteController.upsertDefects(defect, asset);
                    }
                }

            }
        }
        getMissingDVIRSignatures();

    }

    /**
     * Reads unsigned reports from the whole local table, not just this response, and sends one
     * signature request per report. These use the main driver id set in
     * updateAssestDataToDatabase; replies arrive in onDVIRSignatureReturnSuccess or
     * onDVIRSignatureReturnFailure.
     */
    private void getMissingDVIRSignatures(){
        List<InspectionReport> unsignedDVIR = SqliteController.getInstance().getUnsignedDVIRFromDB();
        if (unsignedDVIR.size() > 0){
            for (InspectionReport inspectionReport : unsignedDVIR){
                NetworkCall networkCall = new NetworkCall((DVIRSignatureView) this);
                networkCall.getDVIRSignatureFromServer(inspectionReport.getId(), AssestUtils.getInstance().getCurrentMainDriver().getId());
            }
        }
    }

    @Override
    public void showEventsErrorResponse(int code, String errorString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        Toast.makeText(this,code+" "+errorString,Toast.LENGTH_SHORT).show();

    }

    @Override
    public void showHOSErrorResult(int code, String errorString){
        Toast.makeText(this,code+" "+errorString,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showResponseServerError(Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        } else {
            // t.toString() includes the exception class name as well as its message.
            Toast.makeText(this,t.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void saveUsersFromResponse(Carrier carrier, Company company) {
        SharedPref.getInstance().saveValueToSharedPreference("carrier_id", carrier.getId().intValue());
        SharedPref.getInstance().saveValueToSharedPreference("carrier_name", carrier.getName());
        SharedPref.getInstance().saveValueToSharedPreference("carrier_cycle", carrier.getShiftCycle());
        SharedPref.getInstance().saveValueToSharedPreference("carrier_timeZone", carrier.getTimezone());
        networkCall2.getAllNewAssets();
    }

    @Override
    public void showNoCarrierInfoErrorResult() {
        // The error is reported only if no carrier id was ever saved; when an earlier one exists,
        // the saved values stay in use without a message.
        if(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", -1) == -1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    Toast.makeText(HOSLogin.this, "Error occurred, cannot get carrier info", Toast.LENGTH_LONG).show();
                }
            });

        }
    }


    @Override
    public void saveEventsFromResponse(List<Event> eventsList, Assest asset) {
        SqliteController.getInstance().upsertEvents(eventsList, asset);
    }

    public void setInvalidFieldError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        String backError = getString(R.string.error_field_required);
        Utilities.getInstance().showDialogue(this,"Error",backError);
    }

    /**
     * Asynchronous, so the result arrives after the caller continues. The driver location's own
     * city and state are preferred, falling back to the street address. For example, a location
     * with a null city and an address city "Dayton" sets city to "Dayton". A null location leaves
     * both fields unchanged.
     */
    public void requestLocation() {
        if (locationService != null) {
            locationService.reverseGeocodeDriverLocation(new LocationService.LocationReverseGeocodeCallback() {
                @Override
                public void locationUpdated(DriverLocation location, StreetAddress address) {
                    if (location != null) {
                        city = (location.getCity() == null) ? address.getCity() : location.getCity();
                        state = (location.getState() == null) ? address.getProvinceCode() : location.getState();
                    }
                }
            });
        }
    }

    /**
     * Used when no local asset has the entered driver id.
     */
    public void blankDriverIdError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        String driverIdError = getString(R.string.no_driver_id);
        Utilities.getInstance().showDialogue(this,"Error",driverIdError);
    }

    /**
     * Used when the asset exists but has no reference to compare the password against.
     */
    public void blankReferenceIdError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        String driverIdError = getString(R.string.set_up_password);
        Utilities.getInstance().showDialogue(this,"Error",driverIdError);
    }

    /**
     * Builds an ELD event for the current time and asset, saves it locally, sends it to the
     * server, then requests DVIR and events data. This needs networkCall and asset from
     * attemptLogin, so it must run after a successful attemptLogin.
     */
    public void createELDEvent(){
        Log.e("call","1");
        String lat = null;
        String lng = null;

        //If a position malfunction has been logged, the lat/lng of the eld event are set to "E"
       if(SharedPref.getInstance().getValueFromSharedPreference("position_malfunctionLogged",false)){
           lat = "E";
           lng = "E";
       } else{
           if (LocationUtils.getInstance().getLocationToUpdate() != null) {
               lat = Double.toString(LocationUtils.getInstance().getLocationToUpdate().getLatitude());
               lng = Double.toString(LocationUtils.getInstance().getLocationToUpdate().getLongitude());
           }
       }

        ELDEvent eld_event = ELDController.getInstance().createELDEvent(System.currentTimeMillis(), 51, asset);
        Event event = new Event();
        setELDEventDataToEvent(eld_event, event,lat, lng, asset);
        SqliteController.getInstance().upsertEvent(event, asset);
        // The event's own start time and sequence number are passed, so the record sent to the
        // server matches the one just stored.
        ELDController.getInstance().sendDataToServer(asset, city, state, lat, lng, null, null, 5, 1, 2, 1, null, false, null, false, null, false, null, false,null, event.getStart_time(), event.getSeqNo(), null, null );
        // Replies come back through saveInspectionReportsFromResponse and saveEventsFromResponse,
        // or through the DVIR and events error callbacks.
        networkCall.getDVIRData(asset);
        networkCall.getEventsData(asset);
        EspressoTestingIdlingResource.decrement();
    }


    /**
     * Copies the ELD event onto the new Event model. type_parameter depends on the type: type 1
     * maps the code through get_type, type 3 through get_special_type, and type 2 is "driving".
     * Any other type leaves it unset. For example, type 1 with code 4 gives "on_duty".
     */
    public void setELDEventDataToEvent(ELDEvent eld_event, Event event, String lat, String lng, Assest asset){
        event.setStart_time(eld_event.time);
        if(eld_event.type == 1){
            event.setType_parameter(get_type(eld_event.code));
        }else if(eld_event.type == 3){
            event.setType_parameter(get_special_type(eld_event.code));
        }else if (eld_event.type == 2){
            event.setType_parameter("driving");
        }

        event.setType(eld_event.type);
        event.setCode(eld_event.code);
        event.setStatus(eld_event.status);
        event.setOrigin(eld_event.origin);
        event.setOdometer(eld_event.total_kilometers);
        event.setEngineHours(eld_event.total_engine_hours);
        event.setDiagnosticCode(eld_event.diagnostic_code);
        event.setDiagnosticStatus(eld_event.data_diagnostic_status);
        event.setMalfunctionCode(eld_event.malfunction_code);
        event.setMalfunctionStatus(eld_event.malfunction_status);
        event.setCoDriver(eld_event.isCoDriver);
        event.setLatitude(lat);
        event.setLongitude(lng);
        event.setShiftCycle(eld_event.cycle);
        Address address = new Address();
        address.setCity(eld_event.city);
        address.setProvince(eld_event.state);
        event.setAddress(address);
        // The location text uses the metric setting of the asset field, not of the asset
        // parameter.
        event.setLocation(eld_event.event_location(this.asset.isMetric_units()));
        Timber.d("Event from eld_event: " + toString() + "  eld_event: " + eld_event.toString());
        // The sequence number comes from shared preferences, and the event id is built from the
        // start time and that number.
        event.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
        event.setVehicle(eld_event.vehicle_id);
        event.setAsset_id(eld_event.driver_id);
        event.setId(event.getStart_time() + event.getSeqNo());
    }

    /**
     * Shows the same set-up-password text as blankReferenceIdError, but hides progress directly
     * rather than through runOnUiThread.
     */
    public void wrongPasswordError(){
        Utilities.getInstance().hideProgress();
        String driverIdError = getString(R.string.set_up_password);
        Utilities.getInstance().showDialogue(this,"Error",driverIdError);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws if the connection is not registered, so the call sits in a try
        // block that also covers hideProgress.
        try {
            unbindService(locationServiceConnection);
            Utilities.getInstance().hideProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSuccess() {
        AssestUtils.getInstance().setCurrentMainDriver(asset);
        Intent intent = new Intent(HOSLogin.this, HOSMain.class);
        intent.putExtra("FirstloggedIn",true);
        startActivity(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.getInstance().hideProgress();
            }
        });
        finish();
    }

    @Override
    public void onLoginFailure(String errorString) {
        Utilities.getInstance().showDialogue(this, "Error", errorString);

    }

    @Override
    public void showAllAssestServerError(String message) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveAllAssestDataFromResponse(List<Assest> allAssest) {
        SqliteController.getInstance().upsertAssets(allAssest);
    }

    @Override
    public void onDVIRSignatureReturnSuccess(DVIRSignatureResponse dvirSignatureResponse) {
        InspectionReport dvir = SqliteController.getInstance().getInspectionReportsWithId(String.valueOf(dvirSignatureResponse.getDvirID()));
        String driverSignature = dvirSignatureResponse.getDriverSignature();
        String mechanicSignature = dvirSignatureResponse.getTechSignature();

        if(!TextUtils.isEmpty(driverSignature)){
            saveDriverSignature(driverSignature, dvir);
        }
        if(!TextUtils.isEmpty(mechanicSignature)){
            saveMechanicSignature(mechanicSignature, dvir);
        }

    }

    /**
     * Decodes the signature to a bitmap and writes it as a PNG under a random UUID name in
     * files/sigs/dvir, creating the folder on first use. It records the file name, absolute path
     * and current UTC time on the report, then saves it. If writing fails, the stack trace is
     * printed and the report is still updated.
     */
    private void saveMechanicSignature(String signature, InspectionReport dvir){
        String fileName =  UUID.randomUUID() + ".png";
        Bitmap signatureBitmap = convertBase64ToBitmap(signature);
        File files = this.getFilesDir();
        File sigsDir = new File(files, "sigs/dvir");

        Timber.i("bitmap: " + signatureBitmap.getWidth() + "x" + signatureBitmap.getHeight());
        Timber.i("path: " + sigsDir.getAbsolutePath() + "    exists: " + sigsDir.exists());

        if (!sigsDir.exists()) {
            sigsDir.mkdirs();
        }

        File signatureFile = new File(sigsDir, fileName);
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timber.i("fileName: " + fileName + "    " + signatureFile.getAbsolutePath());

        dvir.setMechanicSignatureFilename(fileName);
        dvir.setMechanicSignatureUrl(signatureFile.getAbsolutePath());
        dvir.setMechanicSignedAt(TimeUtil.createCurrentTimeUTC());

        SqliteController.getInstance().updateInspectionReportMechanicSignature(dvir);
    }

    /**
     * Same steps as saveMechanicSignature, but no signing time is recorded for the driver.
     */
    private void saveDriverSignature(String signature, InspectionReport dvir){
        String fileName =  UUID.randomUUID() + ".png";
        Bitmap signatureBitmap = convertBase64ToBitmap(signature);
        File files = this.getFilesDir();
        File sigsDir = new File(files, "sigs/dvir");

        Timber.i("bitmap: " + signatureBitmap.getWidth() + "x" + signatureBitmap.getHeight());
        Timber.i("path: " + sigsDir.getAbsolutePath() + "    exists: " + sigsDir.exists());

        if (!sigsDir.exists()) {
            sigsDir.mkdirs();
        }

        File signatureFile = new File(sigsDir, fileName);
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Timber.i("fileName: " + fileName + "    " + signatureFile.getAbsolutePath());

        dvir.setDriverSignatureFilename(fileName);
        dvir.setDriverSignatureUrl(signatureFile.getAbsolutePath());

        SqliteController.getInstance().updateInspectionReportDriverSignature(dvir);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
     */
    private Bitmap convertBase64ToBitmap(String signatureBase64){
        byte[] bitmapData = Base64.decode(signatureBase64.getBytes(), Base64.DEFAULT);
        Bitmap bitMapSignature = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
        return bitMapSignature;

    }

    @Override
    public void onDVIRSignatureReturnFailure(String errorMessage) {
        Log.e("dvirSignatureFailure",errorMessage);
    }


    /**
     * Codes 1 and 2 are mapped; any other code returns null, which leaves type_parameter null.
     */
    public static String get_special_type(int special_type) {
        switch (special_type){
            case 1: return "personal_conveyance";
            case 2: return "yard_move";
        }
        return null;
    }

    /**
     * Codes 1 to 5 are mapped to duty-status names; any other code returns null.
     */
    public static String get_type(int type) {
        switch (type){
            case 1: return "off_duty";
            case 2: return "sleeper";
            case 3: return "driving";
            case 4: return "on_duty";
            case 5: return "waiting";
        }
        return null;
    }
}
