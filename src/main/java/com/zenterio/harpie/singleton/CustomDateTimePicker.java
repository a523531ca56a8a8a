package com.zenterio.harpie.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import com.zenterio.harpie.newModel.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * A dialog to pick a date and a time of day of a log. The picked clock time is read in the log's
 * time zone, the zone its times are shown in, so the instant handed back is the one the driver
 * sees on the log whatever the phone's own zone is.
 */
public class CustomDateTimePicker {

    /**
     * Receives the picked moment, or the cancel.
     */
    public interface ICustomDateTimeListener {
        /**
         * calendarSelected is set to the log's offset at that moment, so its fields read as the
         * log's clock; dateSelected is the same instant. monthNumber runs from 1 (January) to 12,
         * hour24 from 0 to 23, hour12 from 1 to 12 with AM_PM "AM" or "PM".
         */
        void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
                   String monthShortName, int monthNumber, int dayOfMonth, String weekDayFullName,
                   String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

        void onCancel();
    }

    private final ICustomDateTimeListener listener;
    private final Dialog dialog;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    // The seconds of the time shown when the dialog opened; the pickers have none, so they are
    // handed back unchanged.
    private int seconds;
    private Log log;

    public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
        this.listener = listener;

        // No default style: both pickers then use their compact spinner form, which fits one
        // dialog.
        datePicker = new DatePicker(activity, null, 0, 0);
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(activity, null, 0, 0);

        Button cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        Button setButton = new Button(activity);
        setButton.setText(android.R.string.ok);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancelButton);
        buttons.addView(setButton);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(datePicker);
        content.addView(timePicker);
        content.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(content);

        dialog = new Dialog(activity);
        dialog.setContentView(scrollView);
        // Back and a touch outside count as cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                CustomDateTimePicker.this.listener.onCancel();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverSelection();
                dialog.dismiss();
            }
        });
    }

    public void set24HourFormat(boolean is24HourFormat) {
        timePicker.setIs24HourView(is24HourFormat);
    }

    public void setTimeIn24HourFormat(int hourOfDay, int minute) {
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Shows the date's day in the date picker, read by the phone's clock.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Opens the dialog at the fields of calendar, which hold the log's clock time as the callers
     * read it from the shown text. editing is true when an existing event's time is changed and
     * sets the title. The picked time is read in log's time zone.
     */
    public void showDialog(Calendar calendar, boolean editing, Log log) {
        this.log = log;
        this.seconds = calendar.get(Calendar.SECOND);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        setTimeIn24HourFormat(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        dialog.setTitle(editing ? "Edit time" : "Select time");
        dialog.show();
    }

    /**
     * The epoch seconds at which the log's clock shows the given fields. The log's offset is
     * taken at that moment, so a time after a daylight-saving change gets the new offset.
     */
    static long toEpochSeconds(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, String timeZone) {
        Calendar utc = Calendar.getInstance(new SimpleTimeZone(0, "UTC"));
        utc.clear();
        utc.set(year, month, dayOfMonth, hourOfDay, minute, second);
        long asIfUtc = utc.getTimeInMillis() / 1000;
        // First guess with the offset of the UTC reading, then again with the offset at the guess.
        long guess = asIfUtc - TimeZoneUtil.getTimeZoneOffset(asIfUtc, timeZone);
        return asIfUtc - TimeZoneUtil.getTimeZoneOffset(guess, timeZone);
    }

    private void deliverSelection() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int dayOfMonth = datePicker.getDayOfMonth();
        int hour24 = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        long epochSeconds = toEpochSeconds(year, month, dayOfMonth, hour24, minute, seconds, log.getTime_zone());
        int offsetSeconds = TimeZoneUtil.getTimeZoneOffset(epochSeconds, log.getTime_zone());

        Calendar selected = Calendar.getInstance(new SimpleTimeZone(offsetSeconds * 1000, log.getTime_zone()), Locale.US);
        selected.setTimeInMillis(epochSeconds * 1000);
        Date dateSelected = selected.getTime();

        int hour12 = selected.get(Calendar.HOUR) == 0 ? 12 : selected.get(Calendar.HOUR);
        String amPm = selected.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        listener.onSet(dialog, selected, dateSelected,
                selected.get(Calendar.YEAR),
                selected.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()),
                selected.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()),
                selected.get(Calendar.MONTH) + 1,
                selected.get(Calendar.DAY_OF_MONTH),
                selected.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()),
                selected.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()),
                selected.get(Calendar.HOUR_OF_DAY),
                hour12,
                selected.get(Calendar.MINUTE),
                selected.get(Calendar.SECOND),
                amPm);
    }
}
