/*
 * Shows one day's driver log: a duty chart, DVIR cards, violations, deferred hours (only for
 * cycles whose name contains "canada"), a list of duty events and the certification signature. The
 * log, its events, violations and cycle resets are loaded into fields from the fragment arguments;
 * updateTables then clears every card container, reloads those lists through LogsController and
 * rebuilds each section in a fixed order. Editing or adding a duty event goes from
 * createAlertDialog to editEvent, which writes events to SQLite, sends them through ELDController
 * and then reloads and redraws. Certifying and adding a DVIR open other activities, and
 * onActivityResult applies their results. Both dialogs share the one alertDialog field, and the
 * event list, current event and bundle are static, so they are shared by all instances.
 */
package com.zenterio.harpie.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.OnClick;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.DVIRActivity;
import com.zenterio.harpie.classes.hos.SignatureActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.DriverLocation;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.CustomDateTimePicker;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.LocationUtils;
import com.zenterio.harpie.singleton.LogChartView;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.TimeZoneUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import timber.log.Timber;

/**
 * Also acts as the click listener for its certify, add-DVIR and add-event buttons. Most fields are
 * filled lazily, first in onCreate and onCreateView and then again on every updateTables pass, so
 * any method that reads them assumes onCreateView has already run.
 */
public class LogViewFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = "LogViewFragment";

    //View
    private View parentView;

    //TextView
    private TextView violationNotAvailableView;
    private TextView eventsNotAvailableView;
    /**
     * Assigned only when the deferred-hours card is built. The deferred-hours dialog writes its
     * new choice straight into this view, so the card must be built before that dialog can be
     * opened.
     */
    private TextView defferedHoursView;
    private TextView defferedHoursLabel;
    private TextView defferedHoursNotAvailableView;
    private TextView inspectionReportNotAvailableView;

    //LinearLayout
    private LinearLayout cardContainer;
    private LinearLayout defferedHoursCardContainer;
    private LinearLayout violationCardContainer;
    private LinearLayout eventsCardContainer;
    private LinearLayout cycleResetCardContainer;

    //view
    private View divider4;

    //primitive
    private boolean allowEdit = false;
    /**
     * The deferred-hours choice on screen: 1 is day one, 2 is day two, and any other value shows
     * "N/A". When the log holds a non-zero deferred value, that value overwrites this field;
     * otherwise the last value set by the dialog is kept.
     */
    private int selected = 0;

    //Object
    private static Bundle bundle;
    /**
     * The main driver from AssestUtils. It is read again in onCreate and in onCreateView, and its
     * cycle string decides whether the deferred-hours section is shown.
     */
    private Assest user;
    private Log log;
    private LogChartView logChartView;
    private AlertDialog alertDialog;
    private CustomDateTimePicker customDateTimePicker;
    private CustomDateTimePicker mTimePicker;
    private LayoutInflater inflater;
    /**
     * Cycle resets for this log, from LogsController. Each reset is placed in the event list after
     * the duty whose time slot contains the reset's end time.
     */
    private List<CycleReset> sameDayCycleResets = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares it. It is replaced as a whole, never
     * edited in place, each time the events are reloaded, and it is then passed through
     * calculateEventDurations so each event carries a duration clipped to the log.
     */
    private static List<Event> sameDayEvents = new ArrayList<>();
    private List<Event> tempList;
    /**
     * Maps each violation type key to its violations. The keys drive one violation row each and
     * are also handed to the chart; the map is replaced on every updateTables pass.
     */
    private Map<String, List<Violation>> sameDayViolationsByType = new HashMap<>();
    /**
     * Maps a duty's position in the filtered list to the child index its row got in
     * eventsCardContainer. It is cleared before each rebuild of the events card.
     */
    private Map<Integer, Integer> eventIndexToTableRowMapping = new HashMap<>();
    /**
     * Handed to createAlertDialog by the add-event button. When it is null the dialog works in add
     * mode: no times are prefilled, the location comes from the last known fix, and no reason note
     * is required.
     */
    private static Event currentEvent;
    /**
     * Read from the arguments under "bundle_event" each time they are loaded.
     */
    private static Event bundleEvent;
    private Button certifyButton;
    private Button addDvirButton;
    private Button addEventButton;
    /**
     * The main driver as loaded in loadDataFromBundle. It is the driver passed to LogsController
     * when updateTables reloads events, violations and resets.
     */
    Assest asset;
    /**
     * The deferred-hours value last chosen in the dialog. It is stored in SQLite and sent to the
     * server with ELDController.
     */
    private int status=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AssestUtils.getInstance().getMainDriver();

        // On recreation, the fragment arguments are read rather than savedInstanceState.
        if (savedInstanceState != null) {
            // The arguments come from newInstance and hold the log under "log". loadDataFromBundle
            // then swaps that copy for the one stored in SQLite under the same date, so the screen
            // shows stored data rather than the serialized snapshot.
            loadDataFromBundle(getArguments());
        } else if(getArguments() != null) {
            loadDataFromBundle(getArguments());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Along with setting the arguments, this also writes them into the static bundle field, which
     * the most recently created instance overwrites.
     */
    public static  LogViewFragment newInstance(Log log) {
        LogViewFragment f = new LogViewFragment();

        Bundle args = new Bundle();
        args.putSerializable("log", log);
        args.putInt("selected_type", -1);
        args.putInt("selected_index", -1 );
        f.setArguments(args);
        bundle = args;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);

        // Saved state is read only when no log has been loaded.
        if (log == null) {
            loadDataFromBundle(savedInstanceState);
        }

        // Inflated without attaching, because the fragment manager adds the returned view itself.
        parentView = inflater.inflate(R.layout.fragment_log_view, container, false);

        ((BaseActivity) getActivity()).hideBottomBar();
        ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.log_details), true);
        ((BaseActivity) getActivity()).navigationBack.setText("");
        ((BaseActivity) getActivity()).logDate.setVisibility(View.VISIBLE);

        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops only when the back stack has entries, so the toolbar back button does
                // nothing when this fragment is the root.
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        user = AssestUtils.getInstance().getMainDriver();

        // Durations are measured against the log's UTC start and end, both turned into longs.
        // updateTables repeats the same call after every reload, so this first pass only serves
        // the initial chart.
        if (log != null) {

            sameDayEvents = LogsController.getInstance().calculateEventDurations(log.get_event_seconds_interval(user), sameDayEvents, TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));
        }

        // initUI dereferences log right away, for the toolbar date and through updateTables, so a
        // log must have been loaded from the arguments by this point.
        initUI(parentView);

        if (getActivity() != null) {
            Utilities.getInstance().handleBackPress(parentView,
                    getActivity());
        }
        return parentView;
    }

    /**
     * Binds the views, writes the date into the activity's toolbar, hooks up the three buttons,
     * hides the deferred-hours section for non-Canadian cycles, then draws the chart before
     * building the tables.
     */
    private void initUI(View view) {

        logChartView = view.findViewById(R.id.logChartViewLog);
        cardContainer = view.findViewById(R.id.cardContainer);
        inspectionReportNotAvailableView = view.findViewById(R.id.inspection_report_not_available);
        // Looked up on parentView rather than view. The two are the same inflated root here,
        // because onCreateView passes parentView in.
        violationCardContainer = parentView.findViewById(R.id.violationCardContainer);
        violationNotAvailableView = view.findViewById(R.id.violation_not_available);
        defferedHoursCardContainer = view.findViewById(R.id.defferedHoursCardContainer);
        defferedHoursNotAvailableView = view.findViewById(R.id.defferedHours_not_available);
        eventsCardContainer = view.findViewById(R.id.eventsCardContainer);
        defferedHoursLabel = view.findViewById(R.id.defferedHoursLabel);
        divider4 = view.findViewById(R.id.divider4);
        eventsNotAvailableView = view.findViewById(R.id.events_not_available);

        ((BaseActivity) getActivity()).logDate.setText(new StringBuilder().append(DateUtil.displayDayOfWeek(log.getDate(), false).toUpperCase(Locale.US)).append
                (" ").append(DateUtil.displayMonth(log.getDate())).append(" ").append(DateUtil.displayDayOfMonth(log.getDate()).toUpperCase(Locale.US)).toString());


        certifyButton = view.findViewById(R.id.certifyButton);
        addDvirButton = view.findViewById(R.id.addDvirButton);
        addEventButton = view.findViewById(R.id.addEventButton);

        certifyButton.setOnClickListener(this);
        addDvirButton.setOnClickListener(this);
        addEventButton.setOnClickListener(this);

        // Matches any cycle name that contains "canada". updateTables uses the same test to decide
        // whether to build the deferred-hours card, so the label and the card are shown or hidden
        // together.
        if (!user.getCycle().contains("canada")) {

            defferedHoursCardContainer.setVisibility(View.GONE);
            defferedHoursLabel.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);

        }

        // The chart is drawn from the events loaded in onCreateView. updateTables then reloads the
        // lists but does not redraw the chart.
        updateLogChart();
        updateTables();
    }

    /**
     * Lists the duties (status 1) in order. After each duty row it inserts the cycle resets whose
     * end time falls strictly between that duty's start and the next duty's start, or the log's
     * UTC end for the last duty. For example, with duties at 08:00 and 12:00, a reset ending at
     * 10:00 is listed after the 08:00 row. A reset ending exactly on a boundary, or before the
     * first duty, matches no slot.
     */
    private void updateEventsData() {
        eventIndexToTableRowMapping.clear();

        List<Event> duties = new ArrayList<>();

        for (Event event : sameDayEvents) {
            if (event.getStatus() == 1) duties.add(event);
        }

        if (duties.size() > 0 || sameDayCycleResets.size() > 0) {
            eventsCardContainer.setVisibility(View.VISIBLE);
            eventsNotAvailableView.setVisibility(View.GONE);

            for (int index = 0; index < duties.size(); index++) {
                Event event = duties.get(index);
                // The upper bound of this duty's slot, as a long, so the comparisons below all use
                // the same unit.
                long nextEventStartTime = (index + 1 < duties.size()) ? TimeUtil.getTimeInLong(duties.get(index + 1).getStart_time()) : TimeUtil.getTimeInLong(log.getUtc_end_time());

                // addEventRow may leave out a duty that starts before the log. Resets in that
                // duty's slot are still tested and added.
                addEventRow(index, event, eventsCardContainer);

                for (int i = 0; i < sameDayCycleResets.size(); i++) {
                    CycleReset cycleReset = sameDayCycleResets.get(i);

                    if (TimeUtil.getTimeInLong(cycleReset.getEnd_time()) > TimeUtil.getTimeInLong(event.getStart_time())
                            && TimeUtil.getTimeInLong(cycleReset.getEnd_time()) < nextEventStartTime) {
                        addCycleResetRow(i, cycleReset, eventsCardContainer);
                    }
                }
            }
        } else {
            eventsCardContainer.setVisibility(View.GONE);
            eventsNotAvailableView.setVisibility(View.VISIBLE);
        }
        // Run at the end of every events rebuild, so the certification view is re-evaluated
        // whenever the tables are redrawn.
        addCertification();
    }
    /**
     * Shows the certification block with the stored signature only when SQLite marks the log
     * certified (value 1) and the log has a non-empty driver_signed_at. Both flags start false, so
     * a null log leaves the view as it is.
     */
    private void addCertification(){
        ConstraintLayout certificationView = parentView.findViewById(R.id.certifiedView);
        boolean driverSign = false;
        boolean certificate = false;
        if (log !=null){
            //set driver sign
            if (log.getDriver_signed_at()!=null && !log.getDriver_signed_at().isEmpty()){
                driverSign = true;
            }

            //set certified
            if (SqliteController.getInstance().getLogCertification(log.getId())==1){
                certificate = true;
            }

            if(certificationView!=null){
                // Both of these cases have certificate false, so the view is hidden whenever the
                // log isn't certified. Certified without a signing time matches neither branch,
                // and the visibility stays as it was.
                if((!certificate && !driverSign) ||(!certificate && driverSign)){
                    certificationView.setVisibility(View.GONE);
                }else if((certificate) && driverSign){
                    certificationView.setVisibility(View.VISIBLE);
                    SignatureView signatureView = certificationView.findViewById(R.id.signatureView4);
                    signatureView.invalidate();
                    signatureView.setDrawingCacheEnabled(true);
                    //set the sign view
                    String filepath = new File(log.getDriver_signature_url()).getPath();
                    Timber.e("filepath:: "+filepath);
                    Timber.e("filepath11:: "+BitmapFactory.decodeFile(filepath));

                    signatureView.mBitmap = BitmapFactory.decodeFile(filepath);
                    signatureView.allowDraw = false;


                }
            }
        }

    }
    /**
     * Adds one duty row. An event whose start is earlier than the log's UTC start (compared in
     * seconds) gets no row and no entry in eventIndexToTableRowMapping.
     */
    private void addEventRow(int index, Event event, LinearLayout cardContainer) {

        if(TimeUtil.convertTimeToSeconds(event.getStart_time()) < TimeUtil.convertTimeToSeconds(log.getUtc_start_time())) {
            return;
        }
        View rowView = inflater.inflate(R.layout.log_chart_event_list_device_row, null);
        ImageView editButton = rowView.findViewById(R.id.edit_button);

        // Only events with origin 2 that have a type parameter get an edit action. On Lollipop and
        // later other rows keep a gray-tinted icon with no listener; on older versions the icon is
        // hidden but keeps its space.
        if (event.getOrigin() == 2 && event.getType_parameter() != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAlertDialog(event);
                }
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editButton.setImageTintList(ContextCompat.getColorStateList(getContext(), R.color.light_gray_6));
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }

        ((TextView) rowView.findViewById(R.id.duration)).setText(TimeUtil.getPrettyDuration(event.getDuration(), false));


        // Rows without a type parameter take their name from ELDController and hide the duration.
        // Typed rows take their name from Event.get_status_name.
        if (event.getType_parameter() == null) {
            ((TextView) rowView.findViewById(R.id.eventName)).setText(ELDController.getInstance().getEventStatusName(event));
            rowView.findViewById(R.id.duration).setVisibility(View.GONE);
        } else {
            String name = Event.get_status_name(getActivity(), event);
            ((TextView) rowView.findViewById(R.id.eventName)).setText(name);
        }

        ((TextView) rowView.findViewById(R.id.time)).setText(
                TimeUtil.displayTimeOfDay(TimeUtil.getTimeInLong(
                        TimeUtil.getTimeInLong(event.getStart_time()) > TimeUtil.getTimeInLong(log.getUtc_start_time()) ? event.getStart_time() : log.getUtc_start_time()), log.eld_mode, log.getTime_zone()));

        ((TextView) rowView.findViewById(R.id.location)).setText(event.getLocation());

        // TextUtils.isEmpty already covers null. INVISIBLE keeps the row height the same whether
        // or not a location is shown.
        if (TextUtils.isEmpty(event.getLocation()) || event.getLocation() == null) {
            rowView.findViewById(R.id.location).setVisibility(View.INVISIBLE);
        }

        rowView.setTag(index);
        // Read before addView, so the stored value is the index the new row takes in the
        // container.
        eventIndexToTableRowMapping.put(index, cardContainer.getChildCount());
        cardContainer.addView(rowView);
    }

    /**
     * Only claimed resets with a non-empty type get a row. The icon and the hour count are looked
     * up by type in CycleReset.DRAWABLE and CycleReset.HOURS, so the type must be a key in both
     * maps.
     */
    private void addCycleResetRow(int index, CycleReset cycleReset, LinearLayout cardContainer) {
        if (!TextUtils.isEmpty(cycleReset.getType()) && TextUtils.equals(cycleReset.status, "claimed")) {
            View rowView = inflater.inflate(R.layout.log_chart_event_list_row, null);
            ((ImageView) rowView.findViewById(R.id.imageView)).setImageResource(CycleReset.DRAWABLE.get(cycleReset.getType()));
            ((TextView) rowView.findViewById(R.id.start)).setText(CycleReset.HOURS.get(cycleReset.getType()) + " " + getString(R.string.hour_restart));
            rowView.setTag(index);
            cardContainer.addView(rowView);

        }
    }

    /**
     * Appends one card per inspection report of this log, in the order SQLite returns them, each
     * built with its position. It does not clear cardContainer, so both callers empty it first to
     * avoid duplicate cards.
     */
    private void updateDVIRData() {
        log.setInspection_reports(SqliteController.getInstance().getAllInspectionReports(String.valueOf(log.getId())));

        if (log.getInspection_reports().size() > 0) {
            cardContainer.setVisibility(View.VISIBLE);
            inspectionReportNotAvailableView.setVisibility(View.GONE);

            log.getInspection_reports().size();
            // The reports are read again by the log id, this time not as a string, and this second
            // list is the one that becomes the cards.
            List<InspectionReport> reports = SqliteController.getInstance().getAllInspectionReports(log.getId());
            log.setInspection_reports(reports);

            Timber.e("reportsss::"+ Utilities.getInstance().getGson().toJson(log.getInspection_reports()));
                int i = 0;
                for (InspectionReport report : log.getInspection_reports()) {
                    View dvirCardView = generateDvirCard(report, i);
                    cardContainer.addView(dvirCardView);
                    i++;
                }
        } else {
            cardContainer.setVisibility(View.GONE);
            inspectionReportNotAvailableView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the violations card. It first replaces the log field with the copy stored in SQLite
     * under the same date, so the sections built after it in updateTables read that fresh copy. If
     * that reload yields null, the certification check is skipped.
     */
    private void updateViolationData() {

        int index = 0;
        // The reload also picks up a certification or signature saved since this screen was drawn.
        Log tempLog = SqliteController.getInstance().getLog(log.getDate());
        log = tempLog;
        if (log !=null){
            boolean driverSign = false;
            boolean certificate = false;

            //set driver sign
            if (log.getDriver_signed_at()!=null && !log.getDriver_signed_at().isEmpty()){
                driverSign = true;
            }

            //set certified
            if (SqliteController.getInstance().getLogCertification(log.getId())==1){
                certificate = true;
            }

            // Reduces to "not certified". An uncertified log gets a "certification required" row
            // tagged 0, so violation rows are numbered from 1.
            if( !certificate && !driverSign || !certificate && driverSign ){
                violationNotAvailableView.setVisibility(View.GONE);
                violationCardContainer.setVisibility(View.VISIBLE);

                View rowView = inflater.inflate(R.layout.log_chart_violation_list_row, null);
                TextView violationTextView = rowView.findViewById(R.id.violationView);
                violationTextView.setText(getString(R.string.log_certification_required));
                violationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file_signature, 0, 0, 0);
                rowView.setTag(0);
                violationCardContainer.addView(rowView);
                index = 1;
            }else{
                violationNotAvailableView.setVisibility(View.VISIBLE);
                violationCardContainer.setVisibility(View.GONE);
            }
        }

        // Violation rows are added even when the certified branch above showed the "not available"
        // text, because this block shows the card again.
        if (sameDayViolationsByType.size() > 0) {
            violationNotAvailableView.setVisibility(View.GONE);
            violationCardContainer.setVisibility(View.VISIBLE);

            for (String violationType : sameDayViolationsByType.keySet()) {
                addViolationRow(index, violationType, violationCardContainer);
                index++;
            }
        }
    }

    /**
     * The type key must be present in Violation.VIOLATION_TYPES, because the looked-up entry is
     * dereferenced at once for its description string id.
     */
    private void addViolationRow(int index, String violationType, LinearLayout violationCardContainer) {
        View rowView = inflater.inflate(R.layout.log_chart_violation_list_row, null);

        TextView violationTextView = rowView.findViewById(R.id.violationView);
        violationTextView.setText(Violation.VIOLATION_TYPES.get(violationType).description_id);
        violationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exclamation_circle, 0, 0, 0);
        rowView.setTag(index);
        violationCardContainer.addView(rowView);
    }

    /**
     * Builds the deferred-hours card from the log's stored deferral. A non-zero stored value
     * overrides selected, so 1 shows day one, 2 shows day two, and anything else shows "N/A". Its
     * button opens the dialog that changes the value.
     */
    private void updateDefferedHoursData() {

        if (log != null && defferedHoursCardContainer != null) {
            View dheferedHoursCardView = inflater.inflate(R.layout.deffered_hours_view, null);
            defferedHoursView = dheferedHoursCardView.findViewById(R.id.deffered_hours);
            if (log == null) {
                log = LogsController.getInstance().getLogForToday();
            }

            // A stored 0 leaves selected unchanged, so the value last chosen in the dialog stays
            // on screen.
            if (log.getDeferredHours() != 0) {
                selected = log.getDeferredHours();
            }

            switch (selected) {
                case 1:
                    defferedHoursView.setText(getString(R.string.defer_day_one));
                    break;
                case 2:
                    defferedHoursView.setText(getString(R.string.defer_day_two));
                    break;
                default:
                    defferedHoursView.setText("N/A");
                    break;
            }

            Button button = dheferedHoursCardView.findViewById(R.id.adjustDeferHoursButton);
            // The listener is set before the card is added, and the card's text view is kept in
            // defferedHoursView for the dialog to update.
            button.setOnClickListener(view -> showDeferHoursDialog());

            defferedHoursCardContainer.addView(dheferedHoursCardView);


        }


    }
    /**
     * Opens a bottom sheet-style dialog to set or clear the deferral. Each choice writes the value
     * to SQLite, updates the card text, records it in selected, rebuilds the tables and sends the
     * value through ELDController. The dialog is kept in the shared alertDialog field, so any
     * dialog held there is dismissed first.
     */
    private void showDeferHoursDialog() {

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            View dialogView =
                    (LayoutInflater.from(getActivity()).inflate(R.layout.dialog_deffered_hours, null));

            builder.setView(dialogView);

            // The event-edit dialog also lives in this field, so opening this one closes it.
            if (alertDialog != null) {
                alertDialog.dismiss();
            }

            alertDialog = builder.create();
            // The background drawable comes from the app theme's styleable array. The TypedArray
            // is recycled as soon as the drawable has been read.
            TypedArray a = getActivity().getTheme().obtainStyledAttributes(R.attr.dialog_rounded_corners_background, R.styleable.themes);
            Drawable d = a.getDrawable(10);
            a.recycle();
            alertDialog.getWindow().setBackgroundDrawable(d);
            alertDialog.getWindow().setGravity(Gravity.BOTTOM);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            TextView day1View = dialogView.findViewById(R.id.day1);
            TextView day2View = dialogView.findViewById(R.id.day2);
            TextView removeButton = dialogView.findViewById(R.id.removeDeferStatus);
            if (log == null) {
                log = LogsController.getInstance().getLogForToday();
            }

            if (log.getDeferredHours() != 0) {
                selected = log.getDeferredHours();
            }

            // The current choice is highlighted. When nothing is deferred, both day options are
            // reset to white.
            switch (selected) {
                case 1:
                    day1View.setTextColor(ContextCompat.getColor(getActivity(), R.color.menu_highlight_color));
                    break;
                case 2:
                    day2View.setTextColor(ContextCompat.getColor(getActivity(), R.color.menu_highlight_color));
                    break;
                default:
                    day2View.setTextColor(Color.WHITE);
                    day1View.setTextColor(Color.WHITE);
                    break;
            }


            day1View.setOnClickListener(view -> {
                android.util.Log.e("logdate",log.getDate());
                status = Utilities.DeferredHoursStatus.Day1.getValue();
                SqliteController.getInstance().upsertLogDeferredStatus(log, status);
                defferedHoursView.setText(getString(R.string.defer_day_one));
                alertDialog.dismiss();
                // selected is set before updateTables, so if the stored value reads back as 0 the
                // rebuilt card still shows this choice.
                selected = 1;
                updateTables();
                ELDController.getInstance().sendDeferredStatusToServer(status);

            });

            day2View.setOnClickListener(view -> {
                status = Utilities.DeferredHoursStatus.Day2.getValue();
                SqliteController.getInstance().upsertLogDeferredStatus(log, status);
                defferedHoursView.setText(getString(R.string.defer_day_two));

                alertDialog.dismiss();
                selected = 2;
                updateTables();
                ELDController.getInstance().sendDeferredStatusToServer(status);
            });

            removeButton.setOnClickListener(view -> {
                status = Utilities.DeferredHoursStatus.None.getValue();
                SqliteController.getInstance().upsertLogDeferredStatus(log, status);
                defferedHoursView.setText("N/A");
                alertDialog.dismiss();
                selected = 0;
                // These four violation types are dropped from the in-memory map when the deferral
                // is cleared.
                sameDayViolationsByType.remove("deferred_break_10");
                sameDayViolationsByType.remove("deferred_break_12");
                sameDayViolationsByType.remove("daily_break_8");
                sameDayViolationsByType.remove("consecutive_off_8");
                updateTables();
                ELDController.getInstance().sendDeferredStatusToServer(status);
            });

            Button cancelButton = dialogView.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(view -> alertDialog.dismiss());


            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Neither the back key nor a touch outside closes the dialog. It closes only through a
            // choice or the cancel button.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.setOnShowListener(dialog -> {
                Button negBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negBtn.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) negBtn.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                negBtn.setLayoutParams(layoutParams);
                negBtn.setTextSize(20);
                negBtn.setAllCaps(false);

            });

            alertDialog.show();
        }

    }

    /**
     * Builds one DVIR card labelled with the report time in the log's time zone. Tapping the time
     * opens LogViewDVIR for this log and report in nav_container, on the back stack, so Back
     * returns here.
     */
    private View generateDvirCard(InspectionReport inspectionReport, final int index) {

        View dvirCardView = inflater.inflate(R.layout.dvir_card_layout, null, false);
        TextView timeView = dvirCardView.findViewById(R.id.timeView);
        timeView.setText(TimeUtil.displayTimeOfDay(TimeUtil.getTimeInLong(inspectionReport.getTime()), false, log.getTime_zone()) + " " + getString(R.string.dvir));
        timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file, 0, 0, 0);

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    LogViewDVIR logViewDVIR = LogViewDVIR.newInstance(log, inspectionReport);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.nav_container, logViewDVIR);
                    ft.addToBackStack(null);
                    // commitAllowingStateLoss lets the transaction go through even if the activity
                    // has already saved its state, in which case the change may be lost on
                    // restore.
                    ft.commitAllowingStateLoss();
                }
            }
        });
        dvirCardView.findViewById(R.id.deleteIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete only shows a toast. No report is removed.
                Toast.makeText(getActivity(), "Deleting DVIR is currently not supported", Toast.LENGTH_SHORT).show();

            }
        });

        return dvirCardView;
    }

    /**
     * Fills the log, bundle event, events, violations and cycle resets from a bundle holding the
     * log under "log". The serialized log only supplies the date, since the stored copy for that
     * date replaces it. Any exception, such as a missing log, is posted to the server log on a
     * background thread, and the fields keep their previous values.
     */
    private void loadDataFromBundle(Bundle savedInstanceState) {

        asset = AssestUtils.getInstance().getMainDriver();

        if(savedInstanceState!=null){
            try {
                log = (Log) savedInstanceState.getSerializable("log");
                log = SqliteController.getInstance().getLog(log.getDate());

                bundleEvent = (Event)savedInstanceState.getSerializable("bundle_event");
                sameDayEvents = LogsController.getInstance().getEventsForLog(log,asset);

                sameDayViolationsByType = LogsController.getInstance().getViolationsByTypeForLog(log,asset);

                sameDayCycleResets = LogsController.getInstance().getCycleResetsForLog(log,asset);

            }catch (Exception e){
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Built inside the background task, so the log entry's time is the moment
                        // it is posted.
                        LogData logData = new LogData("LogViewFragment Exception   "+e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                        String loggingText = Utilities.getInstance().getGson().toJson(logData);
                        LogsDataHandler.getInstance().postLogs(loggingText);
                    }
                });
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the chart from duties only, meaning events with a type parameter and status 1,
     * together with the violations and cycle resets. It then asks the view to redraw and lay out
     * again.
     */
    private void updateLogChart() {

        List<Event> duties = new ArrayList<>();

        for (Event event : sameDayEvents) {
            if (event.getType_parameter() != null && event.getStatus() == 1) {
                duties.add(event);
            }
        }

        logChartView.setLogData(user, log, duties, sameDayViolationsByType, sameDayCycleResets,true, 0);
        logChartView.postInvalidate();
        logChartView.requestLayout();
        logChartView.refreshDrawableState();

    }

    /**
     * Opens the full-screen add/edit event form. A null event means add mode. Otherwise the stored
     * original of the event is looked up so editEvent can retire it. Save validates the fields and
     * hands everything to editEvent.
     */
    private void createAlertDialog(Event event) {

        Event exactEvent = null;

        if (event != null) {
            exactEvent = SqliteController.getInstance().getOriginalSameEvent(event, user);
        }

        final Event selectedEvent = exactEvent;

        // One-element arrays let the picker and radio-button listeners below change values the
        // save handler reads, since anonymous classes can capture only effectively final locals.
        final Long[] startTime = new Long[1];
        final Long[] endTime = new Long[1];
        final String[] typeParam = new String[1];
        final Double[] engineHours = {0.0};
        final Double[] odometer = {0.0};
        final String[] notes = {""};

        if (event != null) {
            startTime[0] = TimeUtil.getTimeInLong(event.getStart_time());
            endTime[0] = event.getEnd_time();
            typeParam[0] = event.getType_parameter();
            notes[0] = event.getNotes();
            engineHours[0] = event.getEngineHours() != null ? event.getEngineHours() : 0.0;
            odometer[0] = event.getOdometer() != null ? event.getOdometer() : 0.0;
        }
        // Replaces the shared alertDialog field, so the deferred-hours dialog, if it is open, is
        // no longer referenced.
        alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomDialogTheme).create();

        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }



        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);

        // The status bar colour is taken from the theme's styleable array, with 0 as the fallback.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(R.attr.topDark, R.styleable.themes);
        int typedValue = a.getColor(32, 0);
        a.recycle();
        alertDialog.getWindow().setStatusBarColor(typedValue);

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_event, null);

        final EditText startTimeTextView = view.findViewById(R.id.startTime);
        final EditText endTimeTextView = view.findViewById(R.id.endTime);

        ((TextView) view.findViewById(R.id.navigation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        if (event != null) {
            // Shows the later of the event start and the log start, so an event carried over from
            // the day before appears to start when the log starts.
            startTimeTextView.setText(TimeUtil.displayDateTimeOfDay(TimeUtil.getTimeInLong(
                    TimeUtil.getTimeInLong(event.getStart_time()) > TimeUtil.getTimeInLong(log.getUtc_start_time()) ? event.getStart_time() : log.getUtc_start_time()),
                    log.getEld_mode(), log.getTime_zone()));

            String endTimeString = TimeUtil.convertSecondsToTime(event.getEnd_time());

            // An event running past the end of the log ends at the next event, or now if there is none
            if (event.end_time >= TimeUtil.convertTimeToSeconds(log.getUtc_end_time())) {
                Event eventToSave = SqliteController.getInstance().getEventAfterTime(TimeUtil.convertSecondsToTime(event.getEnd_time()), AssestUtils.getInstance().getMainDriver());
                endTimeString = eventToSave != null ? eventToSave.getStart_time() : TimeUtil.convertSecondsToTime((System.currentTimeMillis())/1000);
            }

            endTimeTextView.setText(TimeUtil.displayDateTimeOfDay(TimeUtil.convertTimeToSeconds(endTimeString),
                    log.getEld_mode(), log.getTime_zone()));

        }

        // Stops the keyboard from opening, so tapping the field only brings up the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startTimeTextView.setShowSoftInputOnFocus(false);
        }

        // In edit mode the start can be moved only when the displayed start differs from the log
        // start. An event clipped to the log start gets no picker on its start field.
        if (event == null || !TextUtils.equals(
                startTimeTextView.getText().toString(),
                TimeUtil.displayDateTimeOfDay(TimeUtil.getTimeInLong(log.getUtc_start_time()), log.getEld_mode(), log.getTime_zone()))) {

            startTimeTextView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {

                    // The listener acts on ACTION_DOWN only and returns false, so the EditText
                    // still handles the touch normally.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        Calendar calendar = Calendar.getInstance();

                        // Text that doesn't match this pattern throws ParseException, which is
                        // caught here and leaves the picker at the current time. The seconds-less
                        // form written below when ELD mode is off is one such text.
                        if (startTimeTextView.getText() != null && !TextUtils.isEmpty(startTimeTextView.getText().toString())) {
                            String currentDate = startTimeTextView.getText().toString();
                            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.US);
                            try {
                                calendar.setTime(format.parse(currentDate));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        customDateTimePicker = new CustomDateTimePicker(getActivity(), new CustomDateTimePicker.ICustomDateTimeListener() {
                            @Override
                            public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber,
                                              int dayOfMonth, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {

                                customDateTimePicker.set24HourFormat(false);
                                customDateTimePicker.setTimeIn24HourFormat(hour24, min);
                                customDateTimePicker.setDate(dateSelected);

                                String date = "dd-MM-yyyy hh:mm:ss aa";

                                if (!log.getEld_mode()) {
                                    date = "dd-MM-yyyy hh:mm aa";
                                }

                                // The log's zone is first mapped through TimeZoneUtil.timezoneMap,
                                // then used as is, and falls back to America/New_York only when it
                                // is null.
                                String timeZone = TimeZoneUtil.timezoneMap.get(log.getTime_zone());

                                if (timeZone == null) {
                                    timeZone = log.getTime_zone();
                                }

                                TimeZone tz;

                                if (timeZone != null) {
                                    tz = TimeZone.getTimeZone(timeZone);
                                } else {
                                    tz = TimeZone.getTimeZone("America/New_York");
                                }
                                Calendar mCalendar = Calendar.getInstance();
                                mCalendar.setTimeZone(tz);
                                mCalendar.setTimeInMillis(dateSelected.getTime());
                                // Offset of the log's zone at the chosen instant, with daylight
                                // saving included. For New York in July it is -18000000 + 3600000
                                // = -14400000 ms, which is -14400 s. The fixed SimpleTimeZone
                                // built from it formats the time as local to the log.
                                int mGMTOffset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
                                int timeOffset = mGMTOffset / 1000;

                                final SimpleDateFormat convertedSDF = new SimpleDateFormat(date, Locale.US);
                                int offset = timeOffset * 1000;
                                final TimeZone toTimeZone1 = new SimpleTimeZone(offset, "UTC");
                                convertedSDF.setTimeZone(toTimeZone1);

                                Calendar gregorianCalendar = new GregorianCalendar();
                                gregorianCalendar.setTimeInMillis(dateSelected.getTime());
                                // Field 13 is Calendar.SECOND, so the seconds are zeroed before
                                // the instant is stored as epoch seconds in startTime.
                                gregorianCalendar.set(13, 0);
                                Date dateeee = new Date(gregorianCalendar.getTimeInMillis());

                                startTime[0] = TimeUnit.MILLISECONDS.toSeconds(dateeee.getTime());

                                String selectedDateTime = convertedSDF.format(dateeee.getTime());
                                startTimeTextView.setText(selectedDateTime);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                        if (event == null) {
                            customDateTimePicker.showDialog(calendar, false,log);
                        } else {
                            customDateTimePicker.showDialog(calendar, true,log);
                        }
                    }
                    return false;
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            endTimeTextView.setShowSoftInputOnFocus(false);
        }
        // Works like the start picker. Here a parse failure is also posted to the server log in
        // the background, and the seconds are zeroed on the Date itself before endTime is stored.
        endTimeTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                    Calendar calendar = Calendar.getInstance();

                    if (endTimeTextView.getText() != null && !TextUtils.isEmpty(endTimeTextView.getText().toString())) {
                        String currentDate = endTimeTextView.getText().toString();
                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa", Locale.US);
                        try {
                            calendar.setTime(format.parse(currentDate));
                        } catch (ParseException e) {
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogData logData = new LogData("parse  exception "+e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true));
                                    String loggingText = Utilities.getInstance().getGson().toJson(logData);
                                    RequestBody.create(MediaType.parse("text/plain"), loggingText);
                                    LogsDataHandler.getInstance().postLogs(loggingText);
                                }
                            });

                            e.printStackTrace();
                        }
                    }

                    mTimePicker = new CustomDateTimePicker(getActivity(), new CustomDateTimePicker.ICustomDateTimeListener() {
                        @Override
                        public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber,
                                          int dayOfMonth, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {

                            mTimePicker.set24HourFormat(false);
                            mTimePicker.setTimeIn24HourFormat(hour24, min);
                            mTimePicker.setDate(dateSelected);

                            String date = "dd-MM-yyyy hh:mm:ss aa";

                            if (!log.getEld_mode()) {
                                date = "dd-MM-yyyy hh:mm aa";
                            }

                            String timeZone = TimeZoneUtil.timezoneMap.get(log.getTime_zone());

                            if (timeZone == null) {
                                timeZone = log.getTime_zone();
                            }

                            TimeZone tz;

                            if (timeZone != null) {
                                tz = TimeZone.getTimeZone(timeZone);
                            } else {
                                tz = TimeZone.getTimeZone("America/New_York");
                            }
                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.setTimeZone(tz);
                            mCalendar.setTimeInMillis(dateSelected.getTime());
                            int mGMTOffset = mCalendar.get(Calendar.ZONE_OFFSET) + mCalendar.get(Calendar.DST_OFFSET);
                            int timeOffset = mGMTOffset / 1000;

                            final SimpleDateFormat convertedSDF = new SimpleDateFormat(date, Locale.US);
                            int offset = timeOffset * 1000;
                            final TimeZone toTimeZone1 = new SimpleTimeZone(offset, "UTC");
                            convertedSDF.setTimeZone(toTimeZone1);

                            // Date.setSeconds works in the device's default zone, which is why it
                            // zeroes only the seconds and keeps the minute.
                            dateSelected.setSeconds(0);
                            String selectedDateTime = convertedSDF.format( dateSelected.getTime());

                            endTime[0] = TimeUnit.MILLISECONDS.toSeconds(dateSelected.getTime());
                            endTimeTextView.setText(selectedDateTime);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    if (event == null) {
                        mTimePicker.showDialog(calendar, false,log);
                    } else {
                        mTimePicker.showDialog(calendar, true,log);
                    }

                }
                return false;
            }
        });

        final RadioButton OFFButton = view.findViewById(R.id.OFFButton);
        final RadioButton SBButton = view.findViewById(R.id.SBButton);
        final RadioButton DButton = view.findViewById(R.id.DButton);
        final RadioButton ONButton = view.findViewById(R.id.ONButton);
        final RadioButton YMButton = view.findViewById(R.id.YMButton);
        final RadioButton PCButton = view.findViewById(R.id.PCButton);

        // These tags are the type_parameter strings. They are matched against the event below and
        // mapped to code and status in editEvent.
        OFFButton.setTag("off_duty");
        SBButton.setTag("sleeper");
        DButton.setTag("driving");
        ONButton.setTag("on_duty");
        YMButton.setTag("yard_move");
        PCButton.setTag("personal_conveyance");

        final List<RadioButton> allRadioButtons = new ArrayList<>();
        allRadioButtons.add(OFFButton);
        allRadioButtons.add(SBButton);
        allRadioButtons.add(DButton);
        allRadioButtons.add(ONButton);
        allRadioButtons.add(YMButton);
        allRadioButtons.add(PCButton);

        // Clicking a button stores its tag as the chosen type. In edit mode typeParam starts as
        // the event's own type, so saving without a click keeps it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = (String) v.getTag();
                typeParam[0] = data;
            }
        };

        OFFButton.setOnClickListener(onClickListener);
        SBButton.setOnClickListener(onClickListener);
        DButton.setOnClickListener(onClickListener);
        ONButton.setOnClickListener(onClickListener);
        YMButton.setOnClickListener(onClickListener);
        PCButton.setOnClickListener(onClickListener);

        // Checks the button whose tag matches the event's type. If the type matches no tag,
        // nothing is checked.
        if (event != null) {
            for (RadioButton radioButton : allRadioButtons) {
                if (TextUtils.equals((String) radioButton.getTag(), event.getType_parameter())) {
                    radioButton.setChecked(true);
                    break;
                }
            }
        }

        final EditText city = view.findViewById(R.id.city);
        final EditText state = view.findViewById(R.id.state);
        final EditText editEngineHours = view.findViewById(R.id.engineHours);
        final EditText editOdometer = view.findViewById(R.id.odometer);

        final EditText editNotes = view.findViewById(R.id.notes);

        if (event != null) {


            String locationStr = event.getLocation();
            if (locationStr != null) {
                // Locations are stored as "city, state" by editEvent, so the first two comma parts
                // fill the fields: "Springfield, IL" gives "Springfield" and "IL". A location
                // without a comma fills only the city.
                String[] cityState = locationStr.split(",");
                city.setText(cityState[0]);
                if (cityState.length > 1) state.setText(cityState[1].trim());
            }

            editNotes.setText(notes[0]);
            editEngineHours.setText(String.valueOf(engineHours[0]));
            editOdometer.setText(String.valueOf(odometer[0]));

        } else {
            // In add mode the location comes from the last accurate fix, and odometer and engine
            // hours come from the saved vehicle data, with index 0 as odometer, index 1 as engine
            // hours, and 0.0 when missing.
            DriverLocation driverLocation = LocationUtils.getInstance().getLastAccurateLocation();
            if (driverLocation != null) {
                city.setText(driverLocation.city);
                state.setText(driverLocation.state);
            }

            List<Double> odometerAndEngineHours = VehicleUtils.getInstance().getSavedVehicleData();
            Double savedOdometer = odometerAndEngineHours != null && odometerAndEngineHours.get(0) != null ? odometerAndEngineHours.get(0) : 0.0;
            Double savedEngineHours = odometerAndEngineHours != null && odometerAndEngineHours.get(1) != null ? odometerAndEngineHours.get(1) : 0.0;

            // Formatted with Locale.ENGLISH so the decimal separator is always '.', which
            // Double.valueOf parses on save.
            editOdometer.setText(String.format(Locale.ENGLISH, "%.2f", savedOdometer));
            editEngineHours.setText(String.format(Locale.ENGLISH, "%.2f", savedEngineHours));
        }

        final Button cancelButton = view.findViewById(R.id.cancelButton);
        final Button saveButton = view.findViewById(R.id.saveEventButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });

        // Checks the fields in order and stops at the first problem, marking it with an error or a
        // toast. Nothing is saved until all pass. A reason note is required only when editing an
        // existing event.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(startTimeTextView.getText().toString())) {
                    startTimeTextView.setError(getString(R.string.select_start_time));
                } else if (TextUtils.isEmpty(endTimeTextView.getText().toString())) {
                    endTimeTextView.setError(getString(R.string.select_end_time));
                } else if (TextUtils.isEmpty(city.getText())) {
                    city.setError(getString(R.string.enter_city));
                } else if (TextUtils.isEmpty(state.getText())) {
                    state.setError(getString(R.string.enter_state));
                } else if (TextUtils.isEmpty(editEngineHours.getText())) {
                    editEngineHours.setError(getString(R.string.enter_engine_hour));
                } else if (TextUtils.isEmpty(editOdometer.getText())) {
                    editOdometer.setError(getString(R.string.enter_odometer));
                } else if (typeParam[0] == null) {
                    Toast.makeText(getContext(), getString(R.string.select_duty), Toast.LENGTH_SHORT).show();
                } else if (event != null && editNotes.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.enter_reason), Toast.LENGTH_LONG).show();
                } else {

                    // Double.valueOf needs plain numeric text with '.' as the separator.
                    Double odometer = Double.valueOf(editOdometer.getText().toString());

                    Double engineHours = Double.valueOf(editEngineHours.getText().toString());

                    String notesString = editNotes.getText().toString();
                    String cityValue = city.getText().toString();
                    String stateValue = state.getText().toString();

                    // The original stored event is passed rather than the displayed one, so
                    // editEvent retires the stored record.
                    editEvent(selectedEvent, startTime[0], endTime[0], typeParam[0], cityValue, stateValue, engineHours, odometer, notesString);

                }
            }
        });

        alertDialog.setView(view);
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        alertDialog.show();
    }

    /**
     * Saves the range startTime to endTime, in epoch seconds, as a new manual event. It checks
     * first that start is before end and that end is not in the future. It then resolves overlaps
     * with the same-day events, retires the edited original, stores and sends the new event, and
     * reloads and redraws everything. Each early exit dismisses the form or stops without saving.
     */
    private void editEvent(Event selectedEvent, long startTime, long endTime, String type, String city, String state, double engineHours, double odometer, String notes) {
        boolean isEdited = true;
        if (startTime >= endTime) {
            Toast.makeText(getContext(), getString(R.string.adjust_time), Toast.LENGTH_LONG).show();

            alertDialog.dismiss();
            return;
        }

        // Compared in seconds against the current time, so an end even one second ahead of now is
        // rejected.
        if (endTime > (System.currentTimeMillis()/1000)) {
            Toast.makeText(getContext(), getString(R.string.end_time_illegal), Toast.LENGTH_LONG).show();

            alertDialog.dismiss();
            return;
        }

        for (Event event : sameDayEvents) {

            // Only typed events that touch the new range are considered: the event starts no later
            // than endTime and ends no earlier than startTime.
            if (event.getType_parameter() != null && (TimeUtil.getTimeInLong(event.getStart_time()) <= endTime) && event.getEnd_time() >= startTime) {

                // A non-manual event (origin not 2) whose start lies inside the new range cannot
                // be covered, so the edit is refused.
                if (startTime <= TimeUtil.getTimeInLong(event.getStart_time()) && endTime > TimeUtil.getTimeInLong(event.getStart_time()) && event.getOrigin() != 2) {

                    Toast.makeText(getContext(), getString(R.string.new_event_overlap), Toast.LENGTH_LONG).show();

                    alertDialog.dismiss();
                    return;
                }
                // Touching an origin-1 driving event needs confirmation unless the driver has
                // already given it. OK sets allowEdit and calls this method again with the same
                // arguments. Cancel re-shows the hidden form.
                if (startTime < event.getEnd_time() && endTime >= TimeUtil.getTimeInLong(event.getStart_time()) && !allowEdit
                        && event.getOrigin() == 1 && TextUtils.equals(event.getType_parameter(), "driving")) {
                    // This local dialog shadows the field, which is why the form is reached
                    // through LogViewFragment.this.alertDialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                            .setTitle("Drive Time Reduced")
                            .setMessage("This change will reduce your drive time. Are you sure you want to implement this change?")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    allowEdit = true;
                                    dialog.dismiss();
                                    editEvent(selectedEvent, startTime, endTime, type, city, state, engineHours, odometer, notes);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    allowEdit = false;
                                    if (LogViewFragment.this.alertDialog != null) {
                                        LogViewFragment.this.alertDialog.show();
                                    }
                                }
                            })
                            .create();

                    if (LogViewFragment.this.alertDialog != null && LogViewFragment.this.alertDialog.isShowing()) {
                        LogViewFragment.this.alertDialog.hide();
                    }

                    try {
                        alertDialog.show();
                        return;
                    } catch (Exception e) {
                        // If the confirmation can't be shown, the loop goes on to the next event
                        // without asking.
                        continue;
                    }
                }

                Event firstEvent = SqliteController.getInstance().getOriginalSameEvent(event, user);

                // Without a stored original, the whole edit ends here and no new event is saved.
                if (firstEvent == null) {
                    return;
                }

                // A manual event that starts after the new start is covered by it, so it is marked
                // status 2, stored again and sent.
                if (event.getOrigin() == 2 && (TimeUtil.getTimeInLong(event.getStart_time()) > startTime)) {
                    event.setStatus(2);
                    SqliteController.getInstance().upsertEvent(event, user);
                    SharedPref.getInstance().setLogCertifiedFlag(user, false);

                    ELDController.getInstance().sendDataToServer(user, city, state, event.getLatitude(), event.getLongitude(),
                            event.getEngineHours() != null ? event.getEngineHours() : null, event.getOdometer(), event.getType(), event.getCode(),
                            2, 2, null, null, null, null, notes, false, null, isEdited, log.getDate(),
                            event.getStart_time(), event.getSeqNo(), null, event.getVehicle());
                }

                // The remainder of an overlapped event after the edited range is saved as a new event
                if ((event.getEnd_time() > (endTime) && event.getEnd_time() - (endTime) > 60) || (event.getEnd_time() == 0)) {

                    Event eventToSave = new Event();
                    eventToSave.setType_parameter(firstEvent.getType_parameter());
                    eventToSave.setNotes(firstEvent.getNotes());
                    eventToSave.setLocation(firstEvent.getLocation());
                    eventToSave.setDuration(firstEvent.getDuration());
                    eventToSave.setStart_x(firstEvent.getStart_x());
                    eventToSave.setEnd_x(firstEvent.getEnd_x());
                    eventToSave.setEnd_time(firstEvent.getEnd_time());
                    eventToSave.setType(firstEvent.getType());
                    eventToSave.setCode(firstEvent.getCode());
                    eventToSave.setOdometer(firstEvent.getOdometer());
                    eventToSave.setEngineHours(firstEvent.getEngineHours());
                    eventToSave.setDiagnosticStatus(firstEvent.getDiagnosticStatus());
                    eventToSave.setDiagnosticCode(firstEvent.getDiagnosticCode());
                    eventToSave.setMalfunctionStatus(firstEvent.getMalfunctionStatus());
                    eventToSave.setMalfunctionCode(firstEvent.getMalfunctionCode());
                    eventToSave.setCoDriver(firstEvent.getCoDriver());
                    eventToSave.setShiftCycle(firstEvent.getShiftCycle());
                    eventToSave.setVehicle(firstEvent.getVehicle());
                    eventToSave.setStatus(1);
                    eventToSave.setOrigin(2);
                    eventToSave.setStart_time(TimeUtil.convertSecondsToTime(endTime));
                    eventToSave.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
                    // The id is the start time string with the sequence number appended.
                    eventToSave.setId(eventToSave.getStart_time() + eventToSave.getSeqNo());
                    SharedPref.getInstance().setLogCertifiedFlag(user, false);
                    // Any change to the log's events clears its certification, both in SQLite and
                    // in the shared flag.
                    SqliteController.getInstance().updateLogCertification(log.getId(), 0);
                    eventToSave.setLog_date(log.getDate());
                    eventToSave.setDeferralStatus(SqliteController.getInstance().getLogDeferHour(log.getId()));
                    SqliteController.getInstance().upsertEvent(eventToSave, user);

                    ELDController.getInstance().sendDataToServer(user, city, state,
                            "M", "M", eventToSave.getEngineHours() != null ? eventToSave.getEngineHours() : null, eventToSave.getOdometer(), eventToSave.getType(),
                            eventToSave.getCode(), 2, 1, null, null, null, null, notes, false, null, isEdited,
                            null, eventToSave.getStart_time(), eventToSave.getSeqNo(), null, eventToSave.getVehicle());
                }

            }
        }

        // The edited original is retired once, as status 2. An event that is already status 2 is
        // neither stored nor sent again.
        if (selectedEvent != null) {
            if (selectedEvent.getStatus() != 2) {
                selectedEvent.setStatus(2);
                SqliteController.getInstance().upsertEvent(selectedEvent, user);
                SharedPref.getInstance().setLogCertifiedFlag(user, false);
                SqliteController.getInstance().updateLogCertification(log.getId(), 0);
                ELDController.getInstance().sendDataToServer(user, city, state, selectedEvent.getLatitude(), selectedEvent.getLongitude(),
                        selectedEvent.getEngineHours() != null ? selectedEvent.getEngineHours() : null, selectedEvent.getOdometer(), selectedEvent.getType(), selectedEvent.getCode(),
                        2, 2, null, null, null, null, notes, false, null, isEdited, null,
                        selectedEvent.getStart_time(), selectedEvent.getSeqNo(), null, selectedEvent.getVehicle());
            }
        }

        // Maps the type to its code and status pair: driving 3/1, off_duty 1/1, sleeper 2/1,
        // on_duty 4/1, personal_conveyance 1/3, yard_move 2/3. An unknown type keeps 1/1. This
        // local status hides the field of the same name.
        int code = 1;
        int status = 1;
        switch (type) {
            case "driving":
                code = 3;
                status = 1;
                break;
            case "off_duty":
                code = 1;
                status = 1;

                break;
            case "sleeper":
                code = 2;
                status = 1;

                break;
            case "on_duty":
                code = 4;
                status = 1;
                break;

            case "personal_conveyance":
                code = 1;
                status = 3;

                break;
            case "yard_move":
                code = 2;
                status = 3;
                break;
        }

        final String startTimeStr = TimeUtil.convertSecondsToTime(startTime);
        Event newEvent = new Event();
        newEvent.setStart_time(startTimeStr);
        newEvent.setType_parameter(type);
        newEvent.setNotes(notes);
        // Written as "city, state", which is the form createAlertDialog splits when it prefills an
        // edit.
        newEvent.setLocation(city + ", " + state);
        newEvent.setType(status);
        newEvent.setCode(code);
        newEvent.setOdometer(odometer);
        newEvent.setEngineHours(engineHours);
        newEvent.setLatitude("M");
        newEvent.setLongitude("M");
        newEvent.setShiftCycle(user.getCycle());
        newEvent.setVehicle(VehicleUtils.getInstance().getCurrentVehicle());
        newEvent.setStatus(1);
        newEvent.setOrigin(2);
        newEvent.setEnd_time(endTime);
        newEvent.setEnd_time_long(endTime);
        newEvent.setSeqNo(SharedPref.getInstance().getHOSEventSequenceNumber());
        newEvent.setId(newEvent.getStart_time() + newEvent.getSeqNo());
        SqliteController.getInstance().upsertEvent(newEvent, user);
        SharedPref.getInstance().setLogCertifiedFlag(user, false);
        SqliteController.getInstance().updateLogCertification(log.getId(), 0);

        ELDController.getInstance().sendDataToServer(user, city, state, "M", "M", newEvent.getEngineHours() != null ? newEvent.getEngineHours() : null, newEvent.getOdometer(), newEvent.getType(), newEvent.getCode(),
                2, 1, null, null, null, null, notes, false, null, isEdited,
                null, newEvent.getStart_time(), newEvent.getSeqNo(), null, newEvent.getVehicle());

        // Events are reloaded so that the latest event is current before it is compared with the
        // one just saved.
        LogsController.getInstance().getEvents(true, user);
        Event lastHos = LogsController.getInstance().getLastEvent();

        List<Double> odometerAndEngineHours = VehicleUtils.getInstance().getSavedVehicleData();
        double savedOdometer = 0.0;
        if (odometerAndEngineHours != null && odometerAndEngineHours.get(0) != null) savedOdometer = odometerAndEngineHours.get(0);

        if (lastHos != null) {
            // Saved vehicle data is updated only when the new event is the latest one and its
            // odometer differs from the saved value. An edit further back in time does not
            // overwrite the odometer and engine hours.
            if (lastHos.getSeqNo().equals(newEvent.getSeqNo()) && TextUtils.equals(lastHos.getStart_time(), startTimeStr)) {
                if (lastHos.getOdometer() != null && lastHos.getOdometer() == odometer) {
                    if (lastHos.getOdometer() != savedOdometer) {
                        VehicleUtils.getInstance().setSavedVehicleData(odometer, engineHours);
                    }
                }
            }
        }


        // Reloaded and recomputed here, and again inside updateTables. The chart is redrawn after
        // the tables, so it uses the final lists.
        sameDayEvents = LogsController.getInstance().getEventsForLog(log,user);

        sameDayEvents = LogsController.getInstance().calculateEventDurations(log.get_event_seconds_interval(user), sameDayEvents, TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));
        updateTables();
        updateLogChart();
        SharedPref.getInstance().setLogCertifiedFlag(user, false);
        // Cleared so the next edit that touches driving time asks for confirmation again.
        allowEdit = false;
        alertDialog.dismiss();

    }

    /**
     * Reloads the stored log by the current log's date, then copies the signing time and signature
     * URL from appLog onto it, so values that were only set in memory survive the reload. Then it
     * rebuilds the tables and the chart.
     */
    public void updateUI(Log appLog) {
        Log tempLog = SqliteController.getInstance().getLog(log.getDate());
        log = tempLog;

        log.setDriver_signed_at(appLog.getDriver_signed_at());
        log.setDriver_signature_url(appLog.getDriver_signature_url());
        updateTables();
        updateLogChart();
    }

    /**
     * Clears all four card containers and reloads violations, events and cycle resets for the main
     * driver. Then it rebuilds DVIR, violations, deferred hours (Canadian cycles only) and events
     * in that order. updateViolationData replaces log with its stored copy, so the deferred and
     * events sections read the refreshed log.
     */
    private void updateTables() {
        cardContainer.removeAllViews();
        violationCardContainer.removeAllViews();
        defferedHoursCardContainer.removeAllViews();
        eventsCardContainer.removeAllViews();
        sameDayViolationsByType.clear();
        // clear() only empties the old map instance, and the field then points to the newly loaded
        // map.
        sameDayViolationsByType = LogsController.getInstance().getViolationsByTypeForLog(log,asset);
        sameDayEvents = LogsController.getInstance().getEventsForLog(log,asset);
        sameDayEvents = LogsController.getInstance().calculateEventDurations(log.get_event_seconds_interval(user), sameDayEvents, TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));

        sameDayCycleResets = LogsController.getInstance().getCycleResetsForLog(log,asset);
        updateDVIRData();
        updateViolationData();
        if (user.getCycle().contains("canada")) {
            updateDefferedHoursData();
        }
        updateEventsData();
    }

    /**
     * Request 2007 is the signature result started by the certify button. Request 2008 is the DVIR
     * result started by the add-DVIR button. Any exception is logged and stops the rest of the
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            Timber.d( "onActivityResult: " + requestCode);
            switch (requestCode) {
                case 2007:
                    // The signature file name, URL and signing time are copied onto the in-memory
                    // log one by one, and only those present in the result are applied.
                    if (data != null) {
                        if (data.getStringExtra("signatureFileName") != null)
                            log.setDriver_signature_filename(data.getStringExtra("signatureFileName"));
                        if (data.getStringExtra("signatureUrl") != null)
                            log.setDriver_signature_url(data.getStringExtra("signatureUrl"));
                        if (data.getStringExtra("driverSignedAt") != null)
                            log.setDriver_signed_at(data.getStringExtra("driverSignedAt"));

                        // Certification is recorded only when the result carries the encoded
                        // signature. Without it, only the copied fields change, and they appear on
                        // the next rebuild.
                        if (data.getStringExtra("encodedString") != null) {
                            String signatureString = data.getStringExtra("encodedString");
                            String latitude = null;
                            String longitude = null;
                            String city = null;
                            String state = null;

                            // The current position comes back as an array holding latitude first
                            // and longitude second.
                            String[] latLng = LocationUtils.getInstance().getCurrentLatLng();
                            latitude = latLng[0];
                            longitude = latLng[1];

                            DriverLocation driverLocation = LocationUtils.getInstance().getLastAccurateLocation();

                            if (driverLocation != null) {
                                city = driverLocation.city;
                                state = driverLocation.state;
                            }

                            int previousLogCertDay = SharedPref.getInstance().getLastCertificationDate(user);
                            Date date = new Date();
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);

                            int day = cal.get(Calendar.DAY_OF_MONTH);
                            int certNumber = 1;

                            // Certification numbers count up within one day and stop at 9. For
                            // example, the same day with stored number 3 gives 4, and a stored 9
                            // gives 9 again. On a new day the number starts at 1 and the day is
                            // saved.
                            if (previousLogCertDay == day) {
                                //same day add 1 more to previous number, up to 9
                                int currentLogCertNumber = SharedPref.getInstance().getLogCertificationNumber(user);
                                certNumber = currentLogCertNumber;

                                if (currentLogCertNumber < 9) {
                                    certNumber = currentLogCertNumber + 1;
                                }
                            } else {
                                //new day set number as 1
                                SharedPref.getInstance().setLastCertificationDate(day, user);
                            }

                            SharedPref.getInstance().setLogCertificationNumber(certNumber, user);

                            // The certified flag is stored before updateUI, so the rebuild shows
                            // the certification view and no "certification required" row.
                            SqliteController.getInstance().updateLogCertification(log.getId(), 1);
                            updateUI(log);

                            ELDController.getInstance().sendDataToServer(user, city, state,
                                            latitude, longitude, null, null, 4, certNumber, 2,
                                            1, null, null, null,
                                            null, null, false, signatureString,
                                            false, log.getDate(),
                                            null,
                                            null,
                                            null, null);
                        }
                    }
                    break;
                // Cleared here because updateDVIRData only appends cards.
                case 2008:
                    cardContainer.removeAllViews();
                    updateDVIRData();
                    break;
            }
        }catch (Exception e){
            Timber.e(e, "onActivityResult failed");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addDvirButton:
                // A DVIR can be started only when a vehicle is selected. Otherwise the driver is
                // shown a toast.
                if(VehicleUtils.getInstance().getQvsSelectedVehicle() != null) {
                    Intent intent = new Intent(getActivity(), DVIRActivity.class);
                    intent.putExtra("extra_log", log);
                    startActivityForResult(intent, 2008);
                } else {
                    if(getContext() != null) {
                        Toast.makeText(getContext(), getString(R.string.select_vehicle_dvir), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.addEventButton:
                // Opens the event form with currentEvent; when that is null, the form adds a new
                // event.
                createAlertDialog(currentEvent);
                break;
            case R.id.certifyButton:
                Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
                signatureIntent.putExtra("extra_log", log);
                signatureIntent.putExtra("extra_driver_signature", false);
                // The result comes back to onActivityResult under 2007.
                startActivityForResult(signatureIntent, 2007);
                break;
            default:
                break;
        }
    }

    @OnClick({2131296873, 2131296462, 2131296377, 2131296376})
    public void onViewClicked(View view) {

    }
}
