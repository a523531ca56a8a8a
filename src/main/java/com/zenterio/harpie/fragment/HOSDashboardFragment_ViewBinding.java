/*
 * Binds HOSDashboardFragment's fields to views found by id in the given root view, and wires six
 * of those views to the fragment's single onViewClicked method. Views that are only displayed get
 * a field assignment. Clickable views are found once, cast into their field where one exists, and
 * also kept in a private field of this class. unbind uses those private fields to remove the
 * listeners after nulling the fragment's fields. unbind may run only once; a second call throws.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class HOSDashboardFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled in. It is nulled by unbind, and that is how a repeated unbind is
   * detected.
   */
  private HOSDashboardFragment target;

  /**
   * These six fields hold only the views that got click listeners, so unbind can remove those
   * listeners. Each field must stay paired with the same view in the constructor and in unbind.
   */
  private View view7f0900fe;

  private View view7f0901d2;

  private View view7f09012e;

  private View view7f090315;

  private View view7f090108;

  private View view7f090135;

  @UiThread
  public HOSDashboardFragment_ViewBinding(final HOSDashboardFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type. The four duty
    // radio buttons get no listener in this class.
    target.cycleLabel = Utils.findRequiredViewAsType(source, R.id.cycleLabel, "field 'cycleLabel'", TextView.class);
    target.DButton = Utils.findRequiredViewAsType(source, R.id.DButton, "field 'DButton'", RadioButton.class);
    target.ONButton = Utils.findRequiredViewAsType(source, R.id.ONButton, "field 'ONButton'", RadioButton.class);
    target.OFFButton = Utils.findRequiredViewAsType(source, R.id.OFFButton, "field 'OFFButton'", RadioButton.class);
    target.SBButton = Utils.findRequiredViewAsType(source, R.id.SBButton, "field 'SBButton'", RadioButton.class);
    // The connect control is bound as a LinearLayout, and its click listener is set on that
    // container view.
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'connectButton' and method 'onViewClicked'");
    target.connectButton = Utils.castView(view, R.id.connectButton, "field 'connectButton'", LinearLayout.class);
    view7f0900fe = view;
    // All six listeners call the same onViewClicked with the clicked view, so that method has to
    // branch on the view id. The debouncing listener drops a repeat click that arrives before the
    // previous click's dispatch finishes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The RadioGroup holding the duty buttons is bound under the id linearLayout3.
    target.linearLayout3 = Utils.findRequiredViewAsType(source, R.id.linearLayout3, "field 'linearLayout3'", RadioGroup.class);
    target.dutyButtonsContainer = Utils.findRequiredViewAsType(source, R.id.duty_buttons_container, "field 'dutyButtonsContainer'", LinearLayout.class);
    target.eldConnectTextView = Utils.findRequiredViewAsType(source, R.id.eldConnectTextView, "field 'eldConnectTextView'", TextView.class);
    target.tapConnectTextView = Utils.findRequiredViewAsType(source, R.id.tapConnectTextView, "field 'tapConnectTextView'", TextView.class);
    // send_logs, createDvir, derivedOdometer and defferedHours are each stored in a field and
    // wired for clicks. Each is found once and then cast to TextView, and castView throws if the
    // view is of another type.
    view = Utils.findRequiredView(source, R.id.send_logs, "field 'sendLogs' and method 'onViewClicked'");
    target.sendLogs = Utils.castView(view, R.id.send_logs, "field 'sendLogs'", TextView.class);
    view7f090315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.createDvir, "field 'createDvir' and method 'onViewClicked'");
    target.createDvir = Utils.castView(view, R.id.createDvir, "field 'createDvir'", TextView.class);
    view7f090108 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.connectIcon = Utils.findRequiredViewAsType(source, R.id.connectIcon, "field 'connectIcon'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.derivedOdometer, "field 'derivedOdometer' and method 'onViewClicked'");
    target.derivedOdometer = Utils.castView(view, R.id.derivedOdometer, "field 'derivedOdometer'", TextView.class);
    view7f090135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.defferedHours, "field 'defferedHours' and method 'onViewClicked'");
    target.defferedHours = Utils.castView(view, R.id.defferedHours, "field 'defferedHours'", TextView.class);
    // defferedHours is kept in view7f09012e, while derivedOdometer above uses view7f090135. unbind
    // clears listeners through these same fields.
    view7f09012e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // inspection_done is only clickable; no fragment field holds it.
    view = Utils.findRequiredView(source, R.id.inspection_done, "method 'onViewClicked'");
    view7f0901d2 = view;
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
    HOSDashboardFragment target = this.target;
    // target is nulled before any field is cleared, so a second unbind throws instead of calling
    // methods on views that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cycleLabel = null;
    target.DButton = null;
    target.ONButton = null;
    target.OFFButton = null;
    target.SBButton = null;
    target.connectButton = null;
    target.linearLayout3 = null;
    target.dutyButtonsContainer = null;
    target.eldConnectTextView = null;
    target.tapConnectTextView = null;
    target.sendLogs = null;
    target.createDvir = null;
    target.connectIcon = null;
    target.derivedOdometer = null;
    target.defferedHours = null;

    // Each listener is removed so the views no longer reach the fragment through the anonymous
    // listeners.
    view7f0900fe.setOnClickListener(null);
    view7f0900fe = null;
    view7f090315.setOnClickListener(null);
    view7f090315 = null;
    view7f090108.setOnClickListener(null);
    view7f090108 = null;
    view7f090135.setOnClickListener(null);
    view7f090135 = null;
    view7f09012e.setOnClickListener(null);
    view7f09012e = null;
    view7f0901d2.setOnClickListener(null);
    view7f0901d2 = null;
  }
}
