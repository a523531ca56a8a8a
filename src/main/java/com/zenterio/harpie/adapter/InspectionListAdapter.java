/*
 * Binds a list of inspection reports to rows that show the report time in the given zone, driver,
 * carrier, vehicle, trailers, location and odometer, plus two nested lists of vehicle and trailer
 * defects. Driver and vehicle names are fetched from the SqliteController singleton during each
 * bind, keyed by ids stored on the report. When a report has defects, each nested list gets a
 * fresh DefectsListAdapter. When it has none, a placeholder view replaces that list and its column
 * labels.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.InspectionReport;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.TimeUtil;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.List;

public class InspectionListAdapter extends RecyclerView.Adapter<InspectionListAdapter.MyViewHolder> {
    /**
     * The constructor stores the caller's list reference rather than a copy. Later changes to that
     * list show up only after the adapter is notified of them.
     */
    List<InspectionReport> inspectionReportList;
    private final Context context;
    Log log;
    /**
     * Zone passed to TimeUtil each time a report time is formatted.
     */
    String timeZone;

    public InspectionListAdapter(Context mContext, List<InspectionReport> inspectionReportList, String timeZone) {
        context = mContext;
        this.inspectionReportList = inspectionReportList;
        this.timeZone = timeZone;
    }

    /**
     * Looks up every row child view once per inflated row, so binding only sets text and
     * visibility instead of searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mTxtDate, driverName, carrierName, vehicle, trailerName, location, odometer;

        private TextView noVehicleView, noTrailerView;
        private TextView itemLabel, majorLabel, minorLabel, descriptionLabel;
        private TextView trailerItemLabel, trailerMajorLabel, trailerMinorLabel, trailerDescriptionLabel;

        private RecyclerView vehicleListView, trailerListView;

        public MyViewHolder(View view) {
            super(view);

            mTxtDate = view.findViewById(R.id.dateLabel);
            driverName = view.findViewById(R.id.DriverName);
            carrierName = view.findViewById(R.id.carrierName);
            vehicle = view.findViewById(R.id.vehicle);
            trailerName = view.findViewById(R.id.trailerName);
            location = view.findViewById(R.id.location);
            odometer = view.findViewById(R.id.odometer);
            noVehicleView = view.findViewById(R.id.noVehicleView);
            noTrailerView = view.findViewById(R.id.noTrailerView);
            vehicleListView = view.findViewById(R.id.vehicleDefectsList);
            trailerListView = view.findViewById(R.id.trailer_defects_list);
            itemLabel = view.findViewById(R.id.itemLabel);
            majorLabel = view.findViewById(R.id.majorLabel);
            minorLabel = view.findViewById(R.id.minorLabel);
            descriptionLabel = view.findViewById(R.id.descriptionLabel);
            trailerItemLabel = view.findViewById(R.id.trailerItemLabel);
            trailerMajorLabel = view.findViewById(R.id.trailerMajorLabel);
            trailerMinorLabel = view.findViewById(R.id.trailerMinorLabel);
            trailerDescriptionLabel = view.findViewById(R.id.trailerDescriptionLabel);
        }
    }

    @Override
    public InspectionListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout parameters, and attachToRoot false leaves attaching the row
        // to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inspection_item_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        InspectionReport ir = inspectionReportList.get(position);
        // TimeUtil turns the stored time into a long first. The pattern's hh with aa prints a
        // 12-hour clock followed by an AM/PM marker.
        holder.mTxtDate.setText(TimeUtil.displayDateTimeOfDay(TimeUtil.getTimeInLong(ir.getTime()), "yyyy-MM-dd hh:mm:ss aa", timeZone));
        // The driver name is a database lookup made on every bind: the asset with the report's
        // asset id supplies the displayed name.
        holder.driverName.setText(SqliteController.getInstance().getAssetForParticularId(ir.getAssetId()).getName());
        holder.carrierName.setText(ir.getCarrierName());
        // The report keeps the vehicle id as a string. Integer.valueOf throws
        // NumberFormatException unless it holds a decimal integer.
        holder.vehicle.setText(SqliteController.getInstance().getVehicle(Integer.valueOf(ir.getVehicle())).getName());
        // City and state are joined by a bare comma, e.g. Austin and TX show as Austin,TX.
        holder.location.setText(ir.getCity() + "," + ir.getState());
        holder.odometer.setText(String.valueOf(ir.getOdometer()));
        holder.trailerName.setText(ir.getTrailerNumbersDisplay());

        // Null and empty defect lists are handled alike. Both branches set every view's visibility
        // because rows are recycled, and a row last bound to a report with defects would otherwise
        // keep showing its list and labels.
        if (ir.vehicle_defects() != null && ir.vehicle_defects().size() > 0) {
            holder.noVehicleView.setVisibility(View.GONE);
            holder.vehicleListView.setVisibility(View.VISIBLE);
            // A new adapter and layout manager are built on each bind, so the nested list always
            // shows this report's defects rather than those of the row's previous report.
            DefectsListAdapter defectsAdapter = new DefectsListAdapter(context, ir.vehicle_defects());

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            holder.vehicleListView.setLayoutManager(linearLayoutManager);
            // With nested scrolling off, the inner list moves with the outer list instead of
            // scrolling on its own.
            holder.vehicleListView.setNestedScrollingEnabled(false);
            holder.vehicleListView.setItemAnimator(new DefaultItemAnimator());
            holder.vehicleListView.setAdapter(defectsAdapter);

            holder.itemLabel.setVisibility(View.VISIBLE);
            holder.majorLabel.setVisibility(View.VISIBLE);
            holder.minorLabel.setVisibility(View.VISIBLE);
            holder.descriptionLabel.setVisibility(View.VISIBLE);

        } else {
            holder.noVehicleView.setVisibility(View.VISIBLE);
            holder.vehicleListView.setVisibility(View.GONE);

            holder.itemLabel.setVisibility(View.GONE);
            holder.majorLabel.setVisibility(View.GONE);
            holder.minorLabel.setVisibility(View.GONE);
            holder.descriptionLabel.setVisibility(View.GONE);
        }


        // The trailer section uses the same show-or-hide logic, applied to the trailer defect
        // list, its placeholder and its four labels.
        if (ir.trailer_defects() != null && ir.trailer_defects().size() > 0) {
            holder.noTrailerView.setVisibility(View.GONE);
            holder.trailerListView.setVisibility(View.VISIBLE);
            DefectsListAdapter defectsAdapter = new DefectsListAdapter(context, ir.trailer_defects());

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);

            holder.trailerListView.setLayoutManager(linearLayoutManager);
            holder.trailerListView.setNestedScrollingEnabled(false);
            holder.trailerListView.setItemAnimator(new DefaultItemAnimator());
            holder.trailerListView.setAdapter(defectsAdapter);

            holder.trailerItemLabel.setVisibility(View.VISIBLE);
            holder.trailerMajorLabel.setVisibility(View.VISIBLE);
            holder.trailerMinorLabel.setVisibility(View.VISIBLE);
            holder.trailerDescriptionLabel.setVisibility(View.VISIBLE);
        } else {
            holder.noTrailerView.setVisibility(View.VISIBLE);
            holder.trailerListView.setVisibility(View.GONE);

            holder.trailerItemLabel.setVisibility(View.GONE);
            holder.trailerMajorLabel.setVisibility(View.GONE);
            holder.trailerMinorLabel.setVisibility(View.GONE);
            holder.trailerDescriptionLabel.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // One row per inspection report.
        return inspectionReportList.size();
    }
}
