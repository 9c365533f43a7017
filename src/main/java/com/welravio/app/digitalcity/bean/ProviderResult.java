package com.welravio.app.digitalcity.bean;

// Outcome of a load: status "success"/"failure", message "success"/"no_data"/"net_error".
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
