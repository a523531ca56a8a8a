/*
 * Holds one inspection report: vehicle and carrier ids, trailer numbers, time, address, signatures
 * and the defects found. FleetLog sums get_violation_count over its reports for DVIR violations
 * and adds up their defects for its defect count. status(), defect_status_unknown and
 * trailer_defects all derive the report's state from the defects list, so that list must be
 * non-null before any of them is called.
 */
package com.zenterio.harpie.oldModel;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.singleton.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InspectionReport extends BaseModel implements Serializable {
    private final static String TAG = InspectionReport.class.getSimpleName();
    public Integer company;
    public Integer vehicle;
    public Integer odometer;
    public Integer carrier;
    public String carrier_name;
    public Integer person;
    public String tractor_num;
    public LinkedHashSet<String> trailer_nums = new LinkedHashSet<>();
    public String time;
    public StreetAddress address;
    public String location;
    public String status;
    public String driver_signed_at;
    public String driver_signature_filename;
    public String mechanic_signed_at;
    public String mechanic_signature_filename;
    /**
     * Seconds for time, kept in step only by set_time; assigning time directly leaves this value
     * unchanged.
     */
    private long time_long;
    public String local_driver_signature_url;
    public String local_mechanic_signature_url;
    public List<Defect> defects;

    public InspectionReport() {
    }

    public InspectionReport(InspectionReport old) {
        copy_attributes(old);
    }

    public InspectionReport(String uuid) {
        super(uuid);
    }

    /**
     * The defects list, trailer set and address are shared by reference with old, so later changes
     * through either report affect both.
     */
    public void copy_attributes(InspectionReport old) {
        time = old.time;
        odometer = old.odometer;
        status = old.status;
        driver_signed_at = old.driver_signed_at;
        driver_signature_filename = old.driver_signature_filename;
        mechanic_signed_at = old.mechanic_signed_at;
        mechanic_signature_filename = old.mechanic_signature_filename;
        carrier_name = old.carrier_name;
        tractor_num = old.tractor_num;
        address = old.address;
        person = old.person;
        company = old.company;
        carrier = old.carrier;
        vehicle = old.vehicle;
        defects = old.defects;
        trailer_nums = old.trailer_nums;
        time_long = old.time_long;
        local_driver_signature_url = old.local_driver_signature_url;
        local_mechanic_signature_url = old.local_mechanic_signature_url;
    }

    public List<Defect> trailer_defects() {
        List<Defect> trailer_defects = new ArrayList<>();
        for (Defect defect : defects) {
            if (TextUtils.equals(defect.area, "trailer")) {
                trailer_defects.add(defect);
            }
        }
        return trailer_defects;
    }

    /**
     * Overwrites status with "satisfactory" whenever there are no defects, so reading it can
     * change the field; when defects exist, the stored status is returned unchanged.
     */
    public String status() {
        if(defects.size() == 0)
            status = "satisfactory";
        return status;
    }

    /**
     * One violation for a report without a driver signature; the mechanic signature and the
     * defects do not affect it.
     */
    int get_violation_count() {
        if (TextUtils.isEmpty(driver_signed_at)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * True when defects exist but the status is neither "harmless" nor "corrected"; status() does
     * not overwrite the field here, because the defects list is non-empty.
     */
    public boolean defect_status_unknown() {
        return defects.size() > 0 && !TextUtils.equals(status(), "harmless") && !TextUtils.equals(status(), "corrected");
    }

    public void set_time(String time) {
        this.time = time;
        time_long = TimeUtil.convertTimeToSeconds(time);
    }

}
