package com.zenterio.harpie.interfaces;

/**
 * Told when the saved notifications change, so the badge and the list can be redrawn.
 */
public interface NotificationUpdateListener {
    void updateBadgeList();
}
