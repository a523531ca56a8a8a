/*
 * Lists unsuccessful tasks with name and address, always showing the unsuccessful status icon and
 * hiding the ETA view. Tapping the icon opens TaskStatusFragment as a dialog for that task and
 * relays its status change to the adapter's statusChangeListener. Tapping elsewhere in the row
 * opens TaskDetailFragment in nav_container, with a back-stack entry.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class UnsuccessfullTaskListAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {

    private Context context;
    private TaskStatusChangeListener statusChangeListener;
    FragmentActivity fragment;
    /**
     * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
     */
    static final long DAY = 1000l * 60l * 60l * 24l;
    private ArrayList<Task> mData;

    public UnsuccessfullTaskListAdapter(Context context, TaskStatusChangeListener statusChangeListener, FragmentActivity fragment, ArrayList<Task> mData) {
        this.context = context;
        this.statusChangeListener = statusChangeListener;
        this.fragment = fragment;
        this.mData = mData;
    }

    @NonNull
    @Override
    public RecyclerViewHolderTask onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task, parent, false);
        return new RecyclerViewHolderTask(listItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolderTask holder, int position) {

        holder.parentLayoutView.setVisibility(View.VISIBLE);
        holder.title.setText(mData.get(position).getName());
        holder.subTitle.setText(mData.get(position).getAddress());
        // The icon comes from the unsuccessful status rather than from each task's stored status.
        holder.icon.setImageResource(Utilities.TaskStatus.unsuccessful.getCircularIcon());
        holder.etaView.setVisibility(View.GONE);

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // access the task status fragment dialog
                TaskStatusFragment taskTaskStatusFragment = new TaskStatusFragment();
                Bundle args = new Bundle();
                taskTaskStatusFragment.setArguments(args);
                args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                fragment.getSupportFragmentManager().beginTransaction().addToBackStack(null);
                // Forwards the dialog's status change to the listener supplied by whoever owns
                // this list.
                taskTaskStatusFragment.initializeTaskStatusChangeListener(new TaskStatusChangeListener() {
                    @Override
                    public void onTaskStatusChange(Task task) {
                        statusChangeListener.onTaskStatusChange(task);
                    }
                });
                taskTaskStatusFragment.show(fragment.getSupportFragmentManager(), "taskStatusAlert");
            }
        });
        holder.setClickListener(new RecyclerViewHolderTask.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Rows whose task string form equals "No Task" open nothing; every other row opens
                // the detail screen for its id.
                if (!mData.get(position).toString().equals("No Task")) {
                    TaskDetailFragment taskDetailsFragment = new TaskDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("TaskId", String.valueOf(mData.get(position).getId()));
                    taskDetailsFragment.setArguments(args);
                    FragmentTransaction transaction = fragment.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.nav_container, taskDetailsFragment);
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
