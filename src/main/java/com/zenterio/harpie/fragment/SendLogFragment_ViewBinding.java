/*
 * Connects SendLogFragment to its layout. The constructor finds each view by id, checks its type
 * and writes it into the fragment's matching field, throwing if a view is missing. It also routes
 * send-button clicks to onViewClicked. unbind reverses this by nulling those fields and removing
 * the click listener, and may run only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class SendLogFragment_ViewBinding implements Unbinder {
  private SendLogFragment target;

  /**
   * Keeps the send button after the constructor so unbind can detach its listener.
   */
  private View view7f090314;

  public SendLogFragment_ViewBinding(final SendLogFragment target, View source) {
    this.target = target;

    View view;
    target.headingLabel = Utils.findRequiredViewAsType(source, R.id.headingLabel, "field 'headingLabel'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", EditText.class);
    target.webServiceButton = Utils.findRequiredViewAsType(source, R.id.webServiceButton, "field 'webServiceButton'", RadioButton.class);
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.emailButton, "field 'emailButton'", RadioButton.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.radioChoiceLabel = Utils.findRequiredViewAsType(source, R.id.radioChoiceLabel, "field 'radioChoiceLabel'", RadioGroup.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", ConstraintLayout.class);
    target.notesLabel = Utils.findRequiredViewAsType(source, R.id.notesLabel, "field 'notesLabel'", TextView.class);
    // The send button is both a field and a click source, so it is looked up once and then cast
    // separately.
    view = Utils.findRequiredView(source, R.id.sendLogButton, "field 'sendLogButton' and method 'onViewClicked'");
    target.sendLogButton = Utils.castView(view, R.id.sendLogButton, "field 'sendLogButton'", Button.class);
    view7f090314 = view;
    // DebouncingOnClickListener ignores extra clicks that arrive before it re-enables itself on
    // the main thread, so a double tap does not reach onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SendLogFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headingLabel = null;
    target.emailView = null;
    target.webServiceButton = null;
    target.emailButton = null;
    target.notes = null;
    target.radioChoiceLabel = null;
    target.mainLayout = null;
    target.notesLabel = null;
    target.sendLogButton = null;
    target.scrollView = null;

    // Removing the listener stops the button from holding the fragment through it.
    view7f090314.setOnClickListener(null);
    view7f090314 = null;
  }
}
