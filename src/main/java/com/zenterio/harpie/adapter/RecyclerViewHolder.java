package com.zenterio.harpie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;

/**
 * Holder for the drawer menu rows (nav_list_item) and the place and vehicle rows (list_item): a
 * title with an icon, and in the drawer a lock shown on disabled entries. A tap calls the
 * ClickListener with the holder's current adapter position.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ConstraintLayout parentLayoutView;
    public TextView title;
    public ImageView icon;
    public ImageView lock;
    private ClickListener clickListener;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        parentLayoutView = itemView.findViewById(R.id.list_item);
        title = itemView.findViewById(R.id.item_title);
        icon = itemView.findViewById(R.id.item_icon);
        lock = itemView.findViewById(R.id.lock);

        // setClickListener must run before any click arrives, because onClick calls the listener
        // directly.
        itemView.setOnClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        clickListener.onClick(v, getAdapterPosition());
    }

    public interface ClickListener {
        public void onClick(View v, int position);
    }
}
