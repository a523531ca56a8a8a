/*
 * Holds an odometer start and end as whole numbers plus a metric flag, with static helpers for
 * distance totals, unit conversion between team and driver settings, and range overlap checks.
 */
package com.zenterio.harpie.oldModel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.singleton.LocationUtils;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Odometer implements Serializable{
    public Integer start;
    public Integer end;
    public boolean metric_units;

    public Odometer(Integer start, Integer end, boolean metric_units) {
        this.start = start;
        this.end = end;
        this.metric_units = metric_units;
    }

    /**
     * Double readings are truncated toward zero, so 1234.9 becomes 1234. A null argument throws
     * when it is unboxed.
     */
    public Odometer(Double start, Double end, boolean metric_units) {
        this.start = start.intValue();
        this.end = end.intValue();
        this.metric_units = metric_units;
    }

    public static Double total(Double start, Double end) {
        if (start == null || end == null) return null;
        return end - start;
    }

    /**
     * Converts only when the two flags differ and a total exists. With teamMetric true, a total of
     * 100 becomes 62.1371; with driverMetric true instead, 100 / .621371 gives about 160.93.
     */
    public static Double total(Double start, Double end, boolean  teamMetric,boolean driverMetric) {
        Double total= total(start, end);
        if (teamMetric!=driverMetric&&total!=null){
            if (teamMetric){
                total=total*.621371;
            }else {
                total=total/.621371;
            }
        }
        return total;
    }

    @Override
    public String toString() {
        return "odometer  " + start + "  " + end + "  " + LocationUtils.total(start,end) + "  "+metric_units;
    }

    public Odometer() {
    }

    /**
     * Tests closed ranges, so touching ends count: [10,20] and [20,30] give true. Any null bound
     * gives false.
     */
    public static boolean hasIntersection(Integer a1,Integer a2,Integer b1,Integer b2) {
        return a1 != null && a2 != null && b1 != null && b2 != null &&
                (
                        (b1 >= a1 && b1 <= a2) ||
                                (a1 >= b1 && a1 <= b2)
                );
    }

}
