/*
 * Describes one menu entry whose description, icon number and key are fixed at construction, while
 * its selected and enabled flags can be toggled afterwards.
 */
package com.zenterio.harpie.newModel;

public class MenuItems {
    private final String description;
    private final int icon;
    private final String key;
    /**
     * The only mutable state; both flags come from the constructor, with no default applied.
     */
    private boolean isSelected;
    private boolean isEnable;

    public MenuItems(String description, int icon, String key, boolean isSelected, boolean isEnable) {
        this.description = description;
        this.icon = icon;
        this.key = key;
        this.isSelected = isSelected;
        this.isEnable = isEnable;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }
}
