package com.zenterio.harpie.interfaces;

/**
 * Told by InspectionReportAdapter when a defect of a category is deleted from the report.
 */
public interface InspectionReportListener {
    void deleteListener(String category, boolean isMinor, String item);
}
