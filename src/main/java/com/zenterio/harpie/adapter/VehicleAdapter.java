/*
 * Backs a RecyclerView of vehicles: each row shows a vehicle's name and icon, and a tap makes that
 * vehicle the driver's current one. The list comes from VehicleUtils at construction and can be
 * replaced through updateList. Both paths sort every entry after the first by name, ignoring case,
 * and leave the first entry where it is. A tap builds a VehicleSelection and writes the choice to
 * SharedPref and VehicleUtils. It then hands the selection to DataSender, which stores it and
 * starts the service on a background thread, and finally tells the host through AdapterCallback.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.newModel.VehicleSelection;
import com.zenterio.harpie.services.TCPBackgroundService;
import com.zenterio.harpie.singleton.AssestUtils;
import com.zenterio.harpie.singleton.FleetConstants;
import com.zenterio.harpie.singleton.ImageLoader;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.singleton.VehicleUtils;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private Context context;
    private ArrayList<Vehicle> mData;
    private ImageLoader imageLoader;
    private Boolean startedFromMain;


    /**
     * Host that is told after each row tap; it is called without a null check, so it must be set.
     */
    AdapterCallback callback;

    public VehicleAdapter(Context context, Boolean startedFromMain, AdapterCallback callback) {
        this.context = context;
        mData = VehicleUtils.getInstance().getVehicleList();
        // Collections.sort on a subList reorders the backing list, so this sorts the list that
        // getVehicleList returned in place; index 0 is outside the range and stays first.
        Collections.sort(mData.subList(1, mData.size()), new Comparator<Vehicle>() {
            @Override public int compare(final Vehicle o1, final Vehicle o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        notifyDataSetChanged();
        imageLoader = new ImageLoader(context);
        this.startedFromMain = startedFromMain;
        this.callback = callback;
    }

    /**
     * Sorts the caller's list in place from index 1 on; the size check skips the sort for lists of
     * zero or one entry, which have nothing after the first to order. For example, ["X", "beta",
     * "Alpha"] becomes ["X", "Alpha", "beta"].
     */
    public void updateList(ArrayList<Vehicle> vehicleList) {
        if(vehicleList.size() > 1) {
            Collections.sort(vehicleList.subList(1, vehicleList.size()), new Comparator<Vehicle>() {
                @Override
                public int compare(final Vehicle o1, final Vehicle o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }
        // Keeps the caller's list object itself, so later changes to it show after the next
        // notify.
        this.mData = vehicleList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        RecyclerViewHolder rcv = new RecyclerViewHolder(view);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        holder.title.setText(mData.get(position).getName());
        imageLoader.DisplayImage(mData.get(position).getIcon(), holder.icon);
        // The listener is set again on every bind because holders are recycled; the click reads
        // mData at the pos handed to onClick, not at the captured position.
        holder.setClickListener(new RecyclerViewHolder.ClickListener() {

            @Override
            public void onClick(View v, int pos) {

                VehicleSelection selection = new VehicleSelection();
                // Only the exact, case-sensitive name "No Vehicle" clears the choice: vehicle id
                // 0, not driving, and the "vehicleselection" flag false. Any other row records its
                // own id and sets driving.
                if (mData.get(pos).getName().equals("No Vehicle")) {
                    selection.setVehicle_id(0);
                    selection.setDriving(false);
                    SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", false);
                    VehicleUtils.getInstance().setAssetCurrentVehicleID(0);
                } else {
                    selection.setVehicle_id(mData.get(pos).getId());
                    selection.setDriving(true);
                    SharedPref.getInstance().saveValueToSharedPreference("vehicleselection", true);
                    VehicleUtils.getInstance().setAssetCurrentVehicleID(mData.get(pos).getId());
                }
                // The driver starts as the saved clock-in id and is overwritten by the main
                // driver's id when AssestUtils has one, so the clock-in id is only a fallback.
                selection.setDriver(SharedPref.getInstance().getValueFromSharedPreference("clockinID", ""));
                selection.setUpdateTime(System.currentTimeMillis());
                Assest mainAssest = AssestUtils.getInstance().getMainDriver();
                if(mainAssest != null)
                    selection.setDriver(String.valueOf(mainAssest.getId()));

                // The database write and service start run on the AsyncTask's thread, so the saved
                // name and the host callback below may be handled before they finish.
                new VehicleAdapter.DataSender(selection, 0).execute();

                // The name is saved even for "No Vehicle"; VehicleSpinnerOnItemSelectedListener
                // reads this preference back as the previous vehicle.
                SharedPref.getInstance().saveValueToSharedPreference(FleetConstants.VEHICLE_SELECTED, mData.get(pos).getName());

                callback.onVehicleSelect();
            }
        });
    }

    /**
     * Runs off the main thread: it upserts the selection through SqliteController and then starts
     * TCPBackgroundService. It uses startForegroundService on Android O and later and startService
     * before that. The task always reports true, and no onPostExecute is defined.
     */
    public static class DataSender extends AsyncTask<Void, Void, Boolean> {
        VehicleSelection vehicleSelection;
        VehicleSelection cancelSelection;
        int fixStatus;

        public DataSender(VehicleSelection selection, int fixStatus) {
            this.vehicleSelection = selection;
            cancelSelection = cancelSelection;
            this.fixStatus = fixStatus;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (cancelSelection != null) {
                SqliteController.getInstance().upsertTCPEvent(cancelSelection, fixStatus, 4);
            }

            SqliteController.getInstance().upsertTCPEvent(vehicleSelection, fixStatus, 4);
            Intent myService = new Intent(Utilities.getContext(), TCPBackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Utilities.getContext().startForegroundService(myService);
            } else {
                Utilities.getContext().startService(myService);
            }
            return true;
        }
    }

    public interface AdapterCallback {
        void onVehicleSelect();
    }
}
