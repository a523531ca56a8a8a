/*
 * Holds one selectable name, stored in the defect field and reached through getName and setName.
 */
package com.zenterio.harpie.newModel;

public class MajorModel {

    private String defect;

    /**
     * Transient, so serializers that honour the modifier skip the selection flag.
     */
    private transient boolean isSelected;

    public String getName() {
        return defect;
    }

    public void setName(String name) {
        this.defect = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
