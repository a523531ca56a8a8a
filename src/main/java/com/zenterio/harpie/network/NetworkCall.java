/*
 * Wraps the app's REST calls for device setup, configuration, push registration, drivers, carrier
 * and company, duty events, inspection reports, places, tasks, vehicles, signatures and file
 * transfer, each built through NetworkApiService with an auth token from Utilities. Most public
 * methods build a URL, enqueue a Retrofit call and, in the callback, parse the body, often write
 * the result into SharedPref, SqliteController or VehicleUtils, and then report to one of the
 * listener fields. Those listener fields are filled only by the constructor used, so an instance
 * can serve only the methods whose listeners it was given. Most failure paths also serialize a
 * LogData and post it through LogsDataHandler on a background thread. The places, tasks and
 * vehicles syncs send a stored timestamp and treat an empty one as a full reload that first drops
 * the locally held set.
 */
package com.zenterio.harpie.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenterio.harpie.interfaces.AllAssetView;
import com.zenterio.harpie.interfaces.ClockInView;
import com.zenterio.harpie.interfaces.ConfigSetupInterface;
import com.zenterio.harpie.interfaces.ConfigViewInterface;
import com.zenterio.harpie.interfaces.DVIRSignatureView;
import com.zenterio.harpie.interfaces.DVIRView;
import com.zenterio.harpie.interfaces.DumpDutyStatusEventCallback;
import com.zenterio.harpie.interfaces.EventsView;
import com.zenterio.harpie.interfaces.FCMView;
import com.zenterio.harpie.interfaces.FileDownloadListener;
import com.zenterio.harpie.interfaces.FileUploadListener;
import com.zenterio.harpie.interfaces.HOSDashboardView;
import com.zenterio.harpie.interfaces.HOSLoginView;
import com.zenterio.harpie.interfaces.LogSignatureView;
import com.zenterio.harpie.interfaces.MainView;
import com.zenterio.harpie.interfaces.PlacesListView;
import com.zenterio.harpie.interfaces.SingleAssestView;
import com.zenterio.harpie.interfaces.TaskView;
import com.zenterio.harpie.interfaces.VehicleListView;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.AssetResponse;
import com.zenterio.harpie.newModel.Carrier;
import com.zenterio.harpie.newModel.ClockInRequest;
import com.zenterio.harpie.newModel.Company;
import com.zenterio.harpie.newModel.CompanyCarrierRequest;
import com.zenterio.harpie.newModel.Config;
import com.zenterio.harpie.newModel.ConfigRequest;
import com.zenterio.harpie.newModel.ConfigResponse;
import com.zenterio.harpie.newModel.DVIRSignatureResponse;
import com.zenterio.harpie.newModel.Document;
import com.zenterio.harpie.newModel.DumpEventsResponse;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.EventsData;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.FileDocResponse;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.HOSDVIR;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.NewFleetSettings;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.newModel.PlacesResponse;
import com.zenterio.harpie.newModel.PostInspectionResponse;
import com.zenterio.harpie.newModel.PostInspectionView;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.newModel.TaskList;
import com.zenterio.harpie.newModel.TaskResponse;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.newModel.VehicleListResponse;
import com.zenterio.harpie.singleton.EspressoTestingIdlingResource;
import com.zenterio.harpie.singleton.FileUtil;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Implements NetworkCallInteface. Apart from the listener references, the only mutable state is
 * the file field written by downloads; every request goes out through NetworkApiService.getAPI,
 * and results come back only through the listeners, never as return values.
 */
public class NetworkCall implements NetworkCallInteface {

    /**
     * Listener fields: each stays null unless a constructor below sets it. A callback that reports
     * through a listener which was never set throws a NullPointerException inside the Retrofit
     * callback, so the caller must pick a constructor that supplies every listener the methods it
     * calls will use.
     */
    private VehicleListView vehicleListView;
    private ConfigSetupInterface configSetupInterface;
    private FCMView fcmView;
    private ClockInView clockInView;
    private MainView mainView;
    private EventsView eventsView;
    /**
     * Receives the outcome of dumpAllDutyEvents, both on success and on failure.
     */
    private DumpDutyStatusEventCallback callback;
    private DVIRView dvirView ;
    private HOSLoginView hosLoginView;
    private ConfigViewInterface configViewInterface;
    private PostInspectionView postInspectionView;
    private FileUploadListener fileUploadListener;
    private FileDownloadListener fileDownloadListener;
    private DVIRSignatureView dvirSignatureView;
    private HOSDashboardView hosDashboardView;
    private TaskView taskView;
    /**
     * Target of the most recent writeResponseBodyToDisk. It is set just before the bytes are
     * written and read afterwards by downloadTaskFile to hand the file to fileDownloadListener;
     * being a single field, it holds only the latest target for this instance.
     */
    private File file;
    private LogSignatureView logSignatureView;

    private AllAssetView allAssetView;
    private SingleAssestView assetView;
    private PlacesListView placesListView;

    public NetworkCall() {

    }

    public NetworkCall(EventsView eventsView) {
        this.eventsView = eventsView;
    }

    public NetworkCall(MainView mainView, AllAssetView allAssetView) {
        this.mainView = mainView;
        this.allAssetView = allAssetView;
    }

    public NetworkCall(VehicleListView vehicleListView) {
        this.vehicleListView=vehicleListView;
    }

    /**
     * Gives getEventsData both of the views its error path calls, and getDVIRData its dvirView.
     */
    public NetworkCall(EventsView eventsView, DVIRView dvirView, HOSLoginView hosLoginView) {
        this.eventsView = eventsView;
        this.dvirView = dvirView;
        this.hosLoginView = hosLoginView;
    }

    public NetworkCall( EventsView eventsView, VehicleListView vehicleListView, PostInspectionView postInspectionView) {
        this.eventsView = eventsView;
        this.vehicleListView = vehicleListView;
        this.postInspectionView = postInspectionView;
    }

    public NetworkCall(ClockInView clockInView) {
        this.clockInView = clockInView;
    }

    public NetworkCall(ConfigSetupInterface configSetupInterface, FCMView fcmView) {
        this.configSetupInterface = configSetupInterface;
        this.fcmView = fcmView;
    }

    public NetworkCall(FCMView fcmView) {
        this.fcmView = fcmView;
    }

    public NetworkCall(HOSDashboardView hosDashboardView) {
        this.hosDashboardView = hosDashboardView;

    }

    public NetworkCall(ConfigViewInterface configViewInterface) {
        this.configViewInterface = configViewInterface;
    }

    public NetworkCall(SingleAssestView assetView, AllAssetView allAssetView) {
        this.assetView = assetView;
        this.allAssetView = allAssetView;
    }

    public NetworkCall(PlacesListView placesListView) {
        this.placesListView = placesListView;
    }

    public NetworkCall(TaskView taskView) {
        this.taskView = taskView;
    }

    public NetworkCall(DumpDutyStatusEventCallback callback) {
        this.callback = callback;
    }

    public NetworkCall(PostInspectionView postInspectionView) {
        this.postInspectionView = postInspectionView;
       }


    /**
     * Wires the listeners used by the task, places, configuration, vehicle, duty-event dump and
     * inspection-posting calls on one instance.
     */
    public NetworkCall(TaskView taskView, PlacesListView placesListView, ConfigViewInterface configViewInterface,
                       VehicleListView vehicleListView, DumpDutyStatusEventCallback callback,PostInspectionView postInspectionView) {
        this.taskView = taskView;
        this.placesListView = placesListView;
        this.configViewInterface = configViewInterface;
        this.vehicleListView=vehicleListView;
        this.callback = callback;
        this.postInspectionView = postInspectionView;

    }

    public NetworkCall(MainView mainView, AllAssetView allAssetView, FCMView fcmView) {
        this.mainView = mainView;
        this.allAssetView = allAssetView;
        this.fcmView = fcmView;
    }

    public NetworkCall(EventsView eventsView, DVIRView dvirView) {
        this.eventsView = eventsView;
        this.dvirView = dvirView;
    }

    public NetworkCall(FileUploadListener fileUploadListener) {
        this.fileUploadListener = fileUploadListener;
    }

    public NetworkCall(FileDownloadListener fileDownloadListener) {
        this.fileDownloadListener = fileDownloadListener;
    }

    public NetworkCall(LogSignatureView logSignatureView) {
        this.logSignatureView = logSignatureView;
    }
    public NetworkCall(DVIRSignatureView dvirSignatureView) {
        this.dvirSignatureView = dvirSignatureView;
    }


    /**
     * Each constant carries a numeric code as it appears in a reply's error field; the callers in
     * this class treat only Success, value 0, as success.
     */
    public enum ResponseStatus {
        Success(0),
        NoAccess(1),
        InvalidHash(2),
        NotFound(3),
        NoAsset(4),
        NoRegID(5),
        AlreadyConfig(6),
        ProviderType(7),
        CodeExpired(8),
        CodeInvalid(9),
        UnknownError(99);

        private final int value;

        ResponseStatus(int value) {
            this.value = value;
        }

        public int getValue() {return value;}


    }

    /**
     * Worked example: a code of 7 returns ProviderType, and both 42 and 99 return UnknownError.
     */
    private static ResponseStatus statusForValue(int value) {
        for (ResponseStatus status : ResponseStatus.values()) {
            if (status.getValue() == value)
                return status;
        }
        return ResponseStatus.UnknownError;
    }

    /**
     * Validates the fleet id locally, then posts the setup request. The two checks run in order,
     * so an empty id reports setConfigIdError and a five-character id such as "12345" reports
     * setInvalidIdError; in both cases no progress is shown and no request goes out. This method
     * needs configSetupInterface to be set.
     */
    @Override
    public void Login(String fleetId, String deviceID, ConfigRequest configRequest) {

        // Setup and push registration use this fixed host, not Utilities.getBaseUrl().
        String baseUrl = "https://modem.fleetservice.example/";

        if (fleetId.isEmpty()) {
            configSetupInterface.setConfigIdError();
            return;
        }
        if (fleetId.length() != 6) {
            configSetupInterface.setInvalidIdError();
            return;
        }
        // Progress turns on only after both checks pass; the callbacks below do not turn it off
        // themselves.
        configSetupInterface.showProgress(true);
        Log.e("deviceid",deviceID);

        Log.e("configId",fleetId);
        Log.e("request",Utilities.getInstance().getGson().toJson(configRequest));
        Log.e("deviceid",deviceID);
        // The relative path is setup/<deviceID>/<fleetId>, resolved against the fixed host; for
        // example device "abc" and fleet "A1B2C3" give setup/abc/A1B2C3.
        Call<ConfigResponse> configResponseCall = NetworkApiService.getAPI(baseUrl).savePost("setup/"+deviceID+"/"+fleetId, configRequest);
        configResponseCall.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {

                // Only HTTP 200 counts as success, and the body is passed on as received. Any
                // other status passes the HTTP message and code to showLoginErrorResult.
                if (response.code() == 200) {
                    Timber.e("codesuccess");
                    configSetupInterface.showLoginResult(response.body());
                } else {
                    configSetupInterface.showLoginErrorResult(response.message(), response.code());
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                // On a transport failure the view is told first, and then the failure text is
                // queued for remote logging.
                configSetupInterface.showLoginServerError(t);
                // Remote logging, repeated throughout: a LogData with the message, the ERROR type
                // and the current server-formatted time is turned into JSON with the shared Gson
                // and handed to LogsDataHandler.postLogs inside AsyncTask.execute. That runs it on
                // AsyncTask's serial background executor instead of the callback thread.
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("saved config response failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
            }
        });
    }


    /**
     * Fetches the device configuration from base URL + "config" and stores it in SharedPref.
     * Results go to configViewInterface, which must be set.
     */
    @Override
    public void getConfigFromServer(String company) {
        String baseUrl = Utilities.getInstance().getBaseUrl();
        String url = Utilities.getInstance().getBaseUrl() + "config";
        Call<Config> getConfigCall = NetworkApiService.getAPI(baseUrl).getConfig(Utilities.getInstance().getAuthToken(), url);
        getConfigCall.enqueue(new Callback<Config>() {
            @Override
            public void onResponse(Call<Config> call, Response<Config> response) {

                Log.e("response", "called");
                // A non-200 reply shows a long Toast with the code and message and calls neither
                // onConfigSuccess nor onConfigFailure.
                if (response.code() == 200) {
                    Timber.e("codesuccess");
                    // dts stays null when the body is null, and is saved next to the settings in
                    // either branch below.
                    String dts = null;
                    if (response.body() != null)
                        dts = response.body().getDts();
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    // Two payload shapes are accepted. A non-empty configuration string is parsed
                    // straight into FleetSettings; otherwise a non-empty config string is parsed
                    // into NewFleetSettings and converted through FleetSettings' constructor. The
                    // first non-empty field wins, and in both cases the raw JSON is also kept
                    // under "RawConfig" before onConfigSuccess runs, so the listener can read the
                    // stored settings.
                    if (!TextUtils.isEmpty(response.body().getConfiguration())) {
                        FleetSettings configuration = gson.fromJson(response.body().getConfiguration(), FleetSettings.class);
                        SharedPref.getInstance().saveConfigurationSettings(configuration,dts);
                        SharedPref.getInstance().saveValueToSharedPreference("RawConfig", response.body().getConfiguration());
                        configViewInterface.onConfigSuccess();
                    }else if (!TextUtils.isEmpty(response.body().getConfig())) {
                        NewFleetSettings configuration = gson.fromJson(response.body().getConfig(), NewFleetSettings.class);
                        FleetSettings fleetSettings = new FleetSettings(configuration);
                        SharedPref.getInstance().saveConfigurationSettings(fleetSettings,dts);
                        SharedPref.getInstance().saveValueToSharedPreference("RawConfig", response.body().getConfig());
                        configViewInterface.onConfigSuccess();
                    } else {
                        // When neither string is present, a non-empty body message triggers a
                        // remote log of the HTTP message; this if governs only that statement.
                        // onConfigFailure then always follows, with the HTTP message and code 200.
                        if (!response.body().getMessage().isEmpty())
                            AsyncTask.execute(() -> {
                                String log = Utilities.getInstance().getGson().toJson(new LogData("no  config response" + response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody stringValue1 = RequestBody.create(MediaType.parse("text/plain"), log);
                                LogsDataHandler.getInstance().postLogs(log);
                            });
                        configViewInterface.onConfigFailure(response.message(), response.code());
                    }
                }
                else{
                    Toast.makeText(Utilities.getContext()," Error "+response.code()+"  "+response.message(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Config> call, Throwable t) {

                AsyncTask.execute(() -> {
                    String log = Utilities.getInstance().getGson().toJson(new LogData("got config response failure" + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue1 = RequestBody.create(MediaType.parse("text/plain"), log);
                    LogsDataHandler.getInstance().postLogs(log);
                });
                // On a transport failure the throwable's hash code fills the numeric code
                // argument, so that number has no HTTP meaning.
                configViewInterface.onConfigFailure(t.getMessage(), t.hashCode());
            }
        });

    }


    /**
     * Registers the push token with the fixed host's register endpoint. It returns silently,
     * calling no listener, when either the stored cloud registration id or the stored company is
     * empty. fcmView must be set.
     */
    @Override
    public void updateFCMId(FCMRequest fcmRequest) {
        String baseUrl = "https://modem.fleetservice.example/";
        if (SharedPref.getCloudRegistrationId().isEmpty())
            return;
        if (SharedPref.getCompany().isEmpty())
            return;

        Call<FleetClientIdResponse> fleetClientIdResponseCall = NetworkApiService.getAPI(baseUrl).updateId(Utilities.getInstance().getAuthToken(), "https://modem.fleetservice.example/register", fcmRequest);
        fleetClientIdResponseCall.enqueue(new Callback<FleetClientIdResponse>() {
            @Override
            public void onResponse(Call<FleetClientIdResponse> call, Response<FleetClientIdResponse> response) {

                if (response.code() == 200) {
                    Timber.e("codesuccess");
                    // The result code starts at -1, takes getError when present and otherwise
                    // getErrorCode, so a body with both null keeps -1 and is reported as an error.
                    // For example, getError null and getErrorCode 5 lead to
                    // showFleetIdErrorResult(message, 5); only 0 reaches getFleetResponse.
                    int error = -1;
                    if (response.body() != null && response.body().getError() != null)
                        error = response.body().getError();
                    else if (response.body() != null && response.body().getErrorCode() != null) {
                        error = response.body().getErrorCode();
                    }
                    if (response.body() != null && (error == ResponseStatus.Success.getValue())) {
                        fcmView.getFleetResponse(response.body());
                    } else {
                        fcmView.showFleetIdErrorResult(response.body().getMessage(), error);
                    }
                } else {
                    // A non-200 reply is logged remotely and reported with the HTTP message and
                    // code.
                    AsyncTask.execute(() -> {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("got fcm response code not 200  " + response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                        LogsDataHandler.getInstance().postLogs(logs);
                    });
                    fcmView.showFleetIdErrorResult(response.message(), response.code());
                }
            }

            @Override
            public void onFailure(Call<FleetClientIdResponse> call, Throwable t) {
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("got fcm response failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                fcmView.showFleetIdServerError(t);
            }
        });
    }

    /**
     * Fetches the driver data at hos/driver and maps each entry of drivers into an Assest for
     * assetView. A null body ends the callback with no listener call at all. The success test
     * compares getErrorCode with Utilities.ResponseStatus, not with this class's enum.
     */
    @Override
    public void getNewAssest() {
        String assestUrl = Utilities.getInstance().getBaseUrl() + "hos/driver";

        Timber.e("url" + assestUrl);

        Call<AssetResponse> assetResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getAssestsFromServer(Utilities.getInstance().getAuthToken(), assestUrl);
        assetResponseCall.enqueue(new Callback<AssetResponse>() {
            @Override
            public void onResponse(Call<AssetResponse> call, Response<AssetResponse> response) {

                if (response.body() != null) {
                    Timber.e("response" + response.body().toString());

                    if (response.code() == 200) {
                        Timber.e("response" + Utilities.getInstance().getGson().toJson(response.body()));
                        // The list is built even when drivers is null, so a successful reply with
                        // no drivers still delivers an empty list to saveAssestDataFromResponse.
                        List<Assest> assest_list = new ArrayList<>();
                        if (response.body().getErrorCode() == Utilities.ResponseStatus.Success.getValue()) {
                            Assest asset = null;
                            if (response.body().getDrivers() != null) {
                                for (int i = 0; i < response.body().getDrivers().size(); i++) {
                                    // Every asset starts with user status "off" and takes its id
                                    // and reference from the person record.
                                    asset = new Assest();
                                    Timber.e("assss11" + asset.toString());

                                    asset.setId(response.body().getDrivers().get(i).getPerson().getId());
                                    asset.setUser_Status("off");
                                    asset.setReference(response.body().getDrivers().get(i).getPerson().getReference());

                                    if (response.body().getDrivers().get(i).getContact() != null) {
                                        String name = response.body().getDrivers().get(i).getContact().getName();
                                        asset.setName(name);
                                        // The last space splits first from last name; for example
                                        // "Ann Marie Lee" gives first "Ann Marie" and last "Lee".
                                        // A single word becomes the first name and leaves the last
                                        // name unset.
                                        if (name.split(" ").length > 1) {
                                            String last_name = name.substring(name.lastIndexOf(" ") + 1);
                                            String first_name = name.substring(0, name.lastIndexOf(' '));

                                            asset.setLast_name(last_name);
                                            asset.setFirst_name(first_name);
                                        } else
                                            asset.setFirst_name(name);
                                        // Options are optional. When present, an empty shift cycle
                                        // or time zone falls back to the stored carrier_cycle or
                                        // carrier_timeZone, while the licence number and issuing
                                        // state are copied as received.
                                        if (response.body().getDrivers().get(i).getContact().getOptions() != null) {
                                            if (!TextUtils.isEmpty(response.body().getDrivers().get(i).getContact().getOptions().getShiftCycle()))
                                                asset.setCycle(response.body().getDrivers().get(i).getContact().getOptions().getShiftCycle());
                                            else
                                                asset.setCycle(SharedPref.getInstance().getValueFromSharedPreference("carrier_cycle", ""));
                                            asset.setDrivers_license_number(response.body().getDrivers().get(i).getContact().getOptions().getDriverSLicence());

                                            asset.setDrivers_license_state(response.body().getDrivers().get(i).getContact().getOptions().getIssuedIn());
                                            if (!TextUtils.isEmpty(response.body().getDrivers().get(i).getContact().getOptions().getTimezone()))
                                                asset.setTime_zone(response.body().getDrivers().get(i).getContact().getOptions().getTimezone());
                                            else
                                                asset.setTime_zone(SharedPref.getInstance().getValueFromSharedPreference("carrier_timeZone", ""));
                                        }

                                        if (response.body().getDrivers().get(i).getContact().getEmails() != null)
                                            asset.setEmail(response.body().getDrivers().get(i).getContact().getEmails().getEmail());
                                        if (response.body().getDrivers().get(i).getContact().getAddresses() != null)
                                            asset.setTerminal_address(response.body().getDrivers().get(i).getContact().getAddresses().getHomeTerminal());
                                        asset.setCompany(response.body().getDrivers().get(i).getContact().getCompany());
                                    }

                                    // Carrier id and name come from the SharedPref values
                                    // carrier_id and carrier_name, defaulting to 0 and empty, not
                                    // from the reply.
                                    asset.setCarrier(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", 0));
                                    asset.setCarrier_name(SharedPref.getInstance().getValueFromSharedPreference("carrier_name", ""));
                                    assest_list.add(asset);

                                }
                            }
                            // asset holds only the last driver built, so only that one is logged.
                            if (asset != null)
                                Timber.e("name" +asset.getFirstName() + " " + asset.getLast_name());

                         assetView.saveAssestDataFromResponse(assest_list);


                        } else {
                            // A non-zero error code is logged remotely and reported with the
                            // body's message.
                            AsyncTask.execute(() -> {
                                String logs = Utilities.getInstance().getGson().toJson(new LogData("got new Asset response Unsucessful "+response.body().getMessage(),
                                        LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                LogsDataHandler.getInstance().postLogs(logs);
                            });

                            if (response.body() != null) {
                                assetView.showAssestServerError(response.body().getMessage());
                            }
                        }

                    } else {
                        // A non-200 reply with a body: the HTTP message is logged and reported.
                        AsyncTask.execute(() -> {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("got new Asset response UnSucessful "+response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            LogsDataHandler.getInstance().postLogs(logs);
                        });
                        assetView.showAssestServerError(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<AssetResponse> call, Throwable t) {

                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("get Asset response failure" + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                assetView.showAssestServerError(t.getMessage());
            }
        });

    }

    /**
     * Fetches carrier and company from hos/carrier, stores both as JSON under "carrier" and
     * "company", and hands them to mainView. Each onResponse path decrements
     * EspressoTestingIdlingResource once, after notifying mainView.
     */
    @Override
    public void getCompanyAndCarriers() {
        String carrierUrl = Utilities.getInstance().getBaseUrl() + "hos/carrier";
        Call<CompanyCarrierRequest> companyCarrierRequestCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getCompanyCarrier(Utilities.getInstance().getAuthToken(), carrierUrl);
        companyCarrierRequestCall.enqueue(new Callback<CompanyCarrierRequest>() {
            @Override
            public void onResponse(Call<CompanyCarrierRequest> call, Response<CompanyCarrierRequest> response) {

                if (response.code() == 200) {
                    Timber.e("codesuccess");

                    if (response.body() != null && ResponseStatus.Success.getValue() == 0) {

                        int carrierId = response.body().getErrorCode();
                        Carrier carrier = response.body().getCarrier();
                        Company company = response.body().getCompany();
                        // Both values are saved before the carrier null check, so a reply without
                        // a carrier still overwrites the stored carrier; Gson writes a null object
                        // as the text "null".
                        SharedPref.getInstance().saveValueToSharedPreference("carrier", new Gson().toJson(carrier));
                        SharedPref.getInstance().saveValueToSharedPreference("company", new Gson().toJson(company));
                        if (response.body().getCarrier() != null) {

                            // A carrier is required here, while company may be null and is passed
                            // on as received.
                            mainView.saveUsersFromResponse(carrier, company);
                            EspressoTestingIdlingResource.decrement();

                        } else {
                            AsyncTask.execute(() -> {
                                String logs = Utilities.getInstance().getGson().toJson(new LogData("Company And Carrier response unsuccessful " + response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                                LogsDataHandler.getInstance().postLogs(logs);
                            });

                            mainView.showNoCarrierInfoErrorResult();
                            EspressoTestingIdlingResource.decrement();
                        }
                    } else {
                        // Error callbacks here take the code first and the message second, the
                        // reverse order of the other views.
                        mainView.showHOSErrorResult(response.code(), response.message());
                        EspressoTestingIdlingResource.decrement();
                    }
                } else {
                    mainView.showHOSErrorResult(response.code(), response.message());
                    EspressoTestingIdlingResource.decrement();
                }
            }

            @Override
            public void onFailure(Call<CompanyCarrierRequest> call, Throwable t) {
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("Company And Carrier response failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                mainView.showResponseServerError(t);
            }
        });

    }



    /**
     * Fetches the events for the given driver from hos/events, sending the driver id as a string,
     * and passes a 200 body to getEventsList together with the same driver.
     */
    @Override
    public void getEventsData(Assest object) {

        String eventsUrl = Utilities.getInstance().getBaseUrl() + "hos/events";
        Call<EventsData> eventsResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getEvents(Utilities.getInstance().getAuthToken(), eventsUrl, String.valueOf(object.getId()));
        eventsResponseCall.enqueue(new Callback<EventsData>() {
            @Override
            public void onResponse(Call<EventsData> call, Response<EventsData> response) {

                if (response.code() == 200) {
                    Timber.e("code eventsuccess");
                    if (response.body() != null)
                        getEventsList(response.body(), object);
                } else {
                    // The error text prefers the body's message and falls back to the HTTP
                    // message. Both eventsView and hosLoginView are called without null checks, so
                    // this path needs an instance built with both.
                    AsyncTask.execute(() -> {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("get Events Api response unsuccessful" + (response.body() != null ? response.body().getMessage() : response.message()), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logs);
                    });

                    eventsView.showEventsErrorResponse(response.code(), response.body() != null ? response.body().getMessage() : response.message());
                    hosLoginView.onLoginFailure(response.body() != null ? response.body().getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<EventsData> call, Throwable t) {
                Timber.e("code eventfailure");
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("getEvent Api failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                // On a transport failure, login failure is reported before the server-error
                // callback.
                hosLoginView.onLoginFailure(t.getMessage());
                eventsView.showResponseServerError(t);
            }
        });
    }

    /**
     * Turns the raw events into the list to save. It fills the location text, derives
     * type_parameter from type and code, drops type 2 code 2 events and those outside the two-week
     * window, then saves through eventsView. The whole body runs inside try, so an exception
     * during the loop skips the save but still reports login success from the catch.
     */
    public void getEventsList(EventsData eventsData, Assest object) {
        List<Event> list = new ArrayList<>();
        try {
        // With a null or empty event list, saveEventsFromResponse is not called.
        if (eventsData.getEvents() != null && eventsData.getEvents().size() > 0) {

            for (int i = 0; i < eventsData.getEvents().size(); i++) {
                Event event = eventsData.getEvents().get(i);
                // Location reads "City, Province"; an event without an address keeps whatever
                // location it arrived with.
                if (event.getAddress() != null)
                    event.setLocation(event.getAddress().getCity() + ", " + event.getAddress().getProvince());

                // type_parameter mapping: type 1 maps code 1 to 4 to off_duty, sleeper, driving
                // and on_duty; every type 2 becomes driving; type 3 code 1 is personal_conveyance
                // and code 2 is yard_move. Any other type and code combination leaves
                // type_parameter as received.
                if (event.getType() == 1) {
                    switch (event.getCode()) {
                        case 1:
                            event.setType_parameter("off_duty");
                            break;
                        case 2:

                            event.setType_parameter("sleeper");
                            break;
                        case 3:

                            event.setType_parameter("driving");
                            break;
                        case 4:

                            event.setType_parameter("on_duty");
                            break;

                    }
                } else if (event.getType() == 2) {

                    event.setType_parameter("driving");
                }
                else if (event.getType() == 3) {
                    switch (event.getCode()) {
                        case 1:

                            event.setType_parameter("personal_conveyance");
                            break;
                        case 2:

                            event.setType_parameter("yard_move");
                            break;

                    }

                }

                    // The cutoff is the current time in epoch seconds minus 1,209,600, that is 14
                    // × 86,400, or fourteen days. For example, at 1,700,000,000 the cutoff is
                    // 1,698,790,400, and only events whose start time converts to a larger value
                    // are kept.
                    long event_time = TimeUtil.getTimeInLong(event.getStart_time());
                    long last2weekmillis = System.currentTimeMillis() /1000L  - 1209600L;

                    // Type 2 code 2 events are dropped even when recent, while other type 2 events
                    // pass as driving.
                    if (!(event.getType() == 2 && event.getCode() == 2) && event_time > last2weekmillis)
                        list.add(event);

            }

           eventsView.saveEventsFromResponse(list,object);

        }
            // Login is reported as successful whether or not any events were saved. The profile's
            // download after a co-driver login has no login view.
            if (hosLoginView != null)
                hosLoginView.onLoginSuccess();
        }catch (Exception e){
            // A parsing error still counts as a login success; the stack trace and message are
            // only logged locally.
            if (hosLoginView != null)
                hosLoginView.onLoginSuccess();
            e.printStackTrace();
            Log.e("errorrrr","22::"+e.getMessage());
        }
    }


    /**
     * Posts the given events to hos/dump and reports through callback, which must be set.
     */
    @Override
    public void dumpAllDutyEvents(List<Event> eventList) {
        String dumpEventsUrl = Utilities.getInstance().getBaseUrl() + "hos/dump";
        Call<DumpEventsResponse> dumpEventsResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).dumpDutyEvents(Utilities.getInstance().getAuthToken(), dumpEventsUrl, eventList);
        dumpEventsResponseCall.enqueue(new Callback<DumpEventsResponse>() {
            @Override
            public void onResponse(Call<DumpEventsResponse> call, Response<DumpEventsResponse> response) {
                // A 200 reply with a null body produces no callback.
                if (response.body() != null || response.code() != 200) {

                    if (response.code() == 200) {
                        // The success callback receives the answer's body serialized to JSON (the
                        // whole Retrofit response holds the connection and its socket).
                        callback.OnPostDumpEventsSuccess(Utilities.getInstance().getGson().toJson(response.body()));
                    } else {
                        // On a non-200 reply the error text prefers the body's message, and the
                        // HTTP code is passed with it.
                        AsyncTask.execute(() -> {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("dumpAllDutyEvents Api response unsuccessful "+(response.body() != null ? response.body().getMessage() : response.message()), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        });
                        callback.OnPostDumpEventsFailure(response.code(), response.body() != null ? response.body().getMessage() : response.message());
                    }
                }


            }

            @Override
            public void onFailure(Call<DumpEventsResponse> call, Throwable t) {
                Timber.e("codeingfailure");
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("dump all duty Eventts " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });

                // The throwable's hash code goes in the slot that otherwise holds the HTTP code.
                callback.OnPostDumpEventsFailure(t.hashCode(), t.getMessage());
            }
        });

    }

    /**
     * Fetches inspection reports for the driver's id from hos/dvirs. A 200 body goes through
     * parseResponse, which always ends in saveInspectionReportsFromResponse; a 200 with a null
     * body calls nothing.
     */
    @Override
    public void getDVIRData(Assest object) {
        String dvirUrl = Utilities.getInstance().getBaseUrl() + "hos/dvirs";
        Call<HOSDVIR> dvirResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getDVIR(Utilities.getInstance().getAuthToken(), dvirUrl, String.valueOf(object.getId()));
        dvirResponseCall.enqueue(new Callback<HOSDVIR>() {
            @Override
            public void onResponse(Call<HOSDVIR> call, Response<HOSDVIR> response) {

                if (response.code() == 200) {
                    Timber.e("code11success");
                    if (response.body() != null)
                        parseResponse(response.body());
                } else {
                    AsyncTask.execute(() -> {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("get DVIR Api response unsuccessful  "+(response.body() != null ? response.body().getMessage() : response.message()), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logs);
                    });
                    // The error text prefers the body's message over the HTTP message.
                    if (response.body() != null)
                        dvirView.showDVIRErrorResponse(response.code(), response.body().getMessage());
                    else
                        dvirView.showDVIRErrorResponse(response.code(), response.message());
                   }


            }

            @Override
            public void onFailure(Call<HOSDVIR> call, Throwable t) {
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("getDVIR Api failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                dvirView.showDVIRServerError(t);
            }
        });
    }

    /**
     * Posts an inspection report that the caller has already serialized, wrapped as a text/plain
     * body and sent to hos/dvir. The success callback gets both the reply body and the same report
     * string, so the listener receives what was sent alongside the reply.
     */
    @Override
    public void postInspectionReport(String inspectionReport) {
        String postDVIR = Utilities.getInstance().getBaseUrl() + "hos/dvir";
        RequestBody data = RequestBody.create(MediaType.parse("text/plain"), inspectionReport);
        Timber.e("requestbody:: "+data);
        Log.e("dvir", postDVIR);

        Call<PostInspectionResponse> postInspectionResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).postInspectionReport(Utilities.getInstance().getAuthToken(), postDVIR, data);
        postInspectionResponseCall.enqueue(new Callback<PostInspectionResponse>() {
            @Override
            public void onResponse(Call<PostInspectionResponse> call, Response<PostInspectionResponse> response) {

                // Any 200 counts as success, including one with a null body.
                if (response.code() == 200) {
                    Timber.e("code1122success");
                    postInspectionView.onPostInspectionSuccess(response.body(), inspectionReport);
                } else {
                    AsyncTask.execute(() -> {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("post Inspection Report Api response unsuccessful"+(response.body() != null ? response.body().getMessage() : response.message()),
                                LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logs);
                    });

                    if (response.body() != null)
                        postInspectionView.onPostInspectionFailure(response.code(), response.body().getMessage());
                    else
                        postInspectionView.onPostInspectionFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<PostInspectionResponse> call, Throwable t) {
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("post inspection report failure " + t.getMessage(),
                            LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                postInspectionView.onPostInspectionFailure(t.hashCode(), t.getMessage());
            }
        });


    }

    /**
     * Enriches each inspection report in place and delivers the list. City, state and a
     * "City,Province" location (with no space, unlike events) come from the report's address. The
     * tractor number is the plate of the cached vehicle whose id equals the report's vehicle, and
     * the last match wins. driverSignedAt copies inspectedOn and mechanicSignature copies
     * technician.
     */
    private void parseResponse(HOSDVIR body) {

        List<InspectionReport> inspectionReportList = new ArrayList<>();
        if (body.getInspections() != null && body.getInspections().size() > 0) {
            // One try wraps the whole loop. A report that throws, for instance one with a null
            // address, stops processing, and only the reports added before it are delivered,
            // because the save call sits outside the try.
            try {
                for (int i = 0; i < body.getInspections().size(); i++) {
                    InspectionReport report = body.getInspections().get(i);
                    report.setCity(report.getAddress().getCity());
                    report.setState(report.getAddress().getProvince());
                    report.setLocation(report.getAddress().getCity() + "," + report.getAddress().getProvince());

                    // Reads VehicleUtils' cached vehicle list, so plates appear only for vehicles
                    // already in that cache.
                    for (Vehicle vehicle : VehicleUtils.getInstance().getVehicleList()) {
                        if (vehicle.getId() == report.getVehicle())
                            report.setTractorNumber(vehicle.getPlate());
                    }
                    report.setDriverSignedAt(report.getInspectedOn());
                    report.setMechanicSignature(report.getTechnician());
                    inspectionReportList.add(report);
                }
                Timber.e("inspectionReport" + inspectionReportList.size());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("errorrrr", "::" + e.getMessage());
            }
        }
        // Called even when there were no inspections, in which case the view receives an empty
        // list.
        dvirView.saveInspectionReportsFromResponse(inspectionReportList);

    }


    /**
     * Starts LoadDrivers on the thread pool and returns null at once. The drivers reach
     * hosDashboardView later, in onPostExecute, so the return value carries nothing and the
     * instance needs the dashboard view.
     */
    @Override
    public List<Assest> LoadDriversList(boolean isLocalDBOperationNeeded) {

        new LoadDrivers().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    /**
     * Stores the clock-in request locally through upsertTCPEvent on a background thread. Progress
     * is shown first; the result is reported and progress hidden on the main thread afterwards.
     */
    @Override
    public void doClockIn(String userName, String password, ClockInRequest clockInRequest) {

        clockInView.showProgress(true);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // doInBackground returns true once the upsert returns, which selects the success
                // branch in onPostExecute.
                SqliteController.getInstance().upsertTCPEvent(clockInRequest, 0, 2);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {

                clockInView.hideProgress();
                if (result) {
                    // The view is passed back to itself as the argument.
                    clockInView.showClockInResult(clockInView);

                } else {
                    clockInView.showClockInErrorResult();
                }
            }

            // On cancellation AsyncTask runs onCancelled instead of onPostExecute, so progress is
            // switched off here.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                clockInView.showProgress(false);
            }

        }.execute();


    }




    /**
     * Reads every signed-in driver from SQLite off the main thread and builds display names to go
     * with them; both go to the dashboard spinner.
     */
    private class LoadDrivers extends AsyncTask<Void, Void, List<Assest>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders those two steps,
         * so the main thread sees the filled list.
         */
        List<String> driversNames;

        @Override
        protected List<Assest> doInBackground(Void... params) {
            Log.e("thread", "load drivers called");
            driversNames = new ArrayList<>();
            Log.e("dataString", "1212::");
            List<Assest> all_include_sign_drivers = SqliteController.getInstance().getAllSignInDrivers();
            // Name form: the first name plus the first letter of the last name, so "Ann" and "Lee"
            // give "Ann L", and an empty last name gives "Ann " with a trailing space. Without a
            // last name the first name alone is used, and without either the full name. An asset
            // with none of these adds no entry, so names match assets by index only when each
            // asset has some name.
            if (all_include_sign_drivers.size() > 0) {
                for (Assest assest : all_include_sign_drivers) {
                    if (assest.getFirstName() != null && assest.getLast_name() != null)
                        driversNames.add(assest.getFirstName() + " " + (assest.getLast_name().isEmpty() ? "" : assest.getLast_name().subSequence(0, 1)));
                    else if (assest.getFirstName() != null)
                        driversNames.add(assest.getFirstName());
                    else if (assest.getName() != null)
                        driversNames.add(assest.getName());
                }
            }
            return all_include_sign_drivers;
        }

        @Override
        protected void onPostExecute(List<Assest> all_include_sign_drivers) {
            super.onPostExecute(all_include_sign_drivers);

           // Runs on the main thread; hosDashboardView must be set.
           hosDashboardView.setDriverListToSpinner(all_include_sign_drivers, driversNames);
        }

    }

    /**
     * Uses the same per-driver mapping as getNewAssest, but reads hos/drivers and delivers to
     * allAssetView. Here a null body or a non-200 reply is reported as an error with the HTTP
     * message, and a successful reply whose drivers list is null produces no callback.
     */
    @Override
    public void getAllNewAssets() {
        String assestUrl = Utilities.getInstance().getBaseUrl() + "hos/drivers";

        Timber.e("url" + assestUrl);
        Call<AssetResponse> assetResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getAssestsFromServer(Utilities.getInstance().getAuthToken(), assestUrl);
        assetResponseCall.enqueue(new Callback<AssetResponse>() {
            @Override
            public void onResponse(Call<AssetResponse> call, Response<AssetResponse> response) {


                if (response.code() == 200 && response.body() != null) {

                    Timber.e("response" + Utilities.getInstance().getGson().toJson(response.body()));
                    List<Assest> assest_list = new ArrayList<>();
                    if (response.body().getErrorCode() == Utilities.ResponseStatus.Success.getValue()) {
                        if (response.body().getDrivers() != null) {
                            for (int i = 0; i < response.body().getDrivers().size(); i++) {
                                Assest asset = new Assest();
                                Timber.e("assss11" + asset.toString());

                                asset.setId(response.body().getDrivers().get(i).getPerson().getId());
                                asset.setUser_Status("off");
                                asset.setReference(response.body().getDrivers().get(i).getPerson().getReference());

                                if (response.body().getDrivers().get(i).getContact() != null) {
                                    String name = response.body().getDrivers().get(i).getContact().getName();
                                    asset.setName(name);
                                    // The same last-space split as in getNewAssest; for example
                                    // "Ann Marie Lee" gives first "Ann Marie" and last "Lee".
                                    if (name.split(" ").length > 1) {
                                        String last_name = name.substring(name.lastIndexOf(" ") + 1);
                                        String first_name = name.substring(0, name.lastIndexOf(' '));

                                        asset.setLast_name(last_name);
                                        asset.setFirst_name(first_name);
                                    } else
                                        asset.setFirst_name(name);
                                    if (response.body().getDrivers().get(i).getContact().getOptions() != null) {
                                        if (!TextUtils.isEmpty(response.body().getDrivers().get(i).getContact().getOptions().getShiftCycle()))
                                            asset.setCycle(response.body().getDrivers().get(i).getContact().getOptions().getShiftCycle());
                                        else
                                            asset.setCycle(SharedPref.getInstance().getValueFromSharedPreference("carrier_cycle", ""));
                                        asset.setDrivers_license_number(response.body().getDrivers().get(i).getContact().getOptions().getDriverSLicence());

                                        asset.setDrivers_license_state(response.body().getDrivers().get(i).getContact().getOptions().getIssuedIn());
                                        if (!TextUtils.isEmpty(response.body().getDrivers().get(i).getContact().getOptions().getTimezone()))
                                            asset.setTime_zone(response.body().getDrivers().get(i).getContact().getOptions().getTimezone());
                                        else
                                            asset.setTime_zone(SharedPref.getInstance().getValueFromSharedPreference("carrier_timeZone", ""));
                                    }

                                    if (response.body().getDrivers().get(i).getContact().getEmails() != null)
                                        asset.setEmail(response.body().getDrivers().get(i).getContact().getEmails().getEmail());
                                    if (response.body().getDrivers().get(i).getContact().getAddresses() != null)
                                        asset.setTerminal_address(response.body().getDrivers().get(i).getContact().getAddresses().getHomeTerminal());
                                    asset.setCompany(response.body().getDrivers().get(i).getContact().getCompany());
                                }

                                asset.setCarrier(SharedPref.getInstance().getValueFromSharedPreference("carrier_id", 0));
                                asset.setCarrier_name(SharedPref.getInstance().getValueFromSharedPreference("carrier_name", ""));
                                assest_list.add(asset);


                            }

                            // Delivered once, after the loop, with one Assest per driver in reply
                            // order.
                            allAssetView.saveAllAssestDataFromResponse(assest_list);
                        }


                    } else {
                        AsyncTask.execute(() -> {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("got new Asset response UnSucessful "+response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            LogsDataHandler.getInstance().postLogs(logs);
                        });
                        if (response.body() != null) {
                            allAssetView.showAllAssestServerError(response.body().getMessage());
                        }
                    }

                } else {
                    allAssetView.showAllAssestServerError(response.message());
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("got new Asset response UnSucessful "+response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        }
                    });


                }
            }

            @Override
            public void onFailure(Call<AssetResponse> call, Throwable t) {

                Log.e("error", "::" + t.getMessage());
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("get New Asset response failure "+t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                        LogsDataHandler.getInstance().postLogs(logs);
                    }
                });
                allAssetView.showAllAssestServerError(t.getMessage());
            }
        });

    }

    /**
     * Fetches places from base URL + "places", sending the stored timestamp_place, and merges them
     * into SharedPref's place map. placesListView must be set.
     */
    @Override
    public void getPlacesList() {

        // fetch places from server
        if(SharedPref.getInstance().getValueFromSharedPreference("places","") instanceof Object){
            // Any non-null stored value is an instance of Object, so in that case the timestamp
            // and the cached places are reset before the request, and the request then carries an
            // empty timestamp.
            SharedPref.getInstance().saveValueToSharedPreference("timestamp_place","");
           SharedPref.getInstance().saveValueToSharedPreference("places","");
        }

        String placeUrl = Utilities.getInstance().getBaseUrl()  + "places";
        Timber.e("TEST" + placeUrl);

        Call<PlacesResponse> placeResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getPlaces(Utilities.getInstance().getAuthToken(), placeUrl, SharedPref.getInstance().getValueFromSharedPreference("timestamp_place" , ""));
        placeResponseCall.enqueue(new Callback<PlacesResponse>() {
            @Override
            public void onResponse(Call<PlacesResponse> call, Response<PlacesResponse> response) {

                Timber.e("codesuccess");
                if (response.code() == 200) {
                    Timber.e("codesuccess");
                    int errorCode = response.body().getErrorCode();
                    // The error code is mapped through statusForValue; any code other than 0 is
                    // reported with that code and the body's message.
                    if (statusForValue(errorCode) == ResponseStatus.Success) {
                        if (response.body().getPlaces() != null) {
                            HashMap<Integer, Place> placeList_map = SharedPref.getInstance().getPlaceMap();
                            // An empty stored timestamp marks a full list, so the old map is
                            // cleared before merging. Places flagged deleted are removed by id,
                            // and the rest are put or replaced by id. For example, with a stored
                            // timestamp, map {1, 2} and a reply of [2 updated, 3, 1 deleted] give
                            // {2 updated, 3}.
                            if (SharedPref.getInstance().getValueFromSharedPreference("timestamp_place", "").isEmpty())
                                placeList_map.clear();
                            for (int i = 0; i < response.body().getPlaces().size(); i++) {
                                Place place = response.body().getPlaces().get(i);
                                if (place.getDeleted() != null && place.getDeleted())
                                    placeList_map.remove(place.getId());
                                else
                                    placeList_map.put(place.getId(), place);
                            }
                            // The merged map is saved together with the reply's dts.
                            SharedPref.getInstance().savePlaceList(placeList_map, response.body().getDts());

                        }
                        // onPlacesSavedSuccess fires on any success code, even when places is null
                        // and nothing was saved.
                        placesListView.onPlacesSavedSuccess();
                    } else {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String logs = Utilities.getInstance().getGson().toJson(new LogData("get Places List Api response unsuccessful "+response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                                LogsDataHandler.getInstance().postLogs(logs);
                            }
                        });
                        placesListView.onPlacesSavedFailure(response.body().getErrorCode(), response.body().getMessage());
                    }
                } else {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("get Places List Api response unsuccessful "+response.code(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        }
                    });
                    // A non-200 reply reports code 0 and an empty message; the HTTP code only goes
                    // to the remote log.
                    placesListView.onPlacesSavedFailure(0, "");
                }
            }

            @Override
            public void onFailure(Call<PlacesResponse> call, Throwable t) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("get Places response failure" + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logs);
                    }
                });
                placesListView.onPlacesSavedFailure(t.hashCode(), t.getMessage());
            }
        });

    }


    /**
     * Sends a copy of the selected task to base URL + "task" and stores the server's version
     * locally. taskView must be set.
     */
    @Override
    public void dispatchTask(Task selectedTask, boolean isSyncTriggered) {
        // The copy carries place, notes, address, coordinates, name, status and a new list of the
        // attachment ids, with created set to the current server-formatted time. No other field of
        // the selected task is copied.
        Task task = new Task();
        task.setPlace(selectedTask.getPlace());
        task.setNotes(selectedTask.getNotes());
        task.setAddress(selectedTask.getAddress());
        task.setLatlng(selectedTask.getLatlng());
        task.setName(selectedTask.getName());
        List<Integer> attachments = new ArrayList<>();
        attachments.addAll(selectedTask.getAttachments());
        task.setAttachments(attachments);
        task.setCreated(TimeUtil.createServerFormattedCurrentTime(1, true));
        // A sync-triggered dispatch sends id 0; otherwise the selected task's own id is sent.
        if (isSyncTriggered) {
            task.setId(0L);
        } else {
            task.setId(selectedTask.getId());
        }
        task.setStatus(selectedTask.getStatus());
        taskView.showProgress(true);

        // This Gson, which writes null fields, is used only for the local log lines.
        Gson gson = new GsonBuilder().serializeNulls().create();
        Timber.e("task model" + gson.toJson(task));
        String taskUrl = Utilities.getInstance().getBaseUrl() + "task";
        Timber.e("Taskurl" + taskUrl);
        Call<TaskList> taskResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).sendTask(Utilities.getInstance().getAuthToken(), taskUrl, task);
        taskResponseCall.enqueue(new Callback<TaskList>() {
            @Override
            public void onResponse(Call<TaskList> call, Response<TaskList> response) {

                Log.e("response", String.valueOf(response));
                if (response.code() == 200) {
                    Timber.e("codesuccess");
                    Timber.e("response" + gson.toJson(response.body()));
                    int errorCode = response.body().getErrorCode();
                    // On success the returned task is upserted under the selected task's id, and
                    // the reply's dts is stored as TaskDispatchDts, which getTaskFromServer sends
                    // on its next call. A non-zero error code produces no callback other than
                    // hiding progress.
                    if (statusForValue(errorCode) == ResponseStatus.Success) {
                        if (response.body().getTask() != null) {

                            SqliteController.getInstance().upsertTask(response.body().getTask(), selectedTask.getId());
                            SharedPref.getInstance().saveValueToSharedPreference("TaskDispatchDts", response.body().getDts());
                        }
                        taskView.hideProgress();
                        taskView.onTaskSavedSuccess(response.body().getTask(), selectedTask.getId());
                    }
                    taskView.hideProgress();
                } else {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("dispatchTask Api response unsuccessful" + response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        }
                    });
                    taskView.hideProgress();
                    // A non-200 reply reports through onFetchTaskFailure with the HTTP code and
                    // message.
                    taskView.onFetchTaskFailure(response.code(), response.message());

                }
                taskView.hideProgress();
            }

            @Override
            public void onFailure(Call<TaskList> call, Throwable t) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("Dispatch Task response failure" + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                        LogsDataHandler.getInstance().postLogs(logs);
                    }
                });
                taskView.hideProgress();
                taskView.onFetchTaskFailure(t.hashCode(), t.getMessage());
            }
        });


    }

    /**
     * Fetches tasks from base URL + "tasks", sending the stored TaskDispatchDts; an empty value
     * makes parseTaskResponse clear every stored task first. A success code with tasks present
     * goes through parseTaskResponse, and onFetchTaskSuccess follows for any success code.
     */
    @Override
    public void getTaskFromServer() {
        String timeStamp = SharedPref.getInstance().getValueFromSharedPreference("TaskDispatchDts", "");
        Timber.e("TIMESTAMP" + timeStamp);
        String taskUrl = Utilities.getInstance().getBaseUrl() + "tasks";
        Timber.e("TEST" + taskUrl);
        Call<TaskResponse> taskResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getTask(Utilities.getInstance().getAuthToken(), taskUrl, timeStamp);
        taskResponseCall.enqueue(new Callback<TaskResponse>() {
            @Override
            public void onResponse(Call<TaskResponse> call, Response<TaskResponse> response) {

                Timber.e("code success  tasks");
                if (response.code() == 200) {
                    Timber.e("code tasksuccess");

                    int errorCode = response.body().getErrorCode();
                    if (statusForValue(errorCode) == ResponseStatus.Success) {
                        if (response.body().getTasks() != null && response.body().getTasks().size() > 0) {
                            // Passes the timestamp read before the request, so a change to
                            // TaskDispatchDts in between does not affect whether tasks are
                            // cleared.
                            parseTaskResponse(response, timeStamp);
                        }
                        taskView.onFetchTaskSuccess();
                    } else {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String logs = Utilities.getInstance().getGson().toJson(new LogData("get Task Api response unsuccessful" + response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                                LogsDataHandler.getInstance().postLogs(logs);
                            }
                        });
                        taskView.onFetchTaskFailure(response.body().getErrorCode(), response.body().getMessage());
                    }
                } else {
                    // A non-200 reply is reported as onNoTaskUpdate, not as a failure.
                    taskView.onNoTaskUpdate();
                }
            }

            @Override
            public void onFailure(Call<TaskResponse> call, Throwable t) {
                Log.e("exception crash", "network call");
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("getTask response failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                        LogsDataHandler.getInstance().postLogs(logs);
                    }
                });
                taskView.onFetchTaskFailure(t.hashCode(), t.getMessage());
            }
        });
    }

    /**
     * Applies a task reply to SQLite and moves TaskDispatchDts forward. An empty timestamp clears
     * all stored tasks first. Tasks flagged deleted are removed. Any other task is upserted
     * together with the reply's documents, unless its id is recorded as deleted locally.
     */
    private void parseTaskResponse(Response<TaskResponse> response, String timeStamp) {
        if (response.body().getTasks() != null) {
            if (timeStamp.isEmpty())
                SqliteController.getInstance().clearAllTasks();
            Log.e("task", Utilities.getInstance().getGson().toJson(response.body().getTasks()));
            for (Task task : response.body().getTasks()) {
                if (task.getDeleted() != null && task.getDeleted()) {
                    SqliteController.getInstance().deleteTask(task);
                }else {

                    //Convert response selectedDocument to task selectedDocument and upsert in SqlLite
                    if (response.body().getDocuments() != null && response.body().getDocuments().size() > 0) {
                        // Runs once for each non-deleted task, each time over the whole documents
                        // list. A locally stored file path for the document's id is reused, and
                        // the type is derived from that path's extension through MimeTypeMap and
                        // FileUtil; for example a stored path ending in ".pdf" yields the
                        // extension "pdf".
                        for (Document document : response.body().getDocuments()) {
                            String file_path = SqliteController.getInstance().getFilePath(document.getId());
                            if (!TextUtils.isEmpty(file_path)) {
                                document.setFilePath(file_path);
                                File file = new File(document.getFilePath());
                                String filePath = file.getPath();
                                String mType = MimeTypeMap.getFileExtensionFromUrl(filePath);
                                document.setType(FileUtil.getInstance().getFileType(mType));

                            }
                            SqliteController.getInstance().upsertTaskFile(document, document.getId(), 1);
                        }

                    }

                    // Tasks whose id is recorded as deleted locally are not inserted again.
                    if (!SqliteController.getInstance().checkIfDeletedTaskExist(task.getId())) {
                        //Check whether attachment selectedDocument id is present in the local task selectedDocument
                        for (int i = 0; i < task.getAttachments().size(); i++) {
                            Document taskAttachment = SqliteController.getInstance().getAttachmentsForTask(task.getAttachments().get(i));
                            if (taskAttachment == null) {
                                // On a List<Integer>, remove(int) removes by index, not by value,
                                // and i-- keeps the loop on the element that slid into that slot.
                                // For example, ids [7, 8, 9] with 8 missing remove index 1, then
                                // index 1 is checked again and finds 9.
                                task.getAttachments().remove(i);
                                i--;
                            }
                        }

                        SqliteController.getInstance().upsertTask(task, task.getId());
                    }
                }
            }
            // The reply's dts is stored only when present, so a reply without one leaves the next
            // request on the old timestamp.
            if (response.body().getDts() != null) {
                String dts = response.body().getDts();
                SharedPref.getInstance().saveValueToSharedPreference("TaskDispatchDts", dts);
            }
        } else {
            if (timeStamp != null) {
                if (timeStamp.isEmpty()) {
                    SqliteController.getInstance().clearAllTasks();
                }
            }
            if (response.body().getDts() != null) {
                String dts = response.body().getDts();
                SharedPref.getInstance().saveValueToSharedPreference("TaskDispatchDts", dts);
            }


        }

    }

    /**
     * Fetches vehicles from base URL + "vehicles", sending the stored vehicle_time; an empty value
     * makes parseVehicleResponse replace all stored vehicles. vehicleListView must be set.
     */
    @Override
    public void getVehicleList() {
       String timeStamp = SharedPref.getInstance().getValueFromSharedPreference("vehicle_time", "");
        Uri.encode(timeStamp);
        String vehiclesUrl = Utilities.getInstance().getBaseUrl() + "vehicles";
            Timber.e("vehicle_url" + vehiclesUrl);
        Call<VehicleListResponse> eventsResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getVehicleList( Utilities.getInstance().getAuthToken(),vehiclesUrl,timeStamp);
        eventsResponseCall.enqueue(new Callback<VehicleListResponse>() {
            @Override
            public void onResponse(Call<VehicleListResponse> call, Response<VehicleListResponse> response) {

                if (response.code() == 200) {

                    int errorCode = response.body().getErrorCode();
                    // Looks up the status by getValue, not by ordinal. A code with no matching
                    // constant is treated as UnknownError.
                    ResponseStatus responseStatus = statusForValue(errorCode);
                    String dts = response.body().getDts();
                    // Check if the response status is success
                    if (responseStatus == ResponseStatus.Success) {
                        if (response.body().getVehicles() != null) {
                            // Handle success, save vehicle data to the database
                            parseVehicleResponse(response, timeStamp);
                        }
                        // onVehicleSavedSuccess follows any success code, whether or not vehicles
                        // were present.
                        vehicleListView.onVehicleSavedSuccess();
                    } else {
                        Timber.d("get Vehicle List Api get Vehicle List Api response unsuccessful"+response.body().getMessage());
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                String logs = Utilities.getInstance().getGson().toJson(new LogData("get Vehicle List Api response unsuccessful"+response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                        TimeUtil.createServerFormattedCurrentTime(1, true)));
                                RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                                LogsDataHandler.getInstance().postLogs(logs);
                            }
                        });
                        vehicleListView.onVehicleSavedFailure(response.body().getMessage());
                    }
                } else if(response.body()!=null){

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("get Vehicle List Api response unsuccessful"+response.body().getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        }
                    });
                    vehicleListView.onVehicleSavedFailure(response.body().getMessage());
                }else {

                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logs = Utilities.getInstance().getGson().toJson(new LogData("get Vehicle List Api response unsuccessful"+response.message(), LogsDataHandler.LogType.ERROR.getValue(),
                                    TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                            LogsDataHandler.getInstance().postLogs(logs);
                        }
                    });
                    vehicleListView.onVehicleSavedFailure(response.message());
                }
            }

            @Override
            public void onFailure(Call<VehicleListResponse> call, Throwable t) {

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        String logs = Utilities.getInstance().getGson().toJson(new LogData("get Vehicle response failure" + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                                TimeUtil.createServerFormattedCurrentTime(1, true)));
                        RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                        LogsDataHandler.getInstance().postLogs(logs);
                    }
                });
                vehicleListView.onVehicleSavedFailure(t.getMessage());
            }
        });

    }

    /**
     * Mirrors the reply into both VehicleUtils' map and SQLite. With an empty timestamp both are
     * emptied first. A vehicle flagged deleted is removed from each by id, and any other is put
     * into the map and upserted.
     */
    private void parseVehicleResponse(Response<VehicleListResponse> response, String timeStamp) {
        if (response.body().getVehicles() != null) {

            HashMap<Integer, Vehicle> vehicleList_map = VehicleUtils.getInstance().getVehicleMap();
            if(timeStamp.isEmpty()){
              vehicleList_map.clear();
                SqliteController.getInstance().deleteVehicleList();
            }
            for (int i = 0; i < response.body().getVehicles().size(); i++) {
                Vehicle vehicle = response.body().getVehicles().get(i);

                if (vehicle.getDeleted() != null && vehicle.getDeleted()) {
                    vehicleList_map.remove(vehicle.getId());
                    SqliteController.getInstance().deleteVehicle(vehicle.getId());
                } else {
                    vehicleList_map.put(vehicle.getId(), vehicle);
                    SqliteController.getInstance().upsertVehicle(vehicle);
                }
                // The map and the reply's dts are saved after each vehicle, so the stored map
                // matches the vehicles processed so far; with an empty vehicles list this save
                // does not run.
                VehicleUtils.getInstance().saveVehicleMap(vehicleList_map, response.body().getDts());
            }
        }

    }


    /**
     * Uploads one local file as the multipart part "file" to the file host's upload path for the
     * stored company. It reports with the original document and the task id, so the listener can
     * tie the result to them.
     */
    public void uploadFiles(Document document, long taskId) {

        // A new Document with an empty first field, from which only the path is read.
        Document file = new Document("", document.getFileName(), document.getFilePath(), document.getType());

        String uploadUrl = "https://files.fleetservice.example/providers/upload" + "/" + SharedPref.getCompany();

        File fileToUpload = new File(file.getFilePath());

        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), fileToUpload);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileToUpload.getName(), requestBody);


        Call<FileDocResponse> fileDocResponseCall = NetworkApiService.getAPI("https://files.fleetservice.example/").uploadMulFile(Utilities.getInstance().getAuthToken(), uploadUrl, body);

        fileDocResponseCall.enqueue(new Callback<FileDocResponse>() {
            @Override
            public void onResponse(Call<FileDocResponse> call, Response<FileDocResponse> response) {
                if (response.code() == 200) {
                    Log.e("upload", Utilities.getInstance().getGson().toJson(response.body()));
                    Timber.e("codesuccsssuccess");
                    fileUploadListener.onFileUploadSuccess(response.body(),document,taskId);
                } else if (response.code() ==500) {
                    Toast.makeText(Utilities.getContext(), String.valueOf(response.code()), Toast.LENGTH_SHORT).show();

                }
                else {
                    fileUploadListener.onFileUploadFailure();
                }
            }

            @Override
            public void onFailure(Call<FileDocResponse> call, Throwable t) {

                Log.e("post Inspection", "post harpielogs Api response unsuccessful" + t.getMessage());
                fileUploadListener.onFileUploadFailure();
            }

        });
    }

    /**
     * Downloads url from the file host's download path and writes it under the app's external
     * files directory as fileName. fileDownloadListener must be set.
     */
    public void downloadTaskFile(String url, String fileName, Context context) {

        String url1 = "https://files.fleetservice.example/providers/download/"+url;

        Call<ResponseBody> responseBodyCall = NetworkApiService.getAPI("https://files.fleetservice.example/").downloadFile(Utilities.getInstance().getAuthToken(), url1);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    Log.e("upload", Utilities.getInstance().getGson().toJson(response.body()));
                    Timber.e("codesuccsssuccess");
                    // The writing happens in doInBackground, so both listener calls below run on
                    // that background thread, not on the main thread. A 200 with a null body calls
                    // neither.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {

                            if (response.body() != null) {
                                boolean fileDownloaded = writeResponseBodyToDisk(response.body(), fileName, context);

                                // file is the field set by writeResponseBodyToDisk. Success needs
                                // both a true return and a set field, and it passes back the
                                // original url for matching.
                                if (fileDownloaded && file != null)
                                    fileDownloadListener.onFileDownloadSuccess(file,url);
                                else
                                    fileDownloadListener.onFileDownloadFailure(response.message());

                            }
                            return null;
                        }
                    }.execute();
                } else {
                    fileDownloadListener.onFileDownloadFailure(response.message());

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                fileDownloadListener.onFileDownloadFailure(t.getMessage());

            }
        });
    }


    /**
     * Streams body to <external files dir>/<fileName> and returns true only after every byte is
     * written and flushed. The file field is set only once the target passes the directory check,
     * so a rejected name leaves the earlier value in place.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, String fileName, Context context) {
        try {
            // getExternalFilesDir can return null; String.valueOf then yields "null" as the
            // directory name.
            File baseDir = new File(String.valueOf(context.getExternalFilesDir(null)));
            File target = new File(baseDir.getPath() + File.separator + fileName);
            // Rejects any name that resolves outside baseDir, for example "../x.pdf". Nothing is
            // written and false is returned.
            if (!isInsideDirectory(baseDir, target)) {
                return false;
            }
            file = target;
            Log.e("path", file.getAbsolutePath());
            Log.e("path2", file.getPath());
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The buffer is 4096 bytes. contentLength is only logged for progress and is -1
                // when the length is unknown, so the loop ends when read returns -1, not when the
                // size is reached.
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("file download: ", fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                // A read or write error returns false, and the finally block still closes both
                // streams.
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // Covers the canonical-path check and errors thrown while closing. An exception from
            // close replaces an earlier return true, so the result becomes false.
            return false;
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." and symbolic links, and adds a
     * separator to the base so a sibling with a longer name does not match. For example base
     * /data/files accepts /data/files/a.pdf but not /data/files2/a.pdf; the base directory itself
     * is also rejected, since it lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

     /**
      * Fetches the log signature image for the given date and i from hos/log/sig. "Z" is appended
      * to the date before sending, while the callback gets the date as passed in. logSignatureView
      * must be set.
      */
     public void getLogSignatureFromServer(String date, int i){
        String logSignUrl = Utilities.getInstance().getBaseUrl() + "hos/log/sig";
        String logDate = date+"Z";
            Log.e("url","::"+logSignUrl);
            Log.e("token","::"+i);
            Log.e("data","::");
        Call<ResponseBody> logSignatureResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getLogSignature(Utilities.getInstance().getAuthToken(), logSignUrl, logDate , String.valueOf(i));
        logSignatureResponseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    Timber.e("code11success");
                    Bitmap bitmap = null;
                    // A null body leaves bitmap null, and BitmapFactory returns null for data it
                    // cannot decode, so success can deliver a null bitmap.
                    if (response.body() != null)
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    logSignatureView.onlogSignatureReturnSuccess(bitmap,date);


                } else {
                    // A non-200 reply passes only the HTTP message; no remote log is written on
                    // this path.
                    logSignatureView.onlogSignatureReturnFailure(response.message());

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("error",":: "+t.getMessage());
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("getDVIR Api failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                logSignatureView.onlogSignatureReturnFailure(t.getMessage());
            }
        });
    }

    /**
     * Requests the signature for an inspection id and a driver id from hos/dvir/sig, both sent as
     * strings. Any 200, including one with a null body, goes to the success callback, and other
     * codes pass the HTTP message. dvirSignatureView must be set.
     */
    public void getDVIRSignatureFromServer(int inspectionID, int driverId) {
        String dvirSignUrl = Utilities.getInstance().getBaseUrl() + "hos/dvir/sig";

        Log.e("url","::"+dvirSignUrl);
        Log.e("token","::"+inspectionID);
        Log.e("data","::");
        Call<DVIRSignatureResponse> dvirsignatureResponseCall = NetworkApiService.getAPI(Utilities.getInstance().getBaseUrl()).getDVIRSignature(Utilities.getInstance().getAuthToken(), dvirSignUrl,String.valueOf(inspectionID),String.valueOf(driverId));
        dvirsignatureResponseCall.enqueue(new Callback<DVIRSignatureResponse>() {
            @Override
            public void onResponse(Call<DVIRSignatureResponse> call, Response<DVIRSignatureResponse> response) {

                if (response.code() == 200) {
                    Timber.e("code11success");

                    dvirSignatureView.onDVIRSignatureReturnSuccess(response.body());


                } else {
                    dvirSignatureView.onDVIRSignatureReturnFailure(response.message());

                }

            }

            @Override
            public void onFailure(Call<DVIRSignatureResponse> call, Throwable t) {
                Log.e("error",":: "+t.getMessage());
                AsyncTask.execute(() -> {
                    String logs = Utilities.getInstance().getGson().toJson(new LogData("getDVIR Api failure " + t.getMessage(), LogsDataHandler.LogType.ERROR.getValue(),
                            TimeUtil.createServerFormattedCurrentTime(1, true)));
                    RequestBody stringValue = RequestBody.create(MediaType.parse("text/plain"), logs);
                    LogsDataHandler.getInstance().postLogs(logs);
                });
                dvirSignatureView.onDVIRSignatureReturnFailure(t.getMessage());
            }
        });
    }



}
