/*
 * Tracks the vehicle's motion state from driver messages, turns it into duty-status events, and
 * keeps the status notification up to date. A "vehicle_stopped" message starts a polling thread
 * that shows a still-driving dialog once the stop has lasted long enough. If nobody answers the
 * dialog, a second thread records an automatic on-duty event. Events are built as ELDEvent
 * objects, copied into Event rows in SQLite, and rebuilt as LoginEvent objects that are queued for
 * TCPBackgroundService to upload. Shared state lives in one lazily created instance: motion,
 * listeners, the connected vehicle, screen flags and the two timer flags that the background
 * threads poll.
 */
package com.zenterio.harpie.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.DrivingDialogActivity;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.Address;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.LoginEvent;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.oldModel.ELDEvent;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.LifeCycleHandler;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Most methods are synchronized on this single instance, and the timer threads read the public
 * flags without locking.
 */
public class ELDController {

    /**
     * Created lazily by getInstance and dropped by clear, so the next getInstance builds a fresh
     * controller with no listeners, connected vehicle or timer state.
     */
    private static ELDController singleton;

    private static final String TAG = "ELDController";

    /**
     * Indexes into screenShowing; SCREEN_MAX is the array length, and setScreenShowing and
     * isScreenShowing ignore indexes at or above it.
     */
    public static final int SCREEN_LOCK = 0;
    public static final int SCREEN_LOCK_DISCONNECTED = 1;
    public static final int SCREEN_UPDATE_DUTY_STATUS = 2;
    public static final int SCREEN_ON_DUTY_TIMER = 3;
    private static final int SCREEN_MAX = 4;

    /**
     * Used by both notify and cancel in updateNotification, so the status notification is replaced
     * or removed in place rather than stacked.
     */
    public static final int NOTIFICATION_ID = 4444;

    /**
     * Motion values passed to listeners; VEHICLE_STATIONARY is set only by handleVehicleStopped
     * and covers the gap before VEHICLE_STOPPED or VEHICLE_MOVING arrives.
     */
    public static final int VEHICLE_STOPPED = 0;
    public static final int VEHICLE_MOVING = 1;
    private static final int VEHICLE_STATIONARY = 2;

    private static final long ON_DUTY_TIMEOUT_SECONDS = 360L;
    /**
     * The dialog appears 300 s after the stop message was created, and the automatic on-duty event
     * follows 60 s later, which makes 360 s in all.
     */
    private static final long ON_DUTY_TIMEOUT_PROMPT_SECONDS = 300L;
    private static final long ON_DUTY_PROMPT_SECONDS = 60L;

    private long bleConnectTime;

    private int vehicleMotion;
    /**
     * At most one on-duty polling thread runs at a time; startOnDutyTimer replaces this only when
     * the previous thread has ended.
     */
    private Thread onDutyThread;
    public Thread promptTimerThread;
    /**
     * Ends the prompt timeout loop once it is true; it is set by the dialog callback, by
     * stopOnDutyTimer, or after the automatic on-duty event has been written.
     */
    public boolean drivingPromptCallbackReceived = false;
    /**
     * Loop condition of the on-duty polling thread; clearing it lets the thread finish after its
     * current 500 ms sleep.
     */
    public boolean keepOnDutyTimerAlive = false;

    /**
     * Vehicle whose reference matched the last Bluetooth address; null when no address is set or
     * nothing matched.
     */
    private Vehicle connectedVehicle;

    private boolean needsLocationUpdate = true;

    /**
     * One flag per SCREEN_ constant, so the on-duty dialog is launched only once while it is
     * marked as showing.
     */
    private boolean[] screenShowing = new boolean[SCREEN_MAX];

    /**
     * Notified in showOnDutyTimer and setVehicleMotion; null entries are skipped when notifying.
     */
    private List<StillDrivingPromptListener> stillDrivingPromptListeners = new ArrayList<>();
    private List<VehicleMotionListener> vehicleMotionListeners = new ArrayList<>();
    /**
     * The same id names the channel that is created, used by the builder and deleted in
     * updateNotification.
     */
    String channelId = "eld_service";

    public ELDController() {}

    /**
     * Not synchronized, so only the first caller to see null creates the instance.
     */
    public static ELDController getInstance() {
        if (singleton == null) {
            singleton = new ELDController();
        }
        return singleton;
    }

    /**
     * Only the static reference is cleared; threads that are already running keep using the old
     * instance.
     */
    public void clear() {
        try {
            singleton = null;
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Holds the last content text chosen by getNotification; each build overwrites it.
     */
    String text;

    /**
     * Builds Notification
     * @param override - to override state if applicable
     */
    public Notification getNotification(Boolean override) {
        PendingIntent pendingIntent = PendingIntent.getActivity(Utilities.getContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        // Without a main driver or a selected vehicle there is nothing to show, and
        // updateNotification reacts to this null by removing the notification.
        if (AssestUtils.getInstance().getMainDriver() == null || VehicleUtils.getInstance().getQvsSelectedVehicleID() == null) {
            return null;
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(Utilities.getContext(), channelId)
                    .setContentTitle(Utilities.getContext().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent);
            // A null or false override shows the red "not connected" look when the connected
            // vehicle differs from the selected one; passing true forces the connected look.
            if (!isConnectedToSelectedVehicle() && (override == null || !override)) {
                // setColor is applied only from Lollipop on; older versions get a different small
                // icon and no colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(ContextCompat.getColor(Utilities.getContext(), R.color.primary_red));
                    builder.setSmallIcon(R.drawable.ic_dvir_truck_sm);
                } else {
                    builder.setSmallIcon(R.drawable.ic_dispatcher_notification_icon);
                }
                text = Utilities.getContext().getString(R.string.device_not_connected);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setColor(ContextCompat.getColor(Utilities.getContext(), R.color.primary_blue));
                    builder.setSmallIcon(R.drawable.ic_dvir_truck_sm);
                } else {
                    builder.setSmallIcon(R.drawable.ic_dispatcher_notification_icon);
                }
                text = Utilities.getContext().getString(R.string.device_connected);
            }

            builder.setContentText(text);
            // From Android O a notification must belong to a channel, so the channel is registered
            // before build and the builder is pointed at it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) Utilities.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "ELD Background Service", NotificationManager.IMPORTANCE_LOW);
                // Configure the notification channel.
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                builder.setChannelId(channelId);
            }
            return builder.build();
        }
    }

    public void updateNotification() {
        // Does nothing while ELD is disabled, so an existing notification is left as it is.
        if (LogsController.getInstance().eldEnabled()) {
            Notification notification = getNotification(null);
            NotificationManager notificationManager = (NotificationManager) Utilities.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // A null notification means no driver or no selected vehicle; the channel is deleted
            // as well as the notification.
            if (notification == null) {
                if (notificationManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.deleteNotificationChannel(channelId);
                    }
                    notificationManager.cancel(NOTIFICATION_ID);
                }
            } else if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Creates Eld Event Object
     * @return
     */
    public synchronized ELDEvent createELDEvent(long timeStamp, int code, Assest currentDriver) {
        Vehicle selectedVehicle;
        // The connected vehicle wins; otherwise the vehicle is looked up from the driver's current
        // vehicle id, and the result may be null.
        if (getConnectedVehicle() != null) {
            selectedVehicle = getConnectedVehicle();
        } else {
            selectedVehicle = VehicleUtils.getInstance().getVehicleData(currentDriver.getCurrent_vehicle_id());
        }

        // The code passed in becomes the ELDEvent code; callers such as createNewELDEvent pass a
        // type number here and overwrite type and code later.
        ELDEvent eldEvent = new ELDEvent(timeStamp, code, currentDriver.getCycle());

        // A missing vehicle leaves vehicle_id null rather than failing.
        Integer veh_id = selectedVehicle != null ? selectedVehicle.getId() : null;
        eldEvent.driver_id = currentDriver.getId();
        eldEvent.time_zone = currentDriver.getTime_zone();
        eldEvent.vehicle_id = veh_id;
        eldEvent.eld_message_fleet_id = null;
        // These are the same origin and status values that sendDeferredStatusToServer writes on
        // its copied events.
        eldEvent.origin = 2;
        eldEvent.status = 1;
        // The position as events record it, which the callers copy into the stored event.
        String[] latLng = LocationUtils.getCurrentLatLng();
        eldEvent.latitude = latLng[0];
        eldEvent.longitude = latLng[1];
        return eldEvent;
    }

    /**
     * @param bleMessage
     * @param eventCode
     * @param currentDriver
     * @param shiftCycle
     */
    public synchronized ELDEvent createELDEventWithCodeType(BlueLinkMessage bleMessage, int eventCode, Assest currentDriver, String shiftCycle) {
        String lat;
        String lon;
        Double eh;
        Double odo;
        ELDEvent eldEvent = null;

        // Same vehicle choice as createELDEvent: connected vehicle first, then the driver's
        // current vehicle.
        Vehicle selectedVehicle;
        if (getConnectedVehicle() != null) {
            selectedVehicle = getConnectedVehicle();
        } else {
            selectedVehicle = VehicleUtils.getInstance().getVehicleData(currentDriver.getCurrent_vehicle_id());
        }

        // Without a vehicle nothing is stored or sent, and the method returns null.
        if (selectedVehicle != null) {
            eldEvent = ELDEvent.createELDEventWithTypeCode(bleMessage, eventCode, 1, 1, currentDriver, selectedVehicle.getId(), shiftCycle);
            Timber.v("createELDEvent: %s", eldEvent.toString());

            String[] latLngStrArray = LocationUtils.getCurrentLatLng();
            lat = latLngStrArray[0];
            lon = latLngStrArray[1];
            DriverLocation location = LocationUtils.getInstance().getLastAccurateLocation();

            // The saved list holds odometer at index 0 and engine hours at index 1; a null list
            // sends both as null.
            List<Double> vehicleData = VehicleUtils.getInstance().getSavedVehicleData();

            eh = vehicleData != null && vehicleData.get(1) != null ? vehicleData.get(1) : null;
            odo = vehicleData != null ? vehicleData.get(0) : null;

            try {
                // createEventFromELDEvent returns null when driver_id is -1; the setter call that
                // follows then throws into the catch below, so nothing is stored or sent, yet the
                // ELDEvent is still returned.
                Event appEvent = createEventFromELDEvent(eldEvent, null, null, currentDriver);
                appEvent.setLatitude(lat);
                appEvent.setLongitude(lon);
                // Stored and uploaded events take the current HOS sequence number, which is read
                // again in sendDataToServer only when this value is null or 0.
                appEvent.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                appEvent.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());
                appEvent.setLocation(location != null ? (location.city + ", " + location.state) : "");
                appEvent.setOdometer(odo);
                appEvent.setEngineHours(eh);
                SqliteController.getInstance().upsertEvent(appEvent, currentDriver);
                // A two-digit event code splits into type (tens digit) and code (units digit): 13
                // gives type 1, code 3, which get_type maps to "driving"; 14 gives type 1, code 4,
                // "on_duty"; 21 gives type 2, code 1.
                int code = eventCode % 10;
                int type = (int) Math.floor(eventCode / 10);
                String city = location != null ? location.city : null;
                String state = location != null ? location.state : null;

                Boolean isCoDriver = false;
                Boolean edited = false;
                String startTime = appEvent.getStart_time();
                Integer seqNo = appEvent.getSeqNo();
                Integer vehicleId = appEvent.getVehicle();

                // Start time, sequence number and vehicle come from the stored row, so the upload
                // matches the SQLite entry.
                sendDataToServer(currentDriver, city, state, lat, lon, eh, odo, type, code, 1, 1, null, null, null, null, null,
                        isCoDriver, null, edited, null, startTime, seqNo, null, vehicleId);


            } catch (Exception e) {
                // Store and send failures are logged here and not rethrown; callers still receive
                // the ELDEvent.
                Timber.e(e, "createELDEventWithCodeType failed to store or send event %d", eventCode);
            }
        }
        return eldEvent;
    }

    /**
     * Records a malfunction or diagnostic event from the connected device. It is stored locally
     * and queued for upload only when the built event has a driver. Unlike
     * createELDEventWithCodeType, the vehicle fallback is the QVS-selected vehicle, and the
     * vehicle id may be null.
     */
    public synchronized void createELDEventWithMalfunctionOrDiagnostic(BlueLinkMessage bleMessage, int eventCode, Assest currentDriver, String malfunctionCode,
                                                          Boolean malfunctionStatus, Integer diagnosticCode, Boolean diagnosticStatus) {

        // Any exception in this method is caught and logged, so a failed store or send does not propagate.
        try {
            String lat;
            String lon;
            ELDEvent eldEvent;
            Vehicle selectedVehicle;
            if (getConnectedVehicle() != null) {
                selectedVehicle = getConnectedVehicle();
            } else {
                selectedVehicle = VehicleUtils.getInstance().getQvsSelectedVehicle();
            }

            eldEvent = ELDEvent.createELDEventWithDiagnosticOrMalfunction(
                    bleMessage,
                    eventCode,
                    1,
                    1,
                    currentDriver,
                    selectedVehicle != null ? selectedVehicle.getId() : null,
                    malfunctionCode,
                    malfunctionStatus,
                    diagnosticCode,
                    diagnosticStatus,
                    currentDriver.getCycle()
            );

            // Coordinates from getCurrentLatLng are written on the ELDEvent, so
            // setELDEventDataToEvent copies them into the Event.
            String[] latLngStrArray = LocationUtils.getInstance().getCurrentLatLng();

            lat = latLngStrArray[0];
            lon = latLngStrArray[1];

            eldEvent.latitude = lat;
            eldEvent.longitude = lon;

            Event appEvent = null;
            // A driver_id of -1 means no driver, and then the event is neither stored nor sent.
            if (eldEvent.driver_id != -1) {
                eldEvent.set_location_if_acceptable(LocationUtils.getInstance().getLastAccurateLocation());
                appEvent = new Event();
                setELDEventDataToEvent(eldEvent, appEvent, currentDriver);
            }

            if (appEvent != null) {
                appEvent.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                appEvent.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());
                SqliteController.getInstance().upsertEvent(appEvent, currentDriver);

                // Same split as in createELDEventWithCodeType: for example, eventCode 74 gives
                // type 7, code 4.
                int code = eventCode % 10;
                int type = (int) Math.floor(eventCode / 10);

                List<Double> vehicleData = VehicleUtils.getInstance().getSavedVehicleData();

                Double eh = vehicleData != null && vehicleData.get(1) != null ? vehicleData.get(1) : null;

                Double odo = vehicleData != null ? vehicleData.get(0) : null;
                DriverLocation location = LocationUtils.getInstance().getLastAccurateLocation();

                // Malfunction and diagnostic fields are passed through to the upload; notes,
                // signature and violation type stay null.
                sendDataToServer(currentDriver, location != null ? location.city : null, location != null ? location.state : null, lat, lon, eh, odo, type, code, 1, 1,
                        malfunctionCode, malfunctionStatus, diagnosticCode, diagnosticStatus, null, false, null, false, null,
                        appEvent.getStart_time(), appEvent.getSeqNo(), null, appEvent.getVehicle());
            }
        } catch (Exception e) {
            Timber.e(e, "createELDEventWithMalfunctionOrDiagnostic failed to store or send event %d", eventCode);
        }
    }

    /**
     * Builds an app event from an ELD event; returns null when the ELD event has no driver
     */
    public synchronized Event createEventFromELDEvent(ELDEvent eldEvent, String location, String notes, Assest currentDriver) {
        Event appEvent = null;
        // Events without a driver (driver_id -1) give null, so callers must check for null before
        // using the result.
        if (eldEvent.driver_id != -1) {
            eldEvent.set_location_if_acceptable(LocationUtils.getInstance().getLastAccurateLocation());
            appEvent = new Event();
            setELDEventDataToEvent(eldEvent, appEvent, currentDriver);
            // A non-null location replaces the one derived from the ELDEvent; notes are always
            // overwritten, even with null.
            if (location != null) {
                appEvent.setLocation(location);
            }
            appEvent.setNotes(notes);
        }
        return appEvent;
    }

    /**
     * Copies an ELDEvent into an Event and derives the type parameter from type and code. Type 1
     * uses get_type, type 3 uses get_special_type and type 2 is always "driving". Any other type
     * leaves the type parameter unset; for example, type 1 code 2 becomes "sleeper".
     */
    public void setELDEventDataToEvent(ELDEvent eldEvent, Event appEvent, Assest currentDriver) {
        appEvent.setStart_time(eldEvent.time);
        if (eldEvent.type == 1) {
            appEvent.setType_parameter(get_type(eldEvent.code));
        } else if (eldEvent.type == 3) {
            appEvent.setType_parameter(get_special_type(eldEvent.code));
        } else if (eldEvent.type == 2) {
            appEvent.setType_parameter("driving");
        }
        appEvent.setType(eldEvent.type);
        appEvent.setCode(eldEvent.code);
        appEvent.setStatus(eldEvent.status);
        appEvent.setOrigin(eldEvent.origin);
        appEvent.setOdometer(eldEvent.total_kilometers);
        appEvent.setEngineHours(eldEvent.total_engine_hours);
        // The id joins start time and whatever sequence number appEvent holds at this point;
        // callers in this class set the sequence number only after this call.
        appEvent.setId(appEvent.getStart_time() + appEvent.getSeqNo());
        appEvent.setDiagnosticCode(eldEvent.diagnostic_code);
        appEvent.setDiagnosticStatus(eldEvent.data_diagnostic_status);
        appEvent.setMalfunctionCode(eldEvent.malfunction_code);
        appEvent.setMalfunctionStatus(eldEvent.malfunction_status);
        appEvent.setCoDriver(eldEvent.isCoDriver);
        appEvent.setLatitude(eldEvent.latitude);
        appEvent.setLongitude(eldEvent.longitude);
        appEvent.setShiftCycle(eldEvent.cycle);
        // The location text is formatted in metric or imperial units, following the driver's
        // setting.
        appEvent.setLocation(eldEvent.event_location(currentDriver.isMetric_units()));
    }

    /**
     * Only stores the value; no shown method reads bleConnectTime.
     */
    public void setBleConnectTime(long time) {
        bleConnectTime = time;
    }

    /**
     * Listeners run on the caller's thread while the controller's lock is held, so a slow listener
     * blocks other synchronized methods.
     */
    public synchronized void setVehicleMotion(int vehicleMotion) {
        this.vehicleMotion = vehicleMotion;
        for (VehicleMotionListener listener:vehicleMotionListeners) {
            if (listener != null) {
                listener.update(this.vehicleMotion);
            }
        }
    }

    public int getVehicleMotion() {
        return vehicleMotion;
    }

    /**
     * Duplicates are allowed, and a listener added twice is notified twice.
     */
    public synchronized void setVehicleMotionListener(VehicleMotionListener listener) {
        vehicleMotionListeners.add(listener);
    }

    /**
     * Removal happens on a new thread after 500 ms and under the same lock setVehicleMotion holds,
     * so the list is never changed while it is being iterated; the caller returns at once.
     */
    public void clearVehicleMotionListener(VehicleMotionListener listener) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.currentThread().sleep(500);
                    if (listener != null) {
                        synchronized (ELDController.this) {
                            vehicleMotionListeners.remove(listener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles a vehicle moving message, stops the on duty timer and creates
     * the driving event log
     * @param btMessage
     * @param released - records event code 21 instead of 13
     */
    public void handleVehicleMoving(BlueLinkMessage btMessage, Boolean released) {
        Timber.e("Handle vehicle moving");
        // The pending on-duty prompt is cancelled first, so a stop followed by motion does not
        // later record an automatic on-duty event.
        stopOnDutyTimer();
        setVehicleMotion(VEHICLE_MOVING);
        Timber.i("EVENT: driving");
        Assest currentDriver = AssestUtils.getInstance().getMainDriver();
        AssestUtils.getInstance().setCurrentDutyStatus(2);
        // 13 splits into type 1, code 3 ("driving"); when released is true, 21 splits into type 2,
        // code 1 instead.
        createELDEventWithCodeType(btMessage, released ? 21 : 13, currentDriver, currentDriver.getCycle());
    }

    /**
     * Handles a vehicle stopped message and creates
     * event log if timer expires
     * @param btMessage
     * @param manual - use the current time instead of the message's sent time
     */
    public void handleVehicleStopped(BlueLinkMessage btMessage, boolean manual) {
        // Creates stop-based timing from the message. The timer starts only when the deadline is
        // still ahead, and otherwise on-duty is recorded at once.
        keepOnDutyTimerAlive = false;

        // For manual stops the current time replaces the device's send time; all values are in
        // whole seconds.
        long now = manual ? (System.currentTimeMillis() / 1000L) : (btMessage.getSentTime() / 1000L);

        long createdTime = btMessage.getCreatedTime() / 1000L;
        long timeElapsed = now - createdTime;

        // This reduces to createdTime + 300. For a message created at 1000 s, timeOut is 1300 and
        // promptOut is 1360; a message sent at 1400 gets no timer and goes straight to the
        // automatic on-duty event.
        long timeOut = (now - timeElapsed) + ON_DUTY_TIMEOUT_PROMPT_SECONDS;
        long promptOut = timeOut + ON_DUTY_PROMPT_SECONDS;
        keepOnDutyTimerAlive = true;
        setVehicleMotion(VEHICLE_STATIONARY);
        drivingPromptCallbackReceived = false;
        if ((promptOut - now) > 0) {
            startOnDutyTimer(btMessage, promptOut, timeOut);
        } else {
            createAutomaticOnDutyEvent(btMessage);
        }
    }

    /**
     * Called with promptTimeOutSeconds set to the later deadline (created + 360) and promptOut set
     * to the earlier one (created + 300), even though the names suggest the opposite.
     */
    public void startOnDutyTimer(final BlueLinkMessage btMessage, final long promptTimeOutSeconds, final long promptOut) {
        // While a previous thread is alive no new one starts, and the running thread keeps the
        // deadlines it was created with.
        if (onDutyThread == null || !onDutyThread.isAlive()) {
            Utilities.getContext();
            onDutyThread = new Thread(new Runnable() {
                long promptOutSeconds = promptOut;

                public void run() {
                    while (keepOnDutyTimerAlive) {
                        if (drivingPromptCallbackReceived) {
                            keepOnDutyTimerAlive = false;
                        } else {
                            long now = System.currentTimeMillis() / 1000L;
                            // At created + 300 the dialog is shown only when the app is in the
                            // foreground, with the seconds left until the final deadline: 1360 −
                            // 1300 gives 60. The timeout timer starts either way.
                            if (now >= promptOutSeconds) {
                                if (LifeCycleHandler.isApplicationInForeground()) {
                                    showOnDutyTimer(promptTimeOutSeconds - (System.currentTimeMillis() / 1000L));
                                }
                                keepOnDutyTimerAlive = false;
                                startPromptTimeOutTimer(promptTimeOutSeconds, btMessage);
                            }
                        }
                        try {
                            // Deadlines are polled every 500 ms, so actions can fire up to half a
                            // second late.
                            Thread.currentThread().sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            onDutyThread.start();
        }
    }

    /**
     * The thread polls until drivingPromptCallbackReceived turns true and records on-duty one
     * second before timeOut (at 1359 for 1360). If a prompt thread is still alive, the call only
     * logs.
     */
    public synchronized void startPromptTimeOutTimer(final long timeOut, final BlueLinkMessage btMessage) {
        Timber.e("startPromptTimer: %s", timeOut - (System.currentTimeMillis() / 1000L));
        if (promptTimerThread == null || !promptTimerThread.isAlive()) {
            promptTimerThread = new Thread(new Runnable() {
                public void run() {
                    while (!drivingPromptCallbackReceived) {
                        long now = System.currentTimeMillis() / 1000L;
                        if (now >= timeOut - 1) {
                            createAutomaticOnDutyEvent(btMessage);
                            drivingPromptCallbackReceived = true;
                        }
                        try {
                            Thread.currentThread().sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The screen flag is cleared however the loop ended, so a later stop can show
                    // the dialog again.
                    setScreenShowing(ELDController.SCREEN_ON_DUTY_TIMER, false);
                    Log.w(TAG, "startPromptTimeOutTimer cancelled");
                }
            });
            promptTimerThread.start();
        }
    }

    /**
     * Creates On Duty event for specific driver
     * @param btMessage
     */
    private synchronized void createAutomaticOnDutyEvent(BlueLinkMessage btMessage) {
        // Motion becomes STOPPED even when no event is written, so listeners always learn that the
        // wait has ended.
        setVehicleMotion(VEHICLE_STOPPED);
        //Handle on duty event
        Assest mainDriver = AssestUtils.getInstance().getMainDriver();
        int currentStatus = AssestUtils.getInstance().getCurrentDutyStatus();
        // Duty statuses 0 and 1 are left unchanged; any other status switches to 3 and records
        // code 14, which splits into type 1, code 4 ("on_duty").
        if (mainDriver != null && currentStatus != 1 && currentStatus != 0) {
            AssestUtils.getInstance().setCurrentDutyStatus(3);
            createELDEventWithCodeType(btMessage, 14, mainDriver, mainDriver.getCycle());
        }
    }

    public synchronized void processDriverMessage(BlueLinkMessage btMessage) {
        // Messages without a type and types other than the two listed are ignored.
        if (btMessage.type != null) {
            switch (btMessage.type) {
                case "vehicle_moving":
                    handleVehicleMoving(btMessage, false);
                    break;
                case "vehicle_stopped":
                    handleVehicleStopped(btMessage, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops On Duty Timer Thread
     */
    public void stopOnDutyTimer() {
        // Both flags are needed: the first ends the on-duty polling loop and the second ends the
        // prompt timeout loop.
        keepOnDutyTimerAlive = false;
        drivingPromptCallbackReceived = true;
    }

    /**
     * Callback received from Still Driving Prompt
     * @param context
     * @param continueDriving
     */
    public void stillDrivingPromptCallback(Context context, boolean continueDriving) {
        Timber.d("stillDrivingPromptCallback driving: " + continueDriving + " received: " + drivingPromptCallbackReceived + " status: " + LogsController.getInstance().getCurrentDutyStatus());
        // The flag is set whatever the answer, which cancels the automatic on-duty event; only a
        // "stop driving" answer sets the motion to STOPPED here.
        drivingPromptCallbackReceived = true;
        if (!continueDriving) {
            setVehicleMotion(VEHICLE_STOPPED);
        }
    }

    /**
     * Launches {@link DrivingDialogActivity}
     * @param deadline
     */
    public void showOnDutyTimer(long deadline) {
        // The screen flag prevents a second dialog while one is marked as showing;
        // startPromptTimeOutTimer clears it when its loop ends.
        if (!isScreenShowing(ELDController.SCREEN_ON_DUTY_TIMER)) {
            setScreenShowing(ELDController.SCREEN_ON_DUTY_TIMER, true);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(Utilities.getContext(), DrivingDialogActivity.class);
            // "time" carries the seconds left until the deadline, and "total_time" carries the 60
            // s prompt length.
            intent.putExtra("time", deadline);
            intent.putExtra("total_time", ON_DUTY_PROMPT_SECONDS);
            // NEW_TASK is needed because the activity is started from the application context,
            // outside any activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utilities.getContext().startActivity(intent);
            for (StillDrivingPromptListener listener:stillDrivingPromptListeners) {
                if (listener != null) {
                    listener.didAppear();
                }
            }
        }
    }

    public void setConnectedBluetoothAddress(String connectedBluetoothAddress) {
        // Reset before searching, so an empty address or no match leaves no connected vehicle.
        connectedVehicle = null;
        if (!TextUtils.isEmpty(connectedBluetoothAddress)) {
            Log.e("vehicleList", Utilities.getInstance().getGson().toJson(VehicleUtils.getInstance().getVehiclesList()));
            for (Vehicle vehicle : VehicleUtils.getInstance().getVehiclesList()) {
                // Case-insensitive match of the vehicle reference against the address, with a null
                // reference treated as ""; the first match wins.
                if (TextUtils.equals((vehicle.getReference() != null ? vehicle.getReference() : "").toLowerCase(Locale.US), connectedBluetoothAddress.toLowerCase(Locale.US))) {
                    connectedVehicle = vehicle;
                    break;
                }
            }
        }
    }

    /**
     * Only refreshes the notification, which reflects the current connection state.
     */
    public void clearUserCurrentVehicle() {
        ELDController.getInstance().updateNotification();
    }

    public Vehicle getConnectedVehicle() {
        return connectedVehicle;
    }

    public boolean isConnectedToSelectedVehicle() {
        Assest assest = AssestUtils.getInstance().getMainDriver();
        Vehicle v = getConnectedVehicle();
        Integer id = VehicleUtils.getInstance().getQvsSelectedVehicleID();
        // True only when a main driver exists, a vehicle is connected and its id equals the
        // QVS-selected vehicle id.
        return assest != null && v != null && id != null && id == v.getId();
    }

    public void setScreenShowing(int screen, boolean showing) {
        if (screen < SCREEN_MAX) {
            screenShowing[screen] = showing;
        }
    }

    public boolean isScreenShowing(int screen) {
        return screen < SCREEN_MAX && screenShowing[screen];
    }

    public interface VehicleMotionListener {
        void update(int vehicleMotion);
    }

    public interface StillDrivingPromptListener {
        void didAppear();
    }

    /**
     * Builds ELD Event and sends to server
     */
    public void sendDataToServer(Assest currentDriver, String city, String state, String lat, String lon, Double engineHours, Double odometer,
                                 int type, int code, int origin, int status, String malfunctionCode, Boolean malfunctionStatus,
                                 Integer diagnosticCode, Boolean diagnosticStatus, String eventNotes, Boolean isTeamDriver,
                                 String signature, Boolean editedLog, String certifyDate, String startTime, Integer seqNo,
                                 String violationType, Integer vehicleId) {
        Log.e("method Call", "1");

        LoginEvent loginEvent = new LoginEvent();

        // The stored company value is parsed as an int, so a non-numeric value throws
        // NumberFormatException here.
        loginEvent.setCompany(Integer.parseInt(SharedPref.getCompany()));
        loginEvent.setCarrier(currentDriver != null ? currentDriver.getCarrier() : null);
        loginEvent.setPerson(currentDriver != null ? currentDriver.getId() : null);

        // Vehicle priority: explicit non-zero vehicleId, then current vehicle, then QVS-selected
        // vehicle, then the vehicle of the driver's last stored event; if none of these exists, no
        // vehicle is set.
        int currentVehicleId = VehicleUtils.getInstance().getCurrentVehicle();
        Integer qvsSelectedVehicleId = VehicleUtils.getInstance().getQvsSelectedVehicleID();
        if (vehicleId != null && vehicleId != 0) {
            loginEvent.setVehicle(vehicleId);
        } else if (currentVehicleId != 0) {
            loginEvent.setVehicle(currentVehicleId);
        } else if (qvsSelectedVehicleId != null && qvsSelectedVehicleId != 0) {
            loginEvent.setVehicle(qvsSelectedVehicleId);
        } else {
            Event previousEvent = SqliteController.getInstance().getLastEvent(currentDriver);
            if (previousEvent != null && previousEvent.getVehicle() != null) {
                loginEvent.setVehicle(previousEvent.getVehicle());
            }
        }

        loginEvent.setSeqNo(seqNo != null && seqNo != 0 ? seqNo : SharedPref.getInstance().getHOSEventSequenceNumber());
        loginEvent.setStatus(status);
        loginEvent.setOrigin(origin);
        loginEvent.setType(type);
        loginEvent.setCode(code);
        // A null start time falls back to the current UTC time.
        loginEvent.setDts(startTime != null ? startTime : TimeUtil.createCurrentTimeUTC());
        loginEvent.setLatitude(lat);
        loginEvent.setLongitude(lon);


        Address address = new Address();
        address.setCity(city);
        address.setProvince(state);
        loginEvent.setAddress(address);

        // A zero odometer or engine-hours value is omitted, while null is passed through
        // explicitly.
        if (odometer == null || odometer != 0) {
            loginEvent.setOdometer(odometer);
        }

        if (engineHours == null || engineHours != 0) {
            loginEvent.setEngineHours(engineHours);
        }

        Float gpsOdometer = LocationUtils.getInstance().getLastGPSFixOdometer();
        // With odometer 1500.0 and a last-fix odometer of 1480.0, the distance since the GPS fix
        // is 20.0.
        if (odometer != null && gpsOdometer != null) {
            loginEvent.setDistanceSinceGPSFix(odometer - gpsOdometer);
        }

        loginEvent.setDiagnosticCode(diagnosticCode);
        loginEvent.setDiagnosticStatus(diagnosticStatus);
        // Empty strings are sent as null for malfunction code, notes, violation type, signature
        // and certification date.
        loginEvent.setMalfunctionCode(!TextUtils.isEmpty(malfunctionCode) ? malfunctionCode : null);
        loginEvent.setMalfunctionStatus(malfunctionStatus);
        loginEvent.setNotes(!TextUtils.isEmpty(eventNotes) ? eventNotes : null);
        loginEvent.setCoDriver(isTeamDriver);

        // The event carries the driver's cycle without a trailing "_p"; the driver object keeps
        // its own cycle. From here on, currentDriver is dereferenced without a null check.
        String shiftCycle = currentDriver.getCycle();
        if (currentDriver != null && currentDriver.getCycle().endsWith("_p")) {
            shiftCycle = currentDriver.getCycle().substring(0, currentDriver.getCycle().length() - 2);
        }
        loginEvent.setShiftCycle(shiftCycle);


        loginEvent.setViolationType(!TextUtils.isEmpty(violationType) ? violationType : null);
        // The violation flag is sent when the driver is not in violation, or when a violation type
        // is given; in violation without a type, the field stays unset.
        if (!VehicleUtils.isInViolation || violationType != null) {
            loginEvent.setViolation(VehicleUtils.isInViolation);
        }

        loginEvent.setSignature(!TextUtils.isEmpty(signature) ? signature : null);
        loginEvent.setEdited(editedLog);
        loginEvent.setCertificationDate(!TextUtils.isEmpty(certifyDate) ? certifyDate : null);
        // The deferral lookup key is the driver id followed by the log date, taken from
        // certifyDate or else from the start time.
        String logDate = !TextUtils.isEmpty(certifyDate) ? certifyDate : DateUtil.convertEventStartDateToLogDateFormat(startTime);
        loginEvent.setDeferralStatus(SqliteController.getInstance().getLogDeferHour(currentDriver.getId() + logDate));

        SharedPref.getInstance().saveValueToSharedPreference("violation_alerts_server", false);

        // The event is queued in SQLite first and the service is then started to send it; Android
        // O and later require startForegroundService for a background start.
        SqliteController.getInstance().upsertTCPEvent(loginEvent, 0, 7);
        Intent myService = new Intent(Utilities.getContext(), TCPBackgroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utilities.getContext().startForegroundService(myService);
        } else {
            Utilities.getContext().startService(myService);
        }
    }

    public void sendAllEventsToServer(final NetworkCall networkCall) {
        final List<Event> events = new ArrayList<>();
        // Runs on a background AsyncTask, and errors are reported through LogsDataHandler instead
        // of being thrown.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<Assest> allAssets = SqliteController.getInstance().getAllAssets();
                try {
                    Log.e(TAG, "sendAllEventsToServer");
                    long date = System.currentTimeMillis() / 1000;
                    // 15 days is 1,296,000 s; only events after that point are fetched for each
                    // stored asset.
                    long ms = date - 15 * 24 * 60 * 60;
                    String time = TimeUtil.convertSecondsToTime(ms);

                    for (Assest assest : allAssets) {
                        List<Event> originEvent = CreateDutyEventPostData(assest, SqliteController.getInstance().getEventsForServer(assest, time));
                        if (originEvent != null && originEvent.size() > 0) {
                            events.addAll(originEvent);
                        }
                    }

                    Log.e(TAG, Utilities.getInstance().getGson().toJson(events));
                    // Each removal resets i to -1, so after the increment the scan restarts at
                    // index 0 and no element is skipped when indexes shift.
                    for (int i = 0; i < events.size(); i++) {
                        Event evt = events.get(i);
                        // Off-duty events with no vehicle or vehicle 0 are removed before the bulk
                        // upload.
                        if (TextUtils.equals(evt.getType_parameter(), "off_duty")) {
                            if (evt.getVehicle() == null || evt.getVehicle() == 0) {
                                events.remove(evt);
                                i = -1; // reset to start;
                            }
                        }
                    }

                    networkCall.dumpAllDutyEvents(events);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure message is posted as an error log from another background task.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String logData = Utilities.getInstance().getGson().toJson(new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody.create(MediaType.parse("text/plain"), logData);
                            LogsDataHandler.getInstance().postLogs(logData);
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the driver's events into upload form and skips origin 0 and type 7; returns null when
     * nothing is left, which the caller checks for.
     */
    private static List<Event> CreateDutyEventPostData(Assest driver, List<Event> events) {

        List<Event> postEvents = new ArrayList<>();
        for (Event event : events) {
            if (event.getOrigin() != 0 && event.getType() != 7) {
                Event eldCompatibleEvent = new Event();
                eldCompatibleEvent.setCompany(Integer.parseInt(SharedPref.getCompany()));
                eldCompatibleEvent.setAsset_id(driver.getId());
                eldCompatibleEvent.setCarrier(driver.getCarrier());
                eldCompatibleEvent.setSeqNo(event.getSeqNo());
                eldCompatibleEvent.setStatus(event.getStatus());
                eldCompatibleEvent.setOrigin(event.getOrigin());
                eldCompatibleEvent.setType(event.getType());
                eldCompatibleEvent.setType_parameter(event.getType_parameter());
                eldCompatibleEvent.setCode(event.getCode());
                eldCompatibleEvent.setStart_time(event.getStart_time());
                eldCompatibleEvent.setLatitude(event.getLatitude());
                eldCompatibleEvent.setLongitude(event.getLongitude());
                eldCompatibleEvent.setAddress(event.getAddress());
                eldCompatibleEvent.setOdometer(event.getOdometer());
                eldCompatibleEvent.setEngineHours(event.getEngineHours());
                eldCompatibleEvent.setNotes(event.getNotes());
                eldCompatibleEvent.setCoDriver(event.getCoDriver());
                eldCompatibleEvent.setVehicle(event.getVehicle());
                String shiftCycle = event.getShiftCycle();
                // A trailing "_p" is removed from the cycle name, the same way sendDataToServer
                // trims the driver's cycle.
                if (shiftCycle != null && shiftCycle.endsWith("_p")) {
                    shiftCycle = shiftCycle.substring(0, shiftCycle.length() - 2);
                }
                eldCompatibleEvent.setShiftCycle(shiftCycle);
                eldCompatibleEvent.setEdited(false);
                postEvents.add(eldCompatibleEvent);
            }
        }
        return postEvents.size() > 0 ? postEvents : null;
    }

    /**
     * Writes a copy of the event as a new, edited row with the deferral hour. The log is marked
     * uncertified locally and in SQLite, and the copy is uploaded with the log date as its
     * certification date. A null event does nothing.
     */
    public void sendDeferredStatusToServer(Event event, com.zenterio.harpie.newModel.Log log, Assest driver, int eventHour) {
        if (event == null) {
            return;
        }

        String city = null, state = null;

        String location = event.getLocation();
        if (location != null) {
            // The location text is split at commas, so "Austin, TX" gives city "Austin" and state
            // " TX" with its leading space; text without a comma gives only a city.
            String[] array = location.split(",");
            city = array[0];
            if (array.length > 1) {
                state = array[1];
            }
        }

        Event event1 = new Event();
        event1.setType_parameter(event.getType_parameter());
        event1.setNotes(event.getNotes());
        event1.setLocation(event.getLocation());
        event1.setDuration(event.getDuration());

        event1.setStart_x(event.getStart_x());
        event1.setEnd_x(event.getEnd_x());
        event1.setEnd_time(event.getEnd_time());

        event1.setType(event.getType());
        event1.setCode(event.getCode());
        event1.setOdometer(event.getOdometer());
        event1.setEngineHours(event.getEngineHours());
        event1.setDiagnosticStatus(event.getDiagnosticStatus());
        event1.setDiagnosticCode(event.getDiagnosticCode());
        event1.setMalfunctionStatus(event.getMalfunctionStatus());
        event1.setMalfunctionCode(event.getMalfunctionCode());
        event1.setCoDriver(event.getCoDriver());
        event1.setShiftCycle(event.getShiftCycle());
        event1.setVehicle(event.getVehicle());

        event1.setStart_time(event.getStart_time());
        event1.setStatus(1);
        event1.setOrigin(2);
        // A fresh sequence number is taken, so the copy gets its own id instead of replacing the
        // original row.
        event1.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
        event1.setId(event1.getStart_time() + event1.getSeqNo());

        SharedPref.getInstance().setLogCertifiedFlag(driver, false);
        SqliteController.getInstance().updateLogCertification(log.getId(), 0);

        event1.setDeferralStatus(eventHour);

        SqliteController.getInstance().upsertEvent(event1, driver);

        Log.e("latlng", event.getLatitude() + "  " + event.getLongitude());

        // The upload uses origin 2, status 1 and edited true, matching the values stored on the
        // copy.
        getInstance().sendDataToServer(driver, city, state, event1.getLatitude(), event1.getLongitude(), event1.getEngineHours(), event1.getOdometer(),
                event1.getType(), event1.getCode(), 2, 1, null, null, null, null, null, false, null,
                true, log.getDate(), event1.getStart_time(), event1.getSeqNo(), null, event1.getVehicle());

    }

    public void sendDeferredStatusToServer(int value) {
        // Records a type-20 event whose code is the given hour value.
        createNewELDEvent(value, 20);
    }

    /**
     * The type passes through createELDEvent as the code, and setELDEventDataToEvent then sets
     * type to this type and code to setHour.
     */
    public void createNewELDEvent(int setHour, int type) {
        ELDEvent eldEvent =
                getInstance().createELDEvent(System.currentTimeMillis(), type, AssestUtils.getInstance().getCurrentMainDriver());
        Event event = new Event();
        DriverLocation location = LocationUtils.getInstance().getLastAccurateLocation();
        String city = null, state = null;
        if (location != null) {
            city = location.city;
            state = location.state;
        }
        setELDEventDataToEvent(eldEvent, event, type, setHour, city, state);
        SqliteController.getInstance().upsertEvent(event, AssestUtils.getInstance().getCurrentMainDriver());
        // The co-driver flag is true only when the main driver's user status equals "co".
        getInstance().sendDataToServer(AssestUtils.getInstance().getCurrentMainDriver(), city, state, event.getLatitude(), event.getLongitude(), event.getEngineHours(), event.getOdometer(),
                event.getType(), setHour, event.getOrigin(), event.getStatus(), null, null, null, null, null,
                TextUtils.equals(AssestUtils.getInstance().getCurrentMainDriver().getUser_Status(), "co"), null,
                false, DateUtil.convertEventStartDateToLogDateFormat(event.getStart_time()), event.getStart_time(), event.getSeqNo(), null, event.getVehicle());
    }

    /**
     * Fills an Event for createNewELDEvent with an explicit type and code. Coordinates come from
     * the location chosen for updates, not from the ELDEvent. The city and state given are stored
     * as the address.
     */
    public void setELDEventDataToEvent(ELDEvent eldEvent, Event event2, int type, int setHour, String city, String state) {
        // While the position-malfunction flag is set, latitude and longitude stay "E"; otherwise
        // they hold the update location, or null when there is none.
        boolean notSet = Boolean.valueOf(SharedPref.getInstance().getValueFromSharedPreference("position_malfunctionLogged", false));
        String lat = "E";
        String lon = "E";

        if (!notSet) {
            if (LocationUtils.getInstance().getLocationToUpdate() != null) {
                lat = Double.toString(LocationUtils.getInstance().getLocationToUpdate().getLatitude());
                lon = Double.toString(LocationUtils.getInstance().getLocationToUpdate().getLongitude());
            } else {
                lat = null;
                lon = null;
            }
        }

        event2.setStart_time(eldEvent.time);
        event2.setType(type);
        event2.setCode(setHour);
        event2.setStatus(eldEvent.status);
        event2.setOrigin(eldEvent.origin);
        event2.setOdometer(eldEvent.total_kilometers);
        event2.setEngineHours(eldEvent.total_engine_hours);
        event2.setDiagnosticCode(eldEvent.diagnostic_code);
        event2.setDiagnosticStatus(eldEvent.data_diagnostic_status);
        event2.setMalfunctionCode(eldEvent.malfunction_code);
        event2.setMalfunctionStatus(eldEvent.malfunction_status);
        event2.setCoDriver(eldEvent.isCoDriver);

        event2.setLatitude(lat);
        event2.setLongitude(lon);
        event2.setShiftCycle(eldEvent.cycle);

        Address address = new Address();
        address.setCity(city);
        address.setProvince(state);
        event2.setAddress(address);

        event2.setLocation(eldEvent.event_location(AssestUtils.getInstance().getCurrentMainDriver().isMetric_units()));
        Timber.d("Event from eld_event: " + toString() +"  " + "eld_event: " + eldEvent.toString());

        // Sequence number and id are set last, so the id joins start time and the fresh sequence
        // number.
        event2.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
        event2.setAsset_id(eldEvent.driver_id);
        event2.setVehicle(eldEvent.vehicle_id);
        event2.setId(event2.getStart_time() + event2.getSeqNo());
    }

    /**
     * Builds a display label: a non-zero diagnostic code comes first, then a non-empty malfunction
     * code, then the event type. Diagnostic and malfunction labels end with "created" or
     * "cleared", depending on their status.
     */
    public String getEventStatusName(Event event) {
        String appEventName = "";
        String addon = "";
        if (event.getDiagnosticCode() != 0) {

            switch (event.getDiagnosticCode()) {
                case 1:
                    appEventName = Utilities.getContext().getString(R.string.power_diagnostic);
                    break;
                case 2:
                    appEventName = Utilities.getContext().getString(R.string.engine_sync_diagnostic);
                    break;
                case 3:
                    appEventName = Utilities.getContext().getString(R.string.missing_data);
                    break;
                case 4:
                    appEventName = Utilities.getContext().getString(R.string.data_transfer_diagnostic);
                    break;
                case 5:
                    appEventName = Utilities.getContext().getString(R.string.unidentified_driver);
                    break;
                default:
                    appEventName = Utilities.getContext().getString(R.string.data_diagnostic);
                    break;
            }
            addon = event.getDiagnosticStatus() ? Utilities.getContext().getString(R.string.created)
                    :  Utilities.getContext().getString(R.string.cleared);

        } else if (event.getMalfunctionCode() != null && !event.getMalfunctionCode().isEmpty()) {

            switch (event.getMalfunctionCode()) {
                case "P":
                    appEventName = Utilities.getContext().getString(R.string.power_compliance);
                    break;
                case "E":
                    appEventName = Utilities.getContext().getString(R.string.engine_sync_mal);
                    break;
                case "R":
                    appEventName = Utilities.getContext().getString(R.string.data_recording_mal);
                    break;
                case "S":
                    appEventName = Utilities.getContext().getString(R.string.data_transfer_mal);
                    break;
                case "T":
                    appEventName = Utilities.getContext().getString(R.string.time_mal);
                    break;
                case "L":
                    appEventName = Utilities.getContext().getString(R.string.position_mal);
                    break;
                default:
                    appEventName = Utilities.getContext().getString(R.string.mal_event);
                    break;
            }
            addon = event.getMalfunctionStatus() ? Utilities.getContext().getString(R.string.created)
                    :  Utilities.getContext().getString(R.string.cleared);

        } else {
            switch (event.getType()) {
                case 4:
                    appEventName = Utilities.getContext().getString(R.string.certification_of_log);
                    break;
                case 5:
                    if (event.getCode() == 1)
                        appEventName = Utilities.getContext().getString(R.string.login);
                    else
                        appEventName = Utilities.getContext().getString(R.string.logout);
                    break;
                case 6:
                    if (event.getCode() == 1 || event.getCode() == 2)
                        appEventName = Utilities.getContext().getString(R.string.engine_power_up);
                    else
                        appEventName = Utilities.getContext().getString(R.string.engine_shut_down);
                    break;
                default:
                    // Unnamed types fall back to type digits followed by code digits: type 7, code
                    // 2 gives "72".
                    appEventName = appEventName +event.getType()+event.getCode();
                    break;
            }
        }
        return appEventName + addon;
    }

    /**
     * Maps type-3 codes for setELDEventDataToEvent; any other code gives null.
     */
    public static String get_special_type(int code) {
        switch (code) {
            case 1:
                return "personal_conveyance";
            case 2:
                return "yard_move";
            default:
                return null;
        }
    }

    /**
     * Maps type-1 codes 1 to 5 to duty names; any other code gives null.
     */
    public static String get_type(int code) {
        switch (code) {
            case 1:
                return "off_duty";
            case 2:
                return "sleeper";
            case 3:
                return "driving";
            case 4:
                return "on_duty";
            case 5:
                return "waiting";
            default:
                return null;
        }
    }
}
