/*
 * Handles a tap on a vehicle in a list by asking the driver to confirm the switch in a dialog; on
 * confirm it makes the tapped vehicle the current one. Confirming writes the choice to SharedPref
 * and VehicleUtils and posts a debug log of the new asset vehicle id. It also queues a
 * VehicleSelection for DataSender, which stores it and starts TCPBackgroundService on a background
 * thread. The name saved before the tap is read first and compared afterwards, so the host's
 * connectToNewVehicle learns whether the driver was previously on "No Vehicle". Cancel only tells
 * the host and closes the dialog.
 */
package com.zenterio.harpie.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.network.LogsDataHandler;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.LogData;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.newModel.VehicleSelection;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.List;

public class VehicleSpinnerOnItemSelectedListener implements AdapterView.OnItemClickListener {
    /**
     * Indexed by the clicked position, so it must be in the same order as the adapter that fills
     * the list.
     */
    private List<Vehicle> mData;
    private Context context;

    AdapterCallback callback;

    public VehicleSpinnerOnItemSelectedListener(Context context, List<Vehicle> mdata, AdapterCallback callback) {
        this.context = context;
        this.mData = mdata;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // An empty list shows no dialog at all.
        if (mData.size() > 0) {
            // Read before the dialog opens, so it still holds the previous vehicle's name when
            // confirm runs; setVehicle overwrites this preference.
            String currentVehicle = SharedPref.getInstance().getValueFromSharedPreference(FleetConstants.VEHICLE_SELECTED, "");

            LogsController.getInstance().getLastEvent();
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflaterAndroid.inflate(R.layout.dialog_vehicle_selection, null);

            TextView switchVehicleConfirm = (TextView) dialogView.findViewById(R.id.switch_vehicle_confirm);
            // The prompt is the localized switch string, then the tapped vehicle's name, then "
            // ?". For a vehicle named Truck 7 it ends in "Truck 7 ?".
            switchVehicleConfirm.setText(context.getResources().getString(R.string.switch_vehicle_confirm) + " " + mData.get(pos).getName() + " ?");


            Button buttonCancel = (Button) dialogView.findViewById(R.id.cancel_button_switch);
            Button buttonConfirm = (Button) dialogView.findViewById(R.id.confirm_button_switch);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel changes no stored state; it only notifies the host before closing.
                    callback.onCancelClicked();
                    alertDialog.dismiss();
                }
            });
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed after setVehicle, so the host callback inside
                    // setVehicle runs while the dialog is still showing.
                    setVehicle(currentVehicle, pos);
                    alertDialog.dismiss();
                }
            });

            alertDialog.setView(dialogView);
            alertDialog.show();
        }
    }

    /**
     * Applies a confirmed choice in a fixed order. First come the selection flag, asset vehicle id
     * and debug log. Then the driver and time are filled in and the background send is queued.
     * Next the saved name and current vehicle are updated, and the host callback runs last.
     */
    private void setVehicle(String currentVehicle, int pos) {
        VehicleSelection vSelect = new VehicleSelection();

        // Only the exact name "No Vehicle" counts as no vehicle: id 0, driving false, flag false,
        // and a log reading "setAssetCurrentVehicleID: null". Any other row logs its own id
        // instead.
        if (mData.get(pos).getName().equals("No Vehicle")) {
            vSelect.setVehicle_id(0);
            vSelect.setDriving(false);
            SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", false);
            VehicleUtils.getInstance().setAssetCurrentVehicleID(0);
            String jsonString = Utilities.getInstance().getGson().toJson(new LogData("setAssetCurrentVehicleID: null",
                    LogsDataHandler.LogType.DEBUG.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(jsonString);
        } else {
            vSelect.setVehicle_id(mData.get(pos).getId());
            vSelect.setDriving(true);
            SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", true);
            VehicleUtils.getInstance().setAssetCurrentVehicleID(mData.get(pos).getId());
            String jsonString = Utilities.getInstance().getGson().toJson(new LogData("setAssetCurrentVehicleID: " + mData.get(pos).getId(),
                    LogsDataHandler.LogType.DEBUG.getValue(), TimeUtil.createServerFormattedCurrentTime(1, true)));
            LogsDataHandler.getInstance().postLogs(jsonString);

        }

        Assest mainAssest = AssestUtils.getInstance().getMainDriver();
        // The main driver's id wins; the saved clock-in id is used only when AssestUtils has no
        // main driver.
        if (mainAssest != null) {
            vSelect.setDriver(String.valueOf(mainAssest.getId()));
        } else {
            vSelect.setDriver(SharedPref.getInstance().getValueFromSharedPreference("clockinID", ""));
        }
        vSelect.setUpdateTime(System.currentTimeMillis());

        new VehicleSpinnerOnItemSelectedListener.DataSender(vSelect, 0).execute();

        SharedPref.getInstance().saveValueToSharedPreference(FleetConstants.VEHICLE_SELECTED, mData.get(pos).getName());

        // This is called for "No Vehicle" too, with that row's own id, whereas
        // setAssetCurrentVehicleID got 0 in that case.
        VehicleUtils.getInstance().setCurrentVehicle(mData.get(pos).getId());

        boolean wasNoVehicle = false;
        // Compares, ignoring case, against the name read before the dialog. Switching from "No
        // Vehicle" to any vehicle gives true; switching from one vehicle to another gives false.
        if (currentVehicle.equalsIgnoreCase("No Vehicle")) {
            wasNoVehicle = true;
        }

        if (callback != null) {
            callback.connectToNewVehicle(wasNoVehicle);
        }
    }

    /**
     * Does background work without a cancel selection: a non-null selection is upserted through
     * SqliteController, then TCPBackgroundService is started. From Android O on it starts as a
     * foreground service, since plain startService from the background is restricted there.
     */
    public static class DataSender extends AsyncTask<Void, Void, Boolean> {
        VehicleSelection newVehicleSelection;
        int fixStatus;

        public DataSender(VehicleSelection selection, int fixStatus) {
            this.newVehicleSelection = selection;
            this.fixStatus = fixStatus;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (newVehicleSelection != null)
                SqliteController.getInstance().upsertTCPEvent(newVehicleSelection, fixStatus, 4);
            Intent tcpBackgroundService = new Intent(Utilities.getContext(), TCPBackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utilities.getContext().startForegroundService(tcpBackgroundService);
            } else {
                Utilities.getContext().startService(tcpBackgroundService);
            }

            return true;
        }
    }

    /**
     * Host hooks: onCancelClicked on cancel, and connectToNewVehicle after a confirmed switch,
     * with whether the previously saved name was "No Vehicle".
     */
    public interface AdapterCallback {
        void onCancelClicked();
        void connectToNewVehicle(boolean wasNoVehicle);
    }
}
