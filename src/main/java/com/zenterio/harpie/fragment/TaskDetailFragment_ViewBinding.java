/*
 * Wires the views of a task detail layout into fields of a TaskDetailFragment and sends clicks
 * from three of them to the fragment's onViewClicked. The constructor looks up each view by
 * resource id under the given root view, casts it to the widget type the field expects, and stores
 * it on the fragment. The three clickable views are also kept on this object so that unbind can
 * later detach their listeners. unbind undoes everything the constructor set and works only once
 * per binding.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenterio.harpie.R;

public class TaskDetailFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null here to detect a second call.
     */
    private TaskDetailFragment target;

    /**
     * Kept only so unbind can remove the listener set on this view; the fragment's own field is
     * cleared separately.
     */
    private View taskStatusButtonView;
    private View editTaskButtonView;
    private View navigationIconButtonView;

    /**
     * source must be the root that contains every id looked up below, because each lookup is a
     * required one.
     */
    public TaskDetailFragment_ViewBinding(final TaskDetailFragment target, View source) {
        this.target = target;

        target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.task_status_icon, "field 'taskStatusIcon'", ImageView.class);
        target.addressView = Utils.findRequiredViewAsType(source, R.id.addressView, "field 'addressView'", TextView.class);
        target.etaView = Utils.findRequiredViewAsType(source, R.id.etaView, "field 'etaView'", TextView.class);
        target.timeOnSightView = Utils.findRequiredViewAsType(source, R.id.timeOnSightView, "field 'timeOnSightView'", TextView.class);
        target.instructionView = Utils.findRequiredViewAsType(source, R.id.instructionView, "field 'instructionView'", TextView.class);
        target.referencesList = Utils.findRequiredViewAsType(source, R.id.references_list, "field 'referencesList'", RecyclerView.class);
        target.arrivedTimeView = Utils.findRequiredViewAsType(source, R.id.arrivedTimeView, "field 'arrivedTimeView'", TextView.class);
        target.completeTimeView = Utils.findRequiredViewAsType(source, R.id.completeTimeView, "field 'completeTimeView'", TextView.class);
        View view;
        // The view is looked up once and then used twice: cast and stored on the fragment, and
        // given a click listener.
        view = Utils.findRequiredView(source, R.id.task_status_button, "field 'taskStatusButton' and method 'onViewClicked'");
        target.taskStatusButton = Utils.castView(view, R.id.task_status_button, "field 'taskStatusButton'", FloatingActionButton.class);
        taskStatusButtonView = view;
        // The debouncing listener drops rapid repeat clicks. All three buttons call the same
        // onViewClicked, so that method has to tell them apart by the clicked view, for example by
        // its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.arrivedTimeLabel = Utils.findRequiredViewAsType(source, R.id.arrivedTimeLabel, "field 'arrivedTimeLabel'", TextView.class);
        target.completedTimeLabel = Utils.findRequiredViewAsType(source, R.id.completedTimeLabel, "field 'completedTimeLabel'", TextView.class);
        target.addressLabel = Utils.findRequiredViewAsType(source, R.id.addressLabel, "field 'addressLabel'", TextView.class);
        target.timeLabel = Utils.findRequiredViewAsType(source, R.id.timeLabel, "field 'timeLabel'", TextView.class);
        // Same pattern as the status button: store the view, keep a reference for unbind, and
        // attach the shared click handler.
        view = Utils.findRequiredView(source, R.id.editTaskButton, "field 'editTaskButton' and method 'onViewClicked'");
        target.editTaskButton = Utils.castView(view, R.id.editTaskButton, "field 'editTaskButton'", FloatingActionButton.class);
        editTaskButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The id navigationIcon is bound to the field navigationIconButton, so the id and the
        // field name do not match here.
        view = Utils.findRequiredView(source, R.id.navigationIcon, "field 'navigationIconButton' and method 'onViewClicked'");
        target.navigationIconButton = Utils.castView(view, R.id.navigationIcon, "field 'navigationIconButton'", ImageView.class);
        navigationIconButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local because the field is cleared before the fragment's fields are reset. A
        // second call finds null and throws.
        TaskDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling these lets the fragment drop its references to the released view tree.
        target.taskName = null;
        target.status = null;
        target.taskStatusIcon = null;
        target.addressView = null;
        target.etaView = null;
        target.timeOnSightView = null;
        target.instructionView = null;
        target.referencesList = null;
        target.arrivedTimeView = null;
        target.completeTimeView = null;
        target.taskStatusButton = null;
        target.arrivedTimeLabel = null;
        target.completedTimeLabel = null;
        target.addressLabel = null;
        target.timeLabel = null;
        target.editTaskButton = null;
        target.navigationIconButton = null;

        // Each listener captured the fragment, so removing it stops these views from keeping the
        // fragment reachable after unbind.
        taskStatusButtonView.setOnClickListener(null);
        taskStatusButtonView = null;
        editTaskButtonView.setOnClickListener(null);
        editTaskButtonView = null;
        navigationIconButtonView.setOnClickListener(null);
        navigationIconButtonView = null;
    }
}
