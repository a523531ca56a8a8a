/*
 * Shows one row per Defect with its category, its major and minor entries and its notes. The class
 * is package-private, so only code in the adapter package can create it.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Defect;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class add the defects list in recycler view.
 **/


class DefectsListAdapter extends RecyclerView.Adapter<DefectsListAdapter.MyViewHolder> {

    private final Context context;
    /**
     * Read on every bind and by getItemCount; the adapter keeps the caller's list itself rather
     * than a copy.
     */
    List<Defect> defecList;

    public DefectsListAdapter(Context context,  List<Defect> defecList) {
        this.context = context;
        this.defecList = defecList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.defects_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {

        Defect defect = defecList.get(position);
        myViewHolder.item.setText(defect.getCategory());

        // Entries are joined with line breaks so each takes its own line, e.g. Horn and Wipers
        // show as two lines.
        myViewHolder.majorDefects.setText(StringUtils.join(defect.getMajor(), "\n"));
        myViewHolder.minorDefects.setText(StringUtils.join(defect.getMinor(), "\n"));
        // Notes are shown as they are, with no trimming or default text.
        myViewHolder.description.setText(defect.getNotes());

    }

    @Override
    public int getItemCount() {
        return defecList.size();
    }

    /**
     * Holds the views of a defect row.
     */

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView item, majorDefects, minorDefects, description;

        public MyViewHolder(View view) {
            super(view);

            item = view.findViewById(R.id.item);
            majorDefects = view.findViewById(R.id.major);
            minorDefects = view.findViewById(R.id.minor);
            description = view.findViewById(R.id.description);
        }
    }
}
