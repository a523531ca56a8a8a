/*
 * Shows unscheduled tasks as rows with name, address, a colour-coded background and icon for the
 * status, and a marker when the task has attachments. onBindViewHolder fills each row and calls
 * setStatusIcon, which maps the status string to its drawables. Row clicks go to the ClickListener
 * passed in by the caller, with the row's position, so navigation is left to that caller.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Task;
import com.zenterio.harpie.singleton.Utilities;

import java.util.List;

public class UnscheduledTaskAdapter extends RecyclerView.Adapter<UnscheduledTaskAdapter.UnscheduledTaskViewHolder> {

    private Context context;
    /**
     * Backing list; the adapter reads it by position and never changes it.
     */
    private List<Task> mData;
    private FragmentActivity fragment;
    private ClickListener clickListener;

    /**
     * Receives the clicked view and the position captured when the row was bound.
     */
    public interface ClickListener {
        void onClick(View view, int position);
    }

    static class UnscheduledTaskViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout parentLayoutView;
        public TextView title, subTitle;
        public ImageView attachmentIcon, statusIcon;
        private ClickListener clickListener;

        public UnscheduledTaskViewHolder(View itemView) {
            super(itemView);
            parentLayoutView = itemView.findViewById(R.id.list_item_task);
            title = itemView.findViewById(R.id.event_title);
            subTitle = itemView.findViewById(R.id.event_location);
            attachmentIcon = itemView.findViewById(R.id.attachmentIcon);
            statusIcon = itemView.findViewById(R.id.statusIcon);
        }
    }

    public UnscheduledTaskAdapter(Context context, List<Task> mData, FragmentActivity fragment, ClickListener clickListener) {
        this.context = context;
        this.mData = mData;
        this.fragment = fragment;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public UnscheduledTaskAdapter.UnscheduledTaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.event, parent, false);
        return new UnscheduledTaskViewHolder(listItemView);
    }

    @Override
    public void onBindViewHolder(@NonNull UnscheduledTaskAdapter.UnscheduledTaskViewHolder holder, int position) {
        // Every visual property is set again on each bind because holders are reused for different
        // tasks.
        holder.parentLayoutView.setVisibility(View.VISIBLE);
        holder.title.setText(mData.get(position).getName());
        holder.subTitle.setText(mData.get(position).getAddress());

        // Waiting tasks are drawn with dark grey text and all other statuses with white; the
        // comparison ignores case.
        if (mData.get(position).getStatus().equalsIgnoreCase(Utilities.TaskStatus.waiting.name())) {
            holder.title.setTextColor(Color.parseColor("#4E4E4E"));
            holder.subTitle.setTextColor(Color.parseColor("#4E4E4E"));
        } else {
            holder.title.setTextColor(Color.parseColor("#FFFFFF"));
            holder.subTitle.setTextColor(Color.parseColor("#FFFFFF"));
        }


        setStatusIcon(holder, mData.get(position).getStatus());
        holder.statusIcon.setVisibility(View.VISIBLE);
        // The attachment icon is shown only when the attachment list is non-empty; an empty list
        // hides it with GONE.
        if (mData.get(position).getAttachments().size() > 0)
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        else holder.attachmentIcon.setVisibility(View.GONE);

        // The lambda keeps the bind-time position, so it points to the right item only until the
        // list changes without a rebind.
        holder.parentLayoutView.setOnClickListener(view -> clickListener.onClick(view, position));
    }

    public int getItemCount() {
        return mData.size();
    }

    /**
     * Maps the status name to a background drawable and an icon, starting from a clipboard icon
     * and no background. For example, pickedUp gives a hand-holding-box icon on a blue background,
     * and queued keeps the clipboard icon on grey.
     */
    private void setStatusIcon(UnscheduledTaskViewHolder holder, String statusValue) {
        // valueOf needs the exact constant name, unlike the case-insensitive check in
        // onBindViewHolder; any other string throws IllegalArgumentException.
        Utilities.TaskStatus status = Utilities.TaskStatus.valueOf(statusValue);
        int background = 0;
        int icon = R.drawable.clipboard_white;
        switch (status) {
            case unsuccessful:
                icon = R.drawable.times_white_small;
                background = R.drawable.dayview_red_rounded_background;
                break;
            case pickedUp:
                icon = R.drawable.hand_holding_box_white_small;
                background = R.drawable.dayview_blue_rounded_background;
                break;
            case droppedOff:
                icon = R.drawable.pallet_white_small;
                background = R.drawable.dayview_blue_rounded_background;
                break;
            case queued:
                background = R.drawable.dayview_grey_rounded_background;
                break;
            case waiting:
                background = R.drawable.dayview_orange_rounded_background;
                icon = R.drawable.shipping_timed_black_filled_small;
                break;
            case completed:
                background = R.drawable.dayview_green_rounded_background;
                icon = R.drawable.check_white_small;
                break;
            case onRoute:
                icon = R.drawable.shipping_fast_white_small;
                background = R.drawable.dayview_blue_rounded_background;
                break;
            case arrived:
                icon = R.drawable.map_white_small;
                background = R.drawable.dayview_blue_rounded_background;
                break;
            // Cancelled keeps the default clipboard icon and shares the red background with
            // unsuccessful and damaged.
            case cancelled:
                background = R.drawable.dayview_red_rounded_background;
                break;
            case damaged:
                icon = R.drawable.fragile_white_small;
                background = R.drawable.dayview_red_rounded_background;
                break;
            // Reached only by constants not listed above; the icon is cleared and the background
            // stays 0.
            default:
                icon = 0;
                break;
        }

        // The background is applied to the row container and the icon to statusIcon, replacing
        // whatever a recycled holder showed.
        holder.parentLayoutView.setBackground(context.getResources().getDrawable(background));
        holder.statusIcon.setImageResource(icon);

    }
}
