package com.zenterio.harpie.newModel;

/**
 * The inspection the server stored for a posted report; its id replaces the local report id.
 */
public class Inspection {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
