/*
 * Lists defect strings as rows numbered from their position, showing only the text after the first
 * closing parenthesis. When the constructor flag is set, each row gets a shaded background and a
 * delete icon that reports the row's position to AdapterCallback. Otherwise rows are white and
 * have no icon.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;

import java.util.List;

public class LogViewDVIRAdapter extends RecyclerView.Adapter<LogViewDVIRAdapter.MyViewHolder> {

    List<String> mLstDefects;
    /**
     * True gives every row the shaded background and a visible delete icon.
     */
    boolean setItemBackground = false;
    Context context;
    AdapterCallback callback;

    public LogViewDVIRAdapter(List<String> mLstDefects, Context mContext, boolean setItemBackground, AdapterCallback callback) {
        this.mLstDefects = mLstDefects;
        context = mContext;
        this.setItemBackground = setItemBackground;
        this.callback = callback;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNumber, txtDefects;
        ConstraintLayout mainLayout;
        ImageView deleteIcon;

        public MyViewHolder(View view) {
            super(view);

            txtNumber = view.findViewById(R.id.number);
            txtDefects = view.findViewById(R.id.defects);
            mainLayout = view.findViewById(R.id.mainLayout);
            deleteIcon = view.findViewById(R.id.deleteIcon);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dvir_child, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (setItemBackground) {
            holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.list_item_background));
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound.
                    callback.onitemClicked(position);
                }
            });
        } else {
            holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.deleteIcon.setVisibility(View.GONE);

        }

        // Text after the closing parenthesis of the numbering prefix
        String defect = mLstDefects.get(position).substring(mLstDefects.get(position).indexOf(")") + 1);
        // indexOf returns -1 when there is no ')', so substring(0) keeps the whole string. For
        // example, "2) Flat tire" becomes " Flat tire" and trim leaves "Flat tire".
        defect = defect.trim();
        // The shown number comes from the position, not from the stripped prefix: position 0 shows
        // 1.
        holder.txtNumber.setText(String.valueOf(position + 1));
        holder.txtDefects.setText(defect);
    }

    @Override
    public int getItemCount() {
        return mLstDefects.size();


    }


    /**
     * Implemented by the owner to act on a delete tap for the given row position.
     */
    public interface AdapterCallback {
        void onitemClicked(int position);
    }
}
