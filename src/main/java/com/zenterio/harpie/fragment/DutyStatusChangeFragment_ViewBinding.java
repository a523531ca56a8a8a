/*
 * Connects the fetch-address, cancel and save views in the fragment's layout to its onViewClicked
 * handler, and later detaches them. The constructor looks up each view, keeps it in a field and
 * sets a listener. unbind clears the target and the listeners, and may be called only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class DutyStatusChangeFragment_ViewBinding implements Unbinder {
  private DutyStatusChangeFragment target;

  private View view7f090194;

  private View view7f0900ba;

  private View view7f0902eb;

  @UiThread
  public DutyStatusChangeFragment_ViewBinding(final DutyStatusChangeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is missing from the layout, naming the bound method in
    // its message.
    view = Utils.findRequiredView(source, R.id.fetch_address_button_dvir, "method 'onViewClicked'");
    view7f090194 = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onViewClicked'");
    view7f0900ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveDutyStatus, "method 'onViewClicked'");
    view7f0902eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners means the views no longer hold a reference to the fragment.
    view7f090194.setOnClickListener(null);
    view7f090194 = null;
    view7f0900ba.setOnClickListener(null);
    view7f0900ba = null;
    view7f0902eb.setOnClickListener(null);
    view7f0902eb = null;
  }
}
