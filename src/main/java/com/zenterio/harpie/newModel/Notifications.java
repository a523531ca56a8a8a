package com.zenterio.harpie.newModel;

import java.util.Date;

/**
 * An in-app notice shown in the notifications popup. The id is the AppNotifications key, so
 * there is at most one notice of each kind; date orders the list.
 */
public class Notifications {

    private String id;
    private String content;
    private int icon;
    private Date date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
