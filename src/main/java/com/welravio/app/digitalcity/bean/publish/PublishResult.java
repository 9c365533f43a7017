/*
 * Reply to a publish: a status and message plus an id string, all read-only.
 */
package com.welravio.app.digitalcity.bean.publish;

public class PublishResult {
    private String id;
    private String message;
    private String status;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
