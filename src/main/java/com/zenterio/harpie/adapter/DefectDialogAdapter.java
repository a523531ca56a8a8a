/*
 * Lists defect choices as rows with a check image and a name, backed by the MajorModel list given
 * to the constructor. Tapping a check image flips that model's selected flag in place. It then
 * reports the row to ReturnDefect together with the isMajor flag and rebinds every row so the
 * icons match the new state.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.ReturnDefect;
import com.zenterio.harpie.newModel.MajorModel;

import java.util.List;

public class DefectDialogAdapter extends RecyclerView.Adapter<DefectDialogAdapter.MyViewHolder> {
    private Context mContext;
    private List<MajorModel> majorModels;
    private ReturnDefect returnDefect;
    /**
     * Not used for display; only passed back through changeDefect so the receiver can tell which
     * list the change came from.
     */
    private boolean isMajor;

    public DefectDialogAdapter(Context context, List<MajorModel> majorModelList, boolean isMajor, ReturnDefect returnDefect) {
        this.mContext = context;
        this.majorModels = majorModelList;
        this.isMajor = isMajor;
        this.returnDefect = returnDefect;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.defect_dialog_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The title colour is read at a fixed index of the current theme's themes styleable, and
        // the array is recycled before the click listener is set.
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.topDark, R.styleable.themes);

        // The image follows the model's selected flag on each bind, so a reused holder never keeps
        // an old check state.
        if (majorModels.get(position).isSelected()) {
            holder.titleForDefect.setTextColor(typedArray.getColor(32, 0));
            holder.checkBox.setImageResource(R.drawable.ic_checked);
        } else {
            holder.titleForDefect.setTextColor(typedArray.getColor(32, 0));
            holder.checkBox.setImageResource(R.drawable.ic_unchecked);
        }
        typedArray.recycle();

        holder.checkBox.setOnClickListener(view -> {
            if (majorModels.get(position).isSelected()) {
                majorModels.get(position).setSelected(false);
            } else {
                majorModels.get(position).setSelected(true);
            }
            // The receiver gets the same model object that was just changed, so the caller's list
            // already holds the new flag.
            returnDefect.changeDefect(position, majorModels.get(position), isMajor);
            // Rebinds all rows rather than one, which also refreshes each row's click listener
            // with its current position.
            notifyDataSetChanged();
        });

        holder.titleForDefect.setText(majorModels.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return majorModels.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView checkBox;
        private TextView titleForDefect;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBoxDefectRow);
            titleForDefect = itemView.findViewById(R.id.titleDefectRow);
        }
    }
}
