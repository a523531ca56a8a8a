/*
 * Holds a single string value, read through getUS and written through setUS.
 */
package com.zenterio.harpie.newModel;

public class Codes {
    private String uS;

    public String getUS() {
        return uS;
    }

    public void setUS(String uS) {
        this.uS = uS;
    }

}
