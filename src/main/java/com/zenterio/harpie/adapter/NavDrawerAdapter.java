/*
 * Builds navigation drawer rows from MenuItems: alternating theme backgrounds, a localized title
 * chosen by the item's key, its icon, and colors that mark the selected entry. Tapping an enabled
 * row clears the selected flag on every item and selects the tapped one. It then swaps that row's
 * icon through changeHighlightedColor, rebinds the whole list and notifies AdapterCallback.
 * Tapping a disabled row shows a lock, dimmed colors and a toast asking the user to clock in
 * instead. Selection lives in the MenuItems objects themselves, so it survives rebinding and is
 * shared with the list's owner.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenterio.harpie.R;
import com.zenterio.harpie.newModel.MenuItems;
import com.zenterio.harpie.newModel.NavDrawerItem;
import com.zenterio.harpie.singleton.Utilities;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
    private Context context;
    /**
     * Selected and enabled flags are read and written directly on these caller-owned objects.
     */
    private List<MenuItems> menuItems;
    private NavDrawerItem[] data;
    DrawerLayout drawerLayout;
    /**
     * Remembers the holder most recently passed to changeHighlightedColor.
     */
    private RecyclerViewHolder viewHolder;
    AdapterCallback callback;

    public NavDrawerAdapter(Context context, AdapterCallback callback, List<MenuItems> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_list_item, parent, false);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {

        // Position 0 counts as even, so rows 0, 2, 4 read navigationListOddColor and rows 1, 3, 5
        // read navigationListEvenColor. Each TypedArray falls back to transparent and is recycled
        // right after its color is read.
        if (position % 2 == 1) { // is position odd
            TypedArray a = context.getTheme().obtainStyledAttributes(R.attr.navigationListEvenColor, R.styleable.themes);
            holder.parentLayoutView.setBackgroundColor(a.getColor(19, Color.TRANSPARENT));
            a.recycle();
        } else {
            TypedArray a = context.getTheme().obtainStyledAttributes(R.attr.navigationListOddColor, R.styleable.themes);
            holder.parentLayoutView.setBackgroundColor(a.getColor(20, Color.TRANSPARENT));
            a.recycle();
        }

        // Selected rows get the highlight color on both title and icon. Other rows get white text
        // and a transparent color filter, which leaves the icon's own colors as drawn.
        if (menuItems.get(position).isSelected()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_highlight_color));
            holder.icon.setColorFilter(context.getResources().getColor(R.color.menu_highlight_color));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.icon.setColorFilter(context.getResources().getColor(R.color.transparent));
        }
        // A key that matches none of the cases, including a null key, leaves the title empty.
        // menu_clock is compared as a literal string rather than through an enum name.
        String title = "";
        if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_hos.name())) {
            title = context.getResources().getString(R.string.menu_HOS);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_status.name())) {
            title = context.getResources().getString(R.string.map);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_tasks.name())) {
            title = context.getResources().getString(R.string.menu_tasks);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_places.name())) {
            title = context.getResources().getString(R.string.menu_places);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_settings.name())) {
            title = context.getResources().getString(R.string.menu_settings);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_support.name())) {
            title = context.getResources().getString(R.string.menu_support);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), Utilities.NavigationMenu.menu_vehicles.name())) {
            title = context.getResources().getString(R.string.menu_vehicle);
        } else if (TextUtils.equals(menuItems.get(position).getKey(), "menu_clock")) {
            title = context.getResources().getString(R.string.menu_punch_clock);
        }
        holder.title.setText(title);
        holder.icon.setImageResource(menuItems.get(position).getIcon());


        // A new listener is set on every bind. pos is the index the holder hands back on click.
        holder.setClickListener(new RecyclerViewHolder.ClickListener() {
            @Override
            public void onClick(View view, int pos) {
                // Only enabled items change the selection, and the loop leaves exactly one item
                // selected afterwards.
                if (menuItems.get(pos).isEnable()) {
                    for (int i = 0; i < menuItems.size(); i++) {
                        menuItems.get(i).setSelected(false);
                    }
                    menuItems.get(pos).setSelected(true);
                    changeHighlightedColor(holder, menuItems.get(pos).getKey());
                    // Rebinds every row, so each one shows its new selection colors and resets its
                    // icon from its MenuItems entry.
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.onItemClicked(pos, holder);
                    }
                } else {
                    // A disabled item leaves the selection unchanged and only shows this message.
                    Toast.makeText(context, R.string.please_clock_in, Toast.LENGTH_SHORT).show();
                }
            }
        });

        /**
         * Disabled Menu
         */
        if (menuItems.get(position).isEnable()) {
            // Enabled rows hide the lock, which a recycled row may still show from a disabled
            // item.
            holder.lock.setVisibility(View.GONE);
            if (menuItems.get(position).isSelected()) {
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_highlight_color));
                holder.icon.setColorFilter(context.getResources().getColor(R.color.menu_highlight_color));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
                holder.icon.setColorFilter(context.getResources().getColor(R.color.transparent));
            }
        } else {
            // Disabled rows show the lock and override the colors set earlier in this bind. The
            // background ends with the theme color read at index 11, and the icon is tinted by
            // multiplying with the color read at index 12.
            holder.lock.setVisibility(View.VISIBLE);
            holder.parentLayoutView.setBackgroundColor(Color.parseColor("#102D4E"));
            holder.title.setTextColor(Color.parseColor("#80FFFFFF"));

            TypedArray a = context.getTheme().obtainStyledAttributes(R.attr.disabled_menu_color, R.styleable.themes);
            holder.parentLayoutView.setBackgroundColor(a.getColor(11, Color.TRANSPARENT));
            a.recycle();

            TypedArray b = context.getTheme().obtainStyledAttributes(R.attr.disabled_menu_icon_color, R.styleable.themes);
            holder.icon.setColorFilter(b.getColor(12, Color.TRANSPARENT), PorterDuff.Mode.MULTIPLY);
            b.recycle();
        }

    }

    /**
     * Replaces the holder's icon with the one supplied by its NavigationMenu constant. valueOf
     * throws IllegalArgumentException for a name that matches no constant. Constants without a
     * case fall through to default and keep the current icon.
     */
    public void changeHighlightedColor(RecyclerViewHolder holder, String menuName) {
        viewHolder = holder;
        Utilities.NavigationMenu navigationMenu = Utilities.NavigationMenu.valueOf(menuName);
        switch (navigationMenu) {
            case menu_status:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_status.getIcon());
                break;
            case menu_hos:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_hos.getIcon());
                break;
            case menu_tasks:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_tasks.getIcon());
                break;
            case menu_places:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_places.getIcon());
                break;
            case menu_vehicles:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_vehicles.getIcon());
                break;
            case menu_support:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_support.getIcon());
                break;
            case menu_settings:
                holder.icon.setImageResource(Utilities.NavigationMenu.menu_settings.getIcon());
                break;
            default:
                break;
        }
    }

    /**
     * Called after a click on an enabled row, once the selection has been updated.
     */
    public interface AdapterCallback {
        void onItemClicked(int pos, RecyclerViewHolder holder);
    }
}
