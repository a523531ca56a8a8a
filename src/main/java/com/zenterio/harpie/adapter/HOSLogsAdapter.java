/*
 * Shows a flat list of ListItemHolder entries that mixes separator labels and daily log rows.
 * getItemViewType reads each entry's type field, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder hands the entry to that holder's bind. Each log-row bind queries
 * SqliteController for deferred hours and SharedPref for the reseller id to pick a background. A
 * tap on a log row passes its ListItemHolder to the OnItemClickListener.
 */
package com.zenterio.harpie.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.OnItemClickListener;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class HOSLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ListItemHolder> items;
    private OnItemClickListener listener;

    public HOSLogsAdapter(List<ListItemHolder> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * An entry's type must be one of these two values; onCreateViewHolder only creates a holder
     * for these.
     */
    private static final int TYPE_SEPARATOR = 0;
    private static final int TYPE_LIST_ITEM = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_SEPARATOR:
                view = inflater.inflate(R.layout.log_seprator_view, parent, false);
                viewHolder = new SeparatorViewHolder(view);
                break;

            case TYPE_LIST_ITEM:
                view = inflater.inflate(R.layout.log_current_day_view, parent, false);
                viewHolder = new ViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's view type is the entry's type returned by getItemViewType, so each cast
        // matches the holder created for it.
        switch (viewHolder.getItemViewType()) {
            case TYPE_SEPARATOR:
                SeparatorViewHolder holder = (SeparatorViewHolder) viewHolder;
                holder.bind(items.get(position), listener);
                break;

            case TYPE_LIST_ITEM:
                HOSLogsAdapter.ViewHolder vh = (HOSLogsAdapter.ViewHolder) viewHolder;
                vh.bind(items.get(position), listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Nullable
    public ListItemHolder getItem(int position) {
        // Returns null for positions at or past the end instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        SeparatorViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.log_separator_text);
        }

        /**
         * Separator rows show only the entry's label and have no tap handling.
         */
        void bind(final ListItemHolder item, final OnItemClickListener listener) {
            label.setText(item.label);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayView;
        TextView dateView;
        TextView hoursWorked;
        TextView dvirText;
        TextView odometerField;
        public View background;
        ImageView errorIcon;
        ImageView logSignErrorIcon;

        private ViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.log_date_view);
            dateView = itemView.findViewById(R.id.log_day_view);
            hoursWorked = itemView.findViewById(R.id.log_day_hours);
            dvirText = itemView.findViewById(R.id.log_dvir);
            errorIcon = itemView.findViewById(R.id.log_error_view);
            logSignErrorIcon = itemView.findViewById(R.id.log_sign_error_view);
            odometerField = itemView.findViewById(R.id.odometer_value);
        }

        void bind(final ListItemHolder item, final OnItemClickListener listener) {
            // label goes to the view with id log_day_view and label2 to the one with id
            // log_date_view.
            dateView.setText(item.label);
            dayView.setText(item.label2);
            hoursWorked.setText(item.description);
            dvirText.setText(item.description2);

            if (item.error) errorIcon.setVisibility(View.VISIBLE);
            else errorIcon.setVisibility(View.GONE);

            if (item.logSignError) logSignErrorIcon.setVisibility(View.VISIBLE);
            else logSignErrorIcon.setVisibility(View.GONE);
            
            // Logs with deferred hours are highlighted
            if (SqliteController.getInstance().getLogDeferHour(item.log.getId())!=0){
                itemView.setBackgroundColor(Color.parseColor("#FFF1F1"));
            }else{
                // Rows with no deferred hours use the reseller palette: id 1704 selects green, and
                // any other value, including the default 3, selects the standard background.
                int resellerId = SharedPref.getInstance().getValueFromSharedPreference("reseller", 3);
                if (resellerId == 1704) {
                    itemView.setBackgroundColor(ContextCompat.getColor(Utilities.getContext(), R.color.list_item_background_green));

                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(Utilities.getContext(), R.color.list_item_background));
                }
            }
            // Locale.ENGLISH keeps a dot as the decimal separator: 1234.567 shows as "1234.57 Km".
            odometerField.setText(String.format(Locale.ENGLISH,"%.2f Km", item.odometer));
            // A new listener is set on every bind, so a recycled row reports the entry it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    /**
     * Serializable entry carrying a row's display data; bind reads the type, labels, descriptions,
     * error flags and odometer.
     */
    public static class ListItemHolder implements Serializable {
        public Log log;
        int logIndex;
        int type;
        String label;
        String label2;
        String label3;
        String description;
        String description2;
        boolean error;
        boolean logSignError;
        double odometer;
        boolean deferHourExist;
        public ListItemHolder(int type, Object object, int index, String label, String label2, String label3, String description, String description2, boolean error, boolean logSignError, double odometer, boolean deferHourExist) {
            this.type = type;
            // log stays null unless the passed object is a Log, as is typical for separator
            // entries; bind calls item.log.getId(), so type 1 entries need a Log.
            if (object instanceof Log) this.log = (Log) object;
            this.logIndex = index;
            this.label = label;
            this.label2 = label2;
            this.label3 = label3;
            this.description = description;
            this.description2 = description2;
            this.error = error;
            this.logSignError = logSignError;
            this.odometer = odometer;
            this.deferHourExist=deferHourExist;
        }
    }
}
