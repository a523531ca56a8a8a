package com.zenterio.harpie.newModel;

import java.io.Serializable;

/**
 * A fleet place (depot, customer site, ...). kind is "radial" for a circle of radius metres
 * around the anchor, or "polygon" / "rectangle" for an outline encoded in shape. Field names are
 * the JSON keys; the places list is kept as this JSON in the preferences.
 */
public class Place implements Serializable {

    private Integer id;
    private String name;
    private String address;
    private String kind;
    private Anchor anchor;
    private Double radius;
    private String shape;
    private String colour;
    private int icon;
    private Boolean deleted;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getKind() {
        return kind;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public Double getRadius() {
        return radius;
    }

    public String getShape() {
        return shape;
    }

    public String getColour() {
        return colour;
    }

    public int getIcon() {
        return icon;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    /**
     * The name, which is what the places list shows and searches.
     */
    @Override
    public String toString() {
        return name;
    }
}
