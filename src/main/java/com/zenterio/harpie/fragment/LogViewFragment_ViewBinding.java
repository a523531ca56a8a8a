/*
 * Butter Knife binding for LogViewFragment. The constructor looks up four required views in
 * source: navigation, certify, add event and add DVIR. It sends each click to target.onViewClicked
 * with the clicked view, so the target can tell the four apart by id. DebouncingOnClickListener
 * drops rapid repeated clicks. unbind removes every listener and drops the references, and may be
 * called only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class LogViewFragment_ViewBinding implements Unbinder {
    private LogViewFragment target;
    private View view7f090269;
    private View view7f0900ce;
    private View view7f090079;
    private View view7f090078;

    public LogViewFragment_ViewBinding(final LogViewFragment target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException if the id is missing from source. The
        // description string names the method in that error message.
        View view = Utils.findRequiredView(source, R.id.navigation, "method 'onViewClicked'");
        this.view7f090269 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.certifyButton, "method 'onViewClicked'");
        this.view7f0900ce = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.addEventButton, "method 'onViewClicked'");
        this.view7f090079 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.addDvirButton, "method 'onViewClicked'");
        this.view7f090078 = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind call finds target already null and throws.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        this.view7f090269.setOnClickListener(null);
        this.view7f090269 = null;
        this.view7f0900ce.setOnClickListener(null);
        this.view7f0900ce = null;
        this.view7f090079.setOnClickListener(null);
        this.view7f090079 = null;
        this.view7f090078.setOnClickListener(null);
        this.view7f090078 = null;
    }
}
