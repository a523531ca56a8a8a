/*
 * Shows a numbered list of defect strings with a delete icon per row; the isMinor flag says
 * whether it is the minor or the major list. Deletion is not done here: the icon hands the row's
 * string and the flag to DefectsListener.
 */
package com.zenterio.harpie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.DefectsListener;

import java.util.List;

/**
 * This class add the defects in recycler view.
 **/

public class DefectsAdapter extends RecyclerView.Adapter<DefectsAdapter.MyViewHolder> {


    List<String> defects;
    /**
     * Offset for numbering major rows after the minor ones; unused when isMinor is true.
     */
    int minorListSize;
    boolean isMinor;
    DefectsListener defectsListener;

    public DefectsAdapter(List<String> defects,int minorListSize, boolean isminor, DefectsListener defectsListener) {
        this.defects = defects;
        this.isMinor=isminor;
        this.defectsListener = defectsListener;
        this.minorListSize=minorListSize;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_defect,viewGroup,false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
      // Only text after the first closing parenthesis is shown, e.g. "2) Brakes" shows " Brakes"
      // with its leading space; a string without one is shown whole, since indexOf gives -1 and
      // the start becomes 0.
      String defect=  defects.get(position).substring(defects.get(position).indexOf(")")+1);
      // Minor rows count from one, so position 0 shows 1; major rows add minorListSize to the
      // position, so with 3 minor defects position 1 shows 4.
      if (isMinor)
          myViewHolder.txtNumber.setText(String.valueOf(position+1));
      else {
          myViewHolder.txtNumber.setText(String.valueOf(minorListSize+position));
      }
        myViewHolder.txtDefects.setText(defect);

        myViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored string, prefix included, not the trimmed text shown in the
                // row.
                defectsListener.deleteListener(isMinor, defects.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return defects.size();
    }

    /**
     * Holds the views of a defect row.
     */

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtNumber,txtDefects;

        ImageView deleteIcon;
        ConstraintLayout mainLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtNumber = itemView.findViewById(R.id.number);
            txtDefects= itemView.findViewById(R.id.defects);
            mainLayout= itemView.findViewById(R.id.mainLayout);
            deleteIcon= itemView.findViewById(R.id.deleteIcon);
        }
    }
}
