/*
 * Shows reference data as a list of rows, each with a key and a value from the caller's list. The
 * adapter only reads the list, in the given order, and never changes it. Each row has a key view
 * and a value view, both looked up once when the holder is created.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.ReferencesData;

import java.util.List;

public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.MyViewHolder> {

    Context context;
    /**
     * The caller's list itself, not a copy, so changes show only after the caller notifies the
     * adapter.
     */
    List<ReferencesData> references;

    public ReferencesAdapter(Context context, List<ReferencesData> references) {
        this.context = context;
        this.references = references;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reference_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Both text views are set on every bind, so a recycled row never keeps an old key or
        // value.
        holder.referenceKey.setText(references.get(position).getKey());
        holder.referenceValue.setText(references.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return references.size();
    }

    /**
     * Finds the key and value views once per row, so binding does not repeat the findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView referenceKey, referenceValue;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            referenceKey = itemView.findViewById(R.id.reference_key);
            referenceValue = itemView.findViewById(R.id.reference_data);
        }
    }
}
