/*
 * Holds the views of one task row and passes both taps and long presses to a single ClickListener,
 * along with the row's current adapter position. setClickListener must have been called before the
 * first tap; PendingTaskAdapter calls it on every bind.
 */
package com.zenterio.harpie.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;

public class RecyclerViewHolderTask extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public ConstraintLayout parentLayoutView;
    public TextView title;
    public TextView subTitle;
    public ImageView icon;
    public ImageView completeTaskPhotoIcon;
    public TextView etaView;
    private ClickListener clickListener;

    public RecyclerViewHolderTask(View itemView) {
        super(itemView);
        parentLayoutView = itemView.findViewById(R.id.list_item_task);
        title = (TextView) itemView.findViewById(R.id.item_title_task);
        subTitle = (TextView) itemView.findViewById(R.id.subtitleView_task);
        icon = (ImageView) itemView.findViewById(R.id.item_icon);
        completeTaskPhotoIcon = itemView.findViewById(R.id.completeImage);
        etaView = itemView.findViewById(R.id.etaViewTask);


        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the position at tap time; RecyclerView returns NO_POSITION (-1)
        // while the row has no position, such as during a pending layout.
        clickListener.onClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        clickListener.onClick(v, getAdapterPosition());
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }

    public interface ClickListener {
        public void onClick(View v, int position);
    }
}
