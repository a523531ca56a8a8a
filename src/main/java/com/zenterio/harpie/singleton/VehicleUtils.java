/*
 * Process-wide helper for vehicle selection, the per-vehicle odometer and engine-hour cache, and
 * vehicle malfunction alerts, backed by shared preferences and the SQLite controller. The selected
 * vehicle ID lives in the "current_vehicle_id" preference, and the main driver asset row mirrors
 * it. setAssetCurrentVehicleID and setQvsSelectedVehicleID keep those two in step and add the
 * vehicle to today's log. Vehicle lookups, and so the odometer cache, return nothing until a main
 * driver with vehicles enabled exists. Malfunction flags saved under "*_malfunctionLogged" keys
 * are turned into one text by getMalfunctionReasons, which checkMalfunctionAlert shows or clears
 * as notification 555.
 */
package com.zenterio.harpie.singleton;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.ObdCommandJob;
import com.zenterio.harpie.newModel.SavedVehicle;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class VehicleUtils {
    /**
     * Created eagerly, so every getInstance call returns the same object without a null check.
     */
    private static VehicleUtils singleton = new VehicleUtils();
    private static String TAG = "VehicleUtils";
    public static boolean isInViolation = false;
    public static Boolean isDeliveryMode = false;
    public ArrayList<String> uploadedViolationType = new ArrayList<>();
    public int currentVehicle;

    private static int tripOdometer;


    public static Context mContext;
    private static boolean obdConnectionError;


    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static synchronized VehicleUtils getInstance() {
        // Each call re-reads the context from Utilities, so the static field follows whatever
        // Utilities currently holds.
        mContext = Utilities.mContext;
        return singleton;
    }

    public int getCurrentVehicle() {
        return currentVehicle;
    }

    public void setCurrentVehicle(int currentVehicle) {
        this.currentVehicle = currentVehicle;
    }


    /**
     * Builds the list from the "vehicle" preference JSON, not from SQLite.
     */
    public ArrayList<Vehicle> getVehicleList() {
        Gson gson = new GsonBuilder().serializeNulls().create();

        String vehicleMapJSON = SharedPref.getInstance().getValueFromSharedPreference("vehicle", "");

        ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
        // A "No Vehicle" placeholder always sits at index 0, so the list is never empty and holds
        // the stored count plus one. Stored vehicles follow in HashMap key iteration order, which
        // is not sorted by ID.
        vehicles.add(0,  new Vehicle("No Vehicle"));
        Type listType = new TypeToken<HashMap<Integer, Vehicle>>(){}.getType();
        if(!TextUtils.isEmpty(vehicleMapJSON) ) {
            HashMap<Integer, Vehicle> vehicleHashMap = gson.fromJson(vehicleMapJSON, listType);
            for(Integer index : vehicleHashMap.keySet() ) {
                vehicles.add(vehicleHashMap.get(index));
            }
        }

        return vehicles;
    }


    /**
     * Writes the whole map as one JSON string under "vehicle" and stores the caller's timestamp
     * under "vehicle_time". Both are overwritten together, so a later read reflects only the
     * latest map.
     */
    public void saveVehicleMap(HashMap<Integer, Vehicle> vehicleMap, String currentVerifiedTime){
        Type hashMapIntgVehicleGsonType =
                new TypeToken<HashMap<Integer, Vehicle>>() {
                }.getType();
        Gson gson = Utilities.getInstance().getGson();
        String vehicleJson = gson.toJson(vehicleMap ,hashMapIntgVehicleGsonType);
        SharedPref.getInstance().saveValueToSharedPreference("vehicle", vehicleJson);
        SharedPref.getInstance().saveValueToSharedPreference("vehicle_time", currentVerifiedTime);
    }


    /**
     * Returns an empty map, never null, when nothing has been saved yet.
     */
    public HashMap<Integer, Vehicle> getVehicleMap(){

        String vehicleMapJSON = SharedPref.getInstance().getValueFromSharedPreference("vehicle", "");
        HashMap<Integer, Vehicle> vehicles = new HashMap<>();

        Type listType = new TypeToken<HashMap<Integer, Vehicle>>(){}.getType();
        if(!TextUtils.isEmpty(vehicleMapJSON) ) {
            HashMap<Integer, Vehicle> vehicleHashMap = Utilities.getInstance().getGson().fromJson(vehicleMapJSON, listType);
            vehicles = vehicleHashMap;
        }
        return vehicles;
    }


    public String getSelectedCurrentVehicle(){
        // The default "No Vehicle" matches the placeholder name used at index 0 of getVehicleList.
        return SharedPref.getInstance().getValueFromSharedPreference(FleetConstants.VEHICLE_SELECTED, "No Vehicle" );

    }


    public Integer getQvsSelectedVehicleID() {
        // The preference holds the ID as a decimal string, or null when no vehicle is selected. A
        // blank or null value yields a null ID rather than zero.
        String QVSSelectedVehicleID = SharedPref.getInstance().getValueFromSharedPreference("current_vehicle_id", null);
        Integer vehicleID = null;
        if(QVSSelectedVehicleID != null && !TextUtils.isEmpty(QVSSelectedVehicleID) ) {
            vehicleID = Integer.parseInt(QVSSelectedVehicleID);
        }
        return vehicleID;
    }


    /**
     * Prefers the current main driver and falls back to the main driver. With neither present,
     * only the preference is updated.
     */
    public void setAssetCurrentVehicleID(Integer vehicleID) {

        Assest asset = AssestUtils.getInstance().getCurrentMainDriver();
        if(asset == null)
        {
            asset = AssestUtils.getInstance().getMainDriver();
            if(asset==null)
            {
                setQvsSelectedVehicleID(vehicleID); // save current vehicleID in shared prefs

                return;
            }
        }

        Integer oldVehicleID = asset.getCurrent_vehicle_id();
        // The asset row and preference are rewritten only when the stored ID is missing, zero or
        // different. For example, stored 7 and new 7 makes no write, while stored 7 and new 9
        // updates both.
        if( oldVehicleID == null || oldVehicleID == 0 || ! oldVehicleID.equals(vehicleID) ) {
            asset.setCurrent_vehicle_id(vehicleID);
            SqliteController.getInstance().updateAsset(asset);
            setQvsSelectedVehicleID(vehicleID); // save current vehicleID in shared prefs
        }
    }

    public Vehicle getQvsSelectedVehicle() {
        Integer vehicleID = getQvsSelectedVehicleID();
        return getVehicle(vehicleID);

    }


    /**
     * Selection rules: both IDs null makes no change. A new ID of null or 0 clears the preference.
     * A new ID equal to the old one makes no change. Otherwise the new ID is stored as a string.
     * For example, old 12 and new 15 saves "15", while old 12 and new 0 clears it.
     */
    public void setQvsSelectedVehicleID(Integer vehicleID) {
        Integer oldVehicleID = getQvsSelectedVehicleID();

        if( (vehicleID != null || oldVehicleID != null)  && ( vehicleID == null || vehicleID == 0 || ! vehicleID.equals(oldVehicleID) ) ) {
            if( vehicleID == null || vehicleID == 0 )
                SharedPref.getInstance().saveValueToSharedPreference("current_vehicle_id", null);
            else
                SharedPref.getInstance().saveValueToSharedPreference("current_vehicle_id", String.valueOf(vehicleID));

            // After a change, today's log drops the vehicle's plate from its tractor numbers and
            // gains the vehicle ID once, skipping ID 0. The log is then upserted for the main
            // driver.
            Vehicle vehicle = getVehicle(vehicleID);
            Log log = LogsController.getInstance().getLogForToday();
            if( log != null && vehicle != null ) {
                log.getTractor_nums().remove(vehicle.getPlate());
                if(log.getVehicle_ids().contains(vehicle.getId()) == false && vehicle.getId() != 0 )
                    log.getVehicle_ids().add(vehicle.getId());
                SqliteController.getInstance().upsertLog( log, AssestUtils.getInstance().getMainDriver() );
            }
        }
    }


    /**
     * Returns null unless a main driver exists with vehicles enabled. Any exception from the
     * database lookup is also turned into null, so callers must handle null.
     */
    public Vehicle getVehicle(Integer vehicleID){
        Assest asset = AssestUtils.getInstance().getMainDriver();

        if(asset==null)
            return null;

        if(!asset.getVehicle_enabled())
            return null;

        try{
            return SqliteController.getInstance().getVehicle(vehicleID);
        } catch (Exception e){
            return null;
        }
    }



    /**
     * Reads every vehicle from SQLite, but only once a main driver exists. Otherwise the result is
     * an empty list, never null.
     */
    public synchronized List<Vehicle> getVehiclesList(){
        List<Vehicle> vehicleList = new ArrayList<>();

        if(AssestUtils.getInstance().getMainDriver() != null)
            vehicleList.addAll(SqliteController.getInstance().getAllVehicles());

        return vehicleList;
    }


    /**
     * Cache last vehicle data
     * @return List containing odometer reading and engine hours
     */
    public List<Double> getSavedVehicleData() {

        //get last saved odometer
        Vehicle provisionVehicle = getInstance().getQvsSelectedVehicle();
        // Returns a two-element list of nulls, not null, when no vehicle is selected, so callers
        // can still read index 0 and 1.
        if(  provisionVehicle == null  ) {
            //Vehicle for provision not set yet
            return new ArrayList<Double>() {{ add(null); add(null); }};
        }

        // Cached data is keyed by the vehicle ID as a string. A vehicle with nothing cached yields
        // a default JSON whose odometer and engine hours are both zero.
        String vehicleData  = SharedPref.getInstance().getSharedPreference().getString(String.valueOf(provisionVehicle.getId()), "{\"odometer\":\"0\", \"engineHours\":\"0\"}");

        try {
            final SavedVehicle savedVehicle = Utilities.getInstance().getGson().fromJson( vehicleData, SavedVehicle.class );
            final double odometer = savedVehicle.getOdometer();
            final double engineHour = savedVehicle.getEngineHours();

            // Index 0 is the odometer and index 1 is engine hours.
            return new ArrayList<Double>() {{ add(odometer); add(engineHour); }};

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Reached only when parsing or reading the cached JSON throws. Callers therefore see null
        // here, unlike the no-vehicle case above.
        return null;
    }



    /**
     * Same checks and lookup as getVehicle: null without an enabled main driver or on any database
     * exception.
     */
    public Vehicle getVehicleData(Integer vehicleID){

        Assest asset = AssestUtils.getInstance().getMainDriver();

        if(asset==null)
            return null;

        if(!asset.getVehicle_enabled())
            return null;

        try{
            return SqliteController.getInstance().getVehicle(vehicleID);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Cache last vehicle data
     *
     * @param odometer last received odometer
     * @param engineHours last received engine hours
     */
    public void setSavedVehicleData(double odometer, double engineHours) {
        //save last received odometer
        Vehicle provisionVehicle = getInstance().getQvsSelectedVehicle();
        // Nothing is cached without a selected vehicle, for a vehicle named "Rental", or for a
        // zero odometer. So a zero reading never overwrites a stored value.
        if(  provisionVehicle == null  )
            return;

        //Rental vehicle - no odometer
        if( TextUtils.equals(provisionVehicle.getName(), "Rental") )
            return;

        if( odometer == 0 )
            return;

        try {
            SavedVehicle savedVehicle = new SavedVehicle();
            savedVehicle.setOdometer(odometer); //save last received odometer
            // Engine hours of 1,000,000,000 or more are stored as 0. For example, 1.5e9 becomes 0,
            // while 4200.5 is kept.
            savedVehicle.setEngineHours( engineHours < 1000000000  ? engineHours : 0 );//save last received engine hours

            String vehicleDataJSON  = Utilities.getInstance().getGson().toJson( savedVehicle );
            SharedPref.getInstance().saveValueToSharedPreference( String.valueOf(provisionVehicle.getId()), vehicleDataJSON );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     *  Sets the QVS selected Vehicle as the current vehicle of the Asset.
     */
    public void confirmAssetConnectedToVehicle() {
        // Meant to run once the vehicle connection is established. It copies the preference
        // selection onto the asset through setAssetCurrentVehicleID, or only logs when nothing is
        // selected.
        Vehicle selectedVehicle = getQvsSelectedVehicle();
        if( selectedVehicle == null ) {
            android.util.Log.e( TAG, "QVS selected vehicle not set but socket_connected occurred ???");
        }
        else
            setAssetCurrentVehicleID( selectedVehicle.getId() );
    }

    /**
     * Identifies if the vehicle is malfunctioning and the nature of the fault
     *
     * @return a string explaining which malfunctions caused the alert, empty if none
     */
    public String getMalfunctionReasons() {
        // Each set flag appends a sentence ending in ". ". For example, time and storage flags
        // give "System Time Incorrect. Phone Storage Full. ". No flags give an empty string.
        String malfunctionReason = "";

        boolean engineDiagnosticError = SharedPref.getInstance().getValueFromSharedPreference("engine_diagnosticLogged", false);
        Timber.e(" "+engineDiagnosticError);
        boolean timeMalfunction = SharedPref.getInstance().getValueFromSharedPreference("time_malfunctionLogged", false);
        boolean positionMalfunction = SharedPref.getInstance().getValueFromSharedPreference("position_malfunctionLogged", false);
        boolean storageMalfunction = SharedPref.getInstance().getValueFromSharedPreference("storage_malfunctionLogged", false);

        if (engineDiagnosticError) {
            malfunctionReason += "Cannot read engine status. ";
        }
        if (timeMalfunction) {
            malfunctionReason += "System Time Incorrect. ";
        }
        if (positionMalfunction) {
            malfunctionReason += "Cannot locate position. ";
        }
        if (storageMalfunction) {
            malfunctionReason += "Phone Storage Full. ";
        }

        return malfunctionReason;
    }

    public int getTripOdometer(){

        return tripOdometer;
    }

    public boolean isObdConnectionError() {
        return obdConnectionError;
    }

    public void setObdConnectionError(boolean obdConnectionErrorr) {
        obdConnectionError = obdConnectionErrorr;
    }



    private static ArrayList<ObdCommandJob> OBDToUpdate = null;


    public ArrayList<ObdCommandJob> getOBDToUpdate(){
        return OBDToUpdate;
    }

    public void checkMalfunctionAlert() {
        String reason = VehicleUtils.getInstance().getMalfunctionReasons();

        NotificationManager mNotificationManager = (NotificationManager) Utilities.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = null;
        // On Android O and later a notification needs a channel, so channel "555" is created with
        // high importance. On older versions the channel ID stays null, which NotificationCompat
        // accepts there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = "555";

            NotificationChannel channel = new NotificationChannel(channelId,
                    "vehicle_malfunction", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(channel);
        }

        // A non-empty reason posts or replaces notification 555 and records the alert as active
        // (false). An empty reason cancels 555 and records it cleared (true) with no text.
        if (!reason.isEmpty()) {
            Notification notification = getNotification(reason, channelId);

            if (mNotificationManager != null && notification != null) {
                mNotificationManager.notify(555, notification);
                SharedPref.getInstance().saveNotification(Utilities.AppNotifications.vehicleMalfunction, false, reason);

            }
        } else {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(555);
                SharedPref.getInstance().saveNotification(Utilities.AppNotifications.vehicleMalfunction, true, "");

            }
        }
    }


    private Notification getNotification(String message, String channelId) {
        // A notification is built only when a main driver and a selected vehicle both exist. The
        // exception is when the time malfunction is the only reason, since the message must then
        // equal exactly "System Time Incorrect. ". Otherwise null is returned and nothing is
        // posted.
        if ((AssestUtils.getInstance().getMainDriver() != null && VehicleUtils.getInstance().getQvsSelectedVehicleID() != null)  || message.equals("System Time Incorrect. ")  ) {
            NotificationCompat.Builder b = new NotificationCompat.Builder(Utilities.getContext(), channelId)
                    .setContentTitle("Vehicle Malfunction");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                b.setColor(ContextCompat.getColor(Utilities.getContext(), R.color.primary_blue));
                b.setSmallIcon(R.drawable.warning);

            } else {
                b.setSmallIcon(R.drawable.warning);
            }

            b.setContentText(message);
            // Repeated posts under the same ID update the text without alerting the user again.
            b.setOnlyAlertOnce(true);

            return b.build();
        }
        return null;
    }
}
