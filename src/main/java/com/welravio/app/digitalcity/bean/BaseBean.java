/*
 * Minimal reply holding only status and message, both read-only once parsed.
 */
package com.welravio.app.digitalcity.bean;

// Reply with status and message only.
public class BaseBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
