package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

/**
 * Routes clicks on the set button to DerivedOdometerFragment.onViewClicked, and removes that
 * listener again on unbind.
 */
public class DerivedOdometerFragment_ViewBinding implements Unbinder {
  private DerivedOdometerFragment target;

  private View view7f0a02bf;

  public DerivedOdometerFragment_ViewBinding(final DerivedOdometerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if setButton is missing from the layout.
    view = Utils.findRequiredView(source, R.id.setButton, "method 'onViewClicked'");
    view7f0a02bf = view;
    // The debouncing listener drops repeated clicks that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DerivedOdometerFragment target = this.target;
    // A second call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0a02bf.setOnClickListener(null);
    view7f0a02bf = null;
  }
}
