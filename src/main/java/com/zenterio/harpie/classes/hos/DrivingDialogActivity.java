/*
 * Hosts a DrivingDialogFragment built from the time and total_time extras, each 0 when missing,
 * and marks screen 3 as showing in ELDController while the activity exists, clearing that mark in
 * onDestroy.
 */
package com.zenterio.harpie.classes.hos;

import android.os.Bundle;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.BaseActivity;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.fragment.DrivingDialogFragment;

public class DrivingDialogActivity extends BaseActivity {

    private static final String TAG = "DrivingDialogActivity";

    private long time;
    private long totalTime;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_dialog);
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            time = bundle.getLong("time", 0);
            totalTime = bundle.getLong("total_time", 0);
        }
        // After recreation the fragment manager restores the dialog itself, so showing it only on
        // a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            DrivingDialogFragment fragment = DrivingDialogFragment.newInstance(time, totalTime, DrivingDialogActivity.this);
            fragment.show(getSupportFragmentManager(), "eld_driving_dialog_fragment");
        }
        // screen 3: the driving dialog
        ELDController.getInstance().setScreenShowing(3,true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the same screen flag that onCreate sets; a recreated activity sets it again in
        // its own onCreate.
        ELDController.getInstance().setScreenShowing(3,false);
    }
}
