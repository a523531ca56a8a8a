package com.zenterio.harpie.newModel;

/**
 * The files server's answer to an upload: the id the uploaded file is known by from then on, as a
 * document of the task and in its attachments.
 */
public class FileDocResponse {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
