/*
 * Connects SettingsFragment to its layout. The constructor finds each required view by id, casts
 * it to TextView and stores it in the fragment's field. Seven of them, preferences, language,
 * distance, speed, cycle type, completed tasks and cancelled tasks, also get a debounced click
 * listener that passes the clicked view to the fragment's single onViewClicked. The view7f fields
 * keep those seven views so unbind can remove their listeners after clearing every fragment field.
 * unbind may run only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; it becomes null in unbind, which is how a second unbind is
   * detected.
   */
  private SettingsFragment target;

  /**
   * Kept only for unbind; each of the seven view fields pairs with one clickable view set in the
   * constructor.
   */
  private View view7f0902cd;

  private View view7f0901ee;

  private View view7f090146;

  private View view7f090332;

  private View view7f090113;

  private View view7f0900f6;

  private View view7f0900bf;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast into the fragment field, saved in
    // its own field, then given its listener.
    View view;
    // findRequiredView throws IllegalStateException naming the field and method when the id is
    // missing from the layout, so a layout change that drops a view fails here rather than later.
    view = Utils.findRequiredView(source, R.id.preferences, "field 'preferences' and method 'onViewClicked'");
    target.preferences = Utils.castView(view, R.id.preferences, "field 'preferences'", TextView.class);
    view7f0902cd = view;
    // All seven listeners call the same onViewClicked with the clicked view, which is how the
    // fragment tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.language, "field 'languageView' and method 'onViewClicked'");
    target.languageView = Utils.castView(view, R.id.language, "field 'languageView'", TextView.class);
    view7f0901ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.distance, "field 'distanceView' and method 'onViewClicked'");
    target.distanceView = Utils.castView(view, R.id.distance, "field 'distanceView'", TextView.class);
    view7f090146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.speed, "field 'speedView' and method 'onViewClicked'");
    target.speedView = Utils.castView(view, R.id.speed, "field 'speedView'", TextView.class);
    view7f090332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cycleType, "field 'cycleType' and method 'onViewClicked'");
    target.cycleType = Utils.castView(view, R.id.cycleType, "field 'cycleType'", TextView.class);
    view7f090113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.completedTasks, "field 'completedTasks' and method 'onViewClicked'");
    target.completedTasks = Utils.castView(view, R.id.completedTasks, "field 'completedTasks'", TextView.class);
    view7f0900f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelledTasks, "field 'cancelledTasks' and method 'onViewClicked'");
    target.cancelledTasks = Utils.castView(view, R.id.cancelledTasks, "field 'cancelledTasks'", TextView.class);
    view7f0900bf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The remaining views are labels with no click handling, bound by id and type only.
    target.metrics = Utils.findRequiredViewAsType(source, R.id.text_metrics, "field 'metrics'", TextView.class);
    target.txtPreferences = Utils.findRequiredViewAsType(source, R.id.text_preferences, "field 'txtPreferences'", TextView.class);
    target.txtLanguage = Utils.findRequiredViewAsType(source, R.id.text_language, "field 'txtLanguage'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.text_distance, "field 'distance'", TextView.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.text_speed, "field 'speed'", TextView.class);
    target.hoursOfService = Utils.findRequiredViewAsType(source, R.id.hos, "field 'hoursOfService'", TextView.class);
    target.cycleTypeText = Utils.findRequiredViewAsType(source, R.id.text_cycle_type, "field 'cycleTypeText'", TextView.class);
    target.tasks = Utils.findRequiredViewAsType(source, R.id.tasks, "field 'tasks'", TextView.class);
    target.completedTasksText = Utils.findRequiredViewAsType(source, R.id.text_completed_tasks, "field 'completedTasksText'", TextView.class);
    target.cancelledTasksText = Utils.findRequiredViewAsType(source, R.id.text_cancelled_tasks, "field 'cancelledTasksText'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment fields are cleared first; then each clickable view loses its listener so none keeps
    // calling into the fragment.
    target.preferences = null;
    target.languageView = null;
    target.distanceView = null;
    target.speedView = null;
    target.cycleType = null;
    target.completedTasks = null;
    target.cancelledTasks = null;
    target.metrics = null;
    target.txtPreferences = null;
    target.txtLanguage = null;
    target.distance = null;
    target.speed = null;
    target.hoursOfService = null;
    target.cycleTypeText = null;
    target.tasks = null;
    target.completedTasksText = null;
    target.cancelledTasksText = null;

    // Listener removal uses the saved views, because the fragment's own fields were already nulled
    // above.
    view7f0902cd.setOnClickListener(null);
    view7f0902cd = null;
    view7f0901ee.setOnClickListener(null);
    view7f0901ee = null;
    view7f090146.setOnClickListener(null);
    view7f090146 = null;
    view7f090332.setOnClickListener(null);
    view7f090332 = null;
    view7f090113.setOnClickListener(null);
    view7f090113 = null;
    view7f0900f6.setOnClickListener(null);
    view7f0900f6 = null;
    view7f0900bf.setOnClickListener(null);
    view7f0900bf = null;
  }
}
