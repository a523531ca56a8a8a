/*
 * Lists permission disclosures, each row showing the permission's icon, title and description and
 * a switch set from the model's enabled flag. The adapter only reads the model list and never
 * changes it. A tap anywhere on a row reports its position to the listener, and the switch itself
 * has no listener of its own. To show a changed enabled flag, the caller must update the model and
 * notify the adapter.
 */
package com.zenterio.harpie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.PermissionDisclosureModel;

import java.util.List;

public class PermissionDisclosureAdapter extends RecyclerView.Adapter<PermissionDisclosureAdapter.PermissionDisclosureViewHolder> {

    private List<PermissionDisclosureModel> permissionDisclosureModelList;
    private OnPermissionItemClickListener onPermissionItemClickListener;

    public PermissionDisclosureAdapter(List<PermissionDisclosureModel> permissionDisclosureModelList,
                                       OnPermissionItemClickListener onPermissionItemClickListener) {
        this.permissionDisclosureModelList = permissionDisclosureModelList;
        this.onPermissionItemClickListener = onPermissionItemClickListener;
    }

    @NonNull
    @Override
    public PermissionDisclosureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_disclosure, parent, false);
        return new PermissionDisclosureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionDisclosureViewHolder holder, int position) {

        holder.mIvIcon.setImageResource(permissionDisclosureModelList.get(position).getIcon());
        holder.mTxtTitle.setText(permissionDisclosureModelList.get(position).getTitle());
        holder.mTxtDescription.setText(permissionDisclosureModelList.get(position).getDescription());

        // Both branches set the switch, so a recycled row never keeps the checked state from an
        // earlier item.
        if (permissionDisclosureModelList.get(position).isEnable()) {
            holder.mScPermissionSwitch.setChecked(true);
        } else {
            holder.mScPermissionSwitch.setChecked(false);
        }

        // The position is fixed when the row is bound, so the listener gets the position from bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPermissionItemClickListener.onPermissionItemCLick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return permissionDisclosureModelList.size();
    }

    class PermissionDisclosureViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mIvIcon;
        private final TextView mTxtTitle;
        private final TextView mTxtDescription;
        private final SwitchCompat mScPermissionSwitch;

        public PermissionDisclosureViewHolder(View view) {
            super(view);

            mIvIcon = view.findViewById(R.id.permission_icon);
            mTxtTitle = view.findViewById(R.id.permission_title);
            mTxtDescription = view.findViewById(R.id.permission_description);
            mScPermissionSwitch = view.findViewById(R.id.permission_switch);
        }
    }

    /**
     * Reports which row was tapped by its index in the model list.
     */
    public interface OnPermissionItemClickListener {
        void onPermissionItemCLick(int pos);
    }
}
