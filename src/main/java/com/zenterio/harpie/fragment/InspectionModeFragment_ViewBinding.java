/*
 * Connects the navigation control and both arrows in the fragment's view to onViewClicked through
 * debouncing click listeners, and keeps each view so unbind can detach it. findRequiredView fails
 * when an id is missing from the layout. unbind may be called only once: it clears target first
 * and throws if target is already cleared.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class InspectionModeFragment_ViewBinding implements Unbinder {
  private InspectionModeFragment target;

  private View view7f0a065f;

  private View view7f0a066c;

  private View view7f0a0676;

  public InspectionModeFragment_ViewBinding(final InspectionModeFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the bound method for findRequiredView's error message.
    view = Utils.findRequiredView(source, R.id.navigation, "method 'onViewClicked'");
    view7f0a065f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.leftArrow, "method 'onViewClicked'");
    view7f0a066c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rightArrow, "method 'onViewClicked'");
    view7f0a0676 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The listeners capture target, so removing them stops the views from holding the fragment.
    view7f0a065f.setOnClickListener(null);
    view7f0a065f = null;
    view7f0a066c.setOnClickListener(null);
    view7f0a066c = null;
    view7f0a0676.setOnClickListener(null);
    view7f0a0676 = null;
  }
}
