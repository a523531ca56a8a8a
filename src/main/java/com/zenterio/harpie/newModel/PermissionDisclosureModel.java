package com.zenterio.harpie.newModel;

/**
 * One row of the permission disclosure screen: its icon, title, description and whether the
 * permission is granted.
 */
public class PermissionDisclosureModel {

    private int icon;
    private String title;
    private String description;
    private boolean enable;

    public PermissionDisclosureModel(int icon, String title, String description, boolean enable) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.enable = enable;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
