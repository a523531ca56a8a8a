/*
 * Fills a spinner's dropdown with vehicle rows showing name and icon, and highlights the row whose
 * name matches the vehicle that VehicleUtils reports as selected. The constructor and updateList
 * both sort every entry after the first by name, ignoring case, and keep the first entry in place.
 * updateList copies the new contents into the same list object the adapter was built with. Each
 * getView call inflates a new row and takes its background and text colours from theme attributes,
 * depending on whether the row is the selected one.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.Vehicle;
import com.zenterio.harpie.singleton.ImageLoader;
import com.zenterio.harpie.singleton.VehicleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Spinner adapter over the caller's vehicle list, which updateList refills.
 */
public class VehicleSpinnerAdapter extends ArrayAdapter<Vehicle> {
    /**
     * This is the same object handed to the ArrayAdapter superclass, so getCount and getView read
     * exactly what the superclass holds.
     */
    List<Vehicle> vehicleList = new ArrayList<>();
    private final Context context;
    private final ImageLoader imageLoader;
    private boolean vehicleSelected;


    public VehicleSpinnerAdapter(Context context, int textViewResourceId, List<Vehicle> vehicleList) {
        super(context, textViewResourceId, vehicleList);
        this.vehicleList = vehicleList;
        this.context = context;
        // Reorders the caller's own list through the subList view, leaving index 0 first.
        Collections.sort(vehicleList.subList(1, vehicleList.size()), new Comparator<Vehicle>() {
            @Override
            public int compare(final Vehicle o1, final Vehicle o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        notifyDataSetChanged();
        imageLoader = new ImageLoader(context);
    }

    public void updateList(ArrayList<Vehicle> vehicleList) {
        // Lists of zero or one entry have nothing after the first entry to order, so the sort is
        // skipped.
        if(vehicleList.size() > 1) {
            Collections.sort(vehicleList.subList(1, vehicleList.size()), new Comparator<Vehicle>() {
                @Override
                public int compare(final Vehicle o1, final Vehicle o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }
        // Refilled in place: the ArrayAdapter and the popup's click listener hold this same list,
        // so a row picked after a search is the vehicle it shows
        this.vehicleList.clear();
        this.vehicleList.addAll(vehicleList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the held list directly, so the count follows updateList's in-place refill.
        return vehicleList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row's colours
        // and focus are set fresh, with no state carried over from another position.
        View v = inflater.inflate(R.layout.list_item, null);

        TextView title = (TextView) v.findViewById(R.id.item_title);
        ImageView icon = (ImageView) v.findViewById(R.id.item_icon);

        title.setText(vehicleList.get(position).getName());
        imageLoader.DisplayImage(vehicleList.get(position).getIcon(), icon);

        // Setting the background for the selected Vehicle
        String vehicleName = VehicleUtils.getInstance().getSelectedCurrentVehicle();
        // The name match ignores case, so two vehicles whose names differ only in case would both
        // be highlighted.
        if (vehicleList.get(position).getName().equalsIgnoreCase(vehicleName)) {
            // Each TypedArray is recycled right after its colour is read, and the colour falls
            // back to 0 when the index holds no value.
            TypedArray a = context.getTheme().obtainStyledAttributes(R.attr.list_item_selected_color, R.styleable.themes);
            int color = a.getColor(16, 0x0);
            a.recycle();
            v.setBackgroundColor(color);

            // The selected row takes focus and selection and gets white title text; the else
            // branch clears both so that other rows never look picked.
            v.requestFocus();
            v.setSelected(true);
            title.setTextColor(Color.WHITE);
        } else {
            TypedArray a = context.getTheme().obtainStyledAttributes(R.attr.list_item_background, R.styleable.themes);
            int color = a.getColor(15, 0x0);
            a.recycle();
            v.setBackgroundColor(color);

            v.setFocusable(false);
            v.setSelected(false);
            a = context.getTheme().obtainStyledAttributes(R.attr.topBright, R.styleable.themes);
            title.setTextColor(a.getColor(31, 0x0));
            a.recycle();
        }

        return v;
    }
}
