/*
 * Connects the four map-type buttons in the status layout to StatusFragment.onViewClicked, through
 * debouncing click listeners that suppress rapid repeat clicks. The constructor does the wiring
 * when ButterKnife.bind runs, and unbind removes it again. After unbind the object is spent: the
 * target is cleared, and a second call throws.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class StatusFragment_ViewBinding implements Unbinder {
    private StatusFragment target;

    /**
     * Each button view is kept so that unbind can detach its listener; the fields exist for that
     * step only.
     */
    private View view7f09042a;
    private View view7f09042c;
    private View view7f09042d;
    private View view7f090429;

    /**
     * findRequiredView throws if any of the four ids is missing from the source view, so binding
     * fails as a whole instead of leaving some buttons unwired.
     */
    public StatusFragment_ViewBinding (final StatusFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.viewNormal, "method 'onViewClicked'");
        view7f09042a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick (View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.viewSatellite, "method 'onViewClicked'");
        view7f09042c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick (View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.viewTerrain, "method 'onViewClicked'");
        view7f09042d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick (View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.viewHybrid, "method 'onViewClicked'");
        view7f090429 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick (View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind () {
        StatusFragment target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        view7f09042a.setOnClickListener(null);
        view7f09042a = null;
        view7f09042c.setOnClickListener(null);
        view7f09042c = null;
        view7f09042d.setOnClickListener(null);
        view7f09042d = null;
        view7f090429.setOnClickListener(null);
        view7f090429 = null;
    }
}
