/*
 * Connects HOSProfileFragment's bound fields to views in the inflated layout. The constructor
 * looks up each view by id and casts it to its field's type, and unbind later clears every field.
 * Binding can be cleared only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class HOSProfileFragment_ViewBinding implements Unbinder {
  private HOSProfileFragment target;

  public HOSProfileFragment_ViewBinding(HOSProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type, and the
    // quoted field name appears in that failure.
    target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", TextView.class);
    target.driverLiscence = Utils.findRequiredViewAsType(source, R.id.driverLiecence, "field 'driverLiscence'", TextView.class);
    target.streetLabel = Utils.findRequiredViewAsType(source, R.id.address, "field 'streetLabel'", TextView.class);
    target.driverState = Utils.findRequiredViewAsType(source, R.id.issuedIn, "field 'driverState'", TextView.class);
    target.addDriverButton = Utils.findRequiredViewAsType(source, R.id.addDriverButton, "field 'addDriverButton'", Button.class);
    target.coDriverNumber = Utils.findRequiredViewAsType(source, R.id.coDriverCount, "field 'coDriverNumber'", TextView.class);
    target.signOutAllButton = Utils.findRequiredViewAsType(source, R.id.sign_out_all_button, "field 'signOutAllButton'", Button.class);
  }

  @Override
  public void unbind() {
    HOSProfileFragment target = this.target;
    // A second unbind throws IllegalStateException, so the fragment must release the binding
    // exactly once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the destroyed view hierarchy; any access after onDestroyView
    // then finds null.
    target.driverName = null;
    target.driverLiscence = null;
    target.streetLabel = null;
    target.driverState = null;
    target.addDriverButton = null;
    target.coDriverNumber = null;
    target.signOutAllButton = null;
  }
}
