package com.zenterio.harpie.interfaces;

import com.zenterio.harpie.newModel.Assest;
import com.zenterio.harpie.newModel.Event;

import java.util.List;

/**
 * Receives a driver's duty status events downloaded by NetworkCall.getEventsData.
 */
public interface EventsView {
    void saveEventsFromResponse(List<Event> events, Assest asset);
    void showEventsErrorResponse(int code, String errorString);
    void showResponseServerError(Throwable t);
}
