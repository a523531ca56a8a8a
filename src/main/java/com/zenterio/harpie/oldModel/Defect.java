/*
 * Models an inspection defect by area (the tractor or trailer constants), category and notes, with
 * optional grouped sub-defects. equivalency_string gives an area:category key. addSubDefects
 * rebuilds the subDefects map from two name lists and stores each name as a small JSON string
 * marked as selected.
 */
package com.zenterio.harpie.oldModel;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zenterio.harpie.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Defect extends BaseModel implements Serializable {

    public static final String AREA_TRACTOR = "tractor";
    public static final String AREA_TRAILER = "trailer";

    public String description;
    public String area;
    public String category;
    public String notes;
    public ArrayList<String> major = new ArrayList<>();
    public ArrayList<String> minor = new ArrayList<>();
    public Map<String, ArrayList<String>> subDefects;

    public Defect() {
    }

    /**
     * Copies base state through the BaseModel copy constructor, then the scalar fields. subDefects
     * is assigned by reference, so both objects share one map, while major and minor start as
     * fresh empty lists.
     */
    public Defect(Defect defect) {
        super(defect);
        this.description = defect.description;
        this.area = defect.area;
        this.category = defect.category;
        this.notes = defect.notes;
        this.subDefects = defect.subDefects;
    }

    public Defect(String type) {
        super(type);
    }

    /**
     * Joins area and category with a colon, so area "trailer" and category "tires" give
     * "trailer:tires"; a null field prints as "null".
     */
    public String equivalency_string() {
        return String.format(Locale.ENGLISH, "%s:%s", area, category);
    }

    @Override
    public String toString() {
        return get_object_type()
                + "  "
                + area
                + "  "
                + category
                + "  "
                + notes
                + "  "
                + id
                + "  "
                + subDefects;
    }

    /**
     * Replaces any existing subDefects map and uses only the arguments, not the major and minor
     * fields. Each name becomes a JSON string with "defect" and "selected": true, and a name whose
     * put throws is logged and skipped.
     */
    public void addSubDefects(Context context, ArrayList<String> major, ArrayList<String> minor) {
        subDefects = new HashMap<>();

        ArrayList<String> majorWithSelction = new ArrayList<>();
        for (String defect : major) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("defect", defect);
                jsonObject.put("selected", true);
                majorWithSelction.add(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ArrayList<String> minorWithSelction = new ArrayList<>();
        for (String defect : minor) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("defect", defect);
                jsonObject.put("selected", true);
                minorWithSelction.add(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Keys come from localized string resources, so they follow the device language; if both
        // titles resolve to the same text, the minor list replaces the major one.
        subDefects.put(context.getString(R.string.major_defect_title), majorWithSelction);
        subDefects.put(context.getString(R.string.minor_defect_title), minorWithSelction);
    }

}
