package com.zenterio.harpie.classes.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;


import com.zenterio.harpie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionDisclosureActivityTest {

    private static boolean switchOn(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return ((SwitchCompat) list.getChildAt(row).findViewById(R.id.permission_switch)).isChecked();
    }

    @Test
    public void acceptTurnsOnOnlyWhenEveryPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<PermissionDisclosureActivity> controller =
                Robolectric.buildActivity(PermissionDisclosureActivity.class).setup();
        PermissionDisclosureActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.permission_list);
        Button accept = activity.findViewById(R.id.accept);

        assertTrue(switchOn(list, 0));
        assertEquals(4, list.getChildCount());
        assertTrue(switchOn(list, 0));
        assertFalse("overlay is denied", switchOn(list, 3));
        assertFalse(accept.isEnabled());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertTrue(switchOn(list, 3));
        assertTrue(accept.isEnabled());
    }
}
