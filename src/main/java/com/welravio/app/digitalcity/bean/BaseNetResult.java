/*
 * Holds the common status, message and problems of a reply. Only status can be read back; message
 * and problems can only be set here.
 */
package com.welravio.app.digitalcity.bean;

// Result filled by BaseNetRequest from the reply's "status", "message" and "problems".
public class BaseNetResult {
    private String status;
    private String message;
    private String problems;

    public void setMessgae(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProblems(String problems) {
        this.problems = problems;
    }
}
