/*
 * Shows a dialog listing task statuses for one task and passes the status the user picks to a
 * listener set by the caller. onCreateDialog reads a task id, an optional status override and an
 * optional activity name from the arguments. It loads the task through SqliteController and gives
 * the task's status to EditTaskStatusAdapter, which calls back onStatusChanged. That callback
 * closes the dialog before passing the choice on. The listener must be set with
 * initializeTaskStatusChangeListener beforehand, or a pick only closes the dialog.
 */
package com.zenterio.harpie.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.zenterio.harpie.adapter.EditTaskStatusAdapter;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

public class EditTaskStatusFragment extends DialogFragment implements EditTaskStatusAdapter.OnStatusChangeListener {

    /**
     * Loaded from the database each time the dialog is built. The TaskStatus argument can replace
     * its status for this dialog, and nothing here saves that change back.
     */
    private Task task;

    /**
     * Receives the chosen status. It stays null unless initializeTaskStatusChangeListener is
     * called.
     */
    private EditTaskStatusAdapter.OnStatusChangeListener onStatusChangeListener;

    /**
     * Static, so the last "activity" argument is shared by all instances and remains after the
     * dialog is gone. It is left unchanged when the argument is absent.
     */
    public static String activityName;

    public EditTaskStatusFragment() {
        // Required empty public constructor
    }

    public void initializeTaskStatusChangeListener(EditTaskStatusAdapter.OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the default dialog frame; the window background is set further down from the
        // theme.
        setStyle(STYLE_NO_FRAME, 0);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            String taskId = this.getArguments().getString("TaskId");

            task = SqliteController.getInstance().getTask(taskId);

            // Only a non-empty TaskStatus replaces the status. A missing or "" value keeps the
            // status stored in the database, and that stored status is what the adapter marks as
            // current.
            if (!TextUtils.isEmpty(this.getArguments().getString("TaskStatus")))
                task.setStatus(this.getArguments().getString("TaskStatus"));


            if (this.getArguments().containsKey("activity"))
                activityName = this.getArguments().getString("activity");

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View convertView = (View) inflater.inflate(R.layout.task_status_listview, null);

        RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets this fragment as its callback and the current status to highlight, so a
        // row tap comes back through onStatusChanged.
        EditTaskStatusAdapter taskItemAdapter = new EditTaskStatusAdapter(this, task.getStatus());

        recyclerView.setAdapter(taskItemAdapter);

        taskItemAdapter.notifyDataSetChanged();

        builder.setView(convertView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditTaskStatusFragment.this.dismiss();
            }
        });

        // The background drawable is read from the activity theme's styled attributes. The
        // TypedArray is recycled right away because only the drawable is kept.
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(R.attr.dialog_rounded_corners_background, R.styleable.themes);
        Drawable drawableFromTheme = typedArray.getDrawable(10);
        typedArray.recycle();

        alertDialog.getWindow().setBackgroundDrawable(drawableFromTheme);

        // Removes the title bar. The two flags let touches outside the dialog reach the windows
        // behind it and also report those outside touches to the dialog.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = alertDialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // The Cancel button exists only once the dialog is shown, so its styling is applied in
        // this show listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button btn = (alertDialog).getButton(DialogInterface.BUTTON_NEGATIVE);

                btn.setTextColor(Color.WHITE);

                // The cast expects the button's parent to be a LinearLayout, as in the AlertDialog
                // button bar. MATCH_PARENT stretches the single button across the dialog.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                btn.setLayoutParams(params);
                btn.setTextSize(20);
                btn.setAllCaps(false);
            }
        });
        return alertDialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("on resume", "on resume called");
    }


    @Override
    public void onStatusChanged(String status, int position) {
        dismiss();
        if (onStatusChangeListener != null)
            onStatusChangeListener.onStatusChanged(status, position);
    }


}
