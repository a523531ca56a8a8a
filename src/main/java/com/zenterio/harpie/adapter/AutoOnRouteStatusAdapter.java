/*
 * Shows each Task as a single text row holding the task's name, inflating
 * custom_autoroute_task_view only when ArrayAdapter offers no recycled view. The list handed to
 * the superclass is the same one kept in tasklist, so the names read here match the count
 * ArrayAdapter reports.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Task;

import java.util.ArrayList;

public class AutoOnRouteStatusAdapter extends ArrayAdapter<Task> {
    ArrayList<Task> tasklist;
    Context context;
    public AutoOnRouteStatusAdapter(Context context, ArrayList<Task> tasklist){
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default.
        super(context, 0 , tasklist);
        this.tasklist=tasklist;
        this.context=context;

    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
    // A recycled convertView is reused as is; only its text is rewritten below.
    if(convertView == null){
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_autoroute_task_view,parent,false);
    }
    String name=tasklist.get(position).getName();
        TextView textView2=(TextView)convertView.findViewById(R.id.text1);
        textView2.setText(name);
        return convertView;

    }
}
