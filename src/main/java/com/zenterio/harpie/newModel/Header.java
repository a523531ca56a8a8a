/*
 * A list row holder for the HOS logs adapter that adds a header string. Its constructor passes
 * every argument straight to ListItemHolder and leaves header null until setHeader is called.
 */
package com.zenterio.harpie.newModel;

import com.zenterio.harpie.adapter.HOSLogsAdapter;

public class Header extends HOSLogsAdapter.ListItemHolder{

    private String header;

    public Header(int vehicle, Object object, int item, String title, String odometer, String hours, String start_time, String end_time, boolean eroute, boolean checked, double fuel, boolean showCheckBox) {
        super(vehicle, object, item, title, odometer, hours, start_time, end_time, eroute, checked, fuel, showCheckBox);
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
