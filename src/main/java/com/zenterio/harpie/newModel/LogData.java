package com.zenterio.harpie.newModel;

/**
 * One entry for the logs server: a message, its LogsDataHandler.LogType value ("error",
 * "debug", ...) and the server-formatted time it was made. It is sent as its Gson JSON.
 */
public class LogData {

    private String content;
    private String type;
    private String time;

    public LogData(String content, String type, String time) {
        this.content = content;
        this.type = type;
        this.time = time;
    }
}
