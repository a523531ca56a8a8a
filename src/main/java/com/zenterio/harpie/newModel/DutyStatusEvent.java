package com.zenterio.harpie.newModel;

/**
 * A request to send the driver's logs to an inspector (command 8 of the TCP queue): the
 * transfer method, the comments and, for Canada, the email address. The ids are boxed so that a
 * missing driver or vehicle stays null.
 */
public class DutyStatusEvent {

    private Integer company;
    private Integer carrier;
    private Integer person;
    private Integer vehicle;
    private String method;
    private String comments;
    private String email;

    public void setCompany(Integer company) {
        this.company = company;
    }

    public void setCarrier(Integer carrier) {
        this.carrier = carrier;
    }

    public void setPerson(Integer person) {
        this.person = person;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
