/*
 * Shows tasks as list_item_task rows with name, address and the cancelled status icon, with the
 * ETA hidden. Tapping the icon opens TaskStatusFragment as a dialog for that task and relays any
 * status change back to the listener given at construction. Tapping the row replaces the
 * nav_container content with TaskDetailFragment and adds that step to the back stack. Both
 * fragments receive the task id as a string under "TaskId".
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.fragment.TaskDetailFragment;
import com.zenterio.harpie.fragment.TaskStatusFragment;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;

public class CancelledTaskListAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000;
    private Context context;
    private ArrayList<Task> mData = null;
    private TaskStatusChangeListener statusChangeListener;
    FragmentActivity fragment;

    public CancelledTaskListAdapter(Context context, TaskStatusChangeListener statusChangeListener, FragmentActivity fragment, ArrayList<Task> mData) {
        this.context = context;
        this.statusChangeListener = statusChangeListener;
        this.fragment = fragment;
        this.mData = mData;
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
        // Every row gets the cancelled icon, whatever status the task itself holds.
        holder.icon.setImageResource(Utilities.TaskStatus.cancelled.getCircularIcon());
        holder.etaView.setVisibility(View.GONE);

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskStatusFragment taskStatusFragment = new TaskStatusFragment();
                Bundle args = new Bundle();
                args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                taskStatusFragment.setArguments(args);
                fragment.getSupportFragmentManager().beginTransaction().addToBackStack(null);
                // Wraps the constructor's listener so the dialog's status changes reach the screen
                // that owns this list.
                taskStatusFragment.initializeTaskStatusChangeListener(new TaskStatusChangeListener() {
                    @Override
                    public void onTaskStatusChange(Task task) {
                        statusChangeListener.onTaskStatusChange(task);
                    }
                });
                taskStatusFragment.show(fragment.getSupportFragmentManager(), "taskStatusAlert");
            }
        });

        // This position comes from the holder's click callback at tap time, not from the bind-time
        // parameter it shadows.
        holder.setClickListener(new RecyclerViewHolderTask.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Rows whose Task.toString() yields "No Task" do nothing when tapped.
                if (!mData.get(position).toString().equals("No Task")) {
                    TaskDetailFragment fragment1 = new TaskDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                    fragment1.setArguments(args);
                    FragmentTransaction transaction = fragment.getSupportFragmentManager().beginTransaction();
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
}
