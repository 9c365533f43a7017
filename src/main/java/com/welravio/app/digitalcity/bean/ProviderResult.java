/*
 * Pairs a load status with a message; both are set once in the constructor and, with no setters,
 * stay fixed for the object's life.
 */
package com.welravio.app.digitalcity.bean;

// Outcome of a load: status "success"/"failure" (JsonLoader) or "no_data"/"net_error" (HttpClient).
public class ProviderResult {
    private String status;
    private String message;

    public ProviderResult(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
