/*
 * Renders Assest entries as driver rows for a spinner built on ArrayAdapter. getView inflates a
 * new row on every call, builds a short display name and styles the row. For any entry other than
 * the "No Driver" placeholder it shows the duty status from SqliteController's last event and,
 * while driving, the remaining drive time from LogsController. The reseller id read from
 * SharedPref chooses between two colour sets.
 */
package com.zenterio.harpie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenterio.harpie.R;
import com.zenterio.harpie.controller.LogsController;
import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;
import com.zenterio.harpie.oldModel.HOSAvailabilityTimes;
import com.zenterio.harpie.singleton.SharedPref;
import com.zenterio.harpie.sqliteDatabase.SqliteController;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DriverSpinnerAdapter extends ArrayAdapter<Assest> {
    List<Assest> driversList;
    private final Context context;


    public DriverSpinnerAdapter(Context context, int textViewResourceId, List<Assest> driversList) {
        super(context, textViewResourceId, driversList);
        this.driversList = driversList;
        this.context = context;
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView argument is not reused; a new row is inflated on every call, with no
        // parent attached.
        View convertView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_list_item, null);
        ConstraintLayout driverListContainer = (ConstraintLayout) convertView1.findViewById(R.id.driverListContainer);
        TextView dutyValue = (TextView) convertView1.findViewById(R.id.driverName);
        TextView subtitleView = (TextView) convertView1.findViewById(R.id.subtitleView);
        TextView dutyStatusView = (TextView) convertView1.findViewById(R.id.dutyStatusView);
        ImageView iconView = (ImageView) (convertView1.findViewById(R.id.item_icon));
        // Falls back to 3 when no reseller id is stored; an id of 1704 selects the green resources
        // below.
        int resellerId = SharedPref.getInstance().getValueFromSharedPreference("reseller", 3);
        String dutyname = "";
        Assest driver = driversList.get(position);
        // Display name is the first name plus the last name's initial when available
        if (driver.getFirstName() != null && driver.getLast_name() != null) {
            // First name "Anna" with last name "Smith" gives "Anna S"; an empty last name gives
            // "Anna " with a trailing space.
            String lastChar = "";
            if (!driver.getLast_name().isEmpty()) {
                lastChar = driver.getLast_name().subSequence(0, 1) + "";
            }
            dutyname = driver.getFirstName() + " " + lastChar;
        } else if (driver.getFirstName() != null) {
            dutyname = driver.getFirstName();
        } else if (driver.getName() != null) {
            dutyname = driver.getName();
        }

        // The placeholder entry, matched case-insensitively, gets the slash icon, a grey
        // background and no status lines.
        if (dutyname.equalsIgnoreCase("No Driver")) {
            iconView.setImageResource(R.drawable.user_slash_white);
            dutyValue.setGravity(Gravity.CENTER_VERTICAL);
            subtitleView.setVisibility(View.GONE);
            dutyStatusView.setVisibility(View.GONE);
            driverListContainer.setBackgroundColor(context.getResources().getColor(R.color.grey_background_color));
        } else {
            if (driver != null) {
                Event event = SqliteController.getInstance().getLastEvent(driver);
                if (event != null && event.getType_parameter() != null) {
                    // Shows the event type up to its first underscore, uppercased: "off_duty"
                    // becomes "OFF", and "driving" has no underscore and becomes "DRIVING".
                    dutyStatusView.setText(StringUtils.substringBefore(event.getType_parameter(), "_").toUpperCase());
                    dutyStatusView.setVisibility(View.VISIBLE);

                    // Remaining drive time is only shown when the last event type is exactly
                    // "driving".
                    if (TextUtils.equals(event.getType_parameter(), "driving")) {
                        subtitleView.setVisibility(View.VISIBLE);
                        HOSAvailabilityTimes hosAvailabilityTimes = LogsController.getInstance().getAvailabilityTimes();
                        if (hosAvailabilityTimes != null) {
                            long seconds = hosAvailabilityTimes.drive_time_remaining;
                            // Converts seconds to hours and minutes, dropping any leftover
                            // seconds: 9000 seconds gives 9000 / 3600 = 2 hours and (9000 % 3600)
                            // / 60 = 30 minutes, shown as "2h 30m".
                            subtitleView.setText((int) seconds / 3600 + "h " + Integer.toString((int) (seconds % 3600) / 60) + "m");
                        } else {
                            subtitleView.setVisibility(View.GONE);
                        }
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                } else {
                    dutyStatusView.setVisibility(View.GONE);
                }
            }
            iconView.setImageResource(R.drawable.user);
            if (resellerId == 1704) {
                driverListContainer.setBackgroundColor(context.getResources().getColor(R.color.list_item_background_green));
                dutyStatusView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkGuardian));
                dutyValue.setTextColor(context.getResources().getColor(R.color.colorPrimaryDarkGuardian));
            } else {
                driverListContainer.setBackgroundColor(context.getResources().getColor(R.color.list_item_background));
                dutyStatusView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                dutyValue.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            }
            dutyValue.setGravity(Gravity.TOP);
        }
        dutyValue.setText(dutyname);
        // The icon background follows the reseller id for both the placeholder and normal rows.
        if (resellerId == 1704) {
            iconView.setBackground(context.getResources().getDrawable(R.drawable.add_user_selector_green));

        } else {
            iconView.setBackground(context.getResources().getDrawable(R.drawable.add_user_selector_blue));
        }
        return convertView1;
    }
}
