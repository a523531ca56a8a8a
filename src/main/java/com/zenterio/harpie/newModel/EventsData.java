package com.zenterio.harpie.newModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of hos/events: the stored HOS events of one driver.
 */
public class EventsData {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("events")
    @Expose
    private List<Event> events;

    public String getMessage() {
        return message;
    }

    public List<Event> getEvents() {
        return events;
    }
}
