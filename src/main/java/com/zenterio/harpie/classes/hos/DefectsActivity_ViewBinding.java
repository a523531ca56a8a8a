/*
 * Routes clicks on the navigation and saveNavigation views to DefectsActivity.onViewClicked
 * through debouncing listeners and binds no fields. Both lookups are required, so the layout must
 * contain both ids. unbind detaches the two listeners and throws if it is called a second time.
 */
package com.zenterio.harpie.classes.hos;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class DefectsActivity_ViewBinding implements Unbinder {
  private DefectsActivity target;

  private View view7f090269;

  private View view7f0902ed;

  /**
   * Searches the window's decor view, so setContentView must already have run.
   */
  public DefectsActivity_ViewBinding(DefectsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DefectsActivity_ViewBinding(final DefectsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.navigation, "method 'onViewClicked'");
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveNavigation, "method 'onViewClicked'");
    view7f0902ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DefectsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f090269.setOnClickListener(null);
    view7f090269 = null;
    view7f0902ed.setOnClickListener(null);
    view7f0902ed = null;
  }
}
