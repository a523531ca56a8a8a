/*
 * Connects ConfigActivity's annotated fields to views from its layout and wires the config button
 * to onViewClicked; unbind undoes both.
 */
package com.zenterio.harpie.classes.others;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class ConfigActivity_ViewBinding implements Unbinder {
  private ConfigActivity target;

  private View configButtonView;

  public ConfigActivity_ViewBinding(ConfigActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the layout lacks the id, so a missing view fails at bind time
    // rather than later.
    target.configID = Utils.findRequiredViewAsType(source, R.id.configID, "field 'configID'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.config_button, "field 'configButton' and method 'onViewClicked'");
    target.configButton = Utils.castView(view, R.id.config_button, "field 'configButton'", Button.class);
    configButtonView = view;
    // The debouncing listener drops a click that arrives right after another, so a double tap
    // sends a single login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", ProgressBar.class);
    target.configMessage = Utils.findRequiredViewAsType(source, R.id.config_message, "field 'configMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ConfigActivity target = this.target;
    // A second unbind throws. The button is kept in its own field so its listener can still be
    // removed after the target's fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.configID = null;
    target.configButton = null;
    target.loader = null;
    target.configMessage = null;

    configButtonView.setOnClickListener(null);
    configButtonView = null;
  }
}
