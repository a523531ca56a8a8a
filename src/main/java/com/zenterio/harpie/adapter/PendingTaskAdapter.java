/*
 * Shows a list of tasks sorted by ETA, each row giving the task's name, address, a status icon and
 * the time left until its ETA. The constructor sorts the caller's list in place, so the caller
 * sees the new order too. Tapping a row's icon opens a status dialog for any task that is not
 * cancelled and forwards status changes to the listener given to the constructor. Tapping the row
 * itself replaces the nav_container content with the task's detail screen. ETA strings are parsed
 * as ISO 8601 both when sorting and when binding; a parse error while sorting also posts an error
 * log entry in the background.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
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
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PendingTaskAdapter extends RecyclerView.Adapter<RecyclerViewHolderTask> {
    private Context context;
    private ArrayList<Task> mData,fullTaskList,nonCompleteTaskList;
    TaskStatusChangeListener statusChangeListener;
    FragmentActivity activity;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000;

    public PendingTaskAdapter(Context context, TaskStatusChangeListener statusChangeListener, FragmentActivity activity, ArrayList<Task> tasks) {
        this.context = context;
        this.statusChangeListener = statusChangeListener;
        this.activity = activity;
        this.mData = tasks;
         // Sorts the same list object that was passed in, so the caller's list is reordered too.
         sortTask(mData);
    }

    /**
     * Tasks with a non-empty ETA that parses as ISO 8601 come first, ordered by ETA.
     * The rest, including those whose ETA fails to parse, follow in id order on API 19 and up.
     * Below that they use case-insensitive name order.
     */
    private void sortTask(ArrayList<Task> taskList) {
        Collections.sort(taskList, new Comparator<Task>() {
            @Override
            public int compare(Task o1, Task o2) {
                Calendar c1 = parseEta(o1);
                Calendar c2 = parseEta(o2);
                // Example: ETAs at 10:00 and 09:00 put the 09:00 task first; a task with an ETA
                // compared with one without gets -1, so the task with a known ETA comes first.
                if (c1 != null && c2 != null) {
                    return c1.compareTo(c2);
                } else if (c1 != null || c2 != null) {
                    return c1 != null ? -1 : 1;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    return Long.compare(o1.getId(), o2.getId());
                } else {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            }
        });
    }

    /**
     * Returns null for a missing, empty or unparsable ETA, so the comparator treats all three the
     * same way.
     */
    private static Calendar parseEta(Task task) {
        if (task.getEta() == null || task.getEta().isEmpty()) {
            return null;
        }
        // The comparator calls this for both tasks in every comparison, so a task with a bad ETA
        // posts a log entry each time it is compared.
        try {
            return TaskUtil.ISO8601.toCalendar(task.getEta());
        } catch (ParseException exception) {
            exception.printStackTrace();

            // AsyncTask.execute runs the log upload on a background thread, so the sort does not
            // wait for the network.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    // The log entry holds a fixed label, the exception message, the ERROR type
                    // value and a server-formatted current time.
                    String json = Utilities.getInstance().getGson().toJson(new LogData("ContentValues"+"  sort task "+" exception "+exception.getMessage(),LogsDataHandler.LogType.ERROR.getValue(), TimeUtil.createServerFormattedCurrentTime(1,true)));

                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), json);
                    LogsDataHandler.getInstance().postLogs(json);
                }
            });
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerViewHolderTask onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_task, parent, false);
        return new RecyclerViewHolderTask(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolderTask holder, int position) {
        // Rows are recycled, so each bind resets the visibility of the row, the photo icon and the
        // ETA view.
        holder.parentLayoutView.setVisibility(View.VISIBLE);
        holder.title.setText(mData.get(position).getName());
        holder.subTitle.setText(mData.get(position).getAddress());


        setStatusIcon(holder, mData.get(position).getStatus());
        holder.completeTaskPhotoIcon.setVisibility(View.GONE);
        holder.etaView.setVisibility(View.VISIBLE);
        // Any ETA is shown as the duration from now to the ETA; a null ETA or one that fails to
        // parse shows a single space, which clears old text from a recycled row.
        try {
            if (mData.get(position).getEta() != null) {
                Calendar c1 = GregorianCalendar.getInstance();
                Calendar c2 = TaskUtil.ISO8601.toCalendar(mData.get(position).getEta());
                String timeEstimationVal = TimeUtil.getDuration(c1.getTime(), c2.getTime());
                holder.etaView.setText("ETA " + timeEstimationVal);
            } else holder.etaView.setText(" ");
        } catch (ParseException exception) {
            holder.etaView.setText(" ");
        }

        // On Click Listener of icon
        holder.icon.setOnClickListener(view -> {
            // Cancelled tasks get no status dialog; the check ignores case.
            if (!mData.get(position).getStatus().equalsIgnoreCase(Utilities.TaskStatus.cancelled.name())) {
                TaskStatusFragment fragment = new TaskStatusFragment();
                Bundle b = new Bundle();
                b.putString("TaskId", String.valueOf(mData.get(position).getId()));
                fragment.setArguments(b);
                activity.getSupportFragmentManager().beginTransaction().addToBackStack(null);
                // Wraps the outer listener so a status change made in the dialog reaches the
                // screen that created this adapter.
                fragment.initializeTaskStatusChangeListener(new TaskStatusChangeListener() {
                    @Override
                    public void onTaskStatusChange(Task task) {
                        statusChangeListener.onTaskStatusChange(task);
                    }
                });
                fragment.show(activity.getSupportFragmentManager(), "taskStatusAlert");
            }
        });
        //  On List Item CLicked
        holder.setClickListener(new RecyclerViewHolderTask.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Rows whose task prints as "No Task" do not open a detail screen.
                if (!mData.get(position).toString().equals("No Task")) {
                    TaskDetailFragment fragment = new TaskDetailFragment();
                    Bundle b = new Bundle();
                    b.putString("TaskId", String.valueOf(mData.get(position).getId()));
                    fragment.setArguments(b);
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    // The detail screen replaces the nav_container content and is added to the
                    // back stack, so pressing back returns to this list.
                    transaction.replace(R.id.nav_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Turns the status string into a TaskStatus and shows that status's circular icon.
     */
    private void setStatusIcon(@NonNull RecyclerViewHolderTask holder, String status) {
        Utilities.TaskStatus taskStatus;
        // Enum valueOf matches names exactly, including case. A null or unknown status throws, and
        // the catch below then shows the droppedOff icon.
        try {
            taskStatus = Utilities.TaskStatus.valueOf(status);
        }
        catch (Exception e){
            taskStatus = Utilities.TaskStatus.droppedOff;
        }
        switch (taskStatus) {

            case completed:
                holder.icon.setImageResource(Utilities.TaskStatus.completed.getCircularIcon());
                break;
            case pickedUp:
                holder.icon.setImageResource(Utilities.TaskStatus.pickedUp.getCircularIcon());
                break;
            case queued:
                holder.icon.setImageResource(Utilities.TaskStatus.queued.getCircularIcon());
                break;
            case droppedOff:
                holder.icon.setImageResource(Utilities.TaskStatus.droppedOff.getCircularIcon());
                break;
            case onRoute:
                holder.icon.setImageResource(Utilities.TaskStatus.onRoute.getCircularIcon());
                break;
            case arrived:
                holder.icon.setImageResource(Utilities.TaskStatus.arrived.getCircularIcon());
                break;
            case waiting:
                holder.icon.setImageResource(Utilities.TaskStatus.waiting.getCircularIcon());
                break;
            case damaged:
                holder.icon.setImageResource(Utilities.TaskStatus.damaged.getCircularIcon());
                break;
            case unsuccessful:
                holder.icon.setImageResource(Utilities.TaskStatus.unsuccessful.getCircularIcon());
                break;
            case cancelled:
                holder.icon.setImageResource(Utilities.TaskStatus.cancelled.getCircularIcon());
                break;
            // A status not listed above leaves the icon as it was.
            default:
                break;
        }
    }
}
