/*
 * Binds the complete-task screen's views to a CompleteTaskFragment and routes its button clicks to
 * that fragment. The constructor fills the fragment's fields and attaches a click listener to five
 * views, and each listener calls the fragment's onViewClicked. The five views are also kept here
 * so that unbind() can later detach those listeners and clear the same fields. Call unbind() once,
 * after the constructor; a second call throws.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.SignatureView;

public class CompleteTaskFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it is set to null by unbind(), which marks the bindings as cleared.
   */
  private CompleteTaskFragment target;

  /**
   * Each of these view fields holds a clicked view only so that unbind() can detach its listener.
   */
  private View view7f0a00d8;

  private View view7f0a01cb;

  private View view7f0a01ce;

  private View view7f0a00a1;

  private View view7f0a00a0;

  public CompleteTaskFragment_ViewBinding(final CompleteTaskFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is absent from the layout or is not of the given
    // type, so a layout change fails here rather than later.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", EditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    // This one lookup serves both the fragment field and the click listener, so the view only has
    // to be found once.
    view = Utils.findRequiredView(source, R.id.clearSignatureButton, "field 'clearSignatureButton' and method 'onViewClicked'");
    target.clearSignatureButton = Utils.castView(view, R.id.clearSignatureButton, "field 'clearSignatureButton'", Button.class);
    view7f0a00d8 = view;
    // The debouncing listener drops repeated clicks that arrive before it re-enables itself. Every
    // click in this class goes to the same onViewClicked, which must tell the buttons apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelButton' and method 'onViewClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancelButton, "field 'cancelButton'", Button.class);
    view7f0a01cb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTaskButton, "field 'saveTaskButton' and method 'onViewClicked'");
    target.saveTaskButton = Utils.castView(view, R.id.saveTaskButton, "field 'saveTaskButton'", Button.class);
    view7f0a01ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views get fields only and no click handling.
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signatureView, "field 'signatureView'", SignatureView.class);
    target.signatureViewPlaceHolder = Utils.findRequiredViewAsType(source, R.id.signatureViewPlaceHoldet, "field 'signatureViewPlaceHolder'", ConstraintLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.task_complete_scrollView, "field 'scrollView'", ScrollView.class);
    // The add-files and add-image views are bound for clicks only; the fragment gets no field for
    // them.
    view = Utils.findRequiredView(source, R.id.add_files_button, "method 'onViewClicked'");
    view7f0a00a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_image, "method 'onViewClicked'");
    view7f0a00a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CompleteTaskFragment target = this.target;
    // Calling unbind twice throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views after unbinding.
    target.name = null;
    target.notes = null;
    target.clearSignatureButton = null;
    target.cancelButton = null;
    target.saveTaskButton = null;
    target.signatureView = null;
    target.signatureViewPlaceHolder = null;
    target.scrollView = null;

    // Detaching the listeners removes their reference to the fragment; the fields are nulled after
    // that.
    view7f0a00d8.setOnClickListener(null);
    view7f0a00d8 = null;
    view7f0a01cb.setOnClickListener(null);
    view7f0a01cb = null;
    view7f0a01ce.setOnClickListener(null);
    view7f0a01ce = null;
    view7f0a00a1.setOnClickListener(null);
    view7f0a00a1 = null;
    view7f0a00a0.setOnClickListener(null);
    view7f0a00a0 = null;
  }
}
