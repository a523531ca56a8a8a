package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.InspectionReport;

import java.util.List;

/**
 * Receives a driver's inspection reports (DVIRs) downloaded by NetworkCall.getDVIRData.
 */
public interface DVIRView {
    void saveInspectionReportsFromResponse(List<InspectionReport> inspectionReports);
    void showDVIRErrorResponse(int code, String errorString);
    void showDVIRServerError(Throwable cause);
}
