/*
 * Shows a list of places sorted by name, ignoring case, each row with a name and an icon loaded
 * through ImageLoader. In "usertask" mode, a tap sends the chosen place back to the target
 * fragment, sets it as the activity result and pops the back stack. In any other mode, a tap opens
 * MapActivity for the place. Both the constructor and updateList sort the given list in place, so
 * the caller's list is reordered too.
 */
package com.zenterio.harpie.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.classes.others.MapActivity;
import com.zenterio.harpie.fragment.PlacesListFragment;
import com.zenterio.harpie.newModel.Place;
import com.zenterio.harpie.singleton.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlaceAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    /**
     * Holds the caller's list itself, not a copy.
     */
    private ArrayList<Place> mData;
    private Context context;
    /**
     * A value of "usertask" makes a tap return the place instead of opening the map.
     */
    private String mode;
    public ImageLoader imageLoader;
    /**
     * Static, so it is shared by every PlaceAdapter and holds the drawable of whichever row was
     * bound most recently.
     */
    public static Drawable drawable;
    Fragment fragment;
    FragmentActivity activity;
    public PlaceAdapter(ArrayList<Place> placeList, Context context, String mode, PlacesListFragment fragment, FragmentActivity activity) {
        this.mData = placeList;
        this.context = context;
        this.mode = mode;
        this.mData = placeList;
        Collections.sort(mData, new Comparator<Place>() {
            @Override
            public int compare(Place o1, Place o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        this.notifyDataSetChanged();
        imageLoader = new ImageLoader(context);
        this.fragment = fragment;
        this.activity = activity;
    }

    /**
     * Replaces the backing list with the given one, sorts it in place by name ignoring case and
     * redraws every row.
     */
    public void updateList(ArrayList<Place> places) {
        this.mData = places;
        Collections.sort(mData, new Comparator<Place>() {
            @Override
            public int compare(Place o1, Place o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        holder.title.setText(mData.get(position).getName());
        // Sets the default map icon first, so a recycled row does not show the previous place's
        // image while DisplayImage loads the new one.
        holder.icon.setImageResource(R.drawable.map_material_icon);
        imageLoader.DisplayImage(mData.get(position).getIcon(), holder.icon);

        drawable = holder.icon.getDrawable();
        holder.setClickListener(new RecyclerViewHolder.ClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Uses the fragment's target fragment and request code, so the fragment must have
                // a target set in this mode. The context must be an AppCompatActivity, because the
                // code casts it to set the result and pop the back stack.
                if (mode.equals("usertask")) {
                    Log.e("target fragment", fragment.getTargetFragment().toString());
                    fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("Place", (Serializable) mData.get(position)));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("Place", (Serializable) mData.get(position));
                    ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
                    ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
                } else {
                    Intent mapIntent = new Intent(context,
                            MapActivity.class);
                    // Place is cast to Serializable so it can be added as an intent extra.
                    mapIntent.putExtra("Place", (Serializable) mData.get(position));
                    // A row whose place prints as "No Place" does not open the map.
                    if (!mData.get(position).toString().equals("No Place")) {
                        context.startActivity(mapIntent);
                    }
                }
            }
        });
    }
}
