/*
 * Connects SignatureActivity's views and clicks to its fields. The constructor finds each required
 * view in the source view, which defaults to the window's decor view, and assigns it to the
 * matching activity field. Clicks on the four views are routed to onViewClicked through
 * DebouncingOnClickListener. The clickable views are kept in fields so that unbind can remove
 * their listeners and clear the activity's fields.
 */
package com.zenterio.harpie.classes.hos;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.SignatureView;

public class SignatureActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; a second unbind then throws.
   */
  private SignatureActivity target;

  /**
   * These view fields are kept only so unbind can detach their click listeners.
   */
  private View view2131297006;

  private View view2131296442;

  private View view2131296484;

  private View view2131296873;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // Binds against the whole window content of the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the view is missing, and the message names the field or method
    // that needed it.
    target.signatureView = Utils.findRequiredViewAsType(source, R.id.signatureView, "field 'signatureView'", SignatureView.class);
    view = Utils.findRequiredView(source, R.id.saveSignatureButton, "field 'saveSignature' and method 'onViewClicked'");
    target.saveSignature = Utils.castView(view, R.id.saveSignatureButton, "field 'saveSignature'", Button.class);
    view2131297006 = view;
    // The debouncing listener drops a rapid repeated tap, so a single press reaches onViewClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'cancelSignature' and method 'onViewClicked'");
    target.cancelSignature = Utils.castView(view, R.id.cancelButton, "field 'cancelSignature'", Button.class);
    view2131296442 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clearSignatureButton, "field 'clearSignatureButton' and method 'onViewClicked'");
    target.clearSignatureButton = Utils.castView(view, R.id.clearSignatureButton, "field 'clearSignatureButton'", Button.class);
    view2131296484 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The navigation view has no field; only its click handler is attached.
    view = Utils.findRequiredView(source, R.id.navigation, "method 'onViewClicked'");
    view2131296873 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    // Guards against a second unbind after the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signatureView = null;
    target.saveSignature = null;
    target.cancelSignature = null;
    target.clearSignatureButton = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the activity.
    view2131297006.setOnClickListener(null);
    view2131297006 = null;
    view2131296442.setOnClickListener(null);
    view2131296442 = null;
    view2131296484.setOnClickListener(null);
    view2131296484 = null;
    view2131296873.setOnClickListener(null);
    view2131296873 = null;
  }
}
