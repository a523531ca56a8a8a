package com.zenterio.harpie.newModel;

/**
 * An entry of the navigation drawer. The drawer now builds its rows from MenuItems, so nothing
 * fills or reads these.
 */
public class NavDrawerItem {
}
