/*
 * Assigns the six TextView fields of StatusActivity by looking up each id in a view tree, and
 * clears them again on unbind.
 */
package com.zenterio.harpie.classes.others;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class StatusActivity_ViewBinding implements Unbinder {
  private StatusActivity target;

  public StatusActivity_ViewBinding(StatusActivity target) {
    // With no root given, it searches the window's decor view, which holds the activity's content
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public StatusActivity_ViewBinding(StatusActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or has another type; the quoted field
    // name goes into that error.
    target.lastRead = Utils.findRequiredViewAsType(source, R.id.last_read, "field 'lastRead'", TextView.class);
    target.latitude = Utils.findRequiredViewAsType(source, R.id.latitude, "field 'latitude'", TextView.class);
    target.longtitude = Utils.findRequiredViewAsType(source, R.id.longitude, "field 'longtitude'", TextView.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'speed'", TextView.class);
    target.course = Utils.findRequiredViewAsType(source, R.id.course, "field 'course'", TextView.class);
    target.accuracy = Utils.findRequiredViewAsType(source, R.id.accuracy, "field 'accuracy'", TextView.class);
  }

  @Override
  public void unbind() {
    StatusActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lastRead = null;
    target.latitude = null;
    target.longtitude = null;
    target.speed = null;
    target.course = null;
    target.accuracy = null;
  }
}
