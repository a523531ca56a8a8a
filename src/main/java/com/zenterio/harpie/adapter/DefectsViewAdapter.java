/*
 * Binds a list of DefectModel entries to expandable rows, each holding two nested lists of
 * MajorModel items (minor and major) shown through DefectDialogAdapter. Each model's clicked flag
 * holds a row's expanded state; tapping a collapsed row first clears that flag on every model,
 * then sets it on the tapped one. A row's checked flag is recomputed from its nested selections
 * through the ReturnDefect callback. Every state change redraws the whole list with
 * notifyDataSetChanged, and updateList swaps in a new list sorted by name.
 */
package com.zenterio.harpie.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.interfaces.OnImageClicked;
import com.zenterio.harpie.interfaces.ReturnDefect;
import com.zenterio.harpie.newModel.DefectModel;
import com.zenterio.harpie.newModel.MajorModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DefectsViewAdapter extends RecyclerView.Adapter<DefectsViewAdapter.MyViewHolder> {
    private List<DefectModel> mLstDefects;
    private Context mContext;
    public DefectDialogAdapter demoDialogAdapter;
    private OnImageClicked onImageClicked;

    /**
     * Keeps the caller's list reference, so changes to clicked and checked flags are written
     * straight into the caller's DefectModel objects.
     */
    public DefectsViewAdapter(List<DefectModel> mDefectData, Context mContext,OnImageClicked onImageClicked) {
        this.mLstDefects = mDefectData;
        this.mContext = mContext;
        this.onImageClicked=onImageClicked;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mView = mInflater.inflate(R.layout.defect_row_view, parent, false);

        return new MyViewHolder(mView);
    }

    @SuppressLint({"ResourceType", "UseCompatLoadingForDrawables"})
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
// Fallback colour returned by the theme lookups below when the attribute has no value.
int default_color=0;
        if (mLstDefects.get(position).isChecked()) {
            holder.checkBox.setImageResource(R.drawable.ic_checked);
        }
        else {
            holder.checkBox.setImageResource(R.drawable.ic_unchecked);
        }


        // Both arrays are resolved from the current theme on every bind and must be recycled after
        // their last read.
        TypedArray typedArray = mContext.getTheme().obtainStyledAttributes(R.attr.topDark, R.styleable.themes);
        TypedArray typedArray2 = mContext.getTheme().obtainStyledAttributes(R.attr.list_item_background, R.styleable.themes);
        // Expanded rows show the bottom layout and take theme colours; collapsed rows hide it and
        // use fixed colour resources.
        if(mLstDefects.get(position).isClicked()){
            holder.arrow.setImageResource(R.drawable.arrow_up);
            holder.mClBottomLayout.setVisibility(View.VISIBLE);

            holder.mClContainer.setBackgroundColor(typedArray2.getColor(15, default_color));
            holder.titleForDefect.setTextColor(typedArray.getColor(32,default_color));
        }
        else{
            holder.arrow.setImageResource(R.drawable.ic_arrow_down);
            holder.mClBottomLayout.setVisibility(View.GONE);
            holder.mClContainer.setBackgroundColor(mContext.getResources().getColor(R.color.grey_background_color));
            holder.titleForDefect.setTextColor(mContext.getResources().getColor(R.color.textColorPrimaryFleetFreedom));

        }
        // Recycling happens after both branches so neither array is read once it has been
        // released.
        typedArray.recycle();
        typedArray2.recycle();
        // Nested lists are only rebuilt when the model has that list, so a model with no minor
        // list leaves the holder's minor RecyclerView unchanged.
        if (mLstDefects.get(position).getMinor()!=null){
            setAdapter(mContext, position,mLstDefects.get(position), mLstDefects.get(position).getMinor(), holder.mRvMinorDefects,false);
        }

        if (mLstDefects.get(position).getMajor()!=null){
        setAdapter(mContext,position, mLstDefects.get(position), mLstDefects.get(position).getMajor(), holder.mRvMajorDefects,true);
    }


            // The tap handler below reads the model at the position captured at bind time, which
            // holds because every change triggers a full rebind.
            holder.titleForDefect.setText(mLstDefects.get(position).getName());

        // Tapping a row expands it and collapses all others; tapping an expanded row collapses it
        holder.itemView.setOnClickListener(view -> {

                    if (mLstDefects.get(position).isClicked()) {
                        mLstDefects.get(position).setClicked(false);
                    }else{
                        hideAllViews();
                        mLstDefects.get(position).setClicked(true);
                    }
                    notifyDataSetChanged();
                }

        );


    }

    /**
     * Clears the expanded flag on every model, for example before a different row is expanded.
     */
    private void hideAllViews(){
        for (int i=0;i<mLstDefects.size();i++){
            mLstDefects.get(i).setClicked(false);
        }
    }

    /**
     * Builds a fresh DefectDialogAdapter for one nested list and attaches it to recyclerView. The
     * callback copies the reported selection into the matching minor or major entry of
     * defectModel, then sets the row at pos as checked if any entry in either list is selected.
     * For example, with no minor item selected and major item 2 selected, the row becomes checked.
     * The demoDialogAdapter field is overwritten on every call, so it holds whichever nested
     * adapter was built last.
     */
    private void setAdapter(Context context, int pos, DefectModel defectModel, List<MajorModel> items, RecyclerView recyclerView, boolean isMajor) {

        demoDialogAdapter = new DefectDialogAdapter(
                mContext, items,isMajor,new ReturnDefect() {
            @Override
            public void changeDefect(int position, MajorModel majorModel, boolean isMajor) {
                if (isMajor){
                    defectModel.getMajor().get(position).setSelected(majorModel.isSelected());
                }
                else {
                    defectModel.getMinor().get(position).setSelected(majorModel.isSelected());
                }
                // The defect row is checked when any of its minor or major items is selected
                boolean selectedDefect=false;
                for (int i=0;i<defectModel.getMinor().size();i++){
                    if (defectModel.getMinor().get(i).isSelected()){
                        selectedDefect=true;
                        break;
                    }
                }
                for (int i=0;i<defectModel.getMajor().size();i++){
                    if (defectModel.getMajor().get(i).isSelected()){
                        selectedDefect=true;
                        break;
                    }
                }
                // pos is the row position captured when the row was bound, and it indexes
                // mLstDefects.
                mLstDefects.get(pos).setChecked(selectedDefect);
                notifyDataSetChanged();
            }
        });



        // The anonymous layout manager returns true from canScrollVertically, so the nested list
        // reports that it can scroll vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        recyclerView.setAdapter(demoDialogAdapter);
    }



    @Override
    public int getItemCount() {
        return mLstDefects.size();
    }

    /**
     * Replaces the held list with the given one and sorts it in place, case-insensitively by name;
     * for example "brakes" and "Axle" become "Axle", "brakes". The caller's list is reordered too.
     */
    public void updateList(ArrayList<DefectModel> list) {
        mLstDefects = list;
        Collections.sort(mLstDefects, new Comparator<DefectModel>() {
            public int compare(DefectModel v1, DefectModel v2) {
                return v1.getName().compareToIgnoreCase(v2.getName());
            }
        });
        notifyDataSetChanged();
    }


    /**
     * Caches the row's child views, including both nested RecyclerViews, once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleForDefect;
        private ImageView checkBox;
       private RecyclerView mRvMinorDefects,mRvMajorDefects;
        private ConstraintLayout mClContainer,mClBottomLayout;
        private ImageView arrow;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBoxDefectRow);
            arrow = itemView.findViewById(R.id.arrow);
            titleForDefect = itemView.findViewById(R.id.titleDefectRow);
            mClContainer = itemView.findViewById(R.id.defect_row_layout_parent);
            mClBottomLayout = itemView.findViewById(R.id.bottom_layout);
            mRvMinorDefects = itemView.findViewById(R.id.minor_defects);
            mRvMajorDefects = itemView.findViewById(R.id.major_defects);
        }
    }
}
