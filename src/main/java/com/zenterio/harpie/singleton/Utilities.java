/*
 * Gathers app-wide helpers behind one eagerly created instance. The helpers cover connectivity
 * checks, dialogs and notifications, permission and version checks, bitmap caching, building the
 * comma-separated messages sent for tracking, and parsing odometer text. Shared state lives in
 * static fields and in the instance: mContext, set through setContext, is read by many methods and
 * by the initializers of NavigationMenu, TaskStatus and EditTaskStatus, so it must be set before
 * any of them is used. getTCPData picks a message builder from the payload type or a numeric track
 * method. Each builder starts its line with the device id, the sequence id and a command number.
 * The menu lists share MenuItems objects whose enable flags are rewritten from checkClockOut and
 * the fleet flags on every call.
 */
package com.zenterio.harpie.singleton;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.StatusActivity;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.BlueLinkMessage;
import com.zenterio.harpie.newModel.ClockInRequest;
import com.zenterio.harpie.newModel.DutyStatusEvent;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Flag;
import com.zenterio.harpie.newModel.FleetSettings;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.LoginEvent;
import com.zenterio.harpie.newModel.MenuItems;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.newModel.VehicleSelection;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Mixes static helpers with instance helpers reached through getInstance. The instance holds the
 * Gson, the progress and permission dialogs and the bitmap cache.
 */
public class Utilities {

    /**
     * Duty-status codes; get_type returns the five plain ones and get_special_type returns the
     * yard-move and personal-conveyance ones.
     */
    public static final String YM = "yard_move";
    public static final String PC = "personal_conveyance";
    public static final String DRIVING = "driving";
    public static final String ON_DUTY = "on_duty";
    public static final String OFF_DUTY = "off_duty";
    public static final String SLEEPER = "sleeper";
    public static final String WAITING = "waiting";

    /**
     * Ten drawable ids held in a fixed order; callers index into this array, so reordering it
     * changes which icon they get.
     */
    public static int[] imageIdArr = {R.drawable.check_blk_128, R.drawable.clipboard_blk_128, R.drawable.hand_holding_box_blk_128, R.drawable.pallet_blk_128,
            R.drawable.shipping_fast_blk_128, R.drawable.map_marker_check_blk_128, R.drawable.shipping_timed_blk_128, R.drawable.fragile_blk_128,
            R.drawable.times_blk_128, R.drawable.ic_do_not_disturb_black};
    /**
     * Built when the class loads, so getInstance never returns null and no lazy creation race
     * exists.
     */
    private static Utilities singleton = new Utilities();
    private static final String TAG = "TCPHandler";

    /**
     * Shared application context, written only by setContext. It is read by the instance helpers,
     * the notification builders and the enum constant initializers, which fail if it is still null
     * when those enums first load.
     */
    public static Context mContext;

    /**
     * One Gson shared by every JSON write and read in this class, including the message builders
     * and the deferred-hours reader.
     */
    private Gson gson = new Gson();
    /**
     * Set only when the permission dialog's positive button is pressed, so dismissPermissionDialog
     * has nothing to close before then.
     */
    private DialogInterface permissionDialog;
    public static NavigationMenu selectedView;
    public static String[] statusItemArray;

    /**
     * Results of getConnectivityStatus; they hold the same numbers as the NETWORK_STATUS_
     * constants below.
     */
    @SuppressWarnings("unused")
    public static final int TYPE_WIFI = 1;
    @SuppressWarnings("unused")
    public static final int TYPE_MOBILE = 2;
    @SuppressWarnings("unused")
    public static final int TYPE_NOT_CONNECTED = 0;

    /**
     * Results of getConnectivityStatusString; 0, 1 and 2 match TYPE_NOT_CONNECTED, TYPE_WIFI and
     * TYPE_MOBILE one for one.
     */
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 2;
    /**
     * The one progress dialog this instance tracks; showProgress replaces it and hideProgress
     * dismisses it without clearing the field.
     */
    private ProgressDialog loading;

    /**
     * Reads the active network's type. Any other transport type also falls through to
     * TYPE_NOT_CONNECTED, so 0 means "not Wi-Fi and not mobile" as well as "no network".
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Returns an int, not a string, by mapping the TYPE_ result onto the NETWORK_STATUS_ constant.
     * Because the numbers coincide, Wi-Fi gives 1, mobile gives 2 and anything else gives 0.
     */
    public static int getConnectivityStatusString(Context context) {
        int conn = Utilities.getConnectivityStatus(context);
        int status = NETWORK_STATUS_NOT_CONNECTED;
        if (conn == Utilities.TYPE_WIFI) {
            status = NETWORK_STATUS_WIFI;
        } else if (conn == Utilities.TYPE_MOBILE) {
            status = NETWORK_STATUS_MOBILE;
        } else if (conn == Utilities.TYPE_NOT_CONNECTED) {
            status = NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }


    /**
     * Shows a non-cancelable spinner with the given message over the activity. Only the newest
     * dialog is kept in the loading field.
     */
    public void showProgress(String message, Activity activity) {
        if(loading == null) {

            loading = new ProgressDialog(activity);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // All styling and show() happen only when the dialog has a window; without one, the
            // field keeps a dialog that is never shown.
            if(loading.getWindow() != null) {
                loading.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.dialog_progress_background));
                loading.setCancelable(false);
                loading.setIndeterminate(true);
                loading.setMessage(message);
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loading.show();
            }
        }else {
            // When a dialog is already tracked, the reference is dropped and the method recurses
            // once; that call takes the null branch and builds a fresh dialog. The earlier dialog
            // is not dismissed here.
            loading = null;
            showProgress(message, activity);
        }
    }

    /**
     * Dismisses only a dialog that is still showing. The field keeps its reference, so the next
     * showProgress goes through the replace branch.
     */
    public void hideProgress() {
          if(loading != null && loading.isShowing()) {
              loading.dismiss();
          }
    }

    public static synchronized Utilities getInstance() {
        return singleton;
    }

    /**
     * Must run before the enums in this class or any helper that reads mContext is first used.
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * When the model already begins with the manufacturer, only the model is used. Example:
     * manufacturer "abc" and model "abc Z9" give "Abc Z9", while manufacturer "abc" and model "Z9"
     * give "Abc Z9".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives "", and text already starting upper-case is returned as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Returns the digest as 32 lowercase hex characters, two per digest byte.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("md5");
            // getBytes uses the platform default charset, so the same text could hash differently
            // where that charset differs.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(String.format("%02X", aMessageDigest));
            // "%02X" pads each byte to two upper-case digits, and the whole string is then
            // lower-cased; a byte of value 10 becomes "0a".
            return hexString.toString().toLowerCase();
        }

        catch (Exception e) {

            // Any failure, including a null argument raising NullPointerException inside the try,
            // yields an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Posts on the channel id passed to the builder, with the message as both title and expandable
     * text, the default notification sound, and auto-cancel on tap.
     */
    public static void generateNotification(Context context, String message) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "100921")
                .setSmallIcon(com.zenterio.harpie.R.drawable.ic_notification)
                .setContentTitle(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentText(message);

        if (notificationManager != null) {
            // Both generateNotification overloads post under id 2, so each new one replaces the
            // previous notification rather than stacking.
            notificationManager.notify(2, notificationBuilder.build());
        }
    }

    /**
     * Does nothing when no view in the window has focus, because the window token comes from the
     * focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = null;
        // Check if no view has focus:
        View view = activity.getWindow().getCurrentFocus();
        if (view != null) {
            imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and Base64-encodes the bytes with the
     * caller's Base64 flags.
     */
    public static String getBase64Data(File imgFile,int flags) {
        String encodedString = null;
        InputStream inputStream;
        ByteArrayOutputStream outputStream;
        byte[] buffer = null;

        try {
            inputStream = new FileInputStream(imgFile);
            outputStream = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, bytesRead);
            }
            buffer = outputStream.toByteArray();
            encodedString = Base64.encodeToString(buffer,flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the file cannot be opened or read, because the exception is only printed.
        return encodedString;
    }

    /**
     * Copies in 1024-byte blocks until read returns -1. Errors are swallowed, so a failure leaves
     * a partial copy with no signal, and neither stream is closed here.
     */
    static void CopyStream(InputStream is, OutputStream os)
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ignored){}
    }

    /**
     * Asks for a different set by platform level, both under request code 200, so results arrive
     * in the activity's permission callback with that code.
     */
    public void requestPermission(Context context, Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {

            ActivityCompat.requestPermissions(activity, new String[]
                    {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 200);
        }


        // Above Q only phone state and storage are requested here; location is not in this
        // request.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            Log.e("permission", "denied");

            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 200);
        }
    }

    /**
     * Shows a non-cancelable dialog whose button opens the app's system settings page. The button
     * text comes from mContext, so setContext must have run.
     */
    public void showPermissionDialogue(Activity activity) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            builder.setMessage("This app needs to access your location all the time,even when app is running in the background.Allow all the time option in settings.");
            builder.setTitle("Location Permission");
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.dialog_okay),
                    (dialog, which) -> {

                        // Kept so dismissPermissionDialog can close this dialog later, for example
                        // after the user returns from settings.
                        permissionDialog = dialog;
                        startInstalledAppDetailsActivity(activity);

                    });
            builder.create().show();
        }
    }

    public void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }
    /**
     * Opens the system details screen for this app's own package; a null activity is ignored.
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The data URI "package:<name>" tells the settings screen which app to show.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(1048576);
        intent.addFlags(8192);
        context.startActivity(intent);
    }

    /**
     * The dialog is built on the caller's thread and only shown on the UI thread. A finishing
     * activity gets no dialog, and the button just cancels it.
     */
    public void showDialogue(Activity activity, String title, String message) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            builder.setMessage(message);
            builder.setTitle(title);
            builder.setCancelable(false);
            builder.setPositiveButton(mContext.getString(R.string.dialog_okay),
                    (dialog, which) -> dialog.cancel());
            // Callers on a worker thread (HOSLogin's checks) get the dialog on the UI thread.
            activity.runOnUiThread(() -> builder.create().show());
        }
    }

    /**
     * Returns "name (code)", for example "2.3.1 (45)", and saves that same text under "appVersion"
     * on every call.
     */
    public String getAppVersion() {
        String versionName;
        int versionNumber;

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On P and later the long version code is cast to int, so only its low 32 bits are
                // kept.
                versionNumber = (int) pInfo.getLongVersionCode();
            } else {
                versionNumber = (int) pInfo.versionCode;
            }
            versionName = pInfo.versionName;
            // Saving here is what makes the next newAppVersionInstalled call see this version as
            // the old one.
            SharedPref.getInstance().saveValueToSharedPreference("appVersion",versionName+" ("+String.valueOf(versionNumber)+")");
            Log.e("newVersion",versionName+" ("+String.valueOf(versionNumber)+")");
            return versionName+" ("+String.valueOf(versionNumber)+")";
        } catch(PackageManager.NameNotFoundException e) {
            // A missing own package is not expected, so it is rethrown unchecked rather than
            // returned as a value.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reads the "name (code)" text that getAppVersion last saved; empty when it was never saved.
     */
    private String getOldAppVersion() {
        String oldversionName = "";

        Log.e("oldVersion",(SharedPref.getInstance().getValueFromSharedPreference("appVersion","")));
        oldversionName = (SharedPref.getInstance().getValueFromSharedPreference("appVersion",""));
        return oldversionName;
    }

    /**
     * Compares the code inside the parentheses of the stored text with the running one. A first
     * run has no stored text, so old is 0 and the result is true.
     */
    public boolean newAppVersionInstalled() {
        boolean newVersionInstall = false;

        int oldVersionCode = 0;
        // The stored value must be read before getAppVersion runs, because getAppVersion
        // overwrites it with the current version.
        if(!TextUtils.isEmpty(getOldAppVersion())) {
            // Example: "2.3.1 (45)" gives 45. Stored text without parentheses makes
            // substringBetween return null and parseInt throw.
            oldVersionCode = Integer.parseInt(StringUtils.substringBetween(getOldAppVersion(),"(",")"));
        }

        int newVersionCode = Integer.parseInt(StringUtils.substringBetween(getAppVersion(),"(",")"));

        // Any difference counts, so a downgrade also reports a new version. A second call in a row
        // reports false because the first call already saved the current code.
        if(newVersionCode != oldVersionCode) {
            newVersionInstall = true;
        }
        return  newVersionInstall;
    }

    /**
     * Reads the stored SDK level before getNewOSVersion saves the current one; reversing the two
     * calls would always compare the level with itself.
     */
    public boolean newOsVersionInstalled() {
        boolean newOsVersionInstall = false;

        int oldOsVersionCode = getOldOSVersion();


        int newOsVersionCode = getNewOSVersion();

        // Only a strictly higher level counts, so an unchanged or lower level returns false.
        if(newOsVersionCode > oldOsVersionCode) {
            newOsVersionInstall = true;
        }
        return  newOsVersionInstall;
    }

    /**
     * The secure Android id; it is the first field of every built message and part of the auth
     * user name.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

   /**
    * Returns the stored SDK level, or the current level when none is stored, so a first run never
    * reports an OS upgrade.
    */
   private int getOldOSVersion() {
        int oldOsVersion;
       try {
           if ((SharedPref.getInstance().getSharedPreference().contains("osVersion"))) {
               oldOsVersion = (SharedPref.getInstance().getValueFromSharedPreference("osVersion", 0));
               return oldOsVersion;
           }
           else {
               return Build.VERSION.SDK_INT;
           }
       }
       catch (Exception ex) {
           // If reading the stored value throws, the current level is saved and returned so the
           // next read succeeds.
           SharedPref.getInstance().saveValueToSharedPreference("osVersion",Build.VERSION.SDK_INT);
           return Build.VERSION.SDK_INT;
       }
    }

    /**
     * Saves the current SDK level as well as returning it, so it becomes the old value for the
     * next comparison.
     */
    public int getNewOSVersion() {

        int newOsVersion = Build.VERSION.SDK_INT;
        SharedPref.getInstance().saveValueToSharedPreference("osVersion",newOsVersion);

        return newOsVersion;
    }

    /**
     * Connected means an active network that is both available and connected.
     */
    public boolean isNetworkConnected() {
        // Without a context the check cannot run and reports true, so callers go ahead as if
        // online.
        if(mContext == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;

        if(cm != null) {
            info = cm.getActiveNetworkInfo();
        }
        return info != null && info.isAvailable() && info.isConnected();
    }

    /**
     * true adds and false clears the window flag that keeps the screen on while this activity is
     * visible.
     */
    public void setKeepScreenOn(Activity activity, boolean flag) {
        if(flag) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Same content as the context overload but built from mContext, with no channel id given to
     * the builder; it also uses id 2 and replaces the other overload's notification.
     */
    public static void generateNotification(String message) {

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentText(message);

        if (notificationManager != null) {
            notificationManager.notify(2, notificationBuilder.build());
        }
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount counts as unavailable because both flags must
     * be true.
     */
    static Boolean isExternalStorageAvailable() {

        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Decodes a drawable resource once and caches the resized result per resource and height.
     */
    Bitmap getBitmap(Resources resources, int maxheight, int resourceId) {

        // Key format is "<resource>_0x<height>"; resource 7 at height 40 gives "7_0x40", so the
        // same resource at another height is cached separately.
        String key = String.format(Locale.ENGLISH, "%d_%dx%d", resourceId, 0, maxheight);
        if (cachedBitmaps.get(key) == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
            // A height of 0 selects the width-based path; any other height scales to exactly that
            // height.
            Bitmap resized = maxheight == 0 ? getResizedBitmapFromWidth(bitmap) : getResizedBitmapFromHeight(bitmap, maxheight);
            cachedBitmaps.put(key, resized);
            // createScaledBitmap can hand back its source unchanged, so the original is recycled
            // only when a different bitmap went into the cache.
            if (bitmap != resized) {
                bitmap.recycle();
            }
        }
        return cachedBitmaps.get(key);
    }
    /**
     * Only read by getResizedBitmapFromWidth and never reassigned in this class.
     */
    private static float MAX_DIMENSION = 0.0f;

    /**
     * Lives on the singleton and entries are never removed, so cached bitmaps stay for the life of
     * the process.
     */
    private HashMap<String, Bitmap> cachedBitmaps = new HashMap<>();

    /**
     * When MAX_DIMENSION differs from the width, the height is scaled by MAX_DIMENSION / width;
     * otherwise the original height is passed on.
     */
    private static Bitmap getResizedBitmapFromWidth(Bitmap image) {
        float width = image.getWidth();
        float height = image.getHeight();
        int newHeight =  (int) (MAX_DIMENSION != width ? ((MAX_DIMENSION / width) * height) : height);
        return getResizedBitmap(image, newHeight);
    }

    /**
     * Keeps the aspect ratio. Example: a 200x100 bitmap at height 40 gives width (40/100)*200 =
     * 80, so the result is 80x40.
     */
    private static Bitmap getResizedBitmapFromHeight(Bitmap image, float newMaxDimension) {
        float width = image.getWidth();
        float height = image.getHeight();
        int newWidth =  (int) ((newMaxDimension / height) * width);
        return Bitmap.createScaledBitmap(image, newWidth, (int) newMaxDimension, false);
    }

    /**
     * Passes 0 as the target width and the given value as the height to createScaledBitmap.
     */
    private static Bitmap getResizedBitmap(Bitmap image, float newMaxDimension) {
        float newHeight = newMaxDimension;
        return Bitmap.createScaledBitmap(image, 0, (int) newHeight, false);
    }

    /**
     * Converts the int with String.valueOf, so 0 becomes "0" and is stored, unlike an empty
     * string.
     */
    public static void safePut(Map<String, String> map, String key, int value, @SuppressWarnings("SameParameterValue") boolean encode) {
        safePut(map, key, String.valueOf(value), encode);
    }

    /**
     * Maps null, "" and the literal text "null" to ""; any other value is returned unchanged.
     */
    @SuppressWarnings("unused")
    public static String safeGetString(String value) {
        if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "null") ) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * Skips the put when the key or value is null or empty. When encode is true, both are passed
     * through Uri.encode before storing.
     */
    private static void safePut(Map<String, String> map, String key, String value, boolean encode) {
        if (key != null && key.length() > 0 && value != null && value.length() > 0) {
            if (encode) {
                map.put(Uri.encode(key), Uri.encode(value));
            } else {
                map.put(key, value);
            }
        }
    }

    /**
     * The view must be focusable and focused to receive key events, which is why both are set
     * before the listener.
     */
    public void handleBackPress(View view, FragmentActivity activity) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> {
            Log.i("keyCode: ", "code" + keyCode);
            // Only the DOWN event of Back pops the fragment back stack and is consumed; the
            // matching UP and all other keys return false and pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.i("keyCode: ", "onKey Back listener is working!!!");
                activity.getSupportFragmentManager().popBackStack();
                return true;
            }
            return false;
        });
    }

    /**
     * Builds an HTTP Basic header from "<company>/<device id>:<hash key>". For company c, device d
     * and key k, the bytes of "c/d:k" are Base64-encoded without line breaks and prefixed with
     * "Basic ".
     */
    public String getAuthToken() {
        byte[] credentials = new byte[0];
        try {
            credentials = (SharedPref.getCompany() + "/" + getInstance().getDeviceID() + ":" + SharedPref.getHashKey())
                    .getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("username", SharedPref.getCompany() + "/" + getInstance().getDeviceID());
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    /**
     * Pairs a notification key string with its icon; toString keeps the constant name rather than
     * the key.
     */
    public enum AppNotifications {
        taskUpdated("task_updated", R.drawable.clipboard_list_check_blue),
        locationOff("location", R.drawable.exclamation_circle_blue),
        eldConnection("eld_connection", R.drawable.check_blue),
        vehicleMalfunction("vehicle_malfunction", R.drawable.wrench_blue);

        private final int icon;
        private final String key;

        AppNotifications(String key, int icon) {
            this.icon = icon;
            this.key = key;
        }

        public int getIcon() {
            return icon;
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Menu entries whose descriptions are read from string resources through mContext when the
     * enum loads, so setContext must run first.
     */
    public enum NavigationMenu {
        menu_hos("menu_hos", Utilities.getContext().getResources().getString(R.string.menu_HOS), R.drawable.hos_selector),
        menu_status("menu_status", Utilities.getContext().getResources().getString(R.string.map), R.drawable.status_selector),
        menu_tasks("menu_tasks", Utilities.getContext().getResources().getString(R.string.menu_tasks), R.drawable.task_selector),
        menu_places("menu_places", Utilities.getContext().getResources().getString(R.string.menu_places), R.drawable.places_selector),
        menu_settings("menu_settings", Utilities.getContext().getResources().getString(R.string.menu_settings), R.drawable.settings_selector),
        menu_support("menu_support", Utilities.getContext().getResources().getString(R.string.menu_support), R.drawable.support_selector),
        menu_vehicles("menu_vehicles", Utilities.getContext().getResources().getString(R.string.menu_vehicle), R.drawable.vehicle_selector),
        menu_clock("menu_clock", Utilities.getContext().getResources().getString(R.string.menu_punch_clock), R.drawable.stopwatch_selector);

        /**
         * Per-constant flag; VALUES copies it at load time, so later setSelected calls are not
         * seen in VALUES.
         */
        private boolean isSelected;
        private final String description;
        private final int icon;
        private final String key;
        /**
         * Built once in declaration order, so indices are fixed: 0 HOS, 1 status, 2 tasks, 3
         * places, 4 settings, 5 support, 6 vehicles, 7 clock. The list builders below rely on
         * these positions.
         */
        public static final List<MenuItems> VALUES = new ArrayList<>();

        static {
            for (NavigationMenu navigationMenu : values()) {
                VALUES.add(new MenuItems(navigationMenu.getDescription(), navigationMenu.getIcon(), navigationMenu.getKey(), navigationMenu.isSelected(), false));
            }
        }
        NavigationMenu(String key, String description, int icon) {
            this.description = description;
            this.icon = icon;
            this.key = key;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }

        public int getIcon() {
            return icon;
        }

        /**
         * The list itself cannot be changed, but the MenuItems inside are shared and mutable, so
         * setEnable on one affects every list that holds it.
         */
        public static List<MenuItems> getValues() {
            return Collections.unmodifiableList(VALUES);
        }

        /**
         * Takes indices 0 through size-3 (HOS, status, tasks, places, settings, support), enables
         * each, and leaves out vehicles and clock.
         */
        public static List<MenuItems> getHOSMenuItems() {
            List<MenuItems> menuItem = new ArrayList<>();
            for (int i = 0; i < getValues().size()-2; i++) {
                getValues().get(i).setEnable(true);
                menuItem.add(getValues().get(i));
            }
            return Collections.unmodifiableList(menuItem);
        }

        /**
         * Enables or disables every shared item by clock-out state, then assembles the dispatch
         * order: tasks, status, clock, vehicles and places when their fleet flags are non-zero,
         * then settings and support.
         */
        public static List<MenuItems> getDispatchMenuItems() {
            List<MenuItems> newMenuItems = new ArrayList<>();
            try {
                // Blocks the calling thread for half a second before building; calling this on the
                // UI thread stalls it for that time.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < getValues().size(); i++) {
                // When clocked out, every item is disabled except those whose description equals
                // the punch clock, support or settings entry's. Both sides are the descriptions
                // read at enum load, so the match holds after a language change.
                if (checkClockOut()) {
                    getValues().get(i).setEnable(false);
                } else {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_clock.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_support.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_settings.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
            }
            // Fixed positions from VALUES: 2 tasks, 1 status, 7 clock.
            newMenuItems.add(getValues().get(2));
            newMenuItems.add(getValues().get(1));
            newMenuItems.add(getValues().get(7));

            // A flag of 0 hides the entry; any other value shows it.
            if (SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() != 0) {
                newMenuItems.add(getValues().get(6));
            }
            if (SharedPref.getInstance().getConfigurationSettings().getFlag().getPlaces() != 0) {
                newMenuItems.add(getValues().get(3));
            }
            newMenuItems.add(getValues().get(4));

            newMenuItems.add(getValues().get(5));

            return newMenuItems;
        }

        /**
         * Puts the clock entry first, always enabled. The rest then follow in VALUES order, and
         * HOS is never included.
         */
        public static List<MenuItems> getClockMenuItems() {
            List<MenuItems> clockMenuItems = new ArrayList<>();
            // Enabled before the loop; the loop never reaches index 7, so nothing turns it off
            // afterwards.
            getValues().get(7).setEnable(true);
            clockMenuItems.add(getValues().get(7));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Starts at 1 and stops before size-1, so indices 1 to 6; the clock item was already
            // added first.
            for (int i = 1; i < getValues().size()-1; i++) {
                if (checkClockOut()) {
                    getValues().get(i).setEnable(false);
                } else {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_clock.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_support.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_settings.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }

                // An item is kept unless it is the vehicle, places or tasks entry and that entry's
                // fleet flag is 0. Matching is by the description read at enum load.
                if ((!TextUtils.equals(getValues().get(i).getDescription(), menu_vehicles.getDescription()) || SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() != 0) && (!TextUtils.equals(getValues().get(i).getDescription(), menu_places.getDescription()) || SharedPref.getInstance().getConfigurationSettings().getFlag().getPlaces() != 0) && (!TextUtils.equals(getValues().get(i).getDescription(), menu_tasks.getDescription()) || SharedPref.getInstance().getConfigurationSettings().getFlag().getTask() != 0)) {
                    clockMenuItems.add(getValues().get(i));
                }
            }

            return clockMenuItems;
        }

        /**
         * Same enabling pass as the dispatch list, but ordered status, clock, tasks, then optional
         * vehicles and places, then settings and support; tasks is not filtered by its flag here.
         */
        public static List<MenuItems> getScheduleMenuItems() {
            List<MenuItems> newMenuItems = new ArrayList<>();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < getValues().size(); i++) {
                if (checkClockOut()) {
                    getValues().get(i).setEnable(false);
                } else {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_clock.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_support.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
                if (TextUtils.equals(getValues().get(i).getDescription(), menu_settings.getDescription()))   {
                    getValues().get(i).setEnable(true);
                }
            }

            // Fixed positions from VALUES: 1 status, 7 clock, 2 tasks.
            newMenuItems.add(getValues().get(1));

            newMenuItems.add(getValues().get(7));
            newMenuItems.add(getValues().get(2));
            if (SharedPref.getInstance().getConfigurationSettings().getFlag().getVehicles() != 0) {
                newMenuItems.add(getValues().get(6));
            }
            if (SharedPref.getInstance().getConfigurationSettings().getFlag().getPlaces() != 0) {
                newMenuItems.add(getValues().get(3));
            }
            newMenuItems.add(getValues().get(4));

            newMenuItems.add(getValues().get(5));

            return newMenuItems;
        }

        /**
         * Decides whether the driver counts as clocked out. Only clock tracking mode or a clock-in
         * flag of 2 can make it true, and a stored "clockin" of true then overrides it back to
         * false.
         */
        public static boolean checkClockOut() {
            // Example: track mode "dispatch" with a clock-in flag of 1 gives false whatever is
            // stored. Mode "clock" with no stored "clockin" gives true.
            boolean clockOut = SharedPref.getInstance().getConfigurationSettings().getTrackMode().equalsIgnoreCase("clock");
            Flag flag = SharedPref.getInstance().getConfigurationSettings().getFlag();
            if(flag != null) {
                // A flag value of 2 forces the clock-out check even outside clock mode.
                if(SharedPref.getInstance().getConfigurationSettings().getFlag().getClockin() == 2) {
                    clockOut = true;
                }
            }
            // In clock mode the driver counts as clocked out unless a stored clock-in is true
            if(clockOut) {
                // A missing key counts as clocked out; a stored true means clocked in.
                if ((SharedPref.getInstance().getSharedPreference().contains("clockin"))) {
                    clockOut = !(SharedPref.getInstance().getValueFromSharedPreference("clockin", false));
                }
                else {
                    clockOut = true;
                }
            }

            return clockOut;
        }

        /**
         * Keeps the constant name, such as "menu_hos", rather than the key or description.
         */
        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Task states with a localized description and four drawables: white, black, highlight and
     * circular. Descriptions are read through mContext when the enum loads.
     */
    public enum TaskStatus {
        completed(Utilities.getContext().getResources().getString(R.string.completed), R.drawable.ic_check_wht_128, R.drawable.check, R.drawable.ic_check_highlight_128,R.drawable.completed_circular_icon),
        queued(Utilities.getContext().getResources().getString(R.string.queued), R.drawable.ic_clipboard_wht_128, R.drawable.clipboard, R.drawable.ic_clipboard_highlight_128,R.drawable.clipboard_wht_128),
        pickedUp(Utilities.getContext().getResources().getString(R.string.pickedUp), R.drawable.ic_hand_holding_box_wht_128, R.drawable.hand_holding_box, R.drawable.ic_hand_holding_box_highlight_128,R.drawable.pickedup_circular_icon),
        droppedOff(Utilities.getContext().getResources().getString(R.string.droppedOff), R.drawable.ic_pallet_wht_128, R.drawable.pallet, R.drawable.ic_pallet_highlight_128,R.drawable.dropped_off_circular_icon),
        onRoute(Utilities.getContext().getResources().getString(R.string.onRoute), R.drawable.ic_shipping_fast_wht_128, R.drawable.shipping_fast, R.drawable.ic_shipping_fast_highlight_128,R.drawable.onroute_circular_icon),
        arrived(Utilities.getContext().getResources().getString(R.string.arrived), R.drawable.ic_map_marker_check_wht_128, R.drawable.map_marker_check, R.drawable.ic_map_marker_check_highlight,R.drawable.arrived_circular_icon),
        waiting(Utilities.getContext().getResources().getString(R.string.waiting), R.drawable.ic_shipping_timed_wht_128, R.drawable.shipping_timed_black, R.drawable.ic_shipping_timed_highlight_128,R.drawable.waiting_circular_icon),
        damaged(Utilities.getContext().getResources().getString(R.string.damaged), R.drawable.ic_fragile_wht_128, R.drawable.fragile, R.drawable.ic_fragile_highlight_128,R.drawable.damaged_circular_icon),
        unsuccessful(Utilities.getContext().getResources().getString(R.string.unsuccessful), R.drawable.ic_times_wht_128, R.drawable.times, R.drawable.ic_times_highlight_128,R.drawable.unsuccessful_circular_icon),
        /**
         * The cancelled state puts the white check icon in both the white and black slots.
         */
        cancelled(Utilities.getContext().getResources().getString(R.string.cancelled), R.drawable.ic_check_wht_128, R.drawable.ic_check_wht_128, R.drawable.ic_check_highlight_128,R.drawable.cancelled_circular_icon);

        /**
         * Argument order is description, white, black, highlight, circular; the constant lines
         * pass them in that order.
         */
        TaskStatus(String description, int whiteStatusIcon, int blackStatusIcon, int highlightIcon, int circularIcon) {
            this.description = description;
            this.blackStatusIcon = blackStatusIcon;
            this.whiteStatusIcon = whiteStatusIcon;
            this.highlightIcon = highlightIcon;
            this.circularIcon = circularIcon;
        }

        private final String description;
        private final int blackStatusIcon;
        private final int whiteStatusIcon;
        private final int highlightIcon;
        private final int circularIcon;

        public int getCircularIcon() {
            return circularIcon;
        }

        public String getDescription() {
            return description;
        }

        public int getBlackStatusIcon() {
            return blackStatusIcon;
        }

        public int getWhiteStatusIcon() {
            return whiteStatusIcon;
        }

        public int getHighlightIcon() {
            return highlightIcon;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Five of the task states, keeping only the description and the white and black icons.
     */
    public enum EditTaskStatus {
        pickedUp(Utilities.getContext().getResources().getString(R.string.pickedUp), R.drawable.ic_hand_holding_box_wht_128, R.drawable.ic_hand_holding_box_blk_128, R.drawable.ic_hand_holding_box_highlight_128,R.drawable.pickedup_circular_icon),
        droppedOff(Utilities.getContext().getResources().getString(R.string.droppedOff), R.drawable.ic_pallet_wht_128, R.drawable.ic_pallet_blk_128, R.drawable.ic_pallet_highlight_128,R.drawable.dropped_off_circular_icon),
        waiting(Utilities.getContext().getResources().getString(R.string.waiting), R.drawable.ic_shipping_timed_wht_128, R.drawable.ic_shipping_timed_blk_128, R.drawable.ic_shipping_timed_highlight_128,R.drawable.waiting_circular_icon),
        damaged(Utilities.getContext().getResources().getString(R.string.damaged), R.drawable.ic_fragile_wht_128, R.drawable.ic_fragile_blk_128, R.drawable.ic_fragile_highlight_128,R.drawable.damaged_circular_icon),
        unsuccessful(Utilities.getContext().getResources().getString(R.string.unsuccessful), R.drawable.ic_times_wht_128, R.drawable.ic_times_blk_128, R.drawable.ic_times_highlight_128,R.drawable.unsuccessful_circular_icon);

        // The highlight and circular icons are accepted but not kept
        EditTaskStatus(String description, int whiteStatusIcon, int blackStatusIcon, int highlightIcon, int circularIcon) {
            this.description = description;
            this.blackStatusIcon = blackStatusIcon;
            this.whiteStatusIcon = whiteStatusIcon;
        }

        private final String description;
        private final int blackStatusIcon;
        private final int whiteStatusIcon;

        public String getDescription() {
            return description;
        }

        public int getBlackStatusIcon() {
            return blackStatusIcon;
        }

        public int getWhiteStatusIcon() {
            return whiteStatusIcon;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }


    /**
     * Numeric result codes 0 through 9 plus 99 for unknown errors; no lookup from a number back to
     * a constant is shown here.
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

        ResponseStatus(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Reads the raw deferred-hours resource as UTF-8 text and has Gson turn it into a list of
     * Event.
     */
    public List<Event> getDefferedHoursFromJson() {
        InputStream is = getContext().getResources().openRawResource(R.raw.deffered_hours);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            // Reads in 1024-char chunks into a StringWriter. A read error is only printed, so
            // whatever text was read before it is still parsed.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String jsonString = writer.toString();
        Log.e("JsonString", ":: "+jsonString);
        Type listType = new TypeToken<List<Event>>() {
        }.getType();
        List<Event> eventList = getGson().fromJson(jsonString, listType);

        return eventList;
    }

    /**
     * Deferred-hours choices with values 0, 1 and 2, plus a name lookup.
     */
    public enum DeferredHoursStatus {
        None(0),
        Day1(1),
        Day2(2);

        private final int value;

        DeferredHoursStatus(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Filled with the constant names "None", "Day1" and "Day2" when the enum loads.
         */
        private static final Set<String> values = new HashSet<>(DeferredHoursStatus.values().length);

        static {
            for (DeferredHoursStatus day : DeferredHoursStatus.values()) {
                values.add(day.name());
            }
        }

        /**
         * Matches by exact, case-sensitive constant name, so "day1" or "1" returns false.
         */
        public static boolean contains(String day) {
            return values.contains(day);
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * Uses the fleet's configured value when it is non-empty and a fixed default URL otherwise.
     */
    public String getBaseUrl() {
        String url;
        FleetSettings fleet = SharedPref.getInstance().getConfigurationSettings();
        if (!TextUtils.isEmpty(fleet.getOrthrus())) {
            url = fleet.getOrthrus();
        } else {
            url = "https://mobile.vendor.example/";
        }

        return url;
    }

    /**
     * Same choice as getBaseUrl, but the fallback is a host and port with no scheme.
     */
    public String getCerberusBaseUrl() {
        String url;
        FleetSettings fleet = SharedPref.getInstance().getConfigurationSettings();
        if (!TextUtils.isEmpty(fleet.getCerberus())) {
            url = fleet.getCerberus();
        } else {
            url = "203.0.113.10:40002";
        }

        return url;
    }

    /**
     * Orders events by start time parsed from text such as "2020-01-02T03:04:05.678Z".
     */
    public List<Event> sortByStartTime(List<Event> listItems) {
        // The Z is a quoted literal, so the text is read in the default time zone rather than as
        // UTC; all events are parsed the same way, so their relative order holds.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // One-element arrays let the anonymous comparator store parse results in variables it
        // could not otherwise reassign.
        final Date[] date1 = {null};
        final Date[] date2 = {null};
        final DateFormat df = f;
        // Sorts the caller's list in place and returns that same list.
        Collections.sort(listItems, new Comparator<Event>() {
            @Override
            public int compare(Event o1, Event o2) {
                try {

                    date1[0] = df.parse(o1.getStart_time());
                    date2[0] = df.parse(o2.getStart_time());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return date1[0].compareTo(date2[0]);
            }
        });
        return listItems;
    }

    /**
     * Matches by fully qualified class name against the services ActivityManager reports as
     * running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the ongoing "Running" notification that opens StatusActivity when tapped.
     */
    public Notification createNotification() {
        Notification notification;
        try {
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later the channel must exist before a notification is posted on it;
                // re-creating an existing channel id is accepted.
                NotificationChannel channel = new NotificationChannel("10001", "HarpieDroid", NotificationManager.IMPORTANCE_NONE);

                notificationManager.createNotificationChannel(channel);
            }
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), "10001");

            builder.setContentTitle(getContext().getString(R.string.app_name))
                    .setContentText("Running")
                    .setSmallIcon(R.drawable.ic_stat_trakit)
                    .setColor(ContextCompat.getColor(getContext(), R.color.trakItIcon));

            Intent notificationIntent = new Intent(getContext(), StatusActivity.class);
            // FLAG_UPDATE_CURRENT lets a later call reuse request code 0 and refresh the stored
            // intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(resultPendingIntent);
            notification = builder.build();

            return notification;
        } catch (Exception ignored) {
        }
        // Reached only when building failed; the exception is dropped, so callers must handle a
        // null notification.
        return null;
    }

    /**
     * Builds the outgoing text for a payload. The first matching branch wins, and each branch
     * matches on the payload's type or on its track method number, whichever holds.
     */
    public <T> String getTCPData(T data, int userID, int source, int trackMethod) {
        String message = "";

        // Order matters: a VehicleSelection or track method 4 is checked before a Location or 1,
        // then a Task or 3 or 9, then a ClockInRequest or 2, a LoginEvent or 7, and a
        // DutyStatusEvent or 8.
        if (data instanceof VehicleSelection || trackMethod == 4) {
            message = makeVehicleData((VehicleSelection) data, userID);
        } else if (data instanceof Location || trackMethod == 1) {
            message = makeLocationData((Location) data, userID, source);
        } else if (data instanceof Task || trackMethod == 3 || trackMethod == 9) {
            // A Task sent with a track method other than 3 or 9 enters this branch but matches
            // neither case, so the message stays empty.
            if(trackMethod == 3){
                message = makeCompleteTaskData((Task) data, userID);
            } else if(trackMethod == 9){
                message = makeTaskData((Task) data, userID);
            }

        } else if (data instanceof ClockInRequest || trackMethod == 2) {
            message = makeClockInData((ClockInRequest) data, userID);
        } else if (data instanceof LoginEvent || trackMethod == 7) {
            message = makeHOSEventData((LoginEvent) data, userID);
        } else if (data instanceof DutyStatusEvent || trackMethod == 8) {
            message = makeDutyStatusEventData((DutyStatusEvent) data, userID);
        } else {
            // Any other payload is sent as plain JSON with no device-id prefix.
            String json = Utilities.getInstance().getGson().toJson(data);
            message = json;
        }
        return message;
    }

    /**
     * Format: "<device>,<sequence>,7,<millis now>,<json>", for example
     * "d,5,7,1700000000000,{...}".
     */
    private String makeHOSEventData(LoginEvent loginEvent, int sequenceId) {
        StringBuilder locationString = new StringBuilder();
        StringBuilder builder = locationString.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",7")
                .append(",")
                .append(System.currentTimeMillis())
                .append(",")
                .append(getInstance().getGson().toJson(loginEvent));

        Timber.d(builder.toString());
        return builder.toString();
    }

    /**
     * Same layout as the HOS event with command 8: device, sequence, 8, current millis, then the
     * event JSON.
     */
    private String makeDutyStatusEventData(DutyStatusEvent event, int sequenceId) {
        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer buffer = stringBuffer.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",8")
                .append(",")
                .append(System.currentTimeMillis())
                .append(",")
                .append(getInstance().getGson().toJson(event));

        return buffer.toString();
    }

    /**
     * Format: "<device>,<sequence>,2,<json>", with no timestamp field.
     */
    private String makeClockInData(ClockInRequest requestData, int sequenceId) {
        return getInstance().getDeviceID() + "," +
                sequenceId +
                "," +
                "2" + //command
                "," +
                getInstance().getGson().toJson(requestData); //remaining data
    }

    /**
     * Format: "<device>,<sequence>,4,<json>", with no timestamp field.
     */
    private String makeVehicleData(VehicleSelection vhl, int sequenceId) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer stringBuffer = buffer.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",4")
                .append(",")
                .append(getInstance().getGson().toJson(vhl));
        return stringBuffer.toString();
    }

    /**
     * Builds a command-1 location line, or the empty-position line when there is no location or
     * the fix is older than five minutes.
     */
    private String makeLocationData(Location location, int sequenceId, int source) {
        if (location == null) {
            return noLocationData(sequenceId, source);
        }
        // True when the fix is older than both the fleet interval and five minutes. Example:
        // interval 60 and a fix 6 minutes old; both limits are passed, an error log is posted, and
        // the empty line is returned.
        if ((System.currentTimeMillis() - location.getTime()) > ((SharedPref.getInstance().getConfigurationSettings().getInterval() * 1000)) && (System.currentTimeMillis() - location.getTime()) > 5 * 60 * 1000) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    LogData logData = new LogData("location older than 5 min", LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                    String gson = getInstance().getGson().toJson(logData);
                    okhttp3.RequestBody eventAttributes;
                    eventAttributes = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), gson);
                    LogsDataHandler.getInstance().postLogs(gson);
                }
            });
            return noLocationData(sequenceId, source);
        }
        // Any fix older than five minutes takes this path, whatever the interval, so a
        // 4-minute-old fix continues to the full line.
        if ((System.currentTimeMillis() - location.getTime()) > 5 * 60 * 1000) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    LogData logData = new LogData("location older than 5 min", LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                    String gson = getInstance().getGson().toJson(logData);
                    okhttp3.RequestBody eventAttributes;
                    eventAttributes = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), gson);
                    LogsDataHandler.getInstance().postLogs(gson);
                }
            });
            return noLocationData(sequenceId, source);
        }
        StringBuilder locationString = new StringBuilder();
        locationString.setLength(0);

        boolean gpsFix;
        // A fix counts as good when speed is non-negative and accuracy is at least 0 and under 50.
        // Example: accuracy 12.5 passes; 50 or more fails.
        gpsFix = location.getSpeed() >= 0 &&
                location.getAccuracy() >= 0 &&
                location.getAccuracy() < 50;
        String speed = "";
        // Each optional field stays empty unless its value is above zero, so a stationary fix
        // sends an empty speed rather than "0.0".
        if (location.getSpeed() > 0) {
            speed = String.valueOf(location.getSpeed());
        }
        String accuracy = "";
        if (location.getAccuracy() > 0) {
            accuracy = String.valueOf(location.getAccuracy());
        }
        String altitude = "";
        if (location.getAltitude() > 0) {
            altitude = String.valueOf(location.getAltitude());
        }
        String bearing = "";
        if (location.getBearing() > 0) {
            bearing = String.valueOf(location.getBearing());
        }

        // Common prefix: device, sequence, 1, send time in millis, fix time in millis, source,
        // latitude, longitude.
        StringBuilder builder = locationString.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",1")
                .append(",")
                .append(System.currentTimeMillis())
                .append(",")
                .append(location.getTime())
                .append(",")
                .append(source)//source
                .append(",")
                .append(location.getLatitude()) //lat
                .append(",")
                .append(location.getLongitude()); //lon
        // A good fix sends altitude, speed, heading and accuracy, each possibly empty.
        if (gpsFix) {
            StringBuilder stringBuilder = builder.append(",")
                    .append(altitude)//altitude
                    .append(",")
                    .append(speed)//speed
                    .append(",")
                    .append(bearing)//heading
                    .append(",")
                    .append(accuracy);//hdop
        } else {
            // Without a good fix, altitude, speed and heading are left empty and only accuracy is
            // sent; the field count matches the good-fix branch.
            StringBuilder stringBuilder = builder.append(",") // no altitude
                    .append(",") // no speed
                    .append(",") // no heading
                    .append(",")
                    .append(accuracy);//hdop
        }
        // Every full location line ends with a "0" field followed by a trailing comma.
        StringBuilder stringBuilder = builder.append(",")
                .append("0")
                .append(",");
        Log.e(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * Posts an info log in the background, then returns a command-1 line with an empty fix time,
     * position and measurements.
     */
    private String noLocationData(int sequenceId, int source) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                LogData logData = new LogData("no location data",LogsDataHandler.LogType.INFO.getValue(),TimeUtil.createServerFormattedCurrentTime(1,true));
                String gson = getInstance().getGson().toJson(logData);
                okhttp3.RequestBody eventAttributes;
                eventAttributes = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"),gson);
                LogsDataHandler.getInstance().postLogs(gson);
            }
        });

        // Result layout: "<device>,<sequence>,1,<millis now>,,<source>,,,,,,,0"; the six empty
        // fields between source and the final 0 stand for latitude, longitude, altitude, speed,
        // heading and accuracy.
        return getInstance().getDeviceID() +
                "," +
                sequenceId +
                "," +
                "1" +
                "," +
                System.currentTimeMillis() +
                "," +//gpsTime
                "," +
                source +
                "," +//lat
                "," +//long
                "," +//alt
                "," +//speed
                "," +//heading
                "," +//hdop
                "," +
                "0";
    }

    /**
     * Format: "<device>,<sequence>,9,<now in seconds>,<json>"; unlike the other builders, the time
     * is converted to seconds from the server-formatted current time.
     */
    private String makeTaskData(Task task, int sequenceId) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer stringBuffer = buffer.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",9")
                .append("," + TimeUtil.convertTimeToSeconds(TimeUtil.createServerFormattedCurrentTime(1, true)))
                .append(",")
                .append(getInstance().getGson().toJson(task));
        return stringBuffer.toString();
    }

    /**
     * Format: "<device>,<sequence>,3,<json>", with no timestamp field.
     */
    private String makeCompleteTaskData(Task task, int sequenceId) {
        StringBuffer buffer = new StringBuffer();
        StringBuffer stringBuffer = buffer.append(getInstance().getDeviceID())
                .append(",")
                .append(sequenceId)
                .append(",3")
                .append(",")
                .append(getInstance().getGson().toJson(task));
        return stringBuffer.toString();
    }

    /**
     * True only when every permission in the set for this platform level is granted. From Q onward
     * the set is phone state, storage and background location; below Q it is phone state, fine and
     * coarse location and storage.
     */
    public boolean checkPermission(Activity activity){
        boolean permission = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permission = (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }else {
            permission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        // From M onward the draw-over-other-apps permission is also required; without it the
        // result is false even when all runtime permissions are granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(!Settings.canDrawOverlays(activity)) {
                permission = false;
            }
        }
        return permission;
    }

    /**
     * Company id 1704 gets the GTS style and every other id gets the default style.
     */
    public static int getThemeID(int company_id) {

        int themeId;

        switch (company_id) {
            case 1704:
                themeId = R.style.GTS;
                break;

            default:
                themeId = R.style.Default;
        }

        return themeId;
    }

    /**
     * 1 maps to personal conveyance and 2 to yard move; any other number gives null.
     */
    public static String get_special_type(int type) {
        String _special_type = null;
        switch (type) {
            case 1:
                _special_type = PC;
                break;
            case 2:
                _special_type = YM;
                break;
        }
        return _special_type;
    }

    /**
     * 1 to 5 map to off duty, sleeper, driving, on duty and waiting; any other number gives null.
     */
    public static String get_type(int type) {
        String _type = null;

        switch (type) {
            case 1:
                _type = OFF_DUTY;
                break;
            case 2:
                _type = SLEEPER;
                break;
            case 3:
                _type = DRIVING;
                break;
            case 4:
                _type = ON_DUTY;
                break;
            case 5:
                _type = WAITING;
                break;
        }
        return _type;
    }

    /**
     * Pulls odometer, engine hours and speed out of tagged text, where each value ends at a
     * carriage return or a slash. A failure in the odometer or engine-hour steps returns null.
     */
    public static BlueLinkMessage parseMessage(String message) {

        BlueLinkMessage blueLinkMessage = new BlueLinkMessage();
        DecimalFormat df2 = new DecimalFormat("#.##");
        try {
            // Each value starts just past its tag: 4 characters for "ODO:" and 8 for "DERIVED:". A
            // missing tag makes indexOf return -1, so parsing starts near the front of the text
            // and usually fails.
            String veh_odo_data = message.substring(message.indexOf("ODO:") + 4);
            // Rounded to at most two decimals by the "#.##" format. Example: "ODO:1234.567\r"
            // gives "1234.57".
            String veh_odo = (df2.format(Double.parseDouble(veh_odo_data.substring(0, veh_odo_data.indexOf("\r")))));


            String derived_odo_data = message.substring(message.indexOf("DERIVED:") + 8);
            String derived_odo = (df2.format(Double.parseDouble(derived_odo_data.substring(0, derived_odo_data.indexOf("\r")))));


            Double temp_veh_odo = Double.valueOf(veh_odo);
            Double temp_veh_odo1 = Double.valueOf(derived_odo);

            // A vehicle odometer of 0 falls back to the derived value. Example: ODO 0 and DERIVED
            // 880.5 store 880.5.
            if (temp_veh_odo == 0) {
                blueLinkMessage.veh_odo = temp_veh_odo1;
            } else {
                blueLinkMessage.veh_odo = temp_veh_odo;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    LogData logData = new LogData("Parse GenX Message  "+ex.getLocalizedMessage(),LogsDataHandler.LogType.ERROR.getValue(),TimeUtil.createServerFormattedCurrentTime(1,true));
                    String gson = Utilities.getInstance().getGson().toJson(logData);
                    okhttp3.RequestBody eventAttributes;
                    eventAttributes = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"),gson);
                    LogsDataHandler.getInstance().postLogs(gson);
                }
            });
            // After the background error log is posted, a failed odometer parse returns null and
            // no later field is read.
            return null;
        }

        // These engine-hour lookups sit outside any try, so a missing "/" or a non-numeric value
        // throws to the caller instead of returning null. Both values end at "/", not at a
        // carriage return.
        String raw_bl_engine_hour = message.substring(message.indexOf("ENGHOURS:") + 9);
        String bl_engine_hour_value = (df2.format(Double.parseDouble(raw_bl_engine_hour.substring(0, raw_bl_engine_hour.indexOf("/")))));

        String raw_bl_engine_hour_den = message.substring(message.indexOf("DENGHOURS:") + 10);
        String bl_engine_hour_value_den = (df2.format(Double.parseDouble(raw_bl_engine_hour_den.substring(0, raw_bl_engine_hour_den.indexOf("/")))));

        try {
            Double bl_en_den = Double.parseDouble(bl_engine_hour_value_den);
            Double bl_en_value = Double.valueOf(bl_engine_hour_value);

            String bl_eng_hrs_value = null;
            // Reported engine hours of 0 fall back to the other engine-hour value.
            if (bl_en_value == 0) {
                bl_eng_hrs_value = String.valueOf(bl_en_den);
            } else {
                bl_eng_hrs_value = String.valueOf(bl_en_value);
            }

            blueLinkMessage.bl_eng_hrs = bl_eng_hrs_value;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        // Speed is kept as the raw text up to the carriage return, with no number parsing or
        // rounding.
        String raw_bl_speed = message.substring(message.indexOf("SPEED:") + 6);
        String bl_speed = raw_bl_speed.substring(0, raw_bl_speed.indexOf("\r"));

        blueLinkMessage.bl_en_speed = bl_speed;

        // Only reached when odometer, engine hours and speed were all found, so every field is
        // set.
        return blueLinkMessage;
    }
}
