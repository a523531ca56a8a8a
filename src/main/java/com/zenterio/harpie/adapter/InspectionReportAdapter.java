/*
 * Shows one row per defect category, each with a header, a divider and up to two nested lists of
 * minor and major items built with DefectsAdapter. A delete raised inside a nested list arrives
 * through a DefectsListener. It is forwarded to the InspectionReportListener together with the
 * area and category of that row's Defect. Rows whose category has neither minor nor major items
 * hide all of their content.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.DefectsListener;
import com.zenterio.harpie.interfaces.InspectionReportListener;
import com.zenterio.harpie.newModel.Defect;

import java.util.List;

public class InspectionReportAdapter extends RecyclerView.Adapter<com.zenterio.harpie.adapter.InspectionReportAdapter.MyViewHolder> {
    /**
     * Each Defect supplies a category, an area and its minor and major item lists. Those lists are
     * read without null checks, so they must be non-null.
     */
    List<Defect> inspectionModels;
    Context context;
    InspectionReportListener inspectionReportListener;
    private RecyclerView.RecycledViewPool viewPool;

    public InspectionReportAdapter(Context context, List<Defect> inspectionModels, InspectionReportListener inspectionReportListener) {
        this.inspectionModels = inspectionModels;
        this.context = context;
        this.inspectionReportListener = inspectionReportListener;
        viewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public com.zenterio.harpie.adapter.InspectionReportAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_defects, parent, false);

        return new com.zenterio.harpie.adapter.InspectionReportAdapter.MyViewHolder(itemView);
    }

    /**
     * Holds the category header, the divider v1 and the two nested lists of one row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        RecyclerView minorList, majorList;
        TextView categoryText;
        View v1;

        public MyViewHolder(View view) {
            super(view);
            categoryText = view.findViewById(R.id.category_text);
            v1 = view.findViewById(R.id.v1);
            minorList = view.findViewById(R.id.minor_list);
            majorList = view.findViewById(R.id.major_list);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Fixed size tells each nested RecyclerView that adapter changes do not alter its own
        // size. Both layout managers are replaced on every bind.
        holder.majorList.setHasFixedSize(true);
        holder.minorList.setHasFixedSize(true);

        holder.minorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.minorList.setNestedScrollingEnabled(false);

        holder.majorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.majorList.setNestedScrollingEnabled(false);
        // When both counts are zero, the header, divider and both lists are hidden. Every branch
        // sets each view's visibility, so a recycled row never keeps views from its previous
        // category.
        if (inspectionModels.get(position).getMinor().size() <= 0 && inspectionModels.get(position).getMajor().size() <= 0) {
            holder.categoryText.setVisibility(View.GONE);
            holder.v1.setVisibility(View.GONE);
            holder.minorList.setVisibility(View.GONE);
            holder.majorList.setVisibility(View.GONE);
        } else {
            holder.categoryText.setVisibility(View.VISIBLE);
            holder.v1.setVisibility(View.VISIBLE);

            holder.categoryText.setText(inspectionModels.get(position).getCategory());


            if (inspectionModels.get(position).getMinor().size() > 0) {
                holder.minorList.setVisibility(View.VISIBLE);
                // For the minor list, DefectsAdapter receives 0 and true.
                DefectsAdapter defectsAdapter = new DefectsAdapter(inspectionModels.get(position).getMinor(), 0, true, new DefectsListener() {
                    @Override
                    public void deleteListener(boolean isMinor, String itemName) {
                        // The area and category are looked up by the position captured at bind time.
                        inspectionReportListener.deleteListener(inspectionModels.get(position).getArea(), inspectionModels.get(position).getCategory(), isMinor, itemName);
                    }
                });
                holder.minorList.setAdapter(defectsAdapter);
            } else {
                holder.minorList.setVisibility(View.GONE);
            }

            if (inspectionModels.get(position).getMajor().size() > 0) {
                holder.majorList.setVisibility(View.VISIBLE);
                // For the major list, DefectsAdapter receives the minor count plus one (e.g. 3
                // minor items give 4) and false. The flag that DefectsAdapter passes back is
                // forwarded unchanged.
                DefectsAdapter majorDefectAdapter = new DefectsAdapter(inspectionModels.get(position).getMajor(), inspectionModels.get(position).getMinor().size() + 1, false, new DefectsListener() {
                    @Override
                    public void deleteListener(boolean isMajor, String itemName) {
                        inspectionReportListener.deleteListener(inspectionModels.get(position).getArea(), inspectionModels.get(position).getCategory(), isMajor, itemName);
                    }
                });
                holder.majorList.setAdapter(majorDefectAdapter);
            } else {
                holder.majorList.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public int getItemCount() {
        // One row per category, including rows whose content ends up hidden.
        return inspectionModels.size();
    }
}
