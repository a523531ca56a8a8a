/*
 * Binds the vehicle detail fragment's three display views into its fields and sends taps on the
 * change-selection button to onViewClicked. unbind reverses both and may run only once.
 */
package com.zenterio.harpie.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenterio.harpie.R;

public class VehicleDetailFragment_ViewBinding implements Unbinder {
    private VehicleDetailFragment target;
    private View view7f090100;

    @UiThread
    public VehicleDetailFragment_ViewBinding(final VehicleDetailFragment target, View source) {
        this.target = target;


        View view;
        // findRequiredViewAsType also checks the view's class and throws when the view is missing
        // or has the wrong type; the description names the field in that error.
        target.vehicleImage = Utils.findRequiredViewAsType(source, R.id.vehicleImage, "field 'vehicleImage'", ImageView.class);
        target.vehicleName = Utils.findRequiredViewAsType(source, R.id.vehicleName, "field 'vehicleName'", TextView.class);
        target.driverName = Utils.findRequiredViewAsType(source, R.id.driverName, "field 'driverName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.changeSelectionButton, "method 'onViewClicked'");
        view7f090100 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // The local copy keeps the fragment reachable for clearing its fields after this.target is
        // nulled to mark the binding as cleared.
        VehicleDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vehicleImage = null;
        target.vehicleName = null;
        target.driverName = null;

        // Detaching the listener releases the target it captured.
        view7f090100.setOnClickListener(null);
        view7f090100 = null;
    }
}
