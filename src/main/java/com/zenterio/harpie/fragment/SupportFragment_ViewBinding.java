/*
 * Binds fourteen TextView fields of a SupportFragment to views looked up by id under a given root
 * view, and later clears those fields. All lookups run in the constructor, and unbind may run only
 * once per binding instance.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class SupportFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fragment; null once unbind has run, which marks the bindings as
   * cleared.
   */
  private SupportFragment target;

  public SupportFragment_ViewBinding(SupportFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not a TextView, and the quoted string
    // names the field in that error. A failure partway leaves earlier fields already assigned.
    target.trackmode = Utils.findRequiredViewAsType(source, R.id.trackmode, "field 'trackmode'", TextView.class);
    target.startTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.endTime = Utils.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.daysOfWeek = Utils.findRequiredViewAsType(source, R.id.daysOfWeek, "field 'daysOfWeek'", TextView.class);
    target.interval = Utils.findRequiredViewAsType(source, R.id.interval, "field 'interval'", TextView.class);
    target.idle = Utils.findRequiredViewAsType(source, R.id.idle, "field 'idle'", TextView.class);
    target.task = Utils.findRequiredViewAsType(source, R.id.task, "field 'task'", TextView.class);
    target.vehicle = Utils.findRequiredViewAsType(source, R.id.vehicle, "field 'vehicle'", TextView.class);
    target.places = Utils.findRequiredViewAsType(source, R.id.places, "field 'places'", TextView.class);
    target.clockin = Utils.findRequiredViewAsType(source, R.id.clockin, "field 'clockin'", TextView.class);
    target.userTask = Utils.findRequiredViewAsType(source, R.id.userTask, "field 'userTask'", TextView.class);
    target.obd = Utils.findRequiredViewAsType(source, R.id.obd, "field 'obd'", TextView.class);
    target.hos = Utils.findRequiredViewAsType(source, R.id.hos, "field 'hos'", TextView.class);
    target.eld = Utils.findRequiredViewAsType(source, R.id.eld, "field 'eld'", TextView.class);
  }

  @Override
  public void unbind() {
    SupportFragment target = this.target;
    // A second unbind call fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the fragment no longer holds these views after
    // unbinding.
    target.trackmode = null;
    target.startTime = null;
    target.endTime = null;
    target.daysOfWeek = null;
    target.interval = null;
    target.idle = null;
    target.task = null;
    target.vehicle = null;
    target.places = null;
    target.clockin = null;
    target.userTask = null;
    target.obd = null;
    target.hos = null;
    target.eld = null;
  }
}
