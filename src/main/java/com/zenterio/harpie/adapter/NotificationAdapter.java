/*
 * Shows the saved app notifications as a list, reading every row straight from the shared
 * SharedPref notification list instead of keeping its own copy. Each row shows the notification
 * text, with certain status words colored orange, and its icon. Tapping a row's delete icon finds
 * the matching AppNotifications entry by id, removes the row from the shared list, passes that
 * entry to saveNotification with the flag true, and then asks the listener to refresh the badge
 * list. Because getItemCount and binding both read the same shared list, its size and order decide
 * what the list shows.
 */
package com.zenterio.harpie.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.NotificationUpdateListener;
import com.zenterio.harpie.newModel.Notifications;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.singleton.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder>{
    /**
     * Called after each delete so the screen hosting the list can update its notification badge.
     */
    NotificationUpdateListener notificationListener;

    public NotificationAdapter(NotificationUpdateListener notificationListener) {
        this.notificationListener = notificationListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Position indexes the shared SharedPref list directly, so that list must still hold this
        // row when it is bound.
        holder.details.setText(((Notifications) SharedPref.getInstance().getNotificationList().get(position)).getContent());
        // Highlighting runs on the text just set, so it must come after setText.
        setHighLightedText(holder.details);
        holder.icon.setImageResource(((Notifications) SharedPref.getInstance().getNotificationList().get(position)).getIcon());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.AppNotifications notification = null;
                // Compares each enum key with the notification id to find the entry to pass to
                // saveNotification; the list entry is removed only when a key matches, and the
                // search stops at the first match.
                for (Utilities.AppNotifications notifications : Utilities.AppNotifications.values()){
                    if (notifications.getKey().equals(((Notifications) SharedPref.getInstance().getNotificationList().get(position)).getId())){
                        notification = notifications;
                        SharedPref.getInstance().getNotificationList().remove(position);
                        break;
                    }
                }
                SharedPref.getInstance().saveNotification(notification,true,"");
                // Runs after the removal so the badge count matches the shortened list.
                notificationListener.updateBadgeList();
            }
        });
    }

    @Override
    public int getItemCount() {
        return SharedPref.getInstance().getNotificationList().size();
    }

    /**
     * Splits the text on single spaces and keeps only the words equal to one of the highlight
     * terms, then colors each with a span starting at that word's first occurrence in the text.
     * Example: "Device Connected" splits into ["Device", "Connected"], only "Connected" is kept,
     * it is found at index 7, and characters 7 to 16 are colored.
     */
    public  void setHighLightedText(TextView tv) {
        ArrayList<String> highlightArray = new ArrayList<>(Arrays.asList("Connected", "Not Connected", "OFF", "Updated"));
        String tvt = tv.getText().toString();
        SpannableString ss = new SpannableString(tvt);
        ArrayList<String> words = new ArrayList<String>(Arrays.asList(tvt.split(" ")));
        // Matching is exact and case-sensitive, and any word that appears twice stays in the list
        // twice.
        words.retainAll(highlightArray);
        for (String hit : words) {
            int startIndex = tvt.indexOf(hit);
            ss.setSpan(new ForegroundColorSpan(
                            Color.parseColor("#FF9E19")),
                    startIndex,
                    startIndex + hit.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        tv.setText(ss);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout mainLayout;
        ImageView icon,deleteIcon;
        TextView details;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            details = itemView.findViewById(R.id.notificationContent);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            deleteIcon = itemView.findViewById(R.id.deleteIcon);
        }
    }
}
