package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's OnTabSelectListener: told the id of the tab that became
 * selected.
 */
public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
