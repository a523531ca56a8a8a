package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.DefectModel;

/**
 * Told when the image of a defect at a position of the defects list is tapped.
 */
public interface OnImageClicked {
    void onImageClick(int position, DefectModel defect);
}
