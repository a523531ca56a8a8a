/*
 * Shows a RecyclerView list of tasks, each row giving name and address and drawn with the damaged
 * status icon. Tapping the icon opens a TaskStatusFragment dialog for that task and passes any
 * status change on to the listener given to the constructor. Tapping the row opens
 * TaskDetailFragment in nav_container with back-stack support.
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

public class DamagedTaskListAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {
    static final long DAY = 24 * 60 * 60 * 1000;

    private Context context;
    FragmentActivity fragment;


    private TaskStatusChangeListener statusChangeListener;

    /**
     * Held by reference, so getItemCount and every bind read the caller's list directly and see
     * its later changes once the adapter is notified.
     */
    private ArrayList<Task> mData = null;

    public DamagedTaskListAdapter(Context context, TaskStatusChangeListener taskStatusChangeListener, FragmentActivity fragment , ArrayList<Task> mData) {
        this.context = context;
        this.statusChangeListener = taskStatusChangeListener;
        this.fragment =fragment;
        this.mData = mData;
    }


    @Override
    public RecyclerViewHolderTask onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task, parent, false);
        return new RecyclerViewHolderTask(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderTask holder, final int position) {

        // Visibility is set on every bind because RecyclerView reuses holders, so a holder must
        // not keep state from an earlier row.
        holder.parentLayoutView.setVisibility(View.VISIBLE);

        holder.title.setText(mData.get(position).getName());
        holder.subTitle.setText(mData.get(position).getAddress());
        // Every row uses the damaged icon whatever the task's own status, and the ETA view is
        // hidden.
        holder.icon.setImageResource(Utilities.TaskStatus.damaged.getCircularIcon());
        holder.etaView.setVisibility(View.GONE);


        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskStatusFragment taskStatusFragment = new TaskStatusFragment();
                Bundle arguments = new Bundle();
                // Both click paths pass the task id as a string under the same TaskId key.
                arguments.putString("TaskId",String.valueOf(mData.get(position).getId()));
                taskStatusFragment.setArguments(arguments);

                fragment.getSupportFragmentManager().beginTransaction().addToBackStack(null);

                // The dialog's callback only forwards the changed task to the adapter's listener,
                // leaving any refresh to the list's owner.
                taskStatusFragment.initializeTaskStatusChangeListener(new TaskStatusChangeListener() {
                    @Override
                    public void onTaskStatusChange(Task task) {
                        statusChangeListener.onTaskStatusChange(task);
                    }
                });

                taskStatusFragment.show(fragment.getSupportFragmentManager(), "taskStatusAlert");
            }
        });

        holder.setClickListener(new RecyclerViewHolderTask.ClickListener(){
            @Override
            public void onClick(View view, int position) {
                // Rows whose task's toString is No Task open nothing; the position here comes from
                // the holder's click callback, not from this bind.
                if(!mData.get(position).toString().equals("No Task")){
                    TaskDetailFragment taskDetailFragment = new TaskDetailFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("TaskId",String.valueOf(mData.get(position).getId()));
                    taskDetailFragment.setArguments(arguments);

                    FragmentTransaction ft= fragment.getSupportFragmentManager().beginTransaction();
                    // Replacing the container and adding to the back stack lets Back return to
                    // this list.
                    ft.replace(R.id.nav_container, taskDetailFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
