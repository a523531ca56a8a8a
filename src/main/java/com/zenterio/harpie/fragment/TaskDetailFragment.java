package com.zenterio.harpie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.ReferencesAdapter;
import com.zenterio.harpie.classes.hos.BaseActivity;
import com.zenterio.harpie.classes.others.MapActivity;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.ReferencesData;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows one stored task, given by the "TaskId" argument: name, status, address, ETA, time on site,
 * instructions, arrival and completion times and its references. From here the status dialog, the
 * edit screen and the map are opened. Status changes made while it shows come back through
 * onTaskStatusChange.
 */
public class TaskDetailFragment extends Fragment implements TaskStatusChangeListener {

    // Bound by TaskDetailFragment_ViewBinding, so these stay package-private.
    TextView taskName;
    TextView status;
    ImageView taskStatusIcon;
    TextView addressView;
    TextView etaView;
    TextView timeOnSightView;
    TextView instructionView;
    RecyclerView referencesList;
    TextView arrivedTimeView;
    TextView completeTimeView;
    FloatingActionButton taskStatusButton;
    TextView arrivedTimeLabel;
    TextView completedTimeLabel;
    TextView addressLabel;
    TextView timeLabel;
    FloatingActionButton editTaskButton;
    ImageView navigationIconButton;

    private Unbinder unbinder;
    private String taskId;
    private Task task;

    public TaskDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_detail, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            Utilities.selectedView = Utilities.NavigationMenu.menu_tasks;
            ((BaseActivity) getActivity()).changeColor(Utilities.NavigationMenu.menu_tasks.getDescription());
            ((BaseActivity) getActivity()).hideBottomBar();
            ((BaseActivity) getActivity()).secondaryToolbar.setVisibility(View.GONE);
            ((BaseActivity) getActivity()).setToolbar(getResources().getString(R.string.menu_tasks), true);
            ((BaseActivity) getActivity()).navigationBack.setText("");
            ((BaseActivity) getActivity()).navigationBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
            Utilities.getInstance().handleBackPress(view, getActivity());
        }

        referencesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        referencesList.setNestedScrollingEnabled(false);

        if (getArguments() != null) {
            taskId = getArguments().getString("TaskId");
        }
        // The task is read again each time the view is made, so changes saved by the status, edit
        // and complete screens show on return.
        showTask();
        return view;
    }

    /**
     * Reads the task from SQLite and fills every view. Labels are hidden with their values when
     * there is nothing to show.
     */
    private void showTask() {
        task = SqliteController.getInstance().getTask(taskId);
        if (task == null) {
            return;
        }
        taskName.setText(task.getName());

        Utilities.TaskStatus taskStatus = Utilities.TaskStatus.valueOf(task.getStatus());
        status.setText(taskStatus.getDescription());
        taskStatusIcon.setImageResource(taskStatus.getCircularIcon());

        showValue(addressLabel, addressView, task.getAddress());
        showValue(timeLabel, timeOnSightView, task.getDuration());

        // An ETA is shown as the hour and minute in the user's time zone, as on the day view.
        if (!TextUtils.isEmpty(task.getEta())) {
            etaView.setText(TimeUtil.convertDayViewTimeToHourMinute(TimeUtil.convertServerDateToUserTimeZone(task.getEta())));
        } else {
            etaView.setText(getString(R.string.anytime));
        }
        instructionView.setText(task.getInstructions());

        showValue(arrivedTimeLabel, arrivedTimeView, displayTime(task.getArrived()));
        showValue(completedTimeLabel, completeTimeView, displayTime(task.getCompleted()));

        referencesList.setAdapter(new ReferencesAdapter(getActivity(), getReferences()));

        // Completed and cancelled tasks can no longer change, so their buttons are hidden.
        if (TaskUtil.getInstance().isValidTask(task.getStatus())) {
            taskStatusButton.setVisibility(View.VISIBLE);
            editTaskButton.setVisibility(View.VISIBLE);
        } else {
            taskStatusButton.setVisibility(View.GONE);
            editTaskButton.setVisibility(View.GONE);
        }
    }

    private void showValue(TextView label, TextView valueView, String value) {
        if (TextUtils.isEmpty(value)) {
            label.setVisibility(View.GONE);
            valueView.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
            valueView.setVisibility(View.VISIBLE);
            valueView.setText(value);
        }
    }

    /**
     * A stored server time as the hour and minute in the user's time zone, or "" when there is
     * none.
     */
    private String displayTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return "";
        }
        return TimeUtil.convertDayViewTimeToHourMinute(TimeUtil.convertServerDateToUserTimeZone(serverTime));
    }

    /**
     * One row per reference that has a value; the stored map also holds the empty ones.
     */
    private List<ReferencesData> getReferences() {
        List<ReferencesData> references = new ArrayList<>();
        if (task.getReferences() != null) {
            for (Map.Entry<String, String> reference : task.getReferences().entrySet()) {
                if (!TextUtils.isEmpty(reference.getValue())) {
                    references.add(new ReferencesData(reference.getKey(), reference.getValue()));
                }
            }
        }
        return references;
    }

    /**
     * The three clickable views bound by TaskDetailFragment_ViewBinding.
     */
    public void onViewClicked(View view) {
        if (getActivity() == null || task == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.task_status_button:
                TaskStatusFragment taskStatusFragment = new TaskStatusFragment();
                Bundle args = new Bundle();
                args.putString("TaskId", String.valueOf(task.getId()));
                taskStatusFragment.setArguments(args);
                taskStatusFragment.initializeTaskStatusChangeListener(this);
                taskStatusFragment.show(getActivity().getSupportFragmentManager(), "taskStatusAlert");
                break;
            case R.id.editTaskButton:
                openEditTask();
                break;
            case R.id.navigationIcon:
                Intent mapIntent = new Intent(getActivity(), MapActivity.class);
                mapIntent.putExtra("Task", task);
                startActivity(mapIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the edit screen for the task's current status. A saved edit is handed on like a status
     * change; leaving it unsaved needs nothing here, as the task is read again on return.
     */
    private void openEditTask() {
        EditTaskFragment editTaskFragment = new EditTaskFragment();
        Bundle args = new Bundle();
        args.putString("TaskId", String.valueOf(task.getId()));
        args.putString("TaskStatus", task.getStatus());
        editTaskFragment.setArguments(args);
        editTaskFragment.initializeTaskUpdateListener(new EditTaskFragment.TaskUpdateListener() {
            @Override
            public void onTaskUpdate(long taskId) {
                onTaskStatusChange(SqliteController.getInstance().getTask(String.valueOf(taskId)));
            }
        });
        editTaskFragment.initializeBackHandler(new EditTaskFragment.BackButtonHandler() {
            @Override
            public void onBackButtonHandler() {

            }
        });
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.nav_container, editTaskFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Called through TaskStatusFragment (and TaskUtil.sendTaskStatus) when a status is chosen. The
     * change is stored the way TaskUtil stores it; the views are refreshed only while this screen
     * has them, since it may sit on the back stack behind the edit screen.
     */
    @Override
    public void onTaskStatusChange(Task changedTask) {
        TaskUtil.getInstance().onTaskStatusChange(changedTask);
        if (getView() != null) {
            showTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
