/*
 * Shows one day of a driver's logs for inspection. The fragment is created with lists of logs and
 * events, and the field day selects which log is on screen. Each updateData pass loads that log's
 * events into the shared sameDayEvents list, then fills the header labels, the chart, the events
 * list, the signature and the inspection report list from it and from logs.get(day). Arrow clicks
 * reach onViewClicked through the ButterKnife binding, move day and redraw everything. Views are
 * looked up in onCreateView before the binding is made, and the binding is released in
 * onDestroyView.
 */
package com.zenterio.harpie.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.InspectionListAdapter;
import com.zenterio.harpie.adapter.logsListAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Carrier;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.DateUtil;
import com.zenterio.harpie.singleton.LogChartView;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.SignatureView;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class InspectionModeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Index into logs of the log on screen; onViewClicked keeps it between 0 and logs.size() - 1.
     */
    private int day = 0;
    /**
     * Static, so every instance shares it. Each updateData overwrites it with the selected log's
     * events, and calculateTotalDistance, updateLogChart and the events list adapter all read it.
     */
    private static List<Event> sameDayEvents = new ArrayList<>();
    private ArrayList<Event> events;
    private List<Log> logs;
    private Context context;

    private TextView logDate;

    private ImageView leftLogDateArrow;

    private ImageView rightLogDateArrow;

    private TextView vehicleName;

    private TextView trailerName;

    private TextView carrierName;

    private TextView mainOfficeName;

    private TextView homeTerminalName;

    private TextView totalDistanceName;

    private TextView dateLabel;

    private TextView cycleLabel;

    private TextView driverLabel;

    private TextView coDriverName;

    private LogChartView logChartView;

    private RecyclerView logList;

    private RecyclerView inspectionList;

    private SignatureView signatureView;

    private CheckBox chkDayOne;

    private CheckBox chkDayTwo;

    /**
     * Current main driver, refreshed by setUpHeaderView and passed to the LogsController queries
     * and the chart.
     */
    private Assest asset;
    /**
     * Static. It holds the arguments from the most recent newInstance call; a recreated fragment
     * reads its own arguments instead.
     */
    private static Bundle bundle;
    private Unbinder unbinder;

    /**
     * Both lists go into the arguments as Serializable values, and loadDataFromBundle casts them
     * back to ArrayList.
     */
    public static InspectionModeFragment newInstance(ArrayList<Log> logs, ArrayList<Event> events) {
        InspectionModeFragment fragment = new InspectionModeFragment();
        bundle = new Bundle();
        bundle.putSerializable("logs", logs);
        bundle.putSerializable("events", events);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null bundle leaves events and logs as they were, which is null on a new instance.
     */
    private void loadDataFromBundle(Bundle bundle) {
        if (bundle != null) {
            events = (ArrayList<Event>) bundle.getSerializable("events");
            logs = (ArrayList<Log>) bundle.getSerializable("logs");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, data comes from this fragment's arguments, which the framework restores,
        // not from savedInstanceState.
        if (savedInstanceState != null) {
            loadDataFromBundle(getArguments());
        } else if (getArguments() != null) {
            loadDataFromBundle(getArguments());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inspection_mode, container, false);
        initializeViews(view);
        // This runs after initializeViews, so the listeners installed here on the arrows and
        // navigation control replace the one set in initializeViews.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Finds every view and only then calls updateData, so all lookups must come before that call.
     * It also hides the activity's bottom bar and secondary toolbar and registers back handling
     * through HOSMain.
     */
    private void initializeViews(View view) {
        ((BaseActivity) parentActivity).hideBottomBar();
        ((BaseActivity) parentActivity).secondaryToolbar.setVisibility(View.GONE);
        logDate = view.findViewById(R.id.logDate);
        leftLogDateArrow = view.findViewById(R.id.leftArrow);
        rightLogDateArrow = view.findViewById(R.id.rightArrow);
        cycleLabel = view.findViewById(R.id.cycleLabel);
        driverLabel = view.findViewById(R.id.driverLabel);
        coDriverName = view.findViewById(R.id.co_driver_name);
        vehicleName = view.findViewById(R.id.vehicle_name);
        trailerName = view.findViewById(R.id.trailer_name);
        carrierName = view.findViewById(R.id.carrier_name);
        mainOfficeName = view.findViewById(R.id.main_office_name);
        homeTerminalName = view.findViewById(R.id.home_terminal_name);
        totalDistanceName = view.findViewById(R.id.total_distance_name);
        dateLabel = view.findViewById(R.id.dateLabel);
        logChartView = view.findViewById(R.id.logChartView);
        logList = view.findViewById(R.id.list);
        inspectionList = view.findViewById(R.id.inspectionList);
        signatureView = view.findViewById(R.id.signatureView4);
        chkDayOne = view.findViewById(R.id.day_one_check);
        chkDayTwo = view.findViewById(R.id.day_two_check);
        // Replaced once ButterKnife.bind runs afterwards; onClick is empty, so arrow clicks are
        // handled only by onViewClicked.
        leftLogDateArrow.setOnClickListener(this);
        ((HOSMain) parentActivity).handleBackPress(view, getActivity());
        updateData();
    }

    /**
     * The selected log's events are fetched first because the distance total, the chart and the
     * events list all read sameDayEvents. Each later step rebuilds one part of the screen for
     * logs.get(day).
     */
    private void updateData() {
        sameDayEvents = LogsController.getInstance().getEventsForLog(logs.get(day), asset);
        setUpNavigationHeader();
        setUpHeaderView();
        populateLogGraph();
        populateLogTable();
        addSignatureIfExist();
        populateInspectionTableIfExist();
    }

    private void setUpNavigationHeader() {
        if (logs != null && logs.size() > day) {
            logDate.setText(DateUtil.displayDayOfWeek(logs.get(day).getDate(), false).toUpperCase(Locale.US) + " " + DateUtil.displayMonth(logs.get(day).getDate()) + " " + DateUtil.displayDayOfMonth(logs.get(day).getDate()).toUpperCase(Locale.US));
        }

        // Day 0 hides the right arrow and the last index hides the left one, matching
        // onViewClicked, where left raises day and right lowers it. With a single log the day 0
        // case wins, so the left arrow stays visible and its click leaves day unchanged.
        if (day == 0) {
            rightLogDateArrow.setVisibility(View.GONE);
            leftLogDateArrow.setVisibility(View.VISIBLE);
        } else if (logs != null && day == logs.size() - 1) {
            leftLogDateArrow.setVisibility(View.GONE);
            rightLogDateArrow.setVisibility(View.VISIBLE);
        } else {
            leftLogDateArrow.setVisibility(View.VISIBLE);
            rightLogDateArrow.setVisibility(View.VISIBLE);
        }
    }

    private void setUpHeaderView() {
        asset = AssestUtils.getInstance().getCurrentMainDriver();
        driverLabel.setText(asset.getName());
        // The driver's labels are only set when a value exists. Otherwise they keep their
        // earlier text.
        if (!TextUtils.isEmpty(asset.getTerminal_address())) {
            homeTerminalName.setText(asset.getTerminal_address());
        }
        // The carrier is stored as JSON under the preference key carrier and parsed with Gson on
        // every pass. The office line joins street, city, province and postal code with commas.
        Carrier carrier = Utilities.getInstance().getGson().fromJson(SharedPref.getInstance().getValueFromSharedPreference("carrier",""), Carrier.class);
        mainOfficeName.setText(carrier.getAddress().getStreet() + ", " + carrier.getAddress().getCity() + ", " + carrier.getAddress().getProvince() + ", " + carrier.getAddress().getPostal());
        if (logs != null && logs.size() > 0) {
            dateLabel.setText(DateUtil.getFormattedDate(logs.get(day).getDate()));
            carrierName.setText(logs.get(day).getCarrierName());
            // The log's cycle value is the key into Cycle.CYCLE_TYPES, and the label text is that
            // entry's name for the current context.
            String cycleInfo = Cycle.CYCLE_TYPES.get(logs.get(day).getCycle()).name(context);
            cycleLabel.setText(cycleInfo);
        }
        List<String> coDriverNamesList = new ArrayList<>();
        for (Assest coDriver : SqliteController.getInstance().getCoDrivers()) {
            coDriverNamesList.add(coDriver.getName());
        }
        // With no co-drivers in the database the label keeps its earlier text.
        if (coDriverNamesList.size() > 0) {
            coDriverName.setText(StringUtils.join(coDriverNamesList, ","));
        }
        if (logs != null && logs.size() > 0) {
            // Sets drop display strings repeated across the day's reports. Reports showing
            // vehicles A, A and B give the two names A and B joined by a comma. HashSet order is
            // unspecified, so the joined order can vary.
            Set<Object> trailerNosSet = new HashSet<>();
            Set<Object> vehicleNoSet = new HashSet<>();
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            totalDistanceName.setText(String.format("%.2f Km", calculateTotalDistance()));

            if (logs.get(day).getInspection_reports() != null && logs.get(day).getInspection_reports().size() > 0) {
                for (InspectionReport report : logs.get(day).getInspection_reports()) {
                    trailerNosSet.add(report.getTrailerNumbersDisplay());
                    vehicleNoSet.add(report.getVehicleNamesDisplay());
                }

                ArrayList<Object> trailerNosList = new ArrayList<>(trailerNosSet);
                ArrayList<Object> vehicleNoList = new ArrayList<>(vehicleNoSet);

                trailerName.setText(StringUtils.join(trailerNosList, ","));
                vehicleName.setText(StringUtils.join(vehicleNoList, ","));
            } else {
                trailerName.setText("");
                vehicleName.setText("");
            }
        }
    }

    /**
     * Sums odometer differences for the driving events in sameDayEvents; on_duty and yard_move
     * events pass the outer check but add nothing. Each driving event with a reading is paired
     * with the next event that has both a type and a reading. For readings driving 100, on_duty
     * 130, driving 130, off_duty 150, the total is 30 + 20 = 50.
     */
    private double calculateTotalDistance() {
        double distance = 0.0;
        for (int i = 0; i < sameDayEvents.size(); i++) {
            Event event = InspectionModeFragment.sameDayEvents.get(i);
            if (TextUtils.equals(event.getType_parameter(), "driving") || TextUtils.equals(event.getType_parameter(), "on_duty") || TextUtils.equals(event.getType_parameter(), "yard_move")) {
                if (TextUtils.equals(event.getType_parameter(), "driving") && event.getOdometer() != null) {
                    // On the first log the final event has no successor, so its end reading is the
                    // first saved vehicle value. With a saved 170 and a last driving reading of
                    // 150, 20 is added. A null saved value adds nothing.
                    if (day == 0 && i == InspectionModeFragment.sameDayEvents.size() - 1) {
                        // last event of the first log: compare against the saved vehicle data
                        Double endDist = VehicleUtils.getInstance().getSavedVehicleData().get(0);
                        if (endDist != null) {
                            double startDist = event.getOdometer();
                            distance += (endDist - startDist);
                        }
                    } else {
                        // skip forward to the next event with a type and an odometer reading
                        while (InspectionModeFragment.sameDayEvents.size() - i > 1) {
                            Event futureDrivingEvent = InspectionModeFragment.sameDayEvents.get(i + 1);
                            if (futureDrivingEvent.getType_parameter() != null && futureDrivingEvent.getOdometer() != null) {
                                double endDist = futureDrivingEvent.getOdometer();
                                double startDist = event.getOdometer();
                                distance += (endDist - startDist);
                                break;
                            }
                            i++;
                        }
                    }
                }
            }
        }
        return distance;
    }

    private void populateLogGraph() {
        if (logs != null && logs.size() > day) {
            updateLogChart();
        }
    }

    /**
     * Only events with a type and status 1 are drawn. Violations and cycle resets are fetched for
     * the same log and driver.
     */
    private void updateLogChart() {
        List<Event> graphEvents = new ArrayList<>();
        for (Event event : sameDayEvents) {
            if (event.getType_parameter() != null && event.getStatus() == 1) {
                graphEvents.add(event);
            }
        }
        Map<String, List<Violation>> violationsForDay = LogsController.getInstance().getViolationsByTypeForLog(logs.get(day), asset);
        List<CycleReset> cycleResetsForDay = LogsController.getInstance().getCycleResetsForLog(logs.get(day), asset);
        logChartView.setLogData(asset, logs.get(day), graphEvents, violationsForDay, cycleResetsForDay, true, 0);
        // postInvalidate and requestLayout make the chart redraw and re-measure with the new data.
        logChartView.postInvalidate();
        logChartView.requestLayout();
        logChartView.refreshDrawableState();
    }

    private void populateLogTable() {
        if (logs != null) {
            if (logs.size() > day) {
                // For 1 or 2, only that box is checked and the other is cleared. Other
                // values change neither box.
                switch (logs.get(day).getDeferredHours()) {
                    case 1:
                        chkDayOne.setChecked(true);
                        chkDayTwo.setChecked(false);
                        break;

                    case 2:
                        chkDayOne.setChecked(false);
                        chkDayTwo.setChecked(true);
                        break;

                    case 0:
                        chkDayOne.setChecked(false);
                        chkDayTwo.setChecked(false);
                }

                // A new adapter and layout manager are created on every pass, so switching days
                // replaces the whole list rather than updating it.
                final logsListAdapter adapter = new logsListAdapter(context, sameDayEvents, logs.get(this.day));
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                logList.setLayoutManager(layoutManager);
                logList.setNestedScrollingEnabled(false);
                logList.setItemAnimator(new DefaultItemAnimator());
                logList.setAdapter(adapter);
            }
        }
    }

    private void addSignatureIfExist() {
        if (logs != null) {
            // The signature is shown only when the log is both certified and has a non-empty
            // signed-at value. Otherwise it is hidden.
            boolean isDriverSigned = (logs.get(day).getDriver_signed_at() != null && !logs.get(day).getDriver_signed_at().isEmpty());
            // Certification is read from SQLite by log id, and only the value 1 counts as
            // certified.
            boolean isDriverCertified = SqliteController.getInstance().getLogCertification(logs.get(day).getId()) == 1;
            if (!isDriverCertified || !isDriverSigned) {
                signatureView.setVisibility(View.GONE);
            } else if (isDriverCertified && isDriverSigned) {
                signatureView.setVisibility(View.VISIBLE);
                signatureView.invalidate();
                signatureView.setDrawingCacheEnabled(true);
                // The signature URL is used as a local file path. BitmapFactory.decodeFile returns
                // null when the file cannot be decoded, and that null is what mBitmap then holds.
                final File imgFile = new File(logs.get(day).getDriver_signature_url());
                String filepath = imgFile.getPath();
                Timber.e("filepath:: " + filepath);
                Timber.e("filepath11:: " + BitmapFactory.decodeFile(filepath));
                signatureView.mBitmap = BitmapFactory.decodeFile(filepath);
                signatureView.allowDraw = false;
            }
        }
    }

    private void populateInspectionTableIfExist() {
        // A fresh adapter gets the day's inspection reports and the log's time zone on every pass.
        final InspectionListAdapter adapter = new InspectionListAdapter(context, logs.get(day).getInspection_reports(), logs.get(day).getTime_zone());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        inspectionList.setLayoutManager(layoutManager);
        inspectionList.setNestedScrollingEnabled(false);
        inspectionList.setItemAnimator(new DefaultItemAnimator());
        inspectionList.setAdapter(adapter);
    }

    /**
     * Reached through the debouncing listeners installed by InspectionModeFragment_ViewBinding.
     */
    @OnClick({R.id.navigation, R.id.leftArrow, R.id.rightArrow})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Pops the back stack, returning to the previous entry if there is one.
            case R.id.navigation:
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case R.id.leftArrow:
                // Left raises day up to the last index and right lowers it to 0. updateData runs
                // even when day is already at that bound, so the same log is redrawn.
                if (logs.size() > 0 && day < logs.size() - 1) {
                    day = day + 1;
                }
                updateData();
                break;

            case R.id.rightArrow:
                if (day > 0) {
                    day = day - 1;
                }
                updateData();
                break;
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is null when onCreateView never ran. Setting it to null prevents a second
        // unbind, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
