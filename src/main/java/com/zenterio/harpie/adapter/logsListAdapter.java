/*
 * Shows one day's events as rows of a log table: status, start time, duration, location, odometer
 * and notes. Each bind reads the event at that position together with the Log given at
 * construction. Events that began before the log's start are collapsed to zero size, and the start
 * time shown is never earlier than the log's start. Times are formatted by TimeUtil using the
 * log's eld mode and time zone.
 */
package com.zenterio.harpie.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.ELDController;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.newModel.Log;
import com.zenterio.harpie.singleton.TimeUtil;

import java.util.List;

public class logsListAdapter extends RecyclerView.Adapter<logsListAdapter.MyViewHolder> {
    /**
     * Read by position on each bind; the adapter keeps the caller's list object rather than a
     * copy.
     */
    List<Event> sameDayEvents;
    private final Context context;
    Log log;

    public logsListAdapter (Context context, List<Event> sameDayEvents, Log log) {
        this.context = context;
        this.sameDayEvents = sameDayEvents;
        this.log = log;
    }

    @NonNull
    @Override
    public logsListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.log_item_row, viewGroup, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {

        // Events that started before the log's start are collapsed
        if(TimeUtil.convertTimeToSeconds(sameDayEvents.get(i).getStart_time()) < TimeUtil.convertTimeToSeconds(log.getUtc_start_time())){
            // Visibility and zero-size layout params are both set, and the else branch restores
            // them, because a recycled holder may still carry the collapsed state from an earlier
            // event.
            myViewHolder.mainLayout.setVisibility(View.GONE);
            myViewHolder.mainLayout.setLayoutParams(new RecyclerView.LayoutParams(0,0));
        }
        else
        {
            myViewHolder.mainLayout.setVisibility(View.VISIBLE);
            myViewHolder.mainLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A non-null type parameter is shown as given; otherwise ELDController derives a status
        // name from the event.
        if(sameDayEvents.get(i).getType_parameter() == null){
            myViewHolder.mTxtStatus.setText(ELDController.getInstance().getEventStatusName(sameDayEvents.get(i)));
        } else {
            myViewHolder.mTxtStatus.setText(sameDayEvents.get(i).getType_parameter());
        }

        // Shows the later of the event's start and the log's start. An event starting at 06:30 in
        // a log starting at 00:00 shows 06:30; an event starting at or before the log start shows
        // the log's start.
        long eventStartLong = TimeUtil.getTimeInLong(sameDayEvents.get(i).getStart_time());
        long logStartLong = TimeUtil.getTimeInLong(log.getUtc_start_time());
        String date = log.getUtc_start_time();
        if(eventStartLong > logStartLong) {
            date = sameDayEvents.get(i).getStart_time();
        }

        myViewHolder.mTxtStart.setText(
                TimeUtil.displayTimeOfDay(
                        TimeUtil.getTimeInLong(date),
                        log.eld_mode,
                        log.getTime_zone()
                ));
        // A duration that formats as "0 hr 0 min" is shown blank instead of as zero; the
        // comparison ignores case.
        if (!TimeUtil.getPrettyDuration(sameDayEvents.get(i).getDuration(), false).equalsIgnoreCase("0 hr 0 min"))
            myViewHolder.mTxtDuration.setText(TimeUtil.getPrettyDuration(sameDayEvents.get(i).getDuration(), false));
        else
            myViewHolder.mTxtDuration.setText("");
        myViewHolder.mTxtLocation.setText(sameDayEvents.get(i).getLocation());
        // String.valueOf turns the odometer into text, so a numeric value never reaches the
        // setText overload that treats an int as a resource id.
        myViewHolder.mTxtOdometer.setText(String.valueOf(sameDayEvents.get(i).getOdometer()));
        myViewHolder.mTxtNotes.setText(sameDayEvents.get(i).getNotes());


    }

    @Override
    public int getItemCount() {
        return sameDayEvents.size();
    }

    /**
     * Looks up each row view once per holder, so later binds reuse the references.
     */
    public class MyViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder  {

        private TextView mTxtStatus, mTxtStart, mTxtDuration, mTxtLocation, mTxtOdometer, mTxtNotes;
        private ConstraintLayout mainLayout;

        public MyViewHolder (View view) {
            super(view);
            mTxtStatus = (TextView) view.findViewById(R.id.status);
            mTxtStart = (TextView) view.findViewById(R.id.start);
            mTxtDuration = (TextView) view.findViewById(R.id.duration);
            mTxtLocation = (TextView) view.findViewById(R.id.location);
            mTxtOdometer = (TextView) view.findViewById(R.id.odometer);
            mTxtNotes = (TextView) view.findViewById(R.id.notes);
            mainLayout = (ConstraintLayout) view.findViewById(R.id.mainLayout);

        }
    }
}
