/*
 * Presents every task status as a selectable row for one task and, when a row is clicked, carries
 * out the matching change. onBindViewHolder hides the cancelled row and marks the task's current
 * status as highlighted and not clickable. Other rows get a click handler that picks one of three
 * paths. A completed click opens the completion screen, a click that needs more details opens the
 * edit screen via openEditDetails, and a direct change goes to sendManualTaskStatus, which hands
 * the task to TaskUtil. The handlers share the Task held by the adapter and may change it, and
 * most paths close the surrounding dialog through dialogDismissInterface.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.fragment.CompleteTaskFragment;
import com.zenterio.harpie.fragment.EditTaskFragment;
import com.zenterio.harpie.interfaces.DialogDismissInterface;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.services.LocationService;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

public class TaskStatusAdapter extends RecyclerView.Adapter<TaskStatusAdapter.ViewHolder> {
    private Context context;
    private TaskStatusChangeListener statusChangeListener;
    /**
     * Task whose status is shown; click handlers change its status, arrived and notes fields
     * directly.
     */
    private Task task;
    private DialogDismissInterface dialogDismissInterface;
    /**
     * All TaskStatus constants in declaration order, so a row's position is the ordinal of the
     * status it shows.
     */
    private Utilities.TaskStatus[] statusItemArray;
    private LocationService locationService;
    FragmentActivity activity;
    private final String activityName;
    /**
     * Id passed to the edit screen; it comes from the caller, not from task.getId().
     */
    private String taskId;

    public TaskStatusAdapter(Context context, Task task,
                             DialogDismissInterface dialogDismissInterface,
                             TaskStatusChangeListener statusChangeListener,
                             FragmentActivity activity,
                             String activityName, String taskId) {
        this.context = context;
        this.task = task;
        this.dialogDismissInterface = dialogDismissInterface;
        this.statusChangeListener = statusChangeListener;
        statusItemArray = Utilities.TaskStatus.values();
        locationService = new LocationService();
        this.activity = activity;
        this.activityName = activityName;
        this.taskId = taskId;
    }

    @Override
    public int getItemCount() {
        Log.e("count", String.valueOf(statusItemArray.length));
        Log.e("statusItemArray", Utilities.getInstance().getGson().toJson(statusItemArray));
        return statusItemArray.length;
    }

    @NonNull
    @Override
    public TaskStatusAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's own layout_ attributes are not applied;
        // onBindViewHolder sets explicit LayoutParams on every bind instead.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_status_list_item, null, false);
        return new ViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull TaskStatusAdapter.ViewHolder holder, int position) {
        holder.statusName.setText(statusItemArray[position].getDescription());
        // Cancelled is never offered: the row is hidden and given zero size so it takes no space
        // in the list. The else branch restores the size because recycled holders can arrive still
        // collapsed.
        if (statusItemArray[position].getDescription().equalsIgnoreCase(context.getResources().getString(R.string.cancelled))) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Case-insensitive match of the task's stored status against the constant name marks the
        // row for the current status, which is shown in highlight colours and cannot be chosen
        // again.
        if (task.getStatus().equalsIgnoreCase(statusItemArray[position].name())) {
            holder.parentLayoutView.setEnabled(false);
            holder.statusName.setTextColor(Color.parseColor("#ffd192"));
            holder.statusName.setCompoundDrawablesWithIntrinsicBounds(statusItemArray[position].getHighlightIcon(), 0, 0, 0);
            holder.parentLayoutView.setClickable(false);
        } else {
            holder.parentLayoutView.setEnabled(true);
            holder.statusName.setTextColor(Color.WHITE);
            holder.statusName.setCompoundDrawablesWithIntrinsicBounds(statusItemArray[position].getWhiteStatusIcon(), 0, 0, 0);
            holder.parentLayoutView.setClickable(true);
            holder.setClickListener(new ViewHolder.ClickListener() {
                @Override
                public void onClick(View v, int position) {
                    switch (Utilities.TaskStatus.valueOf(statusItemArray[position].name())) {
                        case completed:
                            // The new status is set on the in-memory task before the completion
                            // screen opens; that screen receives only the task id.
                            task.setStatus(statusItemArray[position].name());
                            CompleteTaskFragment completeTaskFragment = new CompleteTaskFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("TaskId", String.valueOf(task.getId()));
                            completeTaskFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                            // Replacing nav_container and adding to the back stack lets Back
                            // return to the previous screen; the status dialog is dismissed only
                            // after the commit.
                            fragmentTransaction.replace(R.id.nav_container, completeTaskFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            dialogDismissInterface.dismissAlertDialog();
                            break;
                        case unsuccessful:
                        case droppedOff:
                        case pickedUp:
                        case waiting:
                        case damaged:
                            // These statuses need extra input, so the change is made in the edit
                            // screen rather than sent here.
                            openEditDetails(statusItemArray[position].name());
                            break;
                        case arrived:
                        case onRoute:
                        case queued:
                            // These statuses are sent at once with an empty string, which
                            // sendManualTaskStatus stores as the task notes.
                            sendManualTaskStatus("", statusItemArray[position].name());
                            dialogDismissInterface.dismissAlertDialog();
                            break;
                        case cancelled:
                            break;
                    }

                }
            });
        }
    }


    /**
     * Opens the edit screen for the adapter's taskId with the chosen status name. When that screen
     * reports an update, the task is reloaded from SQLite by id and passed to
     * statusChangeListener, so the listener receives the saved state rather than this adapter's
     * copy.
     */
    private void openEditDetails(String taskStatus) {
        Bundle args = new Bundle();
        args.putString("TaskId", taskId);
        args.putString("TaskStatus", taskStatus);
        EditTaskFragment editTaskFragment = new EditTaskFragment();
        editTaskFragment.initializeTaskUpdateListener(new EditTaskFragment.TaskUpdateListener() {
            @Override
            public void onTaskUpdate(long taskId) {
                Task task = SqliteController.getInstance().getTask(String.valueOf(taskId));
                statusChangeListener.onTaskStatusChange(task);

            }
        });

        // Registers a handler that does nothing, so Back in the edit screen has no extra effect
        // from this adapter.
        editTaskFragment.initializeBackHandler(new EditTaskFragment.BackButtonHandler() {
            @Override
            public void onBackButtonHandler() {

            }
        });
        editTaskFragment.setArguments(args);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.nav_container, editTaskFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        dialogDismissInterface.dismissAlertDialog();
    }

    /**
     * Changes the task's fields before delegating the actual status send, together with the
     * listener and activity, to TaskUtil.
     */
    private void sendManualTaskStatus(String emailAddress, String taskStatus) {
        Log.e("task status", task.getStatus());
        //When going on route, reset the auto arrival prompt flag
        if (taskStatus.equalsIgnoreCase(Utilities.TaskStatus.onRoute.name()))
            TaskUtil.getInstance().setAutoTaskArrivalShowed(false);

        //if queued or on route, clear the arrived date
        if (taskStatus.equalsIgnoreCase(Utilities.TaskStatus.queued.name()) || taskStatus.equalsIgnoreCase(Utilities.TaskStatus.onRoute.name()))
            task.setArrived("");
        // The task's notes are overwritten with emailAddress; every call in this adapter passes
        // "", which clears them.
        task.setNotes(emailAddress);
        TaskUtil.getInstance().sendTaskStatus(context, task, taskStatus, statusChangeListener, activity);
    }

    /**
     * Row holder that sends clicks on the whole item view to the ClickListener set at bind time,
     * together with the holder's current adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView statusName;
        private ConstraintLayout parentLayoutView;
        private ClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            statusName = itemView.findViewById(R.id.statusName);
            parentLayoutView = itemView.findViewById(R.id.item_list);
            itemView.setOnClickListener(this);
        }

        /**
         * Set on each bind of a non-current row; rows for the current status keep whatever
         * listener the holder last had.
         */
        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }


        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition());
        }

        public interface ClickListener {
            public void onClick(View v, int position);

        }
    }
}
