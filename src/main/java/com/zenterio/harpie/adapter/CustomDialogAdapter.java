/*
 * Lists option strings for a dialog, one row per array entry. The row matching selectedOption
 * (ignoring case) is highlighted and disabled. Every other row is white and clickable. A click on
 * another row highlights it, reports its position and text through DialogDismissInterface.SetData,
 * and then asks the dialog to close.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.DialogDismissInterface;

public class CustomDialogAdapter extends RecyclerView.Adapter<CustomDialogAdapter.ViewHolder> {

    private Context context;
    /**
     * May be overwritten with the first item during binding when it starts empty.
     */
    private String selectedOption;
    private String[] itemListArray;
    private DialogDismissInterface dialogDismissInterface;

    public CustomDialogAdapter(Context context,String option , String[] itemListArray, DialogDismissInterface dialogDismissInterface) {
        this.context = context;
        this.dialogDismissInterface = dialogDismissInterface;
        this.itemListArray = itemListArray;
        this.selectedOption=option;
    }


    @Override
    public int getItemCount() {
        return itemListArray.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_dialog_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.itemName.setText(itemListArray[position]);

        // This runs only while a row is being bound, so the array has at least one item and index
        // 0 exists.
        if(TextUtils.isEmpty(selectedOption)){
            // No option selected: treat the first item as the selected one
            selectedOption=itemListArray[0];
        }
        // Case-insensitive, so a selected "yes" highlights the row "Yes".
        if(selectedOption.equalsIgnoreCase(itemListArray[position])) {
            holder.parentLayoutView.setEnabled(false);
            holder.itemName.setTextColor(context.getResources().getColor(R.color.menu_highlight_color));
            holder.parentLayoutView.setClickable(false);
        }
        else{
            holder.parentLayoutView.setEnabled(true);
            holder.itemName.setTextColor(Color.WHITE);
            holder.parentLayoutView.setClickable(true);
            // The listener is attached only to unselected rows, and pos is read when the tap
            // happens.
            holder.setClickListener((view,pos) -> {
                    holder.itemName.setTextColor(context.getResources().getColor(R.color.menu_highlight_color));
                    dialogDismissInterface.SetData(pos, itemListArray[pos]);
                    dialogDismissInterface.dismissAlertDialog();
            });
        }
    }

    /**
     * Forwards taps on the whole item view to the assigned ClickListener with the current adapter
     * position. setClickListener must have been called before a tap arrives.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView itemName;
        private ConstraintLayout parentLayoutView;
        private ClickListener clickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemName = itemView.findViewById(R.id.itemName);
            this.parentLayoutView = itemView.findViewById(R.id.item_list);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item's position
            // is pending an update.
            clickListener.onClick(view, getAdapterPosition());
        }

        public interface ClickListener {
            void onClick(View v, int position);
        }
    }
    public interface SelectedTextListener{
        void selectedText(String text);
    }
}
