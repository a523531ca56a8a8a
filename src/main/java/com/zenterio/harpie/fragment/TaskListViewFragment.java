/*
 * Shows the user's tasks in six collapsible sections: current, pending (queued), complete,
 * cancelled, unsuccessful and damaged. Each section has a title label, a count label and a
 * RecyclerView filled from SqliteController. onCreateView finds the views, sets up the lists, and
 * either prompts for a new on-route task or asks NetworkCall to fetch tasks from the server. The
 * server result, broadcasts received while resumed, TaskUtil route callbacks and status changes
 * reported by the adapters all lead to loadTaskList, which re-reads the local database and
 * rebuilds every section. A progress bar shows the completed count against the list from
 * getTempList.
 */
package com.zenterio.harpie.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.CancelledTaskListAdapter;
import com.zenterio.harpie.adapter.CompleteTaskListAdapter;
import com.zenterio.harpie.adapter.CurrentTaskListAdapter;
import com.zenterio.harpie.adapter.DamagedTaskListAdapter;
import com.zenterio.harpie.adapter.PendingTaskAdapter;
import com.zenterio.harpie.adapter.UnsuccessfullTaskListAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.interfaces.TaskView;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.network.NetworkCall;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.InvertedTextProgressbar;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fragment for Task View
 */
public class TaskListViewFragment extends Fragment implements TaskView, TaskStatusChangeListener,
        TaskUtil.OnRouteCallListener {
    /**
     * Intent action this screen listens for. The receiver is registered in onResume and
     * unregistered in onPause, so broadcasts sent while the screen is paused do not refresh it.
     */
    public static final String BROADCAST_ACTION_TASK = "com.fleetfreedom.harpie.updateRecap";
    private Unbinder unbinder;

    private RecyclerView myRecyclerView;
    private RecyclerView pendingRecyclerView;
    private RecyclerView completeRecyclerView;
    private RecyclerView cancelledRecyclerView;
    private RecyclerView unSuccessfulRecyclerView;
    private RecyclerView damagedRecyclerView;
    private TextView CurrentTaskLabel;
    private TextView ProgressCountLabel;
    private TextView PendingCountLabel;
    private TextView CompleteCountLabel;
    private TextView CancelledCountLabel;
    private TextView CancelledTaskLabel;

    private TextView currentCountLabel;

    private TextView PendingTaskLabel;

    private TextView CompleteTaskLabel;

    private TextView unSuccessfulCountLabel;

    private TextView damagedCountLabel;

    private TextView unSuccessfulTaskLabel;

    private TextView damagedTaskLabel;

    private InvertedTextProgressbar progressBar;

    private Context context;
    private NetworkCall networkCall;

    /**
     * Ignores the intent's extras; any matching broadcast triggers a full reload from the
     * database.
     */
    private BroadcastReceiver broadcastReceiverTask = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTaskList();
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * ButterKnife wires these ids to this handler after bind() in onCreateView. A section's title
     * label and its count label toggle the same list. When the count label is tapped, the arrow
     * icon is set on the count label rather than the title.
     */
    @OnClick({R.id.CurrentTaskLabel, R.id.PendingTaskLabel, R.id.CompleteTaskLabel, R.id.CancelledTaskLabel,
            R.id.currentCountLabel, R.id.PendingCountLabel, R.id.CompleteCountLabel, R.id.CancelledCountLabel,
            R.id.unSuccessfulTaskLabel, R.id.damagedTaskLabel,
            R.id.unSuccessfulCountLabel, R.id.damagedCountLabel, R.id.dayViewNavigation, R.id.fab})
    public void onViewClicked(View view) {
        // Fragment transactions need the host activity, and getActivity() returns null once the
        // fragment is detached.
        if (getActivity() == null)
            return;
        switch (view.getId()) {
            case R.id.CurrentTaskLabel:
                expandCollapseView(myRecyclerView, CurrentTaskLabel);
                break;
            case R.id.PendingTaskLabel:
                expandCollapseView(pendingRecyclerView, PendingTaskLabel);
                break;
            case R.id.CompleteTaskLabel:
                expandCollapseView(completeRecyclerView, CompleteTaskLabel);
                break;
            case R.id.CancelledTaskLabel:
                expandCollapseView(cancelledRecyclerView, CancelledTaskLabel);
                break;


            case R.id.currentCountLabel:
                expandCollapseView(myRecyclerView, currentCountLabel);
                break;
            case R.id.PendingCountLabel:
                expandCollapseView(pendingRecyclerView, PendingCountLabel);
                break;
            case R.id.CompleteCountLabel:
                expandCollapseView(completeRecyclerView, CompleteCountLabel);
                break;
            case R.id.CancelledCountLabel:
                expandCollapseView(cancelledRecyclerView, CancelledCountLabel);
                break;

            case R.id.unSuccessfulTaskLabel:
                expandCollapseView(unSuccessfulRecyclerView, unSuccessfulTaskLabel);
                break;
            case R.id.damagedTaskLabel:
                expandCollapseView(damagedRecyclerView, damagedTaskLabel);
                break;
            case R.id.unSuccessfulCountLabel:
                expandCollapseView(unSuccessfulRecyclerView, unSuccessfulCountLabel);
                break;
            case R.id.damagedCountLabel:
                expandCollapseView(damagedRecyclerView, damagedCountLabel);
                break;
            // Replaces the nav_container content with the day timeline. Adding to the back stack
            // lets Back return to this list.
            case R.id.dayViewNavigation:
                TaskDayTimelineViewFragment taskDayTimelineViewFragment = new TaskDayTimelineViewFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_container, taskDayTimelineViewFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            // The floating button opens the task creation screen in the same container, also
            // reachable with Back.
            case R.id.fab:
                CreateTaskFragment createTaskFragment = new CreateTaskFragment();
                FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.nav_container, createTaskFragment);
                transaction2.addToBackStack(null);
                transaction2.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the current state from the list's visibility, so it stays in step with loadTaskList,
     * which also sets visibility. Example: VISIBLE becomes GONE with a right arrow; GONE or
     * INVISIBLE becomes VISIBLE with a down arrow.
     */
    private void expandCollapseView(RecyclerView rv, TextView tv) {
        if (rv.getVisibility() == View.VISIBLE) {
            rv.setVisibility(View.GONE);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
        } else {
            rv.setVisibility(View.VISIBLE);
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // networkCall is created before initializeViews because setData calls it. The container
        // must be non-null here, since its context is read and kept for the adapters.
        View view = inflater.inflate(R.layout.fragment_tasklist, container, false);
        networkCall = new NetworkCall(this);
        context = container.getContext();
        initializeViews(view);
        // Binding happens after initializeViews. The fields are assigned with findViewById;
        // ButterKnife only attaches the @OnClick handler.
        unbinder = ButterKnife.bind(this, view);
        // Resets the static flag shared through CompleteTaskFragment each time this view is built,
        // so its value does not carry over from an earlier screen.
        CompleteTaskFragment.isFromDayView = false;
        return view;
    }


    /**
     * Configures the host BaseActivity's toolbars and bars for the tasks menu, registers with
     * TaskUtil, looks up every view, then calls setData. The lookups must come first because
     * setData dereferences the RecyclerViews. The cast assumes the host is a BaseActivity.
     */
    private void initializeViews(View view) {
        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.menu_tasks), true);
            ((BaseActivity) getActivity()).navigationBack.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
        }
        // Registers this fragment with the TaskUtil singleton, so onRouteCallBack can reload the
        // lists.
        TaskUtil.getInstance().initializeListener(this);
        progressBar = (InvertedTextProgressbar) view.findViewById(R.id.simpleProgressBar);
        myRecyclerView = view.findViewById(R.id.currentRecyclerView);
        PendingTaskLabel = view.findViewById(R.id.PendingTaskLabel);
        CurrentTaskLabel = view.findViewById(R.id.CurrentTaskLabel);
        CompleteTaskLabel = view.findViewById(R.id.CompleteTaskLabel);
        CancelledTaskLabel = view.findViewById(R.id.CancelledTaskLabel);
        unSuccessfulTaskLabel = view.findViewById(R.id.unSuccessfulTaskLabel);
        damagedTaskLabel = view.findViewById(R.id.damagedTaskLabel);


        ProgressCountLabel = view.findViewById(R.id.ProgressCountLabel);

        PendingCountLabel = view.findViewById(R.id.PendingCountLabel);
        CompleteCountLabel = view.findViewById(R.id.CompleteCountLabel);
        currentCountLabel = view.findViewById(R.id.currentCountLabel);
        unSuccessfulCountLabel = view.findViewById(R.id.unSuccessfulCountLabel);
        damagedCountLabel = view.findViewById(R.id.damagedCountLabel);
        CancelledCountLabel = view.findViewById(R.id.CancelledCountLabel);

        pendingRecyclerView = view.findViewById(R.id.pendingRecyclerView);
        completeRecyclerView = view.findViewById(R.id.completeRecyclerView);
        cancelledRecyclerView = view.findViewById(R.id.cancelledRecyclerView);
        damagedRecyclerView = view.findViewById(R.id.damagedRecyclerView);
        unSuccessfulRecyclerView = view.findViewById(R.id.unSuccessfulRecyclerView);

        setData();
    }

    /**
     * Method to set data to the views
     */
    private void setData() {
        // Each section gets a vertical linear layout. Nested scrolling is turned off so the lists
        // do not scroll on their own inside the page.
        myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myRecyclerView.setNestedScrollingEnabled(false);
        pendingRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pendingRecyclerView.setNestedScrollingEnabled(false);
        completeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        completeRecyclerView.setNestedScrollingEnabled(false);
        cancelledRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        cancelledRecyclerView.setNestedScrollingEnabled(false);
        damagedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        damagedRecyclerView.setNestedScrollingEnabled(false);
        unSuccessfulRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        unSuccessfulRecyclerView.setNestedScrollingEnabled(false);
        new TaskUtil(this);
        // With no activity or launch intent, neither the prompt nor the server fetch happens; the
        // lists still load from the database in onResume.
        if (getActivity() == null || getActivity().getIntent() == null)
            return;
        // Shows the prompt only if three things hold: the launch intent asks for a new on-route
        // task, valid tasks exist, and none has onRoute status. Example: 3 valid tasks and 0
        // on-route gives the toast and no fetch; 3 valid and 1 on-route fetches from the server
        // instead.
        if (getActivity().getIntent().getBooleanExtra("AskForNewOnRouteTask", false)
                && SqliteController.getInstance().getValidTaskList().size() > 0
                && SqliteController.getInstance().getTaskList(Utilities.TaskStatus.onRoute.name()).size() < 1) {
            Toast toast = Toast.makeText(Utilities.getContext(), "Please select the next on-route task", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            try {
                // The fetch reports back through onFetchTaskSuccess or onFetchTaskFailure.
                // Exceptions thrown here are only printed, leaving the database contents on
                // screen.
                networkCall.getTaskFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Registration here pairs with the unregister in onPause. loadTaskList runs on every resume,
     * so returning from another screen shows current database state.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResumeTask", "on Resume called");
        if (getActivity() != null) {
            getActivity().registerReceiver(broadcastReceiverTask,
                    new IntentFilter(BROADCAST_ACTION_TASK));
            loadTaskList();
        }
    }


    /**
     * Basically This will load the list of all task and sub task with the task status
     */
    private void loadTaskList() {

        CurrentTaskListAdapter taskListAdapter;
        CompleteTaskListAdapter completeTaskListAdapter;
        PendingTaskAdapter pendingTaskAdapter;
        CancelledTaskListAdapter cancelledTaskListAdapter;

        ArrayList<Task> myTask;
        ArrayList<Task> completTask;
        ArrayList<Task> pendingTask;
        ArrayList<Task> cancelledTask;
        // The current-task adapter is replaced only when tasks exist. When the list is empty, any
        // earlier adapter stays attached but the list is hidden.
        myTask = SqliteController.getInstance().getCurrentTaskList();
        if (myTask.size() != 0) {
            taskListAdapter = new CurrentTaskListAdapter(context, this, this, myTask);
            myRecyclerView.setAdapter(taskListAdapter);
            currentCountLabel.setText(Integer.toString(myTask.size()));
            myRecyclerView.setVisibility(View.VISIBLE);
            CurrentTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
        } else {
            currentCountLabel.setText("0");
            myRecyclerView.setVisibility(View.GONE);
            CurrentTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
        }

        // Progress is the completed count over getTempList's size. Example: 3 completed and 8 in
        // the temp list gives "3/8" and 37.5, shown as 37 and "37%" after the int cast. A result
        // of exactly 0 leaves the bar untouched.
        completTask = SqliteController.getInstance().getCompletedTaskListExcludedDeletedTask();
        if (completTask.size() != 0) {
            CompleteTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            CompleteCountLabel.setText(Integer.toString(completTask.size()));
            ProgressCountLabel.setText(completTask.size() + "/" + getTempList().size());
            double comTask = ((double) completTask.size() / getTempList().size()) * 100;
            if (Double.compare(comTask, 0) != 0) {
                progressBar.setImageResource(R.drawable.progress_background);

                progressBar.setProgress((int) comTask);
                progressBar.setText((int) comTask + "%");
            }
        } else {
            progressBar.setImageResource(0);
            progressBar.setProgress(0);
            progressBar.setText("0%");
            CompleteTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            CompleteCountLabel.setText("0");
        }

        // The adapter calls this lambda when its list changes, so the labels and bar follow items
        // removed from the complete section without a full reload. An empty report resets the bar
        // to "0%"; otherwise the same ratio is computed from the remaining tasks.
        completeTaskListAdapter = new CompleteTaskListAdapter(context, this, getActivity(), completTask, (ifNotEmpty, tasks) -> {
            if (!ifNotEmpty) {
                progressBar.setImageResource(0);
                progressBar.setProgress(0);
                progressBar.setText("0%");
                CompleteTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
                CompleteCountLabel.setText("0");
            } else {
                // Skips the update if the count label has not been assigned.
                if (CompleteCountLabel != null) {
                    CompleteCountLabel.setText(tasks.size() + "");
                    ProgressCountLabel.setText(tasks.size() + "/" + getTempList().size());
                    double comTask = ((double) tasks.size() / getTempList().size()) * 100;
                    if (Double.compare(comTask, 0) != 0) {
                        progressBar.setImageResource(R.drawable.progress_background);

                        progressBar.setProgress((int) comTask);
                        progressBar.setText((int) comTask + "%");
                    }
                }
            }
        });
        completeRecyclerView.setAdapter(completeTaskListAdapter);

        // The pending section holds tasks whose status is the queued enum name.
        pendingTask = SqliteController.getInstance().getTaskList(Utilities.TaskStatus.queued.name());
        if(pendingTask.size()!=0){
            PendingTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            PendingCountLabel.setText(Integer.toString(pendingTask.size()));
            pendingRecyclerView.setVisibility(View.VISIBLE);
        }else {
            PendingTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            PendingCountLabel.setText("0");
            pendingRecyclerView.setVisibility(View.GONE);
        }

        pendingTaskAdapter = new PendingTaskAdapter(context, this, getActivity(), pendingTask);
        pendingRecyclerView.setAdapter(pendingTaskAdapter);

        // The cancelled, unsuccessful and damaged sections query by literal status strings. Each
        // branch attaches an adapter, so an empty section still gets an adapter with an empty
        // list.
        cancelledTask = SqliteController.getInstance().getTaskList("cancelled");

        if (cancelledTask.size() > 0) {
            CancelledTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            CancelledCountLabel.setText(Integer.toString(cancelledTask.size()));

            cancelledTaskListAdapter = new CancelledTaskListAdapter(context, this, getActivity(), cancelledTask);
            cancelledRecyclerView.setAdapter(cancelledTaskListAdapter);
            cancelledTaskListAdapter.notifyDataSetChanged();


        } else {
            CancelledTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            CancelledCountLabel.setText("0");
            cancelledTaskListAdapter = new CancelledTaskListAdapter(context, this, getActivity(), cancelledTask);
            cancelledRecyclerView.setAdapter(cancelledTaskListAdapter);
            cancelledTaskListAdapter.notifyDataSetChanged();


        }
//Load Unsuccessful task
        ArrayList<Task> unSuccessfulTask;
        UnsuccessfullTaskListAdapter unsuccessfullTaskListAdapter;

        unSuccessfulTask = SqliteController.getInstance().getTaskList("unsuccessful");
        unsuccessfullTaskListAdapter = new UnsuccessfullTaskListAdapter(context, this, getActivity(), unSuccessfulTask);

        if (unSuccessfulTask.size() > 0) {
            unSuccessfulTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            unSuccessfulCountLabel.setText(Integer.toString(unSuccessfulTask.size()));
            unSuccessfulRecyclerView.setAdapter(unsuccessfullTaskListAdapter);
            unsuccessfullTaskListAdapter.notifyDataSetChanged();


        } else {
            unSuccessfulTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            unSuccessfulCountLabel.setText("0");
            unSuccessfulRecyclerView.setAdapter(unsuccessfullTaskListAdapter);
            unsuccessfullTaskListAdapter.notifyDataSetChanged();


        }
        //Load damaged task
        ArrayList<Task> damagedTask;
        DamagedTaskListAdapter damagedTaskListAdapter;

        damagedTask = SqliteController.getInstance().getTaskList("damaged");
        damagedTaskListAdapter = new DamagedTaskListAdapter(context, this, getActivity(), damagedTask);

        if (damagedTask.size() != 0) {
            damagedTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down, 0, 0, 0);
            damagedCountLabel.setText(Integer.toString(damagedTask.size()));
            damagedRecyclerView.setAdapter(damagedTaskListAdapter);
            unsuccessfullTaskListAdapter.notifyDataSetChanged();


        } else {
            damagedTaskLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
            damagedCountLabel.setText("0");
            damagedRecyclerView.setAdapter(damagedTaskListAdapter);
            unsuccessfullTaskListAdapter.notifyDataSetChanged();


        }


    }

    /**
     * Returns all tasks, minus completed tasks whose completion time falls on a day other than
     * today. Completed tasks with an empty completion time, or one that does not parse, stay in
     * the list. Formatting and reparsing with "dd MMM yyyy" cuts the time to midnight before
     * DateUtils.isToday checks it.
     */
    private List<Task> getTempList() {
        List<Task> allTasks = SqliteController.getInstance().getAllTasks();
        for (int i = 0; i < allTasks.size(); i++) {
            if (allTasks.get(i).getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())) {
                Date completedDate = null;
                if (allTasks.get(i).getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())
                        && !TextUtils.isEmpty(allTasks.get(i).getCompleted())) {
                    completedDate = TimeUtil.getDate(allTasks.get(i).getCompleted(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                }
                try {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy");
                    if (completedDate != null) {
                        Date date = dateFormatter.parse(dateFormatter.format(completedDate));
                        if (date != null && !DateUtils.isToday(date.getTime())) {
                            // Decrementing i after removal makes the next pass re-check the
                            // element that shifted into this slot. Example: [A completed
                            // yesterday, B queued] removes A at i=0, and i becomes -1, so B at
                            // index 0 is still checked.
                            allTasks.remove(i);
                            i--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return allTasks;

    }


    /**
     * Turns off keep-screen-on and unregisters the receiver. If unregistering throws, the message
     * is sent to the log server on a background thread, so the network call stays off the main
     * thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utilities.getInstance().setKeepScreenOn(getActivity(), false);

        try {
            if (getActivity() != null)
                (getActivity()).unregisterReceiver(broadcastReceiverTask);
        } catch (Exception e) {
            e.printStackTrace();
            AsyncTask.execute(() -> {
                String log = Utilities.getInstance().getGson()
                        .toJson(new LogData(e.getMessage(), LogsDataHandler.LogType.ERROR.getValue()
                                , TimeUtil.createServerFormattedCurrentTime(1, true)));
                LogsDataHandler.getInstance().postLogs(log);
            });
        }
    }

    /**
     * Writes the status-specific timestamp first. Completed stores a completion time; arrived
     * stores an arrival time; queued or onRoute clears the arrival time. Other statuses only
     * update the status. The new status is then saved, and the lists are reloaded so the task
     * moves to its new section.
     */
    @Override
    public void onTaskStatusChange(Task task) {
        if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())
                || task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.arrived.name())) {
            if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())) {
                SqliteController.getInstance().updateTaskCompleted(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));
            } else {
                SqliteController.getInstance().updateTaskArrived(task.getId(), TimeUtil.createServerFormattedCurrentTime(1, true));
            }
        } else if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.queued.name())
                || task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.onRoute.name())) {
            SqliteController.getInstance().updateTaskArrived(task.getId(), "");
        }
        SqliteController.getInstance().updateTaskStatus(task.getId(), task.getStatus());
        loadTaskList();
    }

    /**
     * Saves a task delivered by the fetch under the given owner id. It does not refresh the lists
     * itself; onFetchTaskSuccess does that.
     */
    @Override
    public void onTaskSavedSuccess(Task task, long ownerId) {
        SqliteController.getInstance().upsertTask(task, ownerId);
    }

    /**
     * Shows a message only when the device has no network connection; other failure codes and
     * messages are dropped.
     */
    @Override
    public void onFetchTaskFailure(Integer errorCode, String errorMsg) {
        if (!Utilities.getInstance().isNetworkConnected()) {
            Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds every section from the database that the fetch has just updated.
     */
    @Override
    public void onFetchTaskSuccess() {
        loadTaskList();
    }

    @Override
    public void onNoTaskUpdate() {
        Log.e("Response", "No Task Updated");
    }

    /**
     * The isLocalTask flag is ignored; the same loading dialog is shown either way.
     */
    @Override
    public void showProgress(boolean isLocalTask) {
        Utilities.getInstance().showProgress("Loading Tasks..", getActivity());
    }

    @Override
    public void hideProgress() {
        Utilities.getInstance().hideProgress();
    }

    /**
     * Releases the ButterKnife binding made in onCreateView. The receiver is already handled in
     * onPause.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Called through the listener registered with TaskUtil in initializeViews; it reloads every
     * section.
     */
    @Override
    public void onRouteCallBack() {
        loadTaskList();
    }


}
