/*
 * Holds a driver's hours recap as plain fields: total and available hours, the recap days with
 * their hours and reset codes, and reset flags. Jackson skips unknown JSON properties when reading
 * it.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Recap implements Serializable{
    @Expose
    public double total_hours;
    @Expose
    public int recap_days;
    public boolean reset_today;
    @Expose
    public List<Day> days = new ArrayList<>();
    public double hours_today;
    public double hours_available_tomorrow;

    @Expose
    public double hours_available;

    public boolean reset_in_cycle;

    /**
     * Day is a non-static inner class, so creating one needs an enclosing Recap instance.
     */
    public class Day implements Serializable{
        @Expose
        public String date;
        @Expose
        public double hours;
        @Expose
        public String reset;

        public Day(String date, double hours, String reset) {
            this.date = date;
            this.hours = hours;
            this.reset = reset;
        }

        /**
         * Looks up the stored reset code in CycleReset.HOURS to get its reset type.
         */
        public String get_reset_type(){
            return CycleReset.HOURS.get(reset);
        }

    }
}
