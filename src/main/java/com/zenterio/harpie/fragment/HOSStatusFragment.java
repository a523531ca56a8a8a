/*
 * Shows the main driver's hours-of-service status as three hour totals from a Recap, three bars
 * sized by their shares, and a chart of today's log. newInstance packs the recap and logs into the
 * arguments. onCreateView inflates the layout, reads those arguments and labels the cycle type.
 * onResume then rebuilds the chart data on a background thread, hands it to the chart on the UI
 * thread, and redraws totals and bars through updateUI. The back-navigation button pops this
 * fragment and resets the bottom bar to its first tab.
 */
package com.zenterio.harpie.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.hos.HOSMain;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Cycle;
import com.zenterio.harpie.newModel.CycleReset;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.newModel.Violation;
import com.zenterio.harpie.oldModel.Recap;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.LogChartView;
import com.zenterio.harpie.singleton.TimeUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HOSStatusFragment extends BaseFragment implements View.OnClickListener {

    Unbinder unbinder;
    private ArrayList<Log> logs = new ArrayList<>();
    private Recap recap;
    private LogChartView logChartView;
    private Assest asset;
    private TextView firstProgressView;
    private TextView secondProgressView;
    private TextView thirdProgressView;
    private ConstraintLayout progressMainLayoutView;
    /**
     * Sum of the three bar values, recomputed on each updateUI and used as the denominator for
     * every bar's width fraction.
     */
    private float totalProgress;
    /**
     * Today's log, fetched again by both loadDataFromBundle and initChartData, so the chart always
     * uses the latest one.
     */
    private Log log;
    private Context context;
    /**
     * These three are filled by initChartData on a background thread and read by the chart update
     * posted afterwards to the UI thread.
     */
    private List<CycleReset> sameDayCycleResets = new ArrayList<>();
    private List<Event> sameDayEvents = new ArrayList<>();
    private Map<String, java.util.List<Violation>> sameDayViolationsByType = new HashMap<>();
    private Toolbar toolbar;
    private int coDriverCount = 0;
    private TextView cycleType;
    View view;
    /**
     * Holds the arguments of the most recently created instance, shared by all instances.
     */
    private static Bundle bundle;

    public static HOSStatusFragment newInstance(Recap recap, ArrayList<Log> logs) {
        HOSStatusFragment hosStatusFragment = new HOSStatusFragment();
        Bundle args = new Bundle();
        // The keys "recap" and "logs" must match the ones loadDataFromBundle reads back.
        args.putSerializable("recap", recap);
        args.putSerializable("logs", logs);
        hosStatusFragment.setArguments(args);

        //Instantiate bundle
        bundle = args;
        return hosStatusFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after view is inflated, because it writes the three totals straight into the
     * layout's text views.
     */
    protected void loadDataFromBundle(Bundle arguments) {
        log = LogsController.getInstance().getLogForToday();
        if (arguments != null) {
            recap = (Recap) arguments.getSerializable("recap");
            if (recap != null) {
                // Two fixed fraction digits in the default locale, so 12.5 hours shows as "12.50"
                // in an English locale; updateUI later overwrites these texts in hours-and-minutes
                // form when onResume finds a recap.
                NumberFormat formatter = DecimalFormat.getInstance();
                formatter.setMinimumFractionDigits(2);
                formatter.setMaximumFractionDigits(2);

                final double todayHours = recap.total_hours;
                final double yesterday_hours = recap.hours_today;
                // The since-restart total adds recap.total_hours and recap.hours_today, for
                // example 30 + 8 gives 38.00.
                final double totalHours = todayHours + yesterday_hours;

                ((TextView) view.findViewById(R.id.totalHoursSinceRestart)).setText(formatter.format(totalHours));
                ((TextView) view.findViewById(R.id.cycleHourAvailable)).setText(formatter.format(recap.hours_available_tomorrow));
                ((TextView) view.findViewById(R.id.hoursWorkedToday)).setText(formatter.format(yesterday_hours));
            }
            logs = (ArrayList<Log>) arguments.getSerializable("logs");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hos_status, container, false);

        asset = AssestUtils.getInstance().getMainDriver();
        if (savedInstanceState != null) {
            // A restored fragment reads its own arguments, which the framework keeps.
            loadDataFromBundle(getArguments());
        } else if (getArguments() != null) {
            loadDataFromBundle(getArguments());
        }
        ((HOSMain) parentActivity).showBottomBar();
        ((HOSMain) parentActivity).setToolbar(getResources().getString(R.string.status), true);

        ((BaseActivity) getActivity()).navigationBack.setText(getResources().getString(R.string.dashboard));
        ((BaseActivity) getActivity()).navigationBack.setOnClickListener(this);

        logChartView = view.findViewById(R.id.logChartView);
        cycleType = view.findViewById(R.id.cycleType);
        //Set cycle type name to the view
        String cyclePrefix = asset.getCycle().endsWith("_p") ? asset.getCycle().substring(0, asset.getCycle().length() - 2) : asset.getCycle();
        cycleType.setText(Cycle.CYCLE_TYPES.get(cyclePrefix).name(context));
        ((HOSMain) parentActivity).handleBackPress(view, getActivity());
        // The binding kept here is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The main driver is fetched again so the chart reflects any change made while the
        // fragment was paused.
        asset = AssestUtils.getInstance().getMainDriver();
        updateLogChart();
        if (recap != null)
            updateUI(recap);
    }

    public void updateLogChart() {
        // The database-style work in initChartData runs off the UI thread; only the final chart
        // update is posted back.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initChartData();
                final List<Event> dutyEvents = new ArrayList<>();
                for (Event event : sameDayEvents) {
                    // Only events that have a type parameter and status 1 are drawn; dutyEvents is
                    // a fresh local list, so later changes to sameDayEvents don't affect what the
                    // chart gets.
                    if (event.getType_parameter() != null && event.getStatus() == 1) {
                        dutyEvents.add(event);
                    }
                }
                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logChartView.setLogData(asset, log, dutyEvents,
                                sameDayViolationsByType, sameDayCycleResets, true, 0);
                        // Invalidate, relayout and drawable-state refresh together make the chart
                        // redraw with the new data.
                        logChartView.postInvalidate();
                        logChartView.requestLayout();
                        logChartView.refreshDrawableState();
                    }
                });
            }
        });
    }

    private void initChartData() {

        log = LogsController.getInstance().getLogForToday();
        sameDayEvents = LogsController.getInstance().
                getEventsForLog(log, asset);
        // Durations are computed over the log's UTC start and end times, converted to longs, with
        // the interval that the log reports for this asset.
        sameDayEvents = LogsController.getInstance().
                calculateEventDurations(log.get_event_seconds_interval(asset), sameDayEvents,
                        TimeUtil.getTimeInLong(log.getUtc_start_time()), TimeUtil.getTimeInLong(log.getUtc_end_time()));
        sameDayViolationsByType = LogsController.getInstance().getViolationsByTypeForLog(log, asset);
        sameDayCycleResets = LogsController.getInstance().getCycleResetsForLog(log, asset);

    }

    public void updateData(ArrayList<Log> data) {
        // Replaces the list that loadDataFromBundle also sets from the arguments.
        this.logs = data;
    }

    public void updateCycleLabel(String cycleType) {
        ((HOSMain) parentActivity).updateCycleLabel(cycleType);
    }

    public void updateUI(Recap recap) {
        // Stored so onResume can redraw the same recap later.
        this.recap = recap;
        final double todayHours = recap.total_hours;
        final double yesterday_hours = recap.hours_today;

        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The recap's hours, as loadDataFromBundle shows them: available tomorrow, since
                // the restart (today included) and today. The three bars split their sum, so
                // they fill the container.
                float hoursAvailableTomorrow = round((float) recap.hours_available_tomorrow, 2);
                // Each value is rounded to two decimals before display and before sizing the bars,
                // so the text and widths agree.
                float totalHoursDriven = round((float) (todayHours + yesterday_hours), 2);
                float worked = round((float) yesterday_hours, 2);
                ((TextView) view.findViewById(R.id.totalHoursSinceRestart)).setText(convertHours(String.valueOf(totalHoursDriven)));
                ((TextView) view.findViewById(R.id.cycleHourAvailable)).setText(convertHours(String.valueOf(hoursAvailableTomorrow)));
                ((TextView) view.findViewById(R.id.hoursWorkedToday)).setText(convertHours(String.valueOf(worked)));

                firstProgressView = (TextView) view.findViewById(R.id.first);
                secondProgressView = (TextView) view.findViewById(R.id.second);
                thirdProgressView = (TextView) view.findViewById(R.id.third);
                progressMainLayoutView = (ConstraintLayout) view.findViewById(R.id.main_container);

                String first = String.valueOf(hoursAvailableTomorrow);
                String second = String.valueOf(totalHoursDriven);
                String third = String.valueOf(worked);
                // Shown as hours:minutes, so "30.5" is shown as "30:30".
                firstProgressView.setText(convertHoursForBar(first));
                secondProgressView.setText(convertHoursForBar(second));
                thirdProgressView.setText(convertHoursForBar(third));

                // Each bar gets its share of this sum, for example 10, 30 and 10 hours give 50 and
                // widths 0.2, 0.6 and 0.2.
                totalProgress = hoursAvailableTomorrow + totalHoursDriven + worked;

                float firstProgress = hoursAvailableTomorrow / totalProgress;
                float secondProgress = totalHoursDriven / totalProgress;
                float thirdProgress = worked / totalProgress;

                setProgress(firstProgress, firstProgressView);
                setProgress(secondProgress, secondProgressView);
                setProgress(thirdProgress, thirdProgressView);

                firstProgressView.setVisibility(View.VISIBLE);
                secondProgressView.setVisibility(View.VISIBLE);
                thirdProgressView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Decimal hours as hours and minutes, so "30.5" gives "30h30m" and "70.0" gives "70h0m".
     */
    private String convertHours(String value) {
        long minutes = Math.round(Double.parseDouble(value) * 60);
        // Rounds to the nearest minute first, so "7.99" gives 479.4, then 479 minutes, then
        // "7h59m".
        return minutes / 60 + "h" + minutes % 60 + "m";
    }

    /**
     * Decimal hours as the bars show them, so "30.5" gives "30:30" and "30.1" gives "30:06".
     */
    private String convertHoursForBar(String value) {
        long minutes = Math.round(Double.parseDouble(value) * 60);
        return minutes / 60 + ":" + String.format(Locale.US, "%02d", minutes % 60);
    }

    // Sets the view's width as a fraction of the progress container
    private void setProgress(float progressValue, TextView progressBar) {
        // Clones the layout's current constraints each time, so widths applied by earlier calls
        // are kept.
        ConstraintSet set = new ConstraintSet();
        set.clone(progressMainLayoutView);
        set.constrainPercentWidth(progressBar.getId(), progressValue);
        set.applyTo(progressMainLayoutView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private float round(float d,int decimalPlace){
        // Going through Float.toString keeps the decimal that is shown rather than the float's
        // binary expansion, so 2.675f rounds half-up to 2.68.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    @Override
    public void onClick(View v) {
        // Registered on the activity's navigation-back button in onCreateView, so it returns to
        // the previous screen and selects tab 0.
        getActivity().getSupportFragmentManager().popBackStack();
        ((BaseActivity)parentActivity).bottomBar.setDefaultTabPosition(0);
    }
}
