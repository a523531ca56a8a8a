/*
 * Runs as a foreground service that collects fused-provider location fixes, reverse geocodes them
 * and periodically records an event with the latest fix before starting TCPBackgroundService.
 * onStartCommand takes a wake lock, builds the location request, and runs this class's run() on a
 * worker thread that prepares a looper and calls scheduleLocationTimer. The timer task sets the
 * next FleetReceiver alarm, waits 30 seconds in sendData for fixes, records the event and stops
 * the service, so each start covers one cycle and the alarm starts the next. Fixes from any source
 * go through updateLocation, which updates the static currentLocation and fixStatus, LocationUtils
 * and TaskUtil, then geocodes on a separate thread. Schedule checks read the configured days
 * string and "HH:mm" start and end times from SharedPref.
 */
package com.zenterio.harpie.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.fragment.DutyStatusChangeFragment;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.StreetAddress;
import com.zenterio.harpie.receivers.FleetReceiver;
import com.zenterio.harpie.receivers.GpsLocationReceiver;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Acts as a LocationListener through onLocationChanged, as a Runnable whose run() is the worker
 * thread body, and as a TaskStatusChangeListener through onTaskStatusChange.
 */
public class LocationService extends Service implements LocationListener, Runnable, TaskStatusChangeListener {
    /**
     * Created and registered in onTaskRemoved; onDestroy unregisters it and clears the field.
     */
    GpsLocationReceiver gpsLocationReceiver;
    /**
     * Handed to bound clients by onBind; LocalBinder.getService returns this same service object.
     */
    private final IBinder binder = new LocalBinder();
    public static final String TAG = LocationService.class.getSimpleName();

    /**
     * Reassigned in onCreate and on every DisplayLoggingInfo call, each time to an action with no
     * extras.
     */
    private Intent intent;
    /**
     * The same string that DisplayLoggingInfo broadcasts every 15 seconds.
     */
    public static final String BROADCAST_ACTION = "com.fleetfreedom.harpie";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public static final int NOTIFICATION_ID = 1002;


    /**
     * 30000 ms, so the fused provider is asked for a fix about every 30 seconds.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 30000;


    /**
     * 30000 / 6 = 5000 ms: fixes that other apps request can arrive here as often as every 5
     * seconds.
     */
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 6;
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set in onCreate and replaced in onStartCommand; stopLocationUpdates and onStartCommand
     * unregister whichever object is current, so the old one must be removed before the field is
     * overwritten.
     */
    private LocationCallback mLocationCallback;


    private com.google.android.gms.location.LocationRequest mLocationRequest;
    /**
     * Tracks the status of the location updates request.
     */
    private boolean mUpdatesRequested;

    /**
     * Holds only the latest geocoding thread started by updateLocation; stopLocationUpdates
     * interrupts it if it is still alive.
     */
    private Thread locationThread;

    /**
     * volatile because run() writes it on the worker thread while stopLocationUpdates reads and
     * quits it from other threads.
     */
    private volatile Looper workerLooper;

    /**
     * Set true in onStartCommand and false in onDestroy.
     */
    private boolean serviceRunning;

    private boolean LocationCheckInPolygon;

    /**
     * Stay 0 until updateLocation receives the first fix.
     */
    public double latitude = 0, longitude = 0;
    /**
     * Static and shared by every path: written by getLastLocation, updateLocation and
     * sendLocationOnTaskChange, and read by the geocoding thread and by upsertTCPEvent. It can be
     * null before the first fix.
     */
    public static Location currentLocation;

    /**
     * 4 means the regular interval and 5 the idle interval. The field keeps its previous value
     * when scheduleLocationTimer matches no branch, for example in schedule mode outside the
     * window; on a new instance it starts at 0, which falls to the default case.
     */
    private int mode;


    /**
     * Built with new when the class loads; getInstance returns this object, not the instance the
     * system creates and drives through onCreate and onStartCommand.
     */
    private static LocationService singleton = new LocationService();

    /**
     * Returns the shared instance of this service class.
     */
    public static synchronized LocationService getInstance() {
        return singleton;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        // The service goes to the foreground before the configuration check, so the notification
        // is posted even when the early return skips setup. In that case
        // fusedLocationProviderClient, intent, startS and endS stay null.
        foreground();
        if (!SharedPref.getInstance().getValueFromSharedPreference("isConfigured", false)) {
            return;
        }

        // Each time is split into [hour, minute]: for example "08:30" becomes ["08", "30"].
        // Callers parse these parts with Integer.parseInt.
        startS = SharedPref.getInstance().getConfigurationSettings().getStart().split(":");
        endS = SharedPref.getInstance().getConfigurationSettings().getEnd().split(":");

        fusedLocationProviderClient = new FusedLocationProviderClient(this);
        intent = new Intent(BROADCAST_ACTION);
        // Each location in a batch is passed to updateLocation in the order the result lists them.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.e("location12", " " + locationResult.toString());
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    Log.e("location13", " " + location.toString());
                    updateLocation(location);

                }
            }
        };
    }


    public void foreground() {
        // When createNotification returns null, startForeground is skipped and the service is not
        // in the foreground.
        Notification notification = Utilities.getInstance().createNotification();
        if (notification != null)
            startForeground(NOTIFICATION_ID,
                    notification
            );
    }

    public void background() {
        // true also removes the notification posted by foreground().
        stopForeground(true);
    }


    /**
     * Static: 1 after any fix reaches updateLocation, 0 when startLocationUpdates finds a location
     * permission missing. It is stored with every recorded event.
     */
    public static int fixStatus = 0;
    /**
     * Static and shared between starts: created once, not reference counted, and acquired with a
     * 10-minute timeout, so it also frees itself if onDestroy never runs.
     */
    public static PowerManager.WakeLock wakeLock;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the service registers GpsLocationReceiver for
        // "com.zenterio.harpie.GPS" and then broadcasts that action, so the receiver just
        // registered gets it. The registration lasts until onDestroy.
        super.onTaskRemoved(rootIntent);
        gpsLocationReceiver = new GpsLocationReceiver();
        IntentFilter filter = new IntentFilter("com.zenterio.harpie.GPS");
        registerReceiver(gpsLocationReceiver, filter);
        Intent intent = new Intent("com.zenterio.harpie.GPS");
        sendBroadcast(intent);

    }

    @Override
    public void onDestroy() {
        Log.e("datahandler", "ondestroy");
        // Location updates and handler posts are stopped first, then the foreground state and the
        // timer. The unregister step is wrapped because unregistering a receiver that is not
        // registered throws.
        stopLocationUpdates();
        stopForeground(true);
        serviceRunning = false;
        stopLocationThread();
        try {
            if (gpsLocationReceiver != null) {
                unregisterReceiver(gpsLocationReceiver);
                gpsLocationReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The timeout in startLocationUpdateService may already have released the lock, so isHeld
        // is checked before release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    public static boolean dialogAlreadyExist = false;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "On Start");
        // In Drive mode without an OBD connection, the pending FleetReceiver alarm is cancelled.
        // Its PendingIntent uses the same action and request code 0 as setAM, so it matches the
        // alarm that setAM set.
        serviceRunning = true;

        if (!SharedPref.getInstance().getValueFromSharedPreference("obdConnected", false) && SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("Drive")) {
            Intent in = new Intent(getApplicationContext(), FleetReceiver.class);
            in.setAction(getPackageName() + "START_FLEET_SERVICE");
            PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (manager != null) {
                manager.cancel(pi);
            }
        }


        if (fusedLocationProviderClient != null && mLocationCallback != null) {
            // Removing the old registration before the callback is replaced keeps the old object
            // from staying registered next to the new one, which would deliver each fix twice.
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.e("location1", " " + locationResult.toString());
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    Log.e("location1", " " + location.toString());
                    updateLocation(location);

                }
            }
        };

        startLocationUpdateService();
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // then null, which this method does not read.
        return START_STICKY;
    }

    private void startLocationUpdateService() {

        // A lock that already exists is acquired again only when it is not held. Because it is not
        // reference counted, one release frees it however often it was acquired.
        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.setReferenceCounted(false);
                // 10 * 60 * 1000 = 600000 ms.
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        } else {
            PowerManager pw = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pw != null) {
                wakeLock = pw.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock:tag");
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            }
        }


        createLocationRequest();

        // Each start makes a new five-thread pool and submits one task. The Thread object is used
        // only as a Runnable, so LocationService.run executes on a pool thread. shutdown lets that
        // task finish, and the thread stays alive while Looper.loop blocks inside it.
        ExecutorService pool = Executors.newFixedThreadPool(5);
        SerialExecutor serialExecutor = new SerialExecutor(pool);

        serialExecutor.execute(new Thread(LocationService.this));
        pool.shutdown();
    }

    /**
     * Sets the location request parameters.
     */
    protected void createLocationRequest() {
        mLocationRequest = new com.google.android.gms.location.LocationRequest();
        // Uses the 30 s interval, 5 s fastest interval and high-accuracy priority defined above.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mUpdatesRequested = true;
        // The cached last fix gives currentLocation a value straight away. Continuous updates
        // start one second later, and the 15-second broadcast chain also begins after one second.
        getLastLocation();
        // Removing earlier posts first keeps a second start from running two broadcast chains at
        // once.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocationUpdates();
            }
        }, 1000);

        handler.postDelayed(sendUpdatesToUI, 1000);

    }


    @SuppressWarnings("MissingPermission")
    private void getLastLocation() {
        // This is null when onCreate returned early because the app was not configured.
        if (fusedLocationProviderClient == null) {
            return;
        }
        try {
            // Asynchronous: the listener runs later, and only a successful task with a non-null
            // result updates currentLocation and goes through updateLocation.
            fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        currentLocation = task.getResult();
                        Log.e("location21", " " + currentLocation);
                        updateLocation(task.getResult());
                        Log.w(TAG, "current_location");
                    } else {
                        Log.w(TAG, "Failed to get location.");
                    }
                }
            });
        } catch (SecurityException unlikely) {
            // Thrown when location permission was withdrawn while the service runs.
            Log.e(TAG, "Lost location permission." + unlikely);
        }
    }


    /**
     * Created during construction, so it is bound to the constructing thread's looper, the main
     * thread for an instance the system creates.
     */
    private final Handler handler = new Handler();
    /**
     * Bound to the main looper, so the Looper.myLooper() passed to requestLocationUpdates in
     * startLocationUpdates is the main looper and callbacks arrive there.
     */
    Handler updateHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one Timer is kept; scheduleLocationTimer cancels the previous one before creating
     * another.
     */
    private Timer scheduleTimer = null;

    // Defines the code block to be executed
    private final Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            try {
                // If DisplayLoggingInfo throws, the repost below is skipped and the chain ends
                // until createLocationRequest posts it again.
                DisplayLoggingInfo();
                // Repeat this the same runnable code block again after 15 seconds
                // 'this' is referencing the Runnable object
                handler.postDelayed(this, 15000);
            } catch (Exception ex) {
                Log.i(TAG, ex.getMessage());
            }
        }
    };


    private void DisplayLoggingInfo() {

        // Same action string as BROADCAST_ACTION; the broadcast carries no location data.
        intent = new Intent("com.fleetfreedom.harpie");
        sendBroadcast(intent);
    }

    private void startLocationUpdates() {

        // Posting to the main looper lets sendData and sendLocationOnTaskChange call this from
        // timer or background threads, because the request is always registered on the main
        // thread.
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context;
                    if (getApplicationContext() == null) {
                        context = Utilities.getInstance().getContext();
                    } else {
                        context = getApplicationContext();
                    }

                    // Updates are requested when fine and coarse location are both granted. With
                    // fine or coarse missing, fixStatus drops to 0.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    } else {
                        Log.e("location", "fix status 0");
                        fixStatus = 0;
                    }
                } catch (Exception ex) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = Utilities.getInstance().getGson();
                            String logData = gson.toJson(new LogData(ex.getLocalizedMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                            RequestBody name = RequestBody.create(MediaType.parse("text/plain"), logData);
                            LogsDataHandler.getInstance().postLogs(logData);
                        }

                    });
                }

            }
        });

    }


    @Override
    public void run() {
        // The worker publishes its own looper and quits the previous worker's looper, so only the
        // newest worker keeps looping. It then arms the timer and blocks in Looper.loop until
        // stopLocationUpdates or a later run() quits it.
        Looper.prepare();
        Looper previous = workerLooper;
        workerLooper = Looper.myLooper();
        if (previous != null) {
            previous.quit();
        }
        scheduleLocationTimer();
        Looper.loop();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e("location3", " " + location.toString());
        updateLocation(location);
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        // Each cleanup step has its own try, so a failure in one step does not skip the rest.
        try {
            if (fusedLocationProviderClient != null) {
                fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            }
        } catch (Exception e) {
        }
        try {
            handler.removeCallbacks(sendUpdatesToUI);
            // A null token removes every pending post on both handlers, including the delayed
            // startLocationUpdates post from createLocationRequest.
            handler.removeCallbacksAndMessages(null);
            handler.removeMessages(0);
            updateHandler.removeMessages(0);
            updateHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            handler.removeMessages(0);
        }
        try {
            if (scheduleTimer != null) {
                scheduleTimer.cancel();
                scheduleTimer = null;
            }
        } catch (Exception e) {
            scheduleTimer = null;
        }
        try {
            // Quitting the worker looper makes Looper.loop in run() return, which ends that pool
            // thread's task.
            if (workerLooper != null) {
                workerLooper.quit();
                workerLooper = null;
            }
            if (locationThread != null && locationThread.isAlive()) {
                locationThread.interrupt();
                locationThread = null;
            }
        } catch (Exception e) {
            locationThread = null;
        }
    }

    private void stopLocationThread() {
        // Stops only the UI broadcasts and the timer. Location updates, the worker looper and the
        // geocoding thread keep running.
        handler.removeCallbacks(sendUpdatesToUI);
        try {
            if (scheduleTimer != null) {
                scheduleTimer.cancel();
                scheduleTimer = null;
            }
        } catch (Exception e) {
            scheduleTimer = null;
        }
    }


    private void updateLocation(Location location) {
        // Starts with the GPS speed, which the stored OBD speed can replace below before it
        // reaches TaskUtil.
        float speed = location.getSpeed();
        Log.i(TAG, location.getProvider());
        Log.i(TAG, "Latitude :" + location.getLatitude());
        Log.i(TAG, "Longitude :" + location.getLongitude());

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        Log.e("curertn_locqqww", String.valueOf(location));
        // Any fix, cached or fresh, marks fixStatus as 1.
        fixStatus = 1;
        LocationUtils.getInstance().setLocationToUpdate(location);


        currentLocation = location;

        if (VehicleUtils.getInstance().getQvsSelectedVehicle() != null) {

            List<Double> odometer = VehicleUtils.getInstance().getSavedVehicleData();
            Double vehicleOdometer = null;
            if (odometer != null) {
                // Only the first value of the saved vehicle data is used as the odometer.
                vehicleOdometer = odometer.get(0);
            }
            // A reading of 0.0 is skipped, so it never overwrites the last odometer stored for a
            // GPS fix.
            if (vehicleOdometer != null && vehicleOdometer!=0.0) {
                LocationUtils.getInstance().setLastGPSFixOdometer(vehicleOdometer);
            }
        }
        Log.e("locationSpeed", location.getSpeed() + "");

        // With no vehicle ID, vehicle speed is marked unavailable and the GPS speed is kept. With
        // a vehicle ID and a stored "VehicleSpeed" of, say, 12.5, the popup check gets 12.5
        // instead of location.getSpeed().
        if (VehicleUtils.getInstance().getQvsSelectedVehicleID() == null) {
            TaskUtil.getInstance().setVehicleSpeedAvailable(false);
        } else {
            if (SharedPref.getInstance().getSharedPreference().contains("VehicleSpeed")) {
                Float obd_speed = SharedPref.getInstance().getSharedPreference().getFloat("VehicleSpeed", 0);
                speed = obd_speed;
            }
        }

        TaskUtil.getInstance().displayAutomaticTaskStatusPopupIfExist(speed);
        // A new thread per fix keeps the blocking Geocoder off the calling thread. It reads the
        // static currentLocation when it runs, so it may geocode a newer fix than this one, and
        // geocoding calls run one at a time because the method is synchronized.
        locationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e("current loc", currentLocation.toString());

                reverseGeocodeDriverLocation(currentLocation);
            }
        });
        locationThread.start();

    }


    public void displayAlertDialog() {
        // The on-route flag is reset each time, but the arrival dialog appears only while TaskUtil
        // reports it has not yet been shown.
        TaskUtil.getInstance().setAutoTaskOnRouteShowed(false);
        if (!TaskUtil.getInstance().getAutoTaskArrivalShowed()) {
            TaskUtil.getInstance().showAutoArrivalAlertDialog(currentLocation);
        }

    }

    /**
     * A single pending callback: a later request replaces an undelivered one, and it is set to
     * null once delivered.
     */
    LocationReverseGeocodeCallback callback;

    /**
     * Storing the callback and geocoding happen inside one lock on the service, so this call
     * delivers the callback, and a geocoding thread cannot take it in between.
     */
    public synchronized void reverseGeocodeDriverLocation(LocationReverseGeocodeCallback callback) {
        this.callback = callback;
        reverseGeocodeDriverLocation(currentLocation);

    }

    /**
     * A recent stored address is reused when possible; otherwise Geocoder is called. The result
     * becomes LocationUtils' last accurate location, and the pending callback gets it.
     */
    public synchronized void reverseGeocodeDriverLocation(Location currentLocation) {

        if (currentLocation != null) {
            DriverLocation driverLocation = new DriverLocation();
            driverLocation.setLatitude(currentLocation.getLatitude());
            driverLocation.setLongitude(currentLocation.getLongitude());
            driverLocation.setAccuracy(currentLocation.getAccuracy());
            // Location time is in milliseconds, so dividing by 1000 gives the epoch seconds that
            // convertSecondsToTime expects.
            driverLocation.setTime(TimeUtil.convertSecondsToTime(currentLocation.getTime() / 1000));
            StreetAddress address = new StreetAddress();
            long last_seconds = 0;
            if (LocationUtils.getInstance().getLastAccurateLocation() != null) {
                // Age of the stored address in seconds, taken as an absolute value so a stored
                // time ahead of the clock still counts as a distance.
                last_seconds = Math.abs((System.currentTimeMillis() / 1000) - TimeUtil.getTimeInLong(LocationUtils.getInstance().getLastAccurateLocation().getTime()));
            }
            // A stored address 100 seconds old that isAppropriateLocation accepts is reused
            // without a Geocoder call. At 600 seconds or more, a new lookup is made.
            if (LocationUtils.getInstance().getLastAccurateLocation() != null && LocationUtils.getInstance().getLastAccurateLocation().isAppropriateLocation(currentLocation) && last_seconds < 600) {
                driverLocation.reverse_geocode(LocationUtils.getInstance().getLastAccurateLocation());
            } else {

                try {
                    Log.e("latlng", "lat : " + driverLocation.getLatitude());
                    Log.e("latlng", "lng : " + driverLocation.getLongitude());

                    Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                    // At most one result is requested. An empty list makes get(0) throw, which
                    // ends in the failure branch below.
                    List<Address> addresses = gcd.getFromLocation(driverLocation.getLatitude(), driverLocation.getLongitude(), 1);

                    address.setHouseNumber(addresses.get(0).getSubThoroughfare());
                    address.setStreetName(addresses.get(0).getThoroughfare());
                    address.setCity(addresses.get(0).getLocality());
                    address.setRegion(addresses.get(0).getSubAdminArea());
                    address.setProvinceCode(addresses.get(0).getAdminArea());
                    address.setPostalCode(addresses.get(0).getPostalCode());

                    // Fall back to the sub-locality when no locality is known
                    if (TextUtils.isEmpty(addresses.get(0).getLocality())) {
                        if (!TextUtils.isEmpty(addresses.get(0).getSubLocality()))
                            driverLocation.setCity(addresses.get(0).getSubLocality());
                    } else
                        driverLocation.setCity(addresses.get(0).getLocality());


                    // The admin area name is turned into an abbreviation by
                    // LocationUtils.getStateAbbreviation.
                    driverLocation.setState(LocationUtils.getStateAbbreviation(addresses.get(0).getAdminArea()));
                    driverLocation.setCountry(addresses.get(0).getCountryName());
                    Assest asset = AssestUtils.getInstance().getMainDriver();
                    if (asset != null && LocationUtils.getInstance().getLastAccurateLocation() != null && !TextUtils.equals(driverLocation.getCountry(), LocationUtils.getInstance().getLastAccurateLocation().getCountry())) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Context context = Utilities.getInstance().getContext();
                                AlertDialog dialog = new AlertDialog.Builder(context).create();
                                LayoutInflater inflater = (LayoutInflater) Utilities.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View dialogLayout = inflater.inflate(R.layout.switch_cycle_dialog, null);
                                final Spinner cycleSpinner = dialogLayout.findViewById(R.id.cycleDialogSpinner);
                                setupCycleSpinner(asset, cycleSpinner);
                                Button cancelButton = dialogLayout.findViewById(R.id.cancel_button_switch);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                Button okButton = dialogLayout.findViewById(R.id.confirm_button_switch);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The spinner listener writes the temporary position and
                                        // OK confirms it. With a confirmed position of 2 and a
                                        // temporary one of 3, the cycle is taken from the spinner
                                        // text; otherwise the dialog only closes.
                                        int temp = SharedPref.getInstance().getValueFromSharedPreference("cycleSpinnerTempPosition", -1);
                                        int position = SharedPref.getInstance().getValueFromSharedPreference("cycleSpinnerPosition", -1);
                                        if (temp != -1 && temp != position) {
                                            asset.setCycle(Cycle.type(Utilities.getContext(), cycleSpinner.getSelectedItem().toString(), 0));
                                            // When co-drivers exist, "_p" is appended to any cycle
                                            // that is not Canadian; setupCycleSpinner strips this
                                            // suffix again when it reads the cycle.
                                            if (SqliteController.getInstance().getCoDrivers().size() > 0 && !Cycle.is_canada_cycle(asset.getCycle())) {
                                                asset.setCycle(asset.getCycle() + "_p");
                                            }
                                            SqliteController.getInstance().updateAsset(asset);
                                            com.zenterio.harpie.newModel.Log log = LogsController.getInstance().getLogForToday();
                                            if (log != null) {
                                                log.update_settings(asset);
                                                SqliteController.getInstance().upsertLog(log, asset);
                                            }
                                            // The change time is stored in epoch seconds, and the
                                            // confirmed position then becomes the temporary one.
                                            SharedPref.getInstance().saveValueToSharedPreferenceLong("lastTimeCycleChange", System.currentTimeMillis() / 1000);
                                            SharedPref.getInstance().saveValueToSharedPreference("cycleSpinnerPosition", temp);
                                            Toast.makeText(Utilities.getContext(), "New Cycle Selected", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.setView(dialogLayout);

                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                                wlp.copyFrom(window.getAttributes());
                                // The width is 280 dp converted to pixels for the current display;
                                // the height follows the content.
                                wlp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
                                wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                window.setAttributes(wlp);
                                // On API 26 and higher both the M and O checks pass, so the later
                                // setType wins. API 23 to 25 keep TYPE_TOAST, and older versions
                                // use TYPE_SYSTEM_ALERT.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                    window.setType(WindowManager.LayoutParams.TYPE_TOAST);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    window.setType(2038); // TYPE_APPLICATION_OVERLAY
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                                dialog.show();
                            }
                        });

                    }

                } catch (Exception ex) {
                    // The error is posted to the server from a background thread; the street
                    // address then holds only the fields set before the failure.
                    ex.printStackTrace();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = Utilities.getInstance().getGson();
                            String logData = gson.toJson(new LogData(TAG + " reverse geocode  exception " + ex.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                            LogsDataHandler.getInstance().postLogs(logData);
                        }

                    });
                    // On failure the location is stored with a blank city and province, and the
                    // pending callback is called with it.
                    driverLocation.setCity("");
                    driverLocation.setProvince("");
                    LocationUtils.getInstance().setLastAccurateLocation(driverLocation);
                    if (callback != null) {
                        callback.locationUpdated(driverLocation, address);
                    }
                    callback = null;
                    return;
                }
            }
            // The previous address is read before it is overwritten. When the new location has no
            // default text and lies near the previous one, the previous geocode is copied into it.
            DriverLocation previousLocation = LocationUtils.getInstance().getLastAccurateLocation();
            LocationUtils.getInstance().setLastAccurateLocation(driverLocation);
            if (TextUtils.isEmpty(driverLocation.default_location(true)) && previousLocation != null && previousLocation.is_nearby(currentLocation)) {

                driverLocation.reverse_geocode(previousLocation);
            }

            if (callback != null) {
                callback.locationUpdated(driverLocation, address);
                callback = null;
            }

        } else {
            // With no location, the pending callback receives nulls for both arguments.
            callback.locationUpdated(null, null);
            callback = null;

        }
    }

    public void reverseGeocodeDriverLocation(DutyStatusChangeFragment fragment) {
    }

    /**
     * Loads the cycle names from resources, preselects the asset's current cycle, and records each
     * later choice as "cycleSpinnerTempPosition" for the OK button.
     */
    private void setupCycleSpinner(Assest asset, Spinner spinner) {
        List<String> values = Arrays.asList(getResources().getStringArray(R.array.cycle_array_name_list));
        ArrayAdapter adapter = new ArrayAdapter(Utilities.getInstance().getContext(), R.layout.cycle_alert_spinner_item, values);
        spinner.setAdapter(adapter);

        // A cycle id ending in "_p" loses its last two characters before the CYCLE_TYPES lookup,
        // so the personal variant selects its base cycle.
        Cycle cycle = Cycle.CYCLE_TYPES.get(asset.getCycle().endsWith("_p") ? asset.getCycle().substring(0, asset.getCycle().length() - 2) : asset.getCycle());
        String currentCycle = cycle.name(Utilities.getInstance().getContext());

        int i = 0;
        // The index of the first name equal to the current cycle's display name is selected; when
        // none matches, the spinner keeps its default selection.
        for (String value : values) {
            if (TextUtils.equals(value, currentCycle)) {
                spinner.setSelection(i);
                break;
            }
            i++;
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPref.getInstance().saveValueToSharedPreference("cycleSpinnerTempPosition", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Epoch milliseconds for the next alarm: now plus the configured interval, or the idle time,
     * in seconds times 1000.
     */
    private long nextStart = 0;

    /**
     * Blocks the calling thread for 30 seconds so fixes can arrive before the event is recorded.
     * Callers must not be on the main thread. It holds no lock of the service while it waits, so
     * the synchronized geocoding requests are not kept waiting.
     */
    private void sendData() {
        // The request is registered again before the wait, so fixes arriving during the 30 seconds
        // update currentLocation and fixStatus.
        startLocationUpdates();

        Log.d(TAG, "sendData called, restart location updates");

        try {
            Thread.sleep(30000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        // Outside the schedule, the service stops only when the HOS flag is 0, but the next
        // scheduled start is always set and no event is recorded.
        if (!isWithinSchedule()) {
            if (SharedPref.getInstance().getConfigurationSettings().getFlag().getHos() == 0) {
                stopSelf();
                stopForeground(true);
                stopLocationUpdates();
            }
            setNextScheduledStart();
            return;
        }

        // The event is stored with whatever fix and status exist after the wait. On API 26 and
        // higher a service started from the background must be started with
        // startForegroundService.
        SqliteController.getInstance().upsertTCPEvent(currentLocation, fixStatus, 1);
        Intent intent = new Intent(Utilities.getContext(), TCPBackgroundService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Utilities.getContext().startForegroundService(intent);
        else
            Utilities.getContext().startService(intent);


    }


    /**
     * Today's day is checked first, then the start and end times placed on today's date. The start
     * parts are cached in startS, while the end is read again on every call.
     */
    private boolean isWithinSchedule() {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        BitSet daysBitSet = toBitSet(SharedPref.getInstance().getConfigurationSettings().getDaysOfWeek());
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so bit 0 is Sunday. With days
        // "0111110", Monday to Friday pass.
        if (!daysBitSet.get(currentDay - 1)) {
            return false;
        }
        if (startS == null) {
            startS = SharedPref.getInstance().getConfigurationSettings().getStart().split(":");
        }
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startS[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(startS[1]));
        // SECOND is also 0 for the end time, because the same calendar is reused.
        calendar.set(Calendar.SECOND, 0);
        long startTime = calendar.getTime().getTime();

        String[] end = SharedPref.getInstance().getConfigurationSettings().getEnd().split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(end[1]));
        long endTime = calendar.getTime().getTime();

        // Start 08:00 and end 17:00: at 12:00 this returns true, and at 17:00 or later it returns
        // false.
        if (startTime < endTime) {
            return !(startTime >= currentTime || endTime <= currentTime);
        } else {
            // Schedule window spans midnight
            return !(startTime >= currentTime && endTime <= currentTime);
        }
    }

    /**
     * Each '1' at position i sets bit i, and any other character leaves it clear. An empty string
     * enables no day, which makes isWithinSchedule return false.
     */
    private BitSet toBitSet(String daysOfWeek) {
        BitSet bitSet = new BitSet(8);
        for (int i = 0; i < daysOfWeek.length(); i++) {
            if (daysOfWeek.charAt(i) == '1') {
                bitSet.set(i);
            }
        }
        return bitSet;
    }

    /**
     * A PendingIntent with the same action and request code 0 and FLAG_UPDATE_CURRENT stands for
     * one alarm, so setting an alarm replaces any earlier alarm for it.
     */
    private void setAM(long time) {
        Log.i(TAG, "SET AM " + new Date(time));
        Intent intent = new Intent(getApplicationContext(), FleetReceiver.class);
        intent.setAction(getPackageName() + "START_FLEET_SERVICE");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // From API 21 the alarm is set as an alarm clock, which fires at the exact time. API 19
        // and 20 use setExact, and older versions use set, all waking the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(time, pendingIntent);
            if (am != null) {
                am.setAlarmClock(ac, pendingIntent);
                Log.d(TAG, "alarm clock set");
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (am != null)
                am.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);

        } else {
            if (am != null)
                am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }

    private String[] startS;
    private String[] endS;

    private void setNextScheduledStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Counts days from today to the first enabled day. On a Saturday with days "0111110":
        // offset 0 is Saturday, index 6, not set; offset 1 wraps to index 0, Sunday, not set;
        // offset 2 is index 1, Monday, so the calendar moves ahead 2 days.
        int nextAvailableDayTo = 0;
        for (int i = 0; i < 7; i++) {
            int nextDay = calendar.get(Calendar.DAY_OF_WEEK) + i - 1;
            Timber.i(nextDay + "next start e" + nextAvailableDayTo);
            if (7 <= nextDay) {
                nextDay -= 7;
            }
            if (toBitSet(SharedPref.getInstance().getConfigurationSettings().getDaysOfWeek()).get(nextDay)) {
                calendar.add(Calendar.DAY_OF_YEAR, nextAvailableDayTo);
                break;
            }
            nextAvailableDayTo++;
        }

        // No scheduled day in the week
        if (7 == nextAvailableDayTo) {
            return;
        }

        // When today is the enabled day and the window does not cross midnight, an hour already at
        // or past the end hour moves the start to the next enabled day.
        if (nextAvailableDayTo == 0) {
            startS = SharedPref.getInstance().getConfigurationSettings().getStart().split(":");
            endS = SharedPref.getInstance().getConfigurationSettings().getEnd().split(":");
            if (Integer.parseInt(startS[0]) < Integer.parseInt(endS[0])) {
                if (calendar.get(Calendar.HOUR_OF_DAY) >= Integer.parseInt(endS[0])) {
                    calendar.add(Calendar.DAY_OF_YEAR, daysToNextEnabledDay(calendar));
                }
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startS[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(startS[1]));
        // Second 3 puts the alarm a few seconds after the window opens.
        calendar.set(Calendar.SECOND, 3);
        long startTime = calendar.getTimeInMillis();
        // A start time already passed today, such as 08:00 computed at 10:00, is pushed to the
        // next enabled day.
        if (startTime < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, daysToNextEnabledDay(calendar));
            startTime = calendar.getTimeInMillis();
        }
        // The alarm goes to FleetReceiver, which can start the service again.
        setAM(startTime);
    }

    /**
     * Returns the offset from 1 to 7 of the next enabled weekday after the calendar's day. Friday
     * with Monday to Friday enabled: offsets 1 and 2 hit Saturday and Sunday, so 3, Monday, is
     * returned. With only Friday enabled the loop stops at 7, the same weekday next week.
     */
    private int daysToNextEnabledDay(Calendar calendar) {
        BitSet days = toBitSet(SharedPref.getInstance().getConfigurationSettings().getDaysOfWeek());
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int offset = 1;
        while (offset < 7 && !days.get((today + offset) % 7)) {
            offset++;
        }
        return offset;
    }


    /**
     * Blocks for 30 seconds and must run off the main thread. The event is always recorded, using
     * fallbacks when no fix is known, and the schedule is checked only afterwards.
     */
    public void sendLocationOnTaskChange() {

        startLocationUpdates();
        DriverLocation loc = null;

        Log.e(TAG, "location Sent " + currentLocation);
        try {
            Thread.sleep(30000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // When no fix is known, LocationUtils' stored fix is used. Failing that, a Location with
        // an empty provider is built, and it carries values only when a last accurate address
        // exists.
        if (currentLocation == null && LocationUtils.getInstance() != null) {
            loc = LocationUtils.getInstance().getLastAccurateLocation();
            currentLocation = LocationUtils.getLocationToUpdate();
            if (currentLocation == null) {
                currentLocation = new Location("");
                if (loc != null) {
                    // An accuracy of 0 is not copied, so the built location reports no accuracy.
                    if (loc.getAccuracy() != 0)
                        currentLocation.setAccuracy(loc.getAccuracy());
                    currentLocation.setSpeed(loc.getSpeed());
                    currentLocation.setLatitude(loc.getLatitude());
                    currentLocation.setLongitude(loc.getLongitude());
                    currentLocation.setBearing(loc.getRg_brg().floatValue());
                    // The stored time string is parsed to epoch seconds and converted to
                    // milliseconds.
                    currentLocation.setTime(TimeUtil.getTimeInLong(loc.getTime()) * 1000L);
                }
            }
        }
        SqliteController.getInstance().upsertTCPEvent(currentLocation, fixStatus, 1);
        Intent intent = new Intent(Utilities.getContext(), TCPBackgroundService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Utilities.getContext().startForegroundService(intent);
        else
            Utilities.getContext().startService(intent);


        // Unlike sendData, this stops the service outside the schedule whatever the HOS flag is,
        // and it sets no next alarm.
        if (!isWithinSchedule()) {
            stopSelf();
            stopLocationUpdates();
        }
    }

    @Override
    public void onTaskStatusChange(com.zenterio.harpie.newModel.Task task) {
        if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name()) || task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.arrived.name())) {
            if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name()))
                SqliteController.getInstance().updateTaskCompleted(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));
            else
                SqliteController.getInstance().updateTaskArrived(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));

        } else
            if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.queued.name()) || task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.onRoute.name())) {
            SqliteController.getInstance().updateTaskArrived(task.getId(), "");
        }
    }

    /**
     * Called at most once per request with the geocoded location and street address, or with two
     * nulls when no location exists.
     */
    public interface LocationReverseGeocodeCallback {
        void locationUpdated(DriverLocation driverLocation, StreetAddress location);
    }

    /**
     * Bound clients call getService to reach this running instance directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /**
     * synchronized, as the workers of two starts at once (a sign-in starts the service twice) run
     * it together: neither cancels the timer that the other is about to schedule on.
     */
    public synchronized void scheduleLocationTimer() {
        // Schedule or Drive mode gives 4 only inside the schedule window. Delivery mode gives 4
        // when delivery mode is on, otherwise 5, and clock mode gives 4 when clocked in, otherwise
        // 5. Any other case leaves mode unchanged.
        if (SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("schedule") || SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("Drive")) {
            if (isWithinSchedule()) {
                mode = 4;
            }
        } else if (SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("delivery")) {
            if (SqliteController.getInstance().IsDelieveryModeON()) {
                mode = 4;
            } else {
                mode = 5;
            }
        } else if (SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("clock")) {
            if (AssestUtils.getInstance().getClockIn()) {
                mode = 4;
            } else {
                mode = 5;
            }
        }

        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }

        // The task runs on the Timer's own thread, so the 30-second wait in sendData does not
        // block the main thread.
        scheduleTimer = new Timer();
        switch (mode) {
            case 4: { // tracking at the configured interval
                // With an interval of 300 seconds, nextStart is now + 300000 ms. The task runs at
                // once, sets that alarm, records the event, and stops the service until the alarm
                // restarts it.
                nextStart = System.currentTimeMillis() + SharedPref.getInstance().getConfigurationSettings().getInterval() * 1000;
                if (scheduleTimer != null) {
                    scheduleTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setAM(nextStart);
                            sendData();
                            stopSelf();
                        }
                    }, 0);
                }
            }
            break;
            case 5: { // tracking at the configured idle interval
                // The idle interval is used, and the task waits 60 seconds before it runs.
                nextStart = System.currentTimeMillis() + SharedPref.getInstance().getConfigurationSettings().getIdle() * 1000;

                if (scheduleTimer != null) {

                    try {
                        scheduleTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                setAM(nextStart);
                                sendData();
                                stopSelf();
                            }
                        }, 60000L);
                    } catch (Exception e) {
                    }
                }
            }
            break;
            default: {
                Log.e(TAG, "NO Tracking");

                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = Utilities.getInstance().getGson();
                        String logData = gson.toJson(new LogData("Unable to parse configuration trackmode " , LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logData);
                    }

                });
                // An unmatched mode is reported as an error, then handled like mode 4 with the
                // regular interval.
                nextStart = System.currentTimeMillis() + SharedPref.getInstance().getConfigurationSettings().getInterval() * 1000;

                if (scheduleTimer != null) {
                    scheduleTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            setAM(nextStart);
                            sendData();
                            stopSelf();
                        }
                    }, 0);
                }

            }
        }
    }

    /**
     * Runs submitted tasks one at a time, in submission order, on the wrapped executor. Each
     * wrapper calls scheduleNext in a finally block, so the next task starts even after an
     * exception.
     */
    class SerialExecutor implements Executor {
        final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
        final Executor executor;
        Runnable active;

        SerialExecutor(Executor executor) {
            this.executor = executor;
        }

        public synchronized void execute(final Runnable r) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // A null active means nothing is running, so this task starts at once; otherwise it
            // waits in the queue.
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            // Takes the next queued task, or sets active to null when the queue is empty so the
            // next execute starts work again.
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static class DataSender extends AsyncTask<Void, Void, Boolean> {

        Location locationRequest;
        int fixStatus;

        public DataSender(Location locationRequest, int fixStatus) {
            this.locationRequest = locationRequest;
            this.fixStatus = fixStatus;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            return true;
        }
    }


}
