/*
 * Shows the tasks stored in the local SQLite store as two views: tasks whose ETA falls on today's
 * date are drawn as coloured blocks on a DayView hour timeline, and every other task goes into a
 * collapsible RecyclerView list. A server fetch starts in the background when the fragment is
 * created. onResume and onFetchTaskSuccess both reload allList from SqliteController and then
 * rebuild both views. The unscheduled list must be built first, because it sets scrollYPosition,
 * which setScheduledTasks then uses to scroll the timeline. A CountDownTimer shows the time left
 * until the nearest future task ETA, and tapping a task in either view opens TaskDetailFragment
 * with its id.
 */
package com.zenterio.harpie.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.UnscheduledTaskAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.TaskView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.DayView;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Displays today's scheduled tasks on an hourly timeline and the remaining tasks in a collapsible list.
 */
public class TaskDayTimelineViewFragment extends BaseFragment implements TaskView {
    /**
     * Inflated layout from onCreateView; other view lookups are made against it.
     */
    private View root;

    /**
     * Midnight of the current day, rebuilt on each setScheduledTasks call; its millisecond value
     * is the only key written to and read from allEvents.
     */
    private Calendar day;

    // Counts down to the next upcoming task; cancelled when the fragment is destroyed.
    private CountDownTimer countDownTimer;
    /**
     * Holds the countdown text written by the timer; it is hidden when no valid task has an ETA
     * later than now.
     */
    private TextView estimatedTravelTimeView;
    private DayView dayView;
    public static final String BROADCAST_ACTION_TASK = "com.fleetfreedom.harpie.updateRecap";
    private TextView unscheduledTaskCountLabel;
    private TextView scheduledTaskCountLabel;
    private View unscheduledTaskListHeaderDivider;
    private TextView unscheduledTaskListHeader;
    private RecyclerView unscheduledTaskList;
    /**
     * Reused buffer that getUnScheduledTaskList clears and refills on every call, so each call
     * returns the same list instance with fresh contents.
     */
    private List<Task> unscheduledList = new ArrayList<>();
    /**
     * Null until onResume or onFetchTaskSuccess assigns it; both list builders call
     * allList.size(), so it must be set before they run.
     */
    private List<Task> allList;

    /**
     * Maps a day's midnight millis to that day's timeline tasks; setScheduledTasks puts one entry
     * and onEventsChange reads it back with the same key.
     */
    private LongSparseArray<List<Task>> allEvents;
    private TextView listViewNavigation;
    private NestedScrollView mScrollView;
    /**
     * Static vertical offset: reset to 0 in onCreateView, set from the unscheduled list's layout
     * height, then passed to scrollBy when the timeline is built.
     */
    public static int scrollYPosition;
    /**
     * Built with this fragment as the TaskView, so the fetch can report back through this class's
     * callback methods.
     */
    private NetworkCall networkCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        networkCall = new NetworkCall(this);
        // The server fetch runs on the AsyncTask background executor, so onCreate returns without
        // waiting for the network.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                networkCall.getTaskFromServer();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_task_dayview_timeline, container, false);

        unscheduledTaskList = root.findViewById(R.id.unscheduledTaskList);
        dayView = root.findViewById(R.id.sample_day);
        unscheduledTaskListHeader = root.findViewById(R.id.unscheduledTaskHeader);
        scheduledTaskCountLabel = root.findViewById(R.id.scheduledTaskCountLabel);
        unscheduledTaskCountLabel = root.findViewById(R.id.unscheduledTaskCountLabel);
        unscheduledTaskListHeaderDivider = root.findViewById(R.id.unscheduledTaskHeaderDivider);
        listViewNavigation = root.findViewById(R.id.listViewNavigation);
        // Replaces nav_container with the list view of tasks and adds the change to the back
        // stack; commitAllowingStateLoss lets the commit go through even after the activity has
        // saved its state.
        listViewNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click can arrive after the fragment is detached, when getActivity() is null;
                // in that case nothing happens.
                if(null != getActivity()){
                    TaskListViewFragment taskListViewFragment = new TaskListViewFragment();
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.nav_container, taskListViewFragment);
                    mFragmentTransaction.addToBackStack(null);
                    mFragmentTransaction.commitAllowingStateLoss();
                }

            }
        });

        mScrollView = root.findViewById(R.id.sample_scroll);
        // Cleared before the views are set up, so a stale offset from an earlier instance is not
        // reused before setUnscheduledTasks sets it again.
        scrollYPosition = 0;
        initializeViews(root);
        CompleteTaskFragment.isFromDayView = true;

        return root;
    }

    /**
     * Puts the host BaseActivity into its tasks-menu state (colour, toolbar title, hidden bottom
     * bar, secondary toolbar and back arrow) and wires the add button. The cast means the host
     * must be a BaseActivity.
     */
    private void initializeViews(View rootView) {

        if(null != getActivity()) {

            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(Utilities.getContext().getResources().getString(R.string.menu_tasks),true);
            ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());

        }

        // Kept in a field so the countdown timer can update this view later.
        estimatedTravelTimeView = rootView.findViewById(R.id.estimatedTravelTimeView);
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // Opens CreateTaskFragment in nav_container on the back stack with a plain commit;
        // getActivity() is not checked for null here.
        fab.setOnClickListener(v -> {
            CreateTaskFragment createTaskFragment = new CreateTaskFragment();
            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.nav_container, createTaskFragment);
            mFragmentTransaction.addToBackStack(null);
            mFragmentTransaction.commit();
        });
    }

    /**
     * Reloads every time the fragment returns to the foreground, so task changes saved by other
     * screens appear here.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.e("onResumeTask", "on Resume called");

        // Empties the previous list before the field is pointed at a freshly loaded one.
        if (allList != null) {
            allList.clear();
        }

        allList = SqliteController.getInstance().getAllTasks();

        // Must come before setScheduledTasks, which scrolls by the scrollYPosition set here.
        setUnscheduledTasks();
        setScheduledTasks();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the keep-screen-on flag on the host activity while the fragment is not in the
        // foreground.
        Utilities.getInstance().setKeepScreenOn(getActivity(), false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the collapsible list of tasks not due today. The list, header, count and divider
     * are shown together only when at least one such task exists. A new adapter is attached on
     * each call.
     */
    private void setUnscheduledTasks() {

        List<Task> unScheduledTaskList = getUnScheduledTaskList();

        if (unScheduledTaskList.size() > 0) {
            unscheduledTaskList.setVisibility(View.VISIBLE);
            unscheduledTaskListHeader.setVisibility(View.VISIBLE);
            unscheduledTaskCountLabel.setVisibility(View.VISIBLE);
            unscheduledTaskListHeaderDivider.setVisibility(View.VISIBLE);
        } else {
            unscheduledTaskList.setVisibility(View.GONE);
            unscheduledTaskListHeader.setVisibility(View.GONE);
            unscheduledTaskCountLabel.setVisibility(View.GONE);
            unscheduledTaskListHeaderDivider.setVisibility(View.GONE);
        }

        // The header toggles the list open or shut; the arrow icon shows which state it is in.
        unscheduledTaskListHeader.setOnClickListener(view -> expandCollapseView(unscheduledTaskList, unscheduledTaskListHeader));

        if (unScheduledTaskList.size() > 0) {
            // A non-empty list starts expanded, so the arrow points down; an empty one gets the
            // right-pointing arrow.
            unscheduledTaskListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            // Calling getUnScheduledTaskList again clears and refills the same buffer from
            // allList, so the count matches the list passed to the adapter.
            unscheduledTaskCountLabel.setText(String.valueOf(getUnScheduledTaskList().size()));
        } else {
            unscheduledTaskListHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            unscheduledTaskCountLabel.setText(String.valueOf("0"));
        }

        unscheduledTaskList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tapping a row opens TaskDetailFragment with the task id as a string under "TaskId". Rows
        // whose toString() is "No Task" are ignored.
        UnscheduledTaskAdapter unscheduledTaskAdapter = new UnscheduledTaskAdapter(getActivity(), unScheduledTaskList, getActivity(), (view, position) -> {

            if (null != getActivity() && !unScheduledTaskList.get(position).toString().equals("No Task")) {

                TaskDetailFragment taskDetailFragment = new TaskDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putString("TaskId", String.valueOf(unScheduledTaskList.get(position).getId()));
                taskDetailFragment.setArguments(bundle);

                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.nav_container, taskDetailFragment);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();

            }
        });
        unscheduledTaskList.setAdapter(unscheduledTaskAdapter);
        unscheduledTaskAdapter.notifyDataSetChanged();
        // Stores the list's layout-parameter height; setScheduledTasks scrolls the timeline by
        // this amount.
        scrollYPosition = unscheduledTaskList.getLayoutParams().height;
    }

    /**
     * A task is unscheduled when its ETA is empty, cannot be turned into a date, or falls on a day
     * other than today.
     */
    private List<Task> getUnScheduledTaskList() {
        unscheduledList.clear();
        if (allList.size() > 0) {
            for (Task task : allList) {
                Date date = null;
                try {
                    if (!TextUtils.isEmpty(task.getEta())) {
                        // Formatting the ETA as "dd MMM yyyy" and parsing it back drops the time
                        // of day. For example, an ETA at 14:45 local time becomes 00:00 of the
                        // same local day, which DateUtils.isToday then checks against the device
                        // clock.
                        Date eta = TimeUtil.getDate(task.getEta(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                        String tempDate = dateFormat.format(eta);
                        date = dateFormat.parse(tempDate);

                    }
                } catch (Exception e) {
                    // Any failure here, including a null result from TimeUtil.getDate that then
                    // reaches format, leaves date null, so the task is listed as unscheduled.
                    Log.e("exception", "" + e.getMessage());
                    e.printStackTrace();
                }
                if (date == null) {
                    unscheduledList.add(task);
                } else {
                    if (!DateUtils.isToday(date.getTime()))
                        unscheduledList.add(task);
                }
            }
        }
        return unscheduledList;
    }

    /**
     * Builds today's timeline: resets the day key, filters today's tasks for the countdown, starts
     * or hides the timer, labels the hours, scrolls, and then renders the event blocks.
     */
    private void setScheduledTasks() {

        // Initialize start date to today.
        day = Calendar.getInstance();
        // Truncating to midnight gives a stable key, so the put below and the lookup in
        // onEventsChange use the same millisecond value.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        // The map is created once and cleared on later calls, so only the current day's entry
        // remains.
        if (allEvents != null) {
            allEvents.clear();
        } else {
            allEvents = new LongSparseArray<>();
        }

        List<Task> timelineTask = getScheduledTaskList();
        List<Task> taskList = new ArrayList<>();
        Gson objBuilder = new Gson();

        // Only tasks with an ETA and a status accepted by TaskUtil.isValidTask count toward the
        // countdown; timelineTask itself keeps all of today's tasks.
        for (Task task : timelineTask) {
            Log.e("gsonnnnn", ":: " + objBuilder.toJson(task));
            if (task.getEta() != null && TaskUtil.getInstance().isValidTask(task.getStatus()))
                taskList.add(task);
        }

        // Compares ETA strings task2-to-task1, which gives descending string order; the reverse
        // below then puts the earliest ETA first. With ETAs at 09:00 and 13:30, the sort gives
        // 13:30, 09:00 and the reverse gives 09:00, 13:30.
        Collections.sort(taskList, (task1, task2) -> {
            String eta1 = task2.getEta();
            String eta2 = task1.getEta();
            return eta1.compareTo(eta2);
        });

        Collections.reverse(taskList);

        // Milliseconds from now to the first ETA later than the current time; it stays 0 when no
        // ETA is in the future.
        long totalDiff = 0;

        //calculate travel time
        for (Task data : taskList) {
            try {
                Calendar serverData = TaskUtil.ISO8601.toCalendar(data.getEta());
                Calendar currentData = Calendar.getInstance();

                if (serverData.after(currentData)) {
                    totalDiff = serverData.getTimeInMillis() - currentData.getTimeInMillis();
                    break;
                } else {
                    Log.e("after", ":: " + "No");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Stops the earlier timer so only one timer writes to the label after a reload.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Show a countdown to the next upcoming task.
        if (totalDiff > 0) {
            estimatedTravelTimeView.setVisibility(View.VISIBLE);
            // Ticks once a second. For 5,400,000 ms the tick computes hours 1, minutes 90 - 60 =
            // 30 and seconds 5400 - 5400 = 0, and shows "01:30:00". Each field is zero-padded to
            // two digits, and hours above 99 print with more digits.
            countDownTimer = new CountDownTimer(totalDiff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(hours);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    String source =
                            (hours > 9 ? String.valueOf(hours) : "0" + hours) + ":"
                                    + (minutes > 9 ? String.valueOf(minutes) : "0" + minutes) + ":"
                                    + (seconds > 9 ? String.valueOf(seconds) :"0" + seconds);
                    // The view may already be gone when a late tick arrives, so the text is only
                    // set while it exists.
                    if(estimatedTravelTimeView != null)
                        estimatedTravelTimeView.setText(Utilities.getContext().getString(R.string.estimated_travel_time) + " " + source);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        } else {
            estimatedTravelTimeView.setVisibility(View.GONE);
        }
        // Shows the count of all of today's tasks, including those the status filter left out of
        // the countdown.
        scheduledTaskCountLabel.setText(String.valueOf(timelineTask.size()));

        // Stored under today's midnight key for onEventsChange to read.
        allEvents.put(day.getTimeInMillis(), timelineTask);

        // Set the hour labels from the hours string array.
        Calendar hour = (Calendar) day.clone();
        List<View> hourLabels = new ArrayList<>();
        // The loop runs from start to end hour inclusive and takes each label from the hours
        // string array by hour number, so that array needs an entry at index getEndHour().
        for (int i = dayView.getStartHour(); i <= dayView.getEndHour(); i++) {
            hour.set(Calendar.HOUR_OF_DAY, i);
            TextView hourLabel = (TextView) getLayoutInflater().inflate(
                    R.layout.hour_label, dayView, false);
            hourLabel.setText(Utilities.getContext().getResources().getStringArray(R.array.hours)[i]);
            Log.e("dayTimeeee", "::" + hourLabel.getText().toString());
            hourLabels.add(hourLabel);
        }
        dayView.setHourLabelViews(hourLabels);

        Log.e("scrollYYY", ":: " + scrollYPosition);
        // scrollBy moves relative to the current position by the height saved in
        // setUnscheduledTasks.
        mScrollView.scrollBy(0, scrollYPosition);
        // Runs only after allEvents and the hour labels are in place, because the rendering reads
        // both.
        onDayChange();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it stops updating the label once the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Toggles the list's visibility; the right arrow marks the collapsed state and the down arrow
     * the expanded one.
     */
    private void expandCollapseView(RecyclerView view, TextView textView) {

        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
        } else {
            view.setVisibility(View.VISIBLE);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
        }
    }

    /**
     * Collects the tasks whose ETA, reduced to its local calendar date, is today, and orders them
     * with sortTask. Tasks with an empty ETA, a null parsed date or a failed reparse are skipped.
     */
    private List<Task> getScheduledTaskList() {

        List<Task> timelineTask = new ArrayList<>();
        Date date;
        if (allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                if (!TextUtils.isEmpty(allList.get(i).getEta())) {
                    Date eta = TimeUtil.getDate(allList.get(i).getEta(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    if (eta == null) continue;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
                    String tempDate = dateFormat.format(eta);
                    date = null;
                    try {
                        date = dateFormat.parse(tempDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null) {

                        if (DateUtils.isToday(date.getTime())) {
                            timelineTask.add(allList.get(i));
                        }
                    }
                }
            }
            // Sorting is only reached when allList has entries; otherwise an empty list is
            // returned.
            sortTask(timelineTask);
        }
        return timelineTask;
    }


    /**
     * Sorts the tasks by their ETA, falling back to the task id.
     *
     * @param timelineTask List<Tasks>
     */
    private void sortTask(List<Task> timelineTask) {

        // A pair is compared by ETA only when both ETAs are non-empty and parse. If either ETA is
        // missing or fails to parse, the pair is compared by id, or by name ignoring case on
        // versions below KITKAT, where Long.compare is not available.
        Collections.sort(timelineTask, (data1, data2) -> {
            if (data1.getEta() != null && !data1.getEta().isEmpty() && data2.getEta() != null && !data2.getEta().isEmpty()) {
                try {
                    Calendar calendar = TaskUtil.ISO8601.toCalendar(data1.getEta());
                    Calendar innerCalendar = TaskUtil.ISO8601.toCalendar(data2.getEta());
                    return calendar.compareTo(innerCalendar);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Runnable runnable = () -> {
                        // Reports the parse failure to the log service as an ERROR entry, posted
                        // off the comparator's thread so the sort is not held up by network work.
                        String logData = Utilities.getInstance().getGson().toJson(new LogData("  sort task  exception " + e.getMessage(), LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
                        LogsDataHandler.getInstance().postLogs(logData);
                    };
                    AsyncTask.execute(runnable);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Long.compare(data1.getId(), data2.getId());
            } else
                return data1.getName().compareToIgnoreCase(data2.getName());
        });

    }

    /**
     * Re-renders the event blocks for the current day key.
     */
    private void onDayChange() {
        onEventsChange();
    }

    /**
     * Rebuilds the DayView blocks for today's tasks. When no entry exists, both lists stay null
     * and are passed to setEventViews as they are.
     */
    private void onEventsChange() {
        List<Task> eventsOfDay = allEvents.get(day.getTimeInMillis());
        List<View> eventViews = null;
        List<DayView.EventTimeRange> timeRanges = null;
        if (eventsOfDay != null) {
            eventViews = new ArrayList<>();
            timeRanges = new ArrayList<>();

            // Pre-emptively remove the event views and re-add them. This allows the
            // DayView to re-use views when possible.

            List<View> removedViews = dayView.removeEventViews();

            // Reuses the removed views from the end of the list and inflates new ones only after
            // those run out. For example, with 3 removed views and 5 tasks, removed views 2, 1 and
            // 0 are reused and 2 new views are inflated.
            int numExistingEventViews = removedViews != null ? removedViews.size() : 0;
            for (Task event : eventsOfDay) {
                View eventView;
                if (numExistingEventViews > 0) {
                    eventView = removedViews.get(--numExistingEventViews);
                } else {
                    eventView = getLayoutInflater().inflate(R.layout.event, dayView, false);
                }
                TextView eventTitle = eventView.findViewById(R.id.event_title);
                eventTitle.setText(event.getName());

                TextView eventLocation = eventView.findViewById(R.id.event_location);
                eventLocation.setText(event.getAddress());

                // Waiting tasks get dark grey text to contrast with their orange block; every
                // other status gets white text.
                if (event.getStatus().equalsIgnoreCase("waiting")) {
                    eventTitle.setTextColor(Color.parseColor("#4E4E4E"));
                    eventLocation.setTextColor(Color.parseColor("#4E4E4E"));
                } else {
                    eventTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    eventLocation.setTextColor(Color.parseColor("#FFFFFF"));
                }

                int backgroundDrawable = 0;
                int iconResourceId = 0;
                // Enum.valueOf needs the status string to match a TaskStatus constant name
                // exactly, including case. The colours group as: red for cancelled, unsuccessful
                // and damaged; blue for onRoute, arrived, pickedUp and droppedOff; orange for
                // waiting; grey for queued; green for completed.
                switch ((Utilities.TaskStatus.valueOf(event.getStatus()))) {

                    case cancelled:
                        backgroundDrawable = R.drawable.dayview_red_rounded_background;
                        iconResourceId = R.drawable.clipboard_white;
                        break;

                    case waiting:
                        backgroundDrawable = R.drawable.dayview_orange_rounded_background;
                        iconResourceId = R.drawable.shipping_timed_black_filled_small;
                        break;

                    case onRoute:
                        backgroundDrawable = R.drawable.dayview_blue_rounded_background;
                        iconResourceId = R.drawable.shipping_fast_white_small;
                        break;

                    case queued:
                        backgroundDrawable = R.drawable.dayview_grey_rounded_background;
                        iconResourceId = R.drawable.clipboard_white;
                        break;

                    case completed:
                        backgroundDrawable = R.drawable.dayview_green_rounded_background;
                        iconResourceId = R.drawable.check_white_small;
                        break;

                    case arrived:
                        backgroundDrawable = R.drawable.dayview_blue_rounded_background;
                        iconResourceId = R.drawable.map_white_small;
                        break;

                    case unsuccessful:
                        backgroundDrawable = R.drawable.dayview_red_rounded_background;
                        iconResourceId = R.drawable.times_white_small;
                        break;

                    case damaged:
                        backgroundDrawable = R.drawable.dayview_red_rounded_background;
                        iconResourceId = R.drawable.fragile_white_small;
                        break;

                    case pickedUp:
                        backgroundDrawable = R.drawable.dayview_blue_rounded_background;
                        iconResourceId = R.drawable.hand_holding_box_white_small;
                        break;

                    case droppedOff:
                        backgroundDrawable = R.drawable.dayview_blue_rounded_background;
                        iconResourceId = R.drawable.pallet_white_small;
                        break;

                }

                eventView.setBackground(Utilities.getContext().getResources().getDrawable(backgroundDrawable));
                ImageView eventIcon = eventView.findViewById(R.id.statusIcon);
                eventIcon.setImageResource(iconResourceId);

                // The paperclip is shown only for tasks with attachments; the black paperclip is
                // used on the orange waiting background.
                if (event.getAttachments().size() > 0) {
                    eventView.findViewById(R.id.attachmentIcon).setVisibility(View.VISIBLE);
                    if (event.getStatus().equalsIgnoreCase("waiting"))
                        ((ImageView) eventView.findViewById(R.id.attachmentIcon)).setImageResource(R.drawable.paperclip_blk);
                    else
                        ((ImageView) eventView.findViewById(R.id.attachmentIcon)).setImageResource(R.drawable.paperclip);
                } else {
                    eventView.findViewById(R.id.attachmentIcon).setVisibility(View.GONE);
                }

                // Same navigation as a list row: opens TaskDetailFragment with the task id unless
                // the task's toString() is "No Task".
                eventView.setOnClickListener(v -> {

                    if (!event.toString().equals("No Task") && null != getActivity()) {

                        TaskDetailFragment taskDetailFragment = new TaskDetailFragment();
                        Bundle bundle = new Bundle();
                        String taskId = String.valueOf(event.getId());
                        bundle.putString("TaskId", taskId);
                        taskDetailFragment.setArguments(bundle);
                        FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                        mFragmentTransaction.replace(R.id.nav_container, taskDetailFragment);
                        mFragmentTransaction.addToBackStack(null);
                        mFragmentTransaction.commit();
                    }
                });
                eventViews.add(eventView);

                // The ETA is converted to the user's time zone and reduced to "HH:mm", then turned
                // into minutes since midnight. For example, "14:45" gives 14 * 60 + 45 = 885.
                if (!TextUtils.isEmpty(event.getEta())) {

                    Log.e("timeee", "11 " + event.getEta());
                    Log.e("timeee", "22 " + TimeUtil.convertServerDateToUserTimeZone(event.getEta()));
                    Log.e("timeee", "33 " + TimeUtil.convertDayViewTimeToHourMinute(TimeUtil.convertServerDateToUserTimeZone(event.getEta())));
                    String hourMinutes = TimeUtil.convertDayViewTimeToHourMinute(TimeUtil.convertServerDateToUserTimeZone(event.getEta()));
                    Log.e("timeee", "44 " + hourMinutes);
                    String[] splitTime = hourMinutes.split(":");
                    int hour = Integer.parseInt(splitTime[0]);
                    int minute = Integer.parseInt(splitTime[1]);
                    int timeInMinutes = hour * 60 + minute;
                    int duration = 30;

                    // A parsed duration of 0 keeps the 30-minute default, so an event at 885 spans
                    // 885 to 915 minutes.
                    if (parseDuration(event.getDuration()) != 0) {
                        duration = parseDuration(event.getDuration());
                    }
                    Log.e("duration", "duration " + duration);
                    timeRanges.add(new DayView.EventTimeRange(timeInMinutes, timeInMinutes + duration));
                }

            }
        }

        // DayView lays the blocks out from these views and their minute ranges.
        dayView.setEventViews(eventViews, timeRanges);

    }

    /**
     * Converts a duration string to minutes after removing every "-". Without a "." the part
     * before the first ":" is hours and the next part is minutes, so "01:30" gives 60 + 30 = 90
     * and "-01:30" also gives 90. With a "." the first part is days.hours and minutes come from the
     * next part when present, so "1.02" gives 1440 + 120 = 1560. A string with neither "." nor ":" has no splitDuration[1]
     * and throws.
     */
    private int parseDuration(String duration) {
        duration = duration.replaceAll("-", "");
        String days;
        String hours;
        String minutes;
        String[] splitDuration = duration.split(":");
        // A leading days.hours part sets both fields. For example, "1.02:30" gives 1440 + 120 + 30
        // = 1590 minutes.
        if (splitDuration[0].contains(".")) {
            String[] daysHours = splitDuration[0].split("\\.");
            days = daysHours[0];
            hours = daysHours[1];
            minutes = splitDuration.length > 1 ? splitDuration[1] : "0";
        } else {
            days = "0";
            hours = splitDuration[0];
            minutes = splitDuration[1];
        }

        // The third part is divided by 60 using integer division, so "00:10:90" gives 10 + 90 / 60
        // = 11 minutes, and any remainder under 60 is dropped.
        int daysInMinutes = Integer.parseInt(days) * 1440;
        int hoursInMinutes = Integer.parseInt(hours) * 60;
        // The third part is seconds, counted in whole minutes; the fourth part is counted as hours.
        int thirdPartInMinutes = splitDuration.length > 2 ? Integer.parseInt(splitDuration[2]) / 60 : 0;
        int fourthPartInMinutes = splitDuration.length > 3 ? Integer.parseInt(splitDuration[3]) * 60 : 0;
        int totalMinutes = daysInMinutes + hoursInMinutes + Integer.parseInt(minutes) + thirdPartInMinutes + fourthPartInMinutes;
        return totalMinutes;
    }

    /**
     * Stores the saved task in the local database under the given id through an upsert.
     */
    @Override
    public void onTaskSavedSuccess(Task task, long id) {
        SqliteController.getInstance().upsertTask(task, id);
    }

    /**
     * The no-connection toast is shown only when the device is offline; any other failure shows
     * nothing.
     */
    @Override
    public void onFetchTaskFailure(Integer resourceId, String errorMessage) {
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(Utilities.getContext(), Utilities.getContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads from SQLite and rebuilds both views in the same order as onResume.
     */
    @Override
    public void onFetchTaskSuccess() {

        allList = SqliteController.getInstance().getAllTasks();

        setUnscheduledTasks();
        setScheduledTasks();

    }

    /**
     * Only writes a log line when the server reports no task changes.
     */
    @Override
    public void onNoTaskUpdate() {
        Log.e("Response", "No Task Updated");
    }

    /**
     * Shows the "Loading Tasks.." progress message for the host activity.
     */
    @Override
    public void showProgress(boolean flag) {
        Utilities.getInstance().showProgress("Loading Tasks..", getActivity());
    }

    /**
     * Dismisses the progress message shown by showProgress.
     */
    @Override
    public void hideProgress() {
        Utilities.getInstance().hideProgress();
    }
}
