package com.rd.animation.type;

/**
 * Stand-in for the PageIndicatorView library's AnimationType: how the dots change while the pages
 * scroll. FILL: the dots are rings, and the selected one fills up.
 */
public enum AnimationType {
    FILL
}
