/*
 * Binds HOSLogsFragment's logListView to the RecyclerView with id log_list_view in the given root,
 * and nulls it on unbind.
 */
package com.zenterio.harpie.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class HOSLogsFragment_ViewBinding implements Unbinder {
  private HOSLogsFragment target;

  @UiThread
  public HOSLogsFragment_ViewBinding(HOSLogsFragment target, View source) {
    this.target = target;

    target.logListView = Utils.findRequiredViewAsType(source, R.id.log_list_view, "field 'logListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HOSLogsFragment target = this.target;
    // Once target is nulled, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.logListView = null;
  }
}
