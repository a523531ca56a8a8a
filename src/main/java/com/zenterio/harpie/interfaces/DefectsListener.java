package com.zenterio.harpie.interfaces;

/**
 * Told by DefectsAdapter when the user deletes a minor or major defect from its list.
 */
public interface DefectsListener {
    void deleteListener(boolean isMinor, String itemName);
}
