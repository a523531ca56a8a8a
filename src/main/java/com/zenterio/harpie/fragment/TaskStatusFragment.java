/*
 * Shows a frameless dialog that lists status choices for one task and passes the chosen change
 * onward. onCreateDialog reads a task id and a caller name from the arguments and loads the task
 * from the local SQLite store. It then hands the task to the adapter that fills the list, passing
 * this fragment twice as a callback. A change coming back from the adapter reaches
 * onTaskStatusChange, which forwards it to a listener given through
 * initializeTaskStatusChangeListener, or to TaskUtil when none was given. Both the cancel button
 * and the back key close the dialog through dismissAlertDialog.
 */
package com.zenterio.harpie.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.TaskStatusAdapter;
import com.zenterio.harpie.interfaces.DialogDismissInterface;
import com.zenterio.harpie.interfaces.TaskStatusChangeListener;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.TaskUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

public class TaskStatusFragment extends DialogFragment implements DialogDismissInterface, TaskStatusChangeListener {

    /**
     * Static, so the value is shared by every instance: a dialog opened without an "activity"
     * argument keeps the name from the previous dialog.
     */
    private static String activityName; //Fragment Name can be passed here which called this custom dialogue
    private Task task;
    /**
     * Stays null when the arguments lack "TaskId"; task then also stays null and is passed to the
     * adapter as null.
     */
    private String id;
    private TaskStatusChangeListener statusChangeListener;

    public TaskStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Must be called before any status change arrives; while this listener is unset,
     * onTaskStatusChange applies the change locally through TaskUtil.
     */
    public void initializeTaskStatusChangeListener(TaskStatusChangeListener listener) {
        statusChangeListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 drops the fragment's own dialog frame, so the rounded
        // background set below is the visible edge.
        setStyle(STYLE_NO_FRAME, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are optional; each key is read only when present, so a missing key leaves the
        // field's earlier value in place.
        if (getArguments() != null) {
            if (getArguments().containsKey("TaskId")) {
                id = getArguments().getString("TaskId");
                task =  SqliteController.getInstance().getTask(id);
            }

            if (getArguments().containsKey("activity")) {
                activityName = getArguments().getString("activity");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Style Mapping
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.task_status_listview,null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false));
        // The adapter receives the id and caller name together with the task, and this fragment as
        // both the dismiss callback and the status listener.
        TaskStatusAdapter adapter = new TaskStatusAdapter(getContext(),task,this,this,getActivity(),activityName,id);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        builder.setView(view);

        AlertDialog dialog = builder.create();
        // Button Mapping
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismissAlertDialog();
            }
        }));

        // Dialog background
        TypedArray arr = getActivity().getTheme().obtainStyledAttributes(R.attr.dialog_rounded_corners_background, R.styleable.themes);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(arr.getDrawable(10));
        arr.recycle();

        // The title feature has to be requested before the dialog is first shown, which is why it
        // happens here rather than in the show listener.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to the dialog. Each setFlags call only
        // touches its own bit in the mask, so both flags end up set.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The dialog creates its buttons only while it is being shown, so the cancel
                // button can be restyled only from this listener.
                Button cancelsButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                cancelsButton.setTextColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelsButton.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                cancelsButton.setLayoutParams(layoutParams);
                cancelsButton.setTextSize(20f);
                cancelsButton.setAllCaps(false);
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog closes through
                // dismissAlertDialog; returning false for every other key leaves it to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAlertDialog();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("on resume", "on resume called");
    }

    @Override
    public void dismissAlertDialog() {
        dismiss();
    }

    @Override
    public void SetData(int position, String status) {

    }

    @Override
    public void onTaskStatusChange(Task result) {
        // A caller that registered a listener takes over the change completely; otherwise TaskUtil
        // applies it.
        if (statusChangeListener != null) {
            statusChangeListener.onTaskStatusChange(result);
        } else {
            TaskUtil.getInstance().onTaskStatusChange(result);
        }
    }
}
