package com.zenterio.harpie.interfaces;

/**
 * Told by InspectionReportAdapter when a defect of a category, in an area (tractor or trailer), is
 * deleted from the report.
 */
public interface InspectionReportListener {
    void deleteListener(String area, String category, boolean isMinor, String item);
}
