package com.zenterio.harpie.newModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The defects an inspection report lists for one category (e.g. "Brakes") of the tractor or a
 * trailer ("area"): the names of the major and minor defects found, with the driver's notes.
 * Field names are the JSON keys. Serializable, as reports travel between screens in intents.
 */
public class Defect implements Serializable {

    private int id;
    private int inspection_id;
    private String area;
    private String category;
    private String notes;
    private List<String> major = new ArrayList<>();
    private List<String> minor = new ArrayList<>();

    /**
     * Key telling whether two defects record the same thing, as "area:category:[major]:[minor]",
     * e.g. "tractor:Brakes:[Air leak]:[]". Notes are not part of it; a null part reads "null".
     */
    public String equivalency_string() {
        return String.format(Locale.ENGLISH, "%s:%s:%s:%s", area, category, major, minor);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(int inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public List<String> getMajor() {
        return major;
    }

    public void setMajor(List<String> major) {
        this.major = major;
    }

    public List<String> getMinor() {
        return minor;
    }

    public void setMinor(List<String> minor) {
        this.minor = minor;
    }

    @Override
    public String toString() {
        return "defect  " + inspection_id + "  " + area + "  " + category + "  major: " + major + "  minor: " + minor + "  " + notes;
    }
}
