/*
 * Connects the submit button of CoDriverLoginfragment to onViewClicked, and removes that listener
 * again on unbind.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class CoDriverLoginfragment_ViewBinding implements Unbinder {
  private CoDriverLoginfragment target;

  private View sumbitButtonView;

  public CoDriverLoginfragment_ViewBinding(final CoDriverLoginfragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the button; the text names the bound method for that error.
    view = Utils.findRequiredView(source, R.id.sumbitButton, "method 'onViewClicked'");
    sumbitButtonView = view;
    // The debouncing listener holds back clicks that arrive in quick succession, so one press
    // starts one login attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    sumbitButtonView.setOnClickListener(null);
    sumbitButtonView = null;
  }
}
