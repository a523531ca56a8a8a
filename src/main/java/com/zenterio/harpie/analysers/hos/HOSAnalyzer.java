package com.zenterio.harpie.analysers.hos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.services.ViolationAlertService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Splits the logs into runs of consecutive logs that share an equivalency string and runs one
 * cycle analyzer per run. It keeps the resets and violations that end after the earliest cutoff,
 * reuses stored objects with the same equivalency string so their IDs stay the same, then writes
 * the changes to SQLite.
 */
public class HOSAnalyzer extends CycleAnalyzer {

  private static final String TAG = "HOSAnalyzer";

  private Assest driver;
  private List<Log> fleetLogs;
  private List<Event> events;
  private List<CycleReset> previous_resets;
  private List<CycleReset> cycle_resets;
  private Map<String, CycleReset> previous_reset_hashes;
  private Map<String, CycleReset> cycle_reset_hashes = new HashMap<String, CycleReset>();
  private List<Violation> violations;
  private Map<String, Violation> violation_hashes = new HashMap<String, Violation>();
  private Map<String, Violation> previous_violation_hashes;
  private List<Violation> previous_violations;
  private HOSAvailabilityTimes hos_times;

  private long cutoff, lastTimeCycleChange;
  private Context context;

  /**
   * The input lists are copied, so later changes to the caller's lists have no effect here. The
   * analysis and the database writes both run before this returns, so the getters are only
   * meaningful after this call. fleetLogs must hold at least one log.
   */
  public void initialize(Assest driver, List<Log> fleetLogs, List<Event> events, List<CycleReset> previous_resets, List<Violation> previous_violations) {

    this.driver = driver;
    // we want the logs in order, so flip em for easy looping.
    this.fleetLogs = new ArrayList<Log>();
    for (int i = fleetLogs.size() - 1; i >= 0; i--) {
      this.fleetLogs.add(fleetLogs.get(i));
    }

    this.events = new ArrayList<Event>();
    this.events.addAll(events);

    this.previous_resets = new ArrayList<CycleReset>();
    this.previous_resets.addAll(previous_resets);
    this.previous_reset_hashes = new HashMap<String, CycleReset>();
    for (CycleReset reset : this.previous_resets) {
      this.previous_reset_hashes.put(reset.hos_equivalency_string(), reset);
    }

    this.previous_violations = new ArrayList<Violation>();
    this.previous_violations.addAll(previous_violations);
    this.previous_violation_hashes = new HashMap<String, Violation>();
    for (Violation violation : this.previous_violations) {
      this.previous_violation_hashes.put(violation.hos_equivalency_string(), violation);
    }

    this.cycle_resets = new ArrayList<CycleReset>();
    this.violations = new ArrayList<Violation>();
    this.hos_times = null;
    // -1 means no cutoff yet; the first analyzer's cutoff always replaces it.
    this.cutoff = -1;

    analyze();

    upsert();

  }

  public List<CycleReset> get_cycle_resets() {
    return this.cycle_resets;
  }

  public List<Violation> get_violations() {
    return this.violations;
  }

  /**
   * Maps each log's start time to the types of the resets whose end time falls on that log's day.
   * An empty list means no reset that day.
   */
  public HOSAvailabilityTimes get_hos_times() {

    Map<Long, ArrayList<String>> resets = new HashMap<Long, ArrayList<String>>();
    for (Log log : this.fleetLogs) {
      ArrayList<String> log_resets = new ArrayList<String>();
      for (CycleReset reset : this.cycle_resets) {
        if (log.reset_today(TimeUtil.getTimeInLong(reset.getEnd_time()))) {
          log_resets.add(reset.getType());
        }
      }
      resets.put(TimeUtil.getTimeInLong(log.getUtc_start_time()), log_resets);
    }
    if (this.hos_times != null)
      this.hos_times.resets = resets;
    return this.hos_times;

  }

  private void analyze() {

    // The resets & violations are only added if they were created AFTER the cutoff

    // Get sets of equivalent logs
    //
    // Even though we get new log data, we already have these logs converted into
    // "Event and CycleReset" data sets. So we have to "re-instantiate" those ojbects
    // in order to re-calculate their end times through a re-simulation.
    //
    // We'll take the initial logs, make an analyzer out it, and it coughs up its
    // cutoff date. The cutoff is the date that the end_time must be after to see if a
    // particular reset occurred. This is how the history can change-- things can
    // be invalidated by new logs coming in.
    //
    int equivalency_count; // keep track of how many times this loop equals the last
    // An empty log list throws here.
    Log last_log = fleetLogs.get(0);
    CycleAnalyzerInterface cycle_analyzer;
    Log log;
    equivalency_count = 0;
    // equivalency_count counts how many logs after the first matched it. For example, logs A, A, B
    // give an analyzer for A with count 1, and then B with count 0 after the loop.
    for (int i=1; i < fleetLogs.size(); i++) {
      log = fleetLogs.get(i);
      if (TextUtils.equals(last_log.hos_equivalency_string(), log.hos_equivalency_string())) {
        equivalency_count += 1;
      } else {
        cycle_analyzer = CycleAnalyzerFactory.init(this.driver, last_log, equivalency_count, this.events, this.previous_resets);
        incorporate_results(cycle_analyzer);
        equivalency_count = 0;
      }
      last_log = log;
    }
    // The last run is never closed inside the loop, so it is handled here.
    cycle_analyzer = CycleAnalyzerFactory.init(this.driver, last_log, equivalency_count, this.events, this.previous_resets);
    incorporate_results(cycle_analyzer);

  }

  private void incorporate_results(CycleAnalyzerInterface cai) {
    // set the new cutoff if one of them came before ours
    long analyzer_cutoff = cai.get_cutoff();
    // Keeps the earliest cutoff across all runs, so a reset is kept only if it ends after every
    // run's cutoff.
    if ((this.cutoff == -1) || (this.cutoff > analyzer_cutoff)) {
      this.cutoff = analyzer_cutoff;
    }
    // store the resulting hos_times of this last iteration
    // they are the same as in any of the cycle analyzers
    this.hos_times = cai.get_hos_availability_times();
    for (CycleReset cr : cai.get_cycle_resets()) {
      // Only resets ending strictly after the cutoff are kept. Duplicates across runs are dropped,
      // and the first one seen wins.
      if ((TimeUtil.getTimeInLong(cr.getEnd_time()) > this.cutoff) && (!cycle_reset_hashes.containsKey(cr.hos_equivalency_string()))) {
        // keep the same ID if we saved this off before
        CycleReset previous_reset = previous_reset_hashes.get(cr.hos_equivalency_string());
        if (previous_reset != null) {
          this.cycle_resets.add(previous_reset);
          this.cycle_reset_hashes.put(cr.hos_equivalency_string(), previous_reset);
        } else {
          this.cycle_resets.add(cr);
          this.cycle_reset_hashes.put(cr.hos_equivalency_string(), cr);
        }
      }
    }
    for (Violation violation : cai.get_violations()) {
      Long end_time;
      // A violation with no end time is ongoing and is kept whatever the cutoff.
      if (!TextUtils.isEmpty(violation.getEnd_time())) {
        end_time = TimeUtil.getTimeInLong(violation.getEnd_time());
      } else {
        end_time = null;
      }
      if (((end_time == null) || (end_time > this.cutoff)) && (!violation_hashes.containsKey(violation.hos_equivalency_string()))) {
        // keep the same ID if we saved this off before
        Violation previous_violation = previous_violation_hashes.get(violation.hos_equivalency_string());
        if (previous_violation != null) {
          this.violations.add(previous_violation);
          this.violation_hashes.put(violation.hos_equivalency_string(), previous_violation);
        } else {
          this.violations.add(violation);
          this.violation_hashes.put(violation.hos_equivalency_string(), violation);
        }
      }
    }
  }

  /**
   * Saves only resets and violations that were not stored before. Deletes stored ones that end
   * after the cutoff but were not produced again. Stored items ending at or before the cutoff are
   * left untouched.
   */
  private void upsert() {
    // save any new ones
    for (CycleReset cr : this.cycle_resets) {
      if (!previous_reset_hashes.containsKey(cr.hos_equivalency_string())) {
        Timber.v("cycle_reset: " + cr.getType() + "   "+ cr.getStart_time() + "    "+ cr.getEnd_time() + "    "+ cr.getId());
        SqliteController.getInstance().upsertCycleReset(cr, driver);
      }
    }
    // delete any invalidated ones
    for (CycleReset cr : this.previous_resets) {
      if ((TimeUtil.getTimeInLong(cr.getEnd_time()) > this.cutoff) &&
          (!cycle_reset_hashes.containsKey(cr.hos_equivalency_string()))) {
        Timber.v("invalid cycle_reset: " + cr.getType() + "   " + cr.getStatus() + "    "+ cr.getStart_time() + "    "+ cr.getEnd_time() + "    "+ cr.getId());
        SqliteController.getInstance().deleteCycleReset(cr, driver);
      }
    }
    try {
      // Defaults to 0, which lets every violation through. If the catch runs, the float is
      // rewritten as a long and that value is loaded into the field.
      lastTimeCycleChange = Utilities.getInstance().getContext().getSharedPreferences("State", Context.MODE_PRIVATE).getLong("lastTimeCycleChange", 0);
    } catch (ClassCastException e) {
      // an older value may have been stored as a float; rewrite it as a long
      if (SharedPref.getInstance().getSharedPreference().getAll().get("lastTimeCycleChange") instanceof Float) {
        lastTimeCycleChange = (long) SharedPref.getInstance().getSharedPreference().getFloat("lastTimeCycleChange", 0);
        SharedPref.getInstance().saveValueToSharedPreferenceLong("lastTimeCycleChange" , lastTimeCycleChange);
      }
    }
    // save any new ones
    for (Violation violation : this.violations) {
      android.util.Log.e("violation" , "schedule violation alert");
      // Violations that start before the last cycle change are not saved.
      if (!previous_violation_hashes.containsKey(violation.hos_equivalency_string())
          && lastTimeCycleChange <=  TimeUtil.getTimeInLong(violation.getStart_time())) {
        Timber.v("violation: " + violation.getType() + "   " + violation.getStart_time() + "    "+ violation.getEnd_time() + "    "+ violation.getId());
        // An alert is scheduled at most once per type while the type stays in this shared set.
        if(!VehicleUtils.getInstance().uploadedViolationType.contains(violation.getType())) {
          scheduleViolationAlerts(this.events,violation.getType(),this.hos_times);
          VehicleUtils.getInstance().uploadedViolationType.add(violation.getType());
        }
        SqliteController.getInstance().upsertViolation(violation, this.driver);
      }
    }
    // delete any invalidated ones
    for (Violation violation : this.previous_violations) {
      Long end_time;
      if (!TextUtils.isEmpty(violation.getEnd_time())) {
        end_time = TimeUtil.getTimeInLong(violation.getEnd_time());
      } else {
        end_time = null;
      }
      if (((end_time == null) || (end_time > this.cutoff)) &&
          (!violation_hashes.containsKey(violation.hos_equivalency_string())) && (!violation.getType().contains("cycle_switching"))) {
        Timber.v("invalid violation: " + violation.getType() + "   " + violation.getStart_time() + "    "+ violation.getEnd_time() + "    "+ violation.getId());
        SqliteController.getInstance().deleteViolation(violation, this.driver);
      }
    }
  }


  /**
   * Always cancels both alerts first, then sets at most one, from the times of the analysis that
   * found the violation. If there are no events or no main driver, it returns with both alerts
   * cancelled.
   */
  private static void scheduleViolationAlerts(List<Event> events,String type,HOSAvailabilityTimes hosAvailabilityTimes) {
    android.util.Log.e("scheduleViolationAlerts"," scheduleViolationAlerts");
    Timber.d("scheduleViolationAlerts");
    Assest driver = AssestUtils.getInstance().getMainDriver();
    AlarmManager alarm = (AlarmManager)(Utilities.getInstance().getContext().getSystemService( Context.ALARM_SERVICE ));

    Intent intentNearViolation = new Intent(Utilities.getInstance().getContext(), ViolationAlertService.class);
    intentNearViolation.setAction("com.zenterio.harpie.service");
    // Request codes 2 and 3 tell the two alarms apart. Both intents have the same action and
    // component, so the request code is what makes them distinct PendingIntents.
    PendingIntent pendingIntentNearVoilation = PendingIntent.getService(Utilities.getInstance().getContext(), 2, intentNearViolation, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent intentInViolation = new Intent(Utilities.getInstance().getContext(), ViolationAlertService.class);
    intentInViolation.setAction("com.zenterio.harpie.service");
    PendingIntent pendingIntentInVoilation = PendingIntent.getService(Utilities.getInstance().getContext(), 3, intentInViolation, PendingIntent.FLAG_UPDATE_CURRENT);

    if (alarm != null) {
      alarm.cancel(pendingIntentNearVoilation);
      alarm.cancel(pendingIntentInVoilation);
    }

    if(events==null || events.size()==0 || driver==null)
      return;

    // The driver's duty status is that of the last duty status event: a sign-in or certification
    // may come after it.
    String status = LogsController.getInstance().getCurrentDutyStatus();
    // An alert is kept only when the status is driving with a driving violation, or on_duty
    // with an on-duty violation.
    if (hosAvailabilityTimes == null
        || !((TextUtils.equals(status, "driving") && hosAvailabilityTimes.isDriverInViolation())
        || (TextUtils.equals(status, "on_duty") && hosAvailabilityTimes.isDriverInViolationByOnDuty()))) {
      clearViolationAlerts();
      return;
    }
    // Converts seconds to milliseconds, for example 5400 s becomes 5,400,000 ms.
    int trigger_time_near_violation =  hosAvailabilityTimes.getNearestViolationTime()*1000;
    // Converts minutes to milliseconds, for example 30 becomes 1,800,000 ms.
    int actual_time_to_alert = driver.get_violation_alert_time()*60*1000;
    // Continuing the example, 5,400,000 − 1,800,000 = 3,600,000 ms, so the alert fires in one
    // hour. If the violation is already within the alert window, the delay clamps to 0.
    int corrected_time_until_alert = Math.max(trigger_time_near_violation-actual_time_to_alert, 0);

    // schedule as not in violation
    if( actual_time_to_alert>0 && trigger_time_near_violation + 500 > actual_time_to_alert) {
      String title = Utilities.getInstance().getContext().getResources().getString(R.string.violation_alert);
      String message = Utilities.getInstance().getContext().getResources().getString(R.string.hos_violation_approaching) + " " +
          (actual_time_to_alert == 3600000 ? Utilities.getInstance().getContext().getResources().getString(R.string.hour) :
              ((actual_time_to_alert / 60000) + " " + Utilities.getInstance().getContext().getResources().getString(R.string.minutes)))  + ".";
      intentNearViolation.putExtra("keytitle", title);
      intentNearViolation.putExtra("message",message);
      if(alarm!=null)
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + corrected_time_until_alert,
            PendingIntent.getService(Utilities.getInstance().getContext(), 2, intentNearViolation, PendingIntent.FLAG_UPDATE_CURRENT));

    } else{
      // schedule as  in violation
      String[] currentLatLng = LocationUtils.getInstance().getCurrentLatLng();
      // If fewer than two entries come back, the missing coordinates are sent as null.
      String latitude=currentLatLng.length > 0?currentLatLng[0]:null;
      String longitude=currentLatLng.length > 1?currentLatLng[1]:null;

      DriverLocation getLastAccurateLocation = LocationUtils.getInstance().getLastAccurateLocation();
      String city=null, state=null;
      if(getLastAccurateLocation!=null) {
        city = getLastAccurateLocation.city;
        state = getLastAccurateLocation.state;
      }

      if(type!=null && type.contains("canada")){
        // replace removes every occurrence, not only a prefix or suffix. For example, "canada_x_p"
        // becomes "x".
        type=type.replace("canada_","");
      }

      if(type!=null && type.contains("_p")){
        type=type.replace("_p","");
      }

      List<Double> savedVehicleData = VehicleUtils.getInstance().getSavedVehicleData();
      Double speed=null,mileage=null;
      // When the list is non-null it must have at least two entries: index 1 is the speed and
      // index 0 is the mileage.
      if (savedVehicleData!=null && savedVehicleData.get(1)!=null)
        speed=savedVehicleData.get(1);

      if(savedVehicleData!=null)
        mileage=savedVehicleData.get(0);

      Integer vehicleId=null;
      // A vehicle ID is sent only when a selected vehicle exists. The value comes from
      // getCurrentVehicle.
      if(VehicleUtils.getInstance().getQvsSelectedVehicleID()!=null)
        vehicleId=VehicleUtils.getInstance().getCurrentVehicle();

      ELDController.getInstance().sendDataToServer(driver,
          city,
          state,
          latitude,
          longitude,
          speed,
          mileage,
          2,
          2,
          1,
          1,
          null,
          null,
          null,
          null,
          null,
          false, null,
          false, null,
          TimeUtil.createCurrentTimeUTC(), null, type, vehicleId);

      String title = Utilities.getInstance().getContext().getResources().getString(R.string.violation_alert);
      String message = Utilities.getInstance().getContext().getResources().getString(R.string.warning_you_are_in_violation);
      intentInViolation.putExtra("keytitle",title);
      intentInViolation.putExtra("message",message);

      if(alarm!=null)
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + trigger_time_near_violation,
            PendingIntent.getService(Utilities.getInstance().getContext(), 3, intentInViolation, PendingIntent.FLAG_UPDATE_CURRENT));
    }
  }

  /**
   * Rebuilds the same two PendingIntents, with the same action, component and request codes, so
   * cancel matches the alarms set in scheduleViolationAlerts.
   */
  private static void clearViolationAlerts(){
    AlarmManager alarm = (AlarmManager)(Utilities.getInstance().getContext().getSystemService( Context.ALARM_SERVICE ));
    Intent intentNearViolation = new Intent(Utilities.getInstance().getContext(), ViolationAlertService.class);
    intentNearViolation.setAction("com.zenterio.harpie.service");
    PendingIntent pendingIntentNearVoilation = PendingIntent.getService(Utilities.getInstance().getContext(), 2, intentNearViolation, PendingIntent.FLAG_UPDATE_CURRENT);

    Intent intentInViolation = new Intent(Utilities.getInstance().getContext(), ViolationAlertService.class);
    intentInViolation.setAction("com.zenterio.harpie.service");
    PendingIntent pendingIntentInVoilation = PendingIntent.getService(Utilities.getInstance().getContext(), 3, intentInViolation, PendingIntent.FLAG_UPDATE_CURRENT);
    if (alarm != null) {
      alarm.cancel(pendingIntentNearVoilation);
      alarm.cancel(pendingIntentInVoilation);
    }
  }

}
