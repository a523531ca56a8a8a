/*
 * Handles Firebase push traffic for the app: token refreshes and data messages. A new token is
 * logged without its value, stored with the "sentTokenToServer" flag cleared, and sent to the
 * server; getFleetResponse sets the flag again only when the server reports success. Each data
 * message is copied into a Bundle. Messages without a "type" update the email and web diagnostic
 * state, which can create ELD events. Typed messages start a fetch or upload through a NetworkCall
 * that reports back to this service's view methods, which save data, start LocationService, write
 * logs or post a notification under one fixed id.
 */
package com.zenterio.harpie.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.HOSLogin;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.classes.others.FleetLandingActivity;
import com.zenterio.harpie.classes.others.NavigationHomeActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.interfaces.ConfigViewInterface;
import com.zenterio.harpie.interfaces.DumpDutyStatusEventCallback;
import com.zenterio.harpie.interfaces.FCMView;
import com.zenterio.harpie.interfaces.PlacesListView;
import com.zenterio.harpie.interfaces.TaskView;
import com.zenterio.harpie.interfaces.VehicleListView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Defect;
import com.zenterio.harpie.newModel.FCMRequest;
import com.zenterio.harpie.newModel.FleetClientIdResponse;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.PostInspectionReport;
import com.zenterio.harpie.newModel.PostInspectionResponse;
import com.zenterio.harpie.newModel.PostInspectionView;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

public class FleetGcmListenerService extends FirebaseMessagingService implements TaskView, PlacesListView,
        ConfigViewInterface, VehicleListView, DumpDutyStatusEventCallback, PostInspectionView, FCMView {

    private final String TAG = "GcmListenerService";
    public static final int NOTIFICATION_ID = 1001;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Built only in sendRegistrationToServer, with this service as its FCMView, so the server's
     * reply to the token update arrives in getFleetResponse or the other FCMView methods.
     */
    private NetworkCall getNetworkCall;
    /**
     * Replaced on every non-topic message. The DVIR upload runnable reads this field on a
     * background thread when it posts each report, so it uses whichever instance the field holds
     * at that moment.
     */
    private NetworkCall networkCall;

    /**
     * Logs the refresh to the server as a DEBUG entry, then registers the new token. The base
     * class call runs first.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // the token itself is kept out of the logs
        Log.e(TAG, "Refreshed token");
        String traceString = "Refreshed token";
        // The entry is the Gson JSON of a LogData holding the fixed text, the DEBUG type value and
        // the current time in server format.
        String s = Utilities.getInstance().getGson().toJson(new LogData(traceString,LogsDataHandler.LogType.DEBUG.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
        RequestBody.create(MediaType.parse("text/plain"), s);
        LogsDataHandler.getInstance().postLogs(s);
        sendRegistrationToServer(refreshedToken);

    }



    /**
     * The sent flag is cleared before the token is stored and the request goes out, so it stays
     * false unless a later success reply sets it. The request carries only the token; its first
     * two fields are null.
     */
    private void sendRegistrationToServer(String token) {
        SharedPref.getInstance().saveValueToSharedPreference("sentTokenToServer", false);
        SharedPref.getInstance().storeRegistrationId(token);
        getNetworkCall = new NetworkCall((FCMView) this);
        FCMRequest request = new FCMRequest(null, null, token);
        getNetworkCall.updateFCMId(request);
    }

    @Override
    public void showFleetIdServerError(Throwable t) {

    }

    @Override
    public void getFleetResponse(FleetClientIdResponse fleetClientIdResponse) {
        Log.e("success", "success");
        Log.e("success", "success");
        int status;
        // The status comes from getError when present, otherwise from getErrorCode, otherwise
        // -1. Only a value equal to the Success status stores the hash key and the sent flag.
        if (fleetClientIdResponse.getError() != null)
            status = fleetClientIdResponse.getError();
        else if (fleetClientIdResponse.getErrorCode() != null)
            status = fleetClientIdResponse.getErrorCode();
        else
            status = -1;
        // Example: getError is null and getErrorCode equals the Success value, so the hash key is
        // saved and the flag becomes true. Any other code, or -1, leaves both untouched.
        if (status == NetworkCall.ResponseStatus.Success.getValue()) {
            SharedPref.getInstance().saveHashKey();
            SharedPref.getInstance().saveValueToSharedPreference("sentTokenToServer", true);
        }
    }

    @Override
    public void showFleetIdErrorResult(String s, int msgCode) {

    }

    @Override
    public void showProgress(boolean visibility) {

    }

    @Override
    public void hideProgress() {

    }


    /**
     * Handles one data message on the messaging service's worker. Topic messages stop after the
     * copy. An empty payload does nothing further. Otherwise the "type" key selects one of two
     * paths: diagnostic handling when it is absent, or a server call when it is present.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Got GCM ");

        String from = message.getFrom();
        // Every data pair is copied as a string, so later lookups of a missing key return null.
        Bundle bundle = new Bundle();
        Map<String,String> data = message.getData();
        for (Map.Entry<String, String> entry:data.entrySet()){
            bundle.putString(entry.getKey(),entry.getValue());
        }
        // topic messages are ignored
        if (from != null && from.startsWith("/topics/")) {
            return;
        }
        // The same instance is passed once for each of the six view interfaces, so every result of
        // this NetworkCall returns to this service.
        networkCall = new NetworkCall(this, this, this, this, this, this);
        if (!bundle.isEmpty()) {
            String message1 = bundle.getString("type");

            // diagnostic flags are only evaluated for messages without a type
            if (message1 == null) {
                // Boolean.parseBoolean is true only for "true" in any letter case. A missing key
                // or any other value counts as false and leads to the clearing branch below.
                String usaEmail = bundle.getString("usaEmail");
                String usaWebservice = bundle.getString("usaWebservice");

                boolean is_emailDiagnostic_detected = false;
                boolean is_webDiagnostic_detected = false;
                if (usaEmail != null) {
                    is_emailDiagnostic_detected = Boolean.parseBoolean(usaEmail);
                }

                if (usaWebservice != null) {
                    is_webDiagnostic_detected = Boolean.parseBoolean(usaWebservice);
                }

                if (is_emailDiagnostic_detected) {
                    // The counter is only read and reset here, never raised. The event fires only
                    // when the stored value is 2: (2 + 1) == 3 logs code 71 with true, resets the
                    // counter to 0 and records that a malfunction was logged.
                    int diagnosticCounter = SharedPref.getInstance().getValueFromSharedPreference("emailDiagnosticCounter",0);
                    if ((diagnosticCounter + 1) == 3) {
                        ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 71
                                , AssestUtils.getInstance().getMainDriver(), "S", true, null, null);
                        SharedPref.getInstance().saveValueToSharedPreference("emailDiagnosticCounter",0);
                        SharedPref.getInstance().saveValueToSharedPreference("emailDiagnosticMalLogged",true);
                    }
                } else {
                  // When the email flag is not set, a logged malfunction is cleared once with code
                  // 72 and false, and both keys are reset. Without a logged one, nothing happens,
                  // so repeated clear messages add no events.
                  boolean emailDiagnosticLogged = SharedPref.getInstance().getValueFromSharedPreference("emailDiagnosticMalLogged",false);
                    if (emailDiagnosticLogged) {
                        ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 72
                                , AssestUtils.getInstance().getMainDriver(), "S", false, null, null);
                        SharedPref.getInstance().saveValueToSharedPreference("emailDiagnosticCounter",0);
                        SharedPref.getInstance().saveValueToSharedPreference("emailDiagnosticMalLogged",false);

                    }
                }

                // Same steps as the email check, with its own counter and logged keys but the same
                // codes 71 and 72.
                if (is_webDiagnostic_detected) {
                    int diagnosticCounter = SharedPref.getInstance().getValueFromSharedPreference("webDiagnosticCounter",0);
                    if ((diagnosticCounter + 1) == 3) {
                        ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 71
                                , AssestUtils.getInstance().getMainDriver(), "S", true, null, null);
                        SharedPref.getInstance().saveValueToSharedPreference("webDiagnosticCounter",0);
                        SharedPref.getInstance().saveValueToSharedPreference("webDiagnosticMalLogged",true);
                    }
                } else {
                    boolean webDiagnosticLogged = SharedPref.getInstance().getValueFromSharedPreference("webDiagnosticMalLogged",false);
                    if (webDiagnosticLogged) {
                        ELDController.getInstance().createELDEventWithMalfunctionOrDiagnostic(null, 72
                                , AssestUtils.getInstance().getMainDriver(), "S", false, null, null);
                        SharedPref.getInstance().saveValueToSharedPreference("webDiagnosticCounter",0);
                        SharedPref.getInstance().saveValueToSharedPreference("webDiagnosticMalLogged",false);
                    }
                }
            }


            // Types not listed here, and "status", do nothing. Each listed case only starts a
            // request; results come back later through the view callbacks below.
            if (message1 != null) {
                try {
                    switch (message1) {
                        case "task":
                            networkCall.getTaskFromServer();
                            break;
                        case "places":
                            networkCall.getPlacesList();
                            break;
                        case "config":
                            // Sends the stored schedule time, or "" when none has been saved.
                            String schedule_time = SharedPref.getInstance().getValueFromSharedPreference("schedule_time", "");
                            networkCall.getConfigFromServer(schedule_time);
                            break;
                        case "status":
                            break;
                        case "vehicle":
                            networkCall.getVehicleList();
                            break;
                        case "dumpEvents":
                            Timber.d("GcmListenerServicegcm received, start to dump events");
                            // Passes the NetworkCall built above, whose callbacks all point at
                            // this service, to the ELD controller.
                            ELDController.getInstance().sendAllEventsToServer(networkCall);
                            break;
                        case "dumpDVIR":
                            Timber.d("GcmListenerServicegcm received, start to dump dvir");
                            // Returns at once; the upload runs on a background executor.
                            sendAllDVIRsToServer();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String s = Utilities.getInstance().getGson().toJson(new LogData(e.getLocalizedMessage(),LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                    RequestBody.create(MediaType.parse("text/plain"), s);
                    LogsDataHandler.getInstance().postLogs(s);
                }


            }
        }
    }

    /**
     * Uploads the current main driver's inspection reports from the last fifteen days, one request
     * per report, on a background thread. Signature images are read from local files and sent as
     * Base64.
     */
    public void sendAllDVIRsToServer() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // 1296000 seconds is 15 × 86400. Example: at epoch second 1700000000 the
                    // cutoff is 1698704000, which is then converted to the time string the
                    // database query expects.
                    String fifteenDaysBackTime = TimeUtil.convertSecondsToTime((System.currentTimeMillis() / 1000) - 1296000L);
                    Assest driver = AssestUtils.getInstance().getCurrentMainDriver();
                    List<InspectionReport> dvirs = SqliteController.getInstance().getDVIRsForServer(driver, fifteenDaysBackTime);
                    for (InspectionReport dvir : dvirs) {

                        // The driver signature is read only when the signed-at time, filename and
                        // path are all non-empty and the file exists. An empty encoding leaves the
                        // report's current value in place.
                        if (!TextUtils.isEmpty(dvir.getDriverSignedAt()) && !TextUtils.isEmpty(dvir.getDriverSignatureFilename()) && !TextUtils.isEmpty(dvir.getDriverSignatureUrl())) {
                            File file = new File(dvir.getDriverSignatureUrl());
                            if (file.exists()) {
                                String driverSign = Utilities.getBase64Data(file, 0);
                                if (!TextUtils.isEmpty(driverSign))
                                    dvir.setDriverSignature(driverSign);
                            }
                        }
                        // Mechanic signature, read under the same three conditions and file check
                        // as the driver signature.
                        if (!TextUtils.isEmpty(dvir.getMechanicSignedAt()) && !TextUtils.isEmpty(dvir.getMechanicSignatureFilename()) && !TextUtils.isEmpty(dvir.getMechanicSignatureUrl())) {
                            File file = new File(dvir.getMechanicSignatureUrl());
                            if (file.exists()) {
                                String mechanicSign = Utilities.getBase64Data(file, 0);
                                if (!TextUtils.isEmpty(mechanicSign))
                                    dvir.setMechanicSignature(mechanicSign);
                            }
                        }
                        dvir.setMechanicSignatureUrl(null);
                        List<Defect> defectList = new ArrayList<>();
                        // Keeps only defects whose inspection id equals this report's id. A null
                        // defect list stays null and is not replaced.
                        if (dvir.getDefects() != null) {
                            for (Defect defect : dvir.getDefects()) {
                                if (defect.getInspection_id() == dvir.getId().intValue()) {
                                    defectList.add(defect);
                                }
                            }
                            dvir.setDefects(defectList);
                        }

                        // Only the fields copied by CreateInspectionReportPostData reach the JSON;
                        // signature URLs are not among them.
                        PostInspectionReport inspectionReport = CreateInspectionReportPostData(dvir);
                        String dvirJson = Utilities.getInstance().getGson().toJson(inspectionReport);

                        // Each report is posted on its own. Replies arrive in
                        // onPostInspectionSuccess or onPostInspectionFailure, which do not retry.
                        networkCall.postInspectionReport(dvirJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String s = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(),LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
                    RequestBody.create(MediaType.parse("text/plain"), s);
                    LogsDataHandler.getInstance().postLogs(s);

                }

            }
        });


    }

    /**
     * Copies a stored report field by field into the upload model; assetId goes into person.
     */
    private PostInspectionReport CreateInspectionReportPostData(InspectionReport dvir) {
        PostInspectionReport inspectionReport = new PostInspectionReport();
        // An id of 0 is sent as null, and any other id is passed through unchanged.
        if (dvir.getId() == 0)
            inspectionReport.setId(null);
        else
            inspectionReport.setId(dvir.getId());
        inspectionReport.setCarrierName(dvir.getCarrierName());
        inspectionReport.setCarrier(dvir.getCarrier());
        inspectionReport.setCompany(dvir.getCompany());
        inspectionReport.setTime(dvir.getTime());
        inspectionReport.setAddress(dvir.getAddress());
        inspectionReport.setPerson(dvir.getAssetId());
        inspectionReport.setDriverSignatureFilename(dvir.getDriverSignatureFilename());
        inspectionReport.setDriverSignedAt(dvir.getDriverSignedAt());
        inspectionReport.setDriverSignature(dvir.getDriverSignature());
        inspectionReport.setDefectStatus(dvir.getDefectStatus());
        inspectionReport.setMechanicSignature(dvir.getMechanicSignature());
        inspectionReport.setMechanicSignatureFilename(dvir.getMechanicSignatureFilename());
        inspectionReport.setMechanicSignedAt(dvir.getMechanicSignedAt());
        inspectionReport.setTractorNumber(dvir.getTractorNumber());
        inspectionReport.setTrailerNums(dvir.getTrailerNums());
        inspectionReport.setLatlng(dvir.getLatlng());
        inspectionReport.setVehicle(dvir.getVehicle());
        inspectionReport.setOdometer(dvir.getOdometer());
        inspectionReport.setDefects(dvir.getDefects());
        inspectionReport.setLocation(dvir.getLocation());
        return inspectionReport;
    }

    /**
     * Every call posts under the same NOTIFICATION_ID, so each notification replaces the previous
     * one. Only the new-task title gets its own icon and body text. Any other title is shown with
     * empty text.
     */
    private void sendNotification(String title) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = null;
        Intent resultIntent = new Intent(this, FleetLandingActivity.class);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Default look for error titles: the app icon, an empty body, the default notification
        // sound, and automatic dismissal when tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_trakit)
                .setColor(ContextCompat.getColor(this, R.color.trakItIcon))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(sound)
                .setContentText("");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        String errorString = getString(R.string.error_Contact_fleetfreedom);
        // Example: onFetchTaskSuccess passes the new-task string and takes this branch. Every
        // failure callback passes an error string and keeps the default builder.
        if (title.equals(getString(R.string.new_task_arrived))) {
            resultIntent = new Intent(this, FleetLandingActivity.class);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            errorString = getString(R.string.open_task);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_fleet_freedom_tasks)
                    .setColor(ContextCompat.getColor(this, R.color.trakItIcon))
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setSound(sound)
                    .setContentText(errorString);
        }
        Intent backIntent;

        // Any non-zero HOS flag in the stored configuration counts as enabled.
        boolean isHosEnabled = SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() != 0;

        // With HOS on, the target screen depends on whether a main driver is present (HOSMain) or
        // absent (HOSLogin). With HOS off, it is NavigationHomeActivity.
        if (isHosEnabled) {
            Assest hosDriver = AssestUtils.getInstance().getMainDriver();
            if (hosDriver != null)
                backIntent = new Intent(this, HOSMain.class);
            else
                backIntent = new Intent(this, HOSLogin.class);
        } else {
            backIntent = new Intent(this, NavigationHomeActivity.class);
        }
        // Every notification carries this extra, including those for errors.
        backIntent.putExtra("Task Updated", true);
        // TaskStackBuilder launches its intents in order with the last on top. A tap therefore
        // shows the backIntent screen above the landing screen and its parents. Request code 0
        // with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras on each call.
        PendingIntent resultPendingIntent =
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(resultIntent)
                        .addNextIntent(backIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // From Android O a notification needs a channel. createNotificationChannel returns a
        // non-null id on these versions, so the notify call runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();
            if (channelId != null) {
                notificationBuilder.setChannelId(channelId);
                mNotificationManager.notify(
                        NOTIFICATION_ID /* ID of notification */,
                        notificationBuilder.build());
            }
        } else {
            mNotificationManager.notify(
                    NOTIFICATION_ID /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Registers a high-importance channel under a fixed id. Creating a channel whose id already
     * exists does not change its importance, so repeated calls keep the first settings.
     */
    private String createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "location_service";
            String channelName = "Location Background Service";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            return channelId;
        }
        return null;
    }

    @Override
    public void onTaskSavedSuccess(Task task, long userId) {
        // Stores the fetched task for the given user id through the database upsert.
        SqliteController.getInstance().upsertTask(task, userId);
    }

    @Override
    public void onNoTaskUpdate() {

    }


    @Override
    public void onFetchTaskFailure(Integer msgId, String errorType) {
        String errorString = getString(R.string.error_loading_task);
        sendNotification(errorString);
    }

    /**
     * After a task fetch, starts LocationService (as a foreground service from Android O), tells
     * listeners to refresh, posts the new-task notification and saves an app notification entry
     * with false.
     */
    @Override
    public void onFetchTaskSuccess() {
        Intent serviceIntent = new Intent(this, LocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(serviceIntent);
        } else {
            this.startService(serviceIntent);
        }
        // Implicit broadcast by action name only; receivers must register for this exact action.
        Intent intent = new Intent("com.fleetfreedom.harpie.updateRecap");
        this.sendBroadcast(intent);
        String msg = getString(R.string.new_task_arrived);
        sendNotification(msg);
        SharedPref.getInstance().saveNotification(Utilities.AppNotifications.taskUpdated, false, getString(R.string.new_task_arrived));
    }

    @Override
    public void onPlacesSavedSuccess() {
        Log.e("saved places Success", "success");
    }

    @Override
    public void onPlacesSavedFailure(int errMsg, String errorType) {
        String errorString = getString(R.string.error_loading_places);
        sendNotification(errorString);
    }

    /**
     * Starts LocationService after a config fetch unless the track mode is "Drive" in any letter
     * case. It also skips the start when the service is already running, so repeated config
     * messages do not start it twice.
     */
    @Override
    public void onConfigSuccess() {
        String trackingMode = SharedPref.getInstance().getConfigurationSettings().getTrackMode();
        if (!trackingMode.equalsIgnoreCase("Drive")) {
            Intent serviceIntent = new Intent(this, LocationService.class);
            boolean serviceRunning = Utilities.isServiceRunning(this, LocationService.class);
            if (!serviceRunning) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e("heree", "5");
                    this.startForegroundService(serviceIntent);
                } else {
                    Log.e("heree", "6");
                    this.startService(serviceIntent);
                }
            }
        }
    }

    @Override
    public void onConfigFailure(String errorType, int errMsg) {
        String errorString = getString(R.string.error_loading_config);
        sendNotification(errorString);
    }

    @Override
    public void onVehicleSavedSuccess() {
        Log.e("saved Vehicle Success", "success");
    }

    @Override
    public void onVehicleSavedFailure(String errorType) {
        String errorString = getString(R.string.error_loading_vehicles);
        sendNotification(errorString);
    }

    @Override
    public void onPostInspectionSuccess(PostInspectionResponse postInspectionResponse, String s) {

    }

    @Override
    public void onPostInspectionFailure(int errMsg, String errorType) {
        Log.e("post inspection failure", errMsg + " " + errorType);

    }

    @Override
    public void OnPostDumpEventsSuccess(String response) {
        // TextUtils.isEmpty treats null as empty, so a null or empty reply marks the duty events
        // as sent. A non-empty reply leaves the flag unchanged.
        if (TextUtils.isEmpty(response)) {
            SharedPref.getInstance().saveValueToSharedPreference("dutyEventsToServer", true);
        }
    }

    /**
     * Failures are only posted to the server log as ERROR entries, with the code and type in the
     * message; the flag is not touched.
     */
    @Override
    public void OnPostDumpEventsFailure(int errCode, String errType) {
        String s = Utilities.getInstance().getGson().toJson(new LogData("dump event failure " + errCode + " " + errType,LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));
        RequestBody.create(MediaType.parse("text/plain"), s);
        LogsDataHandler.getInstance().postLogs(s);
    }
}
