/*
 * Shows four permission rows (location, phone state, storage writing and drawing over other apps)
 * and enables Accept only once all four are granted. Every onResume resets permissionCount and
 * runs the four checks; each passing check marks its row, refreshes the adapter, counts itself and
 * re-evaluates Accept. Tapping an unmarked row stores its position and either asks directly or
 * first shows an instruction dialog, depending on the API level. Permission results mark the row
 * at the stored position, and returning from the overlay settings page triggers a full recheck.
 * Accept just finishes the activity.
 */
package com.zenterio.harpie.classes.others;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.adapter.PermissionDisclosureAdapter;
import com.zenterio.harpie.newModel.PermissionDisclosureModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionDisclosureActivity extends AppCompatActivity implements View.OnClickListener, PermissionDisclosureAdapter.OnPermissionItemClickListener {

    private RecyclerView mRvPermissionList;
    private Button mBtnAccept;
    /**
     * Number of checks that passed since checkAllPermissions last reset it; a check called from an
     * ask method also adds to it when it passes.
     */
    private int permissionCount = 0;

    // request codes for permissions
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 200;
    /**
     * These runtime request codes are not read back, because onRequestPermissionsResult relies on
     * permissionPosition instead.
     */
    private static final int PHONE_PERMISSION_REQUEST_CODE = 201;
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 202;
    /**
     * The only request code onActivityResult acts on.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 203;


    /**
     * Its length sets the row count, and the check methods mark rows by index: 0 location, 1
     * phone, 2 storage, 3 overlay.
     */
    private final int[] icons = new int[]{R.drawable.ic_location_light_blue, R.drawable.ic_mobile_phone_light_blue, R.drawable.ic_media_light_blue, R.drawable.ic_ontop_light_blue};
    private List<PermissionDisclosureModel> permissionDisclosureData;
    private PermissionDisclosureAdapter permissionDisclosureAdapter;
    /**
     * The row last tapped; onRequestPermissionsResult marks this row whichever request produced
     * the result.
     */
    private int permissionPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_disclosure);

        // initViews and setData must run before setPermissionAdapter, which needs both the
        // RecyclerView and the list, and all three run before onResume, whose checks call the
        // adapter.
        initViews();
        setData();
        setPermissionAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checks again on every resume, so grants made on the settings pages are picked up when
        // the user comes back.
        checkAllPermissions();

    }

    private void checkAllPermissions() {
        // Reset first so the count reflects only this pass; onActivityResult and onResume can both
        // run this on one return from settings.
        permissionCount = 0;
        checkLocationPermission();
        checkPhonePermission();
        checkWriteExternalPermission();
        checkOverlayPermission();
    }

    private void setData() {
        permissionDisclosureData = new ArrayList<>();
        // Titles and descriptions come from two string arrays read at the same index, so each
        // needs at least as many entries as icons (4), or the lookup throws
        // ArrayIndexOutOfBoundsException; every row starts unmarked.
        for (int index = 0; index < icons.length; index++) {
            permissionDisclosureData.add(new PermissionDisclosureModel(icons[index], getResources().getStringArray(R.array.permission_disclosure_title)[index], getResources().getStringArray(R.array.permission_disclosure_description)[index], false));
        }
    }

    private void setPermissionAdapter() {
        mRvPermissionList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        permissionDisclosureAdapter = new PermissionDisclosureAdapter(permissionDisclosureData, this);
        mRvPermissionList.setAdapter(permissionDisclosureAdapter);
    }

    private void initViews() {
        mRvPermissionList = findViewById(R.id.permission_list);
        mBtnAccept = findViewById(R.id.accept);
        mBtnAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Accept closes the screen; enableAccept decides when it can be tapped.
        if (v.getId() == R.id.accept) {
            finish();
        }
    }

    @Override
    public void onPermissionItemCLick(int position) {
        permissionPosition = position;
        // Taps on marked rows are ignored, and rows are never unmarked in this class, so a granted
        // permission is not asked for again from here.
        if (!permissionDisclosureData.get(position).isEnable()) {
            switch (permissionPosition) {
                case 0:
                    // API 30 and up and API 29 each get their own instruction text, and the
                    // dialog's OK button then calls askLocationPermission; older versions ask at
                    // once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        showLocationPermissionInstructionDialogue(getString(R.string.Android11_location_dialog_message));
                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        showLocationPermissionInstructionDialogue(getString(R.string.Android10_location_dialog_message));
                    } else {
                        askLocationPermission();
                    }
                    break;
                case 1:
                    askPhonePermission();
                    break;
                case 2:
                    askReadWritePermission();
                    break;
                case 3:
                    // 30 is API level R; from there the overlay request goes through an
                    // instruction dialog first.
                    if (Build.VERSION.SDK_INT >= 30) {
                        showOverlayPermissionInstructionDialogue();
                    } else {
                        askOverlayPermission();
                    }
                    break;
            }
        }
    }

    private boolean checkLocationPermission() {
        boolean permissionFlag;
        // From API 29 only the background location grant is checked; below it, both fine and
        // coarse must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            permissionFlag = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        }
        if (permissionFlag) {
            permissionDisclosureData.get(0).setEnable(true);
            permissionDisclosureAdapter.notifyDataSetChanged();
            permissionCount++;
            enableAccept();
        }
        return permissionFlag;
    }

    private boolean checkPhonePermission() {
        boolean permissionFlag;
        permissionFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (permissionFlag) {
            permissionDisclosureData.get(1).setEnable(true);
            permissionDisclosureAdapter.notifyDataSetChanged();
            permissionCount++;
            enableAccept();
        }
        return permissionFlag;
    }

    // Accept becomes available only once all four permissions are granted
    private void enableAccept() {
        // enableAccept runs only after a check passes, so with no grants at all the button keeps
        // its previous state. Example: with location, phone and overlay granted but storage not,
        // the count reaches 3 and Accept is disabled; with all four granted, the fourth call sees
        // 4 and enables it.
        if (permissionCount > 3) {
            mBtnAccept.setClickable(true);
            mBtnAccept.setEnabled(true);
            mBtnAccept.setAlpha(1f);
            mBtnAccept.setBackground(getResources().getDrawable(R.drawable.btn_rounded_corner));
        } else {
            mBtnAccept.setClickable(false);
            mBtnAccept.setEnabled(false);
            mBtnAccept.setBackground(getResources().getDrawable(R.drawable.grey_btn_rounded_corner));
        }
    }

    private boolean checkOverlayPermission() {
        // Below API 23 the permission is granted at install, so it is counted and its row marked.
        boolean permissionFlag = true;
        // The SDK test comes first, so canDrawOverlays, added in API 23, is never called on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            permissionDisclosureData.get(3).setEnable(true);
            permissionDisclosureAdapter.notifyDataSetChanged();
            permissionCount++;
            enableAccept();
        } else {
            permissionFlag = false;
        }
        return permissionFlag;
    }

    private boolean checkWriteExternalPermission() {
        boolean permissionFlag;
        permissionFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (permissionFlag) {
            permissionDisclosureData.get(2).setEnable(true);
            permissionDisclosureAdapter.notifyDataSetChanged();
            permissionCount++;
            enableAccept();
        }
        return permissionFlag;
    }

    private void askLocationPermission() {
        // Requests only when the check fails; a check that passes here still marks the row and
        // adds to permissionCount.
        if (!checkLocationPermission()) {
            requestLocationPermission();
        }
    }

    private void askPhonePermission() {
        if (!checkPhonePermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_PERMISSION_REQUEST_CODE);
        }
    }

    private void askOverlayPermission() {
        if (!checkOverlayPermission()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The return from the settings page reaches onActivityResult with the overlay request
            // code.
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    private void askReadWritePermission() {
        if (!checkWriteExternalPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    private void requestLocationPermission() {
        // From API 29, background location is asked for together with fine and coarse; older
        // versions have no separate background permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
        // requestPermissions returns at once and its answer comes later, so these checks see the
        // state from before this request. Above API 29, with both foreground grants, background
        // missing and no rationale to show for it, the app details page is opened so background
        // access can be granted there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            )) {
                startInstalledAppDetailsActivity();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On API 29 the same step requires that no rationale is due for any of the three
            // permissions, that background is missing and that both foreground permissions are
            // granted.
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                startInstalledAppDetailsActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts false so an empty result, as from a cancelled request, counts as not granted; the
        // loop stops at the first denial. Example: GRANTED, DENIED, GRANTED ends false after the
        // second entry.
        boolean isAllGranted = false;
        //check all needed permissions together
        for (int res : grantResults) {
            // if permission allowed - result is GRANTED...if not allowed result will be DENIED
            isAllGranted = res == PackageManager.PERMISSION_GRANTED;
            if (!isAllGranted) {
                break;
            }
        }

        if (isAllGranted) {
            // The row to mark comes from permissionPosition, not from requestCode; the full
            // recheck then counts it and updates Accept.
            permissionDisclosureData.get(permissionPosition).setEnable(true);
            permissionDisclosureAdapter.notifyDataSetChanged();
            checkAllPermissions();
        }
    }

    private void showLocationPermissionInstructionDialogue(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setMessage(message);
        builder.setTitle(getString(R.string.location_dialog_permission));
        // Not cancelable, so the dialog closes only through OK, which goes straight on to the
        // location request.
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.dialog_okay), (dialog, which) -> askLocationPermission());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showOverlayPermissionInstructionDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        builder.setMessage(getString(R.string.draw_overlay_permission_message));
        builder.setTitle(getString(R.string.draw_overlay_permission));
        // Same flow as the location dialog, ending in askOverlayPermission.
        builder.setCancelable(false);

        builder.setPositiveButton(
                getString(R.string.dialog_okay), (dialog, which) -> askOverlayPermission());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the return from the overlay settings page is handled, with a full recheck that
        // updates every row and Accept.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            checkAllPermissions();
        }
    }

    /**
     * Opens this app's system details page, where permissions can be changed by hand; onResume
     * rechecks everything when the user returns.
     */
    public void startInstalledAppDetailsActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        startActivity(i);
    }
}
