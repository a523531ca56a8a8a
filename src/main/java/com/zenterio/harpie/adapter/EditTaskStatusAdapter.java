/*
 * Lists the Utilities.TaskStatus values as rows in which the current status is highlighted and
 * cannot be tapped. A row is highlighted when its enum name matches selectedStatus, ignoring case.
 * Tapping any other row passes that status's name and its black icon to OnStatusChangeListener.
 */
package com.zenterio.harpie.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.singleton.Utilities;

public class EditTaskStatusAdapter extends RecyclerView.Adapter<EditTaskStatusAdapter.ViewHolder> {
    private Utilities.TaskStatus[] statusItemArray;
    private OnStatusChangeListener onStatusChangeListener;
    private String selectedStatus;

    public EditTaskStatusAdapter(OnStatusChangeListener onStatusChangeListener, String selectedStatus) {
        this.onStatusChangeListener = onStatusChangeListener;
        this.selectedStatus = selectedStatus;
        statusItemArray = Utilities.TaskStatus.values();
    }

    @Override
    public int getItemCount() {
        // The last declared TaskStatus constant is never listed; with five constants only the
        // first four rows appear.
        return statusItemArray.length - 1;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_status_list_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.statusName.setText(statusItemArray[position].getDescription());

        holder.statusName.setCompoundDrawablesWithIntrinsicBounds(statusItemArray[position].getWhiteStatusIcon(), 0, 0, 0);

        // Compares against the enum constant's name(), not its description, so selectedStatus must
        // hold a constant name.
        if (selectedStatus.equalsIgnoreCase(statusItemArray[position].name())) {
            holder.parentLayoutView.setEnabled(false);
            holder.statusName.setTextColor(Color.parseColor("#ffd192"));
            holder.statusName.setCompoundDrawablesWithIntrinsicBounds(statusItemArray[position].getHighlightIcon(), 0, 0, 0);
            holder.parentLayoutView.setClickable(false);
        } else {
            holder.parentLayoutView.setEnabled(true);
            holder.statusName.setTextColor(Color.WHITE);
            holder.statusName.setCompoundDrawablesWithIntrinsicBounds(statusItemArray[position].getWhiteStatusIcon(), 0, 0, 0);
            holder.parentLayoutView.setClickable(true);
            holder.parentLayoutView.setOnClickListener(view -> {
                        // The listener gets the black icon resource, not the white one drawn in
                        // the list.
                        onStatusChangeListener.onStatusChanged(statusItemArray[position].name(), statusItemArray[position].getBlackStatusIcon());

                    }
            );
        }
    }

    /**
     * Receives the chosen status's enum name and its black icon resource.
     */
    public interface OnStatusChangeListener {
        void onStatusChanged(String statusName, int iconRes);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView statusName;
        private ConstraintLayout parentLayoutView;

        public ViewHolder(View view) {
            super(view);
            statusName = view.findViewById(R.id.statusName);
            parentLayoutView = view.findViewById(R.id.item_list);
        }

    }
}
