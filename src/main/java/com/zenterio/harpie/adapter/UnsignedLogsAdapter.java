/*
 * Lists unsigned logs, one row each, showing the log's date as formatted by
 * DateUtil.displayFullMonthAndDay. A tap on a row's text hands that Log object to
 * OnLogItemClickListener, so the caller decides what to open.
 */
package com.zenterio.harpie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.DateUtil;

import java.util.List;

public class UnsignedLogsAdapter extends RecyclerView.Adapter<UnsignedLogsAdapter.ViewHolder> {
    private List<Log> unsignedLogsList;
    private OnLogItemClickListener onLogItemClickListener;

    public UnsignedLogsAdapter(List<Log> unsignedLogsList,
                               OnLogItemClickListener onLogItemClickListener) {
        this.unsignedLogsList = unsignedLogsList;
        this.onLogItemClickListener = onLogItemClickListener;
    }

    @Override
    public int getItemCount() {
        return unsignedLogsList.size();
    }

    @NonNull
    @Override
    public UnsignedLogsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.unsigned_logs_list_item, parent, false);
        return new UnsignedLogsAdapter.ViewHolder(listItem);

    }

    @Override
    public void onBindViewHolder(@NonNull UnsignedLogsAdapter.ViewHolder holder, int position) {
        // The text view named statusName holds the formatted log date.
        holder.statusName.setText(DateUtil.displayFullMonthAndDay(this.unsignedLogsList.get(position).getDate()));

        holder.statusName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured at bind time to find the log that is passed on.
                onLogItemClickListener.onItemSelected(unsignedLogsList.get(position));
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView statusName;

        public ViewHolder(View itemView) {
            super(itemView);
            statusName = itemView.findViewById(R.id.statusName);
        }
    }

    public interface OnLogItemClickListener {
        void onItemSelected(Log log);
    }
}
