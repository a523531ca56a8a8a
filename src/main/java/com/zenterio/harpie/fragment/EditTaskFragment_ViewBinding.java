/*
 * Binds EditTaskFragment's view fields to views found by id in the given root view, and sends
 * clicks on five views into the fragment's single onViewClicked method. The constructor looks up
 * each view and casts it to the field's type. It keeps each clickable view in a private field so
 * that unbind can later remove that view's listener. unbind may run only once: it clears the
 * fragment's fields and every listener set here.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class EditTaskFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets this to null, and that null is how a
   * second unbind call is detected.
   */
  private EditTaskFragment target;

  private View view7f0900d6;

  private View view7f09007e;

  private View view7f09007f;

  private View view7f0900ba;

  private View view7f0902ef;

  @UiThread
  public EditTaskFragment_ViewBinding(final EditTaskFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has the wrong type,
    // and the message names the field.
    target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.addressView, "field 'addressView'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusText'", TextView.class);
    target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.task_status_icon, "field 'taskStatusIcon'", ImageView.class);
    target.filesList = Utils.findRequiredViewAsType(source, R.id.filesList, "field 'filesList'", RecyclerView.class);
    target.notesView = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notesView'", EditText.class);
    // change_status is both stored in a field and wired for clicks, so the view is found once here
    // and then cast on the next line.
    view = Utils.findRequiredView(source, R.id.change_status, "field 'changeStatus' and method 'onViewClicked'");
    target.changeStatus = Utils.castView(view, R.id.change_status, "field 'changeStatus'", Button.class);
    view7f0900d6 = view;
    // Every listener passes the clicked view on, so onViewClicked must tell the buttons apart by
    // the view's id. The debouncing listener drops a repeat click that arrives before the earlier
    // click has finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The other four views are only wired for clicks; no fragment field holds them.
    view = Utils.findRequiredView(source, R.id.add_files_button, "method 'onViewClicked'");
    view7f09007e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_image, "method 'onViewClicked'");
    view7f09007f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onViewClicked'");
    view7f0900ba = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveTaskButton, "method 'onViewClicked'");
    view7f0902ef = view;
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
    EditTaskFragment target = this.target;
    // target is read and then nulled before anything is cleared, so a second call fails at once
    // instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.taskName = null;
    target.addressView = null;
    target.statusText = null;
    target.taskStatusIcon = null;
    target.filesList = null;
    target.notesView = null;
    target.changeStatus = null;

    // Removing each listener breaks the link from the view back to the fragment, which the
    // anonymous listener holds.
    view7f0900d6.setOnClickListener(null);
    view7f0900d6 = null;
    view7f09007e.setOnClickListener(null);
    view7f09007e = null;
    view7f09007f.setOnClickListener(null);
    view7f09007f = null;
    view7f0900ba.setOnClickListener(null);
    view7f0900ba = null;
    view7f0902ef.setOnClickListener(null);
    view7f0902ef = null;
  }
}
