/*
 * Routes five views' clicks on the create-task screen to CreateTaskFragment.onViewClicked. The
 * fragment gets no field for any of them. The views are kept only so that unbind() can remove the
 * listeners again.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class CreateTaskFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; null after unbind() has run.
     */
    private CreateTaskFragment target;

    private View view7f0a0115;

    private View view7f0a00b1;

    private View view7f0a00f6;

    private View view7f0a00a1;

    private View view7f0a00a0;

    public CreateTaskFragment_ViewBinding(final CreateTaskFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, so every view here must
        // exist.
        view = Utils.findRequiredView(source, R.id.changeDestinationButton, "method 'onViewClicked'");
        view7f0a0115 = view;
        // All five listeners call the same onViewClicked, which must tell the views apart by id.
        // The debouncing listener drops repeated clicks that arrive before it re-enables itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onViewClicked'");
        view7f0a00b1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.saveTaskButton, "method 'onViewClicked'");
        view7f0a00f6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_files_button, "method 'onViewClicked'");
        view7f0a00a1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.add_image, "method 'onViewClicked'");
        view7f0a00a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CreateTaskFragment target = this.target;
        // A second unbind call throws, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing each listener drops its reference to the fragment; the view fields are then
        // nulled.
        view7f0a0115.setOnClickListener(null);
        view7f0a0115 = null;
        view7f0a00b1.setOnClickListener(null);
        view7f0a00b1 = null;
        view7f0a00f6.setOnClickListener(null);
        view7f0a00f6 = null;
        view7f0a00a1.setOnClickListener(null);
        view7f0a00a1 = null;
        view7f0a00a0.setOnClickListener(null);
        view7f0a00a0 = null;
    }
}
