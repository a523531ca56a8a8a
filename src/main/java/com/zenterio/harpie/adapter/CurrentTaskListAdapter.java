/*
 * Shows tasks as list_item_task rows with name, address, an icon for the task's status and an ETA
 * measured from the current time to the task's ETA. Tapping the icon opens TaskStatusFragment as a
 * dialog through the hosting TaskListViewFragment's fragment manager and relays status changes to
 * the listener. Tapping the row swaps TaskDetailFragment into nav_container on the back stack.
 * Each fragment receives the task id as a string under "TaskId".
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.fragment.TaskDetailFragment;
import com.zenterio.harpie.fragment.TaskListViewFragment;
import com.zenterio.harpie.fragment.TaskStatusFragment;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CurrentTaskListAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {

    /**
     * Milliseconds per day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000;
    /**
     * Supplies the fragment manager for both the status dialog and the detail transaction.
     */
    TaskListViewFragment fragment;
    private Context context;
    private ArrayList<Task> mData = null;
    private TaskStatusChangeListener statusChangeListener;

    public CurrentTaskListAdapter(Context context, TaskStatusChangeListener statusChangeListener, TaskListViewFragment fragment, ArrayList<Task> mData) {
        this.context = context;
        this.statusChangeListener = statusChangeListener;
        this.mData = mData;
        this.fragment = fragment;
    }

    @Override
    public RecyclerViewHolderTask onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_task, parent, false);
        return new RecyclerViewHolderTask(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderTask holder, int position) {
        holder.parentLayoutView.setVisibility(View.VISIBLE);
        holder.title.setText(mData.get(position).getName());
        holder.subTitle.setText(mData.get(position).getAddress());
        // The status must exactly match a TaskStatus constant name. valueOf is case-sensitive, and
        // nothing here catches its exception.
        setStatusIcon(holder, mData.get(position).getStatus());

        // Hide view task photo content icon
        holder.completeTaskPhotoIcon.setVisibility(View.GONE);

        // Set ETA
        holder.etaView.setVisibility(View.VISIBLE);
        // A ParseException from the ISO 8601 conversion leaves a blank ETA, just as a missing ETA
        // does.
        try {
            if (mData.get(position).getEta() != null) {
                Calendar calendar = GregorianCalendar.getInstance();

                // Task start date (current date/time) and task arrival ETA date.
                Date sd = calendar.getTime();
                // The ETA string is parsed as ISO 8601 and measured against the current time taken
                // just above.
                Date ed = TaskUtil.ISO8601.toCalendar(mData.get(position).getEta()).getTime();

                holder.etaView.setText("ETA " + TimeUtil.getDuration(sd, ed));
            } else {
                holder.etaView.setText(" ");
            }
        } catch (ParseException pe) {
            holder.etaView.setText(" ");
        }

        // Uses the position captured at bind time to pick the task whose status dialog opens.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskStatusFragment taskStatusFragment = new TaskStatusFragment();
                Bundle args = new Bundle();
                args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                taskStatusFragment.setArguments(args);
                fragment.getFragmentManager().beginTransaction().addToBackStack(null);
                taskStatusFragment.initializeTaskStatusChangeListener(new TaskStatusChangeListener() {
                    @Override
                    public void onTaskStatusChange(Task task) {
                        statusChangeListener.onTaskStatusChange(task);
                    }
                });
                taskStatusFragment.show(fragment.getFragmentManager(), "taskStatusAlert");
            }
        });

        // Row taps use the holder's tap-time position, which shadows the bind-time one.
        holder.setClickListener(new RecyclerViewHolderTask.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // A task whose toString() gives "No Task" opens no detail screen.
                if (!mData.get(position).toString().equals("No Task")) {
                    TaskDetailFragment fragment1 = new TaskDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                    fragment1.setArguments(args);
                    FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.nav_container, fragment1);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Each case sets the icon of the matching constant, so the result equals that constant's
     * circular icon. A constant without a case here leaves whatever icon the recycled row already
     * had.
     */
    private void setStatusIcon(RecyclerViewHolderTask holderTask, String status) {
        Utilities.TaskStatus taskStatus = Utilities.TaskStatus.valueOf(status);
        switch (taskStatus) {
            case completed:
                holderTask.icon.setImageResource(Utilities.TaskStatus.completed.getCircularIcon());
                break;
            case pickedUp:
                holderTask.icon.setImageResource(Utilities.TaskStatus.pickedUp.getCircularIcon());
                break;
            case queued:
                holderTask.icon.setImageResource(Utilities.TaskStatus.queued.getCircularIcon());
                break;
            case droppedOff:
                holderTask.icon.setImageResource(Utilities.TaskStatus.droppedOff.getCircularIcon());
                break;
            case onRoute:
                holderTask.icon.setImageResource(Utilities.TaskStatus.onRoute.getCircularIcon());
                break;
            case arrived:
                holderTask.icon.setImageResource(Utilities.TaskStatus.arrived.getCircularIcon());
                break;
            case waiting:
                holderTask.icon.setImageResource(Utilities.TaskStatus.waiting.getCircularIcon());
                break;
            case damaged:
                holderTask.icon.setImageResource(Utilities.TaskStatus.damaged.getCircularIcon());
                break;
            case unsuccessful:
                holderTask.icon.setImageResource(Utilities.TaskStatus.unsuccessful.getCircularIcon());
                break;
            case cancelled:
                holderTask.icon.setImageResource(Utilities.TaskStatus.cancelled.getCircularIcon());
                break;
        }
    }
}
