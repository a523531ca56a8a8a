package com.zenterio.harpie.newModel;

import java.util.List;

/**
 * A defect category offered on the defects screen, parsed from the JSON entries of the tractor
 * and trailer defect arrays: its name and the major and minor defects that can be ticked.
 * checked marks a category with any defect ticked; clicked marks the one row shown expanded.
 */
public class DefectModel {

    private int id;
    private String name;
    private String area;
    private String category;
    private List<MajorModel> major;
    private List<MajorModel> minor;
    private boolean checked;
    private boolean clicked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public List<MajorModel> getMajor() {
        return major;
    }

    public void setMajor(List<MajorModel> major) {
        this.major = major;
    }

    public List<MajorModel> getMinor() {
        return minor;
    }

    public void setMinor(List<MajorModel> minor) {
        this.minor = minor;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * The name, which the defects search matches against.
     */
    @Override
    public String toString() {
        return name;
    }
}
