/*
 * Filters the caller's task list in place when constructed, dropping completed tasks whose
 * completion day is not today. It then tells CompleteTaskCountListener whether any tasks remain
 * and passes the filtered list. Rows show name, address and the completed icon, with the ETA and
 * photo icons hidden. A row tap opens TaskDetailFragment in nav_container. Because the same
 * ArrayList is mutated, the caller sees the removals too.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.fragment.TaskDetailFragment;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompleteTaskListAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000;
    FragmentActivity fragment;
    CompleteTaskCountListener completeTaskCountListener;
    private Context context;
    private ArrayList<Task> mData = null;
    private TaskStatusChangeListener statusChangeListener;

    public CompleteTaskListAdapter(Context context, TaskStatusChangeListener statusChangeListener,
                                   FragmentActivity fragment, ArrayList<Task> mData, CompleteTaskCountListener completeTaskCountListener) {
        this.context = context;
        this.statusChangeListener = statusChangeListener;
        this.fragment = fragment;
        this.mData = mData;
        this.completeTaskCountListener = completeTaskCountListener;

        // For an empty list the listener is never called, so the caller gets no true or false
        // report.
        if (mData.size() > 0) {
            for (int i = 0; i < this.mData.size(); i++) {
                Task task = this.mData.get(i);
                Date date = null;
                // Only tasks whose status matches "completed" (ignoring case) are checked. All
                // other tasks stay in the list.
                if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name())) {
                    if (task.getStatus().equalsIgnoreCase(Utilities.TaskStatus.completed.name()) && !TextUtils.isEmpty(task.getCompleted())) {
                        // If the completion string is empty, date stays null. Formatting null then
                        // throws, the catch below prints it, and the task is kept.
                        date = TimeUtil.getDate(task.getCompleted(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    }
                    try {
                        // Formatting to "dd MMM yyyy" and parsing back drops the time of day in
                        // the default time zone. For example, a 14:35 completion becomes 00:00 of
                        // the same local day before the isToday check.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                        String dateString = formatter.format(date);
                        Date startDate = formatter.parse(dateString);
                        if (startDate != null) {
                            if (!DateUtils.isToday(startDate.getTime())) {
                                //Remove Task from list
                                this.mData.remove(i);
                                // Removing shifts the next task into index i, so stepping back
                                // keeps it from being skipped.
                                i--;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The listener gets the same list object the adapter now displays.
            if (this.mData.size() > 0) {
                completeTaskCountListener.isCompleteTasksExists(true, this.mData);
            } else {
                completeTaskCountListener.isCompleteTasksExists(false, this.mData);
            }
        }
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
        holder.icon.setImageResource(Utilities.TaskStatus.completed.getCircularIcon());
        holder.etaView.setVisibility(View.GONE);
        holder.completeTaskPhotoIcon.setVisibility(View.GONE);
        holder.setClickListener(new RecyclerViewHolderTask.ClickListener() {
            @Override
            public void onClick(View view, int pos) {
                if (!mData.get(pos).toString().equals("No Task")) {
                    TaskDetailFragment fragment1 = new TaskDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("TaskId", String.valueOf(mData.get(pos).getId()));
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

    /**
     * Reports whether any tasks remain after the constructor's filtering, along with the filtered
     * list.
     */
    public interface CompleteTaskCountListener {
        void isCompleteTasksExists(boolean isExists, ArrayList<Task> taskArrayList);
    }
}
