/*
 * Pairs a Bitmap with a flag named isButton; both are given to the constructor and can be replaced
 * through setters.
 */
package com.zenterio.harpie.newModel;

import android.graphics.Bitmap;

public class PhotoGalleryModel {
    /**
     * Holds a reference to the Bitmap passed in, not a copy.
     */
    private Bitmap image;
    private boolean isButton;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public boolean isButton() {
        return isButton;
    }

    public void setButton(boolean button) {
        isButton = button;
    }

    public PhotoGalleryModel(Bitmap image, boolean isButton) {
        this.image = image;
        this.isButton = isButton;
    }


}
