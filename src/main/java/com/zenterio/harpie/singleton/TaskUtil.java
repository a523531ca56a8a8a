/*
 * Changes a task's status and raises the automatic driving prompts that suggest such changes. A
 * status change goes through sendTaskStatus, which queues the event in SQLite, starts
 * TCPBackgroundService, updates the local task row, and then sends the location from a DataSender
 * background task. The local update goes either through a screen's TaskStatusChangeListener or
 * through onTaskStatusChange here. displayAutomaticTaskStatusPopupIfExist picks a prompt from the
 * speed. When stopped it checks on-route tasks against their place areas and offers an arrival
 * dialog; when moving it offers a list of incomplete tasks to put on route. Two flags kept in
 * SharedPref stop each prompt from repeating until an arrival answer or a stop rearms them.
 */
package com.zenterio.harpie.singleton;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.PolyUtil;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.AutoOnRouteStatusAdapter;
import com.zenterio.harpie.fragment.EditTaskFragment;
import com.zenterio.harpie.fragment.TaskDetailFragment;
import com.zenterio.harpie.fragment.TaskListViewFragment;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Latlng;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.Utilities.TaskStatus;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * One shared instance is created eagerly and returned by getInstance. The dialogs, the selected
 * task and the location service belong to an instance, while taskStatusChangeListener is static
 * and shared by every instance.
 */
public class TaskUtil implements TaskStatusChangeListener {
    /**
     * Created at class load, so getInstance needs no lazy check. The one-argument constructor
     * makes a separate object, which reaches this one only through the static listener.
     */
    private static TaskUtil singleton = new TaskUtil();
    /**
     * The last on-route chooser (alert) and the last arrival prompt (arrivedAlert). Each is
     * dismissed before a new one of its kind is created, so at most one of each stays open.
     */
    private AlertDialog alert, arrivedAlert;
    private OnRouteCallListener onRouteCallListener;
    /**
     * Task tapped in the on-route chooser; it is read when Confirm is pressed.
     */
    private Task selectedTask;
    /**
     * Replaced by a new LocationService on every sendTaskStatus call and handed to that call's
     * DataSender.
     */
    private LocationService locationService;
    /**
     * Fallback for the task list screen when sendTaskStatus receives no listener; it is set by the
     * one-argument constructor.
     */
    public static TaskStatusChangeListener taskStatusChangeListener;
    public TaskUtil() {
    }


    /**
     * Apart from building an object, its only effect on shared state is storing the listener in
     * the static field that sendTaskStatus falls back on.
     */
    public TaskUtil(TaskStatusChangeListener taskStatusChangeListener) {
        TaskUtil.taskStatusChangeListener = taskStatusChangeListener;
    }

    public static synchronized TaskUtil getInstance() {
        return singleton;
    }

    /**
     * Reads the option saved by saveDisplayOption, defaulting to "00" when nothing has been saved.
     */
    public String getDisplayOption() {
        return SharedPref.getInstance().getSharedPreference().getString(FleetConstants.Display_Option, "00");
    }

    /**
     * Returns false for completed and cancelled and true for every other TaskStatus constant.
     * valueOf is case-sensitive: a string naming no constant throws IllegalArgumentException and
     * null throws NullPointerException, so callers must pass an exact constant name.
     */
    public boolean isValidTask(String status) {
        TaskStatus enumValue = TaskStatus.valueOf(status);
        boolean checkValue = true;
        switch (enumValue) {
            case completed:
            case cancelled:
                checkValue = false;
                break;

        }
        return checkValue;
    }

    public void saveDisplayOption(String option) {
        SharedPref.getInstance().getSharedPreference().edit().putString(FleetConstants.Display_Option, option).apply();
    }

    /**
     * Set once an arrival prompt is scheduled, and while true the zero-speed arrival check is
     * skipped. Yes and Waiting clear it; No leaves it set.
     */
    public boolean getAutoTaskArrivalShowed() {
        return SharedPref.getInstance().getValueFromSharedPreference("autoTaskArrivalShowed", false);
    }

    public void setAutoTaskArrivalShowed(boolean arrivalShowed) {
        SharedPref.getInstance().saveValueToSharedPreference("autoTaskArrivalShowed", arrivalShowed);
    }

    /**
     * Set once the on-route chooser is scheduled. It blocks further choosers until a zero speed in
     * displayAutomaticTaskStatusPopupIfExist clears it.
     */
    public boolean getAutoTaskOnRouteShowed() {
        return SharedPref.getInstance().getValueFromSharedPreference("autoTaskOnRouteShowed", false);
    }

    public void setAutoTaskOnRouteShowed(boolean onRouteShowed) {
        SharedPref.getInstance().saveValueToSharedPreference("autoTaskOnRouteShowed", onRouteShowed);
    }

    public boolean isVehicleSpeedAvailable() {
        return SharedPref.getInstance().getValueFromSharedPreference("accurateVehicleSpeed", false);
    }

    public void setVehicleSpeedAvailable(boolean exist) {
        SharedPref.getInstance().saveValueToSharedPreference("accurateVehicleSpeed", exist);

    }


    /**
     * listener and activity may be null. With a null activity the local update always runs through
     * onTaskStatusChange in this class.
     */
    public void sendTaskStatus(Context context, Task task, String status, TaskStatusChangeListener listener, FragmentActivity activity) {
        locationService = new LocationService();

        // A reduced copy carrying only the id, attachments, new status, notes and v is what gets
        // queued and passed to listeners; the caller's task is not modified.
        Task models = new Task();
        models.setId(task.getId());
        models.setAttachments(task.getAttachments());
        models.setStatus(status);
        models.setAttachments(task.getAttachments());
        // Null notes become an empty string, so the queued event never carries null notes.
        models.setNotes(task.getNotes() != null ? task.getNotes() : "");
        models.setV(task.getV());

        // The event is queued before the service is started below.
        SqliteController.getInstance().upsertTCPEvent(models, 0, 9);

        // From Android O a background app may not start a plain service, so startForegroundService
        // is used there; the platform then expects the service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utilities.getContext().startForegroundService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
        } else {
            Utilities.getContext().startService(new Intent(Utilities.getContext(), TCPBackgroundService.class));
        }
        // The fragment visible in nav_container decides who updates local data. The task list uses
        // the passed listener, or the static one if none is passed; task detail and edit screens
        // use the passed listener. Any other, hidden or missing fragment falls back to
        // onTaskStatusChange here, and only one of these runs per call.
        if (activity != null) {
            Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_container);
            Log.e("current_fragment", "current   " + (currentFragment != null ? currentFragment.getTag() : null));
            if (currentFragment != null) {
                if (currentFragment.isVisible()) {
                    if (currentFragment instanceof TaskListViewFragment) {
                        if (listener != null) {
                            listener.onTaskStatusChange(models);
                        } else {
                            taskStatusChangeListener.onTaskStatusChange(models);
                        }

                    } else if (currentFragment instanceof TaskDetailFragment || currentFragment instanceof EditTaskFragment) {
                        listener.onTaskStatusChange(models);
                    } else {
                        onTaskStatusChange(models);
                    }
                } else {
                    onTaskStatusChange(models);
                }
            } else {
                onTaskStatusChange(models);
            }
        } else {
            onTaskStatusChange(models);
        }
        // Runs sendLocationOnTaskChange off the main thread on the LocationService created at the
        // start of this call.
        DataSender dataSender = new DataSender(models, 0, 9, locationService);
        dataSender.execute();
    }


    /**
     * Checks every onRoute task against currentLocation, which must be non-null, and schedules an
     * arrival prompt for each one reached. A point place uses its anchor and radius, and a polygon
     * or rectangle place uses its encoded shape. A task with no stored place uses its own
     * coordinates with a 50 m limit. Since each new prompt dismisses the previous one, only the
     * last matching task's prompt stays visible.
     */
    public void showAutoArrivalAlertDialog(Location currentLocation) {

        // only tasks that are currently on route are checked for arrival
        final ArrayList<Task> taskList = SqliteController.getInstance().getTaskList(TaskStatus.onRoute.name());
        double lat, lang;
        if (taskList != null && taskList.size() > 0) {

            for (Task task : taskList) {
                Place place = SharedPref.getInstance().getPlace(task.getPlace());
                if (place != null) {

                    // Any kind other than polygon or rectangle, compared ignoring case, is handled
                    // as a point with a radius.
                    if (!place.getKind().equalsIgnoreCase("polygon") && !place.getKind().equalsIgnoreCase("rectangle")) {
                        lat = place.getAnchor().getLat();
                        lang = place.getAnchor().getLng();
                        Log.e("radius", " " + place.getRadius());
                        // A zero latitude or longitude counts as unset, and no distance check is
                        // made for this task.
                        if (lat != 0 && lang != 0) {
                            Location loc1 = new Location("gps");
                            loc1.setLatitude(lat);
                            loc1.setLongitude(lang);

                            float[] results = new float[1];
                            Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(),
                                    currentLocation.getLatitude(), currentLocation.getLongitude(), results);
                            // Only distanceTo decides arrival, while the distanceBetween result is
                            // just logged. Example: with radius 120, a driver 100 m away has
                            // arrived; with a null or zero radius the limit is 50 m, so the same
                            // driver has not.
                            float distInMeter = currentLocation.distanceTo(loc1);
                            Log.e("distanceBetweenInMeters", "" + results[0]);
                            Log.e("distanceInMeters", "" + distInMeter);

                            // falls back to 50 meters when the place has no usable radius
                            if (distInMeter <= (place.getRadius() != null && place.getRadius() > 0 ? place.getRadius() : 50.0)) {

                                // getMyMemoryState fills in this process's importance, and
                                // anything other than IMPORTANCE_FOREGROUND takes the background
                                // path.
                                ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                                ActivityManager.getMyMemoryState(appProcessInfo);

                                if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                    // new Handler() binds to the calling thread's Looper, so this
                                    // path needs a caller thread that has one. The prompt is built
                                    // 500 ms later.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            Utilities.getInstance();

                                            createArrivedAlertDialog(Utilities.getContext(), task, true);
                                        }
                                    }, 500);
                                    Log.e("Tutorialspoint.com", "Your application is in background state");
                                } else {
                                    Log.e("Tutorialspoint.com", "Your Application is in forground state");
                                    // Posting to the main looper builds the prompt on the UI
                                    // thread, whichever thread called this method.
                                    Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utilities.getInstance();

                                            createArrivedAlertDialog(Utilities.getContext(), task, false);
                                        }
                                    });
                                }

                                // Set when the prompt is scheduled, before the driver answers, so
                                // the next stop does not check again.
                                TaskUtil.getInstance().setAutoTaskArrivalShowed(true);

                            }
                        }

                    } else if (!TextUtils.isEmpty(place.getShape())) {

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                        String encodedString = place.getShape();

                        List<LatLng> latlngs = LocationUtils.getInstance().decompress(encodedString, 6);
                        PolygonOptions polygonOptions = new PolygonOptions();
                        // two points describe opposite corners of a rectangle
                        if (latlngs.size() == 2) {
                            // The two points' coordinates are crossed to form corners: (a, b) and
                            // (c, d) give (a, b), (a, d), (c, d), (c, b). This walks the rectangle
                            // in order, so the outline does not cross itself.
                            LatLng point1 = new LatLng(latlngs.get(0).latitude, latlngs.get(0).longitude);
                            LatLng point2 = new LatLng(latlngs.get(0).latitude, latlngs.get(1).longitude);
                            LatLng point3 = new LatLng(latlngs.get(1).latitude, latlngs.get(1).longitude);
                            LatLng point4 = new LatLng(latlngs.get(1).latitude, latlngs.get(0).longitude);
                            polygonOptions.add(point1, point2, point3, point4);
                            builder.include(point1);
                            builder.include(point2);
                            builder.include(point3);
                            builder.include(point4);
                        } else {
                            // Any other count is used as the polygon outline as decoded. With no
                            // points at all, builder.build throws IllegalStateException.
                            for (int i = 0; i < latlngs.size(); i++) {
                                double lat1 = latlngs.get(i).latitude;
                                double lng1 = latlngs.get(i).longitude;
                                builder.include(new LatLng(lat1, lng1));
                            }
                            polygonOptions.addAll(latlngs);
                        }
                        LatLngBounds bounds = builder.build();

                        LatLng latLngPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        boolean inBounds = bounds.contains(latLngPoint);
                        // Arrival is decided by the geodesic point-in-polygon test on the polygon
                        // points; the bounds check result is not used.
                        boolean inNewPolygon = PolyUtil.containsLocation(latLngPoint, polygonOptions.getPoints(), true);
                        if (inNewPolygon) {
                            ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                            ActivityManager.getMyMemoryState(appProcessInfo);
                            // This uses the same foreground test as the point branch, but in the
                            // foreground the prompt is built directly on the calling thread
                            // instead of being posted to the main looper.
                            if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Utilities.getInstance();

                                        createArrivedAlertDialog(Utilities.getContext(), task, true);
                                    }
                                }, 500);

                            } else {
                                Utilities.getInstance();

                                createArrivedAlertDialog(Utilities.getContext(), task, false);
                            }
                            TaskUtil.getInstance().setAutoTaskArrivalShowed(true);

                        }

                    }
                } else {
                    // With no stored place, the task's own coordinates are used with a fixed 50 m
                    // limit, and a zero in either coordinate skips the task.
                    Latlng latlng = task.getLatlng();
                    lat = latlng.getLat();
                    lang = latlng.getLng();
                    if (lat == 0 || lang == 0)
                        continue;

                    Location loc1 = new Location("gps");
                    loc1.setLatitude(lat);
                    loc1.setLongitude(lang);

                    float[] results = new float[1];
                    Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(),
                            currentLocation.getLatitude(), currentLocation.getLongitude(), results);
                    float distInMeter = currentLocation.distanceTo(loc1);
                    Log.e("distanceBetweenInMeters", "" + results[0]);
                    Log.e("distanceInMeters", "" + distInMeter);

                    // Example: a task 40 m away triggers the prompt, while one 60 m away does not.
                    if (distInMeter <= 50) {

                        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
                        ActivityManager.getMyMemoryState(appProcessInfo);

                        if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Utilities.getInstance();

                                    createArrivedAlertDialog(Utilities.getContext(), task, true);
                                }
                            }, 500);
                            Log.e("Tutorialspoint.com", "Your application is in background state");
                        } else {
                            Log.e("Tutorialspoint.com", "Your Application is in forground state");
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Utilities.getInstance();

                                    createArrivedAlertDialog(Utilities.getContext(), task, false);
                                }
                            });
                        }

                        TaskUtil.getInstance().setAutoTaskArrivalShowed(true);

                    }
                }
            }
        }
    }

    /**
     * The dialog is built on Utilities.getContext(); the passed context is only handed on to
     * sendStatus. Yes sends arrived and Waiting sends waiting, and both clear the arrival flag so
     * later stops check again. No keeps the flag set.
     */
    private void createArrivedAlertDialog(final Context context, final Task task, boolean foreGround) {
        Utilities.getInstance();

        Context context1_ = Utilities.getContext();
        AlertDialog.Builder dialog = new AlertDialog.Builder(context1_, R.style.MyDialogTheme);
        dialog.setTitle("You Have Arrived").
                setMessage("Do you want to switch the status of " + task.getName() + " to Arrived?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendStatus(context, task, TaskStatus.arrived.name());
                getInstance().setAutoTaskArrivalShowed(false);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getInstance().setAutoTaskArrivalShowed(true);
                dialog.dismiss();
            }
        });
        dialog.setNeutralButton("Waiting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendStatus(context, task, TaskStatus.waiting.name());
                getInstance().setAutoTaskArrivalShowed(false);
                dialog.dismiss();
            }
        });

        // An earlier arrival prompt is closed, so a later match replaces it instead of stacking.
        if (arrivedAlert != null) {
            arrivedAlert.dismiss();
            arrivedAlert.cancel();
        }
        arrivedAlert = dialog.create();
        Window window = arrivedAlert.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        WindowManager.LayoutParams layotParams = new WindowManager.LayoutParams();
        layotParams.copyFrom(layoutParams);
        Utilities.getInstance();

        // The fixed width of 280 dp is converted to pixels, so at density 2.0 it is 560 px.
        // WRAP_CONTENT is -2 and survives the float and int casts unchanged.
        final float screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, Utilities.getContext().getResources().getDisplayMetrics());
        final float screenHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        layotParams.width = (int) screenWidth;
        layotParams.height = (int) screenHeight;
        window.setAttributes(layotParams);

        // Overlay window types let the dialog appear from a non-activity context and over other
        // apps, which the background path relies on. From O on, apps must use
        // TYPE_APPLICATION_OVERLAY, and both types need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            arrivedAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            arrivedAlert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        // A failure to show is printed and swallowed. The caller still sets the arrival flag, so
        // no new prompt follows until that flag is cleared.
        try {
            if (arrivedAlert != null) {
                arrivedAlert.show();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes no listener and no activity, so the local update always goes through
     * onTaskStatusChange.
     */
    private void sendStatus(Context context, Task task, String status) {
        getInstance().sendTaskStatus(context, task, status, null, null);
    }


    /**
     * Schedules the on-route chooser and marks it shown at once, before the driver answers. In the
     * background the chooser is built 500 ms later on the calling thread's Looper; in the
     * foreground an AsyncTask is used so that onPostExecute builds it on the main thread.
     */
    public void showAutoOnRouteAlertDialog() {

        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        if (appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            try {
                // On a thread without a Looper, new Handler() throws. The catch prints the error
                // and no chooser appears, but the flag below is still set.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        createAutoOnRouteAlertDialog(Utilities.getContext());
                    }
                }, 500);


                Log.e("handle message", "in background");


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("handle message", "in foreground");

            ShowAutoOnRouteDialogTask task = new ShowAutoOnRouteDialogTask();
            task.execute();
        }
        TaskUtil.getInstance().setAutoTaskOnRouteShowed(true);
        Log.e("hande message", "" + TaskUtil.getInstance().getAutoTaskOnRouteShowed());
    }

    /**
     * completed stores the current server-formatted time as the completion time, and arrived
     * stores it as the arrival time. queued and onRoute clear the arrival time to an empty string,
     * and other statuses leave the times alone. Matching ignores case, and the status itself is
     * written in every case.
     */
    @Override
    public void onTaskStatusChange(Task task) {

        if (task.getStatus().equalsIgnoreCase(TaskStatus.completed.name()) || task.getStatus().equalsIgnoreCase(TaskStatus.arrived.name())) {
            if (task.getStatus().equalsIgnoreCase(TaskStatus.completed.name()))
                SqliteController.getInstance().updateTaskCompleted(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));
            else
                SqliteController.getInstance().updateTaskArrived(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));

        } else {
            if (task.getStatus().equalsIgnoreCase(TaskStatus.queued.name()) || task.getStatus().equalsIgnoreCase(TaskStatus.onRoute.name())) {
                SqliteController.getInstance().updateTaskArrived(task.getId(), "");
            }
        }
        SqliteController.getInstance().updateTaskStatus(task.getId(), task.getStatus());
    }

    /**
     * A speed of exactly 0, with no arrival prompt pending, rearms the on-route chooser and checks
     * arrival at LocationService.currentLocation. A speed above 5, with no chooser pending, may
     * offer the chooser. Speeds above 0 up to 5 do nothing, so the two checks never run on the
     * same update.
     */
    public void displayAutomaticTaskStatusPopupIfExist(float locationSpeed) {
        if (locationSpeed == 0 && !getInstance().getAutoTaskArrivalShowed()) {
            getInstance().setAutoTaskOnRouteShowed(false);
            getInstance().showAutoArrivalAlertDialog(LocationService.currentLocation);
        } else if (locationSpeed > 5 && !getInstance().getAutoTaskOnRouteShowed()) {
            Log.e("DataHandler", "size1 " + SqliteController.getInstance().getValidIncompleteTask());
            Log.e("DataHandler", "size2 " + SqliteController.getInstance().getTaskList(TaskStatus.onRoute.name()));
            // The chooser is offered only when at least one valid incomplete task exists and no
            // task is already on route. For example, with three incomplete tasks and one of them
            // on route, nothing is shown.
            if (SqliteController.getInstance().getValidIncompleteTask().size() > 0
                    && SqliteController.getInstance().getTaskList(TaskStatus.onRoute.name()).size() < 1) {
                Log.e("DataHandler", "location service1 " + "locationSpeed accurate");
                showAutoOnRouteAlertDialog();
            }
        }
    }

    /**
     * Cancel and Confirm both set the on-route flag. Confirm also sends onRoute for the tapped
     * task and fires the callback registered through initializeListener, if there is one.
     */
    private void createAutoOnRouteAlertDialog(final Context context) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select next on-route task").setMessage("You have started driving, please select the next on-route task");
        builder.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.activity_onroute_dialog, null);
        builder.setView(inflatedView);

        ArrayList<Task> validIncompleteTask = SqliteController.getInstance().getValidIncompleteTask();

        final ListView listView = (ListView) inflatedView.findViewById(R.id.listViewExample);


        final AutoOnRouteStatusAdapter adapter = new AutoOnRouteStatusAdapter(context, validIncompleteTask);


        listView.setAdapter(adapter);
        builder.setNegativeButton("cancel", (dialog, which) -> {
            getInstance().setAutoTaskOnRouteShowed(true);
            dialog.dismiss();
        });

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ChangeTaskStatusToOnRoute(context);
                getInstance().setAutoTaskOnRouteShowed(true);
                if (onRouteCallListener != null) {
                    onRouteCallListener.onRouteCallBack();

                }
                dialog.dismiss();
            }
        });

        try {
            // Any earlier chooser is dismissed first, so only one stays open.
            if (alert != null) {
                alert.dismiss();
                alert.cancel();
            }

            alert = builder.create();
            // requestWindowFeature only works before the content view is installed, which happens
            // on the first show, so it must stay ahead of show().
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = alert.getWindow();
            WindowManager.LayoutParams layoutParams1 = window.getAttributes();
            WindowManager.LayoutParams layotParams = new WindowManager.LayoutParams();
            layotParams.copyFrom(layoutParams1);
            final float screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources().getDisplayMetrics());
            final float screenHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            layotParams.width = (int) screenWidth;
            layotParams.height = (int) screenHeight;
            window.setAttributes(layotParams);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            // Dialog buttons exist only after show(); calling getButton earlier returns null, so
            // the disable step must follow this call.
            alert.show();

            // confirm stays disabled until a task is picked from the list
            enableConfirmButton(false, alert);
            // A tap stores the chosen task in selectedTask and enables Confirm, and a later tap
            // replaces the choice.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    selectedTask = (Task) parent.getAdapter().getItem(position);
                    enableConfirmButton(true, alert);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the single callback fired after Confirm. A new call replaces the previous callback,
     * and null turns it off.
     */
    public void initializeListener(OnRouteCallListener onRouteCallListener) {
        this.onRouteCallListener = onRouteCallListener;

    }


    /**
     * doInBackground does no work. The task exists only so that onPostExecute builds the chooser
     * on the main thread.
     */
    private class ShowAutoOnRouteDialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("handleMessage", "do" + " nothing");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            createAutoOnRouteAlertDialog(Utilities.getContext());
        }
    }

    /**
     * Sends onRoute for whatever selectedTask holds. Confirm is enabled only after a list tap, so
     * by then the field has been set from this chooser.
     */
    private void ChangeTaskStatusToOnRoute(Context context) {
        getInstance().sendTaskStatus(context, selectedTask, TaskStatus.onRoute.name(), null, null);

    }


    /**
     * The dialog must already be shown, because getButton returns null before that.
     */
    private void enableConfirmButton(boolean isEnable, AlertDialog alert) {
        if (!isEnable) {
            (alert).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setEnabled(false);
        } else {
            (alert).getButton(AlertDialog.BUTTON_POSITIVE)
                    .setEnabled(true);
        }
    }


    /**
     * Converts between Calendar and ISO 8601 text whose offset contains a colon, using a
     * SimpleDateFormat pattern with milliseconds and the Z zone field.
     */
    public static final class ISO8601 {
        /**
         * Transform Calendar to ISO 8601 string.
         */
        static String fromCalendar(final Calendar calendar) {
            // Only the instant is taken from the calendar, and the formatter applies the default
            // time zone, so the offset is the default zone's. With a four-digit year the formatted
            // text is 28 characters, and index 26 splits the offset hours from its minutes.
            Date date = calendar.getTime();
            String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .format(date);
            // Inserts ':' into the offset, after its hours, as in "2026-12-16T10:00:00.000-05:00".
            return formatted.substring(0, 26) + ":" + formatted.substring(26);
        }

        /**
         * Get current date and time formatted as ISO 8601 string.
         */
        public static String now() {
            return fromCalendar(GregorianCalendar.getInstance());
        }


        /**
         * Takes a string formatted according to the ISO 8601 standard and
         * returns a Calendar object set to that date and time.
         */
        public static Calendar toCalendar(final String iso8601string)
                throws ParseException {
            // The calendar keeps the default zone, and only its time is replaced by the parsed
            // instant.
            Calendar calendar = GregorianCalendar.getInstance();
            // A trailing Z becomes an explicit +0000 offset, the form the pattern's Z field
            // parses everywhere.
            String s = iso8601string.replace("Z", "+0000");
            try {
                // Removes the single character at index 22. An input shorter than 23 characters
                // makes substring throw, which is reported as ParseException "Invalid length" at
                // offset 0.
                s = s.substring(0, 22) + s.substring(23);  // to get rid of the ":"
            } catch (IndexOutOfBoundsException e) {
                throw new ParseException("Invalid length", 0);
            }
            // parse may stop before the end of s and ignore the rest, and text it cannot read
            // throws ParseException to the caller.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(s));
            return calendar;
        }


    }

    public interface OnRouteCallListener {
        void onRouteCallBack();
    }


    /**
     * doInBackground asks the given LocationService to send the location for the task change and
     * skips this when the service is null. It returns true either way.
     */
    public static class DataSender extends AsyncTask<Void, Void, Boolean> {
        Task task;
        int fixStatus;
        LocationService locationService;
        int datatype;

        public DataSender(Task models, int fixstatus, int datatype, LocationService locationService) {
            task = models;
            fixStatus = fixstatus;
            this.datatype = datatype;
            this.locationService = locationService;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            if (locationService != null) {
                locationService.sendLocationOnTaskChange();
            }

            return true;
        }
    }


    /**
     * Returns true when the top activity of the most recent running task has exactly the class
     * name screen, so a fully qualified name is needed. From Android 5.0, getRunningTasks reports
     * only the caller's own tasks. An empty list or any exception gives false.
     */
    public boolean checkIfThisScreenIsRunning(String screen) {
        try {
            Utilities.getInstance();
            ActivityManager activityManager = (ActivityManager) Utilities.getContext().getSystemService(Context.ACTIVITY_SERVICE);

            // Only the topmost running task is needed
            List<ActivityManager.RunningTaskInfo> recTask = activityManager.getRunningTasks(1);

            Iterator i = recTask.iterator();
            while (i.hasNext()) {
                ActivityManager.RunningTaskInfo ar = (ActivityManager.RunningTaskInfo) i.next();
                if (ar.topActivity.getClassName().equals(screen)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
