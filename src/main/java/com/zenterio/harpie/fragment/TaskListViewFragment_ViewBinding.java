/*
 * Wires fourteen views of the task list screen to a single click handler on the fragment, and
 * later removes that wiring. The constructor looks up each view in the source view, keeps it in a
 * field, and installs a debouncing listener that passes the clicked view to target.onViewClicked.
 * The fragment therefore tells the views apart only by the view it receives. unbind may run once
 * after construction: it drops the fragment reference, detaches every listener and clears every
 * view field, and a second call throws.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class TaskListViewFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind relies on the null value to detect that the
     * bindings were already cleared.
     */
    private TaskListViewFragment target;
    /**
     * Each view field below is kept only so that unbind can remove the listener installed on that
     * view; nothing else in this class reads them.
     */
    private View view7f09018b;
    private View view7f09017a;
    private View view7f09003e;
    private View view7f090041;
    private View view7f09004e;
    private View view7f09004f;
    private View view7f090040;
    private View view7f090042;
    private View view7f090044;
    private View view7f090045;
    private View view7f090056;
    private View view7f090057;
    private View view7f09004d;
    private View view7f09004c;

    @UiThread
    public TaskListViewFragment_ViewBinding(final TaskListViewFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception when the id is absent from source, and the
        // description names the handler in that message, so the layout must contain every one of
        // these fourteen ids.
        view = Utils.findRequiredView(source, R.id.fab, "method 'onViewClicked'");
        view7f09018b = view;
        // The debouncing listener drops a second tap that arrives in quick succession, so a double
        // tap does not run onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The remaining views come in label and count pairs for each task status, and every one
        // reaches the same onViewClicked; a tap on either text of a pair arrives with a different
        // view, so the handler must accept both ids.
        view = Utils.findRequiredView(source, R.id.dayViewNavigation, "method 'onViewClicked'");
        view7f09017a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.CurrentTaskLabel, "method 'onViewClicked'");
        view7f09003e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.currentCountLabel, "method 'onViewClicked'");
        view7f090041 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.PendingTaskLabel, "method 'onViewClicked'");
        view7f09004e = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.PendingCountLabel, "method 'onViewClicked'");
        view7f09004f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.CompleteTaskLabel, "method 'onViewClicked'");
        view7f090040 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.CompleteCountLabel, "method 'onViewClicked'");
        view7f090042 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.CancelledTaskLabel, "method 'onViewClicked'");
        view7f090044 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.CancelledCountLabel, "method 'onViewClicked'");
        view7f090045 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.unSuccessfulTaskLabel, "method 'onViewClicked'");
        view7f090056 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.unSuccessfulCountLabel, "method 'onViewClicked'");
        view7f090057 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.damagedTaskLabel, "method 'onViewClicked'");
        view7f09004d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.damagedCountLabel, "method 'onViewClicked'");
        view7f09004c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Calling unbind twice, or after the target was cleared, fails here instead of
        // dereferencing views that were already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the listeners marks the binding as cleared, so if a later step
        // throws, a repeat call still stops at the guard.
        target = null;

        // Each anonymous listener captures target, so removing it stops the view from keeping the
        // fragment reachable after unbind.
        view7f09018b.setOnClickListener(null);
        view7f09018b = null;
        view7f09017a.setOnClickListener(null);
        view7f09017a = null;
        view7f09003e.setOnClickListener(null);
        view7f09003e = null;
        view7f090041.setOnClickListener(null);
        view7f090041 = null;
        view7f09004e.setOnClickListener(null);
        view7f09004e = null;
        view7f09004f.setOnClickListener(null);
        view7f09004f = null;
        view7f090040.setOnClickListener(null);
        view7f090040 = null;
        view7f090042.setOnClickListener(null);
        view7f090042 = null;
        view7f090044.setOnClickListener(null);
        view7f090044 = null;
        view7f090045.setOnClickListener(null);
        view7f090045 = null;
        view7f090056.setOnClickListener(null);
        view7f090056 = null;
        view7f090057.setOnClickListener(null);
        view7f090057 = null;
        view7f09004d.setOnClickListener(null);
        view7f09004d = null;
        view7f09004c.setOnClickListener(null);
        view7f09004c = null;
    }
}
