/*
 * Wires the views of the DVIR layout into fields of DVIRActivity and sends clicks on seven views
 * to the activity's onViewClicked or onClick handler. The constructor looks up each view under one
 * source view, casts it to the field's type and attaches a Butter Knife DebouncingOnClickListener
 * where a handler is bound. Every lookup except carrierName is required, so binding fails at once
 * if the layout lacks one of those ids. unbind is the reverse step: it nulls the activity's
 * fields, detaches every listener and works only once per binding.
 */
package com.zenterio.harpie.classes.hos;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class DVIRActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private DVIRActivity target;

  /**
   * These view fields, here and below, are kept only so unbind can remove the click listeners
   * attached in the constructor.
   */
  private View view7f090076;

  private View view7f09007c;

  private View view7f090164;

  private View view7f090231;

  private View view7f0900ba;

  private View view7f0902ef;

  private View view7f090269;

  /**
   * Binds against the window's decor view, so the whole activity content is searched; the layout
   * must already be set, or the required lookups fail.
   */
  public DVIRActivity_ViewBinding(DVIRActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DVIRActivity_ViewBinding(final DVIRActivity target, View source) {
    this.target = target;

    // Scratch slot for views that both fill a field and receive a listener, so the same view
    // object gets cast and wired.
    View view;
    // Optional lookup: it yields null when the id is absent, so carrierName may be null and code
    // using it must check.
    target.carrierName = Utils.findOptionalViewAsType(source, R.id.carrier_name_dvir, "field 'carrierName'", EditText.class);
    target.mLocationAddressTextView = Utils.findRequiredViewAsType(source, R.id.city, "field 'mLocationAddressTextView'", EditText.class);
    target.mLocationStateTextView = Utils.findRequiredViewAsType(source, R.id.state, "field 'mLocationStateTextView'", EditText.class);
    target.mFetchAddressButton = Utils.findRequiredViewAsType(source, R.id.fetch_address_button_dvir, "field 'mFetchAddressButton'", ImageView.class);
    target.vehiclePlate = Utils.findRequiredViewAsType(source, R.id.plate_dvir, "field 'vehiclePlate'", EditText.class);
    target.odometer = Utils.findRequiredViewAsType(source, R.id.odometer_dvir, "field 'odometer'", EditText.class);
    // The description text names both the field and the handler so a missing or wrongly typed view
    // reports which binding failed.
    view = Utils.findRequiredView(source, R.id.addDefectsButton, "field 'addDefectsButton' and method 'onViewClicked'");
    target.addDefectsButton = Utils.castView(view, R.id.addDefectsButton, "field 'addDefectsButton'", Button.class);
    view7f090076 = view;
    // The debouncing listener drops further clicks on any debounced view until the current click
    // has been handled, which stops double taps firing the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.numberOfDefects = Utils.findRequiredViewAsType(source, R.id.number_of_defects, "field 'numberOfDefects'", TextView.class);
    target.trailerPlate = Utils.findRequiredViewAsType(source, R.id.plate_trailer_dvir, "field 'trailerPlate'", EditText.class);
    view = Utils.findRequiredView(source, R.id.addTrailerDefectsButton, "field 'addTrailerDefectsButton' and method 'onViewClicked'");
    target.addTrailerDefectsButton = Utils.castView(view, R.id.addTrailerDefectsButton, "field 'addTrailerDefectsButton'", Button.class);
    view7f09007c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.numberOfDefectsTrailer = Utils.findRequiredViewAsType(source, R.id.numberOfDefectsTrailer, "field 'numberOfDefectsTrailer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.driver_signature_dvir, "field 'driverSignDVIRButton' and method 'onViewClicked'");
    target.driverSignDVIRButton = Utils.castView(view, R.id.driver_signature_dvir, "field 'driverSignDVIRButton'", ConstraintLayout.class);
    view7f090164 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.checkBoxDefectCorrected = Utils.findRequiredViewAsType(source, R.id.checkBox_defect_corrected, "field 'checkBoxDefectCorrected'", CheckBox.class);
    target.checkBoxDefectHarmless = Utils.findRequiredViewAsType(source, R.id.checkBox_defect_harmless, "field 'checkBoxDefectHarmless'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.mechanic_signature_dvir, "field 'mechanicSignDVIRButton' and method 'onViewClicked'");
    target.mechanicSignDVIRButton = Utils.castView(view, R.id.mechanic_signature_dvir, "field 'mechanicSignDVIRButton'", ConstraintLayout.class);
    view7f090231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.defectStatusLabel = Utils.findRequiredViewAsType(source, R.id.defectStatusLabel, "field 'defectStatusLabel'", TextView.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.divider = Utils.findRequiredView(source, R.id.divider3, "field 'divider'");
    target.defectsLayout = Utils.findRequiredViewAsType(source, R.id.defectsLayout, "field 'defectsLayout'", LinearLayout.class);
    target.trailerDefectsLayout = Utils.findRequiredViewAsType(source, R.id.trailerDefectsLayout, "field 'trailerDefectsLayout'", LinearLayout.class);
    // Cancel, save and navigation bind only a handler and no field, so unbind has no field to null
    // for them and only detaches their listeners.
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onClick'");
    view7f0900ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTaskButton, "method 'onClick'");
    view7f0902ef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation, "method 'onClick'");
    view7f090269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target first lets the check and clearing happen before the fields are touched; a
    // second call throws instead of clearing twice.
    DVIRActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.carrierName = null;
    target.mLocationAddressTextView = null;
    target.mLocationStateTextView = null;
    target.mFetchAddressButton = null;
    target.vehiclePlate = null;
    target.odometer = null;
    target.addDefectsButton = null;
    target.numberOfDefects = null;
    target.trailerPlate = null;
    target.addTrailerDefectsButton = null;
    target.numberOfDefectsTrailer = null;
    target.driverSignDVIRButton = null;
    target.checkBoxDefectCorrected = null;
    target.checkBoxDefectHarmless = null;
    target.mechanicSignDVIRButton = null;
    target.defectStatusLabel = null;
    target.divider = null;
    target.defectsLayout = null;
    target.trailerDefectsLayout = null;

    // Removing the listeners drops the anonymous classes' reference to the activity, and nulling
    // the fields releases the views.
    view7f090076.setOnClickListener(null);
    view7f090076 = null;
    view7f09007c.setOnClickListener(null);
    view7f09007c = null;
    view7f090164.setOnClickListener(null);
    view7f090164 = null;
    view7f090231.setOnClickListener(null);
    view7f090231 = null;
    view7f0900ba.setOnClickListener(null);
    view7f0900ba = null;
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
    view7f090269.setOnClickListener(null);
    view7f090269 = null;
  }
}
