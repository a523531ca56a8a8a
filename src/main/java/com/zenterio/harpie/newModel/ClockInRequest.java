/*
 * Holds one clock-in request: the driver, whether the driver is on shift, and an update time.
 * updateTime is boxed, so it stays null until set, while onShift defaults to false.
 */
package com.zenterio.harpie.newModel;

public class ClockInRequest {
    private String driver;

    private boolean onShift;
    private Long updateTime;

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public boolean getOnShift() {
        return onShift;
    }

    public void setOnShift(boolean onShift) {
        this.onShift = onShift;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
